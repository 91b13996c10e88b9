package com.raldania.ipsnap.wxapi;

/**
 * ActivityC implements this, so only that component can inject WXPayEntryActivity.
 */
public interface WXPayEntryActivity_GeneratedInjector {
  void injectWXPayEntryActivity(WXPayEntryActivity wXPayEntryActivity);
}
