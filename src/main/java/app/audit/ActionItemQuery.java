/*
 * Holds optional filters for action item lists and turns them into the body of a SQL WHERE clause;
 * the caller adds the keyword. Each field starts at an "off" value (0 or the empty string).
 * Callers set the filters they need and then call buildWhereClause, which adds one condition for
 * each active filter, in a fixed order. The date bounds and the preset code come from
 * DateRangeFilter. isAllPeriod extends the parent's check so that it also reports whether any of
 * these field filters is set.
 */
package app.audit;

import com.quarivo.mobilepro.data.base.BaseEntity;

import app.core.DateRangeFilter;
import app.core.DateRangeFilter.DateRanges;

import java.util.Calendar;

public class ActionItemQuery extends DateRangeFilter {

    /**
     * Each filter treats 0, or the empty string, as "not set". buildWhereClause and isAllPeriod
     * treat null the same way, so either value leaves the filter out.
     */
    private Long statusId;
    private Long departmentId;
    private Long verificationStatus;
    private String sourceId;
    private Long sourceType;
    private Long auditType;
    private Long programTypeId;
    private Long ownerId;
    private Long actionTypeId;
    private String sourceEntityId;
    private String suffixClause;

    /**
     * Starts every filter at its off value, so a new query adds no field conditions and
     * isAllPeriod depends only on the inherited date state.
     */
    public ActionItemQuery(){
        statusId = 0L;
        departmentId = 0L;
        verificationStatus = 0L;
        sourceId = "";
        sourceType = 0L;
        auditType = 0L;
        programTypeId = 0L;
        ownerId = 0L;
        actionTypeId = 0L;
        sourceEntityId = "";
        suffixClause = "";
    }

