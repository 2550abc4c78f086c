/*
 * Holds optional filters for finding lists and turns them into the body of a SQL WHERE clause; the
 * caller adds the keyword. Filters default to 0 or the empty string, which means off. Callers set
 * the ones they need and then call buildWhereClause, which joins one condition per active filter
 * with " and" in a fixed order. The date bounds come from DateRangeFilter. isAllPeriod extends the
 * parent's check with the field filters, so callers can tell when no restriction at all is active.
 */
package app.audit;

import com.quarivo.mobilepro.data.base.BaseEntity;

import app.core.DateRangeFilter;
import app.core.DateRangeFilter.DateRanges;

import java.util.Calendar;

public class FindingQuery extends DateRangeFilter {


    /**
     * As in the other filters, 0 or "" means not set, and null is handled the same way by
     * buildWhereClause and isAllPeriod.
     */
    private Long statusId;
    private String auditProgramEntityId;
    private Long auditId;
    private Long auditTypeId;
    private Long subTypeId;
    private Long programTypeId;
    private Long subTypeDataId;
    private Long subTypeDataIdB;
    private Long subTypeDataIdD;
    private Long subTypeDataIdC;
    private Long findingOwnerId;
    private Long flagId;

    /**
     * Sets the filters to their off values. subTypeDataIdD takes flagId's value, which is 0 at
     * this point, so it also starts off. auditId stays null.
     */
    public FindingQuery(){
        statusId = 0L;
        auditProgramEntityId = "";
         auditTypeId = 0L;
         subTypeId = 0L;
         programTypeId = 0L;
         subTypeDataId = 0L;
         subTypeDataIdB = 0L;
         subTypeDataIdC = 0L;
        findingOwnerId = 0L;
        flagId = 0L;
        subTypeDataIdD = flagId;
    }

    public void setSubTypeId(Long subTypeId) {
        this.subTypeId = subTypeId;
    }

    public void setAuditTypeId(Long auditTypeId) {
        this.auditTypeId = auditTypeId;
    }

    public void setSubTypeDataIdD(Long subTypeDataIdD) {
        this.subTypeDataIdD = subTypeDataIdD;
    }

    public void setSubTypeDataIdC(Long subTypeDataIdC) {
        this.subTypeDataIdC = subTypeDataIdC;
    }

    public void setStatusId(Long status) {
        statusId=status;
    }

    /**
     * True only when the parent reports no date restriction and each filter listed here is null or
     * zero/empty.
     */
    @Override
    public boolean isAllPeriod() {
        return super.isAllPeriod()
                && (statusId == null || statusId == 0)
                && (auditProgramEntityId == null || auditProgramEntityId.equals(""))
                && (auditTypeId == null || auditTypeId.equals(0L))
                && (subTypeId == null || subTypeId.equals(0L))
                && (programTypeId == null || programTypeId.equals(0L))
                && (subTypeDataId == null || subTypeDataId.equals(0L))
                && (subTypeDataIdB == null || subTypeDataIdB.equals(0L))
                && (subTypeDataIdD == null || subTypeDataIdD.equals(0L))
                && (subTypeDataIdC == null || subTypeDataIdC.equals(0L))
                && (findingOwnerId == null || findingOwnerId.equals(0L))
                && (flagId == null || flagId.equals(0L));
    }

    public Long getSubTypeDataIdB() {
        return subTypeDataIdB;
    }

    public Long getSubTypeDataId() {
        return subTypeDataId;
    }

    public String getAuditProgramEntityId() {
        return auditProgramEntityId;
    }

    public Long getAuditId() {
        return auditId;
    }

    public Long getProgramTypeId() {
        return programTypeId;
    }



    public Long getSubTypeId() {
        return subTypeId;
    }

    public Long getAuditTypeId() {
        return auditTypeId;
    }

    public Long getSubTypeDataIdD() {
        return subTypeDataIdD;
    }

    public Long getSubTypeDataIdC() {
        return subTypeDataIdC;
    }


