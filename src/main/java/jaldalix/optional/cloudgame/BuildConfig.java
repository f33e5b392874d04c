package jaldalix.optional.cloudgame;

public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.bytedance.cloudplay.gamesdk.impl";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "cnInternal2bCloud";

  public static final boolean DEBUG = false;

  public static final boolean OVERSEA = false;

  public static final boolean DEBUG_TRACE = false;

  public static final int VERSION_CODE = 1031790;

  public static final String VERSION_NAME = "1.3.17.cnInternalCloud";

  public static final String SRC_INFO = "HEAD-f80f039-dirty";

  public static final String ARTIFACT_COORDINATE = "com.bytedance.cloudplay:gamesdk-impl";

  public static final String FLAVOR_region = "cn";

  public static final String FLAVOR_env = "cloud";

  public static final String FLAVOR_party = "internal2b";

  public BuildConfig() {
  }
}
