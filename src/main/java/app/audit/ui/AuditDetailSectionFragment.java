/*
 * Shows an audit's sections as one list control inside a form-driven RecyclerView and coordinates
 * moving between sections. onCreateView builds the adapter from a bundled JSON form and inserts
 * the section list control. Unless the fragment was opened from a list with preloaded sections, it
 * also applies read and update rights from the audit program. The section selection changes either
 * through adapter callbacks to onControlChanged or through local broadcasts that set the control's
 * value and rebuild the visible controls. On each change, the section being left is validated
 * against dependent questions and its responses are saved through AuditManager. Only then is the
 * chosen section announced with a SECTION_DETAILS broadcast. Selection state lives in the index
 * fields, the department id and AuditManager's shared enabled flag, and is mirrored into
 * SecureSettings.
 */
package app.audit.ui;

import app.res2.LayoutIds;
import app.res2.RawIds;
import app.res2.ResourceIds;
import app.res2.ColorIds;

import app.util.ControlTranslator;
import app.util.AppUtils;
import app.util.GsonHelper;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import timber.log.Timber;

import app.controls.adapter.ControlAdapter2;

import app.core.LabelManager;
import app.core.SecureSettings;

import app.audit.AuditManager;

import com.quarivo.mobilepro.data.audits.AuditProgramEntity;
import com.quarivo.mobilepro.data.audits.AuditQuestionEntity;
import com.quarivo.mobilepro.data.audits.AuditSectionEntity;
import com.quarivo.mobilepro.data.audits.SubTypeDataEntity;
import com.quarivo.mobilepro.data.common.AuditStatusLookupsEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.FormHolder;
import com.quarivo.mobilepro.ui.main.JsonFilterFragment;
import com.quarivo.mobilepro.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class AuditDetailSectionFragment extends JsonFilterFragment implements ControlAdapter2.ControlChangeListener {
    /**
     * Audit being shown; its EntityId keys every AuditManager lookup in this class, and
     * buildSectionControl may replace it with a freshly loaded copy.
     */
    public AuditProgramEntity program;
    /**
     * Set on every control change and forwarded as CONTROL_FIRED in the section broadcast; nothing
     * in this class sets it back to false.
     */
    public boolean controlFired;

    private TextView titleView;
    private ArrayList<AuditSectionEntity> sections = new ArrayList<>();
    /**
     * Working list for saveSectionResponses. It is refilled from the CAPA list, the database or
     * the DAP list, and cleared after each save.
     */
    public ArrayList<AuditQuestionEntity> questions = new ArrayList<>();
    /**
     * Reusable buffers that saveSectionResponses clears and refills on each call.
     */
    private ArrayList<AuditSectionEntity> sectionsToSave = new ArrayList<>();
    private ArrayList<AuditQuestionEntity> questionsToSave = new ArrayList<>();
    /**
     * -1 means nothing selected yet. Validation is skipped while selectedSectionIndex is -1, and
     * saving is skipped while previousSectionIndex is -1.
     */
    private int selectedSectionIndex = -1;
    private int previousSectionIndex = -1;

    /**
     * Department taken from the section control's payload3; when non-null, a question's sub type
     * must also match the section's for the question to count as part of it.
     */
    private Long departmentId;
    private Boolean selectedApplicability = Boolean.FALSE;
    public boolean futureDated;

    /**
     * These defaults stay in force when opened from a list; otherwise onCreateView derives them
     * from the program's flags.
     */
    private boolean canEdit = true, canRead = true, canUpdate = true;
    public boolean fromList;
    public boolean protocolMode, templateMode;
    /**
     * Sections used instead of a database query when fromList is true.
     */
    public ArrayList preloadedSections;
    /**
     * Layout manager state captured in onPause and reapplied after a broadcast-driven rebuild, so
     * the list keeps its scroll position.
     */
    private Parcelable savedLayoutState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    private void setupDefaults() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.auditSectionFragment, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(ResourceIds.recyclerView);
        titleView = (TextView) rootView.findViewById(ResourceIds.titleText);
        titleView.setTypeface(regularType);

        // With no program and not coming from a list there is nothing to show, so the fragment
        // pops itself off the back stack instead of building the list.
        if (program != null || fromList) {
            FormHolder formField = GsonHelper.parseFormHolder(GsonHelper.readStream(getActivity().getResources().openRawResource(RawIds.auditSectionForm)));
            adapter = new ControlAdapter2(getActivity(), inflater);
            adapter.setSections(formField.form.sections);
            ControlTranslator.translateControls(adapter.getControls(), 11);
            // Routes control changes, notably selections in the section list control, to
            // onControlChanged.
            adapter.setChangeListener3(this);
            recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.listBackground));
            // Must run after the adapter holds the form's controls, because the section control is
            // inserted at position 1 of that list.
            buildSectionControl();
            setupDefaults();

            if (!fromList) {
                this.canRead = AppUtils.isTrue(this.program.CanRead);
                this.canUpdate = AppUtils.isTrue(this.program.CanUpdate);
                // Editing is allowed while the program is unsaved, or after saving only with
                // update rights; for example, Saved true and CanUpdate false gives false.
                this.canEdit = !AppUtils.isTrue(this.program.Saved) || AppUtils.isTrue(this.program.CanUpdate);
            }

            // Without read rights every control, the section list included, is hidden.
            for (Control control : adapter.getControls())
                control.setHidden(!canRead);

            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setOnTouchListener(this);
            // Replaces the list background color applied a few lines above.
            recyclerView.setBackgroundColor(Color.parseColor("#E6EBF0"));
            setHasOptionsMenu(true);
            // Keeps this instance, with its selection fields and adapter, across configuration
            // changes.
            setRetainInstance(true);
        } else
            goBackStack();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The receiver is registered only between onResume and onPause, so section broadcasts sent
        // while paused are not received.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.sectionControlReceiver);
        if (this.recyclerView.getLayoutManager() != null)
            this.savedLayoutState = this.recyclerView.getLayoutManager().onSaveInstanceState();
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.sectionControlReceiver, new IntentFilter("AUDIT_SECTION_CONTROL"));
    }

    private final BroadcastReceiver sectionControlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("AUDIT_SECTION_CONTROL")) {
                if (intent.getStringExtra("AUDIT_SECTION_CONTROL_ID") != null) {
                    // The broadcast carries the new section selection as the control's value; this
                    // relies on the section control having already been inserted.
                    adapter.findControlById("AUDIT_SECTION_CONTROL").setValue(intent.getStringExtra("AUDIT_SECTION_CONTROL_ID"));
                    // Rebuild and scroll restore are posted, so they run after onReceive returns,
                    // on the handler's looper.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.rebuildVisibleControls();
                            if (savedLayoutState != null)
                                recyclerView.getLayoutManager().onRestoreInstanceState(savedLayoutState);
                        }
                    });
                }
            }
        }
    };

    /**
     * Created with the no-argument constructor, so it uses the looper of the thread that
     * constructs the fragment.
     */
    private final Handler handler = new Handler();

    /**
     * Collects the questions of the section at the given index, flags that section as modified
     * when one of them carries a new response, and writes them through AuditManager together with
     * the DAP list. The question source depends on the child question count. With none, the
     * activity's CAPA list is used when present, else the audit's questions from the database.
     * With any, dapQuestions replaces both.
     */
    private void saveSectionResponses(ArrayList<AuditSectionEntity> sections, ArrayList<AuditSectionEntity> sectionsToSave,
                                      ArrayList<AuditQuestionEntity> questionsToSave, int selectedSectionIndex, ArrayList<AuditQuestionEntity> dapQuestions) {
        try {
            // The buffers are shared fields, so leftovers from the previous save are dropped
            // first.
            if (sectionsToSave != null && sectionsToSave.size() > 0)
                sectionsToSave.clear();

            if (questionsToSave != null && questionsToSave.size() > 0)
                questionsToSave.clear();

            Long value = AuditManager.getInstance().countChildQuestions(program.EntityId);
            AuditSectionEntity section = sections.get(selectedSectionIndex);

            // Taking over the CAPA list counts as a change, so the section is flagged modified
            // even if no question below qualifies.
            if (value == 0) {
                if (((MainActivity) getActivity()).getCapaList() != null) {
                    questions = ((MainActivity) getActivity()).getCapaList();
                    section.Modified = Boolean.TRUE;
                }
            }

            if (questions == null || questions.size() == 0) {
                if (program != null) {
                    questions = AuditManager.getInstance().getQuestionsByAudit(program.EntityId);
                }
            }

            if (value > 0)
                questions = dapQuestions;

            for (int j = 0; j < questions.size(); ++j) {
                AuditQuestionEntity question = questions.get(j);
                if (!this.isQuestionInSection(section, question)) continue;

                questionsToSave.add(question);

                // Because && binds tighter than ||, this reads as (applicable section, answer with
                // content, not yet responded or a modified free-text reply, and loaded) OR (loaded
                // and modified). Content means AnswerId != 0, or for free text a non-blank reply
                // also counts. Example: applicable section, AnswerId 5, IsResponded false,
                // IsQuestionLoad true gives true; the same question with IsResponded true and
                // Modified false gives false.
                boolean shouldMarkModified = section != null
                        && section.SectionApplicability
                        && question != null
                        && question.AnswerId != null
                        && (question.FreeTextResponseYN
                        ? (question.QuestionTextReponse != null && question.QuestionTextReponse.trim().length() > 0) || question.AnswerId != 0
                        : question.AnswerId != 0)
                        && (!question.IsResponded
                        || (question.FreeTextResponseYN && question.Modified.equals(Boolean.TRUE)))
                        && question.IsQuestionLoad
                        || (question.IsQuestionLoad && question.Modified.equals(Boolean.TRUE));

                if (shouldMarkModified) {
                    section.Modified = Boolean.TRUE;
                }

                // The same section object is added once per matching question, and the HashSet
                // below collapses the repeats; for example, three matching questions leave one
                // entry.
                sectionsToSave.add(section);
            }

            Set<AuditSectionEntity> set = new HashSet<>(sectionsToSave);
            sectionsToSave.clear();
            sectionsToSave.addAll(set);
            ArrayList<AuditQuestionEntity> capas = ((MainActivity) getActivity()).getDapList();
            // Writes the deduplicated section and its questions along with the activity's DAP
            // list, using the auth token stored in SecureSettings.
            AuditManager.getInstance().saveSectionsAndQuestions(
                    sectionsToSave, questionsToSave,
                    false, null, true,
                    SecureSettings.getInstance().getConfigValue("auth_token"),
                    true, capas, Boolean.FALSE);

            ((MainActivity) getActivity()).setCapaList(null);

            // Clearing the list means that, when no CAPA list is waiting, the next save reloads
            // questions from the database instead of reusing these.
            if (questions != null)
                questions.clear();

        } catch (Exception e) {
        }
    }

    /**
     * Fills sections, then creates the section list control and inserts it only if no control with
     * its id exists yet, so repeated calls do not duplicate it.
     */
    private void buildSectionControl() {
        if (!fromList) {
            sections = AuditManager.getInstance().getSectionsByAudit(program.EntityId);

            // No sections under the current id: reload the program and query again if its id changed
            if (sections.isEmpty() && !fromList &&
                    !program.EntityId.equals((program = AuditManager.getInstance().getAuditProgramByIdWithFilter(program.Id)).EntityId)) {
                sections = AuditManager.getInstance().getSectionsByAudit(program.EntityId);
            }
        } else
            sections = preloadedSections;

        Control byId = adapter.findControlById("AUDIT_SECTION_CONTROL");
        if (byId == null) {
            Control sectionListControl = new Control();
            sectionListControl.setType(LayoutIds.auditSectionListControl);
            sectionListControl.setId("AUDIT_SECTION_CONTROL");
            // payload carries the sections. payload2 depends on the mode: the program when not
            // opened from a list; TRUE, with the program in futureDatePayload, for a future-dated
            // list entry; otherwise the fromList flag.
            sectionListControl.payload = sections;
            if (!fromList) {
                sectionListControl.payload2 = program;
                sectionListControl.payload4 = AuditManager.getInstance().getSubTypeDataList(program.EntityId);
            } else if (futureDated) {
                sectionListControl.payload2 = Boolean.TRUE;
                sectionListControl.futureDatePayload = program;
                sectionListControl.payload4 = AuditManager.getInstance().getSubTypeDataList(program.EntityId);
            } else {
                sectionListControl.payload2 = this.isFromList();
            }

            // Status choices come from the program status when the audit has no sub type data,
            // otherwise from the status lookups of the first sub type data item. In both cases
            // AuditManager.disabled is set from isCaLastStatus for that status.
            if (program != null) {
                if (AuditManager.getInstance().getSubTypeDataList(program.EntityId).isEmpty()) {
                    sectionListControl.auditStatusPayload = AuditManager.getInstance().getNextStatusLookups(program.EntityId, program.ProgramStatusId, 0L);
                    sectionListControl.currentStatus = AuditManager.getInstance().getStatusDescription(program.EntityId, program.ProgramStatusId, 0L);
                    AuditManager.getInstance().disabled = AuditManager.getInstance().isCaLastStatus(program.ProgramStatusId);
                } else {
                    ArrayList<AuditStatusLookupsEntity> statusLookups = AuditManager.getInstance().getStatusLookups(program.EntityId,
                            ((SubTypeDataEntity) AuditManager.getInstance().getSubTypeDataList(program.EntityId).get(0)).SubTypeDataId);
                    // With no lookups for that item, the status payloads stay unset and disabled
                    // keeps its previous value.
                    if (!statusLookups.isEmpty()) {
                        sectionListControl.auditStatusPayload = AuditManager.getInstance().getNextStatusLookups(program.EntityId, statusLookups.get(0).StatusId, statusLookups.get(0).SubTypeValueId);
                        sectionListControl.currentStatus = statusLookups.get(0).Description;
                        AuditManager.getInstance().disabled = AuditManager.getInstance().isCaLastStatus(statusLookups.get(0).StatusId);
                    }
                }
            }

            // Index 1 places the list after the form's first control and requires the adapter to
            // hold at least one control already.
            adapter.getControls().add(1, sectionListControl);
            adapter.rebuildVisibleControls();
        }
    }

    /**
     * When subTypeDataId is non-null, the question must match it as well as the section id;
     * isSectionValid passes the department id in this slot.
     */
    private boolean matchesQuestion(AuditQuestionEntity question, Long sectionId, Long subTypeDataId) {
        if (subTypeDataId != null) {
            return AppUtils.objectsEqual(question.SectionId, sectionId) && AppUtils.objectsEqual(question.SubTypeDataId, subTypeDataId);
        } else {
            return AppUtils.objectsEqual(question.SectionId, sectionId);
        }
    }

    // With a department selected, the question's sub type has to match the section's as well
    private boolean isQuestionInSection(AuditSectionEntity section, AuditQuestionEntity question) {
        if (departmentId != null) {
            return AppUtils.objectsEqual(question.SectionId, section.Id) && AppUtils.objectsEqual(question.SubTypeDataId, section.SubTypeDataId);
        } else {
            return AppUtils.objectsEqual(question.SectionId, section.Id);
        }
    }

    /**
     * Checks the currently selected section, which is the one being left when called from
     * onControlChanged. Returns false when an answered, loaded, not yet responded question in it
     * has a dependent question whose DAP entry is not loaded. Returns true when nothing is
     * selected, AuditManager.enabled is false, the audit is future-dated or the section is not
     * applicable.
     */
    public boolean isSectionValid(int sectionId, Long departmentId) {
        boolean isValid = true;
        AuditSectionEntity section = null;
        if (selectedSectionIndex != -1 && AuditManager.getInstance().enabled) {
            if (sections != null && sections.size() > 0) {
                section = this.sections.get(this.selectedSectionIndex);
                section.Id.intValue();
            }

            ArrayList<AuditQuestionEntity> dapQuestions = ((MainActivity) getActivity()).getDapList();
            if (section.SectionApplicability && dapQuestions != null && dapQuestions.size() > 0) {
                for (AuditQuestionEntity question : dapQuestions) {
                    if (matchesQuestion(question, section.Id, departmentId)) {
                        if (question.IsQuestionLoad != null && question.IsQuestionLoad.equals(Boolean.TRUE) &&
                                question.IsResponded != null && question.IsResponded.equals(Boolean.FALSE) && !futureDated) {
                            if (question.AnswerId != null && question.AnswerId.longValue() != 0) {
                                ArrayList<AuditQuestionEntity> questionsToSave = new ArrayList<>();
                                if (program != null) {
                                    // Dependents are fetched for the question's current AnswerId,
                                    // within its section and sub type.
                                    ArrayList<AuditQuestionEntity> dependentQuestionList = AuditManager.getInstance().getDependentQuestions(
                                            program.EntityId, question.Id, question.SectionId, question.AnswerId, question.SubTypeDataId);

                                    // A dependent question that is not loaded yet blocks leaving the section
                                    for (AuditQuestionEntity dependentQuestion : dependentQuestionList) {
                                        for (AuditQuestionEntity dapQuestion : dapQuestions) {
                                            // A dependent is paired with its DAP entry by section,
                                            // question id and sub type.
                                            if (dapQuestion.SectionId.equals(dependentQuestion.SectionId) &&
                                                    dapQuestion.QuestionId.equals(dependentQuestion.QuestionId) &&
                                                    AppUtils.objectsEqual(dapQuestion.SubTypeDataId, dependentQuestion.SubTypeDataId)) {

                                                if (dapQuestion.IsQuestionLoad.equals(Boolean.FALSE)) {
                                                    isValid = false;
                                                    // break leaves only the innermost loop; the outer
                                                    // loops keep running, but nothing sets isValid back
                                                    // to true.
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
            }
        }

        return isValid;
    }

    public Boolean isFromList() {
        return this.fromList;
    }

    @Override
    public void onControlChanged(Control control) {
        this.controlFired = true;
        String id = control.getId();

        switch (id) {
            case "AUDIT_SECTION_CONTROL":
                // A future-dated audit with value -1 opens the first section (-1 becomes 0); the
                // validity check below still receives the raw value.
                int sectionIndex = AppUtils.toLongOrNull(control.getValue()).intValue();
                if (this.futureDated && sectionIndex == -1) {
                    sectionIndex = 0;
                }

                // Must run before selectedSectionIndex changes below, so it validates the section
                // being left, not the one just chosen.
                boolean isValid = this.isSectionValid(AppUtils.toLongOrNull(control.getValue()).intValue(), this.departmentId);
                ArrayList<AuditQuestionEntity> questions = ((MainActivity) getActivity()).getDapList();

                // Responses of the section being left are saved before the switch, whether or not
                // the switch is then allowed.
                if (this.previousSectionIndex != -1 && AuditManager.getInstance().enabled && !this.futureDated) {
                    this.saveSectionResponses(this.sections, this.sectionsToSave, this.questionsToSave, this.previousSectionIndex, questions);
                }

                if (isValid) {
                    Intent sectionIntent = new Intent("SECTION_DETAILS");
                    // With no sections, nothing is broadcast and the stored selection is left as
                    // it was.
                    if (this.sections != null && this.sections.size() > 0) {
                        AuditSectionEntity section = this.sections.get(sectionIndex);
                        Boolean sectionApplicability = section.SectionApplicability;
                        Long controlDepartment = (Long) control.payload3;
                        if (!AppUtils.objectsEqual(controlDepartment, this.departmentId)) {
                            this.departmentId = controlDepartment;
                        }

                        if (sectionIndex != this.selectedSectionIndex || !AppUtils.objectsEqual(this.selectedApplicability, sectionApplicability)) {
                            this.selectedSectionIndex = sectionIndex;
                            this.selectedApplicability = sectionApplicability;
                        }

                        if (control.payload5 instanceof Boolean) {
                            boolean payloadApplicability = (Boolean) control.payload5;
                            Timber.d("sectionApplicability: %s", sectionApplicability);
                        }

                        // The chosen index is sent as both SELECTED_ID and SELECTED_SECTION. The
                        // department goes under DEPARTMENT_ID, DEPT_ID and DEPARTMENT_ID_PAYLOAD,
                        // each written only when non-null.
                        Bundle sectionBundle = new Bundle();
                        sectionBundle.putInt("SELECTED_ID", sectionIndex);
                        if (this.departmentId != null) {
                            sectionBundle.putLong("DEPARTMENT_ID", this.departmentId);
                        }

                        Log.v("selectedSection1", "" + this.departmentId);
                        sectionBundle.putInt("SELECTED_SECTION", this.selectedSectionIndex);
                        Log.v("selectedSection2", "" + this.selectedSectionIndex);
                        if (controlDepartment != null) {
                            sectionBundle.putLong("DEPT_ID", controlDepartment);
                        }

                        if (control.payload3 != null) {
                            sectionBundle.putLong("DEPARTMENT_ID_PAYLOAD", (Long) control.payload3);
                        }

                        // String.valueOf turns a missing payload5 or Comment into the text "null".
                        sectionBundle.putString("SECTION_APPLICABILITY_PAYLOAD", String.valueOf(control.payload5));
                        sectionBundle.putBoolean("CONTROL_FIRED", this.controlFired);
                        sectionBundle.putBoolean("SECTION_APPLICABILITY_YN", section.SectionApplicability);
                        sectionBundle.putString("COMMENT_STRING", String.valueOf(section.Comment));
                        sectionBundle.putBoolean("SECTION_MODIFIED", section.Modified);
                        sectionIntent.putExtras(sectionBundle);
                        LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(sectionIntent);
                        // After a successful switch, the chosen section becomes the one saved on
                        // the next change. Clearing enabled makes later changes skip validation
                        // and saving until enabled is set to true again.
                        this.previousSectionIndex = this.selectedSectionIndex;
                        AuditManager.getInstance().enabled = Boolean.FALSE;
                        // Mirrors the new selection into SecureSettings under these exact keys.
                        SecureSettings.getInstance().setConfigValue("PreviousIndex", String.valueOf(this.previousSectionIndex));
                        SecureSettings.getInstance().setConfigValue("SectionId", String.valueOf(this.sections.get(this.selectedSectionIndex).Id));
                        SecureSettings.getInstance().setConfigValue("SectionApplicabilty", String.valueOf(this.sections.get(this.selectedSectionIndex).SectionApplicability));
                    }
                } else {
                    (new AlertDialog.Builder(this.getActivity())).setTitle(String.format("Mobile Pro")).setMessage(LabelManager.getInstance().getLabel("msgThereareAdditionalQuestionsEnableBasedOnSavedResponse", 11)).setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9), null).show();
                    // Blocked switch: after the dialog, the value 7 is broadcast on the
                    // AuditQuestion action, and the stored keys are rewritten with the unchanged
                    // previous and current selection.
                    Intent cancelIntent = new Intent("com.quarivo.mobilepro.ui.components.audit.AuditQuestion");
                    cancelIntent.putExtra("com.quarivo.mobilepro.ui.components.audit.AuditQuestion", 7);
                    LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(cancelIntent);
                    SecureSettings.getInstance().setConfigValue("PreviousIndex", String.valueOf(this.previousSectionIndex));
                    SecureSettings.getInstance().setConfigValue("SectionId", String.valueOf(this.sections.get(this.selectedSectionIndex).Id));
                    SecureSettings.getInstance().setConfigValue("SectionApplicabilty", String.valueOf(this.sections.get(this.selectedSectionIndex).SectionApplicability));
                }
                break;
            default:
                Timber.tag("AuditDetailSectionFragment").i("OnControlFired doesn't handle event");
        }
    }
}
