package app.incident;

import app.res.BuiltInDrawables;
import app.res.Colors;
import app.res.ControlTypes;
import app.res.Ids;

import app.core.DatabaseManager;
import app.core.LabelManager;
import app.core.ModuleSyncManager;
import app.core.ObjectCache;
import app.core.SecureSettings;
import app.core.SecurityProvider;
import app.incident2.IncidentDataManager;
import swipe.AssetRepository;
import swipe.GestureItemTouchListener;
import swipe.ItemClickListener;
import swipe.SwipeItem;
import swipe.SwipeItemHolder;
import app.util.AppUtils;
import app.util.ControlTranslator;
import app.util.DensityUtils;
import app.util.GsonHelper;
import app.util.StyledTypefaceSpan;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarivo.mobilepro.data.common.UserEntity;
import com.quarivo.mobilepro.data.iims.IncidentEmployeeInvolvedEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.data.iims.IncidentRootCausesEntity;
import com.quarivo.mobilepro.data.iims.RootCausesLookUpEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.FormHolder;
import com.quarivo.mobilepro.pinViewControl.PopOutImageActivity;
import com.quarivo.mobilepro.ui.main.JsonFormFragment;
import com.quarivo.mobilepro.ui.main.MainActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Screen for the main incident report form, built from a raw JSON form resource. It works on the
 * report cached under "incident_report_10" and writes edits back to that cache on pause and on
 * state save.
 */
public class IncidentReportFragment extends JsonFormFragment {

    private IncidentDataManager incidentManager;
    private IncidentReportEntity report;
    private UserEntity currentUser;
    private Long assetInvolvedValue;

    private boolean canViewWitnessDetails;
    private boolean canEditWitnessDetails;
    private boolean canViewJobTitle;
    private boolean editable;
    private boolean countUpdateSent;
    private Control timeWorkDayBeganControl;
    private boolean attachmentsEnabled;
    private Control assignedByControl;
    private Control injuryDetailControl;
    private static final Long ONE_SECOND_MS = 1000L;
    private AssetRepository approvalService;
    private Control rootCauseControl;
    private Control significanceControl;
    boolean hasInjuryPhoto;
    boolean employeeFlag;
    private final BroadcastReceiver dropdownReceiver;
    private final BroadcastReceiver settingsReceiver;

    @Override
    public String resolveValue(String key) {
        // This form resolves no keys, so every lookup through this override yields null.
        return null;
    }

    @Override
    protected void deleteUnsaved() {
        super.deleteUnsaved();
        if (report == null) {
            return;
        }
        // Dropping the cached report means the next onViewCreated copies it again from
        // "incident_report_2" instead of reviving these unsaved edits.
        ObjectCache.getInstance().remove("incident_report_10");
        ArrayList<IncidentEmployeeInvolvedEntity> employeesInvolved = report.employeesInvolved;
        if (employeesInvolved != null && employeesInvolved.size() > 0) {
            // drop the cached copies of the involved employees
            for (IncidentEmployeeInvolvedEntity employee : report.employeesInvolved) {
                // Only employees that have a cached copy are removed; an empty or null list skips
                // this loop.
                if (ObjectCache.getInstance().contains(employee.EntityId)) {
                    ObjectCache.getInstance().remove(employee.EntityId);
                }
            }
        }
        // Runs only when a report exists; with no report the method returns right after the base
        // cleanup.
        discardPendingChanges();
    }

