/*
 * Holds shared constant values for the cloud game code: a message key prefix, message types,
 * numeric codes, timeouts, a retry limit, levels and the service base URL.
 */
package jaldalix.optional.cloudgame;

public final class CloudConstants {
  public static final String MESSAGE_KEY_PREFIX = "m_";
  public static final int MSG_TYPE_0 = 0;
  public static final int MSG_TYPE_1 = 1;
  public static final int MSG_TYPE_2 = 2;

  public static final int MSG_FLAG_ONE = 1;

  public static final int CODE_106 = 106;

  public static final int CODE_306 = 306;

  public static final int CODE_305 = 305;

  public static final int CODE_100 = 100;

  public static final long TIMEOUT_SECONDS_SHORT = 2L;

  public static final long TIMEOUT_SECONDS_LONG = 20L;

  public static final long RETRY_LIMIT = 3L;

  public static final int LEVEL_A = 2;

  public static final int LEVEL_B = 2;


  public static final String CLOUD_TYPE = "cloud";

  /**
   * Not final, unlike the other constants, so it can be reassigned at runtime.
   */
  public static String BASE_URL = "http://saas-rel.cloud.example:8081/s/rest/api";

}
