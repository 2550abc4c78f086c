package com.quarivo.mobilepro.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarivo.mobilepro.AppDriver;

/** The home screen's drawer, as a user opens it from the avatar and taps one of its items. */
final class Drawer {
    private Drawer() {
    }

    /** Opens the drawer and taps the item with this text; the last one shown, as the settings header repeats "Settings". */
    static AppDriver open(AppDriver app, String item) throws Exception {
        app.tap("toolbarAvatar").animate(500);
        View v = last(app.activity().getWindow().getDecorView(), item, null);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        return app.idle(1000).animate(500);
    }

    private static View last(View v, String text, View found) {
        if (!v.isShown()) {
            return found;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            found = v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                found = last(((ViewGroup) v).getChildAt(i), text, found);
            }
        }
        return found;
    }

    /** Taps the row of a list (a location, a language) that shows this text. */
    static AppDriver pickRow(AppDriver app, String text) throws Exception {
        View row = app.find(text);
        while (!(row.getParent() instanceof android.widget.ListView)) {
            row = (View) row.getParent();
        }
        android.widget.ListView list = (android.widget.ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return app.idle(500);
    }
}
