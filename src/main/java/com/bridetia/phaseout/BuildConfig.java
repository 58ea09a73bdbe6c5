package com.bridetia.phaseout;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.bridetia.phaseout";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "productionPaid";
  public static final int VERSION_CODE = 47;
  public static final String VERSION_NAME = "3.3.7";
  // Fields from product flavor: productionPaid
  public static final String FLAVOR_env = "production";
  public static final String FLAVOR_mode = "paid";
}
