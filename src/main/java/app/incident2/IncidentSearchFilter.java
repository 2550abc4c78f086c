/*
 * Holds incident search criteria on top of an inherited date range and turns them into a SQL
 * where-clause fragment. Callers fill the fields through setters and then call buildFilterClause.
 * That method walks the criteria in a fixed order and appends each active condition with a leading
 * space, joining them with " and" once the builder is non-empty. isAllPeriod reports whether every
 * criterion still sits at its default. Subtype conditions depend on flags set while scanning the
 * incident type ids, so the type loop must run before them.
 */
package app.incident2;

import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.iims.IMSLookupEntity;
import com.quarivo.mobilepro.data.iims.IncidentEnvironmentEntity;
import com.quarivo.mobilepro.data.iims.IncidentInjuryEntity;
import com.quarivo.mobilepro.data.iims.IncidentNearMissEntity;
import com.quarivo.mobilepro.data.iims.IncidentPDEntity;

import app.core.DateRangeFilter;
import app.core.SecurityProvider;

import java.util.ArrayList;

public class IncidentSearchFilter extends  DateRangeFilter{

    /**
     * Subtype ids for four incident kinds. Each is used only when its kind is the sole selected
     * type id, and null or 0 means no subtype condition.
     */
    private Long nearMissId;
    private Long injuryId;
    private Long propertyId;
    private Long environmentId;
    /**
     * Raw lists whose elements are formatted with %s. A type id matches only when the element
     * equals a String such as "1008", while shift and department ids are written into the SQL as
     * their toString text.
     */
    private ArrayList incidentTypeIds = new ArrayList<> ();
    private String title = "";
    private String employeeName = "";
    private ArrayList workShiftIds = new ArrayList<> ();
    private ArrayList departmentIds = new ArrayList<> ();
    private String keyword = "";
    /**
     * Defaults: createdBy 0 adds no condition, and confidential 0 leaves the confidential clause
     * out. singleRecord 0 and canView 1 are still written into every clause unless set to null.
     */
    private Long createdBy = 0l;
    private Long singleRecord = 0l;
    private Long canView = 1l;
    private Long confidential = 0l;

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public void setEnvironmentId(Long environmentId) {
        this.environmentId = environmentId;
    }

