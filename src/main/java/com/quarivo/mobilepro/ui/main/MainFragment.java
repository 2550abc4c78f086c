package com.quarivo.mobilepro.ui.main;

import app.audit.AuditManager;
import app.audit.ui.AuditMenuFragment;
import app.calendar.ui.CalendarFragment;
import app.core.LabelManager;
import app.core.LocationResetManager;
import app.core.ModuleSyncManager;
import app.core.SecureSettings;
import app.form.FormDao;
import app.insight.LoginManager;
import app.lms.outcome.LmsLandingFragment;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import incident.ui.IncidentMenuFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarivo.mobilepro.dap.DapAnalytics;
import com.quarivo.mobilepro.dap.store.entities.metadata.DapForm;
import com.quarivo.mobilepro.data.common.ModuleEntity;
import com.quarivo.mobilepro.model.ModuleData;

import org.koin.java.KoinJavaComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Lazy;

/**
 * Home screen: one tile for each module the user may open at the current location, native modules
 * first and then the DAP form apps, filtered by the search box. A tap goes through
 * ModuleTileClickListener. MainActivity shows it under the tag "Main" and sets the deep-link flags
 * below from its launch intent; they are acted on once the module list is loaded.
 */
public class MainFragment extends BaseFragment {
    /**
     * True while the home screen is the resumed screen; each module landing clears it when it
     * resumes.
     */
    public static boolean resumed;
    /**
     * The scan tab may be shown: set while the DAP scan permission module (75) is available.
     */
    public static boolean scanEnabled;
    /**
     * The last permission id the incident sync reported as refused.
     */
    public static Long errorCode;
    /**
     * Cleared by the scanner so that the tiles are not rebuilt once when it returns home.
     */
    public static boolean reloadOnResume = true;
    /**
     * True while this screen is resumed.
     */
    public static boolean isActive;

    /**
     * Native module tiles in the order they are shown: calendar/CAPA, audits, incidents, BBS, risk
     * assessment, wellness, training (LMS) and Insight reports.
     */
    static final List<Long> NATIVE_MODULES = Arrays.asList(6L, 11L, 15L, 21L, 23L, 27L, 46L, 4L);

    // Deep-link flags set by MainActivity.handleIntentNavigation.
    public boolean navigateOnStart;
    public boolean loadingVisible;
    public boolean navigateToHome;
    public boolean capaNavigation;
    public boolean awaitingQrNavigation;
    public boolean qrCodeNavigation;
    public boolean pendingNavigation;
    public boolean lmsNavigation;
    public boolean createAuditPending;
    public boolean auditListDone;
    public boolean imsNavigation;
    public String pushStatus;
    public String pushFormId;
    public String pushIncidentId;
    // Set by BaseFragment when a link or push needs a location change first.
    public boolean liveLinkNavigation;
    public boolean locationChangedNavigation;
    public boolean navigationPending;
    public boolean imsPushNavigation;
    public boolean imsPushHandled;
    public String imsPushNotificationStatus;
    public String imsPushLocationId;
    public String imsPushId;
    // Cleared by the scanner when it returns here.
    public boolean autoOpenModule = true;
    public boolean autoRefresh = true;
    public boolean autoSync = true;

    public Dialog loadingDialog;
    public SearchView searchView;
    public Lazy syncViewModel = KoinJavaComponent.inject(DapAnalytics.class);

    private LinearLayout scanTab;
    private boolean loading;
    private boolean startNavigationDone;
    private boolean templateFetched;
    private ModuleAdapter adapter;
    private TextView emptyText;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // One thread, so the tiles of a later reload never get overwritten by an earlier, slower one.
    private final ExecutorService loader = Executors.newSingleThreadExecutor();

