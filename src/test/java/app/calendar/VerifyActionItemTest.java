package app.calendar;

import static org.junit.Assert.assertTrue;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import app.core.LabelManager;

/** F4: the verifier closes the verification of a completed action item; the stand-in holds it closed and verified. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp") // the item is listed below the ones other tests add on the shared stand-in
public class VerifyActionItemTest {
    @Test
    public void closeVerificationReachesTheServer() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Calendar").until("manageActionItemsLayout", 10).tap("manageActionItemsLayout").until("AI-809", 10);
        app.touch("AI-809").until("Check the mezzanine guard rail", 10);
        assertTrue(app.screen(), app.shows(LabelManager.getInstance().getLabel("lblRejectVerification", 6)));
        app.tap(LabelManager.getInstance().getLabel("lblCloseVerification", 6)).until("multiselect", 10);
        Shadows.shadowOf(app.activity()).clickMenuItem(R.id.actionSave);

        String item = ActionItemWorkflowTest.held(app, "AI-809", "\"VerificationStatusId\":1001");
        assertTrue(item, item.contains("\"ActionItemStatusId\":1004") && item.contains("\"VerificationStatusId\":1001"));
    }
}
