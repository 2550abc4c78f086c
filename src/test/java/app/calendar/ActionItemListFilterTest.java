package app.calendar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.R;

import app.core.LabelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** F3: the action item list shows the synced items; the filter screen narrows it by title, and a second filter replaces the first. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // room for the seed items below the ones other tests add on the shared stand-in
public class ActionItemListFilterTest {
    @Test
    public void listShowsItemsAndTitleFilterNarrowsIt() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Calendar").until("manageActionItemsLayout", 10).tap("manageActionItemsLayout").until("AI-802", 10);

        filterByTitle(app, "spotter");
        app.until("Brief drivers on spotter rule", 10);
        assertFalse(app.screen(), app.shows("AI-803"));
        // A second filter replaces the first one's result.
        filterByTitle(app, "first-aid");
        app.until("Replace first-aid kit at gate", 10);
        assertTrue(app.shows("AI-803"));
        assertFalse(app.screen(), app.shows("AI-802"));
    }

    private static void filterByTitle(AppDriver app, String text) throws Exception {
        Toolbar toolbar = app.activity().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_calendar_filter, 0);
        app.idle(1000);
        EditText title = AppDriver.byHint(app.activity().findViewById(android.R.id.content), LabelManager.getInstance().getLabel("lblActionItemTitle", 6));
        title.setText(text);
        app.animate(200); // the field hands its text to the filter 100 ms after the last keystroke, on the main clock
        toolbar.getMenu().performIdentifierAction(R.id.actionSave, 0);
    }
}
