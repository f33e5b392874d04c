/*
 * Checks, under Robolectric, that once PushAppContext.init has run on the application, bringing an
 * activity up sends one foreground signal to the listener set on the ActivityLifecycleObserver
 * singleton. After the activity stops, the background signal comes only when the main looper has
 * been idled for 30 seconds in all, not 29.
 */
package jaldalix.optional.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushAppContextTest {

    @Test
    public void foregroundAndBackgroundReachTheListenerAfterInit() {
        // The list keeps signals in the order they arrive, so each assertion checks their order
        // and count as well as their kinds; a second foreground would fail it.
        final List<String> signals = new ArrayList<>();
        ActivityLifecycleObserver.getInstance().setForegroundListener(new ActivityLifecycleObserver.ForegroundListener() {
            @Override
            public void onForeground() {
                signals.add("foreground");
            }

            @Override
            public void onBackground() {
                signals.add("background");
            }
        });
        PushAppContext.init(RuntimeEnvironment.getApplication());

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(Arrays.asList("foreground"), signals);

        controller.pause().stop();
        // idleFor moves the main looper's clock forward and runs only what falls due in that time,
        // so after 29 seconds the background signal must still be waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(Arrays.asList("foreground"), signals);
        // The extra second reaches the 30-second mark, where exactly one background signal is
        // expected after the earlier foreground.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("foreground", "background"), signals);
    }
}
