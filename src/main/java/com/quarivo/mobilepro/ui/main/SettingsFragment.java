/*
 * Builds and runs the settings screen: it parses a bundled JSON form into controls, shows them in
 * a RecyclerView through ControlAdapter2, and loads each toggle's value from SecureSettings. Seven
 * boolean fields mirror the stored flags; onControlChanged updates the field, stores the flag at
 * once and marks the screen modified, which brings up the Save menu item. saveSettings writes
 * every flag again, stores the remembered username and password, and pops the back stack. Server
 * settings, SSO login, connectivity and the current user decide which controls and section headers
 * are shown, and a search box filters controls by title. Three local broadcast receivers run only
 * between onResume and onPause.
 */
package com.quarivo.mobilepro.ui.main;

import app.account.FingerprintHandler;

import app.res2.LayoutIds;
import app.res2.RawIds;
import app.res2.ResourceIds;

import app.controls.adapter.ControlAdapter2;

import app.util.ControlTranslator;
import app.util.GsonHelper;
import util.ImageProcessor;

import app.language.LanguageSelectionFragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import logging.Logger;

import com.quarivo.mobilepro.PmapApplication;
import com.quarivo.mobilepro.data.common.OAuthLoginEntity;
import com.quarivo.mobilepro.data.common.UserEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.FormHolder;

import app.core.AppConfig;
import app.core.AppContextHolder;
import app.core.BinaryOutboxManager;
import app.core.HttpClient;
import app.core.LabelManager;
import app.core.LocationManager;
import app.core.ModuleSyncManager;
import app.core.SecureSettings;
import app.core.SecurityProvider;
import app.core.LocationResetManager;

import app.broadcast.LocalBroadcaster;

import java.io.InputStream;
import java.util.ArrayList;

import javax.crypto.Cipher;

