package com.quarivo.mobilepro.forms;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.res2.ResourceIds;

/**
 * A date control hands the day picked in its calendar to its screen: the incident filter's custom range of today
 * passes the required check and leaves out the incident of two days ago.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class DateValueTest {
    @Test
    public void pickedDatesFilterTheList() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Incidents").until("manage_incidents_row", 10).tap("manage_incidents_row");
        app.until("Forklift near miss at dock 2", 20);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.option_mnu_imsfilter_filter, 0);
        app.until("Incident filter", 10);
        View content = app.activity().findViewById(android.R.id.content);
        Forms.pick(app, AppDriver.byHint(content, "Date range"), "Custom");
        pickToday(app, AppDriver.byHint(content, "From"));
        pickToday(app, AppDriver.byHint(content, "To"));

        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.actionSave, 0);
        app.idle(3000);
        assertFalse(app.screen(), app.shows("Incident filter") || app.shows("This field is required"));
        assertFalse(app.screen(), app.shows("Forklift near miss at dock 2"));
        assertTrue(app.screen(), app.shows("IMS ("));
    }

    /** Taps the date field and confirms its calendar, which opens on today. */
    private static void pickToday(AppDriver app, View field) throws Exception {
        field.performClick();
        app.idle(500);
        FragmentActivity activity = (FragmentActivity) app.activity();
        DialogFragment calendar = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        int ok = activity.getResources().getIdentifier("mdtp_ok", "id", activity.getPackageName());
        calendar.getDialog().findViewById(ok).performClick();
        app.idle(500);
    }
}
