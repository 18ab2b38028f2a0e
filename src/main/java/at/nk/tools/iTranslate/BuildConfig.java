package at.nk.tools.iTranslate;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean("false");
  public final static String APPLICATION_ID = "com.privelio.itranslatevoiceandroid";
  public final static String BUILD_TYPE = "release";
  public final static String FLAVOR = "iTranslateVoiceFree";
  public final static int VERSION_CODE = 1022;
  public final static String VERSION_NAME = "1.0.4";
  // Fields from product flavor: free
  public final static String FLAVOR_price = "free";
  // Fields from product flavor: iTranslateVoice
  public final static String FLAVOR_app = "iTranslateVoice";
}
