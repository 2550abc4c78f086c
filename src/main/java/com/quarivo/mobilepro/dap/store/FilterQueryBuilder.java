/*
 * Turns a form view's column filters and sorts, plus a filter record's control values, into three
 * SQL fragments for querying form_data rows that each hold one JSON document. The constructor runs
 * the view pass, then the data pass. Each filtered control adds one " AND ..." fragment to
 * whereClause and claims the next join alias by raising joinCount, and the first sorted column
 * claims one more. Only after both passes does the constructor write joinClause, one json_tree
 * over $.Values per alias, so the aliases in the where and order text line up with the join text.
 * A control's value is found through the json_tree row whose atom equals the control uid: that
 * row's path is the enclosing object, so path||'.Value' reads that object's Value member.
 */
package com.quarivo.mobilepro.dap.store;

import app.core.DateRangeFilter;

import java.math.BigDecimal;

import com.quarivo.mobilepro.dap.store.entities.metadata.Column;
import com.quarivo.mobilepro.dap.store.entities.metadata.DapControlValue;
import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormData;
import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormView;
import com.quarivo.mobilepro.dap.store.entities.metadata.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import logging.Logger;

import com.google.gson.internal.LazilyParsedNumber;

public final class FilterQueryBuilder {
    /**
     * DATE_FROM and DATE_TO in a filter record are used only while the preset code equals this
     * value; see buildDataClause.
     */
    private final String defaultDateRange = "1100";
    /**
     * Chain of fragments that each begin with " AND", so the caller must place it after an
     * existing condition; it stays empty when nothing filters.
     */
    private String whereClause = "";
    /**
     * Newest records first unless a view column sorts, in which case applySort replaces this whole
     * value.
     */
    private String orderClause = " ORDER BY json_extract(form_data.json,'$.CreatedDate') DESC";
    private String joinClause = "";
    /**
     * Stays empty without a view; buildNotInSubquery puts it in its FormUid test.
     */
    private String formUid = "";
    /**
     * Number of jt aliases claimed so far. A fragment names jtN with N read right after its own
     * increment, so increments and fragment text must stay in step.
     */
    private int joinCount;
    // Join alias shared by all sorted columns, 0 until the first sort
    private int sortIndex;

    /**
     * Either argument may be null. The view pass runs first, so view filters and sorts get the
     * lower alias numbers; a view with one filtered column and a record with two filtered values
     * end with joinCount 3 and aliases jt1 to jt3.
     */
    public FilterQueryBuilder(DapFormData filterData, DapFormView formView) {
        if (formView != null) {
            this.formUid = formView.getFormUid();
            String viewClause = this.buildViewClause(formView);
            this.whereClause = this.whereClause + viewClause;
        }

        if (filterData != null) {
            String dataClause = this.buildDataClause(filterData);
            this.whereClause = this.whereClause + dataClause;
        }

        // Every filtered control uses its own json_tree alias jt1, jt2, ...; all sorted columns share one.
        int count = this.joinCount;
        // With joinCount 0 joinClause stays empty. With 2 it becomes
        // ",json_tree(form_data.json,'$.Values') as jt1,json_tree(...) as jt2", and the leading
        // comma lets it follow form_data in a FROM list.
        if (1 <= count) {
            int index = 1;

            while (true) {
                this.joinClause = this.joinClause + ",json_tree(form_data.json,'$.Values') as jt" + index;
                if (index == count) {
                    return;
                }

                ++index;
            }
        }
    }

