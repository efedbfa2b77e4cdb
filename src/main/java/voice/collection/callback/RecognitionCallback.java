package voice.collection.callback;

/**
 * Told how the server took an upload: a result packet with code 0 gives onResult, any other
 * result or exception packet gives onError.
 */
public interface RecognitionCallback {

    void onResult(String result);

    void onError(int errorCode, String errorDesc);
}
