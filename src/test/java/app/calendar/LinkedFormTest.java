package app.calendar;

import static org.junit.Assert.assertTrue;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.core.LabelManager;

/** F5: an action item linked to a form app offers to complete the form; that opens the form app's form for a new record. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class LinkedFormTest {
    @Test
    public void completeFormOpensTheLinkedForm() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        // the home screen lists the form apps once their definitions are synced
        app.until("Site Inspection", 20);
        app.tap("Calendar").until("manageActionItemsLayout", 10).tap("manageActionItemsLayout").until("AI-807", 10);
        app.touch("AI-807").until("Fill in the dock inspection", 10);
        app.tap(LabelManager.getInstance().getLabel("btnCompleteForm", 6));
        for (int i = 0; i < 20 && !app.shows("Inspection date"); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            app.idle(300);
        }
        assertTrue(app.screen(), app.shows("Site Inspection") && app.shows("Inspection date"));
    }
}
