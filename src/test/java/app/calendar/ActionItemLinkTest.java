package app.calendar;

import static org.junit.Assert.assertTrue;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * F6: a CAL link opened before login leads, after login, through the calendar to the action item's summary. The app
 * syncs the newest page of items by due date at login, so the link names the seed item due last (the other tests add
 * items that would push an earlier one off that page).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ActionItemLinkTest {
    @Test
    public void linkOpensTheActionItem() throws Exception {
        AppDriver app = AppDriver.start().idle(500).type("accessCodeInput", "DEMO").tap("submitButton").until("loginButton", 10);
        app.open("https://mobilepro.example/?screenname=CAL&Uid=e0000000-0000-4000-8000-000000000808&LocationID=10&ModuleID=6")
                .until("loginButton", 10);
        app.type("username", "demo").type("password", "demo123").tap("loginButton");
        for (int i = 0; i < 300 && !app.activity().getClass().getSimpleName().equals("MainActivity"); i++) {
            app.idle(100);
        }
        for (int i = 0; i < 30 && !app.shows("Service the dock leveller"); i++) {
            // the list waits its loading dialog's time before it opens the linked item
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            app.idle(200);
        }
        app.until("Service the dock leveller", 5);
        assertTrue(app.screen(), app.shows("AI-808"));
    }
}
