/*
 * Applies the my training course filter twice through filterByCourse. First it uses a name no
 * course matches and expects the empty-list message; then it uses lower-case "forklift" and
 * expects only Forklift Safety. Each call opens the filter from the toolbar, types into the field
 * hinted "Course", and waits for the field to report its text before saving.
 */
package app.lms;

import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** G1: the my training filter narrows the list by course: a name no course has empties it, a course's name lists that course only. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TrainingFilterTest {
    @Test
    public void courseFilterNarrowsTheList() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("LMS").until("myTrainingLMSActionItemLinearLayout", 10).tap("myTrainingLMSActionItemLinearLayout").until("Open", 10);
        app.tap("Open").until("Forklift Safety", 10);

        filterByCourse(app, "Welding");
        app.until("No records", 10);
        assertFalse(app.screen(), app.shows("Forklift Safety"));

        // Lower-case "forklift" must still find "Forklift Safety", so this step shows the course
        // match ignores case.
        filterByCourse(app, "forklift");
        app.until("Forklift Safety", 10);
        assertFalse(app.screen(), app.shows("Ladder Safety"));
    }

    private static void filterByCourse(AppDriver app, String course) throws Exception {
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(R.id.actionFilterList, 0);
        app.until("My training filter", 10);
        EditText field = AppDriver.byHint(app.activity().findViewById(android.R.id.content), "Course");
        field.setText(course);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // the field reports its text 100 ms after the last key
        app.idle(300);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(R.id.actionSave, 0);
        // After save the helper idles only briefly; each caller then waits for the text it expects
        // on the list.
        app.idle(500);
    }
}
