package com.ralvenor.huanling;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.gods.smcs";
  public static final String BUILD_TYPE = "release";
  // Field from product flavor: duiwaibao
  public static final String FLAVOR = "duiwaibao";
  public static final int VERSION_CODE = 175;
  public static final String VERSION_NAME = "1.7.5";
}
