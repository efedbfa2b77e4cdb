package speech.session;

// 语音会话类，继承自SocketSession
public class SpeechSession extends SocketSession {
    /**
     * Initializes a new instance of the SpeechSession class with the specified parameters
     * @param id Session ID
     */
    public SpeechSession(int id)
    {
        super(id);
        // Fixed endpoint that ConnectThread opens a plain socket to.
        this.host = "voice-gateway.example";
        this.port = 2915;
    }
}
