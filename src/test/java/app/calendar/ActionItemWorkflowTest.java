package app.calendar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.R;
import com.quarivo.mobilepro.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.core.LabelManager;

/** F4: closing an open action item from its summary (action taken, on a form that names who created the item) reaches the stand-in; the summary then shows it complete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ActionItemWorkflowTest {
    @Test
    public void closeFromSummaryReachesTheServer() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Calendar").until("manageActionItemsLayout", 10).tap("manageActionItemsLayout").until("AI-805", 10);
        app.touch("AI-805").until("Re-stripe forklift lane", 10);
        String close = LabelManager.getInstance().getLabel("lblCloseActionItem", 6);
        app.tap(close).idle(1000);
        assertTrue(app.screen(), app.shows(LabelManager.getInstance().getLabel("lblCreatedBy", 9) + " Dana Demo " + LabelManager.getInstance().getLabel("lblOn", 9)));
        AppDriver.byHint(app.activity().findViewById(android.R.id.content), LabelManager.getInstance().getLabel("lblActionTaken", 6))
                .setText("Lane repainted");
        app.idle(300);
        Shadows.shadowOf(app.activity()).clickMenuItem(R.id.actionSave);

        String item = held(app, "AI-805", "Lane repainted");
        assertTrue(item, item.contains("\"ActionItemStatusId\":1004") && item.contains("\"ActionTaken\":\"Lane repainted\""));
        // the summary now shows the completion card instead of the close action
        assertTrue(app.screen(), app.shows(LabelManager.getInstance().getLabel("lblCompleteDetails", 6)));
        assertFalse(app.shows(close));
    }

    /** The stand-in's record of this action item once it holds the given text (the outbox posts a second after a save). */
    static String held(AppDriver app, String actionItemId, String text) throws Exception {
        String item = "";
        for (int i = 0; i < 30 && !item.contains(text); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            app.idle(200);
            String list = StandIn.get("/papi/calendar/actionitems?&dateTo=2100-01-01&limit=50");
            int at = list.indexOf("\"ActionItemID\":\"" + actionItemId + "\"");
            item = at < 0 ? "" : list.substring(at, list.indexOf("\"ActionItems\"", at));
        }
        return item;
    }
}