    /**
     * Writes the incident's root causes to the database. It does nothing when the incident is
     * null, when the control has no values, or when IncidentRootCauses is empty. The rows come
     * from IncidentRootCauses, not from the control values.
     */
    public void saveRootCauses(IncidentReportEntity incident) {
        if (incident != null && rootCauseControl.getValuesList() != null) {
            if (incident.IncidentRootCauses.size() > 0) {
                // remove duplicates
                Set<Long> setRootCausesList = new HashSet<Long>();
                setRootCausesList.addAll(rootCauseControl.getValuesList());
                rootCauseControl.getValuesList().clear();
                rootCauseControl.getValuesList().addAll(setRootCausesList);
                ArrayList<IncidentRootCausesEntity> causesEntities = new ArrayList<IncidentRootCausesEntity>();
                for (RootCausesLookUpEntity rootCause : incident.IncidentRootCauses) {
                    IncidentRootCausesEntity entity = new IncidentRootCausesEntity();
                    entity.Description = rootCause.Description;
                    entity.Id = rootCause.Id;
                    entity.ParentObjectId = incident.IMSIncidentID;
                    entity.ReportEntityId = incident.EntityId;
                    causesEntities.add(entity);
                }
                // Existing rows for this report are deleted before the insert, so a save replaces
                // the stored causes rather than appending duplicates.
                if (IncidentDataManager.getInstance().hasRootCauseDescription(incident.EntityId)) {
                    String clearQuery = IncidentRootCausesEntity.clearSQLStatementForRootCausesByEntityId();
                    DatabaseManager.getInstance().execSqlWithArgs(clearQuery, new String[]{String.valueOf(incident.EntityId)});
                }
                DatabaseManager.getInstance().insertAll(causesEntities);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        incidentManager = IncidentDataManager.getInstance();
        currentUser = SecurityProvider.getInstance().getCurrentUser();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == Ids.action_save_incident_report) {
            // first check "Can create attachment?" permission
            if (!isAttachmentAllowed(report)) {
                // no permission to create incident attachment -->> save without attachments
                saveReport();
            } else {
                // user have permission to create attachment
                DialogHelper.newInstance(
                        () -> bindReport(),
                        () -> saveReport()
                ).showOfflineDialog(getActivity().getSupportFragmentManager(), "attachmentPermissionDialog");

            }
            return true;
        } else if (id == Ids.action_submit_incident) {
            submitReport(report);
            return true;
        } else if (id == Ids.action_next_incident) {
            // "Next" saves only; submitting is a separate action.
            saveReport();
            return true;
        }
        // reset the static pin position state before the default handling
        PopOutImageActivity.pinMoved = false;
        PopOutImageActivity.setAtOrigin(false);
        // Passing null removes these stored coordinate values.
        SecureSettings.getInstance().setOrRemoveConfigValue("Xaxix", null);
        SecureSettings.getInstance().setOrRemoveConfigValue("Yaxix", null);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume, so the receiver is not left registered while
        // the screen is paused.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dropdownReceiver);
        super.onPause();
        report.SeriousSeviority = formRegistry.getControl("POTENCIAL_SERIOUS_INCIDENT").getLongValue();
        // Each list field falls back to a new empty list, so after a pause the report never holds
        // null for owners, root causes, assets or authorised team.
        report.ownersArray = formRegistry.getControl("OWNERS").getValuesList() == null ? new ArrayList<Long>() : formRegistry.getControl("OWNERS").getValuesList();
        report.RootCauses = formRegistry.getControl("ROOT_CAUSE_CONTROL").getValuesList() == null ? new ArrayList<Long>() : formRegistry.getControl("ROOT_CAUSE_CONTROL").getValuesList();
        report.AssetControlValues = formRegistry.getControl("imsInjuryAsset").getValuesList() == null ? new ArrayList<Long>() : formRegistry.getControl("imsInjuryAsset").getValuesList();
        report.authorisedTeam = formRegistry.getControl("AUTHORISED_TEAM").getValuesList() == null ? new ArrayList<Long>() : formRegistry.getControl("AUTHORISED_TEAM").getValuesList();
        if (formRegistry.getControl("WAS_ANY_ASSET_INVOLVED_INJURY").getValue() != null) {
            // "YES", in any case, maps to 1001L and any other value to 1000L. onResume shows the
            // asset control only for 1001L. When the control has no value, the previous
            // assetInvolvedValue is kept.
            assetInvolvedValue = formRegistry.getControl("WAS_ANY_ASSET_INVOLVED_INJURY").getValue().equalsIgnoreCase("YES") ? 1001L : 1000L;
        }
        if (formRegistry.getControl("EMPLOYEE_WORK_DETAILS_OUTSIDE").getLongValue() != null) {
            report.OutsidePremisesActivityId = formRegistry.getControl("EMPLOYEE_WORK_DETAILS_OUTSIDE").getLongValue();
            ObjectCache.getInstance().put("incident_injury_detail_screen_for_employee_activity", report.OutsidePremisesActivityId);
        }
        ((MainActivity) getActivity()).setCurrentTitle(null);
        // Caches the report after the controls are copied into it, so the injury detail screen
        // reads the latest values.
        ObjectCache.getInstance().put("incident_injury_detail_screen", this.report);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(settingsReceiver);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        StyledTypefaceSpan robotoSpan =
                new StyledTypefaceSpan("", regularType);
        String title = LabelManager.getInstance().getLabel("lblSave", 9);
        SpannableString spannableString = new SpannableString(title);
        spannableString.setSpan(robotoSpan, 0, spannableString.length(), 0);
        MenuItem save = menu.findItem(Ids.action_save_incident_report);
        save.setTitle(spannableString);
        MenuItem saveNext = menu.findItem(Ids.action_next_incident);
        title = menu.findItem(Ids.action_next_incident).getTitle().toString();
        spannableString = new SpannableString(title);
        spannableString.setSpan(robotoSpan, 0, spannableString.length(), 0);
        saveNext.setTitle(spannableString);
        MenuItem submit = menu.findItem(Ids.action_submit_incident);
        // When the report is editable and has changes, Save shows only if the report cannot be
        // transferred, and Next only if it can.
        if (editable && (modified || AppUtils.isTrue(report.Modified))) {
            MenuItem save1 = menu.findItem(Ids.action_save_incident_report);
            MenuItem saveNext1 = menu.findItem(Ids.action_next_incident);
            spannableString = new SpannableString(LabelManager.getInstance().getLabel("lblNext", 9));
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), Colors.colorTextPrimary)), 0, spannableString.length(), 0);
            spannableString.setSpan(robotoSpan, 0, spannableString.length(), 0);
            saveNext1.setTitle(spannableString);
            save1.setVisible(!canTransferReport());
            saveNext1.setVisible(canTransferReport());
            // The first menu item gets the same Save label as the save action.
            MenuItem barMenuItem = menu.getItem(0);
            SpannableString spannableLabel = new SpannableString(LabelManager.getInstance().getLabel("lblSave", 9));
            spannableLabel.setSpan(new StyledTypefaceSpan("", regularType), 0, spannableLabel.length(), 0);
            spannableLabel.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), Colors.colorTextPrimary)), 0, spannableLabel.length(), 0);
            save1.setTitle(spannableLabel);
            barMenuItem.setTitle(spannableLabel);
        } else {
            // Without edits, Next appears only when the report can be transferred and the device
            // is registered.
            menu.findItem(Ids.action_save_incident_report).setVisible(false);
            if (canTransferReport() && ((MainActivity) getActivity()).isDeviceRegistered()) {
                MenuItem saveNext2 = menu.findItem(Ids.action_next_incident);
                spannableString = new SpannableString(LabelManager.getInstance().getLabel("lblNext", 9));
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), Colors.colorTextPrimary)), 0, spannableString.length(), 0);
                saveNext2.setTitle(spannableString);
                saveNext2.setVisible(canTransferReport());
            }
        }

        // A saved report with DetailReportStatus 1000L, which the user may not edit as complete,
        // loses its Save action. onViewCreated uses the same test to clear modified.
        if (report.Saved) {
            if (!IncidentDataManager.getInstance().canEditComplete(report.EntityId)) {
                if (report.DetailReportStatus == 1000L) {
                    menu.findItem(Ids.action_save_incident_report).setVisible(false);
                }
            }
        }
        // Submit visibility is decided last, so it can override the states set above.
        IncidentDataManager.getInstance().updateMenuItemVisibility(menu, submit, true, report, getResources().getColor(Colors.colorAccent));
    }

    @Override
    public void onResume() {
        super.onResume();
        populateEmployeesInvolved();
        refreshWitnessSection();
        updateOutsidePremisesField(report);
        if (report != null && report.ConfidentialIncidentYN != null) {
            updateConfidentialSection(report, report.ConfidentialIncidentYN, false);
        }
        MainActivity activity = ((MainActivity) getActivity());
        if (activity.getEmptyListener() != null) {
            restoreSelectedValues();
        }
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dropdownReceiver, new IntentFilter("com.quarivo.mobilepro.multiselectdropdown"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(settingsReceiver, new IntentFilter("com.quarivo.module.manager.notification.settings.updated"));
        ArrayList<String> visibleControls = new ArrayList<>();
        ArrayList<String> hiddenControls = new ArrayList<>();
        // With no stored asset answer, both lists stay empty and no control changes state.
        if (assetInvolvedValue != null) {
            setBooleanValue("WAS_ANY_ASSET_INVOLVED_INJURY", assetInvolvedValue == 1001L);
            if (assetInvolvedValue == 1001L)
                visibleControls.add("imsInjuryAsset");
            else
                hiddenControls.add("imsInjuryAsset");
        }
        formRegistry.enableControls(visibleControls);
        formRegistry.disableControls(hiddenControls);
        formRegistry.refreshControls();
        updateAddressRequired();
        setDefaultEmployerPremises();
        // The map pin becomes required only when CompanyPremisesYN is 1000L and the premises
        // question is visible.
        if (report.CompanyPremisesYN == 1000L
                && !formRegistry.getControl("INCIDENT_OCCURRED_EMPLOYER_PERMISES").getHidden()) {
            updateMapPinRequirement(true);
            updateMapPinRequired();
            updateHeatMap();

        } else {
            updateMapPinRequirement(false);
        }
        updatePremisesVisibility(report);
        if (report != null){
            bindContractorSection(report.ContractorInvolvedYN, report);
            updateOtherContractorField(report, report.ContractorID);
        }
        if (report != null) {
            sendToolbarUpdate(report.IncidentID);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Form values are saved before caching, so the cached report holds the current input.
        saveFormValues();
        ObjectCache.getInstance().put("incident_report_10", report);
    }

    /**
     * Bind the incident fields
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A report already cached for this screen takes priority over a fresh copy of
        // "incident_report_2".
        if (ObjectCache.getInstance().contains("incident_report_10"))
            report = (IncidentReportEntity) ObjectCache.getInstance().get("incident_report_10");
        if (report != null) {
            // modified is true only when the report can be updated, is not completed and locked
            // against complete editing, and either report permission is granted or the incident is
            // not locked.
            modified = !(!IncidentDataManager.getInstance().canEditComplete(report.EntityId) && report.DetailReportStatus == 1000L) && report.CanUpdate && (IncidentDataManager.getInstance().isReportPermissionGranted() || !IncidentDataManager.getInstance().isIncidentLocked(report.EntityId));
        }

        if (report == null) {
            incidentManager.copyCachedReport("incident_report_2", "incident_report_10");
            report = (IncidentReportEntity) ObjectCache.getInstance().get("incident_report_10");
        }
        if (report == null) {
            // With no report from either cache key, the screen leaves before any binding.
            goBackStack2(null);
            return;
        }
        // A report that is already saved counts as having sent its count update.
        if (report.Saved) {
            countUpdateSent = true;
        }
        // Assets are reloaded from storage only when the report already carries an asset list.
        if (report != null && report.assetEntities != null) {
            report.assetEntities = getAssetsByEntityId(report.EntityId);
        }

        InputStream inputStream = getActivity().getResources().openRawResource(BuiltInDrawables.incidentFormRaw);
        String json = GsonHelper.readStream(inputStream);
        FormHolder holder = GsonHelper.parseFormHolder(json);
        formTemplates = holder.form.templates;
        formRegistry.setReadOnly(false);
        // Sections must be set before they are translated and before the binding steps below read
        // them.
        formRegistry.setSections(holder.form.sections);
        ControlTranslator.translateSections(formRegistry.getSections(), 15);
        loadEmployeePermissions();
        bindControls();
        bindReportFields();
        populateForm();
        setHasOptionsMenu(true);
        updateSignificance(report);
        gestureDetector.setBackgroundColor(Color.parseColor("#FFFFFF"));
        enableBackArrow = true;
        setNoRecordsLabels();
        // Header icons and the "type" argument apply only when the report has more than one
        // incident type. A "type" other than "injury" or "report" leaves both flags unchanged.
        if (IncidentDataManager.getInstance().getIncidentTypeIds(report).size() > 1) {
            if (getArguments() != null && getArguments().containsKey("type")) {
                if (getArguments().getString("type").equalsIgnoreCase("injury")) {
                    employeeFlag = true;
                    hasInjuryPhoto = false;
                } else if (getArguments().getString("type").equalsIgnoreCase("report")) {
                    employeeFlag = false;
                    hasInjuryPhoto = true;
                    readIncidentTypeArguments();
                }
            }
            showHeaderIcons();
        }

        // Reload and refresh are needed so the changed hidden state appears in the list.
        formRegistry.getControl("POTENCIAL_SERIOUS_INCIDENT").setHidden(isSeverityUnset());
        formRegistry.reloadControl("POTENCIAL_SERIOUS_INCIDENT");
        formRegistry.refreshControls();
        setupRecyclerListeners();
    }

    /**
     * True unless the setting is "yes" or "no", ignoring case. A missing setting defaults to ""
     * and so counts as unset.
     */
    public boolean isVehicleClaimDefaultUnset() {
        ModuleSyncManager settings = ModuleSyncManager.getInstance();
        String vehicleClaimDefault = settings.getSettingOrDefault("VAMSVehicleClaimDefaultYN", 15L, "");
        return !vehicleClaimDefault.equalsIgnoreCase("yes") && !vehicleClaimDefault.equalsIgnoreCase("no");
    }

    protected void setupRecyclerListeners() {
        approvalService = new AssetRepository(new SwipeItemHolder(gestureDetector), new AssetRepository.SwipeCallback() {
            @Override
            public boolean canSwipe(int position) {
                // No row can be swiped while the form is read-only or another row is already open.
                if (!isEditable(IncidentReportFragment.this) || getApprovalService(IncidentReportFragment.this).isOpen())
                    return false;
                ArrayList<Control> controls = formRegistry.getControls();
                // Witness rows ("_wit") can be swiped only while the report is not completed, or
                // can still be edited when complete. Otherwise they fall through and end up false.
                if (position >= 0 && position < controls.size() && controls.get(position).getId().startsWith("_wit")) {
                    if (getIncidentEntity(IncidentReportFragment.this) != null && getIncidentDataService(IncidentReportFragment.this).isEnabled(isEmployerPremisesSet(IncidentReportFragment.this), getIncidentEntity(IncidentReportFragment.this).CreatedBy) && (getIncidentEntity(IncidentReportFragment.this).DetailReportStatus != 1000L || IncidentDataManager.getInstance().canEditComplete(getIncidentEntity(IncidentReportFragment.this).EntityId)))
                        return true;
                }
                boolean canDeleteEmp = false;
                if (position >= 0 && position < controls.size() && controls.get(position).getId().startsWith("emp_")) {
                    // The text after "emp_" is the index into employeesInvolved, for example
                    // "emp_2" points to the third employee. A non-numeric suffix blocks the swipe.
                    String controlId = controls.get(position).getId().substring(4);
                    int empId;
                    try {
                        empId = Integer.parseInt(controlId);
                        if (getIncidentEntity(IncidentReportFragment.this).employeesInvolved.get(empId).FirstYN != null) {
                            boolean firstEmp = getIncidentEntity(IncidentReportFragment.this).employeesInvolved.get(empId).FirstYN.booleanValue();
                            if (firstEmp)
                                return false; // don't delete IncidentReport.Employee object
                        }
                        canDeleteEmp = getIncidentEntity(IncidentReportFragment.this).employeesInvolved.get(empId).CanDelete;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        return false;
                    }
                    if (canDeleteEmp)
                        return true;
                }
                return false;
            }

            @Override
            public void onSwiped(SwipeItem swipe, int position) {
                performSwipe((SwipeItemHolder) swipe, position);
            }

            public void performSwipe(SwipeItemHolder swipe, int position) {
                callUpdateInjuryFlag(IncidentReportFragment.this, position);
            }
        });
        // The swipe button is 80 dp wide, converted to pixels.
        approvalService.buttonWidth = Math.round(DensityUtils.dpToPx(80.0F));
        gestureDetector.setOnTouchListener(approvalService);
        gestureDetector.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any scroll closes the open row, and swiping stays off during a drag so a scroll
                // is not taken for a swipe.
                getApprovalService(IncidentReportFragment.this).close();
                getApprovalService(IncidentReportFragment.this).setSwipeEnabled(newState != RecyclerView.SCROLL_STATE_DRAGGING);
            }
        });

        gestureDetector.addOnItemTouchListener(new GestureItemTouchListener(getActivity(),
                new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        if (view.getId() == Ids.swipe_button) {
                            getApprovalService(IncidentReportFragment.this).openItem();
                        } else {
                            // A tap while a row is open only closes it. Only options-type controls
                            // pass the tap on to onControlChanged.
                            if (getApprovalService(IncidentReportFragment.this).isOpen()) {
                                getApprovalService(IncidentReportFragment.this).close();
                            } else {
                                ArrayList<Control> renderedControls = formRegistry.getControls();
                                if (position >= 0 && position < renderedControls.size()) {
                                    Control control = renderedControls.get(position);
                                    if (control.getType() == ControlTypes.controlTypeOptions) {
                                        onControlChanged(control);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onInterceptTouch(View view, MotionEvent motionEvent) {
                        onTouch(view, motionEvent);
                    }
                }));
    }
}
