package com.quarivo.mobilepro.dap;

import static org.junit.Assert.assertEquals;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J2 auto-populate: a new Toolbox Talk starts on its default shift (an auto-populating drop-down), whose rule fills in the shift lead. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class AutoPopulateTest {
    @Test
    public void defaultShiftFillsItsLead() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.until("search_src_text", 10).type("search_src_text", "Toolbox").until("Toolbox Talk", 20);
        app.tap("Toolbox Talk").until("Ladder safety", 20);
        app.tap("s5").until("Day shift lead", 10);
        assertEquals(app.screen(), "Day shift lead", AppDriver.byHint(app.activity().getWindow().getDecorView(), "Shift lead").getText().toString());
    }
}
