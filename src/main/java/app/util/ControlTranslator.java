/*
 * Gives display text to form sections, controls, their choice options and menu items by looking up
 * label keys in LabelManager, each key paired with a module number. translateSections passes each
 * section and its control list on. translateControls handles every control plus one level of
 * nested views. Both funnel into translateControl, whose switch on translatableId picks the key
 * and module and, for choice controls, also titles each option by its own id. translateMenu
 * instead goes through applyMenuTitle, which styles and sets titles only on items the menu
 * actually holds. Everything is changed in place, and ids without a case are logged and keep their
 * titles.
 */
package app.util;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.Option;
import com.quarivo.mobilepro.model.Section;

import app.core.AppContextHolder;
import app.core.LabelManager;
import app.core.ModuleSyncManager;
import app.incident2.IncidentDataManager;
import app.res2.ResourceIds;

import java.util.ArrayList;

/**
 * Every member is static and the class is abstract, so it is never created with new; callers reach
 * the methods through the class name, and the nested interface is a static member type.
 */
public abstract class ControlTranslator {

    /**
     * Sets one menu item's title from a label lookup. The item is found by resource id and the
     * label is fetched with the given key and module. The text is then wrapped in a
     * SpannableString that carries a StyledTypefaceSpan, so the title draws in a font read from
     * the app assets. Two early exits leave the item exactly as it was: the menu holds no item
     * with that id, or the lookup returns null. A new Typeface is built from the asset file for
     * each item that does get a label.
     */
    private static void applyMenuTitle(Menu menu, int id, String key, int module){
        // findItem returns null when this menu holds no item with the id. That lets translateMenu
        // pass every known id to any screen's menu and have the absent ones skipped instead of
        // failing.
        MenuItem menuItem = menu.findItem(id);
        if(menuItem != null){
            String menuTitle = LabelManager.getInstance().getLabel(key, module);
            // A null label never reaches the SpannableString constructor below; in that case the
            // item keeps the title its menu resource defined.
            if(menuTitle != null){
                // The font path is relative to the assets root and is read through the context
                // held by AppContextHolder, so that holder must have a context before any menu is
                // translated. createFromAsset throws a RuntimeException when the font cannot be
                // loaded, and that exception leaves translateMenu at the first item that has a
                // label.
                Typeface myTypeface = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");
                StyledTypefaceSpan tr = new StyledTypefaceSpan("",myTypeface);
                SpannableString mNewTitle = new SpannableString(menuTitle);
                // The span runs from index 0 to the text length, so every character is covered: a
                // title of 8 characters gets the span over [0, 8). Passing 0 as the flags argument
                // sets none of the Spanned SPAN_ flag bits.
                mNewTitle.setSpan(tr, 0, mNewTitle.length(), 0);
                // The SpannableString goes in as the CharSequence title, so the span stays
                // attached to the text the menu receives rather than being flattened to a plain
                // String.
                menuItem.setTitle(mNewTitle);
            }

        }
    }

    /**
     * Contract that translateControl works against. Both Control and Section objects are passed to
     * translateControl, so both types must satisfy it. translatableId supplies the switch key,
     * setTranslatedTitle receives the looked-up text, and getOptions supplies the choice options
     * that some branches retitle.
     */
    public static interface Translatable {
        /**
         * Receives the result of LabelManager.getLabel unchanged, or a string built from several
         * such results. translateControl never checks that result for null before passing it here.
         */
        void setTranslatedTitle(String title);
        /**
         * Returned as a raw list. The choice branches cast it to ArrayList<Option> without a
         * check, so an element of another type fails with ClassCastException only when a loop
         * reaches it. Most branches iterate it directly and need a non-null list; only
         * VERIFICATION_STATUS, EMPLOYEE_PRESENT and SAFETY_CONCERN test for null first.
         */
        ArrayList getOptions();
        /**
         * The key translateControl switches on. Java string switches compare with equals, so
         * matching is exact and case-sensitive: "EMPLOYEES" and "Employees" reach different
         * branches, and a null id throws NullPointerException before any branch runs.
         */
        String translatableId();
    }


    /**
     * Translates a list of controls in place and returns the very list it was given, so callers
     * may use the result or ignore it. Each element is cast to Control. Every control is
     * translated before its views, and views are visited one level deep only, so views nested
     * inside a view keep their titles. A null list fails at the loop, and a null element fails
     * inside translateControl when its id is read.
     */
    public static ArrayList translateControls(ArrayList controls, int module){
        for(Control control : (ArrayList<Control>) controls){
            translateControl(control, module);
            // The null test lets controls without nested views pass straight through. A control
            // with 2 views costs 3 translateControl calls in all: one for itself and one per view,
            // each with the same module.
            if(control.views != null && control.views.size() > 0){
                for(Control viewControl : control.views){
                    translateControl(viewControl, module);
                }
            }
        }
        // The returned object is the argument itself; no copy is made, so the caller's list
        // already holds the translated controls.
        return controls;
    }

    /**
     * Retitles a fixed set of menu items, one applyMenuTitle call per id field. A screen's menu
     * may hold any subset of these ids; the missing ones are skipped by applyMenuTitle. Each call
     * pairs a key with a module, so changing a key without its module, or the reverse, can change
     * which text appears.
     */
    public static void translateMenu(Menu menu) {
        applyMenuTitle(menu, ResourceIds.menu_logout, "lblLogOff", 9);
        applyMenuTitle(menu, ResourceIds.menu_change_location, "lblChangeLocation", 9);
        applyMenuTitle(menu, ResourceIds.menu_settings, "lblSettings", 9);
        applyMenuTitle(menu, ResourceIds.menu_delegate, "lblObservePerson", 21);
        applyMenuTitle(menu, ResourceIds.menu_observe, "lblObserveGroup", 21);
        // This id and menu_wellness_filter, menu_program_filter, menu_nonexceptions and
        // menu_questionnaire_filter all resolve through one key and module. Editing that single
        // label changes the filter item text on every menu that carries any of these five ids.
        applyMenuTitle(menu, ResourceIds.menu_filter, "lblFilterList", 9);
        applyMenuTitle(menu, ResourceIds.menu_wellness_filter, "lblFilterList", 9);
        applyMenuTitle(menu, ResourceIds.menu_program_filter, "lblFilterList", 9);
        applyMenuTitle(menu, ResourceIds.menu_nonexceptions, "lblFilterList", 9);
        applyMenuTitle(menu, ResourceIds.menu_AddNotException, "lblAddNonException", 27);
        applyMenuTitle(menu, ResourceIds.menu_questionnaire_filter, "lblFilterList", 9);
        // Findings items appear under two ids, menu_response_finding here and menu_Findings below,
        // both looked up with the same key and module 11. Likewise menu_questionnaire_actionitems
        // and menu_ActionItems share one action-item lookup with module 6.
        applyMenuTitle(menu, ResourceIds.menu_response_finding, "lblManageFindings", 11);
        applyMenuTitle(menu, ResourceIds.menu_questionnaire_actionitems, "lblManageActionItems", 6);
        applyMenuTitle(menu, ResourceIds.menu_questionnaire_audits, "lblManageAudits", 11);
        applyMenuTitle(menu, ResourceIds.menu_Findings, "lblManageFindings", 11);
        applyMenuTitle(menu, ResourceIds.menu_ActionItems, "lblManageActionItems", 6);
       }

