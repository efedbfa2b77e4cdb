/*
 * Sends protocol requests through the running CommunicationService. Each request method pairs a
 * RequestParams header carrying command 30 (token), 31 (audio), 32 (end of speech) or 33 (result
 * request) with its payload and passes zero delay. When no service instance exists, both sending
 * and closeSession do nothing, so calls made before the service starts are dropped without error.
 */
package speech.sdk.session;

import speech.sdk.params.RequestParams;
import speech.util.Log2;

import com.zenvivo.recognize.library.session.CommunicationService;

public class SessionRequester {

    public static void requestToken() {
        Log2.debug("获取令牌");
        byte[] header = RequestParams.buildHeader(30);
        byte[] payload = RequestParams.buildJsonToken();
        sendPacket(header,payload,0);
    }

    public static void sendEndOfSpeech() {
        Log2.debug("发送语音数据结束包");
        byte[] header = RequestParams.buildHeader(32);
        byte[] payload = RequestParams.buildEndPayload();
        sendPacket(header,payload,0);
    }

    public static void requestResult() {
        Log2.debug("请求返回语音识别当前结果");
        byte[] header = RequestParams.buildHeader(33);
        byte[] playload = RequestParams.emptyPayload();
        sendPacket(header,playload,0);
    }

    /**
     * 发送语音数据
     */
    public static void sendAudio(byte[] data) {
        Log2.debug("发送语音数据");
        byte[] header = RequestParams.buildHeader(31);
        // wrapPacket passes the audio through ByteUtils.concat as its only array before it is
        // sent.
        byte[] payload = RequestParams.wrapPacket(data);
        sendPacket(header,payload,0);
    }

    public static void sendPacket(byte[] header, byte[] payload, int delay) {
        CommunicationService service = CommunicationService.getInstance();
        if (service != null) {
            service.send(header,payload, delay);
        }
    }

    /**
     * 关闭会话
     */
    public static void closeSession(int delayMillis) {
        CommunicationService service = CommunicationService.getInstance();
        if (service != null) {
            Log2.debug("关闭 session");
            service.close(delayMillis);
        }
    }
}
