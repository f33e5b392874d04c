package jaldalix.optional.cloudgame;

/**
 * Receives one key and its value, both as strings.
 */
public interface KeyValueCallback {
    void onKeyValue(String str, String str2);
}
