package voice.collection;

/**
 * What a voice collection tells its user, on the main thread: recording began, recording ended,
 * the server took the upload (onReady), or an error.
 */
public interface VoiceListener {

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onReady();

    void onError(int code, String msg);
}
