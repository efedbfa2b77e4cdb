/*
 * Decodes one received packet and routes it by the first header byte: result packets reach the
 * RecognitionCallback, token packets the TokenCallback, and exception packets become an ErrorInfo
 * that is reported. Each body's "code" field is read through parseCode, and codes are translated
 * into negative error codes whose message starts with NetworkUtils.getTypeName of the request
 * type. Result and token handling call their callbacks directly, so both setters must run before
 * such packets arrive.
 */
package app.voice.transport;

import voice.collection.callback.RecognitionCallback;
import voice.collection.callback.TokenCallback;
import voice.collection.model.ErrorInfo;
import voice.collection.util.Logger;
import voice.collection.util.NetworkUtils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据包分发
 */
public class PacketDispatcher {
    /**
     * Receives the outcome of token packets: success with code 0, failure always with -2102.
     */
    public TokenCallback tokenCallback;
    /**
     * Receives result packets and, for request type 0, exception packets; only notifyResult checks
     * it for null.
     */
    public RecognitionCallback resultCallback;

    /**
     * 分发包,根据包头的类型,
     *
     * @param headBuffer      包的头部
     * @param recvBuffer      包的内容
     * @param offset          包内容在recvBuffer中的起始位置
     * @param receiverSize    包的长度
     * @param requestTypeCode 请求的类型
     */
    public void dispatch(byte[] headBuffer, byte[] recvBuffer, int offset, int receiverSize, int requestTypeCode) {
        // A missing buffer drops the packet with no callback and no log.
        if (null == headBuffer || null == recvBuffer) {
            return;
        }

        // A negative size, or an offset plus size past the end of recvBuffer, makes these two
        // lines throw.
        byte[] body = new byte[receiverSize];
        System.arraycopy(recvBuffer, offset, body, 0, receiverSize);
        ErrorInfo errorInfo = new ErrorInfo();

        Logger.logError("headBuffer[PackageConstants.HEAD_TYPE_INDEX]" + headBuffer[0]);

        // 包头第一个字节为包的类型
        switch (headBuffer[0]) {
            case 41: // 结果包
                handleResult(body, requestTypeCode);
                break;
            case 40: // token包
                // handleToken returns a fresh ErrorInfo with no field set, so sendMessage below
                // sees the same state as for a result packet.
                errorInfo = handleToken(body, requestTypeCode);
                break;
            case 42: // 异常包
                Logger.logError("dealException " + new String(body));
                int exceptionCode = parseCode(body, "code");
                errorInfo = buildExceptionResult(exceptionCode, requestTypeCode);
                // Example: body {"code":"49"} on request type 0 gives -2101 with the
                // permission-check message, passed to resultCallback.onError here and logged by
                // sendMessage below; other request types get neither.
                notifyResult(requestTypeCode, errorInfo);
                break;
            default:
                Logger.logError("default -> " + Arrays.toString(body));
        }
        // Runs for every packet type after the switch; among these paths only the exception case
        // sets a message here.
        sendMessage(requestTypeCode, errorInfo);
    }

    /**
     * 处理结果集
     */
    public final void handleResult(byte[] body, int type) {
        Logger.logError("dealResult " + new String(body));

        // Code 0, including the 0 that parseCode returns for an unparseable body, counts as
        // success and reports an empty result string.
        int code = parseCode(body, "code");
        if (code == 0) {
            resultCallback.onResult("");
        } else {
            // Nonzero codes outside 20 to 23 come back with nothing set, so onError receives
            // whatever ErrorInfo holds by default.
            ErrorInfo errorInfo = buildResultError(code, type);
            resultCallback.onError(errorInfo.getErrorCode(), errorInfo.getErrorMessage());
        }
    }

