/*
 * Shows the DAP landing screen for one form uid: it inflates the layout, sizes the left list pane
 * from the screen width, and places an action-item landing fragment in that pane when the
 * inherited navigation marker is "DAP". While resumed, it listens for local connectivity
 * broadcasts and returns to the home screen when the HTTP client reports offline. The back arrow
 * pops the back stack or, when nothing can be popped, rebuilds the main screen, and then announces
 * the home selection over a local broadcast. Its lifecycle methods expect the host activity to be
 * a MainActivity.
 */
package app.dap.landing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.AppContextHolder;
import app.core.HttpClient;
import app.res2.LayoutIds;
import app.res2.ResourceIds;

import com.quarivo.mobilepro.ui.main.BaseFragment;
import com.quarivo.mobilepro.ui.main.MainActivity;
import com.quarivo.mobilepro.ui.main.MainFragment;

import java.util.Objects;

public final class LandingFragment extends BaseFragment {
    public static final Factory FACTORY = new Factory();
    private View rootView;
    private final String formUid;
    private final BroadcastReceiver connectivityReceiver;

    public LandingFragment(String formUid) {
        super();
        this.formUid = formUid;
        // Created per instance; registered in onResume and unregistered in onPause.
        this.connectivityReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The intent's contents are not read; only the client's current online state
                // decides whether to cancel and go home.
                if (!HttpClient.getInstance().isOnline()) {
                    cancelSpinnerBackToHomeScreen(Boolean.TRUE);
                }
            }
        };
    }

    private void onBackClick(View view) {
        MainActivity activity = (MainActivity) getActivity();
        Objects.requireNonNull(activity);
        // popBackStackImmediate returning false means nothing was popped, so the stack is cleared,
        // the navigation flag is reset and MainFragment is put in place under the tag "Main".
        if (!activity.popBackStackImmediate()) {
            try {
                MainActivity activity1 = (MainActivity) getActivity();
                Objects.requireNonNull(activity1);
                activity1.popAllFragments();
                MainActivity activity2 = (MainActivity) getActivity();
                Objects.requireNonNull(activity2);
                activity2.setNavigationFlagN(false);
                replaceFragment(new MainFragment(), "Main", false);
            } catch (Exception e) {
                // Navigation back to the main screen is best effort
            }
        } else {
            checkCancelForTabView();
        }
        // Sent on both branches, so the home state is announced even if rebuilding the main screen
        // failed.
        sendHomeBroadcast();
    }

    private void sendHomeBroadcast() {
        Intent intent = new Intent("com.quarivo.update.icon");
        // The extra is the string "true", not a boolean.
        intent.putExtra("HOME_SELECTED", "true");
        Context context = AppContextHolder.getInstance().getContext();
        Objects.requireNonNull(context);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.LANDING_FRAGMENT, container, false);
        this.rootView = view;
        View backView;
        if (view != null) {
            backView = view.findViewById(ResourceIds.setarrow);
        } else {
            backView = null;
        }
        ImageView backButton = null;
        // The click handler is attached only if the found view is an ImageView; a missing view or
        // one of another type leaves the arrow without a handler.
        if (backView instanceof ImageView) {
            backButton = (ImageView) backView;
        }
        if (backButton != null) {
            backButton.setOnClickListener(clicked -> onBackClick(clicked));
        }
        Activity activity = getActivity();
        if (activity != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The left pane takes 35% of the screen width
            int width = (int) ((float) displayMetrics.widthPixels * 35 / 100);
            View root = this.rootView;
            if (root != null) {
                LinearLayout layout = (LinearLayout) root.findViewById(ResourceIds.recyclerForm);
                if (layout != null) {
                    // For a 1080-pixel-wide screen the pane is 1080 * 35 / 100 = 378 pixels wide;
                    // the height -1 is MATCH_PARENT.
                    layout.setLayoutParams(new LinearLayout.LayoutParams(width, -1));
                }
            }
        }
        String navigatedFrom = IsNavigatedFrom_Module;
        if (navigatedFrom != null && !navigatedFrom.equals("") && "DAP".equals(IsNavigatedFrom_Module)) {
            // The left pane receives the same form uid and is tagged by its class name.
            BaseFragment leftPane = ActionItemLandingFragment.FACTORY.newInstance(this.formUid);
            setLeftPane(leftPane, leftPane.getClass().getName(), false);
            MainActivity mainActivity = (MainActivity) getActivity();
            Objects.requireNonNull(mainActivity);
            mainActivity.setNavigationFlagN(true);
        }
        // From here on, a detached fragment fails fast, since requireNonNull throws
        // NullPointerException when getActivity returns null.
        MainActivity mainActivity2 = (MainActivity) getActivity();
        Objects.requireNonNull(mainActivity2);
        mainActivity2.hideToolbar(true);
        MainActivity mainActivity3 = (MainActivity) getActivity();
        Objects.requireNonNull(mainActivity3);
        mainActivity3.hideToolbar(true);
        MainActivity mainActivity4 = (MainActivity) getActivity();
        Objects.requireNonNull(mainActivity4);
        mainActivity4.setDapFlow(true);
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);
        // Paired with onPause, so the receiver is registered only while the fragment is resumed.
        LocalBroadcastManager.getInstance(activity)
                .registerReceiver(this.connectivityReceiver, new IntentFilter("com.quarivo.connectivityprovider.notification.connectivity.changed"));
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(this.connectivityReceiver);
        }
    }

    public static final class Factory {
        private Factory() {
        }
    }
}