//Some of the controlID's and values are static for detecting them
public class SettingsFragment extends JsonFilterFragment
        implements ControlAdapter2.ControlChangeListener,
        FingerprintHandler.FingerprintCallback {

    /**
     * Search field; each text change re-filters the controls by title through searchChanged.
     */
    private EditText searchBox;
    /**
     * Each boolean mirrors one SecureSettings flag: loadSettings fills it, onControlChanged
     * updates it, and saveSettings writes it back.
     */
    private boolean reportingOffline;
    private boolean rememberUsername;
    private boolean rememberPassword;
    /**
     * Stored under the flag key USE_BIOMETRIC, while the matching control id is USE_BIOMETRICS;
     * the two strings differ and each must stay as it is.
     */
    private boolean useBiometric;
    /**
     * Backs the PUSH_NOTIFICATIONS control and is stored under the FCM_REGISTERED flag.
     */
    private boolean fcmRegistered;
    private boolean imageCompression;
    private boolean gallery;
    /**
     * Created anew on each biometric prompt; onAuthenticated uses it to encrypt the password.
     */
    private FingerprintHandler biometricHelper;

    /**
     * Shown only on tablets; hidden on phones in onCreateView.
     */
    private LinearLayout tabletPanel;

    /**
     * Root view of the settings screen, with its own back button and title.
     */
    private View progressDialog;
    /**
     * Found in the inflated layout; it and the title are hidden again on tablets by
     * adjustTabletLayout.
     */
    private View backButton;
    private TextView titleText;

    /**
     * Stays null until biometric authentication succeeds; saveSettings writes LastPassword from it
     * only while biometrics are on and it is not null.
     */
    private String encryptedPassword;

    /**
     * When the label list changes and is still empty, it asks for a reload instead of translating,
     * so controls are never translated against an empty list; otherwise it translates the controls
     * and title again and rebuilds the visible rows.
     */
    private BroadcastReceiver labelReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.labelprovider.notification.list.updated")) {
                if (LabelManager.getInstance().count() <= 0) {
                    LocationResetManager.Companion.getInstance().reloadLabels();
                    LabelManager.getInstance().refresh(false);
                } else {
                    ControlTranslator.translateControls(adapter.getControls(), 9);
                    titleText.setText(LabelManager.getInstance().getLabel("lblSettings", 9));
                    titleText.setTypeface(regularType);
                    adapter.rebuildVisibleControls();
                }
            }
        }
    };

    /**
     * Any counter broadcast makes the fragment show its logout dialog.
     */
    BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.mobilepro.counter")) {
                showDialogForLogOut();
            }
        }
    };
    /**
     * Only hides the language section when the connection drops; regaining the connection does not
     * show it again here.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.connectivityprovider.notification.connectivity.changed")) {
                if (!HttpClient.getInstance().isOnline()) {
                    ArrayList toHideControls = new ArrayList<String>();
                    toHideControls.add("SECTION_LANGUAGE_OPTION");
                    adapter.hideControls(toHideControls);
                }
            }
        }
    };

    /**
     * Control ids that filterControls searches; onCreateView fills it with every control id minus
     * the four section headers, whose visibility is derived from their child controls instead.
     */
    private ArrayList reservedIds = new ArrayList();
    private ArrayList controlIds = new ArrayList();

    /**
     * Static hop used by the search box's TextWatcher to reach the private filter.
     */
    static void searchChanged(SettingsFragment fragment, String query) {
        fragment.filterControls(query);
    }

    /**
     * Splits searchable controls into shown and hidden lists by case-insensitive title match, then
     * adds each section header to the list where its child controls ended up. Example: if the
     * query matches both IMAGE_COMPRESSION and GALLERY, SECTION_MEDIA is shown; if it matches only
     * one, SECTION_MEDIA lands in neither list and keeps its current visibility.
     */
    private void filterControls(String query) {
        adapter.notifyDataSetChanged();
        ArrayList matchingControls = new ArrayList<String>();
        ArrayList nonMatchingControls = new ArrayList<String>();

        // An empty query puts nothing in the hidden list; each control and all four section
        // headers go to the shown list, with repeats, which only matters for contains checks.
        for (Control control : (ArrayList<Control>) adapter.getControls()) {
            if (this.controlIds.contains(control.getId())) {
                // REMEMBER_PASSWORD also arrives here through its own id, so the shown list holds
                // it even when rememberUsername is false; the check further down takes it out.
                if (query.isEmpty()) {
                    matchingControls.add(control.getId());
                    matchingControls.add("SECTION_MEDIA");
                    matchingControls.add("SECTION_PASSWORD_MANAGEMENT");
                    matchingControls.add("SECTION_LANGUAGE_OPTION");
                    matchingControls.add("SECTION_REPORTING_OFFLINE_OPTION");
                    if (rememberUsername) {
                        matchingControls.add("REMEMBER_PASSWORD");
                    }
                } else {
                    // Titles are the translated labels, so the search matches the text on screen
                    // in the current language.
                    if (control.getTitle().toLowerCase().contains(query.toLowerCase())) {
                        matchingControls.add(control.getId());
                    } else {
                        nonMatchingControls.add(control.getId());
                    }
                }
            }
        }

        // The media and password sections need both of their controls to match, while the language
        // and offline sections need only their one control.
        if (matchingControls.contains("IMAGE_COMPRESSION") && matchingControls.contains("GALLERY")) {
            matchingControls.add("SECTION_MEDIA");
        }

        if (matchingControls.contains("REMEMBER_USERNAME") && matchingControls.contains("REMEMBER_PASSWORD")) {
            matchingControls.add("SECTION_PASSWORD_MANAGEMENT");
        }

        if (matchingControls.contains("LANGUAGE_OPTION")) {
            matchingControls.add("SECTION_LANGUAGE_OPTION");
        }

        if (matchingControls.contains("REPORTING_OFFLINE")) {
            matchingControls.add("SECTION_REPORTING_OFFLINE_OPTION");
        }

        // REMEMBER_PASSWORD never stays visible while remembering the username is off, whatever
        // the query. ArrayList.remove drops one occurrence, and in this case the list holds only
        // one.
        if(!rememberUsername && matchingControls.contains("REMEMBER_PASSWORD")) {
            matchingControls.remove("REMEMBER_PASSWORD");
            nonMatchingControls.add("REMEMBER_PASSWORD");
        }

        // Shown controls are applied before hidden ones, so a hidden id wins if it ends up in both
        // lists.
        adapter.showControls(matchingControls);

            // Same header rules as for the shown list, so a section whose controls all fail the
            // query is hidden with them.
            if (nonMatchingControls.contains("IMAGE_COMPRESSION") && nonMatchingControls.contains("GALLERY")) {
                nonMatchingControls.add("SECTION_MEDIA");
            }

            if (nonMatchingControls.contains("REMEMBER_USERNAME") && nonMatchingControls.contains("REMEMBER_PASSWORD")) {
                nonMatchingControls.add("SECTION_PASSWORD_MANAGEMENT");
            }

            if (nonMatchingControls.contains("LANGUAGE_OPTION")) {
                nonMatchingControls.add("SECTION_LANGUAGE_OPTION");
            }

            if (nonMatchingControls.contains("REPORTING_OFFLINE")) {
                nonMatchingControls.add("SECTION_REPORTING_OFFLINE_OPTION");
            }

            adapter.hideControls(nonMatchingControls);
    }

    /**
     * DB_EXPORT is shown only when the server setting AndroidDBExport equals the logged-in user's
     * id. Example: a setting of 42 and a user Id of 42 compare as "42" equals "42", so the control
     * is shown. Any exception, such as no current user, is swallowed and leaves the visibility as
     * it was.
     */
    private void updateDbExportVisibility() {

        try {
            // The middle argument 9L and the default 0L are passed as they stand; with the default
            // 0 the control shows only for a user whose Id prints as 0.
            Long exportUserId = ModuleSyncManager.getInstance().getLongSetting("AndroidDBExport", 9L, 0L);
            UserEntity loggedInUser = SecurityProvider.getInstance().getCurrentUser();
            ArrayList<String> toShowControls = new ArrayList<>();
            ArrayList<String> toHideControls = new ArrayList<>();

            // Both sides are compared as strings, so the comparison works whatever boxed numeric
            // types the two ids have.
            if (exportUserId.toString().equals(loggedInUser.Id.toString())) {
                toShowControls.add("DB_EXPORT");
                adapter.showControls(toShowControls);
            } else {
                toHideControls.add("DB_EXPORT");
                adapter.hideControls(toHideControls);
            }

            adapter.notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts an authentication whose outcome comes back through onAuthenticated or onCancelled;
     * nothing runs when the fragment has no activity.
     */
    private void showBiometricPrompt() {

        FragmentActivity activity = getActivity();
        if (activity != null) {
            biometricHelper = new FingerprintHandler(activity);
            biometricHelper.setCallback(this);
            // Encryption mode lets the helper encrypt the password once the user has
            // authenticated.
            biometricHelper.setEncryptionMode(true);
            biometricHelper.authenticate();
        }
    }

    /**
     * The Cipher passed in is not used; the password is encrypted through the helper that ran the
     * prompt.
     */
    @Override
    public void onAuthenticated(Cipher cipher) {
        UserEntity user = SecurityProvider.getInstance().getCurrentUser();
        if (user != null) {
            // The result is only kept in the field; it reaches SecureSettings when saveSettings
            // runs.
            encryptedPassword = biometricHelper.encrypt(user.Password);
        }
    }

    /**
     * Cancelling the prompt turns biometrics off again and resets the control.
     */
    @Override
    public void onCancelled() {
        disableBiometric();
    }

    /**
     * When the server setting EnableOfflineModeSetting is false or missing, the stored
     * ReportingOffline flag is forced to false and the offline section and its control are hidden.
     * When it is true, nothing changes here.
     */
    private void updateOfflineReporting() {
        boolean isAllowReportingOffline = ModuleSyncManager.getInstance().getBooleanSetting("EnableOfflineModeSetting", 0L, false);

        // This local list hides the field of the same name, so the searchable ids are left
        // untouched.
        ArrayList controlIds = new ArrayList();

        if (!isAllowReportingOffline) {
            SecureSettings.getInstance().setConfigFlag("ReportingOffline", false);
            controlIds.add("SECTION_REPORTING_OFFLINE_OPTION");
            controlIds.add("REPORTING_OFFLINE");
            adapter.hideControls(controlIds);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * For SSO logins the whole password section is hidden, since there are no username and
     * password to remember; with no OAuth login configured the section is left as it is.
     */
    private void updatePasswordSection() {
        OAuthLoginEntity oAuthLoginEntity = AppConfig.getInstance().getOAuthLogin();
        ArrayList controlIds = new ArrayList();

        if (oAuthLoginEntity != null && SecurityProvider.getInstance().isSsoAuthType(oAuthLoginEntity)) {
            controlIds.add("REMEMBER_PASSWORD");
            controlIds.add("REMEMBER_USERNAME");
            controlIds.add("SECTION_PASSWORD_MANAGEMENT");
            adapter.hideControls(controlIds);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * On tablets the title goes to the activity toolbar (see updateTitleBar), so the fragment's
     * own title, back button and search box are hidden and the list fills the panel.
     */
    private void adjustTabletLayout() {
        titleText.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        searchBox.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // LayoutParams margins are in pixels, so the inset differs in size between screen
        // densities.
        params.setMargins(20, 20, 20, 20);
        recyclerView.setLayoutParams(params);
    }

    /**
     * Writes all seven flags even though onControlChanged already stores most of them when they
     * change, then stores the credentials, shows a saved toast, drops unsaved state and leaves the
     * screen.
     */
    private void saveSettings() {
        SecureSettings secureSettings = SecureSettings.getInstance();
        secureSettings.setConfigFlag("ReportingOffline", reportingOffline);
        secureSettings.setConfigFlag("RememberUsername", rememberUsername);
        secureSettings.setConfigFlag("RememberPassword", rememberPassword);
        secureSettings.setConfigFlag("USE_BIOMETRIC", useBiometric);
        secureSettings.setConfigFlag("FCM_REGISTERED", fcmRegistered);
        secureSettings.setConfigFlag("IMAGE_COMPRESSION", imageCompression);
        secureSettings.setConfigFlag("GALLERY", gallery);

        // Save credentials
        UserEntity currentUser = SecurityProvider.getInstance().getCurrentUser();
        // An empty string takes the place of a username when remembering is off.
        secureSettings.setConfigValue("LastUsername", rememberUsername ? currentUser.Username : "");
        // With biometrics on, the already encrypted password is stored as plain config; if
        // authentication never succeeded, the earlier LastPassword is left as it was.
        if (useBiometric) {
            if (encryptedPassword != null) {
                secureSettings.setConfigValue("LastPassword", encryptedPassword);
            }
        } else {
            // Without biometrics the password is stored through setEncryptedValue, or an empty
            // value when remembering the password is off.
            secureSettings.setEncryptedValue("LastPassword", rememberPassword ? currentUser.Password : "", "LastPassword");
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, LabelManager.getInstance().getLabel("lblSaved", 9), Toast.LENGTH_SHORT).show();
        }

        // Same exit steps as the back button, so saving and leaving share one path.
        this.deleteUnsaved();
        this.goBackStack();
    }

    /**
     * Turns biometrics off in the field, the stored flag and the control value (0), so the three
     * agree after a cancelled prompt.
     */
    private void disableBiometric() {
        useBiometric = false;
        SecureSettings.getInstance().setConfigFlag("USE_BIOMETRIC", useBiometric);
        setLongValue("USE_BIOMETRICS", 0L);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, "Unsupported", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Must run after adapter.setSections, because setControlValue writes into the adapter's
     * controls.
     */
    private void loadSettings() {
        SecureSettings secureSettings = SecureSettings.getInstance();

        reportingOffline = secureSettings.isConfigEnabled("ReportingOffline");
        rememberUsername = secureSettings.isConfigEnabled("RememberUsername");
        rememberPassword = secureSettings.isConfigEnabled("RememberPassword");
        useBiometric = secureSettings.isConfigEnabled("USE_BIOMETRIC");
        fcmRegistered = secureSettings.isConfigEnabled("FCM_REGISTERED");
        imageCompression = secureSettings.isConfigEnabled("IMAGE_COMPRESSION");
        gallery = secureSettings.isConfigEnabled("GALLERY");

        // Controls hold toggle values as the strings "1" and "0"; onControlChanged reads them back
        // by comparing with "1".
        setStringValue("REPORTING_OFFLINE", reportingOffline ? "1" : "0");
        setStringValue("REMEMBER_USERNAME", rememberUsername ? "1" : "0");
        setStringValue("REMEMBER_PASSWORD", rememberPassword ? "1" : "0");
        setStringValue("USE_BIOMETRICS", useBiometric ? "1" : "0");
        setStringValue("PUSH_NOTIFICATIONS", fcmRegistered ? "1" : "0");
        setStringValue("IMAGE_COMPRESSION", imageCompression ? "1" : "0");
        setStringValue("GALLERY", gallery ? "1" : "0");
    }

    /**
     * Runs only while online and does nothing, with no message, when offline. It zips the two
     * database files into the app files directory and hands the zip name to the outbox for upload.
     * Example: location Id 7 and user Id 42 give 7_42.zip.
     */
    private void exportDatabase() {
        if (HttpClient.getInstance().isOnline()) {
            String[] inputPaths = {getActivity().getDatabasePath("processmap.db").toString(), getActivity().getDatabasePath("dap").toString()};
            // currentLocation_currentUser.zip
            String filename = String.format("%s_%s.zip", LocationManager.getInstance().getCurrentLocation().Id, SecurityProvider.getInstance().getCurrentUser().Id);
            // The outbox gets only the file name, so the zip has to sit directly in getFilesDir.
            String outputPath = getActivity().getFilesDir().getPath();
            outputPath += "/" + filename;
            Logger.debug("zipped file path: %s", getActivity().getFilesDir().getPath());
            new ImageProcessor().zipFiles(inputPaths, outputPath);
            BinaryOutboxManager.getInstance().uploadDbExport(filename);
        }
    }

    /**
     * Asks the main activity, by local broadcast, to show the title "Settings" on tablets or to
     * hide the toolbar and show the bottom bar on phones, and hides the support action bar; onStop
     * shows the bar again.
     */
    private void updateTitleBar() {
        Intent intent = new Intent("com.quarivo.mainactivity.updatetoolbar");
        if (checkifDeviceIsTablet()) {
            intent.putExtra("key_title", "Settings");
        } else {
            intent.putExtra("key_title", "hide");
            intent.putExtra("bottom_bar", true);
        }
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        LocalBroadcaster.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Visibility rules run again on every resume because server settings, login type and the
        // current user may change while the screen is away; on first display they also ran in
        // onCreateView.
        updateOfflineReporting();
        updatePasswordSection();
        updateDbExportVisibility();

        // Each receiver registered here is unregistered in onPause, so broadcasts reach this
        // fragment only while it is resumed.
        LocalBroadcaster.getInstance(getActivity()).registerReceiver(labelReceiver, new IntentFilter("com.quarivo.labelprovider.notification.list.updated"));
        LocalBroadcaster.getInstance(getActivity()).registerReceiver(connectivityReceiver, new IntentFilter("com.quarivo.connectivityprovider.notification.connectivity.changed"));
        LocalBroadcaster.getInstance(getActivity()).registerReceiver(logoutReceiver, new IntentFilter("com.quarivo.mobilepro.counter"));
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

    @Override
    public void onPause() {
        LocalBroadcaster localBroadcaster = LocalBroadcaster.getInstance(getActivity());
        localBroadcaster.unregisterReceiver(labelReceiver);
        localBroadcaster.unregisterReceiver(connectivityReceiver);
        localBroadcaster.unregisterReceiver(logoutReceiver);

        super.onPause();
    }

    /**
     * Puts back the back arrow and the action bar that onCreateView and onResume hid.
     */
    @Override
    public void onStop() {
        enableBackArrow = true;
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        super.onStop();
    }

    /**
     * Builds the screen: parse the form, inflate, fill the adapter, load stored values, wire
     * listeners, then apply the visibility rules. The adapter needs its sections before
     * translation and loadSettings, and the change listener is attached only after the values are
     * loaded.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        // The form layout comes from a raw JSON resource, not from the server.
        InputStream stream = context.getResources().openRawResource(RawIds.settingsForm);

        FormHolder formHolder = GsonHelper.parseFormHolder(GsonHelper.readStream(stream));

        this.progressDialog = inflater.inflate(LayoutIds.fragmentSettings, container, false);

        recyclerView = progressDialog.findViewById(ResourceIds.settingsList);
        tabletPanel = progressDialog.findViewById(ResourceIds.tabletPanel);

        // Tablet and phone differ in three places: this panel, adjustTabletLayout, and the toolbar
        // request in updateTitleBar.
        if (checkifDeviceIsTablet()) {
            tabletPanel.setVisibility(View.VISIBLE);
        } else {
            tabletPanel.setVisibility(View.GONE);
        }

        backButton = progressDialog.findViewById(ResourceIds.backButton);
        titleText = progressDialog.findViewById(ResourceIds.titleText);

        titleText.setText(LabelManager.getInstance().getLabel("lblSettings", 9));
        titleText.setTypeface(regularType);

        titleText.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);

        adapter = new ControlAdapter2(getActivity(), inflater);
        adapter.setSections(formHolder.form.sections);
        ControlTranslator.translateControls(adapter.getControls(), 9);

        // Values are loaded after translation, so translating does not touch the loaded toggle
        // values.
        loadSettings();

        adapter.setChangeListener3(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setOnTouchListener(this);

        ((MainActivity) getActivity()).setBackStackPending(true);

        updateTitleBar();

        // Retaining the instance keeps the boolean fields and encryptedPassword across
        // configuration changes.
        this.setRetainInstance(true);

        // Back leaves without saving: unsaved state is dropped, though flags already stored by
        // onControlChanged remain.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                deleteUnsaved();
                goBackStack();
            }

        });

        searchBox = progressDialog.findViewById(ResourceIds.searchBox);
        searchBox.setTypeface(regularType);
        searchBox.setHint(LabelManager.getInstance().getLabel("lblSearch", 9));

        // Filtering runs after every edit, including when the text is cleared, which brings the
        // default set of controls back.
        searchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                searchChanged(SettingsFragment.this, s.toString());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        // Collects the ids searched by filterControls; the four section headers are removed next
        // so a title match never targets a header directly.
        for (Control control : (ArrayList<Control>) adapter.getControls()) {
            this.controlIds.add(control.getId());
        }

        this.controlIds.remove("SECTION_REPORTING_OFFLINE_OPTION");
        this.controlIds.remove("SECTION_PASSWORD_MANAGEMENT");
        this.controlIds.remove("SECTION_LANGUAGE_OPTION");
        this.controlIds.remove("SECTION_MEDIA");

        ArrayList toShowControls = new ArrayList<String>();
        ArrayList toHideControls = new ArrayList<String>();
        // REMEMBER_PASSWORD is shown only while remembering the username is on, the same rule
        // filterControls and onControlChanged keep.
        if (rememberUsername) {
            toShowControls.add("REMEMBER_PASSWORD");
            adapter.showControls(toShowControls);
        } else {
            toHideControls.add("REMEMBER_PASSWORD");
            adapter.hideControls(toHideControls);
        }
        adapter.notifyDataSetChanged();

        if (checkifDeviceIsTablet()) {
            adjustTabletLayout();
        }

        // The language section is hidden while offline, matching connectivityReceiver.
        if (!HttpClient.getInstance().isOnline()) {
            ArrayList toHideControls0 = new ArrayList<String>();
            toHideControls0.add("SECTION_LANGUAGE_OPTION");
            adapter.hideControls(toHideControls0);
        }

        // These three rules run last so they override the defaults shown above.
        updateOfflineReporting();
        updatePasswordSection();
        updateDbExportVisibility();
        showDialogForLogOut();

        return progressDialog;
    }

    /**
     * Save appears once a change is made; this method never hides it again.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (modified)
            menu.findItem(ResourceIds.actionSave).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        this.enableBackArrow = true;
        int itemId = item.getItemId();

        // Only Save is handled here; other items go to the superclass.
        if (itemId == ResourceIds.actionSave) {
            saveSettings();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reacts to one control edit. Each toggle case acts only when the new value differs from its
     * field, so a repeated callback with the same value does nothing. The flag is stored at once
     * and the screen marked modified, and the menu is refreshed at the end so Save can appear.
     */
    @Override
    public void onControlChanged(Control control) {
        // Any value other than the exact string "1", including null, counts as off.
        boolean hasControlValue = "1".equals(control.getValue());

        String controlId = control.getId();
        switch (controlId) {
            // Opens language selection and counts as a change even before anything is picked;
            // tablets use the toolbar variant of the fragment swap.
            case "LANGUAGE_OPTION": {
                LanguageSelectionFragment fragmentOptionSelectionFragment1 = new LanguageSelectionFragment();

                if (PmapApplication.getSharedInstance().isTablet(this.getActivity())) {
                    this.replaceFragmentWithToolbar(fragmentOptionSelectionFragment1, "language.fragment", true);
                } else {
                    this.replaceFragment(fragmentOptionSelectionFragment1, "language.fragment", true);
                }

                this.modified = true;
                break;
            }
            // Offline reporting turns the HTTP client's online mode the other way, tells listeners
            // through a broadcast and hides the language section while offline.
            case "REPORTING_OFFLINE":
                if (hasControlValue != this.reportingOffline) {
                    this.reportingOffline = hasControlValue;
                    SecureSettings.getInstance().setConfigFlag("ReportingOffline", this.reportingOffline);
                    // Setting online mode to false here is what takes later isOnline checks, such
                    // as the export gate, offline.
                    HttpClient.getInstance().setOnlineMode(!this.reportingOffline);

                    try {
                        Intent intent = new Intent("com.quarivo.connectivityprovider.notification.connectivity.reporting.offline");
                        intent.putExtra("OfflineStatus", this.reportingOffline);
                        LocalBroadcaster.getInstance(this.getActivity()).sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ArrayList toShowControls = new ArrayList<String>();
                    toShowControls.add("SECTION_LANGUAGE_OPTION");
                    // The same one-item list is used to hide the section when going offline and to
                    // show it when going back online.
                    if (this.reportingOffline) {
                        adapter.hideControls(toShowControls);
                    } else {
                        adapter.showControls(toShowControls);
                    }
                    adapter.notifyDataSetChanged();

                    this.modified = true;
                }
                break;
            case "IMAGE_COMPRESSION":
                if (hasControlValue != this.imageCompression) {
                    this.imageCompression = hasControlValue;
                    SecureSettings.getInstance().setConfigFlag("IMAGE_COMPRESSION", this.imageCompression);
                    modified = true;
                }
                break;
            // Every switch to "1" starts a new export; switching off does nothing.
            case "DB_EXPORT":
                if (hasControlValue) {
                    exportDatabase();
                }
                break;
            case "GALLERY":
                if (hasControlValue != this.gallery) {
                    this.gallery = hasControlValue;
                    SecureSettings.getInstance().setConfigFlag("GALLERY", this.gallery);
                    this.modified = true;
                }
                break;
            // Turning off remembering the username also turns off remembering the password, in the
            // field, the stored flag and the control, before hiding that control. Turning it on
            // shows the control again with its current value.
            case "REMEMBER_USERNAME":
                if (hasControlValue != this.rememberUsername) {
                    this.rememberUsername = hasControlValue;
                    SecureSettings secureSettings = SecureSettings.getInstance();
                    secureSettings.setConfigFlag("RememberUsername", this.rememberUsername);

                    ArrayList toShowControls = new ArrayList<String>();
                    ArrayList toHideControls = new ArrayList<String>();
                    if (rememberUsername) {
                        toShowControls.add("REMEMBER_PASSWORD");
                        adapter.showControls(toShowControls);
                        setStringValue("REMEMBER_PASSWORD", this.rememberPassword ? "1" : "0");
                        // The row is refreshed by id so the shown toggle matches the value just
                        // set.
                        adapter.notifyControlChangedById("REMEMBER_PASSWORD");
                    } else {
                        toHideControls.add("REMEMBER_PASSWORD");
                        this.rememberPassword = false;
                        secureSettings.setConfigFlag("RememberPassword", this.rememberPassword);
                        setStringValue("REMEMBER_PASSWORD", this.rememberPassword ? "1" : "0");
                        adapter.notifyControlChangedById("REMEMBER_PASSWORD");
                        adapter.hideControls(toHideControls);
                    }

                    adapter.notifyDataSetChanged();

                    this.modified = true;
                }
                break;
            case "REMEMBER_PASSWORD":
                if (hasControlValue != this.rememberPassword) {
                    this.rememberPassword = hasControlValue;
                    SecureSettings.getInstance().setConfigFlag("RememberPassword", this.rememberPassword);
                    this.modified = true;
                }
                break;
            case "PUSH_NOTIFICATIONS":
                if (hasControlValue != this.fcmRegistered) {
                    this.fcmRegistered = hasControlValue;
                    SecureSettings.getInstance().setConfigFlag("FCM_REGISTERED", this.fcmRegistered);
                    modified = true;
                }
                break;
            // Turning biometrics on stores the flag first, then prompts; a cancelled prompt undoes
            // it through onCancelled. Turning it off leaves encryptedPassword as it is, but
            // saveSettings then stores LastPassword without it.
            case "USE_BIOMETRICS":
                if (hasControlValue != this.useBiometric) {
                    this.useBiometric = hasControlValue;
                    SecureSettings.getInstance().setConfigFlag("USE_BIOMETRIC", this.useBiometric);
                    this.modified = true;
                    if (useBiometric) {
                        showBiometricPrompt();
                    }
                }
                break;
            // Ids not listed here are logged and ignored, but the menu is still refreshed below.
            default:
                Log.v("SettingsFragment", "OnControlFired doesn't handle event");
        }
        invalidateOptionsMenu();
    }

    /**
     * Delegates to the superclass; it is called from saveSettings and the back button.
     */
    @Override
    protected void deleteUnsaved() {
        super.deleteUnsaved();
    }

}
