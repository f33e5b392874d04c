/*
 * Compile-time constants that describe the packaged library: its build type, its flavor
 * dimensions, a region flag and its version identifiers. Every field is a static final primitive
 * or String, so Java inlines each value into the code that reads it.
 */
package jaldalix.optional.cloudgame;

public final class BuildInfo {
    public static final String ARTIFACT_NAME = "com.bytedance.cloudplay:gamesdk-api";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    /**
     * FLAVOR is the region, party and env dimension values joined in that order.
     */
    public static final String FLAVOR = "cnInternal2bCloud";
    public static final String FLAVOR_env = "cloud";
    public static final String FLAVOR_party = "internal2b";
    public static final String FLAVOR_region = "cn";
    public static final String LIBRARY_PACKAGE_NAME = "com.bytedance.cloudplay.gamesdk.api";
    public static final boolean OVERSEA = false;
    public static final String SRC_INFO = "HEAD-f80f039-dirty";
    public static final int VERSION_CODE = 1031790;
    public static final String VERSION_NAME = "1.3.17.cnInternalCloud";
}
