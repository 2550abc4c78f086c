package incident.ui;

import incident.IncidentReportFragment;
import app.calendar.actionitem.ActionItemForm;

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
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.broadcast.LocalBroadcaster;

import app.calendar.CalendarActionItemRepository;
import app.calendar.FormActionHandler;

import app.capa.actionitem.ActionItemDetailFragment;

import com.quarivo.mobilepro.dap.ui.formdata.FormDataFragment;
import com.quarivo.mobilepro.data.calendar.CalendarActionItemEntity;
import com.quarivo.mobilepro.data.common.AttachmentEntity;
import com.quarivo.mobilepro.data.common.EmployeeEntityByLocation;
import com.quarivo.mobilepro.data.common.FieldMappings;
import com.quarivo.mobilepro.data.common.LanguageEntity;
import com.quarivo.mobilepro.data.common.UserByPermissionEntity;
import com.quarivo.mobilepro.data.iims.EnvIncidentTypeEntity;
import com.quarivo.mobilepro.data.iims.IMSActionItemEntity;
import com.quarivo.mobilepro.data.iims.IMSAssetEntity;
import com.quarivo.mobilepro.data.iims.IMSAuthorisedTeamEntity;
import com.quarivo.mobilepro.data.iims.IMSBodyPartsEntity;
import com.quarivo.mobilepro.data.iims.IMSBodyPartsLookupEntity;
import com.quarivo.mobilepro.data.iims.IMSLookupEntity;
import com.quarivo.mobilepro.data.iims.IncidentEmployeeInvolvedEntity;
import com.quarivo.mobilepro.data.iims.IncidentEnvCauseEntity;
import com.quarivo.mobilepro.data.iims.IncidentEnvironmentEntity;
import com.quarivo.mobilepro.data.iims.IncidentInjuryEntity;
import com.quarivo.mobilepro.data.iims.IncidentNearMissEntity;
import com.quarivo.mobilepro.data.iims.IncidentPDCauseEntity;
import com.quarivo.mobilepro.data.iims.IncidentPDEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.data.iims.IncidentRootCausesEntity;
import com.quarivo.mobilepro.data.iims.IncidentSeverityDetailsEntity;
import com.quarivo.mobilepro.data.iims.IncidentVehicleEntity;
import com.quarivo.mobilepro.data.iims.InvestigationConfigurationsEntity;
import com.quarivo.mobilepro.data.iims.InvestigationStatusDetailsEntity;
import com.quarivo.mobilepro.data.iims.NatureLookupEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.FormHolder;
import com.quarivo.mobilepro.model.HeaderAction;
import com.quarivo.mobilepro.model.Section;
import com.quarivo.mobilepro.ui.main.AttachmentFragment2;
import com.quarivo.mobilepro.ui.main.MainActivity;

import androidx.core.content.ContextCompat;

import app.core.AppContextHolder;
import app.core.AttachmentManager;
import app.core.AttachmentProvider;
import app.core.DatabaseManager;
import app.core.HttpClient;
import app.core.LabelManager;
import app.core.LanguageManager;
import app.core.ModuleSyncManager;
import app.core.ObjectCache;
import app.core.SecureSettings;
import app.core.SecurityProvider;

import app.editor.ImageEditorFragment;

import app.dap.formlist.FormListViewModel;
import app.dap.formlist.OneShotValue;

import app.calendar.ui.ImageViewerFragment;

import app.incident2.IncidentDataManager;

import app.incident.IncidentEmployeeFragment;

import app.res2.ColorIds;
import app.res2.MenuIds;
import app.res2.LayoutIds;
import app.res2.RawIds;
import app.res2.ResourceIds;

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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

/**
 * Relies on the inherited adapter, attachments list, recycler view, modified flag and navigation
 * helpers, and reports card taps through onControlChanged.
 */
public class IncidentDetailFragment extends AttachmentFragment2 {
   /**
    * Report read from ObjectCache in onCreate and again in onViewCreated. Its type flags, status
    * and lock flag decide which cards refreshSections builds. onViewCreated may replace it with
    * the copyParcelable result of cachedReport, or point it at displayedReport during a transfer.
    */
   private IncidentReportEntity currentReport;
   /**
    * Report whose values the cards show and which is passed to child fragments. Unless a cancel or
    * transfer path sets it first, onViewCreated makes it the same object as currentReport, so
    * writes through one are seen through the other.
    */
   public IncidentReportEntity displayedReport;
   /**
    * Result of copyParcelable on the report in onCreate, taken before any child screen works on
    * currentReport. onViewCreated rebuilds both reports from it after a cancel, and
    * refreshSections reads its action item ids when creating default action items for a near miss.
    */
   public IncidentReportEntity cachedReport;
   private FormActionHandler formController;
   /**
    * Localised text shown in place of any employee value the user may not see; addNearMissSection
    * also compares the joined name and id against it.
    */
   private String noViewPermissionText;
   public IncidentNearMissEntity nearMissEntity;
   private IncidentDataManager incidentRepository;
   public boolean fromDashboard;
   /**
    * When true, onViewCreated rolls back to cachedReport even if neither report carries a cancel
    * flag.
    */
   public boolean reloadCancelled;
   public boolean hasChanges;
   public boolean reportSaved;
   public boolean detailVisible;
   /**
    * Section name recorded when a tap on an investigation card has to wait for form lookups to
    * download.
    */
   private String pendingFormSection;
   /**
    * Set by markRestoreAttachments. On the next onViewCreated it makes the employees' attachments
    * be restored from their "_old" backups instead of backed up again, and is then cleared.
    */
   private boolean restoreAttachmentsPending;
   private boolean vehicleDisplayed;
   /**
    * These enabled flags come from checkVehicleInsuranceRule in loadSectionFlags; taps on the iic
    * and iwa cards are ignored while all five are false.
    */
   private boolean nearMissEnabled;
   private boolean injuryEnabled;
   private boolean environmentEnabled;
   private boolean propertyEnabled;
   private boolean vehicleEnabled;
   /**
    * Remembers a detail cancel across the replacement of both reports in onViewCreated, so the
    * flag can be set again on the new objects.
    */
   private boolean detailCancelledFlag;
   private boolean premisesDeptEnabled;
   private boolean premisesDeptWraEnabled;
   private boolean investigationEnabled;
   /**
    * Set from canViewIncident in loadEmployeeVisibility and passed to isEnabled or
    * buildEmployeeName while the type cards are built; they stay false when the report or its
    * creator is missing.
    */
   private boolean employeeTypeVisible;
   private boolean jobTitleVisible;
   private boolean employeeFieldVisible;
   private boolean employeeIdVisible;
   /**
    * Accent colour as "#" plus Integer.toHexString of the ARGB int, so 0xFF2196F3 gives
    * "#ff2196f3". It travels in payload2 of the claim swipe rows.
    */
   public String accentColorHex;
   /**
    * Swipe helper built in setupRecyclerListeners; its open state decides whether a tap closes an
    * open row or reaches the card below it.
    */
   private AssetRepository touchHandler;
   /**
    * These displayed flags, with vehicleDisplayed, come from checkAlternateVehicleRule; if any is
    * true, loadSectionFlags builds the investigation section.
    */
   private boolean injuryDisplayed;
   private boolean nearMissDisplayed;
   private boolean propertyDisplayed;
   private boolean environmentDisplayed;
   /**
    * Title of the incident types section as it first came from the form. updateSectionIcon
    * captures it once, so each type builder rewrites the title from the plain text: a form title T
    * becomes "T (2)" rather than a count appended to an already counted title.
    */
   private String sectionTitle;
   public boolean transferInProgress;
   public boolean nearMissReadOnly;
   /**
    * Codes of the report's incident types, refilled by loadSectionFlags after refreshSections
    * clears the list, and handed to FormDataFragment in openFormData.
    */
   public List imsTypeList;
   /**
    * Set true when the near-miss severity rule produces "not required" investigation cards; from
    * then on taps on iic and iwa cards return early. Only the constructor sets it false.
    */
   private Boolean nearMissAutoComplete;
   /**
    * Receives the assigned incident id and detail status; registered in onResume and removed in
    * onPause.
    */
   private final BroadcastReceiver incidentAssignedReceiver;
   /**
    * Incident id from the assignment broadcast. getTitleText copies it into both reports when they
    * have none, and the near-miss detail screen gets it as its fallback title.
    */
   private String incidentIdAssigned;
   private String detailReportStatus;
   private final BroadcastReceiver calendarActionReceiver;
   /**
    * Action item id from the calendar broadcast, copied onto the next action item opened from an
    * aip card.
    */
   private String actionItemId;
   /**
    * Employees listed on the near-miss cards; while it is empty the single placeholder card cannot
    * be opened.
    */
   private ArrayList involvedEmployees;
   private LocalBroadcaster broadcastManager;
   /**
    * Visible-row index that canSwipe last allowed, or -1 when the last row it checked could not be
    * swiped; the swipe button acts on this index.
    */
   private int selectedControlIndex;
   private final String colonSeparator;
   private final String spaceSeparator;
   /**
    * Activity-scoped view model, fetched on first use wherever it is needed, whose result live
    * data reports the end of a form lookup download.
    */
   FormListViewModel downloadViewModel;
   BroadcastReceiver logOutReceiver;

   /**
    * Picks the toolbar title in three cases: the report's own IncidentID; else, when an id arrived
    * by broadcast, that id is written into both reports and the incident title is returned; else
    * the localised summary label. For example, with IncidentID null and "INC-7" assigned, both
    * reports get "INC-7" and the title text is returned. A restricted report gets an empty title
    * in every case.
    */
   private String getTitleText() {
      String titleStr = "";
      if (this.displayedReport != null && this.displayedReport.IncidentID != null) {
         titleStr = this.displayedReport.IncidentID;
      } else if (this.displayedReport != null && this.incidentIdAssigned != null) {
         this.displayedReport.IncidentID = this.incidentIdAssigned;
         this.currentReport.IncidentID = this.incidentIdAssigned;
         titleStr = this.currentReport.IncidentTitle;
      } else {
         titleStr = LabelManager.getInstance().getLabel("lblIncidentSummary", 15);
      }

      if (this.isViewRestricted()) {
         titleStr = "";
      }

      return titleStr;
   }

   /**
    * True only when a report is loaded and it either may not be viewed or its confidential status
    * is 2. The same test empties the title, shows the no-permission card and hides the attachment
    * menu items.
    */
   private boolean isViewRestricted() {
      long confidentialStatus = IncidentDataManager.getInstance().getConfidentialStatus(this.currentReport);
      return this.currentReport != null && (!this.currentReport.CanView || confidentialStatus == 2L);
   }

   /**
    * Hides the given element on the card whenever personnel data privacy is on, whatever the
    * user's other view rights are.
    */
   private void hideControlIfNoPermission(Control control, String id) {
      if (this.incidentRepository.isPersonnelDataPrivacy()) {
         control.setVisibility(id, false);
      }

   }

   private void setCreatedByLabel(Control control, String id) {
      control.setValue(id, LabelManager.getInstance().getLabel("lblCreatedBy", 9) + ": ");
   }

   /**
    * Shows the report's creator on a type card; injury cards instead show each employee record's
    * creator through setInjuryReporter.
    */
   private void setCreatedByValue(Control control, String id) {
      control.setValue(id, this.displayedReport.CreatedByName);
   }

   private void setInjuryReporter(Control control, String id, IncidentEmployeeInvolvedEntity employee) {
      control.setValue(id, employee.CreatedByName);
   }

   /**
    * Reads the four per-field view rights for the report's creator. onViewCreated calls it right
    * before refreshSections because the injury, near-miss and vehicle builders read these flags;
    * with no report or no creator the flags keep their earlier values.
    */
   private void loadEmployeeVisibility() {
      if (this.currentReport != null && this.currentReport.CreatedBy != null) {
         this.employeeTypeVisible = this.incidentRepository.canViewIncident("EMPLOYEE_TYPE", this.currentReport.CreatedBy);
         this.employeeFieldVisible = this.incidentRepository.canViewIncident("EMPLOYEE", this.currentReport.CreatedBy);
         this.employeeIdVisible = this.incidentRepository.canViewIncident("EMPLOYEE_ID", this.currentReport.CreatedBy);
         this.jobTitleVisible = this.incidentRepository.canViewIncident("JOB_TITLE", this.currentReport.CreatedBy);
      }

   }

   /**
    * For each incident type the report carries, records whether its investigation cards are shown
    * (checkAlternateVehicleRule) and whether they can be opened (checkVehicleInsuranceRule), each
    * with its own numeric rule id, and appends the type's code to imsTypeList. A report with
    * NearMiss and Injury adds 1008 then 1013. Nothing happens when mobile investigation is off or
    * the view is restricted.
    */
   private void loadSectionFlags(IncidentReportEntity report) {
      if (this.investigationEnabled && !this.isViewRestricted()) {
         if (AppUtils.isTrue(report.NearMiss)) {
            this.nearMissDisplayed = IncidentDataManager.getInstance().checkAlternateVehicleRule(156103L);
            this.nearMissEnabled = IncidentDataManager.getInstance().checkVehicleInsuranceRule(156005L);
            // Integer.valueOf parses the string, so the list holds boxed Integer codes.
            this.imsTypeList.add(Integer.valueOf("1008"));
         }

         if (AppUtils.isTrue(report.Injury)) {
            this.injuryDisplayed = IncidentDataManager.getInstance().checkAlternateVehicleRule(151103L);
            this.injuryEnabled = IncidentDataManager.getInstance().checkVehicleInsuranceRule(609L);
            this.imsTypeList.add(Integer.valueOf("1013"));
         }

         if (AppUtils.isTrue(report.Vehicle)) {
            this.vehicleDisplayed = IncidentDataManager.getInstance().checkAlternateVehicleRule(154103L);
            this.vehicleEnabled = IncidentDataManager.getInstance().checkVehicleInsuranceRule(154004L);
            this.imsTypeList.add(Integer.valueOf("1018"));
         }

         if (AppUtils.isTrue(report.Environment)) {
            this.environmentDisplayed = IncidentDataManager.getInstance().checkAlternateVehicleRule(152103L);
            this.environmentEnabled = IncidentDataManager.getInstance().checkVehicleInsuranceRule(152023L);
            this.imsTypeList.add(Integer.valueOf("1016"));
         }

         if (AppUtils.isTrue(report.Property)) {
            this.propertyDisplayed = IncidentDataManager.getInstance().checkAlternateVehicleRule(153103L);
            this.propertyEnabled = IncidentDataManager.getInstance().checkVehicleInsuranceRule(153023L);
            this.imsTypeList.add(Integer.valueOf("1017"));
         }

         // Flags are assigned only for the types the report has, so the other types keep the
         // values from an earlier call.
         if (this.nearMissDisplayed || this.injuryDisplayed || this.propertyDisplayed || this.environmentDisplayed || this.vehicleDisplayed) {
            this.addInvestigationSections();
         }
      }

   }

   /**
    * Default swipe permission for attachment and claim rows. For each carried type it takes the
    * complete-report attachment flag when DetailReportStatus is 1000 and the plain attachment flag
    * otherwise, ORing the results; no report gives false.
    */
   private boolean canSubmitReport() {
      if (this.currentReport == null) {
         return false;
      }

      boolean containsLock = false;
      if (this.currentReport.NearMiss) {
         containsLock = this.currentReport.DetailReportStatus == 1000L ? this.currentReport.AttachmentsNMCompleteReportYN : this.currentReport.AttachmentsNMYN;
      }

      if (this.currentReport.Injury) {
         containsLock = containsLock || (this.currentReport.DetailReportStatus == 1000L ? this.currentReport.AttachmentsInjCompleteReportYN : this.currentReport.AttachmentsInjYN);
      }

      if (this.currentReport.Environment) {
         containsLock = containsLock || (this.currentReport.DetailReportStatus == 1000L ? this.currentReport.AttachmentsEnvCompleteReportYN : this.currentReport.AttachmentsEnvYN);
      }

      if (this.currentReport.Property) {
         containsLock = containsLock || (this.currentReport.DetailReportStatus == 1000L ? this.currentReport.AttachmentsPDCompleteReportYN : this.currentReport.AttachmentsPDYN);
      }

      if (this.currentReport.Vehicle) {
         containsLock = containsLock || (this.currentReport.DetailReportStatus == 1000L ? this.currentReport.AttachmentsVehCompleteReportYN : this.currentReport.AttachmentsVehYN);
      }

      // The ternary binds last, so the test is ((attachment section not locked or report
      // permission granted) and CanEditComplete) or report not locked. When it passes the ORed
      // attachment flag is returned, otherwise false. Example: an unlocked Injury report at status
      // 1000 with AttachmentsInjCompleteReportYN set returns true.
      return (!IncidentDataManager.getInstance().isAttachmentSectionLocked() || IncidentDataManager.getInstance().isReportPermissionGranted()) && this.displayedReport.CanEditComplete || !this.isLocked() ? containsLock : false;
   }

