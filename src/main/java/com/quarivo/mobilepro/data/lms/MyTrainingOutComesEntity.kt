/*
 * Maps one training outcome record between a local SQLite table, JSON received from a server and
 * JSON sent back, and holds the SQL text used to query that table. Records enter through the
 * Cursor or JSONObject constructors or the streaming parser, are written back through getValues,
 * and the table is created from getColumnsWithTypeArray via getCreateStatement. All of these share
 * the COLUMN_ constants as column and JSON key names. The companion's query builders join the
 * outcome table with assignment and employee tables by name and fill placeholders with
 * String.format, some leaving ? marks for the caller to bind. Two Gson serializers turn an
 * outcome, alone or with its certificate settings and recipients, into the upload shape.
 */
package com.quarivo.mobilepro.data.lms

import app.core.LanguageManager
import app.lms.outcome.TrainingFilter
import app.lms.sync.LmsFilter
import android.content.ContentValues
import android.database.Cursor
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.quarivo.mobilepro.data.base.BaseEntity
import com.quarivo.mobilepro.data.base.BaseSyncEntity
import org.json.JSONObject
import java.lang.reflect.Type
import java.util.Calendar
import java.util.Date

/**
 * Persisted and synced entity; the base class supplies the shared sync columns and the db/json
 * conversion helpers used by every constructor and by getValues.
 */
class MyTrainingOutComesEntity : BaseSyncEntity {

    /**
     * Empty instance used by ParseFromJsonStream, which then fills fields one key at a time;
     * fields not present keep their declared defaults.
     */
    constructor() : super()

    /**
     * Base columns are read by super(cursor) before this body runs, then each own field is read by
     * column name, so the cursor may come from a SELECT A.* query or a narrower projection that
     * uses the same names.
     */
    constructor(cursor: Cursor) : super(cursor) {
        id = dbToLong(cursor, COLUMN_ID)
        score = dbToString(cursor, COLUMN_SCORE)
        valuation = dbToLong(cursor, COLUMN_VALUATION)
        notes = dbToString(cursor, COLUMN_NOTES)
        instructorId = dbToString(cursor, COLUMN_INSTRUCTOR_ID)
        trainingTypeId = dbToLong(cursor, COLUMN_TRAINING_TYPE_ID)
        locationId = dbToLong(cursor, COLUMN_LOCATION_ID)
        employeeId = dbToLong(cursor, COLUMN_EMPLOYEE_ID)
        statusTypeId = dbToLong(cursor, COLUMN_STATUS_TYPE_ID)
        assignmentId = dbToLong(cursor, COLUMN_ASSIGNMENT_ID)
        actualDate = dbToDate(cursor, COLUMN_ACTUAL_DATE)
        actualEndTime = dbToString(cursor, COLUMN_ACTUAL_END_TIME)
        primeKey = dbToLong(cursor, COLUMN_PRIME_KEY)
        actualStartTime = dbToString(cursor, COLUMN_ACTUAL_START_TIME)
        IsActive = dbToBoolean(cursor, COLUMN_IS_ACTIVE)
        courseId = dbToLong(cursor, COLUMN_COURSE_ID)
        hours = dbToLong(cursor, COLUMN_HOURS)
        minutes = dbToLong(cursor, COLUMN_MINUTES)
        IsApproved = dbToBoolean(cursor, COLUMN_IS_APPROVED)
        canEditOutcome = dbToBoolean(cursor, COLUMN_CAN_EDIT_OUTCOME)
        // employeeCount is read here but is not written by getValues and has no column in
        // getColumnsWithTypeArray, so it only carries a value when the query itself returns a
        // column named EmployeeCount.
        employeeCount = dbToLong(cursor, COLUMN_EMPLOYEES_COUNT)
        trainingEffectivenessId = dbToLong(cursor, COLUMN_TRAINING_EFFECTIVENESS_ID)
        trainedCertifiedTypeId = dbToLong(cursor, COLUMN_TRAINED_CERTIFIED_ID)

    }

