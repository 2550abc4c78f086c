package app.bbs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.quarivo.mobilepro.AppDriver;

import app.calendar.CalendarActionItemRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** E3: the BBS landing counts my open BBS action items and its list shows them, without the calendar's own items; "manage action items" lists them too. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class BbsActionItemsTest {
    @Test
    public void openActionItemsListsTheObservationsItems() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        // The landing counts my items as it opens, while the tile's tap starts an action item sync, which re-reads each
        // item's owners: a landing opened in that moment shows no count, and as a user would, it is opened again from
        // the home tab.
        TextView count = null;
        for (int i = 0; i < 5 && (count == null || count.getText().length() == 0 || count.getText().toString().equals("0")); i++) {
            if (i > 0) {
                app.tap("homeTab").until("BBS", 10);
            }
            app.tap("BBS").until("open_action_item_layout", 10);
            synced(app);
            count = (TextView) app.find("textview21");
        }
        assertTrue(app.screen(), Integer.parseInt(count.getText().toString()) >= 1);
        openList(app, "open_action_item_layout");
        assertTrue(app.shows("Coach crew on glove checks"));
        assertFalse(app.shows("AI-803"));
        app.tap("homeTab").until("BBS", 10).tap("BBS").until("manage_action_item_layout", 10);
        openList(app, "manage_action_item_layout");
    }

    /** Opens the landing's list until it shows AI-806: a list read in a sync's moment shows no records, and as a user would, it is opened again. */
    private static void openList(AppDriver app, String layout) throws Exception {
        for (int i = 0; i < 5 && (i == 0 || !app.shows("AI-806")); i++) {
            if (i > 0) {
                app.tap("homeTab").until("BBS", 10).tap("BBS").until(layout, 10);
            }
            synced(app);
            app.tap(layout).until("btnAll", 10);
            synced(app);
            app.idle(1000);
        }
        assertTrue(app.screen(), app.shows("AI-806"));
    }

    /** Waits for the action item sync and the BBS sync ("BBS Sync" in the status bar) to end. */
    private static void synced(AppDriver app) throws Exception {
        NotificationManager bar = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 300 && (CalendarActionItemRepository.getInstance().isSyncing() || Shadows.shadowOf(bar).getNotification(21) != null); i++) {
            app.idle(100);
        }
    }
}
