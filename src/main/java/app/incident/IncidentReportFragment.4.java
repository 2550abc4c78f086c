package app.incident;

import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.util.AppUtils;
import app.core.DatabaseManager;
import app.core.LabelManager;
import app.core.ModuleSyncManager;
import app.core.SecureSettings;
import app.core.SecurityProvider;
import app.incident2.IncidentDataManager;
import app.calendar.CalendarActionItemRepository;
import swipe.AssetRepository;

import android.content.BroadcastReceiver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.quarivo.mobilepro.data.calendar.CalendarActionItemEntity;
import com.quarivo.mobilepro.data.common.HeatMapLayoutDetailEntity;
import com.quarivo.mobilepro.data.iims.CommonLayoutEntity;
import com.quarivo.mobilepro.data.iims.IMSActionItemEntity;
import com.quarivo.mobilepro.data.iims.IMSAssetEntity;
import com.quarivo.mobilepro.data.iims.IMSEmployeeContractorLookupEntity;
import com.quarivo.mobilepro.data.iims.IncidentEmployeeInvolvedEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.data.iims.SignificanceLevelsLookupEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.Option;
import com.quarivo.mobilepro.model.Section;
import com.quarivo.mobilepro.ui.main.JsonFormFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class IncidentReportFragment extends JsonFormFragment {

    /**
     * Read by setDefaultEmployerPremises; while true, the settings default is not applied over the
     * user's premises answer.
     */
    public boolean hasUnsavedChanges;
    boolean employeeFlag;
    private ArrayList attachmentList;
    ArrayList assetEntities;
    ImageView savedIcon;
    ImageView injuryIcon;
    ImageView environmentIcon;
    ImageView propertyIcon;
    ImageView propertyImage;
    ActionBar dialog;
    boolean hasSignature;
    boolean hasVehiclePhoto;
    boolean environmentFlag;
    boolean hasInjuryPhoto;
    private Control departmentVehicleControl;
    private Control mshaControl;
    private Control incidentTimeControl;
    private Control timeUndeterminedControl;
    private Control capaControl;
    private Control occurredDepartmentControl;
    private Control departmentInjuryControl;
    private Control postalCodeControl;
    private Control premisesStateControl;
    private Control countryControl;
    private Control countyControl;
    private Control cityControl;
    private Control incidentAddressControl;
    private Control injuryDetailControl;
    private Control premisesControl;
    private Control completionDateControl;
    private Control assignedByControl;
    private Control ownersControl;
    private Control actionTakenControl;
    private Control actionItemTitleControl;
    private Control injuryLocationControl;
    private Control reportedTimeControl;
    private Control dateReportedControl;
    private Control rootCauseControl;
    private Control descriptionControl;
    private Control timeWorkDayBeganControl;
    private Control workShiftControl;
    private Control dateOfIncidentControl;
    private Control employeeInvolvedControl;
    private Control significanceControl;
    private boolean canViewWitnessDetails;
    private boolean canEditWitnessDetails;
    private boolean actionSectionShown;
    private static final Long ONE_SECOND_MS = 1000L;
    private IncidentDataManager incidentManager;

    private IncidentReportEntity incidentReport;
    private boolean syncing;
    private AssetRepository approvalService;
    private final BroadcastReceiver receiver;

    /**
     * Copies every bound form control into incidentReport. All Control fields must be bound before
     * this is called. Later steps read values written earlier, such as the contractor answer and
     * CompanyPremisesYN, so the order of steps matters.
     */
    private void saveFormValues() {
        incidentReport.MSHAYN = mshaControl.getBooleanValue();
        incidentReport.IncidentDate = dateOfIncidentControl.getDateValue();
        incidentReport.TimeUndetermined = timeUndeterminedControl.getLongValue();
        incidentReport.SeriousSeviority = departmentVehicleControl.getLongValue();
        incidentReport.IncidentTime = incidentTimeControl.getTimeValue();
        incidentReport.WorkShiftID = workShiftControl.getLongValue();
        incidentReport.TimeWorkDayBegin = timeWorkDayBeganControl.getTimeValue();
        incidentReport.IncidentDescription = descriptionControl.getValue();
        incidentReport.CompanyPremisesYN = premisesControl.getLongValue();
        incidentReport.OutsidePremisesActivityId = injuryDetailControl.getLongValue();

        incidentReport.PremisesAddress = incidentAddressControl.getValue();

        incidentReport.PremisesCity = cityControl.getValue();
        incidentReport.PremisesCounty = countyControl.getValue();
        incidentReport.PremisesCountry = countryControl.getValue();
        incidentReport.PremisesState = premisesStateControl.getValue();
        incidentReport.PremisesZip = postalCodeControl.getValue();
        incidentReport.DepartmentID = departmentInjuryControl.getLongValue();
        incidentReport.OccurredDepartmentID = occurredDepartmentControl.getLongValue();
        incidentReport.LocationOfInjuryScene = injuryLocationControl.getValue();
        incidentReport.DefaultCAPAYN = capaControl.getBooleanValue();

        // Only the first action item receives the action fields; the other items are left as they
        // are.
        if (incidentReport.actionItems.size() > 0) {
            IMSActionItemEntity actionItemEntity = incidentReport.actionItems.get(0);
            actionItemEntity.ActionItemtTitle = actionItemTitleControl.getValue();
            actionItemEntity.ActionTaken = actionTakenControl.getValue();

            actionItemEntity.оwners = ownersControl.getValuesList();
            actionItemEntity.AssignedBy = assignedByControl.getLongValue();
            // CompletedBy is refreshed only when an assigner is chosen. Otherwise it keeps its
            // earlier value.
            if (actionItemEntity.AssignedBy != null) {
                actionItemEntity.CompletedBy = IncidentDataManager.getInstance().getUserDescriptionById(actionItemEntity.AssignedBy);
            }
            actionItemEntity.CompletionDate = completionDateControl.getDateValue();
            actionItemEntity.оwners = ownersControl.getValuesList();
        }
        incidentReport.DateReportedToEmployer = dateReportedControl.getDateValue();
        incidentReport.TimeReportedToEmployer = reportedTimeControl.getTimeValue();
        // Derived from the witness list, not from a control: 1000 when at least one witness
        // exists, otherwise 1001.
        incidentReport.WitnessYN = (incidentReport.witnesses.size() > 0) ? 1000L : 1001L;
        incidentReport.EmployeeInvolvedYN = employeeInvolvedControl.getLongValue();
        incidentReport.SignificanceID = significanceControl.getLongValue();
        // Copied only when the control exists and holds a value; otherwise the report keeps its
        // earlier answer.
        if (graphicOverlay.getControl("IS_INCIDENT_CONFIDENTIAL") != null
                && graphicOverlay.getControl("IS_INCIDENT_CONFIDENTIAL").getLongValue() != null) {
            incidentReport.ConfidentialIncidentYN = graphicOverlay.getControl("IS_INCIDENT_CONFIDENTIAL").getLongValue();
        }
        Control authorisedTeamControl = graphicOverlay.getControl("AUTHORISED_TEAM");
        if (incidentReport != null) {
            if (authorisedTeamControl != null && authorisedTeamControl.getValuesList() != null && authorisedTeamControl.getValuesList().size() > 0) {
                // Duplicates are removed through a HashSet and written back into the control's own
                // list, so the control shows the deduplicated values too. The order is not kept:
                // ["7","3","7"] becomes two entries in any order.
                Set<String> userSet = new HashSet<>();
                userSet.addAll(authorisedTeamControl.getValuesList());
                authorisedTeamControl.getValuesList().clear();
                authorisedTeamControl.getValuesList().addAll(userSet);
                incidentReport.AuthorisedTeams = IncidentDataManager.getInstance()
                        .buildAuthorisedTeams(authorisedTeamControl.getValuesList(), incidentReport.EntityId, incidentReport.IMSIncidentID);
            } else {
                incidentReport.AuthorisedTeams = new ArrayList<>();
            }
        }

        if (graphicOverlay.getControl("IS_CONTRACTOR_INVOLVED") != null
                && graphicOverlay.getControl("IS_CONTRACTOR_INVOLVED").getLongValue() != null) {
            incidentReport.ContractorInvolvedYN = graphicOverlay.getControl("IS_CONTRACTOR_INVOLVED").getLongValue();
        }
        // An exception from any lookup in this block is printed and swallowed. The contractor
        // fields after the failing one keep their previous values.
        try {
            if (graphicOverlay.getControl("CONTRACTOR_NAME") != null && graphicOverlay.getControl("CONTRACTOR_NAME").getLongValue() != null) {
                incidentReport.ContractorID = graphicOverlay.getControl("CONTRACTOR_NAME").getLongValue();
            }
            if (graphicOverlay.getControl("CONTRACTOR_DETAILS").getValue() != null) {
                incidentReport.ContractorDetails = graphicOverlay.getControl("CONTRACTOR_DETAILS").getValue();
            }
            if (graphicOverlay.getControl("COTRACTOR_COMPANY_NAME").getLongValue() != null) {
                incidentReport.ContractorTrainedYN = graphicOverlay.getControl("COTRACTOR_COMPANY_NAME").getLongValue();
            }
            if (!graphicOverlay.getControl("OTHER_CONTRACTOR").getHidden()) {
                if (graphicOverlay.getControl("OTHER_CONTRACTOR").getValue() != null) {
                    incidentReport.OtherContractorName = graphicOverlay.getControl("OTHER_CONTRACTOR").getValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Contractor details are cleared when the question is hidden, or when it is answered no (1001) or left empty
        boolean contractorQuestionHidden = graphicOverlay.getControl("IS_CONTRACTOR_INVOLVED") != null
                && graphicOverlay.getControl("IS_CONTRACTOR_INVOLVED").getHidden();
        if (contractorQuestionHidden
                || (incidentReport != null && (incidentReport.ContractorInvolvedYN == null || incidentReport.ContractorInvolvedYN.longValue() == 1001L))) {
            incidentReport.ContractorTrainedYN = 0l;
            incidentReport.ContractorID = 0l;
            incidentReport.OtherContractorName = "";
            incidentReport.ContractorDetails = "";
        }

        if (rootCauseControl.getValuesList() != null && rootCauseControl.getValuesList().size() > 0) {
            Set<String> userSet = new HashSet<>();
            userSet.addAll(rootCauseControl.getValuesList());
            rootCauseControl.getValuesList().clear();
            rootCauseControl.getValuesList().addAll(userSet);
            incidentReport.IncidentRootCauses = CalendarActionItemRepository.getInstance().getRootCauseVerifiers(rootCauseControl.getValuesList(), incidentReport.EntityId);
        } else {
            incidentReport.IncidentRootCauses = new ArrayList<>();
        }

        // Assets without a local description are also taken from the fragment's cached
        // assetEntities. An ID that matches several cached entries adds each one.
        if (graphicOverlay.getControl("imsInjuryAsset").getValuesList() != null) {
            Set<String> userSet = new HashSet<>();
            userSet.addAll(graphicOverlay.getControl("imsInjuryAsset").getValuesList());
            graphicOverlay.getControl("imsInjuryAsset").getValuesList().clear();
            graphicOverlay.getControl("imsInjuryAsset").getValuesList().addAll(userSet);
            incidentReport.assetEntities = IncidentDataManager.getInstance().createAssetsFromList(graphicOverlay.getControl("imsInjuryAsset").getValuesList(), incidentReport);
            for (String asset : graphicOverlay.getControl("imsInjuryAsset").getValuesList()) {
                if (!CalendarActionItemRepository.getInstance().hasAssetDescription(AppUtils.toLongOrNull(asset))) {
                    for (IMSAssetEntity assetEntity : (ArrayList<IMSAssetEntity>) assetEntities) {
                        if (AppUtils.toLongOrNull(asset).equals(assetEntity.Id)) {
                            incidentReport.assetEntities.add(assetEntity);
                        }
                    }
                }
            }
        }

        // Any non-null answer other than "YES" (case-insensitive) is stored as 1001. A null answer
        // leaves the previous value.
        if (graphicOverlay.getControl("WAS_ANY_ASSET_INVOLVED_INJURY").getValue() != null) {
            incidentReport.AssetInvolvedYN = graphicOverlay.getControl("WAS_ANY_ASSET_INVOLVED_INJURY").getValue().equalsIgnoreCase("YES") ? 1000L : 1001L;
        }

        String Xaxis = SecureSettings.getInstance().getConfigValue("Xaxix");
        String Yaxis = SecureSettings.getInstance().getConfigValue("Yaxix");
        CommonLayoutEntity layoutEntity = IncidentDataManager.getInstance().getCommonLayout(incidentReport.EntityId);
        HeatMapLayoutDetailEntity heatMapLayoutDetailEntity = IncidentDataManager.getInstance().getHeatMapLayoutDetail(15L);
        ArrayList incidentLayoutDetailsEntities = null;
        if (layoutEntity != null) {
            // A configured axis equal to "null" in any case counts as absent, and the pin position
            // stored on the common layout is used instead.
            if (Xaxis != null && !Xaxis.equalsIgnoreCase("null") && Yaxis != null && !Yaxis.equalsIgnoreCase("null")) {
                incidentLayoutDetailsEntities = IncidentDataManager.getInstance().buildLayoutEntities(incidentReport, Xaxis, Yaxis, layoutEntity.LayoutFileID, layoutEntity.LayoutFileUID);
            } else {
                incidentLayoutDetailsEntities = IncidentDataManager.getInstance().buildLayoutEntities(incidentReport, layoutEntity.PinX, layoutEntity.PinY, layoutEntity.LayoutFileID, layoutEntity.LayoutFileUID);
            }
        } else if (heatMapLayoutDetailEntity != null) {
            incidentLayoutDetailsEntities = IncidentDataManager.getInstance().buildLayoutEntities(incidentReport, Xaxis,
                    Yaxis, heatMapLayoutDetailEntity.LayoutFileID, heatMapLayoutDetailEntity.LayoutFileUID);
        }

        // Layout details are kept only when the premises answer is 1000. Any other answer drops
        // them and deletes the stored layout rows for this entity. CompanyPremisesYN must be
        // non-null here, because longValue() is called on it.
        if (incidentLayoutDetailsEntities != null) {
            if (incidentReport.CompanyPremisesYN.longValue() == 1000L) {
                incidentReport.incidentLayoutDetailsEntities = incidentLayoutDetailsEntities;
            } else {
                incidentReport.incidentLayoutDetailsEntities = null;

                if (IncidentDataManager.getInstance().getCommonLayout(incidentReport.EntityId) != null) {
                    String qry = CommonLayoutEntity.clearSQLStatementForIMSLayoutDetailsByEntityId();
                    DatabaseManager.getInstance().execSqlWithArgs(qry, new String[]{String.valueOf(incidentReport.EntityId)});
                }
            }
        }
        incidentReport.CanView = computeCanView(incidentReport);
    }

    /**
     * The host activity must be an AppCompatActivity with a support action bar. The title text is
     * kept hidden in both branches.
     */
    private void showHeaderIcons() {
        dialog = ((AppCompatActivity) getActivity()).getSupportActionBar();
        View customTitleView = View.inflate(getActivity(), LayoutIds.customTitleView, null);
        dialog.setCustomView(customTitleView);
        dialog.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        dialog.setCustomView(customTitleView, layoutParams);
        TextView textView = (TextView) customTitleView.findViewById(ResourceIds.resourceId2131363304);
        textView.setTypeface(regularType);
        injuryIcon = (ImageView) customTitleView.findViewById(ResourceIds.resourceId2131362585);
        environmentIcon = (ImageView) customTitleView.findViewById(ResourceIds.resourceId2131362370);
        propertyIcon = (ImageView) customTitleView.findViewById(ResourceIds.resourceId2131362914);
        propertyImage = (ImageView) customTitleView.findViewById(ResourceIds.resourceId2131363324);
        savedIcon = (ImageView) customTitleView.findViewById(ResourceIds.resourceId2131362439);
        // In this branch, an icon is shown only for incident types set on the report, and always
        // in its highlighted form.
        if (employeeFlag) {
            textView.setText(incidentReport.IncidentID);
            textView.setVisibility(View.GONE);
            if (incidentReport.Vehicle) {
                propertyImage.setImageResource(DrawableRes.vehicleSelected);
                propertyImage.setColorFilter(Color.parseColor("#0875E1"));
                propertyImage.setVisibility(View.VISIBLE);
            } else {
                propertyImage.setVisibility(View.GONE);
            }

            if (incidentReport.Property) {
                propertyIcon.setImageResource(DrawableRes.propertySelected);
                propertyIcon.setColorFilter(Color.parseColor("#0875E1"));
                propertyIcon.setVisibility(View.VISIBLE);
            } else {
                propertyIcon.setVisibility(View.GONE);
            }

            if (incidentReport.Environment) {
                environmentIcon.setImageResource(DrawableRes.environmentSelected);
                environmentIcon.setColorFilter(Color.parseColor("#0875E1"));
                environmentIcon.setVisibility(View.VISIBLE);
            } else {
                environmentIcon.setVisibility(View.GONE);
            }

            if (incidentReport.Injury) {
                injuryIcon.setVisibility(View.VISIBLE);
                injuryIcon.setImageResource(DrawableRes.injury);
            } else {
                injuryIcon.setVisibility(View.GONE);
                savedIcon.setVisibility(View.VISIBLE);
                if (incidentReport.Saved) {
                    savedIcon.setImageResource(DrawableRes.incident);
                } else {
                    savedIcon.setImageResource(DrawableRes.incident);
                }
            }
        } else {
            textView.setVisibility(View.GONE);
            if (incidentReport.Vehicle) {
                propertyImage.setVisibility(View.VISIBLE);
                if (hasVehiclePhoto) {
                    propertyImage.setImageResource(DrawableRes.vehicleSelected);
                    propertyImage.setColorFilter(Color.parseColor("#0875E1"));

                } else {
                    propertyImage.setImageResource(DrawableRes.vehicleUnselected);

                }

            } else {
                propertyImage.setVisibility(View.GONE);
            }

            if (incidentReport.Property) {
                if (hasSignature) {
                    propertyIcon.setImageResource(DrawableRes.propertySelected);
                    propertyIcon.setColorFilter(Color.parseColor("#0875E1"));
                } else {
                    propertyIcon.setImageResource(DrawableRes.propertyUnselected);
                }
                propertyIcon.setVisibility(View.VISIBLE);
            } else {
                propertyIcon.setVisibility(View.GONE);
            }

            if (incidentReport.Environment) {
                if (environmentFlag) {
                    environmentIcon.setImageResource(DrawableRes.environmentSelected);
                    environmentIcon.setColorFilter(Color.parseColor("#0875E1"));
                } else {
                    environmentIcon.setImageResource(DrawableRes.environmentUnselected);
                }
                environmentIcon.setVisibility(View.VISIBLE);
            } else {
                environmentIcon.setVisibility(View.GONE);
            }

            if (incidentReport.Injury) {
                injuryIcon.setVisibility(View.VISIBLE);
                injuryIcon.setImageResource(DrawableRes.injury);
            } else {
                injuryIcon.setVisibility(View.GONE);
                savedIcon.setVisibility(View.VISIBLE);
                if (incidentReport.Saved) {
                    savedIcon.setImageResource(DrawableRes.incident);
                } else {
                    savedIcon.setImageResource(DrawableRes.incident);
                }
            }
            if (hasInjuryPhoto) {
                textView.setText(incidentReport.IncidentID);
                textView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Must run before saveFormValues, which copies the significance control into
     * incidentReport.SignificanceID; after that copy the two IDs always match and this method
     * returns without touching any action item. It only acts on saved reports.
     */
    private void resetActionItemsApproval() {
        if (AppUtils.isTrue(incidentReport.Saved)) {
            Long newSignificanceId = this.significanceControl.getLongValue();
            ArrayList actionItems = IncidentDataManager.getInstance().getCalendarActionItemsBySourceUid(incidentReport.EntityId);
            SignificanceLevelsLookupEntity oldSignificance = IncidentDataManager.getInstance().getSignificanceLevel(incidentReport.SignificanceID);
            boolean oldApprovalRequired = oldSignificance != null ? AppUtils.isTrue(oldSignificance.ApprovalRequiredYN) : false;
            SignificanceLevelsLookupEntity newSignificance = IncidentDataManager.getInstance().getSignificanceLevel(this.significanceControl.getLongValue());
            boolean newApprovalRequired = newSignificance != null ? AppUtils.isTrue(newSignificance.ApprovalRequiredYN) : false;
            // Nothing is reset when the significance is unchanged, or when the old and new levels
            // agree on whether approval is required. A level that cannot be found counts as not
            // requiring approval.
            if (AppUtils.objectsEqual(incidentReport.SignificanceID, newSignificanceId)
                    || AppUtils.objectsEqual(oldApprovalRequired, newApprovalRequired)) {
                return;
            }

            ArrayList<CalendarActionItemEntity> rawSetRootCauseVerifier = new ArrayList<>();
            // Only action items with ActionTypeId 1001 are reset. Their completion, verification
            // and approval data are cleared, status goes to 1003 and approval status to 1000, and
            // they are written back together in one insertAll.
            for (CalendarActionItemEntity actionItem : (ArrayList<CalendarActionItemEntity>) actionItems) {
                if (AppUtils.objectsEqual(actionItem.ActionTypeId, 1001L)) {
                    actionItem.isApprovalRequired = newApprovalRequired;
                    actionItem.CompletedBy = 0l;
                    actionItem.CompletedName = "";
                    actionItem.CompletedDate = null;
                    actionItem.ActionItemStatusId = 1003l;
                    actionItem.ActionTaken = "";
                    actionItem.VerificationPerformedId = 0l;
                    actionItem.VerificationDate = null;
                    actionItem.Comments = "";
                    actionItem.VerificationRequiredYN = false;
                    actionItem.ApprovalStatusId = 1000L;
                    actionItem.ApprovalComments = "";
                    actionItem.ApprovalDate = null;
                    rawSetRootCauseVerifier.add(actionItem);
                }
            }

            DatabaseManager.getInstance().insertAll(rawSetRootCauseVerifier);
        }
    }

    /**
     * Defaults to true. Only an injury-only report with at least one employee can change the
     * result, and that case also clears attachmentList.
     */
    private boolean computeCanView(IncidentReportEntity incidentReport) {
        Boolean canView = Boolean.TRUE;
        Boolean hasIncidentReadAllPermission = SecurityProvider.getInstance().hasPermission(151128l, 15l, 156000l);
        Boolean hasInjuryReadAllPermission = SecurityProvider.getInstance().hasPermission(260l, 15l, 156000l);
        if (isInjuryOnlyReport(incidentReport)){
            if (incidentReport.employeesInvolved != null && incidentReport.employeesInvolved.size() > 0) {
                attachmentList.clear();
                // With exactly one employee, that employee's injury flags decide, and only if the
                // employee has injuries. With several employees, resolveInjuryChoice decides.
                if (incidentReport.employeesInvolved.size()==1) {
                    for (IncidentEmployeeInvolvedEntity employees : this.incidentReport.employeesInvolved) {
                        if (employees.injuryEntities != null && !employees.injuryEntities.isEmpty()) {
                            canView = pickByInjuryFlags(employees.injuryEntities, hasIncidentReadAllPermission, hasInjuryReadAllPermission);
                        }
                    }
                } else {
                    canView = resolveInjuryChoice(incidentReport.employeesInvolved, hasIncidentReadAllPermission, hasInjuryReadAllPermission);
                }
            }
        }
        return canView;
    }

    /**
     * The section is shown only when both the module setting and the security permission allow it.
     * A missing ConfidentialIncidentYN is shown as 1001. Nothing happens if the section or either
     * control is absent.
     */
    private void updateConfidentialSection(IncidentReportEntity incidentReport, Long isConfidentialYn, Boolean loadCurrentUser) {
        boolean isConfidentialEnabledInSettings = ModuleSyncManager.getInstance().getBooleanSetting("EnableConfidentialIncidentFeature", 15L, false);
        boolean isConfidentialEnabledInSecurity = SecurityProvider.getInstance().hasPermission(156555l, 15l, 156554L);
        Section section = graphicOverlay.getSection("SECTION_CONFIDENTIAL_INCIDENT");
        Control isConfidentialIncidentControl = graphicOverlay.getControl("IS_INCIDENT_CONFIDENTIAL");
        Control authorisedTeamControl = graphicOverlay.getControl("AUTHORISED_TEAM");
        if (section != null && isConfidentialIncidentControl != null && authorisedTeamControl != null) {
            if (isConfidentialEnabledInSettings && isConfidentialEnabledInSecurity) {
                section.hidden = "NO";
                isConfidentialIncidentControl.setHidden(false);
                hasModulePermission(isConfidentialIncidentControl, incidentReport.ConfidentialIncidentYN != null ? incidentReport.ConfidentialIncidentYN : 1001L);
                // The authorised team is shown only for answer 1000. loadCurrentUser must be
                // non-null because it is unboxed; true fills the control with the current user,
                // false loads the stored team.
                if (isConfidentialYn != null && isConfidentialYn.longValue() == 1000L) {
                    authorisedTeamControl.setHidden(false);
                    if (loadCurrentUser) {
                        populateCurrentUserValue(incidentReport, authorisedTeamControl);
                    } else {
                        loadAuthorisedTeam(incidentReport, authorisedTeamControl);
                    }
                } else {
                    // Hiding the team also drops its values from the control and the report, so a
                    // later save stores an empty team.
                    authorisedTeamControl.setHidden(true);
                    authorisedTeamControl.setValuesList(null);
                    if (this.incidentReport.authorisedTeam != null) {
                        this.incidentReport.authorisedTeam = null;
                    }
                }

            } else {
                section.hidden = "YES";
                isConfidentialIncidentControl.setHidden(true);
                authorisedTeamControl.setHidden(true);
            }
            graphicOverlay.refreshLayout();
            graphicOverlay.getCameraSource(authorisedTeamControl.getId());
            graphicOverlay.getCameraSource(isConfidentialIncidentControl.getId());
        }
    }

    /**
     * The option ID and value are both the lookup Id as text. An empty or missing lookup list
     * leaves the control's existing options in place.
     */
    private void loadContractorOptions(Control contractorLookupControl) {
        ArrayList<IMSEmployeeContractorLookupEntity> values = IncidentDataManager.getInstance().getAllContractorLookups();
        if (values != null && values.size() > 0 && contractorLookupControl != null) {
            ArrayList<Option> optionsList = new ArrayList<Option>();
            for (int i = 0; i < values.size(); i++) {
                Option ontionValue = new Option();
                ontionValue.title = values.get(i).Description;
                ontionValue.subtitle = values.get(i).Hierarchy;
                ontionValue.id = String.valueOf(values.get(i).Id);
                ontionValue.value = values.get(i).Id.toString();
                optionsList.add(ontionValue);
            }
            contractorLookupControl.setOptions(optionsList);
            graphicOverlay.getCameraSource(contractorLookupControl.getId());
        }
    }

    /**
     * A visible premises control with no answer, or 0, gets 1000 first.
     */
    private void setDefaultEmployerPremises() {
        Control employersPremisesControl = graphicOverlay.getControl("INCIDENT_OCCURRED_EMPLOYER_PERMISES");
        if (incidentReport != null && employersPremisesControl != null && !employersPremisesControl.getHidden()) {
            if (incidentReport.CompanyPremisesYN == null || incidentReport.CompanyPremisesYN == 0) {
                incidentReport.CompanyPremisesYN = 1000L;
            }
        }
        // For a report that is not saved and has no pending edits, the module setting decides
        // between 1000 and 1001. This overrides the step above.
        if ((incidentReport == null || !incidentReport.Saved) && !hasUnsavedChanges) {
            boolean defaultCompanyPremisesYN = ModuleSyncManager.getInstance().getBooleanSetting("WRIMSEmployersPremisesYN", 15L, false);
            if (defaultCompanyPremisesYN) {
                getCameraPreview("INCIDENT_OCCURRED_EMPLOYER_PERMISES", AppUtils.longToString(1000L));
                incidentReport.CompanyPremisesYN = 1000L;
            } else {
                getCameraPreview("INCIDENT_OCCURRED_EMPLOYER_PERMISES", AppUtils.longToString(1001L));
                incidentReport.CompanyPremisesYN = 1001L;
            }
        }
        graphicOverlay.refreshLayout();
        graphicOverlay.getCameraSource("INCIDENT_OCCURRED_EMPLOYER_PERMISES");
    }

    /**
     * The filter query is built before the null checks. Results are made distinct so each team
     * appears only once.
     */
    private void setAuthorisedTeamFilter(IncidentReportEntity incidentReport) {
        Control authorisedTeamControl = graphicOverlay.getControl("AUTHORISED_TEAM");
        String filterQuery = IncidentDataManager.getInstance().buildIncidentTypeFilter(incidentReport);
        if (authorisedTeamControl != null && incidentReport != null) {
            authorisedTeamControl.getSource().filter = filterQuery;
            authorisedTeamControl.getSource().distinct = true;
            getFormContentDaoStatic(authorisedTeamControl.getId(), incidentReport.authorisedTeam);
            graphicOverlay.getCameraSource(authorisedTeamControl.getId());
        }
    }

    /**
     * Both summary headings get the same label, and a heading missing from the form is skipped.
     */
    private void setNoRecordsLabels() {
        Control employeeTextHeader = graphicOverlay.getControl("summary_text_heading_employee");
        String noRecordsMsg = LabelManager.getInstance().getLabel("lblNoRecords", 9);
        if (employeeTextHeader != null) {
            employeeTextHeader.setValue("NO_RECORDS_STRING", noRecordsMsg);
        }
        Control witnessTextHeader = graphicOverlay.getControl("summary_text_heading_witness");
        if (witnessTextHeader != null) {
            witnessTextHeader.setValue("NO_RECORDS_STRING", noRecordsMsg);
        }
    }

    /**
     * Required only when the setting list contains module "15". The "mapPinId" control must exist
     * in the form.
     */
    private void updateMapPinRequired() {
        boolean isMapPinRequired = ModuleSyncManager.getInstance().settingContains("HeatMAPMandatoryModules", String.valueOf(15), 0L, false);
        Control mapPinIdControl = graphicOverlay.getControl("mapPinId");
        if (isMapPinRequired) {
            mapPinIdControl.setRequired(true);
        } else {
            mapPinIdControl.setRequired(false);
        }
        graphicOverlay.refreshLayout();
        graphicOverlay.getCameraSource("");
    }

    /**
     * Required when any incident type flagged on the report has its own setting on. For example,
     * Injury with its setting off plus Vehicle with its setting on makes the question required.
     */
    private void updateContractorRequired(IncidentReportEntity datObj) {
        Control contractorPaitryingControl = graphicOverlay.getControl("IS_CONTRACTOR_INVOLVED");
        boolean contractorRequiredInjury = ModuleSyncManager.getInstance().getBooleanSetting("ContractorInvolvedMandatoryYNInjury", 15L, false);
        boolean contractorRequiredProperty = ModuleSyncManager.getInstance().getBooleanSetting("ContractorInvolvedMandatoryYNPD", 15L, false);
        boolean contractorRequiredVehicle = ModuleSyncManager.getInstance().getBooleanSetting("ContractorInvolvedMandatoryYNVH", 15L, false);
        boolean contractorRequiredEnvironment = ModuleSyncManager.getInstance().getBooleanSetting("ContractorInvolvedMandatoryYNENV", 15L, false);

        if (contractorPaitryingControl != null && datObj != null) {
            boolean isRequired = false;
            isRequired = (!datObj.Injury) ? false : contractorRequiredInjury;
            isRequired |= (!datObj.Property) ? false : contractorRequiredProperty;
            isRequired |= (!datObj.Vehicle) ? false : contractorRequiredVehicle;
            isRequired |= (!datObj.Environment) ? false : contractorRequiredEnvironment;
            contractorPaitryingControl.setRequired(isRequired ? true : false);
        }
        // Refreshed even when datObj is null; in that case the required flag is left as it was.
        if (contractorPaitryingControl != null) {
            graphicOverlay.getCameraSource(contractorPaitryingControl.getId());
        }
    }

    /**
     * The setting names the address as non-mandatory, and it defaults to true. So the four fields
     * are required only when the setting is explicitly false. Postal code and county are never
     * changed here.
     */
    private void updateAddressRequired() {
        boolean isRequiredAddressData = ModuleSyncManager.getInstance().getBooleanSetting("AddressOutsidePremisesNonMandatoryYN", 15L, true);
        if (!isRequiredAddressData) {
            cityControl.setRequired(true);
            incidentAddressControl.setRequired(true);
            countryControl.setRequired(true);
            premisesStateControl.setRequired(true);
        } else {
            cityControl.setRequired(false);
            incidentAddressControl.setRequired(false);
            premisesStateControl.setRequired(false);
            countryControl.setRequired(false);
        }
        graphicOverlay.refreshLayout();
    }

}
