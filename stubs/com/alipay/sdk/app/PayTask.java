package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask. The served SDK reaches for Alipay's servers when no
 * Alipay app is installed, so here no payment can be made: payV2 answers that the user cancelled
 * (resultStatus 6001), unless a test has set another answer with setResultForTest.
 */
public class PayTask {
    private static volatile String testStatus;
    private static volatile String testResult;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Blocks like the SDK's call and returns its result map: resultStatus, result and memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        String status = testStatus;
        if (status != null) {
            result.put("resultStatus", status);
            result.put("result", testResult == null ? "" : testResult);
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户取消");
        }
        return result;
    }

    /**
     * Lets a test choose the next answers of payV2; a null status restores the cancel answer.
     */
    public static void setResultForTest(String resultStatus, String result) {
        testStatus = resultStatus;
        testResult = result;
    }
}