    /**
     * Mirrors the cursor constructor key for key, using the JSON helpers, except that
     * EmployeeCount is not read here.
     */
    constructor(json: JSONObject) : super(json) {
        id = jsonToLong(json, COLUMN_ID)
        score = jsonToString(json, COLUMN_SCORE)
        valuation = jsonToLong(json, COLUMN_VALUATION)
        notes = jsonToString(json, COLUMN_NOTES)
        instructorId = jsonToString(json, COLUMN_INSTRUCTOR_ID)
        trainingTypeId = jsonToLong(json, COLUMN_TRAINING_TYPE_ID)
        locationId = jsonToLong(json, COLUMN_LOCATION_ID)
        employeeId = jsonToLong(json, COLUMN_EMPLOYEE_ID)
        statusTypeId = jsonToLong(json, COLUMN_STATUS_TYPE_ID)
        assignmentId = jsonToLong(json, COLUMN_ASSIGNMENT_ID)
        actualDate = jsonToDate(json, COLUMN_ACTUAL_DATE)
        actualEndTime = jsonToString(json, COLUMN_ACTUAL_END_TIME)
        primeKey = jsonToLong(json, COLUMN_PRIME_KEY)
        actualStartTime = jsonToString(json, COLUMN_ACTUAL_START_TIME)
        IsActive = jsonToBoolean(json, COLUMN_IS_ACTIVE)
        courseId = jsonToLong(json, COLUMN_COURSE_ID)
        hours = jsonToLong(json, COLUMN_HOURS)
        minutes = jsonToLong(json, COLUMN_MINUTES)
        IsApproved = jsonToBoolean(json, COLUMN_IS_APPROVED)
        canEditOutcome = jsonToBoolean(json, COLUMN_CAN_EDIT_OUTCOME)
        trainingEffectivenessId = jsonToLong(json, COLUMN_TRAINING_EFFECTIVENESS_ID)
        trainedCertifiedTypeId = jsonToLong(json, COLUMN_TRAINED_CERTIFIED_ID)
    }

    override fun getTableName(): String {
        return MyTrainingOutComesEntity.TABLE_NAME
    }

    /**
     * Fills the insert/update map with this entity's columns and then lets the base class add its
     * own, so one ContentValues covers the whole row.
     */
    override fun getValues(pairs: ContentValues) {
        pairs.put(COLUMN_ID, id)
        pairs.put(COLUMN_SCORE, score)
        pairs.put(COLUMN_VALUATION, valuation)
        pairs.put(COLUMN_NOTES, notes)
        pairs.put(COLUMN_INSTRUCTOR_ID, instructorId)
        pairs.put(COLUMN_TRAINING_TYPE_ID, trainingTypeId)
        pairs.put(COLUMN_LOCATION_ID, locationId)
        pairs.put(COLUMN_EMPLOYEE_ID, employeeId)
        pairs.put(COLUMN_STATUS_TYPE_ID, statusTypeId)
        pairs.put(COLUMN_ASSIGNMENT_ID, assignmentId)
        // ActualDate is converted by the base helper rather than put directly, since ContentValues
        // has no Date overload.
        pairs.put(COLUMN_ACTUAL_DATE, dateToDB(actualDate))
        pairs.put(COLUMN_ACTUAL_END_TIME, actualEndTime)
        pairs.put(COLUMN_PRIME_KEY, primeKey)
        pairs.put(COLUMN_ACTUAL_START_TIME, actualStartTime)
        // Boolean? values go in as-is; ContentValues stores them and the INTEGER column affinity
        // from getColumnsWithTypeArray applies on insert.
        pairs.put(COLUMN_IS_ACTIVE, IsActive)
        pairs.put(COLUMN_COURSE_ID, courseId)
        pairs.put(COLUMN_HOURS, hours)
        pairs.put(COLUMN_MINUTES, minutes)
        pairs.put(COLUMN_IS_APPROVED, IsApproved)
        pairs.put(COLUMN_CAN_EDIT_OUTCOME, canEditOutcome)
        pairs.put(COLUMN_TRAINING_EFFECTIVENESS_ID, trainingEffectivenessId)
        pairs.put(COLUMN_TRAINED_CERTIFIED_ID, trainedCertifiedTypeId)
        super.getValues(pairs)
    }

    /**
     * All fields are nullable so that a value missing from the cursor, JSON or stream can be kept
     * as null instead of a made-up default.
     */
    var id: Long? = null
    var score: String? = null
    var valuation: Long? = null
    var notes: String? = null
    var instructorId: String? = null
    var trainingTypeId: Long? = null
    var locationId: Long? = null
    var employeeId: Long? = null
    var statusTypeId: Long? = null
    var assignmentId: Long? = null
    var actualDate: Date? = null
    var actualEndTime: String? = null
    var primeKey: Long? = null
    var actualStartTime: String? = null
    var IsActive: Boolean? = null
    var courseId: Long? = null
    var hours: Long? = null
    var minutes: Long? = null
    var IsApproved: Boolean? = null
    var canEditOutcome: Boolean? = null
    /**
     * Not a stored column of this table; see the cursor constructor.
     */
    var employeeCount: Long? = null
    /**
     * These two ids start at 0 rather than null, so an entity built by the empty constructor and a
     * stream with no such keys sends 0 in the serializer instead of a JSON null.
     */
    var trainingEffectivenessId: Long? = 0
    var trainedCertifiedTypeId: Long? = 0

