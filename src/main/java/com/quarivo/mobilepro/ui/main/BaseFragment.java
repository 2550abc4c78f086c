/*
 * Provides a base fragment for screens hosted in MainActivity. It sends navigation requests to
 * that activity, drives the action-bar title and back arrow, and guards unsaved edits with a
 * confirm-cancel dialog. The `modified` flag is saved and restored through the instance-state
 * bundle. It decides whether back (the hardware key or toolbar home) first asks the user, or at
 * once calls deleteUnsaved and then navigateBack. Static fields such as progressDialog,
 * cancelableDialog and isLookUpdaownloadedFinished are shared by all instances, so one screen can
 * dismiss a dialog that another opened. Form lookup downloads go through the activity-scoped
 * FormListViewModel set up in onCreate, and location-change flows write navigation flags into
 * SecureSettings before showing a fresh MainFragment.
 */
package com.quarivo.mobilepro.ui.main;

import app.res2.ColorIds;
import app.res2.LayoutIds;
import app.res2.ResourceIds;

import app.incident.IncidentReportFragment;

import app.dap.formlist.FormListFragment;
import app.dap.formlist.FormListViewModel;
import app.dap.formlist.OneShotValue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarivo.mobilepro.PmapApplication;
import com.quarivo.mobilepro.dap.DapAction;
import com.quarivo.mobilepro.dap.DapAnalytics;
import com.quarivo.mobilepro.dap.store.DapDatabase;
import com.quarivo.mobilepro.data.common.AttachmentEntity;
import com.quarivo.mobilepro.data.common.LocationEntity;
import com.quarivo.mobilepro.pinViewControl.PopOutImageActivity;
import com.quarivo.mobilepro.ui.main.barcode.BarcodeFragment;

import app.calendar.CalendarActionItemRepository;
import app.calendar.actionitem.ActionItemsFragment;

import app.core.AppContextHolder;
import app.core.DatabaseManager;
import app.core.HttpClient;
import app.core.LabelManager;
import app.core.LocationManager;
import app.core.LocationResetManager;
import app.core.ObjectCache;
import app.core.SecureSettings;

import app.form.FormSpecificLookupDao;

import app.util.AppUtils;

import style.TextStyles;

import logging.Logger;

import org.koin.android.compat.ViewModelCompat;

import org.koin.java.KoinJavaComponent;

import kotlin.Lazy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Most fields are plain flags that subclasses and navigation code set directly. Only modified,
 * enableBackArrow and searchKey survive recreation, through onSaveInstanceState and onCreate.
 */
public class BaseFragment extends Fragment {
    public final static String TAG = "BaseFragment";
    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate; changing one on only
     * one side loses that value after recreation.
     */
    public final static String MODIFIED_TAG = "modified";
    public final static String ENABLE_BACK_ARROW_TAG = "enableBackArrow";
    public final static String SEARCH_TAG = "key";
    public String searchKey;
    LabelManager labels;
    /**
     * Static, so every instance shares it. The location-change helpers assign it and
     * cancleProgress dismisses it, which lets a later screen close a dialog an earlier one opened.
     */
    public static Dialog progressDialog;
    /**
     * The one cancelable spinner for all fragments. showCancelableSpinner builds it only when
     * null, and both cancelSpinnerBackToHomeScreen and the spinner's cancel button set it back to
     * null so the next call builds a new dialog.
     */
    public static Dialog cancelableDialog;
    public static boolean setModifiedTrue;
    protected static boolean isDownloadUnsyncRecord;
    public static boolean isNavigatedlinkForCreateNearMiss;
    public static boolean isNavigatedlinkForLMS;
    public static boolean isNavigatedlinkForReportIncident;
    public Boolean IsNavigationForQrCodeFormMainFragment;
    public boolean enableBackArrow;
    public boolean isTablet;
    /**
     * Defaults to true. When false, invalidateOptionsMenu shows the home icon and clears the back
     * arrow even while modified is set.
     */
    public boolean isEnableBackArrow = true;
    public Boolean IsNavigationFromQRCode;
    public Boolean IsNavigationFromDeepLink;
    public boolean backNavigationFromAIScreen;
    public boolean isNavigatedfromdeeplink;
    public boolean disableBackButton;
    public boolean homeBackButton;
    /**
     * Compared ignoring case in checkCancel to pick its back path; empty by default, so
     * navigateBack is used.
     */
    public String LandingScreen_Action_Perform = "";
    public boolean imageUpdatedForIncidentEmployee=false;
    public static boolean nearMissClick;
    /**
     * Marks unsaved user changes. While true, both the back key and the toolbar home item go
     * through checkCancel's confirmation instead of leaving at once; persisted under MODIFIED_TAG.
     */
    protected boolean modified;
    public String IsNavigatedFrom_Module;
    public static LinkedHashMap<String, LinkedHashMap<String, String>> rdLinkedMap = new LinkedHashMap<>();
    protected boolean isComingBackFromDAP;
    /**
     * Static and shared across instances; goBackStack resets it to false on every pop.
     */
    public static boolean isFormSummery = false;
    /**
     * Label lookups run once per instance during construction, all with the same argument 9. The
     * cancel dialogs prefer the final copies below and fall back to these public fields only when
     * a final copy is null.
     */
    public String cancelAction = LabelManager.getInstance().getLabel("lblCancelAction", Integer.valueOf(9));
    public String cancelMessage = LabelManager.getInstance().getLabel("lblCancelMsg", Integer.valueOf(9));
    public String selectYes = LabelManager.getInstance().getLabel("lblYes", Integer.valueOf(9));
    protected final String yesString = LabelManager.getInstance().getLabel("lblYes", Integer.valueOf(9));
    public String selectNo = LabelManager.getInstance().getLabel("lblNo", Integer.valueOf(9));
    protected final String noString = LabelManager.getInstance().getLabel("lblNo", Integer.valueOf(9));
    protected final String cancelString = LabelManager.getInstance().getLabel("lblCancelAction", Integer.valueOf(9));
    protected final String cancelMsgString = LabelManager.getInstance().getLabel("lblCancelMsg", Integer.valueOf(9));
    public boolean isCompleteFormClick;
    /**
     * mTitle keeps the last value passed to setTitle(String), so a later setToolbar call can apply
     * it.
     */
    private Toolbar mToolbar = null;
    private String mTitle = null;
    /**
     * Activity-scoped view model assigned in onCreate. The lookup-download methods and the spinner
     * cancel handler use it, so they must not run before onCreate.
     */
    FormListViewModel mViewModel;
    /**
     * Static gate: while true, downloadFormBasedLookups returns immediately for every instance.
     */
    public static boolean isLookUpdaownloadedFinished;
    public boolean isNavigationFromDapAI;
    public boolean onTapOfAIButton;
    public boolean navigatedFromAuditScreen;
    public String auditProgramTitle = "";
    public Boolean IsNavigationFromAuditQRCode = false;
    public String auditAcknowladgeFormUID = "";
    public Boolean disableauditAcknowladgeForm = false;
    public String typeString = "";
    public String auditProgramEntity = "";
    public List<String> employeeList = new ArrayList<>();
    public List<String> LeadAuditorList = new ArrayList<>();
    public boolean navigatedFromImsScreen;
    public String auditPrgmEntityID;
    public String actionItemEntityId;
    public String findingEntityId;
    public boolean incidentIsLocked=false;
    public String imsEntityId = "";
    public String imsTitle = "";
    public String SectionName = "";
    public List<Integer> imsTypeList = new ArrayList<>();
    public static boolean backFromReportScreen;
    public boolean restrictNavigationOfAIScreen;
    public boolean fromMainMenu;
    /**
     * Set from the isIncidentSummery argument of downloadFormBasedLookups. While true, cancelling
     * the spinner does not jump back to MainFragment; it is cleared whenever the spinner is
     * dismissed through the methods below.
     */
    private Boolean navigateFromIMS=false;
    public Boolean selectionForFinding = false;
    public Boolean selectionForActionItem = false;
    /**
     * Loaded from asset files in onCreate and null before that; setTitle2 and
     * showCancelableSpinner apply regularType.
     */
    public Typeface boldType;
    public Typeface regularType;
    public Typeface italicType;
    public Typeface thinType;
    public Typeface lightType;
    /**
     * Reused by the location-change dialogs; each call replaces it with a new builder bound to the
     * current activity.
     */
    public AlertDialog.Builder builder;

