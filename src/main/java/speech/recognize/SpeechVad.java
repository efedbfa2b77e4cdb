package speech.recognize;

import speech.sdk.SpeechConfig;

/**
 * Voice activity detection on the recorder's chunks of 8 kHz 16-bit mono PCM. While started and
 * recording, detect keeps (20) a chunk whose mean level marks speech, and ends the recording
 * through onSpeechEnd when no speech came for vad_bos seconds (21) or silence followed speech for
 * vad_eos seconds (22). Not started, detect keeps every chunk.
 */
public class SpeechVad {

    /**
     * Told when speech first starts and when the recording should end, with the reason.
     */
    public interface VadListener {
        void onSpeechStart();

        void onSpeechEnd(int ret);
    }

    private static final int KEEP = 20;
    private static final int DROP = 0;
    private static final int BOS_TIMEOUT = 21;
    private static final int EOS_TIMEOUT = 22;
    /** Mean absolute sample value from which a chunk counts as speech. */
    private static final int SPEECH_LEVEL = 500;

    private VadListener listener;
    private volatile boolean recording;
    private volatile boolean active;
    private boolean speechStarted;
    private long silentMillis;

    public int detect(byte[] chunk) {
        if (!active || !recording || chunk.length < 2) {
            return KEEP;
        }
        long sum = 0;
        for (int i = 0; i + 1 < chunk.length; i += 2) {
            sum += Math.abs((short) ((chunk[i] & 0xff) | (chunk[i + 1] << 8)));
        }
        if (sum / (chunk.length / 2) >= SPEECH_LEVEL) {
            silentMillis = 0;
            if (!speechStarted) {
                speechStarted = true;
                if (listener != null) {
                    listener.onSpeechStart();
                }
            }
            return KEEP;
        }
        // 16000 bytes make one second
        silentMillis += chunk.length / 16;
        int limitSeconds = SpeechConfig.getInstance().getParameter(speechStarted ? "vad_eos" : "vad_bos");
        if (silentMillis >= limitSeconds * 1000L) {
            active = false;
            if (listener != null) {
                listener.onSpeechEnd(speechStarted ? EOS_TIMEOUT : BOS_TIMEOUT);
            }
        }
        return speechStarted ? KEEP : DROP;
    }

    public void setListener(VadListener listener) {
        this.listener = listener;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    /**
     * Starts watching a new recording.
     */
    public void start() {
        speechStarted = false;
        silentMillis = 0;
        active = true;
    }

    public void reset() {
        active = false;
        speechStarted = false;
        silentMillis = 0;
    }
}
