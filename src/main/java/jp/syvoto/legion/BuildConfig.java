package jp.syvoto.legion;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sega.hortensia_saga";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "product";
  public static final int VERSION_CODE = 2010;
  public static final String VERSION_NAME = "5.1";
  public static final String PURCHASE_LICENSE_KEY = "YOUR_PURCHASE_LICENSE_KEY";
  public static final String PURCHASE_DEVELOPER_PAYLOAD = "YOUR_PURCHASE_DEVELOPER_PAYLOAD";
  public static final String NOAH_APP_ID = "YOUR_NOAH_APP_ID";
  public static final String NOAH_ACTION_ID = "YOUR_NOAH_ACTION_ID";
  public static final String NOAH_SECRET_KEY = "YOUR_NOAH_SECRET_KEY";
  public static final boolean NOAH_DEBUG_MODE = false;
}
