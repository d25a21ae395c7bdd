package br.com.mibevel.store;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.mibevel.eletrum";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "EletrumProduction";
  public static final int VERSION_CODE = 418029;
  public static final String VERSION_NAME = "10.16.0";
  public static final String FLAVOR_service = "Production";
  public static final String FLAVOR_store = "Eletrum";
}