   /**
    * Same per-type OR as canSubmitReport without the lock test. It decides whether the attachment
    * section and upload menu items appear and whether an image tap may reach the editor. It reads
    * currentReport without a null check, so a report must be loaded.
    */
   private boolean hasRequiredAttachments() {
      boolean containsLock = false;
      if (this.currentReport.NearMiss) {
         containsLock = this.currentReport.DetailReportStatus == 1000L ? this.currentReport.AttachmentsNMCompleteReportYN : this.currentReport.AttachmentsNMYN;
      }

      if (this.currentReport.Injury) {
         containsLock = containsLock || (this.currentReport.DetailReportStatus == 1000L ? this.currentReport.AttachmentsInjCompleteReportYN : this.currentReport.AttachmentsInjYN);
      }

      if (this.currentReport.Environment) {
         containsLock = containsLock || (this.currentReport.DetailReportStatus == 1000L ? this.currentReport.AttachmentsEnvCompleteReportYN : this.currentReport.AttachmentsEnvYN);
      }

      if (this.currentReport.Property) {
         containsLock = containsLock || (this.currentReport.DetailReportStatus == 1000L ? this.currentReport.AttachmentsPDCompleteReportYN : this.currentReport.AttachmentsPDYN);
      }

      if (this.currentReport.Vehicle) {
         containsLock = containsLock || (this.currentReport.DetailReportStatus == 1000L ? this.currentReport.AttachmentsVehCompleteReportYN : this.currentReport.AttachmentsVehYN);
      }

      return containsLock;
   }

   /**
    * Unlike isLocked, a granted report permission makes this false whatever IncidentLockYN holds;
    * the result goes to every investigation form opened from this screen.
    */
   private Boolean isIncidentLocked() {
      boolean locked = false;
      if (!IncidentDataManager.getInstance().isReportPermissionGranted()) {
         locked = this.currentReport != null && this.currentReport.IncidentLockYN != null && this.currentReport.IncidentLockYN == 1L;
      }

      return locked;
   }

   /**
    * Adds a placeholder card labelled "not required", with its completion fields and icon hidden.
    * "Investigation Details" produces an iic card; any other name produces an iwa card. Those
    * prefixes are what onControlChanged routes on.
    */
   private void addInvestigationSection(String sectionType) {
      // Each call un-hides the investigation section; addSectionSpacer puts a spacer before the
      // card only when the section already holds a control, so two placeholder cards get one
      // spacer between them.
      Section investSection = this.adapter.getSection("SECTION_INVESTIGATION");
      investSection.hidden = "NO";
      String viewId;
      Control columnItem0;
      if ("Investigation Details".equals(sectionType)) {
         viewId = "iic" + this.displayedReport.EntityId;
         this.addSectionSpacer(investSection, viewId);
         columnItem0 = this.addControlToSection("INVESTIGATION_DETAILS_VIEW", viewId, "SECTION_INVESTIGATION");
         columnItem0.setValue("INVESTIGATION_DETAIL_LABEL", LabelManager.getInstance().getLabel("lblInvestigationDetails", 15));
         columnItem0.setValue("INVESTIGATION_INCOMPLETE_LABEL", LabelManager.getInstance().getLabel("lblNotRequired", 15));
         columnItem0.setVisibility("INVESTIGATION_COMPLETED_LABEL", false);
         columnItem0.setVisibility("INVESTIGATION_COMPLETED_VALUE", false);
         columnItem0.setVisibility("icon_5", false);
         columnItem0.setId(viewId);
      } else {
         viewId = "iwa" + this.displayedReport.EntityId;
         this.addSectionSpacer(investSection, viewId);
         columnItem0 = this.addControlToSection("5_WHY_ANALYSIS_VIEW", viewId, "SECTION_INVESTIGATION");
         columnItem0.setValue("ANALYSIS_DETAIL_LABEL", LabelManager.getInstance().getLabel("lbl5WhyAnalysis", 15));
         columnItem0.setValue("ANALYSIS_INCOMPLETE_LABEL", LabelManager.getInstance().getLabel("lblNotRequired", 15));
         columnItem0.setVisibility("ANALYSIS_COMPLETED_LABEL", false);
         columnItem0.setVisibility("ANALYSIS_COMPLETED_VALUE", false);
         columnItem0.setVisibility("icon_6", false);
         columnItem0.setId(viewId);
      }

      this.applyLockIcon(this.adapter.getSection("SECTION_INVESTIGATION"));
   }

   /**
    * Marks an investigation card incomplete: the incomplete icon and label are set and the
    * completed-by fields hidden. "Investigation Details" targets the icon_5 card fields, any other
    * name the icon_6 fields.
    */
   private void setIncompleteInvestigation(Control control, String sectionName) {
      if ("Investigation Details".equals(sectionName)) {
         control.setIconForActionItemInSummery("icon_5", "ic_report_status_incomplete");
         control.setValue("INVESTIGATION_INCOMPLETE_LABEL", LabelManager.getInstance().getLabel("lblIncomplete", 15));
         control.setVisibility("INVESTIGATION_COMPLETED_LABEL", false);
         control.setVisibility("INVESTIGATION_COMPLETED_VALUE", false);
      } else {
         control.setIconForActionItemInSummery("icon_6", "ic_report_status_incomplete");
         control.setValue("ANALYSIS_INCOMPLETE_LABEL", LabelManager.getInstance().getLabel("lblIncomplete", 15));
         control.setVisibility("ANALYSIS_COMPLETED_LABEL", false);
         control.setVisibility("ANALYSIS_COMPLETED_VALUE", false);
      }

   }

   /**
    * Rebuilds the investigation section from DetailReportStatus. At 1000, a near miss whose first
    * near-miss record has SeverityYN 1001, while NearMissSeverityQuestionYNInvestigation is "No",
    * gets "not required" placeholder cards and sets nearMissAutoComplete; otherwise status cards
    * are built only when severity details exist. At 0 the section is hidden. Any other status with
    * at least one field mapping gets a single idr card saying the detail report is incomplete, and
    * no route in onControlChanged matches idr.
    */
   private void addInvestigationSections() {
      try {
         FieldMappings investigationMapping = ModuleSyncManager.getInstance().getFieldMappings("Investigation Details");
         FieldMappings rootCauseMapping = ModuleSyncManager.getInstance().getFieldMappings("Root Cause Checklist");
         // Clearing first keeps repeated refreshes from stacking duplicate cards.
         this.adapter.clearSection("SECTION_INVESTIGATION");
         String severityInvestigation = ModuleSyncManager.getInstance().getSettingOrDefault("NearMissSeverityQuestionYNInvestigation", 15L, "No");
         ArrayList list = IncidentDataManager.getInstance().getNearMiss(this.displayedReport.EntityId);
         if (this.displayedReport.DetailReportStatus == 1000L) {
            // Only the first near-miss record is consulted; a null or empty list, or a null
            // SeverityYN, falls through to the severity-based branch.
            if (this.displayedReport.NearMiss && severityInvestigation.equals("No") && list != null && list.size() > 0 && ((IncidentNearMissEntity)list.get(0)).SeverityYN != null && ((IncidentNearMissEntity)list.get(0)).SeverityYN == 1001L) {
               this.nearMissAutoComplete = true;
               if (investigationMapping != null) {
                  this.addInvestigationSection("Investigation Details");
               }

               if (rootCauseMapping != null) {
                  this.addInvestigationSection("Root Cause Checklist");
               }
            } else {
               ArrayList severityList = IncidentDataManager.getInstance().getSeverityDetailsList(this.currentReport.EntityId);
               if (severityList != null && severityList.size() > 0) {
                  // A card is added only for forms that have field mappings; with neither mapping
                  // the cleared section keeps whatever hidden state it had.
                  if (investigationMapping != null) {
                     this.addInvestigationDetailSection(severityList);
                  }

                  if (rootCauseMapping != null) {
                     this.addRootCauseSection(severityList);
                  }
               }
            }
         } else {
            Control control;
            String viewId;
            if (this.displayedReport.DetailReportStatus == 0L) {
               Section investSection = this.adapter.getSection("SECTION_INVESTIGATION");
               investSection.hidden = "YES";
            } else if (investigationMapping != null || rootCauseMapping != null) {
               Section investSection = this.adapter.getSection("SECTION_INVESTIGATION");
               investSection.hidden = "NO";
               viewId = "idr" + this.displayedReport.EntityId;
               this.addSectionSpacer(investSection, viewId);
               control = this.addControlToSection("INCOMPLETE_DETAIL_INVESTIGATION_VIEW", viewId, "SECTION_INVESTIGATION");
               control.setValue("DETAIL_REPORT_INCOMPLETE_CARD", LabelManager.getInstance().getLabel("lblDetailReportIncomplete", 15));
               control.setId(viewId);
               this.applyLockIcon(this.adapter.getSection("SECTION_INVESTIGATION"));
            }
         }
      } catch (Exception ex) {
         // Any exception is printed and swallowed, leaving the section with the cards added before
         // the failure.
         ex.printStackTrace();
      }

   }

   /**
    * Lists the calendar action items whose source is this report, one aip card each with a status
    * icon and colour, then titles the section with the count, for example "Action Items (3)", or
    * adds a no-records card when there are none.
    */
   private void addActionItemSection() {
      this.adapter.clearSection("SECTION_ACTION_ITEMS");
      int closedColor = this.getResources().getColor(ColorIds.actionItemClosed);
      int dueTodayColor = this.getResources().getColor(ColorIds.actionItemDueToday);
      int overDue = this.getResources().getColor(ColorIds.actionItemOverdue);
      Section actionItem = this.adapter.getSection("SECTION_ACTION_ITEMS");
      // The add button appears only when the user has one of the listed view rights and the
      // report's DetailReportStatus is 1000.
      boolean canViewSection = CalendarActionItemRepository.getInstance().canViewIncidentReport(this.currentReport, 156201L, 158L, 239L, 256L, 154013L) && AppUtils.objectsEqual(this.currentReport.DetailReportStatus, Long.valueOf(1000L));
      if (canViewSection) {
         actionItem.headerAction = new HeaderAction();
         actionItem.headerAction.addButton = "+" + LabelManager.getInstance().getLabel("lblAdd", 15);
      } else {
         actionItem.headerAction.addButton = "Hide";
      }

      ArrayList actionItemList = IncidentDataManager.getInstance().getCalendarActionItemsBySourceUid(this.displayedReport.EntityId);
      Iterator iterator = actionItemList.iterator();

      while(iterator.hasNext()) {
         CalendarActionItemEntity e = (CalendarActionItemEntity)iterator.next();
         int colorInt = 0;
         // Every action item card shares the id "aip" plus the report's entity id, so the item's
         // own entity id is stored with setValueId; onControlChanged, canSwipe and
         // deleteActionItem read that value to find the item.
         String id = "aip" + this.displayedReport.EntityId;
         this.addSectionSpacer(actionItem, id);
         Control column1 = this.addControlToSection("ACTION_ITEM_SUMMARY_VIEW", id, "SECTION_ACTION_ITEMS");
         column1.setValue("ACTION_ITEM_TITLE", e.ActionItemTitle);
         column1.setValueId(e.EntityId);
         if (e.ActionTaken != null && !e.ActionTaken.equals("")) {
            column1.setValue("ACTION_TAKEN", e.ActionTaken);
         } else {
            column1.setVisibility("ACTION_TAKEN", false);
         }

         // The pattern gives the full weekday, a dash, the short month, the day and the year, in
         // the locale of the current app language when one with a code is set, else the device
         // locale.
         if (e.CompletedDate != null) {
            Locale locale = Locale.getDefault();
            LanguageEntity language = LanguageManager.getInstance().getCurrentLanguage();
            if (language != null && language.Code != null) {
               locale = LanguageManager.getInstance().setLocaleFromCode(language.Code);
            }

            SimpleDateFormat completionDateFormat = new SimpleDateFormat("EEEE - MMM d, yyyy", locale);
            column1.setValue("ACTION_ITEM_COMPLETION_DATE", completionDateFormat.format(e.CompletedDate));
         } else {
            column1.setVisibility("ACTION_ITEM_COMPLETION_DATE", false);
         }

         // Completed-by is shown only when a completer id is stored and resolves to a user;
         // otherwise the field is hidden.
         if (e.CompletedBy != null) {
            UserByPermissionEntity usr = CalendarActionItemRepository.getInstance().getUserByPermission(e.CompletedBy);
            if (usr != null) {
               column1.setValue("COMPLETED_BY", usr.getDescription());
            } else {
               column1.setVisibility("COMPLETED_BY", false);
            }
         } else {
            column1.setVisibility("COMPLETED_BY", false);
         }

         column1.setValue("ACTION_ITEM_TYPE", CalendarActionItemRepository.getInstance().getActionItemLookupDescription(e.ActionTypeId));
         // Icon and colour are chosen in order: status 1004 gets the close icon, or close_late
         // when the completion falls after the due date; status 1002 the complete icon; then an
         // item due today, an item whose due date has passed, and any other. For example, an item
         // with any other status due yesterday gets closed_actionitem_copy in the overdue colour.
         Date dueDate;
         if (AppUtils.objectsEqual(1004L, e.ActionItemStatusId)) {
            column1.setIconForActionItemInSummery("ACTION_ITEM_ICON", "actionitem_close");
            dueDate = AppUtils.toLocalDate(e.ActionItemDueDate);
            Date completedDate = AppUtils.toLocalDate(e.CompletedDate);
            // Both dates go through toLocalDate before compareTo, and the late icon needs both a
            // due date and a completed date.
            if (e.ActionItemDueDate != null && e.CompletedDate != null && completedDate.compareTo(dueDate) > 0) {
               column1.setIconForActionItemInSummery("ACTION_ITEM_ICON", "close_late");
            }

            colorInt = closedColor;
         } else if (AppUtils.objectsEqual(1002L, e.ActionItemStatusId)) {
            column1.setIconForActionItemInSummery("ACTION_ITEM_ICON", "actionitem_complete_icon");
            colorInt = closedColor;
         } else if (AppUtils.isToday(e.ActionItemDueDate)) {
            column1.setIconForActionItemInSummery("ACTION_ITEM_ICON", "open_action_item");
            colorInt = dueTodayColor;
         } else if (e.ActionItemDueDate != null && (new Date()).after(e.ActionItemDueDate)) {
            column1.setIconForActionItemInSummery("ACTION_ITEM_ICON", "closed_actionitem_copy");
            colorInt = overDue;
         } else {
            column1.setIconForActionItemInSummery("ACTION_ITEM_ICON", "open_action_item");
            colorInt = Color.BLACK;
         }

         column1.setColor("ACTION_ITEM_ICON", colorInt);
         // Status 1003 hides the completion fields even when a date or completer is stored.
         if (e.ActionItemStatusId == 1003L) {
            column1.setVisibility("COMPLETED_BY", false);
            column1.setVisibility("ACTION_ITEM_COMPLETION_DATE", false);
         }

         this.adapter.setChangeListener(this);
         this.adapter.rebuildItems();
         this.adapter.rebuildItems();
      }

      // The count is the number of items returned by the repository, built into the localised
      // label.
      actionItem.title = String.format(Locale.getDefault(), "%s (%d)", new Object[]{LabelManager.getInstance().getLabel("lblActionItems", 6), Integer.valueOf(actionItemList.size())});
      if (actionItemList.size() == 0) {
         Control noRecordControl = this.addControlToSection("NO_RECORD_CARD", "aip" + this.displayedReport.EntityId, "SECTION_ACTION_ITEMS");
         noRecordControl.setValue("NO_RECORD_LABEL", LabelManager.getInstance().getLabel("lblNoRecords", 9));
      }

   }

