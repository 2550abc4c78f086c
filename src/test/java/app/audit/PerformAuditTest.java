package app.audit;

import static org.junit.Assert.assertTrue;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** C3: an audit of the list opens its questionnaire: its section and, in it, the question with the answer and comment given. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PerformAuditTest {
    @Test
    public void auditOpensItsSectionsAndQuestions() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Audits").until("manageAuditsLayout", 10).tap("manageAuditsLayout");
        ManageAuditsTest.showProgram(app, "Quarterly fire safety audit");
        app.touch("Quarterly fire safety audit").until("Exits", 15);
        app.touch("Exits").until("1 Are all exits clear?", 15);
        // the question carries the back-end's answer and comment; the section its program status
        assertTrue(app.screen(), app.shows("Pallets at exit 3") && app.shows("In progress"));
    }
}
