/*
 * Handles a tap on a module tile on the main screen. It first starts a background calendar
 * action-item sync, then picks a destination by comparing the view's tag with fixed string values.
 * Tablets usually get a TabletContainerFragment told which module it came from, phones get that
 * module's own landing fragment, and some branches first need a network connection. Any other tag
 * is treated as a form module, looked up by the position captured at construction and routed by an
 * asynchronous action-item check. Finally the search query is saved and the keyboard hidden.
 */
package com.quarivo.mobilepro.ui.main;

import app.bbs.detail.HomeFragment;
import bbs.TabletContainerFragment;

import app.calendar.CalendarActionItemRepository;

import app.core.HttpClient;
import app.core.LabelManager;
import app.core.ModuleSyncManager;

import app.audit.ui.AuditMenuFragment;

import app.calendar.ui.CalendarFragment;

import incident.ui.IncidentMenuFragment;

import app.lms.outcome.LmsLandingFragment;

import app.riskassessment.attachment.RiskAssessmentSearchFragment;

import app.wellness.WellnessMenuFragment;

import app.dap.landing.ActionItemLandingFragment;
import app.dap.landing.LandingFragment;

import app.dap.formlist.FormListFragment;
import app.dap.formlist.FormListViewModel;

import android.view.View;
import android.widget.Toast;

import com.quarivo.mobilepro.dap.DapAction;
import com.quarivo.mobilepro.dap.DapAnalytics;
import com.quarivo.mobilepro.model.ModuleData;

import org.koin.android.compat.ViewModelCompat;

import kotlin.Lazy;

class ModuleTileClickListener implements View.OnClickListener {

    /**
     * Adapter that created this listener; it gives access to the owning fragment, the module list
     * and helper actions.
     */
    final MainFragment.ModuleAdapter adapter;
    /**
     * Row index fixed when the listener was made, used only in the final branch to pick the
     * module.
     */
    final int position;

