package com.quarivo.mobilepro.dap;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J2/J5: a new Toolbox Talk starts on its default shift (an auto-populating drop-down), whose rule fills in the shift lead;
 * the Shift drop-down lists the custom lookup synced at first start, and picking the other shift runs the rule again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class LookupRuleTest {
    @Test
    public void otherShiftSetsItsLead() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.until("search_src_text", 10).type("search_src_text", "Toolbox").until("Toolbox Talk", 20);
        app.tap("Toolbox Talk").until("Ladder safety", 20);
        app.tap("s5").until("Day shift lead", 10).animate(1000);
        View form = app.activity().getWindow().getDecorView();
        assertEquals(app.screen(), "Day shift lead", AppDriver.byHint(form, "Shift lead").getText().toString());
        EditText shift = AppDriver.byHint(form, "Shift");
        shift.performClick();
        app.pick(shift, "Night").idle(1000);
        assertEquals(app.screen(), "Night shift lead", AppDriver.byHint(form, "Shift lead").getText().toString());
    }
}
