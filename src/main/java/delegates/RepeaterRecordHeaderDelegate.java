package delegates;

import android.view.View;

/**
 * Told about the buttons of one record's header in a DAP repeater (ui.components.dap.RepeaterRecordHeader).
 */
public interface RepeaterRecordHeaderDelegate {
    void deleteRecordButtonPressed(View view);

    void expandCollapseButtonPressed(View view);

    void photoButtonPressed(View view);

    void micButtonPressed(View view);

    void attachButtonPressed(View view);
}
