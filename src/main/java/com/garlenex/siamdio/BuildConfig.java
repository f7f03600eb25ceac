package com.garlenex.siamdio;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garlenex.siamdio";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2043;
  public static final String VERSION_NAME = "2.1";
}
