package delegates;

import android.view.View;

/**
 * Told about the buttons of a DAP repeater header (ui.components.dap.RepeaterHeader).
 */
public interface RepeaterHeaderDelegate {
    void addRecordButtonPressed(View view);

    void expandCollapseButtonPressed(View view);
}
