package com.quarivo.mobilepro.forms;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.res2.ResourceIds;

/**
 * A form's show/hide actions with their conditions (the incident filter's date range: "Custom" shows the from and
 * to dates, any other range hides them) and its required check: a shown, required, empty date keeps the filter open
 * with the field's message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class ShowWhenRuleTest {
    @Test
    public void customRangeShowsTheRequiredDates() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Incidents").until("manage_incidents_row", 10).tap("manage_incidents_row");
        app.until("Forklift near miss at dock 2", 20);
        Toolbar bar = (Toolbar) app.find("toolbar");
        bar.getMenu().performIdentifierAction(ResourceIds.option_mnu_imsfilter_filter, 0);
        app.until("Incident filter", 10);
        View content = app.activity().findViewById(android.R.id.content);
        assertNull(app.screen(), AppDriver.byHint(content, "From"));

        Forms.pick(app, AppDriver.byHint(content, "Date range"), "Custom");
        assertNotNull(app.screen(), AppDriver.byHint(content, "From"));
        assertNotNull(app.screen(), AppDriver.byHint(content, "To"));

        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.actionSave, 0);
        app.idle(1000);
        assertTrue(app.screen(), app.shows("Incident filter") && app.shows("This field is required"));

        Forms.pick(app, AppDriver.byHint(content, "Date range"), "This week");
        assertNull(app.screen(), AppDriver.byHint(content, "From"));
        assertFalse(app.screen(), app.shows("This field is required"));
    }
}
