package jaldalix.optional.cloudgame;

/**
 * These are compile-time constants, so Java inlines them into every class that reads them. Callers
 * must be recompiled after any value changes.
 */
public final class BuildInfo {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "cnInternal2bCloud";
    public static final String FLAVOR_region = "cn";
    public static final String FLAVOR_party = "internal2b";
    public static final String FLAVOR_env = "cloud";
    public static final int VERSION_CODE = 1031790;
    public static final String VERSION_NAME = "1.3.17.cnInternalCloud";
    public static final boolean OVERSEA = false;
    public static final String SRC_INFO = "HEAD-f80f039-dirty";
    public static final String ARTIFACT_NAME = "com.bytedance.cloudplay:gamesdk";
    public static final String LIBRARY_PACKAGE_NAME = "com.bytedance.cloudplay.gamesdk.pack";
}
