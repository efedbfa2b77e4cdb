package voice.collection.session;

/** The outcome of AudioRecorder.start: exactly one of these per start. */
public interface RecorderListener {

    void onRecordReady();

    void onRecordError(int errorCode, String errorDesc);
}
