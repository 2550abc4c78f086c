/*
 * Supplies the shared base for stored records: a string id, saved and modified flags, and
 * conversions between that record and SQLite rows, JSON and Android parcels. The SQL text is kept
 * as format templates; their %s slots take table names, column names or ready-made clauses through
 * String.format, and their ? marks are left for bound arguments. A record is made by one of four
 * constructors: new with a random UUID, from a JSONObject, from a Cursor row, or from a Parcel. It
 * leaves through getValues, writeToParcel or the value and date converters. Reading from storage
 * inverts writing: quotes doubled by sqlEscapeString are undone in dbToString, and dates stored as
 * epoch milliseconds come back through dbToDate. The date helpers share three static DateFormat
 * slots, and most getters overwrite a slot on every call, so the instance held in a slot is
 * whichever getter ran last.
 */
package com.quarivo.mobilepro.data.base;

import com.google.gson.stream.JsonReader;

import app.util.TimeValue;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for all data entites
 *
 */
public class BaseEntity implements Parcelable
{
    // properties
    public static final String COLUMN_SORT_ORDER_ASC = "collate nocase asc";
    /**
     * Sort suffixes for appending after a column name; collate nocase makes the ordering ignore
     * ASCII letter case.
     */
    public static final String COLUMN_SORT_ORDER_DESC = "collate nocase desc";
    // Class data
    public static final String ZERO_UUID = "00000000-0000-0000-0000-000000000000";
    /**
     * Every table built here shares this id column name; getValues writes it and the Cursor
     * constructor reads it.
     */
    public static final String COLUMN_ENTITY_ID = "EntityId";
    /**
     * There are two declarations for the id column: the first adds a UNIQUE constraint, the second
     * only NOT NULL, so a table built with the second can hold the same id more than once.
     * getColumnsWithTypeArray and getColumnsWithTypeArray2 choose between them.
     */
    protected static final String COLUMN_TYPE_ENTITY_ID = "TEXT NOT NULL UNIQUE";
    protected static final String COLUMN_TYPE_ENTITY_ID2 = "TEXT NOT NULL";
    // query template
    protected static final String CREATE_SQL_STATEMENT = "create table if not exists %s(%s)";
    protected static final String SELECT_SQL_STATEMENT = "select * from %s";
    protected static final String SELECT_SQL_TWO_FILTERS = "select %s from %s where %s=? and  %s=?";
    /**
     * In this group the first %s sits in parentheses as the row source, and the next %s usually
     * takes a ready-made where clause, which must carry its own where keyword or be empty.
     * ifnull(a,b) sorts by the first column and falls back to the second where the first is null.
     */
    protected static final String SELECT_SQL_STATEMENT_BY_INDEX_WITH_FILTER_DESC_5 = "select * from (%s)  %s order by ifnull(%s,%s) desc limit 5";
    protected static final String SELECT_SQL_STATEMENT_BY_INDEX_WITH_FILTER_DESC_RECENT_ACTIOM_ITEMS = "select * from (%s)  %s AND %s IN (select  %s from %s order by ifnull(%s,%s) desc limit 5)";
    /**
     * Unlike most templates, this one puts a value straight into the text: '%d' needs an integer
     * argument, and String.format throws IllegalFormatConversionException if it gets a String
     * there. The inner select picks five ids by the ifnull ordering, and the outer query keeps
     * only the matching rows among them.
     */
    protected static final String SELECT_SQL_STATEMENT_BY_INDEX_WITH_FILTER_DESC_FOR_RECENT = "select * from (%s) WHERE %s=='%d' AND %s IN (select  %s from %s order by ifnull(%s,%s) desc limit 5)ORDER by IFNULL(%s,%s) desc LIMIT 5";
    protected static final String SELECT_SQL_STATEMENT_BY_INDEX_WITH_FILTER_FOR_RECENT_WELLNESS = "select count(*) from (%s)  %s order by ifnull(%s,%s) desc,%s desc limit 5";
    protected static final String SELECT_SQL_STATEMENT_BY_INDEX_WITH_LIMIT_AND_WHERE = "select * from (%s) where %s=? and %s=? limit 1";
    /**
     * Each of these fetches one row at the position in the last %s: with offset 3 the query skips
     * three rows in the chosen order and returns the fourth, so a caller can walk a sorted list
     * one index at a time. The asc and desc forms differ only in sort direction.
     */
    protected static final String SELECT_SQL_STATEMENT_BY_INDEX_WITH_FILTER = "select * from (%s) %s order by %s collate nocase desc limit 1 offset %s";
    protected static final String SELECT_SQL_STATEMENT_BY_INDEX_WITH_FILTER_ASC = "select * from (%s) %s order by %s collate nocase asc limit 1 offset %s";
    protected static final String SELECT_SQL_STATEMENT_BY_INDEX_WITH_FILTER_DESC = "select * from (%s) %s order by %s collate nocase desc limit 1 offset %s";
    /**
     * Ties on the first sort column are broken by the second; the DESC4 form returns every row
     * instead of one.
     */
    protected static final String SELECT_SQL_STATEMENT_BY_INDEX_WITH_FILTER_DESC2 = "select * from (%s) %s order by %s desc, %s desc limit 1 offset %s";
    protected static final String SELECT_SQL_STATEMENT_BY_INDEX_WITH_FILTER_DESC4 = "select * from (%s) %s order by %s desc, %s desc";
    /**
     * Here the where keyword is fixed, so the extra %s after is not null must start with and, or
     * be empty. Rows come back five at a time from the given offset.
     */
    protected static final String SELECT_SQL_STATEMENT_BY_INDEX_WITH_FILTER_DESC5 = "select * from (%s) where %s is not null %s order by %s desc limit 5 offset %s";
    protected static final String SELECT_SQL_STATEMENT_BY_INDEX_WITH_FILTER_DESC5_FOR_INCIDENT = "select * from (%s)  where %s is not null and %s=1 order by %s  desc limit 1 offset %s";
    protected static final String SELECT_SQL_STATEMENT_BY_INDEX_WITH_FILTER_DESC5_FOR_INCIDENT_IMS_RECENT = "select * from (%s)  %s and %s=1 and %s is not null order by %s  desc limit 1 offset %s";
    protected static final String SELECT_SQL_STATEMENT_BY_INDEX_WITH_FILTER_DESC5_FOR_WELLNESS = "select * from (%s) %s order by ifnull(%s,%s) desc,%s desc limit 5 offset %s";
    /**
     * The second %s stands before a literal where, so it cannot hold a where clause itself; an
     * empty string keeps the query valid.
     */
    protected static final String SELECT_SQL_STATEMENT_BY_INDEX_WITH_FITLER_DESC3 = "select * from (%s) %s where %s= 1000 order by %s desc , %s desc, %s desc limit 1 offset %s";
    protected static final String SELECT_SQL_STATEMENT_BY_INDEX_WITH_FILTER_DETATIL_STATUS_REPORT = "select * from (%s) where DetailReportStatus IS NOT 1000 and %s=1 limit 1 offset %s";
    /**
     * Table and column names are fixed in this text and only the trailing %s varies. The where
     * clause is already open, so that slot must continue the condition, for example by starting
     * with and, or be empty.
     */
    protected static final String SELECT_SQL_STATEMENT_BY_INDEX_WITH_FILTER_IMS_CLAIM_COUNT = "SELECT COUNT(*) AS Num FROM incidentreport  WHERE  (EntityId IN (select EntityId from incidentreport where DetailReportStatus = 1000 AND EntityId in ( select ReportEntityId from incidentVehicle where VehicleClaimYN = 1000 AND ClaimStatus is null))  OR EntityId IN (select EntityId from incidentreport where DetailReportStatus = 1000 AND EntityId in(select ReportEntityId from incidentinjury where SubmitWCCYN = 1 AND ClaimStatus <> 'Submitted' AND ClaimFormCompletedYN = 1))) %s";
    /**
     * Selects the same row set as the count query above, then narrows it by an added filter and a
     * flag column equal to 1, and pages to one row at the given offset.
     */
    protected static final String SELECT_SQL_STATEMENT_BY_INDEX_WITH_FILTER_IMS_CLAIM = "SELECT * FROM incidentreport  WHERE  (EntityId IN (select EntityId from incidentreport where DetailReportStatus = 1000 AND EntityId in ( select ReportEntityId from incidentVehicle where VehicleClaimYN = 1000 AND ClaimStatus is null))  OR EntityId IN (select EntityId from incidentreport where DetailReportStatus = 1000 AND EntityId in(select ReportEntityId from incidentinjury where SubmitWCCYN = 1 AND ClaimStatus <> 'Submitted' AND ClaimFormCompletedYN = 1))) %s and %s=1 order by %s desc limit 1 offset %s";
    /**
     * Two values are quoted straight into the text through '%s', so any single quote inside them
     * must be doubled first, as sqlEscapeString does; the leading ? is still a bound argument.
     */
    protected static final String SELECT_SQL_STATEMENT_FOR_LINK_ACTION_ITEMS = "select * from %s where %s=? %s and ActionItemStatusId='1003' and SourceUID NOT IN ('%s') and EntityId NOT IN (SELECT ActionItemUid from LinkedActionItems where FindingUid='%s') order by %s desc,%s desc,%s desc";
    /**
     * Count queries name their total Num so callers can read it by that column name.
     */
    protected static final String SELECT_SQL_STATEMENTBY_COUNT_FOR_RECENT_AUDITS = "select count(*) as Num from (%s)  where %s is not null  %s order by %s";
    protected static final String SELECT_SQL_STATEMENT_FOR_COUNT_FOR_RECENT_IMS = "select count(*) as Num from (%s)  %s and %s is not null order by %s";
    protected static final String SELECT_SQL_STATEMENT_FOR_COUNT_FOR_RECENT_IMS_RECENT = "select count(*) as Num from (%s)  where %s is not null order by %s";
    /**
     * This is a three-level ordering. In the IMS form the second %s must open the where clause,
     * because and follows it directly.
     */
    protected static final String TEST_FILTER_IMS = "select * from (%s) %s and %s=1 order by %s collate nocase desc, %s collate nocase desc, %s collate nocase desc limit 1 offset %s";
    protected static final String TEST_FILTER = "select * from (%s) %s order by %s collate nocase desc, %s collate nocase desc, %s collate nocase desc  limit 1 offset %s";
    /**
     * SQL_FILTER_WITH_FILTER accepts any non-negative value in the first column and SQL_FILTER
     * accepts only zero; both also need the second column to be 1.
     */
    protected static final String SQL_FILTER_WITH_FILTER = "select * from (%s) where %s>=0 and %s is 1 order by %s collate nocase desc limit 1 offset %s";
    protected static final String SQL_FILTER = "select * from (%s) where %s=0 and %s is 1 order by %s collate nocase desc limit 1 offset %s";
    /**
     * The inner select sorts the filtered rows, then the outer query narrows them by an integer
     * inlined through '%d' and returns one row at the given offset. The WITHOUT_LOCATION forms
     * drop that narrowing, and the _FILTER form also drops the paging.
     */
    protected static final String TEST_FILTER_CALENDAR = "select * from (select * from (%s) %s ORDER BY %s desc,%s desc,%s desc) WHERE %s='%d' limit 1 offset %s";
    protected static final String TEST_FILTER_CALENDAR_WITHOUT_LOCATION = "select * from (select * from (%s) %s ORDER BY %s desc,%s desc,%s desc) limit 1 offset %s";
    protected static final String TEST_FILTER_CALENDAR_WITHOUT_LOCATION_FILTER = "select * from (select * from (%s) %s ORDER BY %s desc,%s desc,%s desc)";
    /**
     * From here on the table and column names fill the %s slots, and each ? is bound to a query
     * argument in order from left to right.
     */
    protected static final String SELECT_SQL_STATMENT_BY_UID = "select * from %s where %s=?";
    protected static final String SELECT_SQL_STATEMENT_BY_TYPE_WITH_ACTIVE_FILTER = "select * from %s where %s=? and %s=1";
    /**
     * IsActive is fixed in the text here, while in the template above the flag column is a slot.
     */
    protected static final String SELECT_SQL_STATEMENT_WITH_ACTIVE_FILTER = "select * from %s where %s=? and IsActive=1";
    protected static final String SELECT_SQL_STATEMENT_WITH_TWO_FILTERS = "select * from %s where %s=? and %s=?";
    protected static final String SELECT_SQL_STATEMENT_WITH_THREE_FILTERS_AND_ORDER_BY = "select * from %s where %s=? and %s=? and %s=?";
    protected static final String SELECT_SQL_STATEMENT_WITH_FOUR_FILTERS_AND_ORDER_BY = "select * from %s where %s=? and %s=? and %s=? and %s=?";
    protected static final String SELECT_SQL_STATEMENT_WITH_TWO_FILTERS_AND_ORDER_BY = "select * from %s where %s=? and %s=? order by %s";
    protected static final String SELECT_SQL_STATEMENT_WITH_FILTER_WITHOUT_ORDER = "select * from %s where %s=?";
    protected static final String SELECT_SQL_STATEMENT_WITH_SINGLE_FILTERS = "select * from %s where %s=?";
    protected static final String SELECT_SQL_STATEMENT_WITH_FILTER_WITHOUT_ORDER_FOR_GUIDENOTE = "select QuestionId from %s where %s=?";
    /**
     * The ? inside in (...) stands for one bound value, so it matches a single item; a
     * comma-separated string bound there is compared as one whole string.
     */
    protected static final String SELECT_SQL_STATEMENT_WITH_FILTER_USING_IN_OPERATOR_AND_NOT_NULL = "select %s from %s where %s in (?) and %s not null";
    protected static final String SELECT_SQL_STATEMENT_WITH_FILTER_WITHOUT_ORDER_FOR_CAPA = "select * from %s where %s=? and  %s>=? and %s=0 order by %s desc,%s desc,%s desc";
    /**
     * The trailing %s adds raw SQL after the bound filters and must start with and or or, or be
     * empty.
     */
    protected static final String SELECT_SQL_STATEMENT_WITH_TWO_FILTERS_WITH_ADDABLE_FILTER = "select * from %s where %s=? and %s=? %s";
    protected static final String SELECT_SQL_STATEMENT_WITH_THREE_FILTERS = "select * from %s where %s=? and %s=? and %s=?";
    protected static final String SELECT_SQL_STATEMENT_WITH_FIVE_FILTERS = "select * from %s where %s=? and %s=? and %s=? and %s=? and %s=?";
    protected static final String SELECT_SQL_STATEMENT_WITH_FOUR_FILTERS = "select * from %s where %s=? and %s=? and %s=? and %s=?";
    protected static final String SELECT_SQL_STATEMENT_WITH_FILTER_WITHOUT_ORDER_FOR_CAPA_WITHOUT_ID = "select * from %s where %s>=? and %s=0 order by %s desc,%s desc,%s desc";
    protected static final String SELECT_SQL_STATEMENT_WITH_FILTER_WITH_ORDER_WITH_ADDABLE_FILTER = "select * from %s where %s=? %s order by %s desc,%s desc,%s desc";
    /**
     * Works like the template above, and also keeps rows whose SourceUID equals the first quoted
     * value or whose id is linked to the second. Both values are inlined and need their quotes
     * doubled.
     */
    protected static final String SELECT_SQL_STATEMENT_WITH_FILTER_WITH_ORDER_WITH_ADDABLE_FILTER_LINK_AND_CREATED = "select * from %s where %s=? %s and (SourceUID = '%s' OR entityID IN (SELECT DISTINCT ActionitemUID FROM LinkedActionItems WHERE FindingUid = '%s')) order by %s desc,%s desc,%s desc";
    protected static final String SELECT_SQL_STATEMENT_WITH_FILTER_WITHOUT_ORDER_WITH_ADDABLE_FILTER = "select * from %s where %s=? %s";
    protected static final String SELECT_SQL_STATEMENT_WITH_TWO_FILTERS_WITH_ADDABLE_FILTER_AND_ORDER_BY = "select * from %s where %s=? and %s=? %s order by %s desc,%s desc,%s desc";
    protected static final String SELECT_SQL_STATEMENT_WITH_TWO_FILTERS_WITH_ADDABLE_FILTER_AND_ORDER_BY_LINK_AND_CREATED = "select * from %s where %s=? and %s=? %s and (SourceUID = '%s' OR entityID IN (SELECT DISTINCT ActionitemUID FROM LinkedActionItems WHERE FindingUid = '%s')) order by %s desc,%s desc,%s desc";
    // query filter  template
    protected static final String SELECT_SQL_STATEMENT_WITHOUT_UPLOAD_STATUS = "select * from (%s) order by %s,%s limit 1";
    /**
     * Each returns the first row by the two sort columns; the second form keeps only rows whose
     * status column is 1 or 4.
     */
    protected static final String SELECT_SQL_STATEMENT_BY_UPLOADSTATUS_UPLOAD_TIME = "select * from (%s) where %s in (1,4) order by %s,%s limit 1";
    protected static final String SELECT_SQL_STATEMENT_BY_ID = "select %s from %s where %s=?";
    protected static final String SELECT_SQL_STATEMENT_BY_ID_WITH_FILTER = "select * from (%s) where %s=? %s";
    protected static final String SELECT_SQL_STATEMENT_BY_ID_WITH_IS_SINGLE_RECORD_FILTER = "select * from (%s) where %s=? and %s = 0";
    protected static final String SELECT_SQL_STATEMENT_BY_ID_AND_TYPE = "select * from (%s) where %s=? %s  AND %s=?";
    /**
     * Each fragment starts with a space so it can be appended to an existing string without
     * running words together.
     */
    protected static final String SQL_WHERE = " where";
    protected static final String SQL_ORDER_BY = " order by";
    protected static final String SQL_AND = " and";
    protected static final String SQL_OR = " or";
    /**
     * These fragments inline the compared values without quotes, so text values must arrive
     * already quoted and escaped, while numbers can be passed as they are.
     */
    protected static final String SQL_WHERE_WITH_THREE_FILTERS = " where %s=%s and %s=%s and %s= %s";
    protected static final String SQL_WHERE_WITH_TWO_FILTERS = " where %s=%s and %s=%s";
    protected static final String SQL_WHERE_WITH_Single_FILTERS = " where %s=%s";
    /**
     * The filter slot is raw SQL and may be empty, which counts the whole table.
     */
    protected static final String COUNT_SQL_STATEMENT_WITH_FILTER_SELECT = "select count(*) as Num from %s %s";
    protected static final String SQL_STATEMENT_WITH_TWO_FILTERS_WHERE_IN = "select %s from %s where %s =? and  %s in (?)";
    protected static final String COUNT_SQL_STATEMENT_WITH_FILTER = "select count(*) as Num from %s %s";
    protected static final String COUNT_SQL_STATEMENT_WITH_FILTER2 = "select count(*) as Num from %s where %s=1000 and IsSingleRecord=0";
    // Locations templates
    protected static final String COUNT_SQL_STATEMENT_WITH_TWO_FILTERS = "select count(*) as Num from %s where %s in (%s) and %s in (?)";
    protected static final String COUNT_SQL_STATEMENT_WITH_FILTER_WITH_ACTIVE = "select count(*) as Num from %s %s where %s=0";
    /**
     * UNION merges the descriptions from both sources and removes duplicates before the shared
     * order by runs.
     */
    protected static final String SELECT_SQL_STATEMENT_FOR_BBS_FILTER = "select Description from (%s) %s UNION select Description FROM CommonEmployeesLookUp where Description !=' ' order by %s collate nocase asc";
    protected static final String SELECT_SQL_QUERY_FOR_LOCATIONS_DISPLAY = "select * from %s where id NOT IN (%s) ORDER BY %s COLLATE NOCASE ASC";
    protected static final String SELECT_SQL_STATEMENT_WITH_ORDER_BY_DESC = "select * from %s order by %s collate nocase desc";
    protected static final String SELECT_SQL_STATEMENT_SORTING_ORDER = " order by %s desc,%s desc,%s desc";
    protected static final String SELECT_SQL_QUERY_FOR_LANGUAGES_DISPLAY = "select * from %s where %s NOT IN (%s) order by %s collate nocase ASC";
    /**
     * Bind order is the new values in set order, then the key: with two filters the arguments are
     * (value1, value2, id).
     */
    public static final String UPDATE_SQL_STATEMENT_WITH_TWO_FILTERS = "update %s set %s=? , %s=? where %s=?";
    public static final String UPDATE_SQL_STATEMENT_WITH_THREE_FILTERS = "update %s set %s=? , %s=? , %s=? where %s=?";
    public static final String UPDATE_SQL_STATEMENT_WITH_FILTER = "update %s set %s=? where %s=?";
    protected static final String DELETE_SQL_STATEMENT_WHERE_EMPTY_VALUE_TWO_FILTERS = "delete from %s where %s is null and %s is null";
    /**
     * Removes rows whose column is null or an empty string; the two checks use separate slots, so
     * passing the same column to both covers both cases.
     */
    protected static final String DELETE_SQL_STATEMENT_WHERE_EMPTY_VALUE = "delete from %s where %s is null or %s=''";
    protected static final String DELETE_SQL_STATEMENT_BY_FILTER = "delete from %s where %s = ?";
    protected static final String SELECT_SQL_STATEMENT_WITH_INVERSE_FILTER_AND_ORDER_BY_ASC = "select * from %s where %s!=? order by %s collate nocase asc";
    protected static final String SELECT_SQL_STATEMENT_WITH_FILTER_AND_ORDER_BY_DESC = "select * from %s where %s=? order by %s collate nocase desc";
    /**
     * Counts rows under one parent value whose IsDependent flag is 1; the order by does not change
     * the count.
     */
    protected static final String SELECT_SQL_STATEMENT_WITH_FILTER_AND_ORDER_BY_FOR_CHILD_COUNT = "select count(*) from %s where %s=? and IsDependent=1 order by %s";
    protected static final String SELECT_SQL_STATEMENT_WITH_FILTER_AND_ORDER_BY = "select * from %s where %s=? order by %s";
    protected static final String SELECT_SQL_STATEMENT_WITH_FILTER_AND_ORDER_BY_ASC3 = "select * from %s where %s=? and %s=? order by %s collate nocase asc";
    protected static final String SELECT_SQL_STATEMENT_WITH_FILTER_AND_ORDER_BY_ASC_FOR_ATT = "select * from %s where %s=? and %s= ? order by %s collate nocase asc";
    /**
     * collate nocase applies only to the last comparison, so the second value matches without
     * regard to ASCII case while the first must match exactly.
     */
    protected static final String SELECT_SQL_STATEMENTS_WITH_FILTER = "select * from %s where %s=? and %s=? collate nocase";
    protected static final String SELECT_SQL_STATEMENT_WITH_FILTER_AND_ORDER_BY_ASC = "select * from %s where %s=? order by %s collate nocase asc";
    protected static final String SELECT_SQL_STATEMENT_WITH_FILTER_AND_ORDER_BY_ASC2 = "select * from %s where %s=? order by %s collate nocase desc";
    protected static final String SELECT_SQL_STATEMENT_WITH_FILTER_AND_ORDER_BY1 = "select * from %s where %s=? and %s=0 and %s=0 and %s=0 order by %s";
    /**
     * Values in '%s' slots are inlined between quotes and must be escaped with sqlEscapeString
     * first; the %s=%s pairs in the next template take unquoted values.
     */
    protected static final String SELECT_SQL_STATEMENT_WITH_FILTER_AND_ORDER_BY12 = "select * from %s where %s='%s' and %s=0";
    protected static final String SELECT_SQL_STATEMENT_WITH_FILTER_AND_ORDER_BY123 = "select * from %s where %s='%s' and %s=%s and %s=%s and %s=%s and %s=1";
    protected static final String SELECT_SQL_STATEMENT_WITH_FILTER2_AND_ORDER_BY_ASC = "select * from %s where %s=? and %s=1 order by %s collate nocase asc";
    protected static final String SELECT_SQL_STATEMENT_WITH_FILTER2_WHERE_YES_AND_ORDER_BY_ASC = "select * from %s where %s=? and (%s=1000 or %s is null) order by %s collate nocase asc";
    protected static final String SELECT_SQL_STATEMENT_WITH_ORDER_BY_ASC = "select * from %s order by %s collate nocase asc";
    protected static final String SELECT_SQL_STATEMENT_WITH_FILTER_ASC = "select * from (%s) %s order by %s collate nocase asc";
    protected static final String SELECT_SQL_STATEMENT_WITH_FILTER_DESC = "select * from (%s) %s order by %s collate nocase desc";
    // clear templates
    protected static final String CLEAR_SQL_STATEMENT = "delete from %s";
    /**
     * CLEAR_SQL_STATEMENT has no where clause and empties the whole table; this one inlines its
     * value between quotes, so the value must be escaped first.
     */
    protected static final String CLEAR_SQL_STATEMENT_BY_FindingID = "delete from %s where %s='%s'";
    protected static final String CLEAR_SQL_STATEMENT_BY_TWO_FITLERS = "delete  from %s where %s=? and  %s=?";
    protected static final String CLEAR_SQL_STATEMENT_WITH_FILTER_BOOLEAN_YES = "delete from %s where %s=1";
    protected static final String CLEAR_SQL_STATEMENT_BY_SIMPLE_WHERE = "delete from %s where %s=?";
    /**
     * As with the select templates, in (?) binds one value and so deletes rows matching a single
     * item.
     */
    protected static final String CLEAR_SQL_STATEMENT_WITH_FILTERS_WHERE_IN = "Delete from %s where %s in (?)";
    protected static final String INVESTIGATION_CLEAR_SQL_STATEMENT_BY_SIMPLE_WHERE = "delete from %s where %s=? and %s=?";
    protected static final String SELECT_COLUMN_SQL_THREE_FILTERS = "select %s from %s where %s=? and %s=? and %s=?";
    protected static final String INCIDENT_SEVERITY_SQL_STATEMENT_BY_SIMPLE_WHERE = "select * from %s where %s=? ";
    protected static final String INCIDENT_SEVERITY_DATA_SQL_STATEMENT_BY_SIMPLE_WHERE = "select * from %s where %s=? and %s=? and %s=?";
    protected static final String CLEAR_NO_PERMISSION_RECORDS = "delete from %s where %s=0";
    /**
     * Deletes the rows under one parent value whose column differs from the single bound value.
     */
    protected static final String CLEAR_RECORDS_AFTER_SAVE = "delete from %s where %s=? and %s NOT IN (?)";
    protected static final String SELECT_SQL_BY_DESC_BBS = "select Description from bbslookups where Type=9 and Id=%s";
    protected static final String COUNT_SQL_STATEMENT_WITHOUT_FILTER = "select count(*) as Num from %s";
    // Column Types
    protected static final String COLUMN_TYPE_TEXT = "TEXT";
    /**
     * These are the storage types used to compose create statements. Booleans are INTEGER holding
     * 1 or 0, to match booleanToDB and dbToBoolean, and dates are REAL holding the epoch
     * milliseconds from dateToDB.
     */
    protected static final String COLUMN_TYPE_TEXT_NOT_NULL = "TEXT NOT NULL";
    protected static final String COLUMN_TYPE_TEXT_UNIQUE = "TEXT UNIQUE";
    protected static final String COLUMN_TYPE_INTEGER = "INTEGER";
    protected static final String COLUMN_TYPE_BOOLEAN = "INTEGER";
    protected static final String COLUMN_TYPE_INTEGER_NOT_NULL = "INTEGER NOT NULL";
    protected static final String COLUMN_TYPE_INTEGER_UNIQUE = "INTEGER UNIQUE";
    /**
     * Whatever the name says, this declares a unique integer, not a SQLite primary key; only the
     * AUTOINCREMENT form below makes the column an alias for rowid.
     */
    protected static final String COLUMN_TYPE_PRIMARY_KEY = "INTEGER UNIQUE";
    protected static final String COLUMN_TYPE_DATE = "REAL";
    /**
     * Times are stored as text and turned back into TimeValue by dbToTime.
     */
    protected static final String COLUMN_TYPE_TIME = "TEXT";
    protected static final String COLUMN_TYPE_PRIMARY_KEY_AUTO_INCREMENT = "INTEGER PRIMARY KEY AUTOINCREMENT";
    /**
     * These are the JSON property names for the parent id and the record's own id; the JSON
     * constructor and ParseFromJsonStream read Uid.
     */
    public static final String COLUMN_PARENT_ID_JSON_KEY = "ParentUid";
    public static final String COLUMN_ENTITY_ID_JSON_KEY = "Uid";
    /**
     * These are the shared format slots. Most getters below build a new format and store it here
     * on every call, and only getDateFormatWithoutTimeWithoutGMT and getDateFormatForAttachments
     * reuse a stored instance.
     */
    static DateFormat dfWithTime;
    static DateFormat dfWithoutTime;
    static DateFormat dfForAttachments;
    // properties
    public String EntityId = null;
    /**
     * It is true after loading from a cursor and false after init; after reading from a parcel it
     * can also be null.
     */
    public Boolean Saved = false;
    /**
     * Nothing in this class sets it to true; it is only carried through the parcel.
     */
    public Boolean Modified = false;

