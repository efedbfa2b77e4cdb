package voice.collection;

import com.zenvivo.voiceCollection.mylibrary.session.AudioUploadService;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import voice.collection.model.VoiceCollectionInfo;
import voice.collection.util.Logger;

/**
 * Packets to the voice server, each an 8-byte header (command first, length filled in by the
 * session) and a body: 30 asks for a token, 31 carries audio, 32 ends the upload with the text's
 * info, 34 gives the token back (the session closes once it is written). Without a running service
 * a packet is dropped.
 */
public class UploadSender {

    public static void requestToken() {
        Logger.logDebug("获取令牌");
        JSONObject json = new JSONObject();
        try {
            json.put("appId", VoiceCollectionSdk.getAppId());
            json.put("appKey", VoiceCollectionSdk.getAppKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(30, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static void sendAudio(byte[] data) {
        send(31, data);
    }

    public static void sendEndPacket(VoiceCollectionInfo info) {
        Logger.logDebug("发送语音数据结束包");
        JSONObject json = new JSONObject();
        try {
            json.put("taskId", info.getTaskId());
            json.put("text", info.getText());
            json.put("textId", info.getTextId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(32, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static void releaseToken() {
        Logger.logDebug("释放令牌");
        send(34, new byte[0]);
    }

    public static void closeSession(int sessionId) {
        AudioUploadService service = AudioUploadService.getInstance();
        if (service != null) {
            service.closeSession(sessionId);
        }
    }

    private static void send(int command, byte[] body) {
        AudioUploadService service = AudioUploadService.getInstance();
        if (service != null) {
            service.send(new byte[]{(byte) command, 0, 0, 0, 0, 0, 0, 0}, body);
        }
    }
}
