package voice.collection;

import android.content.Context;

import voice.collection.model.VoiceCollectionInfo;
import voice.collection.session.AudioRecorder;
import voice.collection.session.RecognizeController;

/**
 * The app's handle on a voice collection: start records and uploads, startCollection ends it with
 * the text's info, stop cancels. One instance, built with the first context.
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
        controller.closeSession(1);
    }

    public void startCollection(VoiceCollectionInfo info) {
        controller.sendEndPacket(info);
    }

    public void stop() {
        controller.releaseToken();
    }
}
