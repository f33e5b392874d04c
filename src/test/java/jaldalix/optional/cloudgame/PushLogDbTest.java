/*
 * Checks PushLogDb on Robolectric's application: three events are inserted, read back as JSON
 * pages keyed by _id, then deleted one by one until a query finds nothing. tearDown calls
 * PushLogDb.release after each test.
 */
package jaldalix.optional.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushLogDbTest {

    @After
    public void tearDown() {
        PushLogDb.release();
    }

    @Test
    public void eventsComeBackInPagesInOrderAndAreGoneAfterDelete() throws Exception {
        PushLogDb db = PushLogDb.getInstance(RuntimeEnvironment.getApplication());
        long[] ids = new long[3];
        for (int i = 0; i < 3; i++) {
            PushEvent event = new PushEvent();
            event.category = "push";
            event.tag = "tag" + i;
            event.value = i;
            ids[i] = db.insertEvent(event);
        }

        // Starting from 0 with a limit of 2 gives the two oldest rows, tag0 then tag1, in insert
        // order.
        JSONArray first = db.queryEvents(0, 2);
        assertEquals(2, first.length());
        assertEquals("tag0", first.getJSONObject(0).getString("tag"));
        assertEquals("tag1", first.getJSONObject(1).getString("tag"));
        // Passing the last _id of the first page (tag1's) as the start gives only the rows after
        // it, so a limit of 2 leaves just tag2, whose value 2 survives as a long.
        JSONArray second = db.queryEvents(first.getJSONObject(1).getLong("_id"), 2);
        assertEquals(1, second.length());
        assertEquals("tag2", second.getJSONObject(0).getString("tag"));
        assertEquals(2, second.getJSONObject(0).getLong("value"));

        // Each id that insertEvent returned must delete, and deleteEvent reports true for it.
        for (long id : ids) {
            assertTrue(db.deleteEvent(id));
        }
        // Once every row is deleted, the query gives null, not an empty array.
        assertNull(db.queryEvents(0, 10));
    }
}
