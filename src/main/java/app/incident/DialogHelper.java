package app.incident;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.core.LabelManager;

/**
 * Asks how to go on when a report is saved while its attachments need the user's say: "Yes" runs
 * the first action the screen gives, "No" the second (the screens pass their save as the second).
 */
public class DialogHelper extends DialogFragment {

    private Runnable firstAction;
    private Runnable secondAction;

    public static DialogHelper newInstance(Runnable firstAction, Runnable secondAction) {
        DialogHelper dialog = new DialogHelper();
        dialog.firstAction = firstAction;
        dialog.secondAction = secondAction;
        return dialog;
    }

    public static DialogHelper createPermissionDialog(Runnable firstAction, Runnable secondAction) {
        return newInstance(firstAction, secondAction);
    }

    public void showOfflineDialog(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (a rotation), the dialog has lost the screen's actions and would
        // do nothing: it is closed, and the user saves from the screen again.
        if (firstAction == null && secondAction == null) dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LabelManager labels = LabelManager.getInstance();
        return new AlertDialog.Builder(requireActivity())
                .setMessage(labels.getLabel("lblAttachments", 9))
                .setPositiveButton(labels.getLabel("lblYes", 9), (d, which) -> {
                    if (firstAction != null) firstAction.run();
                })
                .setNegativeButton(labels.getLabel("lblNo", 9), (d, which) -> {
                    if (secondAction != null) secondAction.run();
                })
                .create();
    }
}
