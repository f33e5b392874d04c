package jaldalix.optional.cloudgame;

public final class BuildConfig
{
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String FLAVOR = "tob";
  public static final String LIBRARY_PACKAGE_NAME = "com.bytedance.ttgame.tob.optional.cloudgame.impl";
  public static final int VERSION_CODE = 10000;
  public static final String VERSION_NAME = "2.5.0.0-rc6";
}