   /**
    * Builds the 5-why card (iwa) from the first stored "Root Cause Checklist" status record:
    * "Complete" shows the completed icon and the completer with the date, while any other status
    * or no record shows the incomplete state. In both cases applySeverityVisibility then decides
    * from the severity details whether the card and its icon are shown.
    */
   private void addRootCauseSection(ArrayList severityList) {
      Section investSection = this.adapter.getSection("SECTION_INVESTIGATION");
      investSection.hidden = "NO";
      String viewId = "iwa" + this.displayedReport.EntityId;
      this.addSectionSpacer(investSection, viewId);
      Control control = this.addControlToSection("5_WHY_ANALYSIS_VIEW", viewId, "SECTION_INVESTIGATION");
      control.setValue("ANALYSIS_DETAIL_LABEL", LabelManager.getInstance().getLabel("lbl5WhyAnalysis", 15));
      ArrayList investigationStatusList = IncidentDataManager.getInstance().getInvestigationStatuses(this.currentReport.EntityId, "Root Cause Checklist");
      if (investigationStatusList.size() > 0) {
         if ("Complete".equals(((InvestigationStatusDetailsEntity)investigationStatusList.get(0)).SectionStatus)) {
            Long completedBy = AppUtils.toLongOrNull(((InvestigationStatusDetailsEntity)investigationStatusList.get(0)).CompletedBy);
            Date completedOn = ((InvestigationStatusDetailsEntity)investigationStatusList.get(0)).CompletedDate;
            control.setIconForActionItemInSummery("icon_6", "ic_report_status_completed");
            control.setValue("ANALYSIS_COMPLETED_LABEL", LabelManager.getInstance().getLabel("lblCompletedBy", 9) + " ");
            String userDescription = IncidentDataManager.getInstance().getUserDescriptionById(completedBy);
            if (userDescription != null && !userDescription.isEmpty()) {
               control.setValue("ANALYSIS_COMPLETED_VALUE", userDescription + " " + LabelManager.getInstance().getLabel("lblOn", 9) + " " + AppUtils.formatDateMedium(completedOn));
            } else {
               // When the completer id resolves to no description, the report creator's name is
               // shown instead, with an empty date when none is stored.
               control.setValue("ANALYSIS_COMPLETED_VALUE", this.currentReport.CreatedByName + " " + LabelManager.getInstance().getLabel("lblOn", 9) + " " + (completedOn != null ? AppUtils.formatDateMedium(completedOn) : ""));
            }

            control.setVisibility("ANALYSIS_INCOMPLETE_LABEL", false);
         } else {
            this.setIncompleteInvestigation(control, "Root Cause Checklist");
         }

         this.applySeverityVisibility(control, "Root Cause Checklist", "icon_6", severityList, viewId);
      } else {
         this.setIncompleteInvestigation(control, "Root Cause Checklist");
         this.applySeverityVisibility(control, "Root Cause Checklist", "icon_6", severityList, viewId);
      }

      control.setId(viewId);
      this.applyLockIcon(this.adapter.getSection("SECTION_INVESTIGATION"));
   }

   /**
    * Same build as addRootCauseSection for the investigation details card (iic), reading the
    * "Investigation Details" status records and the icon_5 fields.
    */
   private void addInvestigationDetailSection(ArrayList severityList) {
      Section investSection = this.adapter.getSection("SECTION_INVESTIGATION");
      investSection.hidden = "NO";
      String viewId = "iic" + this.displayedReport.EntityId;
      this.addSectionSpacer(investSection, viewId);
      Control control = this.addControlToSection("INVESTIGATION_DETAILS_VIEW", viewId, "SECTION_INVESTIGATION");
      control.setValue("INVESTIGATION_DETAIL_LABEL", LabelManager.getInstance().getLabel("lblInvestigationDetails", 15));
      ArrayList investigationStatusList = IncidentDataManager.getInstance().getInvestigationStatuses(this.currentReport.EntityId, "Investigation Details");
      if (investigationStatusList.size() > 0) {
         if ("Complete".equals(((InvestigationStatusDetailsEntity)investigationStatusList.get(0)).SectionStatus)) {
            Long completedBy = AppUtils.toLongOrNull(((InvestigationStatusDetailsEntity)investigationStatusList.get(0)).CompletedBy);
            Date completedOn = ((InvestigationStatusDetailsEntity)investigationStatusList.get(0)).CompletedDate;
            control.setIconForActionItemInSummery("icon_5", "ic_report_status_completed");
            control.setValue("INVESTIGATION_COMPLETED_LABEL", LabelManager.getInstance().getLabel("lblCompletedBy", 9) + " ");
            String userDescription = IncidentDataManager.getInstance().getUserDescriptionById(completedBy);
            if (userDescription != null && !userDescription.isEmpty()) {
               control.setValue("INVESTIGATION_COMPLETED_VALUE", userDescription + " " + LabelManager.getInstance().getLabel("lblOn", 9) + " " + AppUtils.formatDateMedium(completedOn));
            } else {
               control.setValue("INVESTIGATION_COMPLETED_VALUE", this.currentReport.CreatedByName + " " + LabelManager.getInstance().getLabel("lblOn", 9) + " " + (completedOn != null ? AppUtils.formatDateMedium(completedOn) : ""));
            }

            control.setVisibility("INVESTIGATION_INCOMPLETE_LABEL", false);
         } else {
            this.setIncompleteInvestigation(control, "Investigation Details");
         }

         this.applySeverityVisibility(control, "Investigation Details", "icon_5", severityList, viewId);
      } else {
         this.setIncompleteInvestigation(control, "Investigation Details");
         this.applySeverityVisibility(control, "Investigation Details", "icon_5", severityList, viewId);
      }

      control.setId(viewId);
      this.applyLockIcon(this.adapter.getSection("SECTION_INVESTIGATION"));
   }

   /**
    * Walks every investigation configuration of every severity detail for the given form. One
    * neither required nor mandatory hides the card only while nothing earlier has shown it;
    * required but not mandatory shows the card without its icon if not yet shown; required and
    * mandatory always shows the card and its icon. Example: optional, required, mandatory ends
    * shown with icon; mandatory then optional stays shown with icon. Mandatory without required
    * matches no branch, and with no configurations the card keeps its builder's state.
    */
   private void applySeverityVisibility(Control control, String investigationType, String iconName, ArrayList severityDetailsList, String viewId) {
      Boolean invesigationDetailVisibility = false;

      for(int i = 0; i < severityDetailsList.size(); ++i) {
         IncidentSeverityDetailsEntity severityDetails = (IncidentSeverityDetailsEntity)severityDetailsList.get(i);
         ArrayList investigationConfigurationList = IncidentDataManager.getInstance().getInvestigationConfigurations(investigationType, severityDetails.IncidentTypeId, severityDetails.ConfigurationSeverityId);
         if (investigationConfigurationList != null && investigationConfigurationList.size() > 0) {
            for(int j = 0; j < investigationConfigurationList.size(); ++j) {
               InvestigationConfigurationsEntity investigationConfigurationsEntity = (InvestigationConfigurationsEntity)investigationConfigurationList.get(j);
               if (!investigationConfigurationsEntity.RequiredYN && !investigationConfigurationsEntity.MandatoryYN && !invesigationDetailVisibility) {
                  control.setVisibility(viewId, false);
               } else if (investigationConfigurationsEntity.RequiredYN && !investigationConfigurationsEntity.MandatoryYN && !invesigationDetailVisibility) {
                  control.setVisibility(viewId, true);
                  control.setVisibility(iconName, false);
                  invesigationDetailVisibility = true;
               } else if (investigationConfigurationsEntity.RequiredYN && investigationConfigurationsEntity.MandatoryYN) {
                  control.setVisibility(viewId, true);
                  control.setVisibility(iconName, true);
                  invesigationDetailVisibility = true;
               }
            }
         }
      }

   }

   /**
    * Builds the gif card with the incident title, date and time, and one icon per incident type
    * the report carries.
    */
   private void addIncidentInfoSection() {
      this.adapter.clearSection("SECTION_INCIDENT_INFO");
      Control control = this.addControlToSection("INCIDENT_INFO_VIEW", "gif" + this.displayedReport.EntityId, "SECTION_INCIDENT_INFO");
      if (this.displayedReport != null && this.displayedReport.EntityId != null) {
         // The title is re-read from the stored report, so a title saved from another screen
         // replaces the one held in displayedReport.
         IncidentReportEntity originalIncidentReport = IncidentDataManager.getInstance().getReportByEntityId(this.displayedReport.EntityId);
         if (originalIncidentReport != null && originalIncidentReport.IncidentTitle != null) {
            this.displayedReport.IncidentTitle = originalIncidentReport.IncidentTitle;
         }
      }

      control.setValue("INCIDENT_INFO_INCIDNET_TITLE", this.displayedReport.IncidentTitle);
      // No time is shown when TimeUndetermined is 1000; otherwise the time gets a " - " prefix and
      // its dashes become colons, so a time whose text is "14-30" shows as " - 14:30" after the
      // formatted weekday date.
      String incidentTime = this.displayedReport.TimeUndetermined != null && this.displayedReport.TimeUndetermined == 1000L ? "" : (this.displayedReport.IncidentTime != null ? " - " + this.displayedReport.IncidentTime.toString().replace("-", ":") : "");
      control.setValue("INCIDENT_INFO_INCIDNET_DATE", String.format(Locale.getDefault(), "%s %s", new Object[]{this.displayedReport.IncidentDate != null ? AppUtils.formatWeekdayDate(this.displayedReport.IncidentDate) : "", incidentTime}));
      LabelManager labelManager = LabelManager.getInstance();
      new ArrayList<>();
      if (AppUtils.isTrue(this.currentReport.NearMiss)) {
         control.setVisibility("ICON_NEAR_MISS", true);
      } else {
         control.setVisibility("ICON_NEAR_MISS", false);
      }

      if (AppUtils.isTrue(this.currentReport.Injury)) {
         control.setVisibility("ICON_INJURY", true);
      } else {
         control.setVisibility("ICON_INJURY", false);
      }

      if (AppUtils.isTrue(this.currentReport.Vehicle)) {
         control.setVisibility("ICON_VEHICLE", true);
      } else {
         control.setVisibility("ICON_VEHICLE", false);
      }

      if (AppUtils.isTrue(this.currentReport.Environment)) {
         control.setVisibility("ICON_ENVIRONMENT", true);
      } else {
         control.setVisibility("ICON_ENVIRONMENT", false);
      }

      if (AppUtils.isTrue(this.currentReport.Property)) {
         control.setVisibility("ICON_PROPERTY", true);
      } else {
         control.setVisibility("ICON_PROPERTY", false);
      }

      control.setValue("INCIDENT_INFO_INCIDNET_TYPES_LABEL", labelManager.getLabel("lblIncidentType", 15) + ":");
      this.applyLockIcon(this.adapter.getSection("SECTION_INCIDENT_INFO"));
   }

   /**
    * Builds the gdc card. Description and department are copied from currentReport into
    * displayedReport when present, so the card and the screens opened from it see the same values.
    */
   private void addGeneralDetailsSection() {
      this.adapter.clearSection("SECTION_GENERAL_DETAILS");
      String id = "gdc" + this.displayedReport.EntityId;
      Control control = this.addControlToSection("INCIDENT_DETAILS_VIEW", id, "SECTION_GENERAL_DETAILS");
      if (this.currentReport.IncidentDescription != null) {
         this.displayedReport.IncidentDescription = this.currentReport.IncidentDescription;
      }

      if (this.currentReport.DepartmentID != null) {
         this.displayedReport.DepartmentID = this.currentReport.DepartmentID;
      }

      control.setValue("INCIDENT_DETAILS_SUMMARY_DESCRIPTION", this.displayedReport.IncidentDescription);
      // An empty department hierarchy hides the value instead of showing a blank line.
      String locationDes = IncidentDataManager.getInstance().getDepartmentHierarchy(this.displayedReport.DepartmentID);
      if (TextUtils.isEmpty(locationDes)) {
         control.setVisibility("INCIDENT_DETAILS_DEPARTMENT_VALUE", false);
      } else {
         control.setValue("INCIDENT_DETAILS_DEPARTMENT_VALUE", locationDes);
      }

      LabelManager labelManager = LabelManager.getInstance();
      control.setValue("INCIDENT_DETAILS_SUMMARY", labelManager.getLabel("lblDescription", 15) + ":");
      // The setting, true when not configured, switches the label between operating unit and
      // department.
      if (ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_DEPARTMENT_TYPE_DEPT", 15L, true)) {
         control.setValue("INCIDENT_DETAILS_DEPARTMENT_LABEL", labelManager.getLabel("lblOperatingUnit", 15) + ":");
      } else {
         control.setValue("INCIDENT_DETAILS_DEPARTMENT_LABEL", labelManager.getLabel("lblDepartment", 15) + ":");
      }

      control.setVisibility("INCIDENT_REPORTED_BY_LABEL", false);
      control.setVisibility("INCIDENT_REPORTED_BY_VALUE", false);
      this.applyLockIcon(this.adapter.getSection("SECTION_GENERAL_DETAILS"));
   }

   /**
    * Rebuilds every section from currentReport. The incident types section is cleared first
    * because each type builder appends to it; addNearMissSection clears it again, which leaves the
    * other types' cards in place only because it runs before them. imsTypeList is cleared before
    * loadSectionFlags refills it, or each refresh would append the codes again. Any exception ends
    * the rebuild silently, leaving later sections as they were.
    */
   public void refreshSections() {
      try {
         this.adapter.clearSection("SECTION_INCIDENT_TYPES");
         if (this.currentReport == null) {
            return;
         }

         // A report not yet saved can always be saved; a saved one only while CanUpdate is set.
         this.canSave = !this.currentReport.Saved || this.currentReport.CanUpdate;
         this.addIncidentInfoSection();
         this.addGeneralDetailsSection();
         if (AppUtils.isTrue(this.currentReport.NearMiss)) {
            this.addNearMissSection();
         }

         if (AppUtils.isTrue(this.currentReport.Injury)) {
            this.addInjurySection();
         }

         if (AppUtils.isTrue(this.currentReport.Vehicle)) {
            this.addVehicleSection();
         }

         if (AppUtils.isTrue(this.currentReport.Environment)) {
            this.addEnvironmentSection();
         }

         if (AppUtils.isTrue(this.currentReport.Property)) {
            this.addPropertySection();
         }

         // Default action items are created only when the report has no IMSIncidentID and
         // DefaultCAPAYN is set. A near miss takes its owner ids from cachedReport, null when
         // there is none; other reports take the owners of their first action item.
         if (this.currentReport.IMSIncidentID == 0L && this.currentReport.DefaultCAPAYN) {
            ArrayList incidentReportDetails = null;
            if (this.currentReport.NearMiss) {
               if (this.cachedReport != null) {
                  incidentReportDetails = this.cachedReport.actionItemIds;
               }
            } else {
               incidentReportDetails = this.currentReport.actionItems.get(0).оwners;
            }

            CalendarActionItemRepository.getInstance().createFromIncidentReport(this.displayedReport, this.displayedReport.EntityId, this.displayedReport.IncidentDate, incidentReportDetails);
         }

         this.imsTypeList.clear();
         this.loadSectionFlags(this.currentReport);
         this.addActionItemSection();
         // With no attachment flag set, the attachments section is hidden and the list rebuilt
         // instead of adding attachment rows.
         if (this.hasRequiredAttachments()) {
            this.addAttachmentControls();
         } else {
            Section attachmentSection = this.adapter.getSection("txtUploadAttachment");
            attachmentSection.hidden = "YES";
            this.adapter.rebuildItems();
         }
      } catch (Exception ex) {
      }

   }

   private void addAttachmentControls() {
      // The header is drawn locked only when the report is locked and the attachment section lock
      // setting is on.
      boolean locked = this.currentReport != null && this.currentReport.IncidentLockYN != null && AppUtils.objectsEqual(this.currentReport.IncidentLockYN, 1L) && IncidentDataManager.getInstance().isAttachmentSectionLocked();
      this.refreshAttachmentHeader(locked);
      // With nothing in memory and nothing stored, a no-records card is shown; otherwise the
      // in-memory list is cleared and every stored attachment is added again, so the rows come
      // from the database.
      if (this.attachments.size() <= 0 && AttachmentProvider.getInstance().findAllByOwnersEntityId(this.currentReport.EntityId).size() <= 0) {
         this.showNoRecordsControl();
      } else {
         this.attachments.clear();
      }

      for (AttachmentEntity attachment : (ArrayList<AttachmentEntity>) AttachmentProvider.getInstance().findAllByOwnersEntityId(this.currentReport.EntityId)) {
         this.addAttachment(attachment);
      }
   }

   /**
    * Removes every attachment row and rebuilds them from the in-memory list. After a removal i
    * steps back so the row that slid into the slot is checked: with rows a, attachment:1,
    * attachment:2, b, removing at 1 resets i to 0, and the next pass checks attachment:2 at index
    * 1.
    */
   private void refreshAttachmentControls() {
      for (int i = 0; i < this.adapter.getControls().size(); i++) {
         if (((Control) this.adapter.getControls().get(i)).getId().startsWith("attachment:")) {
            this.adapter.getControls().remove(i);
            i--;
            this.adapter.rebuildItems();
         }
      }

      this.refreshAttachmentHeader(false);
      if (this.attachments.size() <= 0 && AttachmentProvider.getInstance().findAllByOwnersEntityId(this.currentReport.EntityId).size() <= 0) {
         this.showNoRecordsControl();
      } else {
         this.populateAttachments(this.attachments);
      }
   }

   /**
    * Sends the title and a flag that hides the bottom bar to the activity through a local
    * broadcast.
    */
   private void updateTitleBar() {
      Intent refreshTitleBarIntent = new Intent("com.quarivo.mainactivity.updatetoolbar");
      refreshTitleBarIntent.putExtra("key_title", this.getTitleText());
      refreshTitleBarIntent.putExtra("bottom_bar", false);
      LocalBroadcaster.from(AppContextHolder.getInstance().getContext()).send(refreshTitleBarIntent);
   }

   private static void noOpDialogClick(DialogInterface dialog, int which) {
   }

