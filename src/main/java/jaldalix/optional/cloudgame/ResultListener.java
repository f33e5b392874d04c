/*
 * Callback interface receiving a success flag and an accompanying message string.
 */
package jaldalix.optional.cloudgame;

public interface ResultListener {
  void onResult(boolean success, String message);
}
