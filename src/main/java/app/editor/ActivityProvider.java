/*
 * Supplies the fragment's hosting activity whenever it is invoked, for use as a lazy owner
 * producer; requireActivity throws if the fragment is not attached at that moment.
 */
package app.editor;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import kotlin.jvm.functions.Function0;

public final class ActivityProvider implements Function0 {
    final Fragment fragment;

    public ActivityProvider(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final FragmentActivity invoke() {
        return this.fragment.requireActivity();
    }
}
