package app.audit;

import android.database.Cursor;
import com.quarivo.mobilepro.data.audits.AuditActionItemEntity;
import com.quarivo.mobilepro.data.audits.AuditFindingEntity;
import com.quarivo.mobilepro.data.audits.AuditFindingTemplateEntity;
import com.quarivo.mobilepro.data.audits.AuditFindingTypeEntity;
import com.quarivo.mobilepro.data.audits.AuditLinkedActionItems;
import com.quarivo.mobilepro.data.audits.AuditProgramEntity;
import com.quarivo.mobilepro.data.audits.AuditProtocolLookupEntity;
import com.quarivo.mobilepro.data.audits.AuditQuestionEntity;
import com.quarivo.mobilepro.data.audits.AuditSectionLookupEntity;
import com.quarivo.mobilepro.data.audits.AuditTeamMemberEntity;
import com.quarivo.mobilepro.data.audits.SubTypeDataEntity;
import com.quarivo.mobilepro.data.common.FoundationLookUpEntity;
import com.quarivo.mobilepro.data.common.LocationEntity;
import com.quarivo.mobilepro.data.common.OutboxEntity;
import com.quarivo.mobilepro.data.common.UserByPermissionEntity;
import com.quarivo.mobilepro.data.common.UserEntity;
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper;
import app.util.AppUtils;
import app.core.DateRangeFilter;
import app.core.SecureSettings;
import app.core.DatabaseManager;
import app.core.LocationManager;
import app.core.ModuleSyncManager;
import app.core.OutboxManager;
import app.core.SecurityProvider;
import logging.Logger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.stream.Collectors;

/**
 * Reads and writes audit programs, questions, findings and linked action items in the local
 * database, and derives per-record permission flags. Every cursor is closed in a finally block,
 * including on early return.
 */
public class AuditManager extends BbsSyncHelper
{
    /**
     * Fallback number of days for the ActionItemduedate setting when building a new finding.
     */
    public static final Long DEFAULT_LIMIT = 30L;

    public boolean canViewByAuditType(Long auditType)
    {
        // A null type is treated as 0, which grants view if either the corporate or the site
        // permission is held. Any other unknown type gets false.
        auditType = (auditType != null) ? auditType : 0L;
        boolean isCorporate = AuditProgramEntity.TYPE_CORPORATE.equals(auditType);
        boolean isSite =  AuditProgramEntity.TYPE_SITE.equals( auditType);
        boolean corporateViewAccess = SecurityProvider.getInstance().hasPermission(SecureSettings.formCode11270, 11L, 267L);
        boolean siteViewAccess = SecurityProvider.getInstance().hasPermission(SecureSettings.formCode11415, 11L, 110412L);

        if (auditType == 0L) {
            return corporateViewAccess || siteViewAccess;
        } else if (isCorporate) {
            return corporateViewAccess;
        } else if (isSite) {
            return siteViewAccess;
        }
        return false;
    }

    public Boolean canUpdateByAuditType(Long auditType ) {
        // Unlike view and close, every type that is not corporate, including null, is checked
        // against the site permission pair.
        boolean isCorporate = AuditProgramEntity.TYPE_CORPORATE.equals(auditType);

        return AppUtils.isTrue(SecurityProvider.getInstance().hasPermission(isCorporate ? 268L : 110413L, 11L, isCorporate ? 267L : 110412L));
    }

    public boolean canCloseByAuditType(Long auditType) {
        // Same rules as canViewByAuditType: null or 0 accepts either close permission, and unknown
        // types get false.
        auditType = (auditType != null) ? auditType : 0L;
        boolean isCorporate = AuditProgramEntity.TYPE_CORPORATE.equals(auditType);
        boolean isSite =  AuditProgramEntity.TYPE_SITE.equals( auditType);
        boolean corporateCloseAccess = SecurityProvider.getInstance().hasPermission(270L, 11L, 267L);
        boolean siteCloseAccess = SecurityProvider.getInstance().hasPermission(110415L, 11L, 110412L);

        if (auditType == 0L) {
            return corporateCloseAccess || siteCloseAccess;
        } else if (isCorporate) {
            return corporateCloseAccess;
        } else if (isSite) {
            return siteCloseAccess;
        }
        return false;
    }

