// Stand-in for the speech recognition server (asr.example) that the speech SDK talks to over TCP.
package server.asr;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A small recognition server on loopback that speaks the SDK's framed protocol: each packet is an
 * 8-byte header {command, 0x30, 0, 5, total length as a big-endian int} and its payload. It
 * recognises nothing: its answers describe the 16-bit PCM it has received (bytes and peak level).
 * <ul>
 * <li>30 token request (JSON appId, appKey): 40 {"code":1,"tokenTime":60} when the key is the
 * app's, else {"code":0}.</li>
 * <li>31 audio: kept. 33 current-result request: 42 {"answer"} on the audio so far.</li>
 * <li>32 end (0x00, appId, userId, userId length): 41 {"answer","sex","emotion"} on all of it.</li>
 * <li>31, 32 or 33 without a granted token: 43 exception with code 51 in header byte 1; an end
 * naming another app: 43 with code 54.</li>
 * </ul>
 */
public final class RecognitionServer implements Closeable {
    private final ServerSocket serverSocket;
    private final Map<String, String> appKeys;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();

    /**
     * Listens on the loopback port given (0: any free one) and grants tokens to the apps whose
     * appId maps to the appKey they send.
     */
    public RecognitionServer(int port, Map<String, String> appKeys) throws IOException {
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.appKeys = new HashMap<>(appKeys);
        startDaemon("RecognitionServer", this::acceptLoop);
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        for (Socket client : clients) {
            client.close();
        }
    }

    private static void startDaemon(String name, Runnable body) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        thread.start();
    }

    private void acceptLoop() {
        try {
            while (true) {
                Socket client = serverSocket.accept();
                clients.add(client);
                startDaemon("RecognitionServer-client", () -> serve(client));
            }
        } catch (IOException closed) {
            // the server was closed
        }
    }

    /** One connection: one recognition, until the client closes it. */
    private void serve(Socket client) {
        String grantedAppId = null;
        ByteArrayOutputStream audio = new ByteArrayOutputStream();
        try (Socket socket = client;
             DataInputStream in = new DataInputStream(socket.getInputStream());
             DataOutputStream out = new DataOutputStream(socket.getOutputStream())) {
            byte[] header = new byte[8];
            while (true) {
                in.readFully(header);
                byte[] payload = new byte[readInt(header, 4) - 8];
                in.readFully(payload);
                int command = header[0];
                if (command == 30) {
                    grantedAppId = grant(payload);
                    reply(out, 40, 0x30, grantedAppId != null
                            ? "{\"code\":1,\"tokenTime\":60}" : "{\"code\":0}");
                } else if (command < 31 || command > 33) {
                    continue;
                } else if (grantedAppId == null) {
                    reply(out, 43, 51, null);
                } else if (command == 31) {
                    audio.write(payload);
                } else if (command == 33) {
                    reply(out, 42, 0x30, new JSONObject().put("answer", describe(audio.toByteArray())).toString());
                } else if (!grantedAppId.equals(endPacketAppId(payload))) {
                    reply(out, 43, 54, null);
                } else {
                    reply(out, 41, 0x30, new JSONObject().put("answer", describe(audio.toByteArray()))
                            .put("sex", "").put("emotion", "").toString());
                }
            }
        } catch (IOException | JSONException ended) {
            // the client closed the connection, or sent what isn't the protocol
        } finally {
            clients.remove(client);
        }
    }

    /** The appId whose key matches, or null. */
    private String grant(byte[] payload) throws JSONException {
        JSONObject request = new JSONObject(new String(payload));
        String appId = request.optString("appId");
        String key = appKeys.get(appId);
        return key != null && key.equals(request.optString("appKey")) ? appId : null;
    }

    /** 0x00, appId, userId, then the userId's byte length as a big-endian int. */
    private static String endPacketAppId(byte[] payload) {
        if (payload.length < 5 || payload[0] != 0) {
            return null;
        }
        int userIdLength = readInt(payload, payload.length - 4);
        int appIdLength = payload.length - 5 - userIdLength;
        return appIdLength < 0 ? null : new String(payload, 1, appIdLength);
    }

    /** What the server makes of 16-bit little-endian PCM: its size and its loudest sample. */
    static String describe(byte[] pcm) {
        int peak = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
        }
        return "收到语音" + pcm.length + "字节，峰值" + peak;
    }

    private static int readInt(byte[] bytes, int offset) {
        return (bytes[offset] & 0xff) << 24 | (bytes[offset + 1] & 0xff) << 16
                | (bytes[offset + 2] & 0xff) << 8 | (bytes[offset + 3] & 0xff);
    }

    private static void reply(DataOutputStream out, int type, int code, String json) throws IOException {
        byte[] body = json == null ? new byte[0] : json.getBytes();
        out.write(new byte[] {(byte) type, (byte) code, 0, 5});
        out.writeInt(8 + body.length);
        out.write(body);
        out.flush();
    }
}
