/*
 * A fragment that lets the user choose the app language from a filterable list. onCreateView binds
 * the views and makes the fragment the adapter's listener. It shows the current language's
 * description and code, scrolls the list to the language saved as "LastLanguage", and creates the
 * list-refresh receiver. onResume registers four local broadcast receivers and reopens the cursor
 * if it was closed; onPause unregisters them and closes it. Tapping a row records selectedLanguage
 * and sets modified. Save or done stores the choice, runs label, location and module resyncs, then
 * pops the back stack; back or cancel checks modified first.
 */
package app.language;

import app.util.AppUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quarivo.mobilepro.PmapApplication;
import com.quarivo.mobilepro.data.common.LanguageEntity;
import com.quarivo.mobilepro.ui.main.BaseFragment;

import app.core.AppContextHolder;
import app.core.HttpClient;
import app.core.LabelManager;
import app.core.LanguageManager;
import app.core.LocationResetManager;
import app.core.ModuleSyncManager;
import app.core.SecureSettings;

import app.res2.LayoutIds;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class LanguageSelectionFragment extends BaseFragment implements LanguageManager.LanguageAdapterListener, View.OnClickListener  {
    TextView doneButton;
    /**
     * Created in onCreateView, not the constructor, so onResume's registration relies on
     * onCreateView having already run.
     */
    BroadcastReceiver listUpdatedReceiver;
    EditText searchEditText;
    /**
     * The list cursor owned by this fragment. It is closed in onPause, reopened in onResume and
     * replaced when the list-updated broadcast arrives.
     */
    Cursor languageCursor;
    LinearLayout tabletTitleLayout;
    LinearLayout phoneTitleLayout;
    ImageView backButton;
    TextView languageLabel;
    TextView saveButton;
    TextView cancelButton;
    ListView listView;
    TextView descriptionText;
    TextView codeText;
    ImageView checkIcon;
    View rootView;
    LanguageManager.LanguageAdapter languageAdapter;
    LinearLayout contentLayoutTop;
    TextView emptyText;
    LinearLayout contentLayoutBottom;
    /**
     * Set from the "LastLanguage" lookup in onCreateView and replaced on each row tap. Wherever
     * the list is positioned, a null value falls back to the code "en-us".
     */
    LanguageEntity selectedLanguage = null;
    BroadcastReceiver connectivityReceiver;

    /**
     * Re-applies the button and title texts when the label list changes. It is registered only
     * between onResume and onPause.
     */
    private BroadcastReceiver labelUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase("com.quarivo.labelprovider.notification.list.updated")) {
                LanguageSelectionFragment.this.updateLabels();
            }
        }
    };

    BroadcastReceiver logoutReceiver;
    private BroadcastReceiver offlineReceiver;

    /**
     * All three receivers are created here but only take effect once onResume registers them with
     * LocalBroadcastManager.
     */
    public LanguageSelectionFragment() {
        super();
        // Reacts to the counter broadcast by calling showDialogForLogOut, the same method
        // onCreateView calls at its end.
        this.logoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equalsIgnoreCase("com.quarivo.mobilepro.counter")) {
                    LanguageSelectionFragment.this.showDialogForLogOut();
                }
            }
        };
        this.offlineReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The connectivity state is read from HttpClient when the broadcast arrives, so a
                // change that leaves the client connected does nothing.
                if(!HttpClient.getInstance().isConnected() && intent.getAction().equalsIgnoreCase("com.quarivo.connectivityprovider.notification.connectivity.changed")) {
                    // A duration of 0 is Toast.LENGTH_SHORT. After the toast, the fragment leaves
                    // without saving.
                    Toast.makeText(LanguageSelectionFragment.this.getActivity(), "Can\'t change language offline", 0).show();
                    LanguageSelectionFragment.this.goBackStack();
                }
            }
        };
    }

    /**
     * Called from onClick for both save and done, after the optional server-side preference save.
     * The new language becomes current first. Then the location reset, label refresh and module
     * and field-mapping syncs run, and only after them are unsaved changes dropped and the
     * fragment popped.
     */
    private void saveLanguage() {
        LanguageManager.getInstance().setCurrentLanguage(this.selectedLanguage);
        LocationResetManager.Companion.getInstance().reset();
        LabelManager.getInstance().refresh(false);
        ModuleSyncManager.getInstance().syncModules(true);
        ModuleSyncManager.getInstance().syncFieldMappings();
        this.deleteUnsaved();
        this.goBackStack();
    }

    /**
     * Save and done both show the "lblDone" label. Every label is fetched with the same second
     * argument, 9.
     */
    private void updateLabels() {
        this.saveButton.setText(LabelManager.getInstance().getLabel("lblDone", Integer.valueOf(9)));
        this.cancelButton.setText(LabelManager.getInstance().getLabel("lblCancel", Integer.valueOf(9)));
        this.doneButton.setText(LabelManager.getInstance().getLabel("lblDone", Integer.valueOf(9)));
        this.languageLabel.setText(LabelManager.getInstance().getLabel("lblLanguage", Integer.valueOf(9)));
    }

    /**
     * Tablets get the "Language" title and the getSupportActionBar().hide() call, while phones send "hide". The bottom
     * bar is turned off in both cases.
     */
    private void updateTitleBar() {
        Intent intent = new Intent("com.quarivo.mainactivity.updatetoolbar");
        if(this.checkifDeviceIsTablet()) {
            intent.putExtra("key_title", "Language");
            ((AppCompatActivity)this.getActivity()).getSupportActionBar().hide();
        }
        else {
            intent.putExtra("key_title", "hide");
        }

        // The bottom bar is hidden on both phones and tablets.
        intent.putExtra("bottom_bar", false);
        // The intent goes through LocalBroadcastManager with the application context, so only
        // receivers registered locally in this process get it.
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
    }

    @Override  // LanguageManager$LanguageAdapterListener
    public void onChanged() {
        // A count of zero or less means the filter or the data left no rows.
        boolean what = this.languageAdapter.getCount() <= 0;
        if(what) {
            // Visibility 0 is VISIBLE and 8 is GONE. For example, a search that matches nothing
            // gives count 0, so the empty text shows while both content layouts and the list are
            // hidden.
            this.emptyText.setVisibility(0);
            this.contentLayoutTop.setVisibility(8);
            this.contentLayoutBottom.setVisibility(8);
        }
        else {
            this.emptyText.setVisibility(8);
            this.contentLayoutTop.setVisibility(0);
            this.contentLayoutBottom.setVisibility(0);
        }

        this.listView.setVisibility((what ? 8 : 0));
    }

    @Override  // android.view.View$OnClickListener
    public void onClick(View v) {
        // These ids belong to the save and done buttons bound in onCreateView, and both skip to
        // the save path below. Back (2131362124) and cancel (2131363037) take this branch, and any
        // other view returns without doing anything.
        if(v.getId() != 2131363038 && v.getId() != 2131362336) {
            if(v.getId() != 2131362124) {
                if(v.getId() != 2131363037) {
                    return;
                }
            }

            // modified is set to true by a row tap, so an untouched screen is dropped and closed
            // without checkCancel.
            if(this.modified) {
                this.checkCancel();
            }
            else {
                this.deleteUnsaved();
                this.goBackStack();
            }

            return;
        }

        // The preference is sent through ModuleSyncManager only while HttpClient reports a
        // connection. The local save in saveLanguage runs in either case.
        if(HttpClient.getInstance().isConnected()) {
            ModuleSyncManager.getInstance().saveLanguagePreference(this.selectedLanguage);
        }

        this.saveLanguage();
    }

    @Override  // com.quarivo.mobilepro.ui.main.BaseFragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id comes from app.res2.LayoutIds, not from the app.ids class of the same
        // name.
        View view = inflater.inflate(LayoutIds.fragmentLanguage, container, false);
        this.rootView = view;
        this.phoneTitleLayout = (LinearLayout)view.findViewById(2131363174);
        this.tabletTitleLayout = (LinearLayout)this.rootView.findViewById(2131362013);
        this.backButton = (ImageView)this.rootView.findViewById(2131362124);
        TextView labelView = (TextView)this.rootView.findViewById(2131363039);
        this.languageLabel = labelView;
        labelView.setTypeface(this.regularType);
        TextView doneView = (TextView)this.rootView.findViewById(2131362336);
        this.doneButton = doneView;
        doneView.setTypeface(this.regularType);
        // On tablets the tablet title row replaces the phone one. On phones both keep the
        // visibility set in the layout.
        if(PmapApplication.getSharedInstance().isTablet(this.getActivity())) {
            this.phoneTitleLayout.setVisibility(8);
            this.tabletTitleLayout.setVisibility(0);
        }

        this.languageAdapter = LanguageManager.getInstance().createAdapter(this.getActivity());
        // Setting the listener lets the adapter's onChanged callback reach this fragment, which
        // toggles the empty state.
        this.languageAdapter.listener = this;
        this.listView = (ListView)this.rootView.findViewById(2131361839);
        TextView saveView = (TextView)this.rootView.findViewById(2131363038);
        this.saveButton = saveView;
        saveView.setTypeface(this.regularType);
        // The cursor is kept in a field so onPause can close it and the list-updated receiver can
        // swap it.
        this.languageCursor = LanguageManager.getInstance().getListCursor();
        this.listView.setAdapter(this.languageAdapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override  // android.widget.AdapterView$OnItemClickListener
            public void onItemClick(AdapterView parent, View itemView, int position, long id) {
                LanguageSelectionFragment fragment = LanguageSelectionFragment.this;
                // The adapter's item at a position is a Cursor moved to that row, and
                // LanguageEntity is built from it.
                fragment.selectedLanguage = new LanguageEntity(((Cursor)parent.getAdapter().getItem(position)));
                LanguageSelectionFragment owner = LanguageSelectionFragment.this;
                ListView list = owner.listView;
                LanguageManager.LanguageAdapter languageAdapter = owner.languageAdapter;
                LanguageEntity selected = owner.selectedLanguage;
                String code = "en-us";
                // A null entity falls back to "en-us" when the list is scrolled to the chosen row.
                String selectedCode = selected != null ? selected.Code : code;
                list.setSelection(languageAdapter.positionOf(selectedCode));
                LanguageSelectionFragment.this.languageAdapter.notifyDataSetChanged();
                // The check icon beside the current language is hidden once any row is tapped,
                // even if the same language is picked again.
                LanguageSelectionFragment.this.checkIcon.setVisibility(8);
                // The manager's selection is updated right away, but the current language changes
                // only when saveLanguage runs.
                LanguageManager.getInstance().setSelectedLanguage(LanguageSelectionFragment.this.selectedLanguage);
                LanguageSelectionFragment.this.modified = true;
                LanguageSelectionFragment.this.languageAdapter.notifyDataSetChanged();
            }
        });
        TextView descriptionView = (TextView)this.rootView.findViewById(2131361819);
        this.descriptionText = descriptionView;
        descriptionView.setTypeface(this.regularType);
        // The top area always shows the current language, whatever is later tapped in the list.
        this.descriptionText.setText(LanguageManager.getInstance().getCurrentLanguage().Description);
        TextView codeView = (TextView)this.rootView.findViewById(2131361793);
        this.codeText = codeView;
        codeView.setTypeface(this.regularType);
        this.codeText.setText(LanguageManager.getInstance().getCurrentLanguage().Code);
        // The manager's selection starts out equal to the current language, so a save with no tap
        // keeps the same language.
        LanguageManager.getInstance().setSelectedLanguage(LanguageManager.getInstance().getCurrentLanguage());
        ImageView checkView = (ImageView)this.rootView.findViewById(2131361841);
        this.checkIcon = checkView;
        checkView.setVisibility(0);
        this.contentLayoutTop = (LinearLayout)this.rootView.findViewById(2131361818);
        this.contentLayoutBottom = (LinearLayout)this.rootView.findViewById(2131362335);
        this.updateTitleBar();
        String LastLanguage = SecureSettings.getInstance().getConfigValue("LastLanguage");
        // If the stored code matches no language, findByCode's result is null, so the next line
        // scrolls to the "en-us" row instead.
        this.selectedLanguage = LanguageManager.getInstance().findByCode(LastLanguage);
        String defaultCode = "en-us";
        this.listView.setSelection(this.languageAdapter.positionOf(this.selectedLanguage != null ? this.selectedLanguage.Code : defaultCode));
        EditText searchView = (EditText)this.rootView.findViewById(2131361840);
        this.searchEditText = searchView;
        searchView.setTypeface(this.regularType);
        this.searchEditText.setHint(LabelManager.getInstance().getLabel("lblSearch", Integer.valueOf(9)));
        TextView emptyView = (TextView)this.rootView.findViewById(2131362664);
        this.emptyText = emptyView;
        emptyView.setTypeface(this.regularType);
        this.emptyText.setText(LabelManager.getInstance().getLabel("lblNoRecords", Integer.valueOf(9)));
        this.searchEditText.addTextChangedListener(new TextWatcher() {
            @Override  // android.text.TextWatcher
            public void afterTextChanged(Editable s) {
                // Each edit re-filters the adapter with the full current text. An empty string is
                // passed through as well.
                LanguageSelectionFragment.this.languageAdapter.applyFilter(s.toString());
            }

            @Override  // android.text.TextWatcher
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override  // android.text.TextWatcher
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        this.searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override  // android.view.View$OnFocusChangeListener
            public void onFocusChange(View v, boolean hasFocus) {
                // The id check means only this search field, once it loses focus, broadcasts the
                // request to hide the keyboard.
                if(v.getId() == 2131361840 && !hasFocus) {
                    AppUtils.broadcastAction(LanguageSelectionFragment.this.getActivity(), "com.quarivo.hide.keyboard");
                }
            }
        });
        this.listUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equalsIgnoreCase("com.quarivo.languageprovider.notification.listupdated")) {
                    // The old cursor is kept so it can be closed after the adapter has been moved
                    // to the new one.
                    Cursor previousCursor = LanguageSelectionFragment.this.languageCursor;
                    LanguageSelectionFragment.this.languageCursor = LanguageManager.getInstance().getListCursor();
                    LanguageSelectionFragment fragment = LanguageSelectionFragment.this;
                    fragment.languageAdapter.changeCursor(fragment.languageCursor);
                    // The closed check guards against a cursor that was already closed elsewhere,
                    // for example in onPause.
                    if(previousCursor != null && !previousCursor.isClosed()) {
                        previousCursor.close();
                    }
                    // After the adapter is set again, the list is scrolled back to the selected
                    // language or to "en-us".
                    LanguageSelectionFragment.this.listView.setAdapter(LanguageSelectionFragment.this.languageAdapter);
                    LanguageSelectionFragment owner = LanguageSelectionFragment.this;
                    ListView list = owner.listView;
                    LanguageManager.LanguageAdapter languageAdapter = owner.languageAdapter;
                    LanguageEntity selectedLanguage = owner.selectedLanguage;
                    String defaultCode = "en-us";
                    list.setSelection(languageAdapter.positionOf(selectedLanguage != null ? selectedLanguage.Code : defaultCode));
                }
            }
        };
        TextView cancelView = (TextView)this.rootView.findViewById(2131363037);
        this.cancelButton = cancelView;
        cancelView.setTypeface(this.regularType);
        this.cancelButton.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.doneButton.setOnClickListener(this);
        this.updateLabels();
        // 48 is SOFT_INPUT_ADJUST_NOTHING, so the window is neither resized nor panned when the
        // keyboard opens.
        this.getActivity().getWindow().setSoftInputMode(48);
        this.showDialogForLogOut();
        return this.rootView;
    }

    @Override  // com.quarivo.mobilepro.ui.main.BaseFragment
    public void onPause() {
        super.onPause();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this.getActivity());
        // Every receiver registered in onResume is removed here, so broadcasts sent while the
        // fragment is paused are not handled.
        manager.unregisterReceiver(this.listUpdatedReceiver);
        manager.unregisterReceiver(this.offlineReceiver);
        manager.unregisterReceiver(this.labelUpdatedReceiver);
        manager.unregisterReceiver(this.logoutReceiver);
        Cursor cursor = this.languageCursor;
        if(cursor != null) {
            // Closing leaves a non-null but closed cursor, which is the state onResume checks to
            // reopen it.
            cursor.close();
        }
    }

    @Override  // com.quarivo.mobilepro.ui.main.BaseFragment
    public void onResume() {
        super.onResume();
        ((AppCompatActivity)this.getActivity()).getSupportActionBar().hide();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this.getActivity());
        manager.registerReceiver(this.listUpdatedReceiver, new IntentFilter("com.quarivo.languageprovider.notification.listupdated"));
        manager.registerReceiver(this.offlineReceiver, new IntentFilter("com.quarivo.connectivityprovider.notification.connectivity.changed"));
        manager.registerReceiver(this.labelUpdatedReceiver, new IntentFilter("com.quarivo.labelprovider.notification.list.updated"));
        // The logout receiver is registered on each resume and removed on each pause, like the
        // other three.
        manager.registerReceiver(this.logoutReceiver, new IntentFilter("com.quarivo.mobilepro.counter"));
        // The cursor closed in onPause is reopened and handed to the adapter.
        if(this.languageCursor != null && this.languageCursor.isClosed()) {
            this.languageCursor = LanguageManager.getInstance().getListCursor();
            this.languageAdapter.changeCursor(this.languageCursor);
        }
    }
}
