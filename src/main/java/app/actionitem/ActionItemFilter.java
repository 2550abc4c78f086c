/*
 * Holds the selections of an action item search and turns them into a SQL where-clause fragment
 * over action item columns. Callers fill the fields through the setters, then call toWhereClause
 * or buildWhereClause; each set filter adds one condition, in a fixed order, to a single
 * StringBuilder. Text values pass through BaseEntity.sqlEscapeString before they are quoted.
 * isAllPeriod extends the date-range check of DateRangeFilter so that it is true only when none of
 * the listed filters here is set, and the start and end dates from the superclass bound
 * ActionItemDueDate.
 */
package app.actionitem;

import app.core.DateRangeFilter;
import app.util.AppUtils;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Filter class to create a where clause for an Action Item
 */
public class ActionItemFilter extends DateRangeFilter {

    // Status id that selects items due before today
    private static final Long overdueStatusId = -1L;
    /**
     * Empty strings and 0 are the "not set" values for most fields: buildWhereClause skips a field
     * that is null, empty or 0, and isAllPeriod treats those values as unselected.
     */
    private String actionItemTitle = "";
    private String actionItemDescription = "";
    private Long moduleId = 0L;
    private Long calendarCategoryId = 0L;
    private String calendarOwnerDescription = "";
    private Long actionItemPriorityId = 0L;
    private Long actionItemStatusId = 0L;
    private Long actionTypeId = 0L;
    private Long verificationStatusId = 0L;
    private Long moduleSpecificInfo = 0L;
    private Long subTypeId = 0L;
    /**
     * The four subtype data ids default to null rather than 0 and all filter the same
     * SubTypeDataId column; buildWhereClause skips them when null or 0.
     */
    private Long subTypeDataId;
    private Long subTypeDataIdTwo;
    private Long subTypeDataIdThree;
    private Long subTypeDataIdAlt;
    private String ownerDescriptionValue;
    /**
     * Raw list of owner ids; each element goes into an IN list through its string form, so the
     * elements must be values that print as valid SQL literals.
     */
    private ArrayList primaryOwnerIds = new ArrayList();
    private String sourceUid = "";
    private String secondarySourceUid = "";
    private String parentSourceUid = "";
    private String programUid = "";
    private String sourceId = "";
    private Long sourceType = 0L;
    private String dataSourceUid;
    private String controlUid;
    private Long calendarYn = 0l;
    /**
     * Defaults to 0, not null, so buildWhereClause adds " IsSingleRecord = 0" unless a caller sets
     * it to null; isAllPeriod only counts it as unselected when it is null.
     */
    private Long isSingleRecord = 0l;
    private String parentActionItemUid = "";
    /**
     * When true, the module, subtype data, parent source, parent action item and program
     * conditions are joined to the earlier text with " or" instead of " and"; the other filters
     * always use " and".
     */
    private boolean useOrJoiner;
    /**
     * Optional list of source UIDs matched with an IN list; null or empty adds no condition.
     */
    private List sourceUids;

    /**
     * Get the Action Item Priority Id
     *
     * @return - Action Item Priority Id
     */
    public Long getActionItemPriorityId() {
        return actionItemPriorityId;
    }

    /**
     * Get the Source UID
     *
     * @return - Source UID
     */
    public String getSourceUid() {
        return sourceUid;
    }


    /**
     * Get source id.
     *
     * @return source id
     */
    public String getSourceId() {
        return sourceId;
    }

    /**
     * Get source type
     *
     * @return source type
     */
    public Long getSourceType() {
        return sourceType;
    }

    /**
     * Get data source uid
     *
     * @return data source uid
     */
    public String getDataSourceUid() {
        return dataSourceUid;
    }

    /**
     * Get action item status id
     *
     * @return action item status id
     */
    public Long getActionItemStatusId() {
        return actionItemStatusId;
    }


    /**
     * Get verification status id
     *
     * @return verification status id
     */
    public Long getVerificationStatusId() {
        return verificationStatusId;
    }

    /**
     * Check if a record if associated with a source.
     *
     * @return -if yes true else false
     */
    public boolean hasSource() {
        // True only when a non-empty sourceId is set together with a non-zero sourceType, the same
        // pair that buildWhereClause needs before it adds a SourceUID or SourceID condition.
        return sourceId != null && (!sourceId.isEmpty() && 0 != sourceType);
    }

    public void setActionItemPriorityId(Long actionItemPriorityId) {
        this.actionItemPriorityId = actionItemPriorityId;
    }