    companion object {

        const val TABLE_NAME = "MyTrainingOutComesEntity"
        const val COLUMN_ID = "Id"
        const val COLUMN_SCORE = "Score"
        const val COLUMN_VALUATION = "Valuation"
        const val COLUMN_NOTES = "Notes"
        const val COLUMN_INSTRUCTOR_ID = "InstructorId"
        const val COLUMN_TRAINING_TYPE_ID = "TrainingTypeId"
        const val COLUMN_LOCATION_ID = "LocationId"
        const val COLUMN_EMPLOYEE_ID = "EmployeeId"
        const val COLUMN_STATUS_TYPE_ID = "StatusTypeId"
        const val COLUMN_ASSIGNMENT_ID = "AssignmentId"
        const val COLUMN_ACTUAL_DATE = "ActualDate"
        const val COLUMN_ACTUAL_END_TIME = "ActualEndTime"
        const val COLUMN_PRIME_KEY = "PrimeKey"
        const val COLUMN_ACTUAL_START_TIME = "ActualStartTime"
        const val COLUMN_IS_ACTIVE = "IsActive"
        const val COLUMN_COURSE_ID = "CourseId"
        const val COLUMN_HOURS = "Hours"
        const val COLUMN_MINUTES = "Minutes"
        const val COLUMN_IS_APPROVED = "IsApproved"
        const val COLUMN_CAN_EDIT_OUTCOME = "CanEditOutcome"
        const val COLUMN_EMPLOYEES_COUNT = "EmployeeCount"
        const val COLUMN_TRAINING_EFFECTIVENESS_ID = "TrainingEffectivenessId"
        const val COLUMN_TRAINED_CERTIFIED_ID = "TrainedCertifiedTypeId"
        const val COLUMN_LANGUAGE_CODE = "LanguageCode"

        const val JSON_OUT_COMES = "OutComes"

        private const val SQL_STATEMENT_TO_GET_OUTCOMES_LIST: String = "SELECT A.* FROM %s A INNER JOIN %s B ON B.%s = A.%s ORDER BY B.%s collate nocase desc, A.%s collate nocase desc, A.%s collate nocase desc"
        /**
         * Built once when the companion is first loaded; it has no WHERE clause and no date
         * literal, so it can be reused unchanged. Rows are ordered by the joined assignment's
         * ScheduledTrainingDate, then the outcome's CreatedDate, then Id, all descending.
         */
        val getOutComesList: String = String.format(
            SQL_STATEMENT_TO_GET_OUTCOMES_LIST,
            TABLE_NAME,
            "MyTrainingAssignmentsEntity",
            "Id",
            COLUMN_ASSIGNMENT_ID,
            "ScheduledTrainingDate",
            "CreatedDate",
            "Id")

        //region database helpers
        fun getClearStatement(): String {
            return String.format(("delete from %s"), TABLE_NAME)
        }

        fun getCount(): String {
            return String.format(("select count(*) as Num from %s"), TABLE_NAME)
        }

        fun countStatementWithFilter(filter : LmsFilter?): String {
            // The filter argument is accepted but not applied to the generated statement; the
            // result counts every row and names the count Num.
            return String.format("select count(*) as Num from %s %s", TABLE_NAME, "")
        }

        fun selectStatementByIndexWithFilter(offset: Long?, filter: LmsFilter?): String {
            // The offset is written into the text with %s, so a null offset prints as the word
            // null.
            return String.format("select * from (%s) %s order by %s collate nocase desc limit 1 offset %s", TABLE_NAME, "",  COLUMN_ACTUAL_DATE,  offset)
        }

        /**
         * Template order matters: the five column names, then the two tables, the join pair, then
         * assignment id, course id and the status column, with FullName last for ordering.
         */
        private const val SQL_STATEMENT_EMPLOYEES: String =
            "SELECT A.%s, A.%s, B.%s, B.%s, B.%s FROM %s A INNER JOIN %s B ON B.%s = A.%s WHERE A.%s = %s AND A.%s = %s AND A.%s = 1 order by B.%s"
        /**
         * assignmentId and courseId are placed into the statement text as given, not bound, so
         * they must already be valid SQL literals such as 42. The result lists, for one assignment
         * and course, each outcome with StatusTypeId 1 joined to its employee row, sorted by
         * FullName; outcomes without a matching EmployeePk are dropped by the inner join.
         */
        fun sqlStatementEmployeesBasedOnAssignmentIdAndCourseId(assignmentId: String, courseId: String): String {
            return String.format(
                SQL_STATEMENT_EMPLOYEES,
                COLUMN_CAN_EDIT_OUTCOME,
                COLUMN_EMPLOYEE_ID,
                "Id",
                "FullName",
                "EmployeePk",
                TABLE_NAME,
                "MyTrainingEmployeesEntity",
                "EmployeePk",
                COLUMN_EMPLOYEE_ID,
                COLUMN_ASSIGNMENT_ID,
                assignmentId,
                COLUMN_COURSE_ID,
                courseId,
                MyTrainingOutComesEntity.COLUMN_STATUS_TYPE_ID,
                "FullName"
            )
        }

        /**
         * Leaves three ? placeholders that the caller binds in this order: AssignmentId, CourseId,
         * EmployeeId.
         */
        fun getOutComesEntityBasedOnAssignmentCourseEmployeeId(): String {
            return String.format(
                ("select * from %s where %s=? and %s=? and %s=?"), TABLE_NAME, COLUMN_ASSIGNMENT_ID, COLUMN_COURSE_ID, COLUMN_EMPLOYEE_ID
            )
        }

        private const val SQL_STATEMENT_EDITABLE_EMPLOYEES: String =
            "SELECT A.%s, A.%s, B.%s, B.%s, B.%s FROM %s A INNER JOIN %s B ON B.%s = A.%s WHERE A.%s = %s AND A.%s = %s AND A.%s = 1 AND A.%s = 1 order by B.%s"
        /**
         * Same shape as the non-editable query with one extra condition, CanEditOutcome = 1, so
         * its argument list has one more column name before FullName.
         */
        fun sqlStatementEditableEmployeesBasedOnAssignmentIdAndCourseId(assignmentId: String, courseId: String): String {
            return String.format(
                SQL_STATEMENT_EDITABLE_EMPLOYEES,
                COLUMN_CAN_EDIT_OUTCOME,
                COLUMN_EMPLOYEE_ID,
                "Id",
                "FullName",
                "EmployeePk",
                TABLE_NAME,
                "MyTrainingEmployeesEntity",
                "EmployeePk",
                COLUMN_EMPLOYEE_ID,
                COLUMN_ASSIGNMENT_ID,
                assignmentId,
                COLUMN_COURSE_ID,
                courseId,
                MyTrainingOutComesEntity.COLUMN_STATUS_TYPE_ID,
                COLUMN_CAN_EDIT_OUTCOME,
                "FullName"
            )
        }

        /**
         * Returns the start of the current day in the device's default time zone, in epoch
         * milliseconds; for example, a call at 14:35:20.123 yields the value for 00:00:00.000 of
         * that same date. Because the callers embed this number as a literal in their SQL text, a
         * statement built before midnight keeps the previous day's cutoff.
         */
        fun getDateTime(): Long? {
            var modifiedDate: Long
            var calendar = Calendar.getInstance();
            var hour = 0;
            var minute = 0;
            var second = 0;
            var mills = 0;
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, second);
            calendar.set(Calendar.MILLISECOND, mills);
            modifiedDate = calendar.timeInMillis
            return modifiedDate
        }

