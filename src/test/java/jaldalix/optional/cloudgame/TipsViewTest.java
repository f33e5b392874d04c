/*
 * Checks that a TipsView built on a Robolectric activity inflates its layout and shows the texts
 * given to setTips in dg_tip_title and dg_tip_des. It also checks that setImageBackAction with
 * false hides dg_tip_img_back.
 */
package jaldalix.optional.cloudgame;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jaldalix.plugin.cloudgame.R;

@RunWith(RobolectricTestRunner.class)
public class TipsViewTest {

    @Test
    public void inflatesItsLayoutAndShowsTheGivenTexts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TipsView view = new TipsView(activity);
        view.setTips("Title", "Description", R.drawable.ic_remind);
        // A null action is accepted when the back image is turned off.
        view.setImageBackAction(false, null);

        // The view is searched directly with findViewById, so the title and description views must
        // belong to the layout the view inflates for itself.
        assertEquals("Title", ((TextView) view.findViewById(R.id.dg_tip_title)).getText().toString());
        assertEquals("Description", ((TextView) view.findViewById(R.id.dg_tip_des)).getText().toString());
        // GONE is expected, not INVISIBLE, so the hidden back image also takes no room in the
        // layout.
        assertEquals(View.GONE, view.findViewById(R.id.dg_tip_img_back).getVisibility());
    }
}
