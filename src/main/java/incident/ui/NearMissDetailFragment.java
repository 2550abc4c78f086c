/*
 * Shows a near-miss incident report as a form built from a JSON resource, lets the user edit it,
 * and saves it with its child records. `onCreate` takes the working report from `ObjectCache` and
 * keeps a deep-copy snapshot. `onViewCreated` builds the sections, and `populateForm` copies
 * values from `incidentReport` and `nearMiss` into the controls and decides which controls are
 * shown. Each edit goes through `onControlChanged`. That method writes the value back into the
 * entities, toggles dependent controls, sets `modified`, and refreshes the options menu so Save
 * can appear. Witness and employee deletions are only recorded in id lists until `prepareSave`
 * applies them and writes everything through `IncidentDataManager`. `onPause` and `onResume` move
 * list selections through cache keys, so values picked on child screens survive the round trip.
 */
package incident.ui;

import app.res2.LayoutIds;
import app.res2.MenuIds;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.calendar.CalendarActionItemRepository;

import com.quarivo.mobilepro.data.common.EmployeeEntityByLocation;
import com.quarivo.mobilepro.data.common.HeatMapLayoutDetailEntity;
import com.quarivo.mobilepro.data.common.LocationEntity;
import com.quarivo.mobilepro.data.common.UserEntity;
import com.quarivo.mobilepro.data.iims.CommonLayoutEntity;
import com.quarivo.mobilepro.data.iims.EmployeeInvolvedChanged;
import com.quarivo.mobilepro.data.iims.IMSActionItemEntity;
import com.quarivo.mobilepro.data.iims.IMSAssetEntity;
import com.quarivo.mobilepro.data.iims.IMSEmployeeContractorLookupEntity;
import com.quarivo.mobilepro.data.iims.IMSLookupEntity;
import com.quarivo.mobilepro.data.iims.IncidentEmployeeInvolvedEntity;
import com.quarivo.mobilepro.data.iims.IncidentNearMissEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.data.iims.IncidentRootCausesEntity;
import com.quarivo.mobilepro.data.iims.IncidentWitnessEntity;
import com.quarivo.mobilepro.data.iims.NearMissHazardClassificationEntity;
import com.quarivo.mobilepro.data.iims.RootCausesLookUpEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.FormHolder;
import com.quarivo.mobilepro.model.HeaderAction;
import com.quarivo.mobilepro.model.Option;
import com.quarivo.mobilepro.model.Section;
import com.quarivo.mobilepro.pinViewControl.PopOutImageActivity;
import com.quarivo.mobilepro.ui.main.JsonFormFragment;
import com.quarivo.mobilepro.ui.main.MainActivity;

import app.controls.adapter.ControlAdapter;

import app.core.AppContextHolder;
import app.core.AttachmentProvider;
import app.core.DatabaseManager;
import app.core.LabelManager;
import app.core.LocationManager;
import app.core.ModuleSyncManager;
import app.core.ObjectCache;
import app.core.SecureSettings;
import app.core.SecurityProvider;

import app.incident.DialogHelper;

import swipe.AssetRepository;
import swipe.GestureItemTouchListener;
import swipe.ItemClickListener;

import app.incident2.IncidentDataManager;

import app.filter.FilterFragment;

import com.quarivo.mobilepro.R;

import swipe.SwipeItem;
import swipe.SwipeItemHolder;

import app.util.AppUtils;
import app.util.ControlTranslator;
import app.util.DensityUtils;
import app.util.GsonHelper;
import app.util.StyledTypefaceSpan;
import app.util.TimeValue;

