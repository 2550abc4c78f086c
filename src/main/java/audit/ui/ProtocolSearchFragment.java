/*
 * Lists audit protocols from the local auditprotocollist table, either every active row or only
 * the rows whose Description equals one chosen protocol, and opens a tapped protocol in a new
 * AuditProgramFragment. The chosen protocol id is stored in ObjectCache under
 * "protocol_search_value", so onResume and the lookups-updated receiver can rebuild the filtered
 * list. Four local broadcast receivers are registered in onResume and removed in onPause; they
 * react to a chosen id, refreshed lookups and finished downloads. A static ProgressListener
 * registered with AuditManager drives the progress bar. Row taps arrive through EventBus between
 * onCreateView and onDestroyView.
 */
package audit.ui;

import app.audit.AuditManager;
import app.core.AppContextHolder;
import app.core.DatabaseManager;
import app.core.LabelManager;
import app.core.ObjectCache;
import app.core.SecureSettings;
import app.res2.ColorIds;
import app.res2.LayoutIds;
import app.res2.MenuIds;
import app.res2.ResourceIds;
import app.ui.bindings.SearchScreenBinding;
import app.util.StyledTypefaceSpan;
import androidx.core.content.ContextCompat;
import listener.ProgressListener;
import progress.ProgressUpdate;

