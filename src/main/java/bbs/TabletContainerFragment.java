package bbs;

import app.audit.ui.AuditMenuFragment;
import app.bbs.detail.HomeFragment;
import app.calendar.ui.CalendarFragment;
import app.lms.outcome.LmsLandingFragment;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.wellness.WellnessMenuFragment;
import incident.ui.IncidentListFragment;
import incident.ui.IncidentMenuFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarivo.mobilepro.ui.main.BaseFragment;
import com.quarivo.mobilepro.ui.main.MainActivity;

/**
 * Tablet split view of a module: the module's menu in the left pane and its screens in the detail
 * pane, while this fragment holds the main container. IsNavigatedFrom_Module names the module
 * (CAL, LMS, BBS, AUD, IMS, WELLNESS); IMS_PUSH opens the incident list for a push notification.
 */
public class TabletContainerFragment extends BaseFragment {

    public boolean syncRequested;
    public String pushLocationId;
    public String pushIncidentId;
    public String pushUid;

    private boolean panesAdded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragmentTabletContainer, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }
        activity.findViewById(ResourceIds.fragmentContainer).setVisibility(View.GONE);
        activity.showListPane(true);
        activity.showDetailPane(true);
        if (!panesAdded) {
            panesAdded = true;
            BaseFragment menu = createMenu();
            if (menu != null) {
                menu.enableBackArrow = false;
                menu.IsNavigatedFrom_Module = IsNavigatedFrom_Module;
                setLeftPane(menu, menu.getClass().getName(), false);
            }
            if ("IMS_PUSH".equals(IsNavigatedFrom_Module)) {
                IncidentListFragment list = new IncidentListFragment();
                list.pushIncidentId = pushIncidentId;
                list.pushLocationId = pushLocationId;
                list.pushIncidentUid = pushUid;
                list.syncOnResume = syncRequested;
                replaceFragmentWithToolbar(list, "incident.module.list.fragment", false);
            }
        }
    }

    /**
     * Gives the main container back to the phone-style screens.
     */
    @Override
    public void onStop() {
        super.onStop();
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.findViewById(ResourceIds.fragmentContainer).setVisibility(View.VISIBLE);
            activity.showListPane(false);
            activity.showDetailPane(false);
        }
    }

    private BaseFragment createMenu() {
        String module = IsNavigatedFrom_Module == null ? "" : IsNavigatedFrom_Module;
        switch (module) {
            case "CAL":
                return new CalendarFragment();
            case "LMS":
                return new LmsLandingFragment();
            case "BBS":
                return new HomeFragment();
            case "AUD":
                return new AuditMenuFragment();
            case "IMS":
            case "IMS_PUSH":
                return new IncidentMenuFragment();
            case "WELLNESS":
                return new WellnessMenuFragment();
            default:
                return null;
        }
    }
}