    @Override
    public void onClick(View view) {
        CalendarActionItemRepository repo = CalendarActionItemRepository.getInstance();

        // Runs before any branch, so every tile tap triggers a sync whatever the destination.
        repo.syncInBackground();

        // Tags must be strings: a tag stored as a number never matches any of these and falls
        // through to the final branch.
        if (view.getTag().equals(String.valueOf(6))) {
            if(adapter.mainFragment.checkifDeviceIsTablet()) {
                // On tablets one container fragment hosts the module; IsNavigatedFrom_Module tells
                // it which module to show, and its back arrow is turned off.
                BaseFragment tabletContainerFragment = new TabletContainerFragment();
                tabletContainerFragment.enableBackArrow = false;
                tabletContainerFragment.IsNavigatedFrom_Module = "CAL";
                ((MainActivity) adapter.mainFragment.getActivity()).setTabMode(true);
                adapter.mainFragment.setFragment(tabletContainerFragment,"tablet.container.bbs",false);
            }
            else {
                BaseFragment calendarFragment = new CalendarFragment();
                calendarFragment.enableBackArrow = true;
                adapter.mainFragment.setFragment(calendarFragment, "capa.landing.fragment", false);
            }
        }
        else if (view.getTag().equals(String.valueOf(46))) {
            if(adapter.mainFragment.checkifDeviceIsTablet()) {
                BaseFragment tabletContainerFragment = new TabletContainerFragment();
                tabletContainerFragment.enableBackArrow = false;
                tabletContainerFragment.IsNavigatedFrom_Module = "LMS";
                adapter.mainFragment.setFragment(tabletContainerFragment,"tablet.container.bbs",false);
            }
            else {
                BaseFragment calendarFragment = new LmsLandingFragment();
                calendarFragment.enableBackArrow = true;
                adapter.mainFragment.setFragment(calendarFragment, "lms.landing.fragment", false);
            }
        }
        else if (view.getTag().equals(String.valueOf(23))) {
            // This destination needs the network; offline, a labelled message is shown instead and
            // no screen opens.
            if (HttpClient.getInstance().isNetworkAvailable()) {
                BaseFragment riskAssessmentSearchFragment = new RiskAssessmentSearchFragment();
                riskAssessmentSearchFragment.enableBackArrow = true;
                adapter.mainFragment.setFragment(riskAssessmentSearchFragment, "risk.assessment.search.fragment", false);
            } else {
                adapter.showMessage(LabelManager.getInstance().getLabel("lblOffline", 23),LabelManager.getInstance().getLabel("lblOfflineErrorMessage", 23));
            }
        } else if (view.getTag().equals(String.valueOf(21))) {
            if(adapter.mainFragment.checkifDeviceIsTablet()) {
                BaseFragment tabletContainerFragment = new TabletContainerFragment();
                tabletContainerFragment.enableBackArrow = false;
                tabletContainerFragment.IsNavigatedFrom_Module = "BBS";
                ((MainActivity) adapter.mainFragment.getActivity()).setTabMode(true);
                adapter.mainFragment.setFragment(tabletContainerFragment,"tablet.container.bbs",true);
            }
            else {
                BaseFragment HomeFragment = new HomeFragment();
                HomeFragment.enableBackArrow = true;
                adapter.mainFragment.setFragment(HomeFragment, "bbs.landing.fragment", false);
            }

        } else if (view.getTag().equals(String.valueOf(11))) {
            if(adapter.mainFragment.checkifDeviceIsTablet()) {
                BaseFragment tabletContainerFragment = new TabletContainerFragment();
                tabletContainerFragment.enableBackArrow = false;
                tabletContainerFragment.IsNavigatedFrom_Module = "AUD";
                ((MainActivity) adapter.mainFragment.getActivity()).setTabMode(true);
                adapter.mainFragment.setFragment(tabletContainerFragment,"tablet.container.bbs",true);
            }
            else {
                BaseFragment auditMenuFragment = new AuditMenuFragment();
                auditMenuFragment.enableBackArrow = true;
                adapter.mainFragment.setFragment(auditMenuFragment, "audit.module.landing.fragment", false);
            }

        } else if (view.getTag().equals(String.valueOf(15))) {
            if(adapter.mainFragment.checkifDeviceIsTablet()) {
                BaseFragment tabletContainerFragment = new TabletContainerFragment();
                tabletContainerFragment.enableBackArrow = false;
                tabletContainerFragment.IsNavigatedFrom_Module = "IMS";
                ((MainActivity) adapter.mainFragment.getActivity()).setTabMode(true);
                adapter.mainFragment.setFragment(tabletContainerFragment,"incident.module.landing.fragment",false);
            }
            else {
                BaseFragment incidentMenuFragment = new IncidentMenuFragment();
                incidentMenuFragment.enableBackArrow = true;
                adapter.mainFragment.setFragment(incidentMenuFragment, "incident.module.landing.fragment", false);
            }

        } else if (view.getTag().equals(String.valueOf(27))) {
            if(adapter.mainFragment.checkifDeviceIsTablet()) {
                BaseFragment tabletContainerFragment = new TabletContainerFragment();
                tabletContainerFragment.enableBackArrow = false;
                tabletContainerFragment.IsNavigatedFrom_Module = "WELLNESS";
                ((MainActivity) adapter.mainFragment.getActivity()).setTabMode(true);
                adapter.mainFragment.setFragment(tabletContainerFragment,"tablet.container.bbs",true);
            }
            else {
                BaseFragment wellnessMenuFragment = new WellnessMenuFragment();
                wellnessMenuFragment.enableBackArrow = true;
                adapter.mainFragment.setFragment(wellnessMenuFragment, "wellness.landing.fragment", false);
            }

        } else if (view.getTag().equals(String.valueOf(4))) {
            if (HttpClient.getInstance().isNetworkAvailable()) {
                // A sync starts only when settings are not already updating, so taps during an
                // update just show a toast.
                if (!ModuleSyncManager.getInstance().isSettingsUpdating()) {
                    adapter.startSync();
                } else {
                    Toast.makeText(adapter.mainFragment.getActivity(), "Please wait until sync is done", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Offline, a labelled error alert is shown instead of syncing.
                String labelstr = LabelManager.getInstance().getLabel("lblInsightOffline", 4);
                adapter.mainFragment.showErrorAlert(labelstr);
            }
        } else {
            // Fallback for any other tag: the tapped module's name and icon type go to the shared
            // FormListViewModel, with the icon type serving as the form uid.
            ModuleData module = (ModuleData) adapter.getAllModules().get(position);
            // Activity-scoped, so other callers using this activity, such as
            // PermissionCheckRunnable, get the same view model instance.
            Lazy<FormListViewModel> formListViewModel = ViewModelCompat.viewModel(adapter.mainFragment.requireActivity(),FormListViewModel.class);
            formListViewModel.getValue().setSelectedLabel(module.getModule_name());
            formListViewModel.getValue().setFormUid(module.getIconType());
            // Cleared before the action-item check starts.
            BaseFragment.isLookUpdaownloadedFinished = false;
            // The callback runs when the check completes. True opens the action-item landing
            // screen (a LandingFragment on tablets, ActionItemLandingFragment on phones); false
            // opens the native form list and logs that it was opened.
            formListViewModel.getValue().isContainsActionItem(x -> {
                if (x) {
                    if(adapter.mainFragment.checkifDeviceIsTablet()) {
                        BaseFragment landingFragment = new LandingFragment(module.getIconType());
                        landingFragment.enableBackArrow = false;
                        landingFragment.IsNavigatedFrom_Module = "DAP";
                        adapter.mainFragment.setFragment(landingFragment, "tablet.container.bbs", false);
                    }
                    else {
                        BaseFragment sessionFragment = ActionItemLandingFragment.FACTORY.newInstance(module.getIconType());
                        adapter.mainFragment.replaceFragment(sessionFragment, ActionItemLandingFragment.class.getName(), true);
                    }
                } else {
                    BaseFragment nativeFormListFragment = new FormListFragment();
                    nativeFormListFragment.enableBackArrow = true;
                    ((DapAnalytics) adapter.mainFragment.syncViewModel.getValue()).logEvent(DapAction.DapOpenDocumentList, formListViewModel.getValue().getFormUid(), "00000000-0000-0000-0000-000000000000");
                    adapter.mainFragment.replaceFragment(nativeFormListFragment, "dap.native.fragment", true);
                }
                // A Java lambda for a Kotlin function type returning Unit must return a value, so
                // null is returned.
                return null;
            });
        }
        // Runs straight after the branch, before any asynchronous callback above has fired.
        adapter.mainFragment.searchKey = adapter.mainFragment.searchView.getQuery().toString();
        adapter.hideKeyboard(view);
    }

    ModuleTileClickListener(MainFragment.ModuleAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
}
