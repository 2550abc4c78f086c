/*
 * Builds a bottom sheet and wires its views in onViewCreated. This fragment listens to both seek
 * bars, and a horizontal ColorAdapter with the default palette reports swatch taps.
 * onProgressChanged tells the bars apart by view id and forwards raw progress values, including
 * changes not made by the user. A color tap closes the sheet and forwards the color. The listener
 * field is read at event time, so setListener works whether it is called before or after the sheet
 * is shown.
 */
package app.editor;

import app.res2.LayoutIds;
import app.res2.ResourceIds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * One sheet with a color row and opacity and brush size seek bars. All three report to a single
 * SliderListener.
 */
public class SliderFragment extends BottomSheetDialogFragment implements SeekBar.OnSeekBarChangeListener {

    private SliderListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.sliderSheet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView colorsRV = view.findViewById(ResourceIds.colorsRecycler);
        SeekBar opacitySB = view.findViewById(ResourceIds.opacitySeekBar);
        // The bar with the rotation id drives brush size: its progress goes to onSizeChanged.
        SeekBar rotationSB = view.findViewById(ResourceIds.rotationSeekBar);
        opacitySB.setOnSeekBarChangeListener(this);
        rotationSB.setOnSeekBarChangeListener(this);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        colorsRV.setLayoutManager(layoutManager);
        // A fixed size lets RecyclerView skip re-measuring itself when adapter contents change.
        colorsRV.setHasFixedSize(true);
        // No list is passed, so the twelve palette colors from createDefaultColors fill the row.
        ColorAdapter adapter = new ColorAdapter(getActivity());
        adapter.setColorListener(new ColorAdapter.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int value) {
                if (listener != null) {
                    // The sheet closes only when a listener exists.
                    dismiss();
                    listener.onColorChanged(value);
                }
            }
        });
        colorsRV.setAdapter(adapter);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // forward each seek bar's progress to the listener as it changes
        int id = seekBar.getId();
        // Progress is passed as is, unscaled, within whatever range the bar is configured with.
        if (id == ResourceIds.opacitySeekBar) {
            if (listener != null) {
                listener.onOpacityChanged(progress);
            }
        } else if (id == ResourceIds.rotationSeekBar) {
            if (listener != null) {
                listener.onSizeChanged(progress);
            }
        }
    }

    /**
     * Touch start and stop are not needed, because every progress step is already forwarded.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}

    public void setListener(SliderListener listener) {
        this.listener = listener;
    }

    public interface SliderListener {
        void onSizeChanged(int value);
        void onOpacityChanged(int opacity);
        void onColorChanged(int colorCode);
    }
}
