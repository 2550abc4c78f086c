/*
 * Hosts the app's main shell: toolbar, navigation drawer, bottom tab bar, offline and sync
 * banners, and the containers that module screens are swapped into. onCreate sends a logged-out
 * user to BootActivity, binds the views, sizes the tab bar from the synced module list and routes
 * launch-intent extras into a MainFragment through handleIntentNavigation. Local broadcasts,
 * registered in onResume and removed in onPause, let other components retitle the toolbar and
 * refresh labels, menus, location, avatar and connectivity, while a handler requests an outbox
 * status check every 10 seconds. Public static fields, read and written through the accessors at
 * the end, carry picker results, selected rows and flow flags between module screens.
 */
package com.quarivo.mobilepro.ui.main;

import app.audit.ui.AuditMenuFragment;
import app.bbs.detail.HomeFragment;
import bbs.TabletContainerFragment;
import app.calendar.ui.CalendarFragment;
import capa.ActionItemFilters;
import app.calendar.actionitem.ActionItemsFragment;
import app.core.AppContextHolder;
import core.BackgroundServices;
import app.core.HttpClient;
import app.core.LabelManager;
import app.core.LocationManager;
import app.core.LocationResetManager;
import app.core.ModuleSyncManager;
import app.core.AppConfig;
import app.core.SecureSettings;
import app.core.SecurityProvider;
import org.koin.java.KoinJavaComponent;
import app.editor.ImageEditorFragment;
import app.dap.formlist.FormListFragment;
import incident.ui.IncidentListFragment;
import incident.ui.IncidentMenuFragment;
import app.incident2.IncidentDataManager;
import kotlin.Lazy;
import app.lms.outcome.ViewSessionsListFragment;
import app.lms.sync.LmsSyncManager;
import location.LocationsFragment;
import logging.Logger;
import login.OpenIdLoginManager;
import login.SingletonHolder;
import res.AnimationIds;
import app.res2.ColorIds;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceBool;
import app.res2.ResourceIds;
import app.res2.StringRes;
import session.UserActivityMonitor;
import sso.SsoSessionManager;
import app.util.AppUtils;
import app.util.ControlTranslator;
import app.util.DensityUtils;
import app.util.StyledTypefaceSpan;
import app.wellness.WellnessListFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.navigation.NavigationView;
import com.quarivo.mobilepro.BootActivity;
import com.quarivo.mobilepro.PmapApplication;
import com.quarivo.mobilepro.dap.DapTextResolver;
import com.quarivo.mobilepro.dap.ui.formdata.FormDataFragment;
import com.quarivo.mobilepro.data.common.LocationEntity;
import com.quarivo.mobilepro.data.common.ModuleEntity;
import com.quarivo.mobilepro.data.common.OAuthLoginEntity;
import com.quarivo.mobilepro.data.common.UserEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper;
import com.quarivo.mobilepro.ui.components.BarcodeScanner;
import com.quarivo.mobilepro.ui.main.barcode.BarcodeFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * The flags declared static here belong to the class rather than to one activity instance, so
     * a value set by one screen is still seen after the activity is recreated, until a setter or
     * resetNavigation changes it.
     */
    public static boolean imsFlowActive;
    public static boolean dapFlowActive;
    public static boolean capaFlowActive;
    public static boolean locationChangeAllowed;
    public static boolean tabletModeActive;
    public static boolean backNavigationPending;
    /**
     * dapItems holds the multi-select picker result that getSelectedValues and its aliases return,
     * and locationItems holds the single-select result behind getSingleSelectedItems; both are raw
     * lists, so the generic getters hand them out unchecked.
     */
    public static ArrayList dapItems;
    public static ArrayList locationItems;
    /**
     * currentTitle and previousTitle double as the control ids of the open multi-select and
     * single-select picker, because getSelectedControlId and getSingleSelectControlUid read them
     * back.
     */
    public static String currentTitle;
    public static String previousTitle;
    /**
     * navigationTarget is the left-pane row that getCurrentNavigation, getSelectedMenuItem and the
     * other aliases near the end read and write.
     */
    public static String navigationTarget;
    public static boolean dapNavigationEnabled;
    public static boolean capaNavigationEnabled;
    public static boolean lmsNavigationEnabled;
    public static boolean backNavigationActive;
    public static ArrayList capaItems;
    public static ArrayList dapList;
    /**
     * onActivityResult compares against this request code to treat a result as a place chosen in
     * the place autocomplete screen.
     */
    private static int placeRequestCode = 321;
    /**
     * Set when the scan tab is tapped, and cleared when a form field asks for a scan through
     * onBarcode.
     */
    public static boolean scannerActive;
    /**
     * True while a form is open in the main pane; navigation helpers clear it.
     */
    public static boolean mainVisible;
    /**
     * Starts true; showInDetailPane and replaceFragment set it false. When there is no calendar
     * tab, selectHomeTabIcon uses it to choose a bar weight sum of 3 or 2.
     */
    public static Boolean homeTabVisible = true;
    TextView locationCodeLabel;
    CircleImageView connectivityIndicator;
    TextView versionLabel;
    TextView userNameLabel;
    TextView titleLabel;
    TextView toolbarTitle;
    TextView tabletTitleLabel;
    ImageView logoImage;
    ImageView barcodeIcon;
    ImageView backIcon;
    TextView uploadPictureLabel;
    ImageView drawerCloseButton;
    CircleImageView navAvatar;
    CircleImageView toolbarAvatar;
    /**
     * refreshMenuTabs sets this true only when module 6 exists. While it is false,
     * navigateToFragment, updateToolbarState and selectHomeTabIcon hide the calendar tab and
     * shrink the bar.
     */
    public boolean hasScannerTab;
    private String userId;
    CircleImageView navConnectivityIndicator;
    RelativeLayout toolbarContainer;
    /**
     * The receivers held in the fields below are created in onCreate and registered only between
     * onResume and onPause, so onCreate must have assigned them before the first onResume.
     */
    BroadcastReceiver labelUpdateReceiver;
    Menu navMenu;
    BroadcastReceiver moduleUpdateReceiver;
    LinearLayout bottomBar;
    BroadcastReceiver connectivityReceiver;
    private ImageView primaryTabIcon;
    BroadcastReceiver locationChangedReceiver;
    private ImageView secondaryTabIcon;
    BroadcastReceiver hideKeyboardReceiver;
    private ImageView thirdTabIcon;
    BroadcastReceiver locationSetReceiver;
    private ImageView fourthTabIcon;
    BroadcastReceiver syncStatusReceiver;
    private TextView homeLabel;
    private Toolbar toolbar;
    private TextView locationLabel;
    private TextView menuLabel;
    private TextView calendarLabel;
    private DrawerLayout drawerLayout;
    private TextView scanLabel;
    private ActionBarDrawerToggle drawerToggle;
    LinearLayout homeTab;
    private Handler mainHandler;
    LinearLayout locationTab;
    /**
     * Each fragment-placing method clears this. While it is true, updateToolbarState turns the
     * drawer indicator off even when the back stack holds more than one entry.
     */
    boolean backStackPending;
    LinearLayout calendarTab;
    private ToolbarController viewModel;
    LinearLayout scanTab;
    private String navigationData;
    /**
     * Mirrors the showMenu argument of updateToolbarState. While it is true, onNewIntent asks for
     * confirmation before following an incoming notification.
     */
    boolean unsavedDataPresent;
    private LinearLayout offlineBanner;
    public View searchBar;
    public LinearLayout syncBanner;
    private TextView offlineMessage;
    private TextView syncMessage;
    /**
     * Created afresh in onResume, before waitForModuleList posts to it. Any call to
     * waitForModuleList before the first onResume would find it null.
     */
    private Handler delayHandler;
    /**
     * Saved by onSaveInstanceState and read in onCreate, which reattaches the fragment with this
     * tag after the activity is recreated.
     */
    private String currentFragmentTag;
    private String deviceId;
    Typeface appTypeface;
    final Object lock = new Object();
    /**
     * When home is selected, selectHomeTabIcon shows the scan tab with a weight sum of 4 only
     * while this is true.
     */
    private boolean showingHomeTab = false;
    private final int outboxIntervalMs = 10000;
    private final int syncIntervalMs = 60000;
    /**
     * The last tab chosen: "HomeIcon", "CalendarIcon", "ScannerIcon", "LocationIcon", or empty
     * until a tab is tapped or a receiver sets it.
     */
    String selectedIcon = "";
    /**
     * Created in onCreate. The dialogs and navigation paths dismiss it if it is showing, and
     * onDestroy dismisses it without a null check.
     */
    private Dialog progressDialog = null;
    /**
     * Reset at the start of every phone back press, then set from the Swipe2Delete form's own
     * onBackPressed result.
     */
    private Boolean fragmentBackHandled = false;
    /**
     * Dirty state of the open form. setFormModified sets it, and setMainVisible(false) clears it;
     * hasUnsavedData reports it only while mainVisible is also true.
     */
    private Boolean formDataDirty = false;
    private Boolean scanPending = false;
    private Boolean wellnessPending = false;
    private Boolean lmsPending = false;
    private Boolean homePending = false;
    private Boolean auditPending = false;
    private Boolean bbsPending = false;
    private Boolean incidentPending = false;
    private Boolean protocolPending = false;
    private Boolean locationPending = false;
    private Boolean calendarPending = false;
    /**
     * Koin resolves DapTextResolver on the first getValue(); onCreate uses it to resolve the scan
     * tab's label text.
     */
    Lazy userServiceLazy = KoinJavaComponent.inject(DapTextResolver.class);
    /**
     * Registered only for "com.quarivo.update.icon", so the first branch runs on every delivery
     * and reloads the location. The HOME_SELECTED and CALENDAR_SELECTION extras then decide which
     * tab icon is marked.
     */
    private final BroadcastReceiver updateIconReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equalsIgnoreCase("com.quarivo.update.icon")) {
                    MainActivity.loadLocationStatic(MainActivity.this);
                }
                // The scan tab is hidden with weight 3 before selectHomeTabIcon runs; that method
                // may show it again. A HIDE_SCAN value other than "false" sets showingHomeTab true
                // and makes the scan tab reappear with weight 4. "false" keeps it hidden.
                if (intent.getStringExtra("HOME_SELECTED") != null && intent.getStringExtra("HOME_SELECTED").equalsIgnoreCase("true")) {
                    MainActivity.this.selectedIcon = "HomeIcon";
                    MainActivity.this.scanTab.setVisibility(View.GONE);
                    MainActivity.this.bottomBar.setWeightSum(3.0f);
                    if (intent.getStringExtra("HIDE_SCAN") != null) {
                        MainActivity.this.showingHomeTab = !intent.getStringExtra("HIDE_SCAN").equalsIgnoreCase("false");
                    }
                    MainActivity mainActivity = MainActivity.this;
                    mainActivity.selectHomeTabIcon(mainActivity.selectedIcon);
                }
                // Calendar selection always hides the scan tab, because the "CalendarIcon" branch
                // of selectHomeTabIcon also hides it.
                if (intent.getStringExtra("CALENDAR_SELECTION") != null && intent.getStringExtra("CALENDAR_SELECTION").equalsIgnoreCase("true")) {
                    MainActivity.this.scanTab.setVisibility(View.GONE);
                    MainActivity.this.bottomBar.setWeightSum(3.0f);
                    MainActivity.this.selectedIcon = "CalendarIcon";
                    MainActivity.this.selectHomeTabIcon("CalendarIcon");
                }
            }
        }
    };
    /**
     * Fired when the user's picture has been fetched. It reloads both avatars from the current
     * user's stored Base64 picture.
     */
    private final BroadcastReceiver pictureDownloadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.securityprovider.notification.user.picture.downloaded")) {
                MainActivity.loadUserPictureStatic(MainActivity.this);
            }
        }
    };
    /**
     * A broadcast without a token does nothing. With a token, FCM_NEW_KEY is written only when it
     * differs, but syncFcmKey runs either way and registers the device again.
     */
    private final BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("tokenReceiver")) {
                String stringExtra = intent.getStringExtra("token");
                if (stringExtra != null) {
                    // Compared first so that an unchanged token is not written back to secure
                    // settings on every delivery.
                    if (!AppUtils.objectsEqual(SecureSettings.getInstance().getConfigValue("FCM_NEW_KEY"), stringExtra)) {
                        SecureSettings.getInstance().setConfigValue("FCM_NEW_KEY", stringExtra);
                    }
                    MainActivity.syncFcmKeyStatic(MainActivity.this);
                }
            }
        }
    };
    /**
     * Shows the offline banner with its label while OfflineStatus is true, and hides it otherwise.
     * A missing extra counts as false, so the banner hides.
     */
    private final BroadcastReceiver offlineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !intent.getAction().equalsIgnoreCase("com.quarivo.connectivityprovider.notification.connectivity.reporting.offline")) {
                return;
            }
            // The null check on the banner below guards against a layout that has no offline
            // banner view.
            boolean booleanExtra = intent.getBooleanExtra("OfflineStatus", false);
            if (MainActivity.getOfflineBannerStatic(MainActivity.this) != null) {
                if (booleanExtra) {
                    MainActivity.getOfflineBannerStatic(MainActivity.this).setVisibility(View.VISIBLE);
                    MainActivity.getOfflineMessageStatic(MainActivity.this).setText(LabelManager.getInstance().getLabel("lblAppOfflineMsg", 9));
                } else {
                    MainActivity.getOfflineBannerStatic(MainActivity.this).setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * Rebuilds the toolbar from the key_title, ra_title, bottom_bar and Hide_Menu extras. The
     * key_title values "hide", "show", "DAP" and "tabshow" act as commands; any other non-null
     * key_title is shown as a centred title. An ra_title sent without key_title goes to the second
     * title view.
     */
    private final BroadcastReceiver toolbarUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equalsIgnoreCase("com.quarivo.mainactivity.updatetoolbar")) {
                    String title = intent.getStringExtra("key_title");
                    // These three fixed titles are swapped for their labels or fixed text before
                    // the command checks, so "Settings" reaches the generic branch already
                    // translated.
                    if (title != null && title.equals("Settings")) {
                        title = LabelManager.getInstance().getLabel("lblSettings", 9);
                    }
                    if (title != null && title.equals("Language")) {
                        title = LabelManager.getInstance().getLabel("lblLanguage", 9);
                    }
                    if (title != null && title.equals("Suggestion")) {
                        title = "Suggested Action Plan";
                    }
                    String raTitle = intent.getStringExtra("ra_title");
                    boolean showBottomBar = intent.getBooleanExtra("bottom_bar", true);
                    // Every delivery first re-enables the avatar and hides the secondary title;
                    // the branches below switch them back as each case needs.
                    MainActivity.this.toolbarAvatar.setEnabled(true);
                    MainActivity.this.toolbarTitle.setVisibility(View.GONE);
                    // The branches are exclusive and tried in order. "hide" and "show" apply only
                    // without ra_title, so a broadcast carrying both extras ends in the generic
                    // branch and shows key_title.
                    if (title != null && title.equalsIgnoreCase("hide") && raTitle == null) {
                        MainActivity.this.toolbarContainer.setVisibility(View.GONE);
                        MainActivity.this.getSupportActionBar().hide();
                    } else if (title != null && title.equalsIgnoreCase("show") && raTitle == null) {
                        MainActivity.this.toolbarContainer.setVisibility(View.VISIBLE);
                        MainActivity.this.logoImage.setVisibility(View.VISIBLE);
                        MainActivity.this.titleLabel.setVisibility(View.GONE);
                        MainActivity.this.toolbarTitle.setVisibility(View.GONE);
                        MainActivity.this.backIcon.setVisibility(View.INVISIBLE);
                        MainActivity.this.toolbarAvatar.setVisibility(View.VISIBLE);
                        MainActivity.this.connectivityIndicator.setVisibility(View.VISIBLE);
                        MainActivity.getDrawerToggleStatic(MainActivity.this).setDrawerIndicatorEnabled(true);
                        MainActivity.this.getSupportActionBar().show();
                    } else if (title == null && raTitle != null) {
                        // ra_title case: the logo and primary title are hidden and the avatar is
                        // disabled. A title over 16 characters drops to 18sp, and on phones gets a
                        // 160 px left margin.
                        MainActivity.this.getSupportActionBar().show();
                        MainActivity.this.toolbarContainer.setVisibility(View.VISIBLE);
                        MainActivity.this.logoImage.setVisibility(View.GONE);
                        MainActivity.this.toolbarTitle.setVisibility(View.VISIBLE);
                        MainActivity.this.backIcon.setVisibility(View.GONE);
                        MainActivity.this.toolbarAvatar.setEnabled(false);
                        MainActivity.this.titleLabel.setVisibility(View.GONE);
                        MainActivity.this.toolbarTitle.setText(raTitle);
                        // Example: a 20-character ra_title gets 18sp, ellipsis and, on a phone,
                        // margin 160; a 10-character one stays at 24sp with its current layout
                        // params.
                        if (raTitle.length() > 16) {
                            MainActivity.this.toolbarTitle.setEllipsize(TextUtils.TruncateAt.END);
                            MainActivity.this.toolbarTitle.setSingleLine(false);
                            MainActivity.this.toolbarTitle.setTextSize(18.0f);
                            if (!MainActivity.this.isTabletModeActive()) {
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                layoutParams.setMargins(160, 0, 0, 0);
                                MainActivity.this.toolbarTitle.setLayoutParams(layoutParams);
                            }
                        } else {
                            MainActivity.this.toolbarTitle.setTextSize(24.0f);
                        }
                    } else if (title != null && title.equalsIgnoreCase("DAP") && raTitle == null) {
                        // DAP only hides the action bar and disables the avatar; the other views
                        // keep the state set by earlier broadcasts.
                        MainActivity.this.getSupportActionBar().hide();
                        MainActivity.this.toolbarAvatar.setEnabled(false);
                    } else if (title != null) {
                        // Generic title: the logo is hidden, titleLabel shows the text and the
                        // drawer is locked. Reached by any non-null key_title not handled above,
                        // including "tabshow".
                        MainActivity.this.getSupportActionBar().show();
                        MainActivity.this.toolbarContainer.setVisibility(View.VISIBLE);
                        MainActivity.this.logoImage.setVisibility(View.GONE);
                        MainActivity.this.toolbarTitle.setVisibility(View.GONE);
                        MainActivity.this.backIcon.setVisibility(View.GONE);
                        MainActivity.this.toolbarAvatar.setEnabled(false);
                        MainActivity.this.titleLabel.setVisibility(View.VISIBLE);
                        MainActivity.this.titleLabel.setText(title);
                        // Phone layout for titles over 16 characters. Over 29 characters, a 70 px
                        // left margin is used; 17 to 29 characters fill the width and are centred.
                        // Example: a 25-character title gets 18sp, margin 0 and centring.
                        if (title.length() > 16) {
                            MainActivity.this.titleLabel.setEllipsize(TextUtils.TruncateAt.END);
                            MainActivity.this.titleLabel.setSingleLine(false);
                            MainActivity.this.titleLabel.setTextSize(18.0f);
                            if (!MainActivity.this.isTabletModeActive()) {
                                if (title.length() > 29) {
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    layoutParams.setMargins(70, 0, 0, 0);
                                    MainActivity.this.titleLabel.setLayoutParams(layoutParams);
                                } else {
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    layoutParams.setMargins(0, 0, 0, 0);
                                    MainActivity.this.titleLabel.setLayoutParams(layoutParams);
                                    MainActivity.this.titleLabel.setGravity(Gravity.CENTER);
                                }
                            }
                        } else {
                            MainActivity.this.titleLabel.setTextSize(24.0f);
                        }
                        // Every generic title ends on a single line, centred; long ones are cut
                        // with the ellipsis set above.
                        MainActivity.this.titleLabel.setSingleLine(true);
                        MainActivity.this.titleLabel.setGravity(Gravity.CENTER);
                        // LOCK_MODE_LOCKED_CLOSED keeps the drawer closed while a titled module screen is
                        // shown.
                        MainActivity.getDrawerLayoutStatic(MainActivity.this).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        // Clearing the up indicator, turning the drawer indicator off, then
                        // calling syncState removes the menu icon while a titled screen is shown.
                        MainActivity.getDrawerToggleStatic(MainActivity.this).setHomeAsUpIndicator(0);
                        MainActivity.getDrawerToggleStatic(MainActivity.this).setDrawerIndicatorEnabled(false);
                        MainActivity.getDrawerToggleStatic(MainActivity.this).syncState();
                    }
                    // "tabshow" has already passed through the generic branch, which showed it as
                    // a title and locked the drawer. This block then hides the toolbar views and
                    // the action bar.
                    if (title != null && title.equalsIgnoreCase("tabshow")) {
                        MainActivity.this.toolbarContainer.setVisibility(View.INVISIBLE);
                        MainActivity.this.logoImage.setVisibility(View.INVISIBLE);
                        MainActivity.this.titleLabel.setVisibility(View.GONE);
                        MainActivity.this.toolbarTitle.setVisibility(View.GONE);
                        MainActivity.this.backIcon.setVisibility(View.INVISIBLE);
                        MainActivity.getDrawerToggleStatic(MainActivity.this).setDrawerIndicatorEnabled(false);
                        MainActivity.this.getSupportActionBar().hide();
                    }
                    // bottom_bar defaults to true, so a broadcast without it makes the bottom bar
                    // visible.
                    if (showBottomBar) {
                        MainActivity.this.bottomBar.setVisibility(View.VISIBLE);
                    } else {
                        MainActivity.this.bottomBar.setVisibility(View.GONE);
                    }
                    // Checked on the raw key_title, because the local title may already hold a
                    // translated label. On tablets, Settings and Language swap the action bar and
                    // bottom bar for the tablet title label.
                    if (PmapApplication.getSharedInstance().isTablet(MainActivity.this) && raTitle == null && ("Settings".equalsIgnoreCase(intent.getStringExtra("key_title")) || "Language".equalsIgnoreCase(intent.getStringExtra("key_title")))) {
                        MainActivity.this.getSupportActionBar().hide();
                        MainActivity.this.tabletTitleLabel.setVisibility(View.VISIBLE);
                        MainActivity.this.toolbarTitle.setVisibility(View.GONE);
                        MainActivity.this.bottomBar.setVisibility(View.GONE);
                    }
                    // Hide_Menu only hides the menu label. showSplitToolbar(true) is what shows it
                    // again.
                    if (intent.getBooleanExtra("Hide_Menu", false)) {
                        MainActivity.getMenuLabelStatic(MainActivity.this).setVisibility(View.GONE);
                    }
                }
            }
        }
    };
    // Asks the outbox for a status check and reschedules itself every 10 seconds.
    Runnable outboxCheckRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Intent intent = new Intent("com.quarivo.outboxmanager.startstatuscheck");
                LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
                Log.v("Outbox", "Send status check request...");
            } finally {
                // The reschedule sits in finally, so the 10-second loop survives a failed send.
                // stopOutboxCheck in onPause ends it, and runOutboxCheck in onResume restarts it
                // with an immediate first run.
                MainActivity.getMainHandlerStatic(MainActivity.this).postDelayed(MainActivity.this.outboxCheckRunnable, 10000L);
            }
        }
    };
    /**
     * Stops openLocations from stacking a second locations screen. A sync broadcast, the locations
     * view closing and loss of connectivity clear it.
     */
    boolean locationChangeInProgress = false;
    private boolean syncInProgress;
    private EmptyListener emptyListener = new EmptyListener() {
    };
    /**
     * Listener kept for screens that register no callbacks of their own; it has no methods.
     */
    public interface EmptyListener {
    }

    /**
     * On the spinner action, the activity finishes. progressDialog is dismissed first only when it
     * exists but is not showing.
     */
    private final BroadcastReceiver spinnerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equalsIgnoreCase("com.quarivo.framework.spinner")) {
                if (MainActivity.getProgressDialogStatic(MainActivity.this) != null && !MainActivity.getProgressDialogStatic(MainActivity.this).isShowing()) {
                    MainActivity.getProgressDialogStatic(MainActivity.this).dismiss();
                }
                MainActivity.this.finish();
            }
        }
    };

    /**
     * Both paths use navigateToFragment, which records a back-stack entry whatever its last
     * argument. Tablets get a TabletContainerFragment marked "CAL" and set the static tablet flag;
     * phones get CalendarFragment with a back arrow.
     */
    private void openCalendar() {
        if (isTabletModeActive()) {
            this.scanTab.setVisibility(View.GONE);
            this.bottomBar.setWeightSum(3.0f);
            BaseFragment fragment = new TabletContainerFragment();
            fragment.enableBackArrow = false;
            fragment.IsNavigatedFrom_Module = "CAL";
            setTabletMode(true);
            navigateToFragment(fragment, "tablet.container.bbs", false);
        } else {
            this.scanTab.setVisibility(View.GONE);
            this.bottomBar.setWeightSum(3.0f);
            BaseFragment fragment = new CalendarFragment();
            fragment.enableBackArrow = true;
            navigateToFragment(fragment, "capa.landing.fragment", false);
        }
    }

    /**
     * Used for the settings item on tablets. It shows SettingsFragment2 under
     * "main.tablet.foundation" and adds that tag to the back stack.
     */
    private void openHome() {
        this.scanTab.setVisibility(View.GONE);
        this.bottomBar.setWeightSum(3.0f);
        replaceFragment(new SettingsFragment2(), "main.tablet.foundation", true);
    }

    /**
     * Opens the incident list in the main container with a back-stack entry;
     * handleNavigationIntent also uses it when a notification has no IMS_Id.
     */
    private void openIncidentList() {
        this.scanTab.setVisibility(View.GONE);
        this.bottomBar.setWeightSum(3.0f);
        replaceFragment(new IncidentListFragment(), "incident.module.list.fragment", true);
    }

    /**
     * The static accessors here take the activity explicitly, so the anonymous receivers and
     * listeners in this class can reach its private fields and methods.
     */
    static TextView getMenuLabelStatic(MainActivity mainActivity) {
        return mainActivity.menuLabel;
    }

    /**
     * Always resets the main container to a MainFragment before opening the incident. Tablets
     * carry the push ids in a container fragment marked "IMS_PUSH". Phones push the incident menu,
     * then the incident list on top with the same ids.
     */
    private void openImsPushIncident(String imsId, String locationId, boolean fromPush, String uid) {
        replaceFragment(new MainFragment(), "Main", true);
        if (PmapApplication.getInstance().isTablet(this)) {
            TabletContainerFragment fragment = new TabletContainerFragment();
            fragment.enableBackArrow = false;
            fragment.syncRequested = fromPush;
            fragment.pushLocationId = locationId;
            fragment.pushIncidentId = imsId;
            fragment.pushUid = uid;
            fragment.IsNavigatedFrom_Module = "IMS_PUSH";
            navigateToFragment(fragment, "incident.module.landing.fragment", false);
        } else {
            this.scanTab.setVisibility(View.GONE);
            this.bottomBar.setWeightSum(3.0f);
            BaseFragment fragment = new IncidentMenuFragment();
            Log.v("TAG", "IMS");
            fragment.enableBackArrow = true;
            navigateToFragment(fragment, "incident.module.landing.fragment", false);
            // The list's syncOnResume copies fromPush, which is true only on the online path of
            // handleNavigationIntent. Opening a locally stored report offline therefore skips the
            // sync.
            IncidentListFragment list = new IncidentListFragment();
            list.pushIncidentId = imsId;
            list.enableBackArrow = true;
            list.pushLocationId = locationId;
            list.pushIncidentUid = uid;
            list.syncOnResume = fromPush;
            replaceFragment(list, "incident.module.list.fragment", true);
        }
    }

    static ActionBarDrawerToggle getDrawerToggleStatic(MainActivity mainActivity) {
        return mainActivity.drawerToggle;
    }

    /**
     * Opens the LMS session list with a back arrow and a back-stack entry in the main container.
     */
    private void openLmsSessions() {
        this.scanTab.setVisibility(View.GONE);
        this.bottomBar.setWeightSum(3.0f);
        BaseFragment fragment = new ViewSessionsListFragment();
        fragment.enableBackArrow = true;
        replaceFragment(fragment, "lms.view.sessions.list.fragment", true);
    }

    static DrawerLayout getDrawerLayoutStatic(MainActivity mainActivity) {
        return mainActivity.drawerLayout;
    }

    static Handler getMainHandlerStatic(MainActivity mainActivity) {
        return mainActivity.mainHandler;
    }

    public static void setDapList(ArrayList arrayList) {
        dapList = arrayList;
    }

    static Dialog getProgressDialogStatic(MainActivity mainActivity) {
        return mainActivity.progressDialog;
    }

    /**
     * Opens locations only when no DAP screen is visible, LocationResetManager reports zero active
     * operations and no location change is under way. It then sets locationChangeInProgress so
     * repeated taps do not stack screens. Otherwise a toast explains why: the DAP case first, then
     * sync for both other causes.
     */
    private void openLocations() {
        this.scanTab.setVisibility(View.GONE);
        this.bottomBar.setWeightSum(3.0f);
        if (!isDapShown() && LocationResetManager.Companion.getInstance().getActiveOps().get() == 0 && !this.locationChangeInProgress) {
            LocationResetManager.Companion.getInstance().getActiveOps().get();
            this.locationChangeInProgress = true;
            replaceFragment(new LocationsFragment(), "Locations", true);
        } else if (isDapShown()) {
            Toast.makeText(this, "Cant change location ", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Sync in progress", Toast.LENGTH_SHORT).show();
        }
    }

    static LinearLayout getOfflineBannerStatic(MainActivity mainActivity) {
        return mainActivity.offlineBanner;
    }

    /**
     * Builds the MainFragment that decides where to go once it loads. The back stack is emptied
     * first. On a normal launch, each feature switch in SecureSettings equal to "YES" refreshes
     * labels and copies its intent extras into flags. The IMS push check runs even on restart, and
     * consumes its switch by writing "NO".
     */
    private void handleIntentNavigation(boolean isRestart) {
        MainFragment mainFragment = new MainFragment(this.scanTab);
        try {
            FragmentManager fm = getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();
            // The count is read once, and popBackStack is asynchronous, so exactly count pops are
            // queued and all run before the later replace commits.
            for (int i = 0; i < count; i++) {
                fm.popBackStack();
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
        // Home-tab restarts pass true, so the launch deep links are not replayed each time home is
        // tapped.
        if (!isRestart) {
            if (SecureSettings.getInstance().getKeyValue("ISAvailableDAPNavigation") != null && SecureSettings.getInstance().getKeyValue("ISAvailableDAPNavigation").equals("YES")) {
                LabelManager.getInstance().refresh(false);
                LabelManager.getInstance().forceRefresh();
                if (getIntent().getStringExtra("DAP") != null && getIntent().getStringExtra("DAP").equals("YES")) {
                    mainFragment.navigateOnStart = true;
                    mainFragment.loadingVisible = true;
                } else if (getIntent().getStringExtra("DAPSummeryFromLogin") != null && getIntent().getStringExtra("DAPSummeryFromLogin").equals("YES")) {
                    mainFragment.navigateToHome = true;
                }
            }
            if (SecureSettings.getInstance().getKeyValue("ISAvailableCAPANavigation") != null && SecureSettings.getInstance().getKeyValue("ISAvailableCAPANavigation").equals("YES")) {
                LabelManager.getInstance().refresh(false);
                LabelManager.getInstance().forceRefresh();
                if (getIntent().getStringExtra("CAL") != null && getIntent().getStringExtra("CAL").equals("YES")) {
                    mainFragment.capaNavigation = true;
                }
            }
            if (SecureSettings.getInstance().getKeyValue("ISAvailableCreateNearMissNavigation") != null && SecureSettings.getInstance().getKeyValue("ISAvailableCreateNearMissNavigation").equals("YES")) {
                LabelManager.getInstance().refresh(false);
                LabelManager.getInstance().forceRefresh();
                if (getIntent().getStringExtra("CREATENEARMISS") != null && getIntent().getStringExtra("CREATENEARMISS").equals("YES")) {
                    mainFragment.awaitingQrNavigation = true;
                } else if (getIntent().getStringExtra("REPORTINCIDENT") != null && getIntent().getStringExtra("REPORTINCIDENT").equals("YES")) {
                    mainFragment.qrCodeNavigation = true;
                    // REPORTINCIDENT_null turns the QR incident route into the pending-navigation
                    // route: qrCodeNavigation ends false and pendingNavigation true.
                    if (getIntent().getStringExtra("REPORTINCIDENT_null") != null && getIntent().getStringExtra("REPORTINCIDENT_null").equals("YES")) {
                        mainFragment.qrCodeNavigation = false;
                        mainFragment.pendingNavigation = true;
                    }
                }
            }
            if (SecureSettings.getInstance().getKeyValue("ISAvailableLMSNavigation") != null && SecureSettings.getInstance().getKeyValue("ISAvailableLMSNavigation").equals("YES")) {
                LabelManager.getInstance().refresh(false);
                LabelManager.getInstance().forceRefresh();
                if (getIntent().getStringExtra("LMSFromLogin") != null && getIntent().getStringExtra("LMSFromLogin").equals("YES")) {
                    mainFragment.lmsNavigation = true;
                }
            }
            // Unlike the other switches, the create-audit switch alone sets createAuditPending,
            // without checking any intent extra.
            if (SecureSettings.getInstance().getKeyValue("ISAvailableCreateAuditNavigation") != null && SecureSettings.getInstance().getKeyValue("ISAvailableCreateAuditNavigation").equals("YES")) {
                LabelManager.getInstance().refresh(false);
                LabelManager.getInstance().forceRefresh();
                mainFragment.createAuditPending = true;
            }
            if (SecureSettings.getInstance().getKeyValue("ISAvailableAuditQuestionnireNavigation") != null && SecureSettings.getInstance().getKeyValue("ISAvailableAuditQuestionnireNavigation").equals("YES")) {
                LabelManager.getInstance().refresh(false);
                LabelManager.getInstance().forceRefresh();
                if (getIntent().getStringExtra("NavigatetoQuestionnaire") != null && getIntent().getStringExtra("NavigatetoQuestionnaire").equals("YES")) {
                    mainFragment.auditListDone = true;
                }
            }
        }
        // All three extras and the switch are required; if any is missing, imsNavigation stays
        // false. Writing "NO" afterwards means a second launch with the same extras is not routed
        // again.
        if (getIntent() != null && getIntent().getStringExtra("IMS_Id") != null && getIntent().getStringExtra("LocationId") != null && getIntent().getStringExtra("Uid") != null && SecureSettings.getInstance().getKeyValue("NavigationIMSPushNotification") != null && SecureSettings.getInstance().getKeyValue("NavigationIMSPushNotification").equals("YES")) {
            LabelManager.getInstance().refresh(false);
            LabelManager.getInstance().forceRefresh();
            mainFragment.imsNavigation = true;
            mainFragment.pushStatus = getIntent().getStringExtra("IMS_Id");
            mainFragment.pushFormId = getIntent().getStringExtra("LocationId");
            mainFragment.pushIncidentId = getIntent().getStringExtra("Uid");
            SecureSettings.getInstance().setKeyValue("NavigationIMSPushNotification", "NO");
        }
        this.scanTab.setVisibility(View.GONE);
        this.bottomBar.setWeightSum(3.0f);
        replaceFragment(mainFragment, "Main", true);
    }

    static TextView getOfflineMessageStatic(MainActivity mainActivity) {
        return mainActivity.offlineMessage;
    }

    /**
     * Example: updateModuleMenuItem(navAudit, 11) hides the audit item until module 11 is synced,
     * then shows it titled with the module's name in the app typeface. An id absent from the menu
     * is ignored.
     */
    private void updateModuleMenuItem(Integer menuId, Integer moduleId) {
        MenuItem item = this.navMenu.findItem(menuId);
        if (item != null) {
            ModuleEntity entity = ModuleSyncManager.getInstance().getModuleById((long) moduleId.intValue());
            if (entity != null) {
                SpannableString string = new SpannableString(entity.Name);
                string.setSpan(new StyledTypefaceSpan("", this.appTypeface), 0, string.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                item.setVisible(true);
                item.setTitle(string);
                return;
            }
            item.setVisible(false);
        }
    }

    static TextView getSyncMessageStatic(MainActivity mainActivity) {
        return mainActivity.syncMessage;
    }

    /**
     * doInBackground only posts checkModules to delayHandler, which was created on the main
     * thread, so the check runs on the main thread about a second later. An empty list refreshes
     * the loading state, tabs, location and menu. A null list schedules another check, so polling
     * continues every second until the list exists.
     */
    private void waitForModuleList() {
        new AsyncTask<Void, Void, Void>() {
            private void checkModules() {
                // A non-empty list matches neither branch, and the polling stops.
                if (ModuleSyncManager.getInstance().getAllModules() != null && ModuleSyncManager.getInstance().getAllModules().size() <= 0) {
                    LocationResetManager.Companion.getInstance().enableLoading();
                    MainActivity.refreshMenuTabsStatic(MainActivity.this);
                    MainActivity.loadLocationStatic(MainActivity.this);
                    MainActivity.this.supportInvalidateOptionsMenu();
                } else if (ModuleSyncManager.getInstance().getAllModules() == null) {
                    MainActivity.startDataPolling(MainActivity.this);
                }
            }

            @Override
            protected Void doInBackground(Void... voidArr) {
                // Posting rather than calling directly moves the work off the pool thread and
                // delays it by 1000 ms.
                MainActivity.getDelayHandlerStatic(MainActivity.this).postDelayed(() -> checkModules(), 1000L);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Both paths set the title to the lblSettings label for labelId. While the current title still
     * starts with "Setting", the settings action view and content description are added too.
     */
    private void updateSettingsMenuItem(int menuId, int labelId) {
        MenuItem item = this.navMenu.findItem(menuId);
        if (item.getTitle().toString().startsWith("Setting")) {
            item.setActionView(LayoutIds.settingsActionView);
            item.setContentDescription("Settings");
            item.setTitle(LabelManager.getInstance().getLabel("lblSettings", Integer.valueOf(labelId)));
            return;
        }
        item.setTitle(LabelManager.getInstance().getLabel("lblSettings", Integer.valueOf(labelId)));
    }

    static Handler getDelayHandlerStatic(MainActivity mainActivity) {
        return mainActivity.delayHandler;
    }

    /**
     * Both availability checks below ask whether a synced module with that id exists; a null from
     * the module store means the feature is not present.
     */
    private boolean isModuleAvailable(int moduleId) {
        return ModuleSyncManager.getInstance().getModuleById((long) moduleId) != null;
    }

    public static void setCapaList(ArrayList list) {
        capaItems = list;
    }

    static void setShowingHomeTabStatic(MainActivity activity, boolean value) {
        activity.showingHomeTab = value;
    }

    private boolean isModuleEnabled(int moduleId) {
        return ModuleSyncManager.getInstance().getModuleById((long) moduleId) != null;
    }

    /**
     * Before the scanner opens, the bottom bar is hidden, the avatar is disabled, the end drawer
     * is locked shut, the indicators are removed and the start drawer is closed. The scanner then
     * replaces the main container with a back-stack entry.
     */
    private void openBarcodeScanner() {
        BarcodeFragment fragment = new BarcodeFragment();
        hideBottomBar();
        this.toolbarAvatar.setEnabled(false);
        // The lock applies only to the end-side drawer; the start drawer is closed by closeDrawer
        // below.
        this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        this.drawerToggle.setHomeAsUpIndicator(0);
        this.drawerToggle.setDrawerIndicatorEnabled(false);
        this.drawerToggle.syncState();
        closeDrawer();
        replaceFragment(fragment, "barcode.fragment", true);
    }

    static void forwardNavigationIntent(MainActivity activity, Intent intent) {
        activity.handleNavigationIntent(intent);
    }

    static void startDataPolling(MainActivity activity) {
        activity.waitForModuleList();
    }

    /**
     * Flag 1 is POP_BACK_STACK_INCLUSIVE, so popping to the first entry's id removes that entry
     * and everything above it, emptying the stack. An empty stack is left as is.
     */
    private void popTopFragment() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(fm.getBackStackEntryAt(0).getId(), 1);
        }
    }

    private void openSettings() {
        replaceFragment(new SettingsFragment(), "settings.fragment", true);
    }

    static void popFragmentStack(MainActivity activity) {
        activity.popTopFragment();
    }

    static Bitmap decodeAvatarStatic(MainActivity activity, InputStream inputStream) throws IOException {
        return activity.scaleAvatar(inputStream);
    }

    private void openWellness() {
        this.scanTab.setVisibility(View.GONE);
        this.bottomBar.setWeightSum(3.0f);
        navigateToFragment(new WellnessListFragment(), "wellness.list.fragment", false);
    }

    static boolean isDapShownStatic(MainActivity mainActivity) {
        return mainActivity.isDapShown();
    }

    /**
     * The setting is written only when absent, so the default is true and a stored false is kept.
     * ensureGallerySetting below follows the same rule.
     */
    private void ensureImageCompressionSetting() {
        if (SecureSettings.getInstance().getConfigValue("IMAGE_COMPRESSION") == null) {
            SecureSettings.getInstance().setConfigFlag("IMAGE_COMPRESSION", true);
        }
    }

    static void syncFcmKeyStatic(MainActivity activity) {
        activity.syncFcmKey();
    }

    private void ensureGallerySetting() {
        if (SecureSettings.getInstance().getConfigValue("GALLERY") == null) {
            SecureSettings.getInstance().setConfigFlag("GALLERY", true);
        }
    }

    static void launchImagePickerStatic(MainActivity activity) {
        activity.launchImagePicker();
    }

    public static ArrayList getDapList() {
        return dapList;
    }

    static void openCalendarStatic(MainActivity activity) {
        activity.openCalendar();
    }

    static void openLocationsStatic(MainActivity mainActivity) {
        mainActivity.openLocations();
    }

    public static ArrayList getCapaList() {
        return capaItems;
    }

    /**
     * After a back press, every attached ImageEditorFragment gets handleBackPress, whichever
     * screen was popped.
     */
    private void refreshFragmentsOnBack() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ImageEditorFragment) {
                ((ImageEditorFragment) fragment).handleBackPress();
            }
        }
    }

    static void handleIntentStatic(MainActivity activity, boolean isRestart) {
        activity.handleIntentNavigation(isRestart);
    }

    private IncidentReportEntity findIncidentReport(String uid) {
        return IncidentDataManager.getInstance().getIncidentReport(uid);
    }

    // Shows the calendar tab when module 6 exists and the scan tab when module 75 exists and scanning is enabled.
    private void refreshMenuTabs() {
        // Without module 6 the calendar tab is hidden, so the bar holds home, location and
        // possibly scan: weight 2, or 3 with scan. Scan appears only if module 75 exists and
        // MainFragment.scanEnabled is set.
        if (!isModuleAvailable(6)) {
            this.hasScannerTab = false;
            this.calendarTab.setVisibility(View.GONE);
            if (!isModuleEnabled(75)) {
                this.scanTab.setVisibility(View.GONE);
                this.bottomBar.setWeightSum(2.0f);
            } else if (MainFragment.scanEnabled) {
                this.showingHomeTab = true;
                this.scanTab.setVisibility(View.VISIBLE);
                this.bottomBar.setWeightSum(3.0f);
            } else {
                this.scanTab.setVisibility(View.GONE);
                this.bottomBar.setWeightSum(2.0f);
            }
            this.calendarTab.setClickable(false);
            return;
        }
        // With module 6 the calendar tab shows. Example: modules 6 and 75 synced and scanEnabled
        // true gives four visible tabs and a weight sum of 4.
        this.hasScannerTab = true;
        if (!isModuleEnabled(75)) {
            this.scanTab.setVisibility(View.GONE);
            this.bottomBar.setWeightSum(3.0f);
        } else if (MainFragment.scanEnabled) {
            this.showingHomeTab = true;
            this.scanTab.setVisibility(View.VISIBLE);
            this.bottomBar.setWeightSum(4.0f);
        } else {
            this.scanTab.setVisibility(View.GONE);
            this.bottomBar.setWeightSum(3.0f);
        }
        this.calendarTab.setVisibility(View.VISIBLE);
        this.calendarTab.setClickable(true);
        // When module 75 is missing the scan label comes from lblScan; otherwise DapTextResolver,
        // fetched from Koin on each call, resolves "Scan".
        String tabText = !isModuleEnabled(75) ? LabelManager.getInstance().getLabel("lblScan", Integer.valueOf(9)) : ((DapTextResolver) KoinJavaComponent.inject(DapTextResolver.class).getValue()).resolveText("Scan");
        this.calendarLabel.setText(LabelManager.getInstance().getLabel("lblCalendar", Integer.valueOf(6)));
        this.scanLabel.setText(tabText);
    }

    static void openBarcodeScannerStatic(MainActivity activity) {
        activity.openBarcodeScanner();
    }

    /**
     * The whole stream is decoded into memory and then closed by this method, so callers must not
     * reuse it.
     */
    private Bitmap scaleAvatar(InputStream inputStream) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        inputStream.close();
        // The avatar is forced to a square 48 dp wide in pixels, whatever the source's shape.
        // Example: at density 3.0 the result is 144 by 144.
        int size = (int) DensityUtils.dpToPx(48.0f);
        return Bitmap.createScaledBitmap(bitmap, size, size, true);
    }

    static void refreshMenuTabsStatic(MainActivity activity) {
        activity.refreshMenuTabs();
    }

    /**
     * Each call makes a single-use thread. shutdown lets the queued fetch finish and then releases
     * the thread. fetchCurrentLocation calls back here to retry, so every retry runs on a fresh
     * executor.
     */
    private void loadLocation() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> fetchCurrentLocation());
        executor.shutdown();
    }

    static void loadLocationStatic(MainActivity activity) {
        activity.loadLocation();
    }

    /**
     * A status of 0 means services are available. Any other status shows Google Play services' own
     * error dialog with request code 9001 and returns false.
     */
    private boolean checkPlayServices() {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext()) != 0) {
            GoogleApiAvailability.getInstance().getErrorDialog(this, GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext()), 9001).show();
            return false;
        }
        return true;
    }

    /**
     * Maps drawer items to module ids: CAPA 6, audit 11, BBS 21, wellness 27, incident 15. The
     * settings header uses labels from group 9.
     */
    private void updateMenuTitles() {
        updateModuleMenuItem(ResourceIds.navCapa, 6);
        updateModuleMenuItem(ResourceIds.navAudit, 11);
        updateModuleMenuItem(ResourceIds.navBbs, 21);
        updateModuleMenuItem(ResourceIds.navWellness, 27);
        updateModuleMenuItem(ResourceIds.navIncident, 15);
        updateSettingsMenuItem(ResourceIds.navSettingsHeader, 9);
    }

    static void updateMenuTitlesStatic(MainActivity activity) {
        activity.updateMenuTitles();
    }

    /**
     * Both indicators, the toolbar one and the drawer-header one, are set together with matching
     * content descriptions for accessibility.
     */
    private void updateConnectivityIndicator() {
        boolean online = HttpClient.getInstance().isOnline();
        LabelManager.getInstance();
        this.connectivityIndicator.setBackgroundResource(online ? DrawableRes.bgOnline : DrawableRes.bgOffline);
        this.navConnectivityIndicator.setBackgroundResource(online ? DrawableRes.bgOnline : DrawableRes.bgOffline);
        this.navConnectivityIndicator.setContentDescription(online ? "Online" : "Offline");
        this.connectivityIndicator.setContentDescription(online ? "Online" : "Offline");
        // Going offline also clears locationChangeInProgress and hides the sync banner, so
        // openLocations is not left blocked by a sync that cannot finish.
        if (!online) {
            this.locationChangeInProgress = false;
            this.syncBanner.setVisibility(View.GONE);
        }
    }

    static void updateConnectivityIndicatorStatic(MainActivity activity) {
        activity.updateConnectivityIndicator();
    }

    private void hideBottomBar() {
        this.bottomBar.setVisibility(View.GONE);
    }

    /**
     * When the current user or their picture is null, an exception is thrown before either avatar
     * changes and is only printed. onCreate falls back to the default avatar in that case.
     */
    private void loadUserPicture() {
        try {
            UserEntity entity = SecurityProvider.getInstance().getCurrentUser();
            this.userId = String.valueOf(entity.Id);
            byte[] bytes = Base64.decode(entity.Picture, 0);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (entity.Picture != null) {
                this.navAvatar.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                this.toolbarAvatar.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void loadUserPictureStatic(MainActivity activity) {
        activity.loadUserPicture();
    }

    /**
     * The isAuditShown, isIncidentShown, isBbsShown and isWellnessShown checks also hide the scan
     * tab and set a weight sum of 3, so calling them changes the bar as a side effect.
     */
    private boolean isAuditShown() {
        this.scanTab.setVisibility(View.GONE);
        this.bottomBar.setWeightSum(3.0f);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("audit.module.list.fragment");
        return fragment != null && fragment.isVisible();
    }

    /**
     * Has no side effects, unlike the module checks around it. openLocations and
     * syncStatusReceiver use it to refuse a location change while a DAP screen is visible.
     */
    private boolean isDapShown() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("dap.fragment");
        return fragment != null && fragment.isVisible();
    }

    private boolean isIncidentShown() {
        this.scanTab.setVisibility(View.GONE);
        this.bottomBar.setWeightSum(3.0f);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("incident.module.list.fragment");
        return fragment != null && fragment.isVisible();
    }

    private boolean isBbsShown() {
        this.scanTab.setVisibility(View.GONE);
        this.bottomBar.setWeightSum(3.0f);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("bbs.list.fragment");
        return fragment != null && fragment.isVisible();
    }

    private boolean isProtocolSearchShown() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("protocol.search.fragment");
        return fragment != null && fragment.isVisible();
    }

    private boolean isWellnessShown() {
        this.scanTab.setVisibility(View.GONE);
        this.bottomBar.setWeightSum(3.0f);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("wellness.list.fragment");
        return fragment != null && fragment.isVisible();
    }

    /**
     * Runs on a background thread from onStop and resets the LMS, DAP and CAPA switches, so a
     * later resume does not replay them. onDestroy resets a longer list.
     */
    private static void clearNavigationFlags() {
        SecureSettings.getInstance().setKeyValue("ISAvailableLMSNavigation", "NO");
        SecureSettings.getInstance().setKeyValue("ISAvailableDAPNavigation", "NO");
        SecureSettings.getInstance().setKeyValue("ISAvailableCAPANavigation", "NO");
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Both the drawer header and the location tab show the location code.
     */
    private void showLocationCode(LocationEntity entity) {
        this.locationCodeLabel.setText(entity.Code);
        this.locationLabel.setText(entity.Code);
    }

    private void showLocationLoading() {
        this.locationCodeLabel.setText("Loading...");
        this.locationLabel.setText("Loading...");
    }

    // Retries on a new background thread until a current location is available.
    private void fetchCurrentLocation() {
        try {
            // With no current location, "Loading..." is shown and a new attempt starts at once. An
            // exception ends the retry chain, leaving the last text shown.
            LocationEntity entity = LocationManager.getInstance().getCurrentLocation();
            if (entity != null) {
                runOnUiThread(() -> showLocationCode(entity));
            } else {
                runOnUiThread(() -> showLocationLoading());
                loadLocation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * FCM_NEW_KEY is copied into FCM_KEY only when it is set and differs. registerDevice then
     * always runs with FCM_KEY, even if that is still null.
     */
    private void syncFcmKey() {
        // Called from onCreate when a user is signed in and from tokenReceiver, so the device is
        // registered again on each launch as well as on each token delivery.
        if (!AppUtils.objectsEqual(SecureSettings.getInstance().getConfigValue("FCM_KEY"), SecureSettings.getInstance().getConfigValue("FCM_NEW_KEY")) && SecureSettings.getInstance().getConfigValue("FCM_NEW_KEY") != null) {
            SecureSettings.getInstance().setConfigValue("FCM_KEY", SecureSettings.getInstance().getConfigValue("FCM_NEW_KEY"));
        }
        SecurityProvider.getInstance().registerDevice(SecureSettings.getInstance().getConfigValue("FCM_KEY"));
    }

    /**
     * Returns false when the fragment manager kept no fragment under the saved tag, leaving the
     * container to handleIntentNavigation.
     */
    private boolean restoreFragment(FragmentManager fm, String tag) {
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null) {
            fm.beginTransaction().replace(ResourceIds.fragmentContainer, fragment, tag).commit();
            return true;
        }
        return false;
    }

    /**
     * Request code 1 is the one onActivityResult treats as a chosen avatar image. The
     * startActivityForResult override below replaces a null intent with an empty one.
     */
    private void launchImagePicker() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("image/*");
        startActivityForResult(intent, 1);
    }

    private void openAudit() {
        this.scanTab.setVisibility(View.GONE);
        this.bottomBar.setWeightSum(3.0f);
        navigateToFragment(new AuditMenuFragment(), "audit.module.landing.fragment", false);
    }

    private void openBbs() {
        this.scanTab.setVisibility(View.GONE);
        this.bottomBar.setWeightSum(3.0f);
        navigateToFragment(new HomeFragment(), "bbs.landing.fragment", false);
    }

    /**
     * When the incident module exists and the device is online, the back stack is cleared and
     * either the pushed incident or the incident list opens. Offline, only a report already stored
     * under Uid is opened, without sync. Otherwise the offline dialog appears. Without the
     * incident module, the push only switches location.
     */
    private void handleNavigationIntent(Intent intent) {
        if (IncidentDataManager.getInstance().isIncidentModuleAvailable()) {
            if (HttpClient.getInstance().isNetworkAvailable()) {
                String imsId = intent.getStringExtra("IMS_Id");
                clearBackStack();
                if (imsId != null) {
                    try {
                        openImsPushIncident(imsId, intent.getStringExtra("LocationId"), true, intent.getStringExtra("Uid"));
                    } catch (Exception e) {
                        Log.e("MainActivity", e.toString());
                    }
                } else {
                    openIncidentList();
                }
            } else if (intent != null && intent.getStringExtra("Uid") != null && findIncidentReport(intent.getStringExtra("Uid")) != null) {
                // fromPush is false here, so the opened list does not sync on resume.
                openImsPushIncident(intent.getStringExtra("IMS_Id"), intent.getStringExtra("LocationId"), false, intent.getStringExtra("Uid"));
            } else {
                showOfflineDialog();
            }
        } else {
            // An open progress dialog is dismissed before changeLocation may show the permission
            // dialog.
            Dialog dialog = this.progressDialog;
            if (dialog != null && dialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            changeLocation(intent.getStringExtra("LocationId"));
        }
    }

    /**
     * Opens action items on their own, with the default filter and a back arrow, as a back-stack
     * entry in the main container.
     */
    private void openCapaList() {
        this.scanTab.setVisibility(View.GONE);
        this.bottomBar.setWeightSum(3.0f);
        ActionItemsFragment fragment = new ActionItemsFragment();
        fragment.standAlone = true;
        fragment.sourceModule = ActionItemFilters.DEFAULT_FILTER;
        fragment.enableBackArrow = true;
        replaceFragment(fragment, "capa.list.fragment", true);
    }

    /**
     * On tablets the toolbar and both banners are widened to the full screen width in pixels.
     * Phones only hide the menu label.
     */
    public void showFullWidthToolbar() {
        if (PmapApplication.getSharedInstance().isTablet(this)) {
            this.menuLabel.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = this.toolbar.getLayoutParams();
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            layoutParams.width = width;
            this.toolbar.setLayoutParams(layoutParams);
            this.offlineBanner.getLayoutParams().width = width;
            this.syncBanner.getLayoutParams().width = width;
        } else {
            this.menuLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Example: on a 1600 px wide tablet, the toolbar and banners become 1040 px, leaving room for
     * the menu label. Phones ignore the call.
     */
    public void showSplitToolbar(boolean show) {
        if (PmapApplication.getSharedInstance().isTablet(this)) {
            if (show) {
                this.menuLabel.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = this.toolbar.getLayoutParams();
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // The width is 65% of the screen's pixel width, truncated to an int.
                int width = (int) (metrics.widthPixels * 65.0f / 100.0f);
                layoutParams.width = width;
                this.toolbar.setLayoutParams(layoutParams);
                this.offlineBanner.getLayoutParams().width = width;
                this.syncBanner.getLayoutParams().width = width;
                this.toolbar.setVisibility(View.VISIBLE);
                this.tabletTitleLabel.setVisibility(View.VISIBLE);
            } else {
                this.menuLabel.setVisibility(View.GONE);
                this.tabletTitleLabel.setVisibility(View.GONE);
            }
        }
    }

    public void setCurrentTitle(String title) {
        currentTitle = title;
    }

    /**
     * Resets the bar to weight 3 without scan (weight 2 and no calendar when module 6 is absent).
     * Then it replaces the main container with animations and records tag in currentFragmentTag.
     */
    public void navigateToFragment(BaseFragment fragment, String tag, boolean addNullToBackStack) {
        this.scanTab.setVisibility(View.GONE);
        this.bottomBar.setWeightSum(3.0f);
        if (!this.hasScannerTab) {
            this.calendarTab.setVisibility(View.GONE);
            this.bottomBar.setWeightSum(2.0f);
        }
        this.backStackPending = false;
        this.toolbar.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(AnimationIds.fragmentEnter, AnimationIds.fragmentExit, AnimationIds.fragmentPopEnter, AnimationIds.fragmentPopExit);
        // addToBackStack(tag) runs on every call, so each navigation adds one back-stack entry. A
        // further addToBackStack(null) only renames that same entry to null.
        transaction.addToBackStack(tag);
        FragmentTransaction replaced = transaction.replace(ResourceIds.fragmentContainer, fragment, tag);
        if (addNullToBackStack) {
            replaced = replaced.addToBackStack(null);
        }
        // 4097 is FragmentTransaction.TRANSIT_FRAGMENT_OPEN.
        replaced.setTransition(4097);
        // commitAllowingStateLoss lets receivers navigate after onSaveInstanceState without
        // throwing; such a transaction may be missing after the activity is restored.
        replaced.commitAllowingStateLoss();
        this.currentFragmentTag = tag;
        Log.v("TAG", tag);
    }

    public void setPreviousTitle(String title) {
        previousTitle = title;
    }

    /**
     * Places the fragment in the detail container. Both branches add one entry named tag; a true
     * flag only repeats the same call. The toolbar is hidden only for "language.fragment". The
     * avatar and connectivity dot are hidden and homeTabVisible is cleared.
     */
    public void showInDetailPane(BaseFragment fragment, String tag, boolean addToBackStack) {
        this.backStackPending = false;
        this.scanTab.setVisibility(View.GONE);
        this.bottomBar.setWeightSum(3.0f);
        if (!tag.equalsIgnoreCase("language.fragment")) {
            this.toolbar.setVisibility(View.VISIBLE);
            fragment.setToolbar(this.toolbar);
        } else {
            this.toolbar.setVisibility(View.GONE);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(AnimationIds.fragmentEnter, AnimationIds.fragmentExit, AnimationIds.fragmentPopEnter, AnimationIds.fragmentPopExit);
        FragmentTransaction replaced = transaction.replace(ResourceIds.detailContainer, fragment, tag);
        replaced.addToBackStack(tag);
        if (addToBackStack) {
            replaced = replaced.addToBackStack(tag);
        }
        replaced.setTransition(4097);
        replaced.commitAllowingStateLoss();
        // currentFragmentTag changes only for an empty tag, so the main container's saved tag
        // normally survives a detail-pane change.
        if (tag.equalsIgnoreCase("")) {
            this.currentFragmentTag = tag;
        }
        this.toolbarAvatar.setVisibility(View.GONE);
        this.connectivityIndicator.setVisibility(View.GONE);
        homeTabVisible = false;
    }

    public void setBackNavigationPending(boolean value) {
        backNavigationPending = value;
    }

    /**
     * Replaces the main container, adding tag to the back stack only when asked, and records it
     * for restore. homeTabVisible becomes false, so selectHomeTabIcon then uses the smaller weight
     * sum.
     */
    public void replaceFragment(BaseFragment fragment, String tag, boolean addToBackStack) {
        this.backStackPending = false;
        fragment.setToolbar(this.toolbar);
        this.toolbar.setVisibility(View.VISIBLE);
        this.scanTab.setVisibility(View.GONE);
        this.bottomBar.setWeightSum(3.0f);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(AnimationIds.fragmentEnter, AnimationIds.fragmentExit, AnimationIds.fragmentPopEnter, AnimationIds.fragmentPopExit);
        transaction.replace(ResourceIds.fragmentContainer, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.setTransition(4097);
        transaction.commitAllowingStateLoss();
        // The toolbar is shown before the commit and then hidden for these three tags, whose
        // screens draw their own header.
        if (tag.equalsIgnoreCase("settings.fragment") || tag.equalsIgnoreCase("language.fragment") || tag.equalsIgnoreCase("Main")) {
            this.toolbar.setVisibility(View.GONE);
        }
        homeTabVisible = false;
        this.currentFragmentTag = tag;
    }

    public void setTabletMode(boolean value) {
        tabletModeActive = value;
    }

    public void setBackNavigationActive(boolean value) {
        backNavigationActive = value;
    }

    public void setCapaFlowActive(boolean value) {
        capaFlowActive = value;
    }

    public void setLocationChangeAllowed(boolean value) {
        locationChangeAllowed = value;
    }

    /**
     * Same as navigateToFragment, but it targets the secondary container and leaves the bar and
     * currentFragmentTag alone except for an empty tag.
     */
    public void replaceInSecondaryContainer(BaseFragment fragment, String tag, boolean addNullToBackStack) {
        this.backStackPending = false;
        fragment.setToolbar(this.toolbar);
        this.toolbar.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(AnimationIds.fragmentEnter, AnimationIds.fragmentExit, AnimationIds.fragmentPopEnter, AnimationIds.fragmentPopExit);
        transaction.addToBackStack(tag);
        FragmentTransaction replaced = transaction.replace(ResourceIds.secondaryContainer, fragment, tag);
        if (addNullToBackStack) {
            replaced = replaced.addToBackStack(null);
        }
        replaced.setTransition(4097);
        replaced.commitAllowingStateLoss();
        if (tag.equalsIgnoreCase("")) {
            this.currentFragmentTag = tag;
        }
    }

    public void setImsFlowActive(boolean value) {
        imsFlowActive = value;
    }

    public void setDapFlowActive(boolean value) {
        dapFlowActive = value;
    }

    public void setDapItems(ArrayList list) {
        dapItems = list;
    }

    public void setLocationItems(ArrayList list) {
        locationItems = list;
    }

    /**
     * Reads the device form factor from the application. isTabletModeEnabled instead returns the
     * static flag written by setTabletMode, and the two can disagree.
     */
    public boolean isTabletModeActive() {
        return PmapApplication.getSharedInstance().isTablet(this);
    }

    public void setNavigationData(String navigationData) {
        this.navigationData = navigationData;
    }

    /**
     * Blanks both stored session tokens, then finishes. onActivityResult calls it for request
     * 100001 unless an error came back.
     */
    void clearOktaSession() {
        SecureSettings.getInstance().setConfigValue("oktaToken", "");
        SecureSettings.getInstance().setConfigValue("oktaEndSessionToken", "");
        finish();
    }

    public void setBackStackPending(boolean backStackPending) {
        this.backStackPending = backStackPending;
    }

    /**
     * 8388611 is Gravity.START, the side the navigation drawer opens from.
     */
    public void closeDrawer() {
        if (this.drawerLayout.isDrawerOpen(8388611)) {
            this.drawerLayout.closeDrawer(8388611);
        }
    }

    public void showOfflineDialog() {
        Dialog dialog = this.progressDialog;
        if (dialog != null && dialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String okLabel = LabelManager.getInstance().getLabel("lblOk", 9);
        builder.setMessage(LabelManager.getInstance().getLabel("lblOffline", Integer.valueOf(9)));
        builder.setNeutralButton(okLabel, (dialogInterface, which) -> dismissDialog(dialogInterface, which));
        // The dialog cannot be cancelled by back or outside touch; only its OK button closes it.
        builder.setCancelable(false);
        Dialog offlineDialog = builder.create();
        if (!offlineDialog.isShowing()) {
            offlineDialog.show();
        }
    }

    /**
     * showMenu is kept as unsavedDataPresent for onNewIntent. With showBack, the up arrow shows
     * icBack when showMenu is true, otherwise the default (resource 0). Without showBack, the
     * indicator changes only at the stack's root or while backStackPending is set.
     */
    public void updateToolbarState(boolean showBack, boolean showMenu) {
        this.unsavedDataPresent = showMenu;
        if (showBack) {
            this.drawerToggle.setDrawerIndicatorEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(showMenu ? DrawableRes.icBack : 0);
        } else if (getSupportFragmentManager().getBackStackEntryCount() <= 1 || this.backStackPending) {
            // This path leaves the home-as-up display setting untouched and only swaps the
            // indicator.
            this.drawerToggle.setDrawerIndicatorEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(showMenu ? DrawableRes.icBack : 0);
        }
        // Grouped as (tablet and a module list visible) or capaFlowActive. On phones the list
        // checks never run; capaFlowActive alone disables up and home. On tablets those checks
        // also hide the scan tab.
        if (PmapApplication.getInstance().isTablet(this) && (isBbsShown() || isWellnessShown() || isAuditShown() || isIncidentShown()) || capaFlowActive) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
        }
        if (!this.hasScannerTab) {
            this.calendarTab.setVisibility(View.GONE);
            this.bottomBar.setWeightSum(2.0f);
        }
    }

    /**
     * Runs the first check at once on the calling thread; the runnable then repeats itself on
     * mainHandler. onResume calls it and onPause stops it.
     */
    void runOutboxCheck() {
        this.outboxCheckRunnable.run();
    }

    public ToolbarController getViewModel() {
        return this.viewModel;
    }

    /**
     * Removes pending posts only, so a check already running finishes and the loop ends there.
     */
    void stopOutboxCheck() {
        this.mainHandler.removeCallbacks(this.outboxCheckRunnable);
    }

    /**
     * While the label store is empty, a sync and label refresh are requested and the menu keeps
     * its current titles. labelUpdateReceiver calls this again when the label list updated
     * broadcast arrives.
     */
    public void updateLabels() {
        LabelManager labelManager = LabelManager.getInstance();
        if (labelManager.count() <= 0) {
            LocationResetManager.Companion.getInstance().requestSync();
            LabelManager.getInstance().refresh(false);
            return;
        }
        MenuItem logoutItem = this.navMenu.findItem(ResourceIds.navLogout);
        MenuItem settingsItem = this.navMenu.findItem(ResourceIds.navSettings);
        SpannableString logoutTitle = new SpannableString(labelManager.getLabel("lblLogOff", Integer.valueOf(9)));
        logoutTitle.setSpan(new StyledTypefaceSpan("", this.appTypeface), 0, logoutTitle.length(), 0);
        logoutItem.setTitle(logoutTitle);
        SpannableString settingsTitle = new SpannableString(LabelManager.getInstance().getLabel("lblSettings", Integer.valueOf(9)));
        settingsTitle.setSpan(new StyledTypefaceSpan("", this.appTypeface), 0, settingsTitle.length(), 0);
        settingsItem.setTitle(settingsTitle);
        this.calendarLabel.setText(LabelManager.getInstance().getLabel("lblCalendar", Integer.valueOf(6)));
        this.homeLabel.setText(LabelManager.getInstance().getLabel("lblHome", Integer.valueOf(9)));
        this.uploadPictureLabel.setText(LabelManager.getInstance().getLabel("lblUploadPicture", Integer.valueOf(9)));
        TextView label = this.menuLabel;
        if (label != null) {
            label.setText(LabelManager.getInstance().getLabel("lblMenu", Integer.valueOf(9)));
        }
        // Label changes also refresh the connectivity text, module menu titles and tab layout,
        // since their labels come from the same store.
        updateConnectivityIndicator();
        updateMenuTitles();
        refreshMenuTabs();
    }

    public String getNavigationData() {
        return this.navigationData;
    }

    public void hideKeyboard() {
        View currentFocus = getCurrentFocus();
        // "input_method" is the input method service name. Without a focused view there is no
        // window token and the keyboard is left alone.
        if (currentFocus != null) {
            ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * Each touch goes first to any FormDataFragment found under three tags, and each match hides
     * the scan tab. A FormListFragment only hides the scan tab. super then dispatches normally and
     * decides the return value.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Log.d("TouchEvent", "MainActivity");
        FragmentManager fm = getSupportFragmentManager();
        Fragment swipeFragment = fm.findFragmentByTag("Swipe2DeleteFragment");
        if (swipeFragment != null && swipeFragment instanceof FormDataFragment) {
            this.scanTab.setVisibility(View.GONE);
            this.bottomBar.setWeightSum(3.0f);
            ((FormDataFragment) swipeFragment).dispatchedTouchEvent(event);
        }
        Fragment formDataFragment = fm.findFragmentByTag("FormDataFragment");
        if (formDataFragment != null && formDataFragment instanceof FormDataFragment) {
            this.scanTab.setVisibility(View.GONE);
            this.bottomBar.setWeightSum(3.0f);
            ((FormDataFragment) formDataFragment).dispatchedTouchEvent(event);
        }
        Fragment formListFragment = fm.findFragmentByTag("FormListFragment");
        if (formListFragment != null && formListFragment instanceof FormListFragment) {
            this.scanTab.setVisibility(View.GONE);
            this.bottomBar.setWeightSum(3.0f);
        }
        Fragment summaryFragment = fm.findFragmentByTag("capa.item.summary.detail.fragment");
        if (summaryFragment != null && summaryFragment instanceof FormDataFragment) {
            this.scanTab.setVisibility(View.GONE);
            this.bottomBar.setWeightSum(3.0f);
            ((FormDataFragment) summaryFragment).dispatchedTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Marks the chosen tab's drawable. Home, and any unknown value such as the "" passed in
     * onCreate, shows the scan tab with weight 4 only while showingHomeTab is set. The other tabs
     * hide it with weight 3.
     */
    public void selectHomeTabIcon(String icon) {
        switch (icon) {
            case "HomeIcon":
                this.primaryTabIcon.setImageResource(DrawableRes.icHomeSelected);
                this.secondaryTabIcon.setImageResource(DrawableRes.icLocation);
                this.thirdTabIcon.setImageResource(DrawableRes.icCalendar);
                this.fourthTabIcon.setImageResource(DrawableRes.icScan);
                if (this.showingHomeTab) {
                    this.scanTab.setVisibility(View.VISIBLE);
                    this.bottomBar.setWeightSum(4.0f);
                    break;
                }
                this.scanTab.setVisibility(View.GONE);
                this.bottomBar.setWeightSum(3.0f);
                break;
            case "CalendarIcon":
                this.primaryTabIcon.setImageResource(DrawableRes.icHome);
                this.secondaryTabIcon.setImageResource(DrawableRes.icLocation);
                this.thirdTabIcon.setImageResource(DrawableRes.icCalendarSelected);
                this.fourthTabIcon.setImageResource(DrawableRes.icScan);
                this.scanTab.setVisibility(View.GONE);
                this.bottomBar.setWeightSum(3.0f);
                break;
            case "ScannerIcon":
                this.primaryTabIcon.setImageResource(DrawableRes.icHome);
                this.secondaryTabIcon.setImageResource(DrawableRes.icLocation);
                this.thirdTabIcon.setImageResource(DrawableRes.icCalendar);
                this.fourthTabIcon.setImageResource(DrawableRes.icScan);
                this.scanTab.setVisibility(View.GONE);
                this.bottomBar.setWeightSum(3.0f);
                break;
            case "LocationIcon":
                this.primaryTabIcon.setImageResource(DrawableRes.icHome);
                this.secondaryTabIcon.setImageResource(DrawableRes.icLocationSelected);
                this.thirdTabIcon.setImageResource(DrawableRes.icCalendar);
                this.fourthTabIcon.setImageResource(DrawableRes.icScan);
                this.scanTab.setVisibility(View.GONE);
                this.bottomBar.setWeightSum(3.0f);
                break;
            default:
                this.primaryTabIcon.setImageResource(DrawableRes.icHomeSelected);
                this.secondaryTabIcon.setImageResource(DrawableRes.icLocation);
                this.thirdTabIcon.setImageResource(DrawableRes.icCalendar);
                this.fourthTabIcon.setImageResource(DrawableRes.icScan);
                if (this.showingHomeTab) {
                    this.scanTab.setVisibility(View.VISIBLE);
                    this.bottomBar.setWeightSum(4.0f);
                    break;
                }
                this.scanTab.setVisibility(View.GONE);
                this.bottomBar.setWeightSum(3.0f);
                break;
        }
        // Without module 6, the calendar tab is hidden afterwards. Example: with the initial
        // homeTabVisible true the weight becomes 3; after any replaceFragment it becomes 2.
        if (!this.hasScannerTab && homeTabVisible) {
            this.calendarTab.setVisibility(View.GONE);
            this.bottomBar.setWeightSum(3.0f);
        }
        if (!this.hasScannerTab && !homeTabVisible) {
            this.calendarTab.setVisibility(View.GONE);
            this.bottomBar.setWeightSum(2.0f);
        }
    }

    public void setDapNavigationEnabled(boolean value) {
        dapNavigationEnabled = value;
    }

    public void setCapaNavigationEnabled(boolean value) {
        capaNavigationEnabled = value;
    }

    public void setLmsNavigationEnabled(boolean value) {
        lmsNavigationEnabled = value;
    }

    public void setNavigationTarget(String target) {
        navigationTarget = target;
    }

    public boolean isDapNavigationEnabled() {
        return dapNavigationEnabled;
    }

    public boolean isCapaNavigationEnabled() {
        return capaNavigationEnabled;
    }

    public boolean isBackNavigationPending() {
        return backNavigationPending;
    }

    public boolean isTabletModeEnabled() {
        return tabletModeActive;
    }

    /**
     * Three results are handled: request 1 with RESULT_OK (-1) is a new avatar, placeRequestCode
     * is a picked place, and 100001 is an AppAuth authorization result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1 && resultCode == -1 && intent != null) {
            try {
                // The stream is opened on the main thread and handed to the task, which decodes,
                // scales and uploads it off the main thread.
                InputStream inputStream = getContentResolver().openInputStream(intent.getData());
                if (inputStream != null) {
                    new AsyncTask<InputStream, Void, Bitmap>() {
                        // Returns null on any failure, whether decoding, encoding or uploading, so
                        // the avatars change only after a successful upload.
                        @Override
                        protected Bitmap doInBackground(InputStream... streams) {
                            try {
                                Bitmap bitmap = MainActivity.decodeAvatarStatic(MainActivity.this, streams[0]);
                                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                                // PNG is lossless, so the quality value 100 has no effect.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                                SecurityProvider.getInstance().uploadIcon(outputStream.toByteArray());
                                return bitmap;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return null;
                            }
                        }

                        // Runs on the main thread, where the avatar views may be updated.
                        @Override
                        protected void onPostExecute(Bitmap bitmap) {
                            if (bitmap != null) {
                                MainActivity.this.navAvatar.setImageDrawable(new BitmapDrawable(MainActivity.this.getResources(), bitmap));
                                MainActivity.this.toolbarAvatar.setImageDrawable(new BitmapDrawable(MainActivity.this.getResources(), bitmap));
                            }
                        }
                    }.execute(inputStream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == placeRequestCode && resultCode == -1 && intent != null) {
            // A place is only shown in a long toast; nothing is stored.
            com.google.android.gms.location.places.Place place = com.google.android.gms.location.places.ui.PlaceAutocomplete.getPlace(this, intent);
            if (place != null) {
                Toast.makeText(this, String.format("Place: %s", place.getName()), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 100001) {
            // A response, or no exception at all, clears the stored session tokens and finishes.
            // Only an error keeps the activity open, showing the error description in a toast.
            net.openid.appauth.AuthorizationResponse response = net.openid.appauth.AuthorizationResponse.fromIntent(intent);
            net.openid.appauth.AuthorizationException exception = net.openid.appauth.AuthorizationException.fromIntent(intent);
            if (response != null) {
                clearOktaSession();
            } else if (exception == null) {
                clearOktaSession();
            } else {
                Toast.makeText(this, exception.errorDescription, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Tablets ignore back entirely, because super is never called. On phones, a visible protocol
     * search swallows the press. A Swipe2Delete FormDataFragment gets the press first, and its
     * result decides whether an extra popBackStack() runs further down, which it does only when
     * super popped nothing.
     */
    @Override
    public void onBackPressed() {
        if (!isTabletModeActive()) {
            // Reset on every phone back press, so a result from an earlier press cannot suppress
            // this one's extra pop.
            this.fragmentBackHandled = false;
            if (isProtocolSearchShown()) {
                return;
            }
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("Swipe2DeleteFragment");
            if (fragment != null && fragment instanceof FormDataFragment) {
                this.scanTab.setVisibility(View.GONE);
                this.bottomBar.setWeightSum(3.0f);
                this.fragmentBackHandled = ((FormDataFragment) fragment).onBackPressed();
            }
            // super runs before the drawer check, so the back stack has already been handled by
            // the time an open drawer is closed. super pops the top entry itself.
            int entriesBefore = getSupportFragmentManager().getBackStackEntryCount();
            super.onBackPressed();
            Log.v("TAGBACK", "backPrressed");
            // Image editors are told about every back press, including one that only closes the
            // drawer.
            refreshFragmentsOnBack();
            DrawerLayout layout = (DrawerLayout) findViewById(ResourceIds.drawerLayout);
            if (layout.isDrawerOpen(8388611)) {
                layout.closeDrawer(8388611);
            } else {
                // With one entry left, the action bar is retitled to the app name and hidden,
                // matching the root screen.
                int count = getSupportFragmentManager().getBackStackEntryCount();
                if (count > 0) {
                    if (count == 1) {
                        ActionBar actionBar = getSupportActionBar();
                        if (actionBar != null) {
                            actionBar.setTitle(StringRes.appName);
                            actionBar.hide();
                        }
                    }
                    // While LMS back navigation is active, the press is turned into a broadcast
                    // for the LMS screens instead of another pop, and the flag is cleared.
                    if (isBackNavigationActive()) {
                        setBackNavigationActive(false);
                        Intent intent = new Intent("com.quarivo.lmsentity.notification.back.button");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    } else if (!this.fragmentBackHandled && count == entriesBefore) {
                        getSupportFragmentManager().popBackStack();
                    }
                } else {
                    // The stack is empty here, so popTopFragment does nothing.
                    // handleIntentNavigation(false) then places a fresh MainFragment and re-reads
                    // the launch extras and switches.
                    popTopFragment();
                    handleIntentNavigation(false);
                }
            }
        }
    }

    /**
     * A form field's scan request, delivered on the main thread. Tablets open the scanner in the
     * detail pane; phones replace the main container. The field's key and request code go back
     * with the ScanResult.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBarcode(BarcodeScanner.ScanRequest event) {
        scannerActive = false;
        // When services are unavailable, their error dialog shows and no scanner opens;
        // scannerActive has already been cleared.
        if (checkPlayServices()) {
            BarcodeFragment fragment = new BarcodeFragment();
            fragment.sourceTag = event.code;
            fragment.setScanIndex(event.requestCode);
            if (isTabletModeActive()) {
                showInDetailPane(fragment, "barcode.fragment", true);
            } else {
                replaceFragment(fragment, "barcode.fragment", true);
            }
        }
    }

    /**
     * Forwarding the change lets the drawer toggle update its indicator for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        this.drawerToggle.onConfigurationChanged(configuration);
    }

    /**
     * Order matters: context repair and the login check run before super.onCreate, views are bound
     * before the receivers and tab logic use them, and handleIntentNavigation runs last, once the
     * bar and menu are ready.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        // After process recreation the shared context may be missing; it is restored before
        // settings or labels are read.
        AppContextHolder contextHolder = AppContextHolder.getInstance();
        if (contextHolder.getContext() == null) {
            Context applicationContext = getApplicationContext();
            contextHolder.reset();
            contextHolder.initialize(applicationContext);
            Logger.warn("Reinit Application Context");
        }
        Logger.info(PmapApplication.getSharedInstance().isLoggedIn() ? "User logged in" : "User NOT logged in");
        // A CAPA or DAP summary deep link counts as logged in when its switch is "YES", so those
        // launches skip BootActivity.
        if (getIntent().getStringExtra("CAL") != null && getIntent().getStringExtra("CAL").equals("YES") && "YES".equals(SecureSettings.getInstance().getKeyValue("ISAvailableCAPANavigation"))) {
            PmapApplication.getSharedInstance().setLoggedIn(true);
        }
        if (getIntent().getStringExtra("DAPSummeryFromLogin") != null && getIntent().getStringExtra("DAPSummeryFromLogin").equals("YES") && "YES".equals(SecureSettings.getInstance().getKeyValue("ISAvailableDAPNavigation"))) {
            PmapApplication.getSharedInstance().setLoggedIn(true);
        }
        // A logged-out user is sent to BootActivity with any push extras. finish() only schedules
        // teardown, so the rest of onCreate still runs.
        if (!PmapApplication.getSharedInstance().isLoggedIn()) {
            Intent intent = new Intent(this, BootActivity.class);
            if (getIntent() != null) {
                if (getIntent().getStringExtra("IMS_Id") != null) {
                    intent.putExtra("IMS_Id", getIntent().getStringExtra("IMS_Id"));
                }
                if (getIntent().getStringExtra("LocationId") != null) {
                    intent.putExtra("LocationId", getIntent().getStringExtra("LocationId"));
                }
                if (getIntent().getStringExtra("Uid") != null) {
                    intent.putExtra("Uid", getIntent().getStringExtra("Uid"));
                }
            }
            startActivity(intent);
            finish();
        }
        // The content view is set only after the login redirect, and every findViewById below
        // depends on it.
        super.onCreate(bundle);
        setContentView(LayoutIds.activityMain);
        this.progressDialog = new Dialog(this);
        this.viewModel = new ViewModelProvider(this).get(ToolbarController.class);
        // On recreation, the fragment under the saved tag is put back into the main container
        // before the views are bound.
        if (bundle != null) {
            Log.v("MainActivity", "savedInstanceState != null");
            FragmentManager fm = getSupportFragmentManager();
            String tag = bundle.getString("currentFragmentTag");
            if (tag != null) {
                restoreFragment(fm, tag);
            }
        }
        this.deviceId = Settings.Secure.getString(getContentResolver(), "android_id");
        Log.d("Unique Device id", this.deviceId);
        // Every text view bound below uses this typeface.
        this.appTypeface = Typeface.createFromAsset(getAssets(), "fonts/gilroy-regular.otf");
        LinearLayout rootLayout = (LinearLayout) findViewById(ResourceIds.rootLayout);
        this.menuLabel = (TextView) findViewById(ResourceIds.menuLabel);
        this.menuLabel.setTypeface(this.appTypeface);
        this.menuLabel.setText(LabelManager.getInstance().getLabel("lblMenu", Integer.valueOf(9)));
        this.toolbar = (Toolbar) findViewById(ResourceIds.toolbar);
        setSupportActionBar(this.toolbar);
        this.toolbarAvatar = (CircleImageView) findViewById(ResourceIds.toolbarAvatar);
        this.toolbarContainer = (RelativeLayout) findViewById(ResourceIds.toolbarContainer);
        this.logoImage = (ImageView) findViewById(ResourceIds.logoImage);
        // The logo size is set in raw pixels, 250 by 90, whatever the density.
        this.logoImage.getLayoutParams().height = 90;
        this.logoImage.getLayoutParams().width = 250;
        this.logoImage.setImageResource(DrawableRes.logo);
        this.backIcon = (ImageView) findViewById(ResourceIds.backIcon);
        this.titleLabel = (TextView) findViewById(ResourceIds.titleLabel);
        this.titleLabel.setTypeface(this.appTypeface);
        this.toolbarTitle = (TextView) findViewById(ResourceIds.raTitleLabel);
        this.toolbarTitle.setTypeface(this.appTypeface);
        this.tabletTitleLabel = (TextView) findViewById(ResourceIds.tabletTitleLabel);
        this.tabletTitleLabel.setTypeface(this.appTypeface);
        this.toolbarContainer.setVisibility(View.VISIBLE);
        // The toolbar avatar opens the start drawer; receivers disable it on module screens.
        this.toolbarAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.getDrawerLayoutStatic(MainActivity.this).openDrawer(8388611);
            }
        });
        this.drawerLayout = (DrawerLayout) findViewById(ResourceIds.drawerLayout);
        // The toggle starts with its indicator off and up disabled; the "show" toolbar broadcast
        // turns the indicator on.
        this.drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, StringRes.drawerOpen, StringRes.drawerClose);
        this.drawerLayout.addDrawerListener(this.drawerToggle);
        this.drawerToggle.setDrawerIndicatorEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        this.drawerToggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(ResourceIds.navigationView);
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);
        View headerView = (LinearLayout) navigationView.getHeaderView(0);
        this.locationCodeLabel = (TextView) headerView.findViewById(ResourceIds.navLocationCode);
        this.locationCodeLabel.setTypeface(this.appTypeface);
        this.connectivityIndicator = (CircleImageView) findViewById(ResourceIds.connectivityIndicator);
        this.userNameLabel = (TextView) headerView.findViewById(ResourceIds.profileName);
        this.userNameLabel.setTypeface(this.appTypeface);
        this.navAvatar = (CircleImageView) headerView.findViewById(ResourceIds.navAvatar);
        this.navConnectivityIndicator = (CircleImageView) headerView.findViewById(ResourceIds.navConnectivityIndicator);
        // With no user, the header keeps the layout's placeholders. A user without a picture gets
        // the default avatar in both places.
        UserEntity entity = SecurityProvider.getInstance().getCurrentUser();
        if (entity != null) {
            this.userNameLabel.setText(entity.FullName);
            String picture = entity.Picture;
            if (picture != null) {
                byte[] bytes = Base64.decode(picture, 0);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                this.navAvatar.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                this.toolbarAvatar.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
            } else {
                this.navAvatar.setImageResource(DrawableRes.defaultAvatar);
                this.toolbarAvatar.setImageResource(DrawableRes.defaultAvatar);
            }
        }
        this.drawerCloseButton = (ImageView) headerView.findViewById(ResourceIds.drawerCloseButton);
        this.drawerCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.closeDrawer();
            }
        });
        this.uploadPictureLabel = (TextView) headerView.findViewById(ResourceIds.uploadPictureLabel);
        this.uploadPictureLabel.setTypeface(this.appTypeface);
        this.uploadPictureLabel.setText(LabelManager.getInstance().getLabel("lblUploadPicture", Integer.valueOf(9)));
        this.uploadPictureLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.launchImagePickerStatic(MainActivity.this);
            }
        });
        this.searchBar = findViewById(ResourceIds.searchBar);
        this.offlineBanner = (LinearLayout) findViewById(ResourceIds.offlineBanner);
        this.offlineMessage = (TextView) findViewById(ResourceIds.offlineMessage);
        // The banner's first state comes from the ReportingOffline setting; offlineReceiver
        // updates it afterwards.
        boolean reportingOffline = SecureSettings.getInstance().isConfigEnabled("ReportingOffline");
        View banner = this.offlineBanner;
        if (banner != null) {
            if (reportingOffline) {
                banner.setVisibility(View.VISIBLE);
                this.offlineMessage.setText(LabelManager.getInstance().getLabel("lblAppOfflineMsg", Integer.valueOf(9)));
            } else {
                banner.setVisibility(View.GONE);
            }
        }
        this.syncBanner = (LinearLayout) findViewById(ResourceIds.syncBanner);
        this.syncMessage = (TextView) findViewById(ResourceIds.syncMessage);
        if (this.syncBanner != null) {
            // The sync banner shows when LocationResetManager still has active operations and no
            // location change is under way.
            if (LocationResetManager.Companion.getInstance().getActiveOps().get() != 0 && !this.locationChangeInProgress) {
                this.syncBanner.setVisibility(View.VISIBLE);
                this.syncMessage.setText("App sync in progress...Please wait");
            } else {
                this.syncBanner.setVisibility(View.GONE);
            }
        }
        this.bottomBar = (LinearLayout) findViewById(ResourceIds.bottomBar);
        this.bottomBar.setVisibility(View.VISIBLE);
        this.primaryTabIcon = (ImageView) findViewById(ResourceIds.homeTabIcon);
        this.secondaryTabIcon = (ImageView) findViewById(ResourceIds.locationTabIcon);
        this.thirdTabIcon = (ImageView) findViewById(ResourceIds.calendarTabIcon);
        this.homeLabel = (TextView) findViewById(ResourceIds.homeTabLabel);
        this.homeLabel.setTypeface(this.appTypeface);
        this.calendarLabel = (TextView) findViewById(ResourceIds.calendarTabLabel);
        this.calendarLabel.setTypeface(this.appTypeface);
        this.locationLabel = (TextView) findViewById(ResourceIds.locationTabLabel);
        this.locationLabel.setTypeface(this.appTypeface);
        this.homeLabel.setText(LabelManager.getInstance().getLabel("lblHome", Integer.valueOf(9)));
        this.calendarLabel.setText(LabelManager.getInstance().getLabel("lblCalendar", Integer.valueOf(6)));
        this.homeTab = (LinearLayout) findViewById(ResourceIds.homeTab);
        this.calendarTab = (LinearLayout) findViewById(ResourceIds.calendarTab);
        this.locationTab = (LinearLayout) findViewById(ResourceIds.locationTab);
        this.scanTab = (LinearLayout) findViewById(ResourceIds.scanTab);
        this.scanLabel = (TextView) findViewById(ResourceIds.scanTabLabel);
        this.scanLabel.setTypeface(this.appTypeface);
        // The scan label is resolved through DapTextResolver here; refreshMenuTabs may later set
        // it from lblScan.
        String scanText = ((DapTextResolver) this.userServiceLazy.getValue()).resolveText("Scan");
        this.scanLabel.setText(scanText);
        this.fourthTabIcon = (ImageView) findViewById(ResourceIds.scanTabIcon);
        // Called before selectHomeTabIcon so that hasScannerTab and showingHomeTab are set. It
        // runs again after the labels and at the end of onCreate.
        refreshMenuTabs();
        selectHomeTabIcon("");
        // Scan tab: marks the tab, sets scannerActive, opens the scanner and hides the scan tab
        // again.
        this.scanTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity activity = MainActivity.this;
                activity.selectedIcon = "ScannerIcon";
                MainActivity.scannerActive = true;
                activity.selectHomeTabIcon("ScannerIcon");
                MainActivity.openBarcodeScannerStatic(MainActivity.this);
                MainActivity.this.scanTab.setVisibility(View.GONE);
                MainActivity.this.bottomBar.setWeightSum(3.0f);
                UserActivityMonitor.getInstance().recordInteraction();
            }
        });
        // Home acts only when a Main fragment exists but is hidden. It then empties the stack and
        // rebuilds Main with isRestart true, so only the IMS push route can fire again.
        this.homeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserActivityMonitor.getInstance().recordInteraction();
                Fragment mainFragment = (MainFragment) MainActivity.this.getSupportFragmentManager().findFragmentByTag("Main");
                if (mainFragment != null && !mainFragment.isVisible()) {
                    MainActivity activity = MainActivity.this;
                    activity.selectedIcon = "HomeIcon";
                    MainActivity.setShowingHomeTabStatic(activity, true);
                    activity.selectHomeTabIcon(activity.selectedIcon);
                    MainActivity.popFragmentStack(MainActivity.this);
                    UserActivityMonitor.getInstance().recordInteraction();
                    MainActivity.handleIntentStatic(MainActivity.this, true);
                }
            }
        });
        // Changing location needs a network. Offline, a toast explains and the tab selection stays
        // as it was.
        this.locationTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserActivityMonitor.getInstance().recordInteraction();
                if (HttpClient.getInstance().isNetworkAvailable()) {
                    MainActivity activity = MainActivity.this;
                    activity.selectedIcon = "LocationIcon";
                    activity.selectHomeTabIcon("LocationIcon");
                    MainActivity.openLocationsStatic(MainActivity.this);
                    activity.scanTab.setVisibility(View.GONE);
                    MainActivity.this.bottomBar.setWeightSum(3.0f);
                } else {
                    Toast.makeText(MainActivity.this, LabelManager.getInstance().getLabel("lblLocationChangeNotSupported", Integer.valueOf(9)), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The calendar icon is marked on every tap, but the calendar opens only while
        // locationChangeAllowed is false.
        this.calendarTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserActivityMonitor.getInstance().recordInteraction();
                MainActivity activity = MainActivity.this;
                activity.selectedIcon = "CalendarIcon";
                activity.selectHomeTabIcon("CalendarIcon");
                if (!MainActivity.this.isLocationChangeAllowed()) {
                    MainActivity.openCalendarStatic(MainActivity.this);
                    MainActivity.this.scanTab.setVisibility(View.GONE);
                    MainActivity.this.bottomBar.setWeightSum(3.0f);
                }
            }
        });
        this.versionLabel = (TextView) findViewById(ResourceIds.versionLabel);
        this.versionLabel.setTypeface(this.appTypeface);
        this.versionLabel.setText(SecureSettings.getAppVersion());
        this.barcodeIcon = (ImageView) findViewById(ResourceIds.brandImage);
        this.barcodeIcon.setImageResource(DrawableRes.brandLogo);
        // navMenu must be assigned before updateLabels and updateMenuTitles, which look up items
        // in it.
        this.navMenu = navigationView.getMenu();
        ControlTranslator.translateMenu(this.navMenu);
        updateLabels();
        updateMenuTitles();
        refreshMenuTabs();
        updateConnectivityIndicator();
        loadLocation();
        // Registered only for the module list action, so the tab refresh, title update and sync
        // request all run on each delivery.
        this.moduleUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equalsIgnoreCase("com.quarivo.moduleprovider.notification.list.updated")) {
                    MainActivity.refreshMenuTabsStatic(MainActivity.this);
                }
                MainActivity.updateMenuTitlesStatic(MainActivity.this);
                LocationResetManager.Companion.getInstance().requestSync();
            }
        };
        // The syncStatus broadcast carries one of three markers: "Sync Started" shows the banner
        // and blocks location changes; "IsLocationViewClosed" unblocks them; "MenuIconsUpdated"
        // hides the banner.
        this.syncStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equalsIgnoreCase("com.quarivo.notification.syncStatus")) {
                    if (intent.getStringExtra("Sync Started") != null && intent.getStringExtra("Sync Started").equalsIgnoreCase("Sync Started")) {
                        MainActivity activity = MainActivity.this;
                        View syncBanner = activity.syncBanner;
                        if (syncBanner != null) {
                            activity.locationChangeInProgress = true;
                            syncBanner.setVisibility(View.VISIBLE);
                            MainActivity.getSyncMessageStatic(MainActivity.this).setText("App sync in progress...Please wait");
                        }
                    } else if (intent.getStringExtra("IsLocationViewClosed") != null && intent.getStringExtra("IsLocationViewClosed").equalsIgnoreCase("IsLocationViewClosed")) {
                        // Closing the locations view only unblocks openLocations; the sync banner
                        // is left as it is.
                        MainActivity.this.locationChangeInProgress = false;
                    } else if (!MainActivity.isDapShownStatic(MainActivity.this) && LocationResetManager.Companion.getInstance().getActiveOps().get() == 0 && intent.getStringExtra("MenuIconsUpdated") != null && intent.getStringExtra("MenuIconsUpdated").equalsIgnoreCase("MenuIconsUpdated")) {
                        // The banner hides only when no DAP screen is visible and no reset
                        // operation is active; otherwise it stays up for a later broadcast.
                        MainActivity activity = MainActivity.this;
                        activity.locationChangeInProgress = false;
                        activity.syncBanner.setVisibility(View.GONE);
                    }
                }
            }
        };
        this.labelUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equalsIgnoreCase("com.quarivo.labelprovider.notification.list.updated")) {
                    MainActivity.this.updateLabels();
                }
            }
        };
        this.connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && intent.getAction().equalsIgnoreCase("com.quarivo.connectivityprovider.notification.connectivity.changed.indicator")) {
                    MainActivity.updateConnectivityIndicatorStatic(MainActivity.this);
                }
            }
        };
        this.locationChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equalsIgnoreCase("com.quarivo.locationprovider.notification.current.location.changed")) {
                    MainActivity.loadLocationStatic(MainActivity.this);
                }
            }
        };
        this.hideKeyboardReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equalsIgnoreCase("com.quarivo.hide.keyboard")) {
                    MainActivity.this.hideKeyboard();
                }
            }
        };
        this.locationSetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equalsIgnoreCase("com.quarivo.location.set")) {
                    MainActivity.loadLocationStatic(MainActivity.this);
                }
            }
        };
        if (bundle != null) {
            bundle.getBoolean("openDrawer", false);
        }
        BackgroundServices.start();
        this.mainHandler = new Handler();
        // Phones are locked to portrait (1 is SCREEN_ORIENTATION_PORTRAIT); tablets may rotate.
        if (!getResources().getBoolean(ResourceBool.isTablet)) {
            setRequestedOrientation(1);
        }
        Settings.Secure.getString(getContentResolver(), "android_id");
        if (SecurityProvider.getInstance().getCurrentUser() != null) {
            syncFcmKey();
        }
        ensureImageCompressionSetting();
        ensureGallerySetting();
        // On a first run, FCM_REGISTERED is set to true.
        if (SecureSettings.getInstance().isConfigEnabled("FIRST_TIME")) {
            SecureSettings.getInstance().setConfigFlag("FCM_REGISTERED", true);
        }
        refreshMenuTabs();
        // Launch-extra routing runs with isRestart false, so every "YES" feature switch is applied
        // to the MainFragment.
        handleIntentNavigation(false);
        loadUserPicture();
        getWindow().setStatusBarColor(getResources().getColor(ColorIds.statusBar));
    }

    /**
     * Resets seven deep-link switches so a later launch does not follow a route meant for this
     * one.
     */
    @Override
    protected void onDestroy() {
        this.progressDialog.dismiss();
        super.onDestroy();
        SecureSettings.getInstance().setKeyValue("ISAvailableDAPNavigation", "NO");
        SecureSettings.getInstance().setKeyValue("ISAvailableCreateNearMissNavigation", "NO");
        SecureSettings.getInstance().setKeyValue("ISAvailableCAPANavigation", "NO");
        SecureSettings.getInstance().setKeyValue("ISAvailableLMSNavigation", "NO");
        SecureSettings.getInstance().setKeyValue("ISAvailableAuditQuestionnireNavigation", "NO");
        SecureSettings.getInstance().setKeyValue("NavigationFromAuditDetailsAlreadyLogin", "NO");
        SecureSettings.getInstance().setKeyValue("ISAvailableAuditFindingNavigation", "NO");
    }

    /**
     * Only intents carrying a "data" extra are acted on. setIntent is not called, so getIntent()
     * and handleIntentNavigation keep reading the original launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getStringExtra("data") != null) {
            if (this.unsavedDataPresent) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // -1 is DialogInterface.BUTTON_POSITIVE; "No" closes the dialog and leaves
                        // the current screen.
                        if (which == -1) {
                            MainActivity.forwardNavigationIntent(MainActivity.this, intent);
                        }
                    }
                };
                new AlertDialog.Builder(this).setTitle(LabelManager.getInstance().getLabel("lblNavigatingAwayFromScreen", Integer.valueOf(9))).setMessage(LabelManager.getInstance().getLabel("lblUnsavedDataLost", Integer.valueOf(9))).setPositiveButton("Yes", listener).setNegativeButton("No", listener).show();
            } else {
                handleNavigationIntent(intent);
            }
        }
    }

    /**
     * While its indicator is enabled, the toggle consumes the home button and opens or closes the
     * drawer.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.v("MainActivity", "onOptionsItemSelected");
        if (this.drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops the outbox loop and unregisters each of the 13 receivers that onResume registers, so
     * no broadcast reaches a paused activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.v("MainActivity", "onPause");
        stopOutboxCheck();
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.unregisterReceiver(this.labelUpdateReceiver);
        broadcastManager.unregisterReceiver(this.moduleUpdateReceiver);
        broadcastManager.unregisterReceiver(this.connectivityReceiver);
        broadcastManager.unregisterReceiver(this.locationChangedReceiver);
        broadcastManager.unregisterReceiver(this.hideKeyboardReceiver);
        broadcastManager.unregisterReceiver(this.pictureDownloadedReceiver);
        broadcastManager.unregisterReceiver(this.tokenReceiver);
        broadcastManager.unregisterReceiver(this.toolbarUpdateReceiver);
        broadcastManager.unregisterReceiver(this.spinnerReceiver);
        broadcastManager.unregisterReceiver(this.updateIconReceiver);
        broadcastManager.unregisterReceiver(this.locationSetReceiver);
        broadcastManager.unregisterReceiver(this.offlineReceiver);
        broadcastManager.unregisterReceiver(this.syncStatusReceiver);
    }

    /**
     * Returning to the activity after LMS back navigation drops the LMS sessions, roster and
     * filters and clears the flag.
     */
    @Override
    protected void onRestart() {
        if (backNavigationActive) {
            setBackNavigationActive(false);
            LmsSyncManager.clearSessions();
            LmsSyncManager.clearRoster();
            LmsSyncManager.clearFilters();
        }
        super.onRestart();
    }

    /**
     * Each resume restarts the outbox loop, refreshes the tabs, registers the 13 receivers,
     * updates connectivity and location, and unless this is a QR login, polls for the module list.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.v("MainActivity", "onResume");
        runOutboxCheck();
        refreshMenuTabs();
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(this.labelUpdateReceiver, new IntentFilter("com.quarivo.labelprovider.notification.list.updated"));
        broadcastManager.registerReceiver(this.moduleUpdateReceiver, new IntentFilter("com.quarivo.moduleprovider.notification.list.updated"));
        broadcastManager.registerReceiver(this.syncStatusReceiver, new IntentFilter("com.quarivo.notification.syncStatus"));
        broadcastManager.registerReceiver(this.connectivityReceiver, new IntentFilter("com.quarivo.connectivityprovider.notification.connectivity.changed.indicator"));
        broadcastManager.registerReceiver(this.locationChangedReceiver, new IntentFilter("com.quarivo.locationprovider.notification.current.location.changed"));
        broadcastManager.registerReceiver(this.hideKeyboardReceiver, new IntentFilter("com.quarivo.hide.keyboard"));
        broadcastManager.registerReceiver(this.pictureDownloadedReceiver, new IntentFilter("com.quarivo.securityprovider.notification.user.picture.downloaded"));
        broadcastManager.registerReceiver(this.tokenReceiver, new IntentFilter("tokenReceiver"));
        broadcastManager.registerReceiver(this.updateIconReceiver, new IntentFilter("com.quarivo.update.icon"));
        broadcastManager.registerReceiver(this.spinnerReceiver, new IntentFilter("com.quarivo.framework.spinner"));
        broadcastManager.registerReceiver(this.locationSetReceiver, new IntentFilter("com.quarivo.location.set"));
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quarivo.mainactivity.updatetoolbar");
        broadcastManager.registerReceiver(this.toolbarUpdateReceiver, filter);
        broadcastManager.registerReceiver(this.offlineReceiver, new IntentFilter("com.quarivo.connectivityprovider.notification.connectivity.reporting.offline"));
        updateConnectivityIndicator();
        // A new delayHandler is created on every resume, before waitForModuleList posts to it.
        this.delayHandler = new Handler();
        AppUtils.setCurrentActivity(this);
        loadLocation();
        // When the QR-code login switch is "YES", module polling is skipped.
        if (SecureSettings.getInstance().getKeyValue("NavigationFromQRCOdeLOGIN") == null || !SecureSettings.getInstance().getKeyValue("NavigationFromQRCOdeLOGIN").equals("YES")) {
            waitForModuleList();
        }
    }

    /**
     * "openDrawer" is always saved as true. currentFragmentTag is what onCreate uses to restore
     * the screen.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("openDrawer", true);
        bundle.putString("currentFragmentTag", this.currentFragmentTag);
    }

    /**
     * Registering in onStart and unregistering in onStop limits onBarcode deliveries to when the
     * activity is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Three navigation switches are reset on a background thread each time the activity stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> clearNavigationFlags());
        executor.shutdown();
    }

    public boolean isBackNavigationActive() {
        return backNavigationActive;
    }

    /**
     * The drawer always closes after a choice, and true marks the item as handled. Items with no
     * matching branch only close the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // If a CAPA list exists, its back arrow is turned back on and its sub-type observer
        // removed before another screen replaces it.
        if (getSupportFragmentManager().findFragmentByTag("capa.list.fragment") != null) {
            ActionItemsFragment fragment = (ActionItemsFragment) getSupportFragmentManager().findFragmentByTag("capa.list.fragment");
            fragment.enableBackArrow = true;
            if (fragment.subTypeObserver != null) {
                ToolbarController sharedViewModel = fragment.toolbarController;
                if (sharedViewModel != null) {
                    sharedViewModel.getSubTypeId().removeObserver(fragment.subTypeObserver);
                }
            }
        }
        if (itemId == ResourceIds.navCapa) {
            openCapaList();
        } else if (itemId == ResourceIds.navLms) {
            openLmsSessions();
        } else if (itemId == ResourceIds.navAudit) {
            openAudit();
        } else if (itemId == ResourceIds.navBbs) {
            openBbs();
        } else if (itemId == ResourceIds.navWellness) {
            openWellness();
        } else if (itemId == ResourceIds.navIncident) {
            openIncidentList();
        } else if (itemId == ResourceIds.navSettings) {
            if (!PmapApplication.getSharedInstance().isTablet(this)) {
                this.scanTab.setVisibility(View.GONE);
                this.bottomBar.setWeightSum(3.0f);
                openSettings();
            } else {
                openHome();
            }
        } else if (itemId == ResourceIds.navLogout) {
            logout();
        } else if (itemId == ResourceIds.profileName) {
            launchImagePicker();
        }
        ((DrawerLayout) findViewById(ResourceIds.drawerLayout)).closeDrawer(8388611);
        return true;
    }

    public boolean isLmsNavigationEnabled() {
        return lmsNavigationEnabled;
    }

    /**
     * Returns RESULT_OK (-1), drops push extras and pending boot navigation, writes "NO" to five
     * deep-link keys, resets BBS sync, marks the user logged out and logs the event. The stored
     * location is cleared only when online and the "location" setting is on.
     */
    public void logout() {
        setResult(-1, new Intent());
        Settings.Secure.getString(getContentResolver(), "android_id");
        getIntent().removeExtra("IMS_Id");
        getIntent().removeExtra("LocationId");
        getIntent().removeExtra("Uid");
        BootActivity.pendingNavigation = false;
        BootActivity.pendingImsId = null;
        BootActivity.pendingLocationId = null;
        SecureSettings.getInstance().setKeyValue("NavigationFromIMSLINK", "NO");
        SecureSettings.getInstance().setKeyValue("ISAvailableIMSSummeyNavigation", "NO");
        SecureSettings.getInstance().setKeyValue("LocationID", "NO");
        SecureSettings.getInstance().setKeyValue("PushLocationId", "NO");
        SecureSettings.getInstance().setKeyValue("PushFromLogin", "NO");
        BbsSyncHelper.reset();
        PmapApplication.getSharedInstance().setLoggedIn(false);
        UserEntity entity = SecurityProvider.getInstance().getCurrentUser();
        if (entity != null) {
            SecurityProvider.getInstance().logLoginEvent(false, entity.Username, "Logout", "0", null);
        }
        if (HttpClient.getInstance().isNetworkAvailable() && SecureSettings.getInstance().isConfigEnabled("location")) {
            LocationResetManager.Companion.getInstance().clearLocation();
            SecureSettings.getInstance().setConfigFlag("location", false);
        }
        // Auth types 20, 21 and 23 use the OpenID logout when online and otherwise just finish.
        // Type 22 clears the SSO session and finishes. Any other type leaves the activity open. No
        // login entity finishes at once.
        OAuthLoginEntity loginEntity = AppConfig.getInstance().getLoginEntity();
        if (loginEntity != null) {
            if (loginEntity.getAuthTypeId().longValue() != 20L && loginEntity.getAuthTypeId().longValue() != 21L && loginEntity.getAuthTypeId().longValue() != 23L) {
                if (loginEntity.getAuthTypeId().longValue() == 22L) {
                    SingletonHolder holder = SsoSessionManager.holder;
                    ((SsoSessionManager) holder.getInstance(this)).setSignedIn(false);
                    ((SsoSessionManager) holder.getInstance(this)).setAccessToken("");
                    ((SsoSessionManager) holder.getInstance(this)).setIdToken("");
                    finish();
                }
            } else if (HttpClient.getInstance().isNetworkAvailable()) {
                HttpClient.getInstance().isNetworkAvailable();
                (OpenIdLoginManager.Companion.getInstance(this)).logout(this);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    public boolean isLocationChangeAllowed() {
        return locationChangeAllowed;
    }

    /**
     * The count is re-read each iteration, but popBackStack is asynchronous, so it does not fall;
     * one pop is queued per entry.
     */
    public void clearBackStack() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                fm.popBackStack();
            }
        } catch (Exception e) {
            Logger.error("Exception occurred while popping backstack: %s", e.toString());
        }
    }

    public boolean isImsFlowActive() {
        return imsFlowActive;
    }

    /**
     * A null intent is replaced with an empty Intent before it is passed to the platform.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent == null ? new Intent() : intent, requestCode, options);
    }

    public boolean isDapFlowActive() {
        return dapFlowActive;
    }

    public String getNavigationTarget() {
        return navigationTarget;
    }

    public ArrayList getDapItems() {
        return dapItems;
    }

    /**
     * The message label comes from group 15. Failures while building or showing the dialog are
     * only printed.
     */
    public void showNoPermissionDialog() {
        try {
            Dialog dialog = this.progressDialog;
            if (dialog != null && dialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            new AlertDialog.Builder(this).setMessage(LabelManager.getInstance().getLabel("lblNoPermission", Integer.valueOf(15))).setPositiveButton(LabelManager.getInstance().getLabel("lblOk", Integer.valueOf(9)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getCurrentTitle() {
        return currentTitle;
    }

    /**
     * A null or non-numeric id throws in Long.valueOf, and a missing current location throws too;
     * both are only printed. A known, different id switches location and then shows the permission
     * dialog. The same id shows the dialog only; an unknown id does nothing.
     */
    public void changeLocation(String locationId) {
        try {
            LocationEntity entity = LocationManager.getInstance().findById(Long.valueOf(locationId));
            if (!AppUtils.objectsEqual(String.valueOf(LocationManager.getInstance().getCurrentLocation().Id), locationId)) {
                if (entity != null && entity.Id != null) {
                    LocationResetManager.Companion.getInstance().setLocation(entity, null);
                    showNoPermissionDialog();
                }
            } else {
                showNoPermissionDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getPreviousTitle() {
        return previousTitle;
    }

    public ArrayList getLocationItems() {
        return locationItems;
    }

    // ---- Navigation API used by the module screens ----

    /**
     * Picker hand-back. A multi-select picker stores its selection with setDapItems and the id of
     * the control it was opened for with setCurrentTitle; a single-select picker uses
     * setLocationItems and setPreviousTitle. The screen that opened the picker reads them back
     * under the names below when it resumes, and clears them with null.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<String> getSelectedValues() {
        return dapItems;
    }

    /**
     * setSelectedValues, setPendingAction and setPendingSelection all write the same multi-select
     * list.
     */
    public void setSelectedValues(ArrayList list) {
        setDapItems(list);
    }

    public ArrayList<String> getMultiSelectValues() {
        return getSelectedValues();
    }

    public ArrayList<String> getMultiSelectedIds() {
        return getSelectedValues();
    }

    public ArrayList<String> getMultiSelectedItems() {
        return getSelectedValues();
    }

    public ArrayList<String> getPendingValues() {
        return getSelectedValues();
    }

    public ArrayList<String> getPendingPickerValues() {
        return getSelectedValues();
    }

    public ArrayList<String> selectedPickerValues() {
        return getSelectedValues();
    }

    public ArrayList<String> getSelectedListValues() {
        return getSelectedValues();
    }

    public ArrayList<String> getSelectedRootCauses() {
        return getSelectedValues();
    }

    /**
     * Despite sharing the appTypeface name, these two methods return the multi-select picker list,
     * not the Typeface field.
     */
    public ArrayList<String> appTypeface() {
        return getSelectedValues();
    }

    public ArrayList<String> getAppTypeface() {
        return getSelectedValues();
    }

    /**
     * Returns the same list as getSelectedValues, without the generic type.
     */
    public ArrayList getCurrentRecord() {
        return getDapItems();
    }

    public void setPendingAction(ArrayList list) {
        setDapItems(list);
    }

    public void setPendingSelection(ArrayList list) {
        setDapItems(list);
    }

    public String getSelectedControlId() {
        return currentTitle;
    }

    public String getMultiSelectControlId() {
        return currentTitle;
    }

    public String getMultiSelectControlUid() {
        return currentTitle;
    }

    public String getPendingControlId() {
        return currentTitle;
    }

    public String getPendingPickerId() {
        return currentTitle;
    }

    public String currentPickerControlId() {
        return currentTitle;
    }

    public String getSelectedListName() {
        return currentTitle;
    }

    public String getSelectedControlName() {
        return currentTitle;
    }

    /**
     * Returns the multi-select control id, unrelated to the emptyListener field.
     */
    public String emptyListener() {
        return currentTitle;
    }

    public String getEmptyListener() {
        return currentTitle;
    }

    public void setMultiSelectResult(String controlId) {
        setCurrentTitle(controlId);
    }

    /**
     * The single-select result is kept apart from the multi-select list, so both pickers can hand
     * back results without overwriting each other.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<String> getSingleSelectedItems() {
        return locationItems;
    }

    public String getSingleSelectControlUid() {
        return previousTitle;
    }

    /**
     * The row a module's left pane has selected. Menus store it when a row opens and replay it
     * when they resume.
     */
    public String getCurrentNavigation() {
        return getNavigationTarget();
    }

    public String getSelectedMenuItem() {
        return getNavigationTarget();
    }

    public String getCalendarBackStack() {
        return getNavigationTarget();
    }

    public String getTargetNavigation() {
        return getNavigationTarget();
    }

    public void setLmsNavigationTarget(String target) {
        setNavigationTarget(target);
    }

    public void setSelectedMenuItem(String target) {
        setNavigationTarget(target);
    }

    public void setActiveSection(String target) {
        setNavigationTarget(target);
    }

    public void selectLeftPaneItem(String target) {
        setNavigationTarget(target);
    }

    public void refreshModuleCount(String target) {
        setNavigationTarget(target);
    }

    /**
     * Set by a filter screen so that the menu reopens its list even when the same row is
     * selected again.
     */
    public boolean currentFragmentTag() {
        return isImsFlowActive();
    }

    /**
     * These four methods all read the static imsFlowActive flag, which setLeftPaneOpen and
     * setImsFlowActive write.
     */
    public boolean hasCurrentFragmentTag() {
        return isImsFlowActive();
    }

    public boolean hasVisibleFragment() {
        return isImsFlowActive();
    }

    public boolean isLeftPaneOpen() {
        return isImsFlowActive();
    }

    public void setLeftPaneOpen(boolean value) {
        setImsFlowActive(value);
    }

    /**
     * While set, a menu that resumes does not replay its selected row once.
     */
    public void setNavigationFlagO(boolean value) {
        setLmsNavigationEnabled(value);
    }

    /**
     * The skip flags reuse existing statics: refresh-selection skipping is lmsNavigationEnabled,
     * and next-selection skipping is backNavigationPending.
     */
    public boolean isSkipRefreshSelectionClick() {
        return isLmsNavigationEnabled();
    }

    public void setSkipRefreshSelectionClick(boolean value) {
        setLmsNavigationEnabled(value);
    }

    /**
     * Resume-selection skipping shares tabletModeActive with setTabletMode, so openCalendar's
     * setTabletMode(true) also turns it on.
     */
    public boolean isSkipResumeSelection() {
        return isTabletModeEnabled();
    }

    public void setSkipResumeSelection(boolean value) {
        setTabletMode(value);
    }

    public void setTabMode(boolean value) {
        setTabletMode(value);
    }

    /**
     * Stored in backNavigationPending, which setBackNavigationPending also writes.
     */
    public boolean isSkipNextSelectionClick() {
        return isBackNavigationPending();
    }

    public void setSkipNextSelectionClick(boolean value) {
        setBackNavigationPending(value);
    }

    /**
     * Set while the DAP landing shows its action-item left pane.
     */
    public void setNavigationFlagN(boolean value) {
        setDapNavigationEnabled(value);
    }

    /**
     * Short aliases for the DAP and CAPA flow setters; resetNavigation clears both flags.
     */
    public void setDapFlow(boolean value) {
        setDapFlowActive(value);
    }

    public void setCapaFlow(boolean value) {
        setCapaFlowActive(value);
    }

    /**
     * Set when the incident may move on to its next screen (the employee is the report's first
     * one); the incident detail clears it when it opens.
     */
    public void setCapaNavigationActive(boolean value) {
        setCapaNavigationEnabled(value);
    }

    /**
     * These three names all read capaNavigationEnabled, which setCapaNavigationActive writes.
     */
    public boolean isTransferFlow() {
        return isCapaNavigationEnabled();
    }

    public boolean isVehicleFlowEnabled() {
        return isCapaNavigationEnabled();
    }

    public boolean isDeviceRegistered() {
        return isCapaNavigationEnabled();
    }

    /**
     * mainVisible is true while a form is open in the main pane, and formDataDirty while that form
     * has unsaved changes. The module menus ask before leaving such a form.
     */
    public void setMainVisible(boolean visible) {
        // Closing the form also clears the dirty flag, so a stale change cannot block navigation
        // after the form is gone.
        mainVisible = visible;
        if (!visible) {
            this.formDataDirty = false;
        }
    }

    public void setFormOpened(boolean opened) {
        setMainVisible(opened);
    }

    public void updateActionBar(boolean visible) {
        setMainVisible(visible);
    }

    public void setDetailPaneOpen(boolean open) {
        setMainVisible(open);
    }

    /**
     * Marking a form modified also marks it visible. Clearing the flag leaves mainVisible as it
     * was.
     */
    public void setFormModified(boolean modified) {
        this.formDataDirty = modified;
        if (modified) {
            mainVisible = true;
        }
    }

    public void setHasUnsavedChanges(boolean modified) {
        setFormModified(modified);
    }

    /**
     * Example: setFormModified(true) then setMainVisible(false) gives false, because closing the
     * form cleared the dirty flag.
     */
    public boolean hasUnsavedData() {
        return mainVisible && this.formDataDirty;
    }

    public boolean hasUnsavedChanges() {
        return hasUnsavedData();
    }

    public boolean hasPendingChanges() {
        return hasUnsavedData();
    }

    public boolean currentNavigation() {
        return hasUnsavedData();
    }

    public boolean hasLmsNavigationOpen() {
        return hasUnsavedData();
    }

    /**
     * Set when a list starts a download or sync of its items.
     */
    public void setSyncInProgress(boolean value) {
        this.syncInProgress = value;
    }

    /**
     * Adding is disabled while the DAP flow flag is set.
     */
    public boolean isAddDisabled() {
        return isDapFlowActive();
    }

    /**
     * True while an incident landing fragment is attached under its tag, even when it is not
     * visible.
     */
    public boolean isIncidentModule() {
        return getSupportFragmentManager().findFragmentByTag("incident.module.landing.fragment") != null;
    }

    /**
     * True when a back press would leave no screen under the current one.
     */
    public boolean shouldReturnToHome() {
        return getSupportFragmentManager().getBackStackEntryCount() <= 1;
    }

    public ToolbarController getToolbarController() {
        return this.viewModel;
    }

    /**
     * Returns false when there was nothing to pop; the pop runs at once rather than being queued.
     */
    public boolean popBackStackImmediate() {
        return getSupportFragmentManager().popBackStackImmediate();
    }

    /**
     * Pops every back-stack entry at once, leaving the container to the next replace.
     */
    public void popAllFragments() {
        try {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry immediately. After the
            // state is saved this throws IllegalStateException, and the queued clearBackStack is
            // used instead.
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (IllegalStateException e) {
            clearBackStack();
        }
    }

    /**
     * Leaves every module flow and clears the back stack before the home screen is shown again.
     */
    public void resetNavigation() {
        // Only the DAP and CAPA flow flags and the form state are reset; the other static flags
        // keep their values.
        setDapFlowActive(false);
        setCapaFlowActive(false);
        setMainVisible(false);
        popAllFragments();
    }

    public void showHome() {
        resetNavigation();
    }

    /**
     * These aliases forward unchanged to the pane, toolbar and arrow methods above.
     */
    public void replaceFragmentWithToolbar(BaseFragment fragment, String tag, boolean addToBackStack) {
        showInDetailPane(fragment, tag, addToBackStack);
    }

    public void replaceFragmentWithoutBack(BaseFragment fragment, String tag, boolean addToBackStack) {
        replaceInSecondaryContainer(fragment, tag, addToBackStack);
    }

    public void updateBackArrow(boolean showBack, boolean modified) {
        updateToolbarState(showBack, modified);
    }

    public void showHomeIcon(boolean show) {
        showSplitToolbar(show);
    }

    /**
     * Only true does anything; false leaves the toolbar width as it is.
     */
    public void setLandingToolbar(boolean landing) {
        if (landing) {
            showFullWidthToolbar();
        }
    }

    /**
     * The toolbar view and the support action bar are toggled together so they stay in step.
     */
    public void hideToolbar(boolean hide) {
        this.toolbar.setVisibility(hide ? View.GONE : View.VISIBLE);
        if (hide) {
            getSupportActionBar().hide();
        } else {
            getSupportActionBar().show();
        }
    }

    public void setBottomBarVisible(boolean visible) {
        this.bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The search bar view may be missing from the layout, so a null check guards every use.
     */
    public void showSearchBar(boolean visible) {
        if (this.searchBar != null) {
            this.searchBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Pane views missing from the current layout are skipped, so both calls are safe on layouts
     * without a detail or secondary container.
     */
    public void showDetailPane(boolean visible) {
        View pane = findViewById(ResourceIds.detailContainer);
        if (pane != null) {
            pane.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void showListPane(boolean visible) {
        View pane = findViewById(ResourceIds.secondaryContainer);
        if (pane != null) {
            pane.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