    public void setSourceEntityId(String sourceEntityId) {
        this.sourceEntityId = sourceEntityId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setSourceType(Long sourceType) {
        this.sourceType = sourceType;
    }

    public void setStatusId(Long i) {
        statusId = i;
    }

    public void setVerificationStatus(Long verificationStatus) {
        this.verificationStatus = verificationStatus;
    }

    /**
     * True only when the parent reports no date restriction and none of the listed filters is set.
     * sourceType is not checked here; on its own it adds no condition in buildWhereClause.
     */
    @Override
    public boolean isAllPeriod() {
        return super.isAllPeriod()
                && (statusId == null || statusId == 0)
                && (sourceId == null || sourceId.equals(""))
                && (departmentId == null || departmentId == 0)
                && (verificationStatus == null || verificationStatus == 0)
                && (auditType == null || auditType == 0)
                && (programTypeId == null || programTypeId == 0)
                && (ownerId == null || ownerId == 0)
                && (actionTypeId == null || actionTypeId == 0)
                && (sourceEntityId == null || sourceEntityId.equals(""))
                && (suffixClause == null || suffixClause.equals(""));
    }

    public Long getActionTypeId() {
        return actionTypeId;
    }

    public Long getDepartmentId() {
        return departmentId;
    }

    public Long getProgramTypeId() {
        return programTypeId;
    }

    public Long getAuditType() {
        return auditType;
    }

    /**
     * Each block adds " and" only when text already exists, so the filter part never starts with a
     * connective. Example: departmentId 5 and actionTypeId 2, with no dates, give " DepartmentId =
     * 5 and ActionTypeId = 2 ", including the trailing space. With nothing set, the result is the
     * suffix alone, or "".
     */
    public String buildWhereClause() {
        /*
         Builds the SQL where clause from the set filters
        */
        StringBuilder myWhere = new StringBuilder();

        if( statusId != null && statusId != 0L) {
            // Status -1 is not compared as a value. It becomes two conditions: the due date is on
            // or before the start of today, and the status is 1003. For example: "
            // ActionItemDueDate <= <today at midnight> and ActionItemStatusId = 1003".
            if( statusId == -1)  {
                /*
                    -1 - past due: due date reached and status 1003
                 */
                String dueDate = String.format(" %s <= %s",
                        "ActionItemDueDate",
                        BaseEntity.dateToSQLite(DateRanges.startOfDay(Calendar.getInstance().getTime())));
                if( myWhere.length() != 0 ) {
                    myWhere.append(" and");
                }
                myWhere.append(dueDate);

                String isComplete = String.format(" %s = %s",
                        "ActionItemStatusId",
                        Long.valueOf(1003L));
                // No length check is needed here, because the due-date condition was just
                // appended.
                myWhere.append(" and");
                myWhere.append(isComplete);
            } else {
                String nextCause = String.format(" %s = %s",
                        "ActionItemStatusId",
                        statusId);

                if (myWhere.length() != 0) myWhere.append(" and");
                myWhere.append(nextCause);
            }
        }

        if( verificationStatus != null && !verificationStatus.equals(0L)) {
            String nextCause = String.format(" %s = %s",
                    "VerificationStatus",
                    verificationStatus);

            if (myWhere.length() != 0) myWhere.append(" and");
            myWhere.append(nextCause);
        }

        if( departmentId != null && !departmentId.equals(0L)) {
            String nextCause = String.format(" %s = %s",
                    "DepartmentId",
                    departmentId);

            if (myWhere.length() != 0) myWhere.append(" and");
            myWhere.append(nextCause);
        }

        // A sourceId of "0" counts as empty. A condition is added only when sourceType is also
        // non-zero, so a sourceId with sourceType 0 or null adds nothing.
        if (sourceId != null && !sourceId.equals("") && !sourceId.equals("0")) {
            String nextCause = "";

            if(sourceType != null && sourceType != 0L ) {

                // Source type 3 matches the id against SourceEntityId; every other type matches
                // SourceId. Single quotes are doubled so the value stays one SQL string literal:
                // a'b becomes 'a''b'.
                if( sourceType.longValue() == 3L ){
                    nextCause = String.format(" %s = %s",
                            "SourceEntityId",
                            "'" + sourceId.replace("'", "''") + "'");
                } else {
                    nextCause = String.format(" %s = %s",
                            "SourceId",
                            "'" + sourceId.replace("'", "''") + "'");
                }

                if (myWhere.length() != 0) myWhere.append(" and");
                myWhere.append(nextCause);
            }
        }

        if( auditType != null && !auditType.equals(0L)) {
            String nextCause = String.format(" %s = %s",
                    "AuditType",
                    auditType);

            if (myWhere.length() != 0) myWhere.append(" and");
            myWhere.append(nextCause);
        }

        // Program type is matched through a subquery on auditprogram. It keeps items whose
        // SourceEntityId is the EntityId of a program with that ProgramTypeId.
        if( programTypeId != null && !programTypeId.equals(0L)) {
            String nextCause = String.format(" (%s in (select %s from %s where %s=%s)) ",
                    "SourceEntityId",
                    "EntityId",
                    "auditprogram",
                    "ProgramTypeId",
                    programTypeId);

            if (myWhere.length() != 0) myWhere.append(" and");
            myWhere.append(nextCause);
        }

        // The owner filter works the same way through auditactionitemowners. It keeps items whose
        // EntityId appears as AuditActionItemEntityId in an owner row with that Id.
        if (ownerId != null && !ownerId.equals(0L)) {
            String nextCause = String.format(" (%s in (select %s from %s where %s=%s)) ",
                    "EntityId",
                    "AuditActionItemEntityId",
                    "auditactionitemowners",
                    "Id",
                    ownerId);

            if (myWhere.length() != 0) myWhere.append(" and");
            myWhere.append(nextCause);
        }

        if( actionTypeId != null && !actionTypeId.equals(0L)) {
            String nextCause = String.format(" %s = %s",
                    "ActionTypeId",
                    actionTypeId);

            if (myWhere.length() != 0) myWhere.append(" and");
            myWhere.append(nextCause);
        }

        // This condition is separate from the sourceId branch, so both can apply and are joined
        // with and.
        if(sourceEntityId != null && !sourceEntityId.equals("")) {
            String nextCause = String.format(" %s = %s",
                    "SourceEntityId",
                    "'" + sourceEntityId.replace("'", "''") + "'");

            if (myWhere.length() != 0) myWhere.append(" and");
            myWhere.append(nextCause);
        }

        // Preset code "1000" skips the date bounds even when start or end dates are set. Otherwise
        // each non-null bound adds a comparison on ActionItemDueDate, built by the parent's
        // helpers.
        if(!getPresetCode().equals("1000")) {
            if(getStartDate() != null) {
                String nextCause = toSqlGreaterOrEqual(getStartDate(), "ActionItemDueDate");

                if( myWhere.length() != 0 ) {
                    myWhere.append(" and");
                }
                myWhere.append(nextCause);
            }

            if(getEndDate() != null) {
                String nextCause = toSqlLessOrEqual(getEndDate(), "ActionItemDueDate");
                if( myWhere.length() != 0 ) myWhere.append(" and");
                myWhere.append(nextCause);
            }
        }

        // The trailing space separates the filters from suffixClause. When no filter was added,
        // the suffix is returned unchanged.
        if (myWhere.length() != 0) {
            myWhere.append(" ");
        }

        // The suffix is appended exactly as given, with no " and" before it, so the caller must
        // supply any connective it needs.
        if( suffixClause != null && !suffixClause.equals("")) {
            myWhere.append(suffixClause);
        }

        return myWhere.toString();
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public Long getSourceType() {
        return sourceType;
    }

    public Long getStatusId() {
        return statusId;
    }

    public Long getVerificationStatus() {
        return verificationStatus;
    }

    public boolean hasSource() {
        // Once sourceId is non-empty, a null sourceType counts as off, the same as 0.
        // The constructor sets it to 0.
        return null != sourceId && !sourceId.isEmpty() && null != sourceType && (0 != sourceType.longValue());
    }

    public void setActionTypeId(Long actionTypeId) {
        this.actionTypeId = actionTypeId;
    }

    /**
     * Raw SQL text that goes after the generated filters. A non-empty value also makes isAllPeriod
     * return false.
     */
    public void setSuffixClause(String suffixClause) {
        this.suffixClause = suffixClause;
    }

    public void setDepartmentId(Long departmentId) {
        this.departmentId = departmentId;
    }

    public void setProgramTypeId(Long programTypeId) {
        this.programTypeId = programTypeId;
    }

    public void setAuditType(Long auditType) {
        this.auditType = auditType;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }
}
