/*
 * Receives one key and its value on each onKeyValue call.
 */
package jaldalix.optional.cloudgame;

public interface KeyValueCallback {
    void onKeyValue(String key, String value);
}
