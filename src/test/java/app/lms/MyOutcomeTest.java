package app.lms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** G3: the user completes an incomplete classroom training with a score; the outcome reaches the back-end and my training lists it as complete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MyOutcomeTest {
    @Test
    public void completedOutcomeReachesTheBackEnd() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("LMS").until("myTrainingLMSActionItemLinearLayout", 10).tap("myTrainingLMSActionItemLinearLayout").until("Incomplete", 10);
        app.tap("Incomplete").until("Ladder Safety", 10).tap("Update").until("Update outcome", 10);
        View form = app.activity().findViewById(android.R.id.content);
        app.pick(AppDriver.byHint(form, "Outcome"), "Complete");
        // a lone "." is no number: Save shows the score error instead of saving (or crashing)
        AppDriver.byHint(form, "Score").setText(".");
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        app.idle(300);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(R.id.actionSave, 0);
        app.until("Enter valid Score(0-100)", 5);
        AppDriver.byHint(form, "Score").setText("88");
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // the field reports its text 100 ms after the last key
        app.idle(300);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(R.id.actionSave, 0);
        app.until("No records", 10);

        // the outbox is sent every 10 s
        for (int i = 0; i < 4 && LmsStandIn.outcome(703).optLong("Valuation") != 100; i++) {
            ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
            app.idle(2000);
        }
        JSONObject saved = LmsStandIn.outcome(703);
        assertEquals(saved.toString(), 100, saved.optLong("Valuation"));
        assertEquals(saved.toString(), "88", saved.optString("Score"));

        // Back leaves the course for the training list it was opened from
        app.back().until("Complete", 10);
        app.tap("Complete").until("Ladder Safety", 10);
        assertTrue(app.screen(), app.shows("88%"));
    }
}