    public Long countAuditPrograms() {
        return countAuditProgramsWithFilter(null);
    }

    public Long countAuditProgramsWithFilter(AuditProgramFilter filter) {
        String countSqlStatement;

        if (filter != null) {
            // The caller's filter is changed in place. A null filter is replaced by a fresh one
            // with the same flag.
            filter.setIsSingleRecord(0L);
            countSqlStatement = AuditProgramEntity.countStatementWithFilter(filter);
        } else {
            AuditProgramFilter newFilter = new AuditProgramFilter();
            newFilter.setIsSingleRecord(0L);

            countSqlStatement = AuditProgramEntity.countStatementWithFilter(newFilter);
        }
        Cursor cursor = DatabaseManager.getInstance().rawQuery(countSqlStatement);

        try {
            // No result row yields 0 rather than null.
            if(cursor.moveToNext()) {
                return cursor.getLong(0);
            } else {
                return 0L;
            }
        } finally {
            cursor.close();
        }
    }

    public AuditProgramEntity getAuditProgramByIdWithFilter( Long auditProgramId) {
        AuditProgramEntity auditProgramEntity = null;
        String selectSqlStatement = AuditProgramEntity.selectStatementByIdWithFilter(null);
        // auditProgramId must not be null. Only the first matching row is returned, or null if
        // none.
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(selectSqlStatement, new String[]{ auditProgramId.toString() });

        try {
            if (cursor.moveToNext()) {
                auditProgramEntity = new AuditProgramEntity(cursor);
            }
        } finally {
            cursor.close();
        }

        return auditProgramEntity;
    }

    public AuditProgramEntity getAuditProgramById(Long auditProgramId) {
        final AuditProgramEntity entity = findProgramByIndex(auditProgramId, null);

        return entity;
    }

    public AuditProgramEntity loadAuditProgramByEntityId(String entityId) {
        AuditProgramEntity auditProgram = null;
        String selectSqlStatement = AuditProgramEntity.selectStatementByEntityIdWithFilter(null);
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(selectSqlStatement, new String[]{ entityId });

        try {
            if (cursor.moveToNext()) {
                auditProgram = new AuditProgramEntity(cursor);
            }
        } finally {
            cursor.close();
        }

        return auditProgram;
    }

    public AuditProgramEntity getAuditProgramByEntityId(String entityId)
    {
        // Same query as loadAuditProgramByEntityId, but a null id returns null without querying.
        if (entityId == null) {
            return  null;
        }
        AuditProgramEntity auditProgram = null;
        String selectSqlStatement = AuditProgramEntity.selectStatementByEntityIdWithFilter(null);
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(selectSqlStatement, new String[]{ entityId });

        try {
            if (cursor.moveToNext()) {
                auditProgram = new AuditProgramEntity(cursor);
            }
        } finally {
            cursor.close();
        }

        return auditProgram;
    }

    public Long countRecentIncidents(AuditProgramFilter filter) {
        String countSqlStatement;

        if( filter != null) {
            // The caller's filter is changed in place, as in countAuditProgramsWithFilter.
            filter.setIsSingleRecord(0L);
            countSqlStatement = AuditProgramEntity.selectStatementByIndexWithFilterForRecentIncidentsForCount(filter);
        } else {
            AuditProgramFilter newFilter = new AuditProgramFilter();
            newFilter.setIsSingleRecord(0L);

            countSqlStatement = AuditProgramEntity.selectStatementByIndexWithFilterForRecentIncidentsForCount(newFilter);
        }
        Cursor cursor = DatabaseManager.getInstance().rawQuery(countSqlStatement);

        try {
            if(cursor.moveToNext()) {
                return cursor.getLong(0);
            } else {
                return 0L;
            }
        } finally {
            cursor.close();
        }
    }

    public Long countProtocols() {
        return countProtocolsWithFilter(null);
    }

