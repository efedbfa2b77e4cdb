/*
 * VAD callback that, on end of speech, stops recording and posts what 2 with the VAD's result as
 * the code, delivered as onEndOfSpeech; speech start is ignored.
 */
package speech.recognize;

public class RecordEndListener implements SpeechVad.VadListener {

    public final RecognizeSession session;

    public RecordEndListener(RecognizeSession recognizeSession) {
        this.session = recognizeSession;
    }

    @Override
    public void onSpeechStart() {
    }

    @Override
    public void onSpeechEnd(int ret) {
        RecognizeSession.stopRecordingOf(session);
        RecognizeSession.postError(session, 2, ret, "结束录音");
    }
}
