package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask: the vendor SDK is not available here, so this class
 * takes its place on the compile path as the vendor AAR would. It never pays: every payV2 call
 * answers "6001" (user cancelled), so no payment ever completes through it.
 */
public class PayTask {
  private final Activity activity;

  public PayTask(Activity activity) {
    this.activity = activity;
  }

  /**
   * Answers as the cashier does when the user backs out: resultStatus "6001", with memo and
   * an empty result, and nothing is charged.
   */
  public Map<String, String> payV2(String orderString, boolean showLoading) {
    Map<String, String> result = new HashMap<>();
    result.put("resultStatus", "6001");
    result.put("memo", "用户中途取消");
    result.put("result", "");
    return result;
  }
}