   /**
    * pos indexes the visible items. payload3, set only on claim swipe rows, picks the injury or
    * vehicle submit; any other row, or a fragment without an activity, gets no dialog.
    */
   private void showClaimConfirmDialog(int pos) {
      Control control = (Control)this.adapter.getVisibleItems().get(pos);
      DialogInterface.OnClickListener yesClickListener = null;
      if (control.payload3 != null && control.payload3 instanceof IncidentInjuryEntity) {
         yesClickListener = (dialog, which) -> {
            this.submitInjuryClaim(control, dialog, which);
         };
      } else if (control.payload3 != null && control.payload3 instanceof IncidentVehicleEntity) {
         yesClickListener = (dialog, which) -> {
            this.submitVehicleClaim(control, dialog, which);
         };
      }

      FragmentActivity activity = this.getActivity();
      if (activity != null && yesClickListener != null) {
         LabelManager labelManager = LabelManager.getInstance();
         (new AlertDialog.Builder(activity)).setTitle(labelManager.getLabel("lblConfirmation", 15)).setMessage(labelManager.getLabel("msgYouareabouttosubmitClaimtoTPAdoyouwanttocontinue", 15)).setPositiveButton(labelManager.getLabel("lblYes", 9), yesClickListener).setNegativeButton(labelManager.getLabel("lblNo", 9), (dialog, which) -> {
            noOpDialogCancel(dialog, which);
         }).show();
      }

   }

   private static void noOpDialogCancel(DialogInterface dialog, int which) {
   }

   /**
    * Calls the repository with the injury's entity id and then with the entity itself; only the
    * second call's result decides whether the sections are rebuilt to show the new claim state.
    */
   private void submitInjuryClaim(Control control, DialogInterface dialog, int which) {
      IncidentDataManager.getInstance().submitInjuryClaim(((IncidentInjuryEntity)control.payload3).EntityId);
      if (IncidentDataManager.getInstance().submitInjuryClaim((IncidentInjuryEntity)control.payload3)) {
         this.refreshSections();
      }

   }

   /**
    * Vehicle counterpart of submitInjuryClaim: the online call takes the entity id, and a true
    * result from submitVehicleClaim rebuilds the sections.
    */
   private void submitVehicleClaim(Control control, DialogInterface dialog, int which) {
      IncidentDataManager.getInstance().submitVehicleClaimOnline(((IncidentVehicleEntity)control.payload3).EntityId);
      if (IncidentDataManager.getInstance().submitVehicleClaim((IncidentVehicleEntity)control.payload3)) {
         this.refreshSections();
      }

   }

   /**
    * Adds one ien card per environment record, resolving unit, incident type and cause from
    * lookups, with empty text for a type or cause that is not found.
    */
   private void addEnvironmentSection() {
      LabelManager labelManager = LabelManager.getInstance();
      Section envSection = this.adapter.getSection("SECTION_INCIDENT_TYPES");
      Iterator iterator = this.currentReport.environmentInformation.iterator();

      while(iterator.hasNext()) {
         IncidentEnvironmentEntity incidentEnvironmentEntity = (IncidentEnvironmentEntity)iterator.next();
         String id = "ien" + incidentEnvironmentEntity.EntityId;
         this.addSectionSpacer(envSection, id);
         String measurementUnit = IncidentDataManager.getInstance().getLookupDescription(incidentEnvironmentEntity.SpilledQtyUnitID, IMSLookupEntity.IMS_LOOKUP_UNITS);
         EnvIncidentTypeEntity envIncidentTypeEntity = IncidentDataManager.getInstance().getEnvIncidentType(incidentEnvironmentEntity.EnvIncidentTypeID);
         IncidentEnvCauseEntity incidentEnvCauseEntity = IncidentDataManager.getInstance().getEnvCause(incidentEnvironmentEntity.EnvCauseID);
         Control control = this.addControlToSection("ENVIRONMENT_VIEW", id, "SECTION_INCIDENT_TYPES");
         control.setValue("ENV_TYPE_OF_INCIDENT_VALUE", envIncidentTypeEntity != null ? envIncidentTypeEntity.Description : "");
         control.setValue("ENV_CAUSE_OF_INCIDENT_VALUE", incidentEnvCauseEntity != null ? incidentEnvCauseEntity.Description : "");
         control.setValue("WEATHER_CONDITIONS_VALUE", incidentEnvironmentEntity.WeatherCondition);
         control.setValue("ENV_INCIDENT_REPORTED_BY_VALUE", this.currentReport.CreatedByName);
         control.setValue("ENVIRONMENT_DETAILS_LABEL", labelManager.getLabel("lblEnvironmentalDts", 15));
         control.setValue("ENV_TYPE_OF_INCIDENT_LABEL", labelManager.getLabel("lblTypeofIncident", 15) + ": ");
         control.setValue("ENV_CAUSE_OF_INCIDENT_LABEL", labelManager.getLabel("lblCauseofIncident", 15) + ": ");
         control.setValue("WEATHER_CONDITIONS_LABEL", labelManager.getLabel("lblWeatherconditions", 15) + ": ");
         control.setValue("ENV_INCIDENT_REPORTED_BY_LABEL", labelManager.getLabel("lblCreatedBy", 9) + ": ");
         // With EnvMultipleSpillYN on, the quantity row is hidden; otherwise it shows quantity and
         // unit, so 5 with unit text "L" gives "5 L", and a missing quantity gives " L".
         if (ModuleSyncManager.getInstance().getBooleanSetting("EnvMultipleSpillYN", 15L, false)) {
            control.setVisibility("QUANTITY_VALUE", false);
            control.setVisibility("QUANTITY_LABEL", false);
         } else {
            control.setValue("QUANTITY_VALUE", String.format("%s %s", incidentEnvironmentEntity.SpilledQty != null ? incidentEnvironmentEntity.SpilledQty : "", measurementUnit));
            control.setValue("QUANTITY_LABEL", labelManager.getLabel("lblSpilledLeakedEmitted", 15) + ": ");
         }
      }

      // Every type builder rewrites the same section title with the number of incident type ids of
      // the report, so each gives the same count and the last one's text stands.
      this.updateSectionIcon(envSection);
      envSection.title = String.format(Locale.getDefault(), "%s (%d)", this.sectionTitle, Integer.valueOf(IncidentDataManager.getInstance().getIncidentTypeIds(this.currentReport).size()));
   }

   /**
    * Adds one ivd card per property damage record; a cause not found in the lookup is passed as
    * null.
    */
   private void addPropertySection() {
      LabelManager labelManager = LabelManager.getInstance();
      Section propertySection = this.adapter.getSection("SECTION_INCIDENT_TYPES");
      Iterator iterator = this.currentReport.propertyDamageInformation.iterator();

      while(iterator.hasNext()) {
         IncidentPDEntity incidentPDEntity = (IncidentPDEntity)iterator.next();
         String id = "ivd" + incidentPDEntity.EntityId;
         this.addSectionSpacer(propertySection, id);
         Control control = this.addControlToSection("PROPERTY_VIEW", id, "SECTION_INCIDENT_TYPES");
         control.setValue("PD_TYPE_OF_INCIDENT_VALUE", IncidentDataManager.getInstance().getLookupDescription(incidentPDEntity.PDIncidentType, IMSLookupEntity.IMS_LOOKUP_PD_INCIDENT_TYPES));
         IncidentPDCauseEntity incidentPDCauseEntity = IncidentDataManager.getInstance().getPdCause(incidentPDEntity.PDIncidentCause);
         control.setValue("PD_CAUSE_OF_INCIDENT_VALUE", incidentPDCauseEntity != null ? incidentPDCauseEntity.Description : null);
         control.setValue("PROPERTY_DETAILS_LABEL", labelManager.getLabel("lblPropertyDamageDts", 15));
         control.setValue("TYPE_OF_INCIDENT_LABEL", labelManager.getLabel("lblVHTypeofIncident", 15));
         control.setValue("CAUSE_OF_INCIDENT_LABEL", labelManager.getLabel("lblCauseofIncident", 15));
         this.setCreatedByLabel(control, "PD_INCIDENT_REPORTED_BY_LABEL");
         this.setCreatedByValue(control, "PD_INCIDENT_REPORTED_BY_VALUE");
      }

      this.updateSectionIcon(propertySection);
      propertySection.title = String.format(Locale.getDefault(), "%s (%d)", this.sectionTitle, Integer.valueOf(IncidentDataManager.getInstance().getIncidentTypeIds(this.currentReport).size()));
   }

   /**
    * Joins the name parts that are present with spaces: first "A" and last "B" with no middle name
    * give "A B"; without a last name a trailing space remains.
    */
   private String buildEmployeeName(IncidentEmployeeInvolvedEntity emp) {
      StringBuilder employeeName = new StringBuilder();
      if (emp.FirstName != null) {
         employeeName.append(emp.FirstName).append(" ");
      }

      if (emp.MiddleName != null) {
         employeeName.append(emp.MiddleName).append(" ");
      }

      if (emp.LastName != null) {
         employeeName.append(emp.LastName);
      }

      return employeeName.toString();
   }

   private void setInjuryLabels(Control control) {
      LabelManager labelManager = LabelManager.getInstance();
      control.setValue("PERSONNEL_TYPE_LABEL", labelManager.getLabel("lblPersonnelType", 15));
      control.setValue("EMPLOYEE_NAME_LABEL", LabelManager.getInstance().getLabel("lblIncidentInjuryIllness", 15) + ": ");
      control.setValue("OCCUPATION_OR_JOB_TITLE_LABEL", LabelManager.getInstance().getLabel("lblOccupationJobTitle", 15));
      control.setValue("NATURE_OF_INJURY_LABEL", LabelManager.getInstance().getLabel("lblNatureofIllnessInjury", 15));
      control.setValue("INJURED_OF_BODYPARTS_LABEL", LabelManager.getInstance().getLabel("lblInjuredBodyParts", 15));
      control.setValue("TREATED_OFFSITE_LABEL", LabelManager.getInstance().getLabel("lblTreatedOffsite", 15));
   }

   /**
    * Adds one icp card per involved employee that has at least one injury, using only that
    * employee's first injury. Values the user may not see are replaced by noViewPermissionText
    * through isEnabled with the flags from loadEmployeeVisibility. While online, a claim row may
    * follow each card.
    */
   private void addInjurySection() {
      IncidentDataManager incidentRepo = IncidentDataManager.getInstance();
      LabelManager labelManager = LabelManager.getInstance();
      String YES = labelManager.getLabel("lblYes", 9);
      String NO = LabelManager.getInstance().getLabel("lblNo", 9);
      // The same permission gates the swipe-to-submit claim row built below.
      boolean isSwipeable = SecurityProvider.getInstance().hasPermission(151L, 15L, 151031L);
      Section injurySection = this.adapter.getSection("SECTION_INCIDENT_TYPES");
      Iterator employeeIterator = this.currentReport.employeesInvolved.iterator();

      while(employeeIterator.hasNext()) {
         IncidentEmployeeInvolvedEntity involvedEmp = (IncidentEmployeeInvolvedEntity)employeeIterator.next();
         if (involvedEmp.injuryEntities.size() >= 1) {
            IncidentInjuryEntity injA = (IncidentInjuryEntity)involvedEmp.injuryEntities.get(0);
            String id = "icp" + involvedEmp.EntityId;
            this.addSectionSpacer(injurySection, id);
            Control control = this.addControlToSection("INJURY_VIEW", id, "SECTION_INCIDENT_TYPES");
            this.setInjuryLabels(control);
            EmployeeEntityByLocation employeeNameDetails = incidentRepo.getEmployeeByLocationId(involvedEmp.EmployeeInvolved);
            control.setValue("EMPLOYEE_NAME", incidentRepo.buildEmployeeName(involvedEmp, employeeNameDetails, this.employeeFieldVisible, this.employeeIdVisible));
            control.setValue("PERSONNEL_TYPE_VALUE", this.incidentRepository.isEnabled(this.employeeTypeVisible, involvedEmp.CreatedBy) ? incidentRepo.getLookupDescription(involvedEmp.PersonnelTypeID, IMSLookupEntity.IMS_LOOKUP_PERSONNEL_TYPES) : this.noViewPermissionText);
            Long natureId = injA.NatureID;
            NatureLookupEntity natureLookupEntity = IncidentDataManager.getInstance().getNatureLookup(natureId);
            String natureDescription = "";
            if (natureLookupEntity != null) {
               // A nature marked DisplayOtherYN shows the free text stored on the injury instead
               // of the lookup description.
               if (natureLookupEntity.DisplayOtherYN != null && natureLookupEntity.DisplayOtherYN) {
                  natureDescription = injA.NatureOther;
               } else {
                  natureDescription = natureLookupEntity.Description;
               }
            }

            control.setValue("NATURE_OF_INJURY", natureDescription);
            if (ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_EMERGENCY_SERVICE_CONTACTED", 15L, true)) {
               control.setValue("TREATED_OFFSITE", AppUtils.isTrue(injA.EmpTreatedOffSiteYN) ? YES : NO);
            } else {
               control.setValue("TREATED_OFFSITE", LabelManager.getInstance().getLabel("lblNotApplicable", 21));
            }

            // Body parts are joined with ", "; a part whose lookup returns null is skipped, and
            // one marked DisplayOtherYN shows the injury's free text. The trim below runs only
            // when at least one part was appended.
            StringBuilder bodyparts = new StringBuilder();
            Iterator partIterator = injA.bodyParts.iterator();

            while(partIterator.hasNext()) {
               IMSBodyPartsEntity part = (IMSBodyPartsEntity)partIterator.next();
               IMSBodyPartsLookupEntity bodyPart = incidentRepo.getBodyPart(part.Id);
               if (bodyPart != null) {
                  if (bodyPart.DisplayOtherYN) {
                     bodyparts.append(injA.BodyPartOther);
                  } else {
                     bodyparts.append(bodyPart.Description);
                  }

                  bodyparts.append(", ");
               }
            }

            if (bodyparts.length() > 1) {
               bodyparts.delete(bodyparts.length() - 2, bodyparts.length() - 1);
            }

            control.setValue("INJURED_OF_BODYPARTS", bodyparts.toString());
            // When a job title is required, the job title value and its label are set to empty
            // text.
            if (incidentRepo.isJobTitleRequired()) {
               control.setValue("OCCUPATION_OR_JOB_TITLE", this.incidentRepository.isEnabled(this.jobTitleVisible, involvedEmp.CreatedBy) ? "" : this.noViewPermissionText);
               control.setValue("OCCUPATION_OR_JOB_TITLE_LABEL", "");
               control.setValue("OCCUPATION_OR_JOB_TITLE", "");
            } else {
               control.setValue("OCCUPATION_OR_JOB_TITLE", this.incidentRepository.isEnabled(this.jobTitleVisible, involvedEmp.CreatedBy) ? involvedEmp.Title : this.noViewPermissionText);
            }

            // Clearing payload keeps the injury card itself out of canSwipe; only the claim row
            // below can carry a payload.
            control.payload = null;
            if (HttpClient.getInstance().isConnected()) {
               // A submit row is offered only with the swipe permission, SubmitWCCYN and
               // ClaimFormCompletedYN set, a claim not yet "Submitted", a detail status of 1000
               // and a personnel type other than 1002. Its non-null payload makes the row
               // swipeable, and payload3 tells showClaimConfirmDialog which claim to submit.
               if (isSwipeable && AppUtils.isTrue(injA.SubmitWCCYN) && AppUtils.isTrue(injA.ClaimFormCompletedYN) && !"Submitted".equals(injA.ClaimStatus) && this.currentReport.DetailReportStatus.equals(1000L) && !AppUtils.objectsEqual(involvedEmp.PersonnelTypeID, 1002L)) {
                  Control swipeableCompControls = this.addControlToSection("SWIPE_VIEW", "iclm", "SECTION_INCIDENT_TYPES");
                  swipeableCompControls.setValue("INJURY_SWIPE_LEFT", LabelManager.getInstance().getLabel("lblSwipeLefttoSubmitClaim", 15));
                  swipeableCompControls.payload = LabelManager.getInstance().getLabel("lblSubmitClaim", 15);
                  swipeableCompControls.payload2 = this.accentColorHex;
                  swipeableCompControls.payload3 = injA;
               } else if (SecurityProvider.getInstance().hasPermission(153L, 15L, 151031L) && "Submitted".equals(injA.ClaimStatus)) {
                  Control swipeAbleOtherControls = this.addControlToSection("SWIPE_VIEW", "iclm", "SECTION_INCIDENT_TYPES");
                  swipeAbleOtherControls.setValue("INJURY_SWIPE_LEFT", LabelManager.getInstance().getLabel("lblClaimSubmitted", 15));
               }
            }

            this.hideControlIfNoPermission(control, "EMPLOYEE_NAME");
            this.hideControlIfNoPermission(control, "OCCUPATION_OR_JOB_TITLE");
            this.hideControlIfNoPermission(control, "OCCUPATION_OR_JOB_TITLE_LABEL");
            this.setCreatedByLabel(control, "INJURY_INCIDENT_REPORTED_BY_LABEL");
            this.setInjuryReporter(control, "INJURY_INCIDENT_REPORTED_BY_VALUE", involvedEmp);
         }
      }

      this.updateSectionIcon(injurySection);
      injurySection.title = String.format(Locale.getDefault(), "%s (%d)", this.sectionTitle, Integer.valueOf(IncidentDataManager.getInstance().getIncidentTypeIds(this.currentReport).size()));
   }

