/*
 * Keeps audit action items in the local SQLite database and queues their changes for sync to the
 * server. The singleton constructor creates the tables for items, owners, verifiers, verify-users
 * and attachments, plus a delete trigger and an index. Later queries rely on these existing.
 * Factory methods start from createNew's defaults and then tie the item to a program, question or
 * finding source. The source type (1, 2 or 3) then steers the lookups in isDepartmental,
 * requiresVerify, getSourceProgram and save. save and queueDelete change local rows first and
 * queue an outbox entry only after that succeeds.
 */
package app.audit;

import com.google.gson.GsonBuilder;

import app.util.AppUtils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.quarivo.mobilepro.data.audits.AuditActionItemEntity;
import com.quarivo.mobilepro.data.audits.AuditActionItemOwnerEntity;
import com.quarivo.mobilepro.data.audits.AuditActionItemVerifierEntity;
import com.quarivo.mobilepro.data.audits.AuditActionItemVerifyUsersEntity;
import com.quarivo.mobilepro.data.audits.AuditFindingEntity;
import com.quarivo.mobilepro.data.audits.AuditFindingTemplateEntity;
import com.quarivo.mobilepro.data.audits.AuditProgramEntity;
import com.quarivo.mobilepro.data.audits.AuditQuestionEntity;
import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.calendar.CalendarActionItemEntity;
import com.quarivo.mobilepro.data.common.AttachmentEntity;
import com.quarivo.mobilepro.data.common.LocationEntity;
import com.quarivo.mobilepro.data.common.OutboxEntity;
import com.quarivo.mobilepro.data.common.UserEntity;
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper;