    public Long countProtocolsWithFilter(AuditProgramFilter filter) {
        // The filter is passed through as is, null included.
        String countSqlStatement = AuditProtocolLookupEntity.countStatementWithFilterForSwipe(filter);
        Cursor cursor = DatabaseManager.getInstance().rawQuery(countSqlStatement);

        try {
            if(cursor.moveToNext()) {
                return cursor.getLong(0);
            } else {
                return 0L;
            }
        } finally {
            cursor.close();
        }
    }

    public Long countFindingsForQuestion(Long questionId, String programEntityId) {
        // A null question returns 0 without querying.
        if (questionId == null) {
            return 0L;
        }
        String countSqlStatement = AuditFindingEntity.countStatementForQuestion(questionId, programEntityId);
        Cursor cursor = DatabaseManager.getInstance().rawQuery(countSqlStatement);

        try {
            if(cursor.moveToNext()) {
                return cursor.getLong(0);
            } else {
                return 0L;
            }
        } finally {
            cursor.close();
        }
    }

    public Long countFindingsWithFilter(FindingQuery filter) {
        String countSqlStatement = AuditFindingEntity.countStatementWithFilter(filter);
        Cursor cursor = DatabaseManager.getInstance().rawQuery(countSqlStatement);

        try {
            if(cursor.moveToNext()) {
                return cursor.getLong(0);
            } else {
                return 0L;
            }
        } finally {
            cursor.close();
        }
    }

    public ArrayList getAuditSectionsBySectionId(Long sectionId, Long programType) {
        ArrayList entities = new ArrayList<>();

        String getAuditSectionsBySectionIdSql = AuditSectionLookupEntity.getSQLStatementByAuditSectionId();
        DatabaseManager db = DatabaseManager.getInstance();
        // String.valueOf binds a null id as the text "null", not as SQL NULL.
        Cursor cursor = db.rawQueryWithArgs(getAuditSectionsBySectionIdSql, new String[]{ String.valueOf(sectionId), String.valueOf(programType)});

        try {
            while (cursor.moveToNext()) {
                AuditSectionLookupEntity entity = new AuditSectionLookupEntity(cursor);
                entities.add(entity);
        }

        } finally {
            cursor.close();
        }

        return entities;
    }

    public ArrayList getQuestionsBySectionId(String sectionId) {
        ArrayList entities = new ArrayList<>();

        // A null section id returns an empty list without querying.
        if (sectionId != null) {
            String getAuditSectionsBySectionIdSql = AuditQuestionEntity.getSQLStatementListByAuditSectionId();
            DatabaseManager db = DatabaseManager.getInstance();
            Cursor cursor = db.rawQueryWithArgs(getAuditSectionsBySectionIdSql, new String[] { sectionId });

            try {
                while (cursor.moveToNext()) {
                    AuditQuestionEntity entity = new AuditQuestionEntity(cursor);
                    entities.add(entity);
                }

            } finally {
                cursor.close();
            }
        }
        return entities;
    }

    public AuditFindingTypeEntity getFindingTypeById(Long findingType) {
        String getFindingTypeByIdSql = AuditFindingTypeEntity.selectStatementById();
        DatabaseManager db = DatabaseManager.getInstance();
        Cursor cursor = db.rawQueryWithArgs(getFindingTypeByIdSql, new String[]{ String.valueOf(findingType)});

        try {
            // The value is built inside try, so the cursor is closed before it is returned.
            if (cursor.moveToNext()) {
                return new AuditFindingTypeEntity(cursor);
            }
        } finally {
            cursor.close();
        }

        return null;
    }

    public AuditFindingTypeEntity getFindingTypeByIdAndProgramType(Long findingType, Long programTypeId) {
        String getFindingTypeByIdAndProgramTypeSql = AuditFindingTypeEntity.selectStatementByIdAndProgramTypeId();
        DatabaseManager db = DatabaseManager.getInstance();
        Cursor cursor = db.rawQueryWithArgs(getFindingTypeByIdAndProgramTypeSql, new String[]{ String.valueOf(findingType), String.valueOf(programTypeId)});

        try {
            if (cursor.moveToNext()) {
                return new AuditFindingTypeEntity(cursor);
            }
        } finally {
            cursor.close();
        }

        return null;
    }