    /**
     * A new record starts with a random UUID and Saved false.
     */
    public BaseEntity()
    {
        init();
    }

    /**
     * Keeps the random id from init unless the JSON holds a non-null Uid that differs from
     * ZERO_UUID. data must not be null, because has is called on it first.
     */
    public BaseEntity(JSONObject data)
    {
        init();
        if (data.has(COLUMN_ENTITY_ID_JSON_KEY) && data.isNull(COLUMN_ENTITY_ID_JSON_KEY) == false)
        {
            String value = data.optString(COLUMN_ENTITY_ID_JSON_KEY);
            if (ZERO_UUID.equals(value) == false)
                EntityId = value;
        }
    }

    /**
     * Reads the fields in the order writeToParcel writes them, and changing either order breaks
     * every parcel. init is not called, so the id is exactly what was written.
     */
    protected BaseEntity(Parcel in) {
        EntityId = in.readString();
        byte tmpSaved = in.readByte();
        // Decodes the flag byte: 0 gives null, 1 gives true, and 2 or any other value gives false.
        Saved = tmpSaved == 0 ? null : tmpSaved == 1;
        byte tmpModified = in.readByte();
        Modified = tmpModified == 0 ? null : tmpModified == 1;
    }

    /**
     * Builds from the cursor's current row: the id comes from the EntityId column and Saved is set
     * true, while Modified keeps the false from its field initializer. init is not called, so no
     * random id is made.
     */
    public BaseEntity(Cursor cursor){
        EntityId = dbToString(cursor, COLUMN_ENTITY_ID);
        Saved = true;
    }

