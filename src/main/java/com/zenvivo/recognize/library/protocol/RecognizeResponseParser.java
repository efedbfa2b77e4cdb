/*
 * Decodes recognition server packets. dispatchPacket copies the body slice, switches on the
 * header's first byte and routes token, answer and exception packets to the methods below. Results
 * go out through the token and error callbacks and as an ErrorInfo posted to
 * SdkBootstrap.mainHandler. Answers, errors and handler posts are limited to session 0, while
 * token callbacks fire for any session. Bodies are JSON text, read one field at a time, and a
 * failed read falls back to "" or 0.
 */
package com.zenvivo.recognize.library.protocol;

import android.os.Message;

import speech.sdk.SdkBootstrap;
import speech.sdk.result.ErrorInfo;
import speech.sdk.result.RecognizeResult;
import speech.callback.RecognizeErrorCallback;
import speech.callback.TokenCallback;
import com.zenvivo.recognize.library.auth.AuthStatus;
import speech.util.Log2;
import app.util.NetworkUtil;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class RecognizeResponseParser {

    /**
     * Told of token outcomes by parseTokenResponse; if it is null, only the returned ErrorInfo
     * carries the outcome.
     */
    public TokenCallback tokenCallback;
    /**
     * Receives partial and final answers and errors for session 0; while null they are dropped.
     */
    public RecognizeErrorCallback callback;

    public void dispatchPacket(byte[] res, byte[] buffer, int start, int len, int sessionId) {
        if (res == null || buffer ==null) {
            return;
        }
        // Copies len bytes starting at start; a range outside buffer throws before any parsing.
        byte[] data = new byte[len];
        System.arraycopy(buffer, start, data, 0, len);
        // Replaced only for token and exception packets; for other types this fresh instance
        // reaches sendResult unchanged.
        ErrorInfo errorInfo = new ErrorInfo();
        Log2.debug("headBuffer[PackageConstants.HEAD_TYPE_INDEX]" + res[0]);
        // the first header byte holds the packet type
        switch (res[0]) {
            case 40: // token response
                errorInfo = parseTokenResponse(data, sessionId);
                break;
            case 41: // final answer, after the end packet
                handleAnswer(data, sessionId, false);
                break;
            case 42: // current answer, to a result request
                handleAnswer(data, sessionId, true);
                break;
            case 43: // exception, its code is in the second header byte
                errorInfo = buildErrorResult(res[1], sessionId);
                reportError(sessionId, errorInfo);
                break;
            default:
                Log2.debug("dealToken Arrays.toString -> " + Arrays.toString(data));
                break;
        }
        sendResult(sessionId, errorInfo);
    }

    /**
     * Parses the whole body again on each call and returns the named field as a string. Invalid
     * JSON or a missing field gives "".
     */
    public final String getJsonString(byte[] input, String name) {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject(new String(input));
            result = jsonObject.getString(name);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts the ErrorInfo as message what 0 to SdkBootstrap.mainHandler, but only for session 0
     * and only when it has a message.
     */
    public final void sendResult(int id, ErrorInfo errorInfo) {
        if (errorInfo.getMessage() == null) {
            return;
        }
        Message message = Message.obtain();
        message.obj = errorInfo;
        if (id == 0) {
            message.what = 0;
            SdkBootstrap.mainHandler.sendMessage(message);
        }
    }

    /**
     * Maps the body's code field. Code 1 yields 1001, sets authorized to true and calls
     * onTokenReceived(1). Codes 2 and 0 both yield -2101 and set authorized to false, with
     * onTokenError(2) and onTokenError(-2101) respectively. A missing or non-numeric code reads as
     * 0 and counts as a failed check. Any other value returns the ErrorInfo untouched.
     */
    public final ErrorInfo parseTokenResponse(byte[] input, int id) {
        ErrorInfo errorInfo = new ErrorInfo();
        int code = getJsonInt(input, "code");
        if (code == 2) {
            errorInfo.setCode(-2101);
            errorInfo.setMessage(NetworkUtil.describeSession(id) + "--用户处于排队状态");
            AuthStatus.setAuthorized(false);
            if (tokenCallback != null) {
                tokenCallback.onTokenError(2);
            }
        } else if (code == 1) {
            errorInfo.setCode(1001);
            errorInfo.setMessage(NetworkUtil.describeSession(id) + "--用户获得解码令牌");
            AuthStatus.setAuthorized(true);
            if (tokenCallback != null) {
                getJsonInt(input, "tokenTime");
                tokenCallback.onTokenReceived(1);
            }
        } else if (code == 0) {
            errorInfo.setCode(-2101);
            errorInfo.setMessage(NetworkUtil.describeSession(id) + "--权限验证未通过");
            AuthStatus.setAuthorized(false);
            if (tokenCallback != null) {
                tokenCallback.onTokenError(-2101);
            }
        }
        return errorInfo;
    }

    /**
     * Reads the field with getString, which turns JSON numbers into text, and parses it as a
     * decimal int, so 1 and "1" both give 1. Any failure gives 0.
     */
    public final int getJsonInt(byte[] input, String name) {
        int result = 0;
        try {
            JSONObject jsonObject = new JSONObject(new String(input));
            String value = jsonObject.getString(name);
            result = Integer.parseInt(value);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Only session 0 is handled. A current answer (end true) delivers just the text; the final one
     * delivers sex, answer, emotion and the raw JSON.
     */
    public final void handleAnswer(byte[] data, int id, boolean end) {
        if (id == 0) {
            try {
                String answer = getJsonString(data, "answer");
                Log2.debug(new String(data));
                if (callback != null) {
                    if (end) {
                        callback.onPartialResult(answer);
                        return;
                    }
                    String sex = getJsonString(data, "sex");
                    String emotion = getJsonString(data, "emotion");
                    RecognizeResult result = new RecognizeResult(sex, answer, emotion, new String(data));
                    callback.onFinalResult(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onError(-2103, "数据解析失败");
                }
            }
        }
    }

    /**
     * Maps a server exception code to an SDK error: 50 to 56 become -2102, -2104, -2105, -2203,
     * -2204, -2205 and -2206 in turn, and anything else becomes -2199. The code comes from a
     * signed header byte, so values above 127 arrive negative and fall to the default.
     */
    public final ErrorInfo buildErrorResult(int code, int id) {
        ErrorInfo info = new ErrorInfo();
        Log2.debug("exceptionCode" + code);
        switch (code) {
            case 50:
                info.setCode(-2102);
                info.setMessage(NetworkUtil.describeSession(id) + "--申请令牌失败");
                break;
            case 51:
                info.setCode(-2104);
                info.setMessage(NetworkUtil.describeSession(id) + "--未申请令牌的非法操作");
                break;
            case 52:
                info.setCode(-2105);
                info.setMessage(NetworkUtil.describeSession(id) + "--服务器忙");
                break;
            case 53:
                info.setCode(-2203);
                info.setMessage(NetworkUtil.describeSession(id) + "--语音数据包异常");
                break;
            case 54:
                info.setCode(-2204);
                info.setMessage(NetworkUtil.describeSession(id) + "--语音数据结束包异常");
                break;
            case 55:
                info.setCode(-2205);
                info.setMessage(NetworkUtil.describeSession(id) + "--语音识别结果异常");
                break;
            case 56:
                info.setCode(-2206);
                info.setMessage(NetworkUtil.describeSession(id) + "--语音识别失败");
                break;
            default:
                info.setCode(-2199);
                info.setMessage(NetworkUtil.describeSession(id) + "--其他异常");
                break;
        }
        return info;
    }

    /**
     * Passes an exception packet's code and message to callback, for session 0 only.
     */
    public final void reportError(int id, ErrorInfo errorInfo) {
        if (id == 0) {
            if (callback != null) {
                callback.onError(errorInfo.getCode(), errorInfo.getMessage());
            }
        }
    }

    public void setTokenCallback(TokenCallback listener) {
        this.tokenCallback = listener;
    }

    public void setCallback(RecognizeErrorCallback listener) {
        this.callback = listener;
    }

}
