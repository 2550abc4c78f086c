package app.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** F1: the Calendar tile opens the landing, whose to-do rows count the synced calendar action items. */
@RunWith(RobolectricTestRunner.class)
public class CalendarLandingTest {
    @Test
    public void landingCountsMyAndAssignedItems() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Calendar").until("myOpenActionItemsLayout", 10);
        for (int i = 0; i < 100 && ((TextView) app.find("assignedOverdueCountText")).getText().length() == 0; i++) {
            app.idle(100);
        }
        // seed: AI-803 (mine, due tomorrow) and AI-804 (Val's, two days overdue), both assigned by me
        assertTrue(app.screen(), Integer.parseInt(((TextView) app.find("myOpenCountText")).getText().toString()) >= 1);
        assertTrue(Integer.parseInt(((TextView) app.find("assignedOpenCountText")).getText().toString()) >= 2);
        assertEquals("1", ((TextView) app.find("assignedOverdueCountText")).getText().toString());
    }
}
