/*
 * Called by VoiceDataSender once the file is fully sent after recording ended; signals end of
 * speech to the server and deletes the recording file if AudioRecorder's delete flags allow.
 */
package speech.recognize;

import speech.sdk.session.SessionRequester;

public class SendFinishListener implements VoiceDataSender.SendCallback {

    public final RecognizeSession session;

    public SendFinishListener(RecognizeSession recognizeSession) {
        this.session = recognizeSession;
    }

    @Override
    public void onSendFinished() {
        SessionRequester.sendEndOfSpeech();
        RecognizeSession.getRecorder(session).deleteFile();
    }

}