   /**
    * For a restricted report, hides every section except the no-permission one and adds its card
    * there. onViewCreated calls it after refreshSections has built the normal sections.
    */
   public void applyPermissions() {
      if (this.isViewRestricted()) {
         for (Section section : (ArrayList<Section>) this.adapter.getSections()) {
            if (!section.id.equals("txtNoPermission")) {
               section.hidden = "YES";
            } else {
               section.hidden = "NO";
               Control control = this.addControlToSection("NO_PERMISSION_CARD", "separator" + this.displayedReport.EntityId, "txtNoPermission");
               control.setValue("NO_PERMISSION_TEXT", LabelManager.getInstance().getLabel("lblNoPermission", 9));
            }
         }

         this.adapter.rebuildItems();
         this.adapter.notifyDataSetChanged();
      }

   }

   /**
    * Adds a spacer before a card only when the section already holds controls, so the first card
    * has none above it.
    */
   private void addSectionSpacer(Section section, String id) {
      if (section.controls.size() > 0) {
         Control spaceCell = new Control();
         spaceCell.setType(LayoutIds.sectionSpacer);
         spaceCell.setId(spaceCell + id);
         section.controls.add(spaceCell);
      }

   }

   /**
    * The lock icon wins over the status icons, and a DetailReportStatus other than 1000, 1001 or
    * 1002 leaves the icon unchanged. The section title is captured on the first call, before any
    * builder rewrites it.
    */
   private void updateSectionIcon(Section section) {
      if (this.sectionTitle == null) {
         this.sectionTitle = section.title;
      }

      if (this.currentReport.IncidentLockYN != null && AppUtils.objectsEqual(this.currentReport.IncidentLockYN, 1L)) {
         section.icon = "lock_small";
      } else if (AppUtils.objectsEqual(this.currentReport.DetailReportStatus, 1000L)) {
         section.icon = "ic_report_status_completed";
      } else if (AppUtils.objectsEqual(this.currentReport.DetailReportStatus, 1001L)) {
         section.icon = "ic_report_status_incomplete";
      } else if (AppUtils.objectsEqual(this.currentReport.DetailReportStatus, 1002L)) {
         section.icon = "ic_report_status_draft";
      }

   }

   /**
    * Sets only the lock icon; unlike updateSectionIcon it never sets a status icon.
    */
   private void applyLockIcon(Section section) {
      if (this.currentReport != null && this.currentReport.IncidentLockYN != null && AppUtils.objectsEqual(this.currentReport.IncidentLockYN, 1L)) {
         section.icon = "lock_small";
      }

   }

   /**
    * Adds one nmc card per involved employee. After a detail cancel, employees without a report
    * are deleted first and getEmployeesInvolved2 supplies the list; otherwise
    * getEmployeesInvolvedWithAndWithout does.
    */
   private void addNearMissSection() {
      // Clearing here drops any cards added earlier to the types section, which is why
      // refreshSections calls this before the other type builders.
      this.adapter.clearSection("SECTION_INCIDENT_TYPES");
      IncidentDataManager incidentRepo = IncidentDataManager.getInstance();
      if (this.displayedReport.detailCancelled) {
         IncidentDataManager.getInstance().deleteEmployeesWithoutReport();
         this.involvedEmployees = incidentRepo.getEmployeesInvolved2(this.displayedReport.EntityId);
      } else {
         this.involvedEmployees = incidentRepo.getEmployeesInvolvedWithAndWithout(this.displayedReport.EntityId);
      }

      // An empty employee list on currentReport is filled from the stored rows so later builders
      // and taps have employees; a non-empty list is kept.
      if (this.displayedReport != null && this.currentReport.employeesInvolved.size() == 0) {
         this.currentReport.employeesInvolved = incidentRepo.getEmployeesInvolved2(this.displayedReport.EntityId);
      }

      Section nearMissSection = this.adapter.getSection("SECTION_INCIDENT_TYPES");
      if (this.involvedEmployees.size() > 0) {
         Iterator iterator = this.involvedEmployees.iterator();

         while(iterator.hasNext()) {
            IncidentEmployeeInvolvedEntity involvedEntity = (IncidentEmployeeInvolvedEntity)iterator.next();
            String viewId = "nmc" + involvedEntity.EntityId;
            this.addSectionSpacer(nearMissSection, viewId);
            Control control = this.addControlToSection("NEARMISS_VIEW", viewId, "SECTION_INCIDENT_TYPES");
            EmployeeEntityByLocation employeeDetails = incidentRepo.getEmployeeByLocationId(involvedEntity.EmployeeInvolved);
            if (employeeDetails != null && employeeDetails.Description != null) {
               // With a stored employee id the name shows as "name-id" with each half masked on
               // its own; when both are masked the text collapses to a single
               // noViewPermissionText. A visible name with a hidden id gives the name, a dash and
               // the masking text.
               String nameAndId;
               if (employeeDetails.EmployeeID != null) {
                  nameAndId = String.format("%s-%s", this.incidentRepository.isEnabled(this.employeeFieldVisible, this.currentReport.CreatedBy) ? employeeDetails.Description : this.noViewPermissionText, this.incidentRepository.isEnabled(this.employeeIdVisible, this.currentReport.CreatedBy) ? employeeDetails.EmployeeID : this.noViewPermissionText);
                  if (nameAndId.equalsIgnoreCase(String.format("%s-%s", this.noViewPermissionText, this.noViewPermissionText))) {
                     nameAndId = this.noViewPermissionText;
                  }

                  control.setValue("EMPLOYEE_NAME", nameAndId);
               } else {
                  control.setValue("EMPLOYEE_NAME", this.incidentRepository.isEnabled(this.employeeFieldVisible, involvedEntity.CreatedBy) ? employeeDetails.Description : this.noViewPermissionText);
               }
            } else if (involvedEntity.FirstName != null || involvedEntity.MiddleName != null || involvedEntity.LastName != null) {
               // Without a location lookup, the card falls back to the name parts of the
               // involved-employee record, or to empty text when there are none.
               control.setValue("EMPLOYEE_NAME", this.buildEmployeeName(involvedEntity));
            } else {
               control.setValue("EMPLOYEE_NAME", "");
            }

            control.setValue("EMPLOYEE_NAME_LABEL", LabelManager.getInstance().getLabel("lblIncidentNearMiss", 15) + ": ");
            this.setCreatedByLabel(control, "NEAR_MISS_INCIDENT_REPORTED_BY_LABEL");
            this.setCreatedByValue(control, "NEAR_MISS_INCIDENT_REPORTED_BY_VALUE");
            this.hideControlIfNoPermission(control, "EMPLOYEE_NAME");
         }
      } else {
         // Placeholder card with id "nmcnull"; its tap reaches the nmc branch of onControlChanged,
         // which does nothing while involvedEmployees is empty.
         Control emptyControl = this.addControlToSection("NEARMISS_VIEW", "nmc" + "null", "SECTION_INCIDENT_TYPES");
         emptyControl.setValue("EMPLOYEE_NAME", "");
         emptyControl.setValue("EMPLOYEE_NAME_LABEL", LabelManager.getInstance().getLabel("lblIncidentNearMiss", 15) + ": ");
         this.setCreatedByLabel(emptyControl, "NEAR_MISS_INCIDENT_REPORTED_BY_LABEL");
         this.setCreatedByValue(emptyControl, "NEAR_MISS_INCIDENT_REPORTED_BY_VALUE");
      }

      this.updateSectionIcon(nearMissSection);
      nearMissSection.title = String.format(Locale.getDefault(), "%s (%d)", this.sectionTitle, Integer.valueOf(IncidentDataManager.getInstance().getIncidentTypeIds(this.currentReport).size()));
   }

   /**
    * Adds vehicle cards. With no vehicles a single placeholder is built on the injury layout;
    * otherwise employees and vehicles are paired by position up to the shorter list, so three
    * employees and two vehicles give two cards.
    */
   private void addVehicleSection() {
      LabelManager labelManager = LabelManager.getInstance();
      String YES = labelManager.getLabel("lblYes", 9);
      String NO = labelManager.getLabel("lblNo", 9);
      Section vehicleSection = this.adapter.getSection("SECTION_INCIDENT_TYPES");
      String id;
      Control controls;
      if (this.currentReport.vehicles.isEmpty()) {
         id = "ivp" + this.currentReport.EntityId;
         this.addSectionSpacer(vehicleSection, id);
         controls = this.addControlToSection("INJURY_VIEW", id, "SECTION_INCIDENT_TYPES");
         controls.setValue("EMPLOYEE_NAME_LABEL", labelManager.getLabel("lblIncidentVehicle", 15));
         controls.setValue("EMPLOYEE_NAME_VALUE", this.incidentRepository.isEnabled(this.employeeFieldVisible, this.displayedReport.CreatedBy) ? "" : this.noViewPermissionText);
         this.setCreatedByLabel(controls, "VEHICLE_INCIDENT_REPORTED_BY_LABEL");
         this.setCreatedByValue(controls, "VEHICLE_INCIDENT_REPORTED_BY_VALUE");
      } else {
         IncidentDataManager incidentRepo = IncidentDataManager.getInstance();

         for(int i = 0; i < this.currentReport.employeesInvolved.size() && i < this.currentReport.vehicles.size(); ++i) {
            IncidentEmployeeInvolvedEntity emp = (IncidentEmployeeInvolvedEntity)this.currentReport.employeesInvolved.get(i);
            IncidentVehicleEntity veh = (IncidentVehicleEntity)this.currentReport.vehicles.get(i);
            id = "ivp" + veh.EntityId;
            this.addSectionSpacer(vehicleSection, id);
            controls = this.addControlToSection("VEHICLE_VIEW", id, "SECTION_INCIDENT_TYPES");
            EmployeeEntityByLocation employeeNameDetails = incidentRepo.getEmployeeByLocationId(emp.EmployeeInvolved);
            controls.setValue("EMPLOYEE_NAME_VALUE", incidentRepo.buildEmployeeName(emp, employeeNameDetails, this.employeeFieldVisible, this.employeeIdVisible));
            controls.setValue("WEIGHT_OF_VEHICLE_INVOLVED_VALUE", incidentRepo.getLookupDescription(veh.WeightofVehicleID, IMSLookupEntity.IMS_LOOKUP_VEHICLE_WEIGHTS));
            // 1000 shows the yes label, 1001 the no label, and any other value, null included,
            // empty text.
            controls.setValue("IS_COMMERCIAL_LICENSE_HOLDER_VALUE", AppUtils.objectsEqual(veh.CommercialDriverLicenseHolderYN, 1000L) ? YES : (AppUtils.objectsEqual(veh.CommercialDriverLicenseHolderYN, 1001L) ? NO : ""));
            // The count is the number of vehicle insurance rows stored for the report, not the
            // number of vehicle cards.
            controls.setValue("NUMBER_OF_VEHICLE_INVOLVED_VALUE", String.valueOf(incidentRepo.getVehicleInsurancesByReportId(this.currentReport.EntityId).size()));
            controls.setValue("EMPLOYEE_NAME_LABEL", labelManager.getLabel("lblEmployeeIndividualsInvolved", 15));
            controls.setValue("VEHICLE_DETAILS_LABEL", labelManager.getLabel("lblVehicleDetails", 15));
            controls.setValue("WEIGHT_OF_VEHICLE_INVOLVED_LABEL", labelManager.getLabel("lblWeightofvehicleinvolved", 15));
            controls.setValue("IS_COMMERCIAL_LICENSE_HOLDER_LABEL", labelManager.getLabel("lblIscompanydriveraCommercialDriversLicenseholder", 15));
            controls.setValue("NUMBER_OF_VEHICLE_INVOLVED_LABEL", labelManager.getLabel("lblNumberofvehiclespartiesinvolvedinaccident", 15));
            if (HttpClient.getInstance().isConnected()) {
               // A submit row needs VehicleClaimYN 1000 on the vehicle, SubmitVehicleClaimYN on
               // the report, a claim not yet "Submitted", a personnel type other than 1003 and a
               // detail status of 1000. Its non-null payload makes it swipeable and payload3
               // carries the vehicle to showClaimConfirmDialog.
               if (AppUtils.objectsEqual(veh.VehicleClaimYN, 1000L) && AppUtils.isTrue(this.currentReport.SubmitVehicleClaimYN) && !"Submitted".equals(veh.ClaimStatus) && !AppUtils.objectsEqual(emp.PersonnelTypeID, 1003L) && AppUtils.objectsEqual(this.currentReport.DetailReportStatus, 1000L)) {
                  Control compControls = this.addControlToSection("SWIPE_VIEW_VEHICLE", "Claim", "SECTION_INCIDENT_TYPES");
                  compControls.setValue("VEHICLE_SWIPE_LEFT", labelManager.getLabel("lblSwipeLefttoSubmitClaim", 15));
                  compControls.payload = LabelManager.getInstance().getLabel("lblSubmitClaim", 15);
                  compControls.payload2 = this.accentColorHex;
                  compControls.payload3 = veh;
               } else if ("Submitted".equals(veh.ClaimStatus)) {
                  Control otherControls = this.addControlToSection("SWIPE_VIEW_VEHICLE", "Claim", "SECTION_INCIDENT_TYPES");
                  otherControls.setValue("VEHICLE_SWIPE_LEFT", labelManager.getLabel("lblClaimSubmitted", 15));
               }
            }

            // When the report also has an injury, the employee name is hidden on the vehicle card.
            if (AppUtils.isTrue(this.currentReport.Injury)) {
               controls.setVisibility("EMPLOYEE_NAME_LABEL", false);
               controls.setVisibility("EMPLOYEE_NAME_VALUE", false);
            }

            this.hideControlIfNoPermission(controls, "EMPLOYEE_NAME_VALUE");
            this.setCreatedByLabel(controls, "VEHICLE_INCIDENT_REPORTED_BY_LABEL");
            this.setCreatedByValue(controls, "VEHICLE_INCIDENT_REPORTED_BY_VALUE");
         }
      }

      this.updateSectionIcon(vehicleSection);
      vehicleSection.title = String.format(Locale.getDefault(), "%s (%d)", this.sectionTitle, Integer.valueOf(IncidentDataManager.getInstance().getIncidentTypeIds(this.currentReport).size()));
   }

   /**
    * Hides the camera, file, audio and save items; each id must exist in the inflated incident
    * detail menu.
    */
   public void hideMenuItems(Menu menu) {
      menu.findItem(ResourceIds.cameraMenu).setVisible(false);
      menu.findItem(ResourceIds.fileMenu).setVisible(false);
      menu.findItem(ResourceIds.audioMenu).setVisible(false);
      menu.findItem(ResourceIds.saveMenu).setVisible(false);
   }