    public void setActionTypeId(Long actionTypeId) {
        this.actionTypeId = actionTypeId;
    }

    public void setSecondarySourceUid(String secondarySourceUid) {
        this.secondarySourceUid = secondarySourceUid;
    }

    public void setSubTypeDataIdTwo(Long subTypeDataIdTwo) {
        this.subTypeDataIdTwo = subTypeDataIdTwo;
    }

    public void setSubTypeDataId(Long subTypeDataId) {
        this.subTypeDataId = subTypeDataId;
    }

    public void setSubTypeId(Long subTypeId) {
        this.subTypeId = subTypeId;
    }

    public void setModuleSpecificInfo(Long moduleSpecificInfo) {
        this.moduleSpecificInfo = moduleSpecificInfo;
    }

    public void setCalendarYn(Long calendarYn) {
        this.calendarYn = calendarYn;
    }

    public void setCalendarCategoryId(Long calendarCategoryId) {
        this.calendarCategoryId = calendarCategoryId;
    }

    public void setSubTypeDataIdAlt(Long subTypeDataIdAlt) {
        this.subTypeDataIdAlt = subTypeDataIdAlt;
    }

    public void setControlUid(String controlUid) {
        this.controlUid = controlUid;
    }

    public void setActionItemDescription(String actionItemDescription) {
        this.actionItemDescription = actionItemDescription;
    }

    public void setSubTypeDataIdThree(Long subTypeDataIdThree) {
        this.subTypeDataIdThree = subTypeDataIdThree;
    }

