package com.raldania.ipsnap;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.raldania.ipsnap";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 6030;

  public static final String VERSION_NAME = "1.2.0";

  public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
}