    /**
     * 异常处理
     */
    public final ErrorInfo buildExceptionResult(int exceptionCode, int type) {
        ErrorInfo errorInfo = new ErrorInfo();
        Logger.logError("exceptionCode" + exceptionCode);
        // Server codes 48 to 56 each map to a fixed negative code; anything else, including the 0
        // from an unparseable body, becomes -2199.
        switch (exceptionCode) {
            case 48:
                errorInfo.setErrorCode(-2107);
                errorInfo.setErrorMessage(NetworkUtils.getTypeName(type) + "--系统异常");
                break;
            case 49:
                errorInfo.setErrorCode(-2101);
                errorInfo.setErrorMessage(NetworkUtils.getTypeName(type) + "--权限校验失败");
                break;
            case 50:
                errorInfo.setErrorCode(-2102);
                errorInfo.setErrorMessage(NetworkUtils.getTypeName(type) + "--申请令牌失败");
                break;
            case 51:
                errorInfo.setErrorCode(-2104);
                errorInfo.setErrorMessage(NetworkUtils.getTypeName(type) + "--未申请令牌的非法操作");
                break;
            case 52:
                errorInfo.setErrorCode(-2105);
                errorInfo.setErrorMessage(NetworkUtils.getTypeName(type) + "--服务器忙");
                break;
            case 53:
                errorInfo.setErrorCode(-2203);
                errorInfo.setErrorMessage(NetworkUtils.getTypeName(type) + "--语音数据包异常");
                break;
            case 54:
                errorInfo.setErrorCode(-2204);
                errorInfo.setErrorMessage(NetworkUtils.getTypeName(type) + "--语音数据结束包异常");
                break;
            case 55:
                errorInfo.setErrorCode(-2205);
                errorInfo.setErrorMessage(NetworkUtils.getTypeName(type) + "--语音识别结果异常");
                break;
            case 56:
                errorInfo.setErrorCode(-2206);
                errorInfo.setErrorMessage(NetworkUtils.getTypeName(type) + "--语音识别失败");
                break;
            default:
                errorInfo.setErrorCode(-2199);
                errorInfo.setErrorMessage(NetworkUtils.getTypeName(type) + "--其他异常");
                break;
        }
        return errorInfo;
    }

    /**
     * 处理token
     */
    public final ErrorInfo handleToken(byte[] body, int type) {
        Logger.logError("dealToken " + new String(body));
        ErrorInfo errorInfo = new ErrorInfo();
        int code = parseCode(body, "code");
        // Success passes the parsed code, which is always 0 here; any nonzero code collapses to
        // -2102.
        if (code == 0) {
            tokenCallback.onTokenSuccess(code);
        } else {
            tokenCallback.onTokenError(-2102);
        }
        return errorInfo;

    }

    /**
     * 解析code码
     */
    public final int parseCode(byte[] body, String key) {
        // Defaults to 0, so invalid JSON, a missing key or a non-numeric value all give the same
        // result as an explicit code 0; the error is only printed.
        int exceptionCode = 0;
        try {
            JSONObject jsonObject = new JSONObject(new String(body));
            String code = jsonObject.getString(key);
            exceptionCode = Integer.parseInt(code);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return exceptionCode;
    }

    /**
     * 结果集异常处理
     */
    public final ErrorInfo buildResultError(int exceptionCode, int type) {
        ErrorInfo errorInfo = new ErrorInfo();
        Logger.logError("dealResultError exceptionCode" + exceptionCode);
        // Only codes 20 to 23 are mapped, with 21 to 23 sharing one upload message; any other code
        // returns the ErrorInfo untouched.
        switch (exceptionCode) {
            case 20:
                errorInfo.setErrorCode(-2207);
                errorInfo.setErrorMessage(NetworkUtils.getTypeName(type) + "--校验失败");
                break;
            case 21:
                errorInfo.setErrorCode(-2208);
                errorInfo.setErrorMessage(NetworkUtils.getTypeName(type) + "--文件上传异常");
                break;
            case 22:
                errorInfo.setErrorCode(-2209);
                errorInfo.setErrorMessage(NetworkUtils.getTypeName(type) + "--文件上传异常");
                break;
            case 23:
                errorInfo.setErrorCode(-2210);
                errorInfo.setErrorMessage(NetworkUtils.getTypeName(type) + "--文件上传异常");
                break;
            default:
                break;
        }
        return errorInfo;
    }

    /**
     * 存在错误信息且类型为0时记录日志
     */
    public final void sendMessage(int type, ErrorInfo errorInfo) {
        // Nothing leaves this method except a log line, written only for type 0 when a message is
        // present.
        if (errorInfo.getErrorMessage() == null) {
            return;
        } else if (type == 0) {
            Logger.logError("sendMessage" + errorInfo);
        }
    }

    /**
     * 回传错误结果
     */
    public final void notifyResult(int type, ErrorInfo errorInfo) {
        // Only request type 0 reaches the callback, and a null resultCallback is skipped.
        if (type == 0) {
            if (resultCallback != null) {
                resultCallback.onError(errorInfo.getErrorCode(), errorInfo.getErrorMessage());
            }
        }
    }


    public void setTokenCallback(TokenCallback tokenCallback) {
        this.tokenCallback = tokenCallback;
    }

    public void setResultCallback(RecognitionCallback callback) {
        this.resultCallback = callback;
    }
}