    public void setSingleRecord(Long singleRecord) {
        this.isSingleRecord = singleRecord;
    }

    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }

    /**
     * Sets the Action Item Title
     *
     * @param title - Action Item Title
     */
    public void setActionItemTitle(String title) {
        this.actionItemTitle = title;
    }

    /**
     * Sets the parent action Item Uid.
     *
     * @param parentActionItemUid - parent's action Item Uid.
     */
    public void setParentActionItemUid(String parentActionItemUid) {
        this.parentActionItemUid = parentActionItemUid;
    }

    /**
     * Sets the Parent Source Uid.
     *
     * @param parentSourceUid - Parent Source Uid
     */
    public void setParentSourceUid(String parentSourceUid) {
        this.parentSourceUid = parentSourceUid;
    }

    /**
     * Sets the Primary Owner Ids from selected filter
     *
     * @param ownerIds - Selected Primary Owner Ids
     */
    public void setPrimaryOwnerIds(ArrayList ownerIds) {
        // Keeps the caller's list itself, so later changes to that list change the owner filter.
        this.primaryOwnerIds = ownerIds;
    }

    public void setActionItemStatusId(Long actionItemStatusId) {
        this.actionItemStatusId = actionItemStatusId;
    }

    public void setOwnerDescriptionValue(String ownerDescriptionValue) {
        this.ownerDescriptionValue = ownerDescriptionValue;
    }

    public String getOwnerDescriptionValue() {
        return ownerDescriptionValue;
    }

    public String getProgramUid() {
        return programUid;
    }

    public void setProgramUid(String programUid) {
        this.programUid = programUid;
    }


    public void setSourceUid(String sourceUid) {
        this.sourceUid = sourceUid;
    }

    /**
     * Each element is read as a String when the IN list is built, so the list should hold only
     * strings.
     */
    public void setSourceUids(List sourceUids) {
        this.sourceUids = sourceUids;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setDataSourceUid(String uid) {
        this.dataSourceUid = uid;
    }

    public void setVerificationStatusId(Long verificationStatusId) {
        this.verificationStatusId = verificationStatusId;
    }

    /**
     * Determines if the filter filters on all periods
     *
     * @return true - if all period is selected and no other filter is set
     * false - otherwise
     */
    @Override
    public boolean isAllPeriod() {
        // True only when the superclass reports all periods and every filter listed here is null,
        // empty or 0, and isSingleRecord is null; because isSingleRecord starts at 0, it stays
        // false until a caller sets it to null.
        return super.isAllPeriod()
                && (actionItemTitle == null || actionItemTitle.length() == 0)
                && (actionItemDescription == null || actionItemDescription.length() == 0)
                && (calendarCategoryId == null || calendarCategoryId.equals(0l))
                && (moduleId == null || moduleId.equals(0l))
                && (calendarOwnerDescription == null || calendarOwnerDescription.length() == 0)
                && (actionItemPriorityId == null || actionItemPriorityId.equals(0L))
                && (actionItemStatusId == null || actionItemStatusId.equals(0L))
                && (actionTypeId == null || actionTypeId.equals(0L))
                && (primaryOwnerIds == null || primaryOwnerIds.size() == 0)
                && (verificationStatusId == null || verificationStatusId.equals(0l))
                && (moduleSpecificInfo == null || moduleSpecificInfo.equals(0l))
                && (subTypeId == null || subTypeId.equals(0l))
                && (sourceId == null || sourceId.equals(""))
                && (sourceUid == null || sourceUid.equals(""))
                && (secondarySourceUid == null || secondarySourceUid.equals(""))
                && (parentSourceUid == null || parentSourceUid.equals(""))
                && (programUid == null || programUid.equals("")) &&
                (calendarYn == null || calendarYn.equals(0l))
                && ((parentActionItemUid == null || parentActionItemUid.equals("")) && isSingleRecord == null);
    }

    /**
     * Get action type id
     *
     * @return action type id
     */
    public Long getActionTypeId() {
        return actionTypeId;
    }

    public Long getSubTypeDataIdTwo() {
        return subTypeDataIdTwo;
    }

    public Long getSubTypeDataId() {
        return subTypeDataId;
    }

    public Long getSubTypeId() {
        return subTypeId;
    }

    public Long getModuleSpecificInfo() {
        return moduleSpecificInfo;
    }

    public Long getCalendarYn() {
        return calendarYn;
    }

    public Long getCalendarCategoryId() {
        return calendarCategoryId;
    }

    public Long getSubTypeDataIdAlt() {
        return subTypeDataIdAlt;
    }

    public String getControlUid() {
        return controlUid;
    }

    public String getActionItemDescription() {
        return actionItemDescription;
    }

    public Long getSubTypeDataIdThree() {
        return subTypeDataIdThree;
    }

    /**
     * Creates a Where Clause based on the filter selections
     *
     * @return - Where Clause
     */
    public String toWhereClause() {
        // Builds with no "a." alias on the due date column and with both SourceUID blocks switched
        // on.
        return buildWhereClause(null, true);
    }

    /**
     * includeAlias set to true prefixes the due date conditions with "a."; sourceuids set to false
     * leaves out the sourceUid/secondarySourceUid block and the dataSourceUid block. Every
     * condition starts with a space and every joiner is placed before the new condition only when
     * text already exists, so the result never starts with a joiner. For example, title "pump" and
     * moduleId 5 with nothing else set give " ActionItemTitle like '%pump%' and ModuleID = 5
     * IsSingleRecord = 0 " once the default single-record check is joined with " and".
     */
    public String buildWhereClause(Boolean includeAlias, Boolean sourceuids) {

        StringBuilder whereClause = new StringBuilder();

        // Action Item Title Filter
        if (this.actionItemTitle != null && this.actionItemTitle.length() > 0) {
            // The doubled percent signs are format escapes, so "pump" yields " ActionItemTitle
            // like '%pump%'", a substring match.
            String s = String.format(" %s like '%%%s%%'", "ActionItemTitle",
                    BaseEntity.sqlEscapeString(this.actionItemTitle));
            // The joiner is added only after an earlier condition, which keeps the fragment from
            // starting with " and".
            if (whereClause.length() != 0) {
                whereClause.append(" and");
            }

            whereClause.append(s);
        }
        // Action Item Description Filter
        if (this.actionItemDescription != null && this.actionItemDescription.length() > 0) {
            String s = String.format(" %s like '%%%s%%'", "ActionItemDescription",
                    BaseEntity.sqlEscapeString(this.actionItemDescription));
            if (whereClause.length() != 0) {
                whereClause.append(" and");
            }

            whereClause.append(s);
        }
        // category filter.
        if (calendarCategoryId != null && calendarCategoryId != 0l) {
            // Numeric ids are written without quotes, through the Long's string form.
            String s = String.format(" %s = %s", "CalenderCategoryId", calendarCategoryId);
            if (whereClause.length() != 0) {
                whereClause.append(" and");
            }

            whereClause.append(s);
        }

        // Module Filter
        if (moduleId != null && moduleId != 0l) {
            String s = String.format(" %s = %s", "ModuleID", moduleId);
            if (whereClause.length() != 0) {

                // The choice of joiner depends on useOrJoiner; the resulting mix of " or" and "
                // and" carries no parentheses, so SQL operator precedence decides the grouping.
                if (useOrJoiner) {
                    whereClause.append(" or");
                } else {

                    whereClause.append(" and");
                }
            }

            whereClause.append(s);
        }

        if (subTypeDataId != null && subTypeDataId != 0l) {
            String s = String.format(" %s = %s", "SubTypeDataId", subTypeDataId);
            if (whereClause.length() != 0) {
                if (useOrJoiner) {
                    whereClause.append(" or");
                } else {

                    whereClause.append(" and");
                }
            }

            whereClause.append(s);
        }

        if (subTypeDataIdTwo != null && subTypeDataIdTwo != 0l) {
            // Same column as the previous block, so each set subtype data id adds another
            // condition on SubTypeDataId.
            String s = String.format(" %s = %s", "SubTypeDataId", subTypeDataIdTwo);
            if (whereClause.length() != 0) {
                if (useOrJoiner) {
                    whereClause.append(" or");
                } else {
                    whereClause.append(" and");
                }
            }

            whereClause.append(s);
        }

        if (subTypeDataIdThree != null && subTypeDataIdThree != 0l) {
            String s = String.format(" %s = %s", "SubTypeDataId", subTypeDataIdThree);
            if (whereClause.length() != 0) {
                if (useOrJoiner) {
                    whereClause.append(" or");
                } else {
                    whereClause.append(" and");
                }
            }

            whereClause.append(s);
        }
        if (subTypeDataIdAlt != null && subTypeDataIdAlt != 0l) {
            String s = String.format(" %s = %s", "SubTypeDataId", subTypeDataIdAlt);
            if (whereClause.length() != 0) {
                if (useOrJoiner) {
                    whereClause.append(" or");
                } else {
                    whereClause.append(" and");
                }
            }

            whereClause.append(s);
        }

        // Boolean parameter that gates this block and the dataSourceUid block further down.
        if (sourceuids) {
            if (sourceUid != null && !AppUtils.objectsEqual(sourceUid, "")) {
                String s = String.format(" %s = '%s'", "SourceUID",
                        BaseEntity.sqlEscapeString(sourceUid));

                if (secondarySourceUid != null && !AppUtils.objectsEqual(secondarySourceUid, "")) {
                    // With a secondary UID the single test becomes a parenthesised either-or, e.g.
                    // "( SourceUID = 'A' or SourceUID = 'B')".
                    s = String.format("( %s = '%s' or %s = '%s')", "SourceUID",
                            BaseEntity.sqlEscapeString(sourceUid), "SourceUID",
                            BaseEntity.sqlEscapeString(secondarySourceUid));
                }

                if (whereClause.length() != 0) {
                    whereClause.append(" and");
                }
                whereClause.append(s);
            }
        }

        // Parent Source Uid Filter
        if (parentSourceUid != null && !AppUtils.objectsEqual(parentSourceUid, "")) {
            String s = String.format(" %s = '%s'", "ParentSourceUID",
                    BaseEntity.sqlEscapeString(parentSourceUid));
            if (whereClause.length() != 0) {

                if (useOrJoiner) {
                    whereClause.append(" or");
                } else {
                    whereClause.append(" and");
                }
            }

            whereClause.append(s);
        }

        // Parent Action Item Uid Filter
        if (parentActionItemUid != null && !AppUtils.objectsEqual(parentActionItemUid, "")) {
            String s = String.format(" %s = '%s'", "ParentActionItemUID",
                    BaseEntity.sqlEscapeString(parentActionItemUid));
            if (whereClause.length() != 0) {

                if (useOrJoiner) {
                    whereClause.append(" or");
                } else {

                    whereClause.append(" and");
                }
            }

            whereClause.append(s);
        }
        // Program Uid Filter.
        if (programUid != null && !AppUtils.objectsEqual(programUid, "")) {
            String s = String.format(" %s = '%s'", "ProgramUID",
                    BaseEntity.sqlEscapeString(programUid));
            if (whereClause.length() != 0) {
                if (useOrJoiner) {
                    whereClause.append(" or");
                } else {

                    whereClause.append(" and");
                }
            }

            whereClause.append(s);
        }
        // Action Item Priority Filter
        if (actionItemPriorityId != null && actionItemPriorityId != 0L) {
            String s = String.format(" %s = %s", "ActionItemPriorityId", actionItemPriorityId);
            if (whereClause.length() != 0) {
                whereClause.append(" and");
            }

            whereClause.append(s);
        }

        // Action Item Verification Filter
        if (verificationStatusId != null && verificationStatusId != 0L) {
            String s = String.format(" %s = %s", "VerificationStatusId", verificationStatusId);
            if (whereClause.length() != 0) {
                whereClause.append(" and");
            }

            whereClause.append(s);
        }

        // Action Item Type Filter
        if (actionTypeId != null && actionTypeId != 0L) {
            String s = String.format(" %s = %s", "ActionTypeId", actionTypeId);
            if (whereClause.length() != 0) {
                whereClause.append(" and");
            }

            whereClause.append(s);
        }

        // Action Item Status Filter; the overdue id selects items due before today
        if (actionItemStatusId != null && actionItemStatusId != 0L) {

            // The negative overdue id is not a stored status, so it is turned into a due date test
            // plus a fixed status condition instead of an equality on the id.
            if (actionItemStatusId.equals(overdueStatusId)) {

                // The start of the current day, compared as epoch milliseconds through getTime, so
                // anything due before today matches.
                Date today = DateRangeFilter.DateRanges.startOfDay(new Date());

                // Only this due date column takes the optional "a." prefix; the status column
                // beside it does not.
                String s = String.format(" %s < %s", (includeAlias != null && includeAlias ? "a." : "") + "ActionItemDueDate",
                        today.getTime());
                if (whereClause.length() != 0) {
                    whereClause.append(" and");
                }

                whereClause.append(s);

                // No length check is needed here because the due date condition has just been
                // appended.
                whereClause.append(" and");
                s = String.format(" %s = %s", "ActionItemStatusId", 1003L);
                whereClause.append(s);

            } else {

                String s = String.format(" %s = %s", "ActionItemStatusId", actionItemStatusId);
                if (whereClause.length() != 0) {
                    whereClause.append(" and");
                }

                whereClause.append(s);
            }
        }

        // Calendar Filter: 1 matches CalendarYN >= 1, 2 matches CalendarYN = 1
        if (calendarYn != null && calendarYn != 0L) {
            // Both forms are built up front and the calendarYn value then picks one.
            String sDate = String.format(" %s = %s", "CalendarYN", 1L);
            String sDate1 = String.format(" %s >= %s", "CalendarYN", 1L);
            if (whereClause.length() != 0) {
                whereClause.append(" and");
            }

            if (calendarYn == 1L) {
                whereClause.append(sDate1);
            } else if (calendarYn == 2L) {
                whereClause.append(sDate);
            }
        }

        // Runs for any non-null value, including the default 0, so this condition is present
        // unless the field was set to null.
        if (isSingleRecord != null) {
            String s = String.format(" %s = %s", "IsSingleRecord", isSingleRecord);
            if (whereClause.length() != 0) {
                whereClause.append(" and");
            }

            whereClause.append(s);
        }
        // Calendar Owner Filter
        if (calendarOwnerDescription != null && calendarOwnerDescription.length() > 0) {
            // Matches items whose EntityId appears among calendar owner entity ids whose
            // Description contains the text, e.g. " (EntityId in (select CalendarEntityId from
            // calendarowners where Description like '%ops%'))".
            String s = String.format(" (%s in (select %s from %s where %s like '%%%s%%'))",
                    "EntityId",
                    "CalendarEntityId",
                    "calendarowners",
                    "Description",
                    BaseEntity.sqlEscapeString(this.calendarOwnerDescription));

            if (whereClause.length() != 0) {
                whereClause.append(" and");
            }

            whereClause.append(s);
        }

        // Primary Owner Filter
        if (primaryOwnerIds != null && primaryOwnerIds.size() > 0) {

            if (whereClause.length() != 0) {
                whereClause.append(" and");
            }

            whereClause.append(" EntityId in");
            whereClause.append(" (");
            // The outer IN selects action items through the ActionItemPrimaryOwners link rows
            // whose Id is in the chosen owner list.
            whereClause.append("SELECT ActionItemEntityID FROM ActionItemPrimaryOwners WHERE Id in ");
            whereClause.append(" (");

            // Writes the ids separated by commas with none after the last, so [4, 9] gives "4,9"
            // and the whole condition ends "WHERE Id in  (4,9))".
            for (int i = 0; i < this.primaryOwnerIds.size(); ++i) {
                whereClause.append(this.primaryOwnerIds.get(i));

                if (i < this.primaryOwnerIds.size() - 1) {
                    whereClause.append(",");
                }
            }

            whereClause.append(")");
            whereClause.append(")");

        }

        if (moduleSpecificInfo != null && moduleSpecificInfo != 0L) {
            String s = String.format(" %s = %s", "ModuleSpecificInfo", moduleSpecificInfo);
            if (whereClause.length() != 0) {
                whereClause.append(" and");
            }

            whereClause.append(s);
        }


        if (subTypeId != null && subTypeId != 0L) {
            String s = String.format(" %s = %s", "SubTypeId", subTypeId);
            if (whereClause.length() != 0) {
                whereClause.append(" and");
            }

            whereClause.append(s);
        }

        // Also skips the string "0", which therefore counts as no source id here, unlike in
        // hasSource.
        if (sourceId != null && !sourceId.equals("") && !sourceId.equals("0")) {

            // Both the id and a non-zero type are required; an id without a type adds nothing.
            if (sourceType != null && sourceType != 0) {

                String s = "";

                // source type 3 matches on the source UID, others on the source id
                if (sourceType == 3L) {
                    s = String.format(" %s = %s", "SourceUID",
                            "'" + BaseEntity.sqlEscapeString(sourceId) + "'");
                } else {
                    s = String.format(" %s = %s", "SourceID",
                            "'" + BaseEntity.sqlEscapeString(sourceId) + "'");
                }

                if (whereClause.length() != 0) {
                    whereClause.append(" and");
                }

                whereClause.append(s);
            }
        }

        if (sourceuids) {
            if (dataSourceUid != null && !dataSourceUid.equals("")) {

                String s = "";

                // The data source UID is quoted and escaped like the other text values and tests
                // the same SourceUID column as the sourceUid block.
                s = String.format(" %s = %s", "SourceUID",
                        "'" + BaseEntity.sqlEscapeString(dataSourceUid) + "'");

                if (whereClause.length() != 0) {
                    whereClause.append(" and");
                }

                whereClause.append(s);
            }
        }

        if (controlUid != null && !controlUid.equals("")) {
            String s = "";

            s = String.format(" %s = %s", "ControlUID",
                    "'" + BaseEntity.sqlEscapeString(controlUid) + "'");

            if (whereClause.length() != 0) {
                whereClause.append(" and");
            }

            whereClause.append(s);
        }

        // When the preset code from the superclass is "1000", no date bounds are added even if
        // start or end dates are set.
        if (!getPresetCode().equals("1000")) {

            String s;
            if (getStartDate() != null) {
                // The superclass helper builds the lower bound on the due date column, with the
                // "a." prefix when includeAlias is true.
                s = toSqlGreaterOrEqual(getStartDate(), includeAlias != null && includeAlias ? "a.ActionItemDueDate" : "ActionItemDueDate");
                if (whereClause.length() != 0) {
                    whereClause.append(" and");
                }
                whereClause.append(s);

            }
            if (getEndDate() != null) {
                // Either bound may be null on its own, giving an open-ended range on that side.
                s = toSqlLessOrEqual(getEndDate(), includeAlias != null && includeAlias ? "a.ActionItemDueDate" : "ActionItemDueDate");
                if (whereClause.length() != 0) {
                    whereClause.append(" and");
                }
                whereClause.append(s);
            }

        }

        // Builds a comma-separated list of quoted, escaped UIDs; ["A", "B"] gives " SourceUID IN
        // ('A','B')".
        if (sourceUids != null && sourceUids.size() > 0) {
            String inclause = "";
            Iterator<String> it = sourceUids.iterator();
            while (it.hasNext()) {
                String next = BaseEntity.sqlEscapeString(it.next());
                // An empty accumulator marks the first element, which gets no leading comma.
                if ("".equals(inclause)) {
                    inclause += "'" + next + "'";
                } else {
                    inclause += ",'" + next + "'";
                }
            }

            String s = " SourceUID" + " IN (" + inclause + ")";
            if (whereClause.length() != 0) {
                whereClause.append(" and");
            }
            whereClause.append(s);
        }

        // The trailing space lets callers append more SQL straight after a non-empty fragment; an
        // empty fragment stays empty.
        if (whereClause.length() != 0) {
            whereClause.append(" ");
        }
        return whereClause.toString();
    }

    public Long getModuleId() {
        return moduleId;
    }

    public String getActionItemTitle() {
        return actionItemTitle;
    }

    public String getCalendarOwnerDescription() {
        return calendarOwnerDescription;
    }

    /**
     * The raw list is returned typed as ArrayList<Long> by an unchecked conversion, so the element
     * type depends on what the setter was given.
     */
    public ArrayList<Long> getPrimaryOwnerIds() {
        return primaryOwnerIds;
    }
}