    /**
     * The filter part never starts with " and", because each block checks the length first. Unlike
     * the action item query, there is no caller-supplied suffix. With nothing set and no dates, it
     * returns "".
     */
    public String buildWhereClause() {
        /*
         Builds the SQL where clause from the set filters
        */
        StringBuilder where = new StringBuilder();


        if( statusId != null && statusId != 0L) {
            // Status -1 becomes two conditions: the closure due date is strictly before the start
            // of today, and the status is 1000. For example: " FindingClosureDueDate < <today at
            // midnight> and FindingStatus = 1000".
            if( statusId == -1)  {
                /*
                    -1 - past due: closure due date passed and status 1000
                 */
                String dueDate = String.format(" %s < %s",
                        "FindingClosureDueDate",
                        BaseEntity.dateToSQLite(DateRanges.startOfDay(Calendar.getInstance().getTime())));
                if( where.length() != 0 ) {
                    where.append(" and");
                }
                where.append(dueDate);

                String isComplete = String.format(" %s = %s",
                        "FindingStatus",
                        Long.valueOf(1000L));
                where.append(" and");
                where.append(isComplete);
            } else {
                String nextCause = String.format(" %s = %s",
                        "FindingStatus",
                        statusId);

                if (where.length() != 0) where.append(" and");
                where.append(nextCause);
            }
        }

        // Single quotes in the id are doubled so it stays one SQL string literal: a'b becomes
        // 'a''b'.
        if(auditProgramEntityId != null && !auditProgramEntityId.equals("")) {
            String nextCause = String.format(" %s = %s",
                    "AuditProgramEntityId",
                    "'" + auditProgramEntityId.replace("'", "''") + "'");

            if (where.length() != 0) where.append(" and");
            where.append(nextCause);
        }

        // Findings carry no audit type of their own. The filter keeps findings whose
        // AuditProgramEntityId is the EntityId of an auditprogram row with that AuditTypeId.
        if( auditTypeId != null && !auditTypeId.equals(0L)) {
            String nextCause = String.format(" (%s in (select %s from %s where %s=%s)) ",
                    "AuditProgramEntityId",
                    "EntityId",
                    "auditprogram",
                    "AuditTypeId",
                    auditTypeId);

            if (where.length() != 0) where.append(" and");
            where.append(nextCause);
        }

        if( subTypeId != null && !subTypeId.equals(0L)) {
            String nextCause = String.format(" %s = %s",
                    "SubTypeId",
                    subTypeId);

            if (where.length() != 0) where.append(" and");
            where.append(nextCause);
        }

        // Uses the same subquery on auditprogram but filters by ProgramTypeId. If audit type is
        // also set, both subqueries must hold.
        if( programTypeId != null && !programTypeId.equals(0L)) {
            String nextCause = String.format(" (%s in (select %s from %s where %s=%s)) ",
                    "AuditProgramEntityId",
                    "EntityId",
                    "auditprogram",
                    "ProgramTypeId",
                    programTypeId);

            if (where.length() != 0) where.append(" and");
            where.append(nextCause);
        }

        // subTypeDataId and the B, C and D variants all compare the same SubTypeDataId column and
        // are joined with and. A row therefore matches only when every set value is equal: setting
        // 4 and 7 gives " SubTypeDataId = 4 and SubTypeDataId = 7".
        if( subTypeDataId != null && !subTypeDataId.equals(0L)) {
            String nextCause = String.format(" %s = %s",
                    "SubTypeDataId",
                    subTypeDataId);

            if (where.length() != 0) where.append(" and");
            where.append(nextCause);
        }

        if( subTypeDataIdB != null && !subTypeDataIdB.equals(0L)) {
            String nextCause = String.format(" %s = %s",
                    "SubTypeDataId",
                    subTypeDataIdB);

            if (where.length() != 0) where.append(" and");
            where.append(nextCause);
        }

        if( subTypeDataIdC != null && !subTypeDataIdC.equals(0L)) {
            String nextCause = String.format(" %s = %s",
                    "SubTypeDataId",
                    subTypeDataIdC);

            if (where.length() != 0) where.append(" and");
            where.append(nextCause);
        }

        if( subTypeDataIdD != null && !subTypeDataIdD.equals(0L)) {
            String nextCause = String.format(" %s = %s",
                    "SubTypeDataId",
                    subTypeDataIdD);

            if (where.length() != 0) where.append(" and");
            where.append(nextCause);
        }

        if( findingOwnerId != null && !findingOwnerId.equals(0L)) {
            String nextCause = String.format(" %s = %s",
                    "FindingOwnerId",
                    findingOwnerId);

            if (where.length() != 0) where.append(" and");
            where.append(nextCause);
        }

        // Preset code "1000" skips the date bounds even when dates are set. Otherwise each
        // non-null bound adds a comparison on FindingDate, built by the parent's helpers.
        if(!getPresetCode().equals("1000")) {
            if(getStartDate() != null) {
                String nextCause = toSqlGreaterOrEqual(getStartDate(), "FindingDate");

                if( where.length() != 0 ) where.append(" and");
                where.append(nextCause);
            }

            if(getEndDate() != null) {
                String nextCause = toSqlLessOrEqual(getEndDate(), "FindingDate");

                if( where.length() != 0 ) where.append(" and");
                where.append(nextCause);
            }
        }

        // The trailing space, added only when some filter exists, keeps text appended later by a
        // caller separate from the last condition.
        if (where.length() != 0) {
            where.append(" ");
        }

        return where.toString();
    }

    public Long getStatusId() {
        return statusId;
    }

    public void setSubTypeDataIdB(Long subTypeDataIdB) {
        this.subTypeDataIdB = subTypeDataIdB;
    }

    public void setSubTypeDataId(Long subTypeDataId) {
        this.subTypeDataId = subTypeDataId;
    }

    public void setFindingOwnerId(Long findingOwnerId) {
        this.findingOwnerId = findingOwnerId;
    }

    public void setAuditProgramEntityId(String auditProgramEntityId) {
        this.auditProgramEntityId = auditProgramEntityId;
    }

    /**
     * auditId is kept for callers through getAuditId; neither buildWhereClause nor isAllPeriod
     * reads it.
     */
    public void setAuditId(Long auditId) {
        this.auditId = auditId;
    }

    public void setProgramTypeId(Long programTypeId) {
        this.programTypeId = programTypeId;
    }
}