    public void setNearMissId(Long nearMissId) {
        this.nearMissId = nearMissId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list change the
     * filter.
     */
    public void setIncidentTypeIds(ArrayList incidentTypeIds) {
        this.incidentTypeIds = incidentTypeIds;
    }

    public void setInjuryId(Long injuryId) {
        this.injuryId = injuryId;
    }

    /**
     * Any non-null, non-zero value turns on the confidential clause in buildFilterClause.
     */
    public void setConfidential(Long confidential) {
        this.confidential = confidential;
    }

    /**
     * Null drops the IsSingleRecord condition; any other value, including 0, is written as given.
     */
    public void setSingleRecord(Long singleRecord) {
        this.singleRecord = singleRecord;
    }

    public void setPropertyId(Long propertyId) {
        this.propertyId = propertyId;
    }

    public void setWorkShiftIds(ArrayList workShiftIds) {
        this.workShiftIds = workShiftIds;
    }

    /**
     * Returns true only if the parent's date range is all-period and every criterion here is null
     * or at its default. For example, a title of "pump" or a canView of 0 makes it false.
     */
    @Override
    public boolean isAllPeriod() {
        if (super.isAllPeriod()
                && (this.employeeName == null || this.employeeName.length() == 0)
                && (this.title == null || this.title.length() == 0)
                && (this.incidentTypeIds == null || this.incidentTypeIds.size() == 0)
                && (this.nearMissId == null || this.nearMissId == 0l)
                && (this.propertyId == null || this.propertyId == 0l)
                && (this.environmentId == null || this.environmentId == 0l)
                && (this.injuryId == null || this.injuryId == 0l)
                && (this.workShiftIds == null || this.workShiftIds.size() == 0)
                && (this.departmentIds == null || this.departmentIds.size() == 0)
                && (this.keyword == null || this.keyword.length() == 0)
                && (this.createdBy == null || this.createdBy == 0)
                && (this.singleRecord == null || this.singleRecord == 0)
                && (this.canView == null || this.canView == 1)
                && (this.confidential == null || this.confidential == 0)){
            return true;
        }
        return false;
    }

    public String getKeyword() {
        return keyword;
    }

    public Long getCreatedBy() {
        return createdBy;
    }

    public ArrayList getDepartmentIds() {
        return departmentIds;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public Long getEnvironmentId() {
        return environmentId;
    }

    /**
     * Starts from an empty builder. With default fields and preset "1000" the result is "
     * IsSingleRecord = 0 and CanView = 1". It returns the empty string only when singleRecord and
     * canView are null and no other condition applies.
     */
    public String buildFilterClause() {

        // Set while scanning type ids and read later to decide whether the subtype conditions are
        // added.
        boolean nearMissIncludedFlag = false;
        boolean injuryIncludedFlag = false;
        boolean propertyIncludedFlag = false;
        boolean environmentIncludedFlag = false;

        StringBuilder whereSB = new StringBuilder();

        // Preset "1000" applies no date limits
        if (!getPresetCode().equals("1000")) {
            if (getStartDate() != null) {
                String sClause = toSqlGreaterOrEqual(getStartDate(), "IncidentDate");
                // Each condition checks the builder length before appending " and", so the first
                // one carries no leading conjunction.
                if(whereSB.length() != 0) whereSB.append(" and");
                whereSB.append(sClause);
            }
            if (getEndDate() != null) {
                String sClause = toSqlLessOrEqual(getEndDate(), "IncidentDate");
                if(whereSB.length() != 0) whereSB.append(" and");
                whereSB.append(sClause);
            }
        }

        IncidentDataManager.getInstance()
                .getLookupIdsByType(IMSLookupEntity.IMS_LOOKUP_INCIDENT_TYPES);

        // Type conditions are OR'ed inside parentheses; for ["1008","1013"] the builder gets " (
        // NearMiss = 1 or Injury = 1 ) ". A duplicate id adds the same condition twice. Ids
        // matching none of the six strings add nothing, and if none match, the group is skipped.
        if (incidentTypeIds != null && incidentTypeIds.size() != 0){
            StringBuilder typesSB = new StringBuilder();
            for (int i1 = 0; i1 < this.incidentTypeIds.size(); i1++) {

                if (this.incidentTypeIds.get(i1).equals("1008")) {
                    nearMissIncludedFlag = true;
                    String sClause = String.format(" %s = %s", "NearMiss", "1");
                    if (typesSB.length() != 0) typesSB.append(" or");
                    typesSB.append(sClause);
                }

                if (this.incidentTypeIds.get(i1).equals("1013")) {
                    injuryIncludedFlag = true;
                    String sClause = String.format(" %s = %s", "Injury", "1");
                    if(typesSB.length() != 0) typesSB.append(" or");
                    typesSB.append(sClause);
                }

                if (this.incidentTypeIds.get(i1).equals("1016")) {
                    environmentIncludedFlag = true;
                    String sClause = String.format(" %s = %s", "Environment", "1");
                    if(typesSB.length() != 0) typesSB.append(" or");
                    typesSB.append(sClause);
                }

                if (this.incidentTypeIds.get(i1).equals("1017")) {
                    propertyIncludedFlag = true;
                    String sClause = String.format(" %s = %s", "Property", "1");
                    if(typesSB.length() != 0) typesSB.append(" or");
                    typesSB.append(sClause);
                }

                if (this.incidentTypeIds.get(i1).equals("1018")) {
                    String sClause = String.format(" %s = %s", "Vehicle", "1");
                    if(typesSB.length() != 0) typesSB.append(" or");
                    typesSB.append(sClause);
                }

                if (this.incidentTypeIds.get(i1).equals("1019")) {
                    // Formats the Integer 1, which yields the same text "1" as the other branches.
                    String sClause = String.format(" %s = %s", "GeneralLiability", Integer.valueOf(1));
                    if(typesSB.length() != 0) typesSB.append(" or");
                    typesSB.append(sClause);
                }

            }
            if (typesSB.length() != 0) {
                if(whereSB.length() != 0) whereSB.append(" and");

                whereSB.append(" ( ");
                whereSB.append(typesSB);
                whereSB.append(" ) ");
            }
        }

        if (title != null && title.length() != 0) {
            // %% in the format yields a literal percent sign, so a title of "pump" gives "
            // IncidentTitle like '%pump%'". The title passes through BaseEntity.sqlEscapeString
            // first.
            String sClause = String.format(" %s like '%%%s%%'", "IncidentTitle",
                    BaseEntity.sqlEscapeString(this.title));
            if(whereSB.length() != 0) whereSB.append(" and");
            whereSB.append(sClause);
        }

        // Applies only when near miss is the single selected type, so with two or more types
        // nearMissId is ignored. The three blocks below follow the same rule, each inserting the
        // subquery text its entity class returns into an EntityId in (...) condition.
        if(nearMissIncludedFlag && this.incidentTypeIds.size() == 1) {
            if (this.nearMissId != null && this.nearMissId != 0) {
                String sClause = String.format(" %s in (%s)", "EntityId", IncidentNearMissEntity.getListBySubtypeId(this.nearMissId));
                if (whereSB.length() != 0) whereSB.append(" and");
                whereSB.append(sClause);
            }
        }

        if(injuryIncludedFlag && this.incidentTypeIds.size() == 1) {
            if (this.injuryId != null && this.injuryId != 0) {
                String sClause = String.format(" %s in (%s)", "EntityId", IncidentInjuryEntity.selectStatementBySubtypeId(this.injuryId));
                if (whereSB.length() != 0) whereSB.append(" and");
                whereSB.append(sClause);
            }
        }

        if(propertyIncludedFlag && this.incidentTypeIds.size() == 1) {
            if (this.propertyId != null && this.propertyId != 0) {
                String sClause = String.format(" %s in (%s)", "EntityId", IncidentPDEntity.selectStatementBySubtypeId(this.propertyId));
                if (whereSB.length() != 0) whereSB.append(" and");
                whereSB.append(sClause);
            }
        }

        if(environmentIncludedFlag && this.incidentTypeIds.size() == 1) {
            if (this.environmentId != null && this.environmentId != 0) {
                String sClause = String.format(" %s in (%s)", "EntityId", IncidentEnvironmentEntity.selectStatementBySubtypeId(this.environmentId));
                if (whereSB.length() != 0) whereSB.append(" and");
                whereSB.append(sClause);
            }
        }

        // Opens the parenthesised group before the loop and uses the loop index, not the builder
        // length, to place " or". For ids [3, 5] this gives " ( WorkShiftID = 3 or WorkShiftID =
        // 5)".
        if (workShiftIds != null && workShiftIds.size() > 0) {
            if(whereSB.length() != 0) whereSB.append(" and");
            whereSB.append(" (");
            for (int i1 = 0; i1 < this.workShiftIds.size(); i1++) {
                String sClause = String.format(" %s = %s", "WorkShiftID",
                        this.workShiftIds.get(i1));
                if (i1 > 0) whereSB.append(" or");
                whereSB.append(sClause);
            }
            whereSB.append(")");
        }

        // Same pattern as work shifts, applied to DepartmentID.
        if (departmentIds != null && departmentIds.size() > 0) {
            if(whereSB.length() != 0) whereSB.append(" and");
            whereSB.append(" (");
            for (int i1 = 0; i1 < this.departmentIds.size(); i1++) {
                String sClause = String.format(" %s = %s", "DepartmentID", this.departmentIds.get(i1));
                if (i1 > 0) whereSB.append(" or");
                whereSB.append(sClause);
            }
            whereSB.append(")");
        }


        // Null or 0 adds no creator condition.
        if (this.createdBy != null && this.createdBy != 0) {
            String sClause = String.format(" %s = %s", "CreatedBy", this.createdBy);
            if(whereSB.length() != 0) whereSB.append(" and");
            whereSB.append(sClause);
        }

        // Unlike createdBy, zero is still written here, so only null drops this condition; CanView
        // below behaves the same way.
        if (this.singleRecord != null) {
            String sClause = String.format(" %s = %s", "IsSingleRecord", this.singleRecord);
            if(whereSB.length() != 0) whereSB.append(" and");
            whereSB.append(sClause);
        }

        if (this.canView != null) {
            String sClause = String.format(" %s = %s", "CanView", this.canView);
            if(whereSB.length() != 0) whereSB.append(" and");
            whereSB.append(sClause);
        }


        // Employee name
        if (employeeName != null && employeeName.length() != 0) {
            if(whereSB.length() != 0) whereSB.append(" and");
            String sSubQuery = String.format("(%s in (select %s from %s where %s like '%%%s%%'))"
                    , "EntityId"
                    , "ReportEntityId"
                    , "imsemployeeinvolved"
                    , "TotalName"
                    , BaseEntity.sqlEscapeString(this.employeeName));
            whereSB.append(sSubQuery);
        }

        // Confidential incidents only where the current user is in the authorised team
        try {
            // Rows pass if ConfidentialIncidentYN is 1001 or 0, or if it is 1000 and an
            // IMSAuthorisedTeamEntity row for the incident has Id equal to the current user's id.
            if (getConfidential() != null && getConfidential() != 0){
                // The id is read before " and" is appended, so if getting the user throws, only
                // the catch block appends a conjunction.
                String currentUserId = SecurityProvider.getInstance().getCurrentUser().Id.toString();
                if(whereSB.length() != 0) whereSB.append(" and");
                whereSB.append(String.format(" ( %s = 1001 OR %s = 0 OR " +
                                "(%s = 1000 AND (%s in (select %s from %s where %s = %s ))))"
                    ,"ConfidentialIncidentYN"
                    ,"ConfidentialIncidentYN"
                    ,"ConfidentialIncidentYN"
                    ,"EntityId"
                    ,"ReportEntityID"
                    ,"IMSAuthorisedTeamEntity"
                    ,"Id"
                    ,currentUserId));
            }
        }catch (Exception e){
            // On any exception in the block above, falls back to the 1001-or-0 clause without the
            // team branch, so the result still carries a confidential restriction.
            e.printStackTrace();
            if(whereSB.length() != 0) whereSB.append(" and");
            whereSB.append(String.format(" ( %s = 1001 OR %s = 0 )"
                    ,"ConfidentialIncidentYN"
                    ,"ConfidentialIncidentYN"));
        }

        // The fragment has no leading "where" and usually starts with a space, so callers must add
        // the keyword themselves.
        return whereSB.toString();

    }

    public Long getNearMissId() {
        return nearMissId;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList getIncidentTypeIds() {
        return incidentTypeIds;
    }

    public Long getInjuryId() {
        return injuryId;
    }

    /**
     * buildFilterClause reads this getter rather than the field, so an overriding subclass changes
     * the clause.
     */
    public Long getConfidential() {
        return confidential;
    }

    public Long getPropertyId() {
        return propertyId;
    }

    public ArrayList getWorkShiftIds() {
        return workShiftIds;
    }

    /**
     * Null drops the CanView condition; both 1 and null leave isAllPeriod unaffected by this
     * field.
     */
    public void setCanView(Long canView) {
        this.canView = canView;
    }

    /**
     * A non-empty keyword makes isAllPeriod return false.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Set 0 or null to omit the CreatedBy condition.
     */
    public void setCreatedBy(Long createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * Stores the caller's list itself, so each element later becomes one DepartmentID alternative.
     */
    public void setDepartmentIds(ArrayList departmentIds) {
        this.departmentIds = departmentIds;
    }
}
