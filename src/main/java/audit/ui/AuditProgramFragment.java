/*
 * Drives the create-audit form: a JSON form definition is loaded into a ControlAdapter, bound to
 * an AuditProgramEntity, and every edit flows through onControlChanged back into that entity and
 * the inherited modified flag. Which controls and sections are visible comes from module settings,
 * the chosen sub type (1000 to 1003) and the who-for choice, and is reapplied on each resume.
 * onPause copies the controls into the entity and parks it in ObjectCache under
 * "audit_detail_screen", and the next onCreateView and onResume use that cached entry to restore
 * state, including choices returned by the multi-select picker through MainActivity. Saving
 * validates the form, writes status rows and the program, then builds sections, questions and
 * answers on a background thread. The conduct-now prompt then comes either from the offline
 * post-save step or from the outbox broadcast for this program's EntityId.
 */
package audit.ui;

import app.audit.AuditManager;
import app.audit.ui.AuditModuleDetailFragment;
import app.audit.ui.AuditProgramListFragment;
import app.controls.adapter.ControlAdapter;
import app.core.AppContextHolder;
import app.core.DatabaseManager;
import app.core.HttpClient;
import app.core.LabelManager;
import app.core.ModuleSyncManager;
import app.core.ObjectCache;
import app.core.SecureSettings;
import app.core.SecurityProvider;
import app.filter.FilterFragment;
import app.res2.ColorIds;
import app.res2.LayoutIds;
import app.res2.RawIds;
import app.res2.ResourceIds;
import app.util.AppUtils;
import app.util.ControlTranslator;
import app.util.GsonHelper;
import app.util.StyledTypefaceSpan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarivo.mobilepro.data.audits.AuditAdditionalEmployees;
import com.quarivo.mobilepro.data.audits.AuditContractors;
import com.quarivo.mobilepro.data.audits.AuditDepartmentEntity;
import com.quarivo.mobilepro.data.audits.AuditLeadAuditorsEntity;
import com.quarivo.mobilepro.data.audits.AuditProgramEntity;
import com.quarivo.mobilepro.data.audits.AuditProtocolLookupEntity;
import com.quarivo.mobilepro.data.audits.AuditResponsiblePersonsEntity;
import com.quarivo.mobilepro.data.audits.AuditTeamMemberEntity;
import com.quarivo.mobilepro.data.audits.SubTypeDataEntity;
import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.common.TemplateEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.FormHolder;
import com.quarivo.mobilepro.model.Section;
import com.quarivo.mobilepro.model.Source;
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper;
import com.quarivo.mobilepro.ui.main.JsonFormFragment;
import com.quarivo.mobilepro.ui.main.MainActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import androidx.core.content.ContextCompat;

public class AuditProgramFragment extends JsonFormFragment {


    /**
     * Assigned both on the fresh-form path of bindControls and in applyFindingsAndActionDefaults,
     * which passes it to setStringValue.
     */
    private Control switchActionItems;
    private Control switchFindings;

    /**
     * Set to the AuditManager singleton by initRepository. onCreateView calls that before
     * createNewAuditProgram and bindControls, because both use this field.
     */
    private AuditManager auditDataManager;

    /**
     * These four raw lists hold the values of the four sub type pickers as read by
     * readControlsIntoEntity during onPause. When onResume reapplies the sub type,
     * applySubTypeSections restores the picker that is shown from its list and clears the lists of
     * the other three.
     */
    private ArrayList departments = new ArrayList();
    private ArrayList employees = new ArrayList();
    private ArrayList assets = new ArrayList();
    private ArrayList subTypeContractors = new ArrayList();
    /**
     * Created in onCreateView and left null if that throws. showCenterProgressDialog fills and
     * shows it while a save runs online, and it is dismissed by outboxReceiver,
     * closeProgressAndGoToList, the offline post-save step or its own go-to-list button.
     */
    protected Dialog progressDialog;
    /**
     * Bound in bindControls. saveAudit reads their values lists to build sub type data for codes
     * 1001 to 1003, and departmentControl also serves code 1000 and the who-for checks.
     */
    private Control employeesControl;
    private Control departmentControl;
    private Control assetsControl;
    private Control subTypeContractorsControl;
    /**
     * A one-shot flag: bindControls adds the current user's id as a lead auditor and then resets
     * it to false, so later binds use the entity's own list instead.
     */
    boolean addCurrentUserAsLead;
    private AuditProgramEntity auditProgram;
    /**
     * Must be non-null by the time onCreateView runs. setProtocolId reads its Id, and on a fresh
     * form bindControls reads its ProtocolDescription for the program name.
     */
    protected AuditProtocolLookupEntity protocolLookup;

    private ProgressBar progressBar;
    /**
     * Value id of AUDIT_BY_DEPARTMENT, taken in readControlsIntoEntity or from a loaded template.
     * onResume writes it back into the selector and reapplies the sub type sections and the work
     * shift from it.
     */
    private String selectedDepartmentId;
    /**
     * 1L when the auto-close control's text is "YES" ignoring case, 0L for any other text. It
     * stays null until the control has a value, and while it is null applyAutoCloseSwitch leaves
     * the switch alone.
     */
    private Long autoCloseAudit;
    /**
     * WHO_IS_THE_AUDIT_FOR value saved during onPause. onResume puts it back and reapplies it only
     * when the restored sub type is 1000.
     */
    private Long auditFor;

    /**
     * When true, bindControls and applyFindingsAndActionDefaults read the AuditTemplate row whose
     * EntityId equals the "recordUid" secure setting, and onCreateView resets navigation flags and
     * schedules a title refresh.
     */
    boolean loadFromTemplate;


    /**
     * Reacts to outbox changes while the fragment is resumed. The menu is refreshed for every
     * change, but only a broadcast for this program's EntityId moves the flow on: code 200 leads
     * to the start-date check and conduct prompt, and any other code, including a missing one that
     * defaults to 0, goes to closeProgressAndGoToList.
     */
    private final BroadcastReceiver outboxReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.outbox.manager.notification.change")) {
                invalidateOptionsMenu();
                int responseCode = intent.getIntExtra("ResponseCode", 0);
                String entityId = intent.getStringExtra("EntityId");