    /**
     * Reloads the tiles when the module list or the location changes, and once the module syncs have ended (the
     * last one's "Sync Ended"), so that a link held while they ran opens then.
     */
    private final BroadcastReceiver moduleListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getAction().equals("com.quarivo.notification.syncStatus") || intent.getStringExtra("Sync Ended") != null) {
                loadModules();
            }
        }
    };

    public MainFragment() {
    }

    public MainFragment(LinearLayout scanTab) {
        this.scanTab = scanTab;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragmentMain, container, false);
        emptyText = view.findViewById(ResourceIds.emptyText);
        searchView = view.findViewById(ResourceIds.searchView);
        RecyclerView recyclerView = view.findViewById(ResourceIds.moduleList);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), checkifDeviceIsTablet() ? 3 : 2));
        adapter = new ModuleAdapter(this);
        recyclerView.setAdapter(adapter);
        searchView.setQueryHint(LabelManager.getInstance().getLabel("lblSearch", 9));
        if (searchKey != null) {
            searchView.setQuery(searchKey, false);
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                searchKey = query;
                adapter.filter(query);
                return true;
            }
        });
        loadingDialog = new Dialog(getActivity());
        loadingDialog.setContentView(LayoutIds.dialogProgress);
        loadingDialog.setCancelable(false);
        if (loadingVisible) {
            loadingDialog.show();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        isActive = true;
        // The logo toolbar and the bottom bar with the home icon selected.
        Intent toolbar = new Intent("com.quarivo.mainactivity.updatetoolbar");
        toolbar.putExtra("key_title", "show");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(toolbar);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(moduleListReceiver, new IntentFilter("com.quarivo.moduleprovider.notification.list.updated"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(moduleListReceiver, new IntentFilter("com.quarivo.locationprovider.notification.current.location.changed"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(moduleListReceiver, new IntentFilter("com.quarivo.dap.fomr.api.response.call"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(moduleListReceiver, new IntentFilter("com.quarivo.notification.syncStatus"));
        if (reloadOnResume && autoRefresh) {
            loadModules();
        } else {
            reloadOnResume = true;
            autoRefresh = true;
            updateHomeIcon();
        }
        if (autoSync && ModuleSyncManager.getInstance().getAllModules() != null && ModuleSyncManager.getInstance().getAllModules().isEmpty()) {
            LocationResetManager.Companion.getInstance().requestSync();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isActive = false;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(moduleListReceiver);
        if (searchView != null) {
            searchKey = searchView.getQuery().toString();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loader.shutdown();
    }

    public boolean getLoading() {
        return loading;
    }

    public boolean isModuleAvailable(int moduleId) {
        return ModuleSyncManager.getInstance().getModuleById((long) moduleId) != null;
    }

    /**
     * Reads the modules and the DAP forms off the main thread and shows them as tiles.
     */
    void loadModules() {
        if (loader.isShutdown()) {
            return;
        }
        loading = true;
        loader.execute(() -> {
            ArrayList<ModuleData> modules = readModules();
            handler.post(() -> {
                loading = false;
                if (adapter != null && isAdded()) {
                    adapter.setModules(modules);
                    adapter.filter(searchView != null ? searchView.getQuery().toString() : null);
                    emptyText.setText(LabelManager.getInstance().getLabel("lblNoModules", 9));
                    emptyText.setVisibility(modules.isEmpty() ? View.VISIBLE : View.GONE);
                    updateHomeIcon();
                    // The tiles are up to date: MainActivity hides its sync banner unless a sync still runs.
                    Intent synced = new Intent("com.quarivo.notification.syncStatus");
                    synced.putExtra("MenuIconsUpdated", "MenuIconsUpdated");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(synced);
                    handleStartNavigation();
                }
            });
        });
    }

    /**
     * Reloads the form tiles once the DAP forms are present.
     */
    public void loadFormStatus() {
        loadModules();
    }

    private ArrayList<ModuleData> readModules() {
        ArrayList<ModuleData> modules = new ArrayList<>();
        for (Long id : NATIVE_MODULES) {
            ModuleEntity entity = ModuleSyncManager.getInstance().getModuleById(id);
            if (entity != null) {
                ModuleData data = new ModuleData();
                data.setModule_ids(String.valueOf(entity.Id));
                data.setModule_name(entity.Name);
                data.setIconType(String.valueOf(entity.Id));
                modules.add(data);
            }
        }
        scanEnabled = isModuleAvailable(75);
        if (scanEnabled) {
            try {
                FormDao formDao = (FormDao) KoinJavaComponent.get(FormDao.class);
                List<DapForm> forms = formDao.getAllForms();
                if (forms != null) {
                    for (DapForm form : forms) {
                        if (Boolean.TRUE.equals(form.getIsSystemApp())) {
                            continue;
                        }
                        // The icon type field carries the form uid, which the tile passes on.
                        ModuleData data = new ModuleData();
                        data.setModule_ids(form.getUid());
                        data.setModule_name(form.getTitle());
                        data.setImage_urls(form.getIcon());
                        data.setIconType(form.getUid());
                        modules.add(data);
                    }
                }
            } catch (Exception e) {
                logging.Logger.logException(e);
            }
        }
        return modules;
    }

    /**
     * Selects the home icon in the bottom bar; the scan tab shows while scanning is enabled.
     */
    private void updateHomeIcon() {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent("com.quarivo.update.icon");
        intent.putExtra("HOME_SELECTED", "true");
        intent.putExtra("HIDE_SCAN", scanEnabled ? "true" : "false");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        if (scanTab != null && scanEnabled) {
            scanTab.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts once on the deep-link flags, after the modules are loaded and no location reset is
     * running (while one runs, the tiles reload when the syncs end and this is called again).
     * Each target needs its module; otherwise a permission-denied dialog is shown.
     */
    private void handleStartNavigation() {
        if (startNavigationDone || !autoOpenModule || LocationResetManager.Companion.getInstance().getActiveOps().get() != 0) {
            return;
        }
        startNavigationDone = true;
        if (navigateOnStart || navigateToHome || (liveLinkNavigation && "YES".equals(SecureSettings.getInstance().getKeyValue("ISAvailableDAPNavigation")))) {
            navigateOnStart = true;
            loadingDialog.show();
            handler.postDelayed(new PermissionCheckRunnable(this), 1000L);
        } else if (capaNavigation) {
            capaNavigation = false;
            if (isModuleAvailable(6)) {
                BaseFragment fragment = new CalendarFragment();
                fragment.enableBackArrow = true;
                setFragment(fragment, "capa.landing.fragment", false);
            } else {
                showPermissionDenied(null);
            }
        } else if (lmsNavigation) {
            lmsNavigation = false;
            if (isModuleAvailable(46)) {
                BaseFragment.isNavigatedlinkForLMS = true;
                BaseFragment fragment = new LmsLandingFragment();
                fragment.enableBackArrow = true;
                setFragment(fragment, "lms.landing.fragment", false);
            } else {
                showPermissionDenied(new LmsNavigationDisableListener(this));
            }
        } else if (awaitingQrNavigation || qrCodeNavigation || pendingNavigation) {
            if (isModuleAvailable(15)) {
                BaseFragment.isNavigatedlinkForCreateNearMiss = awaitingQrNavigation;
                BaseFragment.isNavigatedlinkForReportIncident = qrCodeNavigation;
                pendingNavigation = false;
                BaseFragment fragment = new IncidentMenuFragment();
                fragment.enableBackArrow = true;
                setFragment(fragment, "incident.module.landing.fragment", false);
            } else {
                showPermissionDenied(new LocationResetListener(this));
            }
        } else if (createAuditPending && !templateFetched) {
            // A create-audit link names an audit template: it is fetched first, and the audit menu opens once the
            // answer is in (a template that cannot be used leaves the protocol list to pick from).
            IntentFilter template = new IntentFilter("com.quarivo.audit.template.received");
            template.addAction("com.quarivo.audit.template.errorreceived");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                    templateFetched = true;
                    startNavigationDone = false;
                    handleStartNavigation();
                }
            }, template);
            AuditManager.getInstance().syncTemplate(SecureSettings.getInstance().getKeyValue("recordUid"));
        } else if (createAuditPending || auditListDone) {
            if (isModuleAvailable(11)) {
                BaseFragment fragment = new AuditMenuFragment();
                fragment.enableBackArrow = true;
                fragment.IsNavigationForQrCodeFormMainFragment = createAuditPending;
                // A link to an audit, a finding or an action item hands its ids to the audit menu.
                fragment.IsNavigationFromDeepLink = auditListDone;
                fragment.auditPrgmEntityID = SecureSettings.getInstance().getKeyValue("AuditEntityID");
                fragment.findingEntityId = "YES".equals(SecureSettings.getInstance().getKeyValue("ISAvailableAuditFindingNavigation")) ? SecureSettings.getInstance().getKeyValue("FindingEntityID") : "";
                fragment.actionItemEntityId = "YES".equals(SecureSettings.getInstance().getKeyValue("ISAvailableAuditActionItemSummaryNavigation")) ? SecureSettings.getInstance().getKeyValue("ActionEntityID") : "";
                createAuditPending = false;
                auditListDone = false;
                setFragment(fragment, "audit.module.landing.fragment", false);
            }
        } else if (imsNavigation || (imsPushNavigation && !imsPushHandled)) {
            Intent intent = new Intent();
            intent.putExtra("IMS_Id", imsNavigation ? pushStatus : null);
            intent.putExtra("LocationId", imsNavigation ? pushFormId : imsPushLocationId);
            intent.putExtra("Uid", imsNavigation ? pushIncidentId : imsPushId);
            imsNavigation = false;
            imsPushHandled = true;
            MainActivity.forwardNavigationIntent((MainActivity) getActivity(), intent);
        } else if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        navigationPending = false;
        liveLinkNavigation = false;
        locationChangedNavigation = false;
    }

    private void showPermissionDenied(android.content.DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getActivity())
                .setMessage(LabelManager.getInstance().getLabel("msgPermissionDenied", 9))
                .setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9), okListener)
                .show();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void showErrorAlert(String message) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9), (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * The tiles of the home screen. getAllModules is the list shown, after the search filter, so
     * positions match what the user tapped.
     */
    public static class ModuleAdapter extends RecyclerView.Adapter<ModuleAdapter.TileHolder> {

        final MainFragment mainFragment;
        private ArrayList<ModuleData> modules = new ArrayList<>();
        private final ArrayList<ModuleData> shown = new ArrayList<>();

        ModuleAdapter(MainFragment mainFragment) {
            this.mainFragment = mainFragment;
        }

        void setModules(ArrayList<ModuleData> modules) {
            this.modules = modules;
        }

        void filter(String query) {
            shown.clear();
            String text = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
            for (ModuleData module : modules) {
                String name = module.getModule_name() == null ? "" : module.getModule_name();
                if (text.isEmpty() || name.toLowerCase(Locale.ROOT).contains(text)) {
                    shown.add(module);
                }
            }
            notifyDataSetChanged();
        }

        public List getAllModules() {
            return shown;
        }

        public void showMessage(String title, String message) {
            new AlertDialog.Builder(mainFragment.getActivity())
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9), (dialog, which) -> dialog.dismiss())
                    .show();
        }

        /**
         * Insight reports: signs in to the report service and opens the report portal.
         */
        public void startSync() {
            LoginManager.getInstance().login(mainFragment.getActivity());
        }

        public void hideKeyboard(View view) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }

        @Override
        public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TileHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.moduleTile, parent, false));
        }

        @Override
        public void onBindViewHolder(TileHolder holder, int position) {
            ModuleData module = shown.get(position);
            holder.itemView.setTag(module.getModule_ids());
            holder.name.setText(module.getModule_name());
            int unsynced = module.getUnSyncedRecordCont();
            holder.count.setVisibility(unsynced > 0 ? View.VISIBLE : View.GONE);
            holder.count.setText(String.valueOf(unsynced));
            holder.itemView.setContentDescription(module.getModule_name());
            holder.itemView.setOnClickListener(new ModuleTileClickListener(this, position));
        }

        @Override
        public int getItemCount() {
            return shown.size();
        }

        static class TileHolder extends RecyclerView.ViewHolder {
            final TextView name;
            final TextView count;

            TileHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(ResourceIds.moduleTileName);
                count = itemView.findViewById(ResourceIds.moduleTileCount);
            }
        }
    }
}