    public ArrayList getQuestionsBySectionAndProgram(String sectionId, String programEntityId) {
        ArrayList questionEntities = new ArrayList<>();

        // programEntityId is bound as given, null included.
        if (sectionId != null ) {
            String getQuestionEntitiesSql = AuditQuestionEntity.getSQLStatementListByAuditSectionIdAndProgramEntityId();
            DatabaseManager db = DatabaseManager.getInstance();
            Cursor cursor = db.rawQueryWithArgs(getQuestionEntitiesSql, new String[]{sectionId, programEntityId});

            try {
                while (cursor.moveToNext()) {
                    AuditQuestionEntity questionEntity = new AuditQuestionEntity(cursor);
                    questionEntities.add(questionEntity);
                }

            } finally {
                cursor.close();
            }
        }
        return questionEntities;
    }

    public AuditFindingTemplateEntity getFindingTemplateByQuestionId( Long questionPk) {
        if (questionPk == null ) {
            return  null;
        }
        String getFindingTemplatesSql = AuditFindingTemplateEntity.selectStatementByQuestionPK();
        DatabaseManager db = DatabaseManager.getInstance();
        Cursor cursor = db.rawQueryWithArgs(getFindingTemplatesSql, new String[]{String.valueOf(questionPk)});

        try {
            if (cursor.moveToNext()) {
                return new AuditFindingTemplateEntity(cursor);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    public String getLookupDescription(String lookupId, String lookupType) {
        // Returns an empty string when either argument is null or no row matches.
        String description = "";

        if (lookupId != null && lookupType != null) {
            String getDescriptionSql = FoundationLookUpEntity.Companion.getGetDescriptionByIdFromLookUp();
            DatabaseManager db = DatabaseManager.getInstance();
            Cursor cursor = db.rawQueryWithArgs(getDescriptionSql, new String[]{ lookupId, lookupType });

            try {
                if (cursor.moveToNext()) {
                    description = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return description;
    }

    public void replaceLinkedActionItems(Long findingId, String actionItemUIds, Long locationId, String findingUId, String auditUid) {
        try {
            // Removes only the existing links for this finding whose uid is in the new list, so
            // the inserts below don't duplicate them. Both sides compare with nocase, so "AB1" in
            // the list removes a stored "ab1". Any failure here is logged and the inserts still
            // run.
            String clearQuerySql = "DELETE FROM LinkedActionItems WHERE  FindingUid collate nocase =" + sqlLiteral(findingUId) + " and ActionItemUid collate nocase IN (" + Arrays.stream(actionItemUIds.split(",")).map(i -> {
                return sqlLiteral(i);
            }).collect(Collectors.joining(",")) + ")";
            Logger.tag("DatabaseOperation").debug("clearQuerySql: %s", clearQuerySql);
            DatabaseManager.getInstance().execSql(clearQuerySql);
        } catch (Exception e) {
            Logger.tag("DatabaseOperation").error("Error executing clear query: %s", e);
        }


        // Trailing empty tokens are dropped by split, so "a,b," gives two uids, but ",a" gives an
        // empty first uid and "" gives one empty uid. Spaces after commas stay in the uid. A null
        // actionItemUIds throws here.
        final ArrayList<String> actionItemUidList = new ArrayList(Arrays.asList(actionItemUIds.split(",")));
        for (String actionItemUid : actionItemUidList) {
            AuditLinkedActionItems entity = new AuditLinkedActionItems();
            // Uids are stored lowercase so later nocase lookups and deletes match them. AuditUid
            // is stored exactly as passed.
            entity.FindingUid = findingUId.toLowerCase();
            entity.ActionItemUid = actionItemUid.toLowerCase();
            entity.AuditUid = auditUid;
            entity.LocationId = locationId;
            entity.FindingId = findingId;
            DatabaseManager.getInstance().insertEntity(entity);
        }

    }

    public ArrayList<AuditTeamMemberEntity> getTeamMembersByProgramType(String programType) {

        ArrayList<AuditTeamMemberEntity> entities = new ArrayList<>();

        if (programType != null ) {
            String getTeamMembers = AuditTeamMemberEntity.getSQLStatementListByProgramTypeId();
            DatabaseManager db = DatabaseManager.getInstance();

            Cursor cursor = db.rawQueryWithArgs(getTeamMembers, new String[]{programType});

            try {
                while (cursor.moveToNext()) {
                    AuditTeamMemberEntity entity = new AuditTeamMemberEntity(cursor);
                    entities.add(entity);
            }
            } finally {
                cursor.close();
            }
        }

        return entities;
    }

    public ArrayList<AuditTeamMemberEntity> getTeamMembersByUserIds(ArrayList<String> userIds) {

        ArrayList<AuditTeamMemberEntity> entities = new ArrayList<>();

        if (userIds != null ) {
            String getTeamMembers = UserByPermissionEntity.Companion.getSQLStatementListByProgramTypeId();
            DatabaseManager db = DatabaseManager.getInstance();

            // One query per user id. Users without a matching row are skipped, so the result can
            // be shorter than userIds but keeps their order.
            for(String userId: userIds) {
                Cursor cursor = db.rawQueryWithArgs(getTeamMembers, new String[]{String.valueOf(userId), String.valueOf(110402)});

                try {
                    if (cursor.moveToNext()) {
                        UserByPermissionEntity entity = new UserByPermissionEntity(cursor);
                        AuditTeamMemberEntity auditTeamMemberEntity = new AuditTeamMemberEntity();
                        auditTeamMemberEntity.Id = entity.getId();
                        auditTeamMemberEntity.Description = entity.getDescription();

                        entities.add(auditTeamMemberEntity);
                    }
                } finally {
                    cursor.close();
                }
            }
        }

        return entities;
    }

    public AuditProtocolLookupEntity findProtocolLookup( String description, Long programType) {
        AuditProtocolLookupEntity lookupEntity = null;

        String getProtocolLookupQuery = AuditProtocolLookupEntity.getProtocolLookUpFromList();
        DatabaseManager db = DatabaseManager.getInstance();
        Cursor cursor = db.rawQueryWithArgs(getProtocolLookupQuery, new String[]{ String.valueOf(programType)});

        try {
            // Only the first row for the program type is used, or null if none.
            if (cursor.moveToNext()) {
                lookupEntity = new AuditProtocolLookupEntity(cursor);
               Logger.tag(" Audit QR : ").info("Description %s", (Object) null);
            }
        } finally {
            cursor.close();
        }
        return lookupEntity;
    }

    public Long countLinkedActionItems(String findingUid, String actionItemUid) {
        String countSqlStatement = AuditLinkedActionItems.isActionItemIsExists(findingUid, actionItemUid);
        Cursor cursor = DatabaseManager.getInstance().rawQuery(countSqlStatement);

        try {
            if(cursor.moveToNext()) {
                return cursor.getLong(0);
            } else {
                return 0L;
            }
        } finally {
            cursor.close();
        }

    }

    public AuditFindingEntity createFindingForQuestion(AuditProgramEntity program, AuditQuestionEntity question, Long subTypeDataId) {
        AuditFindingEntity entity = createNewFinding();
        if(program != null) {
            entity.AuditProgramEntityId = program.EntityId;
            entity.AuditId = program.Id;
            entity.FindingStatus = 1000L;
            entity.DepartmentId = subTypeDataId;
            entity.SubTypeDataId = subTypeDataId;
            entity.SubTypeId = program.SubTypeDataId;

            if (question != null) {
                entity.QuestionEntityId = question.EntityId;
                entity.CanEditDepartment = false;
                entity.ProgramQuestionPk = question.ProgramQuestionPK;
                // Replaces the program-level sub type set above, so a finding made for a question
                // takes the question's sub type. DepartmentId keeps the passed subTypeDataId
                // either way.
                entity.SubTypeDataId = question.SubTypeDataId;
                entity.SubTypeId = question.SubTypeId;

                // Questions without a program question key (null or 0) look up their template by
                // question Id; all others look it up by ProgramQuestionPK.
                AuditFindingTemplateEntity template = (question.ProgramQuestionPK == null || question.ProgramQuestionPK == 0) ? getFindingTemplate(question.Id) : getFindingTemplateByQuestionId(question.ProgramQuestionPK);

                if (template != null) {
                    entity.FindingTitle = template.FindingTitle;
                    entity.FindingType = template.FindingType;
                    entity.FindingDescription = template.FindingDescription;

                    // The category is copied only if it exists for the program's audit type. The
                    // area is checked against that accepted category, so it is never set without a
                    // category.
                    if (program.AuditTypeId != null && template.AuditCategoryId != null && getAuditCategory(program.AuditTypeId, template.AuditCategoryId) != null) {
                        entity.AuditCategoryId = template.AuditCategoryId;

                        if (template.AuditAreaId != null && getAuditArea(entity.AuditCategoryId, template.AuditAreaId) != null) {
                            entity.AuditAreaId = template.AuditAreaId;
                        }
                    }

                    // A positive template day count replaces the default due date from
                    // createNewFinding. With the blank-due-date setting on, the date stays null.
                    // Otherwise it is today plus the days: 14 days on day 1 gives day 15. A null
                    // or non-positive count keeps the default.
                    if (template.NoOfDaysToClosure != null && template.NoOfDaysToClosure > 0L) {
                        entity.FindingClosureDueDate = null;

                        if (!ModuleSyncManager.getInstance().getBooleanSetting("IsFindingCloseDueDateMandatoryWithBlank",11L, false)) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(new Date());
                            calendar.add(Calendar.DATE, template.NoOfDaysToClosure.intValue());
                            entity.FindingClosureDueDate = calendar.getTime();
                        }
                    }
                    }
            }

            // Overrides the corporate-only permission flags set by createNewFinding with values
            // based on the program's audit type. With a null program those defaults stay.
            entity.CanClosureDueDate = hasAuditPermission(program.AuditTypeId);
            entity.CanClose = hasProgramPermission(program.AuditTypeId);
            entity.CanUpdate = canUpdateByAuditType(program.AuditTypeId);
            entity.CanDelete = checkCorporateStatus(program.AuditTypeId);
            }

        return entity;
    }

    public AuditProgramEntity createNewAuditProgram() {
        AuditProgramEntity auditProgramEntity = new AuditProgramEntity();

        auditProgramEntity.IsProtocolDriven = Boolean.TRUE;
        // Chained assignments: IsActionItems and IsFindings are both 1, AuditTypeId and
        // ProgramStatusId are both 1001, RecurrenceAudit and IsAuditDepartmental are both false.
        auditProgramEntity.IsActionItems = auditProgramEntity.IsFindings = 1L;
        // Start and end both default to the start of today.
        auditProgramEntity.ProgramStartDate = AppUtils.getStartOfToday();
        auditProgramEntity.ProgramEndDate = AppUtils.getStartOfToday();
        auditProgramEntity.Id = 0L;
        auditProgramEntity.AuditStatusId = 1000L;
        auditProgramEntity.AuditTypeId = auditProgramEntity.ProgramStatusId = 1001L;
        auditProgramEntity.CreatedDate = new Date();
        auditProgramEntity.CreatedUTCDate = AppUtils.normalizeDate(auditProgramEntity.CreatedDate);
        auditProgramEntity.RecurrenceAudit = auditProgramEntity.IsAuditDepartmental = Boolean.FALSE;
        auditProgramEntity.ActionItemVerify = ModuleSyncManager.getInstance().getBooleanSetting("CAPAVerifiedDefaultTo", 11L, false);
        auditProgramEntity.CAPAClose = ModuleSyncManager.getInstance().getBooleanSetting("ClosedFindingsWhenCAPAClosedDefault", 11L, false);

        auditProgramEntity.CanView = SecurityProvider.getInstance().hasPermission(SecureSettings.AUDIT_VIEW_PERMISSION, 11L, SecureSettings.AUDIT_VIEW_FORM);
        auditProgramEntity.CanRead = SecurityProvider.getInstance().hasPermission(SecureSettings.AUDIT_READ_PERMISSION, 11L, SecureSettings.AUDIT_READ_FORM);
        auditProgramEntity.CanUpdate = SecurityProvider.getInstance().hasPermission(SecureSettings.AUDIT_UPDATE_PERMISSION, 11L, SecureSettings.AUDIT_UPDATE_FORM);

        // CreatedBy stays unset when no user is signed in.
        if (SecurityProvider.getInstance().getCurrentUser() != null) {
            auditProgramEntity.CreatedBy = SecurityProvider.getInstance().getCurrentUser().Id;
        }

        return auditProgramEntity;
    }

    public boolean isProgramFullyAnswered(AuditProgramEntity program) {
        // Compares the answered questions with all applicable questions of the program
        if (program != null) {
            String programEntityId = String.valueOf(program.EntityId);
            // A question counts as answered when it has an answer id above 0 marked responded, or
            // is free text with non-blank trimmed text. Questions with a mandatory comment are
            // excluded.
            String countQstion = "select " +
                    "count(*) from auditquestion " +
                    "where " +
                    "AuditProgramEntityId=? " +
                    "and IsQuestionCommentMandatoryYN=0  " +
                    "and  ((AnswerId>0 and IsResponded=1) or((length (trim(QuestionTextReponse))> 0)and FreeTextResponseYN=1))";

            // Counts loaded questions of this program in applicable sections, where the sub type
            // matches or is null on either side. The program entity id is bound twice: once for
            // the question and once as the section's ProgramUID.
            String AllQuestions = "select count(*) from auditquestion a where a.AuditProgramEntityId=? and exists(SELECT 1 FROM auditsection aq WHERE aq.SectionApplicability =1 AND a.IsQuestionLoaded = 1 AND aq.ProgramUID=? AND aq.Id=a.SectionId AND (aq.SubTypeDataId is null OR a.SubTypeDataId is null OR aq.SubTypeDataId=a.SubTypeDataId ))";

            // Compares counts only, not which questions are answered: 5 answered against 5
            // applicable gives true. A null program is never fully answered.
            return firstLongWithArgs(countQstion, new String[]{ programEntityId })
                    .equals(firstLongWithArgs(AllQuestions, new String[]{ programEntityId, programEntityId }));
        } else{
            return  false;
        }
    }

    public boolean isSubTypeFullyAnswered(AuditProgramEntity program, Long subTypeDataId) {
        // Compares the answered questions with all applicable questions of one sub type
        String programEntityId = String.valueOf(program.EntityId);
        String subTypeDataIdValue = String.valueOf(subTypeDataId);
        String countQstion = "select " +
                "count(*) from auditquestion " +
                "where " +
                "AuditProgramEntityId=? " +
                "and  SubTypeDataId = ?  "  +
                "and IsQuestionCommentMandatoryYN=0  " +
                "and  ((AnswerId>0 and IsResponded=1) or((length (trim(QuestionTextReponse))> 0)and FreeTextResponseYN=1))";

        String AllQuestions = "select count(*) from auditquestion a where a.AuditProgramEntityId=?"+" and  SubTypeDataId = ?"+" and exists(SELECT 1 FROM auditsection aq WHERE aq.SectionApplicability =1 AND a.IsQuestionLoaded = 1 AND aq.ProgramUID=? AND aq.Id=a.SectionId AND (aq.SubTypeDataId is null OR a.SubTypeDataId is null OR aq.SubTypeDataId=a.SubTypeDataId))";

        return firstLongWithArgs(countQstion, new String[]{ programEntityId, subTypeDataIdValue })
                .equals(firstLongWithArgs(AllQuestions, new String[]{ programEntityId, subTypeDataIdValue, programEntityId }));
    }

    private Long firstLongWithArgs(String sql, String[] args) {
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sql, args);

        try {
            // No result row yields 0, so an empty result equals a zero count.
            return cursor.moveToNext() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
        }
    }

    /**
     * Quotes a value for inline SQL by doubling single quotes, so O'Brien becomes 'O''Brien'. A
     * null value becomes the text 'null', not SQL NULL.
     */
    private static String sqlLiteral(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    public AuditFindingEntity createNewFinding() {
        // A current user and a current location are required; both are dereferenced without
        // checks.
        UserEntity user = SecurityProvider.getInstance().getCurrentUser();
        LocationEntity location = LocationManager.getInstance().getCurrentLocation();
        Long days;
        AuditFindingEntity auditFindingEntity = new AuditFindingEntity();

        auditFindingEntity.CreatedAt = new Date();
        auditFindingEntity.CreatedByName = user.FullName;
        auditFindingEntity.CreatedBy = user.Id;
        auditFindingEntity.LocationId = location.Id;
        auditFindingEntity.FindingDate = AppUtils.getStartOfToday();
        auditFindingEntity.CreatedUTCDate = AppUtils.normalizeDate(auditFindingEntity.CreatedAt);
        days = ModuleSyncManager.getInstance().getLongSetting("ActionItemduedate",11L,DEFAULT_LIMIT);
        // The default due date is today plus the ActionItemduedate setting, 30 days if unset. With
        // the blank-due-date setting on it is null instead.
        auditFindingEntity.FindingClosureDueDate = ModuleSyncManager.getInstance().getBooleanSetting("IsFindingCloseDueDateMandatoryWithBlank", 11L, false) ? null : DateRangeFilter.DateRanges.addDays(new  Date(), (int) days.longValue());
        auditFindingEntity.FindingOwnerId = user.Id;
        auditFindingEntity.FindingStatus = 1000L;

        // These flags always use the corporate permission pairs. createFindingForQuestion replaces
        // them when a program is given.
        auditFindingEntity.CanDelete = SecurityProvider.getInstance().hasPermission(269L, 11L, 267L);
        auditFindingEntity.CanUpdate = SecurityProvider.getInstance().hasPermission(268L, 11L, 267L);
        auditFindingEntity.CanClose = SecurityProvider.getInstance().hasPermission(271L, 11L, 267L);
        auditFindingEntity.CanRead = Boolean.TRUE;

        return auditFindingEntity;
    }

    public Boolean deleteFinding(AuditFindingEntity entity) {
        String entityId = entity.EntityId;
        Long id = entity.Id;
        UserEntity user = SecurityProvider.getInstance().getCurrentUser();
        // Falls back to location 0 when there is no current user.
        long locationId = (user != null) ? user.Location.longValue() : 0L;

        // The outbox entry is queued only if a local row was actually deleted. A false result
        // means nothing matched EntityId and nothing was queued. The payload reads like {"Id": 42,
        // "UserId": 7}.
        if (DatabaseManager.getInstance().deleteRows("auditfinding", "EntityId", entityId) > 0) {
            String data = String.format("{\"Id\": %d, \"UserId\": %d}", id, SecurityProvider.getInstance().getCurrentUser().Id);

            OutboxEntity.Actions action = OutboxEntity.Actions.DELETE;
            OutboxManager.getInstance().queueEntity(action, data, "AuditsFinding", entity.EntityId, 11L, SecureSettings.getInstance().getConfigValue("auth_token"), locationId);

            // Linked action items are removed only after the delete has been queued, and only when
            // the finding existed.
            DatabaseManager.getInstance().execSql(AuditActionItemEntity.deleteBySourceEntityId(entity.EntityId));
            return true;
        } else {
            return false;
        }
    }

    public ArrayList<AuditSectionLookupEntity> expandSectionsBySubType(ArrayList<AuditSectionLookupEntity> lookupEntities, AuditProgramEntity program) {
        ArrayList<AuditSectionLookupEntity> expanded = new ArrayList<>();

        for(AuditSectionLookupEntity lookup : lookupEntities) {
            // When the program has a non-zero sub type and at least one sub type entry, each
            // lookup is added once per sub type: 3 lookups and 2 sub types give 6 entries, grouped
            // by lookup. Otherwise each lookup is added once with no sub type. lookupEntities must
            // not be null.
            if (program != null && program.SubTypeDataId != null && program.SubTypeDataId != 0L && program.subTypeDataEntities.size() > 0) {
                for(SubTypeDataEntity subTypeDataEntity : program.subTypeDataEntities) {
                    addSectionsFromLookup(program, expanded, lookup, subTypeDataEntity);
                }
            } else {
                addSectionsFromLookup(program, expanded, lookup, null);
            }
        }

        return expanded;
    }

}
