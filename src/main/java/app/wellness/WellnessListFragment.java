/*
 * Shows module 27's wellness checks in a RecyclerView and opens detail, entry and filter screens
 * as fragments. It also keeps a sync status bar and the options menu in step with background sync.
 * No rows are stored here: WellnessAdapter asks WellnessManager for the count and for each record
 * by index under the current filter, so setting a new filter and calling refreshList redraws
 * against the manager's data. Local broadcast receivers react to list, outbox, sync, settings,
 * module and counter events; they are registered in onResume and unregistered in onPause, so they
 * only run while the screen is resumed. listMode switches between the full list and a list capped
 * at five rows that is read through the Filter5 lookups.
 */
package app.wellness;

import app.res2.ColorIds;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.MenuIds;
import app.res2.ResourceIds;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AppContextHolder;
import app.core.BinaryOutboxManager;
import app.core.HttpClient;
import app.core.LabelManager;
import app.core.LanguageManager;
import app.core.ModuleSyncManager;
import app.core.ObjectCache;
import app.core.OutboxManager;
import app.core.SecurityProvider;
import app.util.AppUtils;
import app.util.ControlTranslator;
import app.util.StyledTypefaceSpan;
import app.wellness2.WellnessFilter;
import app.wellness2.WellnessManager;

import com.quarivo.mobilepro.data.common.ModuleEntity;
import com.quarivo.mobilepro.data.wellness.WellnessEntity;
import com.quarivo.mobilepro.ui.main.BaseListFragment;
import com.quarivo.mobilepro.ui.main.MainActivity;
import com.quarivo.mobilepro.ui.main.MainFragment;

import androidx.core.content.ContextCompat;

/**
 * Lists wellness checks, with filtering and a sync status bar.
 */
