// Stand-in for the Alipay client's PayTask: pays an order string and returns the result map
// (resultStatus, result, memo). No Alipay runs here, so the order stays unpaid ("6001") unless a
// test set the next answer through setNextResult.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile String nextStatus;
    private static volatile String nextMemo;

    public PayTask(Activity activity) {
    }

    public static void setNextResult(String status, String memo) {
        nextStatus = status;
        nextMemo = memo;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", nextStatus != null ? nextStatus : "6001");
        result.put("memo", nextMemo != null ? nextMemo : "用户取消，订单未支付");
        result.put("result", "");
        nextStatus = null;
        nextMemo = null;
        return result;
    }
}