    /**
     * Dismisses the shared progress dialog when one has been set. The field is not cleared, so
     * later calls dismiss the same dialog again.
     */
    public static void cancleProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; restored
     * state arrives through the bundle in onCreate instead.
     */
    public BaseFragment() {
    }

    // The screen's action was started from its own menu; subclasses run the action after this.
    protected void setFromMainMenu() {
        fromMainMenu = true;
    }

    /**
     * Replaces the current fragment with the specified fragment.
     *
     * @param fragment The fragment to navigate to.
     * @param fragmentName The name of the fragment used for back stack management.
     * @param isAddToBackStack Whether to add the fragment to the back stack or not.
     */
    @Deprecated
    public void setFragment(BaseFragment fragment, String fragmentName, boolean isAddToBackStack) {
        // Resolves the top-level host through getActivity(Fragment) and casts it to MainActivity.
        // There is no null check, so this must only run while the fragment is attached.
        MainActivity mainActivity = (MainActivity) getActivity(this);
        AppUtils.checkForUpdate(mainActivity);
        mainActivity.searchBar.setVisibility(View.GONE);
        // The weight sum is set to 3 and then lowered to 2 together with hiding the scan tab when
        // the activity has no scanner tab.
        mainActivity.bottomBar.setWeightSum(3);
        if (!mainActivity.hasScannerTab) {
            mainActivity.scanTab.setVisibility(View.GONE);
            mainActivity.bottomBar.setWeightSum(2);
        }
        mainActivity.navigateToFragment(fragment, fragmentName, isAddToBackStack);
        // Cleared after each navigation through this helper, marking MainActivity's main screen as
        // no longer shown.
        MainActivity.mainVisible = false;
    }

    /**
     * Replaces the current fragment with the specified fragment.
     *
     * @param fragment The fragment to navigate to.
     * @param fragmentName The name of the fragment used for back stack management.
     * @param isAddToBackStack Whether to add the fragment to the back stack or not.
     */
    public void replaceFragmentWithToolbar(BaseFragment fragment, String fragmentName, boolean isAddToBackStack) {
        // Does the same search-bar and bottom-bar setup as setFragment. The update check runs
        // after the layout change, and the transaction goes through
        // MainActivity.replaceFragmentWithToolbar.
        MainActivity mainActivity = (MainActivity) getActivity(this);
        mainActivity.searchBar.setVisibility(View.GONE);
        mainActivity.bottomBar.setWeightSum(3);
        if (!mainActivity.hasScannerTab) {
            mainActivity.scanTab.setVisibility(View.GONE);
            mainActivity.bottomBar.setWeightSum(2);
        }
        AppUtils.checkForUpdate(mainActivity);
        mainActivity.replaceFragmentWithToolbar(fragment, fragmentName, isAddToBackStack);
        MainActivity.mainVisible = false;
    }
    /**
     * Replaces the left pane fragment.
     *
     * @param fragment The fragment to navigate to.
     * @param fragmentName Name of the fragment, used for back stack
     * @param isAddToBackStack Flag to indicate if fragment should be added to back stack
     */
    public void setLeftPane(BaseFragment fragment, String fragmentName, boolean isAddToBackStack) {
        MainActivity mainActivity = (MainActivity) getActivity(this);
        AppUtils.checkForUpdate(mainActivity);
        // Unlike the other helpers, it leaves the search bar and bottom bar alone; it only runs
        // the update check and delegates to replaceFragmentWithoutBack.
        mainActivity.replaceFragmentWithoutBack(fragment, fragmentName, isAddToBackStack);
    }
    /**
     * Replaces the current fragment with the specified fragment.
     *
     * @param fragment The fragment to navigate to.
     * @param fragmentName The name of the fragment used for back stack management.
     * @param isAddToBackStack Whether to add the fragment to the back stack or not.
     */
    public void replaceFragment(BaseFragment fragment, String fragmentName, boolean isAddToBackStack) {
        Log.d(TAG, "replaceFragment() called with: fragment = [" + fragment + "], fragmentName = [" + fragmentName + "], addToBackStack = [" + isAddToBackStack + "]");
        MainActivity mainActivity = (MainActivity) getActivity(this);
        // Tolerates a detached fragment by doing nothing. It does not hide the scan tab, and the
        // update check runs after the transaction is handed over.
        if (mainActivity != null) {
            mainActivity.searchBar.setVisibility(View.GONE);
            mainActivity.bottomBar.setWeightSum(3);
            mainActivity.replaceFragment(fragment, fragmentName, isAddToBackStack);
            AppUtils.checkForUpdate(mainActivity);
        }
    }

