/*
 * Gives menu resource ids static int fields so other code can refer to them by field name. Fields
 * menu_a through menu_v hold fixed integer literals, while the remaining fields copy values from
 * R.menu when the class initializes. The class is abstract and has only static members, and every
 * field is public and non-final, so any code can overwrite an id at run time.
 */
package app.res2;

import com.quarivo.mobilepro.R;

public abstract class MenuIds {
    /**
     * These literals are written into this class, so they keep their values when R is regenerated,
     * unlike the R-backed fields further down.
     */
    public static int menu_a = 2131623936;
    public static int menu_b = 2131623938;
    public static int menu_c = 2131623939;
    public static int menu_d = 2131623940;
    public static int menu_e = 2131623941;
    public static int menu_f = 2131623942;
    public static int menu_g = 2131623945;
    public static int menu_h = 2131623946;
    public static int menu_i = 2131623947;
    public static int menu_j = 2131623948;
    public static int menu_k = 2131623949;
    public static int menu_l = 2131623950;
    public static int menu_m = 2131623951;
    public static int menu_n = 2131623952;
    public static int menu_o = 2131623953;
    public static int menu_p = 2131623955;
    public static int menu_q = 2131623956;
    public static int menu_r = 2131623957;
    public static int menu_s = 2131623958;
    public static int menu_t = 2131623960;
    public static int menu_u = 2131623961;
    public static int menu_v = 2131623962;
    /**
     * Each field from here on reads its id from R.menu during class initialization, so it follows
     * whatever id the build assigns; several field names differ from the resource they copy, so
     * look them up by the right-hand name.
     */
    public static int menu_form = R.menu.menu_form;
    public static int menu_form_pinned = R.menu.menu_form_pinned;
    public static int form_data = R.menu.form_data;
    public static int audit_program_list_menu = R.menu.audit_program_list_menu;
    public static int protocol_search = R.menu.protocol_search;
    /**
     * attachmentMenu and ATTACHMENT_MENU both copy R.menu.menu_attachment and so start with the
     * same id; reassigning one at run time leaves the other unchanged.
     */
    public static int attachmentMenu = R.menu.menu_attachment;
    public static int ATTACHMENT_MENU = R.menu.menu_attachment;
    public static int menu_wellness_list = R.menu.menu_wellness_list;
    public static int wellnessEntry = R.menu.wellness_entry;
    /**
     * search_menu points at ra_search_menu, and menu_next further down points at
     * incident_menu_next, despite their shorter names.
     */
    public static int search_menu = R.menu.ra_search_menu;
    public static int bbs_menu = R.menu.bbs_menu;
    public static int incident_action_menu = R.menu.incident_action_menu;
    public static int menu_next = R.menu.incident_menu_next;
    public static int employees_select = R.menu.employees_select;
    public static int lms_training_menu = R.menu.lms_training_menu;
    public static int menu_view_sessions = R.menu.menu_view_sessions;
    public static int myTrainingMenu = R.menu.my_training_menu;
    public static int menu_calendar_list = R.menu.menu_calendar_list;
    public static int action_item_detail = R.menu.action_item_detail;
    /**
     * relatedDataMenu and form_summery_menu both come from dap_ resources; their field names drop
     * that prefix.
     */
    public static int relatedDataMenu = R.menu.dap_related_data_menu;
    public static int form_summery_menu = R.menu.dap_form_summery_menu;
    public static int i = R.menu.dap_form_list_menu;
    public static int actionItemsList = R.menu.action_items_list;
    public static int audit_finding_menu = R.menu.audit_finding_menu;
    public static int recommendationsMenu = R.menu.recommendations_menu;
    public static int near_miss_detail_menu = R.menu.near_miss_detail_menu;
    public static int incident_report2_menu = R.menu.incident_report2_menu;
    public static int incident_environment_menu = R.menu.incident_environment_menu;
    public static int incident_vehicle_detail_menu = R.menu.incident_vehicle_detail_menu;
    public static int audit_question_attachments_menu = R.menu.audit_question_attachments_menu;
    public static int incident_attachments_menu = R.menu.incident_attachments_menu;
    public static int incident_detail_menu = R.menu.incident_detail_menu;
    public static int incident_employee_menu = R.menu.incident_employee_menu;
    public static int incident_report_menu = R.menu.incident_report_menu;
    public static int menu_filter = R.menu.menu_filter;
    public static int optionFilter = R.menu.option_filter;
}
