package app.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.R;

import app.core.LabelManager;
import com.quarivo.mobilepro.StandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;


/**
 * F2: a new calendar action item (title, picked owner, default due date) is saved and reaches the stand-in; once its
 * synced copy is back, the list shows it (no category) and the landing counts it among the open items I assigned.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CreateActionItemTest {
    @Test
    public void newActionItemReachesTheServer() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Calendar").until("createActionItemLayout", 10);
        int assigned = count(app);
        app.tap("createActionItemLayout").until("multiselect", 10);
        AppDriver.byHint(app.activity().findViewById(android.R.id.content), LabelManager.getInstance().getLabel("lblActionItemTitle", 6)).setText("Fix loose handrail");
        app.idle(300).tap("multiselect").until("Val Viewer", 10);
        AppDriver.touchRow(app.find("Val Viewer"));
        app.idle(300);
        Shadows.shadowOf(app.activity()).clickMenuItem(android.R.id.home);
        app.until("multiselect", 10);
        Shadows.shadowOf(app.activity()).clickMenuItem(R.id.actionSave);
        String list = "";
        for (int i = 0; i < 50 && !list.contains("Fix loose handrail"); i++) {
            // the outbox posts its batch a second after the save: let the app's clock run on
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            app.idle(200);
            list = StandIn.get("/papi/calendar/actionitems?&dateTo=2100-01-01&limit=50");
        }
        assertTrue(list, list.contains("Fix loose handrail") && list.contains("Val Viewer"));

        // the synced copy shows in the list under the id the stand-in gave it
        JSONArray held = new JSONObject(list).getJSONArray("Data");
        JSONObject item = null;
        Set<String> uncategorised = new HashSet<>();
        for (int i = 0; i < held.length(); i++) {
            if (held.getJSONObject(i).optLong("CalenderCategoryId") == 0) {
                uncategorised.add(held.getJSONObject(i).optString("ActionItemID"));
            }
            if ("Fix loose handrail".equals(held.getJSONObject(i).optString("ActionItemTitle")) && (item == null || held.getJSONObject(i).getLong("Id") > item.getLong("Id"))) {
                item = held.getJSONObject(i);
            }
        }
        // the saved list, rebound since the sync: the row of an item with no category (the new one among them) shows
        // none, though it may have shown another item's category before
        for (int i = 0; i < 20 && !app.shows(item.getString("ActionItemID")); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            app.idle(200);
        }
        RecyclerView rows = (RecyclerView) app.find("actionItemList");
        for (int i = 0; i < rows.getChildCount(); i++) {
            String id = ((TextView) rows.getChildAt(i).findViewById(R.id.idTextView)).getText().toString();
            if (uncategorised.contains(id)) {
                assertEquals(id, "", ((TextView) rows.getChildAt(i).findViewById(R.id.titleTextViewCategory)).getText().toString());
            }
        }
        app.tap("calendarTab").until("manageActionItemsLayout", 10).tap("manageActionItemsLayout").until(item.getString("ActionItemID"), 20);
        app.tap("calendarTab").until("assignedOpenCountText", 10);
        assertEquals(assigned + 1, count(app));
    }

    /** The landing's count of open items I assigned, once it is shown. */
    static int count(AppDriver app) throws Exception {
        for (int i = 0; i < 100 && ((TextView) app.find("assignedOpenCountText")).getText().length() == 0; i++) {
            app.idle(100);
        }
        return Integer.parseInt(((TextView) app.find("assignedOpenCountText")).getText().toString());
    }
}
