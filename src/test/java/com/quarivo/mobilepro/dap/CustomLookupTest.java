package com.quarivo.mobilepro.dap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.R;
import com.quarivo.mobilepro.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.UUID;

/** J5: a saved record opened for editing shows its custom-lookup Area, and a picked area shows at once and reaches the back-end as its id. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CustomLookupTest {
    @Test
    public void customLookupValueShownAndSaved() throws Exception {
        String title = "Bay 7 check " + System.nanoTime(), uid = UUID.randomUUID().toString();
        // saved by another device of the demo user, in the Loading dock area (id 1 of the InspectionAreas lookup)
        StandIn.post("/dapi/sync/new", "{\"BatchId\":\"" + uid + "\",\"Batch\":[{\"EntityId\":\"" + uid + "\",\"Action\":\"Add\",\"Entity\":{\"Uid\":\"" + uid
                + "\",\"FormUid\":\"d0000000-0000-4000-8000-000000000001\",\"LocationId\":10,\"Values\":["
                + "{\"ControlUid\":\"d0000000-0000-4000-8000-0000000000c1\",\"Value\":\"" + title + "\",\"ValueDataType\":\"String\"},"
                + "{\"ControlUid\":\"d0000000-0000-4000-8000-0000000000c2\",\"Value\":\"2026-12-01T08:00:00.000Z\",\"ValueDataType\":\"DateTime\"},"
                + "{\"ControlUid\":\"d0000000-0000-4000-8000-0000000000c3\",\"Value\":1,\"ValueDataType\":\"Integer\"}]}}]}");
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.until("search_src_text", 10).type("search_src_text", "Site").until("Site Inspection", 20);
        app.tap("Site Inspection").until(title, 20);
        app.touch(title).until("tvExportToPDF", 10);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(R.id.action_edit, 0);
        app.until("textbox_text_input_edit_text", 15).idle(1000);
        EditText area = AppDriver.byHint(app.activity().getWindow().getDecorView(), "Area");
        assertEquals(app.screen(), "Loading dock", area.getText().toString());

        area.performClick();
        app.pick(area, "Yard");
        // the picked area shows at once, before the record is saved
        assertEquals(app.screen(), "Yard", AppDriver.byHint(app.activity().getWindow().getDecorView(), "Area").getText().toString());
        app.until("action_save", 5).tap("action_save").until("tvExportToPDF", 15);
        String saved = DapStandIn.saved(app, "d0000000-0000-4000-8000-000000000001", "0000000000c3\",\"Value\":3");
        assertNotNull(DapStandIn.records("d0000000-0000-4000-8000-000000000001"), saved);
        assertTrue(saved, saved.contains(title));
    }
}