                // The entity's id is on the left, so a broadcast without an EntityId extra yields
                // null here and is ignored.
                if (auditProgram.EntityId.equals(entityId)) {

                    if (responseCode == 200) {

                        // While online, saveAuditDetails neither dismisses the dialog nor shows
                        // the conduct prompt, so after a successful sync this branch is where both
                        // happen.
                        if (getActivity() != null) {
                            if (progressDialog != null) {
                                progressDialog.dismiss(); // Close the "Please wait" dialog
                            }
                            checkProgramStartDate(getActivity());

                        }

                    }else{
                        // closeProgressAndGoToList acts only when offline with the dialog still
                        // showing, so a failure response received online changes nothing on
                        // screen.
                        closeProgressAndGoToList();
                    }
                }
            }
        }
    };



    /**
     * If connectivity changes while the please-wait dialog is up and the device is now offline,
     * closeProgressAndGoToList dismisses it and moves to the audit list.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase("com.quarivo.connectivityprovider.notification.connectivity.changed")) {
                closeProgressAndGoToList();
            }
        }
    };

    /**
     * Opens the multi-select picker when a dropdown control asks for it. The choice is later read
     * back through MainActivity's selected control id and values by bindControls,
     * reloadSubTypeValues and the load methods.
     */
    private final BroadcastReceiver multiSelectReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.mobilepro.multiselectdropdown")) {
                // Only the "Dropdown" value of the extra is handled, and any other value falls out
                // of the switch without action.
                switch (intent.getStringExtra("Dropdown")) {
                    case "Dropdown": {

                        // The picker receives every option, the ids already chosen, the id of the
                        // control that asked, and the hint text as its screen title.
                        FilterFragment filterFragment = new FilterFragment();
                        ArrayList<? extends Parcelable> allItems = intent.getParcelableArrayListExtra("GetOptions");
                        ArrayList<String> selectedIds = intent.getStringArrayListExtra("GET_SELECTED_ITEMS");
                        filterFragment.enableBackArrow = true;

                        filterFragment.setChangedControlId(intent.getStringExtra("CONTROL_ID"));
                        filterFragment.setAllItems(allItems);
                        filterFragment.setSelectedIds(selectedIds);
                        filterFragment.setScreenTitle(intent.getStringExtra("hint"));


                        // Tablets place the picker with the toolbar variant, and phones use a
                        // plain replace; both put it on the back stack under the same tag.
                        if (checkifDeviceIsTablet()) {

                            replaceFragmentWithToolbar(filterFragment, "com.quarivo.app.multiselectpicker", true);

                        } else {
                            replaceFragment(filterFragment, "com.quarivo.app.multiselectpicker", true);
                        }

                        Log.v("MultiSelectDropdown", "value");
                        break;
                    }

                }


            }
        }
    };
    /**
     * When module settings change, the findings and action-item switches are reset to the new
     * setting defaults, so any value the user chose for them is overwritten.
     */
    private final BroadcastReceiver settingsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.module.manager.notification.settings.updated")) {
                applyFindingsAndActionDefaults();

            }
        }
    };

    /**
     * Pushes the list and then the detail fragment in protocol and template mode, so going back
     * from the detail screen lands on the list. Unlike goToAuditList, it does not call
     * navigateBack first. Sections and questions are loaded on the main thread.
     */
    private void goToAuditItem(DialogInterface dialogInterface, int i) {


        // On tablets the list goes into the toolbar pane. The main pane is hidden, the navigation
        // target is set, and a broadcast carrying AUDIT_SAVED asks the left pane to update its
        // count.
        AuditProgramListFragment auditProgramList = new AuditProgramListFragment();
        if (checkifDeviceIsTablet()) {
            replaceFragmentWithToolbar(auditProgramList, "audit.module.list.fragment", true);
            ((MainActivity) getActivity()).setMainVisible(false);
            Intent intent= new Intent("com.quarivo.tab.leftpane.update.count");
            intent.putExtra("AUDIT_SAVED", "true");
            ((MainActivity) getActivity()).setLmsNavigationTarget("Audit_manage");
            LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);

        } else {
            replaceFragment(auditProgramList, "audit.module.list.fragment", true);

        }



        // The detail fragment gets the same entity instance, not a reloaded one, together with
        // sections and questions fetched by the program's EntityId.
        AuditModuleDetailFragment detailFragment = new AuditModuleDetailFragment();
        detailFragment.auditProgram = auditProgram;
        detailFragment.isProtocolMode = true;
        detailFragment.auditProgramTitle = auditProgram.AuditTitle;
        detailFragment.isTemplateMode = true;
        detailFragment.openedFromList = true;
        detailFragment.protocolSections = AuditManager.getInstance().getSectionsByAudit(auditProgram.EntityId);
        detailFragment.protocolQuestions = AuditManager.getInstance().getQuestionsByAudit(auditProgram.EntityId);
        if (checkifDeviceIsTablet()) {
            replaceFragmentWithToolbar(detailFragment, "audit.module.item.fragment", true);

        } else {
            replaceFragment(detailFragment, "audit.module.item.fragment", true);

        }


    }


    /**
     * Negative button of the start-date dialog. It returns to the landing fragment and then pushes
     * a fresh audit list, so back from the list does not reach this form.
     */
    private void goToAuditList(DialogInterface dialogInterface, int i) {


        AuditProgramListFragment auditProgramList = new AuditProgramListFragment();
        // navigateBack with the landing tag runs before the list is pushed; onConductLater and the
        // "Go to list" button do the same.
        navigateBack("audit.module.landing.fragment");
        if (checkifDeviceIsTablet()) {
            replaceFragmentWithToolbar(auditProgramList, "audit.module.list.fragment", true);
            ((MainActivity) getActivity()).setMainVisible(false);
            Intent intent= new Intent("com.quarivo.tab.leftpane.update.count");
            intent.putExtra("AUDIT_SAVED", "true");
            ((MainActivity) getActivity()).setLmsNavigationTarget("Audit_manage");
            LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);

        } else {
            replaceFragment(auditProgramList, "audit.module.list.fragment", true);

        }

    }

    /**
     * Builds the questionnaire rows for the protocol and inserts them, then decides whether to
     * show the conduct prompt. With a null ProtocolId nothing is built, inserted or prompted.
     */
    private void saveAuditDetails() {

        if (auditProgram.ProtocolId == null)
            return;


        // Holds sections, questions and answers in that order so that they go to the database in a
        // single insertAll call.
        ArrayList<BaseEntity> allEntries = new ArrayList<>();

        new AsyncTask<Void, Void, Void>() {

            // Written in doInBackground and read in onPostExecute. AsyncTask runs the second only
            // after the first has finished, so the value is seen.
            private boolean saved;

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Void doInBackground(Void... voids) {

                //Sections
                ArrayList parentSections = AuditManager.getInstance().getAuditSectionsBySectionId(auditProgram.ProtocolId, 1L);
                // Parent sections are expanded according to the entity's sub type, so one protocol
                // section can yield several section entities when the sub type data has several
                // entries.
                ArrayList sectionEntities = AuditManager.getInstance().expandSectionsBySubType(parentSections, auditProgram);
                //Questions
                ArrayList questionEntities = AuditManager.getInstance().buildQuestions(sectionEntities);
                ArrayList answerEntities = AuditManager.getInstance().buildAnswers(questionEntities);
                AuditManager.getInstance().getQuestionLookupsBySection(auditProgram.ProtocolId);

                allEntries.addAll(sectionEntities);
                allEntries.addAll(questionEntities);
                allEntries.addAll(answerEntities);
                // If any part of the batch fails, saved is false and the offline branch below
                // shows neither the toast nor the prompt.
                saved = DatabaseManager.getInstance().insertAll(allEntries);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                // Online, the dialog stays up on purpose; outboxReceiver dismisses it when the
                // sync for this EntityId reports back.
                if (!HttpClient.getInstance().isConnected()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }


                // Offline with a successful insert, the user sees the saved label and then the
                // start-date check that leads to the conduct prompt.
                if (saved && !HttpClient.getInstance().isConnected()) {
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), LabelManager.getInstance().getLabel("lblSaved", 9), Toast.LENGTH_SHORT).show();

                    if (getActivity() != null)
                        checkProgramStartDate(getActivity());

                }


            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Shared exit for sync failure and connectivity loss. It does nothing while online or when the
     * dialog is not showing, so a second call after dismissal has no effect.
     */
    private void closeProgressAndGoToList() {
        if (!HttpClient.getInstance().isConnected()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();

                // Navigate to the Audit List screen
                AuditProgramListFragment auditProgramList = new AuditProgramListFragment();
                // The landing tag is popped before the list is pushed, matching goToAuditList and
                // onConductLater.
                navigateBack("audit.module.landing.fragment");
                if (checkifDeviceIsTablet()) {
                    replaceFragmentWithToolbar(auditProgramList, "audit.module.list.fragment", true);
                    ((MainActivity) getActivity()).setMainVisible(false);
                    Intent intent = new Intent("com.quarivo.tab.leftpane.update.count");
                    intent.putExtra("AUDIT_SAVED", "true");
                    ((MainActivity) getActivity()).setLmsNavigationTarget("Audit_manage");
                    LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);

                } else {
                    replaceFragment(auditProgramList, "audit.module.list.fragment", true);

                }
            }

        }


    }

    /**
     * Runs in onPause to copy every control into the entity and into the fragment's fields, so
     * that the cached entity and onResume can rebuild the form. It needs all the named controls to
     * exist in the form definition.
     */
    private void readControlsIntoEntity() {
        // The title falls back to the protocol description only when the form has no program-name
        // control.
        auditProgram.AuditTitle = adapter.getControl("NAME_OF_THE_AUDIT_PROGRAM") != null ?
                adapter.getControl("NAME_OF_THE_AUDIT_PROGRAM").getValue() :
                String.format("%s", protocolLookup.ProtocolDescription);
        auditProgram.AuditScope = adapter.getControl("AUDIT_SCOPRE").getValue();
        // A switch reporting 1 maps to true and any other number to false; for example 0 gives
        // false.
        auditProgram.FindingsYN = adapter.getControl("SWITCH_ON_FINDINGS").getLongValue() == 1;
        auditProgram.ActionItemsYN = adapter.getControl("SWITCH_ON_ACTION_ITEMS").getLongValue() == 1;
        ArrayList<String> leadAuditorsIds = adapter.getControl("AUDIT_LEAD_AUDITORS").getValuesList();
        auditProgram.AuditLeadAuditorsList = auditDataManager.getLeadAuditors(leadAuditorsIds);
        auditProgram.EmployeeControlValues = adapter.getControl("Employees").getValuesList();
        auditProgram.AssetControlValues = adapter.getControl("Assets").getValuesList();
        auditProgram.SubTypeContractorsControlValues = adapter.getControl("SubTypeContractors").getValuesList();
        // The sub type choice and who-for value are kept in fields rather than only in the entity,
        // because onResume uses them to decide which sections to show.
        selectedDepartmentId = adapter.getControl("AUDIT_BY_DEPARTMENT").getValueId();
        departments = adapter.getControl("AUDIT_DEPARTMENT").getValuesList();
        employees = adapter.getControl("Employees").getValuesList();
        assets = adapter.getControl("Assets").getValuesList();
        subTypeContractors = adapter.getControl("SubTypeContractors").getValuesList();
        auditFor = adapter.getControl("WHO_IS_THE_AUDIT_FOR").getLongValue();

        // Only updated when the control has text, so a blank control keeps whatever value the
        // field held before.
        if (adapter.getControl("QUESTIONNAIRE_AUTO_CLOSE_AUDITYN").getValue() != null)
            autoCloseAudit = adapter.getControl("QUESTIONNAIRE_AUTO_CLOSE_AUDITYN").getValue().equalsIgnoreCase("YES") ? 1L : 0L;

        ArrayList<String> auditResponsiblePersonsPersonIds = adapter.getControl("AUDIT_RESPONSIBLE_PERSONS").getValuesList();
        auditProgram.AuditResponsiblePersonsList = auditDataManager.getResponsiblePersonsByUserIds(auditResponsiblePersonsPersonIds);

        ArrayList<String> additionalEmployeesIds = adapter.getControl("EMPLOYEES").getValuesList();
        auditProgram.AuditAdditionalEmployeesList = auditDataManager.getAdditionalEmployeesByNames(additionalEmployeesIds);

        ArrayList<String> auditContractorsIds = adapter.getControl("Contractors").getValuesList();
        auditProgram.AuditContractorsList = auditDataManager.getContractorsByIds(auditContractorsIds);

        // WorkShift
        Control workShiftControl = adapter.getControl("txtWorkShift");
        // The shift is copied only from a visible control with a non-empty id; for example a value
        // id of "7" becomes 7L. A hidden or cleared control leaves WorkShiftId as it was.
        if (workShiftControl != null && !workShiftControl.getHidden() &&
                workShiftControl.getValueId() != null && !workShiftControl.getValueId().equalsIgnoreCase("")) {
            auditProgram.WorkShiftId = Long.valueOf(workShiftControl.getValueId());
        }
        Control questionnaireLockControl = adapter.getControl("SWITCH_ON_QUESTIONNAIRE_LOCK");
        // Lock values are taken only from visible switches that report a number, so with the lock
        // feature disabled the entity keeps its previous values.
        if (questionnaireLockControl != null && !questionnaireLockControl.getHidden() &&
                questionnaireLockControl.getLongValue() != null) {

            auditProgram.LockQuestionniareResponseYN = questionnaireLockControl.getLongValue();
        }
        Control auditLockControl = adapter.getControl("SWITCH_ON_AUDIT_LOCK");
        if (auditLockControl != null && !auditLockControl.getHidden() &&
                auditLockControl.getLongValue() != null) {
            auditProgram.LockProgramOnAuditClosedYN = auditLockControl.getLongValue();

        }

        // Rebuilds EnforceQuestionCommentTypes from the comment-type control so that the cached
        // entity carries the joined string.
        updateEnforceCommentTypes();
    }

    /**
     * The save entry point from the menu. It validates first and does nothing else when a required
     * field is empty; otherwise it copies the remaining fields, writes status rows, saves the
     * program with its children and then starts saveAuditDetails.
     */
    private void saveAudit() {
        // Validate required controls
        if (validateRequired()) {
            // Online, the blocking dialog with its go-to-list button is shown; offline, only the
            // inline progress bar is.
            if (HttpClient.getInstance().isConnected()) {
                showCenterProgressDialog();
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
            try {
                // Update Lead Auditors, Team and other fields
                ArrayList<String> leadAuditorsIds = adapter.getControl("AUDIT_LEAD_AUDITORS").getValuesList();
                auditProgram.AuditLeadAuditorsList = auditDataManager.getLeadAuditors(leadAuditorsIds);

                ArrayList<String> teamMemberIds = adapter.getControl("AUDIT_TEAM_MEMBERS").getValuesList();
                auditProgram.AuditTeamMemberList = auditDataManager.getTeamMembersByUserIds(teamMemberIds);

                String auditScopeValue = adapter.getControl("AUDIT_SCOPRE").getValue();
                auditProgram.AuditScope = (auditScopeValue != null) ? auditScopeValue : "";

                // Capture Responsible Persons
                ArrayList<String> auditResponsiblePersonsPersonIds = adapter.getControl("AUDIT_RESPONSIBLE_PERSONS").getValuesList();
                auditProgram.AuditResponsiblePersonsList = auditDataManager.getResponsiblePersonsByUserIds(auditResponsiblePersonsPersonIds);

                // With no department selected, the contractor, sub-contractor, additional-employee
                // and who-for fields are all cleared, so none of them are saved.
                if (departmentControl.getValuesList() == null || departmentControl.getValuesList().size() <= 0) {
                    auditProgram.AuditContractorsList = null;
                    auditProgram.SubContractors = null;
                    auditProgram.AuditAdditionalEmployeesList = null;
                    auditProgram.AuditforOptions = null;
                } else {
                    // Who-for is re-read only when the entity already has a value, which
                    // onControlChanged sets. A value of 1 stores additional employees, and 2
                    // stores contractors plus the sub-contractor text.
                    if (auditProgram.AuditforOptions != null) {
                        auditProgram.AuditforOptions = adapter.getControl("WHO_IS_THE_AUDIT_FOR").getLongValue();

                        if (auditProgram.AuditforOptions.equals(1L)) {
                            //Employees
                            ArrayList<String> additionalEmployeesIds = adapter.getControl("EMPLOYEES").getValuesList();
                            auditProgram.AuditAdditionalEmployeesList = auditDataManager.getAdditionalEmployeesByNames(additionalEmployeesIds);


                        } else if (auditProgram.AuditforOptions.equals(2L)) {

                            //Contractors


                            ArrayList<String> auditContractorsIds = adapter.getControl("Contractors").getValuesList();
                            auditProgram.AuditContractorsList = auditDataManager.getContractorsByIds(auditContractorsIds);

                            // SubContractors
                            auditProgram.SubContractors = adapter.getControl("SUB_CONTRACTORS").getValue();


                        }
                    }

                    //Contractors
                    ArrayList<String> auditContractorsIds = adapter.getControl("Contractors").getValuesList();
                    auditProgram.AuditContractorsList = auditDataManager.getContractorsByIds(auditContractorsIds);
                }

                // Auto-close is saved as 1 only from a visible control reading "YES". A hidden
                // control, for example when the lock feature hides it, stores 0.
                Control autoCloseControl = adapter.getControl("QUESTIONNAIRE_AUTO_CLOSE_AUDITYN");
                if (autoCloseControl != null && autoCloseControl.getValue() != null && !autoCloseControl.getHidden()) {
                    auditProgram.QuestionnaireAutoCloseAuditYN = autoCloseControl.getValue().equalsIgnoreCase("YES") ? 1L : 0L;
                } else {
                    auditProgram.QuestionnaireAutoCloseAuditYN = 0L;
                }

                if (auditProgram.SubTypeDataId != 0) {

                    // The sub type code picks which picker's values become sub type data: 1000
                    // uses departments, 1001 employees, 1002 assets and 1003 sub type contractors.
                    // Any other non-zero code leaves subTypeDataEntities as it was.
                    if (auditProgram.SubTypeDataId.equals(1000L)) {

                        auditProgram.subTypeDataEntities = auditDataManager.buildSubTypeData(auditProgram.SubTypeDataId,
                                auditProgram.EntityId, departmentControl.getValuesList());
                    } else if (auditProgram.SubTypeDataId.equals(1001L)) {
                        auditProgram.subTypeDataEntities = auditDataManager.buildSubTypeData(auditProgram.SubTypeDataId,
                                auditProgram.EntityId, employeesControl.getValuesList());


                    } else if (auditProgram.SubTypeDataId.equals(1002L)) {

                        auditProgram.subTypeDataEntities = auditDataManager.buildSubTypeData(auditProgram.SubTypeDataId,
                                auditProgram.EntityId, assetsControl.getValuesList());


                    } else if (auditProgram.SubTypeDataId.equals(1003L)) {

                        auditProgram.subTypeDataEntities = auditDataManager.buildSubTypeData(auditProgram.SubTypeDataId,
                                auditProgram.EntityId, subTypeContractorsControl.getValuesList());

                    }
                }
                // The comment-type string is rebuilt again here so the saved entity matches the
                // control even if no change event fired.
                updateEnforceCommentTypes();
            } catch (Exception e) {
                // Besides the dialog and progress bar, the save menu item stays disabled, because
                // onOptionsItemSelected disables it after calling saveAudit.
                e.printStackTrace();
                // A throw above leaves the program half copied, so nothing is saved.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressBar.setVisibility(View.GONE);
                return;
            }

            // One status row is written per status key per sub type entity: 3
            // entities and 2 keys give 6 insertProgramStatus calls. With no entities, one row per
            // key is written with null data.
            if (auditProgram.subTypeDataEntities.size() > 0) {
                for (SubTypeDataEntity data : auditProgram.subTypeDataEntities) {
                    for (String key : AuditManager.getInstance().getProgramStatusKeys(auditProgram)) {
                        AuditManager.getInstance().insertProgramStatus(key, 6, auditProgram, data);
                    }
                }
            } else {
                //no sub type data
                for (String key : AuditManager.getInstance().getProgramStatusKeys(auditProgram)) {
                    AuditManager.getInstance().insertProgramStatus(key, 6, auditProgram, null);
                }
            }

            // Save the program with its children
            if (AuditManager.getInstance().saveProgramWithChildren(auditProgram)) {
                saveAuditDetails();
            }

            // Marks the sub type status for the first status key, so getProgramStatusKeys must
            // return at least one key. This call runs whether or not the program save succeeded.
            AuditManager.getInstance().updateSubTypeStatus(auditProgram, AuditManager.getInstance().getProgramStatusKeys(auditProgram).get(0), 6);
        }


    }

    /**
     * Joins the selected comment types into one string on the entity. For example "Photo", "note",
     * "Photo" becomes the set {Photo, note}, sorts case-insensitively to note, Photo and is stored
     * as "note, Photo". applyEnforceCommentVisibility splits this string on commas when the form
     * is shown again.
     */
    private void updateEnforceCommentTypes() {


        Control control = adapter.getControl("ENFORCE_QUESTION_COMMENT");


        // A null values list leaves the entity's string as it was, while an empty list stores "".
        if (control.getValuesList() != null) {

            ArrayList<String> types = control.getValuesList();

            // Remove duplicates and sort them
            Set<String> updatedTypesset = new HashSet<>(types);


            // The list returned by the control is cleared and refilled in place with the
            // de-duplicated values, so the control's list is the one being rewritten.
            types.clear();
            types.addAll(updatedTypesset);

            Collections.sort(types, String.CASE_INSENSITIVE_ORDER);


            if (types.size() > 0) {
                StringBuilder enabledCommentTypes = new StringBuilder();
                // The separator is added after every item but the last. The field is reassigned on
                // each pass, so after the final pass it holds the complete joined string.
                for (int i = 0; i < types.size(); i++) {
                    enabledCommentTypes.append(types.get(i));
                    if (i < types.size() - 1) {
                        enabledCommentTypes.append(", ");
                    }

                    auditProgram.EnforceQuestionCommentTypes = enabledCommentTypes.toString();


                }

            } else {
                auditProgram.EnforceQuestionCommentTypes = "";
            }

        }
    }


    /**
     * One feature setting decides visibility: when on, both lock switches show and the auto-close
     * control hides; when off, the reverse. Saved entity values win, and otherwise the setting
     * defaults are written into both the switch and the entity. The parameter shadows the field of
     * the same name.
     */
    private void applyLockDefaults(AuditProgramEntity auditProgram) {

        boolean lockFeatureEnabled = ModuleSyncManager.getInstance().getBooleanSetting("EnableLockQuestionnaireAndAuditClose", 11L, false);
        boolean defaultQuestionnaireLock = ModuleSyncManager.getInstance().getBooleanSetting("LockQuestionnaireDefaultValueYN", 11L, false);
        boolean defaultAuditLock = ModuleSyncManager.getInstance().getBooleanSetting("LockProgramOnAuditCloseDefaultValueYN", 11L, false);


        Control questionnaireLockControl = adapter.getControl("SWITCH_ON_QUESTIONNAIRE_LOCK");
        Control auditLockControl = adapter.getControl("SWITCH_ON_AUDIT_LOCK");
        Control autoCloseControl = adapter.getControl("QUESTIONNAIRE_AUTO_CLOSE_AUDITYN");
        // If any of the three controls is missing from the form, nothing is changed and
        // applyChanges is skipped.
        if (questionnaireLockControl == null || auditLockControl == null || autoCloseControl == null)
            return;

        questionnaireLockControl.setHidden(!lockFeatureEnabled);
        auditLockControl.setHidden(!lockFeatureEnabled);
        // Because auto-close hides whenever the lock feature is on, saveAudit then stores
        // QuestionnaireAutoCloseAuditYN as 0.
        autoCloseControl.setHidden(lockFeatureEnabled);


        if (auditProgram != null) {


            // Load saved values or defaults

            if (!questionnaireLockControl.getHidden()) {
                // A saved value of 0 counts as saved. Only null falls back to the default, so the
                // default never overwrites a choice the user made.
                if (auditProgram.LockQuestionniareResponseYN != null) {

                    setLongValue(questionnaireLockControl.getId(), auditProgram.LockQuestionniareResponseYN);
                } else {
                    // Apply default if nothing saved
                    setLongValue(questionnaireLockControl.getId(), defaultQuestionnaireLock ? 1L : 0L);
                    auditProgram.LockQuestionniareResponseYN = defaultQuestionnaireLock ? 1L : 0L;
                }
            }

            if (!auditLockControl.getHidden()) {
                if (auditProgram.LockProgramOnAuditClosedYN != null) {

                    setLongValue(auditLockControl.getId(), auditProgram.LockProgramOnAuditClosedYN);
                } else {
                    // Apply default if nothing saved
                    setLongValue(auditLockControl.getId(), defaultAuditLock ? 1L : 0L);
                    auditProgram.LockProgramOnAuditClosedYN = defaultAuditLock ? 1L : 0L;
                }
            }


        }

        // Pushes the visibility and value changes to the list, even when auditProgram is null and
        // only visibility was set.
        adapter.applyChanges();

    }

    /**
     * Re-fetches options for person and group controls only, through AuditManager.refreshOptions;
     * all other control types keep the options they already have.
     */
    private void refreshControlOptions() {
        ArrayList<Control> controls = adapter.getControls();
        for (Control control : controls) {
            if (control != null) {
                if (control.getType() == LayoutIds.taskPersonControl || control.getType() == LayoutIds.groupControl) {
                    AuditManager.getInstance().refreshOptions(control);

                }
            }
        }
        adapter.applyChanges();
    }


    /**
     * The required flag follows its setting even while the control is hidden, and validateRequired
     * skips hidden controls. A value of "1000" shows the shift according to ShowWorkShift and
     * fills it with the saved WorkShiftId, or 0 when none is saved. Any other value, including
     * null, hides the control, clears its selection and nulls WorkShiftId on the entity.
     */
    private void applyWorkShift(AuditProgramEntity auditProgram, String value) {
        boolean showWorkShift = ModuleSyncManager.getInstance().getBooleanSetting("ShowWorkShift", 11L, false);
        boolean makeMandatory = ModuleSyncManager.getInstance().getBooleanSetting("MakeWorkShiftManadatory", 11L, false);

        Control workShiftControl = adapter.getControl("txtWorkShift");
        if (workShiftControl != null) {
            workShiftControl.setRequired(makeMandatory);

            if (value != null && value.equalsIgnoreCase(String.valueOf(1000L))) {
                // Department subtype selected: apply WorkShift visibility logic
                workShiftControl.setHidden(!showWorkShift);
                if (!workShiftControl.getHidden() && auditProgram != null) {
                    setLongValue("txtWorkShift", auditProgram.WorkShiftId != null ? auditProgram.WorkShiftId.longValue() : 0L);
                }
            } else {
                // Other subtypes: always hide WorkShift control
                workShiftControl.setHidden(true);
                workShiftControl.setValueId(""); // Clear any selection
                if (auditProgram != null) {
                    auditProgram.WorkShiftId = null;
                }
            }

            adapter.refreshControl(workShiftControl.getId());
            adapter.applyChanges();
        }
    }

    /**
     * Fills every control from the entity once the sections are set. Most multi-selects follow
     * three steps: a picker return for that control (cache present and MainActivity's selected
     * control id matching) takes MainActivity's selected values; otherwise the entity's saved list
     * is used; otherwise ids that AuditManager holds for the EntityId. It ends by applying the
     * setting-driven defaults and visibility.
     */
    private void bindControls() {
        departmentControl = adapter.getControl("AUDIT_DEPARTMENT");
        String types = ModuleSyncManager.getInstance().getDepartmentType(departmentControl.getId(), 11L);
        if (types != null) {
            // The department types setting becomes a quoted SQL list. For example "A,B" gives
            // "'A','B'" and the filter Type in('A','B').
            String quotedTypes = "'" + types.replace(",", "','") + "'";
            departmentControl.getSource().filter = "Type in(" + quotedTypes + ")";
        }
        departmentControl.getSource().distinct = true;
        employeesControl = adapter.getControl("Employees");
        assetsControl = adapter.getControl("Assets");
        subTypeContractorsControl = adapter.getControl("SubTypeContractors");


        // The protocol fills the checklist and program type. A program type of 0 sets the control
        // to 0 and leaves the entity's ProgramTypeId untouched.
        if (null != protocolLookup) {
            setLongValue("PROTOCOL_CHECKLIST", protocolLookup.Id);

            if(protocolLookup.ProgramTypeId!=0){
                setLongValue("PROGRAM_TYPE", protocolLookup.ProgramTypeId);

                auditProgram.ProgramTypeId= protocolLookup.ProgramTypeId;
            }else{
                setLongValue("PROGRAM_TYPE", 0L);
            }
        }


        Control programTypeControl = adapter.getControl("PROGRAM_TYPE");
        // The program type is always hidden. It is set only from the protocol, and the value still
        // reaches the entity.
        programTypeControl.setHidden(true);
        Control control = adapter.getControl("AUDIT_DEPARTMENT");
        //Departments
        Source source = control.getSource();
        control.setOptions(BbsSyncHelper.loadOptions(source, null, null));
        control.setFromAudit(true);
        // A picker return replaces the control's selection with MainActivity's values and, when
        // they differ from the entity list, refetches the department entities and marks the form
        // modified.
        if (ObjectCache.getInstance().contains("audit_detail_screen") && ((MainActivity) getActivity()).getSelectedControlId() != null && ((MainActivity) getActivity()).getSelectedControlId().equals("AUDIT_DEPARTMENT")) {

            control.setSelectedOptions(AuditManager.getInstance().buildOptions(((MainActivity) getActivity()).getSelectedValues(), control, true));
            control.setValuesList(((MainActivity) getActivity()).getSelectedValues());


            if (!AppUtils.objectsEqual(auditProgram.AuditDepartmentsList, ((MainActivity) getActivity()).getSelectedValues())) {
                auditProgram.AuditDepartmentsList.clear();
                auditProgram.AuditDepartmentsList = auditDataManager.getDepartmentsByIds(((MainActivity) getActivity()).getSelectedValues());
                modified = true;
            }
        } else if (auditProgram.AuditDepartmentsList.size() > 0) {
            ArrayList<String> ids = new ArrayList<>();
            for (AuditDepartmentEntity entity : auditProgram.AuditDepartmentsList) {
                // Department entries are keyed by DeptId, while the lead auditor, team member,
                // responsible person, employee and contractor lists below use Id.
                ids.add(entity.DeptId.toString());
            }
            control.setSelectedOptions(AuditManager.getInstance().buildOptions(ids, control, true));
            control.setValuesList(ids);
        } else {
            control.setSelectedOptions(AuditManager.getInstance().buildOptions(AuditManager.getInstance().getDepartmentIds(auditProgram.EntityId), control, true));
            control.setValuesList(AuditManager.getInstance().getDepartmentIds(auditProgram.EntityId));
        }
        adapter.refreshControl(control.getId());


        // The start date is cut to the day before display, so a time part saved on the entity does
        // not show in the control.
        setDateValue("START_DATE", AppUtils.truncateToDay(auditProgram.ProgramStartDate));

        // A fresh form, one with no cached entity, takes its name from the protocol description,
        // while a cached form shows the title the user already entered.
        if (!ObjectCache.getInstance().contains("audit_detail_screen")) {
            setStringValue("NAME_OF_THE_AUDIT_PROGRAM", String.format("%s", protocolLookup.ProtocolDescription));
            auditProgram.AuditTitle = adapter.getControl("NAME_OF_THE_AUDIT_PROGRAM") != null ?
                    adapter.getControl("NAME_OF_THE_AUDIT_PROGRAM").getValue() :
                    String.format("%s", protocolLookup.ProtocolDescription);

        } else {
            setStringValue("NAME_OF_THE_AUDIT_PROGRAM", auditProgram.AuditTitle);
        }

        if (auditProgram.AuditScope != null && !auditProgram.AuditScope.isEmpty()) {
            setStringValue("AUDIT_SCOPRE", auditProgram.AuditScope);
        } else {
            setStringValue("AUDIT_SCOPRE", "");
        }

        // switchActionItems is assigned on this path and in applyFindingsAndActionDefaults, which
        // passes it to setControlValue. That method is called from bindControls only on this same
        // fresh-form path, and from settingsReceiver.
        if (!ObjectCache.getInstance().contains("audit_detail_screen")) {
            switchFindings = adapter.getControl("SWITCH_ON_FINDINGS");
            switchActionItems = adapter.getControl("SWITCH_ON_ACTION_ITEMS");
            setLongValue("SWITCH_ON_FINDINGS", 0L);
            setLongValue("SWITCH_ON_ACTION_ITEMS", 0L);
        } else {
            setLongValue("SWITCH_ON_FINDINGS", auditProgram.FindingsYN.equals(true) ? 1L : 0L);
            setLongValue("SWITCH_ON_ACTION_ITEMS", auditProgram.ActionItemsYN.equals(true) ? 1L : 0L);
        }

        // Seed used only in the last branch below, when there is no picker return and the entity
        // has no lead auditors; there it is either the current user alone or empty.
        ArrayList<String> leadAuditorsId = new ArrayList<>();

        if (addCurrentUserAsLead) {
            leadAuditorsId.add(AppUtils.longToString(SecurityProvider.getInstance().getCurrentUser().Id));
            addCurrentUserAsLead = false;
        } else {
            for (AuditLeadAuditorsEntity entity : auditProgram.AuditLeadAuditorsList) {
                leadAuditorsId.add(entity.Id.toString());
            }
        }


        //Lead Auditors
        Control leadAuditors = adapter.getControl("AUDIT_LEAD_AUDITORS");
        Source leadAuditorSource = leadAuditors.getSource();
        leadAuditors.setOptions(BbsSyncHelper.loadOptions(leadAuditorSource, null, null));
        leadAuditors.setFromAudit(true);
        if (ObjectCache.getInstance().contains("audit_detail_screen") && ((MainActivity) getActivity()).getSelectedControlId() != null && ((MainActivity) getActivity()).getSelectedControlId().equals("AUDIT_LEAD_AUDITORS")) {

            leadAuditors.setSelectedOptions(AuditManager.getInstance().buildOptions(((MainActivity) getActivity()).getSelectedValues(), leadAuditors, false));
            leadAuditors.setValuesList(((MainActivity) getActivity()).getSelectedValues());

            if (!AppUtils.objectsEqual(auditProgram.AuditLeadAuditorsList, ((MainActivity) getActivity()).getSelectedValues())) {
                auditProgram.AuditLeadAuditorsList.clear();
                auditProgram.AuditLeadAuditorsList = auditDataManager.getLeadAuditors(((MainActivity) getActivity()).getSelectedValues());
                modified = true;
            }

        } else if (auditProgram.AuditLeadAuditorsList.size() > 0) {
            ArrayList<String> ids = new ArrayList<>();
            for (AuditLeadAuditorsEntity entity : auditProgram.AuditLeadAuditorsList) {
                ids.add(entity.Id.toString());
            }
            leadAuditors.setSelectedOptions(AuditManager.getInstance().buildOptions(ids, leadAuditors, false));
            leadAuditors.setValuesList(ids);
        } else {
            leadAuditors.setSelectedOptions(AuditManager.getInstance().buildOptions(leadAuditorsId, leadAuditors, false));
            leadAuditors.setValuesList(leadAuditorsId);
        }
        adapter.refreshControl(leadAuditors.getId());

        //Team Members
        Control teamMembers = adapter.getControl("AUDIT_TEAM_MEMBERS");
        Source teamMemberSource = teamMembers.getSource();
        teamMembers.setOptions(BbsSyncHelper.loadOptions(teamMemberSource, null, null));
        teamMembers.setFromAudit(true);

        if (ObjectCache.getInstance().contains("audit_detail_screen") && ((MainActivity) getActivity()).getSelectedControlId() != null && ((MainActivity) getActivity()).getSelectedControlId().equals("AUDIT_TEAM_MEMBERS")) {

            teamMembers.setSelectedOptions(AuditManager.getInstance().buildOptions(((MainActivity) getActivity()).getSelectedValues(), teamMembers, false));
            teamMembers.setValuesList(((MainActivity) getActivity()).getSelectedValues());
            if (!AppUtils.objectsEqual(auditProgram.AuditTeamMemberList, ((MainActivity) getActivity()).getSelectedValues())) {
                auditProgram.AuditTeamMemberList.clear();
                auditProgram.AuditTeamMemberList = auditDataManager.getTeamMembersByUserIds(((MainActivity) getActivity()).getSelectedValues());

                modified = true;
            }
        } else if (auditProgram.AuditTeamMemberList.size() > 0) {
            ArrayList<String> ids = new ArrayList<>();
            for (AuditTeamMemberEntity entity : auditProgram.AuditTeamMemberList) {
                ids.add(entity.Id.toString());
            }
            teamMembers.setSelectedOptions(AuditManager.getInstance().buildOptions(ids, teamMembers, false));
            teamMembers.setValuesList(ids);
        } else {
            teamMembers.setSelectedOptions(AuditManager.getInstance().buildOptions(AuditManager.getInstance().getTeamMemberIds(auditProgram.EntityId), teamMembers, false));
            teamMembers.setValuesList(AuditManager.getInstance().getTeamMemberIds(auditProgram.EntityId));
        }
        adapter.refreshControl(teamMembers.getId());

        // The sub type selector is reset to empty with no value id on every bind. The template
        // branch below or onResume, through selectedDepartmentId, puts a choice back.
        Control controlByDepartment = adapter.getControl("AUDIT_BY_DEPARTMENT");
        setStringValue(controlByDepartment.getId(), "");


        controlByDepartment.payload = "segmenteg.group.no.default.for.dynamic";
        controlByDepartment.setValueId(null);

        setStringValue("Employees", "");

        // With no options to choose from, the sub type selector is hidden.
        if(controlByDepartment.getOptions()==null || controlByDepartment.getOptions().size()==0){
            controlByDepartment.setVisibility(controlByDepartment.getId(), false);

        }


        // Template mode presets the sub type from the stored template. Any exception in this block
        // is swallowed, so the form still loads without the template values.
        if (loadFromTemplate)
            try {
                // Load the audit template of the current record
                String recordUid = String.valueOf(SecureSettings.getInstance().getKeyValue("recordUid")).replace("'", "''");
                String QUERY = "Select * from AuditTemplate  where EntityId= " + "'" + recordUid + "'";
                Cursor cursor = DatabaseManager.getInstance().rawQuery(QUERY);
                TemplateEntity auditTemplate = null;

                try {
                    // Only the first matching row is read, and the cursor is closed in finally
                    // whether or not building the entity throws.
                    if (cursor.moveToNext()) {
                        auditTemplate = new TemplateEntity(cursor);
                    }
                } finally {
                    cursor.close();
                }

                // A template sub type of null or 0 leaves the selector empty.
                if (auditTemplate != null && auditTemplate.getSubTypeID() != null && auditTemplate.getSubTypeID() != 0) {


                    setLongValue(controlByDepartment.getId(), auditTemplate.getSubTypeID());
                    String subTypeID = auditTemplate.getSubTypeID().toString();
                    auditProgram.SubTypeDataId=AppUtils.toLongOrNull(auditTemplate.getSubTypeID().toString());


                    applySubTypeSections(subTypeID);

                    // Kept in the field so that onResume reapplies the template's sub type.
                    selectedDepartmentId = adapter.getControl("AUDIT_BY_DEPARTMENT").getValueId();

                    if (subTypeID != null)
                        applyWorkShift(auditProgram, subTypeID);
                }
            } catch (Exception e) {
            }
        adapter.applyChanges();


        loadResponsiblePersons();

        // Setting defaults for findings and action items are applied only to a fresh form that is
        // not returning from a picker, so saved or picked values are not overwritten.
        if (((MainActivity) getActivity()).getSelectedControlId() == null && !ObjectCache.getInstance().contains("audit_detail_screen")) {
            applyFindingsAndActionDefaults();
        }

        // The lock defaults run last, so the lock feature flag decides the auto-close control's
        // visibility after applyAutoCloseDefault has set its value.
        applyAutoCloseDefault();

        applyEnforceCommentVisibility();

        refreshControlOptions();

        applyLockDefaults(auditProgram);


    }

    /**
     * Called once the audit is stored. If the questionnaire is locked until the program start
     * date, the start-date dialog is shown; otherwise a prompt that cannot be cancelled offers
     * conducting now or later. A null entity skips the date check and goes straight to the prompt.
     */
    private void checkProgramStartDate(Context context) {


        if (context != null) {

            if (auditProgram != null && auditDataManager.isQuestionnaireLockedByDate(auditProgram.ProgramStartDate)) {
                showBeforeStartDateDialog(context);

            } else {
                progressBar.setVisibility(View.GONE);
                new AlertDialog.Builder(context).setCancelable(false)
                        .setTitle(LabelManager.getInstance().getLabel("lblConductAudit", 11))
                        .setMessage(LabelManager.getInstance().getLabel("lblWouldyouliketoconductauditnow", 11))
                        .setPositiveButton(LabelManager.getInstance().getLabel("lblYes", 9), (dialogInterface, which) -> onConductNow(dialogInterface, which))
                        .setNegativeButton(LabelManager.getInstance().getLabel("lblNo", 9), (dialogInterface, which) -> onConductLater(dialogInterface, which)).show();
            }
        }


    }

    /**
     * Shown when answers are not allowed before the start date. It lets the user either open the
     * questionnaire from the list or just go to the list, and cannot be dismissed without
     * choosing.
     */
    private void showBeforeStartDateDialog(Context context) {

        if (context != null) {
            progressBar.setVisibility(View.GONE);
            new AlertDialog.Builder(context).setCancelable(false)
                    .setTitle(LabelManager.getInstance().getLabel("lblConductAudit", 11))
                    .setMessage(LabelManager.getInstance().getLabel("lblAsPerSystemConfigurationYouCannotRespondToQuestionnaireBeforeProgramStartDate", 11))
                    .setPositiveButton(LabelManager.getInstance().getLabel("lblGoToListAndViewQuestionnaire", 11), (dialogInterface, which) -> goToAuditItem(dialogInterface, which))
                    .setNegativeButton(LabelManager.getInstance().getLabel("lblGoToList", 9), (dialogInterface, which) -> goToAuditList(dialogInterface, which)).show();
        }


    }


    /**
     * Callers pass a non-null value, since the comparisons unbox the Long. For 1 the
     * additional-employees picker shows; for 2 the sub-contractor text and contractors picker
     * show; for 3 all three hide. Other values change nothing.
     */
    private void applyAuditFor(Long value) {
        ArrayList<String> visibleShowIds = new ArrayList<>();
        ArrayList<String> visibleHideIds = new ArrayList<>();

        if (value == 2) {  // Contractors
            // Contractor and employee selections are cleared first, so switching who-for never
            // carries selections from one choice into the other.
            clearContractorValues();
            visibleHideIds.add("EMPLOYEES");
            visibleShowIds.add("SUB_CONTRACTORS");

            if (auditProgram.SubContractors != null) {
                adapter.getControl("SUB_CONTRACTORS").setValue(auditProgram.SubContractors);
                adapter.refreshControl("SUB_CONTRACTORS");
            }

            // loadContractorsControl makes Contractors visible itself, so Contractors is not in
            // the show list.
            loadContractorsControl();
        } else if (value == 1) {  // Employees
            clearContractorValues();
            adapter.getControl("SUB_CONTRACTORS").setValue("");
            adapter.refreshControl("SUB_CONTRACTORS");

            visibleHideIds.add("SUB_CONTRACTORS");
            visibleHideIds.add("Contractors");
            // loadEmployeesControl makes EMPLOYEES visible and restores its selection.
            loadEmployeesControl();
        } else if (value == 3) {
            clearContractorValues();
            adapter.getControl("SUB_CONTRACTORS").setValue("");
            adapter.refreshControl("SUB_CONTRACTORS");

            visibleHideIds.add("EMPLOYEES");
            visibleHideIds.add("SUB_CONTRACTORS");
            visibleHideIds.add("Contractors");
        }

        // Show runs before hide, so an id placed in both lists would end up hidden.
        adapter.showControls(visibleShowIds);
        adapter.hideControls(visibleHideIds);
    }


    /**
     * Runs on each resume. A setting that is present and not "YES" hides the switch and forces its
     * entity flag to true. A null setting leaves both alone, and unlike
     * applyFindingsAndActionDefaults this never shows a switch or resets its value.
     */
    private void applyFindingsVisibility() {
        String findingsVisibility = ModuleSyncManager.getInstance().getSettingValue("ShowCreateFindingsWhileRespondingAuditQuestions", 11L);
        switchFindings = adapter.getControl("SWITCH_ON_FINDINGS");
        if (findingsVisibility != null && !findingsVisibility.equalsIgnoreCase("YES")) {
            switchFindings.setHidden(true);
            auditProgram.FindingsYN =true;
        }

        String actionItemsVisibility = ModuleSyncManager.getInstance().getSettingValue("CreateQuestionActionItemsShow", 11L);
        if (actionItemsVisibility != null && !actionItemsVisibility.equalsIgnoreCase("YES")) {
            adapter.getControl("SWITCH_ON_ACTION_ITEMS").setVisibility("SWITCH_ON_ACTION_ITEMS", false);
            auditProgram.ActionItemsYN =true;
        }
        adapter.applyChanges();
    }


    /**
     * Callers pass a non-null code. Options for all four sub type pickers are reloaded, then the
     * code chooses which one shows: 1000 departments, 1001 employees, 1002 assets, 1003 sub type
     * contractors. The other pickers' values and cached lists are cleared, and the shown one is
     * restored from its cached list. An unknown code only reloads and refreshes.
     */
    private void applySubTypeSections(String value) {


        Section section = adapter.getSection("SECTION_ADDITIONAL_DETAILS");

        ArrayList<String> visibleShowIds = new ArrayList<>();
        ArrayList<String> visibleHideIds = new ArrayList<>();

        Control deptControl = adapter.getControl("AUDIT_DEPARTMENT");
        Control empControl = adapter.getControl("Employees");
        Control assetControl = adapter.getControl("Assets");
        Control contractorControl = adapter.getControl("SubTypeContractors");


        deptControl.setOptions(BbsSyncHelper.loadOptions(deptControl.getSource(), null, null));
        deptControl.setFromAudit(true);

        empControl.setOptions(BbsSyncHelper.loadOptions(empControl.getSource(), null, null));
        empControl.setFromAudit(true);

        assetControl.setOptions(BbsSyncHelper.loadOptions(assetControl.getSource(), null, null));
        assetControl.setFromAudit(true);

        contractorControl.setOptions(BbsSyncHelper.loadOptions(contractorControl.getSource(), null, null));
        contractorControl.setFromAudit(true);


        // Only the department sub type opens the additional-details section, and the settings may
        // still close it again.
        if (value.equalsIgnoreCase(String.valueOf(1000L))) {
            // Department subtype
            visibleHideIds.add("Employees");
            visibleHideIds.add("Assets");
            visibleHideIds.add("SubTypeContractors");
            visibleShowIds.add("AUDIT_DEPARTMENT");
            adapter.getControl("Employees").setValuesList(null);
            adapter.getControl("Assets").setValuesList(null);
            adapter.getControl("SubTypeContractors").setValuesList(null);
            if (employees != null && employees.size() > 0)
                employees.clear();
            if (assets != null && assets.size() > 0)
                assets.clear();
            if (subTypeContractors != null && subTypeContractors.size() > 0)
                subTypeContractors.clear();
            // departments can be an empty list here, in which case buildOptions gets an empty list
            // and nothing is preselected.
            if (departments != null) {
                deptControl.setSelectedOptions(AuditManager.getInstance().buildOptions(departments, deptControl, true));
                deptControl.setValuesList(departments);
            } else {
                deptControl.setSelectedOptions(AuditManager.getInstance().buildOptions(null, deptControl, true));
                deptControl.setValue("");
            }

            // The section is opened first so that updateAdditionalDetailsSection,
            // applyWhoIsAuditFor and applyContractorVisibility can then close it or hide its
            // controls according to the settings.
            section.hidden = "NO";
            updateAdditionalDetailsSection();
            applyWhoIsAuditFor();
            applyContractorVisibility();




        } else if (value.equalsIgnoreCase(String.valueOf(1001L))) {
            // Employees subtype

            visibleHideIds.add("AUDIT_DEPARTMENT");
            visibleShowIds.add("Employees");
            visibleHideIds.add("Assets");
            visibleHideIds.add("SubTypeContractors");
            adapter.getControl("AUDIT_DEPARTMENT").setValuesList(null);
            adapter.getControl("Assets").setValuesList(null);
            adapter.getControl("SubTypeContractors").setValuesList(null);
            if (departments != null && departments.size() > 0)
                departments.clear();
            if (assets != null && assets.size() > 0)
                assets.clear();
            if (subTypeContractors != null && subTypeContractors.size() > 0)
                subTypeContractors.clear();

            // Unlike the other three branches, employees are restored only from a non-empty list,
            // and an empty list takes the blank path.
            if (employees != null && employees.size() > 0) {
                empControl.setSelectedOptions(AuditManager.getInstance().buildOptions(employees, empControl, true));
                empControl.setValuesList(employees);
            } else {
                empControl.setSelectedOptions(AuditManager.getInstance().buildOptions(null, empControl, true));
                empControl.setValue("");
            }

            adapter.getControl("EMPLOYEES").setVisibility("EMPLOYEES", false);
            adapter.getControl("Contractors").setVisibility("Contractors", false);
            adapter.getControl("WHO_IS_THE_AUDIT_FOR").setVisibility("WHO_IS_THE_AUDIT_FOR", false);

            // validateRequired skips every control in a section whose hidden value is "YES", so
            // required fields in additional details are not enforced for this sub type.
            section.hidden = "YES";


        } else if (value.equalsIgnoreCase(String.valueOf(1002L))) {
            // Assets subtype
            visibleHideIds.add("Employees");
            visibleShowIds.add("Assets");
            visibleHideIds.add("AUDIT_DEPARTMENT");
            visibleHideIds.add("SubTypeContractors");
            adapter.getControl("AUDIT_DEPARTMENT").setValuesList(null);

            adapter.getControl("Employees").setValuesList(null);
            adapter.getControl("SubTypeContractors").setValuesList(null);
            if (employees != null && employees.size() > 0)
                employees.clear();
            if (departments != null && departments.size() > 0)
                departments.clear();
            if (subTypeContractors != null && subTypeContractors.size() > 0)
                subTypeContractors.clear();
            if (assets != null) {
                assetControl.setSelectedOptions(AuditManager.getInstance().buildOptions(assets, assetControl, true));
                assetControl.setValuesList(assets);
            } else {
                assetControl.setSelectedOptions(AuditManager.getInstance().buildOptions(null, assetControl, true));
                assetControl.setValue("");
            }
            adapter.getControl("EMPLOYEES").setVisibility("EMPLOYEES", false);
            adapter.getControl("Contractors").setVisibility("Contractors", false);
            adapter.getControl("WHO_IS_THE_AUDIT_FOR").setVisibility("WHO_IS_THE_AUDIT_FOR", false);

            section.hidden = "YES";


        } else if (value.equalsIgnoreCase(String.valueOf(1003L))) {
            // Sub-type contractors subtype
            visibleHideIds.add("Employees");
            visibleHideIds.add("Assets");
            visibleHideIds.add("AUDIT_DEPARTMENT");
            visibleShowIds.add("SubTypeContractors");
            adapter.getControl("AUDIT_DEPARTMENT").setValuesList(null);

            adapter.getControl("Employees").setValuesList(null);
            adapter.getControl("Assets").setValuesList(null);
            if (employees != null && employees.size() > 0)
                employees.clear();
            if (departments != null && departments.size() > 0)
                departments.clear();
            if (assets != null && assets.size() > 0)
                assets.clear();

            if (subTypeContractors != null) {
                contractorControl.setSelectedOptions(AuditManager.getInstance().buildOptions(subTypeContractors, contractorControl, true));
                contractorControl.setValuesList(subTypeContractors);
            } else {
                contractorControl.setSelectedOptions(AuditManager.getInstance().buildOptions(null, contractorControl, true));
                contractorControl.setValue("");
            }

            adapter.getControl("EMPLOYEES").setVisibility("EMPLOYEES", false);
            adapter.getControl("Contractors").setVisibility("Contractors", false);
            adapter.getControl("WHO_IS_THE_AUDIT_FOR").setVisibility("WHO_IS_THE_AUDIT_FOR", false);

            section.hidden = "YES";


        }


        // All four pickers are refreshed, not just the shown one, because the others had their
        // values cleared above.
        adapter.refreshControl(deptControl.getId());
        adapter.refreshControl(empControl.getId());
        adapter.refreshControl(assetControl.getId());
        adapter.refreshControl(contractorControl.getId());

        adapter.showControls(visibleShowIds);
        adapter.hideControls(visibleHideIds);


    }


    /**
     * Called once from onCreateView. It can only show the scope control and make it required; when
     * ShowAuditScope is not "YES", visibility stays as the form definition sets it.
     */
    private void applyAuditScopeVisibility() {
        Control auditScopeControl = adapter.getControl("AUDIT_SCOPRE");
        if (auditScopeControl != null) {
            String showAuditScope = ModuleSyncManager.getInstance().getSettingValue("ShowAuditScope", 11L);
            if (showAuditScope != null && showAuditScope.equalsIgnoreCase("YES")) {
                auditScopeControl.setHidden(false);
                String makeAuditScopeMandatory = ModuleSyncManager.getInstance().getSettingValue("MakeAuditScopeManadatory", 11L);
                if (makeAuditScopeMandatory != null && makeAuditScopeMandatory.equalsIgnoreCase("YES")) {
                    auditScopeControl.setRequired(true);
                }
            }
        }
    }


    /**
     * A missing setting comes back as "". Any value other than "YES" or "NO" blanks the control
     * rather than choosing a side.
     */
    private void applyAutoCloseDefault() {
        Control autoCloseControl = adapter.getControl("QUESTIONNAIRE_AUTO_CLOSE_AUDITYN");
        String autoCloseDefaultValue = ModuleSyncManager.getInstance().getSettingOrDefault("AutoCloseAuditDefault", 11L, "");

        if (autoCloseDefaultValue.equalsIgnoreCase("YES")) {
            setBooleanValue(autoCloseControl.getId(), true);

        } else if (autoCloseDefaultValue.equalsIgnoreCase("NO")) {
            setBooleanValue(autoCloseControl.getId(), false);

        } else {
            // Leave it blank
            setStringValue(autoCloseControl.getId(), "");

        }

        adapter.applyChanges();


    }


    /**
     * Checks every section without stopping at the first failure, so all empty required fields
     * show the message together. A control passes if it has either a non-empty value id or a
     * non-empty values list; for example a required picker with valueId "" and one selected id
     * passes.
     */
    private boolean validateRequired() {
        boolean isValid = true;

        for (Section section : adapter.getSections()) {
            for (Control control : section.controls) {
                // Hidden controls and controls in sections hidden with "YES" are never flagged,
                // whatever their required flag says.
                if (control.getRequired() && !control.getHidden() && !("YES".equals(section.hidden))) {
                    String controlId = control.getId();

                    if ((control.getValueId() == null || control.getValueId().length() == 0 )
                            &&( control.getValuesList() == null || control.getValuesList().size() == 0) ) {
                        Log.v("Auditcreateflag", "Required" + controlId);
                        adapter.errors.put(controlId, requiredMessage);
                        adapter.refreshControl(controlId);
                        isValid = false;
                    }
                }
            }
        }


        return isValid;
    }

    /**
     * Clears both who-for pickers and redraws them; the entity lists are not touched here.
     */
    private void clearContractorValues() {
        adapter.getControl("EMPLOYEES").setValuesList(null);
        adapter.refreshControl("EMPLOYEES");

        adapter.getControl("Contractors").setValuesList(null);
        adapter.refreshControl("Contractors");
    }

    /**
     * The section is hidden when both settings are null, or when contractors are not "YES" and
     * who-for is "0" or unset. For example, "NO" with "0" hides it, and "YES" with "0" shows it.
     */
    private void updateAdditionalDetailsSection() {

        Section additionalDetailSection = adapter.getSection("SECTION_ADDITIONAL_DETAILS");

        String showCont = ModuleSyncManager.getInstance().getSettingValue("ShowContractorsInvolved", 11L);
        String whoAudit = ModuleSyncManager.getInstance().getSettingValue("ShowWhoIsThisAuditFor", 11L);

        if ((showCont == null && whoAudit == null) ||
                (!"YES".equalsIgnoreCase(showCont) && (whoAudit == null || "0".equalsIgnoreCase(whoAudit)))) {
            additionalDetailSection.hidden = "YES";
        } else {
            additionalDetailSection.hidden = "NO";
        }

        // Pushes the section change to the list.
        adapter.applyChanges();
    }


    /**
     * A who-for setting that is present and not "0" resets the who-for choice, reloads and empties
     * both the additional-employees and contractors pickers, and shows who-for only when it has
     * options. Otherwise who-for is hidden.
     */
    private void applyWhoIsAuditFor() {
        Control controlWhofor = adapter.getControl("WHO_IS_THE_AUDIT_FOR");
        String whoAuditFor = ModuleSyncManager.getInstance().getSettingValue("ShowWhoIsThisAuditFor", 11L);
        if (whoAuditFor != null && !whoAuditFor.equalsIgnoreCase("0")) {
            if (whoAuditFor != null && !whoAuditFor.equalsIgnoreCase("0")) {
                setStringValue(controlWhofor.getId(), "");

                // The selection is blanked and its value id nulled, so applyAuditFor does not act
                // until the user picks again or onResume writes auditFor back.
                controlWhofor.payload = "segmenteg.group.no.default.for.dynamic";
                controlWhofor.setValueId(null);

                //Employees
                Control employeesControl = adapter.getControl("EMPLOYEES");
                employeesControl.setOptions(BbsSyncHelper.loadOptions(employeesControl.getSource(), null, null));
                employeesControl.setFromAudit(true);
                employeesControl.setSelectedOptions(null);
                employeesControl.setValue("");
                //Contractors
                Control contractorControl = adapter.getControl("Contractors");
                contractorControl.setOptions(BbsSyncHelper.loadOptions(contractorControl.getSource(), null, null));
                contractorControl.setFromAudit(true);
                contractorControl.setSelectedOptions(null);
                contractorControl.setValue("");

                if(controlWhofor.getOptions()==null || controlWhofor.getOptions().size()==0){
                    controlWhofor.setVisibility(controlWhofor.getId(), false);
                    controlWhofor.setHidden(true);

                }else{
                    controlWhofor.setVisibility(controlWhofor.getId(), true);
                    controlWhofor.setHidden(false);
                }

                adapter.refreshControl(employeesControl.getId());
                adapter.refreshControl(contractorControl.getId());



            }


        } else {
            controlWhofor.setHidden(true);
        }
        adapter.applyChanges();


    }


    /**
     * A null findings setting returns at once, so action items, the template and applyChanges are
     * all skipped. A findings setting of "YES" shows the switch with its default, which falls back
     * to "No"; any other value hides it and forces FindingsYN to true. Action items follow the
     * same rule, except that a null setting leaves them alone.
     */
    private void applyFindingsAndActionDefaults() {

        String findingsVisibility = ModuleSyncManager.getInstance().getSettingValue("ShowCreateFindingsWhileRespondingAuditQuestions", 11L);
        switchFindings = adapter.getControl("SWITCH_ON_FINDINGS");
        switchActionItems = adapter.getControl("SWITCH_ON_ACTION_ITEMS");
        if (findingsVisibility == null) {
            return;
        }

        // Apply Findings logic
        if (findingsVisibility.equalsIgnoreCase("YES")) {
            switchFindings.setHidden(false);


            String defaultValue = ModuleSyncManager.getInstance().getSettingOrDefault("CreateFindingsWhileRespondingAuditQuestionsDefaultValue", 11L, "No");
            if ("Yes".equalsIgnoreCase(defaultValue)) {
                setStringValue(switchFindings,"1");
                auditProgram.FindingsYN=true;
            } else {
                setStringValue(switchFindings,"0");
                auditProgram.FindingsYN=false;
            }
        } else {
            switchFindings.setHidden(true);
            auditProgram.FindingsYN=true;
        }

        // Apply Action Items logic
        String actionItemsVisibility = ModuleSyncManager.getInstance().getSettingValue("CreateQuestionActionItemsShow", 11L);
        if (actionItemsVisibility != null && actionItemsVisibility.equalsIgnoreCase("YES")) {
            adapter.getControl("SWITCH_ON_ACTION_ITEMS").setVisibility("SWITCH_ON_ACTION_ITEMS", true);

            String defaultValue = ModuleSyncManager.getInstance().getSettingOrDefault("CreateQuestionActionItemsDefaultvalue", 11L, "No");
            if ("Yes".equalsIgnoreCase(defaultValue)) {
                setStringValue(switchActionItems,"1");
                auditProgram.ActionItemsYN=true;
            } else {
                setStringValue(switchActionItems,"0");
                auditProgram.ActionItemsYN=false;

            }
        } else if (actionItemsVisibility != null) {
            adapter.getControl("SWITCH_ON_ACTION_ITEMS").setVisibility("SWITCH_ON_ACTION_ITEMS", false);
            auditProgram.ActionItemsYN=true;
        }

        // Template values are written into the two switches after the setting defaults, so a
        // template that stores them overrides those defaults.
        if(loadFromTemplate)
            try {
                // Load the audit template of the current record
                String recordUid = String.valueOf(SecureSettings.getInstance().getKeyValue("recordUid")).replace("'", "''");
                String QUERY = "Select * from AuditTemplate  where EntityId= " + "'" + recordUid + "'";
                Cursor cursor = DatabaseManager.getInstance().rawQuery(QUERY);
                TemplateEntity auditTemplate = null;

                try {
                    if (cursor.moveToNext()) {
                        auditTemplate = new TemplateEntity(cursor);
                    }
                } finally {
                    cursor.close();
                }

                if (auditTemplate != null && auditTemplate.getCreateFindingsWhileRespondingAuditQuestionsYN() != null) {
                    setLongValue("SWITCH_ON_FINDINGS", auditTemplate.getCreateFindingsWhileRespondingAuditQuestionsYN());


                }
                if (auditTemplate != null && auditTemplate.getCloseFindingActionItemCloseYN() != null) {
                    setLongValue("SWITCH_ON_ACTION_ITEMS", auditTemplate.getCloseFindingActionItemCloseYN());


                }
            } catch (Exception e) {
            }

        // Apply changes after updating the entity
        adapter.applyChanges();
        adapter.refreshControl("SWITCH_ON_FINDINGS");
        adapter.refreshControl("SWITCH_ON_ACTION_ITEMS");

    }


    /**
     * Single handler for every control edit. Each case writes the new value into the matching
     * entity field and usually sets modified; the menu is invalidated after every call, whatever
     * the control.
     */
    @Override
    public void onControlChanged(Control control) {

        final String value = control.getValue();
        switch (control.getId()) {

            case "PROGRAM_TYPE": {
                // A value that does not parse becomes null, and null is stored when it differs
                // from the current type.
                Long programTypeId = AppUtils.toLongOrNull(value);

                if (!AppUtils.objectsEqual(auditProgram.ProgramTypeId, programTypeId) ) {

                    auditProgram.ProgramTypeId = programTypeId;
                    modified= true;
                }


            }break;

            case "txtWorkShift": {
                // A cleared or non-numeric shift is ignored, so clearing the control does not
                // remove a saved WorkShiftId.
                Long workShiftId = AppUtils.toLongOrNull(value);
                if (workShiftId != null && !AppUtils.objectsEqual(auditProgram.WorkShiftId, workShiftId)) {
                    auditProgram.WorkShiftId = workShiftId;
                    modified = true;
                }
            }
            break;

            // Any change clears MainActivity's pending selection and blanks saved sub-contractor
            // text. A new, different who-for type also clears both pickers. applyAuditFor then
            // runs with the current value even when it did not change, and modified is set in
            // every case.
            case "WHO_IS_THE_AUDIT_FOR": {

                ((MainActivity) getActivity()).setPendingSelection(null);
                if (auditProgram.SubContractors != null) {
                    auditProgram.SubContractors = "";
                }

                Long auditForTypeId = AppUtils.toLongOrNull(value);
                if (auditForTypeId != null && !AppUtils.objectsEqual(auditProgram.AuditforOptions, auditForTypeId)) {
                    auditProgram.AuditforOptions = auditForTypeId;

                    // Clear contractor-related values when Audit For changes

                    clearContractorValues();

                }


                if (auditProgram.AuditforOptions != null)
                    applyAuditFor(auditProgram.AuditforOptions);

                modified = true;
                break;
            }

            case "SUB_CONTRACTORS":
                // Uses the value id and treats null and empty as equal, so moving between null and
                // "" is not counted as an edit.
                if (!AppUtils.equalsOrBothEmpty(control.getValueId(), auditProgram.SubContractors)) {
                    auditProgram.SubContractors = control.getValueId();
                    modified = true;
                }
                break;


            case "QUESTIONNAIRE_AUTO_CLOSE_AUDITYN":
                if (value != null) {

                    // "YES" in any case gives 1, and any other text gives 0. A null value leaves
                    // the field, but modified is still set.
                    if (value.equalsIgnoreCase("YES"))
                        auditProgram.QuestionnaireAutoCloseAuditYN = 1L;
                    else
                        auditProgram.QuestionnaireAutoCloseAuditYN = 0L;

                }
                modified = true;
                break;




            case "ENFORCE_QUESTION_COMMENT": {

             updateEnforceCommentTypes();

                modified = true;
            }
            break;
            case "NAME_OF_THE_AUDIT_PROGRAM":
                if (!AppUtils.objectsEqual(auditProgram.AuditTitle, value)) {
                    auditProgram.AuditTitle = value;
                    modified = true;
                }
                break;

            // Only the saved department list is cleared here. saveAudit builds department sub type
            // data from the control's values, not from this list.
            case "AUDIT_DEPARTMENT": {
                ArrayList<String> departmentIds = control.getValuesList();
                if (!AppUtils.objectsEqual(auditProgram.AuditDepartmentsList, departmentIds)) {
                    auditProgram.AuditDepartmentsList.clear();
                    modified = true;
                }
                break;
            }
            case "EMPLOYEES": {
                ArrayList<String> additionalEmployeesIds = control.getValuesList();
                if (!AppUtils.objectsEqual(auditProgram.AuditAdditionalEmployeesList, additionalEmployeesIds)) {
                    auditProgram.AuditAdditionalEmployeesList.clear();
                    auditProgram.AuditAdditionalEmployeesList = auditDataManager.getAdditionalEmployeesByNames(additionalEmployeesIds);
                    modified = true;
                }
                break;
            }
            // Like departments, the contractor list is only cleared here; saveAudit refetches
            // contractors from the control ids.
            case "Contractors": {
                ArrayList<String> auditContractorsIds = control.getValuesList();
                if (!AppUtils.objectsEqual(auditProgram.AuditContractorsList, auditContractorsIds)) {
                    auditProgram.AuditContractorsList.clear();

                    modified = true;
                }
                break;
            }
            // A cleared choice makes SubTypeDataId null, and the sections and work shift are then
            // left untouched.
            case "AUDIT_BY_DEPARTMENT": {

                // The raw value id is passed on to the section and shift logic, so an id that does
                // not parse to a number clears SubTypeDataId but still reaches
                // applySubTypeSections, which changes no visibility for an unknown code.
                String subTypeDataId = control.getValueId();
                auditProgram.SubTypeDataId = AppUtils.toLongOrNull(subTypeDataId);

                if (subTypeDataId != null) {
                    applySubTypeSections(subTypeDataId);
                    applyWorkShift(auditProgram, subTypeDataId);
                }

                modified = true;
                break;


            }
            case "AUDIT_LEAD_AUDITORS": {

                ArrayList<String> leadAuditorsIds = control.getValuesList();
                if (!AppUtils.objectsEqual(auditProgram.AuditLeadAuditorsList, leadAuditorsIds)) {
                    auditProgram.AuditLeadAuditorsList.clear();
                    auditProgram.AuditLeadAuditorsList = auditDataManager.getLeadAuditors(leadAuditorsIds);
                    modified = true;
                }
                break;

            }

            case "SWITCH_ON_FINDINGS": {


                if (value != null) {

                    if (value.equalsIgnoreCase("1"))
                        auditProgram.FindingsYN = true;
                    else
                        auditProgram.FindingsYN = false;
                }

                modified = true;
                break;
            }
            case "SWITCH_ON_ACTION_ITEMS": {


                modified = true;
                // "1" in any case means true, and any other text means false.
                if (value.equalsIgnoreCase("1"))
                    auditProgram.ActionItemsYN = true;
                else
                    auditProgram.ActionItemsYN = false;
                break;
            }

            case "AUDIT_TEAM_MEMBERS": {
                ArrayList<String> teamMemberIds = control.getValuesList();
                if (!AppUtils.objectsEqual(auditProgram.AuditTeamMemberList, teamMemberIds)) {
                    auditProgram.AuditTeamMemberList.clear();
                    auditProgram.AuditTeamMemberList = auditDataManager.getTeamMembersByUserIds(teamMemberIds);
                    modified = true;
                }
                break;

            }
            // The three sub type pickers only mark the form modified; their values are read from
            // the controls at save and pause time.
            case "Assets":
            {
                modified = true;
                break;

            }
            case "Employees":
            {
                modified = true;
                break;

            }
            case "SubTypeContractors":
            {

                modified = true;
                break;

            }

            case "AUDIT_RESPONSIBLE_PERSONS": {
                ArrayList<String> auditResponsiblePersonsIds = control.getValuesList();
                if (!AppUtils.objectsEqual(auditProgram.AuditResponsiblePersonsList, auditResponsiblePersonsIds)) {
                    auditProgram.AuditResponsiblePersonsList.clear();
                    auditProgram.AuditResponsiblePersonsList = auditDataManager.getResponsiblePersonsByUserIds(auditResponsiblePersonsIds);
                    modified = true;
                }
                break;

            }

            // Start and end date are both set to the chosen day, so a program spans a single date.
            case "START_DATE": {
                Date auditStartDate = AppUtils.parseDateFromMillis(control.getValue());
                if (!AppUtils.objectsEqual(auditStartDate, auditProgram.ProgramStartDate)) {

                    auditProgram.ProgramStartDate = auditStartDate;
                    auditProgram.ProgramEndDate = auditStartDate;
                    modified = true;
                }
                break;

            }


            case "SWITCH_ON_QUESTIONNAIRE_LOCK": {
                // A value that is not a number is skipped, but the form is still marked modified.
                Long lockQuestionnaireYN = AppUtils.toLongOrNull(value); // Convert value like "1" or "0" to Long type

                if (lockQuestionnaireYN != null) {


                    auditProgram.LockQuestionniareResponseYN = lockQuestionnaireYN;
                }
                modified = true;

            }
            break;


            case "SWITCH_ON_AUDIT_LOCK": {
                Long lockProgramOnAuditCloseYN = AppUtils.toLongOrNull(value); // Convert value like "1" or "0" to Long type

                if (lockProgramOnAuditCloseYN != null) {


                    auditProgram.LockProgramOnAuditClosedYN = lockProgramOnAuditCloseYN;
                }
                modified = true;

            }
            break;

        }
        invalidateOptionsMenu();
    }

    @Override
    protected void navigateBack(String fragTag) {
        super.navigateBack(fragTag);

    }


    /**
     * Called from onResume after a picker return. For Employees, Assets and SubTypeContractors, a
     * return for that control stores MainActivity's values on the entity and the control; with a
     * cached entity the others are restored from the entity. The locals shadow the fields of the
     * same names.
     */
    public void reloadSubTypeValues() {


        Control employeesControl = adapter.getControl("Employees");
        Control assetsControl = adapter.getControl("Assets");
        Control subTypeContractorsControl = adapter.getControl("SubTypeContractors");


        employeesControl.setOptions(BbsSyncHelper.loadOptions(employeesControl.getSource(), null, null));
        employeesControl.setFromAudit(true);

        assetsControl.setOptions(BbsSyncHelper.loadOptions(assetsControl.getSource(), null, null));
        assetsControl.setFromAudit(true);

        subTypeContractorsControl.setOptions(BbsSyncHelper.loadOptions(subTypeContractorsControl.getSource(), null, null));
        subTypeContractorsControl.setFromAudit(true);


        if (ObjectCache.getInstance().contains("audit_detail_screen") && ((MainActivity) getActivity()).getSelectedControlId() != null && ((MainActivity) getActivity()).getSelectedControlId().equals("Employees")) {

            auditProgram.EmployeeControlValues = ((MainActivity) getActivity()).getSelectedValues();
            employeesControl.setSelectedOptions(AuditManager.getInstance().buildOptions(((MainActivity) getActivity()).getSelectedValues(), employeesControl, true));
            employeesControl.setValuesList(((MainActivity) getActivity()).getSelectedValues());


        } else if (ObjectCache.getInstance().contains("audit_detail_screen")) {
            ArrayList employeesOptions = AuditManager.getInstance().buildOptions(auditProgram.EmployeeControlValues, employeesControl, true);
            employeesControl.setValuesList(auditProgram.EmployeeControlValues);
            employeesControl.setSelectedOptions(employeesOptions);

        }


        if (ObjectCache.getInstance().contains("audit_detail_screen") && ((MainActivity) getActivity()).getSelectedControlId() != null && ((MainActivity) getActivity()).getSelectedControlId().equals("Assets")) {

            auditProgram.AssetControlValues = ((MainActivity) getActivity()).getSelectedValues();
            assetsControl.setSelectedOptions(AuditManager.getInstance().buildOptions(((MainActivity) getActivity()).getSelectedValues(), assetsControl, true));
            assetsControl.setValuesList(((MainActivity) getActivity()).getSelectedValues());


        } else if (ObjectCache.getInstance().contains("audit_detail_screen")) {
            ArrayList assetsOptions = AuditManager.getInstance().buildOptions(auditProgram.AssetControlValues, assetsControl, true);
            assetsControl.setValuesList(auditProgram.AssetControlValues);
            assetsControl.setSelectedOptions(assetsOptions);

        }

        if (ObjectCache.getInstance().contains("audit_detail_screen") && ((MainActivity) getActivity()).getSelectedControlId() != null && ((MainActivity) getActivity()).getSelectedControlId().equals("SubTypeContractors")) {

            auditProgram.SubTypeContractorsControlValues = ((MainActivity) getActivity()).getSelectedValues();
            subTypeContractorsControl.setSelectedOptions(AuditManager.getInstance().buildOptions(((MainActivity) getActivity()).getSelectedValues(), subTypeContractorsControl, true));
            subTypeContractorsControl.setValuesList(((MainActivity) getActivity()).getSelectedValues());


        } else if (ObjectCache.getInstance().contains("audit_detail_screen")) {

            ArrayList subTypeContractorsOptions = AuditManager.getInstance().buildOptions(auditProgram.SubTypeContractorsControlValues, subTypeContractorsControl, true);
            subTypeContractorsControl.setValuesList(auditProgram.SubTypeContractorsControlValues);
            subTypeContractorsControl.setSelectedOptions(subTypeContractorsOptions);
        }

        // modified is cleared after restoring, including any true value set while binding, so this
        // reload on its own does not count as an edit.
        modified = false;
        adapter.refreshControl(employeesControl.getId());
        adapter.refreshControl(assetsControl.getId());
        adapter.refreshControl(subTypeContractorsControl.getId());

        invalidateOptionsMenu();

    }

    /**
     * Builds the form in a fixed order: parse the raw JSON, pick the cached or a new entity, set
     * and translate sections, bind, then attach the change listener and the list. setProtocolId
     * runs after bindControls and needs protocolLookup.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        recyclerView = (RecyclerView) (rootView = inflater.inflate(LayoutIds.auditFormFragment, container, false)).findViewById(ResourceIds.recyclerView);
        progressBar = (ProgressBar) rootView.findViewById(ResourceIds.progressBar);


        // Creating the dialog is guarded so that a failure leaves progressDialog null rather than
        // failing the view.
        try {
            if (getActivity() != null) {
                progressDialog = new Dialog(getActivity());
            }
        } catch (Exception e) {
            progressDialog = null;
        }


        // 1) Read form from raw JSON
        InputStream rawStream = getActivity().getResources().openRawResource(RawIds.createAuditForm);

        // 2) Parse the form definition
        FormHolder holder = GsonHelper.parseFormHolder(GsonHelper.readStream(rawStream));


        initRepository();

        // Returning after onPause finds the entity cached under this key and edits the same
        // instance; otherwise AuditManager creates a new program.
        if (ObjectCache.getInstance().contains("audit_detail_screen")) {
            auditProgram = (AuditProgramEntity) ObjectCache.getInstance().get("audit_detail_screen");
        } else
            auditProgram = auditDataManager.createNewAuditProgram();
        // 3) Init adapter
        adapter = new ControlAdapter(getActivity(), inflater);

        // 4) Set Sections
        adapter.setSections(holder.form.sections);

        // 5) Translate
        ControlTranslator.translateControls(adapter.getVisibleItems(), 11);

        ControlTranslator.translateSections(adapter.getSections(), 11);

        // 6) Set label for screen title
        setTitle2(LabelManager.getInstance().getLabel("lblCreate", 6) + " " +
                LabelManager.getInstance().getLabel("lblAudit", 11));

        bindControls();
        setProtocolId();
        // The change listener is attached only after bindControls and setProtocolId, so the values
        // written while binding are in place before onControlChanged is wired.
        adapter.setChangeListener2(this);


        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setOnTouchListener(this);

        setHasOptionsMenu(true);
        // Retaining the instance keeps the fragment, with the entity and cached lists in its
        // fields, across configuration changes.
        setRetainInstance(true);

        updateTitleBar();

        // Set the background color of the RecyclerView to white
        recyclerView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        enableBackArrow = true;
        invalidateOptionsMenu();

        applyAuditScopeVisibility();

        // In template mode the navigation flags are reset and the title bar is refreshed again
        // after 5000 ms, 5 seconds, through a Handler created on the thread running onCreateView.
        // Any exception here is swallowed.
        if (loadFromTemplate)
            try {
                AuditManager.getInstance().resetNavigationFlags();
                Handler handler = new Handler();
                handler.postDelayed(() -> refreshTitleBar(), 5000);


            } catch (Exception e) {

            }


        return rootView;
    }

    /**
     * Broadcasts a toolbar update with the bottom bar turned off.
     */
    private void updateTitleBar() {

        Intent intent = new Intent("com.quarivo.mainactivity.updatetoolbar");
        intent.putExtra("bottom_bar", false);
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
        intent.putExtra("key_title", "Create Audit");

    }

    private void initRepository() {
        auditDataManager = AuditManager.getInstance();
    }

    /**
     * Copies the protocol id onto the entity; saveAuditDetails does nothing while ProtocolId is
     * null.
     */
    private void setProtocolId() {
        auditProgram.ProtocolId = protocolLookup.Id;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The save item is disabled after saveAudit returns, which also covers the case where
        // validation failed.
        if (itemId == ResourceIds.actionSave) {
            saveAudit();
            item.setEnabled(false);
        } else if (itemId == android.R.id.home) {
            // Pressing home marks the form modified before the base class handles the item.
            modified = true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Order matters: the picker receiver goes first, the controls are copied into the entity, and
     * only then is the entity cached, so the cache holds the latest edits. The other receivers are
     * unregistered last, which pairs with their registration at the end of onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(multiSelectReceiver);
        readControlsIntoEntity();
        ((MainActivity) getActivity()).setCurrentTitle(null);
        ObjectCache.getInstance().put("audit_detail_screen", auditProgram);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(settingsReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(outboxReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(connectivityReceiver);

    }

    /**
     * The save item is always visible; its label is tinted with the menu text color and set in the
     * regular typeface.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(ResourceIds.actionSave).setVisible(true);

        String menuLabel = LabelManager.getInstance().getLabel("lblSave", 9);
        SpannableString string = new SpannableString(menuLabel);
        string.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), ColorIds.menuTextColor)), 0, string.length(), 0);
        string.setSpan(new StyledTypefaceSpan("", regularType), 0, string.length(), 0);
        menu.findItem(ResourceIds.actionSave).setTitle(string);


    }

    /**
     * Reapplies state on each resume. The sub type and work shift come back from
     * selectedDepartmentId, picked values are reloaded, setting-driven visibility runs, the
     * who-for choice is restored only for sub type 1000, and the receivers are registered last so
     * they only fire while resumed.
     */
    @Override
    public void onResume() {
        super.onResume();


        if (selectedDepartmentId != null) {
            setStringValue("AUDIT_BY_DEPARTMENT", selectedDepartmentId);

            applySubTypeSections(selectedDepartmentId);
            if (selectedDepartmentId != null)
                applyWorkShift(auditProgram, selectedDepartmentId);
        }
        if (((MainActivity) getActivity()).getSelectedControlId() != null)
            reloadSubTypeValues();
        applyFindingsVisibility();
        loadResponsiblePersons();

        // Only sub type 1000 rebuilds the additional-details section and puts the saved who-for
        // back; any other or missing sub type hides the section and its four controls.
        if (selectedDepartmentId != null && selectedDepartmentId.equalsIgnoreCase(String.valueOf(1000L))) {
            updateAdditionalDetailsSection();

            applyWhoIsAuditFor();

            if (auditFor != null) {
                setLongValue("WHO_IS_THE_AUDIT_FOR", auditFor);
                applyAuditFor(auditFor);
            }
        } else {
            hideAdditionalDetails();
            adapter.applyChanges();
        }

        // Writes back the auto-close value read during the last onPause; a null field leaves the
        // switch as bound.
        applyAutoCloseSwitch();
        applyEnforceCommentVisibility();

        // Lock defaults run after the auto-close switch is set, so the lock feature flag decides
        // whether that switch is visible.
        applyLockDefaults(auditProgram);


        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(multiSelectReceiver, new IntentFilter("com.quarivo.mobilepro.multiselectdropdown"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(settingsReceiver, new IntentFilter("com.quarivo.module.manager.notification.settings.updated"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(outboxReceiver, new IntentFilter("com.quarivo.outbox.manager.notification.change"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(connectivityReceiver, new IntentFilter("com.quarivo.connectivityprovider.notification.connectivity.changed"));


    }


    private void refreshTitleBar() {

        updateTitleBar();


    }


    /**
     * Pushes the list and then the detail fragment for a new entry, without calling navigateBack,
     * so going back from the detail screen lands on the list.
     */
    private void onConductNow(DialogInterface dialogInterface, int i) {

        AuditProgramListFragment auditProgramList = new AuditProgramListFragment();
        if (checkifDeviceIsTablet()) {
            replaceFragmentWithToolbar(auditProgramList, "audit.module.list.fragment", true);
            ((MainActivity) getActivity()).setMainVisible(false);
            Intent intent= new Intent("com.quarivo.tab.leftpane.update.count");
            intent.putExtra("AUDIT_SAVED", "true");
            ((MainActivity) getActivity()).setLmsNavigationTarget("Audit_manage");
            LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);

        } else {
            replaceFragment(auditProgramList, "audit.module.list.fragment", true);

        }

        // The detail fragment gets the same entity instance and is flagged as a new entry opened
        // from the list.
        AuditModuleDetailFragment detailFragment = new AuditModuleDetailFragment();
        detailFragment.auditProgram = auditProgram;
        detailFragment.isNewEntry = true;
        detailFragment.openedFromList = true;
        if (checkifDeviceIsTablet()) {
            replaceFragmentWithToolbar(detailFragment, "audit.module.item.fragment", true);

        } else {
            replaceFragment(detailFragment, "audit.module.item.fragment", true);

        }




    }

    /**
     * No button of the conduct prompt. Like goToAuditList, it pops to the landing fragment before
     * pushing the list, so back from the list does not return here.
     */
    private void onConductLater(DialogInterface dialogInterface, int i) {

        AuditProgramListFragment auditProgramList = new AuditProgramListFragment();
        navigateBack("audit.module.landing.fragment");
        if (checkifDeviceIsTablet()) {
            replaceFragmentWithToolbar(auditProgramList, "audit.module.list.fragment", true);
            ((MainActivity) getActivity()).setMainVisible(false);
            Intent intent= new Intent("com.quarivo.tab.leftpane.update.count");
            intent.putExtra("AUDIT_SAVED", "true");
            ((MainActivity) getActivity()).setLmsNavigationTarget("Audit_manage");
            LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);

        } else {
            replaceFragment(auditProgramList, "audit.module.list.fragment", true);

        }

    }


    /**
     * With the EnforceQuestionComment setting at "YES", the control shows and its values come from
     * splitting the saved string on commas and trimming, so "note, Photo" becomes note and Photo.
     * A null string clears the control; any other setting hides it.
     */
    private void applyEnforceCommentVisibility() {
        Control enforceCommentControl = adapter.getControl("ENFORCE_QUESTION_COMMENT");
        String show = ModuleSyncManager.getInstance().getSettingValue("EnforceQuestionComment", 11L);

        if (show != null && show.equalsIgnoreCase("YES")) {
            adapter.getControl("ENFORCE_QUESTION_COMMENT").setVisibility("ENFORCE_QUESTION_COMMENT", true);


            String commentTypes = auditProgram.EnforceQuestionCommentTypes;
            if (commentTypes != null) {
                String[] commentArray = commentTypes.split(",");

                ArrayList<String> commentTypeList = new ArrayList<>();
               for (String comment : commentArray) {
                    commentTypeList.add(comment.trim());
                }
                setListValue("ENFORCE_QUESTION_COMMENT", commentTypeList);

            } else {
                enforceCommentControl.setValuesList(null);
            }

        } else {
            adapter.getControl("ENFORCE_QUESTION_COMMENT").setVisibility("ENFORCE_QUESTION_COMMENT", false);
        }

        adapter.applyChanges();
    }

    /**
     * Shown only when ShowAuditResponsiblePerson is "YES". It follows the picker-return,
     * saved-list, stored-ids order used for the other multi-selects. The control is refreshed and
     * changes applied even when it is hidden.
     */
    private void loadResponsiblePersons() {
        String show = ModuleSyncManager.getInstance().getSettingValue("ShowAuditResponsiblePerson", 11L);
        Control auditResponsiblePersons = adapter.getControl("AUDIT_RESPONSIBLE_PERSONS");
        if (show != null && show.equalsIgnoreCase("YES")) {
            adapter.getControl("AUDIT_RESPONSIBLE_PERSONS").setVisibility("AUDIT_RESPONSIBLE_PERSONS", true);
            auditResponsiblePersons.setOptions(BbsSyncHelper.loadOptions(auditResponsiblePersons.getSource(), null, null));
            auditResponsiblePersons.setFromAudit(true);
            if (ObjectCache.getInstance().contains("audit_detail_screen") && ((MainActivity) getActivity()).getSelectedControlId() != null && ((MainActivity) getActivity()).getSelectedControlId().equals("AUDIT_RESPONSIBLE_PERSONS")) {
                auditResponsiblePersons.setSelectedOptions(AuditManager.getInstance().buildOptions(((MainActivity) getActivity()).getSelectedValues(), auditResponsiblePersons, false));
                auditResponsiblePersons.setValuesList(((MainActivity) getActivity()).getSelectedValues());
                if (!AppUtils.objectsEqual(auditProgram.AuditResponsiblePersonsList, ((MainActivity) getActivity()).getSelectedValues())) {
                    auditProgram.AuditResponsiblePersonsList.clear();
                    auditProgram.AuditResponsiblePersonsList = auditDataManager.getResponsiblePersonsByUserIds(((MainActivity) getActivity()).getSelectedValues());
                    modified = true;
                    // After a picker return with changed values, the control's values are replaced
                    // by the ids of the fetched entities, so ids that returned no entity drop out
                    // of the selection.
                    ArrayList<String> ids = new ArrayList<>();
                    for (AuditResponsiblePersonsEntity entity : auditProgram.AuditResponsiblePersonsList) {
                        ids.add(entity.Id.toString());
                    }
                    auditResponsiblePersons.setValuesList(ids);
                }


            } else if (auditProgram.AuditResponsiblePersonsList.size() > 0) {
                ArrayList<String> ids = new ArrayList<>();
                for (AuditResponsiblePersonsEntity entity : auditProgram.AuditResponsiblePersonsList) {
                    ids.add(entity.Id.toString());
                }
                auditResponsiblePersons.setSelectedOptions(AuditManager.getInstance().buildOptions(ids, auditResponsiblePersons, false));
                auditResponsiblePersons.setValuesList(ids);
            } else {
                auditResponsiblePersons.setSelectedOptions(AuditManager.getInstance().buildOptions(AuditManager.getInstance().getResponsiblePersonIds(auditProgram.EntityId), auditResponsiblePersons, false));
                auditResponsiblePersons.setValuesList(AuditManager.getInstance().getResponsiblePersonIds(auditProgram.EntityId));
            }
        } else {
            adapter.getControl("AUDIT_RESPONSIBLE_PERSONS").setVisibility("AUDIT_RESPONSIBLE_PERSONS", false);
        }
        adapter.refreshControl(auditResponsiblePersons.getId());
        adapter.applyChanges();
    }

    /**
     * Closes the additional-details section and hides its four controls; nothing is shown, so the
     * show list stays empty.
     */
    private void hideAdditionalDetails() {
        adapter.getSection("SECTION_ADDITIONAL_DETAILS").hidden = "YES";

        ArrayList<String> visibleShowId = new ArrayList<>();
        ArrayList<String> visibleHideId = new ArrayList<>();
        visibleHideId.add("EMPLOYEES");
        visibleHideId.add("Contractors");
        visibleHideId.add("WHO_IS_THE_AUDIT_FOR");
        visibleHideId.add("SUB_CONTRACTORS");

        adapter.showControls(visibleShowId);
        adapter.hideControls(visibleHideId);
    }

    /**
     * A stored 1 turns the switch on and 0 turns it off.
     */
    private void applyAutoCloseSwitch() {

        if (autoCloseAudit != null) {
            setBooleanValue("QUESTIONNAIRE_AUTO_CLOSE_AUDITYN", autoCloseAudit == 1L);
        }
        adapter.applyChanges();
    }

    /**
     * Makes the additional-employees picker visible and fills its selection from a picker return,
     * the entity's saved list or the ids AuditManager holds for this EntityId, in that order. On a
     * picker return with changed values the entity list is refetched and the form marked modified.
     */
    private void loadEmployeesControl() {


        Control employeesControl = adapter.getControl("EMPLOYEES");
        adapter.getControl("EMPLOYEES").setVisibility("EMPLOYEES", true);

        employeesControl.setOptions(BbsSyncHelper.loadOptions(employeesControl.getSource(), null, null));
        employeesControl.setFromAudit(true);
        if (ObjectCache.getInstance().contains("audit_detail_screen") && ((MainActivity) getActivity()).getSelectedControlId() != null && ((MainActivity) getActivity()).getSelectedControlId().equals("EMPLOYEES")) {

            employeesControl.setSelectedOptions(AuditManager.getInstance().buildOptions(((MainActivity) getActivity()).getSelectedValues(), employeesControl, false));
            employeesControl.setValuesList(((MainActivity) getActivity()).getSelectedValues());


            if (!AppUtils.objectsEqual(auditProgram.AuditAdditionalEmployeesList, ((MainActivity) getActivity()).getSelectedValues())) {
                auditProgram.AuditAdditionalEmployeesList.clear();
                auditProgram.AuditAdditionalEmployeesList = auditDataManager.getAdditionalEmployeesByNames(((MainActivity) getActivity()).getSelectedValues());
                modified = true;
            }
        } else if (auditProgram.AuditAdditionalEmployeesList.size() > 0) {
            ArrayList<String> ids = new ArrayList<>();
            for (AuditAdditionalEmployees entity : auditProgram.AuditAdditionalEmployeesList) {
                ids.add(entity.Id.toString());
            }
            employeesControl.setSelectedOptions(AuditManager.getInstance().buildOptions(ids, employeesControl, false));
            employeesControl.setValuesList(ids);
        } else {
            employeesControl.setSelectedOptions(AuditManager.getInstance().buildOptions(AuditManager.getInstance().getAdditionalEmployeeIds(auditProgram.EntityId), employeesControl, false));
            employeesControl.setValuesList(AuditManager.getInstance().getAdditionalEmployeeIds(auditProgram.EntityId));
        }


        adapter.refreshControl(employeesControl.getId());
    }

    /**
     * Makes the contractors picker visible and fills its selection in the same order as
     * loadEmployeesControl, refetching the entity's contractor list on a changed picker return.
     */
    private void loadContractorsControl() {
        adapter.getControl("Contractors").setVisibility("Contractors", true);
        Control contractorsControl = adapter.getControl("Contractors");
        contractorsControl.setOptions(BbsSyncHelper.loadOptions(contractorsControl.getSource(), null, null));
        contractorsControl.setFromAudit(true);
        if (ObjectCache.getInstance().contains("audit_detail_screen") && ((MainActivity) getActivity()).getSelectedControlId() != null && ((MainActivity) getActivity()).getSelectedControlId().equals("Contractors")) {

            contractorsControl.setSelectedOptions(AuditManager.getInstance().buildOptions(((MainActivity) getActivity()).getSelectedValues(), contractorsControl, false));
            contractorsControl.setValuesList(((MainActivity) getActivity()).getSelectedValues());


            if (!AppUtils.objectsEqual(auditProgram.AuditContractorsList, ((MainActivity) getActivity()).getSelectedValues())) {
                auditProgram.AuditContractorsList.clear();
                auditProgram.AuditContractorsList = auditDataManager.getContractorsByIds(((MainActivity) getActivity()).getSelectedValues());
                modified = true;
            }
        } else if (auditProgram.AuditContractorsList.size() > 0) {
            ArrayList<String> ids = new ArrayList<>();
            for (AuditContractors entity : auditProgram.AuditContractorsList) {
                ids.add(entity.Id.toString());
            }
            contractorsControl.setSelectedOptions(AuditManager.getInstance().buildOptions(ids, contractorsControl, false));
            contractorsControl.setValuesList(ids);
        } else {
            contractorsControl.setSelectedOptions(AuditManager.getInstance().buildOptions(AuditManager.getInstance().getAdditionalEmployeeIds(auditProgram.EntityId), contractorsControl, false));
            contractorsControl.setValuesList(AuditManager.getInstance().getAdditionalEmployeeIds(auditProgram.EntityId));
        }


        adapter.refreshControl(contractorsControl.getId());
    }


    /**
     * When the who-for setting is active, both contractor controls are hidden and applyAuditFor
     * decides what shows. Otherwise the contractors picker is loaded only when
     * ShowContractorsInvolved is "YES".
     */
    private void applyContractorVisibility() {
        String showWhoIs = ModuleSyncManager.getInstance().getSettingValue("ShowWhoIsThisAuditFor", 11L);
        String showContractors = ModuleSyncManager.getInstance().getSettingValue("ShowContractorsInvolved", 11L);
        if (showWhoIs != null && !showWhoIs.equalsIgnoreCase("0")) {
            adapter.getControl("Contractors").setVisibility("Contractors", false);
            adapter.getControl("SUB_CONTRACTORS").setVisibility("SUB_CONTRACTORS", false);
        } else if (showWhoIs == null || showWhoIs.equalsIgnoreCase("0")) {
            if (showContractors != null && showContractors.equalsIgnoreCase("YES")) {
                loadContractorsControl();
            } else {
                adapter.getControl("Contractors").setVisibility("Contractors", false);
                adapter.getControl("SUB_CONTRACTORS").setVisibility("SUB_CONTRACTORS", false);
            }
        } else {
            adapter.getControl("Contractors").setVisibility("Contractors", false);
            adapter.getControl("SUB_CONTRACTORS").setVisibility("SUB_CONTRACTORS", false);
        }
        adapter.applyChanges();
    }
    /**
     * Requires progressDialog from onCreateView. The dialog gets a transparent background, the
     * sync message and a go-to-list button, and cannot be cancelled, so leaving early needs that
     * button. show is skipped when it is already up.
     */
    protected void showCenterProgressDialog() {


        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        progressDialog.setContentView(LayoutIds.syncProgressDialog);
        progressDialog.setCancelable(false);

        progressDialog.findViewById(ResourceIds.progressMessage).setVisibility(View.VISIBLE);
        TextView contentText = (TextView) progressDialog.findViewById(ResourceIds.progressMessage);
        contentText.setTypeface(regularType);
        contentText.setText(LabelManager.getInstance().getLabel("lblPleasewaitSyncinprogress", 9));


        progressDialog.findViewById(ResourceIds.goToListButton).setVisibility(View.VISIBLE);
        Button button = (Button) progressDialog.findViewById(ResourceIds.goToListButton);
        button.setTypeface(regularType);
        button.setText(LabelManager.getInstance().getLabel("lblGoToList", 9));

        progressDialog.findViewById(ResourceIds.goToListButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button dismisses first and then follows the same pop-to-landing and
                // push-list steps as goToAuditList.
                progressDialog.dismiss(); // Dismiss the dialog before navigating
                AuditProgramListFragment auditProgramList = new AuditProgramListFragment();
                navigateBack("audit.module.landing.fragment");
                if (checkifDeviceIsTablet()) {
                    replaceFragmentWithToolbar(auditProgramList, "audit.module.list.fragment", true);
                    ((MainActivity) getActivity()).setMainVisible(false);
                    Intent intent = new Intent("com.quarivo.tab.leftpane.update.count");
                    intent.putExtra("AUDIT_SAVED", "true");
                    ((MainActivity) getActivity()).setLmsNavigationTarget("Audit_manage");
                    LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);

                } else {
                    replaceFragment(auditProgramList, "audit.module.list.fragment", true);
                }
            }
        });

        if (!progressDialog.isShowing()) {
            progressDialog.show();


        }
    }
}
