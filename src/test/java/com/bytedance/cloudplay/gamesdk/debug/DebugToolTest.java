/*
 * Drives the debug tool's floating panel end to end. With the debug system property set,
 * DebugTool.inst().init puts a DebugToolFloatView among the app's windows, and log lines written
 * through LogUtils appear in its log list. The level and tag selectors then narrow that list, and
 * the two filters apply together. The shared logger is emptied first so that earlier lines don't
 * count, and the property is cleared after the test so later tests start without it.
 */
package com.bytedance.cloudplay.gamesdk.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.bytedance.cloudplay.gamesdk.debug.ui.LogLevelSelector;
import com.bytedance.cloudplay.gamesdk.debug.ui.LogTagSelector;
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils;

import jaldalix.optional.cloudgame.DebugToolFloatView;
import jaldalix.optional.cloudgame.LogRecord;
import jaldalix.plugin.cloudgame.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DebugToolTest {

    @After
    public void tearDown() {
        System.clearProperty(DebugTool.DEBUG_PROPERTY);
    }

    @Test
    public void panelListsTheSdkLogAndFiltersByLevelAndTag() {
        Application app = RuntimeEnvironment.getApplication();
        // DebugTool.logger outlives a single test, so clearing it keeps the expected count at
        // exactly three lines.
        DebugTool.logger.clear();
        System.setProperty(DebugTool.DEBUG_PROPERTY, "true");
        DebugTool.inst().init(app);
        // Runs the work init queued on the main looper before logging and before looking for the
        // window.
        shadowOf(Looper.getMainLooper()).idle();
        LogUtils.i("PayScene", "order sent");
        LogUtils.e("PayScene", "order failed");
        LogUtils.e("Net", "timeout");

        DebugToolFloatView tool = null;
        // The panel is found among the views held by Robolectric's window manager; if there were
        // several, the last DebugToolFloatView would be used.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View v : windows.getViews()) {
            if (v instanceof DebugToolFloatView) {
                tool = (DebugToolFloatView) v;
            }
        }
        ((ViewGroup) tool.getChildAt(0)).performClick();
        ListView list = tool.findViewById(R.id.log_list);
        List<String> lines = lines(list);
        assertEquals(3, lines.size());
        assertTrue(lines.get(0).endsWith("[I] [PayScene]: order sent"));
        assertTrue(lines.get(1).endsWith("[E] [PayScene]: order failed"));

        LogLevelSelector levels = tool.findViewById(R.id.log_level_selector);
        // Child 3 of the level selector keeps the two error lines and drops the info line, while
        // the lines stay in the order they were logged.
        levels.getChildAt(3).performClick();
        lines = lines(list);
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).endsWith("[E] [PayScene]: order failed"));
        assertTrue(lines.get(1).endsWith("[E] [Net]: timeout"));

        // Clicking the check box labelled PayScene leaves only the error line with that tag, so
        // the tag filter narrows the level-filtered list further.
        ViewGroup tags = (ViewGroup) ((LogTagSelector) tool.findViewById(R.id.log_tag_selector)).getChildAt(0);
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (((CheckBox) tags.getChildAt(i)).getText().toString().equals("PayScene")) {
                tags.getChildAt(i).performClick();
            }
        }
        lines = lines(list);
        assertEquals(1, lines.size());
        assertTrue(lines.get(0).endsWith("[E] [PayScene]: order failed"));
    }

    /**
     * Reads the lines through the list's adapter, one LogRecord.toString() per item, so the
     * assertions see what the adapter holds rather than what is drawn.
     */
    private static List<String> lines(ListView list) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            lines.add(((LogRecord) list.getAdapter().getItem(i)).toString());
        }
        return lines;
    }
}
