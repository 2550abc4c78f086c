package app.bbs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.quarivo.mobilepro.AppDriver;

import app.calendar.CalendarActionItemRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** E3: the BBS landing counts my open BBS action items and its list shows them, without the calendar's own items; "manage action items" lists them too. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class BbsActionItemsTest {
    @Test
    public void openActionItemsListsTheObservationsItems() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        // the landing counts what the action item sync has stored by the time it opens
        for (int i = 0; i < 100 && CalendarActionItemRepository.getInstance().countMyOpenBbsItems() == 0; i++) {
            app.idle(100);
        }
        app.tap("BBS").until("open_action_item_layout", 10);
        // the count shows once the action items are in (they may still be syncing as the landing opens)
        for (int i = 0; i < 100 && ((TextView) app.find("textview21")).getText().length() == 0; i++) {
            app.idle(100);
        }
        assertTrue(app.screen(), Integer.parseInt(((TextView) app.find("textview21")).getText().toString()) >= 1);
        app.tap("open_action_item_layout").until("AI-806", 10);
        assertTrue(app.shows("Coach crew on glove checks"));
        assertFalse(app.shows("AI-803"));
        app.back().until("BBS", 10).tap("BBS").until("manage_action_item_layout", 10).tap("manage_action_item_layout").until("AI-806", 10);
    }
}