import com.quarivo.mobilepro.data.audits.AuditProtocolLookupEntity;
import com.quarivo.mobilepro.data.audits.ProtocolLookUpEntityForSearch;
import com.quarivo.mobilepro.ui.main.BaseListFragment;
import com.quarivo.mobilepro.ui.main.MainActivity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProtocolSearchFragment extends BaseListFragment implements
        SearchView.OnQueryTextListener {
    SearchScreenBinding binding;
    ProtocolAdapter protocolAdapter;
    /**
     * Text from the last onQueryTextChange; onCreateView runs it again through the exact-match
     * searchProtocolsByText, not the LIKE search that produced it.
     */
    private String lastQuery;
    /**
     * Id of the last tapped row, passed to the adapter each time setupList builds one.
     */
    private Long selectedId = null;
    /**
     * Set true in onCreateView; the listener's onNext changes the progress bar only while this is
     * true.
     */
    private boolean searchActive = false;
    /**
     * Id of the chosen protocol, taken from a PROTOCOL_ID broadcast or from ObjectCache, and
     * handed to each new ProtocolSearchFragment2.
     */
    private Long searchId = null;
    private ProgressBar loadingProgress;
    private boolean initialized;
    /**
     * Static, so every instance shares it; onDestroyView clears it only if it still holds this
     * instance's listener.
     */
    public static ProgressListener progressListener;
    /**
     * The listener this instance created, compared by reference in onDestroyView.
     */
    private ProgressListener registeredProgressListener;
    /**
     * The chosen protocol; its Description drives the filtered query and the download request.
     */
    private ProtocolLookUpEntityForSearch searchedProtocol;
    private AuditProtocolLookupEntity selectedProtocol;


    /**
     * Removes the cached "audit_detail_screen" entry before building the detail fragment, which
     * always adds the current user as lead. Tablets swap the fragment in with a toolbar and a back
     * arrow; phones use a plain replace. Both add to the back stack under the same tag.
     */
    private void openProtocol(AuditProtocolLookupEntity auditProtocolLookupEntity, Boolean fromTemplate) {
        ((MainActivity) getActivity()).hideKeyboard();
        ObjectCache.getInstance().remove("audit_detail_screen");
        AuditProgramFragment auditDetailFragment = new AuditProgramFragment();
        auditDetailFragment.addCurrentUserAsLead = true;
        // loadFromTemplate is only written when true; otherwise the fragment keeps its own
        // default.
        if (fromTemplate)
            auditDetailFragment.loadFromTemplate = fromTemplate;
        auditDetailFragment.protocolLookup = auditProtocolLookupEntity;
        if (checkifDeviceIsTablet()) {
            isEnableBackArrow = true;
            replaceFragmentWithToolbar(auditDetailFragment, "audit.protocol.create.fragment", true);
        } else {
            replaceFragment(auditDetailFragment, "audit.protocol.create.fragment", true);
        }
    }

    /**
     * Builds an adapter from AuditManager with the current selection and this fragment, then
     * attaches it to binding.list with a vertical layout. The listener's onStart calls this again
     * and ignores the returned adapter, so protocolAdapter keeps the adapter from onCreateView.
     */
    private ProtocolAdapter setupList() {
        ProtocolAdapter adapter = AuditManager.getInstance().createProtocolAdapter(getActivity(), binding.list, selectedId, selectedProtocol, ProtocolSearchFragment.this);
        binding.list.setLayoutManager(new LinearLayoutManager(getActivity()));
        binding.list.setAdapter(adapter);
        return adapter;

    }

    /**
     * Publishes the listener in the static field, registers it as AuditManager's update listener,
     * and keeps its reference so onDestroyView can tell whether a later instance replaced it.
     */
    private void setupProgressListener() {
        progressListener = new ProgressListener() {
            @Override
            public void onStart() {
                binding.progressBar.setVisibility(View.GONE);
                setupList();
            }

            @Override
            public void onProgress(ProgressUpdate progress) {
            }

            @Override
            public void onNext(Object result) {
                // The result must be a Boolean or null; any other type throws ClassCastException
                // at this cast.
                updateVisibility((Boolean) result);
            }

            private void updateVisibility(Boolean result) {
                // A null result is ignored; true shows the bar and false hides it.
                if (result != null && searchActive)
                    binding.progressBar.setVisibility(result ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                binding.progressBar.setVisibility(View.GONE);
            }
        };
        AuditManager.getInstance().setUpdateListener(progressListener);
        registeredProgressListener = progressListener;

    }


    /**
     * Does nothing until a protocol has been chosen. It shows a transparent, non-cancelable
     * progress dialog and then asks AuditManager to sync that protocol by Description. The dialog
     * closes when protocolReceivedReceiver finds the lookup, or in onPause or onDestroyView.
     */
    private void showDownloadDialog() {
        if (searchedProtocol != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            progressDialog
                    .setContentView(LayoutIds.view_custom_progress);
            progressDialog.setCancelable(false);

            progressDialog.show();
            AuditManager.getInstance().syncAuditProtocols(searchedProtocol.Description, 0L);
        }
    }

    /**
     * Loads every active row, highest Id first, and swaps the cursor into the adapter.
     * String.format with no arguments returns the query unchanged because it holds no % sign.
     */
    private void loadAllProtocolsFromDb() {
        String searchQuery;
         searchQuery = "select DISTINCT * from auditprotocollist where IsActive is 1 order by Id collate nocase desc";

        searchQuery = String.format(searchQuery);
        Cursor cursor = DatabaseManager
                .getInstance().rawQuery(searchQuery);
        protocolAdapter.swapCursor(cursor);

    }

    /**
     * Requests the older protocol page and shows the bottom bar. The lookups-updated or download
     * receiver hides the bar again.
     */
    @Override
    protected void onScrollUp() {
        AuditManager.getInstance().downloadProtocolsBefore();
        ((MainActivity) getActivity()).setNavigationFlagO(true);
        syncMode = "download";
        bottomProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of onScrollUp: requests the protocol list and shows the top bar instead.
     */
    @Override
    protected void onScrollDown() {
        AuditManager.getInstance().downloadProtocolList();
        ((MainActivity) getActivity()).setNavigationFlagO(true);
        syncMode = "download";
        topProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onListItemClick(int postion) {
    }

    @Override
    protected void navigateBack(String tag) {
        super.navigateBack(tag);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuIds.protocol_search, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Exact match on Description. Each % is doubled because String.format turns %% back into %,
     * and each quote is doubled to stay inside the SQL literal. For example, "Site's 5%" becomes
     * "Site''s 5%%" and then ends up as 'Site''s 5%' in the query. A null description throws
     * NullPointerException.
     */
    private void searchProtocolsByText(String description) {
        String searchQuery;
        description = description.replace("%", "%%");
        description = description.replace("'", "''");
        searchQuery = String.format("select DISTINCT * from auditprotocollist where Description is '"
                + description + "' order by Id desc");
        Cursor cursor = DatabaseManager.getInstance().rawQuery(searchQuery);
        protocolAdapter.swapCursor(cursor);
    }

    /**
     * Replaces whatever sits in the container with a new ProtocolSearchFragment2, carrying
     * searchId when set. This runs from both onCreateView and onResume, so each resume installs a
     * fresh instance.
     */
    private void showSearchFragment() {
        ProtocolSearchFragment2 protocolSearchFragment = new ProtocolSearchFragment2();
        if (searchId != null)
            protocolSearchFragment.protocolId = searchId;
        FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
        fragTransaction.replace(ResourceIds.resourceId2131362918,  protocolSearchFragment , "protocol.search.fragment");
        fragTransaction.commit();
    }

    /**
     * Refreshes AuditManager's protocol list and builds a title from the label plus the adapter's
     * current row count; a label L with 12 rows gives "L(12)". It then sends the toolbar-update
     * broadcast with bottom_bar false.
     */
    private void updateTitleBar() {
        Intent intent = new Intent("com.quarivo.mainactivity.updatetoolbar");
        AuditManager.getInstance().refreshProtocolList();
        String title = LabelManager.getInstance().getLabel("lblAuditProtocols", 11) + "(" + protocolAdapter.getItemCount() + ")";
        intent.putExtra("bottom_bar", false);
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
        intent.putExtra("key_title", title);
    }


    /**
     * After a lookups refresh, shows the filtered result for the cached id when one is present,
     * otherwise all active rows. Both edge progress bars are hidden either way, even when the
     * cached id is null and nothing is reloaded.
     */
    private final BroadcastReceiver lookupsUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.audit.notification.lookupsupdated")) {

                if (ObjectCache.getInstance().contains("protocol_search_value")) {
                    searchId = (Long) ObjectCache.getInstance().get("protocol_search_value");
                    if (searchId != null) {
                        searchedProtocol = AuditManager.getInstance().getProtocolSearchById(searchId);
                        // getProtocolSearchById must return an entity here; a null result throws
                        // NullPointerException on Description.
                        searchProtocolsByText(searchedProtocol.Description);
                        updateTitleBar();
                    }
                } else {
                    ProtocolSearchFragment.this.loadAllProtocolsFromDb();
                    updateTitleBar();
                }
                topProgressBar.setVisibility(View.GONE);
                bottomProgressBar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Hides both edge bars only when the intent carries the string extra of the same name.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Download_Protocol_received")) {
                String message = intent.getStringExtra("Download_Protocol_received");
                if (message != null) {
                    topProgressBar.setVisibility(View.GONE);
                    bottomProgressBar.setVisibility(View.GONE);
                }

            }
        }
    };
    /**
     * A non-empty PROTOCOL_ID is parsed as a Long, so non-numeric text throws
     * NumberFormatException. The id is then looked up, the menu refreshed and the id cached; the
     * list itself reloads later on resume or on a lookups or download broadcast. An empty or
     * missing id clears the cache and shows all active rows.
     */
    private final BroadcastReceiver protocolIdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String protocolId;
            if (intent != null && intent.getAction().equalsIgnoreCase("PROTOCOL_ID")) {
                if (intent.getStringExtra("PROTOCOL_ID") != null && !intent.getStringExtra("PROTOCOL_ID").equalsIgnoreCase("")) {
                    protocolId = intent.getStringExtra("PROTOCOL_ID");
                    searchId = Long.valueOf(protocolId);
                    searchedProtocol = AuditManager.getInstance().getProtocolSearchById(searchId);

                    invalidateOptionsMenu();
                    ObjectCache.getInstance().put("protocol_search_value", searchId);
                } else {
                    ObjectCache.getInstance().remove("protocol_search_value");
                    searchedProtocol = null;
                    loadAllProtocolsFromDb();
                    updateTitleBar();
                }
            }
        }
    };

    /**
     * Runs after a download reports back and a protocol is chosen. If no lookup exists for the
     * chosen Id, the empty text replaces the list. Otherwise the dialog closes and the list is
     * filtered to that protocol's Description.
     */
    private final BroadcastReceiver protocolReceivedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Protocol_received")) {
                String message = intent.getStringExtra("Protocol_received");
                if (message != null && searchedProtocol != null) {
                    AuditProtocolLookupEntity protocolLookup = AuditManager.getInstance()
                            .getProtocolLookupById(searchedProtocol.Id);

                    if (protocolLookup == null) {
                        emptyText.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        if ((progressDialog != null)) {
                            progressDialog.dismiss();
                        }
                        emptyText.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        searchProtocolsByText(searchedProtocol.Description);
                        updateTitleBar();
                    }
                }
            }
        }
    };

    /**
     * The adapter must exist before the listener is set up, because onStart and onNext touch the
     * binding. progressDialog is created here and used without a null check by onPause and
     * showDownloadDialog.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = DataBindingUtil.inflate(inflater, LayoutIds.search_screen, container, false);
        View view = binding.getRoot();
        protocolAdapter = setupList();
        searchActive = true;
        topProgressBar = (ProgressBar) view.findViewById(ResourceIds.resourceId2131362921);
        bottomProgressBar = (ProgressBar) view.findViewById(ResourceIds.resourceId2131362920);
        loadingProgress = (ProgressBar) view.findViewById(ResourceIds.resourceId2131362907);
        emptyText = (TextView) view.findViewById(ResourceIds.resourceId2131362919);
        emptyText.setTypeface(regularType);
        recyclerView = (RecyclerView) view.findViewById(ResourceIds.resourceId2131362985);
        // The same adapter is attached to this RecyclerView as well as to binding.list in
        // setupList.
        recyclerView.setAdapter(protocolAdapter);
        setupLayoutManager();
        setupProgressListener();
        showSearchFragment();

        enableBackArrow = true;

        updateTitleBar();
        if (checkifDeviceIsTablet()) {
            ((MainActivity) getActivity()).setMainVisible(false);
            ((MainActivity) getActivity()).setDapFlow(true);

        }
        // Paired with the unregister in onDestroyView; registering the same subscriber twice makes
        // EventBus throw.
        EventBus.getDefault().register(this);

        if (savedInstanceState == null && !initialized) {
            initialized = true;
        }

        // Replays the earlier text as an exact Description match when the view is recreated.
        if (lastQuery != null && !lastQuery.isEmpty()) {
            searchProtocolsByText(lastQuery);
        }
        progressDialog = new Dialog(getActivity());

        if (!checkifDeviceIsTablet())
            enableBackArrow = true;

        if (checkifDeviceIsTablet()) {
            ((MainActivity) getActivity()).setMainVisible(false);
        }
        updateTitleBar();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // Clears AuditManager's listener only if no newer instance has installed its own, so
        // tearing down an old view leaves a live screen's listener in place.
        if (registeredProgressListener != null && progressListener == registeredProgressListener) {
            AuditManager.getInstance().setUpdateListener(null);
            progressListener = null;
        }
        registeredProgressListener = null;
        super.onDestroyView();

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu item relabelled "Apply" in onPrepareOptionsMenu starts the download of the
        // chosen protocol.
        if (item.getItemId() == ResourceIds.resourceId2131363015) {
            showDownloadDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Undoes the four registrations from onResume so no receiver touches the views while paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        localBroadcastManager.unregisterReceiver(lookupsUpdatedReceiver);
        localBroadcastManager.unregisterReceiver(protocolIdReceiver);
        localBroadcastManager.unregisterReceiver(protocolReceivedReceiver);
        localBroadcastManager.unregisterReceiver(downloadReceiver);
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Shows the apply item with its label in the menu_title colour and the regular typeface, and
     * hides two other items from the shared menu.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(ResourceIds.resourceId2131363015).setVisible(true);
        SpannableString title = new SpannableString(LabelManager.getInstance().getLabel("lblApply", 9));
        title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), ColorIds.menu_title)), 0, title.length(), 0);
        title.setSpan(new StyledTypefaceSpan("", regularType), 0, title.length(), 0);
        menu.findItem(ResourceIds.resourceId2131363015).setTitle(title);
        menu.findItem(ResourceIds.resourceId2131362477).setVisible(false);
        menu.findItem(ResourceIds.resourceId2131362694).setVisible(false);
    }

    /**
     * LIKE search on Description with the text wrapped in double quotes; each embedded double
     * quote is doubled. For example, "ab" becomes like "%ab%". Returning false leaves SearchView's
     * default handling in place.
     */
    @Override
    public boolean onQueryTextChange(String searchText) {
        Cursor cursor = DatabaseManager
                .getInstance()
                .rawQuery(
                        String.format(
                                "select * from auditprotocollist where Description like %s order by Id desc",
                                "\"%" + searchText.toString().replace("\"", "\"\"") + "%\""));
        protocolAdapter.swapCursor(cursor);
        lastQuery = searchText;

        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Delivered on the main thread. A click opens the protocol and records its id; a view click
     * only records the id. The entity is stored as the selection in either case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecyclerItemPressedEvent(ProtocolAdapter.ProtocolSelectedEvent event) {

        if (event.entity.isClicked()) {
            this.openProtocol(event.entity, false);
            selectedId = event.id;
        } else if (event.entity.isViewClicked()) {
            selectedId = event.id;
        }
        if (event.entity != null) {
            selectedProtocol = event.entity;

        }

    }

    /**
     * Registers the receivers, puts the search fragment back, and restores either the cached
     * filtered list or every active row.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        localBroadcastManager.registerReceiver(lookupsUpdatedReceiver, new IntentFilter("com.quarivo.audit.notification.lookupsupdated"));
        localBroadcastManager.registerReceiver(protocolIdReceiver, new IntentFilter("PROTOCOL_ID"));
        localBroadcastManager.registerReceiver(protocolReceivedReceiver, new IntentFilter("Protocol_received"));
        localBroadcastManager.registerReceiver(downloadReceiver, new IntentFilter("Download_Protocol_received"));
        showSearchFragment();
        if (ObjectCache.getInstance().contains("protocol_search_value")) {
            searchId = (Long) ObjectCache.getInstance().get("protocol_search_value");
            if (searchId != null) {
                searchedProtocol = AuditManager.getInstance().getProtocolSearchById(searchId);
                searchProtocolsByText(searchedProtocol.Description);
                updateTitleBar();
            }
        } else {
            loadAllProtocolsFromDb();
            updateTitleBar();
        }
        // Coming from a QR scan, the protocol is looked up by the stored recordUid through
        // AuditTemplate. Only a found lookup clears the three navigation flags and opens it from
        // its template; otherwise the flags stay set and the same attempt runs on the next resume.
        if (IsNavigationFromAuditQRCode) {
            try {

                updateTitleBar();

                String recordUid = String.valueOf(SecureSettings
                        .getInstance().getKeyValue("recordUid")).replace("'", "''");
                String queryStringProductId = "Select ProtocolName,ProtocolPK from AuditTemplate  where EntityId= '" + recordUid + "'";

                Cursor cursorProductId = DatabaseManager.getInstance().rawQuery(queryStringProductId);
                String ProtocolName = null;
                Long ProtocolPK = null;
                try {
                    // The loop breaks after the first row, so only the first matching template is
                    // used; with no row, both values stay null and are passed on as null.
                    while (cursorProductId.moveToNext()) {
                        ProtocolName = cursorProductId.getString(0);
                        ProtocolPK = cursorProductId.getLong(1);
                        break;
                    }
                } finally {
                    cursorProductId.close();
                }
                AuditProtocolLookupEntity auditProtocolLookupEntity = AuditManager.getInstance().findProtocolLookup(ProtocolName, ProtocolPK);
                if(auditProtocolLookupEntity!=null) {
                    IsNavigationFromAuditQRCode = false;
                    IsNavigationFromQRCode = false;
                    IsNavigationForQrCodeFormMainFragment = false;
                    openProtocol(auditProtocolLookupEntity, true);
                }
            } catch (Exception e) {
                // Failures here leave the protocol list as it is
            }
        }
    }

}
