package delegates;

import android.view.View;

/**
 * Told about the buttons of a DAP section header (ui.components.dap.SectionHeader).
 */
public interface SectionHeaderDelegate {
    void photoButtonPressed(View view);

    void micButtonPressed(View view);

    void attachButtonPressed(View view);

    void expandCollapseButtonPressed(View view);
}
