/*
 * Shows the brush sheet in a bare Robolectric activity and records each listener callback as a
 * string, in order. The assertion therefore checks which events arrive and also their sequence.
 * Idling the main looper after show lets the fragment create its view before the seek bars and
 * colour list are touched. The colour click must both report the colour and remove the sheet.
 */
package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.res2.ResourceIds;

import android.app.Application;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo editor's brush sheet (job L2): its layout inflates, the opacity and size bars report to the
 * editor, and picking a colour hands it over and closes the sheet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SliderFragmentTest {
    @Test
    public void brushSheetReportsOpacitySizeAndColour() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SliderFragment sheet = new SliderFragment();
        List<String> events = new ArrayList<>();
        // The listener is set before show because the callbacks fire while the test moves the
        // bars; a missing or extra callback changes the recorded list.
        sheet.setListener(new SliderFragment.SliderListener() {
            @Override
            public void onSizeChanged(int value) {
                events.add("size " + value);
            }

            @Override
            public void onOpacityChanged(int opacity) {
                events.add("opacity " + opacity);
            }

            @Override
            public void onColorChanged(int colorCode) {
                events.add("colour");
            }
        });
        sheet.show(activity.getSupportFragmentManager(), "slider");
        // The show call commits its fragment transaction asynchronously, so without this idle
        // getView would still return null below.
        ShadowLooper.idleMainLooper();

        ((SeekBar) sheet.getView().findViewById(ResourceIds.opacitySeekBar)).setProgress(40);
        ((SeekBar) sheet.getView().findViewById(ResourceIds.rotationSeekBar)).setProgress(12);
        RecyclerView colours = sheet.getView().findViewById(ResourceIds.colorsRecycler);
        // A RecyclerView creates no view holders until it is measured and laid out, so
        // findViewHolderForAdapterPosition(0) would return null without these two calls.
        colours.measure(0, 0);
        colours.layout(0, 0, 1000, 100);
        assertTrue(colours.getAdapter().getItemCount() > 0);
        colours.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("opacity 40", "size 12", "colour"), events);
        assertFalse(sheet.isAdded());
    }
}
