package com.quarivo.mobilepro.dap;

import static org.junit.Assert.assertTrue;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1: a DAP form app is a tile on the home screen; tapping it opens its record list with the stand-in's record. */
@RunWith(RobolectricTestRunner.class)
public class OpenFormAppTest {
    @Test
    public void formTileOpensTheRecordList() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.until("search_src_text", 10).type("search_src_text", "Site").until("Site Inspection", 20);
        app.tap("Site Inspection").until("Dock 2 morning inspection", 20);
        // the title counts the records: the seed's, and those other tests added before
        assertTrue(app.screen(), app.screen().matches("(?s).*\nSite Inspection \\([1-9]\\d*\\)\n.*"));
    }
}
