/*
 * Holds BBS observation filter choices and turns them into an SQL condition string. The
 * constructor sets zero ids and empty lists, which add no clause, while workAreaStatus and
 * singleRecordFlag start at values that do add clauses. buildWhereClause appends one clause per
 * active criterion, joined by "and", and adds the inherited date range unless the preset code is
 * "1000". isAllPeriod extends the inherited check so it is true only when the criteria it inspects
 * are also unset.
 */
package com.quarivo.mobilepro.modules.bbs;

import android.text.TextUtils;

import app.core.DateRangeFilter;

import java.util.ArrayList;

public class BBSObservationFilter extends DateRangeFilter {

    public final static Long DEFAULT_MODULE_ID = 1001L;
    public final static Long DEFAULT_MODULE_ID_ALIAS = DEFAULT_MODULE_ID;

    private Long observationTypeId;
    private Long departmentId;
    private ArrayList observers;
    private ArrayList shiftIds;
    private ArrayList workAreaIds;
    private Long workAreaStatus;
    private ArrayList individualObservers;
    private Long singleRecordFlag;

    /**
     * To drop the default WorkAreaStatus = 1000 and IsSingleRecord = 0 clauses, set those two
     * fields to null.
     */
    public BBSObservationFilter() {
        observationTypeId = 0L;
        departmentId = 0L;
        observers = new ArrayList();
        shiftIds = new ArrayList();
        workAreaIds = new ArrayList();
        individualObservers = new ArrayList();
        workAreaStatus = 1000L;
        singleRecordFlag = 0L;
    }

    public Long getDepartmentId() {
        return departmentId;
    }

    // Quotes each value as an SQL string literal, doubling embedded quotes
    private static String joinQuoted(ArrayList values) {
        // Example: [a'b, c] gives 'a''b','c'; a null element becomes the text null, and an empty
        // list gives ''.
        ArrayList<String> escaped = new ArrayList<>();
        for (Object value : values) {
            escaped.add(String.valueOf(value).replace("'", "''"));
        }
        return "'" + TextUtils.join("','", escaped) + "'";
    }

    /**
     * Builds a condition without the WHERE keyword: each clause begins with a space, clauses are
     * joined by " and", and a trailing space is added; no criteria gives "". Example with
     * workAreaIds [4,7], departmentId 2, other defaults and preset "1000": " WorkAreaId in (4,7)
     * and DepartmentId = 2 and WorkAreaStatus = 1000 and IsSingleRecord = 0 ".
     */
    public String buildWhereClause(){
        StringBuilder whereClause = new StringBuilder();
        String selection = null;

        if(workAreaIds != null && workAreaIds.size() > 0){
            // Ids are joined without quotes, so they appear as numeric literals.
            selection = String.format(" %s in (%s)", "WorkAreaId", TextUtils.join(",", workAreaIds));
            if(whereClause.length() != 0){
                whereClause.append(" and");
            }
            whereClause.append(selection);
        }

        if(shiftIds != null && shiftIds.size() > 0){
            selection = String.format(" %s in (%s)", "ShiftId", TextUtils.join(",", shiftIds));
            if(whereClause.length() != 0){
                whereClause.append(" and");
            }
            whereClause.append(selection);
        }

        // An id at zero or below means no filter on that column.
        if(observationTypeId != null && observationTypeId > 0L){
            selection = String.format(" %s = %s", "ObservationTypeId", observationTypeId);
            if(whereClause.length() != 0){
                whereClause.append(" and");
            }
            whereClause.append(selection);
        }

        if(departmentId != null && departmentId > 0L){
            selection = String.format(" %s = %s", "DepartmentId", departmentId);
            if(whereClause.length() != 0){
                whereClause.append(" and");
            }
            whereClause.append(selection);
        }

        if(workAreaStatus != null && workAreaStatus > 0L){
            selection = String.format(" %s = %s", "WorkAreaStatus", workAreaStatus);
            if(whereClause.length() != 0){
                whereClause.append(" and");
            }
            whereClause.append(selection);
        }

        // A row matches when its Observer is one of the names, or when its EntityId is an
        // ObservationEntityId of a UsersByPermission row whose Description is one of them.
        if(observers != null && observers.size() > 0){
            selection = String.format(" ((%s in (%s)) or (%s in (select distinct %s FROM %s where %s in (%s))))",
                    "Observer",
                    joinQuoted(observers),
                    "EntityId",
                    "ObservationEntityId",
                    "UsersByPermission",
                    "Description",
                    joinQuoted(observers)
            );
            if(whereClause.length() != 0){
                whereClause.append(" and");
            }
            whereClause.append(selection);
        }

        // Individual observers match only through the UsersByPermission lookup on
        // IndividualObservationEntityId, not through the Observer column.
        if(individualObservers != null && individualObservers.size() > 0){

            selection = String.format(" %s in (select distinct %s FROM %s where %s in (%s))",
                    "EntityId",
                    "IndividualObservationEntityId",
                    "UsersByPermission",
                    "Description",
                    joinQuoted(individualObservers)
            );

            if(whereClause.length() != 0){
                whereClause.append(" and");
            }

            whereClause.append(selection);
            
        }
        // With preset code "1000" no date bound is added; otherwise each date that is set adds an
        // inherited ObservationDate comparison.
        if(!getPresetCode().equals("1000")) {
            if (getStartDate() != null) {
                String statement = toSqlGreaterOrEqual(getStartDate(), "ObservationDate");
                if (whereClause.length() != 0) whereClause.append(" and");
                whereClause.append(statement);
            }

            if (getEndDate() != null) {
                String statement = toSqlLessOrEqual(getEndDate(), "ObservationDate");
                if (whereClause.length() != 0) whereClause.append(" and");
                whereClause.append(statement);
            }
        }
        // Checked for null only, so a flag of 0 still adds IsSingleRecord = 0.
        if(singleRecordFlag != null){
            selection = String.format(" %s = %s", "IsSingleRecord", singleRecordFlag);
            if(whereClause.length() != 0){
                whereClause.append(" and");
            }
            whereClause.append(selection);
        }

        if (whereClause.length() != 0) whereClause.append(" ");

        return whereClause.toString();
    }

