package jaldalix.optional.cloudgame;

import java.util.Map;

/**
 * Reports a scene callback that is about to reach the game.
 */
public final class SceneCallbackReporter {

    private SceneCallbackReporter() {
    }

    public static void report(String scene, String callback, Map<String, Object> params) {
        ReportUtils.reportCallback(scene, callback, params);
    }
}
