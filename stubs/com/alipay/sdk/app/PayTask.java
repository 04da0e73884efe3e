package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's payment call (not on Maven Central). It answers as an Alipay app
 * whose user leaves the payment unpaid: status 6001 (cancelled by the user).
 */
public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Blocks like the real call; the result map carries resultStatus, memo and result. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "user cancelled");
        result.put("result", "");
        return result;
    }
}
