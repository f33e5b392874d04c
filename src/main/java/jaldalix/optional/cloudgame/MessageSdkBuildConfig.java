/*
 * Build-time constants of the messaging SDK library: its package and process names, build type,
 * debug flag, flavor and version identifiers, all fixed at compile time.
 */
package jaldalix.optional.cloudgame;

public final class MessageSdkBuildConfig {
    @Deprecated
    public static final String APPLICATION_ID = "com.example.cloudplay.msgsdk";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "";
    public static final String LIBRARY_PACKAGE_NAME = "com.example.cloudplay.msgsdk";
    public static final String PROCESS_NAME = "com.example.cloudplay.message:msgsdk";

    public static final String SRC_INFO = "HEAD-7c146a0-dirty";
    public static final int VERSION_CODE = 1020190;
    public static final String VERSION_NAME = "1.2.1";
}
