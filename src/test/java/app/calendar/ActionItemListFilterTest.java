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

/** F3: the action item list shows the synced items; the filter screen narrows it by title. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // room for the seed items below the ones other tests add on the shared stand-in
public class ActionItemListFilterTest {
    @Test
    public void listShowsItemsAndTitleFilterNarrowsIt() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Calendar").until("manageActionItemsLayout", 10).tap("manageActionItemsLayout").until("AI-802", 10);

        Toolbar toolbar = app.activity().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_calendar_filter, 0);
        app.idle(1000);
        EditText title = AppDriver.byHint(app.activity().findViewById(android.R.id.content), LabelManager.getInstance().getLabel("lblActionItemTitle", 6));
        title.setText("first-aid");
        app.idle(500);
        toolbar.getMenu().performIdentifierAction(R.id.actionSave, 0);
        app.until("Replace first-aid kit at gate", 10);
        assertTrue(app.shows("AI-803"));
        assertFalse(app.screen(), app.shows("AI-802"));
    }
}