    /**
     * createFromParcel returns plain BaseEntity instances, not instances of any subclass.
     */
    public static final Creator<BaseEntity> CREATOR = new Creator<BaseEntity>() {
        @Override
        public BaseEntity createFromParcel(Parcel in) {
            return new BaseEntity(in);
        }

        @Override
        public BaseEntity[] newArray(int size) {
            return new BaseEntity[size];
        }
    };

    // class methods
    public static Long dateToSQLite(Date date)
    {
        // Converts to epoch milliseconds to match the REAL date columns; a null date gives null,
        // so the column is stored as NULL.
        if ( date == null ) return null;
        return date.getTime();
    }

    /**
     * Doubles each single quote so the text can go inside '...' in SQL; for example, it's becomes
     * it''s. A null input returns the bare word null, which becomes SQL NULL when inlined without
     * quotes.
     */
    public static String sqlEscapeString(String aString) {
        String aReturn = "";

        if (null == aString) {
            aReturn = "null";
        } else {
            aReturn = aString.replace("'", "''");
        }
        return aReturn;
    }

    /**
     * Uses the same pattern as getDateFormatWithTime but without the trailing Z, in the device
     * time zone.
     */
    public static DateFormat getDateFormatWithTime2() {
        DateFormat df = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSS", Locale.getDefault());
        df.setTimeZone(TimeZone.getDefault());
        return dfWithTime = df;
    }
    /**
     * The 'Z' is a quoted literal, not a zone pattern, so formatting writes device-local time
     * followed by a Z, and parsing reads such a string as local time.
     */
    public static DateFormat getDateFormatWithTime() {
        DateFormat df = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSS'Z'", Locale.getDefault());
        df.setTimeZone(TimeZone.getDefault());
        return dfWithTime = df;
    }

