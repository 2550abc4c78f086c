package com.quarivo.mobilepro.forms;

import android.view.View;
import android.widget.ListView;

import com.quarivo.mobilepro.AppDriver;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** What the form tests share. */
final class Forms {
    private Forms() {
    }

    /**
     * AppDriver.pick, with the clock moved on in steps: some screens (the risk assessment search) ask for a new menu
     * from each frame, so running the looper over a time span never ends.
     */
    static void pick(AppDriver app, View field, String entry) throws Exception {
        field.requestFocus();
        for (int i = 0; i < 12; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            app.idle(0);
        }
        ListView list = AppDriver.listIn(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).contains(entry)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
            }
        }
        app.idle(500);
    }
}