        /**
         * Open trainings for one user: binds B.UserId at the single ?, keeps outcomes with no
         * Valuation and StatusTypeId 1, and keeps assignments whose GraceExpireDate is at or after
         * today's midnight from getDateTime.
         */
        fun sqlStatementToGetMyTrainingsByOpen(): String {
            return String.format("SELECT A.* FROM %s A INNER JOIN %s B ON B.%s = A.%s INNER JOIN %s C ON C.%s = A.%s WHERE B.%s = ? AND A.%s IS NULL AND A.%s = 1 AND C.%s >= %s ORDER BY C.%s collate nocase desc, A.%s collate nocase desc, A.%s collate nocase desc;",
                MyTrainingOutComesEntity.TABLE_NAME,
                "MyTrainingEmployeesEntity",
                "EmployeePk",
                MyTrainingOutComesEntity.COLUMN_EMPLOYEE_ID,
                "MyTrainingAssignmentsEntity",
                "Id",
                MyTrainingOutComesEntity.COLUMN_ASSIGNMENT_ID,
                "UserId",
                MyTrainingOutComesEntity.COLUMN_VALUATION,
                MyTrainingOutComesEntity.COLUMN_STATUS_TYPE_ID,
                "GraceExpireDate",
                getDateTime(),
                "ScheduledTrainingDate",
                "CreatedDate",
                "Id")
        }

        /**
         * Complement of the open query: identical joins and conditions except that GraceExpireDate
         * must be before today's midnight, so for the same data and moment a row matches at most
         * one of the two.
         */
        fun sqlStatementToGetMyTrainingsByOverDue(): String {
            return String.format("SELECT A.* FROM %s A INNER JOIN %s B ON B.%s = A.%s INNER JOIN %s C ON C.%s = A.%s WHERE B.%s = ? AND A.%s IS NULL AND A.%s = 1 AND C.%s < %s ORDER BY C.%s collate nocase desc, A.%s collate nocase desc, A.%s collate nocase desc;",
                MyTrainingOutComesEntity.TABLE_NAME,
                "MyTrainingEmployeesEntity",
                "EmployeePk",
                MyTrainingOutComesEntity.COLUMN_EMPLOYEE_ID,
                "MyTrainingAssignmentsEntity",
                "Id",
                MyTrainingOutComesEntity.COLUMN_ASSIGNMENT_ID,
                "UserId",
                MyTrainingOutComesEntity.COLUMN_VALUATION,
                MyTrainingOutComesEntity.COLUMN_STATUS_TYPE_ID,
                "GraceExpireDate",
                getDateTime(),
                "ScheduledTrainingDate",
                "CreatedDate",
                "Id")
        }

