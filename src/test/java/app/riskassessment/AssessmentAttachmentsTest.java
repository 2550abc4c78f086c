/*
 * Searches risk assessments for "Forklift" through the shared firstInput helper, runs the toolbar
 * search, and taps the result's attachment count. The assertion accepts either the attachment's
 * title or its file name on screen as proof that the attachment is listed.
 */
package app.riskassessment;

import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.Toolbar;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.res2.ResourceIds;

/** I3: a result's attachment count opens its attachments, listed by title. */
@RunWith(RobolectricTestRunner.class)
public class AssessmentAttachmentsTest {
    @Test
    public void attachmentsOfAResultAreListed() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Risk Assessment").until("Search", 10);
        SearchRiskAssessmentsTest.firstInput(app.activity().getWindow().getDecorView()).setText("Forklift");
        app.idle(500);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.menuSearch, 0);
        app.until("attachmentsCountValue", 15).tap("attachmentsCountValue").idle(3000);
        assertTrue(app.screen(), app.shows("Method statement") || app.shows("method.txt"));
    }
}
