package com.quarivo.mobilepro.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A text field takes no more characters than its form's maxlength and counts them: an action item title stops at 250. */
@RunWith(RobolectricTestRunner.class)
public class MaxLengthTest {
    @Test
    public void titleStopsAtItsMaxLength() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Calendar").until("createActionItemLayout", 10).tap("createActionItemLayout").until("0/250", 10);
        EditText title = AppDriver.byHint(app.activity().findViewById(android.R.id.content), "lblActionItemTitle");
        title.setText(new String(new char[300]).replace('\0', 'x'));
        app.idle(300);
        assertEquals(250, title.getText().length());
        assertTrue(app.screen(), app.shows("250/250"));
    }
}