        /**
         * One ? bound to the outcome's Id column.
         */
        fun getSqlStatementFetchOutcomeBasedOnId(): String {
            return String.format(
                ("select * from %s where %s=?"), TABLE_NAME, COLUMN_ID
            )
        }

        /**
         * One ? bound to EntityId, a column name supplied by the base sync columns rather than by
         * this class.
         */
        fun getSqlStatementFetchOutcomeBasedOnEntityId(): String {
            return String.format(
                ("select * from %s where %s=?"), TABLE_NAME, "EntityId"
            )
        }

        /**
         * Binds two values in order: the user's B.UserId, then A.Valuation, so the caller filters
         * by an exact valuation instead of by the IS NULL test used in the open and overdue
         * queries; no date cutoff is applied.
         */
        fun getSqlStatementToGetMyTrainingsByType(): String {
            return String.format("SELECT A.* FROM %s A INNER JOIN %s B ON B.%s = A.%s INNER JOIN %s C ON C.%s = A.%s WHERE B.%s = ? AND A.%s = ? AND A.%s = 1 ORDER BY C.%s collate nocase desc, A.%s collate nocase desc, A.%s collate nocase desc;",
                                    MyTrainingOutComesEntity.TABLE_NAME,
                                "MyTrainingEmployeesEntity",
                                "EmployeePk",
                                MyTrainingOutComesEntity.COLUMN_EMPLOYEE_ID,
                    "MyTrainingAssignmentsEntity",
                    "Id",
                    MyTrainingOutComesEntity.COLUMN_ASSIGNMENT_ID,
                                "UserId",
                    MyTrainingOutComesEntity.COLUMN_VALUATION,
                    MyTrainingOutComesEntity.COLUMN_STATUS_TYPE_ID,
                    "ScheduledTrainingDate",
                    "CreatedDate",
                    "Id")
        }

        /**
         * A valuation counts as completed when it equals 30 or is 100 or more; for example 30, 100
         * and 150 are counted while 50 and 99 are not. DISTINCT makes an employee with several
         * qualifying outcomes count once.
         */
        private const val SQL_STATEMENT_OUTCOME_COMPLETED_EMPLOYEES_COUNT: String =
                        "SELECT COUNT(DISTINCT %s) AS EmployeeCount FROM %s A INNER JOIN %s B ON B.%s = A.%s WHERE A.%s = %s AND A.%s = %s AND A.%s = 1 AND (A.%s = 30 OR A.%s >= 100)"
        /**
         * assignmentId and courseId are written into the text as given; the count is returned in a
         * column named EmployeeCount, the same name the cursor constructor reads into
         * employeeCount.
         */
        fun sqlStatementOutcomeCompletedEmployeesCOuntBasedOnAssignmentIdAndCourseId(assignmentId: String, courseId: String): String {
            return String.format(
                                    SQL_STATEMENT_OUTCOME_COMPLETED_EMPLOYEES_COUNT,
                                    MyTrainingOutComesEntity.COLUMN_EMPLOYEE_ID,
                                    TABLE_NAME,
                                    "MyTrainingEmployeesEntity",
                                    "EmployeePk",
                                    MyTrainingOutComesEntity.COLUMN_EMPLOYEE_ID,
                                    COLUMN_ASSIGNMENT_ID,
                                    assignmentId,
                                    COLUMN_COURSE_ID,
                                    courseId,
                                    MyTrainingOutComesEntity.COLUMN_STATUS_TYPE_ID,
                                    MyTrainingOutComesEntity.COLUMN_VALUATION,
                                    MyTrainingOutComesEntity.COLUMN_VALUATION
                                )
            }

        /**
         * The %s after the join receives either an empty string or a WHERE clause; when it is
         * empty, the following AND joins the grace-date test onto the ON condition, which for an
         * inner join selects the same rows as a WHERE would.
         */
        private const val SQL_STATEMENT_TO_GET_OUTCOMES_LIST_WITH_FILTER_FOR_OPEN: String = "SELECT A.* FROM %s A INNER JOIN %s B ON B.%s = A.%s %s AND B.%s >= %s ORDER BY B.%s collate nocase desc, A.%s collate nocase desc, A.%s collate nocase desc"
        fun getOutComesListWithFilterForOpen(filter: TrainingFilter?): String {
            // buildWhereClause's text is appended directly after the word where with no separator,
            // so a non-empty clause must begin with whitespace; a null filter or empty clause
            // gives no WHERE at all.
            var filters = filter?.let {
                val f = it.buildWhereClause()
                if (f.isNotEmpty())
                    " where$f"
                else
                    ""
            } ?: ""

            // Argument order follows the template: tables and join columns, the optional where
            // text, then the GraceExpireDate cutoff, then the three ordering columns.
            return String.format(
                SQL_STATEMENT_TO_GET_OUTCOMES_LIST_WITH_FILTER_FOR_OPEN,
                TABLE_NAME,
                "MyTrainingAssignmentsEntity",
                "Id",
                COLUMN_ASSIGNMENT_ID,
                filters,
                "GraceExpireDate",
                getDateTime(),
                "ScheduledTrainingDate",
                "CreatedDate",
                "Id")
        }

