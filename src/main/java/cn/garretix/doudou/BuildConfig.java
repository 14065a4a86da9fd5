package cn.garretix.doudou;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "cn.garretix.doudou";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wandoujai";
  public static final int VERSION_CODE = 20170321;
  public static final String VERSION_NAME = "1.0.5";
}
