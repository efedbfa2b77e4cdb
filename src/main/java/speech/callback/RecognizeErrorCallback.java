package speech.callback;

import speech.sdk.result.RecognizeResult;

/**
 * Told the recognition answers and server exceptions that the reply parser reads from the server.
 */
public interface RecognizeErrorCallback {

    /**
     * The text recognised so far, answering a current-result request.
     */
    void onPartialResult(String result);

    /**
     * The whole answer, after the end of the speech data.
     */
    void onFinalResult(RecognizeResult result);

    void onError(int code, String message);
}
