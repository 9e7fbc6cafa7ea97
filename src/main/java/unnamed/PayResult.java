/*
 * Copies the resultStatus and memo entries out of a raw payment result map; a key that is missing
 * leaves its field null.
 */
package unnamed;

import java.util.Map;

/**
 * 支付宝支付结果
 */
public class PayResult {
    private final String resultStatus;
    private final String memo;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}
