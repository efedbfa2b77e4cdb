/*
 * Holds a final recognition result: the recognized text together with sex, emotion and raw
 * strings. toString prints all four, quoting each value even when it is null.
 */
package speech.sdk.result;

public class RecognizeResult {

    public String sex;
    public String result;
    public String emotion;
    public String raw;

    public RecognizeResult(String sex, String result, String emotion, String raw) {
        this.sex = sex;
        this.result = result;
        this.emotion = emotion;
        this.raw = raw;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "RecognizeResult{" +
                "sex='" + sex + '\'' +
                ", result='" + result + '\'' +
                ", emotion='" + emotion + '\'' +
                ", raw='" + raw + '\'' +
                '}';
    }
}
