package app.riskassessment;


import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.res2.ResourceIds;

/** I1: a text search on the risk assessment screen lists the back-end's matching assessment only, its card with title, department and description. */
@RunWith(RobolectricTestRunner.class)
public class SearchRiskAssessmentsTest {
    @Test
    public void textSearchListsTheMatchingAssessment() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Risk Assessment").until("Search", 10);
        firstInput(app.activity().getWindow().getDecorView()).setText("Forklift");
        app.idle(500);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.menuSearch, 0);
        // one result: the approved forklift assessment (the draft press assessment does not match)
        app.until("Risk assessment (1) ", 15);
        assertTrue(app.screen(), app.shows("Approved") && !app.shows("Draft"));
        assertTrue(app.screen(), app.shows("Forklift loading at dock 2") && app.shows("Operations") && app.shows("pedestrians use the dock"));
    }

    /** The search form's first text field (the assessment text). */
    static EditText firstInput(View v) {
        if (v instanceof EditText && v.isShown()) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = firstInput(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
