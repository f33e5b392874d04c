/*
 * Compile-time constants describing the message library build: its package and process names,
 * release build type, version code and name, source info, and a debug flag set to false.
 */
package jaldalix.optional.cloudgame;

public final class MsgSdkBuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.bytedance.game.common.xplaymsgsdk";
  @Deprecated
  public static final String APPLICATION_ID = "com.bytedance.game.common.xplaymsgsdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1020190;
  public static final String VERSION_NAME = "1.2.1";
  public static final boolean DEBUG = false;
  public static final String PROCESS_NAME = "com.bytedance.cloudplay.message:xplaymsgsdk";
  public static final String SRC_INFO = "HEAD-7c146a0-dirty";
}
