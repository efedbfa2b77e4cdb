package app.pay;

import java.util.Map;

/** Alipay's answer to a payment, read from the result map that PayTask.payV2 returns. */
public final class PayResult {
    private final String resultStatus;
    private final String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    /** "9000" is a finished payment; any other status is not. */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
