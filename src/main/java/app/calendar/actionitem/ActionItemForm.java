package app.calendar.actionitem;

import app.actionitem.ActionItemFilter;

import com.quarivo.mobilepro.data.calendar.CalendarActionItemEntity;
import com.quarivo.mobilepro.ui.main.AttachmentFragment2;

/**
 * Create / edit form of one calendar action item (tag "capa.item.fragment", raw form
 * RawIds.action_item_form), and the SourceModule values every module stores on its action items.
 */
public class ActionItemForm extends AttachmentFragment2 {

    // SourceModule values
    public static final String SOURCE_CALENDAR = "Calendar";
    public static final String SOURCE_BBS = "BBS";
    public static final String BBS_MODULE = SOURCE_BBS;
    public static final String corpAuditModule = "CorpAudit";
    public static final String CORP_AUDIT_MODULE = corpAuditModule;
    public static final String SITE_AUDIT_MODULE = "SiteAudit";
    public static final String irisModule = "IRIS";
    public static final String IRIS_MODULE = irisModule;
    public static final String IMS_MODULE_SAVE_PLACEHOLDER = "IMS";
    public static final String IMS_LESSON_MODULE = "IMSLessonsLearned";
    public static final String SOURCE_LESSONS_LEARNED = "LessonsLearned";
    public static final String opmModule = "OPM";
    public static final String OPM_MODULE_SAVE_PLACEHOLDER = "OPMSave";
    public static final String DAP_MODULE = "DAP";
    public static final String standAloneModule = "StandAlone";
    public static final String SOURCE_SITE_SAFE = "SiteSafe";

    /** The item being created or edited (the calendar landing sets it as capaEntity). */
    public CalendarActionItemEntity actionItem;
    public CalendarActionItemEntity capaEntity;
    /** Display id of the item (e.g. "AI-12") shown in the title while the server id is pending. */
    public String actionItemMemo;
    public boolean readOnly = false;
    public Boolean canSave = true;
    public boolean hasAssetOrContractorLookup = false;
    public boolean openedFromLanding = false;
    public boolean autoRefresh = false;

    // source of a new item, when opened from another module's record
    public String sourceModule = SOURCE_CALENDAR;
    public String actionItemUid = "";
    public String moduleSpecificId = "";
    public boolean hasEntityIdOverride = false;
    public String entityIdOverride;
    public Boolean verificationOverride;
    public Boolean linkedFromFinding = false;
    public String parentActionItemId;
    public Long parentActionEventId;

    // defaults of a new item suggested by the recommendations screen
    public String defaultActionItemTitle;
    public String selectedKey;
    public long actionTypeOverride = 0L;

    /** Filter of the list that opened the form; the list is reloaded with it after a save. */
    private ActionItemFilter listFilter;

    public void setActionItemFilter(ActionItemFilter filter) {
        this.listFilter = filter;
    }

    public void setFilterListener(ActionItemFilter filter) {
        this.listFilter = filter;
    }

    public void setListener5(ActionItemFilter filter) {
        this.listFilter = filter;
    }

    public ActionItemFilter getActionItemFilter() {
        return listFilter;
    }
}