import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NearMissDetailFragment extends JsonFormFragment {

    /**
     * Code compared against yes/no lookup fields such as `EmployeeInvolvedYN`, `WitnessYN` and
     * `CompanyPremisesYN`. The "no" answer used throughout this class is 1001, as the asset
     * question handler shows by mapping "YES" to 1000 and anything else to 1001.
     */
    private static final Long YES_CODE = 1000L;
    /**
     * Prefix of the ids of employee rows added to `SECTION_EMPLOYEE_INVOLVED`; a row id is this
     * prefix plus the employee `EntityId`. The default branch of `onControlChanged` recovers the
     * entity id with `substring(4)`, which matches the four characters of this prefix, so both
     * must change together.
     */
    private final String EMPLOYEE_CONTROL_PREFIX = "_emp";
    /**
     * Prefix of witness row ids, built in `loadWitnesses` as prefix + row index + "_" +
     * `EntityId`, e.g. "wit0_A1". Splitting on "_" gives the entity id at index 1. `canSwipe` also
     * uses this prefix so that only witness rows can be swiped away.
     */
    private final String WITNESS_CONTROL_PREFIX = "wit";
    /**
     * Appended after each translated label in employee and witness rows, so a label "Department"
     * is shown as "Department: ".
     */
    private final String LABEL_SEPARATOR = ": ";
    /**
     * The report being edited and the object most `onControlChanged` cases write into. It must be
     * set before the view is created or restored from saved state; otherwise `onViewCreated`
     * navigates straight back.
     */
    public IncidentReportEntity incidentReport;
    /**
     * Working report read from `ObjectCache` key "incident_report_1" in `onCreate`. When that is
     * null, `onViewCreated` points it at `incidentReport`, so the two may be the same object and
     * writes to one then show in the other.
     */
    public IncidentReportEntity composedReport;
    /**
     * Deep copy of `composedReport` taken in `onCreate` before any edit. `deleteUnsaved` uses it
     * to re-insert the first involved employee as it was when the screen opened.
     */
    public IncidentReportEntity savedReport;
    /**
     * Near-miss child entity holding the near-miss answers (type, hazard, nature, cause, body
     * parts, root causes). `onViewCreated` requires it, and on return from a child screen it may
     * be replaced by the copy cached in `onPause`.
     */
    public IncidentNearMissEntity nearMiss;
    public boolean editMode;
    public boolean isNewReport;
    public boolean actionsEnabled = true;
    public boolean sectionsReady = false;
    /**
     * Module settings read in `populateForm` and reused later by `updateNearMissSections` and the
     * premises handler in `onControlChanged`. They decide whether the premises question and the
     * department control appear.
     */
    private boolean onPremisesNearMiss;
    private boolean deptPremisesYN;
    private boolean canAddSaveOk;
    private boolean premisesDeptYN;
    /**
     * When either mandatory flag is set and an employee is marked involved, `validateForm` refuses
     * to save until at least one involved employee remains after pending removals.
     */
    private boolean employeeNameMandatory;
    private boolean employeeTypeMandatory;
    /**
     * Options for `HAZARD_CLASSIFICATION`, rebuilt from the hazard lookup each time the near-miss
     * type changes.
     */
    private ArrayList<Option> hazardOptions;
    /**
     * Setting that shows the life-altering-injury question. While it is true, `validateForm` also
     * requires `nearMiss.SeverityYN` to be non-null.
     */
    private boolean severityQuestionYN;
    /**
     * When false, `populateForm` hides `WORK_SHIFT` and forces `WorkShiftID` to 0 so no stale
     * shift is saved.
     */
    private boolean workShiftEnabled;
    /**
     * Result of a rule check in `populateForm`. The severity section and the potential-injury
     * section are shown only while it is true.
     */
    private boolean severityEnabled;
    private ArrayList locationEmployees;
    /**
     * Severity ids for which the potential-injury section is shown. Both `populateForm` and the
     * `NEARMISS_SEVERITY` handler test the chosen severity with `contains`.
     */
    private ArrayList injurySeverityIds;
    private boolean causeOtherApplicable;
    private ArrayList allEmployeeLocations;
    /**
     * Active employment locations loaded by `loadLookups`. `populateForm` turns them into the
     * `REPORTED_BY` options, so `loadLookups` must run before it.
     */
    private ArrayList locations;
    /**
     * Stays null until the body-part control changes. From then on `populateForm` shows this list
     * instead of the ids read from the database.
     */
    private ArrayList<String> injuredBodyParts = null;
    /**
     * Incident id delivered by the incident-assigned broadcast. It is the second choice for the
     * title, after the report's own `IncidentID`.
     */
    private String incidentId;
    /**
     * Entity ids of witnesses and employees the user removed in this session. Row rebuilds and
     * validation filter them out, but the database rows are deleted only in `prepareSave`. The
     * lists are created in `onCreate` on a fresh start and restored from saved state after
     * recreation.
     */
    private ArrayList<String> removedWitnessIds;
    private ArrayList<String> removedEmployeeIds;
    private Control reportedByControl;
    /**
     * Set by `initDataSource` in `onViewCreated`. It must be assigned before `loadCurrentUser`,
     * `populateForm` and the row loaders, all of which call it.
     */
    private IncidentDataManager database;
    /**
     * Witness and supervisor name display settings read in `loadDisplayFlags`. Row builders apply
     * them only when the current location is not a US location.
     */
    private Boolean supervisorNameVisible;
    private Boolean firstNameVisible;
    private Boolean lastNameVisible;
    private Boolean middleNameVisible;
    /**
     * Per-field view (`Shown`) and edit (`Editable`) permissions for the report creator, filled by
     * `loadEmployeeVisibility`. They stay false when there is no current user, report or creator,
     * which hides or locks the matching fields.
     */
    private boolean employeeTypeShown;
    private boolean employeeShown;
    private boolean employeeIdShown;
    private boolean jobTitleShown;
    private boolean departmentShown;
    private boolean witnessDetailsShown;
    private boolean supervisorShown;
    private boolean employeeTypeEditable;
    private boolean employeeEditable;
    private boolean jobTitleEditable;
    private boolean departmentEditable;
    private boolean witnessDetailsEditable;
    private boolean supervisorEditable;
    /**
     * Root cause multi-select, looked up once in `onViewCreated` right after the sections are set.
     * `populateForm`, `prepareSave` and `saveRootCauses` dereference it without a null check.
     */
    private Control rootCauseControl;
    /**
     * Swipe helper that reveals the delete action on witness rows. It is created in
     * `setupRecyclerTouch` and also serves as the recycler's touch listener.
     */
    private AssetRepository selectionHelper;
    /**
     * True only when a current location exists and its `USLocationYN` is true. When it is false,
     * employee rows apply the name display settings.
     */
    private Boolean usLocation;
    /**
     * Set once the user answers the premises question on an unsaved report. After that,
     * `setDefaultPremises` (also run on every resume and settings broadcast) stops overwriting the
     * answer with the module default.
     */
    public boolean premisesChosen = false;
    /**
     * When true, the address, city, country and state controls are not required; when false all
     * four are.
     */
    private boolean premisesDependentMandatory;
    private boolean actionItemEnabled;
    /**
     * Third choice for the title, after `IncidentID` and `incidentId`. If all three are null the
     * title is empty.
     */
    public String fallbackTitle = null;
    /**
     * Default corrective action item for the report. Its fields are filled by `populateForm` and
     * the action item cases of `onControlChanged`, and it is saved only when `DefaultCAPAYN` is
     * true.
     */
    public IMSActionItemEntity actionItem;
    private String actualSeverityFlag;
    private UserEntity currentUser;
    private boolean actualSeverityEnabled;
    /**
     * Stays empty unless the report is a near miss, in which case `populateForm` sets "1008". The
     * value is passed to `getRootCauseOptions` to choose the root cause option list.
     */
    private String nearMissTypeCode = "";
    /**
     * Ids of assets selected for the report, gathered by `loadAssets` and `populateAssetControl`
     * and set as the asset control's values.
     */
    private ArrayList<String> selectedAssetIds = new ArrayList<String>();
    // Stored as 1001 when the asset question was answered "YES", 1000 otherwise
    private Long pendingAssetInvolved;
    ArrayList pendingItems = new ArrayList<>();
    /**
     * Assets linked to the report but absent from the asset lookup. `loadAssets` collects them so
     * they can be offered as options, and `prepareSave` adds them back to the report's asset list.
     */
    ArrayList<IMSAssetEntity> assetEntities = new ArrayList<IMSAssetEntity>();
    /**
     * Registered in `onResume` and unregistered in `onPause`. When an incident id is assigned, it
     * stores the id, refreshes the title and redraws the list.
     */
    private final BroadcastReceiver incidentAssignedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.wellnesscheck.notification.incidentidassigned")) {
                NearMissDetailFragment.this.incidentId = intent.getStringExtra("IncidentID");
                updateTitle();
                NearMissDetailFragment.this.adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Listens for a multi-select dropdown request from a control and opens a `FilterFragment`
     * configured from the intent extras. Registered in `onResume` and unregistered in `onPause`.
     */
    private final BroadcastReceiver multiSelectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.mobilepro.multiselectdropdown")) {
                String dropdown = intent.getStringExtra("Dropdown");
                // Only the "Dropdown" value of the extra opens the picker; any other value does
                // nothing.
                switch (dropdown) {
                    case "Dropdown":
                        FilterFragment picker = new FilterFragment();
                        ArrayList options = new ArrayList<>();
                        // The empty list created on the line above is replaced by the parcelable
                        // options sent with the broadcast.
                        options = intent.getParcelableArrayListExtra("GetOptions");
                        picker.enableBackArrow = true;
                        // The picker is given the originating control id, all options, the ids
                        // already selected and the hint as title, so it can report the choice back
                        // for that control.
                        picker.setChangedControlId(intent.getStringExtra("CONTROL_ID"));
                        picker.setAllItems(options);
                        picker.setSelectedIds(intent.getStringArrayListExtra("GET_SELECTED_ITEMS"));
                        picker.setScreenTitle(intent.getStringExtra("hint"));
                        // Tablets replace the fragment in the variant that keeps a toolbar; phones
                        // use a plain replacement. Both add it to the back stack.
                        if (checkifDeviceIsTablet()) {
                            replaceFragmentWithToolbar(picker, "com.quarivo.app.multiselectpicker", true);
                        } else {
                            replaceFragment(picker, "com.quarivo.app.multiselectpicker", true);
                        }
                        Log.v("MultiSelectDropdown", "value");
                        break;
                }
            }
        }
    };
    /**
     * Registered last in `onResume` and unregistered at the end of `onPause`. When module settings
     * are updated, it reapplies the default premises answer.
     */
    private final BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.module.manager.notification.settings.updated")) {
                setDefaultPremises();
            }
        }
    };
    /**
     * Set to true in `onViewCreated`, then recomputed by `populateForm` as "near miss not yet
     * saved, or report can be updated". It gates swiping, the add buttons and the Save menu item.
     */
    private boolean canEdit;
    private ActionBar actionBar;


    @Override
    public String resolveValue(String value) {
        return null;
    }

    @Override
    protected void deleteUnsaved() {
        super.deleteUnsaved();
        if (this.composedReport != null) {
            if (this.savedReport != null) {
                ArrayList<IncidentEmployeeInvolvedEntity> employeesInvolved = this.savedReport.employeesInvolved;
                if (employeesInvolved != null && employeesInvolved.size() > 0) {
                    // Only the first employee of the snapshot is re-inserted; any further snapshot
                    // employees are not written back here.
                    database.insertEntity(employeesInvolved.get(0));
                }

                if (getActivity() != null) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    // The summary fragment is found by its tag; when it is absent, the cancel mark
                    // and the tablet pane change are skipped, but the cache update below still
                    // runs.
                    if (fragmentManager != null && fragmentManager.findFragmentByTag("incident.module.summary.fragment") != null) {
                        ((IncidentDetailFragment) fragmentManager.findFragmentByTag("incident.module.summary.fragment")).markDetailCancelled();
                        if (checkifDeviceIsTablet()) {
                            ((MainActivity) this.getActivity()).setMainVisible(false);
                        }
                    }
                }

                ObjectCache.getInstance().put("incident_report_1", this.composedReport);
            }
        }
    }

    @Override
    protected void navigateBack(String sectionId) {
        super.navigateBack(sectionId);
        if (this.getActivity() != null) {
            IncidentDetailFragment f = (IncidentDetailFragment) this.getActivity().getSupportFragmentManager()
                    .findFragmentByTag("incident.module.summary.fragment");
            if (f != null && this.incidentReport != null) {
                f.displayedReport = IncidentDataManager.getInstance().getIncidentReport(this.incidentReport.EntityId);
                f.nearMissEntity = IncidentDataManager.getInstance().getNearMissByReportId(this.incidentReport.EntityId);
            }
        }
    }

    /**
     * Wires the recycler for swipe-to-delete on witness rows, closes any open row when scrolling
     * starts, and routes taps on employee and witness rows to `onControlChanged`.
     */
    protected void setupRecyclerTouch() {
        selectionHelper = new AssetRepository(new SwipeItemHolder(recyclerView), new AssetRepository.SwipeCallback() {
            @Override
            public boolean canSwipe(int position) {
                // A swipe is allowed only while the form is editable and no other row is already
                // open.
                if (canEdit && !selectionHelper.isOpen()) {

                    ArrayList items = adapter.getVisibleItems();
                    // Positions are checked against the currently visible items, because hidden
                    // controls are not in that list.
                    if (position >= 0 && position < items.size()) {
                        Control item = (Control) items.get(position);
                        // Swipe only witness rows, and only when the working report exists and the
                        // current user may edit witness details for its creator. The detail status
                        // must also differ from 1000, unless completed reports may still be
                        // edited.
                        return item.getId().startsWith(
                                WITNESS_CONTROL_PREFIX)
                                && NearMissDetailFragment.this.composedReport != null
                                && database.isEnabled(witnessDetailsEditable,
                                composedReport.CreatedBy)
                                && (NearMissDetailFragment.this.composedReport.DetailReportStatus.longValue() != 1000L
                                || IncidentDataManager.getInstance().canEditComplete(NearMissDetailFragment.this.composedReport.EntityId));
                    }
                }
                return false;
            }

            @Override
            public void onSwiped(SwipeItem swipeItem, int position) {
                onSwipeAction((SwipeItemHolder) swipeItem, position);
            }

            public void onSwipeAction(SwipeItemHolder swipeItem, int position) {
                // Removal is recorded, not applied: the row disappears and its id is queued, and
                // `prepareSave` deletes the database record.
                removeWitnessAt(position);
            }
        });
        // Caps how far a row slides open at 80dp, converted to pixels for the current screen
        // density.
        selectionHelper.maxWidth = Math.round(DensityUtils.dpToPx(80.0F));
        recyclerView.setOnTouchListener(selectionHelper);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any change in scroll state closes an open row. Swiping is disabled while the
                // user is dragging the list, so a scroll is not taken as a swipe.
                selectionHelper.cancelSelection();
                selectionHelper.setSwipeEnabled(newState != RecyclerView.SCROLL_STATE_DRAGGING);
            }

        });
        recyclerView.addOnItemTouchListener(new GestureItemTouchListener(getActivity(), new ItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // A tap on the delete view goes to `toggleSelection`. Other taps first close an
                // open row, and only with no row open does a tap on a layout-type row reach
                // `onControlChanged`, which opens that employee or witness.
                if (view.getId() == R.id.selection_delete) {
                    selectionHelper.toggleSelection();
                } else {
                    if (selectionHelper.isOpen()) {
                        selectionHelper.cancelSelection();
                    } else {
                        ArrayList items = adapter.getVisibleItems();
                        if (position >= 0 && position < items.size()) {
                            Control control = (Control) items.get(position);
                            if (control.getType() == LayoutIds.layout) {
                                onControlChanged(control);
                            }
                        }
                    }
                }
            }

            @Override
            public void onItemTouch(View view, MotionEvent event) {
                onTouch(view, event);
            }

        }));
    }

    /**
     * Removes a witness row at a visible position. For id "wit2_A7", the split gives
     * ["wit2","A7"], so "A7" is queued in `removedWitnessIds`. `loadWitnesses` then rebuilds the
     * rows without it, and `modified` enables Save.
     */
    private void removeWitnessAt(int position) {
        ArrayList items = adapter.getVisibleItems();
        if (position >= 0 && position < items.size()) {
            Control item = (Control) items.get(position);

            String[] parts = item.getId().split("_");
            adapter.removeControl(item.getId());

            if (parts.length != 0) {
                removedWitnessIds.add(parts[1]);
                // Rebuilding the rows also recounts witnesses, so `WitnessYN` becomes 1001 when
                // the last one is removed.
                loadWitnesses();
                modified = true;
            }
            // Runs even when nothing was removed, so the Save item reflects the current `modified`
            // value.
            invalidateOptionsMenu();
        }
    }

    /**
     * Writes the report's root causes to the database. It returns early when the report is null,
     * the control has no value list, or the report holds no root causes. Otherwise it maps each
     * lookup entry to a row tied to `IMSIncidentID` and `EntityId`, deletes the stored rows for
     * this entity when some exist, and inserts the new ones. `saveIncident` calls it after a
     * successful `prepareSave`.
     */
    public void saveRootCauses(IncidentReportEntity incidentReport) {
        if (incidentReport == null || this.rootCauseControl.getValuesList() == null
                || incidentReport.IncidentRootCauses.size() <= 0) {
            return;
        }
        // Duplicates are removed by passing the values through a `HashSet`, so their original
        // order is lost.
        Set<String> uniqueValues = new HashSet<>();
        uniqueValues.addAll(rootCauseControl.getValuesList());
        rootCauseControl.getValuesList().clear();
        rootCauseControl.getValuesList().addAll(uniqueValues);
        ArrayList<IncidentRootCausesEntity> rootCauses = new ArrayList<>();
        for (RootCausesLookUpEntity rootCauseLookUpEntity : incidentReport.IncidentRootCauses) {
            IncidentRootCausesEntity rootCausesEntity = new IncidentRootCausesEntity();
            rootCausesEntity.Description = rootCauseLookUpEntity.Description;
            rootCausesEntity.Id = rootCauseLookUpEntity.Id;
            rootCausesEntity.ParentObjectId = incidentReport.IMSIncidentID;
            rootCausesEntity.ReportEntityId = incidentReport.EntityId;
            rootCauses.add(rootCausesEntity);
        }
        // Old rows are cleared first so that saving twice does not leave duplicate root cause rows
        // for the same report.
        if (IncidentDataManager.getInstance().hasRootCauseDescription(incidentReport.EntityId)) {
            String sql = IncidentRootCausesEntity.clearSQLStatementForRootCausesByEntityId();
            DatabaseManager.getInstance().execSqlWithArgs(sql, new String[]{String.valueOf(incidentReport.EntityId)});
        }
        DatabaseManager.getInstance().insertAll(rootCauses);
    }

    /**
     * Disables every control of a section and redraws it. The section id must exist, since the
     * lookup result is used without a null check.
     */
    private void disableSection(String sectionId) {
        Section section = adapter.findSection(sectionId);
        for (Control c : section.controls)
            c.setEnabled(false);
        adapter.notifyControlChanged(sectionId);
    }

    /**
     * Returns its argument unchanged; callers wrap permission flags with it.
     */
    public boolean isEnabled(boolean setting) {
        return setting;
    }

    /**
     * Reads the supervisor and witness name display settings, each defaulting to true, and records
     * whether the current location is a US location. With no current location, it is treated as
     * non-US.
     */
    private void loadDisplayFlags() {
        supervisorNameVisible = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Supervisor_Name_Display_YN",
                15L, true);
        firstNameVisible = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Witness_First_Name_Display_YN",
                15L, true);
        lastNameVisible = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Witness_Last_Name_Display_YN",
                15L, true);
        middleNameVisible = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Witness_Middle_Name_Display_YN",
                15L, true);
        usLocation = LocationManager.getInstance().getCurrentLocation() != null
                ? LocationManager.getInstance().getCurrentLocation().USLocationYN.booleanValue() : false;
    }

    /**
     * Loads view and edit permissions for each employee and witness field, checked against the
     * report creator. It does nothing when there is no report or no creator, so all flags keep
     * their false default.
     */
    private void loadEmployeeVisibility() {
        if (incidentReport != null && incidentReport.CreatedBy != null) {
            employeeTypeShown = database
                    .canViewIncident("EMPLOYEE_TYPE", incidentReport.CreatedBy);
            employeeShown = database.canViewIncident("EMPLOYEE", incidentReport.CreatedBy);
            employeeIdShown = database.canViewIncident("EMPLOYEE_ID", incidentReport.CreatedBy);
            jobTitleShown = database.canViewIncident("JOB_TITLE", incidentReport.CreatedBy);
            departmentShown = database.canViewIncident("EMPLOYEE_DEPARTMENT", incidentReport.CreatedBy);
            witnessDetailsShown = database
                    .canViewIncident("SECTION_WITHNESS_DETAILS", incidentReport.CreatedBy);
            supervisorShown = database.canViewIncident("EMPLOYEE_SUPERVISOR", incidentReport.CreatedBy);

            employeeTypeEditable = database
                    .canEditIncident("EMPLOYEE_TYPE", incidentReport.CreatedBy);
            employeeEditable = database.canEditIncident("EMPLOYEE", incidentReport.CreatedBy);
            jobTitleEditable = database.canEditIncident("JOB_TITLE", incidentReport.CreatedBy);
            departmentEditable = database.canEditIncident("EMPLOYEE_DEPARTMENT", incidentReport.CreatedBy);
            witnessDetailsEditable = database
                    .canEditIncident("SECTION_WITHNESS_DETAILS", incidentReport.CreatedBy);
            supervisorEditable = database.canEditIncident("EMPLOYEE_SUPERVISOR", incidentReport.CreatedBy);
        }
    }

    private void initDataSource() {
        database = IncidentDataManager.getInstance();
    }

    /**
     * Joins the non-null first, middle and last names with single spaces and trims the end.
     * FirstName "A", MiddleName null and LastName "B" give "A B"; all three null give "".
     */
    private String buildEmployeeName(IncidentEmployeeInvolvedEntity emp) {
        StringBuilder employeeName = new StringBuilder("");
        if (emp.FirstName != null) {
            employeeName.append(emp.FirstName).append(" ");
        }
        if (emp.MiddleName != null) {
            employeeName.append(emp.MiddleName).append(" ");
        }
        if (emp.LastName != null) {
            employeeName.append(emp.LastName);
        }
        return employeeName.toString().trim();
    }

    /**
     * Loads all employee locations and the active employment locations that become the
     * `REPORTED_BY` options. The empty list created first is replaced by the lookup result.
     */
    private void loadLookups() {
        allEmployeeLocations = new ArrayList<>();
        allEmployeeLocations = IncidentDataManager.getInstance().getAllEmployeeLocations();
        locations = IncidentDataManager.getInstance().getEmploymentActiveLocations();
    }

    /**
     * Shows the report's saved authorised team. When that saved list is empty and a user is signed
     * in, the current user's id is added so the team is never shown empty; a null list is passed
     * on as null.
     */
    private void populateAuthorisedTeam(IncidentReportEntity incidentReport, Control authorisedTeamControl) {

        if (authorisedTeamControl != null && incidentReport != null) {

            ArrayList<String> authorisedTeam = IncidentDataManager.getInstance().getAuthorisedTeamIds(incidentReport.EntityId);
            if (authorisedTeam != null && authorisedTeam.size() == 0 && SecurityProvider.getInstance().getCurrentUser() != null) {
                authorisedTeam.add(SecurityProvider.getInstance().getCurrentUser().Id.toString());
            }
            updateListControl(authorisedTeamControl.getId(), authorisedTeam);

        }

    }


    /**
     * Replaces the authorised team with just the current user's id, or with an empty list when no
     * user is signed in. It runs when the user confirms making the incident confidential.
     */
    private void setCurrentUserAsTeam(IncidentReportEntity incidentReport, Control authorisedTeamControl) {

        if (authorisedTeamControl != null && incidentReport != null) {

            ArrayList<String> authorisedTeam = new ArrayList<>();
            if (SecurityProvider.getInstance().getCurrentUser() != null) {
                authorisedTeam.add(SecurityProvider.getInstance().getCurrentUser().Id.toString());
            }
            updateListControl(authorisedTeamControl.getId(), authorisedTeam);

        }

    }

    /**
     * Export action offered by the attachment permission dialog opened from the Save menu item.
     */
    private void exportIncidentAction() {
        openAttachments(composedReport);
    }

    /**
     * Order-insensitive list comparison. Two nulls are equal, one null is unequal, and lists of
     * different size are unequal; otherwise sorted copies are compared. ["3","1"] and ["1","3"]
     * are equal; ["1","1"] and ["1","2"] are not.
     */
    public boolean sameItems(ArrayList a, ArrayList b) {
        if(a == null && b == null) return true;
        if (a == null && b != null) return false;
        if (a != null && b == null) return false;

        if (a.size() != b.size()) {
            return false;
        }

        // Copies are sorted so the caller's lists keep their order.
        ArrayList<String> copyA = new ArrayList<>(a);
        ArrayList<String> copyB = new ArrayList<>(b);
        Collections.sort(copyA);
        Collections.sort(copyB);
        return copyA.equals(copyB);
    }

    /**
     * Validates the form, then normalises report fields, applies queued witness and employee
     * deletions, rebuilds the child lists, and fills the summary fragment's cached report. Finally
     * it writes the report and all children in one call and returns that result; it returns false
     * when validation fails. The summary fragment must be in the fragment manager, since it is
     * used without a null check.
     */
    private boolean prepareSave() {
        // Resets the pin-moved flag before validation so the map pin checks start from a known
        // state.
        PopOutImageActivity.pinMoved = false;
        if (validateForm()) {

            // A report with no status, or status 0, is given status 1000 before it is stored.
            if (incidentReport.IncidentStatus == null || incidentReport.IncidentStatus == 0) {
                incidentReport.IncidentStatus = 1000L;
            }

            // The origin flag is cleared only after `validateForm` has read it through
            // `isAtOrigin`.
            PopOutImageActivity.setAtOrigin(false);

            // Title from auto-series
            if(incidentReport.updatedTitle != null) {
                incidentReport.IncidentTitle = incidentReport.updatedTitle;
            }

            // A `SeverityYN` of 1001 on the near miss sets the report's investigation status to
            // 1002.
            if (nearMiss.SeverityYN != null && nearMiss.SeverityYN == 1001L) {
                incidentReport.InvestigationReportStatus = 1002L ;
            }

            Control contractorInvolved = adapter.findControl("IS_CONTRACTOR_INVOLVED");
            // Contractor details are blanked on the working report when the contractor question is
            // hidden or its answer is null or 1001. This stops values from an earlier "yes" answer
            // from being saved.
            if ((contractorInvolved != null && contractorInvolved.getHidden()) ||
                    (composedReport != null && (composedReport.ContractorInvolvedYN == null ||
                            composedReport.ContractorInvolvedYN == 1001L))) {
                composedReport.ContractorTrainedYN  = 0L;
                composedReport.ContractorID = 0L;
                composedReport.OtherContractorName = "";
                composedReport.ContractorDetails = "";
            }

            // The other-contractor name is cleared whenever its control is hidden, even if the
            // contractor itself was kept.
            if (adapter.findControl("OTHER_CONTRACTOR").getHidden()) {
                composedReport.OtherContractorName = "";
            }

            // The confidential flag is copied from the control only when the control exists and
            // holds a value.
            if (adapter.findControl("IS_INCIDENT_CONFIDENTIAL")!=null &&
                adapter.findControl("IS_INCIDENT_CONFIDENTIAL").getLongValue()!=null)
            {
                incidentReport.ConfidentialIncidentYN = adapter.findControl("IS_INCIDENT_CONFIDENTIAL").getLongValue();
            }

            Control authorisedTeamControl = adapter.findControl("AUTHORISED_TEAM");

            if (incidentReport != null) {

                // With team members chosen, duplicates are removed and team entities are built for
                // this report; with none, an empty list is stored so no old team is kept.
                if (authorisedTeamControl != null && authorisedTeamControl.getValuesList() != null &&
                        authorisedTeamControl.getValuesList().size() > 0) {

                    Set<String> uniqueValues = new HashSet<>();
                    uniqueValues.addAll(authorisedTeamControl.getValuesList());
                    authorisedTeamControl.getValuesList().clear();
                    authorisedTeamControl.getValuesList().addAll(uniqueValues);

                    incidentReport.AuthorisedTeams = IncidentDataManager.getInstance().buildAuthorisedTeams(
                            authorisedTeamControl.getValuesList(),
                            incidentReport.EntityId,
                            incidentReport.IMSIncidentID
                    );
                } else {
                    incidentReport.AuthorisedTeams = new ArrayList<>();

                }

            }

            IncidentDataManager dataSource = IncidentDataManager.getInstance();
            ArrayList<IncidentNearMissEntity> savedIncidentNearMisses = new ArrayList<IncidentNearMissEntity>();
            savedIncidentNearMisses.add(nearMiss);

            // Deletions queued by swipes and "No" answers reach the database only here, at save
            // time.
            for(String id : removedWitnessIds) {
                IncidentDataManager.getInstance().deleteWitness(id);
            }

            for(String id : removedEmployeeIds) {
                IncidentDataManager.getInstance().deleteEmployeeByEntityId(id);
            }
            // Stored body parts for the near miss are cleared first; the current selection is
            // passed back in the final save call.
            IncidentDataManager.getInstance().clearBodyPartsByImsEntityId(nearMiss.EntityId);
            ArrayList _commonInvolved = new ArrayList<>(0);
            // With an employee involved, employees not yet linked are attached to this report. If
            // any were removed, the first removed id and the first remaining employee are passed
            // to `updateInvolvedForNearMiss`. The resulting list is what gets saved.
            if (incidentReport.EmployeeInvolvedYN.longValue() == YES_CODE) {
                IncidentDataManager.getInstance().assignReportIdToEmployees(incidentReport);

                if (removedEmployeeIds.size() > 0) {
                    ArrayList<IncidentEmployeeInvolvedEntity> employeesInv2 = dataSource.getEmployeesInvolved2(incidentReport.EntityId);
                    if (employeesInv2.size() > 0) {
                        IncidentDataManager.getInstance().updateInvolvedForNearMiss(incidentReport, removedEmployeeIds.get(0),employeesInv2.get(0).EntityId);

                    }
                }
                _commonInvolved = IncidentDataManager.getInstance().getEmployeesInvolvedWithAndWithout(incidentReport.EntityId);
            }
            else {
                //Clear any existing link between employees and this incident
                IncidentDataManager.getInstance().deleteEmployeesByReportId(incidentReport.EntityId);
                IncidentDataManager.getInstance().deleteEmployeesWithoutReport();
            }

            ArrayList _commonWitnesses = new ArrayList<>(0);
            // Witnesses follow the same pattern: link and collect them on yes, delete both linked
            // and unlinked ones on no.
            if (incidentReport.WitnessYN.longValue() == YES_CODE) {
                IncidentDataManager.getInstance().assignReportIdToWitnesses(incidentReport);
                _commonWitnesses = IncidentDataManager.getInstance().getWitnessesWithAndWithoutReport(incidentReport.EntityId);

            }
            else {
                //Clear any existing link between witnesses and this incident
                IncidentDataManager.getInstance().deleteWitnessesByReportId(incidentReport.EntityId);
                IncidentDataManager.getInstance().deleteWitnessesWithoutReport();
            }

            ArrayList<IMSActionItemEntity> actionItems = new ArrayList<>();
            // The list holds the default action item, which is saved only when `DefaultCAPAYN` is
            // true.
            actionItems.add(actionItem);

            // Witnesses are re-read after linking. With none left, `WitnessYN` is forced to 1001
            // even if the user answered yes.
            ArrayList witnesses = IncidentDataManager.getInstance().getWitnessesWithAndWithoutReport(incidentReport.EntityId);
            ArrayList attachments = AttachmentProvider.getInstance().findAllByOwnersEntityId
                    (incidentReport.EntityId);

            //There is no saved witness under the incident.
            if(witnesses == null || witnesses.size() == 0){
                incidentReport.WitnessYN = 1001L;
            } else{
                incidentReport.witnesses = witnesses;
                composedReport.witnesses = witnesses;
            }

            //Storing the Root Cause
            if(rootCauseControl.getValuesList() != null && rootCauseControl.getValuesList().size() > 0) {
                incidentReport.IncidentRootCauses = new ArrayList<>();
                Set<String> rootCausesuniq = new HashSet<>(); //To remove the duplicate
                rootCausesuniq.addAll(rootCauseControl.getValuesList());
                rootCauseControl.getValuesList().clear();
                rootCauseControl.getValuesList().addAll(rootCausesuniq);
                incidentReport.IncidentRootCauses = CalendarActionItemRepository.getInstance().getRootCauseVerifiers(rootCauseControl.getValuesList(), incidentReport.EntityId);
            }else{
                incidentReport.IncidentRootCauses = new ArrayList<RootCausesLookUpEntity>();
            }

            //The layout is built from the common layout entity of this near miss, or else from the heat map layout
            String x_axis = SecureSettings.getInstance().getConfigValue("Xaxix");
            String y_axis = SecureSettings.getInstance().getConfigValue("Yaxix");
            CommonLayoutEntity commonLayoutEntity = IncidentDataManager.getInstance().getCommonLayout(composedReport.EntityId);
            HeatMapLayoutDetailEntity heatMapDetailEntity = IncidentDataManager.getInstance().findActiveHeatMapLayout(15L);

            ArrayList incidentLayoutDetailsEntities = null;
            // With a stored layout, its own pin is used when either cached coordinate is null or
            // the text "null"; otherwise the cached coordinates from the map screen are used.
            // Without a stored layout, the active heat map layout is combined with the cached
            // coordinates. With neither, no layout list is built.
            if(commonLayoutEntity != null) {
                if(x_axis ==null || x_axis.equalsIgnoreCase("null") || y_axis== null || y_axis.equalsIgnoreCase("null")){
                    incidentLayoutDetailsEntities = IncidentDataManager.getInstance().buildLayoutList(incidentReport, commonLayoutEntity.PinX, commonLayoutEntity.PinY, commonLayoutEntity.LayoutFileID, commonLayoutEntity.LayoutFileUID);
                }
                else {
                    incidentLayoutDetailsEntities = IncidentDataManager.getInstance().buildLayoutList(incidentReport, x_axis, y_axis, commonLayoutEntity.LayoutFileID, commonLayoutEntity.LayoutFileUID);
                }
            } else if(heatMapDetailEntity != null){
                incidentLayoutDetailsEntities = IncidentDataManager.getInstance().buildLayoutList(incidentReport, x_axis, y_axis, heatMapDetailEntity.LayoutFileID, heatMapDetailEntity.LayoutFileUID);
            }

            if(incidentLayoutDetailsEntities!= null) {
                // Layout details are kept only when the premises answer is 1000. For any other
                // answer, the stored layout rows for this report are deleted.
                if(incidentReport.CompanyPremisesYN == 1000L) {
                    incidentReport.incidentLayoutDetailsEntities = incidentLayoutDetailsEntities;
                    composedReport.incidentLayoutDetailsEntities = incidentLayoutDetailsEntities;
                }
                else{
                    //Remove any layout details linked with this report since the near miss is not on the company premises
                    incidentReport.incidentLayoutDetailsEntities = null;
                    composedReport.incidentLayoutDetailsEntities = null;
                    CommonLayoutEntity commonLayout = IncidentDataManager.getInstance().getCommonLayout(composedReport.EntityId);
                    if(commonLayout != null){
                        String sql = CommonLayoutEntity.clearSQLStatementForIMSLayoutDetailsByEntityId();
                        DatabaseManager.getInstance().execSqlWithArgs(sql,new String[]{String.valueOf(incidentReport.EntityId)});
                    }
                }
            }

            // Selected asset ids are deduplicated and turned into asset entities. Ids for which
            // `hasAssetDescription` is false are then matched against `assetEntities`, and those
            // entities are added as well.
            if(adapter.findControl("imsNearMissAsset").getValuesList()!=null) {
                Set<String> uniqueValues = new HashSet<>();
                uniqueValues.addAll(adapter.findControl("imsNearMissAsset").getValuesList());
                adapter.findControl("imsNearMissAsset").getValuesList().clear();
                adapter.findControl("imsNearMissAsset").getValuesList().addAll(uniqueValues);

                incidentReport.assetEntities = IncidentDataManager.getInstance().createAssetsFromList(adapter.findControl("imsNearMissAsset").getValuesList(),incidentReport);
                for(String assetIds : adapter.findControl("imsNearMissAsset").getValuesList()) {
                    if(!CalendarActionItemRepository.getInstance().hasAssetDescription(AppUtils.toLong(assetIds))) {
                        for (IMSAssetEntity a : assetEntities) {
                            if (AppUtils.toLong(assetIds).equals(a.Id))
                                incidentReport.assetEntities.add(a);
                        }
                    }
                }
            }
            if(adapter.findControl("WAS_ANY_ASSET_INVOLVED_NEARMISS").getValue() != null) {
                // The asset answer is stored as 1000 for "YES" (any case) and 1001 for anything
                // else.
                incidentReport.AssetInvolvedYN = adapter.findControl("WAS_ANY_ASSET_INVOLVED_NEARMISS").getValue().equalsIgnoreCase("YES")? 1000L: 1001L;
            }

            IncidentDetailFragment detailFragment = (IncidentDetailFragment) getActivity()
                    .getSupportFragmentManager()
                    .findFragmentByTag("incident.module.summary.fragment");

            // The summary fragment receives the same report object, with its near miss,
            // attachments, witnesses, action items and employees attached, so it can show the
            // result before reloading.
            detailFragment.cachedReport = incidentReport;
            detailFragment.cachedReport.nearMisses = savedIncidentNearMisses;
            detailFragment.cachedReport.summaryAttachments = attachments;
            detailFragment.cachedReport.witnesses = _commonWitnesses;
            detailFragment.cachedReport.actionItems = actionItems;
            detailFragment.cachedReport.employeesInvolved = _commonInvolved;

            detailFragment.cachedReport.reportCancelled = false;
            // Only an unsaved report records the chosen action item owners as `actionItemIds`.
            if(!incidentReport.Saved)
                detailFragment.cachedReport.actionItemIds = adapter.findControl("OWNERS").getValuesList();

            // The near miss body parts are built from the current body part selection. Action
            // items are passed only when `DefaultCAPAYN` is true; otherwise null is passed.
            return dataSource
                    .saveIncidentReportWithChildren(
                            incidentReport,
                            savedIncidentNearMisses,
                            dataSource.createNearMissBodyParts(adapter.findControl("INJURED_BODY_PART").getValuesList(),nearMiss),
                            _commonWitnesses,
                            _commonInvolved,
                            incidentReport.DefaultCAPAYN.booleanValue() ? actionItems : null, attachments);
        }
        return false;
    }

    /**
     * Runs the save and, when it succeeds, stores the root causes, caches the report, and shows a
     * confirmation. It then updates the summary fragment's state and saves the investigation
     * details. If the report has attachments, the report is sent with them; otherwise the summary
     * sections are refreshed. On tablets it also updates the side pane.
     */
    private void saveIncident() {
        if (prepareSave()) {
            saveRootCauses(incidentReport);
            ObjectCache.getInstance().put("incident_report_1", incidentReport);
            Toast.makeText(getActivity(), LabelManager.getInstance().getLabel("lblSaved", 9), Toast.LENGTH_SHORT).show();
            IncidentDetailFragment detailFragment = (IncidentDetailFragment) getActivity()
                    .getSupportFragmentManager()
                    .findFragmentByTag("incident.module.summary.fragment");
            detailFragment.displayedReport = incidentReport;
            detailFragment.reportSaved = true;
            detailFragment.nearMissEntity = nearMiss;
            detailFragment.detailVisible = false;
            IncidentDataManager.getInstance().saveInvestigationDetails(incidentReport, getActivity());
            // Only a report that owns at least one attachment is sent here, with those
            // attachments.
            if (AttachmentProvider.getInstance().countByOwnerEntityId(composedReport.EntityId) > 0L) {
                IncidentDataManager.getInstance().sendIncidentReport(composedReport, AttachmentProvider.getInstance().findAllByOwnersEntityId(composedReport.EntityId), true);
            } else {
                detailFragment.refreshSections();
            }
            // Tablets hide the main pane, select the incident list in the left pane, and broadcast
            // that an incident was saved so its count can update.
            if (checkifDeviceIsTablet()) {
                ((MainActivity) getActivity()).setMainVisible(false);
                Intent intent = new Intent("com.quarivo.tab.leftpane.update.count");
                intent.putExtra("INCIDENT_SAVED", "true");
                ((MainActivity) getActivity()).selectLeftPaneItem("Manage_Incidents");
                LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
            }
            // navigateBack reloads the summary's report and near miss from the database, replacing
            // the in-memory objects set above.
            navigateBack("incident.module.summary.fragment");
        }
    }


    /**
     * Installs a custom toolbar view. The title text is chosen from `IncidentID`, then
     * `incidentId`, then `fallbackTitle`, but the title view and button layout are set to `GONE`.
     * The visible title is set through `updateTitle` instead.
     */
    private void setupToolbar() {
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        View toolbarContent = View.inflate(getActivity(), R.layout.toolbar_standard, null);
        TextView toolbarTitle = (TextView) toolbarContent.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(regularType);
        View buttonLayout = (LinearLayout) toolbarContent.findViewById(R.id.actionbar);
        toolbarTitle.setVisibility(View.GONE);
        if (incidentReport.IncidentID != null)
            toolbarTitle.setText(incidentReport.IncidentID);
        else if (incidentId != null)
            toolbarTitle.setText(incidentId);
        else if (fallbackTitle != null)
            toolbarTitle.setText(fallbackTitle);
        else
            setTitle("");
        buttonLayout.setVisibility(View.GONE);
        actionBar.setCustomView(toolbarContent);

        // Passing only `DISPLAY_SHOW_CUSTOM` replaces all other display options, so only the
        // custom view is shown.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

    }

    /**
     * Shows or hides the confidential section for report `p`. `c` is the confidential answer, and
     * `b` chooses between resetting the team to the current user (true) and restoring the saved
     * team (false). It returns early when any of the three controls is missing from the form.
     */
    private void applyConfidentialSettings(IncidentReportEntity p, Long c, Boolean b) {
        boolean enableConfidential = ModuleSyncManager.getInstance().getBooleanSetting("EnableConfidentialIncidentFeature", 15L, false);
        boolean canViewConfidential = SecurityProvider.getInstance().hasPermission(156555L, 15L, 156554L);
        Section confidentialSec = adapter.findSection("SECTION_CONFIDENTIAL_INCIDENT");
        Control confidentialControl = adapter.findControl("IS_INCIDENT_CONFIDENTIAL");
        Control authorisedTeamControl = adapter.findControl("AUTHORISED_TEAM");

        if (confidentialSec == null || confidentialControl == null || authorisedTeamControl == null)
            return;

        // When the feature setting is off or the user lacks the permission, the section, question
        // and team are all hidden whatever the report's value.
        if (!enableConfidential || !canViewConfidential) {
            confidentialSec.hidden = "YES";
            confidentialControl.setHidden(true);
            authorisedTeamControl.setHidden(true);
        } else {

            confidentialSec.hidden = "NO";
            confidentialControl.setHidden(false);
            // An unanswered report is shown as 1001, so the question never appears blank.
            setLongValue(confidentialControl, p.ConfidentialIncidentYN != null ? p.ConfidentialIncidentYN : 1001L);

            // Only show authorised team control if the incident is marked confidential.
            if (c != null && c.longValue() == 1000L) {

                authorisedTeamControl.setHidden(false);

                if(b)
                    setCurrentUserAsTeam(p, authorisedTeamControl);
                else
                    restoreAuthorisedTeam(p, authorisedTeamControl);

            } else {
                authorisedTeamControl.setHidden(true);
                authorisedTeamControl.setValuesList(null);
                if (composedReport.authorisedTeam != null) {
                    composedReport.authorisedTeam = null;
                }
            }

        }

        // The item list is rebuilt before the two controls are redrawn, so visibility changes take
        // effect.
        adapter.rebuildItems();
        adapter.notifyControlChanged(authorisedTeamControl.getId());
        adapter.notifyControlChanged(confidentialControl.getId());

    }

    /**
     * Asks the user to confirm making the incident confidential. `show()` does not block, so the
     * method returns the report's current value at once. Yes sets 1000 and gives the team to the
     * current user; No sets 1001 and restores the saved team. With a null report or flag, it
     * returns 0 and shows nothing.
     */
    private Long confirmConfidential(final IncidentReportEntity report) {
        if (report != null && report.ConfidentialIncidentYN != null) {
            FragmentActivity activity = getActivity();
            if (activity != null && report.ConfidentialIncidentYN != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                String yes = LabelManager.getInstance().getLabel("lblYes", 9);
                String no = LabelManager.getInstance().getLabel("lblNo", 9);
                builder.setMessage(LabelManager.getInstance()
                        .getLabel("lblYouareabouttomakethisincidentconfidentialDoyouwanttocontinue", 15));
                builder.setTitle(LabelManager.getInstance().getLabel("lblConfirm", 9));
                builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        report.ConfidentialIncidentYN = 1000L;
                        applyConfidentialSettings(report, report.ConfidentialIncidentYN, Boolean.TRUE);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        report.ConfidentialIncidentYN = 1001L;
                        applyConfidentialSettings(report, report.ConfidentialIncidentYN, Boolean.FALSE);
                        dialog.dismiss();
                    }
                });
                // The dialog cannot be dismissed without choosing, so one of the two handlers
                // always decides the final value.
                builder.setCancelable(false);
                builder.create();
                builder.show();
            }
            return report.ConfidentialIncidentYN;
        }
        return 0L;
    }

    /**
     * Fills the contractor name options from the contractor lookup: description as title,
     * hierarchy as subtitle, and id as both id and value. It leaves the control unchanged when the
     * lookup is empty or the control is missing.
     */
    private void loadContractorOptions(Control contractorNameControl) {

        ArrayList<IMSEmployeeContractorLookupEntity> contractorLookups = IncidentDataManager.getInstance().getAllContractorLookups();
        if (contractorLookups != null && contractorLookups.size() > 0) {

            if (contractorNameControl != null) {
                ArrayList<Option> mOptions = new ArrayList<>();
                for (int i = 0; i < contractorLookups.size(); i++) {
                    Option opt = new Option();
                    opt.title = contractorLookups.get(i).Description;
                    opt.subtitle = contractorLookups.get(i).Hierarchy;
                    opt.id = String.valueOf(contractorLookups.get(i).Id);
                    opt.value = contractorLookups.get(i).Id.toString();
                    mOptions.add(opt);
                }
                contractorNameControl.setOptions(mOptions);
                adapter.notifyControlChanged(contractorNameControl.getId());
            }
        }
    }


    /**
     * Sets whether the contractor question is required. Then, when that question is visible and
     * answered 1000, it shows and fills the contractor name, details and trained fields; otherwise
     * it hides them. The adapter is refreshed at the end either way.
     */
    private void updateContractorFields(Long contractorInvolved, IncidentReportEntity incidentReport) {
        setContractorRequired();
        ArrayList<String> showControls = new ArrayList<>();
        ArrayList<String> hideControls = new ArrayList<>();
        Control contractorInvolvedControl = adapter.findControl("IS_CONTRACTOR_INVOLVED");
        Control contractorNameControl = adapter.findControl("CONTRACTOR_NAME");
        Control contractorDetailControl = adapter.findControl("CONTRACTOR_DETAILS");
        Control companyName = adapter.findControl("COTRACTOR_COMPANY_NAME");
        boolean contractorNameIsMandatory = ModuleSyncManager.getInstance().getBooleanSetting("ContractorNameMandatoryYN", 15L, false);
        boolean defaultOtherNameList = ModuleSyncManager.getInstance().getBooleanSetting("ContractorNameOtherListDefault", 15L, false);
        if (contractorInvolvedControl != null && !contractorInvolvedControl.getHidden() && contractorInvolved != null && contractorInvolved.longValue() == 1000L) {

            if (contractorNameControl != null) {

                contractorNameControl.setRequired(contractorNameIsMandatory);
                showControls.add(contractorNameControl.getId());
                if (incidentReport != null) {
                    // With the "other list default" setting on, a report with no contractor (null
                    // or 0) gets the first contractor lookup as its default.
                    if (defaultOtherNameList) {
                        if (incidentReport.ContractorID == null || incidentReport.ContractorID == 0) {
                            IMSEmployeeContractorLookupEntity contactorOther = IncidentDataManager.getInstance().getFirstContractorLookup();

                            if (contactorOther != null && contactorOther.Id != null) {
                                incidentReport.ContractorID = contactorOther.Id;
                            }
                        }
                    }

                    // A saved contractor id missing from the lookup is added as an extra option
                    // with the report's `ContractorName`, so the saved choice can still be shown.
                    if (incidentReport.ContractorID != null && incidentReport.Saved && !IncidentDataManager.getInstance().hasContractorLookup(contractorNameControl, incidentReport.ContractorID)) {

                        // the saved contractor is not in the lookup, so add it as an option
                        setStringValue(contractorNameControl, "");
                        IncidentDataManager.getInstance().addOption(contractorNameControl,
                                incidentReport.ContractorID, incidentReport.ContractorName);
                        adapter.notifyControlChanged(contractorNameControl.getId());
                    } else {
                        setLongValue(contractorNameControl, incidentReport.ContractorID != null ? incidentReport.ContractorID : 0L);
                    }

                }

            }

            if (contractorDetailControl != null) {
                showControls.add(contractorDetailControl.getId());
                updateStringControl(contractorDetailControl.getId(), incidentReport != null && incidentReport.ContractorDetails != null ? incidentReport.ContractorDetails : "");
            }

            if (companyName != null) {
                showControls.add(companyName.getId());
                // The control with id `COTRACTOR_COMPANY_NAME` is bound to `ContractorTrainedYN`,
                // defaulting to 0 when the report has none.
                updateLongControl(companyName.getId(), incidentReport != null && incidentReport.ContractorTrainedYN != null ? incidentReport.ContractorTrainedYN : 0L);
            }

        } else {
            // If one of the three controls is missing, the exception is printed and the ids after
            // it are not added to the hide list.
            try {
                hideControls.add(contractorNameControl.getId());
                hideControls.add(contractorDetailControl.getId());
                hideControls.add(companyName.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        adapter.showControls(showControls);
        adapter.hideControls(hideControls);
        adapter.refreshDynamicOptions();
        adapter.rebuildItems();

    }

    /**
     * Chooses the title from `IncidentID`, then `incidentId`, then `fallbackTitle`, then "". It
     * sets it both on this fragment and through a broadcast to the main activity's toolbar.
     */
    private void updateTitle() {
        if (incidentReport.IncidentID != null) {
            setTitle2(incidentReport.IncidentID);
            broadcastToolbarTitle(incidentReport.IncidentID);
        } else if (incidentId != null) {
            setTitle2(incidentId);
            broadcastToolbarTitle(incidentId);
        } else if (fallbackTitle != null) {
            setTitle2(fallbackTitle);
            broadcastToolbarTitle(fallbackTitle);
        } else {
            setTitle2("");
            broadcastToolbarTitle("");
        }
    }

    /**
     * Reloads active employment locations and replaces the `REPORTED_BY` options. Called on every
     * change of that control, so the list reflects the current lookup table.
     */
    private void loadReportedByOptions(Control reportedByControl) {
        locationEmployees = IncidentDataManager.getInstance().getActiveEmploymentLocations();
        ArrayList<Option> mOptions = new ArrayList<>();
        for(int i = 0; i<locationEmployees.size(); i++){
            Option opt = new Option();
            opt.title = ((EmployeeEntityByLocation) locationEmployees.get(i)).Description;
            opt.id = String.valueOf(((EmployeeEntityByLocation) locationEmployees.get(i)).Id);
            opt.value = ((EmployeeEntityByLocation) locationEmployees.get(i)).Id.toString();
            mOptions.add(opt);
        }

        reportedByControl.setOptions(mOptions);
    }

    /**
     * Resets the other-contractor field and shows it only when the contractor name is visible, a
     * non-zero id is given, and that contractor's lookup has `DisplayOtherYN` true. It is then
     * required per the setting and filled from the report. Callers pass the report's
     * `ContractorID` as the second argument.
     */
    private void updateOtherContractor(IncidentReportEntity p, Long contractorInvolved) {
        boolean otherNameIsMandatory = ModuleSyncManager.getInstance().getBooleanSetting("ContractorNameMandatoryYN", 15L, false);
        Control contractorNameControl = adapter.findControl("CONTRACTOR_NAME");
        Control control = adapter.findControl("OTHER_CONTRACTOR");
        IncidentDataManager.getInstance().clearControl(control);
        // Required is cleared first, so a field hidden below never blocks validation.
        control.setRequired(false);

        if(contractorNameControl == null || contractorNameControl.getHidden()){
            control.setHidden(true);
            control.setValueId(null);
        }else if(contractorInvolved != null && contractorInvolved != 0) {
            try {
                IMSEmployeeContractorLookupEntity contractor = IncidentDataManager.getInstance().getContractorLookup(contractorInvolved);
                if (contractor != null
                        && contractor.DisplayOtherYN != null
                        && contractor.DisplayOtherYN) {
                    control.setHidden(false);
                    control.setRequired(otherNameIsMandatory);
                    if(p != null) {
                        if (p.OtherContractorName != null) {
                            setStringValue(control, p.OtherContractorName);
                        }
                    }

                } else {
                    control.setHidden(true);
                    control.setValueId(null);
                }
            } catch (NumberFormatException ignore) {
                control.setHidden(true);
                control.setValueId(null);
            }

        } else {
            control.setHidden(true);
            control.setValueId(null);
        }

        adapter.refreshDynamicOptions();
        adapter.rebuildItems();
    }


    /**
     * Restricts the authorised team choices with a filter built from the report's incident type,
     * removes duplicate entries, and shows the report's current team. It does nothing to the
     * control when the control or the report is missing.
     */
    private void bindAuthorisedTeamSource(IncidentReportEntity p) {
        Control authorisedTeamControl = adapter.findControl("AUTHORISED_TEAM");
        String filter = IncidentDataManager.getInstance().buildIncidentTypeFilter(p);
        if(authorisedTeamControl != null && p != null ) {
            authorisedTeamControl.getSource().filter = filter;
            authorisedTeamControl.getSource().distinct = true;
            updateListControl(authorisedTeamControl.getId(), p.authorisedTeam);

            adapter.notifyControlChanged(authorisedTeamControl.getId());
        }
    }

    /**
     * When the user may not view the field, its displayed value is replaced with the "no view
     * permission" label. If `getValue()` is null, this happens only when the raw `value` is
     * non-empty, so an empty field stays empty.
     */
    private void applyViewPermission(ControlAdapter adapter, Control control, String id, boolean isHidden) {
        if(isHidden) {
            if (control.getValue() == null) {
                if (control.value != null && !control.value.isEmpty()) {
                    control.setValue(id, LabelManager.getInstance().getLabel("lblNoViewPermission", 15));
                }
            } else {
                control.setValue(id, LabelManager.getInstance().getLabel("lblNoViewPermission", 15));
            }
        }
        adapter.refreshDynamicOptions();
    }

    /**
     * Puts the "no records" label into the placeholder rows shown when there are no employees or
     * witnesses.
     */
    private void setNoRecordsLabels() {
        Control control = adapter.findControl("summary_text_heading_employee");
        String noRecords = LabelManager.getInstance().getLabel("lblNoRecords", 9);
        if (control != null) {
            control.setValue("NO_RECORDS_STRING", noRecords);
        }
        control = adapter.findControl("summary_text_heading_witness");

        if (control != null) {
            control.setValue("NO_RECORDS_STRING", noRecords);
        }
    }

    /**
     * Makes the map pin required when module 15, the module id used throughout this class, is in
     * the `HeatMAPMandatoryModules` setting, and optional otherwise.
     */
    private void setMapRequired() {

        boolean isIncidentMapMandatory = ModuleSyncManager.getInstance().settingContains("HeatMAPMandatoryModules", String.valueOf(15), 0L, false);
        Control control = adapter.findControl("mapPinId");
        if(isIncidentMapMandatory){
            control.setRequired(true);
        }else{
            control.setRequired(false);
        }
        adapter.rebuildItems();
        adapter.notifyControlChanged("");
    }

    /**
     * Shows the pin when module 15 is in the `HeatMAPModules` setting, then lets
     * `checkHeatMapLayout` narrow that down; otherwise it hides the pin.
     */
    private void setupHeatMap() {
        if (ModuleSyncManager.getInstance().settingContains("HeatMAPModules", String.valueOf(15), 0L, false)) {
            setMapPinVisible(true);
            checkHeatMapLayout();
        } else {
            setMapPinVisible(false);
        }
        adapter.rebuildItems();
        adapter.notifyControlChanged("");
    }

    // Shows the map pin when a layout exists for this report or the heat map layout is already effective
    private void checkHeatMapLayout() {
        if (IncidentDataManager.getInstance().getCommonLayout(incidentReport.EntityId) != null) {
            setMapPinVisible(true);
        } else {
            HeatMapLayoutDetailEntity heatMapDetail = IncidentDataManager.getInstance().findActiveHeatMapLayout(15L);
            if (heatMapDetail != null) {
                Date now = new Date();
                Date effectiveDate = heatMapDetail.EffectiveDate;
                // The effective date must be strictly before now; a layout effective tomorrow
                // keeps the pin hidden.
                if (effectiveDate != null && effectiveDate.before(now)) {
                    setMapPinVisible(true);
                } else {
                    setMapPinVisible(false);
                }
            } else {
                setMapPinVisible(false);
            }
        }
    }

    /**
     * Sets whether the contractor question is required from its setting; it does nothing when the
     * control is absent from the form.
     */
    private void setContractorRequired() {
        Control control = adapter.findControl("IS_CONTRACTOR_INVOLVED");
        boolean required = ModuleSyncManager.getInstance().getBooleanSetting("ContractorInvolvedMandatoryYNNM", 15L, false);
        if (control!=null){
            control.setRequired(required);
        }
    }

    /**
     * Loads the stored pin position and layout onto the map control. With no stored layout, it
     * sets "0.0"/"0.0" and a null layout id, which `validateForm` counts as no pin placed.
     */
    private void applyLayoutToControl(Control mapPin) {
        CommonLayoutEntity layoutObject = IncidentDataManager.getInstance().getCommonLayout(composedReport.EntityId);
        if(layoutObject != null) {
            mapPin.setxCoordinate(layoutObject.PinX);
            mapPin.setyCoordinate(layoutObject.PinY);
            mapPin.setLayoutId(layoutObject.LayoutFileID);
        } else {
            mapPin.setxCoordinate("0.0");
            mapPin.setyCoordinate("0.0");
            mapPin.setLayoutId(null);
        }
        mapPin.setModuleId(15L);
    }

    /**
     * Fills the form from the report and near miss. It reads module settings, writes values into
     * controls, collects ids to show and hide and applies them together near the end, then
     * disables the editing sections when the report is locked or read-only. It returns at once
     * without a near miss, and needs the root cause control, lookups and `database` to be set
     * already.
     */
    private void populateForm() {

        if (nearMiss == null)
            return;

        ArrayList<String> showControls = new ArrayList<String>();
        ArrayList<String> hideControls = new ArrayList<String>();

        // Unsaved near misses are always editable; saved ones only when the report allows updates.
        canEdit = !nearMiss.Saved || incidentReport.CanUpdate;

        Control depDepartmentNearMiss = adapter.findControl("DEPARTMENT_NEARMISS");
        String departmentTypes = ModuleSyncManager.getInstance().getDepartmentType(depDepartmentNearMiss.getId(), 15L);
        if (departmentTypes != null && !departmentTypes.isEmpty()) {
            // A comma-separated list of department types becomes an SQL IN clause: "A,B" becomes
            // "Type in('A','B')". Duplicate departments are removed.
            depDepartmentNearMiss.getSource().filter = "Type in('" + departmentTypes.replace(",", "','") + "')";
            depDepartmentNearMiss.getSource().distinct = true;
        }

        Control depWhereIncidentOccurred = adapter.findControl("DEPARTMENT_WHERE_INCIDENT_OCCURED");
        String filter = ModuleSyncManager.getInstance().getDepartmentType(depWhereIncidentOccurred.getId(), 15L);
        if (filter != null && !filter.isEmpty()) {
            depWhereIncidentOccurred.getSource().filter = "Type in('" + filter.replace(",", "','") + "')";
            depWhereIncidentOccurred.getSource().distinct = true;
        }

        // Both flags are read from the same setting key, so the date and time reported to
        // management are shown or hidden together.
        boolean datereportedtomngmt = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_NearMiss_DATE_REPORTED_TO_MANAGEMENT", 15L, true);
        boolean timereportedtomngmt = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_NearMiss_DATE_REPORTED_TO_MANAGEMENT", 15L, true);
        onPremisesNearMiss = ModuleSyncManager.getInstance().getBooleanSetting("NearmissIncidentOnEmployersPremises", 15L, true);
        deptPremisesYN = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_PREMISES_DEPT_YN", 15L, true);
        boolean departmenttypewiriddept = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_DEPARTMENT_TYPE_DEPT", 15L, true);
        premisesDeptYN = ModuleSyncManager.getInstance().getBooleanSetting("IMSPremisesDeptYN", 15L, true);
        severityQuestionYN = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_NEARMISS_SEVERITYQUESTION", 15L, true);
        boolean nmsubincident = ModuleSyncManager.getInstance().getBooleanSetting("NMSubincidenttypeYN", 15L, true);
        employeeNameMandatory = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_NEARMISS_EMPNAME_MANDATORY", 15L, false);
        employeeTypeMandatory = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_NEARMISS_EMPTYPE_MANDATORY", 15L, false);
        workShiftEnabled = ModuleSyncManager.getInstance().getBooleanSetting("NMWorkShiftYN", 15L, false);
        premisesDependentMandatory = ModuleSyncManager.getInstance().getBooleanSetting("EmployersPremisesDependentMandatoryYN", 15L, false);
        actionItemEnabled = ModuleSyncManager.getInstance().getBooleanSetting("NearMissActionItemYN", 15L, false);

        updateDateControl("DATE_OF_INCIDENT", incidentReport.IncidentDate);
        updateStringControl("TIME_UNDETERMINDED", AppUtils.toText(incidentReport.TimeUndetermined));

        if (incidentReport.NearMiss) {
            nearMissTypeCode = "1008";
        }
        // ROOT CAUSE for nearMiss.
        String settingRootCause = ModuleSyncManager.getInstance().getSettingValue("ShowFROIRootCause", 15L);
        // The root cause section is used only when the `ShowFROIRootCause` setting is "Yes" in any
        // case; otherwise it is hidden below.
        if (settingRootCause != null && settingRootCause.equalsIgnoreCase("Yes")) {
            ArrayList<String> rootcauseIds = new ArrayList<String>();
            // Stored root causes are read only on first entry; on return from a child screen the
            // cache key exists, so `rootcauseIds` stays empty.
            if (!ObjectCache.getInstance().contains("incident_module_detail_screen")) {
                incidentReport.RootCausesfromService = loadRootCauses(incidentReport.EntityId);
                for (IncidentRootCausesEntity rootCause : incidentReport.RootCausesfromService)
                    rootcauseIds.add(rootCause.Id.toString());
            }
            ArrayList<Option> mOptions = IncidentDataManager.getInstance().getRootCauseOptions(nearMissTypeCode);
            // Saved root causes missing from the option list for this type are appended, so they
            // can still be shown as selected.
            for (String rootCauseId : rootcauseIds) {
                Option opt = IncidentDataManager.getInstance().getRootCauseOption(rootCauseId);
                boolean containsRootCause = IncidentDataManager.getInstance().containsOption(rootCauseId, mOptions);
                if (opt != null && !containsRootCause) {
                    mOptions.add(opt);
                }
            }
            rootCauseControl.setOptions(mOptions);
            adapter.notifyControlChanged(rootCauseControl.getId());
            addRootCauseOptions(mOptions);
            String rootCause = LabelManager.getInstance().getLabel("lblRootCauseAnalysis", 15);
            Section section = adapter.findSection("ROOT_CAUSE_ANALYSIS");
            section.setTranslatedTitle(rootCause);
            if (rootCauseControl != null) {
                rootCauseControl.setTranslatedTitle(rootCause);
            }
            // The selected values come from the first source that applies: a pending pick for
            // `ROOT_CAUSE_CONTROL` waiting in the main activity, then the near miss's own
            // non-empty list, then the ids read from the database.
            if (ObjectCache.getInstance().contains("incident_module_detail_screen") &&
                    ((MainActivity) getActivity()).getPendingControlId() != null &&
                    ((MainActivity) getActivity()).getPendingControlId().equals("ROOT_CAUSE_CONTROL")) {

                rootCauseControl.setValuesList(((MainActivity) getActivity()).getPendingValues());
                nearMiss.RootCauses = ((MainActivity) getActivity()).getPendingValues();
                modified = true;
                invalidateOptionsMenu();

            } else if (nearMiss.RootCauses.size() > 0) {
                rootCauseControl.setValuesList(nearMiss.RootCauses);
            } else {
                rootCauseControl.setValuesList(rootcauseIds);
                nearMiss.RootCauses = rootcauseIds;
            }
        } else {
            Section section = adapter.findSection("ROOT_CAUSE_ANALYSIS");
            section.setTranslatedTitle(LabelManager.getInstance().getLabel("lblRootCauseAnalysis", 15));
            section.hidden = "YES";
            rootCauseControl.setHidden(true);
            adapter.notifyControlChanged(rootCauseControl.getId());
            adapter.rebuildItems();
        }

        // Saved reports show their stored time, if any. Unsaved reports without a time get the
        // current time, written to the working report. Otherwise the existing time is shown.
        if (composedReport.Saved) {
            if (composedReport.IncidentTime != null)
                updateStringControl("TIME_OF_INCIDENT", composedReport.IncidentTime.toString());
        } else if (composedReport.IncidentTime == null) {
            composedReport.IncidentTime = new TimeValue(AppUtils.currentTime());
            updateStringControl("TIME_OF_INCIDENT", composedReport.IncidentTime.toString());
        } else
            updateStringControl("TIME_OF_INCIDENT", composedReport.IncidentTime.toString());

        if (incidentReport.DateReportedToEmployer != null)
            updateDateControl("DATE_REPORTED_TO_EMPLOYER", incidentReport.DateReportedToEmployer);

        if (datereportedtomngmt) {
            showControls.add("DATE_REPORTED_TO_EMPLOYER");
        } else {
            hideControls.add("DATE_REPORTED_TO_EMPLOYER");
        }

        if (incidentReport.TimeReportedToEmployer != null)
            updateStringControl("TIME_REPORTED_TO_EMPLOYER", incidentReport.TimeReportedToEmployer.toString());

        if (timereportedtomngmt) {
            showControls.add("TIME_REPORTED_TO_EMPLOYER");
        } else {
            hideControls.add("TIME_REPORTED_TO_EMPLOYER");
        }
        injurySeverityIds =  IncidentDataManager.getInstance().getPotentialSectionIds();
        severityEnabled = IncidentDataManager.getInstance().checkRule(156557L, 15L, 151130L);
        actualSeverityEnabled = IncidentDataManager.getInstance().checkRule(156558L, 15L, 151130L);
        actualSeverityFlag = ModuleSyncManager.getInstance().getSettingValue(SecureSettings.actualSeverityKey, 15L);
        if(severityEnabled){
            showControls.add("SECTION_SEVERITY_INCIDENT");
            showControls.add("NEARMISS_SEVERITY");

            updateStringControl("NEARMISS_SEVERITY", AppUtils.toText(composedReport.IncidentSeverityID));

            Control potential = adapter.findControl("NEARMISS_SEVERITY");
            // Both the potential and actual severity controls are enabled by the same rule result,
            // `actualSeverityEnabled`.
            potential.setEnabled(actualSeverityEnabled);

            String mandatory = ModuleSyncManager.getInstance().getSettingValue("NearMissIncidentSeverityMandatoryYN", 15L);
            if(mandatory != null && mandatory.equalsIgnoreCase("Yes")){
                potential.setRequired(true);
            }
            else{
                potential.setRequired(false);
            }

            // Actual severity appears only when the setting is exactly "Yes"; this comparison is
            // case-sensitive, unlike most setting checks here.
            if(actualSeverityFlag!= null && actualSeverityFlag != "" && actualSeverityFlag.equals("Yes")){
                showControls.add("ACTUAL_SEVERITY");
                updateStringControl("ACTUAL_SEVERITY", AppUtils.toText(composedReport.ActualSeverityID));

                Control actualSeverityControl = adapter.findControl("ACTUAL_SEVERITY");
                actualSeverityControl.setEnabled(actualSeverityEnabled);
                actualSeverityControl.setRequired(false);
            }
            else{
                hideControls.add("ACTUAL_SEVERITY");
            }
        }
        else{
            hideControls.add("SECTION_SEVERITY_INCIDENT");
        }

        // The potential injury section appears only when the chosen severity is one of the
        // potential-section ids and the severity rule passed.
        if (composedReport.IncidentSeverityID != null &&
                injurySeverityIds != null && injurySeverityIds.contains(composedReport.IncidentSeverityID) && severityEnabled) {
            showControls.add("SECTION_POTENTIAL_INJURY_ILLNESS");
            if(nearMiss.NatureID !=null && database.isNatureOther(nearMiss.NatureID)) {
                showControls.add("OTHER_NATURE");
            }
            else
                hideControls.add("OTHER_NATURE");
            // The cause question is shown only when the cause lookup for this severity returns 1.
            // Its "other" text field then follows whether the stored cause counts as "other".
            if (AppUtils.areEqual(IncidentDataManager.getInstance().getCauseIdForDisplay(composedReport.IncidentSeverityID), 1L)) {
                showControls.add("CAUSE_OF_ILLNESS_INJURY");

                causeOtherApplicable = IncidentDataManager.getInstance().isInjuryCauseOther(nearMiss.CauseID);

                if (causeOtherApplicable) {
                    showControls.add("CAUSE_OTHERS");
                } else {
                    hideControls.add("CAUSE_OTHERS");
                }
            } else {
                hideControls.add("CAUSE_OF_ILLNESS_INJURY");
            }
            // A stored body part id "1114" shows the `OTHER_BODY_PARTS` text field.
            if(IncidentDataManager.getInstance().getBodyPartIds(nearMiss.EntityId).contains("1114")){
                showControls.add("OTHER_BODY_PARTS");
            }
            else{
                hideControls.add("OTHER_BODY_PARTS");
            }

        } else {
            hideControls.add("SECTION_POTENTIAL_INJURY_ILLNESS");
        }

        //Option loading for form drop downs.
        ArrayList<Option> mOptions = new ArrayList<Option>();
        for (int i = 0; i < locations.size(); i++) {
            Option opt = new Option();
            opt.title = ((EmployeeEntityByLocation) locations.get(i)).Description;
            opt.id = String.valueOf(((EmployeeEntityByLocation) locations.get(i)).Id);
            opt.value = ((EmployeeEntityByLocation) locations.get(i)).Id.toString();
            mOptions.add(opt);
        }

        // A saved near miss only shows its reporter value. An unsaved one also receives the
        // location options, with or without a preset value.
        if(nearMiss.ReportedBy != null){
            if(nearMiss.Saved)
                updateStringControl("REPORTED_BY", AppUtils.toText(nearMiss.ReportedBy));
            else
                updateOptionsControl("REPORTED_BY", mOptions, AppUtils.toText(nearMiss.ReportedBy));
        } else{
            updateOptionsControl("REPORTED_BY", mOptions, null);
        }

        if (workShiftEnabled) {
            updateStringControl("WORK_SHIFT", AppUtils.toText(incidentReport.WorkShiftID));
            showControls.add("WORK_SHIFT");
        } else {
            hideControls.add("WORK_SHIFT");
            incidentReport.WorkShiftID = 0L;
        }

        // A premises answer of 0 is treated as unanswered and stored as 1001 before it is shown.
        if (incidentReport.CompanyPremisesYN == 0) {
            incidentReport.CompanyPremisesYN = 1001L;
        }
        updateStringControl("INCIDENT_OCCURRED_EMPLOYER_PERMISES", AppUtils.toText(incidentReport.CompanyPremisesYN));

        // Setting default premises. This only applies to a new incident
        setDefaultPremises();
        updateNearMissSections();


        updateStringControl("ADDRESS_INCIDENT_LOCATION", incidentReport.PremisesAddress);
        updateStringControl("CITY", incidentReport.PremisesCity);
        updateStringControl("COUNTY", incidentReport.PremisesCounty);
        updateStringControl("COUNTRY_LIST", incidentReport.PremisesCountry);

        if(incidentReport.PremisesCountry == null) //Only if the current location is found should we set the country
        {
            LocationEntity loc = LocationManager.getInstance().getCurrentLocation();
            if(loc != null) {
                updateStringControl("COUNTRY_LIST", loc.LocationCountryID);
                incidentReport.PremisesCountry = AppUtils.toText(loc.LocationCountryID);
            }
        }

        updateStringControl("STATE_OR_PROVINCE", incidentReport.PremisesState);
        updateStringControl("POSTAL_CODE", incidentReport.PremisesZip);

        // Owner ids for the action item are read using the `OWNERS` control's own source filter.
        String ownerfilter = adapter.findControl("OWNERS").getSource().filter;

        ArrayList<String> actionItemOwners = IncidentDataManager.getInstance().getCalendarIdsForUser(ownerfilter);

        // A new action item gets the loaded owners when it has none, the creator as assigner when
        // unset, and the report's creation time as completion date when unset. It is also tied to
        // this report's entity id.
        if (actionItem != null) {
            if(actionItem.оwners == null)
                actionItem.оwners = actionItemOwners;
            updateListControl("OWNERS", actionItemOwners);
            updateLongControl("ASSIGNED_BY", actionItem.AssignedBy != null ? actionItem.AssignedBy : incidentReport.CreatedBy);
            if (actionItem.CompletionDate == null)
                actionItem.CompletionDate = incidentReport.CreatedAt;
            updateDateControl("COMPLETION_DATE", actionItem.CompletionDate);
            actionItem.ReportEntityId = incidentReport.EntityId;
        }

        updateLongControl("DEPARTMENT_NEARMISS", composedReport.DepartmentID);
        updateStringControl("DEPARTMENT_WHERE_INCIDENT_OCCURED", AppUtils.toText(composedReport.OccurredDepartmentID));
        // Unsaved reports may take their department from the current session; saved reports show
        // their stored departments again.
        if (!composedReport.Saved) {
            setDepartmentFromSession();
        }
        else {
            updateStringControl("DEPARTMENT_WHERE_INCIDENT_OCCURED", AppUtils.toText(composedReport.OccurredDepartmentID));
            updateLongControl("DEPARTMENT_NEARMISS", composedReport.DepartmentID);
        }

        if (departmenttypewiriddept) {
            showControls.add("DEPARTMENT_WHERE_INCIDENT_OCCURED");
        } else {
            hideControls.add("DEPARTMENT_WHERE_INCIDENT_OCCURED");
        }

        updateStringControl("NEAR_MISS_INCIDENT_TYPE", AppUtils.toText(nearMiss.NearMissIncidentTypeID));

        // Hazard classification is shown only for a near miss that already has a classification
        // and type, when that type displays hazards and the subtype setting is on.
        if (nearMiss != null && nearMiss.HazardClassificationID != null && nearMiss.NearMissIncidentTypeID != null &&
                IncidentDataManager.getInstance().isHazardClassificationDisplayed(nearMiss.NearMissIncidentTypeID) && nmsubincident) {
                showControls.add("HAZARD_CLASSIFICATION");
                updateStringControl("HAZARD_CLASSIFICATION", AppUtils.toText(nearMiss.HazardClassificationID));
        } else {
            hideControls.add("HAZARD_CLASSIFICATION");
        }

        String assetsSetting = ModuleSyncManager.getInstance().getSettingOrDefault("AssetInvolvedDisplayYN", 15L, "");
        String assetMandatory = ModuleSyncManager.getInstance().getSettingOrDefault("AssetInvolvedMandatoryYN", 15L, "");

        if(assetMandatory != null && assetMandatory.equalsIgnoreCase("YES"))
            adapter.findControl("WAS_ANY_ASSET_INVOLVED_NEARMISS").setRequired(true);
        else
            adapter.findControl("WAS_ANY_ASSET_INVOLVED_NEARMISS").setRequired(false);

        // With the asset setting on, a saved or answered report shows the list only for answer
        // 1000. On first entry the list is loaded from the database; on return, the values cached
        // in `onPause` are used. An unanswered new report shows the question with the list hidden.
        if(assetsSetting != null && assetsSetting.equalsIgnoreCase("YES")) {
            if(incidentReport != null && (incidentReport.Saved || incidentReport.AssetInvolvedYN != null)){
                if(incidentReport.AssetInvolvedYN != null && incidentReport.AssetInvolvedYN == 1000L) {
                    showControls.add("WAS_ANY_ASSET_INVOLVED_NEARMISS");
                    updateBooleanControl("WAS_ANY_ASSET_INVOLVED_NEARMISS", true);
                    if (!ObjectCache.getInstance().contains("incident_near_miss_screen")) {
                        loadAssets();
                    } else {
                        IncidentReportEntity cachedReport = (IncidentReportEntity) ObjectCache.getInstance().get("incident_near_miss_screen");
                        if (cachedReport != null && cachedReport.AssetControlValues != null && cachedReport.AssetControlValues.size() > 0) {
                            adapter.findControl("imsNearMissAsset").setValuesList(cachedReport.AssetControlValues);
                            updateListControl(adapter.findControl("imsNearMissAsset").getId(), cachedReport.AssetControlValues);
                            adapter.notifyControlChanged(adapter.findControl("imsNearMissAsset").getId());
                        }
                    }
                }
                else if(incidentReport.AssetInvolvedYN != null && incidentReport.AssetInvolvedYN == 1001L) {
                    updateBooleanControl("WAS_ANY_ASSET_INVOLVED_NEARMISS", false);
                    hideControls.add("imsNearMissAsset");
                }
                else {
                    hideControls.add("imsNearMissAsset");
                }
            } else {
                showControls.add("WAS_ANY_ASSET_INVOLVED_NEARMISS");
                hideControls.add("imsNearMissAsset");
            }
        } else {
            hideControls.add("WAS_ANY_ASSET_INVOLVED_NEARMISS");
            hideControls.add("imsNearMissAsset");
        }

        updateStringControl("IS_RESULTED_LIFE_ALTERING_INJURY", AppUtils.toText(nearMiss.SeverityYN));
        Control lifeAlteringControl = adapter.findControl("IS_RESULTED_LIFE_ALTERING_INJURY");
        // An unanswered severity question (null or 0) gets a special value id that clears the
        // segmented selection instead of showing a default.
        if (lifeAlteringControl != null && (nearMiss.SeverityYN == null || nearMiss.SeverityYN == 0L)) {
            lifeAlteringControl.setValueId("SegmentedGroup clear selection value");
        }

        if (severityQuestionYN) {
            showControls.add("IS_RESULTED_LIFE_ALTERING_INJURY");
        } else {
            hideControls.add("IS_RESULTED_LIFE_ALTERING_INJURY");
        }

        updateStringControl("WHAT_OCCURED_TO_CREATE_NEAR_MISS", incidentReport.IncidentDescription);
        updateStringControl("IS_CONTRACTOR_INVOLVED", AppUtils.toText(incidentReport.ContractorInvolvedYN));

        updateContractorFields(incidentReport.ContractorInvolvedYN, incidentReport);

        updateOtherContractor(incidentReport, incidentReport.ContractorID);


        if (nmsubincident) {
            showControls.add("NEAR_MISS_INCIDENT_TYPE");
        } else {
            hideControls.add("NEAR_MISS_INCIDENT_TYPE");
        }
        // A missing employee-involved answer defaults to 1001 and is written to the report.
        if (incidentReport.EmployeeInvolvedYN == null)
            incidentReport.EmployeeInvolvedYN = 1001L;
        updateStringControl("EMPLOYEE_INDIVISUAL_INVOLVED", AppUtils.toText(incidentReport.EmployeeInvolvedYN));


        // The employee-involved question is disabled when the user may not edit the employee type
        // field.
        if (!isEnabled(employeeTypeEditable)) {
            Control employeeInvolved = adapter.findControl("EMPLOYEE_INDIVISUAL_INVOLVED");
            employeeInvolved.setEnabled(false);
        }

        updateStringControl("NUMBER_OF_WITNESSES", AppUtils.toText(incidentReport.NoofWitness));

        updateStringControl("NATURE_INJURY_ILLNESS", AppUtils.toText(nearMiss.NatureID));

        updateStringControl("OTHER_NATURE", nearMiss.NatureOther);

        updateLongControl("CAUSE_OF_ILLNESS_INJURY", nearMiss.CauseID);
        if(nearMiss.CauseID != null && AppUtils.isTrue(IncidentDataManager.getInstance().isInjuryCauseOther(nearMiss.CauseID)))
        {
            updateStringControl("CAUSE_OTHERS", nearMiss.CauseOther);
        }


        // Body parts picked in this session take precedence over the ids stored for the near miss.
        if (injuredBodyParts == null) {
            updateListControl("INJURED_BODY_PART", IncidentDataManager.getInstance().getBodyPartIds(nearMiss.EntityId));

        } else {
            updateListControl("INJURED_BODY_PART", injuredBodyParts);

        }

        final Control defaultCorectiveActions = adapter.findControl("WAS_A_CORRECTIVE_ACTION_COMPLETED");
        updateBooleanControl("WAS_A_CORRECTIVE_ACTION_COMPLETED", incidentReport.DefaultCAPAYN);
        // The corrective action question is visible only for unsaved reports, and only when the
        // action item setting is on.
        defaultCorectiveActions.setVisibility("WAS_A_CORRECTIVE_ACTION_COMPLETED", actionItemEnabled && !incidentReport.Saved);


        updateStringControl("OTHER_BODY_PARTS", nearMiss.BodyPartOther);

        // Fills action item defaults: the creator as assigner and that user's description as
        // completer. The title and action text are cleared before being filled, so nothing from an
        // earlier report remains.
        if (actionItem != null) {
            if (actionItem.AssignedBy == null)
                actionItem.AssignedBy = incidentReport.CreatedBy;
            if (actionItem.CompletedBy == null)
                actionItem.CompletedBy = IncidentDataManager.getInstance()
                        .getUserDescriptionById(actionItem.AssignedBy);
            String type = actionItem.ActionItemType;
            clearActionItemControls();
            updateStringControl("ACTION_ITEM_TITLE", actionItem.ActionItemtTitle);
            updateStringControl("ACTION_TAKEN", actionItem.ActionTaken);
            updateListControl("OWNERS", actionItem.оwners);
            updateLongControl("ASSIGNED_BY", actionItem.AssignedBy);
            updateDateControl("COMPLETION_DATE", actionItem.CompletionDate);

        }


        Control site = adapter.findControl("CITY");
        Control country = adapter.findControl("COUNTRY_LIST");
        Control territory = adapter.findControl("STATE_OR_PROVINCE");
        Control street = adapter.findControl("ADDRESS_INCIDENT_LOCATION");


        // The four address controls are required unless the premises-dependent setting is on.
        site.setRequired(!premisesDependentMandatory);
        country.setRequired(!premisesDependentMandatory);
        territory.setRequired(!premisesDependentMandatory);
        street.setRequired(!premisesDependentMandatory);

        // Saved reports hide all action item controls; the default action item is only created
        // with a new report.
        if (incidentReport.Saved) {
            hideControls.add("WAS_A_CORRECTIVE_ACTION_COMPLETED");
            hideControls.add("ACTION_ITEM_TITLE");
            hideControls.add("ACTION_TAKEN");
            hideControls.add("OWNERS");
            hideControls.add("ASSIGNED_BY");
            hideControls.add("COMPLETION_DATE");
        }

        Control pRangeControl = adapter.findControl("mapPinId");

        pRangeControl.setTitle(LabelManager.getInstance().getLabel("lblDropaPin", 15));

        // The pin is offered only when the premises answer is 1000 and the premises question
        // itself is visible; the stored layout is then loaded onto the pin.
        if (incidentReport.CompanyPremisesYN == 1000L && !adapter.findControl("INCIDENT_OCCURRED_EMPLOYER_PERMISES").getHidden()) {
            setMapPinVisible(true);
            setMapRequired();
            setupHeatMap();
            applyLayoutToControl(pRangeControl);

        } else {
            setMapPinVisible(false);
        }

        bindAuthorisedTeamSource(incidentReport);
        if (incidentReport != null && incidentReport.ConfidentialIncidentYN!=null)
            applyConfidentialSettings(incidentReport, incidentReport.ConfidentialIncidentYN, false);

        Control mdesc = adapter.findControl("WHAT_OCCURED_TO_CREATE_NEAR_MISS");

        // Marks the text box as restricted with respect to team-member permissions
        mdesc.payload4 = "RESTRICT";


        adapter.showControls(showControls);
        adapter.hideControls(hideControls);
        adapter.setValueResolver(this);
        adapter.refreshDynamicOptions();

        // `&&` binds tighter than `||`. Sections are disabled when the report is locked for a user
        // without report permission, when the form is not editable, or when a saved report with
        // detail status 1000 cannot be edited after completion.
        if ((!IncidentDataManager.getInstance().isReportPermissionGranted() && IncidentDataManager.getInstance().isIncidentLocked(incidentReport.EntityId)) ||
                !canEdit || incidentReport.Saved && !IncidentDataManager.getInstance().canEditComplete(incidentReport.EntityId) &&
                incidentReport.DetailReportStatus.longValue() == 1000L) {
            disableSection("SECTION_INCIDENT_DETAILS");
            disableSection("SECTION_SEVERITY_INCIDENT");
            disableSection("SECTION_POTENTIAL_INJURY_ILLNESS");
            disableSection("ROOT_CAUSE_ANALYSIS");
            disableSection("SECTION_CONFIDENTIAL_INCIDENT");
            pRangeControl.setEnabled(true); //Enables clicking for all users and provide readonly view
        }
    }

    /**
     * Applies the module's default premises answer, defaulting to 1001, but only for a new report
     * whose answer the user has not chosen yet. The control is redrawn in every case. It runs from
     * `populateForm`, `onResume` and the settings broadcast.
     */
    private void setDefaultPremises() {

        if( (incidentReport == null || !incidentReport.Saved) && !premisesChosen) {
            boolean defaultYes = false;
            defaultYes = ModuleSyncManager.getInstance().getBooleanSetting("WRIMSEmployersPremisesYN", 15L, defaultYes);

            if(defaultYes) {
                updateStringControl("INCIDENT_OCCURRED_EMPLOYER_PERMISES", AppUtils.toText(1000L));
                incidentReport.CompanyPremisesYN = 1000L;
            } else {
                updateStringControl("INCIDENT_OCCURRED_EMPLOYER_PERMISES", AppUtils.toText(1001L));
                incidentReport.CompanyPremisesYN = 1001L;
            }
        }
        adapter.notifyControlChanged("INCIDENT_OCCURRED_EMPLOYER_PERMISES");
    }


    /**
     * Rebuilds the employee rows. It removes existing rows, reloads employees linked to or pending
     * for this report, drops those queued for removal, decides whether to show the add button, and
     * builds one row per employee with permission-aware text.
     */
    private void loadEmployeesInvolved() {
        Section section = adapter.findSection("SECTION_EMPLOYEE_INVOLVED");
        if(section == null)
            return;
        IncidentDataManager db = IncidentDataManager.getInstance();

        ArrayList<String> showControls = new ArrayList<String>();
        ArrayList<String> hideControls = new ArrayList<String>();
        LabelManager labels = LabelManager.getInstance();

        for (Iterator<Control> i = section.controls.iterator(); i.hasNext(); ) {
            Control control = i.next();
            String id = control.getId();
            if (id.startsWith(EMPLOYEE_CONTROL_PREFIX)) {
                i.remove();
                // For each removed row, the row id with its prefix stripped is passed to
                // `deleteEmployeesByReportId`.
                IncidentDataManager.getInstance().deleteEmployeesByReportId(id.replace(EMPLOYEE_CONTROL_PREFIX,""));
            }
        }

        ArrayList<IncidentEmployeeInvolvedEntity> employeesInvolved = IncidentDataManager.getInstance()
                .getEmployeesInvolvedWithAndWithout(incidentReport.EntityId);

        //Do not include employees which have been marked for deletion
        for( String employeeId : removedEmployeeIds) {
            for (ListIterator<IncidentEmployeeInvolvedEntity> iter = employeesInvolved.listIterator(); iter.hasNext(); ) {
                IncidentEmployeeInvolvedEntity employee = iter.next();
                if (AppUtils.areEqual(employeeId, employee.EntityId))
                    iter.remove();
            }
        }

        // The add button is hidden when exactly one employee is listed: 0 or 2 employees show it,
        // 1 does not. Editing rights, report status and lock permission must also allow changes.
        if (employeesInvolved.size() != 1 &&
                canEdit && (!incidentReport.Saved || IncidentDataManager.getInstance()
                .canEditComplete(incidentReport.EntityId) ||
                incidentReport.DetailReportStatus.longValue() != 1000L) &&
                (IncidentDataManager.getInstance().isReportPermissionGranted() || !IncidentDataManager.getInstance().isIncidentLocked(incidentReport.EntityId))) {
            section.headerAction = new HeaderAction();
            section.headerAction.addButton = "+" + LabelManager.getInstance().getLabel("lblAdd", 15);
        }
        else {
            section.headerAction = null;
        }

        if (employeesInvolved.size() != 0) {
            hideControls.add("summary_text_heading_employee");
            for (IncidentEmployeeInvolvedEntity e : employeesInvolved) {

                Control itemControl = addControlToSection(
                        "EMPLOYEE_INVOLVED",
                        EMPLOYEE_CONTROL_PREFIX + e.EntityId,
                        "SECTION_EMPLOYEE_INVOLVED"
                );
                if (itemControl != null) {

                    EmployeeEntityByLocation empl = db.getEmployeeByLocationId(e.EmployeeInvolved);
                    db.getSupervisorById(e.SupervisorID);
                    String personnelType = db.getLookupDescription(e.PersonnelTypeID, IMSLookupEntity.IMS_LOOKUP_PERSONNEL_TYPES);
                    String department = db.getDepartmentHierarchy2(e.EmpDepartmentID);
                    String noPermission = LabelManager.getInstance().getLabel("lblNoViewPermission", 15);

                    String employee = "";
                    // The name is "description-employee id" when an id exists, with the permission
                    // label in place of either part the user may not see. E.g. "Desc-E12" becomes
                    // "label-E12" when names are hidden. Without a location record, the name is
                    // built from the entity's own name fields.
                    if (empl != null && empl.Description != null && empl.Description.length() > 0) {
                        if (empl.EmployeeID != null) {
                            employee = String.format("%s-%s", isEnabled(employeeShown) ? empl.Description : noPermission, isEnabled(employeeIdShown) ? e.EmployeeID : noPermission);
                        } else {
                            employee = empl.Description;
                        }
                    } else {
                        if (e.EmployeeID != null) {
                            employee = String.format("%s-%s", isEnabled(employeeShown) ? buildEmployeeName(e) : noPermission, isEnabled(employeeIdShown) ? e.EmployeeID : noPermission);
                        } else {
                            employee = buildEmployeeName(e);
                        }
                    }
                    //privacy
                    String combined = String.format("%s-%s", noPermission, noPermission);
                    employee = employee.equals(combined)? noPermission : employee;
                    itemControl.setValue("EMPLOYEE_NAME", employee);
                    itemControl.setValue("PERSONNEL_TYPE_VALUE", personnelType == null ? "" : personnelType);
                    itemControl.setValue("DEPARTMENT_VALUE", department == null ? "" : department);

                    // `&&` binds tighter than `||`. The supervisor is blank unless the personnel
                    // type is 1001 or 1004 and a supervisor id exists.
                    if (e.PersonnelTypeID.longValue() != 1001L && e.PersonnelTypeID.longValue() != 1004L
                            || e.SupervisorID == null) {
                        itemControl.setValue("SUPERVISOR_VALUE", "");
                    } else {
                        com.quarivo.mobilepro.data.iims.IMSSupervisorsLookupEntity supervisorEntity = db.getSupervisorById(e.SupervisorID);
                        itemControl.setValue("SUPERVISOR_VALUE",
                                supervisorEntity != null && supervisorEntity.Description.length() > 0 ? supervisorEntity.Description : "");
                        // If the supervisor is in neither lookup, the name stored on the employee
                        // record is shown instead.
                        if (supervisorEntity == null && e.SupervisorID != null && !db.hasLocationDescription(e.SupervisorID, "")) {
                            itemControl.setValue("SUPERVISOR_VALUE", e.SupervisorName);
                        }
                    }

                    if (!usLocation) {

                        itemControl.setVisibility("SUPERVISOR", supervisorNameVisible);
                        itemControl.setVisibility("FIRST_NAME", firstNameVisible);
                        itemControl.setVisibility("MIDDLE_NAME", middleNameVisible);
                        itemControl.setVisibility("EMPLOYEE_NAME", firstNameVisible || middleNameVisible || lastNameVisible);
                        itemControl.setVisibility("LAST_NAME", lastNameVisible);

                    }
                    // A name that came out empty or blank hides the name line entirely.
                    if(employee.equals("  ") || employee.equals(" ") || employee.equals(""))
                        itemControl.setVisibility("EMPLOYEE_NAME", false);
                    itemControl.setValue("PERSONNEL_TYPE_LABEL", labels.getLabel("lblPersonnelType", 15) + LABEL_SEPARATOR);
                    boolean jobtitle = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INJURED_ILL_PERSON_JOB_TITLE", 15L, true);
                    itemControl.setVisibility("OCCUPATION_JOB_TITLE_LABEL",jobtitle);
                    if(jobtitle){
                        itemControl.setValue("OCCUPATION_JOB_TITLE_LABEL", labels.getLabel("lblOccupationJobTitle", 15) + LABEL_SEPARATOR);
                        itemControl.setValue("OCCUPATION_JOB_TITLE_VALUE", e.Title != null ? e.Title : "");
                    }
                    else{
                        itemControl.setVisibility("OCCUPATION_JOB_TITLE_VALUE", jobtitle);
                    }
                    itemControl.setValue("DEPARTMENT_LABEL", labels.getLabel("lblDepartment", 15) + LABEL_SEPARATOR);
                    itemControl.setValue("SUPERVISOR_LABEL", labels.getLabel("lblSupervisor", 15) + LABEL_SEPARATOR);

                    // Applies permissions to the controls `adapter.findControl` returns for the
                    // four value ids, not specifically to this row's control.
                    applyEmployeeVisibility();
                    // With personnel data privacy on, name, job title and supervisor are hidden on
                    // every row, overriding the visibility set above.
                    if(database.isPersonnelDataPrivacy()){
                        itemControl.setVisibility("EMPLOYEE_NAME", false);
                        itemControl.setVisibility("OCCUPATION_JOB_TITLE_LABEL",false);
                        itemControl.setVisibility("OCCUPATION_JOB_TITLE_VALUE",false);
                        itemControl.setVisibility("SUPERVISOR_VALUE",false);
                        itemControl.setVisibility("SUPERVISOR_LABEL",false);

                    }

                }
            }

        } else
            showControls.add("summary_text_heading_employee");
        adapter.showControls(showControls);
        adapter.hideControls(hideControls);
        adapter.setValueResolver(this);
        adapter.refreshDynamicOptions();

    }

    /**
     * Stores the signed-in user and, only when there is one, loads the field permissions that
     * depend on the report creator.
     */
    private void loadCurrentUser() {
        if ((currentUser = SecurityProvider.getInstance().getCurrentUser()) != null)
            loadEmployeeVisibility();
    }

    /**
     * Opens the employee screen with a new employee for this report. For unsaved reports, the
     * current contractor and other-contractor name are passed as defaults; saved reports get none.
     */
    private void openEmployeeInvolvedFragment() {
        IncidentEmployeeDetailFragment f = new IncidentEmployeeDetailFragment();
        f.incidentReport = incidentReport;
        f.employeeInvolved = IncidentDataManager.getInstance().createEmployeeInvolved();
        if(incidentReport != null && !incidentReport.Saved) {
            if(incidentReport.ContractorID != null) {
                f.selectedContractorId = incidentReport.ContractorID;
            }
            if(incidentReport.OtherContractorName != null) {
                f.otherContractorText = incidentReport.OtherContractorName;
            }
        } else {
            f.selectedContractorId = null;
            f.otherContractorText = "";
        }
        if (checkifDeviceIsTablet()) {
            replaceFragmentWithToolbar(f, "incident.module.employee.involved.fragment", true);
        } else {
            replaceFragment(f, "incident.module.employee.involved.fragment", true);
        }
    }

    /**
     * Makes `REPORTED_BY` required when the setting is on. When it is off the control keeps
     * whatever the form defined.
     */
    private void setupReportedBy() {
        reportedByControl = adapter.findControl("REPORTED_BY");
        boolean isReportedBy = ModuleSyncManager.getInstance().getBooleanSetting("ReportedByMandatoryYN", 15L, false);
        if(isReportedBy)
            reportedByControl.setRequired(true);
    }

    /**
     * Opens the witness screen with a new witness for this report, with permission checks skipped
     * on that screen.
     */
    private void openWitnessFragment() {
        WitnessDetailFragment f = new WitnessDetailFragment();
        f.report = incidentReport;
        f.witness = IncidentDataManager.getInstance().createWitness();
        f.skipPermissions = true;
        if (checkifDeviceIsTablet()) {
            replaceFragmentWithToolbar(f, "incident.module.witness.fragment", true);
        } else {
            replaceFragment(f, "incident.module.witness.fragment", true);
        }
    }



    /**
     * Asks the main activity to set its toolbar title, sending "" for a null title, with the
     * bottom bar off.
     */
    private void broadcastToolbarTitle(String title) {
        Intent i = new Intent("com.quarivo.mainactivity.updatetoolbar");
        i.putExtra("key_title", title == null ? "" : title);
        i.putExtra("bottom_bar", false);
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(i);
    }

    private void applyEmployeeVisibility() {
        applyFieldPermission(adapter, incidentReport, "PERSONNEL_TYPE_VALUE", employeeTypeShown, employeeTypeEditable);
        applyFieldPermission(adapter, incidentReport, "OCCUPATION_JOB_TITLE_VALUE", jobTitleShown, jobTitleEditable);
        applyFieldPermission(adapter, incidentReport, "DEPARTMENT_VALUE", departmentShown, departmentEditable);
        applyFieldPermission(adapter, incidentReport, "SUPERVISOR_VALUE", supervisorShown, supervisorEditable);
    }

    /**
     * Enables and allows editing of one field according to `editable`. For users other than the
     * creator, the field stays disabled unless the report can be updated. It then masks the value
     * when the user may not view it.
     */
    public void applyFieldPermission(ControlAdapter adapter, IncidentReportEntity report, String id, boolean viewable, boolean editable) {
        UserEntity user = SecurityProvider.getInstance().getCurrentUser();
        Control control = adapter.findControl(id);
        if (control != null && report != null) {
            // With no signed-in user, the creator branch below is taken.
            if (user != null && !AppUtils.areEqual(user.Id, report.CreatedBy)) {
                if (report.CanUpdate) {
                    control.setEnabled(editable);
                    control.setEditable(editable);
                } else {
                    control.setEnabled(false);
                }
            } else {
                control.setEnabled(editable);
                control.setEditable(editable);
            }
            applyViewPermission(adapter, control, id, !viewable);
        }
    }

    private void clearActionItemControls() {
        Control titleControl = adapter.findControl("ACTION_ITEM_TITLE");
        Control descriptionControl = adapter.findControl("ACTION_TAKEN");
        IncidentDataManager.getInstance().clearControl(titleControl);
        IncidentDataManager.getInstance().clearControl(descriptionControl);
        adapter.rebuildItems();
    }

    /**
     * Rebuilds the witness rows. It removes existing rows, reloads witnesses linked to or pending
     * for this report, drops those queued for removal, sets the add button, and builds one row
     * each. It also sets `WitnessYN` to 1000 when rows exist and 1001 when none do.
     */
    private void loadWitnesses() {
        ArrayList<String> showControls = new ArrayList<String>();
        ArrayList<String> hideControls = new ArrayList<String>();

        LabelManager labels = LabelManager.getInstance();
        Section witnessSection = adapter.findSection("SECTION_WITNESS_IDENTIFIED");

        for (Iterator<Control> i = witnessSection.controls.iterator(); i.hasNext(); ) {
            Control control = i.next();
            String id = control.getId();
            if (id.startsWith(WITNESS_CONTROL_PREFIX)) {
                i.remove();
            }

        }
        ArrayList<IncidentWitnessEntity> commonWitnesses =
                IncidentDataManager.getInstance().getWitnessesWithAndWithoutReport(incidentReport.EntityId);

        //Do not include witnesses which have been marked for deletion
        for( String witnessId : removedWitnessIds) {
            for (ListIterator<IncidentWitnessEntity> iter = commonWitnesses.listIterator(); iter.hasNext();) {
                IncidentWitnessEntity witness = iter.next();
                if (AppUtils.areEqual(witnessId, witness.EntityId))
                    iter.remove();
            }
        }

        if(witnessSection != null) {
            // The add button is offered only below nine witnesses: eight still show it, nine do
            // not. Editing rights, report status, lock permission and the witness edit permission
            // must also allow it.
            if (commonWitnesses.size() < 9 && canEdit &&
                    (!incidentReport.Saved || IncidentDataManager.getInstance().canEditComplete(incidentReport.EntityId) || incidentReport.DetailReportStatus.longValue() != 1000L) &&
                    (IncidentDataManager.getInstance().isReportPermissionGranted() || !IncidentDataManager.getInstance().isIncidentLocked(incidentReport.EntityId))) {
                if (isEnabled(witnessDetailsEditable)) {
                    witnessSection.headerAction = new HeaderAction();
                    witnessSection.headerAction.addButton = "+" + LabelManager.getInstance().getLabel("lblAdd", 15);
                }
            } else {
                witnessSection.headerAction = null;
            }
            adapter.notifyControlChanged("SECTION_WITNESS_IDENTIFIED");
        }

        // Without witness edit permission, the button is removed whatever the checks above
        // decided.
        if(!witnessDetailsEditable){
            witnessSection.headerAction = null;
            adapter.notifyControlChanged("SECTION_WITNESS_IDENTIFIED");
        }

        if (commonWitnesses.size() != 0) {
            hideControls.add("summary_text_heading_witness");
            for(int i=0; i<commonWitnesses.size(); i++){
                IncidentWitnessEntity w = commonWitnesses.get(i);
                // The row index keeps ids unique and the entity id follows the underscore, e.g.
                // "wit0_A7"; removal and opening both read index 1 of the split.
                Control control = addControlToSection("WITNESS_IDENTIFIED", WITNESS_CONTROL_PREFIX + i+"_"+w.EntityId , "SECTION_WITNESS_IDENTIFIED");

                if (control != null) {
                    control.setValue("LAST_NAME_VALUE", w.LastName);
                    control.setValue("FIRST_NAME_VALUE", w.FirstName);
                    control.setValue("MIDDLE_NAME_VALUE", w.MiddleName);
                    control.setValue("WITNESS_PHONENUMBER_VALUE", w.PhoneNumber);
                    control.setValue("LAST_NAME_LABEL", labels.getLabel("lblLastName", 15) + LABEL_SEPARATOR);
                    control.setValue("FIRST_NAME_LABEL", labels.getLabel("lblFirstName", 15) + LABEL_SEPARATOR);
                    control.setValue("MIDDLE_NAME_LABEL", labels.getLabel("lblMiddleName", 15) + LABEL_SEPARATOR);
                    control.setValue("WITNESS_PHONENUMBER_LABEL", labels.getLabel("lblPhoneNumber", 15) + LABEL_SEPARATOR);

                    // Outside US locations, each name line follows its display setting.
                    if (IncidentDataManager.getInstance().isNonUsLocation()) {

                        control.setVisibility("FIRST_NAME", firstNameVisible);
                        control.setVisibility("MIDDLE_NAME", middleNameVisible);
                        control.setVisibility("LAST_NAME", lastNameVisible);

                    }
                    applyWitnessPermissions(control);
                }
            }
            incidentReport.WitnessYN = 1000L;
            adapter.rebuildItems();
        } else {
            showControls.add("summary_text_heading_witness");
            incidentReport.WitnessYN = 1001L;
        }
        adapter.showControls(showControls);
        adapter.hideControls(hideControls);

    }

    /**
     * Applies witness view and edit permissions, checked against the working report's creator, to
     * the first, middle and last name fields of one row.
     */
    private void applyWitnessPermissions(Control rowControl) {
        database.setControlAccess(adapter, incidentReport, rowControl, "FIRST_NAME_VALUE", witnessDetailsShown, witnessDetailsEditable, composedReport.CreatedBy);
        database.setControlAccess(adapter, incidentReport, rowControl, "MIDDLE_NAME_VALUE", witnessDetailsShown, witnessDetailsEditable, composedReport.CreatedBy);
        database.setControlAccess(adapter, incidentReport, rowControl, "LAST_NAME_VALUE", witnessDetailsShown, witnessDetailsEditable, composedReport.CreatedBy);
    }

    /**
     * Fills a department from the session's stored department id when the report has none. For
     * session type "BU" it sets the near-miss department; for "DEPT" it sets the department where
     * the incident occurred. Existing values are kept, and any exception is printed.
     */
    private void setDepartmentFromSession(){
        try {
            if (composedReport != null) {
                String currentlocationId = SecureSettings.getInstance().getConfigValue("departmentId");
                String currentLocationtype = SecureSettings.getInstance().getConfigValue("departmenttype");
                if (currentlocationId != null && currentLocationtype != null && currentLocationtype.equalsIgnoreCase("BU")) {
                    if (composedReport.DepartmentID != null && composedReport.DepartmentID != 0L) {
                        updateLongControl("DEPARTMENT_NEARMISS", composedReport.DepartmentID);
                        updateStringControl("DEPARTMENT_WHERE_INCIDENT_OCCURED", AppUtils.toText(composedReport.OccurredDepartmentID));
                    } else {
                        updateLongControl("DEPARTMENT_NEARMISS", AppUtils.toLong(currentlocationId));
                        composedReport.DepartmentID = AppUtils.toLong(currentlocationId);
                    }
                }
                else if(currentlocationId != null && currentLocationtype != null && currentLocationtype.equalsIgnoreCase("DEPT")){
                    if (composedReport.OccurredDepartmentID != null && composedReport.OccurredDepartmentID != 0L) {
                        updateStringControl("DEPARTMENT_WHERE_INCIDENT_OCCURED", AppUtils.toText(composedReport.OccurredDepartmentID));
                        updateLongControl("DEPARTMENT_NEARMISS", composedReport.DepartmentID);
                    } else {
                        updateStringControl("DEPARTMENT_WHERE_INCIDENT_OCCURED", currentlocationId);
                        composedReport.OccurredDepartmentID = AppUtils.toLong(currentlocationId);
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Hides the contractor question when its setting is "No" in any case.
     */
    private void hideContractorIfDisabled() {
        String contractorSetting = ModuleSyncManager.getInstance().getSettingValue("WRAIMS_INCIDENT_CONTRACTOR_INVOLVED", 15L);
        if (contractorSetting != null && contractorSetting.equalsIgnoreCase("No")){
            Control control = adapter.findControl("IS_CONTRACTOR_INVOLVED");
            control.setHidden(true);
            adapter.notifyControlChanged("IS_CONTRACTOR_INVOLVED");
            adapter.rebuildItems();
        }
    }

    /**
     * Checks the form and returns whether it may be saved. Each failure puts an error message on
     * its control and scrolls to it, so the last failure found decides the final scroll position.
     * The employee check is different: it shows a dialog and returns false at once.
     */
    private boolean validateForm() {
        String id;

        canAddSaveOk = false;
        LabelManager labels = LabelManager.getInstance();
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        boolean valid = true;
        for (Section section : (ArrayList<Section>) adapter.getSections()) {
            for (Control c : section.controls) {
                // Only required controls that are visible and in a visible section count. A
                // control is empty when it has neither a value id nor a non-empty value list. The
                // map pin is left to its own checks below.
                if (c.getRequired() && !c.getHidden() && !"YES".equals(section.hidden)) {
                    id = c.getId();
                    if (!id.equalsIgnoreCase("mapPinId")
                            && (c.getValueId() == null || c.getValueId().length() == 0)
                            && (c.getValuesList() == null || c.getValuesList().size() == 0)) {
                        Log.v("IncNearMissDetailFrag", "Required" + id);
                        adapter.errors.put(id, requiredMessage);
                        int pos = adapter.notifyControlChanged(id);
                        layoutManager.scrollToPosition(pos);
                        valid = false;
                    }

                }
            }
        }

        if(severityQuestionYN && nearMiss.SeverityYN == null) {
            adapter.errors.put("IS_RESULTED_LIFE_ALTERING_INJURY", "Please select");
            int pos = adapter.notifyControlChanged("IS_RESULTED_LIFE_ALTERING_INJURY");
            layoutManager.scrollToPosition(pos);
            valid = false;
        }
        if (incidentReport != null && incidentReport.IncidentDate != null) {
            // Dates are compared without their time part: an incident dated tomorrow makes today
            // compare as smaller, giving the future-date error.
            if (AppUtils.truncateTime(new Date()).compareTo(AppUtils.truncateTime(incidentReport.IncidentDate)) < 0) {
                adapter.errors.put("DATE_OF_INCIDENT",
                        labels.getLabel("lblYoucannotenterfuturedate", 15)
                                + " " + dateFormat.format(new Date()));
                int pos = adapter.notifyControlChanged("DATE_OF_INCIDENT");
                layoutManager.scrollToPosition(pos);
                valid = false;
            }
        }
        if (incidentReport != null && incidentReport.DateReportedToEmployer != null) {
            // The incident date is truncated but the reported date is compared as stored, so a
            // reported date earlier than the incident day fails.
            if (incidentReport.IncidentDate != null && AppUtils.truncateTime(incidentReport.IncidentDate).compareTo(incidentReport.DateReportedToEmployer) > 0) {
                adapter.errors.put("DATE_REPORTED_TO_EMPLOYER",
                        labels.getLabel("lblYoucannotenterdatelessthantheincidentdate", 15)
                                + " " + dateFormat.format(incidentReport.IncidentDate));
                int pos = adapter.notifyControlChanged("DATE_REPORTED_TO_EMPLOYER");
                layoutManager.scrollToPosition(pos);
                valid = false;
            }
        }
        // Completion date checks apply only to the default action item of an unsaved report.
        if (incidentReport != null && !incidentReport.Saved && actionItem != null && actionItem.CompletionDate != null) {
            if (incidentReport.IncidentDate != null && AppUtils.truncateTime(incidentReport.IncidentDate).compareTo(actionItem.CompletionDate) > 0) {
                adapter.errors.put("COMPLETION_DATE",
                        labels.getLabel("lblYoucannotenterdatelessthantheincidentdate", 15)
                                + " " + dateFormat.format(incidentReport.IncidentDate));
                int pos = adapter.notifyControlChanged("COMPLETION_DATE");
                layoutManager.scrollToPosition(pos);
                valid = false;
            }
        }
        if (incidentReport != null && !incidentReport.Saved && actionItem != null && actionItem.CompletionDate != null) {
            if (AppUtils.truncateTime(new Date()).compareTo(AppUtils.truncateTime(actionItem.CompletionDate)) < 0) {
                adapter.errors.put("COMPLETION_DATE", labels.getLabel("lblYoucannotenterfuturedate", 15)
                        + " " + dateFormat.format(new Date()));
                int pos = adapter.notifyControlChanged("COMPLETION_DATE");
                layoutManager.scrollToPosition(pos);
                valid = false;
            }
        }
        if (incidentReport != null && incidentReport.DateReportedToEmployer != null) {
            if (AppUtils.truncateTime(new Date()).compareTo(AppUtils.truncateTime(incidentReport.DateReportedToEmployer)) < 0) {
                adapter.errors.put("DATE_REPORTED_TO_EMPLOYER", labels.getLabel("lblYoucannotenterfuturedate", 15)
                        + " " + dateFormat.format(new Date()));
                int pos = adapter.notifyControlChanged("DATE_REPORTED_TO_EMPLOYER");
                layoutManager.scrollToPosition(pos);
                valid = false;
            }
        }

        Control mapPinControl = adapter.findControl("mapPinId");

        String x = mapPinControl.getxCoordinate();
        String y = mapPinControl.getyCoordinate();

        if(mapPinControl.getRequired() &&
                !mapPinControl.getHidden()) {

            // When either cached coordinate is missing, a null or "0.0" pin coordinate counts as
            // no pin placed.
            if((SecureSettings.getInstance().getConfigValue("Xaxix") == null) || (SecureSettings.getInstance().getConfigValue("Yaxix") == null)){
                if(x == null || y == null || x.equalsIgnoreCase("0.0") || y.equalsIgnoreCase("0.0")){
                    adapter.errors.put(mapPinControl.getId(), requiredMessage);
                    int pos = adapter.notifyControlChanged(mapPinControl.getId());
                    layoutManager.scrollToPosition(pos);
                    valid = false;
                }
            }

            // A pin left at the origin also fails, whatever the cached coordinates.
            if (PopOutImageActivity.isAtOrigin()){
                adapter.errors.put(mapPinControl.getId(), requiredMessage);
                int pos = adapter.notifyControlChanged(mapPinControl.getId());
                layoutManager.scrollToPosition(pos);
                valid = false;
            }

        }

        // Validation links unattached employees to the report as a side effect, so it can count
        // them, then drops those queued for removal.
        if(AppUtils.areEqual(incidentReport.EmployeeInvolvedYN, YES_CODE) && (employeeNameMandatory || employeeTypeMandatory)) {
            IncidentDataManager.getInstance().assignReportIdToEmployees(incidentReport);
            ArrayList<IncidentEmployeeInvolvedEntity> commonInvolved = IncidentDataManager.getInstance().getEmployeesInvolvedWithAndWithout(incidentReport.EntityId);

            //Do not include employees which have been marked for deletion
            for( String employeeId : removedEmployeeIds) {
                for (ListIterator<IncidentEmployeeInvolvedEntity> iter = commonInvolved.listIterator(); iter.hasNext();) {
                    IncidentEmployeeInvolvedEntity employee = iter.next();
                    if (AppUtils.areEqual(employeeId, employee.EntityId))
                        iter.remove();
                }
            }

            // With no employee left, a dialog explains the problem and false is returned without
            // the form errors above being considered.
            if (commonInvolved.size() < 1) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(LabelManager.getInstance().getLabel("lblPleaseaddEmployeeIndividualtosave", 15))
                        .setTitle(LabelManager.getInstance().getLabel("lblAddEmployee", 15))
                        .setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                }).show();
                return false;
            }
        }

        return valid;
    }

    /**
     * Empties each named control that exists: its value id, then its value list, with a redraw in
     * between.
     */
    private void clearControls(ArrayList<String> ids){

        for (String towClear : ids) {
            Control control = adapter.findControl(towClear);
            if (control != null) {
                control.setValueId(null);
                adapter.notifyControlChanged(control.getId());
                if (control.getValuesList() != null)
                    control.setValuesList(null);
            }
        }
    }

    /**
     * Reads the stored root cause rows for an entity id; the cursor is closed in `finally`, so it
     * is released even if reading a row throws.
     */
    public ArrayList<IncidentRootCausesEntity> loadRootCauses(String entityId) {
        ArrayList<IncidentRootCausesEntity> rootCauses = new ArrayList<>();
        String sql = IncidentRootCausesEntity.getSQLStatementListByEntityID();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{entityId});
        try {
            while (cursor.moveToNext()) {
                rootCauses.add(new IncidentRootCausesEntity(cursor));
            }
        } finally {
            cursor.close();
        }
        return rootCauses;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * Both subscribers take `EmployeeInvolvedChanged`, so one event reloads both the witness and
     * the employee rows. Being sticky, an event posted while this fragment was away is delivered
     * on subscription, on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onWitnessChanged(EmployeeInvolvedChanged event) {
        Log.d("IncNearMissDetailFrag", "onWitnessChanged() called with: event = [" + event + "]");
        loadWitnesses();

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEmployeeInvolvedChanged(EmployeeInvolvedChanged event) {
        Log.d("IncNearMissDetailFrag", "onEmployeeInvolvedChanged() called with: event = [" + event + "]");
        loadEmployeesInvolved();

    }


    /**
     * Handles an edit or tap on one control, selected by its id. Most cases store the value only
     * when it differs from the entity and then set `modified`. Some also show, hide or clear
     * dependent controls. Every path ends with `invalidateOptionsMenu`, so the Save item is
     * re-evaluated.
     */
    @Override
    public void onControlChanged(Control control) {
        String value = control.getValue();
        String controlId = control.getId();
        switch (controlId) {
            case "DATE_OF_INCIDENT": {
                Date date = AppUtils.parseDate(value);
                if (incidentReport != null && !AppUtils.sameDate(date, incidentReport.IncidentDate)) {
                    incidentReport.IncidentDate = date;
                    modified = true;
                }
                break;
            }
            case "TIME_OF_INCIDENT":
                if (value != null) {
                    // An empty time string clears the time; any other changed value is parsed into
                    // a `TimeValue`.
                    if (!AppUtils.areEqual(value, String.valueOf(incidentReport.IncidentTime))) {
                        if (value.length() > 0) {
                            incidentReport.IncidentTime = new TimeValue(value);
                        } else
                            incidentReport.IncidentTime = null;

                        modified = true;
                    }
                }
                break;
            case "REPORTED_BY": {
                // The options are reloaded before the value is compared, so the picker always
                // lists the current locations.
                loadReportedByOptions(adapter.findControl("REPORTED_BY"));
                Long reportedBy = AppUtils.toLong(value);
                if (nearMiss != null && !AppUtils.areEqual(reportedBy, nearMiss.ReportedBy)) {
                    nearMiss.ReportedBy = reportedBy;
                    modified = true;
                    adapter.notifyControlChangedById("REPORTED_BY");
                }
                break;
            }
            case "DATE_REPORTED_TO_EMPLOYER": {
                Date reportedToEmployer = AppUtils.parseDate(value);
                if (incidentReport != null && !AppUtils.sameDate(reportedToEmployer, incidentReport.DateReportedToEmployer)) {
                    incidentReport.DateReportedToEmployer = reportedToEmployer;
                    modified = true;
                }
                break;
            }
            case "TIME_REPORTED_TO_EMPLOYER":
                if (incidentReport != null && !AppUtils.areEqual(value, String.valueOf(incidentReport.TimeReportedToEmployer))) {
                    incidentReport.TimeReportedToEmployer = new TimeValue(value);
                    modified = true;
                }
                break;
            case "INCIDENT_OCCURRED_EMPLOYER_PERMISES": {
                Long occurredAtEmployerPremises = AppUtils.toLong(value);

                // On an unsaved report, any answer marks the question as chosen, so later default
                // handling leaves it alone. A yes (1000) also fills the department from the
                // session.
                if(!composedReport.Saved){
                    premisesChosen = true;
                    if(occurredAtEmployerPremises != null && occurredAtEmployerPremises.longValue() == 1000L){
                        setDepartmentFromSession();
                    }
                }
                if(nearMiss != null && occurredAtEmployerPremises != null && !AppUtils.areEqual(occurredAtEmployerPremises, incidentReport.CompanyPremisesYN)) {
                    incidentReport.CompanyPremisesYN = occurredAtEmployerPremises;
                    ArrayList<String> ctrToShow = new ArrayList<String>();
                    ArrayList<String> ctrToHide = new ArrayList<String>();

                    if (!onPremisesNearMiss)
                        ctrToShow.add("DEPARTMENT_NEARMISS");
                    else {
                        // The department is hidden and cleared when the premises department
                        // setting is off, or when the premises-dependent rule applies and the
                        // answer is not yes.
                        if (!deptPremisesYN || (premisesDeptYN && !AppUtils.areEqual(incidentReport.CompanyPremisesYN, YES_CODE))) {
                            ctrToHide.add("DEPARTMENT_NEARMISS");
                            incidentReport.DepartmentID = null;
                            ArrayList<String> clearedIds = new ArrayList<>();
                            clearedIds.add("DEPARTMENT_NEARMISS");
                            clearControls(clearedIds);
                        } else {
                            ctrToShow.add("DEPARTMENT_NEARMISS");
                        }
                    }

                    adapter.showControls(ctrToShow);
                    adapter.hideControls(ctrToHide);

                    // A 1001 answer resets the country to the current location's country, but only
                    // when a country was already set.
                    if(occurredAtEmployerPremises == 1001L) {
                        if (incidentReport != null && incidentReport.PremisesCountry != null && incidentReport.PremisesCountry.length() > 0) {
                            LocationEntity currentLoc = LocationManager.getInstance().getCurrentLocation();
                            if (currentLoc != null) {
                                updateStringControl("COUNTRY_LIST", currentLoc.LocationCountryID);
                                incidentReport.PremisesCountry = AppUtils.toText(currentLoc.LocationCountryID);
                            }
                        }
                    }

                    // A yes answer with the question visible shows the pin and re-applies the map
                    // settings; any other answer hides it.
                    if(occurredAtEmployerPremises == 1000L && !adapter.findControl("INCIDENT_OCCURRED_EMPLOYER_PERMISES").getHidden()) {
                        setMapPinVisible(true);
                        setupHeatMap();
                        setMapRequired();
                        setupHeatMap();
                    } else{
                        setMapPinVisible(false);
                    }

                    adapter.setValueResolver(this);
                    adapter.refreshDynamicOptions();

                    modified = true;
                }
                break;
            }
            case "ADDRESS_INCIDENT_LOCATION":
                if(nearMiss != null && (value != null && !AppUtils.areEqual(value, incidentReport.PremisesAddress))) {
                    incidentReport.PremisesAddress = value;
                    modified = true;
                }

                break;
            case "CITY":
                if(nearMiss != null && (value != null && !AppUtils.areEqual(value, incidentReport.PremisesCity))) {
                    incidentReport.PremisesCity = value;
                    modified = true;
                }

                break;
            case "COUNTY":
                if(nearMiss != null && (value != null && !AppUtils.areEqual(value, incidentReport.PremisesCounty))) {
                    incidentReport.PremisesCounty = value;
                    modified = true;
                }

                break;
            case "COUNTRY_LIST":
                // A changed country clears the state, whose options depend on the country, before
                // the new country is stored.
                if(incidentReport != null && !AppUtils.areEqual(value,incidentReport.PremisesCountry)) {
                    incidentReport.PremisesState  = null;
                    ArrayList<String> clearedIds = new ArrayList<>();
                    clearedIds.add("STATE_OR_PROVINCE");
                    clearControls(clearedIds);

                    incidentReport.PremisesCountry = value;
                    adapter.setValueResolver(this);
                    adapter.refreshDynamicOptions();
                    modified = true;
                }
                break;
            case "STATE_OR_PROVINCE":
                if(incidentReport != null && !AppUtils.areEqual(value,incidentReport.PremisesState)) {
                    incidentReport.PremisesState  = value;
                    modified = true;
                }
                break;
            case "POSTAL_CODE":
                if(incidentReport != null && (value != null && !AppUtils.areEqual(value, incidentReport.PremisesZip))) {
                    incidentReport.PremisesZip = value;
                    modified = true;
                }

                break;
            case "TIME_UNDETERMINDED": {
                Long timeundetermined = AppUtils.toLong(value);

                // A yes answer clears the incident time before the answer is stored.
                if(AppUtils.areEqual(timeundetermined, YES_CODE))
                {
                    incidentReport.IncidentTime = null;
                }

                if (incidentReport != null && !AppUtils.areEqual(timeundetermined, incidentReport.TimeUndetermined)) {
                    incidentReport.TimeUndetermined= timeundetermined;

                    modified = true;
                }
                // Answering No on an unsaved report fills the current time only when no time is
                // set, so a time the user entered is kept.
                if(AppUtils.areEqual(timeundetermined, 1001L) && incidentReport.IncidentTime == null && !incidentReport.Saved)
                {
                    TimeValue incidentTime = new TimeValue(AppUtils.currentTime());
                    incidentReport.IncidentTime = incidentTime;
                    updateStringControl("TIME_OF_INCIDENT", incidentTime.toString());
                }

                break;
            }
            case "WORK_SHIFT": {
                Long workshiftid = AppUtils.toLong(value);
                if(incidentReport != null && !AppUtils.areEqual(workshiftid, incidentReport.WorkShiftID)) {
                    incidentReport.WorkShiftID = workshiftid;
                    modified = true;
                }
                break;
            }
            case "OWNERS":
                if (control.getValuesList() != null) {
                    // The owners list is stored on the action item whenever the control has one.
                    actionItem.оwners = control.getValuesList();
                    modified = true;
                }
                break;
            case "ASSIGNED_BY":
                if( actionItem != null) {
                    actionItem.AssignedBy = AppUtils.toLong(value);
                    actionItem.CompletedBy = IncidentDataManager.getInstance().getUserDescriptionById(actionItem.AssignedBy);
                    modified = true;
                }
                break;
            case "COMPLETION_DATE":
                if (value != null) {
                    actionItem.CompletionDate = AppUtils.parseDate(value);
                    modified = true;
                }
                break;
            case "DEPARTMENT_NEARMISS": {
                Long departmentnearmiss = null;
                // A value that cannot be parsed is logged and stored as a null department.
                try {
                    departmentnearmiss = Long.valueOf(value);
                }
                catch (Exception e) {
                    Log.e("IncNearMissDetailFrag", "Exception occured: " + e);
                }
                if(incidentReport != null && !AppUtils.areEqual(departmentnearmiss, incidentReport.DepartmentID)) {
                    incidentReport.DepartmentID = departmentnearmiss;
                    modified = true;
                }
                break;
            }
            case "DEPARTMENT_WHERE_INCIDENT_OCCURED": {
                Long where = AppUtils.toLong(value);
                if(nearMiss != null && !AppUtils.areEqual(where, incidentReport.OccurredDepartmentID)) {
                    incidentReport.OccurredDepartmentID = where;
                    modified = true;
                }
                break;
            }
            case "WAS_A_CORRECTIVE_ACTION_COMPLETED":
                if (value != null) {
                    // The corrective action answer becomes true only for "Yes", in any case.
                    incidentReport.DefaultCAPAYN = value.equalsIgnoreCase("Yes");
                    modified = true;
                }

                break;
            case "ACTUAL_SEVERITY": {
                Long actualseverity = AppUtils.toLong(value);
                if(incidentReport != null && !AppUtils.areEqual(actualseverity, incidentReport.ActualSeverityID)) {
                    if(incidentReport != null)
                        incidentReport.ActualSeverityID = actualseverity;
                    if(composedReport != null)
                        composedReport.ActualSeverityID = actualseverity;

                    modified = true;
                }

                break;
            }
            case "NEARMISS_SEVERITY": {
                Long potentialseverity = AppUtils.toLong(value);
                if(incidentReport != null && !AppUtils.areEqual(potentialseverity, incidentReport.IncidentSeverityID)) {
                    if(composedReport != null)
                        composedReport.IncidentSeverityID = potentialseverity;
                    if(incidentReport != null)
                        incidentReport.IncidentSeverityID = potentialseverity;

                    modified = true;
                }

                ArrayList<String> ctrToShow = new ArrayList<String>();
                ArrayList<String> ctrToHide = new ArrayList<String>();
                // A potential-injury severity shows the section, hides the other-nature field
                // unless the nature is "other", shows or hides cause by the cause lookup, and
                // clears the stored cause. A non-injury severity hides the section and clears the
                // nature.
                if (potentialseverity != null && injurySeverityIds != null && injurySeverityIds.contains(potentialseverity) &&  severityEnabled) {
                    ctrToShow.add("SECTION_POTENTIAL_INJURY_ILLNESS");
                    if(nearMiss.NatureID == null || !database.isNatureOther(nearMiss.NatureID)) {
                        ctrToHide.add("OTHER_NATURE");
                    }

                    if (AppUtils.areEqual(IncidentDataManager.getInstance().getCauseIdForDisplay(potentialseverity), 1L)) {
                        ctrToShow.add("CAUSE_OF_ILLNESS_INJURY");
                        if(nearMiss.CauseID != null ) {
                            nearMiss.CauseID = null;
                        }

                    } else {
                        ctrToHide.add("CAUSE_OF_ILLNESS_INJURY");
                        if(nearMiss.CauseID != null) {
                            nearMiss.CauseID = null;
                        }
                        ArrayList<String> clearedIds = new ArrayList<>();
                        clearedIds.add("CAUSE_OF_ILLNESS_INJURY");
                        clearControls(clearedIds);
                    }
                    if(nearMiss.BodyPartOther == null) {
                        ctrToHide.add("OTHER_BODY_PARTS");
                    }

                } else {
                    ctrToHide.add("SECTION_POTENTIAL_INJURY_ILLNESS");
                    nearMiss.NatureID = null;
                }
                adapter.showControls(ctrToShow);
                adapter.hideControls(ctrToHide);
                adapter.setValueResolver(this);

                // Nature, body parts and cause are cleared on every severity change, so choices
                // made for another severity are not kept.
                ArrayList<String> clearedIds = new ArrayList<>();
                clearedIds.add("NATURE_INJURY_ILLNESS");
                clearedIds.add("INJURED_BODY_PART");
                clearedIds.add("CAUSE_OF_ILLNESS_INJURY");
                clearControls(clearedIds);
                adapter.refreshDynamicOptions();
                break;
            }
            case "WHAT_OCCURED_TO_CREATE_NEAR_MISS":
                if (incidentReport != null && (value != null && !AppUtils.areEqual(value,incidentReport.IncidentDescription))) {
                    incidentReport.IncidentDescription = value;
                    modified = true;
                }
                break;
            case "NEAR_MISS_INCIDENT_TYPE": {
                Long nearMissTypeId = AppUtils.toLong(value);
                if (nearMiss != null && !AppUtils.areEqual(nearMissTypeId, nearMiss.NearMissIncidentTypeID)) {
                    nearMiss.NearMissIncidentTypeID = nearMissTypeId;
                    modified = true;
                }
                ArrayList<String> ctrToShow = new ArrayList<String>();
                ArrayList<String> ctrToHide = new ArrayList<String>();
                // A type that shows hazards gets options rebuilt from the hazard lookup, with the
                // stored hazard preselected. Any other type hides the field and stores hazard 0.
                if (nearMissTypeId != null && IncidentDataManager.getInstance().isHazardClassificationDisplayed(nearMiss.NearMissIncidentTypeID)) {
                    ArrayList hazards = IncidentDataManager.getInstance().loadHazardClassifications(nearMissTypeId);
                    hazardOptions = new ArrayList<>();
                    if (hazards != null) {
                        for (int i = 0; i < hazards.size(); i++) {
                            Option opt = new Option();
                            opt.title = ((NearMissHazardClassificationEntity) hazards.get(i)).Description;
                            opt.id = String.valueOf(((NearMissHazardClassificationEntity) hazards.get(i)).Id);
                            opt.value = ((NearMissHazardClassificationEntity) hazards.get(i)).Id.toString();
                            hazardOptions.add(opt);
                        }
                    }
                    ctrToShow.add("HAZARD_CLASSIFICATION");
                    updateOptionsControl("HAZARD_CLASSIFICATION", hazardOptions, String.valueOf(nearMiss.HazardClassificationID));
                } else {
                    ctrToHide.add("HAZARD_CLASSIFICATION");
                    nearMiss.HazardClassificationID = 0L;
                }
                adapter.showControls(ctrToShow);
                adapter.hideControls(ctrToHide);
                adapter.setValueResolver(this);
                adapter.refreshDynamicOptions();
                break;
            }
            case "HAZARD_CLASSIFICATION": {
                Long hazardClassificationID = AppUtils.toLong(value);
                if(nearMiss != null && !AppUtils.areEqual(hazardClassificationID, nearMiss.HazardClassificationID)) {
                    nearMiss.HazardClassificationID = hazardClassificationID;
                    modified = true;
                }
                break;
            }
            case "imsNearMissAsset": {
                ArrayList<String> assetsChanged = control.getValuesList();
                // When the selected ids differ from the report's asset list by
                // `AppUtils.areEqual`, the list is emptied; `prepareSave` rebuilds it from the
                // control's ids.
                if(!AppUtils.areEqual(incidentReport.assetEntities, assetsChanged)){
                    incidentReport.assetEntities.clear();
                    modified = true;
                }
                break;
            }
            case "WAS_ANY_ASSET_INVOLVED_NEARMISS": {
                ArrayList<String> showControls = new ArrayList<String>();
                ArrayList<String> hideControls = new ArrayList<String>();

                if (value != null)
                {
                    // Yes shows an empty asset list to choose from; any other answer clears the
                    // working report's assets and the control, and hides the list.
                    if (value.equalsIgnoreCase("YES"))
                    {
                        incidentReport.AssetInvolvedYN = 1000L;
                        showControls.add("imsNearMissAsset");
                        updateStringControl(adapter.findControl("imsNearMissAsset").getId(), "");
                    }
                    else
                    {
                        composedReport.assetEntities.clear();
                        adapter.findControl("imsNearMissAsset").setValuesList(null);
                        adapter.notifyControlChanged("imsNearMissAsset");
                        incidentReport.AssetInvolvedYN = 1001L;
                        hideControls.add("imsNearMissAsset");
                    }

                    modified = true;
                }


                adapter.showControls(showControls);
                adapter.hideControls(hideControls);
                adapter.rebuildItems();

                break;
            }
            case "EMPLOYEE_INDIVISUAL_INVOLVED": {
                Long employeeInvolved = AppUtils.toLong(value);
                if (employeeInvolved != null && !AppUtils.areEqual(employeeInvolved, incidentReport.EmployeeInvolvedYN)){
                    incidentReport.EmployeeInvolvedYN = employeeInvolved;
                    // Answering "1001" queues every involved employee for removal and rebuilds the
                    // rows; the database keeps them until save.
                    if ("1001".equals(value)) {
                        ArrayList<IncidentEmployeeInvolvedEntity> involvedEmployees =
                                IncidentDataManager.getInstance().getEmployeesInvolvedWithAndWithout(incidentReport.EntityId);
                        for(IncidentEmployeeInvolvedEntity employee : involvedEmployees) {
                            // Flag every involved employee for deletion
                            if(!removedEmployeeIds.contains(employee.EntityId))
                                removedEmployeeIds.add(employee.EntityId);

                        }
                        loadEmployeesInvolved();
                    }
                    modified = true;
                }
                break;
            }

            case "SECTION_EMPLOYEE_INVOLVED":
                // A locked report without report permission ignores taps on the section's add
                // button.
                if(!IncidentDataManager.getInstance().isReportPermissionGranted() && IncidentDataManager.getInstance().isIncidentLocked(incidentReport.EntityId))
                    break;
                openEmployeeInvolvedFragment();
                break;

            case "IS_CONTRACTOR_INVOLVED": {
                Long isContractorInvolved = AppUtils.toLong( value);
                if(incidentReport != null && isContractorInvolved != null && !AppUtils.areEqual(isContractorInvolved, incidentReport.ContractorInvolvedYN)) {
                    //Default value on change of YN
                    Long resetValue = incidentReport.ContractorID = 0L;
                    incidentReport.OtherContractorName = "";
                    composedReport.ContractorDetails = "";
                    composedReport.ContractorTrainedYN = resetValue;

                    incidentReport.ContractorInvolvedYN = isContractorInvolved;
                    updateContractorFields(isContractorInvolved, incidentReport);
                    updateOtherContractor(incidentReport, incidentReport.ContractorID);
                    modified = true;
                }
                break;
            }

            case "CONTRACTOR_NAME": {
                Long contractorName = AppUtils.toLong(value);
                Control contractorNameControl = adapter.findControl("CONTRACTOR_NAME");
                // The change is taken only while the contractor name control is visible.
                if (this.incidentReport != null
                        && !AppUtils.areEqual(contractorName, this.incidentReport.ContractorID)
                        && !contractorNameControl.getHidden()) {

                    loadContractorOptions( control);
                    this.incidentReport.ContractorID = contractorName;

                    this.incidentReport.OtherContractorName = "";

                    // With a single employee involved, copy the contractor to that employee
                    if(this.incidentReport.EmployeeInvolvedYN != null &&
                            this.incidentReport.EmployeeInvolvedYN == 1000L &&
                            this.incidentReport.ContractorID != null &&
                    !this.incidentReport.Saved) {

                        IncidentDataManager.getInstance().updateInvolvedContractorField(this.incidentReport, String.valueOf(this.incidentReport.ContractorID));
                        // `OtherContractorName` was just set to "", so this always copies an empty
                        // other-contractor name to the involved employees.
                        if(this.incidentReport.OtherContractorName != null) {
                            IncidentDataManager.getInstance().updateInvolvedOtherContractorField(this.incidentReport, String.valueOf(this.incidentReport.OtherContractorName));
                        }
                    }

                    updateOtherContractor(this.incidentReport, this.incidentReport.ContractorID);

                    modified = true;

                }

                break;
            }

            case "OTHER_CONTRACTOR": {
                IncidentReportEntity e = incidentReport;
                if (e != null && !AppUtils.areEqual(value,e.OtherContractorName) &&
                        !AppUtils.areEqual(value,null)) {
                    e.OtherContractorName = value;
                    // With a single employee involved, copy the other contractor name to that employee
                    if(this.incidentReport.EmployeeInvolvedYN != null &&
                            this.incidentReport.EmployeeInvolvedYN == 1000L &&
                            this.incidentReport.OtherContractorName != null &&
                    !this.incidentReport.Saved) {
                        IncidentDataManager.getInstance().updateInvolvedOtherContractorField(this.incidentReport, String.valueOf(this.incidentReport.OtherContractorName));
                    }
                    modified = true;
                }

                break;
            }

            case "CONTRACTOR_DETAILS":
                if (incidentReport != null && !AppUtils.areEqual(value,incidentReport.ContractorDetails)
                        && !AppUtils.areEqual(value,null)) {
                    incidentReport.ContractorDetails = value;
                    modified = true;
                }
                break;
            case "COTRACTOR_COMPANY_NAME": {
                Long isTrained = AppUtils.toLong(value);
                if(incidentReport != null && isTrained != null && !AppUtils.areEqual(isTrained, incidentReport.ContractorTrainedYN)) {
                    incidentReport.ContractorTrainedYN = isTrained;
                    modified = true;
                }
                break;
            }

            case "INJURED_BODY_PART": {
                Log.d("IncNearMissDetailFrag", "injured body part clicked");
                // The selection is deduplicated through a `HashSet`, which loses its order.
                // `sameItems` then compares it with the stored ids regardless of order, so
                // reordering alone does not mark the form modified.
                injuredBodyParts = control.getValuesList();
                if (injuredBodyParts != null) {
                    Set<String> uniqueValues = new HashSet<>();
                    uniqueValues.addAll(injuredBodyParts);
                    injuredBodyParts.clear();
                    injuredBodyParts.addAll(uniqueValues);
                }
                if(!sameItems(injuredBodyParts, IncidentDataManager.getInstance().getBodyPartIds(nearMiss.EntityId)) ) {
                    modified = true;
                }

                ArrayList<String> bodyPartShowControls = new ArrayList<>();
                ArrayList<String> bodyPartHideControls = new ArrayList<>();

                // Picking id "1114" shows the other-body-part text field; the field is cleared on
                // every selection change.
                if(injuredBodyParts != null && injuredBodyParts.contains("1114")) {
                    bodyPartShowControls.add("OTHER_BODY_PARTS");
                } else{
                    bodyPartHideControls.add("OTHER_BODY_PARTS");
                }

                adapter.showControls(bodyPartShowControls);
                adapter.hideControls(bodyPartHideControls);
                adapter.setValueResolver(this);

                clearControls(new ArrayList<String>(){{add("OTHER_BODY_PARTS");}});
                adapter.refreshDynamicOptions();

                break;
            }

            case "OTHER_BODY_PARTS":
                if (value != null && !AppUtils.areEqual(value, nearMiss.BodyPartOther)) {
                    nearMiss.BodyPartOther = value;
                    modified = true;
                }
                break;
            case "ACTION_ITEM_TITLE":
                if ( actionItem != null && value != null) {
                    actionItem.ActionItemtTitle = value;
                    modified = true;
                }
                break;
            case "ACTION_TAKEN":
                if (actionItem != null && value != null) {
                    actionItem.ActionTaken = value;
                    modified = true;
                }
                break;

            case "NATURE_INJURY_ILLNESS": {
                Long natureId = AppUtils.toLong(value);
                if(nearMiss != null && !AppUtils.areEqual(natureId, nearMiss.NatureID)) {
                    nearMiss.NatureID = natureId;
                    modified = true;
                }
                ArrayList<String> shwId = new ArrayList<String>(),hideId = new ArrayList<String>();

                // The other-nature field appears only for a nature marked "other" and is emptied
                // on every nature change.
                if(natureId != null && database.isNatureOther(nearMiss.NatureID))
                {
                    shwId.add("OTHER_NATURE");
                }
                else{
                    hideId.add("OTHER_NATURE");
                }

                adapter.showControls(shwId);
                adapter.hideControls(hideId);
                adapter.setValueResolver(this);

                clearControls(new ArrayList<String>(){{add("OTHER_NATURE");}});
                adapter.refreshDynamicOptions();

                break;
            }
            case "OTHER_NATURE":
                if (value != null && !AppUtils.areEqual(value, nearMiss.NatureOther)) {
                    nearMiss.NatureOther = value;
                    modified = true;
                }
                break;

            case "CAUSE_OF_ILLNESS_INJURY": {
                Long causeId = AppUtils.toLong(value);
                if(nearMiss != null && !AppUtils.areEqual(causeId, nearMiss.CauseID)) {
                    nearMiss.CauseID = causeId;
                    modified = true;
                    // A new cause decides whether the cause-other field is visible. The stored
                    // text is dropped when that field no longer applies or the value is null, and
                    // the control is always cleared.
                    causeOtherApplicable = IncidentDataManager.getInstance().isInjuryCauseOther(causeId);
                    adapter.findControl("CAUSE_OTHERS").setVisibility("CAUSE_OTHERS", causeOtherApplicable);
                    if(!causeOtherApplicable || value == null)
                    {
                        nearMiss.CauseOther = null;
                    }

                    clearControls(new ArrayList<String>(){{add("CAUSE_OTHERS");}});
                    adapter.rebuildItems();

                }
                break;
            }
            case "IS_RESULTED_LIFE_ALTERING_INJURY": {
                Long severityquestion = AppUtils.toLong(value);
                if(nearMiss != null && severityquestion != null && !AppUtils.areEqual(severityquestion, nearMiss.SeverityYN)){
                    nearMiss.SeverityYN = severityquestion;
                    modified = true;
                }
                break;
            }
            case "mapPinId": {

                Intent i = new Intent(getActivity(), PopOutImageActivity.class);
                CommonLayoutEntity layoutObject = IncidentDataManager.getInstance().getCommonLayout(composedReport.EntityId);
                Bundle bundle = new Bundle();

                // The pop-out map gets the stored pin unless the pin was moved or no layout
                // exists, in which case the cached coordinates are sent. A stored pin of "null"
                // text, or both coordinates null, is sent as null.
                if (!PopOutImageActivity.pinMoved && layoutObject != null) {
                    if ((layoutObject.PinX == null && layoutObject.PinY == null) || "null".equals(layoutObject.PinX) || "null".equals(layoutObject.PinY)) {
                        bundle.putString("coordinateX", null);
                        bundle.putString("coordinateY", null);
                    } else {
                        bundle.putString("coordinateX", layoutObject.PinX);
                        bundle.putString("coordinateY", layoutObject.PinY);
                    }
                } else {
                    bundle.putString("coordinateX", SecureSettings.getInstance().getConfigValue("Xaxix"));
                    bundle.putString("coordinateY", SecureSettings.getInstance().getConfigValue("Yaxix"));
                }
                // Only users with neither report permission nor completed-report editing get a
                // computed lock: a locked report, detail status 1000, or no update right opens the
                // map read-only.
                if (!IncidentDataManager.getInstance().isReportPermissionGranted() && !IncidentDataManager.getInstance().canEditComplete(composedReport.EntityId))
                    bundle.putBoolean("IncidentLocked", composedReport.IncidentLockYN.longValue() == 1L || composedReport.DetailReportStatus.longValue() == 1000L || !composedReport.CanUpdate);
                else
                    bundle.putBoolean("IncidentLocked", false);
                i.putExtras(bundle);
                startActivity(i);

                // Opening the map marks the form modified only when the report is unlocked, not at
                // detail status 1000, and updatable.
                if (composedReport != null && composedReport.IncidentLockYN != null && composedReport.IncidentLockYN != 1L &&
                        composedReport.DetailReportStatus.longValue() != 1000L && composedReport.CanUpdate) {
                    modified = true;
                }
                break;
            }
            case "NUMBER_OF_WITNESSES": {
                Long numberOfWitnesses = AppUtils.toLong(value);
                if (numberOfWitnesses != null && !AppUtils.areEqual(numberOfWitnesses, incidentReport.NoofWitness)) {
                    incidentReport.NoofWitness = numberOfWitnesses;
                    modified = true;
                }
                break;
            }
            case "WITNESS_IDENTIFIED": {
                Long witnessYN = AppUtils.toLong(value);
                if (witnessYN != null && !AppUtils.areEqual(witnessYN, incidentReport.WitnessYN)){
                    incidentReport.WitnessYN = witnessYN;
                    // Answering "1001" queues every witness for removal and rebuilds the rows; the
                    // database keeps them until save.
                    if ("1001".equals(value)) {
                        ArrayList<IncidentWitnessEntity> witnesses = IncidentDataManager.getInstance().getWitnessesWithAndWithoutReport(incidentReport.EntityId);
                        for(IncidentWitnessEntity e : witnesses)
                        {
                            // Flag every witness for deletion
                            if(!removedWitnessIds.contains(e.EntityId))
                                removedWitnessIds.add(e.EntityId);
                        }
                        loadWitnesses();
                    }
                    modified = true;
                }
                break;
            }
            case "CAUSE_OTHERS":
                if (value != null && !AppUtils.areEqual(value, nearMiss.CauseOther)) {
                    nearMiss.CauseOther = value;
                    modified = true;
                }
                break;
            case "SECTION_WITNESS_IDENTIFIED":
                if(!IncidentDataManager.getInstance().isReportPermissionGranted() && IncidentDataManager.getInstance().isIncidentLocked(incidentReport.EntityId))
                    break;
                // The form is marked modified before the witness screen opens.
                modified = true;
                openWitnessFragment();
                break;
            case "IS_INCIDENT_CONFIDENTIAL": {
                Long ConfidentialYN = AppUtils.toLong(control.getValue());
                if(incidentReport != null && ConfidentialYN != null && !AppUtils.areEqual(ConfidentialYN, incidentReport.ConfidentialIncidentYN)) {
                    incidentReport.ConfidentialIncidentYN = ConfidentialYN;

                    // Yes goes through the confirmation dialog, which returns at once with the
                    // current value; the user's choice is applied later by the dialog handlers.
                    // Any other answer applies the settings directly.
                    if(ConfidentialYN ==  1000L){
                        incidentReport.ConfidentialIncidentYN = confirmConfidential(incidentReport);
                    }
                    else{
                        applyConfidentialSettings(incidentReport, incidentReport.ConfidentialIncidentYN, false);
                    }
                }

                // This case marks the form modified even when the value did not change.
                modified = true;
                break;
            }
            // These list controls only mark the form modified; their values are read from the
            // controls at pause and save time.
            case "ROOT_CAUSE_CONTROL":
                modified = true;
                break;
            case "AUTHORISED_TEAM":
                modified = true;
                break;

            default:
                if (control.getType() == LayoutIds.layout) {
                    // this is either witness or employee involved row
                    if (control.getId().startsWith(EMPLOYEE_CONTROL_PREFIX)) {
                        // `substring(4)` strips the four-character employee prefix: "_empA7" gives
                        // "A7".
                        String employeeInvolvedEntityId =  control.getId().substring(4);
                        IncidentEmployeeDetailFragment f = new IncidentEmployeeDetailFragment();
                        f.incidentReport = incidentReport;
                        f.employeeInvolved =
                                IncidentDataManager.getInstance().getEmployeeInvolvedByEntityId(employeeInvolvedEntityId);
                        // As with a new employee, only unsaved reports pass their contractor
                        // defaults to the employee screen.
                        if(incidentReport != null && !incidentReport.Saved) {
                            if(incidentReport.ContractorID != null) {
                                f.selectedContractorId = incidentReport.ContractorID;
                            }
                            if(incidentReport.OtherContractorName != null) {
                                f.otherContractorText = incidentReport.OtherContractorName;
                            }
                        } else {
                            f.selectedContractorId = null;
                            f.otherContractorText = "";
                        }

                        // The employee screen opens even for read-only reports; `modified` is set
                        // only when the report may still be edited.
                        if (f.employeeInvolved != null) {
                            if( (!IncidentDataManager.getInstance().isIncidentLocked(composedReport.EntityId) || IncidentDataManager.getInstance().isReportPermissionGranted()) &&
                                    (!incidentReport.Saved || IncidentDataManager.getInstance().canEditComplete(incidentReport.EntityId) ||
                                    incidentReport.DetailReportStatus.longValue() != 1000L)){
                                modified = true;
                            }

                            if (checkifDeviceIsTablet()) {
                                replaceFragmentWithToolbar(f, "incident.module.employee.involved.fragment", true);
                            } else {
                                replaceFragment(f, "incident.module.employee.involved.fragment", true);
                            }
                        }
                    }
                    else if (control.getId().startsWith(WITNESS_CONTROL_PREFIX)) {
                        // Index 1 of the split holds the witness entity id, e.g. "wit0_A7" gives
                        // "A7".
                        String[] parts = control.getId().split("_");
                        WitnessDetailFragment f = new WitnessDetailFragment();
                        f.report = incidentReport;
                        if (parts.length > 0) {
                            f.witness = IncidentDataManager.getInstance()
                                    .getWitnessByEntityId(parts[1]);
                        }
                        if (f.witness != null) {

                            if( (!IncidentDataManager.getInstance().isIncidentLocked(composedReport.EntityId) || IncidentDataManager.getInstance().isReportPermissionGranted()) &&
                                    (!incidentReport.Saved || IncidentDataManager.getInstance().canEditComplete(incidentReport.EntityId) ||
                                    incidentReport.DetailReportStatus.longValue() != 1000L)){
                                modified = true;
                            }

                            if (checkifDeviceIsTablet()) {
                                replaceFragmentWithToolbar(f, "incident.module.witness.fragment", true);
                            } else {
                                replaceFragment(f, "incident.module.witness.fragment", true);
                            }
                        }
                    }
                }
                break;
        }

        invalidateOptionsMenu();
    }

    /**
     * On a fresh start, removes employees and witnesses not linked to any report and creates empty
     * removal lists; after recreation those lists come from saved state instead. In both cases the
     * working report is taken from the cache and a deep-copy snapshot is kept for cancel.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            IncidentDataManager.getInstance().deleteEmployeesWithoutReport();
            IncidentDataManager.getInstance().deleteWitnessesWithoutReport();
            removedWitnessIds = new ArrayList<>();
            removedEmployeeIds = new ArrayList<>();
        }
        composedReport = (IncidentReportEntity) ObjectCache.getInstance().get("incident_report_1");
        savedReport = (IncidentReportEntity) AppUtils.deepCopy(composedReport);
    }

    /**
     * Restores state after recreation, then requires a near-miss report or navigates back. It
     * builds the form from the JSON resource and runs setup in a fixed order: lookups, display
     * flags, translation, data source, user permissions, then `populateForm`, then touch, labels
     * and toolbar.
     */
    @Override
    public void onViewCreated(View aView, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            incidentReport = (IncidentReportEntity) savedInstanceState.getParcelable("IRE_BUNDLE");
            nearMiss = (IncidentNearMissEntity) savedInstanceState.getParcelable("INME_BUNDLE");
            modified = savedInstanceState.getBoolean("MODIFIED");

            removedWitnessIds = savedInstanceState.getStringArrayList("DW_BUNDLE");
            removedEmployeeIds = savedInstanceState.getStringArrayList("EI_BUNDLE");

            composedReport = (IncidentReportEntity) savedInstanceState.getParcelable("composedEntity");
        }
        // A missing report or near miss, or a report that is not a near miss, leaves the screen
        // before any control is touched.
        if (incidentReport == null || nearMiss == null || !incidentReport.NearMiss) {
            navigateBack(null);
            return;
        }

        if (composedReport == null) {
            composedReport = incidentReport;
        }

        // Sections and row templates come from the raw JSON resource; the root cause control can
        // be looked up only after `setSections`.
        InputStream reader = getActivity().getResources().openRawResource(R.raw.nearmissdetailr1);
        String data = GsonHelper.readStream(reader);
        FormHolder formHolder = GsonHelper.parseFormHolder(data);
        adapter.setExpanded(false);
        adapter.setSections(formHolder.form.sections);
        templates = formHolder.form.templates;
        rootCauseControl = adapter.findControl("ROOT_CAUSE_CONTROL");

        // get lookup data;
        loadLookups();
        loadDisplayFlags();
        // Editing starts enabled; `populateForm` then recomputes it from the near miss and report.
        canEdit = true;
        ControlTranslator.translateSections(adapter.getSections(), 15);
        // The data source must be set before `loadCurrentUser`, which uses it for permission
        // lookups.
        initDataSource();
        loadCurrentUser();

        // On return from a picker with a pending value, the near miss cached in `onPause` replaces
        // the current one, so earlier edits are kept.
        if (ObjectCache.getInstance().contains("incident_module_detail_screen") &&
                ((MainActivity) getActivity()).getPendingControlId() != null) {
            nearMiss = (IncidentNearMissEntity) ObjectCache.getInstance().get("incident_module_detail_screen");
        }

        populateForm();
        setupReportedBy();
        setHasOptionsMenu(true);

        addDocumentInfo(incidentReport);
        hideContractorIfDisabled();
        recyclerView.setBackgroundColor(Color.parseColor("#FFFFFF"));

        enableBackArrow = true;
        setupRecyclerTouch();
        setNoRecordsLabels();
        setupToolbar();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuIds.near_miss_detail_menu, menu);
    }

    /**
     * Save opens a permission dialog first when the report needs attachment permission, offering
     * export or save; otherwise it saves at once. Email opens attachments. Any other item clears
     * the pin state and cached coordinates before the base class handles it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            if (IncidentDataManager.getInstance().requiresAttachmentPermission(composedReport)) {
                DialogHelper.createPermissionDialog(this::exportIncidentAction, this::saveIncident).show(this.getActivity().getSupportFragmentManager(), "attachmentPermissionDialog");
            } else {
                saveIncident();
            }
        } else if (item.getItemId() == R.id.menu_email) {
            openAttachments(composedReport);
        } else {
            PopOutImageActivity.pinMoved = false;
            PopOutImageActivity.setAtOrigin(false);
            SecureSettings.getInstance().setOrRemoveConfigValue("Xaxix", null);
            SecureSettings.getInstance().setOrRemoveConfigValue("Yaxix", null);
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Unregisters the receivers and copies list selections (owners, body parts, team, root causes,
     * assets, asset answer) into the entities. It then caches the near miss and report under the
     * keys that `populateForm`, `onResume` and `restoreSelections` read back after a child screen.
     */
    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(incidentAssignedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(multiSelectReceiver);


        if(adapter.findControl("OWNERS").getValuesList()!=null) {
            nearMiss.OwnersArray = adapter.findControl("OWNERS").getValuesList() == null ? new ArrayList<String>() : adapter.findControl("OWNERS").getValuesList();
        }

        if(adapter.findControl("INJURED_BODY_PART").getValuesList()!=null) {
            nearMiss.injuryBodyParts = adapter.findControl("INJURED_BODY_PART").getValuesList() == null ? new ArrayList<String>() : adapter.findControl("INJURED_BODY_PART").getValuesList();
        }

        if ( adapter.findControl("AUTHORISED_TEAM").getValuesList()!=null) {
            incidentReport.authorisedTeam = adapter.findControl("AUTHORISED_TEAM").getValuesList() == null ?  new ArrayList<String>() : adapter.findControl("AUTHORISED_TEAM").getValuesList();
        }

        // Root causes and asset ids are always written, as an empty list when the control has
        // none.
        nearMiss.RootCauses  = adapter.findControl("ROOT_CAUSE_CONTROL").getValuesList() == null ?  new ArrayList<String>() : adapter.findControl("ROOT_CAUSE_CONTROL").getValuesList();
        incidentReport.AssetControlValues = adapter.findControl("imsNearMissAsset").getValuesList() == null ?  new ArrayList<String>() : adapter.findControl("imsNearMissAsset").getValuesList();
        if(adapter.findControl("WAS_ANY_ASSET_INVOLVED_NEARMISS").getValue() != null)
            pendingAssetInvolved = adapter.findControl("WAS_ANY_ASSET_INVOLVED_NEARMISS").getValue().equalsIgnoreCase("YES") ? 1001L : 1000L;
        // reset
        ((MainActivity) getActivity()).setCurrentTitle(null);
        ObjectCache.getInstance().put("incident_module_detail_screen", nearMiss);
        ObjectCache.getInstance().put("incident_near_miss_screen", incidentReport);

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(settingsReceiver);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Save appears only with unsaved changes on an editable form, when the report is unlocked
        // or the user has report permission. The report must also be unsaved, editable after
        // completion, or not at detail status 1000. The title is styled with the save colour and
        // font.
        if (modified && canEdit && (IncidentDataManager.getInstance().isReportPermissionGranted() || !IncidentDataManager.getInstance().isIncidentLocked(composedReport.EntityId)) &&
                (!incidentReport.Saved || IncidentDataManager.getInstance().canEditComplete(incidentReport.EntityId) ||
                        incidentReport.DetailReportStatus.longValue() != 1000L)) {
            menu.findItem(R.id.menu_save).setVisible(true);

            SpannableString styledString = new SpannableString(LabelManager.getInstance().getLabel("lblSave", 9));
            styledString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.save_text)), 0,
                    styledString.length(), 0);
            styledString.setSpan(new StyledTypefaceSpan("", regularType), 0, styledString.length(), 0);
            menu.findItem(R.id.menu_save).setTitle(styledString);
        }
        MenuItem itemPdf = menu.findItem(R.id.menu_email);
        IncidentDataManager.getInstance().updateMenuItemVisibility(menu, itemPdf,true, composedReport, getResources().getColor(R.color.menu_icon_tint));
    }

    /**
     * Re-registers receivers, refreshes the title and confidential section, restores picker
     * results, rebuilds employee and witness rows, and re-runs contractor, asset, body part,
     * premises and map logic. This re-applies state that may have changed on a child screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(incidentAssignedReceiver,
                new IntentFilter("com.quarivo.wellnesscheck.notification.incidentidassigned"));

        updateTitle();
        if(incidentReport != null && incidentReport.ConfidentialIncidentYN != null)
        {
            applyConfidentialSettings(incidentReport, incidentReport.ConfidentialIncidentYN, false);
        }

        // Picker results are restored only when the main activity holds a pending control id.
        if (((MainActivity) getActivity()).getPendingControlId() != null) {
            restoreSelections();
        }
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(multiSelectReceiver,
                new IntentFilter("com.quarivo.mobilepro.multiselectdropdown"));
        if(incidentReport != null && nearMiss != null && incidentReport.NearMiss){
            loadEmployeesInvolved();
            loadWitnesses();
        }

        if(incidentReport != null) {
            updateContractorFields(incidentReport.ContractorInvolvedYN, incidentReport);
            updateOtherContractor(this.incidentReport, incidentReport.ContractorID);
        }

        ArrayList<String> showControls = new ArrayList<String>();
        ArrayList<String> hideControls = new ArrayList<String>();
        // Reads back the answer saved in `onPause`: 1001 sets the question to true and shows the
        // asset list; 1000 hides it.
        if(pendingAssetInvolved != null) {
            updateBooleanControl("WAS_ANY_ASSET_INVOLVED_NEARMISS", pendingAssetInvolved == 1001L);
            if (pendingAssetInvolved == 1001L) {
                showControls.add("imsNearMissAsset");
            } else{
                hideControls.add("imsNearMissAsset");
            }
        }
        adapter.showControls(showControls);
        adapter.hideControls(hideControls);
        adapter.rebuildItems();

        // Non-empty asset ids cached at pause overwrite the control's values.
        if(ObjectCache.getInstance().contains("incident_near_miss_screen")) {
            IncidentReportEntity cachedPemrloyer = (IncidentReportEntity) ObjectCache.getInstance().get("incident_near_miss_screen");
            if(cachedPemrloyer != null && cachedPemrloyer.AssetControlValues!=null && cachedPemrloyer.AssetControlValues.size()>0) {
                adapter.findControl("imsNearMissAsset").setValuesList(cachedPemrloyer.AssetControlValues);
                updateListControl(adapter.findControl("imsNearMissAsset").getId(),cachedPemrloyer.AssetControlValues);
                adapter.notifyControlChanged(adapter.findControl("imsNearMissAsset").getId());
            }
        }

        // Non-empty body part ids cached at pause overwrite the control's values.
        if(ObjectCache.getInstance().contains("incident_module_detail_screen")){
            IncidentNearMissEntity cachedIncidentBodyParts = (IncidentNearMissEntity) ObjectCache.getInstance().get("incident_module_detail_screen");
            if( cachedIncidentBodyParts!= null && cachedIncidentBodyParts.injuryBodyParts !=null && cachedIncidentBodyParts.injuryBodyParts.size()>0) {
                adapter.findControl("INJURED_BODY_PART").setValuesList(cachedIncidentBodyParts.injuryBodyParts);
                adapter.notifyControlChanged(adapter.findControl("INJURED_BODY_PART").getId());
            }
        }
        setDefaultPremises();
        updateNearMissSections();

        // The pin is shown only for answer 1000 with the premises question visible.
        if(incidentReport.CompanyPremisesYN == 1000L && !adapter.findControl("INCIDENT_OCCURRED_EMPLOYER_PERMISES").getHidden()) {
            setMapPinVisible(true);
            setMapRequired();
            setupHeatMap();
        } else{
            setMapPinVisible(false);
        }
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(settingsReceiver,
                new IntentFilter("com.quarivo.module.manager.notification.settings.updated"));

    }

    /**
     * Saves the report, near miss, modified flag, removal lists and working report under the keys
     * `onViewCreated` reads back after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("IRE_BUNDLE", incidentReport);
        outState.putParcelable("INME_BUNDLE", nearMiss);
        outState.putBoolean("MODIFIED", modified);
        outState.putStringArrayList("DW_BUNDLE", removedWitnessIds);
        outState.putStringArrayList("EI_BUNDLE", removedEmployeeIds);

        outState.putParcelable("composedEntity", composedReport);
    }

    /**
     * Restores the authorised team from the first source that applies. A pending team pick is used
     * when the control already has a list, and it marks the form modified. Otherwise the team kept
     * on the report is used when returning with a non-empty one. Otherwise the team is loaded from
     * the database.
     */
    private void restoreAuthorisedTeam(IncidentReportEntity incidentReport, Control authorisedTeamControl) {

        if (authorisedTeamControl != null) {
            if (ObjectCache.getInstance().contains("incident_module_detail_screen") &&
                    ((MainActivity) getActivity()).getPendingControlId() != null &&
                    ((MainActivity) getActivity()).getPendingControlId().equals("AUTHORISED_TEAM") &&
                    authorisedTeamControl.getValuesList() != null) {

                updateListControl(authorisedTeamControl.getId(), ((MainActivity) getActivity()).getPendingValues());
                incidentReport.authorisedTeam = ((MainActivity) getActivity()).getPendingValues();
                modified = true;
            } else if( ObjectCache.getInstance().contains("incident_module_detail_screen") ) {
                if(incidentReport != null && incidentReport.authorisedTeam != null && incidentReport.authorisedTeam.size() > 0) {
                    authorisedTeamControl.setValuesList((incidentReport.authorisedTeam));
                    updateListControl(authorisedTeamControl.getId(), incidentReport.authorisedTeam);
                    adapter.notifyControlChanged(authorisedTeamControl.getId());
                } else {
                    populateAuthorisedTeam(incidentReport, authorisedTeamControl);
                }
            }
            else {
                populateAuthorisedTeam(incidentReport, authorisedTeamControl);
            }
        }

    }


    /**
     * For owners, body parts and assets, applies the picker result when the pending id names that
     * control, otherwise the value kept on the cached entity. Only an asset pick marks the form
     * modified. Non-empty cached asset ids are then applied again.
     */
    private void restoreSelections() {
        if (ObjectCache.getInstance().contains("incident_module_detail_screen") &&
                ((MainActivity) getActivity()).getPendingControlId() != null &&
                ((MainActivity) getActivity()).getPendingControlId().equals("OWNERS")) {
            updateListControl("OWNERS", ((MainActivity) getActivity()).getPendingValues());
            nearMiss.OwnersArray = ((MainActivity) getActivity()).getPendingValues();
        } else if( ObjectCache.getInstance().contains("incident_module_detail_screen") ) {
            updateListControl("OWNERS", nearMiss.OwnersArray);
        }

        if (ObjectCache.getInstance().contains("incident_module_detail_screen") &&
                ((MainActivity) getActivity()).getPendingControlId() != null &&
                ((MainActivity) getActivity()).getPendingControlId().equals("INJURED_BODY_PART")) {
            updateListControl("INJURED_BODY_PART", ((MainActivity) getActivity()).getPendingValues());
            nearMiss.injuryBodyParts = ((MainActivity) getActivity()).getPendingValues();
        } else if( ObjectCache.getInstance().contains("incident_module_detail_screen") ) {
            updateListControl("INJURED_BODY_PART", nearMiss.injuryBodyParts);
        }

        if (ObjectCache.getInstance().contains("incident_module_detail_screen") &&
                ((MainActivity) getActivity()).getPendingControlId() != null &&
                ((MainActivity) getActivity()).getPendingControlId().equals("imsNearMissAsset")) {
            updateListControl("imsNearMissAsset", ((MainActivity) getActivity()).getPendingValues());
            incidentReport.AssetControlValues = ((MainActivity) getActivity()).getPendingValues();
            modified = true;
        } else if( ObjectCache.getInstance().contains("incident_module_detail_screen") ) {
            updateListControl("imsNearMissAsset", incidentReport.AssetControlValues);
        }


        if(ObjectCache.getInstance().contains("incident_near_miss_screen")) {
            IncidentReportEntity cachedIncidentReport = (IncidentReportEntity) ObjectCache.getInstance().get("incident_near_miss_screen");
            if(cachedIncidentReport!= null && cachedIncidentReport.AssetControlValues != null && cachedIncidentReport.AssetControlValues.size()>0 ){
                adapter.findControl("imsNearMissAsset").setValuesList(cachedIncidentReport.AssetControlValues);
                updateListControl(adapter.findControl("imsNearMissAsset").getId(), cachedIncidentReport.AssetControlValues);
                adapter.notifyControlChanged(adapter.findControl("imsNearMissAsset").getId());
            }
        }
    }


    /**
     * Loads assets involved in the incident. Assets missing from the asset lookup are kept in
     * `assetEntities` and added as options together with all selected ids; otherwise only the ids
     * are set. No involved assets leaves the control empty.
     */
    private void loadAssets() {
        ArrayList<String> assetIds = new ArrayList<String>();
        assetIds = IncidentDataManager.getInstance().getAssetIds(incidentReport.EntityId);
        ArrayList<IMSAssetEntity> involvedAssets = IncidentDataManager.getInstance().getAssetsByIncidentId(incidentReport.EntityId);
        boolean newAsset = false;
        if(involvedAssets != null && involvedAssets.size() > 0){
            for (int i = 0; i < involvedAssets.size(); i++)
            {
                IMSAssetEntity e = involvedAssets.get(i);
                assetIds.add(AppUtils.toText(involvedAssets.get(i).Id));
                if(!IncidentDataManager.getInstance().hasAssetLookup(e.Id)) {
                    assetEntities.add(e);
                    newAsset = true;
                }
                selectedAssetIds.add(AppUtils.toText(e.Id));
            }
            if(newAsset) {
                populateAssetControl(adapter.findControl("imsNearMissAsset"), assetEntities);
            } else {
                updateListControl(adapter.findControl("imsNearMissAsset").getId(),selectedAssetIds);
                adapter.notifyControlChanged(adapter.findControl("imsNearMissAsset").getId());
            }
        }
        else {
            updateStringControl(adapter.findControl("imsNearMissAsset").getId(), "");
        }
    }



    /**
     * Shows or hides only the map pin control.
     */
    private void setMapPinVisible(boolean visible) {

        ArrayList<String> showControls = new ArrayList<String>();
        ArrayList<String> hideControls = new ArrayList<String>();
        if (visible)
            showControls.add("mapPinId");
        else
            hideControls.add("mapPinId");
        adapter.showControls(showControls);
        adapter.hideControls(hideControls);
    }

    /**
     * With the premises setting on, shows the premises question and shows the department unless
     * the department rules hide it. With it off, hides the question and all address controls, and
     * shows the department only when `deptPremisesYN` is true. E.g. premises on, `premisesDeptYN`
     * on and answer 1001 hides the department.
     */
    private void updateNearMissSections(){
        ArrayList<String> showControls = new ArrayList<String>();
        ArrayList<String> hideControls = new ArrayList<String>();

        if(onPremisesNearMiss) {
            showControls.add("INCIDENT_OCCURRED_EMPLOYER_PERMISES");

            if (!deptPremisesYN || (premisesDeptYN && !AppUtils.areEqual(incidentReport.CompanyPremisesYN, YES_CODE))) {
                hideControls.add("DEPARTMENT_NEARMISS");
            } else {
                showControls.add("DEPARTMENT_NEARMISS");
            }
        }
        else{
            hideControls.add("INCIDENT_OCCURRED_EMPLOYER_PERMISES");
            hideControls.add("ADDRESS_INCIDENT_LOCATION");
            hideControls.add("CITY");
            hideControls.add("COUNTY");
            hideControls.add("COUNTRY_LIST");
            hideControls.add("STATE_OR_PROVINCE");
            hideControls.add("POSTAL_CODE");

            if (deptPremisesYN) {
                showControls.add("DEPARTMENT_NEARMISS");
            } else {
                hideControls.add("DEPARTMENT_NEARMISS");
            }
        }
        adapter.showControls(showControls);
        adapter.hideControls(hideControls);
    }

    /**
     * Only on return from a child screen, appends options for cached root causes missing from the
     * list, so cached selections stay selectable. The options are set and redrawn on each pass of
     * the loop.
     */
    public void addRootCauseOptions(ArrayList<Option> mOptions) {
        if(ObjectCache.getInstance().contains("incident_module_detail_screen")) {
            for (String rootcauseId : nearMiss.RootCauses) {
                Option opt = IncidentDataManager.getInstance().getRootCauseOption(rootcauseId);
                boolean contains = IncidentDataManager.getInstance().containsOption(rootcauseId, mOptions);
                if (opt != null && !contains) {
                    mOptions.add(opt);
                }
                this.rootCauseControl.setOptions(mOptions);
                adapter.notifyControlChanged(this.rootCauseControl.getId());
            }
        }
    }

    /**
     * Clears the control's text, appends an option per asset to the existing options (skipped when
     * the control has none), and collects the asset ids. It then deduplicates the ids through a
     * `HashSet`, so their order is lost, and sets them as the control's values. Any exception is
     * printed.
     */
    private void populateAssetControl(Control assetControl,  ArrayList<IMSAssetEntity> assets){

        try {
            updateStringControl(assetControl.getId(), "");
            for (IMSAssetEntity asset : assets) {
                    ArrayList<Option> opt = assetControl.getOptions();
                    Option o = new Option();
                    o.id = String.valueOf(asset.Id);
                    o.title = asset.Description;
                    o.value = String.valueOf(asset.Id);
                    if (opt != null) {
                        opt.add(o);
                        assetControl.setOptions(opt);
                    }
                    adapter.notifyControlChanged(assetControl.getId());
                    selectedAssetIds.add(AppUtils.toText(asset.Id));
            }


            Set<String> uniqueValues = new HashSet<>();
            uniqueValues.addAll(selectedAssetIds);
            selectedAssetIds.clear();
            selectedAssetIds.addAll(uniqueValues);


            assetControl.setValuesList(selectedAssetIds);
            adapter.notifyControlChanged(assetControl.getId());
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }
}