   /**
    * Handles a tap on a clickable card by the prefix of its id. Assets, root causes and authorised
    * teams are first reloaded from the database into both reports, so whichever screen opens sees
    * the stored rows. gdc opens the near-miss or incident detail, gif the report editor, nmc the
    * near-miss employee, icp the injured employee, ivp, ivd and ien the vehicle, property and
    * environment screens, iic and iwa the investigation forms, and aip the action item.
    */
   @Override
   public void onControlChanged(Control control) {
      Bundle bundle = new Bundle();
      this.displayedReport.assetEntities = this.loadAssets(this.displayedReport.EntityId);
      this.currentReport.assetEntities = this.loadAssets(this.displayedReport.EntityId);
      this.displayedReport.RootCausesfromService = this.loadRootCauses(this.displayedReport.EntityId);
      this.currentReport.RootCausesfromService = this.loadRootCauses(this.currentReport.EntityId);
      if (this.displayedReport != null && this.displayedReport.EntityId != null) {
         this.displayedReport.AuthorisedTeams = this.loadAuthorisedTeams(this.displayedReport.EntityId);
      }

      if (this.currentReport != null && this.currentReport.EntityId != null) {
         this.currentReport.AuthorisedTeams = this.loadAuthorisedTeams(this.currentReport.EntityId);
      }

      HttpClient httpClient = HttpClient.getInstance();
      if (control.getId().startsWith("gdc")) {
         // A near miss takes precedence over the other types; a report with none of the five types
         // opens nothing.
         if (this.displayedReport.NearMiss) {
            NearMissDetailFragment nearMissDetailFragment = new NearMissDetailFragment();
            nearMissDetailFragment.incidentReport = this.displayedReport;
            ObjectCache.getInstance().remove("incident_module_detail_screen");
            if (this.incidentIdAssigned != null) {
               nearMissDetailFragment.fallbackTitle = this.incidentIdAssigned;
            }

            // The near-miss record is loaded once and kept for later taps and for
            // openReportDetail.
            if (this.nearMissEntity == null && this.displayedReport != null) {
               this.nearMissEntity = IncidentDataManager.getInstance().getNearMissByReportId(this.displayedReport.EntityId);
            }

            if (this.nearMissEntity != null) {
               nearMissDetailFragment.nearMiss = this.nearMissEntity;
            }

            // The first stored action item is handed over, or an empty one when there are none.
            ArrayList actionItems = IncidentDataManager.getInstance().getActionItemsByReportId(this.displayedReport.EntityId);
            if (actionItems != null && actionItems.size() > 0) {
               nearMissDetailFragment.actionItem = (IMSActionItemEntity)actionItems.get(0);
            } else {
               nearMissDetailFragment.actionItem = new IMSActionItemEntity();
            }

            if (this.checkifDeviceIsTablet()) {
               this.replaceFragmentWithToolbar(nearMissDetailFragment, "incident.module.item.fragment", true);
            } else {
               this.replaceFragment(nearMissDetailFragment, "incident.module.item.fragment", true);
            }
         } else if (this.displayedReport.Injury || this.displayedReport.Vehicle || this.displayedReport.Property || this.displayedReport.Environment) {
            app.incident.IncidentReportFragment injuryDetailFragment = new app.incident.IncidentReportFragment();
            bundle.putString("type", "injury");
            injuryDetailFragment.setArguments(bundle);
            // The report is cached under "incident_report_2" for the opened screen; onViewCreated
            // removes that entry again when this screen's view is rebuilt.
            this.incidentRepository.cacheIncidentReport(this.currentReport, "incident_report_2");
            ObjectCache.getInstance().remove("incident_injury_detail_screen");
            ObjectCache.getInstance().remove("incident_injury_detail_screen_for_employee_activity");
            if (this.checkifDeviceIsTablet()) {
               this.replaceFragmentWithToolbar(injuryDetailFragment, "incident.module.injury.detail.fragment", true);
            } else {
               this.replaceFragment(injuryDetailFragment, "incident.module.injury.detail.fragment", true);
            }
         }
      } else if (control.getId().startsWith("gif")) {
         this.openReportDetail();
      } else if (control.getId().startsWith("nmc")) {
         // The employee list is re-read before its first entry is taken, so the detail shows the
         // current first employee even if the list changed since the cards were built.
         if (this.involvedEmployees.size() > 0) {
            IncidentEmployeeDetailFragment incidentEmployeeDetailFragment = new IncidentEmployeeDetailFragment();
            incidentEmployeeDetailFragment.incidentReport = this.displayedReport;
            incidentEmployeeDetailFragment.employeeSaveRequested = true;
            this.involvedEmployees = IncidentDataManager.getInstance().getEmployeesInvolvedWithAndWithout(this.displayedReport.EntityId);
            incidentEmployeeDetailFragment.employeeInvolved = (IncidentEmployeeInvolvedEntity)this.involvedEmployees.get(0);
            incidentEmployeeDetailFragment.selectedContractorId = null;
            incidentEmployeeDetailFragment.otherContractorText = "";
            if (this.checkifDeviceIsTablet()) {
               this.replaceFragmentWithToolbar(incidentEmployeeDetailFragment, "incident.module.employee.involved.fragment", true);
            } else {
               this.replaceFragment(incidentEmployeeDetailFragment, "incident.module.employee.involved.fragment", true);
            }
         }

      } else if (control.getId().startsWith("icp")) {
         // Strips the three-letter prefix to get the employee's entity id.
         String cachedIncomingReport = control.getId().substring(3);
         int index = 0;
         boolean canView = false;
         boolean itemFound = false;

         // index is incremented only when the loop continues, so after break it is the match's
         // position: a match in the third entry leaves index 2, which is cached as
         // "injury_employee_index".
         for(ListIterator<IncidentEmployeeInvolvedEntity> iterator = this.currentReport.employeesInvolved.listIterator(); iterator.hasNext(); ++index) {
            IncidentEmployeeInvolvedEntity item = iterator.next();
            if (item.EntityId != null && item.EntityId.equals(cachedIncomingReport)) {
               canView = AppUtils.isTrue(item.CanView);
               itemFound = true;
               break;
            }
         }

         // An employee that is not found leaves canView false, so it also gets the
         // permission-denied dialog.
         if (canView) {
            if (itemFound) {
               IncidentDataManager.getInstance().cacheIncidentReport(this.currentReport, "incident_report_10");
               ObjectCache.getInstance().put("injury_employee_index", index);
               ObjectCache.getInstance().put("save", true);
               IncidentEmployeeFragment employeeFragment = new IncidentEmployeeFragment();
               ObjectCache.getInstance().remove("incident_employee_screen");
               ObjectCache.getInstance().remove("incident_report_3");
               employeeFragment.contractorId = null;
               employeeFragment.pendingContractorName = "";
               if (this.checkifDeviceIsTablet()) {
                  this.replaceFragmentWithToolbar(employeeFragment, "incident.module.injury.employee.fragment", true);
               } else {
                  this.replaceFragment(employeeFragment, "incident.module.injury.employee.fragment", true);
               }
            }

         } else {
            (new androidx.appcompat.app.AlertDialog.Builder(this.getActivity())).setMessage(LabelManager.getInstance().getLabel("msgPermissionDenied", 9)).setTitle("Mobile Pro").setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9), (dialog, which) -> {
               noOpDialogClick(dialog, which);
            }).show();
         }
      } else {
         if (control.getId().startsWith("ivp")) {
            String vehicleId = control.getId().substring(3);

            // "incident_report_5" is removed on every pass; at the first vehicle whose id matches,
            // or when both ids are empty, its position is cached as "vehicle_index" and the loop
            // stops.
            for(int i = 0; i < this.currentReport.vehicles.size(); ++i) {
               IncidentVehicleEntity veh = (IncidentVehicleEntity)this.currentReport.vehicles.get(i);
               ObjectCache.getInstance().remove("incident_report_5");
               if (AppUtils.equalsOrBothEmpty(veh.EntityId, vehicleId)) {
                  IncidentDataManager.getInstance().cacheIncidentReport(this.currentReport, "incident_report_2");
                  ObjectCache.getInstance().put("vehicle_index", i);
                  IncidentVehicleDetailFragment incidentVehicleDetailFragment = new IncidentVehicleDetailFragment();
                  ObjectCache.getInstance().remove("incident_vehicle_detail_screen");
                  bundle.putString("type", "ivp");
                  incidentVehicleDetailFragment.setArguments(bundle);
                  if (this.checkifDeviceIsTablet()) {
                     this.replaceFragmentWithToolbar(incidentVehicleDetailFragment, "incident.module.vehicle.fragment", true);
                  } else {
                     this.replaceFragment(incidentVehicleDetailFragment, "incident.module.vehicle.fragment", true);
                  }
                  break;
               }
            }

         } else if (control.getId().startsWith("ivd")) {
            IncidentReportFragment2 propertyFragment = new IncidentReportFragment2();
            bundle.putString("type", "ivd");
            propertyFragment.setArguments(bundle);
            IncidentDataManager.getInstance().cacheIncidentReport(this.currentReport, "incident_report_2");
            if (this.checkifDeviceIsTablet()) {
               this.replaceFragmentWithToolbar(propertyFragment, "incident.module.property.fragment", true);
            } else {
               this.replaceFragment(propertyFragment, "incident.module.property.fragment", true);
            }
         } else if (control.getId().startsWith("ien")) {
            IncidentEnvironmentFragment environmentFragment = new IncidentEnvironmentFragment();
            ObjectCache.getInstance().remove("incident_environment_detail_screen");
            bundle.putString("type", "ien");
            environmentFragment.setArguments(bundle);
            IncidentDataManager.getInstance().cacheIncidentReport(this.currentReport, "incident_report_2");
            if (this.checkifDeviceIsTablet()) {
               this.replaceFragmentWithToolbar(environmentFragment, "incident.module.environment.fragment", true);
            } else {
               this.replaceFragment(environmentFragment, "incident.module.environment.fragment", true);
            }
         } else if (control.getId().startsWith("iic")) {
            // Nothing opens while every type's enabled flag is false, when the form has no field
            // mappings, or after the near-miss rule made the cards not required.
            if (!this.nearMissEnabled && !this.injuryEnabled && !this.environmentEnabled && !this.propertyEnabled && !this.vehicleEnabled) {
               return;
            }

            FieldMappings investigationDetails = ModuleSyncManager.getInstance().getFieldMappings("Investigation Details");
            if (investigationDetails == null || this.nearMissAutoComplete) {
               return;
            } else {
               // Online, the form opens only after its own lookups and the common lookups are
               // downloaded. && binds tighter than ||, so a missing common download always starts
               // a download, while a null FormUID skips only the form check. The pending section
               // and an observer are recorded and the form opens when the download reports back;
               // offline it opens at once.
               if (httpClient.isConnected()) {
                  String formUid = investigationDetails.FormUID;
                  if (formUid != null && !this.getFormBasedLookupsDownloadStatus(formUid) || !this.getFormBasedLookupsDownloadStatus("commonLookups")) {
                     this.downloadFormBasedLookups(investigationDetails.FormUID, true);
                     this.pendingFormSection = "Investigation Details";
                     this.showFormDownloadSpinner("Investigation Details");
                     return;
                  }
               }

               this.showCancelableSpinner();
               this.formController.openInvestigationForm(this, "Investigation Details", this.isIncidentLocked());
            }
         } else if (control.getId().startsWith("iwa")) {
            if (!this.nearMissEnabled && !this.injuryEnabled && !this.environmentEnabled && !this.propertyEnabled && !this.vehicleEnabled) {
               return;
            }

            FieldMappings mappings = ModuleSyncManager.getInstance().getFieldMappings("Root Cause Checklist");
            if (mappings == null || this.nearMissAutoComplete) {
               return;
            } else {
               // Same download check as the iic branch, for the "Root Cause Checklist" form.
               if (httpClient.isConnected()) {
                  String formUid = mappings.FormUID;
                  if (formUid != null && !this.getFormBasedLookupsDownloadStatus(formUid) || !this.getFormBasedLookupsDownloadStatus("commonLookups")) {
                     this.downloadFormBasedLookups(mappings.FormUID, true);
                     this.pendingFormSection = "Root Cause Checklist";
                     this.showFormDownloadSpinner("Root Cause Checklist");
                     return;
                  }
               }

               this.showCancelableSpinner();
               this.formController.openInvestigationForm(this, "Root Cause Checklist", this.isIncidentLocked());
            }
         } else if (control.getId().startsWith("aip")) {
            // The item is found by the value id stored on its card; one that is not found or may
            // not be viewed opens nothing.
            CalendarActionItemEntity actionItem = CalendarActionItemRepository.getInstance().findActionItemByIdWithFilter(control.getValueId());
            if (actionItem != null && actionItem.CanView) {
               ActionItemDetailFragment actionItemDetailEditFragment = new ActionItemDetailFragment();
               actionItemDetailEditFragment.actionItem = actionItem;
               // The report's id and title become the item's source before it is shown, and an id
               // from the calendar broadcast replaces the item's own ActionItemId.
               actionItem.SourceId = this.currentReport.IncidentID;
               actionItem.SourceTitle = this.currentReport.IncidentTitle;
               if (this.actionItemId != null) {
                  actionItem.ActionItemId = this.actionItemId;
               }

               actionItemDetailEditFragment.invalidateOptionsMenu();
               if (this.checkifDeviceIsTablet()) {
                  this.replaceFragmentWithToolbar(actionItemDetailEditFragment, "capa.item.summary.fragment", true);
               } else {
                  this.replaceFragment(actionItemDetailEditFragment, "capa.item.summary.fragment", true);
               }

            }
         } else {
            // Any other id opens a new action item only when it equals the action items section
            // id.
            if (control.getId().equalsIgnoreCase("SECTION_ACTION_ITEMS")) {
               this.openCapaDetail();
            }

         }
      }
   }

   /**
    * Saves and, on success, shows a short toast and returns to the incident list; on failure shows
    * a fixed short message and stays on this screen.
    */
   @Override
   protected void onAttachmentsReady() {
      if (this.saveReport()) {
         Toast.makeText(this.getActivity(), LabelManager.getInstance().getLabel("lblSaved", 9), 0).show();
         this.navigateBack("incident.module.list.fragment");
      } else {
         Toast.makeText(this.getActivity(), "Audit Finding has not Saved", 0).show();
      }

   }

   private void saveAndExit() {
      this.onAttachmentsReady();
   }

   /**
    * A near miss with a loaded near-miss record goes through uploadIncidentFiles with that record
    * as a one-item list, its body parts and the report's stored action items; every other report
    * goes through sendIncidentReport. Both send the pending attachments.
    */
   private boolean saveReport() {
      IncidentDataManager mgr = IncidentDataManager.getInstance();
      boolean reportSaved = false;
      if (AppUtils.isTrue(this.displayedReport.NearMiss) && this.nearMissEntity != null) {
         ArrayList bodyParts = mgr.getBodyPartsByImsEntityId(this.nearMissEntity.EntityId);
         ArrayList actionItems = mgr.getActionItemsByReportId(this.displayedReport.EntityId);
         this.displayedReport.actionItems = actionItems;
         ArrayList employeeList = new ArrayList();
         employeeList.add(this.nearMissEntity);
         reportSaved = mgr.uploadIncidentFiles(this.displayedReport, employeeList, bodyParts, this.attachments, true);
      } else {
         reportSaved = mgr.sendIncidentReport(this.displayedReport, this.attachments, true);
      }

      return reportSaved;
   }

   /**
    * The save runs in a posted message, after the focus request has been handled by the recycler
    * view.
    */
   protected void focusAndSave() {
      this.recyclerView.requestFocus();
      this.recyclerView.post(() -> {
         this.saveAndExit();
      });
   }

   /**
    * Returns one entity per stored asset row of the report, or an empty list; the cursor is closed
    * in finally even when an entity constructor throws.
    */
   public ArrayList loadAssets(String reportEntityId) {
      ArrayList assetList = new ArrayList();
      String sql = IMSAssetEntity.getSQLStatementListByEntityID();
      Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{reportEntityId});

      try {
         while(cursor.moveToNext()) {
            IMSAssetEntity asset = new IMSAssetEntity(cursor);
            assetList.add(asset);
         }
      } finally {
         cursor.close();
      }

      return assetList;
   }

   public ArrayList loadRootCauses(String reportEntityId) {
      ArrayList rootCauseList = new ArrayList();
      String sql = IncidentRootCausesEntity.getSQLStatementListByEntityID();
      Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{reportEntityId});

      try {
         while(cursor.moveToNext()) {
            IncidentRootCausesEntity rootCause = new IncidentRootCausesEntity(cursor);
            rootCauseList.add(rootCause);
         }
      } finally {
         cursor.close();
      }

      return rootCauseList;
   }

   /**
    * True only when IncidentLockYN is 1, without regard to report permission; isIncidentLocked is
    * the permission-aware form.
    */
   public boolean isLocked() {
      return this.currentReport != null && this.currentReport.IncidentLockYN != null && this.currentReport.IncidentLockYN == 1L;
   }

   /**
    * For each involved employee, passes every stored attachment to existsInDb.
    */
   private void restoreAttachments() {
      if (this.currentReport != null) {
         if (this.currentReport.employeesInvolved != null && this.currentReport.employeesInvolved.size() > 0) {
            Iterator employeeIterator = this.currentReport.employeesInvolved.iterator();

            while(employeeIterator.hasNext()) {
               IncidentEmployeeInvolvedEntity employeeInvolved = (IncidentEmployeeInvolvedEntity)employeeIterator.next();
               ArrayList attachments = AttachmentProvider.getInstance().findAllByOwnersEntityId(employeeInvolved.EntityId);
               Iterator iterator = attachments.iterator();

               while(iterator.hasNext()) {
                  AttachmentEntity attachment = (AttachmentEntity)iterator.next();
                  AttachmentProvider.getInstance().existsInDb(attachment);
               }
            }
         }

      }
   }

   /**
    * Writes back every attachment kept under "<employee entity id>_old" by
    * backupEmployeeAttachments; employees without a backup are skipped.
    */
   private void restoreEmployeeAttachments() {
      if (this.currentReport != null) {
         if (this.currentReport.employeesInvolved != null && this.currentReport.employeesInvolved.size() > 0) {
            Iterator employeeIterator = this.currentReport.employeesInvolved.iterator();

            while(employeeIterator.hasNext()) {
               IncidentEmployeeInvolvedEntity employeeInvolved = (IncidentEmployeeInvolvedEntity)employeeIterator.next();
               if (ObjectCache.getInstance().contains(employeeInvolved.EntityId + "_old")) {
                  ArrayList attachments = (ArrayList)ObjectCache.getInstance().get(employeeInvolved.EntityId + "_old");
                  Iterator iterator = attachments.iterator();

                  while(iterator.hasNext()) {
                     AttachmentEntity attachment = (AttachmentEntity)iterator.next();
                     AttachmentProvider.getInstance().saveToDb(attachment);
                  }
               }
            }
         }

      }
   }

   /**
    * Stores, per involved employee, a clone of the stored attachment list under "<entity id>_old".
    * ArrayList.clone is shallow, so the backup is a separate list holding the same attachment
    * objects.
    */
   private void backupEmployeeAttachments() {
      if (this.currentReport != null) {
         if (this.currentReport.employeesInvolved != null && this.currentReport.employeesInvolved.size() > 0) {
            Iterator involvedEmployees = this.currentReport.employeesInvolved.iterator();

            while(involvedEmployees.hasNext()) {
               IncidentEmployeeInvolvedEntity employeeInvolved = (IncidentEmployeeInvolvedEntity)involvedEmployees.next();
               ArrayList attachments = AttachmentProvider.getInstance().findAllByOwnersEntityId(employeeInvolved.EntityId);
               ObjectCache.getInstance().put(employeeInvolved.EntityId + "_old", attachments.clone());
            }
         }

      }
   }

   /**
    * Loads the report from ObjectCache and takes the rollback copy before any child screen can
    * work on it, then backs up the employees' attachments.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.accentColorHex = "#" + Integer.toHexString(ContextCompat.getColor(this.getActivity(), ColorIds.accent));
      this.incidentRepository = IncidentDataManager.getInstance();
      this.noViewPermissionText = LabelManager.getInstance().getLabel("lblNoViewPermission", 15);
      this.currentReport = (IncidentReportEntity)ObjectCache.getInstance().get("incident_report_1");
      this.cachedReport = (IncidentReportEntity)AppUtils.copyParcelable(this.currentReport);
      this.backupEmployeeAttachments();
      this.showDialogForLogOut();
   }

   /**
    * Parses the form definition from a raw JSON resource into sections and templates and
    * translates them, re-reads the report, settles cancel and transfer state, then fills every
    * section.
    */
   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      String jsonString = GsonHelper.readStream(this.getActivity().getResources().openRawResource(RawIds.incidentDetailForm));
      FormHolder fh = GsonHelper.parseFormHolder(jsonString);
      this.adapter.setSections(fh.form.sections);
      this.templates = fh.form.templates;
      ControlTranslator.translateSections(this.adapter.getSections(), 15);
      this.enableBackArrow = true;
      this.currentReport = (IncidentReportEntity)ObjectCache.getInstance().get("incident_report_1");
      // Removing "incident_report_2" drops the report cached for a child screen opened from here.
      ObjectCache.getInstance().remove("incident_report_2");
      this.incidentRepository.setAllowMove(false);
      // After a report or detail cancel, or when reloadCancelled is set, both reports are rebuilt
      // from cachedReport, dropping changes made to currentReport since onCreate; the
      // detail-cancel flag is then set again on the new objects.
      if (this.currentReport != null && (this.currentReport.reportCancelled || this.cachedReport != null && this.cachedReport.reportCancelled || this.currentReport.detailCancelled || this.reloadCancelled)) {
         if (this.currentReport.detailCancelled) {
            this.detailCancelledFlag = true;
         }

         this.currentReport = (IncidentReportEntity)AppUtils.copyParcelable(this.cachedReport);
         // displayedReport and copiedReport name the same object, separate from the one given to
         // currentReport.
         IncidentReportEntity copiedReport = this.displayedReport = (IncidentReportEntity)AppUtils.copyParcelable(this.cachedReport);
         if (this.detailCancelledFlag) {
            if (this.currentReport != null) {
               this.currentReport.detailCancelled = true;
               copiedReport.detailCancelled = true;
            }
         }
      }

      // A near miss with EmployeeInvolvedYN 1001 is treated as detail-cancelled on both reports.
      if (this.currentReport != null && this.currentReport.NearMiss && this.currentReport.EmployeeInvolvedYN == 1001L) {
         this.detailCancelledFlag = true;
         this.currentReport.detailCancelled = true;
         if (this.displayedReport != null) {
            this.displayedReport.detailCancelled = true;
         }
      }

      // Either restores the employees' attachments from their backups, once, after
      // markRestoreAttachments, or takes a fresh backup.
      if (this.restoreAttachmentsPending) {
         this.restoreAttachments();
         this.restoreEmployeeAttachments();
         this.restoreAttachmentsPending = false;
      } else {
         this.backupEmployeeAttachments();
      }

      // Resets each employee's transfer flag and puts the report back in the cache so other
      // screens read this same object.
      if (this.currentReport != null && this.currentReport.employeesInvolved != null) {
         Iterator<IncidentEmployeeInvolvedEntity> employeeIterator = this.currentReport.employeesInvolved.iterator();
         while(employeeIterator.hasNext()) {
            employeeIterator.next().shouldUpdateBeforeTransferOrCombined = false;
         }

         ObjectCache.getInstance().put("incident_report_1", this.currentReport);
      }

      if (this.displayedReport == null) {
         this.displayedReport = this.currentReport;
      }

      // Without a transfer, attachments belong to the current report. During a transfer the
      // witnesses, type flags and a non-empty employee list are copied from currentReport into
      // displayedReport, which then becomes currentReport; if either report is missing the method
      // returns before any section is built.
      if (!this.transferInProgress && (this.currentReport == null || !this.currentReport.incidentTransferring)) {
         if (this.currentReport != null) {
            this.ownerEntityId = this.currentReport.EntityId;
         }
      } else {
         if (this.displayedReport == null || this.currentReport == null) {
            return;
         }

         this.displayedReport.witnesses = this.currentReport.witnesses;
         this.displayedReport.Injury = this.currentReport.Injury;
         this.displayedReport.Environment = this.currentReport.Environment;
         this.displayedReport.Vehicle = this.currentReport.Vehicle;
         this.displayedReport.Property = this.currentReport.Property;
         this.displayedReport.NearMiss = this.currentReport.NearMiss;
         if (this.currentReport.employeesInvolved != null && this.currentReport.employeesInvolved.size() > 0) {
            this.displayedReport.employeesInvolved = this.currentReport.employeesInvolved;
         }

         this.currentReport = this.displayedReport;
         if (this.currentReport != null) {
            this.ownerEntityId = this.currentReport.EntityId;
         }
      }

      this.fileChooser = new AttachmentManager(this.getActivity(), this, 15);
      // loadConfigFlags and loadEmployeeVisibility must run before refreshSections, which reads
      // their flags; the form controller is built once the report is settled, and applyPermissions
      // runs last so a restricted report hides what refreshSections built.
      this.loadConfigFlags();
      this.setTitle2("");
      this.loadEmployeeVisibility();
      this.refreshSections();
      this.formController = new FormActionHandler(this.currentReport);
      this.invalidateOptionsMenu();
      this.setHasOptionsMenu(true);
      this.recyclerView.setBackgroundColor(Color.parseColor("#FFFFFF"));
      this.updateTitleBar();
      this.setupRecyclerListeners();
      ((MainActivity)this.getActivity()).setCapaNavigationActive(false);
      this.applyPermissions();
   }

   @Override
   public void showCancelableSpinner() {
      super.showCancelableSpinner();
   }

   /**
    * Removes the download observer for this view's lifecycle, fetching the view model first if no
    * earlier call did.
    */
   @Override
   public void onDestroyView() {
      super.onDestroyView();
      if (this.downloadViewModel == null) {
         this.downloadViewModel = (FormListViewModel)(new ViewModelProvider(this.getActivity())).get(FormListViewModel.class);
      }

      this.downloadViewModel.getSelectionResultLiveData().removeObservers(this.getViewLifecycleOwner());
   }

   /**
    * Deletes unsaved data through the base class only when something was changed on this screen.
    */
   @Override
   protected void deleteUnsaved() {
      if (this.modified) {
         super.deleteUnsaved();
      }

   }

   /**
    * Sets the flag that the next onViewCreated reads to roll back to cachedReport.
    */
   public void markDetailCancelled() {
      if (this.currentReport != null) {
         this.currentReport.detailCancelled = true;
      }

   }

   /**
    * Marks both reports so the rollback in onViewCreated runs even after currentReport has been
    * replaced; cachedReport must be set whenever currentReport is.
    */
   public void markReportCancelled() {
      if (this.currentReport != null) {
         this.currentReport.reportCancelled = true;
         this.cachedReport.reportCancelled = true;
      }

   }

   public void markRestoreAttachments() {
      this.restoreAttachmentsPending = true;
   }

   /**
    * Reads three settings, each true when not configured; investigationEnabled must be set before
    * loadSectionFlags runs.
    */
   private void loadConfigFlags() {
      this.premisesDeptEnabled = ModuleSyncManager.getInstance().getBooleanSetting("IMSPremisesDeptYN", 15L, true);
      this.premisesDeptWraEnabled = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_PREMISES_DEPT_YN", 15L, true);
      this.investigationEnabled = ModuleSyncManager.getInstance().getBooleanSetting("MobileInvestigationYN", 15L, true);
   }

   /**
    * Registers the three receivers each time the screen resumes; onPause unregisters them, so
    * broadcasts sent while paused are not handled here. The title result is discarded, but
    * getTitleText still copies an assigned incident id into the reports.
    */
   @Override
   public void onResume() {
      super.onResume();
      this.broadcastManager = LocalBroadcaster.from(this.getActivity());
      this.broadcastManager.register(this.incidentAssignedReceiver, new IntentFilter("com.quarivo.wellnesscheck.notification.incidentidassigned"));
      this.broadcastManager.register(this.calendarActionReceiver, new IntentFilter("com.quarivo.imsentity.notification.calendaridactionitem"));
      this.broadcastManager.register(this.logOutReceiver, new IntentFilter("com.quarivo.mobilepro.counter"));
      this.getTitleText();
      FormDataFragment.Companion.setNAVIGATED_FROM_IMS(false);
   }

   /**
    * Unregisters the receivers and removes the download observer, so a download finishing while
    * paused opens no form.
    */
   @Override
   public void onPause() {
      super.onPause();
      LocalBroadcaster broadcaster = LocalBroadcaster.from(this.getActivity());
      broadcaster.unregister(this.incidentAssignedReceiver);
      broadcaster.unregister(this.calendarActionReceiver);
      broadcaster.unregister(this.logOutReceiver);
      if (this.downloadViewModel == null) {
         this.downloadViewModel = (FormListViewModel)(new ViewModelProvider(this.getActivity())).get(FormListViewModel.class);
      }

      this.downloadViewModel.getSelectionResultLiveData().removeObservers(this.getViewLifecycleOwner());
   }

   @Override
   public void onStop() {
      super.onStop();
   }

   /**
    * Builds the menu from lock, permission and attachment state. The save item gets a styled title
    * when the report may be edited. Camera, file, audio and save are hidden for a locked report
    * the user may not change, for a restricted report, or when no attachment flag applies;
    * otherwise the upload items show, and save shows only once the screen is modified. The add
    * action item entry is always hidden.
    */
   @Override
   public void onPrepareOptionsMenu(Menu menu) {
      super.onPrepareOptionsMenu(menu);
      if (this.currentReport == null) {
         return;
      }

      if ((IncidentDataManager.getInstance().isReportPermissionGranted() || !IncidentDataManager.getInstance().isIncidentLocked(this.currentReport.EntityId)) && (this.currentReport.DetailReportStatus != 1000L || IncidentDataManager.getInstance().canEditComplete(this.currentReport.EntityId))) {
         StyledTypefaceSpan titleSpan = new StyledTypefaceSpan("", this.regularType);
         String title = LabelManager.getInstance().getLabel("lblSave", 9);
         SpannableString spanTitle = new SpannableString(title);
         spanTitle.setSpan(titleSpan, 0, spanTitle.length(), 0);
         menu.findItem(ResourceIds.saveMenu).setTitle(spanTitle);
      }

      if (this.isLocked() && (IncidentDataManager.getInstance().isAttachmentSectionLocked() && !IncidentDataManager.getInstance().isReportPermissionGranted() || !this.displayedReport.CanEditComplete)) {
         this.hideMenuItems(menu);
      } else if (this.hasRequiredAttachments()) {
         if (this.isViewRestricted()) {
            this.hideMenuItems(menu);
         } else if (this.isLocked() && (!IncidentDataManager.getInstance().isAttachmentSectionLocked() || IncidentDataManager.getInstance().isAttachmentSectionLocked() && IncidentDataManager.getInstance().isReportPermissionGranted()) || !this.isLocked()) {
            // When the chooser's target id is 6, the upload items show only while the attachment
            // list is empty.
            boolean allowUpload = this.fileChooser.getTargetId() != 6 || this.attachments.size() == 0;
            menu.findItem(ResourceIds.cameraMenu).setVisible(allowUpload);
            menu.findItem(ResourceIds.fileMenu).setVisible(allowUpload);
            menu.findItem(ResourceIds.audioMenu).setVisible(allowUpload);
            if (IncidentDataManager.getInstance().isReportPermissionGranted() || !IncidentDataManager.getInstance().isIncidentLocked(this.currentReport.EntityId)) {
               menu.findItem(ResourceIds.saveMenu).setVisible(this.modified);
            }
         } else {
            this.hideMenuItems(menu);
         }
      } else {
         this.hideMenuItems(menu);
      }

      if (CalendarActionItemRepository.getInstance().canViewIncidentReport(this.currentReport, 156201L, 158L, 239L, 256L, 154013L)) {
         AppUtils.objectsEqual(this.currentReport.DetailReportStatus, 1000L);
      }

      menu.findItem(ResourceIds.addActionItemMenu).setVisible(false);
      // An unlocked report at status 1000 with no attachment flag keeps all four items hidden.
      if (!this.isLocked() && this.currentReport.DetailReportStatus.longValue() == 1000L && !this.hasRequiredAttachments()) {
         this.hideMenuItems(menu);
      }

   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      inflater.inflate(MenuIds.incident_detail_menu, menu);
   }

   /**
    * Save runs through focusAndSave; the add action item entry opens a new action item before the
    * base class handles the selection.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      int id = item.getItemId();
      if (id == ResourceIds.saveMenu) {
         this.focusAndSave();
         return true;
      } else if (id == ResourceIds.addActionItemMenu) {
         this.openCapaDetail();
         return super.onOptionsItemSelected(item);
      } else {
         return super.onOptionsItemSelected(item);
      }
   }

   /**
    * Opens a new action item form for this report; with no report loaded the ids are empty
    * strings. The repository's static sourceUid and its dirty flag are set before the form opens.
    */
   private void openCapaDetail() {
      ActionItemForm actionItemForm = new ActionItemForm();
      actionItemForm.actionItemUid = this.currentReport != null ? this.currentReport.EntityId : "";
      actionItemForm.sourceModule = ActionItemForm.irisModule;
      actionItemForm.moduleSpecificId = this.currentReport != null ? this.currentReport.IncidentID : "";
      actionItemForm.hasAssetOrContractorLookup = true;
      CalendarActionItemRepository.getInstance();
      CalendarActionItemRepository.sourceUid = this.currentReport != null ? this.currentReport.EntityId : "";
      CalendarActionItemRepository.getInstance().dirty = false;
      actionItemForm.invalidateOptionsMenu();
      ObjectCache.getInstance().remove("calendar_details_screen");
      if (this.checkifDeviceIsTablet()) {
         this.replaceFragmentWithToolbar(actionItemForm, "capa.item.fragment", true);
      } else {
         this.replaceFragment(actionItemForm, "capa.item.fragment", true);
      }

   }

   /**
    * Opens the report editor on displayedReport and the near-miss record, passing the type flags
    * under the keys "Vehicle", "injury", "Property" and "Envirnoment" exactly as written, and
    * caching the report under "incident_report_2".
    */
   private void openReportDetail() {
      IncidentReportFragment incidentReportFragment = new IncidentReportFragment();
      incidentReportFragment.enableBackArrow = true;
      incidentReportFragment.originalEntity = this.displayedReport;
      incidentReportFragment.nearMissEntity = this.nearMissEntity;
      incidentReportFragment.reopened = true;
      incidentReportFragment.copyFromOriginal = true;
      Bundle b = new Bundle();
      b.putString("type", "report");
      b.putBoolean("Vehicle", this.displayedReport.Vehicle);
      b.putBoolean("injury", this.displayedReport.Injury);
      b.putBoolean("Property", this.displayedReport.Property);
      b.putBoolean("Envirnoment", this.displayedReport.Environment);
      incidentReportFragment.setArguments(b);
      this.incidentRepository.cacheIncidentReport(this.currentReport, "incident_report_2");
      if (this.checkifDeviceIsTablet()) {
         this.replaceFragmentWithToolbar(incidentReportFragment, "incident.module.report.fragment", true);
      } else {
         this.replaceFragment(incidentReportFragment, "incident.module.report.fragment", true);
      }

   }

   /**
    * The tag argument is not used: unless opened from the dashboard the screen returns to the
    * incident list, on tablets also hiding the main pane; from the dashboard it pops the back
    * stack.
    */
   @Override
   protected void navigateBack(String tag) {
      if (this.checkifDeviceIsTablet()) {
         if (!this.fromDashboard) {
            super.navigateBack("incident.module.list.fragment");
            ((MainActivity)this.getActivity()).setMainVisible(false);
         } else {
            super.goBackStack();
         }
      } else if (!this.fromDashboard) {
         super.navigateBack("incident.module.list.fragment");
      } else {
         super.goBackStack();
      }

   }

   @Override
   public String resolveValue(String tag) {
      return null;
   }

   public void clearPendingAttachments() {
      this.attachments.clear();
   }

   /**
    * Deletes the item in the repository, then removes its row from the adapter's controls and
    * visible items and animates the removal, provided selectedIndex is above 0 and the row there
    * still carries that item's id. Errors are printed and swallowed.
    */
   private void deleteActionItem(String actionItemId, int selectedIndex) {
      try {
         CalendarActionItemEntity actionItem = CalendarActionItemRepository.getInstance().findActionItemByIdWithFilter(actionItemId);
         CalendarActionItemRepository.getInstance().deleteActionItem(actionItem);
         ArrayList updatedList = this.adapter.getControls();
         if (selectedIndex > 0) {
            Control control = (Control)this.adapter.getVisibleItems().get(selectedIndex);
            if (AppUtils.objectsEqual(control.getValueId(), actionItemId)) {
               // rebuildItems reads the sections, so the row is hidden there and dropped from the
               // visible list by hand, as removeAttachmentAt does.
               control.setHidden(true);
               updatedList.remove(control);
               this.adapter.getVisibleItems().remove(selectedIndex);
               this.adapter.notifyItemRemoved(selectedIndex);
            }
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   /**
    * True only for an item with CanDelete whose status is not 1004. A lookup that returns null
    * makes the field access throw, and the catch leaves the result false.
    */
   private boolean canDeleteActionItem(String actionItemId) {
      boolean canDelete = false;

      try {
         CalendarActionItemEntity actionItem = CalendarActionItemRepository.getInstance().findActionItemByIdWithFilter(actionItemId);
         if (actionItem.CanDelete && !AppUtils.objectsEqual(actionItem.ActionItemStatusId, 1004L)) {
            canDelete = true;
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      return canDelete;
   }

   /**
    * Wires swipes, scrolling and taps on the recycler view. Swipeable rows are claim rows with a
    * payload, attachment rows and action item rows; the revealed button then removes the
    * attachment, deletes the action item or asks to submit the claim.
    */
   @Override
   protected void setupRecyclerListeners() {
      this.touchHandler = new AssetRepository(new SwipeItemHolder(this.recyclerView), new AssetRepository.SwipeCallback() {
         @Override
         public boolean canSwipe(int position) {
            // No new swipe starts while another row is open.
            if (IncidentDetailFragment.this.touchHandler.isOpen()) {
               return false;
            }

            boolean canSwipe = false;
            ArrayList controlList = IncidentDetailFragment.this.adapter.getVisibleItems();
            // Attachment and payload rows keep this default; other rows use canDeleteActionItem
            // when they are action item rows and the candidate test otherwise. For example, a
            // claim row on an unlocked report with no attachment flag set cannot be swiped.
            boolean retVal = IncidentDetailFragment.this.canSubmitReport();
            if (position >= 0 && position < controlList.size() && (((Control)controlList.get(position)).payload != null || ((Control)controlList.get(position)).getId().startsWith("attachment:") || ((Control)controlList.get(position)).getId().startsWith("aip"))) {
               canSwipe = true;
            }

            if (controlList.size() <= 0 || !((Control)controlList.get(position)).getId().startsWith("attachment:") && ((Control)controlList.get(position)).payload == null) {
               if (controlList.size() > 0 && ((Control)controlList.get(position)).getId().startsWith("aip")) {
                  retVal = IncidentDetailFragment.this.canDeleteActionItem(((Control)controlList.get(position)).getValueId());
               } else {
                  retVal = canSwipe;
               }
            }

            // Recording -1 for a refused row keeps the swipe button from acting on an earlier
            // index.
            IncidentDetailFragment.this.selectedControlIndex = !retVal ? -1 : position;
            return retVal;
         }

         @Override
         public void onSwiped(SwipeItem si, int position) {
            this.handleSwipe((SwipeItemHolder)si, position);
         }

         // Attachment rows are removed at once; every other row goes to showClaimConfirmDialog,
         // which shows nothing for action item rows because they carry no payload3.
         public void handleSwipe(SwipeItemHolder swipeItemHolder, int position) {
            if (IncidentDetailFragment.this.adapter.getVisibleItems() != null && IncidentDetailFragment.this.adapter.getVisibleItems().get(position) != null && ((Control)IncidentDetailFragment.this.adapter.getVisibleItems().get(position)).getId().startsWith("attachment:")) {
               IncidentDetailFragment.this.removeAttachmentAt(position);
               IncidentDetailFragment.this.refreshAttachmentHeader(false);
            } else {
               IncidentDetailFragment.this.showClaimConfirmDialog(position);
            }

         }
      });
      // The revealed button is 80dp wide, converted to pixels.
      this.touchHandler.buttonWidth = Math.round(DensityUtils.dpToPx(80.0F));
      this.recyclerView.setOnTouchListener(this.touchHandler);
      this.recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
         @Override
         public void onScrollStateChanged(RecyclerView view, int newState) {
            IncidentDetailFragment.this.touchHandler.close();
            // Any scroll state change closes an open row, and swiping is off while the list is
            // being dragged (state 1).
            IncidentDetailFragment.this.touchHandler.setSwipeEnabled(newState != 1);
         }
      });
      this.recyclerView.addOnItemTouchListener(new GestureItemTouchListener(this.getActivity(), new ItemClickListener() {
         @Override
         public void onItemClick(View view, int position) {
            if (view.getId() == ResourceIds.swipeActionButton) {
               if (IncidentDetailFragment.this.touchHandler.isOpen()) {
                  IncidentDetailFragment.this.touchHandler.close();
               }

               // Attachment and claim rows act on the index saved by canSwipe, while action item
               // rows use the tapped position.
               if (IncidentDetailFragment.this.selectedControlIndex != -1) {
                  if (IncidentDetailFragment.this.adapter.getVisibleItems().get(IncidentDetailFragment.this.selectedControlIndex) != null && ((Control)IncidentDetailFragment.this.adapter.getVisibleItems().get(IncidentDetailFragment.this.selectedControlIndex)).getId().startsWith("attachment:")) {
                     IncidentDetailFragment.this.removeAttachmentAt(IncidentDetailFragment.this.selectedControlIndex);
                     IncidentDetailFragment.this.refreshAttachmentControls();
                  } else if (IncidentDetailFragment.this.adapter.getVisibleItems() != null && IncidentDetailFragment.this.adapter.getVisibleItems().get(position) != null && ((Control)IncidentDetailFragment.this.adapter.getVisibleItems().get(position)).getId().startsWith("aip")) {
                     IncidentDetailFragment.this.deleteActionItem(((Control)IncidentDetailFragment.this.adapter.getVisibleItems().get(position)).getValueId(), position);
                  } else {
                     IncidentDetailFragment.this.showClaimConfirmDialog(IncidentDetailFragment.this.selectedControlIndex);
                  }
               }
            } else {
               Control control;
               // While a row is open, a tap only closes it. Only clickable cards are routed to
               // onControlChanged.
               if (IncidentDetailFragment.this.touchHandler.isOpen()) {
                  IncidentDetailFragment.this.touchHandler.close();
               } else {
                  ArrayList controlList = IncidentDetailFragment.this.adapter.getVisibleItems();
                  if (position >= 0 && position < controlList.size()) {
                     control = (Control)controlList.get(position);
                     if (control.getType() == LayoutIds.clickableCard) {
                        IncidentDetailFragment.this.onControlChanged(control);
                     }
                  }
               }

               // A tap on an attachment image opens either the image viewer or the image editor,
               // as decided below.
               if (view.getId() == ResourceIds.attachmentImage) {
                  ArrayList imageAttachments = AttachmentProvider.getInstance().findAllByOwnersEntityIdAndImage(IncidentDetailFragment.this.ownerEntityId);
                  IncidentDetailFragment.this.adapter.notifyDataSetChanged();
                  control = (Control)IncidentDetailFragment.this.adapter.getVisibleItems().get(position);
                  AttachmentEntity attachment = AttachmentProvider.getInstance().findByEntityId((String)control.payload2);
                  // The test reduces to: not locked, or CanEditComplete false, or attachment
                  // section locked without report permission. When it fails, the attachment goes
                  // straight to the editor.
                  if (!IncidentDetailFragment.this.isLocked() || !IncidentDetailFragment.this.currentReport.CanEditComplete || IncidentDataManager.getInstance().isAttachmentSectionLocked() && (!IncidentDataManager.getInstance().isAttachmentSectionLocked() || !IncidentDataManager.getInstance().isReportPermissionGranted())) {
                     // Images of reports that need attachments open in the editor; everything else opens in the viewer
                     boolean editableImage = false;
                     if (IncidentDetailFragment.this.hasRequiredAttachments()) {
                        AttachmentProvider.getInstance();
                        editableImage = AttachmentProvider.isImage(attachment);
                     }

                     if (!editableImage) {
                        ImageViewerFragment imageViewerFragment = new ImageViewerFragment();
                        imageViewerFragment.images = imageAttachments;
                        imageViewerFragment.imageId = control.getValueId();
                        if (IncidentDetailFragment.this.checkifDeviceIsTablet()) {
                           IncidentDetailFragment.this.replaceFragmentWithToolbar(imageViewerFragment, "calendar.image.fragment", true);
                           return;
                        }

                        IncidentDetailFragment.this.setFragment(imageViewerFragment, "calendar.image.fragment", true);
                        return;
                     }
                  }

                  try {
                     // The image is copied in the app's external files directory under
                     // "<ModuleId>_<LocalFilename>", so module 15 and "a.jpg" give "15_a.jpg"; the
                     // copy's path is kept in AttachmentProvider's static fields and cache under
                     // the attachment's entity id. A failed copy ends the tap without opening the
                     // editor.
                     File dir = AppContextHolder.getInstance().getContext().getExternalFilesDir((String)null);
                     File src = new File(dir, attachment.LocalFilename);
                     File target = new File(dir, attachment.ModuleId + "_" + attachment.LocalFilename);
                     AttachmentProvider.getInstance();
                     AttachmentProvider.pendingFile = AttachmentProvider.copyFile(src, target);
                     AttachmentProvider.lastMessage = attachment.EntityId;
                     AttachmentProvider.cache.put(AttachmentProvider.lastMessage, AttachmentProvider.pendingFile.getAbsolutePath());
                     AttachmentProvider.busy = true;
                     Log.v("TAG", AttachmentProvider.pendingFile.getAbsolutePath());
                  } catch (Exception ex) {
                     ex.printStackTrace();
                     return;
                  }

                  try {
                     ImageEditorFragment imageEditorFragment = new ImageEditorFragment();
                     // Marking the screen modified when the report may be changed lets
                     // onPrepareOptionsMenu show the save item after editing.
                     if (IncidentDataManager.getInstance().isReportPermissionGranted() || !IncidentDataManager.getInstance().isIncidentLocked(IncidentDetailFragment.this.currentReport.EntityId)) {
                        IncidentDetailFragment.this.modified = true;
                     }

                     imageEditorFragment.setEditingExisting(true);
                     imageEditorFragment.setEntityId(15L);
                     imageEditorFragment.setAttachment(attachment);
                     if (IncidentDetailFragment.this.checkifDeviceIsTablet()) {
                        IncidentDetailFragment.this.replaceFragmentWithToolbar(imageEditorFragment, "ImageEditor", true);
                     } else {
                        IncidentDetailFragment.this.setFragment(imageEditorFragment, "ImageEditor", true);
                     }
                  } catch (Exception ex) {
                  }
               }
            }

         }

         @Override
         public void onItemTouch(View view, MotionEvent motionEvent) {
            IncidentDetailFragment.this.onTouch(view, motionEvent);
         }
      }));
   }

   /**
    * The view model is scoped to the activity and observed for this view's lifecycle. Each call
    * replaces the earlier observer; onPause and onDestroyView remove it. Only a non-null take() result
    * closes the spinner and opens the captured form.
    */
   public void showFormDownloadSpinner(final String formName) {
      // Fetches the view model on first use.
      if (this.downloadViewModel == null) {
         this.downloadViewModel = (FormListViewModel)(new ViewModelProvider(this.getActivity())).get(FormListViewModel.class);
      }

      this.downloadViewModel.getSelectionResultLiveData().removeObservers(this.getViewLifecycleOwner());
      this.downloadViewModel.getSelectionResultLiveData().observe(this.getViewLifecycleOwner(), new Observer() {
         public void handleResult(OneShotValue oneShotValue) {
            // formName is captured from the call; a result whose take() is null is ignored and
            // nothing opens.
            if (oneShotValue.take() != null && formName != null) {
               IncidentDetailFragment.this.cancelSpinnerBackToHomeScreen(true);
               IncidentDetailFragment.this.submitForm(formName);
            }

         }

         @Override
         public void onChanged(Object value) {
            this.handleResult((OneShotValue) value);
         }
      });
   }

   /**
    * Opens the named investigation form with the current permission-aware lock state.
    */
   private void submitForm(String sectionName) {
      this.formController.openInvestigationForm(this, sectionName, this.isIncidentLocked());
   }

   /**
    * Returns one entity per stored authorised team row of the report, or an empty list; the cursor
    * is closed in finally even when an entity constructor throws.
    */
   public ArrayList loadAuthorisedTeams(String reportEntityId) {
      ArrayList teamList = new ArrayList();
      String sql = IMSAuthorisedTeamEntity.getSQLStatementListByReportEntityId();
      Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{reportEntityId});

      try {
         while(cursor.moveToNext()) {
            IMSAuthorisedTeamEntity team = new IMSAuthorisedTeamEntity(cursor);
            teamList.add(team);
         }
      } finally {
         cursor.close();
      }

      return teamList;
   }

   /**
    * Opens the form data screen for this report with the lock state, the entity id, the incident
    * id as its title and the type codes from loadSectionFlags.
    */
   public void openFormData(boolean isCompleteFormClick, String sectionName) {
      // The form reads the related-data keys, which only the form app's own screens set.
      SecureSettings.getInstance().resetRelatedData();
      FormDataFragment formDataFragment = new FormDataFragment("primary");
      formDataFragment.isCompleteFormClick = isCompleteFormClick;
      formDataFragment.navigatedFromImsScreen = true;
      formDataFragment.incidentIsLocked = this.isIncidentLocked();
      formDataFragment.imsEntityId = this.currentReport.EntityId;
      formDataFragment.imsTypeList = this.imsTypeList;
      formDataFragment.SectionName = sectionName;
      formDataFragment.imsTitle = this.currentReport.IncidentID;
      if (this.checkifDeviceIsTablet()) {
         this.replaceFragmentWithToolbar(formDataFragment, "capa.item.summary.detail.fragment", true);
      } else {
         this.replaceFragment(formDataFragment, "capa.item.summary.detail.fragment", true);
      }

   }

   /**
    * Sets the separators, defaults and receivers; selectedControlIndex starts at -1 so the swipe
    * button does nothing before canSwipe has allowed a row.
    */
   public IncidentDetailFragment() {
      this.colonSeparator = ": ";
      this.spaceSeparator = " ";
      this.nearMissReadOnly = false;
      this.fromDashboard = false;
      this.imsTypeList = new ArrayList();
      this.nearMissAutoComplete = false;
      this.incidentAssignedReceiver = new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.wellnesscheck.notification.incidentidassigned")) {
               IncidentDetailFragment.this.incidentIdAssigned = intent.getStringExtra("IncidentID");
               IncidentDetailFragment.this.detailReportStatus = intent.getStringExtra("DetailReportStatus");
               // The status extra is parsed as a number, so "1000" gives 1000; a missing or
               // non-numeric value leaves both reports' status unchanged, though the sections,
               // title bar and list are still refreshed. displayedReport must be set whenever
               // currentReport is.
               Long status = AppUtils.toLongOrNull(IncidentDetailFragment.this.detailReportStatus);
               if (status != null && IncidentDetailFragment.this.currentReport != null) {
                  IncidentDetailFragment.this.currentReport.DetailReportStatus = status;
                  IncidentDetailFragment.this.displayedReport.DetailReportStatus = status;
               }

               IncidentDetailFragment.this.refreshSections();
               IncidentDetailFragment.this.updateTitleBar();
               IncidentDetailFragment.this.adapter.notifyDataSetChanged();
            }

         }
      };
      this.calendarActionReceiver = new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.imsentity.notification.calendaridactionitem")) {
               // Only the id is stored here; it is applied the next time an action item is opened
               // from an aip card.
               IncidentDetailFragment.this.actionItemId = intent.getStringExtra("ActionItemID");
            }

         }
      };
      this.selectedControlIndex = -1;
      this.logOutReceiver = new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) {
            // A logout broadcast shows the logout dialog on this screen.
            if (intent.getAction().equalsIgnoreCase("com.quarivo.mobilepro.counter")) {
               IncidentDetailFragment.this.showDialogForLogOut();
            }

         }
      };
   }
}
