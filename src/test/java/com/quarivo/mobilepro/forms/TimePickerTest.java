/*
 * Checks that a time field rounds the clock dialog's time down to five minutes. The test opens an
 * injury report, fills its title, moves to the next page and taps the "began" time field. It then
 * sets 07:33 in the dialog the tap opened, confirms it and reads the field's text.
 */
package com.quarivo.mobilepro.forms;

import static org.junit.Assert.assertEquals;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.res2.ResourceIds;

/** A time picker shows the time set in its clock dialog, rounded down to five minutes: 07:33 gives 07:30 (injury report). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TimePickerTest {
    @Test
    public void pickedTimeIsRoundedDownToFiveMinutes() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Incidents").until("report_incidents_row", 10).tap("report_incidents_row").until("injuryIcon", 10);
        app.tap("injuryIcon");
        AppDriver.byHint(app.activity().getWindow().getDecorView(), "Incident title").setText("Cut at press 4");
        app.idle(300);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.action_next, 0);
        app.until("Incident report", 10);
        EditText began = AppDriver.byHint(app.activity().getWindow().getDecorView(), "lblTimeWorkDayBegan");
        began.performClick();
        app.idle(300);
        // The latest dialog is the one the field's click opened; if another dialog came later, the
        // cast fails.
        TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 33 minutes rounded down to a multiple of five is 30, so the field should read 07:30,
        // with the hour zero-padded.
        clock.updateTime(7, 33);
        clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle lets the dialog's callback write the time into the field before it is read.
        app.idle(500);
        assertEquals("07:30", began.getText().toString());
    }
}
