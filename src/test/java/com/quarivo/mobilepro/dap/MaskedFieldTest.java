package com.quarivo.mobilepro.dap;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.Toolbar;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.R;
import com.quarivo.mobilepro.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.UUID;

/** J2 masking: a saved record opened for editing keeps its masked field (Driver licence) hidden. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class MaskedFieldTest {
    @Test
    public void maskedValueStaysHidden() throws Exception {
        // The nanoTime suffixes keep both values unique per run, so the screen checks cannot match
        // records other tests added.
        String licence = "DL-" + System.nanoTime(), uid = UUID.randomUUID().toString(), vehicle = "Crane " + System.nanoTime();
        // saved by another device of the demo user: the vehicle and its driver's licence
        StandIn.post("/dapi/sync/new", "{\"BatchId\":\"" + uid + "\",\"Batch\":[{\"EntityId\":\"" + uid + "\",\"Action\":\"Add\",\"Entity\":{\"Uid\":\"" + uid
                + "\",\"FormUid\":\"d0000000-0000-4000-8000-000000000003\",\"LocationId\":10,\"Values\":["
                + "{\"ControlUid\":\"d0000000-0000-4000-8000-0000000002c1\",\"Value\":\"" + vehicle + "\",\"ValueDataType\":\"String\"},"
                + "{\"ControlUid\":\"d0000000-0000-4000-8000-0000000002c6\",\"Value\":\"" + licence + "\",\"ValueDataType\":\"String\"}]}}]}");
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.until("search_src_text", 10).type("search_src_text", "Vehicle").until("Vehicle Check", 20);
        app.tap("Vehicle Check").until(vehicle, 20);
        // The summary is open once its Export to PDF action appears.
        app.touch(vehicle).until("tvExportToPDF", 10);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(R.id.action_edit, 0);
        app.until("textbox_text_input_edit_text", 15).idle(1000);
        assertTrue(app.screen(), app.shows(vehicle));
        // The licence is the masked field's value, so its text must be absent from the screen.
        assertFalse(app.screen(), app.shows(licence));
        app.find("text_masking_layout_helper");
    }
}
