package com.quanolin.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.quanolin.app";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 657;

  public static final String VERSION_NAME = "0.6.57";

  public static final boolean CANARY_DIAGNOSTICS = false;

  public static final boolean ENABLE_CUBE_RELAY = true;

  public static final boolean REMOTE_PUSH_CONFIGURED = false;
}