    /**
     * Sets the title of one control or section, and for choice controls of its options, by
     * matching translatableId against the cases below. Each case picks a label key and a module. A
     * fixed number gives the same text whatever screen calls it; the caller's module can give
     * different text per module for one id. Options are matched by their own id, and most Yes/No
     * labels come from module 9. An id with no case reaches default. Java rejects duplicate case
     * labels at compile time, so look for an existing case before adding an id.
     */
    private static void translateControl(Translatable control, int module) {
        // One LabelManager instance is fetched per call and shared by the branches below; a few
        // option loops call getInstance again instead of using this local.
        LabelManager labelManager = LabelManager.getInstance();
        // The switch compares with String.equals after a hash check. The id must therefore be
        // non-null and spelled exactly as the case label, letter case included.
        switch (control.translatableId()) {

            // The title uses the caller's module, while the four option labels come from module 9
            // whatever the caller. Unlike most branches, each option is tested, and a null option
            // or null id is skipped while the loop goes on. Options [STATUS_OPTION_1, null,
            // STATUS_OPTION_4] get the lblOpen text, nothing, and the lblOverdue text. The list
            // itself is not null-checked, so getOptions must return a list here.
            case "STATUS"://ACTION ITEM STATUS
            control.setTranslatedTitle(labelManager.getLabel("lblActionItemStatus", module));
                for(Option option : (ArrayList<Option>) control.getOptions()){
                    if (option != null && option.id != null) {
                        switch (option.id) {
                            case "STATUS_OPTION_1":
                                option.setTranslatedTitle(labelManager.getLabel("lblOpen", 9));
                                break;
                            case "STATUS_OPTION_2":
                                option.setTranslatedTitle(labelManager.getLabel("lblClosed", 9));
                                break;
                            case "STATUS_OPTION_3":
                                option.setTranslatedTitle(labelManager.getLabel("lblComplete", 9));
                                break;
                            case "STATUS_OPTION_4":
                                option.setTranslatedTitle(labelManager.getLabel("lblOverdue", 9));
                                break;
                        }
                    }
                }
                break;

            // The option list may be null here and is then skipped, but each option's id must be
            // non-null. STATUS_OPTION_3 maps to the lblReject text from module 6 in this branch.
            // It maps to lblComplete in STATUS and ACTION_ITEM_STATUS, and to lblOverdue in
            // FINDING_STATUS. An option id's text therefore depends on which control it sits
            // under, and mappings cannot be copied between branches unchanged.
            case "VERIFICATION_STATUS"://Verification Status
                control.setTranslatedTitle(labelManager.getLabel("lblVerificationStatus", module));
                if(control.getOptions() != null){
                    for(Option option : (ArrayList<Option>) control.getOptions()) {
                        switch (option.id) {
                            case "STATUS_OPTION_1":
                                option.setTranslatedTitle(labelManager.getLabel("lblOpen", 9));
                                break;
                            case "STATUS_OPTION_2":
                                option.setTranslatedTitle(labelManager.getLabel("lblClosed", 9));
                                break;
                            case "STATUS_OPTION_3":
                                option.setTranslatedTitle(labelManager.getLabel("lblReject", 6));
                                break;
                        }
                    }
                }
                break;
            // Only the title is set; any options this control carries keep whatever titles they
            // already had.
            case "AUDIT_TYPE"://Audit Type
                control.setTranslatedTitle(labelManager.getLabel("lblAuditType", module));
                break;
            // The title lookup always uses module 11, even when called for another module, while
            // the answer options use module 9. Every option must have a non-null id, because a
            // switch on a null String throws NullPointerException.
            case "QUESTIONNAIRE_AUTO_CLOSE_AUDITYN"://Questionnaire Auto Close Audit?
                control.setTranslatedTitle(labelManager.getLabel("lblQuestionnaireAutoCloseAudit", 11));
                for(Option option : (ArrayList<Option>) control.getOptions()){
                    switch (option.id){
                        case "QUESTIONNAIRE_AUTO_CLOSE_AUDITYN_1":
                            option.setTranslatedTitle(LabelManager.getInstance().getLabel("lblYes", 9));
                            break;
                        case "QUESTIONNAIRE_AUTO_CLOSE_AUDITYN_2":
                            option.setTranslatedTitle(LabelManager.getInstance().getLabel("lblNo", 9));
                            break;
                    }
                }
                break;
            // The id starts in lowercase and must match as written. Its two option ids use a
            // TRACK_ACTIONITEM prefix that differs from the control id, so options are matched by
            // their own naming, not by the control id.
            case "chkTrackactionitemforeachassignedownerindividually"://Track action item for each assigned owner individually?
                control.setTranslatedTitle(labelManager.getLabel("lblTrackactionitemforeachassignedownerindividually", 6));
                for(Option option : (ArrayList<Option>) control.getOptions()){
                    switch (option.id){
                        case "TRACK_ACTIONITEM_OPTION_1":
                            option.setTranslatedTitle(LabelManager.getInstance().getLabel("lblYes", 9));
                            break;
                        case "TRACK_ACTIONITEM_OPTION_2":
                            option.setTranslatedTitle(LabelManager.getInstance().getLabel("lblNo", 9));
                            break;
                    }
                }
                break;
            // The title comes from module 11 whatever the caller. Only the two listed option ids
            // are retitled; a third option under this control would keep its existing text.
            case "SWITCH_ON_QUESTIONNAIRE_LOCK"://Lock questionnaire response based on program status?
                control.setTranslatedTitle(labelManager.getLabel("lblLockQuestionnaireResponsebasedonProgramStatus", 11));
                for(Option option : (ArrayList<Option>) control.getOptions()){
                    switch (option.id){
                        case "SWITCH_ON_QUESTIONNAIRE_LOCK_OPTION_1":
                            option.setTranslatedTitle(LabelManager.getInstance().getLabel("lblYes", 9));
                            break;
                        case "SWITCH_ON_QUESTIONNAIRE_LOCK_OPTION_2":
                            option.setTranslatedTitle(LabelManager.getInstance().getLabel("lblNo", 9));
                            break;
                    }
                }
                break;

            // Same Yes/No shape as SWITCH_ON_QUESTIONNAIRE_LOCK, but the option ids carry this
            // control's own prefix. Copying the option cases from that branch would match nothing
            // here.
            case "SWITCH_ON_AUDIT_LOCK"://lock Entire audit program based on program status?
                control.setTranslatedTitle(labelManager.getLabel("lblLockentireAuditProgrambasedonProgramStatus", 11));
                for(Option option : (ArrayList<Option>) control.getOptions()){
                    switch (option.id){
                        case "SWITCH_ON_AUDIT_LOCK_OPTION_1":
                            option.setTranslatedTitle(LabelManager.getInstance().getLabel("lblYes", 9));
                            break;
                        case "SWITCH_ON_AUDIT_LOCK_OPTION_2":
                            option.setTranslatedTitle(LabelManager.getInstance().getLabel("lblNo", 9));
                            break;
                    }
                }
                break;

            // SECTION_QUESTIONS reads a different key, lblQuestion, so a question control and a
            // question section can show different text even in one module.
            case "QUESTION"://Question
                control.setTranslatedTitle(labelManager.getLabel("lblQuestionID", module));
                break;
            // WORK_AREA, WORK_AREAS and txtWorkArea all read the same key from module 21, so the
            // three ids always show the same text regardless of the calling module.
            case "WORK_AREA"://Work Area
                control.setTranslatedTitle(labelManager.getLabel("lblWorkArea", 21));
                break;
            // Same four option mappings as STATUS, but without its per-option null guard, and the
            // title always comes from module 6 rather than from the caller.
            case "ACTION_ITEM_STATUS":
                control.setTranslatedTitle(labelManager.getLabel("lblActionItemStatus", 6));
                for(Option option : (ArrayList<Option>) control.getOptions()){
                    switch (option.id){
                        case "STATUS_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblOpen", 9));
                            break;
                        case "STATUS_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblClosed", 9));
                            break;
                        case "STATUS_OPTION_3":
                            option.setTranslatedTitle(labelManager.getLabel("lblComplete", 9));
                            break;
                        case "STATUS_OPTION_4":
                            option.setTranslatedTitle(labelManager.getLabel("lblOverdue", 9));
                            break;
                    }
                }
                break;

            // ACTION_ITEM_PRIORITY uses the caller's module while ddlActionItemPriority reads the
            // same key from module 6. Called with module 15, the two ids can therefore show
            // different text.
            case "ACTION_ITEM_PRIORITY": //Priority
                control.setTranslatedTitle(labelManager.getLabel("lblActionItemPriority", module));
                break;
            // ACTION_ITEM_DUE_DATE and ACTION_DUE_DATE both read the due-date key in the caller's
            // module; dtActionItemDueDate reads it from module 6.
            case "ACTION_ITEM_DUE_DATE":
                control.setTranslatedTitle(labelManager.getLabel("lblActionItemDueDate", module));
                break;
            // Either branch performs the lookup with module 6, so this id shows the same text for
            // every caller. NAME, ACTION_NAME and txtActionItemTitle use that same lookup.
            case "ACTION_ITEM_TITLE":
                if (module == 15) {
                    control.setTranslatedTitle(labelManager.getLabel("lblActionItemTitle", 6));
                } else {
                    control.setTranslatedTitle(labelManager.getLabel("lblActionItemTitle", 6));
                }
                break;
            // DESCRIPTION reads this same key with the caller's module, while
            // txtActionItemDescription fixes module 6.
            case "ACTION_ITEM_DESCRIPTION":
                control.setTranslatedTitle(labelManager.getLabel("lblActionItemDescription", module));
                break;

            // Notes text is read from module 46 for this id but from the caller's module for
            // NOTES_WITNESS, so the two ids can differ on one screen.
            case "NOTES_ID":
                control.setTranslatedTitle(labelManager.getLabel("lblNotes", 46));
                break;

            // Every ddl id from here through ddlOnSiteWhen reads from module 6 regardless of the
            // calling module, so these dropdown titles stay the same across screens.
            case "ddlMgtReviewRole":
                control.setTranslatedTitle(labelManager.getLabel("lblMgtReviewRole", 6));
                break;
            case "ddlCounterMeasure":
                control.setTranslatedTitle(labelManager.getLabel("lblCounterMeasure", 6));
                break;
            case "ddlRiskFactor":
                control.setTranslatedTitle(labelManager.getLabel("lblRiskFactor", 6));
                break;
            case "ddlRiskDescription":
                control.setTranslatedTitle(labelManager.getLabel("lblRiskDescription", 6));
                break;
            // Only the title is set here; unlike ACTION_ITEM_STATUS, this id leaves its options as
            // they are.
            case "ddlActionItemStatus":
                control.setTranslatedTitle(labelManager.getLabel("lblActionItemStatus", 6));
                break;
            case "ddlVerificationStatus":
                control.setTranslatedTitle(labelManager.getLabel("lblVerificationStatus", 6));
                break;
            case "ddlApprovalStatus":
                control.setTranslatedTitle(labelManager.getLabel("lblApprovalStatus", 6));
                break;
            case "ddlActionItemPriority":
                control.setTranslatedTitle(labelManager.getLabel("lblActionItemPriority", 6));
                break;
            // Uses the same option ids and labels as VERIFICATION_PERFORMED. The two differ only
            // in the title, which is fixed to module 6 here and follows the caller there.
            case "ddlVerificationPerformed":
                control.setTranslatedTitle(labelManager.getLabel("lblVerificationPerformed", 6));
                for (Option option : (ArrayList<Option>) control.getOptions()) {
                    switch (option.id) {
                        case "VERIFICATION_PERFORMED_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblOnsite", 6));
                            break;
                        case "VERIFICATION_PERFORMED_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblOffsite", 6));
                            break;
                    }
                }
                break;
            case "ddlResponse":
                control.setTranslatedTitle(labelManager.getLabel("lblResponse", 6));
                break;
            // Same key as ACTION_ITEM_TYPE, but fixed to module 6 here, whereas ACTION_ITEM_TYPE
            // follows the caller.
            case "ddlEHSCapaType":
                control.setTranslatedTitle(labelManager.getLabel("lblEHSCAPAType", 6));
                
                break;
            case "ddlEarlyManagementProcess":
                // Joins two labels with a slash: labels "A" and "B" give "A/B". String
                // concatenation writes "null" for a null operand, so a lookup that returns null
                // shows up literally in the title.
                control.setTranslatedTitle(labelManager.getLabel("lblEPM", 6) + "/" + labelManager.getLabel("lblEEM", 6));
                break;
            case "ddlOnSiteWhen":
                control.setTranslatedTitle(labelManager.getLabel("lblOnsiteWhen", 6));
                break;


            // PHONE_NUMBER follows the caller's module; VEHICLE_PHONE_NUMBER reads the same key
            // from module 15.
            case "PHONE_NUMBER":
                control.setTranslatedTitle(labelManager.getLabel("lblPhoneNumber", module));
                break;

            // A Section whose id is this string is titled by this case when translateSections
            // passes it in; sections and controls share this one switch.
            case "SECTION_INCIDENT_INFO":
                control.setTranslatedTitle(labelManager.getLabel("lblIncidentGeneralDetails", 15));
                break;

            case "EMPLOYER_NAME":
                control.setTranslatedTitle(labelManager.getLabel("lblEmployerName", module));
                break;

            // NAME_OF_CONTRACTOR follows the caller's module. CONTRACTOR_NAME, and CONTRACTOR when
            // called with module 15, read the same key from module 15.
            case "NAME_OF_CONTRACTOR":
                control.setTranslatedTitle(labelManager.getLabel("lblContractorName", module));
                break;

            case "ENV_CONTACT_INFO":
                control.setTranslatedTitle(labelManager.getLabel("lblContactInfo", 15));
                break;

            // ENV_INCIDENT_TYPE and ENV_INCIDENT_SUB_TYPE read the same key and module, so both
            // controls carry identical titles; PD_INCIDENT_TYPE and PD_INCIDENT_SUB_TYPE pair up
            // the same way.
            case "ENV_INCIDENT_TYPE":
                control.setTranslatedTitle(labelManager.getLabel("lblEnvironmentalIncidentType", 15));
                break;

            case "NAME_OF_SUB_CONTRACTOR":
                control.setTranslatedTitle(labelManager.getLabel("lblNameofSubContractor", module));
                break;

            case "SECTION_ENVIRONMENTAL_INCIDENT_DETAILS":
                control.setTranslatedTitle(labelManager.getLabel("lblEnvironmentalIncidentDetails", 15));
                break;

            case "ENV_VEHICLE_ID":
                control.setTranslatedTitle(labelManager.getLabel("lblVehicleID", 15));
                break;

            case "ENV_CARRIER_NAME":
                control.setTranslatedTitle(labelManager.getLabel("lblCarrierName", 15));
                break;

            // Five ids read lblOther from module 15: ENV_CAUSE_OTHERS, CAUSE_OF_INCIDENT_OTHERS,
            // OTHER_NATURE, OTHER_BODY_PARTS and OTHER_CONTRACTOR. NATURE_OTHERS,
            // BODY_PARTS_OTHERS, CAUSE_OTHERS and the OBSERVER_TYPE_OTHER option read it from the
            // caller's module. A label edit under module 15 reaches only the first group.
            case "ENV_CAUSE_OTHERS":
                control.setTranslatedTitle(labelManager.getLabel("lblOther", 15));
                break;

            case "ENV_SEVERITY":
                control.setTranslatedTitle(labelManager.getLabel("lblSeverity", 15));
                break;

            case "ENV_INCIDENT_SUB_TYPE":
                control.setTranslatedTitle(labelManager.getLabel("lblEnvironmentalIncidentType", 15));
                break;

            case "ENV_WHAT_OCCURED":
                control.setTranslatedTitle(labelManager.getLabel("lblEnvironmentalWhatOccured", 15));
                break;

            case "ENV_CAUSE_OF_INCIDENT":
                control.setTranslatedTitle(labelManager.getLabel("lblCauseofIncident", 15));
                break;

            case "ENV_WEATHER_CONDITIONS":
                control.setTranslatedTitle(labelManager.getLabel("lblWeatherconditions", 15));
                break;

            case "CAUSE_OF_INCIDENT_OTHERS":
                control.setTranslatedTitle(labelManager.getLabel("lblOther", 15));
                break;

            // ENV_HAZARD_CLASSIFICATION and HAZARD_CLASSIFICATION share this key and module.
            case "ENV_HAZARD_CLASSIFICATION":
                control.setTranslatedTitle(labelManager.getLabel("lblHazardClassification", 15));
                break;

            // CATEGORY follows the caller's module, so one control can carry different category
            // wording per module.
            case "CATEGORY":
                control.setTranslatedTitle(labelManager.getLabel("lblActionItemCategory", module));
                break;


            // The four EMPLOYEE_NAME_ part ids all read from the caller's module, so the same name
            // fields can be worded differently per module.
            case "EMPLOYEE_NAME_FIRST":
                control.setTranslatedTitle(labelManager.getLabel("lblEmployeeIndividualInvolvedFirst", module));
                break;

            case "EMPLOYEE_NAME_PREFIX":
                control.setTranslatedTitle(labelManager.getLabel("lblEmployeeIndividualInvolvedSuffix", module));
                break;

            case "EMPLOYEE_NAME_MI":
                control.setTranslatedTitle(labelManager.getLabel("lblEmployeeIndividualInvolvedMiddle", module));
                break;

            case "EMPLOYEE_NAME_LAST":
                control.setTranslatedTitle(labelManager.getLabel("lblEmployeeIndividualInvolvedLast", module));
                break;

            // Module 27 gets a different key from every other module. A call with 27 looks up
            // ("lblEmployeeWellnessSummary", 27); a call with 15 looks up
            // ("lblEmployeeIndividualsInvolved", 15). SECTION_EMPLOYEE_INVOLVED reads that second
            // key but always from module 15.
            case "SECTION_EMPLOYEE_DETAILS":
                if (module == 27) {
                    control.setTranslatedTitle(labelManager.getLabel("lblEmployeeWellnessSummary", module));
                }
                else {
                    control.setTranslatedTitle(labelManager.getLabel("lblEmployeeIndividualsInvolved", module));
                }
                break;

            case "SECTION_EMPLOYEE_AVAILABILITY":
                control.setTranslatedTitle(labelManager.getLabel("lblEmployeeAvailability", module));
                break;

            case "SECTION_EMPLOYEE_INVOLVED":
                control.setTranslatedTitle(labelManager.getLabel("lblEmployeeIndividualsInvolved", 15));
                break;

           case "WHY_EMPLOYEE_ABSENT":
                control.setTranslatedTitle(labelManager.getLabel("lblWhyEmployeeAbsent", module));
                break;
             
            case "EMPLOYEE_ABSENT_REASON_DETAILS":
                control.setTranslatedTitle(labelManager.getLabel("lblEmployeeAbsentReasonDetails", module));
                break;

            // Three options. Yes and No come from module 9, but Unknown comes from the caller's
            // module, so only the third option's wording can change between modules.
            // KNOW_THE_DATE_EMPLOYEE_LAST_WORKED follows the same pattern.
            case "HAS_THE_EMPLOYEE_RETURNED_TO_WORK":
                control.setTranslatedTitle(labelManager.getLabel("lblHastheemployeereturnedtowork", module));
                for(Option option : (ArrayList<Option>) control.getOptions()){
                    switch (option.id){
                        case "HAS_THE_EMPLOYEE_RETURNED_TO_WORK_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "HAS_THE_EMPLOYEE_RETURNED_TO_WORK_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                        case "HAS_THE_EMPLOYEE_RETURNED_TO_WORK_OPTION_3":
                            option.setTranslatedTitle(labelManager.getLabel("lblUnknown", module));
                            break;
                    }
                }
                break;

            case "FIRST_DAY_OF_RESTRICTED_DUTY":
                control.setTranslatedTitle(labelManager.getLabel("lblFirstDayofRestrictedDuty", module));
                break;
            case "ESTIMATED_RETURN_TO_WORK_DATE":
                control.setTranslatedTitle(labelManager.getLabel("lblEstimatedReturntoWorkDate", module));
                break;

            // This branch skips the loop when the option list is null, so the title is still set
            // for a control created without options.
            case "EMPLOYEE_PRESENT":
                control.setTranslatedTitle(labelManager.getLabel("lblEmployeePresent", module));
                if(control.getOptions() != null){
                    for(Option option : (ArrayList<Option>) control.getOptions()){
                        switch (option.id){
                            case "EMPLOYEE_PRESENT_OPTION_1":
                                option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                                break;
                            case "EMPLOYEE_PRESENT_OPTION_2":
                                option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                                break;
                        }
                    }
                }
                break;


            // EMPLOYEE_NAME_FILTER reads lblEmployee from module 46, whereas EMPLOYEE_NAME and
            // EMPLOYEE outside module 15 read it from the caller's module.
            case "EMPLOYEE_NAME_FILTER":
                control.setTranslatedTitle(labelManager.getLabel("lblEmployee", 46));
                break;

            // Fixed to module 11 here; AUDIT_RESPONSIBLE_PERSONS reads the same key from the
            // caller's module.
            case "RESPONSIBLE_PERSONS_FILTER":
                control.setTranslatedTitle(labelManager.getLabel("lblContactResponsiblePersons", 11));
                break;

            case "LEAD_AUDITORS_FILTER":
                control.setTranslatedTitle(labelManager.getLabel("lblLeadAuditor", 11));
                break;

            // Module 15 chooses a different key: module 15 reads ("lblInjuredIllPersonDepartment",
            // 15), module 6 reads ("lblDepartment", 6).
            case "EMPLOYEE_DEPARTMENT":
                if (module == 15) {
                    control.setTranslatedTitle(labelManager.getLabel("lblInjuredIllPersonDepartment", module));
                } else {
                    control.setTranslatedTitle(labelManager.getLabel("lblDepartment", module));
                }
                break;

            case "AUDIT_DEPARTMENT":
                control.setTranslatedTitle(labelManager.getLabel("lblAuditDepartment", 11));
                break;

            case "IS_THIS_A_NEEDLESTICK_INJURY":
                control.setTranslatedTitle(labelManager.getLabel("lblIsthisaNeedlestickInjury", module));
                break;

            case "EMPLOYEE_GENDER":
                control.setTranslatedTitle(labelManager.getLabel("lblSex", module));
                break;


            case "NATURE_OF_ILLNESS_INJURY":
                control.setTranslatedTitle(labelManager.getLabel("lblNatureofIllnessInjury", module));
                break;

            case "HEALTH_CARE_STATUS":
                control.setTranslatedTitle(labelManager.getLabel("lblHealthCareStatus", module));
                break;

            case "RETURN_TO_WORK_STATUS":
                control.setTranslatedTitle(labelManager.getLabel("lblReturntoWorkStatus", module));
                break;

            case "DATE_EMPLOYEE_LAST_WORKED":
                control.setTranslatedTitle(labelManager.getLabel("lblDateEmployeelastworked", module));
                break;

            case "ALL_PASSENGERS_INVOLVED_IN_VEHICLE":
                control.setTranslatedTitle(labelManager.getLabel("lblNamesofallpassengersinvolvedinvehicle", 15));
                break;

            case "MAKE_OF_VECHILE":
                control.setTranslatedTitle(labelManager.getLabel("lblMakeofVehicle", 15));
                break;

            case "MODEL_OF_VECHILE":
                control.setTranslatedTitle(labelManager.getLabel("lblModelofVehicle", 15));
                break;

            case "YEARS_OF_VECHILE":
                control.setTranslatedTitle(labelManager.getLabel("lblYearofVehicle", 15));
                break;

            case "EMPLOYER_INFORMATION":
                control.setTranslatedTitle(labelManager.getLabel("lblEmployerInformation", module));
                break;

            // LOCATION_ID_LABLE must be matched exactly as written; a differently spelled id would
            // fall to default.
            case "LOCATION_ID_LABLE":
                control.setTranslatedTitle(labelManager.getLabel("lblIncidentLocation", 15));
                break;

            case "EMPLOYER_TELEPHONE_NUMBER":
                control.setTranslatedTitle(labelManager.getLabel("lblTelephoneNumber", module));
                break;

            case "OTHER_NATURE":
                control.setTranslatedTitle(labelManager.getLabel("lblOther", 15));
                break;

            // The control id mixes letter case ("Is_" followed by capitals), and its option ids
            // repeat that prefix. Both must be matched as written, because an all-capitals
            // spelling would reach default or no option case.
            case "Is_THIS_CLAIM_WORK_RELATED":
                control.setTranslatedTitle(labelManager.getLabel("lblIsthisClaimworkrelated", module));
                for(Option option : (ArrayList<Option>) control.getOptions()){
                    switch (option.id){
                        case "Is_THIS_CLAIM_WORK_RELATED_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "Is_THIS_CLAIM_WORK_RELATED_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;
            // DID_INCIDENT_RESULT_IN_FATALITY and INCIDENT_RESULT_IN_A_FATALITY are distinct ids
            // with different keys, and each matches only its own option ids.
            case "DID_INCIDENT_RESULT_IN_FATALITY":
                control.setTranslatedTitle(labelManager.getLabel("lblDidthisincidentresultinafatality", module));
                for(Option option : (ArrayList<Option>) control.getOptions()){
                    switch (option.id){
                        case "DID_INCIDENT_RESULT_IN_FATALITY_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "DID_INCIDENT_RESULT_IN_FATALITY_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;
            // The title comes from module 15 whatever the caller; the option labels come from
            // module 9.
            case "INCIDENT_OCCURRED_EMPLOYER_PERMISES":
                control.setTranslatedTitle(labelManager.getLabel("lblOccurredonEmployersPremises", 15));
                for(Option option : (ArrayList<Option>) control.getOptions()){
                    switch (option.id) {
                        case "INCIDENT_OCCURRED_EMPLOYER_PERMISES_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "INCIDENT_OCCURRED_EMPLOYER_PERMISES_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;
            // Three options map to Yes, No and NA from module 9. The title is set before the loop,
            // so even when the loop ends early the control itself has its text, and options before
            // the gap keep theirs.
            case "DID_THIS_CASE_INVOLVE_CHRONIC_INJURY":
                control.setTranslatedTitle(labelManager.getLabel("lblDidthiscaseinvolveachronicinjuryastrainorasprain", module));
                for(Option option : (ArrayList<Option>) control.getOptions()){
                    if (option != null && option.id != null) {
                        switch (option.id) {
                            case "DID_THIS_CASE_INVOLVE_CHRONIC_INJURY_OPTION_1":
                                option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                                break;
                            case "DID_THIS_CASE_INVOLVE_CHRONIC_INJURY_OPTION_2":
                                option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                                break;
                            case "DID_THIS_CASE_INVOLVE_CHRONIC_INJURY_OPTION_3":
                                option.setTranslatedTitle(labelManager.getLabel("lblNA", 9));
                                break;
                        }
                    } else {
                        // a missing option or option id stops translating the remaining options
                        return;
                    }
                }
                break;
            case "IS_CONTRACTOR_INVOLVED":
                control.setTranslatedTitle(labelManager.getLabel("lblWasContractorInvolved", 15));
                for(Option option : (ArrayList<Option>) control.getOptions()){
                    switch (option.id) {
                        case "IS_CONTRACTOR_INVOLVED_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "IS_CONTRACTOR_INVOLVED_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;
            // These option ids end in _1 and _2 without the _OPTION_ infix used by most branches;
            // a new option id here must follow this branch's own spelling.
            case "IS_INCIDENT_CONFIDENTIAL":
                control.setTranslatedTitle(labelManager.getLabel("lblWouldyouliketomakethisincidentconfidential", 15));
                for(Option option : (ArrayList<Option>) control.getOptions()){
                    switch (option.id){
                        case "IS_INCIDENT_CONFIDENTIAL_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "IS_INCIDENT_CONFIDENTIAL_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;
            // REFERENCE_CITATION follows the caller; txtReferencitation reads the same key from
            // module 6.
            case "REFERENCE_CITATION":
                control.setTranslatedTitle(labelManager.getLabel("lblReferenceCitation", module));
                break;
            case "RECOMMENDED_CORRECTIVE_ACTION_NAME":
                control.setTranslatedTitle(labelManager.getLabel("lblRecommendedCorrectiveActionName", module));
                break;

            case "INCIDENT_TYPE":
                control.setTranslatedTitle(labelManager.getLabel("lblIncidentType", 15));
                break;

            case "INCIDENT_SUB_TYPE":
                control.setTranslatedTitle(labelManager.getLabel("lblIncidentSubType", 15));
                break;

            // SWITCH_ON_ACTION_ITEMS fixes module 6 for its title while SWITCH_ON_FINDINGS uses
            // the caller's; both map option 1 to Yes and option 2 to No.
            case "SWITCH_ON_ACTION_ITEMS":
                control.setTranslatedTitle(labelManager.getLabel("lblActionItems", 6));
                for(Option option : (ArrayList<Option>) control.getOptions()){
                    switch (option.id){
                        case "SWITCH_ON_ACTION_ITEMS_OPTION_1"://Yes
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;

                        case "SWITCH_ON_ACTION_ITEMS_OPTION_2"://No
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;

            case "SWITCH_ON_FINDINGS":
                control.setTranslatedTitle(labelManager.getLabel("lblFindings", module));
                for(Option option : (ArrayList<Option>) control.getOptions()){
                    switch (option.id){
                        case "SWITCH_ON_FINDINGS_OPTION_1"://Yes
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;

                        case "SWITCH_ON_FINDINGS_OPTION_2"://No
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;

            case "IDENTIFY_THE_HAZADOUS_MATERIAL":
                control.setTranslatedTitle(labelManager.getLabel("lblIfYesidentifytheMaterial", 15));
                break;

            //Summary
            case "SECTION_SUMMARY":
                // SECTION_SUMMARY and SECTION_CREATE_PROGRAM use the same lookup, lblCreate from
                // module 6; SECTION_ACTION_DETAILS reads lblCreate from the caller's module
                // instead.
                control.setTranslatedTitle(labelManager.getLabel("lblCreate", 6));
                break;

            case "IS_CHARGEABLE_INCIDENT":
                control.setTranslatedTitle(labelManager.getLabel("lblIsthisachargeableIncident", 15));
                for(Option option : (ArrayList<Option>) control.getOptions()){
                    switch (option.id){
                        case "IS_CHARGEABLE_INCIDENT_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "IS_CHARGEABLE_INCIDENT_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;

            case "SECTION_CREATE_PROGRAM":
                control.setTranslatedTitle(labelManager.getLabel("lblCreate", 6));
                break;

            // NAME_OF_THE_AUDIT_PROGRAM and AUDIT_PROGRAM both read this key from the caller's
            // module, while AUDIT_PROGRAM_NAME reads lblAuditTitle.
            case "NAME_OF_THE_AUDIT_PROGRAM":
                control.setTranslatedTitle(labelManager.getLabel("lblNameoftheAuditProgram", module));
                break;

            case "PROGRAM_TYPE":
                control.setTranslatedTitle(labelManager.getLabel("lblAuditProgramType", module));
                break;

            case "STATE_HIRED":
                control.setTranslatedTitle(labelManager.getLabel("lblStateHired", module));
                break;

            case "TYPE_OF_EMPLOYMENT":
                control.setTranslatedTitle(labelManager.getLabel("lblTypeofEmployment", module));
                break;

            case "TYPE_OF_CLIENT_PERSONNEL":
                control.setTranslatedTitle(labelManager.getLabel("lblTypeofClientPersonnel", module));
                break;

            case "VEHICLE_ADDRESS":
                control.setTranslatedTitle(labelManager.getLabel("lblAddress", 15));
                break;

            case "VEH_LENGTH_OF_SERVICE_YEARS":
                control.setTranslatedTitle(labelManager.getLabel("lblYears", 15));
                break;

            case "VEH_LENGTH_OF_SERVICE_WEEKS":
                control.setTranslatedTitle(labelManager.getLabel("lblWeeks", 15));
                break;

            case "VEH_LENGTH_OF_SERVICE_AS_LABEL":
                control.setTranslatedTitle(labelManager.getLabel("lblLengthofServiceasCompanyDriver", 15));
                break;

            case "IS_DRIVER_A_COMMERCIAL_LICENSE_HOLDER":
                control.setTranslatedTitle(labelManager.getLabel("lblIscompanydriveraCommercialDriversLicenseholder", 15));
                for(Option option : (ArrayList<Option>) control.getOptions()){
                    switch (option.id){
                        case "IS_DRIVER_A_COMMERCIAL_LICENSE_HOLDER_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "IS_DRIVER_A_COMMERCIAL_LICENSE_HOLDER_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;

            case "TYPE_OF_COMMERCIAL_DRIVERS_LICENSE":
                control.setTranslatedTitle(labelManager.getLabel("lblPleaseselecttypeofCommercialDriversLicense", 15));
                break;

            case "TIME_OF_INCIDENT":
                control.setTranslatedTitle(labelManager.getLabel("lblTimeofIncident", 15));
                break;

            case "INCIDENT_TITLE":
                control.setTranslatedTitle(labelManager.getLabel("lblIncidentTitle", 15));
                break;

            case "NEAR_MISS_INCIDENT_TYPE":
                control.setTranslatedTitle(labelManager.getLabel("lblNMType", 15));
                break;

            case "WHAT_WAS_THE_EMPLOYEE_DOING":
                control.setTranslatedTitle(labelManager.getLabel("lblWhatwastheemployeedoingjustbeforetheincidentoccurred", module));
                break;

            case "DATE_FIRST_AID_PROVIDED":
                control.setTranslatedTitle(labelManager.getLabel("lblDateFirstAidProvided", module));
                break;

            case "SIGNIFICANCE_LEVEL_OF_INCIDENT":
                control.setTranslatedTitle(labelManager.getLabel("lblSignificance", 15));
                break;

            case "INITIAL_TREATMENT_EXPLAIN_WHY":
                control.setTranslatedTitle(labelManager.getLabel("lblExplainWhy", module));
                break;

            case "DATE_OF_INCIDENT_EMPLOYER":
                control.setTranslatedTitle(labelManager.getLabel("lblDateReportedtoEmployer", module));
                break;

            case "TIME_OF_INCIDENT_EMPLOYER":
                control.setTranslatedTitle(labelManager.getLabel("lblTimeReportedtoEmployer", module));
                break;

            // With module 15 this reads ("lblEmployeeIndividualName", 15); any other module reads
            // lblEmployee in that module, for example ("lblEmployee", 6).
            case "EMPLOYEE_NAME":
                if (module == 15) {
                    control.setTranslatedTitle(labelManager.getLabel("lblEmployeeIndividualName", module));
                } else {
                    control.setTranslatedTitle(labelManager.getLabel("lblEmployee", module));
                }
                break;

            case "EMPLOYEE_TYPE":
                control.setTranslatedTitle(labelManager.getLabel("lblPersonnelType", module));
                break;

            // lblShift is read from different modules by different ids: 27 here, 21 for SHIFT and
            // SHIFTS and for txtShift in module 6, and 15 for txtShift in module 15.
            case "EMPLOYEE_SHIFT":
                control.setTranslatedTitle(labelManager.getLabel("lblShift", 27));
                break;

            case "PREVIOUS_REPORTED_WELLNESS_CHECK":
                control.setTranslatedTitle(labelManager.getLabel("lblPreviousReportedWellnessCheck", module));
                break;

            case "SUBMIT_WORKERS_COMPENSATION_CLAIM":
                control.setTranslatedTitle(labelManager.getLabel("lblWouldyouliketosubmitWorkersCompensation", module));
                for(Option option : (ArrayList<Option>) control.getOptions()){
                    switch (option.id){
                        case "SUBMIT_WORKERS_COMPENSATION_CLAIM_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;

                        case "SUBMIT_WORKERS_COMPENSATION_CLAIM_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;

                    }
                }
                break;

            case "DOES_THIS_MEET_FCA_REQ_FOR_FAI_CLASSIFICATION":
                control.setTranslatedTitle(labelManager.getLabel("lblDoesthismeetFCAsrequirementforFAIClassification", module));
                break;

            case "CLASSIFICATION_OF_CASE":
                control.setTranslatedTitle(labelManager.getLabel("lblClassificationofCase", module));
                break;

            case "DAYS_WORKED_PER_WEEK":
                control.setTranslatedTitle(labelManager.getLabel("lblDaysworkedPerWeek", module));
                break;

            case "HOURS_WORKED_PER_WEEK":
                control.setTranslatedTitle(labelManager.getLabel("lblHoursWorkedperWeek", module));
                break;

            case "TIME_WORK_DAY_BEGAN":
                control.setTranslatedTitle(labelManager.getLabel("lblTimeWorkDayBegan", 15));
                break;

            case "ENV_QUANTITY_THE_MATERIAL":
                control.setTranslatedTitle(labelManager.getLabel("lblquantityunitsspilledleakedemitted", 15));
                break;

            case "DATE_RETURNED_TO_WORK":
                control.setTranslatedTitle(labelManager.getLabel("lblDateReturnedtoWork", module));
                break;

            case "NOTES_WITNESS":
                control.setTranslatedTitle(labelManager.getLabel("lblNotes", module));
                break;

            // Builds "label setting(label)" from two label lookups and a module setting. With
            // labels "Relation to" and "coworker or friend" and a setting value "North Site", the
            // title becomes "Relation to North Site(coworker or friend)". %s writes "null" for a
            // null argument.
            case "RELATIONSHIP_WITNESS":
                control.setTranslatedTitle(String.format("%s %s(%s)",
                        labelManager.getLabel("lblWitnessRelationto", module),
                        ModuleSyncManager.getInstance().getSettingOrDefault("Customer", 0L, ""),
                        labelManager.getLabel("lblCoworkerfriendpublicsupervisorvenueemployee", module)));
                break;

            case "WEATHER_CONDITION":
                control.setTranslatedTitle(labelManager.getLabel("lblPleaseselectscenariothatbestrepresentstheweatherconditionsatthetimeoftheincident", 15));
                break;

            case "TRAFFIC_ROAD_CONDITION":
                control.setTranslatedTitle(labelManager.getLabel("lblPleaseselectscenariothatbestrepresentstrafficroadcondition", 15));
                break;

            case "ADDITIONAL_DETAILS_OR_COMMENTS":
                control.setTranslatedTitle(labelManager.getLabel("lblAdditionalDetailsOrComments", module));
                break;

            case "NAME":
                control.setTranslatedTitle(labelManager.getLabel("lblActionItemTitle", 6));
                break;

            case "HOME_ADDRESS":
                control.setTranslatedTitle(labelManager.getLabel("lblHomeAddress", module));
                break;

            case "CITY":
                control.setTranslatedTitle(labelManager.getLabel("lblCity", 15));
                break;

            case "WORK_SHIFT":
                control.setTranslatedTitle(labelManager.getLabel("lblWorkShift", 15));
                break;
            case "HOME_PHONENUMBER":
                control.setTranslatedTitle(labelManager.getLabel("lblHomePhoneNumber", module));
                break;
            // Both remember-credential ids read their labels from module 9 regardless of the
            // calling module.
            case "REMEMBER_USERNAME":
                control.setTranslatedTitle(labelManager.getLabel("lblRemUser", 9));
                break;
            case "REMEMBER_PASSWORD":
                control.setTranslatedTitle(labelManager.getLabel("lblRemPass", 9));
                break;
            case "VIN_NUMBER":
                control.setTranslatedTitle(labelManager.getLabel("lblVINNumber", 15));
                break;
            case "STATE_OF_LICENSE":
                control.setTranslatedTitle(labelManager.getLabel("lblStateofLicense", 15));
                break;
            case "STATE_OF_LICENSE_PLATE_TAG":
                control.setTranslatedTitle(labelManager.getLabel("lblStateofLicensePlateTag", 15));
                break;
            case "DESCRIBE_DAMAGE_TO_VEHICLE":
                control.setTranslatedTitle(labelManager.getLabel("lblPleasedescribedamagetovehicle", 15));
                break;
            case "DAMAGE_TO_COMPANY_VEHICLE":
                control.setTranslatedTitle(labelManager.getLabel("lblDamagetoCompanyVehicle", 15));
                for(Option option : (ArrayList<Option>) control.getOptions()){
                    switch (option.id){
                        case "DAMAGE_TO_COMPANY_VEHICLE_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "DAMAGE_TO_COMPANY_VEHICLE_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;
            case "WAS_VEHICLE_TOWED":
                control.setTranslatedTitle(labelManager.getLabel("lblWasvehicletowedasaresultoftheincident", 15));
                for(Option option : (ArrayList<Option>) control.getOptions() ){
                    switch (option.id){
                        case "WAS_VEHICLE_TOWED_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "WAS_VEHICLE_TOWED_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;
            case "EXPLAIN_WHO_TOWED_THE_VEHICLE":
                control.setTranslatedTitle(labelManager.getLabel("lblPleaseexplainwhotowedthevehicle", 15));
                break;
            // Two control ids share this branch through fall-through. The option switch likewise
            // accepts both the plain and the NEARMISS option spellings, so option 1 under either
            // naming becomes Yes and option 2 becomes No.
            case "WAS_ANY_ASSET_INVOLVED_INJURY":
            case "WAS_ANY_ASSET_INVOLVED_NEARMISS":
                control.setTranslatedTitle(labelManager.getLabel("lblWasAnyAssetInvolved", module));
                for(Option option : (ArrayList<Option>) control.getOptions()) {
                    switch (option.id) {
                        case "WAS_ANY_ASSET_INVOLVED_1":
                        case "WAS_ANY_ASSET_INVOLVED_NEARMISS_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "WAS_ANY_ASSET_INVOLVED_2":
                        case "WAS_ANY_ASSET_INVOLVED_NEARMISS_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;
            case "txtAsset":
                control.setTranslatedTitle(labelManager.getLabel("lblAsset", module));
                break;
            // VEHICLE_STATE fixes module 15, while STATE reads the same key from the caller's
            // module.
            case "VEHICLE_STATE":
                control.setTranslatedTitle(labelManager.getLabel("lblState", 15));
                break;
            case "VEHICLE_CITY":
                control.setTranslatedTitle(labelManager.getLabel("lblCity", 15));
                break;
            case "VEHICLE_PHONE_NUMBER":
                control.setTranslatedTitle(labelManager.getLabel("lblPhoneNumber", 15));
                break;
            case "VEHICLE_OWNERSHIP":
                control.setTranslatedTitle(labelManager.getLabel("lblVehicleOwnership", 15));
                break;
            case "VEHICLE_INSURANCE_COMPANY":
                control.setTranslatedTitle(labelManager.getLabel("lblInsuranceCompany", 15));
                break;
            case "VEHICLE_INSURANCE_COMPANY_POLICY_NUMBER":
                control.setTranslatedTitle(labelManager.getLabel("lblInsuranceCompanyPolicyNumber", 15));
                break;
            case "LIKE_TO_SUBMIT_A_VEHICLE_CLAIM":
                control.setTranslatedTitle(labelManager.getLabel("lblWouldyouliketosubmitaVehicleclaim", 15));
                for (Option option : ((ArrayList<Option>) control.getOptions())) {
                    switch (option.id) {
                        case "LIKE_TO_SUBMIT_A_VEHICLE_CLAIM_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "LIKE_TO_SUBMIT_A_VEHICLE_CLAIM_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;
            case "WEIGHT_OF_THE_VEHICLE":
                control.setTranslatedTitle(labelManager.getLabel("lblPleaseidentifytheweightofthevehicle", 15));
                break;
            case "MODEL_OF_TRAILER":
                control.setTranslatedTitle(labelManager.getLabel("lblModelofTrailer", 15));
                break;
            case "TRAILER_IF_APPLICABLE":
                control.setTranslatedTitle(labelManager.getLabel("lblTrailerifApplicable", 15));
                break;

            case "VEHICLE_INCIDENT_TYPE_CAUSE":
                control.setTranslatedTitle(labelManager.getLabel("lblVehicleIncidentTypeCause", 15));
                break;
            case "VEHICLE_INCIDENT_TYPE":
                control.setTranslatedTitle(labelManager.getLabel("lblVehicleIncidentType", 15));
                break;

            case "AUDIT_SUB_TYPE":
                control.setTranslatedTitle(labelManager.getLabel("lblAuditSubType", 11));
                break;
            // CAPITAL_EXPENDITURE_INVOLVED and rbtCapitalExpenditureInvolved match the same option
            // ids but use different title keys, the first in the caller's module and the second in
            // module 6.
            case "CAPITAL_EXPENDITURE_INVOLVED":
                control.setTranslatedTitle(labelManager.getLabel("lblCapitalExpenditure", module));
                for(Option option : (ArrayList<Option>) control.getOptions()) {
                    switch (option.id) {
                        case "CAPITAL_EXPENDITURE_INVOLVED_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "CAPITAL_EXPENDITURE_INVOLVED_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;
            case "APPROXIMATE_COST":
                control.setTranslatedTitle(labelManager.getLabel("lblApproximateCost", module));
                break;
            // The module 15 branch passes 15, which equals module in that case, so either branch
            // performs ("lblAssignedBy", module). txtNames_AssignedBy fixes module 6.
            case "ASSIGNED_BY":
                if(module == 15){
                    control.setTranslatedTitle(labelManager.getLabel("lblAssignedBy", 15));
                }
                else {
                    control.setTranslatedTitle(labelManager.getLabel("lblAssignedBy", module));
                }
                break;
            // Three outcomes, chosen by early breaks. Module 6 gives ("lblPrimaryOwners", 6) and
            // module 15 gives ("lblPrimaryOwner", 15). Any other module, say 11, passes both tests
            // and reaches ("lblOwners", 6). Each inner break leaves the whole case, so at most one
            // title is set.
            case "OWNERS":
                if (module == 6) {
                    control.setTranslatedTitle(labelManager.getLabel("lblPrimaryOwners", module));
                    break;
                }
                if (module == 15) {
                    control.setTranslatedTitle(labelManager.getLabel("lblPrimaryOwner", module));
                    break;
                }
                control.setTranslatedTitle(labelManager.getLabel("lblOwners", 6));
                break;
            // SOURCE follows the caller; txtSourceId reads the same key from module 6.
            case "SOURCE":
                control.setTranslatedTitle(labelManager.getLabel("lblSourceID", module));
                break;
            
            case "txtSourceId":
                control.setTranslatedTitle(labelManager.getLabel("lblSourceID", 6));
                break;

            case "txtSourceTitle":
                control.setTranslatedTitle(labelManager.getLabel("lblSourceTitle", 6));
                break;
            case "txtSourceType":
                control.setTranslatedTitle(labelManager.getLabel("lblSourceType", 6));
                break;
            case "txtSourceDetails":
                control.setTranslatedTitle(labelManager.getLabel("lblSourceDetails", 6));
                break;
            // txtObservationDate and OBSERVATION_DATE share this lookup from module 21.
            case "txtObservationDate":
                control.setTranslatedTitle(labelManager.getLabel("lblObservationDate", 21));
                break;

            case "txtObserver":
                control.setTranslatedTitle(labelManager.getLabel("lblObserver", 21));
                break;

            case "txtBehaviour":
                control.setTranslatedTitle(labelManager.getLabel("lblBehaviour", 21));
                break;

            // txAssets and txtAsset are separate ids: this one reads lblAsset from module 6,
            // txtAsset from the caller's module.
            case "txAssets":
                control.setTranslatedTitle(labelManager.getLabel("lblAsset", 6));
                break;

            case "txtRiskAssesment":
                control.setTranslatedTitle(labelManager.getLabel("lblRiskAssesment", 6));
                break;
            case "txtProgramName":
                control.setTranslatedTitle(labelManager.getLabel("lblProgram", 11));
                break;
            case "txtNames_Owner":
                control.setTranslatedTitle(labelManager.getLabel("lblOwners", 6));
                break;
            case "txtNames_Approvers":
                control.setTranslatedTitle(labelManager.getLabel("lblApprovedBy", 6));
                break;

            case "txtNames_AssignedBy":
                control.setTranslatedTitle(labelManager.getLabel("lblAssignedBy", 6));
                break;

            case "txtNames_ActionItemCompletedBy":
                control.setTranslatedTitle(labelManager.getLabel("lblActionItemCompletedBy", 6));
                break;

            // An inner switch on module. Modules 9, 11 and 15 all look up ("lblAttachments", 9);
            // any other module matches no inner case, so the title is left unchanged. The inner
            // breaks end only the inner switch; the break after it ends this outer case.
            case "txtUploadAttachment":
                switch (module) {
                    case 9:
                        control.setTranslatedTitle(labelManager.getLabel("lblAttachments", 9));
                        break;
                    case 11:
                        control.setTranslatedTitle(labelManager.getLabel("lblAttachments", 9));
                        break;
                    case 15:
                        control.setTranslatedTitle(labelManager.getLabel("lblAttachments", 9));
                        break;
                }
                break;

            case "txtDocumentNumber":
                control.setTranslatedTitle(labelManager.getLabel("lblDocumentNumber", 6));
                break;

            case "txtActionItemTitle":
                control.setTranslatedTitle(labelManager.getLabel("lblActionItemTitle", 6));
                break;

            case "txtWorkArea":
                control.setTranslatedTitle(labelManager.getLabel("lblWorkArea", 21));
                break;
            case "txtTMSEnabledDepartment":
                control.setTranslatedTitle(labelManager.getLabel("lblTMSEnabledDepartment", 6));
                break;

            case "txtTMSWorkOrderNumber":
                control.setTranslatedTitle(labelManager.getLabel("lblTMSWorkOrderNumber", 6));
                break;
            case "txtActionItemID":
                control.setTranslatedTitle(labelManager.getLabel("lblUniqueActionItemId", 6));
                break;

            case "txtCalendarCategory":
                control.setTranslatedTitle(labelManager.getLabel("lblCalendarCategory", 6));
                break;
            case "txtApprovalComments":
                control.setTranslatedTitle(labelManager.getLabel("lblApprovalComments", 6));
                break;

            case "ACTION_NAME":
                control.setTranslatedTitle(labelManager.getLabel("lblActionItemTitle", 6));
                break;

            case "REPORT_PREPARED_BY":
                control.setTranslatedTitle(labelManager.getLabel("lblReportPreparedby", module));
                break;

            case "REPORT_PREPARED_BY_NAME":
                control.setTranslatedTitle(labelManager.getLabel("lblName", module));
                break;

            case "REPORT_PREPARED_BY_PHONE_NUMBER":
                control.setTranslatedTitle(labelManager.getLabel("lblPhone", module));
                break;

            case "DESCRIPTION":
                control.setTranslatedTitle(labelManager.getLabel("lblActionItemDescription", module));
                break;

            case "REPORT_TITLE":
                control.setTranslatedTitle(labelManager.getLabel("lblIncidentTitleSite", 15));
                break;
            // Three control ids share one branch, and the option switch folds several naming
            // schemes into three results. COMPLETE_STATUS_OPTION_1, STATUS_OPTION_1,
            // ACTION_STATUS_COMPLETE_OPTION_1 and ACTION_ITEM_STATUS_OPTION_1 give open. The two
            // complete-named OPTION_2 ids give complete. ACTION_ITEM_STATUS_CLOSE_OPTION_1,
            // STATUS_OPTION_2 and ACTION_ITEM_STATUS_OPTION_2 give closed. STATUS_OPTION_3 matches
            // nothing here and keeps its title.
            case "ACTION_STATUS":
            case "ACTION_STATUS_COMPLETE":
            case "STATUS_CLOSE":
                control.setTranslatedTitle(labelManager.getLabel("lblActionItemStatus", 6));
                for(Option option : (ArrayList<Option>) control.getOptions()){
                    switch (option.id){
                        case "COMPLETE_STATUS_OPTION_1":
                        case "STATUS_OPTION_1":
                        case "ACTION_STATUS_COMPLETE_OPTION_1":
                        case "ACTION_ITEM_STATUS_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblOpen", 9));
                            break;
                        case "COMPLETE_STATUS_OPTION_2":
                        case "ACTION_STATUS_COMPLETE_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblComplete", 9));
                            break;
                        case "ACTION_ITEM_STATUS_CLOSE_OPTION_1":
                        case "STATUS_OPTION_2":
                        case "ACTION_ITEM_STATUS_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblClosed", 9));
                            break;
                    }
                }
                break;

            // Module 27 reads from 27; every other module, including 15, reads from 6.
            // txtActionTaken also fixes 6.
            case "ACTION_TAKEN":
                if (module == 27) {
                    control.setTranslatedTitle(labelManager.getLabel("lblActionTaken", 27));
                } else {
                    control.setTranslatedTitle(labelManager.getLabel("lblActionTaken", 6));
                }
                break;

            case "AUDIT_PROGRAM":
                control.setTranslatedTitle(labelManager.getLabel("lblNameoftheAuditProgram", module));
                break;

            case "txtReferencitation":
                control.setTranslatedTitle(labelManager.getLabel("lblReferenceCitation", 6));
                break;

            case "AUDIT_PROGRAM_NAME":
                control.setTranslatedTitle(labelManager.getLabel("lblAuditTitle", module));
                break;

            case "AUDIT_ASSET":
                control.setTranslatedTitle(labelManager.getLabel("lblAssetName", 11));
                break;

            case "AUDIT_TEAM_MEMBERS":
                control.setTranslatedTitle(labelManager.getLabel("lblAuditTeamMember", module));
                break;

            case "AUDIT_AREA":
                control.setTranslatedTitle(labelManager.getLabel("lblAuditArea", module));
                break;

            case "ASSESSMENT_DATE":
                control.setTranslatedTitle(labelManager.getLabel("lblAssessmentDate", module));
                break;

            case "FOLLOW_UP_DATE":
                control.setTranslatedTitle(labelManager.getLabel("lblFollowupDate", module));
                break;

            case "ACTUAL_SEVERITY":
                control.setTranslatedTitle(labelManager.getLabel("lblActualSeverity", 15));
                break;

            case "REPORT_BY_NAME":
                // REPORT_BY_NAME reads from module 21, while REPORTED_BY reads lblReportedBy from
                // module 15.
                control.setTranslatedTitle(labelManager.getLabel("lblReportByName", 21));
                break;

            case "INSTRUCTOR_NAME":
                control.setTranslatedTitle(labelManager.getLabel("lblInstructor", 46));
                break;

            case "EMPLOYER_FEIN_NUMBER":
                control.setTranslatedTitle(labelManager.getLabel("lblEmployerFEINNumber", module));
                break;

            case "SUPERVISOR_NAME":
                control.setTranslatedTitle(labelManager.getLabel("lblSupervisor", module));
                break;

            // SUPERVISOR_PHONENUMBER and SUPERVISOR_PHONE are two ids with one lookup;
            // SUPERVISOR_NAME and SUPERVISOR likewise share lblSupervisor in the caller's module.
            case "SUPERVISOR_PHONENUMBER":
                control.setTranslatedTitle(labelManager.getLabel("lblSupervisorPhone", module));
                break;

            case "SUPERVISOR_EMIAL":
                control.setTranslatedTitle(labelManager.getLabel("lblSupervisorsEmail", module));
                break;

            case "DATE_REPORTED_TO_EMPLOYER":
                // This id fixes module 15, whereas DATE_OF_INCIDENT_EMPLOYER reads the same key
                // from the caller's module; the TIME_ pair splits the same way.
                control.setTranslatedTitle(labelManager.getLabel("lblDateReportedtoEmployer", 15));
                break;

            case "TIME_REPORTED_TO_EMPLOYER":
                control.setTranslatedTitle(labelManager.getLabel("lblTimeReportedtoEmployer", 15));
                break;

            case "LICENSE_TAG_NUMBER":
                control.setTranslatedTitle(labelManager.getLabel("lblLicenseTagNumber", 15));
                break;

            case "VECHILE_NUMBER":
                control.setTranslatedTitle(labelManager.getLabel("lblVehicleNumber", 15));
                break;


            // dtApprovalDate, dtVerificationDate and dtRequestedDueDateExtension fix module 6.
            // VERIFICATION_DATE reads the verification-date key in the caller's module.
            case "dtApprovalDate":
                control.setTranslatedTitle(labelManager.getLabel("lblApprovalDate", 6));
                break;

            case "dtVerificationDate":
                control.setTranslatedTitle(labelManager.getLabel("lblVerificationDate", 6));
                break;

            case "dtRequestedDueDateExtension":
                control.setTranslatedTitle(labelManager.getLabel("lblRequestedDueDateExtension", 6));
                break;

            case "txtActionItemDescription":
                control.setTranslatedTitle(labelManager.getLabel("lblActionItemDescription", 6));
                break;

            case "txtActionTaken":
                control.setTranslatedTitle(labelManager.getLabel("lblActionTaken", 6));
                break;

            case "dtActionItemDueDate":
                control.setTranslatedTitle(labelManager.getLabel("lblActionItemDueDate", 6));
                break;
            case "dtActionItemCompletedDate":
                control.setTranslatedTitle(labelManager.getLabel("lblActionItemCompletedDate", 6));
                break;

            case "txtNames_VerifyUser":
                control.setTranslatedTitle(labelManager.getLabel("lblVerifyUser", 6));
                break;

            case "txtNames_VerifiedBy":
                control.setTranslatedTitle(labelManager.getLabel("lblVerifiedBy", 6));
                break;

            case "txtNames_SelectAssociateSamples":
                control.setTranslatedTitle(labelManager.getLabel("lblSelectAssociateSamples", 6));
                break;

            case "txtResponsibleDepartment":
                control.setTranslatedTitle(labelManager.getLabel("lblDepartment", 6));
                break;

            case "txtCostRelatedMemo":
                control.setTranslatedTitle(labelManager.getLabel("lblCostRelatedMemo", 6));
                break;

            case "txtContractor":
                control.setTranslatedTitle(labelManager.getLabel("lblContractor", 6));
                break;

            // Module 6 reads shift text from module 21 and module 15 from 15. For any other module
            // neither test holds, and the title stays as it was.
            case "txtShift":
                if (module == 6) {
                    control.setTranslatedTitle(labelManager.getLabel("lblShift", 21));
                } else if (module == 15) {
                    control.setTranslatedTitle(labelManager.getLabel("lblShift", 15));
                }


                break;
            case "txtComments":
                control.setTranslatedTitle(labelManager.getLabel("lblComments", 6));
                break;

            case "chkDueDateExtension":
                control.setTranslatedTitle(labelManager.getLabel("lblDueDateExtension", 6));
                break;

            // The option ids are spelled REQUIRED_VARIFICATION_ and must be matched exactly as
            // written.
            case "chkIsrequiredVerification":
                control.setTranslatedTitle(labelManager.getLabel("lblRequiredVerification", 6));
                for (Option option : (ArrayList<Option>) control.getOptions()) {
                    switch (option.id) {
                        case "REQUIRED_VARIFICATION_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "REQUIRED_VARIFICATION_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;

            // chkNotifyOthersImmediately and NOTIFY_OWNERS use the same key, module and option
            // ids, so they produce identical titles; an edit to one branch should be mirrored in
            // the other to keep them alike.
            case "chkNotifyOthersImmediately":
                control.setTranslatedTitle(labelManager.getLabel("lblNotifyOwnersImmediately", 6));
                for (Option option : (ArrayList<Option>) control.getOptions()) {
                    switch (option.id) {
                        case "NOTIFY_OWNERS_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "NOTIFY_OWNERS_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;

            case "txtWorkShift":
                control.setTranslatedTitle(labelManager.getLabel("lblWorkShift", module));
                break;

            case "rbtCapitalExpenditureInvolved":
                control.setTranslatedTitle(labelManager.getLabel("lblCapitalExpenditureInvolved", 6));
                for (Option option : (ArrayList<Option>) control.getOptions()) {
                    switch (option.id) {
                        case "CAPITAL_EXPENDITURE_INVOLVED_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "CAPITAL_EXPENDITURE_INVOLVED_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;

            case "txtEstimatedBudget":
                control.setTranslatedTitle(labelManager.getLabel("lblEstimatedBudget", 6));
                break;

            case "txtActualCost":
                control.setTranslatedTitle(labelManager.getLabel("lblActualCost", 6));
                break;

            case "txtApproximateCost":
                control.setTranslatedTitle(labelManager.getLabel("lblApproximateCost", 6));
                break;

            case "rbtExpansionApplicable":
                control.setTranslatedTitle(labelManager.getLabel("lblExpansionApplicable", 6));
                break;

            case "rbtEemEpmInfoApplicable":
                control.setTranslatedTitle(labelManager.getLabel("lblEemEpmInfoApplicable", 6));
                break;

            case "rbtEemEpmInfoSubmitted":
                control.setTranslatedTitle(labelManager.getLabel("lblEemEpmInfoSubmitted", 6));
                break;


            // The title follows the caller's module while both option labels stay fixed to module
            // 6.
            case "VERIFICATION_PERFORMED":
                control.setTranslatedTitle(labelManager.getLabel("lblVerificationPerformed", module));
                for (Option option : (ArrayList<Option>) control.getOptions()) {
                    switch (option.id) {
                        case "VERIFICATION_PERFORMED_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblOnsite", 6));
                            break;
                        case "VERIFICATION_PERFORMED_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblOffsite", 6));
                            break;
                    }
                }
                break;

            case "EMPLOYEES":
                control.setTranslatedTitle(labelManager.getLabel("lblEmployeesInvolved", module));
                break;

            case "OBSERVER":
                control.setTranslatedTitle(labelManager.getLabel("lblObserver", 21));
                break;

            case "ADDITIONAL_COMMENTS_NOTES":
                control.setTranslatedTitle(labelManager.getLabel("lblAdditionalCommentsNotes", 15));
                break;

            // With module 15 the contractor-name key is read; other modules read lblContractor,
            // for example ("lblContractor", 11). txtContractor fixes module 6.
            case "CONTRACTOR":
                if (module == 15) {
                    control.setTranslatedTitle(labelManager.getLabel("lblContractorName", module));
                } else {
                    control.setTranslatedTitle(labelManager.getLabel("lblContractor", module));
                }
                break;

            // When ModuleUtils.isModule reports a match with 21, the departments key from 21 is
            // used. Otherwise, when it matches 15, a boolean module setting picks the key: false
            // gives ("lblDepartment", 15) and true gives ("lblOperatingUnit", 15), with true
            // passed as the default. For modules matching neither test, the title is not set.
            case "DEPARTMENT":
                if (ModuleUtils.isModule(module, 21)) {
                    control.setTranslatedTitle(labelManager.getLabel("lblDepartments", 21));
                } else if (ModuleUtils.isModule(module, 15)) {
                    if (!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_DEPARTMENT_TYPE_DEPT", 15L, true)) {
                        control.setTranslatedTitle(labelManager.getLabel("lblDepartment", 15));
                    } else {
                        control.setTranslatedTitle(labelManager.getLabel("lblOperatingUnit", 15));
                    }
                }
                break;

            case "PROGRAM_STATUS":
                control.setTranslatedTitle(labelManager.getLabel("lblAuditProgramStatus", module));
                break;

            case "START_DATE":
                control.setTranslatedTitle(labelManager.getLabel("lblStartDate", module));
                break;

            // Module 15 reads a completion-date key; every other module reuses the action-item
            // completed-date key, for example ("lblActionItemCompletedDate", 6).
            case "COMPLETION_DATE":
                if (module == 15) {
                    control.setTranslatedTitle(labelManager.getLabel("lblCompletionDate", module));
                } else {
                    control.setTranslatedTitle(labelManager.getLabel("lblActionItemCompletedDate", module));
                }
                break;

            case "STATUS_PROGRESS_NAME":
                control.setTranslatedTitle(labelManager.getLabel("lblStatus", 9));
                break;

            case "OUTCOME_PROGRESS_NAME":
                control.setTranslatedTitle(labelManager.getLabel("lblOutcome", 46));
                break;
            //REPORT OFFLINE
            case "REPORTING_OFFLINE":
                control.setTranslatedTitle(labelManager.getLabel("lblEnableOfflineMode", 9));
                break;

            case "txtExpandedActions":
                control.setTranslatedTitle(labelManager.getLabel("lblExpandedActions", 6));
                break;


            case "txtPlannedAction":
                control.setTranslatedTitle(labelManager.getLabel("lblPlannedAction", 6));
                break;

            // Both observed-person ids fix module 21 regardless of the caller.
            case "OBSERVERED_EMPLOYEE":
                    control.setTranslatedTitle(labelManager.getLabel("lblObservedMultiEmployee", 21));
                break;
            case "OBSERVERED_USER":
                    control.setTranslatedTitle(labelManager.getLabel("lblObservedMultiUser", 21));
                break;
            case "INDIVIDUALS_OBSERVED":
                control.setTranslatedTitle(labelManager.getLabel("lblIndividualsObserved", module));
                break;
            // The title is fixed to module 21, but the two option texts use the caller's module,
            // so the employee/user choices may be worded per module.
            case "OBSERVERED_TYPE":
                control.setTranslatedTitle(labelManager.getLabel("lblObservedType", 21));
                for(Option option : (ArrayList<Option>) control.getOptions()){
                    switch (option.id){
                        case "OBSERVERED_TYPE_EMPLOYEE":
                            option.setTranslatedTitle(labelManager.getLabel("lblEmployee", module));
                            break;
                        case "OBSERVERED_TYPE_USER":
                            option.setTranslatedTitle(labelManager.getLabel("lblUser", module));
                            break;
                    }
                }
                    break;

            // OTHER_EMP_ID reads lblOthers while OTHER_EMP_PICKER_ID reads lblOtherEmployees, both
            // from module 46.
            case "OTHER_EMP_ID":
                control.setTranslatedTitle(labelManager.getLabel("lblOthers", 46));
                break;
            case "OTHER_CONTRACTOR":
                control.setTranslatedTitle(labelManager.getLabel("lblOther", 15));
                break;
            case "EMPLOYEE_INDIVISUAL_INVOLVED":
                control.setTranslatedTitle(labelManager.getLabel("lblWasanEmployeeinvolvedintheIncident", 15));
                for(Option option : (ArrayList<Option>) control.getOptions()){
                    switch (option.id){
                        case "EMPLOYEE_INDIVISUAL_INVOLVED_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "EMPLOYEE_INDIVISUAL_INVOLVED_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;
            case "WILL_EMPLOYEE_SALARY_CONTINUE":
                control.setTranslatedTitle(labelManager.getLabel("lblWillEmplyeessalarycontinue", module));
                for(Option option : (ArrayList<Option>) control.getOptions()){
                    switch (option.id){
                        case "WILL_EMPLOYEE_SALARY_CONTINUE_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "WILL_EMPLOYEE_SALARY_CONTINUE_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;
            case "WAS_REGULATORY_AGENCY_NOTIFIED":
                control.setTranslatedTitle(labelManager.getLabel("lblWastheApplicableRegulatoryAgencyNotified", 15));
                for(Option option : (ArrayList<Option>) control.getOptions()){
                    switch (option.id){
                        case "WAS_REGULATORY_AGENCY_NOTIFIED_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "WAS_REGULATORY_AGENCY_NOTIFIED_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;
            case "IS_RESULTED_LIFE_ALTERING_INJURY":
                control.setTranslatedTitle(labelManager.getLabel("lblCouldThisHaveResultedInALifeAlteringInjuryOrFatality", 15));
                for(Option option : (ArrayList<Option>) control.getOptions()){
                    switch (option.id){
                        case "IS_RESULTED_LIFE_ALTERING_INJURY_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "IS_RESULTED_LIFE_ALTERING_INJURY_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;
            case "VALIDITY_OF_THE_CLAIM":
                control.setTranslatedTitle(labelManager.getLabel("lblDoyouquestiontheValidityoftheclaim", module));
                for(Option option : (ArrayList<Option>) control.getOptions()){
                    switch (option.id){
                        case "VALIDITY_OF_THE_CLAIM_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "VALIDITY_OF_THE_CLAIM_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;
            // EXPLAIN_WHY and INITIAL_TREATMENT_EXPLAIN_WHY share this lookup in the caller's
            // module.
            case "EXPLAIN_WHY":
                control.setTranslatedTitle(labelManager.getLabel("lblExplainWhy", module));
                break;
            case "SEND_CERTIFICATION_COMPLETION_DETAILS":
                control.setTranslatedTitle(labelManager.getLabel("lblSendCertificationOfCompletionTo", 46));
                break;
            // The option ids end in _1 and _2 with no _OPTION_ infix and must be matched that way.
            case "WAS_EMPLOYEE_TREATED_OFFSITE":
                control.setTranslatedTitle(labelManager.getLabel("lblWasEmployeetreatedoffsite", module));
                for(Option option : (ArrayList<Option>) control.getOptions()){
                    switch (option.id){
                        case "WAS_EMPLOYEE_TREATED_OFFSITE_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "WAS_EMPLOYEE_TREATED_OFFSITE_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;
            case "FIRST_DAY_OF_LOST_TIME":
                control.setTranslatedTitle(labelManager.getLabel("lblFirstDayofLostTime", module));
                break;
            case "WHAT_WAS_THE_FIRST_FULL_DAY_OUT":
                control.setTranslatedTitle(labelManager.getLabel("lblWhatwasthefirstfulldayout", module));
                break;
            // NATURE_INJURY_ILLNESS fixes module 15; NATURE_OF_ILLNESS_INJURY reads the same key
            // from the caller's module.
            case "NATURE_INJURY_ILLNESS":
                control.setTranslatedTitle(labelManager.getLabel("lblNatureofIllnessInjury", 15));
                break;
            case "NATURE_OTHERS":
                control.setTranslatedTitle(labelManager.getLabel("lblOther", module));
                break;
            case "OTHER_BODY_PARTS":
                control.setTranslatedTitle(labelManager.getLabel("lblOther", 15));
                break;
            case "INJURED_BODY_PART":
                control.setTranslatedTitle(labelManager.getLabel("lblPartOfBody", 15));
                break;
            // SECTION_INCIDENT_DETAILS and SECTION_GENERAL_DETAILS share this lookup from module
            // 15.
            case "SECTION_INCIDENT_DETAILS":
                control.setTranslatedTitle(labelManager.getLabel("lblIncidentDetails", 15));
                break;
            case "SECTION_INJURY_ILLNESS_SUMMARY":
                control.setTranslatedTitle(labelManager.getLabel("lblInjuryIllnessSummary", module));
                break;
            case "SECTION_MEDIA":
                control.setTranslatedTitle(labelManager.getLabel("lblMedia", 9));
                break;
            case "SECTION_COST_INFORMATION":
                control.setTranslatedTitle(labelManager.getLabel("lblCostInformation", 6));
                break;
            case "CURRENT_WEEKLY_WAGE":
                control.setTranslatedTitle(labelManager.getLabel("lblCurrentWeeklyWage", module));
                break;
            case "EMPLOYEE_PAY_RATE":
                control.setTranslatedTitle(labelManager.getLabel("lblPayRateType", module));
                break;
            case "DATE_REPORTED":
                control.setTranslatedTitle(labelManager.getLabel("lblDateReported", module));
                break;
            case "DATE_OF_INCIDENT":
                control.setTranslatedTitle(labelManager.getLabel("lblIncidentDate", 15));
                break;
            case "ENV_INVOLVE_SHIPPING_OF_HAZARDOUS_MATERIAL":
                control.setTranslatedTitle(labelManager.getLabel("lblDidincidentinvolveshippingofhazardousmaterial", 15));
                for (Option option : (ArrayList<Option>) control.getOptions()) {
                    switch (option.id) {
                        case "ENV_INVOLVE_SHIPPING_OF_HAZARDOUS_MATERIAL_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "ENV_INVOLVE_SHIPPING_OF_HAZARDOUS_MATERIAL_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;
            case "INITIAL_MEDICAL_TREATMENT":
                control.setTranslatedTitle(labelManager.getLabel("lblInitialMedicalTreatment", module));
                break;

            case "IDENTIFY_INITIAL_TREATMENT":
                control.setTranslatedTitle(labelManager.getLabel("lblIdentifyInitialTreatment", module));
                break;

            case "CLIENT_COMPANY":
                control.setTranslatedTitle(labelManager.getLabel("lblClientCompany", module));
                break;

            case "PROVIDE_THE_DETAILS":
                control.setTranslatedTitle(labelManager.getLabel("lblIfyesprovidethedetails", module));
                break;
            case "INCIDENT_RESULT_IN_A_FATALITY":
                control.setTranslatedTitle(labelManager.getLabel("lblDidincidentresultinafatality", module));
                for(Option option : (ArrayList<Option>) control.getOptions()){
                    switch (option.id){
                        case "INCIDENT_RESULT_IN_A_FATALITY_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "INCIDENT_RESULT_IN_A_FATALITY_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;

            case "LOCATION_OF_INJURY_SCENE":
                control.setTranslatedTitle(labelManager.getLabel("lblLocationofInjuryScene", 15));
                break;

            case "ADDRESS_INCIDENT_LOCATION":
                control.setTranslatedTitle(labelManager.getLabel("lblAddressofIncidentLocation", 15));
                break;

            case "DEPARTMENT_WHERE_INCIDENT_OCCURED":
                control.setTranslatedTitle(labelManager.getLabel("lblDepartmentwheretheincidentinjuryoccurred", 15));
                break;

            case "WHAT_OBJECT_OR_SUBSTANCE_DIRECTLY_HARMED":
                control.setTranslatedTitle(labelManager.getLabel("lblIfApplicablePleaseDescribetheobjectinvolved", module));
                break;

            case "SESSION_NAME":
                control.setTranslatedTitle(labelManager.getLabel("lblSession", 46));
                break;

            // COMMENT and COMMENTS are separate ids with one lookup in the caller's module;
            // txtComments fixes module 6.
            case "COMMENT":
                control.setTranslatedTitle(labelManager.getLabel("lblComments", module));
                break;

            case "COMMENTS":
                control.setTranslatedTitle(labelManager.getLabel("lblComments", module));
                break;

            // DATE_TO and DATE_FROM read from module 9 for every caller.
            case "DATE_TO":
                control.setTranslatedTitle(labelManager.getLabel("lblDateTo", 9));
                break;

            case "DATE_FROM":
                control.setTranslatedTitle(labelManager.getLabel("lblDateFrom", 9));
                break;

            // COMPLETED_BY follows the caller; txtNames_ActionItemCompletedBy reads the same key
            // from module 6.
            case "COMPLETED_BY":
                control.setTranslatedTitle(labelManager.getLabel("lblActionItemCompletedBy", module));
                break;

            case "CLASSIFY_SEVERITY":
                control.setTranslatedTitle(labelManager.getLabel("lblWouldyouliketoclassifyseverityoftheincident", module));
                for (Option option : (ArrayList<Option>) control.getOptions()) {
                    switch (option.id) {
                        case "CLASSIFY_SEVERITY_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "CLASSIFY_SEVERITY_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;

            case "CAUSE_OF_ILLNESS_INJURY":
                control.setTranslatedTitle(labelManager.getLabel("lblCauseofIllnessInjury", module));
                break;

            // DATE_FATALITY_OCCURRED and CASE_SEVERITY_FATALITY_OCCURRED share this lookup.
            case "DATE_FATALITY_OCCURRED":
                control.setTranslatedTitle(labelManager.getLabel("lblDateFatalityOccured", module));
                break;

            // Like EMPLOYEE_PRESENT, this branch skips the loop for a null option list, so the
            // title is still set.
            case "SAFETY_CONCERN":
                control.setTranslatedTitle(labelManager.getLabel("lblSafetyConcern", module));
                if (control.getOptions() != null) {
                    for (Option option : (ArrayList<Option>) control.getOptions()) {
                        switch (option.id) {
                            case "SAFETY_CONCERN_OPTION_1":
                                option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                                break;
                            case "SAFETY_CONCERN_OPTION_2":
                                option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                                break;
                        }
                    }
                }
                break;
            case "POTENCIAL_SERIOUS_INCIDENT":
                control.setTranslatedTitle(labelManager.getLabel("lblIsthisaseriousIncidentorhasthePotentialtobeSerious", 15));
                for (Option option : (ArrayList<Option>) control.getOptions()) {
                    switch (option.id) {
                        case "POTENCIAL_SERIOUS_INCIDENT_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "POTENCIAL_SERIOUS_INCIDENT_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;
            case "COULD_CAUSED_SERIOUS_INJURY":
                control.setTranslatedTitle(labelManager.getLabel("lblIfthisinjuryhadoccurredinaslightlydifferentmattercouldithavecausedaseriousinjuryorfatality", 15));
                for(Option option : (ArrayList<Option>) control.getOptions()){
                    switch (option.id){
                        case "COULD_CAUSED_SERIOUS_INJURY_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "COULD_CAUSED_SERIOUS_INJURY_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;

            case "REPORT_ID":
                control.setTranslatedTitle(labelManager.getLabel("lblIncidentID", 15));
                break;

            case "ERCA_REQUIRED":
                control.setTranslatedTitle(labelManager.getLabel("lblERCARequired", 15));
                for (Option option : (ArrayList<Option>) control.getOptions()) {
                    switch (option.id) {
                        case "ERCA_REQUIRED_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "ERCA_REQUIRED_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;

            case "MSHA_RELATED_INCIDENT":
                control.setTranslatedTitle(labelManager.getLabel("lblIsThisAMSHARelatedIncident", 15));
                for (Option option : (ArrayList<Option>) control.getOptions()) {
                    switch (option.id) {
                        case "MSHA_RELATED_INCIDENT_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "MSHA_RELATED_INCIDENT_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;

            // Three options; the third maps to the NA text from module 9, as in
            // DID_THIS_CASE_INVOLVE_CHRONIC_INJURY.
            case "HAS_OSHA_HAS_BEEN_CONTACTED":
                control.setTranslatedTitle(labelManager.getLabel("lblWhetherOSHAhasbeencontacted", module));
                for (Option option : (ArrayList<Option>) control.getOptions()) {
                    switch (option.id) {
                        case "HAS_OSHA_HAS_BEEN_CONTACTED_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "HAS_OSHA_HAS_BEEN_CONTACTED_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                        case "HAS_OSHA_HAS_BEEN_CONTACTED_OPTION_3":
                            option.setTranslatedTitle(labelManager.getLabel("lblNA", 9));
                            break;
                    }
                }
                break;

            case "OSHA_CONTACT_DETAILS":
                control.setTranslatedTitle(labelManager.getLabel("lblPleaseIdentifyOSHAContactDetailsNameandPhoneNumber", module));
                break;

            case "DATE_OF_EXPIRATION":
                control.setTranslatedTitle(labelManager.getLabel("lblDateofExpiration", 15));
                break;

            case "ADDITIONAL_COMMENTS_AND_INFORMATION":
                control.setTranslatedTitle(labelManager.getLabel("lblAdditionalCommentsandInformation", module));
                break;

            case "INCIDENT_INVOLVE_PATIENT_HOSPITALIZATION":
                control.setTranslatedTitle(labelManager.getLabel("lblDidthisincidentinvolveaninpatienthospitalizationamputationoralossofaneye", module));
                for (Option option : (ArrayList<Option>) control.getOptions()) {
                    switch (option.id) {
                        case "INCIDENT_INVOLVE_PATIENT_HOSPITALIZATION_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "INCIDENT_INVOLVE_PATIENT_HOSPITALIZATION_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;

            case "PD_INCIDENT_TYPE":
                control.setTranslatedTitle(labelManager.getLabel("lblPropertyDamageIncidentType", 15));
                break;

            case "ENV_WAS_RELEASE_TO_ENVIRONMENT":
                control.setTranslatedTitle(labelManager.getLabel("lblWasthereareleasetotheenvironment", 15));
                for (Option option : (ArrayList<Option>) control.getOptions()) {
                    switch (option.id) {
                        case "ENV_WAS_RELEASE_TO_ENVIRONMENT_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "ENV_WAS_RELEASE_TO_ENVIRONMENT_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;

            case "HAVE_MSDS":
                control.setTranslatedTitle(labelManager.getLabel("lblDoyouhaveMSDS", 15));
                for (Option option : (ArrayList<Option>) control.getOptions()) {
                    switch (option.id) {

                        case "HAVE_MSDS_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "HAVE_MSDS_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;

            case "FACILITY_EVACUATED":
                control.setTranslatedTitle(labelManager.getLabel("lblWasthefacilityevacuated", 15));
                for (Option option : (ArrayList<Option>) control.getOptions()) {
                    switch (option.id) {
                        case "FACILITY_EVACUATED_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "FACILITY_EVACUATED_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;

            case "FINDING_DATE":
                control.setTranslatedTitle(labelManager.getLabel("lblFindingDate", module));
                break;

            case "FINDING_ID":
                control.setTranslatedTitle(labelManager.getLabel("lblFindingID", module));
                break;

            case "FINDING_TYPE":
                control.setTranslatedTitle(labelManager.getLabel("lblFindingType", module));
                break;

            case "FINDING_CLOSE_DATE":
                control.setTranslatedTitle(labelManager.getLabel("lblFindingCloseDate", module));
                break;

            case "FINDING_CLOSURE_COMMENTS":
                control.setTranslatedTitle(labelManager.getLabel("lblFindingClosureComments", module));
                break;

            case "FINDING_CLOSURE_DUE_DATE":
                control.setTranslatedTitle(labelManager.getLabel("lblFindingClosureDueDate", module));
                break;

            case "FINDING_CLOSED_BY":
                control.setTranslatedTitle(labelManager.getLabel("lblFindingClosedBy", module));
                break;

            case "FINDING_DESCRIPTION":
                control.setTranslatedTitle(labelManager.getLabel("lblFindingDescription", module));
                break;

            case "FINDING_TITLE":
                control.setTranslatedTitle(labelManager.getLabel("lblFindingTitle", module));
                break;

            // Both FINDING_STATUS_OPTION_n and STATUS_OPTION_n ids are accepted. STATUS_OPTION_3
            // gives the overdue text here, and there is no FINDING_STATUS_OPTION_3 case, so such
            // an option keeps its title.
            case "FINDING_STATUS":
                control.setTranslatedTitle(labelManager.getLabel("lblFindingStatus", module));
                for(Option option : (ArrayList<Option>) control.getOptions()){
                    switch (option.id){
                        case "FINDING_STATUS_OPTION_1":
                        case "STATUS_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblOpen", 9));
                            break;
                        case "FINDING_STATUS_OPTION_2":
                        case "STATUS_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblClosed", 9));
                            break;
                        case "STATUS_OPTION_3":
                            option.setTranslatedTitle(labelManager.getLabel("lblOverdue", 9));
                            break;
                    }
                }
                break;

            case "SECTION_FINDING_DETAILS":
                control.setTranslatedTitle(labelManager.getLabel("lblFindingDetails", module));
                break;

            case "SECTION_FINDING_STATUS":
                control.setTranslatedTitle(labelManager.getLabel("lblFindingStatusDetails", module));
                break;

            case "FINDING_OWNER":
                control.setTranslatedTitle(labelManager.getLabel("lblFindingOwner", module));
                break;

            case "HEALTH_CONCERN":
                control.setTranslatedTitle(labelManager.getLabel("lblHealthConcern", module));
                break;
            case "DESCRIBE_BODY_PART_OF_CONCERN":
                control.setTranslatedTitle(labelManager.getLabel("lblDescribeBodyPartOfConcern", module));
                break;
            // Because of the inverted order below, a Yes/No block copied from another branch would
            // swap the answers shown; option 1 must stay mapped to No.
            case "WAS_IT_PREVIOUSLY_REPORTED":
                control.setTranslatedTitle(labelManager.getLabel("lblWasitPreviouslyReported", module));
                for (Option option : (ArrayList<Option>) control.getOptions()) {
                    // option 1 is "No", option 2 is "Yes"
                    switch (option.id) {
                        case "WAS_IT_PREVIOUSLY_REPORTED_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                        case "WAS_IT_PREVIOUSLY_REPORTED_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                    }
                }
                break;
            case "PREVIOUS_REPORT_DESCRIPTION":
                control.setTranslatedTitle(labelManager.getLabel("lblPreviousReportDescription", module));
                break;

            case "INCIDENT_OCCUR_WITHIN_CONSTRUCTION":
                control.setTranslatedTitle(labelManager.getLabel("lblDidincidentoccurwithinaconstructionzone", 15));
                for (Option option : (ArrayList<Option>) control.getOptions()) {
                    switch (option.id) {
                        case "INCIDENT_OCCUR_WITHIN_CONSTRUCTION_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "INCIDENT_OCCUR_WITHIN_CONSTRUCTION_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;

            // PRIORITY_LEVEL and PRIOPITY_LEVEL are separate ids with one lookup, so both
            // spellings show the same text.
            case "PRIORITY_LEVEL":
                control.setTranslatedTitle(labelManager.getLabel("lblPriorityLevel", module));
                break;

            case "PD_CAUSE_OF_INCIDENT":
                control.setTranslatedTitle(labelManager.getLabel("lblCauseofIncident", 15));
                break;

            case "DESCRIPTION_OF_INCIDENT":
                control.setTranslatedTitle(labelManager.getLabel("lblDescriptionofIncident", 15));
                break;

            case "WC_CONTACT_NAME":
                control.setTranslatedTitle(labelManager.getLabel("lblHealthSafetyWCContactName", module));
                break;

            case "ACTION_DUE_DATE":
                control.setTranslatedTitle(labelManager.getLabel("lblActionItemDueDate", module));
                break;

            case "WAS_THERE_ANY_HAZARDOUS_MATERIAL_INVOLVED":
                control.setTranslatedTitle(labelManager.getLabel("lblWasthereanyhazardousmaterialinvolved", 15));
                for (Option option : (ArrayList<Option>) control.getOptions()) {
                    switch (option.id) {
                        case "WAS_THERE_ANY_HAZARDOUS_MATERIAL_INVOLVED_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "WAS_THERE_ANY_HAZARDOUS_MATERIAL_INVOLVED_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;

            case "ENV_UNITS_THE_MATERIAL":
                control.setTranslatedTitle(labelManager.getLabel("lblUnit", 15));
                break;

            // Nine listed option ids get labels from module 9, and an option id outside these
            // keeps its title. The suffixes are matched as strings, so "DATE_FILTER_OPTION_01"
            // would not match the _1 case.
            case "DATE_FILTER":
                control.setTranslatedTitle(labelManager.getLabel("lblDateFilter", 9));
                for(Option option : (ArrayList<Option>) control.getOptions()){
                    switch(option.id){
                        case "DATE_FILTER_OPTION_0":
                            option.setTranslatedTitle(labelManager.getLabel("lblAllDates", 9));
                            break;
                        case "DATE_FILTER_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblLastMonth", 9));
                            break;
                        case "DATE_FILTER_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lbl30Days", 9));
                            break;
                        case "DATE_FILTER_OPTION_3":
                            option.setTranslatedTitle(labelManager.getLabel("lblThisMonth", 9));
                            break;
                        case "DATE_FILTER_OPTION_4":
                            option.setTranslatedTitle(labelManager.getLabel("lblWeek", 9));
                            break;
                        case "DATE_FILTER_OPTION_5":
                            option.setTranslatedTitle(labelManager.getLabel("lblThisWeek", 9));
                            break;
                        case "DATE_FILTER_OPTION_6":
                            option.setTranslatedTitle(labelManager.getLabel("lblYesterday", 9));
                            break;
                        case "DATE_FILTER_OPTION_7":
                            option.setTranslatedTitle(labelManager.getLabel("lblToday", 9));
                            break;
                        case "DATE_FILTER_OPTION_1000":
                            option.setTranslatedTitle(labelManager.getLabel("lblCustom", 9));
                            break;
                    }
                }
                break;
            case "BODY_PARTS_OTHERS":
                control.setTranslatedTitle(labelManager.getLabel("lblOther", module));
                break;

            case "NOTIFY_OWNERS":
                control.setTranslatedTitle(labelManager.getLabel("lblNotifyOwnersImmediately", 6));
                for(Option option : (ArrayList<Option>) control.getOptions()){
                    switch (option.id){
                        case "NOTIFY_OWNERS_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "NOTIFY_OWNERS_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;

                    }
                }
                break;

            case "SUPERVISOR_PHONE":
                control.setTranslatedTitle(labelManager.getLabel("lblSupervisorPhone", module));
                break;

            case "AUDIT_CONTRACTOR":
                // AUDIT_CONTRACTOR and SubTypeContractors share this lookup from module 11.
                control.setTranslatedTitle(labelManager.getLabel("lblContractors", 11));
                break;

            case "AUDIT_SCOPRE":
                control.setTranslatedTitle(labelManager.getLabel("lblAuditScope", module));
                break;

            case "NAME_OF_INDIVIDUAL":
                control.setTranslatedTitle(labelManager.getLabel("lblNameofIndividual", 15));
                break;

            case "EMPLOYEE_WORK_DETAILS_OUTSIDE":
                control.setTranslatedTitle(labelManager.getLabel("lblOutsidePremisesActivity", 15));
                break;

            // The three needlestick ids read short generic keys in the caller's module.
            case "NEEDLESTICK_TYPE":
                control.setTranslatedTitle(labelManager.getLabel("lblType", module));
                break;

            case "NEEDLESTICK_BRAND":
                control.setTranslatedTitle(labelManager.getLabel("lblBrand", module));
                break;

            case "NEEDLESTICK_MODEL":
                control.setTranslatedTitle(labelManager.getLabel("lblModel", module));
                break;

            case "WAS_A_CORRECTIVE_ACTION_COMPLETED":
                control.setTranslatedTitle(labelManager.getLabel("lblWasaCorrectiveActioncompletedattimeofreportingincident", module));
                for (Option option : (ArrayList<Option>) control.getOptions()) {
                    switch (option.id) {
                        case "WAS_A_CORRECTIVE_ACTION_COMPLETED_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "WAS_A_CORRECTIVE_ACTION_COMPLETED_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;

            case "NEARMISS_SEVERITY":
                control.setTranslatedTitle(labelManager.getLabel("lblSeverityPSIF", 15));
                break;

            // All three option labels come from module 11, not from module 9 as in most option
            // loops.
            case "ENFORCE_QUESTION_COMMENT":
                control.setTranslatedTitle(labelManager.getLabel("lblEnforceQuestionCommentTypes", 11));
                for (Option option : (ArrayList<Option>) control.getOptions()) {
                    switch (option.id) {
                        case "ENFORCE_QUESTION_COMMENT_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblNonPreferred", 11));
                            break;
                        case "ENFORCE_QUESTION_COMMENT_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblPreferred", 11));
                            break;
                        case "ENFORCE_QUESTION_COMMENT_3":
                            option.setTranslatedTitle(labelManager.getLabel("lblIgnore", 11));
                            break;
                    }
                }
                break;

            // SHIFTS falls through into SHIFT, so both ids read lblShift from module 21.
            case "SHIFTS":
            case "SHIFT":
                control.setTranslatedTitle(labelManager.getLabel("lblShift", 21));
                break;

            case "CASE_SEVERITY":
                control.setTranslatedTitle(labelManager.getLabel("lblCaseSeverity", module));
                break;
            case "TRAINING_EFFECTIVENESS":
                control.setTranslatedTitle(labelManager.getLabel("lblTrainingEffectiveness", 46));
                break;
            case "AUDIT_CATEGORY":
                control.setTranslatedTitle(labelManager.getLabel("lblAuditCategory", module));
                break;
            case "PROTOCOL_CHECKLIST":
                control.setTranslatedTitle(labelManager.getLabel("lblProtocol", module));
                break;
            case "WHO_IS_THE_AUDIT_FOR":
                control.setTranslatedTitle(labelManager.getLabel("lblWhoisthisAuditfor", module));
                break;

            case "AUDIT_BY_DEPARTMENT":
                control.setTranslatedTitle(labelManager.getLabel("lblAuditSubType", module));
                break;
            case "CREATED_BY":
                control.setTranslatedTitle(labelManager.getLabel("lblCreatedBy", 9));
                break;
            case "CREATED_BY_NAME":
                control.setTranslatedTitle(labelManager.getLabel("lblCreatedByName", 15));
                break;
            case "STATUS_OF_RCII":
                control.setTranslatedTitle(labelManager.getLabel("lblStatusOfRCII", module));
                break;

            case "SECTION_VEHICLE_DETAILS":
                control.setTranslatedTitle(labelManager.getLabel("lblVehicleDetails", 15));
                break;

            case "WAS_DRUG_TESTING_PERFORMED":
                control.setTranslatedTitle(labelManager.getLabel("lblWasdrugtestingperformed", module));
                for (Option option : (ArrayList<Option>) control.getOptions()) {
                    switch (option.id) {
                        case "WAS_DRUG_TESTING_PERFORMED_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "WAS_DRUG_TESTING_PERFORMED_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;
            case "WAS_THE_CASE_WORK_RELATED":
                control.setTranslatedTitle(labelManager.getLabel("lblWasthiscaseWorkRelated", module));
                for (Option option : (ArrayList<Option>) control.getOptions()) {
                    switch (option.id) {
                        case "WAS_THE_CASE_WORK_RELATED_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "WAS_THE_CASE_WORK_RELATED_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;

            case "NON_WORK_RELATED_CLASSIFICATION_DETAILS":
                control.setTranslatedTitle(labelManager.getLabel("lblDescribereasonforNonWorkRelatedclassification", module));
                break;

            case "LANGUAGE_OPTION":
                control.setTranslatedTitle(labelManager.getLabel("lblLanguage", 9));
                break;

            case "SECTION_REPORTING_OFFLINE_OPTION":
                control.setTranslatedTitle(labelManager.getLabel("lblOfflineSetting", 9));
                break;

            case "VERIFY_USERS":
                control.setTranslatedTitle(labelManager.getLabel("lblVerifyUser", 6));
                break;

            case "CONTRACTOR_NAME":
                control.setTranslatedTitle(labelManager.getLabel("lblContractorName", 15));
                break;

            case "WAS_EMPLOYEE_SENT_TO_HOSPITAL":
                control.setTranslatedTitle(labelManager.getLabel("lblWasemployeesenttoHospitaltoreceiveMedicalTreatment", module));
                for (Option option : (ArrayList<Option>) control.getOptions()) {
                    switch (option.id) {
                        case "WAS_EMPLOYEE_SENT_TO_HOSPITAL_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "WAS_EMPLOYEE_SENT_TO_HOSPITAL_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;

            case "AUTHORISED_TEAM":
                control.setTranslatedTitle(labelManager.getLabel("lblAuthorizedTeam", 15));
                break;

            case "SECTION_ADDITIONAL_DETAILS":
                control.setTranslatedTitle(labelManager.getLabel("lblAdditionalDetails", module));
                break;

            case "WORK_AREAS":
                control.setTranslatedTitle(labelManager.getLabel("lblWorkArea", 21));
                break;

            case "CONDITION_OF_THE_EMPLOYEE":
                control.setTranslatedTitle(labelManager.getLabel("lblPleaseidentifytheconditionoftheemployee", 15));
                break;

            case "SPECIFIC_WORK_ACTIVITY_WHEN_THE_INCIDENT_OCCURRED":
                control.setTranslatedTitle(labelManager.getLabel("lblSpecificWorkActivitywhentheincidentoccurred", module));
                break;

            case "ACTION_ITEM_TYPE":
                control.setTranslatedTitle(labelManager.getLabel("lblEHSCAPAType", module));
                break;

            // Three options; Unknown is read from the caller's module while Yes and No come from
            // module 9.
            case "KNOW_THE_DATE_EMPLOYEE_LAST_WORKED":
                control.setTranslatedTitle(labelManager.getLabel("lblDoyouknowdateEmployeelastworked", module));
                for (Option option : (ArrayList<Option>) control.getOptions()) {
                    switch (option.id) {
                        case "KNOW_THE_DATE_EMPLOYEE_LAST_WORKED_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "KNOW_THE_DATE_EMPLOYEE_LAST_WORKED_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                        case "KNOW_THE_DATE_EMPLOYEE_LAST_WORKED_OPTION_3":
                            option.setTranslatedTitle(labelManager.getLabel("lblUnknown", module));
                            break;
                    }
                }
                break;
            // Only VERIFICATION_STATUS_REJECT_1 is mapped, to the reject text from module 6; any
            // other option keeps its title. VERIFICATION_STATUS_OPEN has only an open option.
            case "VERIFICATION_STATUS_REJECT":
                control.setTranslatedTitle(labelManager.getLabel("lblVerificationStatus", module));
                for (Option option : (ArrayList<Option>) control.getOptions()) {
                    switch (option.id) {
                        case "VERIFICATION_STATUS_REJECT_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblReject", 6));
                            break;
                    }
                }
                break;

            case "txtAuditInternalId":
                control.setTranslatedTitle(labelManager.getLabel("lblAuditID", 11));
                break;

            case "AUDIT_LEAD_AUDITORS":
                control.setTranslatedTitle(labelManager.getLabel("lblLeadAuditor", module));
                break;
            case "COUNTY":
                control.setTranslatedTitle(labelManager.getLabel("lblCounty", 15));
                break;
            case "STATE_OR_PROVINCE":
                control.setTranslatedTitle(labelManager.getLabel("lblStateProvince", 15));
                break;
            case "DATE_OTHER_RECORDABLE_CASE_OCCURRED":
                control.setTranslatedTitle(labelManager.getLabel("lblDateOtherRecordableCaseOccurred", module));
                break;
            case "TIME_UNDETERMINDED":
                control.setTranslatedTitle(labelManager.getLabel("lblTimeUndetermined", 15));
                for (Option option : (ArrayList<Option>) control.getOptions()) {
                    switch (option.id) {
                        case "TIME_UNDETERMINDED_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "TIME_UNDETERMINDED_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;
            case "WELLNESS_ID":
                control.setTranslatedTitle(labelManager.getLabel("lblWellnessID", module));
                break;
            case "SECTION_VEHICLE_INCIDENT_SUMMARY":
                control.setTranslatedTitle(labelManager.getLabel("lblVehicleIncidentSummary", 15));
                break;
            case "EMPLOYEE_LOSE_ANY_TIME_FROM_WORK":
                control.setTranslatedTitle(labelManager.getLabel("lblDidtheemployeeloseanytimefromwork", module));
                for (Option option : (ArrayList<Option>) control.getOptions()) {
                    switch (option.id) {
                        case "EMPLOYEE_LOSE_ANY_TIME_FROM_WORK_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "EMPLOYEE_LOSE_ANY_TIME_FROM_WORK_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;

            case "COTRACTOR_COMPANY_NAME":
                control.setTranslatedTitle(labelManager.getLabel("lblWasTheContractorTrainedOnCompanyPolicies", 15));
                for (Option option : (ArrayList<Option>) control.getOptions()) {
                    switch (option.id) {
                        case "COTRACTOR_COMPANY_NAME_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "COTRACTOR_COMPANY_NAME_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;

            case "EMPLOYEE_ID":
                control.setTranslatedTitle(labelManager.getLabel("lblEmployeeId", module));
                break;

            case "SEVERITY":
                control.setTranslatedTitle(labelManager.getLabel("lblSeverity", 15));
                break;

            case "SECTION_ACTION_DETAILS":
                control.setTranslatedTitle(labelManager.getLabel("lblCreate", module));
                break;

            // OBSERVER_ID and OBSERVER_TEXT share this lookup in the caller's module.
            case "OBSERVER_ID":
            case "OBSERVER_TEXT":
                control.setTranslatedTitle(labelManager.getLabel("lblObservedBy", module));
                break;

            case "MODULE":
                control.setTranslatedTitle(labelManager.getLabel("lblModule", module));
                break;

            case "TRAINING_END_DATE":
                control.setTranslatedTitle(labelManager.getLabel("lblEndDate", 46));
                break;

            case "SECTION_CLAIMS":
                control.setTranslatedTitle(labelManager.getLabel("lblClaims", 15));
                break;

            case "SECTION_WITNESS_IDENTIFIED":
                control.setTranslatedTitle(labelManager.getLabel("lblWitnessInformation", 15));
                break;

            case "SECTION_GENERAL_DETAILS":
                control.setTranslatedTitle(labelManager.getLabel("lblIncidentDetails", 15));
                break;

            case "CASE_SEVERITY_FATALITY_OCCURRED":
                control.setTranslatedTitle(labelManager.getLabel("lblDateFatalityOccured", module));
                break;

            case "TRAINING_DUE_DATE":
                control.setTranslatedTitle(labelManager.getLabel("lblDueDate", 46));
                break;

            case "SECTION_INVESTIGATION":
                control.setTranslatedTitle(labelManager.getLabel("lblInvestigation", 15));
                break;

            // The key itself comes from IncidentDataManager at call time, so the text can change
            // between calls without any edit here; whatever key it returns is passed straight to
            // getLabel.
            case "DEPARTMENT_INJURY":
                control.setTranslatedTitle(labelManager.getLabel(IncidentDataManager.getInstance().getDepartmentLabel(), module));
                break;

            case "UPDATE_OUT_COME_SECTION_ID":
                control.setTranslatedTitle(labelManager.getLabel("lblUpdateOutcome", 46));
                break;

            case "MIDDLE_NAME":
                control.setTranslatedTitle(labelManager.getLabel("lblMiddleName", module));
                break;

            case "VERIFICATION_DATE":
                control.setTranslatedTitle(labelManager.getLabel("lblVerificationDate", module));
                break;

            case "SECTION_SEVERITY_INCIDENT":
                control.setTranslatedTitle(labelManager.getLabel("lblIncidentSeverity", 15));
                break;

            case "EMPLOYEE_HIRE_DATE":
                control.setTranslatedTitle(labelManager.getLabel("lblHireDate", module));
                break;

            case "NO_RECORDS_STRING":
                control.setTranslatedTitle(labelManager.getLabel("lblNoRecords", 9));
                break;

            case "rbtDueDateExtensionRequestApproved":
                control.setTranslatedTitle(labelManager.getLabel("lblDueDateExtensionRequestApproved", 6));
                break;

            case "SECTION_OBSERVATION_BEHAVIORS":
                control.setTranslatedTitle(labelManager.getLabel("lblBehaviors", module));
                break;

            case "AUDIT_EMPLOYEE":
                control.setTranslatedTitle(labelManager.getLabel("lblEmployeesName", 11));
                break;

            case "SECTION_WITHNESS_DETAILS":
                control.setTranslatedTitle(labelManager.getLabel("lblWitnessInformation", module));
                break;

            // Same setting test as the module-15 path of DEPARTMENT, but with no module-21 path;
            // for other modules the title is not set.
            case "DEPARTMENT_NEARMISS":
                if (ModuleUtils.isModule(module, 15)) {
                    if (!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_DEPARTMENT_TYPE_DEPT", 15L, true)) {
                        control.setTranslatedTitle(labelManager.getLabel("lblDepartment", 15));
                    } else {
                        control.setTranslatedTitle(labelManager.getLabel("lblOperatingUnit", 15));
                    }
                }
                break;

            case "txtReasonForNotExtendingDueDate":
                control.setTranslatedTitle(labelManager.getLabel("lblReasonForNotExtendingDueDate", 6));
                break;

            // SECTION_INSURANCE_INFORMATION and SECTION_VEHICLE_INSURANCE_INFORMATION share this
            // lookup from module 15.
            case "SECTION_INSURANCE_INFORMATION":
                control.setTranslatedTitle(labelManager.getLabel("lblInsuranceInformation", 15));
                break;

            case "SUPERVISOR":
                control.setTranslatedTitle(labelManager.getLabel("lblSupervisor", module));
                break;

            case "VERIFIED":
                control.setTranslatedTitle(labelManager.getLabel("lblVerified", module));
                break;

            case "INJURY_INFORMATION":
                control.setTranslatedTitle(labelManager.getLabel("lblInjuryInformation", module));
                break;

            case "SECTION_OBSERVATION_DETAILS":
                control.setTranslatedTitle(labelManager.getLabel("lblObservationDetails", module));
                break;

            case "SECTION_PROGRAM_AUDIT":
                control.setTranslatedTitle(labelManager.getLabel("lblDetails", 9));
                break;

            // ACTUAL_SEVERITY and INJURY_ACTUAL_SEVERITY share this lookup from module 15.
            case "INJURY_ACTUAL_SEVERITY":
                control.setTranslatedTitle(labelManager.getLabel("lblActualSeverity", 15));
                break;

            case "SECTION_VEHICLE_INSURANCE_INFORMATION":
                control.setTranslatedTitle(labelManager.getLabel("lblInsuranceInformation", 15));
                break;

            case "SECTION_DAMAGE_SUMMARY":
                control.setTranslatedTitle(labelManager.getLabel("lblDamageSummary", 15));
                break;

            // This id is spelled like a label key but is matched as a control id, exactly as
            // written.
            case "lblAuditType":
                control.setTranslatedTitle(labelManager.getLabel("lblAuditType", 11));
                break;

            case "WHAT_OCCURED_TO_CREATE_NEAR_MISS":
                control.setTranslatedTitle(labelManager.getLabel("lblDescribewhatoccurredtocreatetheNearMiss", 15));
                break;

            case "TRAINING_START_DATE":
                control.setTranslatedTitle(labelManager.getLabel("lblStartDate", 46));
                break;

            case "SECTION_PROPERTY_DAMAGE_INCIDENT_DETAILS":
                control.setTranslatedTitle(labelManager.getLabel("lblPropertyDamageIncidentDetails", 15));
                break;

            case "SECTION_WELLNESS_REVIEW":
                control.setTranslatedTitle(labelManager.getLabel("lblWellnessReview", module));
                break;

            case "PRIOPITY_LEVEL":
                control.setTranslatedTitle(labelManager.getLabel("lblPriorityLevel", module));
                break;

            case "WITNESS_IDENTIFIED":
                control.setTranslatedTitle(labelManager.getLabel("lblArethereanyWitnessesidentified", 15));
                for (Option option : (ArrayList<Option>) control.getOptions()) {
                    switch (option.id) {
                        case "WITNESS_IDENTIFIED_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "WITNESS_IDENTIFIED_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;

            case "COUNTRY_LIST":
                control.setTranslatedTitle(labelManager.getLabel("lblCountry", 15));
                break;

            case "Contractors":
                control.setTranslatedTitle(labelManager.getLabel("lblContractorsInvolved", module));
                break;

            // Two asset ids share this branch through fall-through and read one key in the
            // caller's module.
            case "imsNearMissAsset":
            case "imsInjuryAsset":
                control.setTranslatedTitle(labelManager.getLabel("lblIdentifyInvolvedAssets", module));
                break;

            case "FURTHER_CLASSIFY_UNSUPERVISED_CONTRACT_EMPLOYEE":
                control.setTranslatedTitle(labelManager.getLabel("lblDoyouwanttofurtherclassifyUnsupervisedContractEmployee", module));
                for (Option option : (ArrayList<Option>) control.getOptions()) {
                    switch (option.id) {
                        case "FURTHER_CLASSIFY_UNSUPERVISED_CONTRACT_EMPLOYEE_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "FURTHER_CLASSIFY_UNSUPERVISED_CONTRACT_EMPLOYEE_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;

            // All three option texts use the caller's module, as does the title.
            case "OBSERVER_TYPE":
                control.setTranslatedTitle(labelManager.getLabel("lblReportDataBy", module));
                for (Option option : (ArrayList<Option>) control.getOptions()) {
                    switch (option.id) {
                        case "OBSERVER_TYPE_EMPLOYEE":
                            option.setTranslatedTitle(labelManager.getLabel("lblEmployee", module));
                            break;
                        case "OBSERVER_TYPE_OTHER":
                            option.setTranslatedTitle(labelManager.getLabel("lblOther", module));
                            break;
                        case "OBSERVER_TYPE_USER":
                            option.setTranslatedTitle(labelManager.getLabel("lblUser", module));
                            break;
                    }
                }
                break;

            case "SECTION_PASSWORD_MANAGEMENT":
                control.setTranslatedTitle(labelManager.getLabel("lblLogin", 9));
                break;

            // The option ids here are VERIFICATION_STATUS_OPTION_n, unlike VERIFICATION_STATUS,
            // which matches STATUS_OPTION_n; both branches give the same three outcomes.
            case "ACTION_VERIFICATION_STATUS":
                control.setTranslatedTitle(labelManager.getLabel("lblVerificationStatus", 6));
                for (Option option : (ArrayList<Option>) control.getOptions()) {
                    switch (option.id) {
                        case "VERIFICATION_STATUS_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblOpen", 9));
                            break;
                        case "VERIFICATION_STATUS_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblClosed", 9));
                            break;
                        case "VERIFICATION_STATUS_OPTION_3":
                            option.setTranslatedTitle(labelManager.getLabel("lblReject", 6));
                            break;
                    }
                }
                break;

            case "OBSERVATION_DATE":
                control.setTranslatedTitle(labelManager.getLabel("lblObservationDate", 21));
                break;

            case "OBSERVATION_TYPE":
                control.setTranslatedTitle(labelManager.getLabel("lblObservationType", module));
                break;

            case "VERIFIED_BY":
                control.setTranslatedTitle(labelManager.getLabel("lblVerifiedBy", module));
                break;

            case "TRAINING_COMPLETION_DATE":
                control.setTranslatedTitle(labelManager.getLabel("lblTrainingCompletionDate", 46));
                break;

            case "SECTION_ACTION_DUE_DATE_EXTENSION":
                control.setTranslatedTitle(labelManager.getLabel("lblDueDateExtensionDetails", module));
                break;

            case "SECTION_ACTION_ITEMS":
                control.setTranslatedTitle(labelManager.getLabel("lblActionItems", 6));
                break;

            // OWNER and txtNames_Owner share lblOwners from module 6, the same lookup OWNERS falls
            // back to.
            case "OWNER":
                control.setTranslatedTitle(labelManager.getLabel("lblOwners", 6));
                break;

            case "STATE":
                control.setTranslatedTitle(labelManager.getLabel("lblState", module));
                break;

            case "SECTION_VERIFICATION":
                control.setTranslatedTitle(labelManager.getLabel("lblVerificationDetails", module));
                break;

            case "POSTAL_CODE":
                control.setTranslatedTitle(labelManager.getLabel("lblPostalCodeZipCode", 15));
                break;

            case "SECTION_ACTION_COMPLETE":
                control.setTranslatedTitle(labelManager.getLabel("lblComplete", 9));
                break;

            case "txtReasonForDueDateExtension":
                control.setTranslatedTitle(labelManager.getLabel("lblReasonforDueDateExtension", 6));
                break;

            case "WORK_AREA_STATUS":
                control.setTranslatedTitle(labelManager.getLabel("lblWorkAreaStatus", module));
                break;

            case "SCORE_ID":
                control.setTranslatedTitle(labelManager.getLabel("lblScore", 46));
                break;

            case "MEDICAL_INFORMATION":
                control.setTranslatedTitle(labelManager.getLabel("lblMedicalInformation", module));
                break;

            // "Employees" here and "EMPLOYEES" earlier are different ids because matching is
            // case-sensitive; they read different keys.
            case "Employees":
                control.setTranslatedTitle(labelManager.getLabel("lblEmployeesName", module));
                break;

            case "Trained_Certified":
                control.setTranslatedTitle(labelManager.getLabel("lblTrainedCertified", 46));
                break;

            case "FIRST_NAME":
                control.setTranslatedTitle(labelManager.getLabel("lblFirstName", module));
                break;

            // The six REPORT_ ids each read their own key from module 15.
            case "REPORT_1":
                control.setTranslatedTitle(labelManager.getLabel("lblIncidentInjuryIllness", 15));
                break;

            case "REPORT_2":
                control.setTranslatedTitle(labelManager.getLabel("lblIncidentVehicle", 15));
                break;

            case "REPORT_3":
                control.setTranslatedTitle(labelManager.getLabel("lblIncidentEnvironment", 15));
                break;

            case "REPORT_4":
                control.setTranslatedTitle(labelManager.getLabel("lblIncidentProperty", 15));
                break;

            case "REPORT_5":
                control.setTranslatedTitle(labelManager.getLabel("lblIncidentNearMiss", 15));
                break;

            case "REPORT_6":
                control.setTranslatedTitle(labelManager.getLabel("lblIncidentGeneralLiability", 15));
                break;

            case "DRIVERS_LICENSE_NUMBER":
                control.setTranslatedTitle(labelManager.getLabel("lblDriversLicenseNumber", 15));
                break;

            case "SECTION_REPORT_DETAILS":
                control.setTranslatedTitle(labelManager.getLabel("lblSelectIncidentTypes", 15));
                break;

            case "INJURY_SEVERITY":
                control.setTranslatedTitle(labelManager.getLabel("lblIncidentSeveritySIFPSIF", 15));
                break;

            case "VERIFICATION_PERFORMED_WHEN":
                control.setTranslatedTitle(labelManager.getLabel("lblWhenPerformed", module));
                break;

            case "GALLERY":
                control.setTranslatedTitle(labelManager.getLabel("lblSavePicturesToYourDevice", 9));
                break;

            case "LAST_NAME":
                control.setTranslatedTitle(labelManager.getLabel("lblLastName", module));
                break;

            case "OTHER_EMP_PICKER_ID":
                control.setTranslatedTitle(labelManager.getLabel("lblOtherEmployees", 46));
                break;

            case "CAUSE_OTHERS":
                control.setTranslatedTitle(labelManager.getLabel("lblOther", module));
                break;

            case "DATE_OF_BIRTH":
                control.setTranslatedTitle(labelManager.getLabel("lblDateofBirth", module));
                break;

            case "SECTION_INCIDENT_TYPES":
                control.setTranslatedTitle(labelManager.getLabel("lblIncidentType", 15));
                break;

            case "JOB_TITLE":
                control.setTranslatedTitle(labelManager.getLabel("lblOccupationJobTitle", module));
                break;

            case "SECTION_QUESTIONS":
                control.setTranslatedTitle(labelManager.getLabel("lblQuestion", module));
                break;

            case "txtRootCause":
                control.setTranslatedTitle(labelManager.getLabel("lblRootCause", 6));
                break;

            case "HAZARD_CLASSIFICATION":
                control.setTranslatedTitle(labelManager.getLabel("lblHazardClassification", 15));
                break;

            case "MARITAL_STATUS":
                control.setTranslatedTitle(labelManager.getLabel("lblMaritalStatus", module));
                break;

            case "EMPLOYEE_SOCIAL_SECURITY_NUMBER":
                control.setTranslatedTitle(labelManager.getLabel("lblEmployeesSocialSecurityNumber", module));
                break;

            case "SECTION_POTENTIAL_INJURY_ILLNESS":
                control.setTranslatedTitle(labelManager.getLabel("lblPotentialInjuryIllness", 15));
                break;

            case "IMAGE_COMPRESSION":
                control.setTranslatedTitle(labelManager.getLabel("lblImageCompression", 9));
                break;

            case "CONTRACTOR_DETAILS":
                control.setTranslatedTitle(labelManager.getLabel("lblContractorDetails", 15));
                break;

            case "SECTION_REVIEW_VERIFY":
                control.setTranslatedTitle(labelManager.getLabel("lblVerify", module));
                break;

            case "EHSS_ROOT_CAUSE_SPECIFIC":
                control.setTranslatedTitle(labelManager.getLabel("lblEHSSRootCauseSpecific", module));
                break;

            case "SECTION_INJURY_SEVERITY_INCIDENT":
                control.setTranslatedTitle(labelManager.getLabel("lblIncidentSeverity", 15));
                break;

            case "PD_INCIDENT_SUB_TYPE":
                control.setTranslatedTitle(labelManager.getLabel("lblPropertyDamageIncidentType", 15));
                break;

            // Joins two labels with a space: labels "Supervisor" and "(First MI Last)" give
            // "Supervisor (First MI Last)". A null label is written as "null" by %s.
            case "EMPLOYEE_SUPERVISOR":
                control.setTranslatedTitle(String.format("%s %s",
                        labelManager.getLabel("lblSupervisor", module),
                        labelManager.getLabel("lblSupFirstMILast", module)));
                break;

            // Both branches look up ("lblComplete", 9), the same lookup SECTION_ACTION_COMPLETE
            // uses.
            case "SECTION_COMPLETE":
                if (module == 6) {
                    control.setTranslatedTitle(labelManager.getLabel("lblComplete", 9));
                } else {
                    control.setTranslatedTitle(labelManager.getLabel("lblComplete", 9));
                }
                break;

            case "AUDIT_RESPONSIBLE_PERSONS":
                control.setTranslatedTitle(labelManager.getLabel("lblContactResponsiblePersons", module));
                break;

            case "WORKERS_COMP_CLAIM":
                control.setTranslatedTitle(labelManager.getLabel("lblWorkersCompClaim", module));
                break;

            // Only VERIFICATION_STATUS_OPEN_1 is mapped, to the open text from module 9; other
            // options keep their titles.
            case "VERIFICATION_STATUS_OPEN":
                control.setTranslatedTitle(labelManager.getLabel("lblVerificationStatus", module));
                for (Option option : (ArrayList<Option>) control.getOptions()) {
                    switch (option.id) {
                        case "VERIFICATION_STATUS_OPEN_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblOpen", 9));
                            break;
                    }
                }
                break;

            case "ENV_WAS_EMERGENCY_RESPONSE":
                control.setTranslatedTitle(labelManager.getLabel("lblEmergencyplanreviewed", 15));
                for (Option option : (ArrayList<Option>) control.getOptions()) {
                    switch (option.id) {
                        case "ENV_WAS_EMERGENCY_RESPONSE_OPTION_1":
                            option.setTranslatedTitle(labelManager.getLabel("lblYes", 9));
                            break;
                        case "ENV_WAS_EMERGENCY_RESPONSE_OPTION_2":
                            option.setTranslatedTitle(labelManager.getLabel("lblNo", 9));
                            break;
                    }
                }
                break;

            case "REPORT_PREPARED_BY_TITLE":
                control.setTranslatedTitle(labelManager.getLabel("lblTitle", module));
                break;

            case "SECTION_ACTION_ITEMS_APPROVAL":
                control.setTranslatedTitle(labelManager.getLabel("lblActions", module));
                break;

            case "REPORTED_BY":
                control.setTranslatedTitle(labelManager.getLabel("lblReportedBy", 15));
                break;

            case "VERIFIED_USER":
                control.setTranslatedTitle(labelManager.getLabel("lblVerifyUser", 6));
                break;

            case "EMPLOYEE_TREATED_OFFSITE_DETAILS":
                control.setTranslatedTitle(labelManager.getLabel("lblWhereWasEmployeeTreated", module));
                break;

            // With module 15 this reads the first/MI/last key from 15; other modules read
            // ("lblEmployee", module).
            case "EMPLOYEE":
                if (module == 15) {
                    control.setTranslatedTitle(labelManager.getLabel("lblEmployeeIndividualInvolvedFirstMILast", module));
                } else {
                    control.setTranslatedTitle(labelManager.getLabel("lblEmployee", module));
                }
                break;

            case "SubTypeContractors":
                control.setTranslatedTitle(labelManager.getLabel("lblContractors", 11));
                break;

            case "CROSS_SECTION_OF_INCIDENT":
                control.setTranslatedTitle(labelManager.getLabel("lblAddressLocationofIncidentCrossSection", 15));
                break;

            case "SUB_CONTRACTORS":
                control.setTranslatedTitle(labelManager.getLabel("lblSubcontractorsInvolved", module));
                break;

            case "COURSE_NAME":
                control.setTranslatedTitle(labelManager.getLabel("lblCourse", 46));
                break;

            case "JURISDICTION_STATE":
                control.setTranslatedTitle(labelManager.getLabel("lblClaimJurisdictionState", module));
                break;
            // Unmatched ids are written to the log at verbose level under the tag "Translate", and
            // the title is left untouched; ids reached through nested views are logged the same
            // way.
            default:
                Log.v("Translate", "Can't translate ID: " + control.translatableId());
                break;

        }
    }

    /**
     * Each element is cast to Section and translated through the same switch before its controls.
     * Since translateControls also visits views, one call reaches three levels: section, its
     * controls, and their views. A null sections list fails at the loop.
     */
    public static void translateSections(ArrayList sections, int module) {

        for (Section section : (ArrayList<Section>) sections) {
            translateControl(section, module);
            // Sections with a null control list still get their own title; only the control pass
            // is skipped.
            if (section.controls != null)
                translateControls(section.controls, module);
        }
    }
}