    private final String formatDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. MONTH counts from 0, hence
        // the +1, so month index 2 prints as 03; the default time zone decides the day.
        int year = cal.get(1);
        int month = cal.get(2) + 1;
        int day = cal.get(5);
        return String.format("date('%04d-%02d-%02d')", Arrays.copyOf(new Object[]{year, month, day}, 3));
    }

    // Text placed inside a quoted SQL string literal
    private static String quote(Object value) {
        // Doubles each single quote, so a'b becomes a''b; a null value becomes the text null.
        return String.valueOf(value).replace("'", "''");
    }

    // Numeric value written as an SQL number literal
    private static String numberLiteral(Object value) {
        // Going through BigDecimal lets only a number into the SQL. Text like 1e3 becomes 1000,
        // while non-numeric text throws NumberFormatException, which buildFilterClause catches,
        // logs and turns into an empty fragment.
        return new BigDecimal(String.valueOf(value).trim()).toPlainString();
    }

    /**
     * Builds one fragment for a control, choosing first by the declared data type and then by the
     * value's runtime type. An empty or null operator, a value of no handled type, or any
     * exception gives an empty fragment. Each branch that writes a control condition raises
     * joinCount once and names that alias.
     */
    private final String buildFilterClause(String dataType, Object value, String controlUid, String operator, String formUid) {
        String result = "";
        if (operator != null && operator.length() != 0) {
            try {
                switch (dataType) {
                    case "RelatedDocuments":
                    case "MultipleActionItem":
                    case "Repeater":
                    case "Files": {
                        // List-valued controls are compared by their number of entries
                        LazilyParsedNumber num = value instanceof LazilyParsedNumber ? (LazilyParsedNumber) value : null;
                        if (num != null) {
                            if (num.toString().length() > 0) {
                                ++this.joinCount;
                                // A positive count with =, > or >= requires the control to be
                                // present with an array length that passes. Other operators go to
                                // buildArrayCondition, which also lets through records holding no
                                // such control, so < 3 keeps records with fewer than three entries
                                // or without the control.
                                if (num.intValue() > 0) {
                                    switch (operator) {
                                        case "=":
                                        case ">":
                                        case ">=":
                                            return " AND jt" + this.joinCount + ".atom='" + quote(controlUid) + "' AND json_array_length(json_extract(jt" + this.joinCount + ".json,jt" + this.joinCount + ".path||'.Value')) " + operator + " " + numberLiteral(num) + " ";
                                        default:
                                            break;
                                    }

                                    result = this.buildArrayCondition(this.joinCount, controlUid, operator, num, formUid);
                                } else if (num.intValue() < 0) {
                                    // A negative count names no alias, so the increment is undone.
                                    // > and >= add no condition since every length passes; the
                                    // rest add AND 0, which matches no row.
                                    --this.joinCount;
                                    if (!Intrinsics.areEqual(operator, ">") && !Intrinsics.areEqual(operator, ">=")) {
                                        result = " AND 0 ";
                                    }
                                } else {
                                    // For a count of zero, > and != both require at least one
                                    // entry. <=, >= and = go to buildArrayCondition, so records
                                    // without the control also count, and any other operator, such
                                    // as <, adds AND 0.
                                    switch (operator) {
                                        case ">":
                                            return " AND jt" + this.joinCount + ".atom='" + quote(controlUid) + "' AND json_array_length(json_extract(jt" + this.joinCount + ".json,jt" + this.joinCount + ".path||'.Value')) " + operator + " " + numberLiteral(num) + " ";
                                        case "!=":
                                            return " AND jt" + this.joinCount + ".atom='" + quote(controlUid) + "' AND json_array_length(json_extract(jt" + this.joinCount + ".json,jt" + this.joinCount + ".path||'.Value')) > 0 ";
                                        case "<=":
                                        case ">=":
                                        case "=":
                                            return this.buildArrayCondition(this.joinCount, controlUid, operator, num, formUid);
                                        default:
                                            break;
                                    }

                                    result = " AND 0 ";
                                }
                            }
                        }

                        return result;
                    }
                    case "DateTime": {
                        // A text value holds a range as "<start>_<end>"
                        String strdate = value instanceof String ? (String) value : null;
                        if (strdate != null) {
                            // The text is split on "_" into start and end, and only the first 10
                            // characters of each part are used, so a shorter part throws and the
                            // catch yields an empty fragment. Text without "_" fails the Date
                            // check below and returns empty, so DateTime text never reaches the
                            // generic string branch.
                            List list = StringsKt.split(strdate, new String[]{"_"}, false, 0);
                            if (list.size() > 1) {
                                CharSequence startDate = ((String) list.get(0)).subSequence(0, 10);
                                CharSequence endDate = ((String) list.get(1)).subSequence(0, 10);
                                ++this.joinCount;
                                return " AND jt" + this.joinCount + ".atom='" + quote(controlUid) + "' AND date(json_extract(jt" + this.joinCount + ".json,jt" + this.joinCount + ".path||'.Value')) >= date('" + quote(startDate) + "') AND date(json_extract(jt" + this.joinCount + ".json,jt" + this.joinCount + ".path||'.Value')) <= date('" + quote(endDate) + "') ";
                            }
                        }

                        Date date = value instanceof Date ? (Date) value : null;
                        if (date != null) {
                            ++this.joinCount;
                            return this.buildDateClause(operator, date, controlUid);
                        }

                        return "";
                    }
                    default:
                        break;
                }

                String strValue = value instanceof String ? (String) value : null;
                if (strValue != null) {
                    // resolveOperator always gives LIKE for text, so the %...% wrapping makes this
                    // a substring match. Empty text adds nothing and claims no alias.
                    if (strValue.length() > 0) {
                        ++this.joinCount;
                        result = " AND json_extract(jt" + this.joinCount + ".json,jt" + this.joinCount + ".path||'.Value') " + operator + " '%" + strValue.replace("'", "''") + "%' AND jt" + this.joinCount + ".atom='" + quote(controlUid) + "' ";
                    }

                    return result;
                }

                if (Intrinsics.areEqual(dataType, "Boolean")) {
                    Boolean flag = value instanceof Boolean ? (Boolean) value : null;
                    if (flag != null) {
                        // json_extract returns JSON true and false as 1 and 0, so the flag is
                        // compared as an integer.
                        int boolValue = flag ? 1 : 0;
                        ++this.joinCount;
                        return " AND json_extract(jt" + this.joinCount + ".json,jt" + this.joinCount + ".path||'.Value') " + operator + " " + boolValue + " AND jt" + this.joinCount + ".atom='" + quote(controlUid) + "' ";
                    }

                    LazilyParsedNumber num = value instanceof LazilyParsedNumber ? (LazilyParsedNumber) value : null;
                    if (num != null) {
                        ++this.joinCount;
                        // A numeric flag counts as true only when its text is exactly 1, so 1.0 or
                        // 2 become 0.
                        int boolValue = Intrinsics.areEqual(num.toString(), "1") ? 1 : 0;
                        return " AND json_extract(jt" + this.joinCount + ".json,jt" + this.joinCount + ".path||'.Value') " + operator + " " + boolValue + " AND jt" + this.joinCount + ".atom='" + quote(controlUid) + "' ";
                    }
                }

                LazilyParsedNumber num = value instanceof LazilyParsedNumber ? (LazilyParsedNumber) value : null;
                if (num != null) {
                    if (num.toString().length() > 0) {
                        ++this.joinCount;
                        result = " AND json_extract(jt" + this.joinCount + ".json,jt" + this.joinCount + ".path||'.Value') " + operator + " " + numberLiteral(num) + " AND jt" + this.joinCount + ".atom='" + quote(controlUid) + "' ";
                    }

                    return result;
                }

                Date date = value instanceof Date ? (Date) value : null;
                if (date != null) {
                    ++this.joinCount;
                    return this.buildDateClause(operator, date, controlUid);
                }

                ArrayList list = value instanceof ArrayList ? (ArrayList) value : null;
                if (list != null) {
                    // One alias serves every element. LIKE joins the element tests with OR, so any
                    // match keeps the record; NOT LIKE joins them with AND, so none may match.
                    // With LIKE, elements 5 and 7 on jt3 give " AND (( ifnull(...) LIKE '%5%' OR
                    // ifnull(...) LIKE '%7%' ) AND jt3.atom='c' ) ".
                    ++this.joinCount;
                    String listClause = " AND ((";
                    boolean isFirstElement = true;
                    String separator = Intrinsics.areEqual(operator, "LIKE") ? " OR " : " AND ";
                    for (Object element : list) {
                        // Gson numbers lose any fraction through longValue, a map contributes its
                        // first value, and any other element type becomes the text null.
                        String listValue = element instanceof LazilyParsedNumber
                         ? String.valueOf(((LazilyParsedNumber) element).longValue())
                         : (element instanceof Integer
                          ? String.valueOf(((Number) element).intValue())
                          : (element instanceof String
                           ? (String) element
                           : (element instanceof Map
                            ? String.valueOf(CollectionsKt.first(((Map) element).values()))
                            : null))
                        );
                        if (isFirstElement) {
                            isFirstElement = false;
                        } else {
                            listClause = listClause + separator;
                        }

                        // ifnull turns a missing Value into '', so NOT LIKE keeps records whose
                        // control holds no value.
                        listClause = listClause + " ifnull(json_extract(jt" + this.joinCount + ".json,jt" + this.joinCount + ".path||'.Value'), '') " + operator + " '%" + String.valueOf(listValue).replace("'", "''") + "%' ";
                    }

                    listClause = listClause + ") AND jt" + this.joinCount + ".atom='" + quote(controlUid) + "' ";
                    // For NOT LIKE, records that lack the control altogether are added back
                    // through buildNotInSubquery.
                    if (!Intrinsics.areEqual(operator, "LIKE")) {
                        String subquery = this.buildNotInSubquery(formUid, this.joinCount, controlUid);
                        listClause = listClause + " OR json_extract(form_data.json, '$.Uid') IN (" + subquery + ") ";
                    }

                    listClause = listClause + ") ";
                    return listClause;
                }

                return "";
            } catch (Throwable e) {
                // Any failure, such as a failed cast or number parse, is logged, and the method
                // then returns an empty fragment.
                Logger.INSTANCE.d(e, "getCustomFilter");
            }
        }

        return "";
    }

    /**
     * The caller must raise joinCount first, because every branch names the current alias. =,
     * After and Before compare the date part of the stored value with the given day.
     */
    private final String buildDateClause(String operator, Date dateValue, String column) {
        if (operator != null) {
            switch (operator) {
                case "=":
                    return " AND date(json_extract(jt" + this.joinCount + ".json,jt" + this.joinCount + ".path||'.Value')) = " + this.formatDate(dateValue) + "  AND jt" + this.joinCount + ".atom='" + quote(column) + "' ";
                case "After":
                    return " AND date(json_extract(jt" + this.joinCount + ".json,jt" + this.joinCount + ".path||'.Value')) > " + this.formatDate(dateValue) + "  AND jt" + this.joinCount + ".atom='" + quote(column) + "' ";
                case "Before":
                    return " AND date(json_extract(jt" + this.joinCount + ".json,jt" + this.joinCount + ".path||'.Value')) < " + this.formatDate(dateValue) + "  AND jt" + this.joinCount + ".atom='" + quote(column) + "' ";
                default:
                    break;
            }
        }

        // Any other operator names a preset date range
        DateRangeFilter datefilter = new DateRangeFilter();
        String presetCode;
        // Each named range maps to a preset code for DateRangeFilter; a null or unknown operator
        // gets 1007.
        switch (operator != null ? operator : "") {
            case "Last3Months":
                presetCode = "1102";
                break;
            case "CurrentYear":
                presetCode = "1109";
                break;
            case "LastWeek":
                presetCode = "1004";
                break;
            case "LastYear":
                presetCode = "1104";
                break;
            case "Last30Days":
                presetCode = "1002";
                break;
            case "Last60Days":
                presetCode = "1101";
                break;
            case "LastMonth":
                presetCode = "1001";
                break;
            case "Next30Days":
                presetCode = "1105";
                break;
            case "Next60Days":
                presetCode = "1106";
                break;
            case "Next6Months":
                presetCode = "1108";
                break;
            case "Yesterday":
                presetCode = "1006";
                break;
            case "Last6Months":
                presetCode = "1103";
                break;
            case "ThisWeek":
                presetCode = "1005";
                break;
            case "ThisMonth":
                presetCode = "1003";
                break;
            case "Next3Months":
                presetCode = "1107";
                break;
            default:
                presetCode = "1007";
        }

        datefilter.setPresetCode(presetCode);
        // The bounds come from DateRangeFilter for the chosen code. A missing bound is left out,
        // so with neither bound only the control must be present.
        String clause = " AND jt" + this.joinCount + ".atom='" + quote(column) + "' ";
        Date startDate = datefilter.getStartDate();
        if (startDate != null) {
            clause = clause + " AND date(json_extract(jt" + this.joinCount + ".json,jt" + this.joinCount + ".path||'.Value')) >= " + this.formatDate(startDate) + " ";
        }

        Date endDate = datefilter.getEndDate();
        if (endDate != null) {
            clause = clause + " AND date(json_extract(jt" + this.joinCount + ".json,jt" + this.joinCount + ".path||'.Value')) <= " + this.formatDate(endDate) + " ";
        }

        return clause;
    }

    /**
     * Combines a length test on the control with the records lacking it: ((jtN.atom = control AND
     * json_array_length(...) op value) OR Uid IN (subquery)). Callers pass this.joinCount, so the
     * parameter and the field give the same alias number.
     */
    private final String buildArrayCondition(int joinCount, String column, String operator, Object dataValue, String formUid) {
        String xquery = this.buildNotInSubquery(formUid, joinCount, column);
        String xval = numberLiteral(dataValue);
        int current = this.joinCount;
        // trimMargin strips each line's leading blanks up to and including "|", leaving multi-line
        // SQL text.
        return " " + StringsKt.trimMargin("\n            | AND ((jt" + joinCount + ".atom = '" + quote(column) + "' AND json_array_length(json_extract(jt" + current + ".json,jt" + current + ".path||'.Value')) " + operator + " " + xval + " )\n            | OR json_extract(form_data.json, '$.Uid') IN (" + xquery + "))\n        ", "|") + " ";
    }

    /**
     * Maps a filter option to an SQL operator by value type, and returns null for an unhandled
     * type, which makes buildFilterClause return empty. Date values pass the option through, so
     * names such as After or Last30Days reach buildDateClause. buildDataClause passes null, which
     * gives each type's default.
     */
    private final String resolveOperator(Object dataValue, String filterOption) {
        if (dataValue instanceof String) {
            return Intrinsics.areEqual(filterOption, "Contain") ? "LIKE" : "LIKE";
        } else if (dataValue instanceof Date) {
            return filterOption != null ? filterOption : "=";
        } else if (!(dataValue instanceof Boolean)) {
            if (!(dataValue instanceof LazilyParsedNumber)) {
                // For ArrayList values NotEqualTo gives NOT LIKE and anything else LIKE; other
                // types get null.
                return !(dataValue instanceof ArrayList) ? null : (Intrinsics.areEqual(filterOption, "NotEqualTo") ? "NOT LIKE" : "LIKE");
            } else {
                if (filterOption != null) {
                    switch (filterOption) {
                        case "GreaterThan":
                            return ">";
                        case "LessThanOrEqualTo":
                            return "<=";
                        case "LessThan":
                            return "<";
                        case "NotEqualTo":
                            return "!=";
                        case "GreaterThanOrEqualTo":
                            return ">=";
                        default:
                            break;
                    }
                }

                return "=";
            }
        } else {
            if (Intrinsics.areEqual(filterOption, "NotEqualTo")) {
                return "!=";
            } else {
                return "=";
            }
        }
    }

    // Uids of the form's records that hold no value for the given control
    private final String buildNotInSubquery(String formUid, int index, String column) {
        // The inner json_tree is named ijtN, so it cannot clash with the outer jtN aliases of the
        // same query.
        return " " + StringsKt.trimMargin("\n            | SELECT DISTINCT json_extract(form_data.json, '$.Uid') \n            | FROM form_data\n            | WHERE json_extract(form_data.json,'$.FormUid') = '" + quote(formUid) + "'\n            | AND json_extract(form_data.json, '$.Uid') NOT IN (\n            | SELECT json_extract(form_data.json, '$.Uid') \n            | FROM form_data, json_tree(form_data.json, '$.Values') as ijt" + index + "\n            | WHERE json_extract(form_data.json,'$.FormUid') = '" + quote(formUid) + "'\n            | AND ijt" + index + ".atom = '" + quote(column) + "')\n        ", "|") + " ";
    }

    /**
     * DATE_FILTER, DATE_FROM and DATE_TO set a range on the record's CreatedDate instead of
     * filtering a control, so they claim no alias. Every other value goes through
     * buildFilterClause with its type's default operator.
     */
    private final String buildDataClause(DapFormData filterData) {
        DateRangeFilter datefilter = new DateRangeFilter();
        Iterator<DapControlValue> iterator = filterData.getValues().iterator();
        String whereClause = "";

        while (iterator.hasNext()) {
            DapControlValue value = iterator.next();
            switch (value.getControlUid()) {
                case "DATE_TO":
                    // The bound is kept only if the preset code equals defaultDateRange when this
                    // value is reached, so its position relative to DATE_FILTER matters. A
                    // non-null value that is not a Date throws ClassCastException out of the
                    // constructor.
                    if (Intrinsics.areEqual(datefilter.getPresetCode(), this.defaultDateRange)) {
                        datefilter.setEndDate((Date) value.getValue());
                    }
                    continue;
                case "DATE_FROM":
                    if (Intrinsics.areEqual(datefilter.getPresetCode(), this.defaultDateRange)) {
                        datefilter.setStartDate((Date) value.getValue());
                    }
                    continue;
                case "DATE_FILTER":
                    datefilter.setPresetCode((String) value.getValue());
                    continue;
                default:
                    break;
            }

            String clause = this.buildFilterClause(value.getValueDataType(), value.getValue(), value.getControlUid(), this.resolveOperator(value.getValue(), (String) null), this.formUid);
            whereClause = whereClause + clause;
        }

        // The bounds read back are whatever DateRangeFilter reports after the last preset code and
        // dates set above.
        Date startDate = datefilter.getStartDate();
        if (startDate != null) {
            whereClause = whereClause + " AND date(json_extract(form_data.json,'$.CreatedDate')) >= " + this.formatDate(startDate) + " ";
        }

        Date endDate = datefilter.getEndDate();
        if (endDate != null) {
            whereClause = whereClause + " AND date(json_extract(form_data.json,'$.CreatedDate')) <= " + this.formatDate(endDate) + " ";
        }

        return whereClause;
    }

    private final String buildViewClause(DapFormView formView) {
        Iterator<Column> iterator = formView.getColumns().iterator();
        String whereClause = "";

        while (iterator.hasNext()) {
            Column column = iterator.next();
            // Sorting and filtering are independent. A column may add both; its filter takes its
            // own join alias and all sorts share one.
            if (Intrinsics.areEqual(column.getSortOrder(), "Descending")
              || Intrinsics.areEqual(column.getSortOrder(), "Ascending")) {
                this.applySort(column);
            }

            Filter filter = column.getFilter();
            // A filter option of None leaves the column out of the where clause; any other option,
            // together with the value's type, picks the operator.
            if (!Intrinsics.areEqual(filter.getFilterOption(), "None")) {
                String clause = this.buildFilterClause(column.getViewDataType(), filter.getValue(),
                        column.getControlUid(),
                        this.resolveOperator(filter.getValue(), filter.getFilterOption()),
                        this.formUid);
                whereClause = whereClause + clause;
            }
        }

        return whereClause;
    }

    /**
     * Uses one join alias shared by all sorted columns and replaces orderClause, so only the last sorted column takes
     * effect. The result starts with " AND" and must follow the where clause. Records without the
     * sort control drop out.
     */
    private final void applySort(Column column) {
        String order = Intrinsics.areEqual(column.getSortOrder(), "Descending") ? "DESC" : "ASC";
        // The first sorted column claims the next alias and later ones reuse it. With a filter on
        // column A (jt1) and sorts on B and C, both sorts use jt2.
        int index = this.sortIndex != 0 ? this.sortIndex : ++this.joinCount;
        this.sortIndex = index;
        String controlUid = column.getControlUid();
        this.orderClause = " AND jt" + index + ".atom='" + quote(controlUid) + "' ORDER BY json_extract(jt"
                + index + ".json,jt" + index + ".path||'.Value') " + order;
    }

    public final String getWhereClause() {
        return this.whereClause;
    }

    public final String getOrderClause() {
        return this.orderClause;
    }

    /**
     * Begins with a comma, or is empty, so it is meant to follow form_data in a FROM list.
     */
    public final String getJoinClause() {
        return this.joinClause;
    }
}
