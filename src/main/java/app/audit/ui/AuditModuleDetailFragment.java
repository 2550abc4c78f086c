/*
 * Shows one audit program's questionnaire, or a protocol's or template's, as a RecyclerView of
 * controls: a single section-selector control, then one question control per loaded question of
 * the chosen section. Section choices arrive through onControlChanged or local broadcasts. Both
 * paths update departmentId, selectedSectionIndex and sectionApplicability, then call
 * refreshQuestions, which drops the old question controls and rebuilds them, showing or hiding
 * dependent follow-up questions by their parent's answer. Edited answers gather in
 * modifiedQuestions and the modified flag, and AuditManager saves them before the screen opens
 * findings, action items, attachments or the acknowledgement form, or leaves. Broadcast receivers
 * are registered in onResume and unregistered in onPause, and the list's scroll position is saved
 * in onPause and restored after each rebuild.
 */
package app.audit.ui;

import com.quarivo.mobilepro.R;

import app.dap.formlist.FormListViewModel;
import app.dap.formlist.OneShotValue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import timber.log.Timber;

import com.quarivo.mobilepro.PmapApplication;
import com.quarivo.mobilepro.dap.ui.formdata.FormDataFragment;
import com.quarivo.mobilepro.data.audits.AuditAcknowledgeDetailsEntity;
import com.quarivo.mobilepro.data.audits.AuditAdditionalEmployees;
import com.quarivo.mobilepro.data.audits.AuditContractors;
import com.quarivo.mobilepro.data.audits.AuditFindingEntity;
import com.quarivo.mobilepro.data.audits.AuditLeadAuditorsEntity;
import com.quarivo.mobilepro.data.audits.AuditProgramEntity;
import com.quarivo.mobilepro.data.audits.AuditProtocolLookupEntity;
import com.quarivo.mobilepro.data.audits.AuditQuestionEntity;
import com.quarivo.mobilepro.data.audits.AuditResponsiblePersonsEntity;
import com.quarivo.mobilepro.data.audits.AuditSectionEntity;
import com.quarivo.mobilepro.data.audits.AuditTeamMemberEntity;
import com.quarivo.mobilepro.data.audits.SubTypeDataEntity;
import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.calendar.CalendarActionItemEntity;
import com.quarivo.mobilepro.data.common.AttachmentEntity;
import com.quarivo.mobilepro.data.common.AuditStatusLookupsEntity;
import com.quarivo.mobilepro.data.common.FoundationLookUpEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.FormHolder;
import com.quarivo.mobilepro.ui.components.audit.AuditSection;
import com.quarivo.mobilepro.ui.main.MainActivity;
import com.quarivo.mobilepro.ui.main.BaseFragment;
import com.quarivo.mobilepro.ui.main.JsonFilterFragment;

import app.calendar.FormActionHandler;
import app.audit.AuditManager;
import app.audit.ActionItemQuery;
import app.audit.FindingQuery;
import app.audit.findings.AuditFindingDetailFragment;
import app.audit.findings.AuditFindingListFragment;
import app.calendar.actionitem.ActionItemsFragment;
import app.calendar.actionitem.ActionItemForm;
import app.actionitem.ActionItemFilter;
import app.controls.adapter.ControlAdapter2;
import app.util.AppUtils;
import app.util.ControlTranslator;
import app.util.GsonHelper;
import app.util.StyledTypefaceSpan;

