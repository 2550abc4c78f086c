package app.audit;

import android.database.Cursor;
import android.database.DatabaseUtils;
import app.core.DatabaseManager;
import app.core.SecurityProvider;
import app.util.AppUtils;
import com.quarivo.mobilepro.data.audits.AuditAnswersLookupEntity;
import com.quarivo.mobilepro.data.audits.AuditDepartmentEntity;
import com.quarivo.mobilepro.data.audits.AuditFindingClosedByEntity;
import com.quarivo.mobilepro.data.audits.AuditLeadAuditorsEntity;
import com.quarivo.mobilepro.data.audits.AuditProgramEntity;
import com.quarivo.mobilepro.data.audits.AuditSectionEntity;
import com.quarivo.mobilepro.data.audits.SubTypeDataEntity;
import com.quarivo.mobilepro.data.common.UserByPermissionEntity;
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper;
import java.util.ArrayList;

public class AuditManager extends BbsSyncHelper {

    public static final Long DEFAULT_LIMIT = 30L;

    /**
     * True only when the module setting key mapped to this subtype's program status is
     * "CALastProgramStatus", compared case-insensitively. A null auditId returns false without
     * querying.
     */
    public boolean isLastProgramStatus(String auditId, Long subtypeDataId) {
        if (auditId != null) {
            final StringBuilder query = new StringBuilder();
            query.append("Select ms.Key from modulesettings ms ");
            query.append(" INNER JOIN auditsubTypeDatas au ON ");
            query.append(" ms.Value = au.SubTypeProgramStatusID");
            query.append(" WHERE au.AuditProgramEntityId=?");
            query.append(" and au.SubTypeDataId = ?");
            query.append(" and module='11'");
            Cursor cursor = DatabaseManager.getInstance().
                    rawQueryWithArgs(query.toString(),
                            new String[] {auditId, String.valueOf(subtypeDataId)});
            String status = null;
            try {
                // If several settings rows match, the last row read decides the result.
                while (cursor.moveToNext()) {
                    status = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }

            if (status != null && status.equalsIgnoreCase("CALastProgramStatus"))
                return true;
            else
                return false;
        }
        return false;
    }

    /**
     * Runs one query per department and keeps only its first row. Duplicate department ids
     * therefore give duplicate entries. A null list yields an empty result.
     */
    public ArrayList<AuditLeadAuditorsEntity> getLeadAuditors(ArrayList<String> departaments) {
        final ArrayList<AuditLeadAuditorsEntity> leadAuditors = new ArrayList<>();
        if (departaments != null) {
            for (String departamentId : departaments) {
                final Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(
                        UserByPermissionEntity.Companion.getSQLStatementListByProgramTypeId(),
                        new String[] {String.valueOf(departamentId),
                                String.valueOf(110402)});
                try {
                    if (cursor.moveToNext()) {
                        final UserByPermissionEntity auditor =
                                new UserByPermissionEntity(cursor);
                        final AuditLeadAuditorsEntity leadAuditor =
                                new AuditLeadAuditorsEntity();
                        leadAuditor.Id = auditor.getId();
                        leadAuditor.Description = auditor.getDescription();
                        leadAuditors.add(leadAuditor);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return leadAuditors;
    }

    /**
     * this util method allows you to determine whether the entity can be added or editable. The
     * parameter can be the type of audit e.g. corporate or executive
     *
     * @return flag whether the entity can be created and whether it can be edited
     */
    public Boolean hasProgramPermission(final Long typeId) {
        // Any typeId other than the corporate type, including null, takes the non-corporate
        // permission ids.
        final boolean isCorporate =
                AuditProgramEntity.TYPE_CORPORATE.equals(typeId);
        return AppUtils.isTrue(SecurityProvider.getInstance().hasPermission(isCorporate
                        ? 271L
                        : 110416L,
                11L,
                isCorporate ? 267L
                        : 110412L
        ));
    }

    /**
     * Checks run in a fixed order. First, a module setting keyed "LockQuestionnaireStatusKeyValue"
     * locks the questionnaire outright. Next, isQuestionnaireLocked must agree before anything
     * else is tried. Last, the status lookup description is consulted only when no module setting
     * matched at all.
     */
    public boolean isQuestionnaireLocked2(String entityId) {
        final StringBuilder query = new StringBuilder();
        query.append("Select ms.Key from modulesettings ms ");
        query.append(" INNER JOIN auditprogram au ON ");
        query.append(" ms.Value = au.ProgramStatusId");
        query.append(" WHERE au.EntityId=?");
        query.append(" and module='11'");
        Cursor cursor = DatabaseManager.getInstance().
                rawQueryWithArgs(query.toString(), new String[] {String.valueOf(entityId)});
        String status = null;
        try {
            // Only the first matching row is read here, unlike the loop in the fallback below.
            if (cursor.moveToNext()) {
                status = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        if (status != null && status.equalsIgnoreCase("LockQuestionnaireStatusKeyValue"))
            return true;

        // When this returns false, the result is unlocked even if the status lookup would say
        // otherwise.
        if (!isQuestionnaireLocked(entityId)) {
            return false;
        }

        // no module setting matched: fall back to the status lookup description
        if (status == null) {
            final StringBuilder query1 = new StringBuilder();
            query1.append("Select asl.Description from AuditStatusLookup asl ");
            query1.append(" INNER JOIN ");
            query1.append(" auditprogram au ON ");
            query1.append(" asl.Id = au.ProgramStatusId ");
            query1.append(" WHERE au.EntityId=?");
            Cursor cursor1 = DatabaseManager.getInstance().
                    rawQueryWithArgs(query1.toString(), new String[] {String.valueOf(entityId)});
            try {
                while (cursor1.moveToNext()) {
                    status = cursor1.getString(0);
                }
            } finally {
                cursor1.close();
            }

            // Any description other than the first or last program status counts as locked. When
            // no lookup row exists, status stays null and the result is false.
            if (status != null && !status.equalsIgnoreCase("CAFirstProgramStatus")
                    && !status.equalsIgnoreCase("CALastProgramStatus"))
                return true;
        }
        return false;
    }

    /**
     * The key is escaped and the status id is resolved once. That same id is then written to every
     * subtype data row of the program.
     */
    public void updateSubTypeStatus(AuditProgramEntity currentProgram, String key, int auditProgramStatus) {
        String querry = "SELECT au.id FROM auditlookups au INNER JOIN modulesettings ms ON au.Id=ms.Value WHERE ms.Key="
                + DatabaseUtils.sqlEscapeString(String.valueOf(key)) + " AND au.Type='" + auditProgramStatus + "'";
        final Long subTypeDataStatusId = queryFirstLong(querry);
        ArrayList<SubTypeDataEntity> list = getSubTypeDataList(currentProgram.EntityId);
        for (SubTypeDataEntity subTypeData : list) {
            String sql = "UPDATE auditsubTypeDatas SET SubTypeProgramStatusID ='" + subTypeDataStatusId + "' "
                    + " WHERE AuditProgramEntityId = " + DatabaseUtils.sqlEscapeString(String.valueOf(currentProgram.EntityId))
                    + "and SubTypeDataId = '" + subTypeData.SubTypeDataId + "'";
            DatabaseManager.getInstance().execSql(sql);
        }
    }

    /**
     * A null questionId returns an empty list without querying.
     */
    public ArrayList<AuditAnswersLookupEntity> getAnswerLookups(Long questionId) {
        final ArrayList<AuditAnswersLookupEntity> list =
                new ArrayList<>();
        if (questionId != null) {
            final Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(
                    AuditAnswersLookupEntity.getSQLStatementListByQuestionId(),
                    new String[] {String.valueOf(questionId), "1"});
            try {
                while (cursor.moveToNext()) {
                    final AuditAnswersLookupEntity answerLookup =
                            new AuditAnswersLookupEntity(cursor);
                    list.add(answerLookup);
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Each id must parse as a long, or Long.valueOf throws NumberFormatException. Ids equal to 0
     * are skipped. Users not found, or with a null or empty description, are left out of the
     * result.
     */
    public ArrayList<AuditFindingClosedByEntity> getClosedByList(
            ArrayList<String> closedByUserIds, String findingId) {
        final ArrayList<AuditFindingClosedByEntity> list =
                new ArrayList<>();
        if (closedByUserIds != null) {
            for (String closedById : closedByUserIds) {
                final Long userId = Long.valueOf(closedById);
                // The Long is unboxed here, so this compares values.
                if (userId == 0) {
                    continue;
                }
                final UserByPermissionEntity closedBy =
                        AuditManager.getInstance().getUserById(userId);
                if (closedBy != null) {
                    final String closedByName = closedBy.getDescription();
                    if (closedByName != null && !closedByName.isEmpty()) {
                        final AuditFindingClosedByEntity auditClosedBy =
                                new AuditFindingClosedByEntity();
                        auditClosedBy.Id = userId;
                        auditClosedBy.AuditFindingEntityId =
                                findingId;
                        auditClosedBy.Description = closedByName;
                        list.add(auditClosedBy);
                    }
                }
            }
        }
        return list;
    }

    /**
     * responsedOnly is unboxed, so passing null throws NullPointerException. A null section is
     * reported as not complete.
     */
    public boolean isSectionComplete(final AuditSectionEntity section,
                                     final Boolean responsedOnly) {
        boolean isComplete = false;
        if (section != null) {
            Long recordsCount = 0L;
            Long loadedCount = 0L;
            // Answered-only mode compares the answered count with the rows in this section and
            // subtype that have an answer and are marked responded. The other mode is not limited
            // by SubTypeDataId.
            if (responsedOnly) {
                //the records count should match the number of questionaire questions
                recordsCount = (long) countAnsweredQuestions(section, true);
                loadedCount = queryFirstLong("SELECT COUNT(*) AS Num FROM auditquestion WHERE AuditSectionEntityId="
                        + DatabaseUtils.sqlEscapeString(String.valueOf(section.EntityId)) + " AND SubTypeDataId=" + section.SubTypeDataId + " AND AnswerId>0 AND IsResponded=1");
            } else {
                recordsCount = (long) countLoadedQuestions(section, false);
                loadedCount = queryFirstLong("SELECT COUNT(*) AS Num FROM auditquestion WHERE ( AuditSectionEntityId="
                        + DatabaseUtils.sqlEscapeString(String.valueOf(section.EntityId)) + " AND  IsQuestionCommentMandatoryYN=0  and  ((AnswerId>0 and IsResponded=1)"
                        + " or((length (trim(QuestionTextReponse))> 0)and FreeTextResponseYN=1)))");
            }

            // A section that does not apply counts as complete whatever the counts are. equals
            // compares the Long values; == would compare references and can fail for counts
            // outside the small-value cache.
            if (!section.SectionApplicability || recordsCount.equals(loadedCount)) {
                isComplete = true;
            } else {
                isComplete = false;
            }
        }
        return isComplete;
    }

    /**
     * A null programId returns an empty list without querying.
     */
    public ArrayList<AuditDepartmentEntity> getDepartments(String programId) {
        final ArrayList<AuditDepartmentEntity> list =
                new ArrayList<>();
        if (programId != null) {
            final Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(
                    AuditDepartmentEntity.getSQLStatementListByAuditEntityId(),
                    new String[] {programId});
            try {
                while (cursor.moveToNext()) {
                    final AuditDepartmentEntity department =
                            new AuditDepartmentEntity(cursor);
                    list.add(department);
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * this util method allows you to determine whether the entity can be added or editable.
     * The parameter can be the type of audit e.g. corporate or executive
     *
     * @return flag whether the entity can be created and whether it can be edited
     */
    public boolean hasAuditPermission(Long typeId) {
        // As in hasProgramPermission, a null or non-corporate typeId selects the second set of
        // permission ids.
        boolean isCorporate = AuditProgramEntity.TYPE_CORPORATE.equals(typeId);

        return AppUtils.isTrue(SecurityProvider.getInstance().hasPermission(isCorporate
                        ? 110393L
                        : 110427L,
                11L,
                isCorporate ? 267L
                        : 110412L));
    }

    /**
     * With a non-zero subtype, the program is complete only when canEditFinding holds for every
     * subtype data row. A program with no such rows counts as complete. Without a subtype (null or
     * 0), the result is whatever canEditAudit returns.
     */
    public boolean isProgramComplete(String auditProgramEntityId) {
        final Long subTypeId =
                queryFirstLong("select SubTypeId from auditprogram where EntityId="
                        + DatabaseUtils.sqlEscapeString(String.valueOf(auditProgramEntityId)));
        ArrayList<Long> ids = new ArrayList<>();
        if (subTypeId != null && subTypeId != 0) {
            String subTypeDataQuery = "select SubTypeDataId from  auditsubTypeDatas where AuditProgramEntityId =?";
            Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(subTypeDataQuery,
                    new String[] {String.valueOf(auditProgramEntityId)});
            try {
                while (cursor.moveToNext()) {
                    ids.add((long) (cursor.getLong(0)));
                }
            } finally {
                cursor.close();
            }
            for (Long id : ids) {
                if (!canEditFinding(auditProgramEntityId, id))
                    return false;
            }
            return true;
        } else {
            if (canEditAudit(auditProgramEntityId)) {
                return true;
            } else {
                return false;
            }
        }
    }
}
