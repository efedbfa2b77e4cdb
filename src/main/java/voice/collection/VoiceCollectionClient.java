package voice.collection;

import android.content.Context;

import voice.collection.model.VoiceCollectionInfo;
import voice.collection.session.AudioRecorder;
import voice.collection.session.RecognizeController;

/**
 * The app's handle on a voice collection: start records and uploads, stop ends the recording with
 * the text's info, cancel cancels. One instance, built with the first context.
 */
public class VoiceCollectionClient {

    public static VoiceCollectionClient instance;

    public final RecognizeController controller;

    private VoiceCollectionClient(Context context) {
        controller = new RecognizeController(context, new AudioRecorder(context));
    }

    public static synchronized VoiceCollectionClient getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceCollectionClient(context);
        }
        return instance;
    }

    public void setListener(VoiceListener listener) {
        controller.setResultListener(listener);
    }

    /** Mode 1: the server's result is passed on to the listener's onReady. */
    public void start() {
        controller.startSession(1);
    }

    public void stop(VoiceCollectionInfo info) {
        controller.stopRecording(info);
    }

    public void cancel() {
        controller.cancel();
    }
}