import app.core.AppContextHolder;
import app.core.AttachmentProvider;
import app.core.DatabaseManager;
import app.core.DateRangeFilter;
import app.core.LocationManager;
import app.core.ModuleSyncManager;
import app.core.OutboxManager;
import app.core.SecureSettings;
import app.core.SecurityProvider;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AuditActionItemManager extends BbsSyncHelper {
    /**
     * Built eagerly when the class loads, so the table, trigger and index creation in the
     * constructor runs once, before any caller can use getInstance.
     */
    private static AuditActionItemManager instance = new AuditActionItemManager();

    /**
     * Set only after every schema statement in the constructor has run.
     */
    private boolean initialized = false;
    /**
     * Application context taken from AppContextHolder at construction; handleAssignedNotification
     * uses it to reach LocalBroadcastManager.
     */
    private Context context = null;

    /**
     * Schema setup uses "if not exists" forms throughout, so running it against an existing
     * database leaves its tables, trigger and index in place.
     */
    private AuditActionItemManager() {
        this.context = AppContextHolder.getInstance().getContext();

        DatabaseManager dh = DatabaseManager.getInstance();
        dh.execSql(AttachmentEntity.getCreateStatement());
        dh.execSql(AuditActionItemEntity.getCreateStatement());
        dh.execSql(AuditActionItemOwnerEntity.getCreateStatement());
        dh.execSql(AuditActionItemVerifierEntity.getCreateStatement());
        dh.execSql(AuditActionItemVerifyUsersEntity.getCreateStatement());
        // Deleting an auditactionitem row also removes the owner, verifier and verify-user rows,
        // and the attachments, that point to its EntityId. queueDelete therefore only has to
        // delete the parent row.
        String sql = "create trigger if not exists auditactionitemsdelete after delete on auditactionitem for each row begin delete from auditactionitemowners where AuditActionItemEntityId=old.EntityId;delete from auditactionitemverifiers where AuditActionItemEntityId=old.EntityId;delete from auditactionitemverifyusers where AuditActionItemEntityId=old.EntityId;delete from attachments where OwnerEntityId=old.EntityId;end";
        dh.execSql(sql);
        // Index on due date, descending and case-insensitive, for listing items by due date.
        String indexSql = "create index if not exists AuditActionItemDefaultSortOrderIndex on auditactionitem (ActionItemDueDate collate nocase desc)";
        dh.execSql(indexSql);

        this.initialized = true;
    }

    /**
     * Picks the permission ids by audit type: a corporate type calls hasPermission(340, 11, 340),
     * any other type calls hasPermission(110421, 11, 110421). A null result from hasPermission is
     * passed through AppUtils.isTrue.
     */
    private Boolean canVerifyForType(Long auditTypeId){
        boolean isCorporate = AuditProgramEntity.TYPE_CORPORATE.equals(auditTypeId);
        return AppUtils.isTrue(SecurityProvider.getInstance().hasPermission(isCorporate ? 340L : 110421L, 11L, isCorporate ? 340L : 110421L));

    }
    /**
     * Same pattern as canVerifyForType with different ids: corporate checks (274, 11, 272), other
     * types check (110419, 11, 110417).
     */
    private Boolean canDeleteForType(Long auditTypeId){
        boolean isCorporate = AuditProgramEntity.TYPE_CORPORATE.equals(auditTypeId);
        return AppUtils.isTrue(SecurityProvider.getInstance().hasPermission(isCorporate ? 274L : 110419L, 11L, isCorporate ? 272L : 110417L));

    }
    /**
     * Corporate checks (273, 11, 272), other types check (110418, 11, 110417). The corporate ids
     * match those createNew uses before a source is known.
     */
    private Boolean canUpdateForType(Long auditTypeId){
        boolean isCorporate = AuditProgramEntity.TYPE_CORPORATE.equals(auditTypeId);
        return AppUtils.isTrue(SecurityProvider.getInstance().hasPermission(isCorporate ? 273L : 110418L, 11L, isCorporate ? 272L : 110417L));

    }

    public static AuditActionItemManager getInstance(){
        return instance;
    }

    /**
     * Follows the source chain to the owning program. Type 1 reads the program directly, type 2
     * goes through the question, and type 3 goes through the finding. It returns false for a null
     * or unknown type and for any missing link.
     */
    public boolean isDepartmental(AuditActionItemEntity entity){
        if (entity.SourceTypeId == null) return false;

        if(entity.SourceTypeId.equals((Long)1L)){
            AuditProgramEntity p = AuditManager.getInstance().getAuditProgramByEntityId(entity.SourceEntityId);
            if(p != null) return p.IsAuditDepartmental;
        }else if(entity.SourceTypeId.equals((Long)2L)){
            AuditQuestionEntity q = AuditManager.getInstance().getQuestionByEntityId(entity.SourceEntityId);
            if(q == null) return false;

            AuditProgramEntity p = AuditManager.getInstance().getAuditProgramByEntityId(q.AuditProgramEntityId);
            if(p != null) return p.IsAuditDepartmental;
        }else if(entity.SourceTypeId.equals((Long)3L)){
            AuditFindingEntity finding = AuditManager.getInstance().getFindingByFilter(entity.SourceEntityId);
            if(finding == null) return false;

            AuditProgramEntity p = AuditManager.getInstance().getAuditProgramByEntityId(finding.AuditProgramEntityId);
            if(p != null) return p.IsAuditDepartmental;
        }

        return false;
    }

    /**
     * Returns the program start date for program and question sources, but the finding's own
     * FindingDate for finding sources. Returns null when a lookup finds nothing.
     */
    public Date getSourceDate(AuditActionItemEntity entity){
        if(entity.SourceEntityId == null) return null;

        if(entity.SourceTypeId.equals((Long)1L)){
            AuditProgramEntity p = AuditManager.getInstance().getAuditProgramByEntityId(entity.SourceEntityId);
            if(p != null) return p.ProgramStartDate;
        }else if(entity.SourceTypeId.equals((Long)2L)){
            AuditQuestionEntity q = AuditManager.getInstance().getQuestionByEntityId(entity.SourceEntityId);
            if(q == null) return null;

            AuditProgramEntity p = AuditManager.getInstance().getAuditProgramByEntityId(q.AuditProgramEntityId);
            if(p != null) return p.ProgramStartDate;
        }else if(entity.SourceTypeId.equals((Long)3L)){
            AuditFindingEntity f = AuditManager.getInstance().getFindingByFilter(entity.SourceEntityId);
            if(f != null) return f.FindingDate;

        }

        return null;
    }

    /**
     * Only finding sources (type 3) have a title here; every other type, and a finding that cannot
     * be found, yields "NA".
     */
    public String getSourceFindingTitle(AuditActionItemEntity ai){
        if(AppUtils.objectsEqual(ai.SourceTypeId,3L)){
            AuditFindingEntity f = AuditManager.getInstance().getFindingByFilter(ai.SourceEntityId);
            if(f!=null) return f.FindingTitle;
        }
        return "NA";
    }

    /**
     * Returns full owner entities read through the entity's list SQL. A null id gives an empty
     * list without querying.
     */
    public ArrayList loadOwners(String action_item_id){
        ArrayList returnStatus = new ArrayList();

        if(action_item_id != null){
            String sql = AuditActionItemOwnerEntity.getSQLStatementListByActionItemEntityId();
            DatabaseManager dh = DatabaseManager.getInstance();

            Cursor c = dh.rawQueryWithArgs(sql, new String[]{action_item_id});
            try{
                while(c.moveToNext()){
                    returnStatus.add(new AuditActionItemOwnerEntity(c));
                }
            }finally{
                c.close();
            }
        }
        return returnStatus;
    }
    /**
     * An item that has not been saved has no stored owners yet, so the current user's id is
     * offered as its single default owner.
     */
    public ArrayList getOwnerIds(AuditActionItemEntity ai){
        if(AppUtils.isTrue(ai.Saved)){
            return loadOwnerIds(ai.EntityId);
        }else{
            ArrayList list = new ArrayList();
            list.add( AppUtils.longToString(SecurityProvider.getInstance().getCurrentUser().Id) );
            return list;
        }
    }
    /**
     * Collects only the Id column of each owner row as a string. A null entityId returns an empty
     * list.
     */
    public ArrayList loadOwnerIds(String entityId){
        ArrayList returnStatus = new ArrayList();

        if(entityId != null){
            DatabaseManager dh = DatabaseManager.getInstance();
            Cursor c = dh.queryTable("auditactionitemowners"
                    , new String[]{"Id"}
                    , "AuditActionItemEntityId=?"
                    , new String[]{entityId}
                    , null
                    , null
                    , null
                    , null
            );
            try{
                while (c.moveToNext())
                    returnStatus.add(c.getString(0));

            }finally{ c.close();  }
        }

        return returnStatus;
    }

    /**
     * Any exception inside the try, such as a non-numeric SourceId in Long.valueOf or a lookup
     * that returns null, is printed and leaves displayId as "". A missing source type or SourceId
     * also gives "".
     */
    public String getSourceDisplayId(AuditActionItemEntity ai){
        if(ai.SourceTypeId == null || ai.SourceId == null) return "";
        String displayId = "";
        try {
            // Program sources are looked up by numeric Id, not by EntityId. A program without a
            // title falls back to a text such as "Program SourceId: 42".
            if(ai.SourceTypeId.longValue() == 1L){
                AuditProgramEntity p = AuditManager.getInstance().getAuditProgramByIdWithFilter(Long.valueOf(ai.SourceId));
                displayId = p.AuditTitle;
                if(displayId == null){ displayId= "Program SourceId: "+ai.SourceId; }

            }else if(ai.SourceTypeId.longValue() == 2L){
                // A SourceId of "0" means there is no numeric question key, so the question is
                // found from QuestionId, SectionId and ProgramUID instead.
                if(AppUtils.objectsEqual(ai.SourceId,"0")){
                    AuditQuestionEntity question = AuditManager.getInstance().getQuestionByIdAndSection(ai.QuestionId, ai.SectionId, ai.ProgramUID);
                    displayId = question.QuestionId;
                    if(displayId == null){ displayId= "Question SourceId: "+ai.SourceId; }
                }else{
                    AuditQuestionEntity q = AuditManager.getInstance().getQuestionById(Long.valueOf( ai.SourceId));
                    displayId = q.QuestionId;
                    if(displayId == null){ displayId= "Question SourceId: "+ai.SourceId; }
                }

            }else if(ai.SourceTypeId.longValue() == 3L){
                // Finding sources are resolved by SourceEntityId, unlike the Id-based program and
                // question branches.
                AuditFindingEntity f = AuditManager.getInstance().getFindingByFilter(ai.SourceEntityId);
                displayId = f.FindingId;
                if(displayId == null){ displayId= "Finding SourceId: "+ai.SourceId; }
            }else{
                // Unknown source types show the raw SourceId and skip the lookups.
                return ai.SourceId;
            }
        }catch(Exception e){ e.printStackTrace(); }

        return displayId;
    }

    /**
     * Same query shape as loadOwnerIds against the verifiers table; returns an empty list when
     * there are no rows or the id is null.
     */
    public ArrayList loadVerifierIds(String entityId){
        ArrayList returnStatus = new ArrayList();

        if(entityId != null){
            DatabaseManager dh = DatabaseManager.getInstance();
            Cursor c = dh.queryTable("auditactionitemverifiers"
                    , new String[]{"Id"}
                    , "AuditActionItemEntityId=?"
                    , new String[]{entityId}
                    , null
                    , null
                    , null
                    , null
            );
            try{
                while (c.moveToNext()){
                    returnStatus.add(c.getString(0));
                }
            }finally{ c.close(); }
        }

        return returnStatus;
    }
    /**
     * Unlike the owner and verifier loaders, this returns null rather than an empty list when no
     * verify-user rows are found, including when entityId is null.
     */
    public ArrayList loadVerifyUserIds(String entityId){
        ArrayList returnStatus = new ArrayList();

        if(entityId != null){
            DatabaseManager dh = DatabaseManager.getInstance();
            Cursor c = dh.queryTable("auditactionitemverifyusers"
                    , new String[]{"Id"}
                    , "AuditActionItemEntityId=?"
                    , new String[]{entityId}
                    , null
                    , null
                    , null
                    , null
            );
            try{
                while (c.moveToNext()){
                    returnStatus.add(c.getString(0));
                }
            }finally{ c.close(); }
        }

        if(returnStatus.size() <=0) return  null; else return returnStatus;
    }

    /**
     * Creates an unsaved item stamped with the current user and location. It sets status,
     * verification and type codes and computes a due date from the "ActionItemduedate" setting.
     * Example: a setting of 14 gives a due date 14 days after now. Needs a current user and a
     * current location, since both are dereferenced.
     */
    public AuditActionItemEntity createNew(){
        UserEntity u = SecurityProvider.getInstance().getCurrentUser();
        LocationEntity l = LocationManager.getInstance().getCurrentLocation();

        AuditActionItemEntity entity = new AuditActionItemEntity();
        entity.CreatedAt = new Date();
        entity.CreatedByName = u.FullName;
        entity.CreatedBy = u.Id;
        entity.LocationId = l.Id;

        Long daysToComplete = ModuleSyncManager.getInstance().getLongSetting("ActionItemduedate", 11L, AuditManager.DEFAULT_LIMIT);
        entity.DueDate = DateRangeFilter.DateRanges.addDays(new Date(), daysToComplete.intValue());

        entity.AssignedById = u.Id;
        entity.StatusId = 1003L;
        entity.VerifiedYN = false;
        entity.CapitalExpYN = false;
        entity.ActionType = 1000L;
        // Whether owners are notified at once comes from a module setting and defaults to true
        // when the setting is absent.
        entity.NotifyOwnersImmediately= ModuleSyncManager.getInstance().getBooleanSetting("SendNotificationDefaultCheckedYN", 6L, true);

        entity.VerificationStatusId = 1000L;
        entity.RequiredVerify = false;

        // These permission ids are the corporate ones; the createFor methods overwrite them with
        // checks that depend on the audit type when the program is known.
        entity.CanDelete = SecurityProvider.getInstance().hasPermission(274L, 11L, 272L);
        entity.CanUpdate = SecurityProvider.getInstance().hasPermission(273L, 11L, 272L);
        entity.CanVerify = SecurityProvider.getInstance().hasPermission(340L,11L,340L);

        entity.CanEditDepartment = true;
        entity.CanRead = true;

        return entity;
    }

    /**
     * Returns null for a null program. The source fields must be set before requiresVerify runs,
     * because it resolves the program through SourceTypeId and SourceEntityId.
     */
    public AuditActionItemEntity createForProgram(AuditProgramEntity program){
        if(program == null) return null;

        AuditActionItemEntity ai = this.createNew();
        ai.Title = "";
        ai.SourceEntityId = program.EntityId;
        ai.SourceId = String.valueOf(program.Id);
        ai.SourceTypeId = 1L;
        ai.RequiredVerify = this.requiresVerify(ai);

        ai.AuditTypeId = program.AuditTypeId;
        // Permissions are recomputed for the program's audit type, replacing createNew's defaults.
        ai.CanUpdate = canUpdateForType(ai.AuditTypeId);
        ai.CanDelete = canDeleteForType(program.AuditTypeId);
        ai.CanVerify = canVerifyForType(program.AuditTypeId);
        return ai;
    }
    /**
     * Builds an item for a finding. The due date counts from the finding date, or from now when
     * the finding has no date. A template tied to the finding's question can then replace the due
     * date and supply the title and description. The department is copied from the finding and
     * locked against editing.
     */
    public AuditActionItemEntity createForFinding(AuditFindingEntity finding){
        AuditActionItemEntity ai = this.createNew();
        ai.Title = "";
        ai.SourceId = finding.FindingId;
        ai.SourceEntityId = finding.EntityId;
        ai.SourceTypeId = 3L;
        ai.DepartmentId = finding.DepartmentId;

        Long daysToComplete = ModuleSyncManager.getInstance().getLongSetting("ActionItemduedate", 11L, AuditManager.DEFAULT_LIMIT);
        if(finding.FindingDate != null){
            ai.DueDate = DateRangeFilter.DateRanges.addDays(finding.FindingDate, daysToComplete.intValue());
        }else{
            ai.DueDate = DateRangeFilter.DateRanges.addDays(new Date(), daysToComplete.intValue());
        }

        ai.RequiredVerify = this.requiresVerify(ai);

        // Check if this finding was created because the question marked as finding.
        // Check the settings on the question to pre set some item settings
        if(finding.ProgramQuestionPk != null && finding.ProgramQuestionPk != 0) {
            AuditFindingTemplateEntity template = AuditManager.getInstance().getFindingTemplateByQuestionId(finding.ProgramQuestionPk);
            if(template != null){
                if(template.NoOfDaysToClosure != null && template.NoOfDaysToClosure > 0) {
                    ai.DueDate = DateRangeFilter.DateRanges.addDays((finding.FindingDate != null ? finding.FindingDate : new Date()), template.NoOfDaysToClosure.intValue());
                }
                // The template text is copied only when the count for this source is zero, so
                // later items for the same finding start with an empty title.
                if(this.countBySourceEntityId(ai.SourceEntityId) == 0){
                    ai.Title = template.ActionItemTitle;
                    ai.Description = template.ActionItemDescription;
                }
            }
        } else if (finding.ProgramQuestionPk != null && finding.ProgramQuestionPk == 0 && finding.QuestionId != null) {
            // Adhoc findings
            AuditFindingTemplateEntity template = AuditManager.getInstance().getFindingTemplate(finding.QuestionId);
            if(template != null){
                if(template.NoOfDaysToClosure != null && template.NoOfDaysToClosure > 0) {
                    ai.DueDate = DateRangeFilter.DateRanges.addDays((finding.FindingDate != null ? finding.FindingDate : new Date()), template.NoOfDaysToClosure.intValue());
                }
                if(this.countBySourceEntityId(ai.SourceEntityId) == 0){
                    ai.Title = template.ActionItemTitle;
                    ai.Description = template.ActionItemDescription;
                }
            }
        }

        // The program is dereferenced without a null check, so a finding must point to a program
        // that exists locally.
        AuditProgramEntity program = AuditManager.getInstance().getAuditProgramByEntityId(finding.AuditProgramEntityId);
        ai.AuditTypeId = program.AuditTypeId;
        ai.CanUpdate = canUpdateForType(ai.AuditTypeId);
        ai.CanDelete = canDeleteForType(program.AuditTypeId);
        ai.CanVerify = canVerifyForType(program.AuditTypeId);

        ai.CanEditDepartment = false;

        return ai;
    }
    /**
     * Accepts a null question. The item is still typed as a question source, but it keeps
     * createNew's permissions and has no source ids. requiresVerify then finds no question and
     * returns false.
     */
    public AuditActionItemEntity createForQuestion(AuditQuestionEntity question, Long defaultDepartmentId){
        AuditActionItemEntity ai = this.createNew();
        ai.Title = "";
        if(question != null) {
            ai.SourceEntityId = question.EntityId;
            ai.SourceId = String.valueOf(question.ProgramQuestionPK);
        }
        ai.SourceTypeId = 2L;
        ai.RequiredVerify = this.requiresVerify(ai);

        if(question != null) {
            AuditProgramEntity program = AuditManager.getInstance().getAuditProgramByEntityId(question.AuditProgramEntityId);
            // Audit-type permissions are applied only when the question's program exists locally;
            // otherwise the createNew defaults remain.
            if (program != null) {
                ai.AuditTypeId = program.AuditTypeId;
                ai.CanUpdate = canUpdateForType(ai.AuditTypeId);
                ai.CanDelete = canDeleteForType(program.AuditTypeId);
                ai.CanVerify = canVerifyForType(program.AuditTypeId);
            }
        }
        // The department comes from the caller and is locked, as for findings.
        ai.DepartmentId = defaultDepartmentId;

        ai.CanEditDepartment = false;
        return ai;
    }

    /**
     * Deletes the local row first; the delete trigger removes its child rows. A DELETE is queued
     * only when at least one row was removed. Returns false, with nothing queued, when no local
     * row matched.
     */
    public Boolean queueDelete(AuditActionItemEntity entity){
        String	entityId = entity.EntityId;
        Long Id = entity.Id;

        DatabaseManager db = DatabaseManager.getInstance();
        int rowsDeleted = db.deleteRows("auditactionitem", "EntityId", entityId);
        if (rowsDeleted > 0) {
            // Queue the operation.
            String json = String.format("{\"Id\": %d, \"UserId\": %d}", Id, SecurityProvider.getInstance().getCurrentUser().Id);
            boolean wasQueued = OutboxManager.getInstance().queueEntity(
                    OutboxEntity.Actions.DELETE,
                    json,
                    "AuditsActionItem",
                    entity.EntityId,
                    11L,
                    SecureSettings.getInstance().getConfigValue("auth_token"),
                    (SecurityProvider.getInstance().getCurrentUser() != null ? SecurityProvider.getInstance().getCurrentUser().Location : 0L));
            return wasQueued;
        }else{
            return false;
        }
    }

    /**
     * Writes the item and its child rows locally, then queues an ADD or UPDATE carrying the item
     * and its child lists as JSON. Attachments are synced only if that queueing succeeds. The
     * return value is the attachment sync result, or false when the local write or the queueing
     * fails.
     */
    public Boolean save(AuditActionItemEntity entity
                ,ArrayList selectedOwners
                ,ArrayList selectedVerifiers
                ,ArrayList selectedVerifyUsers
                ,ArrayList selectedAttachments
    ){
        // The action must be chosen from Saved before anything else changes. Saved items are
        // updated; new ones are added.
        OutboxEntity.Actions action = (entity.Saved ? OutboxEntity.Actions.UPDATE : OutboxEntity.Actions.ADD);

        UserEntity u = SecurityProvider.getInstance().getCurrentUser();
        long locationId = (u != null ? u.Location : 0L);

        // Update stamps apply only to items already saved; new items keep the creation stamps from
        // createNew.
        if(entity.Saved){
            entity.UpdatedAt = Calendar.getInstance().getTime();
            entity.UpdatedBy = SecurityProvider.getInstance().getCurrentUser().Id;
            entity.UpdatedByName = SecurityProvider.getInstance().getCurrentUser().FullName;
        }

        // The parent entity goes first in the list, followed by its owners, verifiers and
        // verify-users, all handed to one insertAllWithScripts call with an empty script list.
        ArrayList list = new ArrayList();
        ArrayList scripts = new ArrayList();
        list.add(entity);
        // Null lists are replaced with empty ones for the serialized payload.
        if(selectedOwners != null) list.addAll(selectedOwners); else selectedOwners = new ArrayList(0);
        if(selectedVerifiers != null) list.addAll(selectedVerifiers); else selectedVerifiers = new ArrayList(0);
        if(selectedVerifyUsers != null) list.addAll(selectedVerifyUsers); else selectedVerifyUsers = new ArrayList(0);

        // Attachments stored for this item before the save.
        ArrayList oldAttachments = AttachmentProvider.getInstance().findAllByOwnersEntityId(entity.EntityId);

        if(DatabaseManager.getInstance().insertAllWithScripts(list, scripts)){

            // serializeNulls keeps null fields in the payload. The registered adapters control how
            // the item, the wrapper and each child type are written.
            GsonBuilder gsonBuilder = new GsonBuilder()
                    .setPrettyPrinting()
                    .serializeNulls()
                    .registerTypeAdapter(AuditActionItemEntity.class, new AuditActionItemEntity.AuditActionItemEntitySerializer())
                    .registerTypeAdapter(AuditActionItemEntity.ActionItemWithChildObjects.class, new AuditActionItemEntity.AuditActionItemWithChildObjectsSerializer())
                    .registerTypeAdapter(AuditActionItemOwnerEntity.class, new AuditActionItemOwnerEntity.AuditActionItemOwnerEntitySerializer())
                    .registerTypeAdapter(AuditActionItemVerifierEntity.class, new AuditActionItemVerifierEntity.AuditActionItemVerifierEntitySerializer())
                    .registerTypeAdapter(AuditActionItemVerifyUsersEntity.class, new AuditActionItemVerifyUsersEntity.AuditActionItemVerifyUsersEntitySerializer());

            String json = gsonBuilder.create().toJson(new AuditActionItemEntity.ActionItemWithChildObjects(entity, selectedOwners, selectedVerifiers, selectedVerifyUsers, selectedAttachments ));

            // The full payload is written to the verbose log.
            Log.v("AuditActionItemManager", json);

            boolean queued = OutboxManager.getInstance().queueEntity(
                    action,
                    json,
                    "AuditsActionItem",
                    entity.EntityId,
                    11L,
                    SecureSettings.getInstance().getConfigValue("auth_token"),
                    locationId);

            if(queued){
                // Queue the attachments for the action item entity.
                Long mid = 0L;
                String programSystemIdentity = null;
                String entityUid = null;
                // Each source type sets its own mid and identity for the attachment sync. For
                // program sources, entityUid joins the program and item EntityIds with a
                // percent-encoded comma. Question and finding sources use the item's own EntityId.
                // Other types keep mid 0 and null identities.
                if(entity.SourceTypeId.equals((Long)1L)){
                    // 1L - Audit Program
                    AuditProgramEntity program = AuditManager.getInstance().getAuditProgramByEntityId(entity.SourceEntityId);
                    if(program != null) {
                        programSystemIdentity = String.valueOf(program.Id);
                        entityUid = program.EntityId + "%2C" + entity.EntityId;
                    }
                    mid = 5L;
                }else if(entity.SourceTypeId.equals((Long)2L)){
                    // 2L - Audit Question
                    mid = 11L;
                    entityUid = entity.EntityId;
                }else if(entity.SourceTypeId.equals((Long)3L)){
                    // 3L - Audit Finding
                    mid = 9L;
                    entityUid = entity.EntityId;
                }

                queued = AttachmentProvider.getInstance().syncAttachments(selectedAttachments, entity.EntityId, 11L, programSystemIdentity, entityUid, mid, oldAttachments);
            }

            return queued;
        }
        return false;
    }

    /**
     * Handles an assigned notification only if a row with the given entityId exists locally. If a
     * row with the server Id is already present, the entityId row is deleted. Otherwise that row's
     * Id is set to the given Id and the EntityId is added to the broadcast. The broadcast is sent
     * in both cases.
     */
    public void handleAssignedNotification(Long Id, String entityId){
        AuditActionItemEntity entity = findById(Id);

        BaseEntity remote = findByEntityId(entityId);
        if(remote != null) {

            Intent intent = new Intent("com.quarivo.auditprogram.notification.actionitemassigned");

            if (entity != null){
                DatabaseManager.getInstance().execSql(AuditActionItemEntity.deleteByEntityIdStatement(entityId));
            }else {
                DatabaseManager.getInstance().execSql(AuditActionItemEntity.updateIdStatement(Id, entityId));
                intent.putExtra("EntityId", remote.EntityId);
            }

            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Clears the owner, verifier and verify-user tables before the item table, all in one
     * transaction. The transaction is marked successful before it ends, so the clears are kept
     * together. Attachment rows are not cleared here.
     */
    public void clearAll() {
        DatabaseManager dh = DatabaseManager.getInstance();
        dh.beginTransaction();
        dh.execSql( AuditActionItemOwnerEntity.getClearStatement() );
        dh.execSql( AuditActionItemVerifierEntity.getClearStatement() );
        dh.execSql( AuditActionItemVerifyUsersEntity.getClearStatement() );
        dh.execSql( AuditActionItemEntity.getClearStatement() );
        dh.markTransactionSuccessful();
        dh.endTransaction();
    }

    /**
     * The start and stop hooks do no work for this manager.
     */
    public void onStart() {
    }

    public void onStop() {
    }

    /**
     * Returns the owning program's ActionItemVerify flag, found through the same chain as
     * isDepartmental. It returns false when a link is missing or the type is unknown. SourceTypeId
     * must not be null, since intValue is called on it.
     */
    public boolean requiresVerify(AuditActionItemEntity ai) {
        AuditProgramEntity p;
        AuditQuestionEntity q;
        switch (ai.SourceTypeId.intValue()) {
            case 1:
                p = AuditManager.getInstance().getAuditProgramByEntityId(ai.SourceEntityId);
                if (p != null)
                    return AppUtils.isTrue(p.ActionItemVerify);
                break;


            case 2:
                q = AuditManager.getInstance().getQuestionByEntityId(ai.SourceEntityId);
                if (q != null) {
                    p = AuditManager.getInstance().getAuditProgramByEntityId(q.AuditProgramEntityId);
                    if (p != null)
                        return AppUtils.isTrue(p.ActionItemVerify);
                }
                break;


            case 3:
                AuditFindingEntity f = AuditManager.getInstance().getFindingByFilter(ai.SourceEntityId);
                if (f != null) {
                    p = AuditManager.getInstance().getAuditProgramByEntityId(f.AuditProgramEntityId);
                    if (p != null)
                        return AppUtils.isTrue(p.ActionItemVerify);
                }
                break;


        }

        return false;
    }

    /**
     * Resolves the program behind any source type: directly for 1, via the question for 2, via the
     * finding for 3. Returns null for a null or unknown type and for a missing link.
     */
    public AuditProgramEntity getSourceProgram(AuditActionItemEntity item){
        if(item.SourceTypeId == null) return null;

        if(item.SourceTypeId.equals((Long)1L)){
            return AuditManager.getInstance().getAuditProgramByEntityId(item.SourceEntityId);
        }else if(item.SourceTypeId.equals((Long)2L)){
            AuditQuestionEntity q = AuditManager.getInstance().getQuestionByEntityId(item.SourceEntityId);
            if(q == null) return null;

            return AuditManager.getInstance().getAuditProgramByEntityId(q.AuditProgramEntityId);
        }else if(item.SourceTypeId.equals((Long)3L)){
            AuditFindingEntity finding = AuditManager.getInstance().getFindingByFilter(item.SourceEntityId);
            if(finding == null) return null;

            return AuditManager.getInstance().getAuditProgramByEntityId(finding.AuditProgramEntityId);
        }

        return null;
    }
    /**
     * The statement is built with a null filter and bound to the entityId; only the first matching
     * row is read.
     */
    public AuditActionItemEntity findByEntityId(String entityId){
        AuditActionItemEntity entity = null;

        String sql = AuditActionItemEntity.selectStatementByIdWithFilter(null);
        DatabaseManager dh = DatabaseManager.getInstance();
        Cursor c = dh.rawQueryWithArgs(sql, new String[]{ entityId });

        try{
            if(c.moveToNext()){
                entity = new AuditActionItemEntity(c);
            }

        }
        finally {
            c.close();
        }

        return entity;
    }
    /**
     * The id is bound as its decimal string; only the first row is returned, or null when none
     * matches.
     */
    public AuditActionItemEntity findById(Long id){
        AuditActionItemEntity entity = null;
        String sql = AuditActionItemEntity.selectStatementById();
        DatabaseManager dh = DatabaseManager.getInstance();
        Cursor c = dh.rawQueryWithArgs(sql, new String[]{String.valueOf(id)});
        try
        {
            if( c.moveToNext() )
            {
                entity = new AuditActionItemEntity(c);
            }
        }
        finally
        {
            c.close();
        }
        return entity;
    }

    /**
     * The SQL is built entirely by AuditActionItemEntity from the index and filter and run without
     * bound arguments. It returns the first row or null.
     */
    public AuditActionItemEntity findByIndexWithFilter(Long index, ActionItemQuery filter){
        AuditActionItemEntity entity = null;
        String sql = AuditActionItemEntity.selectStatementByIndexWithFilter(index, filter);
        DatabaseManager dh = DatabaseManager.getInstance();
        Cursor c = dh.rawQuery(sql);
        try
        {
            if( c.moveToNext() )
            {
                entity = new AuditActionItemEntity(c);
            }
        }
        finally
        {
            c.close();
        }
        return entity;
    }
    /**
     * Returns 0 when the count query yields no row; otherwise the first column of the single
     * result row.
     */
    public int countCompleteByFindingId(String findingEntityId){
        String sql = AuditActionItemEntity.countStatementStatusCompleteByFindingEntityId();
        DatabaseManager dh = DatabaseManager.getInstance();
        Cursor c = dh.rawQueryWithArgs(sql, new String[] { findingEntityId });

        try {

            if (!c.moveToNext()) {
                return 0;
            } else {
                int count = c.getInt(0);
                return count;
            }

        } finally {
            c.close();
        }
    }
    /**
     * Same shape as countCompleteByFindingId, using the open-status count statement.
     */
    public int countOpenByFindingId(String findingEntityId){
        String sql = AuditActionItemEntity.countStatementStatusOpenByFindingEntityId();
        DatabaseManager dh = DatabaseManager.getInstance();
        Cursor c = dh.rawQueryWithArgs(sql, new String[] { findingEntityId });

        try {

            if (!c.moveToNext()) {
                return 0;
            } else {
                int count = c.getInt(0);
                return count;
            }

        } finally {
            c.close();
        }
    }
    /**
     * Counts with SQL built from the filter; 0 when no row comes back.
     */
    public Long countWithFilter(ActionItemQuery filter) {
        Long count = 0L;
        String sql = AuditActionItemEntity.countStatementWithFilter(filter);

        DatabaseManager dh = DatabaseManager.getInstance();
        Cursor c = dh.rawQuery(sql);
        try {

            if( c.moveToNext()) {
                count = c.getLong(0);
            }

        } finally {
            c.close();
        }

        return count;
    }
    /**
     * Uses the count statement from CalendarActionItemEntity bound to the source EntityId.
     * createForFinding relies on a result of 0 before it copies template text.
     */
    public Long countBySourceEntityId(String entityId) {
        Long count = 0L;
        String sql = CalendarActionItemEntity.countStatementBySourceEntityId();

        DatabaseManager dh = DatabaseManager.getInstance();
        Cursor c = dh.rawQueryWithArgs(sql, new String[] { entityId});
        try {

            if( c.moveToNext()) {
                count = c.getLong(0);
            }

        } finally {
            c.close();
        }

        return count;
    }

    /**
     * Turns selected owner id strings into owner entities linked to the item's EntityId. Id 0 and
     * owners with an empty or null description are skipped. A non-numeric string makes
     * Long.valueOf throw.
     */
    public ArrayList buildOwners(ArrayList owners, AuditActionItemEntity entity){
        ArrayList selectedOwners = new ArrayList();
        if(owners != null) {
            AuditActionItemOwnerEntity o;
            for (String owner : (ArrayList<String>)owners) {
                Long id = Long.valueOf(owner);
                if(id == 0) continue;
                String desc = AuditManager.getInstance().getActionItemOwner(id).Description;
                if(desc == null || desc.length() <= 0) continue;

                o = new AuditActionItemOwnerEntity();
                o.Description = desc;
                o.Id = id;
                o.AuditActionItemEntityId = entity.EntityId;
                selectedOwners.add(o);
            }

        }
        return selectedOwners;
    }
    /**
     * Same conversion for verifiers; descriptions are still looked up through getActionItemOwner,
     * so only ids known there with a description are kept.
     */
    public ArrayList buildVerifiers(ArrayList owners, AuditActionItemEntity entity){
        ArrayList selected = new ArrayList();
        if(owners != null) {
            AuditActionItemVerifierEntity o;
            for (String owner : (ArrayList<String>)owners) {
                Long id = Long.valueOf(owner);
                if(id == 0) continue;
                String desc = AuditManager.getInstance().getActionItemOwner(id).Description;

                if(desc == null || desc.length() <= 0) continue;
                o = new AuditActionItemVerifierEntity();
                o.Description = desc;
                o.Id = id;
                o.AuditActionItemEntityId = entity.EntityId;
                selected.add(o);
            }

        }
        return selected;
    }
    /**
     * Like buildVerifiers, but each verify-user entity also records the item's numeric Id next to
     * its EntityId.
     */
    public ArrayList buildVerifyUsers(ArrayList owners, AuditActionItemEntity entity){
        ArrayList selected = new ArrayList();
        if(owners != null) {
            AuditActionItemVerifyUsersEntity o;
            for (String owner :  (ArrayList<String>)owners) {
                Long id = Long.valueOf(owner);
                if(id == 0) continue;
                String desc = AuditManager.getInstance().getActionItemOwner(id).Description;

                if(desc == null || desc.length() <= 0) continue;
                o = new AuditActionItemVerifyUsersEntity();
                o.Description = desc;
                o.Id = id;
                o.AuditActionItemEntityId = entity.EntityId;
                o.AuditActionItemId = entity.Id;
                selected.add(o);
            }

        }
        return selected;
    }
}