        private const val SQL_STATEMENT_TO_GET_OUTCOMES_LIST_WITH_FILTER_FOR_OVERDUE: String =
            "SELECT A.* FROM %s A INNER JOIN %s B ON B.%s = A.%s %s AND B.%s < %s ORDER BY B.%s collate nocase desc, A.%s collate nocase desc, A.%s collate nocase desc"
        /**
         * Same as the open variant but keeps assignments whose GraceExpireDate is before today's
         * midnight.
         */
        fun getOutComesListWithFilterForOverDue(filter: TrainingFilter?): String {
            var filters = filter?.let {
                val f = it.buildWhereClause()
                if (f.isNotEmpty())
                    " where$f"
                else
                    ""
            } ?: ""

            return String.format(
                SQL_STATEMENT_TO_GET_OUTCOMES_LIST_WITH_FILTER_FOR_OVERDUE,
                TABLE_NAME,
                "MyTrainingAssignmentsEntity",
                "Id",
                COLUMN_ASSIGNMENT_ID,
                filters,
                "GraceExpireDate",
                getDateTime(),
                "ScheduledTrainingDate",
                "CreatedDate",
                "Id")
        }


        private const val SQL_STATEMENT_TO_GET_OUTCOMES_LIST_WITH_FILTER: String = "SELECT A.* FROM %s A INNER JOIN %s B ON B.%s = A.%s %s ORDER BY B.%s collate nocase desc, A.%s collate nocase desc, A.%s collate nocase desc"
        /**
         * Like the open and overdue variants but with no grace-date condition, so only the
         * filter's clause limits the rows.
         */
        fun getOutComesListWithFilter(filter: TrainingFilter?): String {
            var filters = filter?.let {
                val f = it.buildWhereClause()
                if (f.isNotEmpty())
                    " where$f"
                else
                    ""
            } ?: ""
            return String.format(
                    SQL_STATEMENT_TO_GET_OUTCOMES_LIST_WITH_FILTER,
                    TABLE_NAME,
                    "MyTrainingAssignmentsEntity",
                    "Id",
                    COLUMN_ASSIGNMENT_ID,
                    filters,
                "ScheduledTrainingDate",
                "CreatedDate",
                "Id")
        }

        /**
         * The base columns are added inside getColumnsWithTypeArray, so the created table always
         * holds both this entity's columns and the sync columns.
         */
        fun getCreateStatement(): String {
            val pairs = ContentValues()
            getColumnsWithTypeArray(pairs)

            return BaseEntity.composeCreateStatement(TABLE_NAME, pairs)
        }

        /**
         * The declared types act only as SQLite column affinities. Score is a String in
         * Kotlin but gets REAL affinity. SQLite stores numeric-looking text as a
         * number: Score "85" is stored as 85.0. Text that doesn't look
         * numeric stays TEXT.
         */
        fun getColumnsWithTypeArray(pairs: ContentValues) {
            // UNIQUE on Id means a second row with the same non-null Id fails to insert unless the
            // caller uses a conflict strategy.
            pairs.put(COLUMN_ID, "INTEGER UNIQUE")
            pairs.put(COLUMN_SCORE, "REAL")
            pairs.put(COLUMN_VALUATION, "INTEGER")
            pairs.put(COLUMN_NOTES, "TEXT")
            pairs.put(COLUMN_INSTRUCTOR_ID, "TEXT")
            pairs.put(COLUMN_TRAINING_TYPE_ID, "INTEGER")
            pairs.put(COLUMN_LOCATION_ID, "INTEGER")
            pairs.put(COLUMN_EMPLOYEE_ID, "INTEGER")
            pairs.put(COLUMN_STATUS_TYPE_ID, "INTEGER")
            pairs.put(COLUMN_ASSIGNMENT_ID, "INTEGER")
            pairs.put(COLUMN_ACTUAL_DATE, "REAL")
            pairs.put(COLUMN_ACTUAL_END_TIME, "TEXT")
            pairs.put(COLUMN_PRIME_KEY, "INTEGER")
            pairs.put(COLUMN_ACTUAL_START_TIME, "TEXT")
            pairs.put(COLUMN_IS_ACTIVE, "INTEGER")
            pairs.put(COLUMN_COURSE_ID, "INTEGER")
            pairs.put(COLUMN_HOURS, "INTEGER")
            pairs.put(COLUMN_MINUTES, "INTEGER")
            pairs.put(COLUMN_IS_APPROVED, "INTEGER")
            pairs.put(COLUMN_CAN_EDIT_OUTCOME, "INTEGER")
            pairs.put(COLUMN_TRAINING_EFFECTIVENESS_ID, "INTEGER")
            pairs.put(COLUMN_TRAINED_CERTIFIED_ID, "INTEGER")

            BaseSyncEntity.getColumnsWithTypeArray(pairs)
        }

