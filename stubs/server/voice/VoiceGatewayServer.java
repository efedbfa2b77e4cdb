// Stand-in for the voice-collection server (voice-gateway.example:2915): a small loopback TCP server.
package server.voice;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens on loopback port 2915. Packets both ways are an 8-byte header (type at 0, total length
 * as a big-endian int at 4) and a body. It takes 30 {appId, appKey} (answers 40 {code}: 0 when the
 * key is the one it knows for that appId, else 1), 31 audio and 32 {taskId, text, textId} (answers
 * 41 {code}: 0 and keeps the upload, or 21 when no audio came), each of these two after a granted
 * token only (else 42 {code: 51}), 34 (token given back: the connection ends), anything else 42
 * {code: 48}.
 */
public final class VoiceGatewayServer implements Closeable {

    /** One finished upload: the end packet's fields and the audio sent before it. */
    public static final class Upload {
        public final String taskId;
        public final String text;
        public final String textId;
        public final byte[] audio;

        Upload(JSONObject info, byte[] audio) {
            this.taskId = info.optString("taskId", null);
            this.text = info.optString("text", null);
            this.textId = info.optString("textId", null);
            this.audio = audio;
        }
    }

    private final Map<String, String> keys;
    private final ServerSocket serverSocket;
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    private final List<Integer> received = new CopyOnWriteArrayList<>();
    private final List<Upload> uploads = new CopyOnWriteArrayList<>();

    /** @param keys the appKey of each appId that may upload */
    public VoiceGatewayServer(Map<String, String> keys) throws IOException {
        this.keys = keys;
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 2915));
        Thread acceptor = new Thread(this::acceptLoop, "VoiceGateway");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Types of the packets received so far, in order. */
    public List<Integer> getReceived() {
        return Collections.unmodifiableList(received);
    }

    public List<Upload> getUploads() {
        return Collections.unmodifiableList(uploads);
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        for (Socket socket : sockets) {
            socket.close();
        }
    }

    private void acceptLoop() {
        try {
            while (true) {
                Socket socket = serverSocket.accept();
                sockets.add(socket);
                Thread connection = new Thread(() -> serve(socket), "VoiceGatewayConnection");
                connection.setDaemon(true);
                connection.start();
            }
        } catch (IOException closed) {
            // The server was closed.
        }
    }

    private void serve(Socket socket) {
        boolean token = false;
        ByteArrayOutputStream audio = new ByteArrayOutputStream();
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] header = new byte[8];
            while (true) {
                in.readFully(header);
                byte[] body = new byte[ByteBuffer.wrap(header, 4, 4).getInt() - 8];
                in.readFully(body);
                int type = header[0];
                received.add(type);
                if (type == 30) {
                    JSONObject request = json(body);
                    String key = keys.get(request.optString("appId"));
                    token = key != null && key.equals(request.optString("appKey"));
                    reply(out, 40, token ? 0 : 1);
                } else if (type == 34) {
                    return;
                } else if ((type == 31 || type == 32) && !token) {
                    reply(out, 42, 51);
                } else if (type == 31) {
                    audio.write(body);
                } else if (type == 32) {
                    if (audio.size() == 0) {
                        reply(out, 41, 21);
                    } else {
                        uploads.add(new Upload(json(body), audio.toByteArray()));
                        audio.reset();
                        reply(out, 41, 0);
                    }
                } else {
                    reply(out, 42, 48);
                }
            }
        } catch (IOException ended) {
            // The client closed the connection.
        }
    }

    private static JSONObject json(byte[] body) {
        try {
            return new JSONObject(new String(body, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static void reply(OutputStream out, int type, int code) throws IOException {
        byte[] body = ("{\"code\":" + code + "}").getBytes(StandardCharsets.UTF_8);
        ByteBuffer packet = ByteBuffer.allocate(8 + body.length);
        packet.put((byte) type).put(new byte[3]).putInt(8 + body.length).put(body);
        out.write(packet.array());
        out.flush();
    }
}
