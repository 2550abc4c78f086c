package com.quarivo.mobilepro.dap;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

/** J5: a record saved on the stand-in (by another device) reaches the open record list when the user pulls it down to sync; so does its deletion. */
@RunWith(RobolectricTestRunner.class)
public class FormSyncTest {
    @Test
    public void pullDownSyncsNewRecords() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.until("search_src_text", 10).type("search_src_text", "Site").until("Site Inspection", 20);
        app.tap("Site Inspection").until("Dock 2 morning inspection", 20);

        String title = "Yard walk " + System.nanoTime(), uid = UUID.randomUUID().toString();
        DapStandIn.add("d0000000-0000-4000-8000-000000000001", uid, "d0000000-0000-4000-8000-0000000000c1", title);
        assertTrue(app.screen(), !app.shows(title));
        pullUntil(app, title, true);
        assertTrue(app.screen(), app.shows(title));

        DapStandIn.delete(uid);
        pullUntil(app, title, false);
        assertTrue(app.screen(), !app.shows(title) && app.shows("Dock 2 morning inspection"));
    }

    /** Pulls the list down (a drag at its top), again after a while if nothing changed, as a user would. */
    private static void pullUntil(AppDriver app, String title, boolean shown) throws Exception {
        for (int i = 0; i < 10 && app.shows(title) != shown; i++) {
            recycler(app.activity().getWindow().getDecorView()).scrollBy(0, -60);
            for (int j = 0; j < 10 && app.shows(title) != shown; j++) {
                app.idle(300);
            }
        }
    }

    private static RecyclerView recycler(View v) {
        if (v instanceof RecyclerView && v.isShown()) {
            return (RecyclerView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = recycler(((ViewGroup) v).getChildAt(i));
            if (r != null) {
                return r;
            }
        }
        return null;
    }
}
