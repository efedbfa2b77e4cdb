/*
 * Body of VoiceDataSender's thread; runs sendData once, which returns when the file is drained
 * after recording or the file is unset.
 */
package speech.recognize;

public class SendRunnable implements Runnable {

    public final VoiceDataSender owner;

    public SendRunnable(VoiceDataSender voiceDataSender) {
        this.owner = voiceDataSender;
    }

    @Override
    public void run() {
        VoiceDataSender.runLoop(owner);
    }
}