    public void setTitle(int titleId) {
        // Resolves the string resource and passes it to setTitle(String); getActivity() must be
        // non-null here.
        String title = getActivity().getResources().getString(titleId);
        setTitle(title);
    }

    public void setTitle(String title) {
        // Only records the title for setToolbar. The support action bar's own title is set to an
        // empty string, so any visible title text has to come from a toolbar or custom view.
        mTitle = title;
        Activity activity = getActivity(this);
        if (activity != null) {
            AppCompatActivity activityAtp = (AppCompatActivity) activity;
            ActionBar ab = activityAtp.getSupportActionBar();
            if (ab != null) {
                ab.setTitle("");
            }
        }
    }

    public void setTitle2(String title) {
        Activity activity = getActivity(this);
        if (activity != null) {
            AppCompatActivity activityAtp = (AppCompatActivity) activity;
            ActionBar ab = activityAtp.getSupportActionBar();
            // Inflates a new custom title view on each call and installs it as the action bar's
            // custom view. ab is used without a null check, so the host must have a support action
            // bar.
            View customView = View.inflate(getActivity(), LayoutIds.toolbar_title, null);
            TextView tv_titlebar = customView.findViewById(ResourceIds.tv_titlebar);
            tv_titlebar.setTypeface(regularType);
             // Applying style to title
            tv_titlebar.setTextAppearance(TextStyles.textAppearance);
            tv_titlebar.setTextColor(getResources().getColor(ColorIds.primaryText));
            LinearLayout l1 = customView.findViewById(ResourceIds.iv_brand);
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            ab.setCustomView(customView, params);
            // Hides the brand layout and shows the title text view, whose text is then cleared
            // along with the action bar title.
            l1.setVisibility(View.GONE);
            tv_titlebar.setVisibility(View.VISIBLE);
            ab.setCustomView(customView);
            tv_titlebar.setText("");
            ab.setTitle("");
            try {
                // Hides the whole action bar when the title equals "Location" ignoring case and
                // shows it for any other title. A null title throws inside the try and is
                // swallowed, leaving visibility unchanged.
                if (title.equalsIgnoreCase("Location")) {
                    ab.hide();
                } else {
                    ab.show();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Applies the remembered title, or empty text when none was set, to the given toolbar. It also
     * turns on this fragment's options menu so onOptionsItemSelected receives the home item.
     */
    public void setToolbar(Toolbar toolbar) {
        mToolbar = toolbar;
        if (mTitle != null) {
            mToolbar.setTitle(mTitle);
        } else {
            mToolbar.setTitle("");
        }
        // Fragment Options
        setHasOptionsMenu(true);
    }

    /**
     * Returns the activity of the top-most ancestor fragment, so nested child fragments resolve to
     * the hosting activity. It returns null for a null argument or when that top fragment is
     * detached.
     */
    public Activity getActivity(Fragment fragment) {
        if (fragment == null) {
            return null;
        }

        // Empty-bodied loop: each step replaces fragment with its parent until one has no parent.
        for (; fragment.getParentFragment() != null; fragment = fragment.getParentFragment()) { }

        return fragment.getActivity();
    }

    /**
     * Returns false when detached; otherwise it asks the application singleton whether the host
     * activity is a tablet.
     */
    public boolean checkifDeviceIsTablet() {
        MainActivity mainActivity = (MainActivity) getActivity();
        boolean isTabDevice = false;
        if (mainActivity != null) {
            isTabDevice = PmapApplication.getSharedInstance().isTablet(mainActivity);
        }
        return isTabDevice;
    }

    /**
     * The context is cast to MainActivity, so passing any other kind of context throws
     * ClassCastException.
     */
    public static boolean checkifDeviceIsTablet(Context context) {
        MainActivity mainActivity = (MainActivity) context;
        boolean isTabDevice = false;
        isTabDevice = PmapApplication.getSharedInstance().isTablet(mainActivity);
        return isTabDevice;
    }

    public void hideSoftKeyboard() {
        // Any failure, such as a null activity, is caught and printed rather than thrown; without
        // a focused view nothing happens.
        try {
            if (getActivity().getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Refreshes the activity's menu and then matches the back arrow to modified and
     * isEnableBackArrow. With modified and isEnableBackArrow both true, the home icon is hidden,
     * updateBackArrow(true, true) runs, tablets mark the form modified, and the final else hides
     * the home icon again. With isEnableBackArrow false, the last branch shows the home icon and
     * calls updateBackArrow(false, false), whatever modified is.
     */
    public void invalidateOptionsMenu() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.invalidateOptionsMenu();
            if (modified) {
                if (isEnableBackArrow)
                    mainActivity.showHomeIcon(false);
                mainActivity.updateBackArrow(true, true);
                if(checkifDeviceIsTablet())
                    ((MainActivity)getActivity()).setFormModified(true);
            }
            if (!isEnableBackArrow) {
                mainActivity.showHomeIcon(true);
                mainActivity.updateBackArrow(false, false);
            }
            else
                mainActivity.showHomeIcon(false);
        }
    }

    /**
     * Shows the back arrow in its unmodified state without refreshing the menu or touching the
     * home icon.
     */
    public void invalidateOptionsMenu2() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.updateBackArrow(true, false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The root view is made focusable and given focus so hardware key events reach the key
        // listener set next.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(this::onBackKeyPressed);
    }

    private boolean onBackKeyPressed(View v, int keyCode, KeyEvent event) {
        // Handles only ACTION_DOWN of the back key, and only on phones. The matching up event and
        // all tablet presses return false and fall through to default handling.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK) && !checkifDeviceIsTablet()) {
            // Modified screens show the confirm dialog. Unmodified ones discard unsaved data and
            // navigate back only when more than one back-stack entry exists. Either branch
            // consumes the key by returning true.
            if (modified)
                checkCancel();
            else {
                deleteUnsaved();
                FragmentManager mainFragmentManager = getActivity().getSupportFragmentManager();
                if (mainFragmentManager != null) {
                    // With two entries on a phone, navigateBack runs; with one entry the key is
                    // consumed and nothing else happens, so this key never pops the last entry.
                    if (mainFragmentManager.getBackStackEntryCount() > 1 && !PmapApplication.getSharedInstance().isTablet(getActivity())) {
                        navigateBack(null);
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores flags only when the fragment is recreated; a fresh instance keeps its defaults.
        // labels is assigned only on this path.
        if (savedInstanceState != null) { //Restore enabled states
            modified = savedInstanceState.getBoolean(MODIFIED_TAG);
            labels = LabelManager.getInstance();
            enableBackArrow = savedInstanceState.getBoolean(ENABLE_BACK_ARROW_TAG);
            // onSaveInstanceState writes the key only when it is non-empty, so a missing key
            // leaves searchKey at its current value.
            if (savedInstanceState.getString(SEARCH_TAG) != null) {
                searchKey = savedInstanceState.getString(SEARCH_TAG);
            }
            AppUtils.checkForUpdate((MainActivity) getActivity(this));
        }
        // Scoped to the activity, so fragments in the same activity get the same FormListViewModel
        // and share its download status.
        mViewModel = new ViewModelProvider(getActivity()).get(FormListViewModel.class);
        // Five typefaces are loaded from asset files for each fragment instance on every create;
        // getActivity() must be non-null here.
        boldType = Typeface.createFromAsset(getActivity().getAssets(), "fonts/gilroy-bold.otf");
        regularType = Typeface.createFromAsset(getActivity().getAssets(),  "fonts/gilroy-regular.otf");
        italicType = Typeface.createFromAsset(getActivity().getAssets(),  "fonts/gilroy-regularitalic.otf");
        thinType = Typeface.createFromAsset(getActivity().getAssets(),  "fonts/gilroy-thin.otf");
        lightType = Typeface.createFromAsset(getActivity().getAssets(),  "fonts/gilroy-light.otf");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reacts to the home item only when enableBackArrow is set. The event is still passed to
        // super, whose default returns false, so the activity can handle it too.
        if (enableBackArrow && item.getItemId() == android.R.id.home) {
            if (modified)
                checkCancel();
            else {
                deleteUnsaved();
                navigateBack(null);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes exactly the state that onCreate restores, with searchKey skipped when null or
        // empty.
        outState.putBoolean(MODIFIED_TAG, modified);
        outState.putBoolean(ENABLE_BACK_ARROW_TAG, enableBackArrow);
        if (searchKey != null && !searchKey.isEmpty()) {
            outState.putString(SEARCH_TAG, searchKey);
        }
    }

    /**
     * Calls invalidateOptionsMenu when the broadcast registered in onStart arrives, so the menu
     * and back arrow are rebuilt. It is unregistered in onStop, so it fires only while the
     * fragment is started.
     */
    public BroadcastReceiver connectivityChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.connectivityprovider.notification.connectivity.changed.indicator")) {
                invalidateOptionsMenu();
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // LocalBroadcastManager delivers only broadcasts sent within this app process.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(connectivityChanged, new IntentFilter("com.quarivo.connectivityprovider.notification.connectivity.changed.indicator"));
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            // Pushes this screen's back-arrow state to the activity each time the fragment starts,
            // so returning to a screen restores its arrow.
            mainActivity.updateBackArrow(enableBackArrow, modified);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only screens that enabled the back arrow reset it on stop, hiding both the home icon and
        // the arrow before the next screen starts.
        if (enableBackArrow) {
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity != null) {
                mainActivity.showHomeIcon(false);
                mainActivity.updateBackArrow(false, false);
            }
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(connectivityChanged);
    }

    /**
     * Asks the user to confirm leaving with unsaved changes. On Yes it cleans up first, then
     * navigates: unsaved attachments are deleted, the deleteUnsaved hook runs, the pin location is
     * cleared and a cached calendar entry is removed. No leaves everything as it was.
     */
    protected void checkCancel() {
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    deleteUnsavedAttachment();
                    deleteUnsaved();
                    clearPinLocationIfCancelingForm();
                    ObjectCache.getInstance().remove("calendar_smmmery_details_back_status");
                    // Only the "testAudit_tablet" landing action uses the deprecated pop;
                    // everything else goes through navigateBack.
                    if (LandingScreen_Action_Perform.equalsIgnoreCase("testAudit_tablet"))
                        goBackStack();
                    else
                        navigateBack(null);
                    // On tablets, after navigating, a local broadcast sends the activity's
                    // calendar back stack under the CALENDAR_BACK_STACK extra.
                    if (checkifDeviceIsTablet()) {
                        Intent intent = new Intent("com.quarivo.tab.leftpane.update.count");
                        intent.putExtra("CALENDAR_BACK_STACK", ((MainActivity) getActivity()).getCalendarBackStack());
                        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        };

        // Title, message and button texts come from the final label copies, each falling back to
        // its public counterpart only when the copy is null.
        new AlertDialog.Builder(getActivity())
                .setTitle(cancelString == null ? cancelAction : cancelString)
                .setMessage(cancelMsgString == null ? cancelMessage : cancelMsgString)
                .setPositiveButton(yesString == null ? selectYes : yesString, dialogClickListener)
                .setNegativeButton(noString == null ? selectNo : noString, dialogClickListener)
                .show();
    }

    /**
     * Works like checkCancel with lighter cleanup: Yes only calls deleteUnsaved and pops back to
     * the named entry through navigateBack(strName). Attachments, pin location and cache are left
     * alone.
     */
    protected void checkCancel2(final String strName) {
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    deleteUnsaved();
                    navigateBack(strName);
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    break;
            }
        };

        new AlertDialog.Builder(getActivity())
                .setTitle(cancelString == null ? cancelAction : cancelString)
                .setMessage(cancelMsgString == null ? cancelMessage : cancelMsgString)
                .setPositiveButton(yesString == null ? selectYes : yesString, dialogClickListener)
                .setNegativeButton(noString == null ? selectNo : noString, dialogClickListener)
                .show();
    }

    // Dismisses the cancelable spinner, optionally returning to the home screen first
    public void cancelSpinnerBackToHomeScreen(Boolean isBackToHomeScreen, Boolean... isDealy) {
        // Does nothing when no spinner exists, so the home navigation and flag reset happen only
        // while a spinner is up.
        if (cancelableDialog != null) {
            if (isBackToHomeScreen) {
                // A true navigateFromIMS keeps the current screen instead of replacing it with a
                // fresh MainFragment, as happens when the download was started with
                // isIncidentSummery true.
                if ((MainActivity) getActivity() != null && !navigateFromIMS) {
                    ((MainActivity) getActivity()).resetNavigation();
                    MainFragment mainFragment = new MainFragment();
                    replaceFragment(mainFragment, "Main", false);
                }
            }
            // When the optional flag is present and true, the calling thread blocks for 3000 ms (3
            // s) before the dialog is cancelled; omitted or false cancels at once. An interruption
            // is rethrown as RuntimeException.
            if (isDealy.length > 0 && Boolean.TRUE.equals(isDealy[0])) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            cancelableDialog.cancel();
            // Clearing the static reference lets showCancelableSpinner build a new dialog next
            // time.
            cancelableDialog = null;
            navigateFromIMS=false;
        }
    }

    /**
     * On Yes, resets navigation and shows MainFragment without adding it to the back stack. On
     * tablets it also clears the form-modified and form-opened flags and resets the calendar
     * action item repository. The No button has no case, so it only closes the dialog.
     */
    protected void checkCancelForTabView() {
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    ((MainActivity) getActivity()).resetNavigation();
                    MainFragment mainFragment = new MainFragment();
                    replaceFragment(mainFragment, "Main", false);
                    if (checkifDeviceIsTablet()){
                        ((MainActivity) getActivity()).setFormModified(false);
                        ((MainActivity) getActivity()).setFormOpened(false);
                        CalendarActionItemRepository.getInstance().reset();
                    }
                    break;
            }
        };

        new AlertDialog.Builder(getActivity())
                .setTitle(cancelString == null ? cancelAction : cancelString)
                .setMessage(cancelMsgString == null ? cancelMessage : cancelMsgString)
                .setPositiveButton(yesString == null ? selectYes : yesString, dialogClickListener)
                .setNegativeButton(noString == null ? selectNo : noString, dialogClickListener)
                .show();
    }

    protected void deleteUnsaved() {
        // Dummy to be overridden by sub classes
    }

    /**
     * Runs a delete for each listed attachment's entity id, skipping null entries and null ids. An
     * empty list does nothing, and the list itself is not cleared here.
     */
    void deleteUnsavedAttachment() {
        if (!getUnSavedAttachments().isEmpty()) {
            for (AttachmentEntity attachment : getUnSavedAttachments()) {
                if (attachment != null && attachment.EntityId != null) {
                    DatabaseManager.getInstance().execSql(AttachmentEntity.deleteAttachmentsbyEntityId(attachment.EntityId));
                }
            }
        }
    }

    /**
     * Resets the pin-moved and at-origin state on PopOutImageActivity and removes the "Xaxix" and
     * "Yaxix" settings by passing null.
     */
    protected void clearPinLocationIfCancelingForm() {
        PopOutImageActivity.pinMoved = false;
        PopOutImageActivity.setAtOrigin(false);
        SecureSettings.getInstance().setOrRemoveConfigValue("Xaxix", null);
        SecureSettings.getInstance().setOrRemoveConfigValue("Yaxix", null);
    }

    /**
     * Returns the static list held by AttachmentFragment, so it is shared with that screen;
     * subclasses can override it to supply another list.
     */
    protected ArrayList<AttachmentEntity> getUnSavedAttachments() {
        return AttachmentFragment.attachmentList;
    }

    /**
     * Consumes the scanner flag. After a scan the flag is cleared and a new MainFragment is pushed
     * onto the back stack; otherwise the back stack is popped.
     */
    protected void goBackHome() {
        if (BarcodeFragment.Companion.isFromScanner()) {
            BarcodeFragment.Companion.setFromScanner(false);
            replaceFragment(new MainFragment(), "MainFragment", true);
        } else {
            goBackStack();
        }
    }

    @Deprecated
    protected void goBackStack() {
        // Uses this fragment's own manager, which is null when detached, and then nothing happens.
        // The pop is asynchronous; the keyboard is hidden and isFormSummery is cleared right after
        // the pop is queued.
        FragmentManager mFragmentManager = getFragmentManager();
        if (mFragmentManager != null) {
            mFragmentManager.popBackStack();
            hideSoftKeyboard();
            isFormSummery = false;
        }
    }

    /**
     * Chooses one of several back paths. With homeBackButton set, it shows a fresh MainFragment
     * and writes "NO" to the three navigation-availability settings. With a name, it pops to that
     * entry, flag 0 keeping the named entry on the stack. Otherwise it checks the incident detail,
     * return-home and AI-screen cases before a plain pop.
     */
    protected void navigateBack(String strName) {
        Log.d(TAG, "navigateBack() called with: tag = [" + strName + "]");
        FragmentManager mFragmentManager = getParentFragmentManager();
        new ActionItemsFragment().navigationActionItem = null;
        new MainFragment().capaNavigation = false;

        if (mFragmentManager != null) {
            if (homeBackButton) {
                ((MainActivity) getActivity()).resetNavigation();
                MainFragment mainFragment = new MainFragment();
                mainFragment.capaNavigation = false;
                replaceFragment(mainFragment, "Main", true);
                homeBackButton = false;
                SecureSettings.getInstance().setKeyValue("ISAvailableDAPNavigation", "NO");
                SecureSettings.getInstance().setKeyValue("ISAvailableCAPANavigation", "NO");
                SecureSettings.getInstance().setKeyValue("ISAvailableLMSNavigation", "NO");
            } else {
                if (!TextUtils.isEmpty(strName)) {
                    try {
                        // If popBackStack throws IllegalStateException, the immediate variant is
                        // tried with the same name and flags.
                        mFragmentManager.popBackStack(strName, 0);
                    } catch (IllegalStateException e) {
                        mFragmentManager.popBackStackImmediate(strName, 0);
                    }
                } else {
                    try {
                        // Finds the injury detail fragment by tag. In the incident module with
                        // that fragment visible, back goes to the summary entry by recursing with
                        // its tag. A fragment of another type under that tag makes the cast throw,
                        // and the catch turns that into a plain pop.
                        IncidentReportFragment injuryDetailFragment = (IncidentReportFragment) getParentFragmentManager().findFragmentByTag("incident.module.injury.detail.fragment");
                        if (((MainActivity) getActivity()).isIncidentModule() && injuryDetailFragment != null && injuryDetailFragment.isVisible()) {
                            navigateBack("incident.module.summary.fragment");
                        } else if (((MainActivity) getActivity()).shouldReturnToHome()) {
                            ((MainActivity) getActivity()).resetNavigation();
                            MainFragment mainFragment = new MainFragment();
                            mainFragment.capaNavigation = false;
                            replaceFragment(mainFragment, "Main", true);
                        } else if (backNavigationFromAIScreen)
                            navigateBack("capa.list.fragment");
                        else
                            mFragmentManager.popBackStack();
                    } catch (Exception e) {
                        // Any failure in the checks above, such as a null activity, falls back to
                        // a plain pop of the parent manager.
                        mFragmentManager.popBackStack();
                    }

                }
                hideSoftKeyboard();
            }
        }
        // Cleared after every call, including the home path and the recursive calls, so the
        // AI-screen redirect applies to a single back navigation.
        backNavigationFromAIScreen = false;
    }

    /**
     * Stores the given dialog as the shared progress dialog, shows it, and asks
     * LocationResetManager to switch to the location; location must be non-null because its Code
     * is logged.
     */
    private static void showLocationChangeDialog(Dialog dialogProgress, LocationEntity location) {
        progressDialog = dialogProgress;
        progressDialog.show();
        LocationResetManager.Companion.getInstance().setLocation(location, null);
        Logger.debug("showDialogLocationChange dialog location  " + location.Code);
    }

    private static void notifyLocationChanged(String locationId) {
        // Parses the id with Long.valueOf, so a non-numeric string throws NumberFormatException.
        LocationEntity location = LocationManager.getInstance().findById(Long.valueOf(locationId));
        LocationResetManager.Companion.getInstance().setLocation(location, null);
        Logger.debug("showDialogLocationChange dialog location  " + location.Code);
    }

    /**
     * Handles OK on the location prompt. The alert itself becomes the shared progress dialog, and
     * the availability settings are set to "YES": the DAP one only for live links, the CAPA and
     * LMS ones always. For live links it also resets navigation and shows the prepared
     * MainFragment.
     */
    private void onLocationChangeConfirmed(boolean isLiveLink, String changedLocation, MainFragment mainFragment, DialogInterface dialogInterface, int which) {
        progressDialog = (Dialog) dialogInterface;
        progressDialog.show();
        if (isLiveLink) {
            SecureSettings.getInstance().setKeyValue("ISAvailableDAPNavigation", "YES");
        }
        SecureSettings.getInstance().setKeyValue("ISAvailableCAPANavigation", "YES");
        SecureSettings.getInstance().setKeyValue("ISAvailableLMSNavigation", "YES");
        Logger.info("showDialogLocationChange dialog");
        // The no-argument Handler binds to the calling thread's looper, here the UI thread running
        // the click listener, so the location switch runs there 100 ms later.
        new Handler().postDelayed(() -> notifyLocationChanged(changedLocation), 100);
        if (isLiveLink) {
            ((MainActivity) getActivity()).resetNavigation();
            replaceFragment(mainFragment, "Main", true);
        }
    }

    /**
     * Writes "NO" to the three availability settings and clears the prepared MainFragment's
     * pending, live-link and location-changed flags. When that fragment was marked for
     * location-changed navigation, it also pops the back stack; the dialog is dismissed in both
     * branches.
     */
    private void onLocationChangeDeclined(MainFragment mainFragment, DialogInterface dialogInterface, int which) {
        SecureSettings.getInstance().setKeyValue("ISAvailableDAPNavigation", "NO");
        SecureSettings.getInstance().setKeyValue("ISAvailableCAPANavigation", "NO");
        SecureSettings.getInstance().setKeyValue("ISAvailableLMSNavigation", "NO");
        if (mainFragment.locationChangedNavigation) {
            mainFragment.navigationPending = false;
            mainFragment.liveLinkNavigation = false;
            mainFragment.locationChangedNavigation = false;
            goBackStack();
            dialogInterface.dismiss();
        } else {
            mainFragment.navigationPending = false;
            mainFragment.liveLinkNavigation = false;
            mainFragment.locationChangedNavigation = false;
            dialogInterface.dismiss();
        }
    }

    /**
     * Returns without showing when the fragment is detached or its activity is finishing or
     * destroyed. Otherwise it builds the shared spinner once and later only re-shows it when
     * hidden, so overlapping downloads share one dialog. Any error clears the static reference so
     * the next call starts over.
     */
    public void showCancelableSpinner() {
        if (!isAdded() || getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }
        if (cancelableDialog == null) {
            try {
                cancelableDialog = new Dialog(getActivity());
                cancelableDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                cancelableDialog.setContentView(LayoutIds.cancelable_spinner);
                // Back presses and outside touches cannot close it; only the cancel button or code
                // can.
                cancelableDialog.setCancelable(false);
                Button cancelSpinner = cancelableDialog.findViewById(ResourceIds.cancelSpinner);
                cancelSpinner.setText(LabelManager.getInstance().getLabel("lblCancel", Integer.valueOf(9)));
                cancelSpinner.setTypeface(regularType);
                cancelSpinner.setVisibility(View.VISIBLE);
                cancelableDialog.show();
                // The click listener is attached after show; the button text is the cancel label.
                cancelSpinner.setOnClickListener(v -> onSpinnerCancelClicked(v));
            } catch (Exception e) {
                Logger.error(e, "Error showing cancelable spinner");
                cancelableDialog = null;
            }
        } else {
            try {
                if (!cancelableDialog.isShowing()) {
                    cancelableDialog.show();
                }
            } catch (Exception e) {
                Logger.error(e, "Error showing existing cancelable spinner");
                cancelableDialog = null;
            }
        }
    }

    /**
     * Normally returns home through cancelSpinnerBackToHomeScreen and replaces the view model's
     * download status with an empty OneShotValue. After an AI-button tap it instead dismisses in
     * place, sets restrictNavigationOfAIScreen and clears the tap flag. Both paths write "NO" for
     * the audit questionnaire navigation setting.
     */
    private void onSpinnerCancelClicked(View v) {
        if(!onTapOfAIButton){
            cancelSpinnerBackToHomeScreen(true);
            mViewModel.getDownloadStatus().setValue(new OneShotValue(null));
        }else {
            cancelableDialog.cancel();
            cancelableDialog = null;
            navigateFromIMS= false;
            restrictNavigationOfAIScreen=true;
            onTapOfAIButton=false;
        }
        SecureSettings.getInstance().setKeyValue("ISAvailableAuditQuestionnireNavigation", "NO");
    }

    protected void showDialogForLogOut() {
        AppUtils.showLogoutDialog((MainActivity) getActivity(this));
    }

    protected void showDialogFormDap(String tag) {
        // Shows a fixed alert whose only button, labelled "Ok", is passed in the negative slot;
        // pressing it closes the alert like any AlertDialog button.
        showSafeAlertDialog("Form Save Alert", "No input provided to fill the form", null, null, "Ok",
                (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_NEUTRAL) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Asks before switching to another location. A new MainFragment is prepared with
     * liveLinkNavigation matching isLiveLink and handed to both button handlers. The OK handler
     * receives locationCode as the id to look up, and the dialog cannot be dismissed without
     * choosing a button.
     */
    public void showDialogLocationChange(String changedLocation, boolean isLiveLink, String locationCode) {
        final FragmentActivity activity = getActivity();
        if (activity == null) return;
        MainFragment mainFragment = new MainFragment();
        if (isLiveLink) {
            mainFragment.liveLinkNavigation = true;
        } else {
            mainFragment.liveLinkNavigation = false;
        }
        builder = new AlertDialog.Builder(activity);
        builder.setMessage(LabelManager.getInstance().getLabel("lblOtherLocationRecordAlert", Integer.valueOf(9)));
        builder.setPositiveButton(LabelManager.getInstance().getLabel("lblOk", Integer.valueOf(9)), (dialogInterface, which) -> onLocationChangeConfirmed(isLiveLink, locationCode, mainFragment, dialogInterface, which));
        builder.setNegativeButton(LabelManager.getInstance().getLabel("lblCancel", Integer.valueOf(9)), (dialog, which) -> onLocationChangeDeclined(mainFragment, dialog, which));
        builder.setCancelable(false);
        builder.create().show();
    }

    public void showWithOutDialogLocationChange(String changeLocation, Dialog dialog, boolean value, boolean isLocationChngedForAuditDetails, String imsId, String locationId, String pushId) {
        try {
            final FragmentActivity activity = getActivity();
            if (activity == null) return;
            MainFragment mainFragment = new MainFragment();
            // value selects location-changed navigation; otherwise isLocationChngedForAuditDetails
            // selects live-link navigation. With both false, the fragment is set up for a push
            // notification with locationId and pushId, and the push navigation setting is reset to
            // "NO".
            if (value) {
                mainFragment.liveLinkNavigation = false;
                mainFragment.locationChangedNavigation = true;
            } else {
                if (isLocationChngedForAuditDetails) {
                    mainFragment.liveLinkNavigation = true;
                    mainFragment.locationChangedNavigation = false;
                } else {
                    mainFragment.liveLinkNavigation = false;
                    mainFragment.locationChangedNavigation = false;
                    mainFragment.imsPushNavigation = true;
                    mainFragment.imsPushHandled = false;
                    mainFragment.imsPushNotificationStatus = "NO";
                    mainFragment.imsPushLocationId = locationId;
                    mainFragment.imsPushId = pushId;
                    SecureSettings.getInstance().setKeyValue("NavigationIMSPushNotification", "NO");
                }
            }
            // changeLocation is parsed as a numeric id. A non-numeric value throws, and the catch
            // below dismisses the passed dialog.
            LocationEntity location = LocationManager.getInstance().findById(Long.valueOf(changeLocation));
            if (location != null && location.Id != null) {
                // When the location is found, the passed dialog becomes the shown progress dialog
                // 100 ms later and the switch starts from there.
                new Handler().postDelayed(() -> showLocationChangeDialog(dialog, location), 100);
            } else {
                // The passed dialog is dismissed here only when the shared progress dialog is
                // currently showing. The QR-code, audit and finding navigation settings are then
                // reset, and an alert explains that the location has no action.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog = dialog;
                    progressDialog.dismiss();
                }
                SecureSettings.getInstance().setKeyValue("NavigationFromQRCOde", "NO");
                SecureSettings.getInstance().setKeyValue("NavigationFromQRCOdeLOGIN", "NO");
                SecureSettings.getInstance().setKeyValue("ISAvailableAuditQuestionnireNavigation", "NO");
                SecureSettings.getInstance().setKeyValue("NavigationFromAuditDetailsAlreadyLogin", "NO");
                SecureSettings.getInstance().setKeyValue("ISAvailableAuditFindingNavigation", "NO");
                String message = (LabelManager.getInstance().getLabel("lblNoActiontoLocation", Integer.valueOf(9)));
                builder = new AlertDialog.Builder(activity);
                builder.setMessage(message);
                builder.setPositiveButton(LabelManager.getInstance().getLabel("lblOk", Integer.valueOf(9)), null);
                builder.setCancelable(false);
                builder.create().show();
            }
            ((MainActivity) getActivity()).resetNavigation();
            replaceFragment(mainFragment, "Main", true);
        } catch (Exception exception) {
            progressDialog = dialog;
            progressDialog.dismiss();
        }
    }

    /**
     * Returns false without showing when the fragment is detached or its activity is finishing or
     * destroyed, and false when building or showing throws; otherwise it returns true once shown.
     * A null title or button text leaves that part out.
     */
    protected boolean showSafeAlertDialog(String title, String message, String positiveButtonText, 
                                       DialogInterface.OnClickListener positiveListener,
                                       String negativeButtonText,
                                       DialogInterface.OnClickListener negativeListener) {
        if (!isAdded() || getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return false;
        }
        
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            if (title != null) builder.setTitle(title);
            builder.setMessage(message);

            if (positiveButtonText != null)
                builder.setPositiveButton(positiveButtonText, positiveListener);

            if (negativeButtonText != null)
                builder.setNegativeButton(negativeButtonText, negativeListener);

            builder.show();
            return true;
        } catch (Exception e) {
            Logger.error(e,"Error showing safe alert dialog");
            return false;
        }
    }

    /**
     * Treats a null answer from the view model as downloaded. For example, null returns true,
     * false returns false, and true returns true.
     */
    public boolean getFormBasedLookupsDownloadStatus(String formUid) {
        FormSpecificLookupDao dao = DapDatabase.Companion.getDatabase(getActivity().getApplicationContext()).getFormSpecificLookupDao();
        if (mViewModel.isLookupDownloaded(dao, formUid) == null) {
            return true;
        } else {
            return mViewModel.isLookupDownloaded(dao, formUid);
        }
    }

    /**
     * Starts the lookup downloads a form still needs, showing the shared spinner for each one
     * started. It exits at once when offline or when the static finished flag is set. The optional
     * flag makes the view model load the form content first when it has none.
     */
    public void downloadFormBasedLookups(String formUid,boolean isIncidentSummery,Boolean... checkFormContent) {

        if (!HttpClient.getInstance().isOnline()) {
            return;
        }
        if (isLookUpdaownloadedFinished)
            return;
        if (checkFormContent.length > 0 && Boolean.TRUE.equals(checkFormContent[0]) && !mViewModel.hasFormContent(formUid)) {
            mViewModel.loadFormContent(formUid);
        }
        FormSpecificLookupDao dao = DapDatabase.Companion.getDatabase(getActivity().getApplicationContext()).getFormSpecificLookupDao();
        Boolean isFormLookupDownloaded = mViewModel.isLookupDownloaded(dao, formUid);
        Boolean isCommonLookupDownloaded = mViewModel.isLookupDownloaded(dao, "commonLookups");

        Boolean isLinkedRecord = mViewModel.isLinkedRecord(formUid);
        ArrayList dataSources = mViewModel.getDataSources(formUid);

        String empty = "downloadSingleFormDataSources " + isFormLookupDownloaded + " " + isCommonLookupDownloaded;
        Logger.verbose(empty);
        navigateFromIMS = isIncidentSummery;
        // Form-specific lookups are downloaded only on an explicit false; null counts as nothing
        // to fetch. Otherwise form data is downloaded unless the record is linked or the call is
        // for an incident summary. Example: with lookups true, not linked, not a summary and three
        // data sources, downloadFormData runs with hasDataSources true.
        if (isFormLookupDownloaded != null && !isFormLookupDownloaded) {
            showCancelableSpinner();
            mViewModel.downloadLookups(formUid, dataSources);
        } else {
            if (!isLinkedRecord && !isIncidentSummery) {
                boolean hasDataSources = dataSources.size() > 0;
                showCancelableSpinner();
                mViewModel.downloadFormData(formUid, hasDataSources, dataSources);
            }
        }
        // Common lookups are checked separately under the "commonLookups" key, so one call can
        // start two downloads; showCancelableSpinner reuses the same dialog for both.
        if (isCommonLookupDownloaded != null && !isCommonLookupDownloaded) {
            showCancelableSpinner();
            mViewModel.downloadLookups("commonLookups", dataSources);
        }
    }

    /**
     * Opens the document list for the form last scanned. A Koin-provided activity-scoped view
     * model receives BarcodeFragment's form id, an analytics event logs the open with that id and
     * a fixed second id, and a FormListFragment with the back arrow enabled is pushed under
     * "dap.native.fragment".
     */
    public void goFormList() {
        Lazy<FormListViewModel> formListViewModel = ViewModelCompat.viewModel(requireActivity(), FormListViewModel.class);
        formListViewModel.getValue().setFormUid(BarcodeFragment.Companion.getFormUid());
        FormListFragment formListFragment = new FormListFragment();
        formListFragment.enableBackArrow = true;
        ((DapAnalytics) KoinJavaComponent.inject(DapAnalytics.class).getValue()).logEvent(DapAction.DapOpenDocumentList, formListViewModel.getValue().getFormUid(), "00000000-0000-0000-0000-000000000000");
        replaceFragment(formListFragment, "dap.native.fragment", true);
    }
}