    /**
     * Uses the same pattern with the zone fixed to UTC, so a trailing-Z string is read as UTC:
     * with the device at UTC+2, 10:00Z parses to the instant shown locally as 12:00.
     */
    public static DateFormat getDateFormatWithTimeWithUTC() {
        DateFormat df = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSS'Z'", Locale.getDefault());
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dfWithTime = df;
    }

    /**
     * A date-only pattern with the default locale and zone, stored in the dfWithTime slot even
     * though it carries no time.
     */
    public static DateFormat getDateFormatWithoutTimeZone() {
        return dfWithTime = new SimpleDateFormat("yyyy'-'MM'-'dd");
    }
    /**
     * The same text as getDateFormatWithTime, but built with defaults instead of explicit locale
     * and zone settings.
     */
    public static DateFormat getDateFormatWithoutTimeZoneDap() {
        return dfWithTime = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSS'Z'");
    }

    /**
     * Replaces the dfWithoutTime slot, so a later getDateFormatWithoutTimeWithoutGMT call returns
     * this instance instead of building its own.
     */
    public static DateFormat getDateFormatWithoutTime() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        df.setTimeZone(TimeZone.getDefault());
        return dfWithoutTime = df;
    }

    /**
     * Created once on first use and reused until getDateFormatWithoutTime replaces the slot.
     */
    public static DateFormat getDateFormatWithoutTimeWithoutGMT() {
        if (dfWithoutTime == null) {
            dfWithoutTime = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        }
        return dfWithoutTime;
    }
    /**
     * Produces compact digits with no separators down to milliseconds, 4+2+2+2+2+2+3 = 17 digits,
     * and is cached after the first call.
     */
    public static DateFormat getDateFormatForAttachments() {
        if (dfForAttachments == null) {
            dfForAttachments = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            dfForAttachments.setTimeZone(TimeZone.getDefault());
        }
        return dfForAttachments;
    }
    /**
     * The same text as getDateFormatWithTimeWithUTC but with the GMT zone, which has the same zero
     * offset.
     */
    public static DateFormat getDateFormatWithTimeInGMT() {
        DateFormat df = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSS'Z'");
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dfWithTime = df;
    }

    // Class helper
    protected static void getColumnsWithTypeArray(ContentValues cv) {
        // Adds the id column and its UNIQUE NOT NULL declaration to a map from column name to
        // type, which is the input composeCreateStatement expects.
        cv.put(COLUMN_ENTITY_ID, COLUMN_TYPE_ENTITY_ID);
    }

    protected static void getColumnsWithTypeArray2(ContentValues cv) {
        // Same as the method above, but without UNIQUE.
        cv.put(COLUMN_ENTITY_ID, COLUMN_TYPE_ENTITY_ID2);
    }

    /**
     * Joins each key and its type as name type, separated by commas, in keySet order. For example,
     * {EntityId: TEXT NOT NULL UNIQUE} with table t gives create table if not exists t(EntityId
     * TEXT NOT NULL UNIQUE). Because of if not exists, running it against an existing table leaves
     * that table's columns as they are.
     */
    protected static String composeCreateStatement(String tableName, ContentValues columns) {
        String columnsSql = "";
        for (String key : columns.keySet()) {
            String value = columns.getAsString(key);
            columnsSql += (columnsSql.length() == 0 ? "" : ",") + key + " " + value;
        }
        return String.format(CREATE_SQL_STATEMENT, tableName, columnsSql);
    }

    /**
     * Handles one property while streaming: the caller has already read its name, and this method
     * must consume its value so the reader stays in step. Only Uid is kept; for any other name the
     * whole value is skipped.
     */
    public static void ParseFromJsonStream(String name, BaseEntity baseEntity, JsonReader reader)
            throws IOException {
        // Uid
        switch (name) {
            case COLUMN_ENTITY_ID_JSON_KEY:
                try {
                    // An IOException here is printed and swallowed, and the record's id stays as
                    // it was; a ZERO_UUID value is likewise ignored.
                    String value = reader.nextString();
                    if (ZERO_UUID.equals(value) == false)
                        baseEntity.EntityId = value;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            default:
                reader.skipValue();
                break;
        }
    }

    /**
     * Parses with getDateFormatWithTime, so the text is read in the device zone with the Z as a
     * literal. null, the text null in any letter case, or unparseable text gives null.
     */
    public static Date ISO8601StringToUTCDate(String dateString)
    {
        // Converting ISO8601 formatted String to java.util.Date object.
        // returns null if conversion fails.
        Date result = null;
        if (dateString == null || dateString.toLowerCase().equals("null")) {
            return null;
        }

        DateFormat df = getDateFormatWithTime();

        try
        {
            result = df.parse(dateString);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Uses the same pattern, but resets the zone to UTC before parsing, so the trailing Z is
     * honoured as UTC. The reset acts on the new instance that is also left in dfWithTime.
     */
    public static Date ISO8601StringTo_UTC_ConvertedDate(String dateString)
    {
        // Converting ISO8601 formatted String to java.util.Date object.
        // returns null if conversion fails.
        Date result = null;
        if (dateString == null || dateString.toLowerCase().equals("null")) {
            return null;
        }

        DateFormat df = getDateFormatWithTime();
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        try
        {
            result = df.parse(dateString);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reads only the date part: DateFormat.parse stops after the matched prefix, so a full
     * timestamp string gives midnight of its day in the device zone.
     */
    public static Date ISO8601StringToDate(String dateString)
    {
        // Converting ISO8601 formatted String to java.util.Date object.
        // returns null if conversion fails.
        Date result = null;
        if (dateString == null || dateString.toLowerCase().equals("null")) {
            return null;
        }

        DateFormat df = getDateFormatWithoutTimeZone();

        try
        {
            result = df.parse(dateString);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Behaves the same as ISO8601StringToDate, using the same format getter and the same null
     * handling.
     */
    public static Date ISO8601StringToDateWithoutTime(String dateString)
    {
        // Converting ISO8601 formatted String to java.util.Date object.
        // returns null if conversion fails.
        Date result = null;
        if (dateString == null || dateString.toLowerCase().equals("null")) {
            return null;
        }

        DateFormat df = getDateFormatWithoutTimeZone();
        try
        {
            result = df.parse(dateString);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return result;
    }
    // Local helpers
    private void init()
    {
        // Every record built through the no-argument or JSON constructor starts with a new random
        // id.
        EntityId = UUID.randomUUID().toString();
        Saved = false;
    }

    /**
     * Makes text for inlining into SQL: null becomes the bare word null, and 42 becomes 42.
     */
    protected String intToDB(Integer value)
    {
        if(value == null) {
            return "null";
        }
        return value.toString();
    }

    /**
     * Compares by identity with Boolean.TRUE, which an autoboxed true always is; null and false
     * give 0.
     */
    protected String booleanToDB(Boolean value)
    {
        return (value == Boolean.TRUE) ? "1" : "0";
    }

    /**
     * This is the instance form of dateToSQLite, with the same epoch-millisecond result.
     */
    protected Long dateToDB(Date date)
    {
        if ( date == null ) return null;
        return date.getTime();
    }

    /**
     * Formats with the local-zone pattern, so the text before the literal Z is device-local time;
     * a null date gives null, which leaves the JSON value empty.
     */
    protected String dateToJSON(Date date)
    {
        String dateValue = null;

        if (date != null) {
            dateValue = getDateFormatWithTime().format(date);
        }

        return dateValue;
    }
    /**
     * Writes the date part in the device zone and appends a fixed midnight time, so the input's
     * time of day is dropped.
     */
    protected String dateWithoutTimeToJSON(Date date)
    {
        String dateValue = null;

        if (date != null) {
            dateValue = getDateFormatWithoutTimeZone().format(date) + "T00:00:00.000Z";
        }

        return dateValue;
    }

    /**
     * Undoes sqlEscapeString by turning each doubled quote back into one, so it''s becomes it's. A
     * null column, or any exception during the lookup, is printed where needed and gives null.
     */
    protected String dbToString(Cursor cursor, String name)
    {
        try
        {
            if (cursor.isNull(cursor.getColumnIndex(name)) == false) {

                return cursor.getString(cursor.getColumnIndex(name)).replace("''", "'");
            }
        }catch (Exception e )
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Gives null for a null column or on any exception, so callers can tell a missing value from
     * zero.
     */
    protected Long dbToLong(Cursor cursor, String name)
    {
        try
        {
            if (cursor.isNull(cursor.getColumnIndex(name)) == false) {

                return cursor.getLong(cursor.getColumnIndex(name));
            }
        }catch (Exception e )
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Rebuilds a Date from the epoch milliseconds written by dateToDB; a null column gives null.
     */
    protected Date dbToDate(Cursor cursor, String name)
    {
        try
        {
            if (cursor.isNull(cursor.getColumnIndex(name)) == false) {

                return new Date(cursor.getLong(cursor.getColumnIndex(name)));
            }
        }catch (Exception e )
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Only a stored 1 reads as true, and other integers such as 2 or 1000 read as false. Unlike
     * the other readers, a null column or an error gives false rather than null.
     */
    protected Boolean dbToBoolean(Cursor cursor, String name)
    {
        try
        {
            if (cursor.isNull(cursor.getColumnIndex(name)) == false) {

                return cursor.getInt(cursor.getColumnIndex(name)) == 1 ? true : false;
            }
        }catch (Exception e )
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * An empty string is treated like null, so TimeValue is built only from non-empty text, and
     * any exception it throws is caught and gives null.
     */
    protected TimeValue dbToTime(Cursor cursor, String name)
    {
        try{
            if (cursor.isNull(cursor.getColumnIndex(name)) == false) {

                String timeValue = cursor.getString(cursor.getColumnIndex(name));

                if (timeValue.length() > 0) {
                    return new TimeValue(timeValue);
                }

            }
        }catch (Exception e ){
            e.printStackTrace();
        }
        return null;

    }

    /**
     * isNull is true both for a missing key and for JSON null, so either case returns null without
     * reaching getString.
     */
    protected String jsonToString(JSONObject data, String name)
    {
        try
        {
            if (data.isNull(name) == false)
                return data.getString(name);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Gives null, not false, when the key is missing or null, unlike dbToBoolean.
     */
    protected Boolean jsonToBoolean(JSONObject data, String name)
    {
        try
        {
            if (data.isNull(name) == false)
                return data.getBoolean(name);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Also treats the text null in any letter case as absent. It parses with the local-zone
     * pattern, and a ParseException is printed and gives null.
     */
    protected Date jsonToDate(JSONObject data, String name)
    {
        try
        {
            if (data.isNull(name) == false)  {
                String strDate = data.getString(name);
                if (strDate == null || strDate.toLowerCase().equals("null")) {
                    return null;
                }

                return getDateFormatWithTime().parse(strDate);

            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Makes the same checks but parses with the UTC pattern, so 10:00:00.000Z means ten o'clock
     * UTC.
     */
    protected Date jsonToDateWithUTCFormat(JSONObject data, String name)
    {
        try
        {
            if (data.isNull(name) == false)  {
                String strDate = data.getString(name);
                if (strDate == null || strDate.toLowerCase().equals("null")) {
                    return null;
                }

                return getDateFormatWithTimeWithUTC().parse(strDate);

            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Reads only the leading date part, in the device zone.
     */
    protected Date jsonToDateWithoutTime(JSONObject data, String name)
    {
        try
        {
            if (data.isNull(name) == false)  {
                String strDate = data.getString(name);
                if (strDate == null || strDate.toLowerCase().equals("null")) {
                    return null;
                }

                return getDateFormatWithoutTimeZone().parse(strDate);

            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * A missing key, JSON null or a value that getLong cannot convert gives null.
     */
    protected Long jsonToLong(JSONObject data, String name)
    {
        try
        {
            if (data.isNull(name) == false)  {
                Long value = data.getLong(name);

                return value;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns an empty name here, so a table template formatted with it produces SQL with no table
     * name.
     */
    public String getTableName() {
        return "";
    }

    /**
     * An empty string gives null rather than a TimeValue, matching dbToTime.
     */
    protected TimeValue jsonToTime(JSONObject data, String name)
    {
        try
        {
            if (data.isNull(name) == false) {
                String timeStr = data.getString(name);

                if ( timeStr != null && timeStr.length() > 0) {
                    return new TimeValue(timeStr);
                }

            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    // database methods
    public void getValues(ContentValues cv)
    {
        // Writes only the id column here; a null EntityId is put as a null value.
        cv.put(COLUMN_ENTITY_ID, EntityId);
    }

    // Uitility
    public void setValue(String fieldName, Object value)
    {
        // Sets a field by name through reflection. The value is assigned as is when its class
        // equals the field type, turned into text with toString for String fields, or parsed with
        // Integer.valueOf when a String goes into an Integer field; for example,
        // setValue("EntityId", 5) stores "5". Other combinations change nothing. value must not be
        // null, because getClass is called on it.
        try
        {
            Field field = findField(fieldName);

            if (field.getType() == value.getClass())
            {
                // A non-public field makes set throw IllegalAccessException, which is printed and
                // ignored, because accessibility is never changed.
                field.set(this, value);
            }
            else if (field.getType() == String.class)
            {
                field.set(this, value.toString());
            }
            else if (field.getType() == Integer.class && value.getClass() == java.lang.String.class)
            {
                // A non-numeric string makes Integer.valueOf throw NumberFormatException, which is
                // not caught here.
                field.set(this, Integer.valueOf((String)value));
            }
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
    }

    private Field findField(String fieldName) throws NoSuchFieldException
    {
        // Starts at the runtime class and climbs to Object, so a field declared in a subclass is
        // found as well as one declared here; the first class that declares the name wins.
        for (Class<?> c = this.getClass(); c != null; c = c.getSuperclass())
        {
            try
            {
                return c.getDeclaredField(fieldName);
            }
            catch (NoSuchFieldException e)
            {
                // continue with the superclass
            }
        }
        // Reached only when no class in the chain declares the name; setValue prints the exception
        // and returns.
        throw new NoSuchFieldException(fieldName);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(EntityId);
        // Each Boolean flag is encoded in one byte, null as 0, true as 1 and false as 2, which the
        // Parcel constructor decodes back to the same three states.
        dest.writeByte((byte) (Saved == null ? 0 : Saved ? 1 : 2));
        dest.writeByte((byte) (Modified == null ? 0 : Modified ? 1 : 2));
    }
}
