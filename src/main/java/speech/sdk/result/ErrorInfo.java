/*
 * Plain mutable holder pairing an error code with its message, with no logic of its own.
 */
package speech.sdk.result;

public class ErrorInfo {

    public int code;
    public String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
