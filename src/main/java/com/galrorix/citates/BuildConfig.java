package com.galrorix.citates;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.galrorix.citatespro";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pro";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "1.3";
  // Fields from product flavor: pro
  public static final boolean isPro = true;
}