        private const val SQL_STATEMENT_TO_GET_BULK_UPDATE_OUTCOME: String = "SELECT count(1) from %s WHERE %s = %s AND %s = %s AND %s IN (%s) AND %s = 1"
        /**
         * ids is inserted into IN (...) as raw text, such as 3,7,9, and must not be empty or the
         * IN list is invalid SQL. The single count is the number of those employees' outcomes for
         * the course and assignment with CanEditOutcome = 1, which a caller can compare with the
         * number of ids.
         */
        fun sqlStatementToFetchCanEditBulkOutcomes(courseId: String, assignmentId: String, ids: String): String {
            return String.format(
                                    SQL_STATEMENT_TO_GET_BULK_UPDATE_OUTCOME,
                TABLE_NAME,
                COLUMN_COURSE_ID,
                courseId,
                COLUMN_ASSIGNMENT_ID,
                assignmentId,
                MyTrainingOutComesEntity.COLUMN_EMPLOYEE_ID,
                ids,
                COLUMN_CAN_EDIT_OUTCOME
                            )
        }

        /**
         * Expects the reader to be inside an object already opened by the caller and reads names
         * until the object ends, but does not call endObject, so the caller must close it.
         */
        fun ParseFromJsonStream(reader: JsonReader):MyTrainingOutComesEntity{
            val entity = MyTrainingOutComesEntity()

            while (reader.hasNext()) {
                val key = reader.nextName()
                // A null value is skipped before the key is dispatched, so the field keeps its
                // prior value: null for most fields, 0 for the two ids that default to 0.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue()
                    continue
                }
                when (key) {
                    MyTrainingOutComesEntity.COLUMN_ID -> entity.id = reader.nextLong()
                    MyTrainingOutComesEntity.COLUMN_SCORE -> entity.score = reader.nextString()
                    MyTrainingOutComesEntity.COLUMN_VALUATION -> entity.valuation = reader.nextLong()
                    MyTrainingOutComesEntity.COLUMN_NOTES -> entity.notes = reader.nextString()
                    MyTrainingOutComesEntity.COLUMN_INSTRUCTOR_ID -> entity.instructorId = reader.nextString()
                    MyTrainingOutComesEntity.COLUMN_TRAINING_TYPE_ID -> entity.trainingTypeId = reader.nextLong()
                    MyTrainingOutComesEntity.COLUMN_LOCATION_ID -> entity.locationId = reader.nextLong()
                    MyTrainingOutComesEntity.COLUMN_EMPLOYEE_ID -> entity.employeeId = reader.nextLong()
                    MyTrainingOutComesEntity.COLUMN_STATUS_TYPE_ID -> entity.statusTypeId = reader.nextLong()
                    MyTrainingOutComesEntity.COLUMN_ASSIGNMENT_ID -> entity.assignmentId = reader.nextLong()
                    // ActualDate arrives as a string and is converted by the base ISO 8601 helper
                    // whose name says the time part is not kept.
                    MyTrainingOutComesEntity.COLUMN_ACTUAL_DATE -> entity.actualDate = BaseEntity.ISO8601StringToDateWithoutTime(reader.nextString())
                    MyTrainingOutComesEntity.COLUMN_ACTUAL_END_TIME -> entity.actualEndTime = reader.nextString()
                    MyTrainingOutComesEntity.COLUMN_PRIME_KEY -> entity.primeKey = reader.nextLong()
                    MyTrainingOutComesEntity.COLUMN_ACTUAL_START_TIME -> entity.actualStartTime = reader.nextString()
                    MyTrainingOutComesEntity.COLUMN_IS_ACTIVE -> entity.IsActive = reader.nextBoolean()
                    MyTrainingOutComesEntity.COLUMN_COURSE_ID -> entity.courseId = reader.nextLong()
                    MyTrainingOutComesEntity.COLUMN_HOURS -> entity.hours = reader.nextLong()
                    MyTrainingOutComesEntity.COLUMN_MINUTES -> entity.minutes = reader.nextLong()
                    MyTrainingOutComesEntity.COLUMN_IS_APPROVED -> entity.IsApproved = reader.nextBoolean()
                    MyTrainingOutComesEntity.COLUMN_CAN_EDIT_OUTCOME -> entity.canEditOutcome = reader.nextBoolean()
                    MyTrainingOutComesEntity.COLUMN_TRAINING_EFFECTIVENESS_ID -> entity.trainingEffectivenessId = reader.nextLong()
                    MyTrainingOutComesEntity.COLUMN_TRAINED_CERTIFIED_ID -> entity.trainedCertifiedTypeId = reader.nextLong()
                        else -> {
                        // Keys not handled above are passed with the entity and reader to the
                        // three-argument overload, which must consume the value so the loop stays
                        // aligned with the next name.
                        ParseFromJsonStream(key,entity,reader)
                    }
                }
            }
            return entity
        }

        //endregion
    }
    /**
     * Produces the upload form of one outcome; Hours, Minutes, ActualStartTime and ActualEndTime
     * are stored locally but are not written by this serializer.
     */
    class MyTrainingOutComesEntitySerializer : JsonSerializer<MyTrainingOutComesEntity> {

        override fun serialize(
            src: MyTrainingOutComesEntity,
            typeOfSrc: Type,
            context: JsonSerializationContext
        ): JsonElement {
            val jsonObject = JsonObject()

            src.id
            jsonObject.addProperty("Id", src.id)
            // Score, Notes and InstructorId are omitted when null, while the other properties are
            // always written; Gson's addProperty stores a null argument as a JSON null.
            if (src.score != null)
                jsonObject.addProperty("Score", src.score)
            jsonObject.addProperty("Valuation", src.valuation)
            if (src.notes != null)
                jsonObject.addProperty("Notes", src.notes)
            if (src.instructorId!= null)
                jsonObject.addProperty("InstructorId",src.instructorId)
            jsonObject.addProperty("TrainingTypeId", src.trainingTypeId)
            jsonObject.addProperty("LocationId", src.locationId)
            jsonObject.addProperty("EmployeeId", src.employeeId)
            jsonObject.addProperty("StatusTypeId", src.statusTypeId)
            jsonObject.addProperty("AssignmentId", src.assignmentId)
            jsonObject.addProperty("PrimeKey", src.primeKey)
            // When ActualDate is null the current time, formatted in UTC with time, is sent
            // instead, so the property is never null.
            jsonObject.addProperty("ActualDate", (if (src.actualDate!= null) src.dateToJSON(src.actualDate) else BaseEntity.getDateFormatWithTimeWithUTC().format(Date())))
            jsonObject.addProperty("IsActive", src.IsActive)
            jsonObject.addProperty("CourseId", src.courseId)
            jsonObject.addProperty("CanEditOutcome", src.canEditOutcome)
            // CreatedAt and UpdatedAt come from the base class; each is sent as a UTC date-time
            // string when set, otherwise null.
            jsonObject.addProperty("CreatedDate", if (src.CreatedAt != null) BaseEntity.getDateFormatWithTimeWithUTC().format(src.CreatedAt) else null)
            jsonObject.addProperty("CreatedBy", src.CreatedBy)
            jsonObject.addProperty("UpdatedDate", (if(src.UpdatedAt != null) BaseEntity.getDateFormatWithTimeWithUTC().format(Date()) else null))
            jsonObject.addProperty("UpdatedBy", src.UpdatedBy)
            jsonObject.addProperty("TrainingEffectivenessId", src.trainingEffectivenessId)
            jsonObject.addProperty("TrainedCertifiedTypeId", src.trainedCertifiedTypeId)

            val languageCode = LanguageManager.getInstance().currentCode
            // Adds the current language code from LanguageManager, or an empty string when it has
            // none, so the key is always present.
            jsonObject.addProperty(MyTrainingOutComesEntity.COLUMN_LANGUAGE_CODE, languageCode ?: "")

            return jsonObject
        }

    }

    /**
     * Groups one outcome with its certificate settings and recipients so they can be serialized as
     * a single JSON object.
     */
    class OutComeWithCertSettingsCertRecipients(
        val entity: MyTrainingOutComesEntity,
        val certificateSettings: ArrayList<MyTrainingCertificateSettingsEntity>,
        val certificateRecipients: ArrayList<MyTrainingCertificateRecipientsEntity>){}

    class OutComeWithCertSettingsCertRecipientsSerializer: JsonSerializer<OutComeWithCertSettingsCertRecipients> {
        override fun serialize(
            src: OutComeWithCertSettingsCertRecipients,
            typeOfSrc: Type,
            context: JsonSerializationContext
        ):JsonElement {
            // Serializes the outcome through the context, so a serializer registered for
            // MyTrainingOutComesEntity is used; the cast below requires that result to be a JSON
            // object.
            var outComeElement = context.serialize(src.entity)
            var certSettingArray = JsonArray()
            var certRecArray = JsonArray()
            // Each setting and recipient is serialized through the context as well; empty lists
            // give empty arrays rather than missing keys.
            for(setting in src.certificateSettings) {
                certSettingArray.add(context.serialize(setting))
            }
            for(recipient in src.certificateRecipients) {
                certRecArray.add(context.serialize(recipient))
            }
            (outComeElement as JsonObject).add("CertificateSettings",certSettingArray)
            (outComeElement as JsonObject).add("CertificateRecipients",certRecArray)
            // The returned object is the outcome's own JSON with CertificateSettings and
            // CertificateRecipients added as two extra keys.
            return outComeElement
        }

    }

}