import app.core.AppContextHolder;
import app.core.ModuleSyncManager;
import app.core.DatabaseManager;
import app.core.HttpClient;
import app.core.LabelManager;
import app.core.ObjectCache;
import app.core.SecureSettings;
import app.core.SecurityProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AuditModuleDetailFragment extends JsonFilterFragment implements ControlAdapter2.ControlChangeListener {
    /**
     * Scroll state of the question list, captured in onPause and reapplied inside the runnable
     * that refreshQuestions posts after rebuilding the controls.
     */
    private Parcelable recyclerState;
    /**
     * Program being audited, set by the caller before the view is created. onCreateView leaves at
     * once when it is null outside protocol mode, and loadSections may replace it with a freshly
     * fetched copy.
     */
    public AuditProgramEntity auditProgram;
    /**
     * Every question of the audit across all sections and departments, or protocolQuestions in
     * protocol mode. A question gets a control only while it belongs to the selected section and
     * its IsQuestionLoad flag is set.
     */
    private ArrayList questions;
    /**
     * After each reload from AuditManager this is the same list object as questions.
     * markDependentQuestionsLoaded walks it to find parent questions.
     */
    private ArrayList loadedQuestions;
    private ArrayList dependentQuestions;
    /**
     * When true and a valid section is selected, refreshQuestions re-reads all questions from
     * AuditManager before rebuilding. Question actions that open another screen set it, so answers
     * saved there are seen on return.
     */
    public Boolean saveFlag = false;
    /**
     * Computed in onCreateView from the program's Saved and CanUpdate flags. A false value blocks
     * attachments, action items, the finding screen for answered questions, the save item and the
     * acknowledge item.
     */
    private boolean canEdit = true;
    /**
     * Computed in onCreateView from CanRead. A false value hides every control, including question
     * controls added later.
     */
    private boolean canRead = true;
    private boolean canUpdate = true;
    /**
     * Passed to AuditManager on save, and copied in negated form into each question's isExisting
     * during a refresh.
     */
    public boolean isNewEntry;
    /**
     * Created on the thread that builds the fragment. It defers the adapter rebuild until the
     * current control-list edits and broadcasts have finished.
     */
    private final Handler handler = new Handler();

    /**
     * Set when a non-free-text question ends up with no answer, or when a question broadcast with
     * code 10 carries a free-text question. Nothing in this class resets it, so once it is true
     * onPrepareOptionsMenu keeps the acknowledge item hidden.
     */
    private boolean hasEmptyAnswer = false;
    /**
     * Read from SecurityProvider in onCreateView.
     */
    private boolean allowSectionEdit, allowFindingEdit;
    /**
     * A TRUE value makes the home button skip the unsaved-changes check. Every question broadcast
     * sets it to false before handling its code.
     */
    public Boolean questionPending;
    /**
     * Built in onCreateView from auditProgram. It opens the audit form, either directly or once a
     * lookup download completes.
     */
    private FormActionHandler navigator;

    /**
     * AuditSectionEntity list for the audit, from AuditManager or protocolSections. The same list
     * becomes the section control's payload and is passed whole to AuditManager on save.
     */
    private ArrayList sections = new ArrayList();
    /**
     * Index into sections chosen by the user. -1 means none yet, and onResume turns it into 0. Any
     * negative or out-of-range value makes refreshQuestions add no question controls.
     */
    private int selectedSectionIndex = -1;
    /**
     * Applicability of the section last selected. A change in it, like a change of index or
     * department, triggers a question refresh.
     */
    private Boolean sectionApplicability = false;
    /**
     * Questions to be saved, added when answered or when a dependent is shown or hidden. The same
     * list object is handed to MainActivity through setCapaList and to the section fragment.
     */
    private ArrayList modifiedQuestions = new ArrayList();
    /**
     * Follows selectedSectionIndex only while that index is in range. Saving, the menu and the
     * section status read the section at this index.
     */
    private int currentSectionIndex = 0;
    /**
     * Supplied by the caller in protocol mode and used instead of AuditManager lookups.
     */
    public ArrayList protocolSections, protocolQuestions;
    public AuditProtocolLookupEntity protocol;
    public boolean isProtocolMode, isTemplateMode;
    // Set when the audit opens from the list read-only, locked by date, with its sections and
    // questions loaded up front.
    public boolean lockedByDate, readOnly;
    public ArrayList programItems, programEntries;
    /**
     * Department (SubTypeDataId) in view. When null, questions match sections by section id only.
     * It is kept in ObjectCache under "departmentId" so onResume can restore it, and leaving
     * through the menu removes that entry.
     */
    private Long departmentId;
    private FormListViewModel viewModel;
    public boolean openedFromList; // to go back to source screen.
    /**
     * QuestionId of the question whose guide note was last requested. It is shown in the
     * guide-note dialog title.
     */
    public String selectedQuestionId;
    /**
     * Set by every control change and by the SECTION_DETAILS payload. Passed on to the section
     * fragment and cleared when a finding opens.
     */
    public boolean controlFired;
    /**
     * Handles question actions by the integer extra: 1 finding, 2 action items, 3 attachments, 4
     * guide note, 5 finding-delete confirmation, 6 and 8 refresh around that question's
     * dependents, 7 a full reload, 10 a free-text check. Codes 1 to 3 set saveFlag, so the refresh
     * after returning reloads answers from the store.
     */
    private final BroadcastReceiver questionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase("com.quarivo.mobilepro.ui.components.audit.AuditQuestion")) {
                questionPending = false;
                // A missing extra yields 0, which matches no case, so only the menu is
                // invalidated.
                switch (intent.getIntExtra("com.quarivo.mobilepro.ui.components.audit.AuditQuestion", 0)) {
                    case 1:
                        saveFlag = true;
                        showSaveDialog = false;
                        openFindingDetail((AuditQuestionEntity) intent.getExtras().getParcelable("extra"));
                        break;
                    case 2:
                        saveFlag = true;
                        showSaveDialog = false;
                        openActionItemList((AuditQuestionEntity) intent.getExtras().getParcelable("extra"));
                        break;
                    case 3:
                        saveFlag = true;
                        showSaveDialog = false;
                        openQuestionAttachment((AuditQuestionEntity) intent.getExtras().getParcelable("extra"));
                        break;
                    case 4:
                        selectGuideNoteQuestion((AuditQuestionEntity) intent.getExtras().getParcelable("extra"));
                        break;
                    case 5:
                        // Cleared before the confirmation so the refresh after "Yes" does not
                        // reload questions from the store.
                        saveFlag = false;
                        confirmDeleteFinding((AuditQuestionEntity) intent.getExtras().getParcelable("extra"));
                        break;
                    case 6:
                        // Unlike code 8, code 6 clears saveFlag first, so the refresh keeps the
                        // in-memory answers instead of re-reading them.
                        saveFlag = false;

                        refreshQuestions(null, (AuditQuestionEntity) intent.getExtras().getParcelable("extra"), false, showSaveDialog, false);

                        break;
                    case 7:
                        // Code 7 reloads from AuditManager (refresh=true) and re-marks loaded
                        // dependents. showSaveDialog=true sets payload6 on every dependent
                        // question control.
                        showSaveDialog = true;

                        refreshQuestions(null, null, false, true, true);
                        break;
                    case 8:
                        refreshQuestions(null, (AuditQuestionEntity) intent.getExtras().getParcelable("extra"), false, showSaveDialog, false);
                        break;
                    case 10:
                        // Only free-text questions raise the empty-answer flag here; for other
                        // questions this code does nothing.
                        if (((AuditQuestionEntity) intent.getExtras().getParcelable("extra")).FreeTextResponseYN) {
                            hasEmptyAnswer = true;
                            invalidateOptionsMenu();
                        }
                        break;
                }
            }

            // Runs for every broadcast, so the save and acknowledge items always reflect the
            // latest state.
            invalidateOptionsMenu();
        }
    };

    /**
     * Shows the guide note text carried in the broadcast. A missing GuideNote extra shows nothing.
     */
    private final BroadcastReceiver guideNoteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase("com.quarivo.audit.notification.guidenotereceived")) {
                if (intent.getStringExtra("GuideNote") != null) {
                    showGuideNotesDialog(intent.getStringExtra("GuideNote"));
                }

            }

        }
    };
    /**
     * Shows a toast when a section is saved. The "###" in the label is replaced with the quoted
     * section name: a label "Section ### saved" and name Safety give Section "Safety" saved. A
     * label without "###" is shown unchanged.
     */
    private final BroadcastReceiver sectionSavedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.auditprogram.notification.section.saved")) {
                if (intent.getStringExtra("SectionName") != null) {
                    String name = intent.getStringExtra("SectionName");
                    String msg = LabelManager.getInstance().getLabel("lblQuestionnaireSaveMsg", 11);
                    if (msg != null && msg.contains("###") && name != null) {
                        msg = msg.replace("###", "\"" + name + "\"");
                    }
                    showToast(msg);
                }
            }
        }
    };

    /**
     * Broadcast twin of the AUDIT_SECTION_CONTROL branch of onControlChanged, reading section
     * index, department, applicability, comment and modified state from extras. Registered in both
     * onCreateView and onResume.
     */
    private final BroadcastReceiver sectionDetailsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null && intent.getAction().equalsIgnoreCase("SECTION_DETAILS")) {
                saveFlag = true;
                showSaveDialog = false;
                // Without a bundle these defaults stand: section 0, department 0, and null
                // applicability, modified state and comment, so nothing is written into the
                // section.
                int selectedSection = 0;
                Long sectiondepartmentId = 0L;
                Boolean isModified = null;
                Boolean flag = false;
                Boolean sectionApplicabilityYN = null;
                String comment = null;
                Intent data = intent;
                Bundle bundle = data.getExtras();
                boolean refresh = false;
                if (bundle != null) {
                    selectedSection = bundle.getInt("SELECTED_ID");
                    departmentId = bundle.getLong("DEPARTMENT_ID");
                    selectedSectionIndex = bundle.getInt("SELECTED_SECTION");
                    sectiondepartmentId = bundle.getLong("DEPARTMENT_ID_PAYLOAD");
                    // Boolean.valueOf gives true only for "true" in any case. A missing payload
                    // string yields false, which leads to refreshQuestions(true, ...) below.
                    flag = Boolean.valueOf(bundle.getString("SECTION_APPLICABILITY_PAYLOAD"));
                    controlFired = bundle.getBoolean("CONTROL_FIRED");
                    // getBoolean returns false for a missing key, so once a bundle exists these
                    // values are never null and always overwrite the section's applicability and
                    // Modified.
                    sectionApplicabilityYN = bundle.getBoolean("SECTION_APPLICABILITY_YN");
                    comment = bundle.getString("COMMENT_STRING");
                    isModified = bundle.getBoolean("SECTION_MODIFIED");
                }

                // With no sections there is nothing to select: only the department is taken and
                // cached, then the questions refresh.
                if (sections.isEmpty()) {
                    departmentId = sectiondepartmentId;
                    ObjectCache.getInstance().put("departmentId", departmentId);
                    refreshQuestions(null, null, false, showSaveDialog, false);
                } else if (selectedSection < 0) {
                    selectedSectionIndex = selectedSection;
                    refreshQuestions(false, null, false, showSaveDialog, false);
                } else if (sections != null && sections.size() > 0 && selectedSection < sections.size()) {
                    AuditSectionEntity section = (AuditSectionEntity) sections.get(selectedSection);

                    if (sectionApplicabilityYN != null) {
                        section.SectionApplicability = sectionApplicabilityYN;
                    }
                    Boolean sectionApplicability2 = section.SectionApplicability;
                    if (isModified != null) {
                        section.Modified = isModified;
                    }

                    if (comment != null) {
                        section.Comment = comment;
                    }

                    // A department change alone is enough to require a refresh.
                    if (!AppUtils.objectsEqual(sectiondepartmentId, departmentId)) {
                        departmentId = sectiondepartmentId;
                        refresh = true;
                    }
                    // Compared against the previous selection, so re-sending the same section with
                    // the same applicability does not by itself set refresh.
                    if (selectedSection != selectedSectionIndex || !AppUtils.objectsEqual(sectionApplicability, sectionApplicability2)) {
                        selectedSectionIndex = selectedSection;
                        sectionApplicability = sectionApplicability2;
                        refresh = true;
                    }
                    // Payload false maps to refreshQuestions(true, ...) and payload true to
                    // refreshQuestions(false, ...). The value is handed to every question's
                    // setModifiedApplicability.
                    if (flag instanceof Boolean) {
                        Boolean applicability = (Boolean) flag;

                        Timber.d("sectionApplicability: %s", sectionApplicability2);
                        if (!applicability) {
                            refreshQuestions(true, null, false, showSaveDialog, false);
                        } else {
                            refreshQuestions(false, null, false, showSaveDialog, false);
                        }
                    } else if (refresh) {
                        refreshQuestions(null, null, false, showSaveDialog, false);
                    }

                    // Cached so onResume can restore the department after the fragment is
                    // re-shown.
                    ObjectCache.getInstance().put("departmentId", departmentId);

                    // A section already marked modified also marks the screen modified, which
                    // keeps the save item visible.
                    if (section.Modified) {
                        modified = true;
                    }
                }
                // For a questionnaire locked by the program start date, the adapter's status for
                // this program and department is refreshed.
                if (auditProgram != null) {
                    boolean restricted = AuditManager.getInstance()
                            .isQuestionnaireLockedByDate(auditProgram.ProgramStartDate);
                    if (restricted) {
                        adapter.updateAuditStatus(auditProgram.EntityId, departmentId);
                    }
                }
                // The section status and menu are recomputed after every SECTION_DETAILS
                // broadcast, even one without a bundle.
                loadSectionStatus();
                invalidateOptionsMenu();
            }
        }
    };

    /**
     * Updates the status shown for a program and subtype. If the adapter then reports completion,
     * AuditManager.isProgramLockedOnClose is called for the program. Registered in onResume only
     * when the template restriction dialog is not shown.
     */
    BroadcastReceiver sectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.mobilepro.ui.components.audit.AuditSection")) {
                Long selectedSubType = 0L;
                String pid = null;
                Intent data = intent;
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    selectedSubType = bundle.getLong("SELECTED_SUBTYPE");
                    pid = bundle.getString("ENTITYID");
                }

                // Without an ENTITYID extra only the visible controls are rebuilt.
                if (pid != null) {
                    adapter.updateAuditStatus(pid, selectedSubType);

                    if (adapter.isCompleted()) {
                        AuditManager.getInstance().isProgramLockedOnClose(pid);
                    }
                }
                adapter.rebuildVisibleControls();
            }
        }
    };
    /**
     * True until the first onPause. onCreateView builds the view only while it is true, so a later
     * onCreateView returns the rootView it already has, which setRetainInstance keeps alive.
     */
    private boolean isViewActive = true;

    /**
     * On a connectivity change: refresh questions with flag true, rebuild, close the cancelable
     * spinner, and remove observers of the selection LiveData so a pending lookup download no
     * longer opens the audit form.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.connectivityprovider.notification.connectivity.changed")) {

                refreshQuestions(true, null, false, showSaveDialog, false);
                adapter.rebuildVisibleControls();
                cancelSpinnerBackToHomeScreen(false);
                if (viewModel == null) {
                    viewModel = new ViewModelProvider(getActivity()).get(FormListViewModel.class);
                }
                viewModel.getSelectionResultLiveData().removeObservers(getViewLifecycleOwner());
            }

        }
    };
    /**
     * Refreshes questions and rebuilds the list when a sync start is broadcast.
     */
    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.binaryoutboxmanager.startsync")) {

                refreshQuestions(null, null, false, showSaveDialog, false);
                adapter.rebuildVisibleControls();
            }
        }
    };
    /**
     * Set by every refreshQuestions call.
     */
    boolean sectionsLoaded = false;
    /**
     * When true, each dependent question control gets payload6 = true in refreshQuestions.
     */
    boolean showSaveDialog = false;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them; callers
     * set the public fields after construction.
     */
    public AuditModuleDetailFragment() {
    }

    /**
     * Opens the attachment screen for a question. Unsaved edits are saved first, and a failed save
     * keeps the user here.
     */
    private void openQuestionAttachment(AuditQuestionEntity question) {

        if (!canEdit) {
            return;
        }
        if (modified) {
            boolean success = saveAuditData(true, question,
                    SecureSettings.getInstance().getConfigValue("auth_token"));
            if (!success) {
                return;
            }
            // Cleared only after a successful save, so failed edits stay queued for the next
            // attempt.
            modifiedQuestions.clear();
        }
        // The shared flag and the local one are both reset so leaving for attachments does not
        // prompt about unsaved changes.
        BaseFragment.setModifiedTrue = false;
        modified = false;
        AuditQuestionAttachmentsFragment fragment = new AuditQuestionAttachmentsFragment();
        fragment.question = question;
        // On tablets the screen replaces the content pane with its own toolbar; on phones it goes
        // through setFragment. The tag is the same either way.
        if (checkifDeviceIsTablet()) {
            replaceFragmentWithToolbar(fragment, "audit.question.attachment.fragment", true);
        } else {
            setFragment(fragment, "audit.question.attachment.fragment", true);
        }
    }

    private void prepareDefaults() {

    }

    /**
     * Boxed value placed in payload2 of question controls and of the section control in protocol
     * mode.
     */
    public Boolean getProtocolMode() {
        return isProtocolMode;
    }

    /**
     * Handles changes from the adapter. The section control selects a section and department much
     * as sectionDetailsReceiver does. Question controls queue the edited question for saving and
     * mark the screen, the selected section and MainActivity's list as changed.
     */
    @Override
    public void onControlChanged(Control control) {
        controlFired = true;
        switch (control.getId()) {
            case "AUDIT_SECTION_CONTROL":
                // The section control's value is the selected position as a number string;
                // payload3 carries the department id.
                int position = AppUtils.toLongOrNull(control.getValue()).intValue();
                if (sections.isEmpty()) {
                    // With no sections the department is the only thing to change.
                    departmentId = (Long) control.payload3;
                    // refresh questions
                    refreshQuestions(null, null, false, showSaveDialog, false);
                } else if (position < 0) {
                    // A negative position deselects: the refresh strips question controls and adds
                    // none.
                    selectedSectionIndex = position;
                    refreshQuestions(false, null, false, showSaveDialog, false);
                } else {
                    AuditSectionEntity section = (AuditSectionEntity) sections.get(position);
                    Boolean appliability = section.SectionApplicability;
                    boolean hasChanged = false;
                    Long sDptId = (Long) control.payload3;
                    if (!AppUtils.objectsEqual(sDptId, departmentId)) {
                        departmentId = sDptId;
                        hasChanged = true;
                    }
                    // Refresh only when the index, the department or the section's applicability
                    // differs from the last ones seen.
                    if (position != selectedSectionIndex || !AppUtils.objectsEqual(sectionApplicability, appliability)) {
                        selectedSectionIndex = position;
                        sectionApplicability = appliability;
                        hasChanged = true;
                    }
                    // payload5 false leads to refreshQuestions(true, ...) and true leads to
                    // refreshQuestions(false, ...). A non-Boolean payload5 refreshes only when
                    // something changed.
                    if (control.payload5 instanceof Boolean) {
                        Boolean flag = (Boolean) control.payload5;
                        Timber.d("sectionApplicability: %s", appliability);
                        if (!flag) {
                            refreshQuestions(true, null, false, showSaveDialog, false);
                        } else
                            refreshQuestions(false, null, false, showSaveDialog, false);
                    } else if (hasChanged) {
                        refreshQuestions(null, null, false, showSaveDialog, false);
                    }

                    if (section.Modified) {
                        modified = true;
                    }
                }
                break;
            default:
                // Question control ids are "AUDIT_QUESTION_CONTROL:" plus the question's index in
                // questions, set in refreshQuestions.
                if (control.getId().startsWith("AUDIT_QUESTION_CONTROL")) {
                    AuditQuestionEntity question = (AuditQuestionEntity) control.payload;
                    modified = true;
                    // contains relies on the entity's equals, so a question is queued and flagged
                    // Modified only the first time it changes.
                    if (!modifiedQuestions.contains(question)) {
                        question.Modified = true;
                        modifiedQuestions.add(question);
                    }
                    new ArrayList().clear();
                    // MainActivity gets the same list object, not a copy. A non-null capa list
                    // makes hasModifications report every section as modified until a save clears
                    // it.
                    ArrayList qList = modifiedQuestions;
                    MainActivity act = (MainActivity) getActivity();
                    act.setCapaList(qList);
                    // Marks the selected section modified so the save item stays visible and
                    // saveAllSections includes the section.
                    if (selectedSectionIndex >= 0 && selectedSectionIndex < sections.size()) {
                        AuditSectionEntity section = (AuditSectionEntity) sections.get(selectedSectionIndex);
                        section.Modified = true;
                    }
                    // An answer counts as empty when the question is not free text, Answer is
                    // null, and AnswerId is null or 0. For example AnswerId 0 with Answer null
                    // sets hasEmptyAnswer.
                    if (question != null) {
                        if (question.FreeTextResponseYN == false && question.Answer == null
                                && (question.AnswerId == null || question.AnswerId.longValue() == 0)) {

                            hasEmptyAnswer = true;
                        }
                    }
                } else {
                    Log.v("AuditModuleDetailFragme", "OnControlFired untreated control");
                }
                break;
        }

        // The menu is rebuilt after every control change, including untreated ones.
        invalidateOptionsMenu();

    }

    /**
     * Builds the control list once: the form definition from a raw JSON resource, the section
     * fragment and section control, edit rights, and the RecyclerView. Question controls are added
     * later by refreshQuestions from onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (isViewActive) {
            rootView = inflater.inflate(R.layout.fragment_audit_module_detail, container, false);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            // Outside protocol mode a program is required, so the screen pops itself and returns
            // the bare layout.
            if (auditProgram == null && !isProtocolMode) {
                goBackStack();
                return rootView;
            }
            // The static part of the screen comes from a JSON form in raw resources, parsed into
            // sections for the adapter.
            FormHolder holder = GsonHelper.parseFormHolder(GsonHelper.readStream(
                    getActivity().getResources().openRawResource(R.raw.audit_module_detail_form)));
            adapter = new ControlAdapter2(getActivity(), inflater);
            adapter.setSections(holder.form.sections);
            ControlTranslator.translateControls(adapter.getControls(), 11);
            // Registers this fragment as the adapter's change listener, which routes section and
            // question edits to onControlChanged.
            adapter.setChangeListener3(this);
            showSectionDetail();
            // loadSections looks up the section control in the adapter, so it must run after the
            // adapter and its form sections exist.
            loadSections();
            prepareDefaults();
            // canEdit is true for an unsaved program or one with CanUpdate. For example Saved=true
            // and CanUpdate=false gives canEdit=false and modified=false, while Saved=false gives
            // canEdit=true and modified=true.
            if (!isProtocolMode) {
                canRead = AppUtils.isTrue(auditProgram.CanRead);
                canUpdate = AppUtils.isTrue(auditProgram.CanUpdate);
                canEdit = !AppUtils.isTrue(auditProgram.Saved) || AppUtils.isTrue(auditProgram.CanUpdate);
                modified = !AppUtils.isTrue(auditProgram.Saved) && canEdit;
            }
            // Every control, including the section selector, is hidden when the program cannot be
            // read.
            for (Control control : (ArrayList<Control>) adapter.getControls()) {
                control.setHidden(!canRead);
            }
            navigator = new FormActionHandler(auditProgram);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setOnTouchListener(this);
            recyclerView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            setHasOptionsMenu(true);
            // The instance survives configuration changes, which is why isViewActive and rootView
            // can be reused by later onCreateView calls.
            setRetainInstance(true);
            updateTitleBar();
            enableBackArrow = true;
            // Permission triples are read once here; isAuditAllowed re-checks its own on each
            // call.
            allowSectionEdit = SecurityProvider.getInstance().hasPermission(270L, 11L, 267L);
            allowFindingEdit = SecurityProvider.getInstance().hasPermission(SecureSettings.formCodeSiteFinding, 11L, 110412L);
        }
        // Tablets rebuild the menu as soon as the view exists.
        if (PmapApplication.getSharedInstance().isTablet(getActivity())) {
            invalidateOptionsMenu();
        }

        hideKeyboard();

        // The same receiver is registered again in onResume; onPause unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(sectionDetailsReceiver,
                new IntentFilter("SECTION_DETAILS"));

        return rootView;
    }

    /**
     * OK handler for the start-date dialog. An AlertDialog button already closes its dialog, so
     * nothing more is needed.
     */
    private static void dismissDialog(DialogInterface di, int arg1) {
    }

    /**
     * Acknowledge menu action: makes sure the form's lookups are present, then opens the audit
     * form.
     */
    private void refreshLookups() {
        downloadAndNavigate();
    }

    /**
     * Opens the program-level action item list, filtered by the program and, when set, the
     * department.
     */
    private void openCapaList() {
        if (auditProgram == null)
            return;

        ActionItemsFragment frag = new ActionItemsFragment();
        frag.readOnly = false;
        frag.moduleId = 11L;
        frag.createNew = false;
        ActionItemFilter filter = new ActionItemFilter();
        frag.sourceModule = ActionItemForm.corpAuditModule;
        frag.sourceTypeId = 1L;
        frag.sourceFindingUid = auditProgram.EntityId;
        // For programs with a non-zero SubTypeDataId the source is the department's subtype data
        // name, not the program id.
        if (auditProgram.SubTypeDataId != null && auditProgram.SubTypeDataId != 0) {
            frag.sourceUid = AuditManager.getInstance().getSubTypeDataName(auditProgram.EntityId, String.valueOf(departmentId));
        } else {
            frag.sourceUid = auditProgram.EntityId;
        }
        // Re-read from storage only for the internal id; a missing record leaves auditInternalId
        // unset.
        AuditProgramEntity ret = AuditProgramEntity.getByItem(auditProgram.EntityId);
        if (ret != null)
            frag.auditInternalId = ret.AuditInternalId;
        filter.setParentSourceUid(auditProgram.EntityId);
        frag.sourceIdUi = auditProgram.AuditInternalId;
        frag.sourceTitle = auditProgram.AuditTitle;
        frag.programUid = auditProgram.EntityId;
        // A null or 0 department adds no department filter, though the fragment still receives the
        // raw value.
        if (departmentId != null && departmentId != 0) {
            filter.setSubTypeDataId(departmentId);
        }
        frag.setSubTypeId(auditProgram.SubTypeDataId);
        frag.setSubTypeDataId(departmentId);
        frag.setFilter(filter);
        if (auditProgram.AuditTypeId != null) {
            frag.setProgramTypeId(auditProgram.AuditTypeId);
        }
        frag.enableBackArrow = true;
        frag.editableFlag = auditProgram.ActionItemVerify;

        if (checkifDeviceIsTablet()) {
            frag.showBackArrow = true;
            replaceFragmentWithToolbar(frag, "capa.list.fragment", true);
        } else {
            replaceFragment(frag, "capa.list.fragment", true);
        }

    }

    /**
     * Opens the findings list for this program and department, without a report button or prior
     * filtering.
     */
    private void openFindingsList() {
        if (auditProgram == null)
            return;

        AuditFindingListFragment frag = new AuditFindingListFragment();
        FindingQuery query = new FindingQuery();
        query.setAuditProgramEntityId(auditProgram.EntityId);
        query.setAuditTypeId(auditProgram.AuditTypeId);
        query.setSubTypeDataId(departmentId);
        frag.departmentId = departmentId;
        frag.setFilter(query);
        frag.setAuditType(auditProgram.AuditTypeId);
        frag.enableBackArrow = true;
        frag.createReportVisible = false;
        frag.isFiltered = false;
        if (checkifDeviceIsTablet()) {
            frag.navHidden = true;
            replaceFragmentWithToolbar(frag, "audit.findings.list.fragment", true);
            frag.isEnableBackArrow = true;
        } else {
            setFragment(frag, "audit.findings.list.fragment", true);

        }

    }

    /**
     * Only the acknowledge item is touched.
     */
    private void setMenuItemVisible(Menu menu, boolean visible) {
        MenuItem item;

        item = menu.findItem(R.id.action_acknowledge);
        item.setVisible(visible);

    }

    /**
     * Saves the sections and queued questions with the given question as context. MainActivity's
     * list is cleared first and the section status refreshed. Returns AuditManager's result;
     * callers stay on screen when it is false.
     */
    private boolean saveAuditData(boolean force, AuditQuestionEntity question, String authToken) {
        MainActivity act = (MainActivity) getActivity();
        act.setCapaList(null);

        loadSectionStatus();
        return AuditManager.getInstance().saveSectionsAndQuestions(sections, modifiedQuestions, force, question,
                isNewEntry, authToken, false, null, true);

    }

    /**
     * Save path of the save menu item. Each section of the current department, or every section
     * when no department is set, has Modified recomputed by hasModifications, then everything is
     * saved together with MainActivity's question list.
     */
    private boolean saveAllSections(boolean force, String authToken) {

        for (int i = 0; i < sections.size(); i++) {
            if (departmentId != null && AppUtils.objectsEqual(((AuditSectionEntity) sections.get(i)).SubTypeDataId, departmentId)) {
                ((AuditSectionEntity) sections.get(i)).Modified = hasModifications((AuditSectionEntity) sections.get(i));
            } else if (departmentId == null) {
                ((AuditSectionEntity) sections.get(i)).Modified = hasModifications((AuditSectionEntity) sections.get(i));
            }

        }

        // Cleared after the loop on purpose: while it is still non-null, hasModifications marks
        // each matching section modified, so the save includes it.
        MainActivity act = (MainActivity) getActivity();
        act.setCapaList(null);
        ArrayList dapList = ((MainActivity) getActivity()).getDapList();

        return AuditManager.getInstance().saveSectionsAndQuestions(sections, modifiedQuestions, force, null,
                isNewEntry, authToken, false, dapList, false);

    }

    /**
     * Puts the section panel fragment into the leftbottomFragment container, passing the program,
     * any preloaded protocol sections, the queued questions and the mode flags.
     */
    private void showSectionDetail() {

        AuditDetailSectionFragment fragment = new AuditDetailSectionFragment();
        if (auditProgram != null) {
            fragment.program = auditProgram;
        }
        if (protocolSections != null) {
            fragment.preloadedSections = protocolSections;
        }
        if (modifiedQuestions != null) {
            // The fragment receives the same list object, so questions queued later are visible to
            // it.
            fragment.questions = modifiedQuestions;
        }
        MainActivity act = (MainActivity) getActivity();
        act.setCapaList(null);
        fragment.controlFired = controlFired;
        fragment.protocolMode = isProtocolMode;
        fragment.templateMode = isTemplateMode;
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.leftbottomFragment, fragment, "audit.detail.section.fragment");
        transaction.commit();

    }

    /**
     * Returns false when a loaded, not-yet-responded, answered question of the selected section
     * has a dependent that exists in questions but is still unloaded. saveAudit uses this to keep
     * the user on screen when saved answers would reveal new questions.
     */
    private boolean allDependentsAnswered() {
        Boolean result = true;
        int i = 0;
        while (i < questions.size()) {

            AuditQuestionEntity dependent = ((AuditQuestionEntity) questions.get(i));

            if (selectedSectionIndex >= 0 && selectedSectionIndex < sections.size()
                    && belongsToSection((AuditSectionEntity) sections.get(selectedSectionIndex), dependent)) {
                // Only questions with an answer but no response yet are checked, because only they
                // can reveal new follow-ups.
                if (dependent.IsQuestionLoad.equals(true) && dependent.IsResponded.equals(false)) {
                    if (dependent.AnswerId != null && dependent.AnswerId != 0) {
                        ArrayList<AuditQuestionEntity> depQuestions = new ArrayList();
                        if (auditProgram != null) {
                            depQuestions = AuditManager.getInstance().getDependentQuestions(auditProgram.EntityId,
                                    dependent.Id, dependent.SectionId, dependent.AnswerId, dependent.SubTypeDataId);
                            for (int iQ = 0; iQ < depQuestions.size(); ++iQ) {
                                AuditQuestionEntity q = (AuditQuestionEntity) depQuestions.get(iQ);
                                for (int j = 0; j < questions.size(); j++) {
                                    AuditQuestionEntity question = (AuditQuestionEntity) questions.get(j);
                                    // A dependent from AuditManager is matched to the in-memory
                                    // entry by section, question number and department before its
                                    // load flag is read.
                                    if (question.SectionId.equals(q.SectionId)
                                            && question.QuestionId.equals(q.QuestionId)) {

                                        if (AppUtils.objectsEqual(q.SubTypeDataId, question.SubTypeDataId)) {
                                            if (question.IsQuestionLoad.equals(false)) {
                                                result = false;
                                                // Leaves only the innermost loop; the outer loops go
                                                // on, but result stays false.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }
            i++;
        }

        return result;
    }

    /**
     * Waits on the shared FormListViewModel's selection LiveData. When a value arrives whose
     * take() is non-null, the cancelable spinner closes and the audit form opens. Observing the
     * view's lifecycle owner stops delivery once the view is destroyed.
     */
    public void observeCancelSpinner() {
        AuditModuleDetailFragment temp = this;
        FormListViewModel cancelablemodel = new ViewModelProvider(getActivity())
                .get(FormListViewModel.class);
        cancelablemodel.getSelectionResultLiveData().observe(getViewLifecycleOwner(), result -> {
            if (((OneShotValue) result).take() != null) {
                cancelSpinnerBackToHomeScreen(false);
                navigator.openAuditForm(temp);
            }
        });
    }

    /**
     * Saves every section, then leaves or stays. If the current section is applicable and
     * allDependentsAnswered is false, the user gets a notice and the questions reload so the new
     * follow-ups appear. Otherwise the screen returns to its source.
     */
    private void saveAudit() {

        boolean status = saveAllSections(false, SecureSettings.getInstance().getConfigValue("auth_token"));

        if (status == true) {

            // Online saves show no toast here.
            if (!HttpClient.getInstance().isOnline())
                Toast.makeText(getActivity(),
                        LabelManager.getInstance().getLabel("lblSaved", 9),
                        Toast.LENGTH_SHORT).show();

            // Opened from the list: tablets pop back and broadcast a left-pane count update, while
            // phones return to the audit list. Otherwise the screen just pops the back stack.
            if (openedFromList)

            {

                if (checkifDeviceIsTablet())
                {
                    if (((AuditSectionEntity) sections.get(currentSectionIndex)).SectionApplicability == true) {
                        if (!allDependentsAnswered()) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(String.format("Mobile Pro"))
                                    .setMessage(LabelManager.getInstance().getLabel(
                                            "msgThereareAdditionalQuestionsEnableBasedOnSavedResponse",
                                            11))
                                    .setPositiveButton(
                                            LabelManager.getInstance().getLabel("lblOk", 9),
                                            null)
                                    .show();

                            // Reloading with refresh=true re-reads answers and marks newly
                            // revealed dependents as loaded; showSaveDialog marks their controls.
                            saveFlag = true;
                            showSaveDialog = true;
                            refreshQuestions(null, null, false, showSaveDialog, saveFlag);
                        } else {

                            // On tablets, after popping, the main pane is hidden and the left pane
                            // is told an audit was saved so it can update its count.
                            goBackStack();

                            MainActivity parentActivity = (MainActivity) getActivity();
                            parentActivity.setMainVisible(false);

                            Intent intent = new Intent("com.quarivo.tab.leftpane.update.count");
                            intent.putExtra("AUDIT_SAVED", "true");
                            parentActivity.setLmsNavigationTarget("Audit_manage");
                            LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext())
                                    .sendBroadcast(intent);

                        }
                    } else {
                        goBackStack();

                        MainActivity parentActivity = (MainActivity) getActivity();
                        parentActivity.setMainVisible(false);

                        Intent intent = new Intent("com.quarivo.tab.leftpane.update.count");
                        intent.putExtra("AUDIT_SAVED", "true");
                        parentActivity.setLmsNavigationTarget("Audit_manage");
                        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext())
                                .sendBroadcast(intent);
                    }

                } else {
                    if (((AuditSectionEntity) sections.get(currentSectionIndex)).SectionApplicability == true) {
                        if (!allDependentsAnswered()) {
                            showSaveDialog = true;
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(String.format("Mobile Pro"))
                                    .setMessage(LabelManager.getInstance().getLabel(
                                            "msgThereareAdditionalQuestionsEnableBasedOnSavedResponse",
                                            11))
                                    .setPositiveButton(
                                            LabelManager.getInstance().getLabel("lblOk", 9),
                                            null)
                                    .show();

                            saveFlag = true;
                            refreshQuestions(null, null, false, showSaveDialog, saveFlag);
                        } else {
                            // Phones go back to the audit list fragment by tag.
                            super.navigateBack("audit.module.list.fragment");
                        }
                    } else {
                        super.navigateBack("audit.module.list.fragment");
                    }

                }
            } else {
                if (((AuditSectionEntity) sections.get(currentSectionIndex)).SectionApplicability == true) {
                    if (!allDependentsAnswered()) {
                        showSaveDialog = true;
                        new AlertDialog.Builder(getActivity())
                                .setTitle(String.format("Mobile Pro"))
                                .setMessage(LabelManager.getInstance().getLabel(
                                        "msgThereareAdditionalQuestionsEnableBasedOnSavedResponse",
                                        11))
                                .setPositiveButton(
                                        LabelManager.getInstance().getLabel("lblOk", 9),
                                        null)
                                .show();

                        saveFlag = true;
                        refreshQuestions(null, null, false, showSaveDialog, saveFlag);
                    } else {
                        goBackStack();
                    }
                } else {
                    goBackStack();
                }

            }
        }
    }

    /**
     * Opens the finding for a question, creating one if none exists and the user may create
     * audits. A non-free-text question needs a non-zero answer and edit rights, so AnswerId 0
     * returns here, while a free-text question always passes. Unsaved edits are saved first.
     */
    private void openFindingDetail(AuditQuestionEntity question) {
        try {
            if ((question.AnswerId == null || question.AnswerId == 0 || !canEdit) && !question.FreeTextResponseYN) {
                return;
            }
            if (modified) {
                boolean success = saveAuditData(true, question,
                        SecureSettings.getInstance().getConfigValue("auth_token"));
                if (!success) {
                    return;
                }
                modifiedQuestions.clear();
            }
            AuditFindingEntity finding;
            // Lookup order: a non-zero ProgramQuestionPK by key, a PK of 0 by the question's
            // entity id, a null PK by question, section, department and program. When those keys
            // are incomplete, a blank finding is created.
            if (question.ProgramQuestionPK != null && question.ProgramQuestionPK != 0) {
                finding = AuditManager.getInstance().getFindingByQuestionPK(question.ProgramQuestionPK);
            } else if (question.ProgramQuestionPK != null && question.ProgramQuestionPK == 0) {
                finding = AuditManager.getInstance().getFindingByQuestionEntityId(question.EntityId);
            } else {
                if (question.Id != null && question.SectionId != null && question.QuestionId != null
                        && question.SubTypeDataId != null && question.AuditProgramEntityId != null) {
                    finding = AuditManager.getInstance().getFindingByQuestionSectionDepartmentProgram(
                            question.Id, question.SectionId, question.SubTypeDataId, question.AuditProgramEntityId,
                            question.AnswerId != null ? question.AnswerId : 0L);
                    if (finding == null) {
                        if (isAuditAllowed()) {
                            finding = AuditManager.getInstance().createFindingForQuestion(auditProgram, question,
                                    departmentId);
                            finding.DepartmentId = question.SubTypeDataId;
                            finding.SectionId = question.SectionId;
                            finding.QuestionId = question.Id;
                            finding.AnswerId = question.AnswerId;
                        }
                    }
                    // Throws when the lookup found nothing and creation was not allowed. The catch
                    // below then ends at the permission-denied dialog.
                    finding.AuditProgramEntityId = auditProgram.EntityId;
                } else {
                    finding = AuditManager.getInstance().createNewFinding();
                }
            }

            // The PK lookups can also find nothing; the finding is then created as for the
            // composite lookup, but without setting DepartmentId here.
            if (finding == null) {
                if (isAuditAllowed()) {
                    finding = AuditManager.getInstance().createFindingForQuestion(auditProgram, question,
                            departmentId);
                    finding.QuestionId = question.Id;
                    finding.SectionId = question.SectionId;
                    finding.AnswerId = question.AnswerId;
                }
            }

            // The finding always carries the department in view, whatever it was created with.
            finding.setDepartmentId(departmentId);
            AuditProgramEntity ret = AuditManager.getInstance().getAuditProgramByEntityId(finding.AuditProgramEntityId);
            if (AuditProgramEntity.TYPE_CORPORATE.equals(ret.AuditTypeId)) {
                boolean corporateEditable = allowSectionEdit;
            }
            // Only a readable finding opens. Otherwise, and after any exception above, the code
            // falls through to the permission-denied dialog.
            if (finding.CanRead) {

                if (!finding.Saved || modified) {
                    Toast.makeText(getActivity(),
                            LabelManager.getInstance().getLabel("lblSaved", 9),
                            Toast.LENGTH_SHORT).show();
                }

                AuditFindingDetailFragment frag = new AuditFindingDetailFragment();
                frag.auditFinding = finding;
                controlFired = false;
                // The cached finding-screen entry is removed so the detail screen starts fresh.
                ObjectCache.getInstance().remove("audit_finding_screen");
                if (checkifDeviceIsTablet()) {
                    replaceFragmentWithToolbar(frag, "audit.findings.detail.fragment", true);
                } else {
                    setFragment(frag, "audit.findings.detail.fragment", true);

                }

                // The finding screen now owns the edits, so leaving does not prompt.
                modified = false;
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        new AlertDialog.Builder(getActivity())
                .setMessage(LabelManager.getInstance().getLabel("msgPermissionDenied", 9))
                .show();

    }

    /**
     * Corporate programs and all others are checked against different permission triples.
     */
    private boolean isAuditAllowed() {
        boolean corporate = AuditProgramEntity.TYPE_CORPORATE.equals(auditProgram.AuditTypeId);
        Long moduleId = 11L;
        if (corporate)
            return SecurityProvider.getInstance().hasPermission(267L, moduleId, 267L);
        else
            return SecurityProvider.getInstance().hasPermission(110412L, moduleId, 110412L);
    }

    /**
     * Opens the audit form, first downloading form-based lookups when needed. Only the first
     * acknowledgement detail's form id is checked. A download starts when online and either that
     * form's lookups or the common lookups are missing, then observeCancelSpinner opens the form
     * once the result arrives.
     */
    private void downloadAndNavigate() {
        BaseFragment.isLookUpdaownloadedFinished = false;
        // fetches all acknowledged program details and takes user to program form by
        // default.
        ArrayList list = AuditManager.getInstance()
                .getAcknowledgeDetails(auditProgram.EntityId);
        HttpClient httpClient = HttpClient.getInstance();
        if (list.size() > 0) {
            String formUId = ((AuditAcknowledgeDetailsEntity) list.get(0)).formUid;
            // Grouping is online && ((formUId != null && form lookups missing) || common lookups
            // missing), so offline always opens the form directly.
            if (httpClient.isOnline() && (formUId != null && !getFormBasedLookupsDownloadStatus(formUId)
                    || !getFormBasedLookupsDownloadStatus("commonLookups"))) {
                downloadFormBasedLookups(formUId, false);
                observeCancelSpinner();
            } else {
                navigator.openAuditForm(this);
            }
        } else {
            navigator.openAuditForm(this);
        }
    }

    /**
     * Remembers the question number for the dialog title and asks AuditManager for the note by the
     * question's Id.
     */
    private void selectGuideNoteQuestion(AuditQuestionEntity question) {
        selectedQuestionId = question.QuestionId;
        AuditManager.getInstance().fetchGuideNote(question.Id);
    }

    /**
     * Asks whether to delete the finding tied to a question. "Yes" clears the question's delete
     * flag, refreshes around it and broadcasts "Finding_Retain" with the question's key. "No" only
     * closes the dialog.
     */
    private void confirmDeleteFinding(final AuditQuestionEntity question) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LabelManager labelManager = LabelManager.getInstance();
        final String yes = labelManager.getLabel("lblYes", 9);
        builder.setMessage(LabelManager.getInstance().getLabel("lblDeleteFindingAssociatedConformation", 11));
        builder.setTitle(LabelManager.getInstance().getLabel("lblConfirm", 9));
        builder.setPositiveButton(yes, (dialog, id) -> {
            if (question != null) {
                question.IsQuestionFindingDeleteYN = false;
                refreshQuestions(null, question, false, showSaveDialog, false);
                Intent intent = new Intent("Finding_Retain");
                // A non-zero ProgramQuestionPK is sent as text, otherwise the entity id. With
                // neither, the broadcast carries no extra.
                if (question.ProgramQuestionPK != null && question.ProgramQuestionPK != 0) {
                    intent.putExtra("Finding_Retain", String.valueOf(question.ProgramQuestionPK));
                } else if (question.EntityId != null) {
                    intent.putExtra("Finding_Retain", question.EntityId);
                }
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
            dialog.dismiss();
        });
        builder.setNegativeButton(LabelManager.getInstance().getLabel("lblNo", 9), new FindingDeleteListener(this, question));
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Unloads, within the section, each still-loaded question whose Id matches a given dependent,
     * marks it deleted and modified, queues it, then recurses into its own dependents. Recursion
     * stops because a question is unloaded before descending and unloaded questions no longer
     * match.
     */
    private void removeDependentQuestions(ArrayList<AuditQuestionEntity> questions, AuditSectionEntity section) {

        for (AuditQuestionEntity question : questions) {
            // size is read on each outer pass, but the recursion changes only flags and
            // modifiedQuestions, not this list.
            int size = this.questions.size();
            for (int i = 0; i < size; i++) {
                AuditQuestionEntity q = (AuditQuestionEntity) this.questions.get(i);
                if (belongsToSection(section, q) && q.Id.equals(question.Id) && q.IsQuestionLoad) {
                    q.IsQuestionLoad = false;
                    q.Modified = true;
                    q.IsQuestionDeleteYN = true;
                    modifiedQuestions.add(q);
                    ArrayList<AuditQuestionEntity> dependents = new ArrayList<>();
                    dependents = AuditManager.getInstance().getDependentQuestions(auditProgram.EntityId, q.Id,
                            q.SectionId, q.AnswerId, q.SubTypeDataId);
                    removeDependentQuestions(dependents, section);
                }
            }
        }
    }

    /**
     * The acknowledge item follows isVisible only when the program can be edited; otherwise it is
     * hidden.
     */
    private void updateMenuItemVisibility(Menu menu, boolean isVisible) {

        if (canEdit) {
            setMenuItemVisible(menu, isVisible);
        } else {
            setMenuItemVisible(menu, false);
        }
    }

    /**
     * Editable acknowledgements are never disabled. Otherwise the form is disabled once an
     * acknowledgement has been submitted.
     */
    private boolean isAcknowledgeFormDisabled() {
        boolean submitted = AuditManager.getInstance().isAcknowledgementSubmitted(auditProgram.EntityId);
        AuditProgramEntity program = AuditManager.getInstance().getAuditProgramByEntityId(auditProgram.EntityId);
        String acknowledgeStatus = AuditManager.getInstance().getAcknowledgeStatus(auditProgram.EntityId);
        return AuditManager.getInstance().isAcknowledgementEditable(program.AuditTypeId, acknowledgeStatus).booleanValue()
                ? false : submitted;
    }

    /**
     * The tag is ignored: screens opened from the list return to the audit list, all others pop
     * the back stack.
     */
    @Override
    protected void navigateBack(String tag) {
        if (openedFromList) {
            super.navigateBack("audit.module.list.fragment");
        } else {
            goBackStack();

        }
    }

    /**
     * Shows a non-cancelable notice using the start-date restriction label. A null context shows
     * nothing.
     */
    private void showStartDateRestrictionDialog(AuditProgramEntity program, Context context, String message,
                                                String button) {
        if (context != null) {
            new AlertDialog.Builder(context).setCancelable(false).setTitle(String.format("Mobile Pro"))
                    .setMessage(LabelManager.getInstance().getLabel(
                            "lblAsPerSystemConfigurationYouCannotRespondToQuestionnaireBeforeProgramStartDate", 11))
                    .setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9),
                            AuditModuleDetailFragment::dismissDialog)
                    .show();
        }
    }

    // Lets the finding-delete task of this package rebuild the visible list.
    void rebuildVisibleControls() {
        adapter.rebuildVisibleControls();
    }

    // Lets the finding-delete task of this package refresh the question list.
    static void refreshQuestionControls(AuditModuleDetailFragment fragment, Boolean flag, AuditQuestionEntity question,
                                        Boolean isFollowUpChanged, Boolean showSaveDialog, Boolean refresh) {
        fragment.refreshQuestions(flag, question, isFollowUpChanged, showSaveDialog, refresh);
    }

    /**
     * Rebuilds the question controls for the selected section. flag goes to every question's
     * setModifiedApplicability and to payload5. question is the one whose answer changed, and its
     * dependents are shown or hidden. isFollowUpChanged deletes findings, action items and
     * attachments of hidden dependents. refresh reloads answers from AuditManager first.
     */
    private void refreshQuestions(Boolean flag, AuditQuestionEntity question, Boolean isFollowUpChanged,
                                  Boolean showSaveDialog, Boolean refresh) {
        sectionsLoaded = true;

        // saveFlag forces a reload from storage, plus re-marking of loaded dependents, before
        // anything else.
        if (saveFlag && selectedSectionIndex >= 0 && selectedSectionIndex < sections.size()) {
            currentSectionIndex = selectedSectionIndex;
            AuditSectionEntity currentSection = (AuditSectionEntity) sections.get(currentSectionIndex);
            if (auditProgram != null) {
                questions = AuditManager.getInstance().getQuestionsByAudit(auditProgram.EntityId);
                loadedQuestions = questions;
                markDependentQuestionsLoaded(currentSection);
            }

        }
        {
            // Remove any existing question controls.
            Iterator<Control> it = adapter.getControls().iterator();

            while (it.hasNext()) {
                Control control = (Control) it.next();

                if (control.getId().startsWith("AUDIT_QUESTION_CONTROL") || "DocumentInfo".equals(control.getId())
                        || "DocumentInfoCreatedUpdated".equals(control.getId())) {
                    it.remove();
                }
            }
        }

        // With no valid section only the section control remains, and the adapter is still rebuilt
        // below.
        if (selectedSectionIndex >= 0 && selectedSectionIndex < sections.size()) {
            currentSectionIndex = selectedSectionIndex;
            AuditSectionEntity currentSection = (AuditSectionEntity) sections.get(currentSectionIndex);

            dependentQuestions = new ArrayList<AuditQuestionEntity>();

            // Loaded lazily on the first refresh outside protocol mode. In protocol mode the
            // caller's list is used on every refresh.
            if (questions == null && !isProtocolMode) {

                questions = AuditManager.getInstance().getQuestionsByAudit(auditProgram.EntityId);
                loadedQuestions = questions;

            } else if (isProtocolMode) {

                questions = protocolQuestions;
            }

            if (refresh) {

                questions = AuditManager.getInstance().getQuestionsByAudit(auditProgram.EntityId);
                loadedQuestions = questions;
                markDependentQuestionsLoaded(currentSection);
            }

            // Applied to every question of the audit, not just the selected section. flag may be
            // null.
            for (AuditQuestionEntity q : (ArrayList<AuditQuestionEntity>) this.questions) {

                q.setModifiedApplicability(flag);
            }

            // Dependents of the changed question, as returned by AuditManager for its current
            // answer.
            ArrayList<AuditQuestionEntity> dependents = new ArrayList<>();

            if (question != null) {
                dependents = AuditManager.getInstance().getDependentQuestions(auditProgram.EntityId, question.Id,
                        question.SectionId, question.AnswerId, question.SubTypeDataId);
            }

            for (int i = 0, size = questions.size(); i < size; i++) {
                AuditQuestionEntity q = (AuditQuestionEntity) (questions.get(i));
                // Every question, including those of other sections, takes the current section's
                // applicability.
                q.isExisting = !isNewEntry;

                q.SectionApplicability = (currentSection.SectionApplicability);
                if (belongsToSection(currentSection, q)) {
                    // Questions that are not dependent (IsDependent 0) always show in their own
                    // section.
                    if (q.IsDependent == 0) {
                        q.IsQuestionLoad = true;
                    } else if (question != null && !question.QuestionId.equals(q.QuestionId)) {

                        // A question in the dependents list is shown and queued with Modified
                        // false, so revealing it alone does not mark it edited. A question whose
                        // parent is the changed question but whose ParentAnswerId differs is
                        // hidden: if the parent now has AnswerId 5, a loaded child with
                        // ParentAnswerId 6 is unloaded and marked for deletion.
                        for (AuditQuestionEntity dependent : dependents) {
                            if (q.QuestionId.equals(dependent.QuestionId)) {

                                q.IsQuestionLoad = true;

                                if (!modifiedQuestions.contains(q)) {
                                    q.Modified = false;
                                    modifiedQuestions.add(q);
                                }
                                continue;
                            }
                            if (q.ParentQuestionId.equals(question.Id)
                                    && !q.ParentAnswerId.equals(question.AnswerId)) {
                                if (q.IsQuestionLoad) {
                                    q.IsQuestionLoad = false;
                                    q.Modified = true;
                                    q.IsQuestionDeleteYN = true;
                                    modifiedQuestions.add(q);

                                }
                                // Only an explicit follow-up change removes the hidden child's
                                // finding, action items and attachments from the database and
                                // clears its comments.
                                if (isFollowUpChanged.equals(Boolean.TRUE)) {
                                    DatabaseManager.getInstance().execSql(AuditFindingEntity
                                            .deleteByProgramQuestionPK(q.ProgramQuestionPK));
                                    DatabaseManager.getInstance().execSql(CalendarActionItemEntity
                                            .deleteActionItemBySourceEntityIdStatement(q.ProgramQuestionUid));
                                    DatabaseManager.getInstance()
                                            .execSql(AttachmentEntity.deleteAllAttachmentsbyEntityId(q.EntityId));
                                    q.QuestionComments = null;
                                }
                            }

                        }

                        // Same hiding rule when AuditManager returned no dependents. Here the
                        // child's own descendants are also unloaded recursively.
                        if (dependents.size() == 0 && q.ParentQuestionId.equals(question.Id)
                                && !q.ParentAnswerId.equals(question.AnswerId) && q.IsQuestionLoad) {
                            q.IsQuestionLoad = false;
                            q.Modified = true;
                            q.IsQuestionDeleteYN = true;
                            modifiedQuestions.add(q);
                            if (isFollowUpChanged.equals(Boolean.TRUE)) {
                                DatabaseManager.getInstance().execSql(AuditFindingEntity
                                        .deleteByProgramQuestionPK(q.ProgramQuestionPK));
                                DatabaseManager.getInstance().execSql(CalendarActionItemEntity
                                        .deleteActionItemBySourceEntityIdStatement(q.ProgramQuestionUid));
                                DatabaseManager.getInstance()
                                        .execSql(AttachmentEntity.deleteAllAttachmentsbyEntityId(q.EntityId));
                                q.QuestionComments = null;
                            }
                            ArrayList<AuditQuestionEntity> depQuestions = new ArrayList<>();
                            depQuestions = AuditManager.getInstance().getDependentQuestions(
                                    auditProgram.EntityId, q.Id, q.SectionId, q.AnswerId, q.SubTypeDataId);

                            removeDependentQuestions(depQuestions, currentSection);
                        }

                    }

                    // Protocol mode shows every question of the section, loaded or not.
                    if (q.IsQuestionLoad || isProtocolMode) {
                        Control control = new Control();
                        control.setType(R.layout.audit_question_control);
                        // The suffix and uniqId are the question's index in questions, which ties
                        // each control to that position.
                        control.setId("AUDIT_QUESTION_CONTROL" + ":" + i);
                        control.setHidden(!canRead);
                        // Corporate and site programs take editability from separate permission
                        // checks. Other types keep the control's default.
                        if (auditProgram != null && auditProgram.AuditTypeId.equals(AuditProgramEntity.TYPE_CORPORATE))
                            control.setEditable(SecurityProvider.getInstance().hasPermission(SecureSettings.formCode110389,
                                    11L, SecureSettings.formCode110390));
                        else if (auditProgram != null && AppUtils.objectsEqual(auditProgram.AuditTypeId, AuditProgramEntity.TYPE_SITE))
                            control.setEditable(SecurityProvider.getInstance().hasPermission(SecureSettings.formCodeAliasMid,
                                    11L, SecureSettings.formCodeAliasLast));

                        control.uniqId = i;
                        // The question that triggered this refresh is flagged on its rebuilt
                        // control and keeps its finding-delete choice.
                        if ((question != null && question.QuestionId != null && !question.QuestionId.isEmpty()) && (question.QuestionId.equals(q.QuestionId))) {
                            q.setalreadyHaveDependancy(true);
                            q.IsQuestionFindingDeleteYN = question.IsQuestionFindingDeleteYN;
                        }
                        control.payload = q;
                        if (auditProgram != null) {
                            // The program's action item and finding switches are re-read from
                            // storage for each control, so changes saved elsewhere show up.
                            AuditProgramEntity audit = AuditManager.getInstance().getAuditProgramByEntityId(auditProgram.EntityId);
                            if (audit != null) {
                                auditProgram.ActionItemsYN = audit.ActionItemsYN;
                                auditProgram.FindingsYN = audit.FindingsYN;
                            }
                            control.payload3 = auditProgram;
                        }
                        // payload5 is left unset for a null flag, which onControlChanged treats as
                        // non-Boolean.
                        if (flag != null)
                            control.payload5 = flag;
                        if (isProtocolMode) {
                            control.payload2 = getProtocolMode();

                        }

                        control.payload4 = currentSection.SectionApplicability;
                        Boolean isQuestionResonded = q.IsResponded;

                        if (isQuestionResonded != null) {
                            isQuestionResonded.booleanValue();
                        }
                        // Only dependent questions (IsDependent 1) carry payload6, and only while
                        // showSaveDialog is true.
                        if (showSaveDialog && q.IsDependent == 1) {
                            control.payload6 = true;
                        } else {
                            control.payload6 = false;
                        }
                        adapter.getControls().add(control);
                    }
                }

            }
            // Tells the section control which index is now selected.
            Intent intent = new Intent("AUDIT_SECTION_CONTROL");
            intent.putExtra("AUDIT_SECTION_CONTROL_ID", String.valueOf(selectedSectionIndex));

            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
        // Posted so the rebuild runs after the current edits and broadcasts. It restores the
        // scroll position saved in onPause and gives MainActivity the same questions list that
        // saveAllSections later reads back.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.rebuildVisibleControls();
                if (recyclerState != null) {
                    recyclerView.getLayoutManager().onRestoreInstanceState(recyclerState);

                }

                MainActivity act = (MainActivity) getActivity();

                act.setDapList(questions);

            }
        });

    }

    /**
     * With a department set, a question must match both the section's id and its SubTypeDataId;
     * without one, the section id alone decides.
     */
    private boolean belongsToSection(AuditSectionEntity section, AuditQuestionEntity question) {
        if (departmentId != null) {

            return AppUtils.objectsEqual(question.SectionId, section.Id)
                    && AppUtils.objectsEqual(question.SubTypeDataId, section.SubTypeDataId);
        } else {
            return AppUtils.objectsEqual(question.SectionId, section.Id);
        }
    }

    /**
     * True when the section is flagged Modified, when MainActivity still holds a capa list, or
     * when the section is applicable and one of its questions has a non-zero answer that is not
     * yet responded.
     */
    private boolean hasModifications(AuditSectionEntity section) {
        boolean result = false;
        if (section != null) {
            result = section.Modified;
        }
        MainActivity act = (MainActivity) getActivity();
        if (act.getCapaList() != null) {
            result = true;
        }
        if (questions != null) {
            if (questions.size() > 0) {
                for (int i = 0; i < questions.size(); i++) {
                    AuditQuestionEntity dependent = ((AuditQuestionEntity) questions.get(i));
                    if (belongsToSection(section, dependent)) {
                        if (section != null) {
                            if (section.SectionApplicability) {
                                if (dependent != null)
                                    if (dependent.AnswerId != null && dependent.AnswerId != 0 && !dependent.IsResponded)
                                        result = true;
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Shows the guide note in a dialog whose WebView takes half the screen height, titled with
     * selectedQuestionId. Text equal to "null" shows an empty body; otherwise the first and last
     * characters are dropped and literal \t, \r and backslashes removed.
     */
    private void showGuideNotesDialog(String guideNote) {
        AlertDialog.Builder myDialog = new AlertDialog.Builder(getActivity());
        View myView = getActivity().getLayoutInflater().inflate(R.layout.dialog_guide_notes, null);
        myDialog.setView(myView);
        myView.setContentDescription("Guide Notes");
        TextView title = (TextView) myView.findViewById(R.id.guide_notes_title);
        title.setTypeface(regularType);
        TextView close = (TextView) myView.findViewById(R.id.guide_notes_close);
        close.setTypeface(regularType);
        WebView webView = (WebView) myView.findViewById(R.id.guide_notes_web_view);
        LinearLayout body = (LinearLayout) myView.findViewById(R.id.guide_notes_body);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager) getView().getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(displaymetrics);
        // Half the display height: a 1920-pixel-tall screen gives a 960-pixel WebView.
        float height = displaymetrics.heightPixels;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.height = (int) (height * 0.5F);
        webView.setLayoutParams(params);
        ImageView icon = (ImageView) myView.findViewById(R.id.guide_notes_icon);
        icon.setImageResource(R.drawable.ic_guide_note);
        icon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.guide_note_icon_tint));
        title.setText(LabelManager.getInstance().getLabel("lblGuideNotesFor", 11) + " " + selectedQuestionId);
        close.setText(LabelManager.getInstance().getLabel("lblClose", 9));
        // The note arrives wrapped in quotes and with escape sequences, which are stripped here.
        webView.loadDataWithBaseURL(null,
                "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/gilroy-regular.otf\")}body{font-family: MyFont;color: #000000}</style></head><body>"
                + (!guideNote.equalsIgnoreCase("null") ? guideNote.substring(1, guideNote.length() - 1).replaceAll("\\\\t|\\\\r|\\\\", "") : "")
                + "</body></html>", "text/html;charset=UTF-8", "utf-8", null);
        // Settings applied after loading; with JavaScript off and mixed content refused, the note
        // renders as static HTML.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearCache(true);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // Links tapped inside the note load in the same WebView instead of another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        final AlertDialog dialog = myDialog.create();
        dialog.show();
        // The rounded background is applied to the window once the dialog is showing.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.alert_background2);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows the program's people and shift details. Each name list is deduplicated with a HashSet,
     * sorted case-insensitively and joined with ", ", or shown as "-" when empty: ["bob", "Amy",
     * "bob"] becomes "Amy, bob". Rows whose data or setting is absent are hidden.
     */
    private void showAdditionalInfoDialog() {
        AlertDialog.Builder myDialog = new AlertDialog.Builder(getActivity());
        LayoutInflater myInflater = getActivity().getLayoutInflater();
        View myView = myInflater.inflate(R.layout.audit_questions_additionalinfo_dialog, null);
        myDialog.setView(myView);
        myView.setContentDescription("Additional Info");
        LinearLayout additionalInfoDialog = myView.findViewById(R.id.additional_info);
        LinearLayout additionalInfoDialog_body = myView.findViewById(R.id.additional_info_body);
        LinearLayout leadAuditor = myView.findViewById(R.id.lead_auditor_ll);
        LinearLayout teamMember = myView.findViewById(R.id.team_member_ll);
        LinearLayout contractor = myView.findViewById(R.id.contractor_ll);
        LinearLayout responsiblePerson = myView.findViewById(R.id.responsible_person_ll);
        LinearLayout emp = myView.findViewById(R.id.emp_ll);
        LinearLayout workShift = myView.findViewById(R.id.work_shift_ll);
        TextView blAuditDepartment = myView.findViewById(R.id.lblLeadAuditor);
        blAuditDepartment.setTypeface(regularType);
        TextView auditDepartmentName = myView.findViewById(R.id.tvLeadAuditor);
        auditDepartmentName.setTypeface(boldType);
        TextView contactResponsinblePerson = myView.findViewById(R.id.lblResponsiblePerson);
        contactResponsinblePerson.setTypeface(regularType);
        TextView responsiblePersonDepartmnet = myView.findViewById(R.id.tvResponsiblePerson);
        responsiblePersonDepartmnet.setTypeface(boldType);
        TextView employeesInvolved = myView.findViewById(R.id.lblEmployeesInvolved);
        employeesInvolved.setTypeface(regularType);
        TextView employeesValue = myView.findViewById(R.id.tvEmployeesInvolved);
        employeesValue.setTypeface(boldType);
        TextView teamMemberName = myView.findViewById(R.id.lblAuditTeamMembers);
        teamMemberName.setTypeface(regularType);
        TextView teamMemberValue = myView.findViewById(R.id.tvAuditTeamMembers);
        teamMemberValue.setTypeface(boldType);
        TextView contractorsInvolved = myView.findViewById(R.id.lblContractorsInvolved);
        contractorsInvolved.setTypeface(regularType);
        TextView contractorsValues = myView.findViewById(R.id.tvContractorsInvolved);
        contractorsValues.setTypeface(boldType);
        TextView btnOk = myView.findViewById(R.id.btnOk);
        btnOk.setTypeface(regularType);
        TextView lblWorkShiftTitle = myView.findViewById(R.id.lblWorkShift);
        lblWorkShiftTitle.setTypeface(regularType);
        TextView tvWorkShift = myView.findViewById(R.id.tvWorkShift);
        tvWorkShift.setTypeface(boldType);
        ImageView closeImg = myView.findViewById(R.id.iv_close);
        closeImg.setImageResource(R.drawable.ico_cross);

        LabelManager labelManager = LabelManager.getInstance();
        blAuditDepartment.setText(labelManager.getLabel("lblLeadAuditor", 11) + ": ");

        // Without a program entity id the lead auditor row is hidden altogether.
        if (auditProgram.EntityId != null) {
            ArrayList<AuditLeadAuditorsEntity> leadAuditor_DbRecords = AuditManager.getInstance()
                    .getLeadAuditors(auditProgram.EntityId);
            ArrayList<String> leadAuditorNames = new ArrayList<String>();

            for (AuditLeadAuditorsEntity leadAuditor_Object : leadAuditor_DbRecords) {
                leadAuditorNames.add(leadAuditor_Object.Description);
            }
            // The HashSet removes exact duplicates; the sort then fixes the order, since the set's
            // order is arbitrary.
            Set<String> hs = new HashSet<>();
            hs.addAll(leadAuditorNames);
            leadAuditorNames.clear();
            leadAuditorNames.addAll(hs);
            Collections.sort(leadAuditorNames, String.CASE_INSENSITIVE_ORDER);
            if (leadAuditorNames.size() > 0) {
                StringBuilder leadAuditorString = new StringBuilder();
                for (int leadAuditorsNameIndex = 0; leadAuditorsNameIndex < leadAuditorNames
                        .size(); leadAuditorsNameIndex++) {
                    leadAuditorString.append(leadAuditorNames.get(leadAuditorsNameIndex));
                    if (leadAuditorsNameIndex < (leadAuditorNames.size() - 1))
                        leadAuditorString.append(", ");
                }
                auditDepartmentName.setText(leadAuditorString.toString());
            } else {
                auditDepartmentName.setText("-");
            }

        } else {
            leadAuditor.setVisibility(View.GONE);
        }

        teamMemberName.setText(LabelManager.getInstance().getLabel("lblAuditTeamMember", 11) + ": ");

        if (auditProgram.EntityId != null) {
            ArrayList<AuditTeamMemberEntity> auditTeamMember_Records = AuditManager.getInstance()
                    .getTeamMembersByProgramType(auditProgram.EntityId);
            ArrayList<String> teamMemberNames = new ArrayList();

            for (AuditTeamMemberEntity entity : auditTeamMember_Records) {
                teamMemberNames.add(entity.Description);
            }
            Set<String> hs = new HashSet<>();
            hs.addAll(teamMemberNames);
            teamMemberNames.clear();
            teamMemberNames.addAll(hs);
            Collections.sort(teamMemberNames, String.CASE_INSENSITIVE_ORDER);
            if (teamMemberNames.size() > 0) {
                StringBuilder strTeamMemberNameString = new StringBuilder();
                for (int teamMemberNameIndex = 0; teamMemberNameIndex < teamMemberNames
                        .size(); teamMemberNameIndex++) {
                    strTeamMemberNameString.append(teamMemberNames.get(teamMemberNameIndex));
                    if (teamMemberNameIndex < (teamMemberNames.size() - 1))
                        strTeamMemberNameString.append(", ");
                }
                teamMemberValue.setText(strTeamMemberNameString.toString());
            } else {
                teamMemberValue.setText("-");
            }
        } else {
            teamMember.setVisibility(View.GONE);
        }

        String strContactResponsinblePerson = ModuleSyncManager.getInstance().getString("ShowAuditResponsiblePerson", 11L);
        // Responsible persons appear only for AuditTypeId 1001 with the ShowAuditResponsiblePerson
        // setting equal to "YES", ignoring case.
        if (auditProgram.AuditTypeId != null && auditProgram.AuditTypeId == 1001
                && strContactResponsinblePerson != null && strContactResponsinblePerson.equalsIgnoreCase("YES")) {
            contactResponsinblePerson.setText(LabelManager.getInstance().getLabel("lblContactResponsiblePersons", 11) + ": ");

            if (auditProgram.EntityId != null) {
                ArrayList<AuditResponsiblePersonsEntity> auditResponsiblePerson_Records = AuditManager.getInstance()
                        .getResponsiblePersons(auditProgram.EntityId);
                ArrayList<String> responsinblePersonNames = new ArrayList();
                for (AuditResponsiblePersonsEntity responsibleEntity : auditResponsiblePerson_Records) {
                    responsinblePersonNames.add(responsibleEntity.Description);
                }

                Set<String> hs = new HashSet<>();
                hs.addAll(responsinblePersonNames);
                responsinblePersonNames.clear();
                responsinblePersonNames.addAll(hs);
                Collections.sort(responsinblePersonNames, String.CASE_INSENSITIVE_ORDER);
                if (responsinblePersonNames.size() > 0) {

                    StringBuilder responsiblePersonString = new StringBuilder();
                    for (int responsinblePersonIndex = 0; responsinblePersonIndex < responsinblePersonNames
                            .size(); responsinblePersonIndex++) {
                        responsiblePersonString.append(responsinblePersonNames.get(responsinblePersonIndex));
                        if (responsinblePersonIndex < (responsinblePersonNames.size() - 1))
                            responsiblePersonString.append(", ");
                    }
                    responsiblePersonDepartmnet.setText(responsiblePersonString.toString());
                } else {
                    responsiblePersonDepartmnet.setText("-");
                }
            }

        } else {
            responsiblePerson.setVisibility(View.GONE);
        }

        // show this audit field
        String whoIsThisFor = ModuleSyncManager.getInstance().getString("ShowWhoIsThisAuditFor", 11L);
        String contractorInvolved = ModuleSyncManager.getInstance().getString("ShowContractorsInvolved", 11L);

        // Both rows start hidden and are shown only by the branches below.
        emp.setVisibility(View.GONE);
        contractor.setVisibility(View.GONE);
        // Only programs with SubTypeDataId 1000 show these rows, and only when one of the two
        // settings enables them.
        if (auditProgram.SubTypeDataId != null
                && auditProgram.SubTypeDataId == 1000L && (whoIsThisFor != null
                && whoIsThisFor.equalsIgnoreCase("0") == false || (contractorInvolved != null
                && contractorInvolved.equalsIgnoreCase("YES")))) {
            // Employees show for AuditforOptions 1 with setting "1" or "2"; contractors for
            // AuditforOptions 2 with setting "1" or "3".
            if (auditProgram.EntityId != null && whoIsThisFor != null && whoIsThisFor.equalsIgnoreCase("0") == false) {
                if (auditProgram.AuditforOptions != null && auditProgram.AuditforOptions == 1
                        && (whoIsThisFor.equalsIgnoreCase("1") || whoIsThisFor.equalsIgnoreCase("2"))) {
                    // show employees involved
                    emp.setVisibility(View.VISIBLE);
                    employeesInvolved.setText(
                            LabelManager.getInstance().getLabel("lblEmployeesInvolved", 11) + ": ");

                    ArrayList<AuditAdditionalEmployees> additionalEmployees_Records = AuditManager.getInstance()
                            .getAdditionalEmployeesByProgramTypeId(auditProgram.EntityId);
                    ArrayList<String> employees = new ArrayList();

                    for (AuditAdditionalEmployees entity : additionalEmployees_Records) {
                        employees.add(entity.Description);
                    }
                    Set<String> hs = new HashSet<>();
                    hs.addAll(employees);
                    employees.clear();
                    employees.addAll(hs);
                    Collections.sort(employees, String.CASE_INSENSITIVE_ORDER);
                    if (employees.size() > 0) {
                        StringBuilder strEmployees = new StringBuilder();
                        for (int employeesIndex = 0; employeesIndex < employees.size(); employeesIndex++) {

                            strEmployees.append(employees.get(employeesIndex));
                            if (employeesIndex < (employees.size() - 1))
                                strEmployees.append(", ");
                        }

                        employeesValue.setText(strEmployees.toString());
                    } else {
                        employeesValue.setText("-");
                    }
                }
                // show contractor
                if (auditProgram.AuditforOptions != null && auditProgram.AuditforOptions == 2
                        && (whoIsThisFor.equalsIgnoreCase("1") || whoIsThisFor.equalsIgnoreCase("3"))) {
                    contractor.setVisibility(View.VISIBLE);
                    contractorsInvolved.setText(
                            LabelManager.getInstance().getLabel("lblContractorsInvolved", 11) + ": ");

                    ArrayList<AuditContractors> additionalContractor_DbRecords = AuditManager.getInstance()
                            .getContractorsByProgramTypeId(auditProgram.EntityId);
                    ArrayList<String> contractors = new ArrayList();

                    for (AuditContractors entity : additionalContractor_DbRecords) {
                        contractors.add(entity.Description);
                    }
                    Set<String> hs = new HashSet<>();
                    hs.addAll(contractors);
                    contractors.clear();
                    contractors.addAll(hs);

                    Collections.sort(contractors, String.CASE_INSENSITIVE_ORDER);
                    if (contractors.size() > 0) {
                        StringBuilder strContractors = new StringBuilder();
                        for (int contractorIndex = 0; contractorIndex < contractors
                                .size(); contractorIndex++) {
                            strContractors.append(contractors.get(contractorIndex));
                            if (contractorIndex < (contractors.size() - 1))
                                strContractors.append(", ");
                        }

                        contractorsValues.setText(strContractors.toString());
                    } else {
                        contractorsValues.setText("-");
                    }

                }
            } else if (contractorInvolved != null && contractorInvolved.equalsIgnoreCase("YES")) {
                // show the Contactor
                contractor.setVisibility(View.VISIBLE);
                contractorsInvolved.setText(
                        LabelManager.getInstance().getLabel("lblContractorsInvolved", 11) + ": ");
                ArrayList<AuditContractors> additionalContractor_DbRecords = AuditManager.getInstance()
                        .getContractorsByProgramTypeId(auditProgram.EntityId);
                ArrayList<String> contractors = new ArrayList();

                for (AuditContractors entity : additionalContractor_DbRecords) {
                    contractors.add(entity.Description);
                }
                Set<String> hs = new HashSet<>();
                hs.addAll(contractors);
                contractors.clear();
                contractors.addAll(hs);

                Collections.sort(contractors, String.CASE_INSENSITIVE_ORDER);
                if (contractors.size() > 0) {
                    StringBuilder strContractors = new StringBuilder();
                    for (int contractorIndex = 0; contractorIndex < contractors.size(); contractorIndex++) {
                        strContractors.append(contractors.get(contractorIndex));
                        if (contractorIndex < (contractors.size() - 1))
                            strContractors.append(", ");
                    }
                    contractorsValues.setText(strContractors.toString());
                } else {
                    contractorsValues.setText("-");
                }
            }
        }

        // work shift
        boolean isWorkShift_Visible = ModuleSyncManager.getInstance().getBoolean("ShowWorkShift", 11L, false);

        if ((auditProgram != null && auditProgram.WorkShiftId != null && auditProgram.SubTypeDataId != null
                && auditProgram.SubTypeDataId == 1000L) && isWorkShift_Visible == true) {
            workShift.setVisibility(View.VISIBLE);
            String lookUpDescription = AuditManager.getInstance().getLookupDescription(
                    String.valueOf(auditProgram.WorkShiftId),
                    String.valueOf(FoundationLookUpEntity.Companion.getLOOKUP_WORK_SHIFT_TYPES()));
            lblWorkShiftTitle.setText(LabelManager.getInstance().getLabel("lblWorkShift", 11) + ": ");
            // An empty or missing lookup description shows "-".
            if (lookUpDescription != null && lookUpDescription.equalsIgnoreCase("") == false)
                tvWorkShift.setText(lookUpDescription);
            else
                tvWorkShift.setText("-");
        } else {
            workShift.setVisibility(View.GONE);
        }
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager) getView().getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(displaymetrics);

        float height = displaymetrics.heightPixels;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // The body is capped at half the display height, as in the guide-note dialog.
        params.height = (int) (height * 0.5F);

        additionalInfoDialog_body.setLayoutParams(params);

        final AlertDialog dialog = myDialog.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.alert_background2);

        btnOk.setText(LabelManager.getInstance().getLabel("lblClose", 9));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sets the status area for the current section through a new AuditSection built on the
     * application context. The first argument of configureStatus is false only when answers are
     * incomplete and isCaFirstStatus holds for the relevant status. Protocol mode hides the
     * status; with no sections nothing happens.
     */
    private void loadSectionStatus() {
        AuditSection sec = new AuditSection(AppContextHolder.getInstance().getContext());
        if (isProtocolMode) {
            sec.hideProgramStatus();
            return;
        }
        AuditSectionEntity currentSection = null;
        if (sections.isEmpty()) {
            return;
        }
        // A section with SubTypeDataId 0 is program-level and uses the program's status. Any other
        // section uses the first status lookup for its department.
        if (auditProgram != null && ((AuditSectionEntity) sections.get(currentSectionIndex)).SubTypeDataId.longValue() == 0L) {
            currentSection = (AuditSectionEntity) sections.get(currentSectionIndex);
            if (AuditManager.getInstance().isProgramFullyAnswered(auditProgram)) {
                sec.configureStatus(true, auditProgram, currentSection.SubTypeDataId);

            } else {
                if (AuditManager.getInstance().isCaFirstStatus(auditProgram.ProgramStatusId))
                    sec.configureStatus(false, auditProgram, currentSection.SubTypeDataId);
                else
                    sec.configureStatus(true, auditProgram, currentSection.SubTypeDataId);
            }
        } else if (auditProgram != null) {
            currentSection = (AuditSectionEntity) sections.get(currentSectionIndex);
            ArrayList<AuditStatusLookupsEntity> auditStatusLookups = AuditManager.getInstance().getStatusLookups(
                    auditProgram.EntityId, currentSection.SubTypeDataId);

            if (AuditManager.getInstance().isSubTypeFullyAnswered(auditProgram,
                    currentSection.SubTypeDataId)) {
                sec.configureStatus(true, auditProgram, currentSection.SubTypeDataId);

            } else if (auditStatusLookups != null && !auditStatusLookups.isEmpty()
                    && AuditManager.getInstance().isCaFirstStatus(auditStatusLookups.get(0).StatusId)) {
                sec.configureStatus(false, auditProgram, currentSection.SubTypeDataId);

            } else {
                sec.configureStatus(true, auditProgram, currentSection.SubTypeDataId);
            }
        }
    }


    /**
     * Sets IsQuestionLoad from stored answers for questions of the current section and department.
     * Matching non-dependent entries always load. A dependent loads when its parent is loaded,
     * responded, with a non-zero AnswerId equal to the dependent's ParentAnswerId, in the same
     * section and department.
     */
    private void markDependentQuestionsLoaded(AuditSectionEntity currentSection) {
        for (AuditQuestionEntity question : (ArrayList<AuditQuestionEntity>) loadedQuestions) {
            if (AppUtils.objectsEqual(currentSection.SubTypeDataId, question.SubTypeDataId)
                    && AppUtils.objectsEqual(currentSection.Id, question.SectionId)) {
                // Load dependent questions and deselect not applicable
                for (AuditQuestionEntity p : (ArrayList<AuditQuestionEntity>) questions) {
                    // Non-dependent entries match by question number and never go through the
                    // parent checks below.
                    if (p != null && p.IsDependent == 0) {
                        if (p.QuestionId != null && p.QuestionId.equals(question.QuestionId)) {

                            p.IsQuestionLoad = true;
                        }
                        continue;
                    }
                    if (!AppUtils.objectsEqual(question.Id, p.ParentQuestionId)) {
                        continue;
                    }
                    if (!AppUtils.objectsEqual(question.SectionId, p.SectionId)) {
                        continue;
                    }
                    if (AppUtils.objectsEqual(question.AnswerId, p.ParentAnswerId) && question.IsResponded
                            && question.AnswerId != 0) {
                        if (AppUtils.objectsEqual(currentSection.SubTypeDataId, p.SubTypeDataId)) {
                            // The parent's load flag is read when the parent is visited, so a
                            // chain loads in one pass only if each parent comes before its child
                            // in list order.
                            if (question.IsQuestionLoad) {
                                p.IsQuestionLoad = true;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads sections from AuditManager, or from protocolSections in protocol mode, and creates the
     * section control once. If no sections are found, the program is fetched again by Id; the
     * assignment inside the condition replaces auditProgram in every such case, and sections are
     * reloaded only when its EntityId differs.
     */
    private void loadSections() {
        if (!isProtocolMode) {
            sections = AuditManager.getInstance().getSectionsByAudit(auditProgram.EntityId);
            if (sections.isEmpty() && !isProtocolMode && !auditProgram.EntityId.equals(
                    (auditProgram = AuditManager.getInstance().getAuditProgramByIdWithFilter(auditProgram.Id)).EntityId)) {
                sections = AuditManager.getInstance().getSectionsByAudit(auditProgram.EntityId);
            }
        } else {
            sections = protocolSections;
        }

        Control control = adapter.findControlById("AUDIT_SECTION_CONTROL");

        // The control is created only on the first call; later calls change only the sections
        // field.
        if (control == null) {
            control = new Control();
            control.setType(R.layout.audit_section_control);
            control.setId("AUDIT_SECTION_CONTROL");
            control.payload = sections;
            if (!isProtocolMode) {
                control.payload2 = auditProgram;
                control.payload4 = AuditManager.getInstance().getSubTypeDataList(auditProgram.EntityId);

            } else {
                if (isTemplateMode) {
                    control.payload2 = auditProgram;
                    control.payload4 = AuditManager.getInstance().getSubTypeDataList(auditProgram.EntityId);
                } else {
                    control.payload2 = getProtocolMode();
                }
            }
            // Outside template mode the status comes from the program when it has no subtype data,
            // using subtype 0, or else from the first subtype's first status lookup. An empty
            // lookup list leaves the status unset.
            if (auditProgram != null) {
                if (!isTemplateMode) {
                    if (AuditManager.getInstance().getSubTypeDataList(auditProgram.EntityId).isEmpty()) {
                        control.auditStatusPayload = AuditManager.getInstance().getNextStatusLookups(auditProgram.EntityId,
                                auditProgram.ProgramStatusId, 0L);
                        control.currentStatus = AuditManager.getInstance().getStatusDescription(auditProgram.EntityId,
                                auditProgram.ProgramStatusId, 0L);
                        // A shared AuditManager flag that records whether the program's current
                        // status is the last one.
                        AuditManager.getInstance().disabled = AuditManager.getInstance()
                                .isCaLastStatus(auditProgram.ProgramStatusId);
                        adapter.updateAuditStatus(auditProgram.EntityId, 0L);
                    } else {
                        ArrayList<AuditStatusLookupsEntity> auditStatusLookups = AuditManager.getInstance()
                                .getStatusLookups(auditProgram.EntityId, ((SubTypeDataEntity) AuditManager.getInstance()
                                        .getSubTypeDataList(auditProgram.EntityId).get(0)).SubTypeDataId);
                        if (!auditStatusLookups.isEmpty()) {
                            control.auditStatusPayload = AuditManager.getInstance().getNextStatusLookups(
                                    auditProgram.EntityId, auditStatusLookups.get(0).StatusId,
                                    auditStatusLookups.get(0).SubTypeValueId);
                            control.currentStatus = auditStatusLookups.get(0).Description;
                            AuditManager.getInstance().disabled = AuditManager.getInstance()
                                    .isCaLastStatus(auditStatusLookups.get(0).StatusId);
                            adapter.updateAuditStatus(auditProgram.EntityId,
                                    auditStatusLookups.get(0).SubTypeValueId);
                        }
                    }

                }
            }
            adapter.rebuildVisibleControls();
        }
    }

    /**
     * Opens the action items of one question. Unsaved edits are saved first and a failed save
     * stays here. The query matches the question's key and, when a finding exists for it, also
     * that finding's entity id.
     */
    private void openActionItemList(AuditQuestionEntity question) {
        if (!canEdit)
            return;
        if (modified) {
            boolean success = saveAuditData(true, question, SecureSettings.getInstance().getConfigValue("auth_token"));
            if (!success) {
                return;
            }
            modifiedQuestions.clear();
        }
        // Build a CAPA query.
        ActionItemQuery query = new ActionItemQuery();
        query.setSourceId(AppUtils.nullSafeLong(question.ProgramQuestionPK));
        // A ProgramQuestionPK of 0 marks a question known only by entity id, so the entity id is
        // added as a second source key.
        if (question.ProgramQuestionPK != null && AppUtils.objectsEqual(question.ProgramQuestionPK, 0L)) {
            query.setSourceEntityId(question.EntityId);

        }
        if (AuditManager.getInstance().countFindingsForQuestion(question.ProgramQuestionPK, question.EntityId) > 0L) {
            BaseEntity auditFindingFor = AuditManager.getInstance().getFindingForQuestionByEntity(question);
            if (auditFindingFor != null) {
                // With finding id F123 the suffix is "  or  SourceEntityId = 'F123'", with the
                // doubled spaces that come from nesting the two format strings.
                String orFindingsSuffix = String.format(" %s %s", " or",
                        String.format(" %s = %s", "SourceEntityId", "'" + auditFindingFor.EntityId + "'"));
                query.setSuffixClause(orFindingsSuffix);
            }
        }
        query.setSourceType(2L);
        query.setDepartmentId(departmentId);

        // Edits were either saved above or absent, so leaving does not prompt.
        modified = false;
        ActionItemsFragment frag = new ActionItemsFragment();
        frag.sourceFindingUid = auditProgram.EntityId;

        if (question.ProgramQuestionUid != null) {
            frag.sourceUid = question.ProgramQuestionUid;
        } else {
            frag.sourceUid = question.EntityId;
        }
        frag.sourceTitle = question.QuestionTitle; // question title instead of audit title
        frag.sourceTypeId = 2L;
        frag.readOnly = false;
        frag.sourceModule = ActionItemForm.corpAuditModule;
        frag.programUid = auditProgram.EntityId;
        frag.editableFlag = auditProgram.ActionItemVerify;
        ActionItemFilter filter = new ActionItemFilter();
        filter.setSourceId(question.QuestionId);
        // The filter uses the program question uid when present, otherwise the entity id, like
        // sourceUid above.
        filter.setSourceUid(question.ProgramQuestionUid == null ? question.EntityId : question.ProgramQuestionUid);
        BaseEntity findingEntity = AuditManager.getInstance().getFindingForQuestionByEntity(question);
        if (findingEntity != null) {
            filter.setSecondarySourceUid(findingEntity.EntityId);
        }
        // The owner description value carries the section id as text.
        filter.setOwnerDescriptionValue(String.valueOf(question.SectionId));
        filter.setModuleId(11L);
        filter.setSubTypeDataId(departmentId);
        frag.setFilter(filter);
        frag.moduleId = 11L;
        frag.createNew = false;

        AuditProgramEntity ret = AuditProgramEntity.getByItem(auditProgram.EntityId);

        if (ret != null)
            frag.auditInternalId = ret.AuditInternalId;
        frag.programName = auditProgram.AuditTitle;

        if (question.ProgramQuestionPK != null && question.ProgramQuestionPK == 0) {
            frag.questionId = question.Id;
            frag.sectionId = question.SectionId;
        }
        if (auditProgram.AuditTypeId != null) {
            frag.setProgramTypeId(auditProgram.AuditTypeId);
        }
        frag.setSubTypeId(question.SubTypeId);
        frag.setSubTypeDataId(question.SubTypeDataId);
        frag.questionId = question.Id;
        frag.sectionId = question.SectionId;
        frag.enableBackArrow = true;
        frag.sourceIdUi = question.QuestionId; // question number

        if (checkifDeviceIsTablet()) {
            frag.showBackArrow = true;
            replaceFragmentWithToolbar(frag, "audit.action.item.list.fragment", true);

        } else {
            replaceFragment(frag, "audit.action.item.list.fragment", true);

        }

    }

    /**
     * Broadcasts the toolbar title with the bottom bar off. Protocol and template screens use
     * auditProgramTitle; otherwise the program title, or "" without a program.
     */
    private void updateTitleBar() {
        Intent intent = new Intent("com.quarivo.mainactivity.updatetoolbar");
        String title = auditProgram != null ? auditProgram.AuditTitle : "";
        if (isProtocolMode || isTemplateMode)
            title = auditProgramTitle;
        intent.putExtra("bottom_bar", false);
        intent.putExtra("key_title", title);
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
    }

    /**
     * Errors from hiding the keyboard are ignored so view creation carries on.
     */
    private void hideKeyboard() {
        try {
            hideSoftKeyboard();
        } catch (Exception e) {
        }
    }

    /**
     * Long toast with a custom layout, placed 100 pixels below the top of the screen.
     */
    public void showToast(String message) {
        Toast toast = new Toast(getActivity());
        View layout = getLayoutInflater().inflate(R.layout.custom_toast, null);
        ((LinearLayout) layout.findViewById(R.id.toast_container))
                .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.toast_background));
        ((TextView) layout.findViewById(R.id.toastText)).setText(message);
        toast.setView(layout);
        toast.setGravity(Gravity.TOP, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Opens the acknowledgement form as a FormDataFragment filled with this program's id and
     * title, the given lists and form uid. It is marked disabled when isAcknowledgeFormDisabled
     * holds.
     */
    public void openAcknowledgementForm(boolean isCompleteFormClick, String typeString, List employeeList,
                                        List leadAuditorList, String auditAcknowladgeFormUID) {
        BaseFragment fragment = new FormDataFragment("primary");
        fragment.isCompleteFormClick = isCompleteFormClick;
        fragment.navigatedFromAuditScreen = true;
        fragment.typeString = typeString;
        fragment.auditProgramEntity = auditProgram.EntityId;
        fragment.employeeList = employeeList;
        fragment.LeadAuditorList = leadAuditorList;
        fragment.auditProgramTitle = auditProgram.AuditTitle;
        fragment.auditAcknowladgeFormUID = auditAcknowladgeFormUID;
        fragment.disableauditAcknowladgeForm = isAcknowledgeFormDisabled();
        if (checkifDeviceIsTablet()) {
            replaceFragmentWithToolbar(fragment, "capa.item.summary.detail.fragment", true);
        } else {
            replaceFragment(fragment, "capa.item.summary.detail.fragment", true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Protocol screens get a menu only in template mode.
        if (!isProtocolMode) {
            inflater.inflate(R.menu.menu_audit_module_detail, menu);
            ControlTranslator.translateMenu(menu);
        } else if (isTemplateMode) {
            inflater.inflate(R.menu.menu_audit_module_detail, menu);
            ControlTranslator.translateMenu(menu);
        }
    }

    /**
     * Home asks about unsaved changes when modified and no question action is pending; otherwise
     * it goes back and drops the cached department. Other unknown items also drop the cached
     * department and go to the superclass. Every item handled here returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_additional_info) {
            showAdditionalInfoDialog();
        } else if (itemId == R.id.save) {
            saveAudit();
        } else if (itemId == R.id.action_findings) {
            openFindingsList();
        } else if (itemId == R.id.action_action_items) {
            openCapaList();
        } else if (itemId == R.id.action_acknowledge) {
            saveFlag = false;
            showSaveDialog = false;
            refreshLookups();
        } else {
            if (itemId != android.R.id.home) {
                ObjectCache.getInstance().remove("departmentId");
                return super.onOptionsItemSelected(item);
            }
            if (modified && !Boolean.TRUE.equals(questionPending)) {
                if (PmapApplication.getSharedInstance().isTablet(getActivity())) {
                    // Tells the cancel flow it started from the tablet audit screen.
                    LandingScreen_Action_Perform = "Audit_tablet";
                }
                checkCancel();
            } else {
                navigateBack(null);
                ObjectCache.getInstance().remove("departmentId");
            }
            // After home handling the flag is always true, whichever branch ran.
            modified = true;
        }
        return true;
    }

    /**
     * Unregisters all seven receivers and stops onCreateView from rebuilding the view. The scroll
     * position is saved for the next refreshQuestions.
     */
    @Override
    public void onPause() {
        super.onPause();
        isViewActive = false;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(questionReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(guideNoteReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(connectivityReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(syncReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(sectionSavedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(sectionReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(sectionDetailsReceiver);
        recyclerState = recyclerView.getLayoutManager().onSaveInstanceState();
    }

    /**
     * Save shows unless (current section saved and not modified), or editing is not allowed, or
     * protocol mode is on. The screen's modified flag is replaced by the section's own. For
     * example a complete section with Modified false hides save and resets modified to false.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        ArrayList list = sections;
        AuditSectionEntity section = null;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < sections.size(); i++) {
                // Every pass checks the section at currentSectionIndex, so section is either that
                // section or null.
                if (departmentId != null && AppUtils.objectsEqual(((AuditSectionEntity) sections.get(currentSectionIndex)).SubTypeDataId, departmentId)) {
                    section = (AuditSectionEntity) sections.get(currentSectionIndex);
                } else if (departmentId == null) {
                    section = (AuditSectionEntity) sections.get(currentSectionIndex);
                }
            }
        }
        boolean sectionSaved = AuditManager.getInstance().isSectionComplete(section, Boolean.TRUE);
        if (section != null) {
            modified = section.Modified;
        }
        if (sectionSaved && !modified || !canEdit || isProtocolMode) {
            menu.findItem(R.id.save).setVisible(false);
            modified = false;
            invalidateOptionsMenu2();
        } else {
            menu.findItem(R.id.save).setVisible(true);
            SpannableString title = new SpannableString(LabelManager.getInstance().getLabel("lblSave", 9));
            title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.menu_save_text)), 0,
                    title.length(), 0);
            title.setSpan(new StyledTypefaceSpan("", regularType), 0, title.length(), 0);
            menu.findItem(R.id.save).setTitle(title);
            if (!modified) {
                invalidateOptionsMenu2();
            }
        }
        if (auditProgram != null) {
            // A missing audit type is replaced by 0 on the program itself before the feature
            // checks.
            if (auditProgram.AuditTypeId == null) {
                auditProgram.AuditTypeId = 0L;
            }
            boolean findingsEnabled = AuditManager.getInstance().isFindingsEnabled(auditProgram.AuditTypeId);
            menu.findItem(R.id.action_findings).setVisible(findingsEnabled);
            boolean actionItemsEnabled = AuditManager.getInstance().isActionItemsEnabled(auditProgram.AuditTypeId);
            // When the program action item setting is absent it counts as enabled.
            boolean programActionItemEnabled = ModuleSyncManager.getInstance().getBoolean("EnableProgramActionitem", 11L, true);
            if (actionItemsEnabled) {
                menu.findItem(R.id.action_action_items).setVisible(programActionItemEnabled);
            } else {
                menu.findItem(R.id.action_action_items).setVisible(false);
            }
        }
        boolean showAcknowledgement = ModuleSyncManager.getInstance().getBoolean("ShowAuditAcknowledgement", 11L, false);
        // The acknowledge item is only ever shown here, when the setting is on, outside protocol
        // mode and once the program is fully answered. Otherwise it keeps the menu file's default.
        if (!isProtocolMode && showAcknowledgement && AuditManager.getInstance().isProgramFullyAnswered(auditProgram)) {
            updateMenuItemVisibility(menu, true);
        }
        // Checked last, so an empty answer hides acknowledge even when the check above showed it.
        if (hasEmptyAnswer) {
            updateMenuItemVisibility(menu, false);
        }
    }

    /**
     * Sets the title, registers the receivers, restores the cached department and defaults the
     * section to 0. Template screens not opened from the list show the start-date notice and skip
     * the question refresh and sectionReceiver; all others register it and rebuild the questions.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (auditProgram != null) {
            setTitle2(auditProgram.AuditTitle);
        } else if (isProtocolMode) {
            AuditProtocolLookupEntity protocol = this.protocol;
            if (protocol != null && protocol.QuestionCount != null && protocol.ProtocolDescription != null) {
                // A protocol title looks like "Fire Safety (12)": description with the question
                // count.
                setTitle2(String.format("%s (%s)", protocol.ProtocolDescription, protocol.QuestionCount));
            }
        }
        updateTitleBar();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(questionReceiver,
                new IntentFilter("com.quarivo.mobilepro.ui.components.audit.AuditQuestion"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(guideNoteReceiver,
                new IntentFilter("com.quarivo.audit.notification.guidenotereceived"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(connectivityReceiver,
                new IntentFilter("com.quarivo.connectivityprovider.notification.connectivity.changed"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(syncReceiver,
                new IntentFilter("com.quarivo.binaryoutboxmanager.startsync"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(sectionDetailsReceiver,
                new IntentFilter("SECTION_DETAILS"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(sectionSavedReceiver,
                new IntentFilter("com.quarivo.auditprogram.notification.section.saved"));
        if (departmentId == null && ObjectCache.getInstance().contains("departmentId")) {
            departmentId = (Long) ObjectCache.getInstance().get("departmentId");
        }
        if (selectedSectionIndex == -1) {
            selectedSectionIndex = 0;
        }
        if (isTemplateMode && !openedFromList) {
            showStartDateRestrictionDialog(auditProgram, getContext(), "msg", "ok");
        } else {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(sectionReceiver,
                    new IntentFilter("com.quarivo.mobilepro.ui.components.audit.AuditSection"));
            refreshQuestions(null, null, false, showSaveDialog, false);
        }
        // With no unsaved edits the main pane is hidden.
        if (!modified) {
            ((MainActivity) getActivity()).setMainVisible(false);
        }
        // A cancelable spinner left open by an earlier screen is closed on return.
        Dialog cancelableDialog = BaseFragment.cancelableDialog;
        if (cancelableDialog != null && cancelableDialog.isShowing()) {
            BaseFragment.cancelableDialog.dismiss();
        }
    }

    /**
     * Adds a visible cancel button to the shared spinner. Cancelling closes it and removes the
     * selection LiveData's observers, so the form that observeCancelSpinner would open never
     * opens.
     */
    @Override
    public void showCancelableSpinner() {

        super.showCancelableSpinner();

        FormListViewModel cancelablemodel = new ViewModelProvider(getActivity())
                .get(FormListViewModel.class);

        Button cancelSpinner = (Button) BaseFragment.cancelableDialog.findViewById(R.id.btnCancel);
        cancelSpinner.setVisibility(View.VISIBLE);
        BaseFragment.cancelableDialog.show();
        cancelSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSpinnerBackToHomeScreen(false);
                if (cancelablemodel != null) {
                    cancelablemodel.getSelectionResultLiveData().removeObservers(getViewLifecycleOwner());
                }
            }
        });
    }

    /**
     * "No" button of the finding-delete confirmation: the dialog closes and nothing else changes.
     */
    private class FindingDeleteListener implements DialogInterface.OnClickListener {

        private AuditModuleDetailFragment mFragment;
        private AuditQuestionEntity mQuestion;

        FindingDeleteListener(AuditModuleDetailFragment fragment, AuditQuestionEntity question) {
            mFragment = fragment;
            mQuestion = question;
        }

        public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
        }
    }

}
