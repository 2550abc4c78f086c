/*
 * Gives raw resource ids static int fields, often under shorter names. Fields raw_A to raw_R and
 * raw_a to raw_z hold fixed integer literals, and the remaining fields copy values from R.raw,
 * written with the full package name because the file imports nothing. The class is abstract with
 * only static members, and all fields are public and non-final, so any code can overwrite an id.
 */
package app.res2;

public abstract class RawIds {
    /**
     * Java names are case-sensitive, so raw_A and raw_a are separate fields, each with its own
     * literal; these literals keep their values if R is regenerated.
     */
    public static int raw_A = 2131755037;
    public static int raw_B = 2131755038;
    public static int raw_C = 2131755039;
    public static int raw_D = 2131755040;
    public static int raw_E = 2131755041;
    public static int raw_F = 2131755042;
    public static int raw_G = 2131755043;
    public static int raw_H = 2131755044;
    public static int raw_I = 2131755045;
    public static int raw_J = 2131755046;
    public static int raw_K = 2131755047;
    public static int raw_L = 2131755049;
    public static int raw_M = 2131755052;
    public static int raw_N = 2131755053;
    public static int raw_O = 2131755054;
    public static int raw_P = 2131755056;
    public static int raw_Q = 2131755057;
    public static int raw_R = 2131755058;
    /**
     * Each field here is an independent literal, so reordering or removing one affects no other
     * field.
     */
    public static int raw_a = 2131755008;
    public static int raw_b = 2131755009;
    public static int raw_c = 2131755010;
    public static int raw_d = 2131755011;
    public static int raw_e = 2131755012;
    public static int raw_f = 2131755013;
    public static int raw_g = 2131755014;
    public static int raw_h = 2131755015;
    public static int raw_i = 2131755016;
    public static int raw_j = 2131755017;
    public static int raw_k = 2131755018;
    public static int raw_l = 2131755019;
    public static int raw_m = 2131755020;
    public static int raw_n = 2131755021;
    public static int raw_o = 2131755022;
    public static int raw_p = 2131755023;
    public static int raw_q = 2131755025;
    public static int raw_r = 2131755026;
    public static int raw_s = 2131755027;
    public static int raw_t = 2131755028;
    public static int raw_u = 2131755030;
    public static int raw_v = 2131755032;
    public static int raw_w = 2131755033;
    public static int raw_x = 2131755034;
    public static int raw_y = 2131755035;
    public static int raw_z = 2131755036;
    /**
     * From here on each field reads R.raw during class initialization, so it follows the id the
     * build assigns; many field names drop the _form suffix or differ from the resource name, so
     * look them up by the right-hand side.
     */
    public static int settingsForm = com.quarivo.mobilepro.R.raw.settings_form;
    public static int createAuditForm = com.quarivo.mobilepro.R.raw.create_audit_form;
    public static int incident_attachments_form = com.quarivo.mobilepro.R.raw.incident_attachments_form;
    public static int vehicle_insurance_form = com.quarivo.mobilepro.R.raw.vehicle_insurance_form;
    public static int incidentVehicleForm = com.quarivo.mobilepro.R.raw.incident_vehicle_form;
    public static int incidentFilterForm = com.quarivo.mobilepro.R.raw.incident_filter_form;
    public static int incident_environmental = com.quarivo.mobilepro.R.raw.incident_environmental;
    public static int incidentForm = com.quarivo.mobilepro.R.raw.incident_form;
    public static int incidentDetailForm = com.quarivo.mobilepro.R.raw.incident_detail_form;
    /**
     * incident_report_form and incidentReportForm look alike but copy different resources: this
     * one maps to incident_report_form, and incidentReportForm maps to incident_report_main_form.
     */
    public static int incident_report_form = com.quarivo.mobilepro.R.raw.incident_report_form;
    public static int incidentReportForm = com.quarivo.mobilepro.R.raw.incident_report_main_form;
    public static int injuredPersonForm = com.quarivo.mobilepro.R.raw.injured_person_form;
    public static int witnessForm = com.quarivo.mobilepro.R.raw.witness_form;
    public static int protocol_search_form = com.quarivo.mobilepro.R.raw.protocol_search_form;
    public static int audit_program_filter = com.quarivo.mobilepro.R.raw.audit_program_filter;
    public static int bbsDetailForm = com.quarivo.mobilepro.R.raw.bbs_detail_form;
    public static int bbsFilterForm = com.quarivo.mobilepro.R.raw.bbs_filter_form;
    public static int wellnessEntryForm = com.quarivo.mobilepro.R.raw.wellness_entry_form;
    public static int wellnessFilterForm = com.quarivo.mobilepro.R.raw.wellness_filter_form;
    /**
     * formDefinition copies wellness_detail_form, while form_definition further down copies
     * lms_my_training_update_outcome_form; the two names differ only in style but point at
     * unrelated resources.
     */
    public static int formDefinition = com.quarivo.mobilepro.R.raw.wellness_detail_form;
    public static int search_form = com.quarivo.mobilepro.R.raw.ra_search_form;
    public static int action_item_form = com.quarivo.mobilepro.R.raw.action_item_form;
    /**
     * filterForm copies calendar_filter_form despite its generic name.
     */
    public static int filterForm = com.quarivo.mobilepro.R.raw.calendar_filter_form;
    public static int action_item_summary = com.quarivo.mobilepro.R.raw.action_item_summary;
    /**
     * formInfo, changeViewsForm and formContent copy dap_ resources; formContent in particular
     * maps to dap_filter_form.
     */
    public static int formInfo = com.quarivo.mobilepro.R.raw.dap_form_info;
    public static int changeViewsForm = com.quarivo.mobilepro.R.raw.dap_change_views_form;
    public static int formContent = com.quarivo.mobilepro.R.raw.dap_filter_form;
    /**
     * form copies lms_update_outcome_form; as a one-word field name it is easy to confuse with
     * form_definition and form_lms_my_training on the next lines.
     */
    public static int form = com.quarivo.mobilepro.R.raw.lms_update_outcome_form;
    public static int form_definition = com.quarivo.mobilepro.R.raw.lms_my_training_update_outcome_form;
    public static int form_lms_my_training = com.quarivo.mobilepro.R.raw.lms_my_training_summary_form;
    public static int audit_finding_form = com.quarivo.mobilepro.R.raw.audit_finding_form;
    public static int auditFindingFilterForm = com.quarivo.mobilepro.R.raw.audit_finding_filter_form;
    public static int actionItemFilterForm = com.quarivo.mobilepro.R.raw.action_item_filter_form;
    public static int audit_actionitem = com.quarivo.mobilepro.R.raw.audit_actionitem;
    public static int auditSectionForm = com.quarivo.mobilepro.R.raw.audit_section_form;
    public static int audit_question_details = com.quarivo.mobilepro.R.raw.audit_question_details;
}