public class WellnessListFragment extends BaseListFragment implements WellnessFilterFragment.FilterListener {
    /**
     * When true, the adapter shows at most five rows and reads records through
     * getWellnessByIndexWithFilter5; when false, it shows every row counted by countWellness. It
     * is read on each count, bind, click and menu prepare, so changing it takes effect only at the
     * next of these.
     */
    public boolean listMode;
    /**
     * Recomputed from SecurityProvider in onCreateView and on every onPrepareOptionsMenu. On
     * phones it decides whether the perform-check and add-non-exception menu items are visible; on
     * tablets those items are hidden regardless.
     */
    protected boolean canAddNonException;
    /**
     * Saved in onCreateView so that the adapter's onCreateViewHolder can inflate rows; it stays
     * null until that method has run.
     */
    private LayoutInflater inflater;
    /**
     * Reset to false on every row tap and passed on as manageMode, so a tapped row opens its
     * detail screen outside manage mode.
     */
    private boolean nonExceptionMode;
    /**
     * Current list filter, where null means unfiltered. It is set by onFilterChanged and cleared
     * by the reset menu item and by the settings-updated broadcast. Every WellnessManager count
     * and index lookup in this class receives it.
     */
    private WellnessFilter filter;
    /**
     * Registered twice in onResume, once for each action, so both list updates and lookup updates
     * arrive here. The action check lets only those two through; the list is then rebuilt using
     * the manager's current active state.
     */
    private final BroadcastReceiver listUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getAction().equalsIgnoreCase("com.quarivo.wellnesscheck.notification.listupdated")
                    && !intent.getAction().equalsIgnoreCase("com.quarivo.wellnesscheck.notification.lookupsupdated")) {
                return;
            }
            refreshList(WellnessManager.getInstance().hasActive());
        }
    };

    /**
     * Puts the status bar into the in-progress look: in-progress background, both icons and the
     * footer hidden, and the count text showing the in-progress label. It acts only when the bar
     * exists and HttpClient reports online; offline, the bar keeps its previous state.
     */
    private final BroadcastReceiver syncStartedReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.wellnesscheck.notification.listupdated.sync.new.started"))
                if (container != null & HttpClient.getInstance().isOnline()) {
                    container.setVisibility(View.VISIBLE);
                    container.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.sync_in_progress));
                    leftIcon.setVisibility(View.GONE);
                    rightIcon.setVisibility(View.GONE);
                    footerText.setVisibility(View.GONE);
                    countText.setVisibility(View.VISIBLE);
                    countText.setTypeface(regularType);
                    countText.setText(LabelManager.getInstance().getLabel("lbldatasycinprogress", 27));
                }
        }
    };

    /**
     * Puts the status bar into the completed look: completed background, both icons visible so the
     * right one can dismiss the bar, count text hidden, and the success label in the footer. This
     * matches the zero-pending branch of refreshSyncStatus.
     */
    private final BroadcastReceiver syncCompletedReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.wellnesscheck.notification.listupdated.sync.completed"))
                if (container != null & HttpClient.getInstance().isOnline()) {
                    container.setVisibility(View.VISIBLE);
                    container.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.sync_completed));
                    leftIcon.setVisibility(View.VISIBLE);
                    rightIcon.setVisibility(View.VISIBLE);
                    countText.setVisibility(View.GONE);
                    footerText.setVisibility(View.VISIBLE);
                    footerText.setTypeface(regularType);
                    footerText.setText(LabelManager.getInstance().getLabel("lbldatasyncedsuccessfully", 27));
                }
        }
    };

    /**
     * On an outbox change, rebuilds the menu so that onPrepareOptionsMenu recomputes whether sync
     * is enabled. It also rebinds every row so each one picks up its record's current Id-based
     * colouring, and redraws the status bar from the new pending count.
     */
    private final BroadcastReceiver outboxChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getAction().equalsIgnoreCase("com.quarivo.outbox.manager.notification.change")) {
                return;
            }
            invalidateOptionsMenu();
            adapter.notifyDataSetChanged();
            refreshSyncStatus();
        }
    };

    /**
     * Rebuilds the options menu when a binary outbox sync starts. onPrepareOptionsMenu then reruns
     * and disables the sync item while BinaryOutboxManager still counts items for module 27.
     */
    private final BroadcastReceiver binaryOutboxSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getAction().equalsIgnoreCase("com.quarivo.binaryoutboxmanager.startsync")) {
                return;
            }
            invalidateOptionsMenu();
            invalidateOptionsMenu();
        }
    };

    /**
     * Rebinds all rows so that a wellness id assigned after the row was drawn appears. bindItem
     * sets the id text only when WellnessId is non-null.
     */
    private final BroadcastReceiver wellnessIdAssignedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getAction().equalsIgnoreCase("com.quarivo.wellnesscheck.notification.wellnessidassigned")) {
                return;
            }
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Only drops the filter; it does not redraw the list, so the rows change at the next refresh
     * and the reset item hides at the next menu rebuild.
     */
    private final BroadcastReceiver settingsUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getAction().equalsIgnoreCase("com.quarivo.module.manager.notification.settings.updated")) {
                return;
            }
            filter = null;
        }
    };

    /**
     * When the module list changes, leaves this screen if module 27 is no longer known to
     * ModuleSyncManager.
     */
    private BroadcastReceiver moduleListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getAction().equalsIgnoreCase("com.quarivo.moduleprovider.notification.list.updated")) {
                return;
            }
            navigateToMainIfMissing(27);
        }
    };
    /**
     * Package-private and registered in onResume like the others. Each matching broadcast calls
     * showDialogForLogOut, which onCreateView also calls once when the view is built.
     */
    BroadcastReceiver counterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getAction().equalsIgnoreCase("com.quarivo.mobilepro.counter")) {
                return;
            }

            showDialogForLogOut();
        }
    };
    /**
     * On tablets the form opens through replaceFragmentWithToolbar and on phones through setFragment, in both
     * cases with back navigation suppressed.
     */
    private void showNonExceptionForm() {
        // A new entry fragment is created each time; suppressBackNavigation is set before the
        // fragment transaction is requested, so the fragment already has it when it is added.
        WellnessEntryFragment fragment = new WellnessEntryFragment();
        fragment.suppressBackNavigation = true;
        if (checkifDeviceIsTablet()) {
            replaceFragmentWithToolbar(fragment, "wellness.item.non.exception.fragment", true);
        } else {
            setFragment(fragment, "wellness.item.non.exception.fragment", true);
        }
    }
    /**
     * Falls back to the main screen when ModuleSyncManager no longer returns a module for this id.
     * The whole fragment stack is popped first so that MainFragment replaces an emptied back stack
     * instead of landing on top of this list. If the module still exists, nothing happens.
     */
    private void navigateToMainIfMissing(int moduleId) {
        ModuleEntity currentModule = ModuleSyncManager.getInstance().getModuleById((long) moduleId);
        if (currentModule == null) {
            ((MainActivity) getActivity()).popAllFragments();
            replaceFragment(new MainFragment(), "Main", true);
        }
    }

    /**
     * Makes the right icon hide the status bar. The refresh path and both sync receivers make this
     * icon visible only in the completed state, so the bar can be dismissed only once sync has
     * finished. A later refreshSyncStatus or sync broadcast shows the bar again.
     */
    private void bindDismissButton(final LinearLayout container) {
        try {
            rightIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    container.setVisibility(View.GONE);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Opens the detail screen for one record. manageMode is true only from the perform-check menu
     * item, which passes a newly created record; a row tap passes false.
     */
    private void showWellnessDetail(WellnessEntity wellness, boolean manageMode) {
        WellnessDetailFragment fragment = new WellnessDetailFragment();
        fragment.wellness = wellness;
        fragment.cancelOnBack = true;
        fragment.manageMode = manageMode;
        // Removes any entry under the detail-screen key before the new fragment opens, so the new
        // detail screen cannot find a leftover cached value from an earlier one.
        ObjectCache.getInstance().remove("wellness_detail_screen");
        if (checkifDeviceIsTablet()) {
            // On tablets the detail opens through replaceFragmentWithToolbar with the back arrow enabled, and
            // the menu is rebuilt afterwards.
            isEnableBackArrow=true;
            replaceFragmentWithToolbar(fragment, "wellness.item.fragment", true);
            invalidateOptionsMenu();
        } else {
            setFragment(fragment, "wellness.item.fragment", true);

        }
    }
    /**
     * Opens the filter screen with the current filter (possibly null) and this fragment as
     * listener, so the chosen filter returns through onFilterChanged. On tablets both this
     * fragment and the filter fragment get the back arrow; on phones the filter is opened through
     * setFragment without setting either flag.
     */
    private void showFilterFragment() {
        WellnessFilterFragment fragment = new WellnessFilterFragment();
        fragment.setListener9(this);
        fragment.setFilter(filter);
        if (checkifDeviceIsTablet()) {
            isEnableBackArrow=true;
            fragment.enableBackArrow=true;
            replaceFragmentWithToolbar(fragment, "wellness.filter.fragment", true);
        } else {
            setFragment(fragment, "wellness.filter.fragment", true);
        }
    }

    /**
     * Draws the status bar from the outbox pending count for module 27. Any non-zero count shows
     * the in-progress state and zero shows the completed state. For example, with three queued
     * items the bar shows the in-progress label with both icons hidden; once the count reaches 0
     * and this runs again, the success label and dismiss icon appear. If the device is offline or
     * the bar does not exist, nothing changes. Exceptions are printed and not rethrown.
     */
    private void refreshSyncStatus() {
        try {
            if (container != null & HttpClient.getInstance().isOnline()) {
                container.setVisibility(View.VISIBLE);
                int pendincyCount = OutboxManager.getInstance().getPendingCountForModule(27);
                if (pendincyCount != 0) {
                    container.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.sync_in_progress));
                    leftIcon.setVisibility(View.GONE);
                    rightIcon.setVisibility(View.GONE);
                    footerText.setVisibility(View.GONE);
                    countText.setVisibility(View.VISIBLE);
                    countText.setTypeface(regularType);
                    countText.setText(LabelManager.getInstance().getLabel("lbldatasycinprogress", 27));
                } else {
                    container.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.sync_completed));
                    leftIcon.setVisibility(View.VISIBLE);
                    rightIcon.setVisibility(View.VISIBLE);
                    countText.setVisibility(View.GONE);
                    footerText.setVisibility(View.VISIBLE);
                    footerText.setTypeface(regularType);
                    footerText.setText(LabelManager.getInstance().getLabel("lbldatasyncedsuccessfully", 27));
                }

            }
        } catch (Exception ecx) {
            ecx.printStackTrace();
        }
    }

    /**
     * Sends the toolbar title as the module title followed by the adapter's row count in brackets.
     * For example, twelve rows in full mode give "Wellness (12)"; in list mode the count is
     * capped, so the title never shows more than 5. It reads adapter, so it must run only after
     * the adapter has been created. On tablets it also clears enableBackArrow.
     */
    private void updateTitleBar() {
        if (checkifDeviceIsTablet()) {
            enableBackArrow = false;
        }
        Intent intent = new Intent("com.quarivo.mainactivity.updatetoolbar");
        intent.putExtra("key_title", title + " (" + adapter.getItemCount() + ")");
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);

    }

    /**
     * Asks WellnessManager for older checks, sets syncMode to download and redraws the header in
     * download mode. onScrollDown does the same for newer checks.
     */
    @Override
    protected void onScrollUp() {
        WellnessManager.getInstance().syncOlderWellnessChecks();
        syncMode = "download";
        ((MainActivity) getActivity()).setNavigationFlagO(true);
        refreshHeader(WellnessManager.getInstance().hasActive(), "download");
    }

    @Override
    protected void onScrollDown() {
        WellnessManager.getInstance().syncNewerWellnessChecks();
        syncMode = "download";
        ((MainActivity) getActivity()).setNavigationFlagO(true);
        refreshHeader(WellnessManager.getInstance().hasActive(), "download");
    }

    /**
     * Turns the tapped position into a record using the same lookup the adapter uses for the
     * current listMode, so the record that opens is the one the row shows.
     */
    @Override
    protected void onListItemClick(int position) {
        nonExceptionMode = false;
        if (listMode == true) {
            showWellnessDetail(WellnessManager.getInstance().getWellnessByIndexWithFilter5((long) position, filter), nonExceptionMode);
        } else {
            showWellnessDetail(WellnessManager.getInstance().getWellnessByIndexWithFilter((long) position, filter), nonExceptionMode);
        }
    }

    /**
     * Callback from WellnessFilterFragment: stores the chosen filter and redraws the list with it.
     * Whether the reset item is visible is decided later in onPrepareOptionsMenu from this field.
     */
    @Override
    public void onFilterChanged(WellnessFilter filter) {
        this.filter = filter;
        refreshList(WellnessManager.getInstance().hasActive());
    }

    /**
     * Inflates the list menu and passes it through ControlTranslator; titles, colours, visibility
     * and the sync enabled state are set afterwards in onPrepareOptionsMenu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuIds.menu_wellness_list, menu);
        ControlTranslator.translateMenu(menu);
    }

    /**
     * Builds the list screen. The adapter is created before updateTitleBar runs, because the title
     * reads adapter.getItemCount. The inflater is saved first so the adapter can create rows as
     * soon as it is attached to the RecyclerView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(LayoutIds.fragment_wellness_list, container, false);

        ModuleEntity mod = ModuleSyncManager.getInstance().getModuleById(27L);
        // Uses the module's abbreviated name as the title, or the fixed fallback text when module
        // 27 is not found.
        title = mod == null ? "Wellness" : mod.AbbreviatedName;

        topProgressBar = (ProgressBar) view.findViewById(ResourceIds.progressTop);
        bottomProgressBar = (ProgressBar) view.findViewById(ResourceIds.progressBottom);
        emptyText = (TextView) view.findViewById(ResourceIds.emptyText);
        emptyText.setTypeface(regularType);
        recyclerView = (RecyclerView) view.findViewById(ResourceIds.list);

        adapter = new WellnessAdapter();
        progressDialog = new Dialog(getActivity());
        recyclerView.setAdapter(adapter);
        this.container = (LinearLayout) view.findViewById(ResourceIds.sync_status_bar);

        // The status bar starts hidden; refreshSyncStatus on the following lines shows it only
        // when online.
        this.container.setVisibility(View.GONE);
        leftIcon = (ImageView) view.findViewById(ResourceIds.leftIcon);
        rightIcon = (ImageView) view.findViewById(ResourceIds.rightIcon);
        footerText = (TextView) view.findViewById(ResourceIds.footerTextView);
        countText = (TextView) view.findViewById(ResourceIds.textViewCount);
        refreshSyncStatus();
        bindDismissButton(this.container);

        setupLayoutManager();

        setupSwipeAndTouch(recyclerView);

        setHasOptionsMenu(true);
        // Keeps this fragment instance across activity recreation, so fields such as filter and
        // listMode keep their values.
        setRetainInstance(true);
        ((MainActivity) getActivity()).setBackStackPending(true);
        refreshHeader(WellnessManager.getInstance().hasActive(), "sync");
        canAddNonException = SecurityProvider.getInstance().hasPermission(270001L, 27L, 270001L);
        updateTitleBar();
        // On phones the back arrow is enabled here. On tablets, updateTitleBar has just cleared
        // it, and the main pane is hidden instead.
        if (!checkifDeviceIsTablet()) {
            enableBackArrow = true;
        }


        if (checkifDeviceIsTablet()==true) {
            ((MainActivity) getActivity()).setMainVisible(false);
        }

        showDialogForLogOut();
        return view;
    }

    /**
     * Sync marks a requested sync, redraws the header in sync mode, then starts the date-range and
     * involved-employee syncs. Filter opens the filter screen. Reset clears the filter, redraws
     * the list and rebuilds the menu so the reset item hides itself. Perform-check opens a newly
     * created record in manage mode, and add-non-exception opens the entry form. Any other id goes
     * to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == ResourceIds.menuSync) {
            syncRequested = true;
            syncMode = "sync";
            refreshHeader(WellnessManager.getInstance().hasActive(), "sync");
            WellnessManager.getInstance().onSyncFinished(Boolean.TRUE);
            WellnessManager.getInstance().syncWellnessChecksByDateRange();
            WellnessManager.getInstance().syncInvolvedEmployees();
            ((MainActivity) getActivity()).setNavigationFlagO(true);
            return true;
        } else if (id == ResourceIds.menuFilter) {
            showFilterFragment();
            return true;
        } else if (id == ResourceIds.menuReset) {
            filter = null;
            refreshList(WellnessManager.getInstance().hasActive());
            invalidateOptionsMenu();
            return true;
        } else if (id == ResourceIds.menuPerformCheck) {
            showWellnessDetail(WellnessManager.getInstance().newWellnessCheck(), true);
            return true;
        } else if (id == ResourceIds.menuAddNonException) {
            showNonExceptionForm();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unregisters every receiver that onResume registered, so no broadcast reaches this fragment
     * while it is paused, then closes the progress dialog. A single call for listUpdatedReceiver
     * removes both of its filters, because LocalBroadcastManager drops all registrations of a
     * receiver at once.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        lbm.unregisterReceiver(listUpdatedReceiver);
        lbm.unregisterReceiver(wellnessIdAssignedReceiver);
        lbm.unregisterReceiver(outboxChangedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(settingsUpdatedReceiver);
        lbm.unregisterReceiver(binaryOutboxSyncReceiver);
        lbm.unregisterReceiver(moduleListReceiver);
        lbm.unregisterReceiver(counterReceiver);
        lbm.unregisterReceiver(syncStartedReceiver);
        lbm.unregisterReceiver(syncCompletedReceiver);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Runs each time the menu is invalidated. It refreshes the permission flag and styles item
     * titles with labels, the regular typeface and colours. It hides perform-check and
     * add-non-exception on tablets and hides the map item in list mode. Reset is shown only for a
     * non-default filter, and sync is enabled only when online with nothing queued.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        canAddNonException = SecurityProvider.getInstance().hasPermission(270001L, 27L, 270001L);

        MenuItem miAddNonException = menu.findItem(ResourceIds.menuAddNonException);
        SpannableString spanNonException = new SpannableString(miAddNonException.getTitle());
        spanNonException.setSpan(new StyledTypefaceSpan("", regularType), 0, spanNonException.length(), 0);

        miAddNonException.setTitle(spanNonException);

        // On tablets both entry items are hidden whatever the permission says; on phones both
        // follow canAddNonException.
        if (checkifDeviceIsTablet()) {
            menu.findItem(ResourceIds.menuPerformCheck).setVisible(false);
            menu.findItem(ResourceIds.menuAddNonException).setVisible(false);
        } else {
            menu.findItem(ResourceIds.menuPerformCheck).setVisible(canAddNonException);
            menu.findItem(ResourceIds.menuAddNonException).setVisible(canAddNonException);

        }
        if (listMode == true) {
            menu.findItem(ResourceIds.menuMap).setVisible(false);
        } else {
            menu.findItem(ResourceIds.menuMap).setVisible(true);
        }
        // A null filter, or one whose isDefault returns true, hides reset; any other filter shows
        // it.
        menu.findItem(ResourceIds.menuReset).setVisible(filter != null && !filter.isDefault());
        MenuItem miSync = menu.findItem(ResourceIds.menuSync);
        MenuItem item = menu.findItem(ResourceIds.menuPerformWellnessCheck);
        SpannableString spanString = new SpannableString(LabelManager.getInstance().getLabel("lblPerformWellnessCheck", 27));
        spanString.setSpan(new StyledTypefaceSpan("", regularType), 0, spanString.length(), 0);
        item.setTitle(spanString);
        item.setVisible(false);
        miAddNonException = menu.findItem(ResourceIds.menuAddNonException);
        spanNonException = new SpannableString(LabelManager.getInstance().getLabel("lblAddNonException", 27));
        spanNonException.setSpan(new StyledTypefaceSpan("", regularType), 0, spanNonException.length(), 0);
        miAddNonException.setTitle(spanNonException);
        // menu.getItem picks items by their position in the inflated menu, so reordering the menu
        // resource changes which item receives these titles.
        miAddNonException = menu.getItem(2);
        spanNonException = new SpannableString(LabelManager.getInstance().getLabel("lblManageWellnessCheck", 27));
        spanNonException.setSpan(new StyledTypefaceSpan("", regularType), 0, spanNonException.length(), 0);
        spanNonException.setSpan(new ForegroundColorSpan(Color.parseColor("#1B838B")), 0, spanNonException.length(), 0);
        miAddNonException.setTitle(spanNonException);
        miAddNonException = menu.findItem(ResourceIds.menuFilter);
        spanNonException = new SpannableString(LabelManager.getInstance().getLabel("lblFilterList", 9));
        spanNonException.setSpan(new StyledTypefaceSpan("", regularType), 0, spanNonException.length(), 0);
        spanNonException.setSpan(new ForegroundColorSpan(Color.parseColor("#848E99")), 0, spanNonException.length(), 0);
        miAddNonException.setTitle(spanNonException);
        // Also positional: whichever item sits at position 6 of the inflated menu gets the
        // reset-filter label.
        miAddNonException = menu.getItem(6);
        spanNonException = new SpannableString(LabelManager.getInstance().getLabel("lblResetFilter", 9));
        spanNonException.setSpan(new ForegroundColorSpan(Color.parseColor("#1B838B")), 0, spanNonException.length(), 0);
        spanNonException.setSpan(new StyledTypefaceSpan("", regularType), 0, spanNonException.length(), 0);
        miAddNonException.setTitle(spanNonException);
        if (miSync != null) {
            // Sync is only offered online and when nothing for this module is still queued
            boolean enabled =
                    HttpClient.getInstance().isOnline()
                            && OutboxManager.getInstance().getPendingCountForModule(27) == 0
                            && BinaryOutboxManager.getInstance().countByModule(27) == 0;
            miSync.setEnabled(enabled);
            // A disabled sync icon is drawn at about half alpha (0x7F out of 0xFF). mutate gives
            // this icon its own drawable state, so the alpha change does not reach other users of
            // the same drawable.
            miSync.getIcon().mutate().setAlpha(enabled ? 0xFF : 0x7F);
        }
    }

    /**
     * Paired with onPause: registers all receivers each time the screen resumes. It also sets
     * viewType to LIST and redraws the header in sync mode.
     */
    @Override
    public void onResume() {
        super.onResume();
        viewType = "LIST";
        refreshHeader(WellnessManager.getInstance().hasActive(), "sync");
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        lbm.registerReceiver(listUpdatedReceiver, new IntentFilter("com.quarivo.wellnesscheck.notification.listupdated"));
        lbm.registerReceiver(listUpdatedReceiver, new IntentFilter("com.quarivo.wellnesscheck.notification.lookupsupdated"));
        lbm.registerReceiver(wellnessIdAssignedReceiver, new IntentFilter("com.quarivo.wellnesscheck.notification.wellnessidassigned"));
        lbm.registerReceiver(outboxChangedReceiver, new IntentFilter("com.quarivo.outbox.manager.notification.change"));
        lbm.registerReceiver(settingsUpdatedReceiver, new IntentFilter("com.quarivo.module.manager.notification.settings.updated"));
        lbm.registerReceiver(binaryOutboxSyncReceiver, new IntentFilter("com.quarivo.binaryoutboxmanager.startsync"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(moduleListReceiver, new IntentFilter("com.quarivo.moduleprovider.notification.list.updated"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(counterReceiver, new IntentFilter("com.quarivo.mobilepro.counter"));
        lbm.registerReceiver(syncStartedReceiver,new IntentFilter("com.quarivo.wellnesscheck.notification.listupdated.sync.new.started"));
        lbm.registerReceiver(syncCompletedReceiver,new IntentFilter("com.quarivo.wellnesscheck.notification.listupdated.sync.completed"));
    }

    /**
     * Closes the progress dialog before stopping; onPause has already closed it if the fragment
     * passed through pause.
     */
    @Override
    public void onStop() {
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onStop();
    }

    /**
     * Holds no list of its own. The count and every row come from WellnessManager using the
     * fragment's current filter and listMode, so notifyDataSetChanged is enough after the data
     * changes. Labels, colours and the icon font are read once, when the adapter is built in
     * onCreateView.
     */
    private class WellnessAdapter extends SelectableAdapter {
        private final Typeface iconFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MaterialIcons-Regular.ttf");
        private final String assessmentDateLabel;
        private final String wellnessIdLabel;
        private final String byLabel;
        private final String todayLabel;
        private final String yesterdayLabel;
        private final int defaultColor;
        private final int concernColor;
        private final int warningColor;
        private final int highlightColor;
        private final String deleteLabel;

        /**
         * Module-specific labels are looked up under 27 and shared labels under group 9; each is
         * read once here, not on every bind.
         */
        WellnessAdapter() {
            Integer moduleId = 27;
            assessmentDateLabel = LabelManager.getInstance().getLabel("lblAssessmentDate", moduleId);
            wellnessIdLabel = LabelManager.getInstance().getLabel("lblWellnessID", moduleId);
            Integer labelGroupId = 9;
            byLabel = LabelManager.getInstance().getLabel("lblBy", labelGroupId);
            todayLabel = LabelManager.getInstance().getLabel("lblToday", labelGroupId);
            yesterdayLabel = LabelManager.getInstance().getLabel("lblYesterday", labelGroupId);
            defaultColor = getResources().getColor(ColorIds.list_default);
            concernColor = getResources().getColor(ColorIds.list_concern);
            warningColor = getResources().getColor(ColorIds.list_warning);
            highlightColor = getResources().getColor(ColorIds.list_highlight);
            deleteLabel = LabelManager.getInstance().getLabel("lblDelete", labelGroupId);
        }

        /**
         * Only rows whose record is found and has CanDelete set can be selected; a null lookup
         * returns false.
         */
        @Override
        public boolean canSelect(int position) {
            WellnessEntity wellness;
            if (listMode == false) {
                wellness = WellnessManager.getInstance().getWellnessByIndexWithFilter((long) position, filter);
            } else {
                wellness = WellnessManager.getInstance().getWellnessByIndexWithFilter5((long) position, filter);
            }
            return wellness != null && wellness.CanDelete;
        }

        /**
         * Deletes a deletable row. RecyclerView is first told that the rows after it changed and
         * that this row was removed; the record is then deleted through WellnessManager. After
         * that it sends the left-pane count update broadcast and refreshes the title count. The
         * range is computed before the delete, so getItemCount still gives the old size: with 10
         * rows and position 3, rows 4 to 9 (10 − 3 − 1 = 6 rows) are marked changed.
         */
        @Override
        public void select(int position) {
            WellnessManager wm = WellnessManager.getInstance();
            WellnessEntity wellness = listMode
                    ? wm.getWellnessByIndexWithFilter5((long) position, filter)
                    : wm.getWellnessByIndexWithFilter((long) position, filter);
            if (wellness.CanDelete) {
                notifyItemRangeChanged(position + 1, getItemCount() - position - 1);
                notifyItemRemoved(position);
                wm.deleteWellnessCheck(wellness);
                Intent intent = new Intent("com.quarivo.tab.leftpane.update.count");
                LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
                updateTitleBar();
            }
        }

        /**
         * Fills one row from the record at this position, using the lookup that matches listMode
         * under the current filter. If the record is null, the row's views are left as they were.
         */
        public void bindItem(WellnessViewHolder holder, int position) {
            WellnessManager wm = WellnessManager.getInstance();
            long id = (long) position;
            WellnessEntity wellness = wm.getWellnessByIndexWithFilter(id, filter);
            if (listMode == false) {
                wellness = WellnessManager.getInstance().getWellnessByIndexWithFilter((long) position, filter);
            } else {
                wellness = WellnessManager.getInstance().getWellnessByIndexWithFilter5((long) position, filter);
            }
            if (wellness != null) {
                holder.employeeIdText.setText(wm.getEmployeeNameWithId(wellness.EmployeeId));
                holder.employeeIdText.setTypeface(boldType);
                // The id text is set only when WellnessId is present; otherwise the view keeps
                // whatever text it already had.
                if (wellness.WellnessId != null) {
                    holder.wellnessIdText.setText(String.format(wellness.WellnessId));
                }
                holder.wellnessIdText.setTypeface(regularType);
                String dateText = AppUtils.formatDateLabel(wellness.AssessmentDate, LanguageManager.getInstance().getCurrentLanguage(), todayLabel, yesterdayLabel);
                holder.assessmentDateText.setText(dateText);
                holder.assessmentDateText.setTypeface(regularType);
                holder.supervisorText.setText(String.format("%s", wm.getUserDescription(wellness.SupervisorId)));
                if (wellness.EmployeePresent)
                    holder.presentIcon.setImageResource(DrawableRes.ic_employee_present);
                else
                    holder.presentIcon.setImageResource(DrawableRes.ic_employee_absent);
                holder.supervisorText.setTypeface(italicType);
                // A concern id that is null, 0 or 1000 shows the no-concern icon; any other id,
                // for example 5, shows the concern icon.
                if (wellness.HealthConcernId == null || wellness.HealthConcernId == 0 || wellness.HealthConcernId == 1000)
                    holder.healthConcernIcon.setImageResource(DrawableRes.ic_no_health_concern);
                else
                    holder.healthConcernIcon.setImageResource(DrawableRes.ic_health_concern);
                // Only status 1000 gets the concern tint; null or any other status shows the
                // untinted icon. Each branch sets both the image and the colour filter, so a
                // reused view does not keep the previous row's tint.
                if (wellness.HealthCareStatusId == null || wellness.HealthCareStatusId != 1000) {
                    holder.healthCareIcon.setImageResource(DrawableRes.ic_health_care);
                    holder.healthCareIcon.setColorFilter(null);
                } else {
                    holder.healthCareIcon.setImageResource(DrawableRes.ic_health_care);
                    holder.healthCareIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.concern_tint));
                }
                // The same icon is used either way; only the tint shows whether a safety concern
                // is set, and clearing the filter in the else branch removes an earlier tint.
                if (wellness.SafetyConcern) {
                    holder.safetyIcon.setImageResource(DrawableRes.ic_safety_concern);
                    holder.safetyIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.concern_tint));
                } else {
                    holder.safetyIcon.setImageResource(DrawableRes.ic_safety_concern);
                    holder.safetyIcon.setColorFilter(null);
                }

                // Records without a server id have not been synced yet
                if (wellness.Id == null) {
                    holder.rowLayout.setBackgroundColor(Color.parseColor("#FFFFD8"));
                    holder.rowLayout.setBackgroundResource(DrawableRes.bg_row_unsynced);
                    holder.card.setCardBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.unsynced_card));
                }
                else {
                    // Synced rows also recolour the frame, which the unsynced branch does not
                    // touch.
                    holder.rowLayout.setBackgroundResource(DrawableRes.bg_row);
                    holder.card.setCardBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.synced_card));
                    holder.frame.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.synced_card));
                }
            }
        }

        /**
         * Inflates one row with the inflater saved in onCreateView, then gives the delete text the
         * regular typeface and, when both exist, the delete label.
         */
        @Override
        public WellnessViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(LayoutIds.item_wellness, parent, false);
            WellnessViewHolder holder = new WellnessViewHolder(view);
            holder.getDeleteText(holder).setTypeface(regularType);
            if (holder.getDeleteText(holder) != null && deleteLabel != null)
                holder.getDeleteText(holder).setText(deleteLabel);
            return holder;
        }

        /**
         * In list mode it counts with countWellnessWithFilter and caps the result at five, so 12
         * matches give 5 and 3 matches give 3. Otherwise it returns the full countWellness result.
         * bindItem, canSelect and select use the lookup that matches each mode.
         */
        @Override
        public int getItemCount() {
            if (listMode == true) {
                Integer wellnessListCount = WellnessManager.getInstance().countWellnessWithFilter(filter).intValue();
                if (wellnessListCount > 5) {
                    return 5;
                } else {
                    return wellnessListCount;
                }
            } else {
                return WellnessManager.getInstance().countWellness(filter).intValue();
            }

        }

        /**
         * Returning the position makes every row its own view type, so RecyclerView reuses a
         * holder only for the same position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((WellnessViewHolder) holder, position);
        }
    }

    /**
     * Looks up every row view once when the holder is created, so binding only has to set values;
     * any id missing from the row layout leaves its field null.
     */
    private static class WellnessViewHolder extends RecyclerView.ViewHolder {
        final TextView employeeIdText;
        final TextView wellnessIdText;
        final TextView assessmentDateText;
        final TextView supervisorText;
        final ImageView presentIcon;
        final ImageView healthConcernIcon;
        final ImageView healthCareIcon;
        final ImageView safetyIcon;
        final LinearLayout rowLayout;
        final CardView card;
        final FrameLayout frame;
        private final TextView deleteText;

        public WellnessViewHolder(View view) {
            super(view);
            employeeIdText = (TextView) view.findViewById(ResourceIds.employeeNameTextView);
            wellnessIdText = (TextView) view.findViewById(ResourceIds.wellnessIdTextView);
            assessmentDateText = (TextView) view.findViewById(ResourceIds.assessmentDateTextView);
            supervisorText = (TextView) view.findViewById(ResourceIds.supervisorTextView);
            presentIcon = (ImageView) view.findViewById(ResourceIds.presentIcon);
            healthConcernIcon = (ImageView) view.findViewById(ResourceIds.healthConcernIconView);
            healthCareIcon = (ImageView) view.findViewById(ResourceIds.healthCareIconView);
            safetyIcon = (ImageView) view.findViewById(ResourceIds.safetyIcon);
            rowLayout = (LinearLayout) view.findViewById(ResourceIds.rowLayout);
            card = (CardView) view.findViewById(ResourceIds.custom_card_view);
            frame = (FrameLayout) view.findViewById(ResourceIds.frameNew);
            deleteText = (TextView) view.findViewById(ResourceIds.deleteTextView);
        }

        /**
         * Static accessor for the private delete text, used by the adapter when it creates a row.
         */
        static TextView getDeleteText(WellnessViewHolder holder) {
            return holder.deleteText;
        }
    }
}
