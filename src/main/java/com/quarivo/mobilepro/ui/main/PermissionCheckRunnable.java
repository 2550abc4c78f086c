/*
 * Decides where to go once the main fragment's start-up work is done, and does nothing while the
 * fragment is still loading. When the module check passes, it loads form status, closes the
 * loading dialog and sets the stored form uid on the activity-scoped FormListViewModel. It then
 * asks, asynchronously, whether the form has action items and routes the answer to handleDapCheck.
 * When the check fails, it shows a permission-denied dialog whose OK button is handled by
 * DapNavigationDisableListener.
 */
package com.quarivo.mobilepro.ui.main;

import app.dap.landing.ActionItemLandingFragment;
import app.dap.landing.LandingFragment;

import app.dap.formlist.FormListFragment;
import app.dap.formlist.FormListViewModel;

import android.app.AlertDialog;
import android.view.View;

import com.quarivo.mobilepro.dap.DapAction;
import com.quarivo.mobilepro.dap.DapAnalytics;

import app.core.LabelManager;
import app.core.SecureSettings;

import org.koin.android.compat.ViewModelCompat;

import kotlin.Lazy;
import kotlin.Unit;

class PermissionCheckRunnable implements Runnable {

    final MainFragment mainFragment;

    @Override
    public void run() {
        if (!mainFragment.getLoading()) {
            if (mainFragment.isModuleAvailable(75)) {

                mainFragment.loadFormStatus();
                // The loading dialog is dismissed on both paths once loading is over.
                mainFragment.loadingDialog.dismiss();

                Lazy<FormListViewModel> formListViewModel = ViewModelCompat.viewModel(mainFragment.requireActivity(), FormListViewModel.class);
                // Here the form uid comes from secure settings rather than from a tapped tile.
                String formUid = SecureSettings.getInstance().getKeyValue("formUid");
                formListViewModel.getValue().setFormUid(formUid);

                // The search view may be absent; it is hidden only when present.
                if (mainFragment.searchView != null) {
                    mainFragment.searchView.setVisibility(View.GONE);
                }

                formListViewModel.getValue().isContainsActionItem(x -> {
                    return handleDapCheck(formListViewModel,x);
                 });
            } else {
                new AlertDialog.Builder(mainFragment.getActivity())
                        .setMessage(LabelManager.getInstance().getLabel("msgPermissionDenied", 9))
                        .setPositiveButton(LabelManager.getInstance().getLabel("lblOk",9), new DapNavigationDisableListener(this))
                        .show();
                mainFragment.loadingDialog.dismiss();
            }
        }
    }

    /**
     * Same routing as a module tile's fallback branch, except that each destination is also marked
     * as reached from a deep link when navigateOnStart is set.
     */
    private Unit handleDapCheck(Lazy<FormListViewModel> formListViewModel,Boolean x) {

        if (x) {
            if(mainFragment.checkifDeviceIsTablet()) {
                BaseFragment landingFragment = new LandingFragment(formListViewModel.getValue().getFormUid());
                landingFragment.enableBackArrow = false;
                landingFragment.IsNavigatedFrom_Module = "DAP";
                if(mainFragment.navigateOnStart) {
                    landingFragment.isNavigatedfromdeeplink = true;
                }
                mainFragment.setFragment(landingFragment, "tablet.container.bbs", false);
            }
            else {
                BaseFragment sessionFragment = ActionItemLandingFragment.FACTORY.newInstance(formListViewModel.getValue().getFormUid());
                if(mainFragment.navigateOnStart) {
                    sessionFragment.isNavigatedfromdeeplink = true;
                }
                mainFragment.replaceFragment(sessionFragment, ActionItemLandingFragment.class.getName(), true);
            }
        } else {
            BaseFragment nativeFormListFragment = new FormListFragment();
            nativeFormListFragment.enableBackArrow = true;
            if(mainFragment.navigateOnStart) {
                nativeFormListFragment.isNavigatedfromdeeplink = true;
            }
            ((DapAnalytics) mainFragment.syncViewModel.getValue()).logEvent(DapAction.DapOpenDocumentList, formListViewModel.getValue().getFormUid(), "00000000-0000-0000-0000-000000000000");
            mainFragment.replaceFragment(nativeFormListFragment, "dap.native.fragment", true);
        }
        // null serves as the Unit result that the Kotlin callback type expects.
        return null;
    }

    PermissionCheckRunnable(MainFragment mainFragment) {
        this.mainFragment = mainFragment;
    }
}