    public ArrayList getIndividualObservers() {
        return individualObservers;
    }

    public Long getObservationTypeId() {
        return observationTypeId;
    }

    public ArrayList getObservers() {
        return observers;
    }

    public ArrayList getShiftIds() {
        return shiftIds;
    }

    public Long getWorkAreaStatus() {
        return workAreaStatus;
    }

    public ArrayList getWorkAreaIds() {
        return workAreaIds;
    }

    /**
     * True only when the inherited check passes and type, observers, shifts, work areas and
     * workAreaStatus are all unset or zero; department, individual observers and the single-record
     * flag are not checked. With the constructor defaults workAreaStatus is 1000, so this stays
     * false until it is set to 0 or null.
     */
    @Override
    public boolean isAllPeriod() {
        boolean result=super.isAllPeriod();

        if(result)
        {
            result=(observationTypeId == null || observationTypeId==0L);

            if(result)
            {
                result = (observers == null || observers.size() == 0);
            }
            if(result)
            {
                result = (shiftIds == null || shiftIds.size() == 0);
            }

            if(result)
            {
                result = (workAreaIds == null || workAreaIds.size() == 0);
            }

            if(result)
            {
                result = (workAreaStatus == null || workAreaStatus==0L);
            }
        }

        return result;
    }

    public void setDepartmentId(Long departmentId) {
        this.departmentId = departmentId;
    }

    /**
     * Setters keep the given list itself; passing null drops that clause from buildWhereClause.
     */
    public void setIndividualObservers(ArrayList individualObservers) {
        this.individualObservers = individualObservers;
    }

    public void setSingleRecordFlag(Long singleRecordFlag) {
        this.singleRecordFlag = singleRecordFlag;
    }

    public void setObservationTypeId(Long observationTypeId) {
        this.observationTypeId = observationTypeId;
    }

    public void setObservers(ArrayList observers) {
        this.observers = observers;
    }

    public void setShiftIds(ArrayList shiftIds) {
        this.shiftIds = shiftIds;
    }

    public void setWorkAreaStatus(Long workAreaStatus) {
        this.workAreaStatus = workAreaStatus;
    }

    public void setWorkAreaIds(ArrayList workAreaIds) {
        this.workAreaIds = workAreaIds;
    }
}
