/*
 * Maps training outcome records between SQLite rows, server JSON and ContentValues, and builds the
 * SQL text that lists, counts and filters them. Records come in from a Cursor, an org.json object
 * or a streamed Gson reader. They go out through getValues for table writes or through
 * OutComesSerializer for upload. The cursor, org.json, ContentValues and stream paths each handle
 * the outcome fields first and then pass the shared sync columns to BaseSyncEntity. The companion
 * holds the column names, the schema map and format templates. In those templates, %s slots take
 * table names, column names and escaped literals, while ? slots are left for the caller to bind.
 * Nested classes pair an outcome with its certificate settings and recipients and serialize them
 * together as one JSON object.
 */
package com.quarivo.mobilepro.data.lms

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken

import com.quarivo.mobilepro.data.base.BaseEntity
import com.quarivo.mobilepro.data.base.BaseSyncEntity

import app.core.LanguageManager
import app.lms.sync.LmsFilter

import java.io.IOException
import java.lang.reflect.Type
import java.text.DateFormat
import java.util.Calendar
import java.util.Date

import org.json.JSONObject

/**
 * Holds one outcome row as nullable fields. Each constructor fills only the columns it reads, and
 * the other fields keep their declared defaults.
 */
class OutComesEntity : BaseSyncEntity {
    /**
     * Starts at 0L rather than null, as trainedCertifiedTypeId does. An entity made by the no-arg
     * constructor or by ParseFromJsonStream without this key therefore keeps 0, and the serializer
     * sends 0 instead of JSON null.
     */
    var trainingEffectivenessId: Long? = 0L
    var trainedCertifiedTypeId: Long? = 0L
    var id: Long? = null
    /**
     * Held as text. ParseFromJsonStream reads it with nextString, which in Gson also accepts a
     * JSON number such as 87.5 and yields "87.5".
     */
    var score: String? = null
    var valuation: Long? = null
    var notes: String? = null
    var instructorId: String? = null
    var trainingTypeId: Long? = null
    var locationId: Long? = null
    var employeeId: Long? = null
    var statusTypeId: Long? = null
    var assignmentId: Long? = null
    /**
     * Written through dateToDB into a column declared REAL, and sent to the server as a UTC string
     * by the serializer.
     */
    var actualDate: Date? = null
    var actualEndTime: String? = null
    var primeKey:Long?=null
    var actualStartTime: String? = null
    var IsActive: Boolean? = null
    var courseId: Long? = null
    var hours: Long? = null
    var minutes: Long? = null
    var IsApproved: Boolean? = null
    var canEditOutcome: Boolean? = null
    /**
     * Not a stored column: getColumnsWithTypeArray, getValues and both JSON paths leave it out.
     * Only the cursor constructor fills it, from the EmployeeCount alias made by the grouped list
     * queries and the completed-count query.
     */
    var employeeCount: Long? = null

    override fun getTableName(): String { return TABLE_NAME }

    constructor(): super()
    /**
     * Reads each column by name through the base dbTo helpers after super(cursor) has read the
     * shared sync columns.
     */
    constructor(cursor: Cursor): super(cursor) {
        id= dbToLong(cursor, COLUMN_ID)
        score= dbToString(cursor, COLUMN_SCORE)
        valuation= dbToLong(cursor, COLUMN_VALUATION)
        notes= dbToString(cursor, COLUMN_NOTES)
        instructorId= dbToString(cursor, COLUMN_INSTRUCTOR_ID)
        trainingTypeId= dbToLong(cursor, COLUMN_TRAINING_TYPE_ID)
        locationId= dbToLong(cursor, COLUMN_LOCATION_ID)
        employeeId= dbToLong(cursor, COLUMN_EMPLOYEE_ID)
        statusTypeId= dbToLong(cursor, COLUMN_STATUS_TYPE_ID)
        assignmentId= dbToLong(cursor, COLUMN_ASSIGNMENT_ID)
        actualDate= dbToDate(cursor, COLUMN_ACTUAL_DATE)
        actualEndTime= dbToString(cursor, COLUMN_ACTUAL_END_TIME)
        primeKey= dbToLong(cursor, COLUMN_PRIME_KEY)
        actualStartTime= dbToString(cursor, COLUMN_ACTUAL_START_TIME)
        IsActive= dbToBoolean(cursor, COLUMN_IS_ACTIVE)
        courseId= dbToLong(cursor, COLUMN_COURSE_ID)
        hours= dbToLong(cursor, COLUMN_HOURS)
        minutes= dbToLong(cursor, COLUMN_MINUTES)
        IsApproved= dbToBoolean(cursor, COLUMN_IS_APPROVED)
        canEditOutcome= dbToBoolean(cursor, COLUMN_CAN_EDIT_OUTCOME)
        // EmployeeCount exists only in cursors from the grouped list and count queries below,
        // whose SELECT aliases COUNT(DISTINCT EmployeeId) to this name.
        employeeCount= dbToLong(cursor, COLUMN_EMPLOYEES_COUNT)
        trainingEffectivenessId= dbToLong(cursor, COLUMN_TRAINING_EFFECTIVENESS_ID)
        trainedCertifiedTypeId= dbToLong(cursor, COLUMN_TRAINED_CERTIFIED_ID)
    }

    /**
     * Uses the column names as JSON keys. EmployeeCount is not read here, so employeeCount stays
     * null for entities built from JSON.
     */
    constructor(json: JSONObject): super(json) {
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

    /**
     * Writes every stored column, nulls included, so an update made from these values sets unset
     * fields to null in the row. super.getValues then adds the shared sync columns.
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
        // ActualDate goes through dateToDB so the stored form is the one dbToDate reads back in
        // the cursor constructor.
        pairs.put(COLUMN_ACTUAL_DATE, dateToDB(actualDate))
        pairs.put(COLUMN_ACTUAL_END_TIME, actualEndTime)
        pairs.put(COLUMN_PRIME_KEY,primeKey)
        pairs.put(COLUMN_ACTUAL_START_TIME, actualStartTime)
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
    companion object {
        const val TABLE_NAME = "OutComes"
        const val JSON_OUT_COMES = TABLE_NAME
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
        /**
         * Returns one row per course and assignment pair with the count of distinct employees. It
         * joins outcomes A to assignments B on B.Id = A.AssignmentId and sorts by B's scheduled
         * date, created date, then Id, each descending.
         */
        private const val SQL_STATEMENT_TO_GET_OUTCOMES_LIST = "SELECT %s, %s, %s, COUNT(DISTINCT %s) AS EmployeeCount FROM %s A INNER JOIN %s B ON B.%s = A.%s GROUP BY %s, %s ORDER BY B.%s collate nocase desc, B.%s collate nocase desc, B.%s collate nocase desc"

        /**
         * Same as the list above with one extra %s slot for the optional where condition, placed
         * after the join and before GROUP BY.
         */
        private const val SQL_STATEMENT_TO_GET_OUTCOMES_LIST_WITH_FILTER = "SELECT %s, %s, %s, COUNT(DISTINCT %s) AS EmployeeCount FROM %s A INNER JOIN %s B ON B.%s = A.%s %s GROUP BY %s, %s ORDER BY B.%s collate nocase desc, B.%s collate nocase desc, B.%s collate nocase desc"

        /**
         * Lists employees of one assignment and course whose StatusTypeId is 1, joined on
         * Employees.EmployeePk = OutComes.EmployeeId and sorted by FullName. The two value slots
         * take literals already escaped by sqlLiteral.
         */
        private const val SQL_STATEMENT_EMPLOYEES = "SELECT A.%s, A.%s, B.%s, B.%s, B.%s FROM %s A INNER JOIN %s B ON B.%s = A.%s WHERE A.%s = %s AND A.%s = %s AND A.%s = 1 order by B.%s"

        /**
         * Adds A.CanEditOutcome = 1 to the employee list above, so only rows marked editable come
         * back.
         */
        private const val SQL_STATEMENT_EDITABLE_EMPLOYEES = "SELECT A.%s, A.%s, B.%s, B.%s, B.%s FROM %s A INNER JOIN %s B ON B.%s = A.%s WHERE A.%s = %s AND A.%s = %s AND A.%s = 1 AND A.%s = 1 order by B.%s"

        /**
         * Counts distinct employees of one assignment and course with StatusTypeId 1 whose
         * Valuation is exactly 30 or at least 100. For example, valuations 30, 50 and 120 on three
         * employees give 2.
         */
        private const val SQL_STATEMENT_OUTCOME_COMPLETED_EMPLOYEES_COUNT = "SELECT COUNT(DISTINCT %s) AS EmployeeCount FROM %s A INNER JOIN %s B ON B.%s = A.%s WHERE A.%s = %s AND A.%s = %s AND A.%s = 1 AND (A.%s = 30 OR A.%s >= 100)"

        /**
         * Counts rows of one course and assignment whose EmployeeId is in a quoted list and whose
         * CanEditOutcome is 1.
         */
        private const val SQL_STATEMENT_TO_GET_BULK_UPDATE_OUTCOME = "SELECT count(1) from %s WHERE %s = %s AND %s = %s AND %s IN (%s) AND %s = 1"

        /**
         * Joins outcomes A to employees B and assignments C. B.UserId is bound through the single
         * ?. A.Valuation must be null, A.StatusTypeId 1, C.CanViewInMyTrainings 1, and
         * C.GraceExpireDate at or after the day-start value formatted into the last slot.
         */
        private const val SQL_STATEMENT_TO_GET_MY_TRAINING_BY_OPEN = "SELECT A.* FROM %s A INNER JOIN %s B ON B.%s = A.%s INNER JOIN %s C ON C.%s = A.%s WHERE B.%s = ? AND A.%s IS NULL AND A.%s = 1 AND C.%s = 1 AND C.%s >= %s;"

        /**
         * Same conditions as the open query except the grace date must be before the day start, so
         * the two queries split rows around the same boundary.
         */
        private const val SQL_STATEMENT_TO_GET_MY_TRAINING_BY_OVER_DUE = "SELECT A.* FROM %s A INNER JOIN %s B ON B.%s = A.%s INNER JOIN %s C ON C.%s = A.%s WHERE B.%s = ? AND A.%s IS NULL AND A.%s = 1 AND C.%s = 1 AND C.%s < %s;"

        /**
         * Takes two bound values in order, B.UserId then A.Valuation, and has no grace date
         * condition.
         */
        private const val SQL_STATEMENT_TO_GET_MY_TRAINING_BY_TYPE = "SELECT A.* FROM %s A INNER JOIN %s B ON B.%s = A.%s INNER JOIN %s C ON C.%s = A.%s WHERE B.%s = ? AND A.%s = ? AND A.%s = 1 AND C.%s = 1;"

        /**
         * Fills pairs with column name to SQLite type text. Id is INTEGER UNIQUE and ActualDate is
         * REAL, and the base sync columns are added by the final call.
         */
        fun getColumnsWithTypeArray(pairs: ContentValues) {
            pairs.put(
                COLUMN_ID,
                "INTEGER UNIQUE"
            )
            pairs.put(
                COLUMN_SCORE,
                "REAL"
            )
            pairs.put(
                COLUMN_VALUATION,
                "INTEGER"
            )
            pairs.put(
                COLUMN_NOTES,
                "TEXT"
            )
            pairs.put(
                COLUMN_INSTRUCTOR_ID,
                "TEXT"
            )
            pairs.put(
                COLUMN_TRAINING_TYPE_ID,
                "INTEGER"
            )
            pairs.put(
                COLUMN_LOCATION_ID,
                "INTEGER"
            )
            pairs.put(
                COLUMN_EMPLOYEE_ID,
                "INTEGER"
            )
            pairs.put(
                COLUMN_STATUS_TYPE_ID,
                "INTEGER"
            )
            pairs.put(
                COLUMN_ASSIGNMENT_ID,
                "INTEGER"
            )
            pairs.put(COLUMN_ACTUAL_DATE, "REAL")
            pairs.put(
                COLUMN_ACTUAL_END_TIME,
                "TEXT"
            )
            pairs.put(COLUMN_PRIME_KEY, "INTEGER")
            pairs.put(
                COLUMN_ACTUAL_START_TIME,
                "TEXT"
            )
            pairs.put(
                COLUMN_IS_ACTIVE,
                "INTEGER"
            )
            pairs.put(
                COLUMN_COURSE_ID,
                "INTEGER"
            )
            pairs.put(
                COLUMN_HOURS,
                "INTEGER"
            )
            pairs.put(
                COLUMN_MINUTES,
                "INTEGER"
            )
            pairs.put(
                COLUMN_IS_APPROVED,
                "INTEGER"
            )
            pairs.put(
                COLUMN_CAN_EDIT_OUTCOME,
                "INTEGER"
            )
            pairs.put(
                COLUMN_TRAINING_EFFECTIVENESS_ID,
                "INTEGER"
            )
            pairs.put(
                COLUMN_TRAINED_CERTIFIED_ID,
                "INTEGER"
            )
            BaseSyncEntity.getColumnsWithTypeArray(pairs)
        }

        /**
         * Builds a fresh ContentValues on each access so the schema map is never shared, then
         * passes the table name and types to composeCreateStatement.
         */
        val createStatement: String
            get() {
                val values = ContentValues()
                getColumnsWithTypeArray(values)
                return BaseEntity.composeCreateStatement(TABLE_NAME, values)
            }

        /** returns the SQL statement selecting all certificate settings records */
        val count: String
            get() = String.format("select * from %s", "CertificateSettings")

        /** returns the SQL statement selecting the outcome at the given offset, newest actual date first */
        fun selectStatementByIndexWithFilter(
            start: Long?,
            filter: LmsFilter?
        ): String {
            // Returns at most one row per call. Start 0 selects the row with the latest ActualDate
            // and start 1 the next, so callers page by stepping up to the number from
            // countStatementWithFilter. A null filter and a filter with an empty clause both leave
            // out the where.
            val lz_whereClause = if (filter != null) filter.whereClause() else ""
            // The clause is appended straight after "where" with no space, so a non-empty
            // whereClause must begin with whitespace. For example, " A.CourseId = 5" gives " where
            // A.CourseId = 5".
            val lz_condition = if (lz_whereClause.isNotEmpty()) " where$lz_whereClause" else lz_whereClause
            // The filter clause names outcome columns A.* and assignment columns B.*, as in
            // getOutComesListWithFilter; the left join keeps outcomes without an assignment.
            return String.format(
                "select A.* from %s A left join %s B on B.%s = A.%s %s order by A.%s collate nocase desc limit 1 offset %s",
                TABLE_NAME,
                "Assignments",
                "Id",
                COLUMN_ASSIGNMENT_ID,
                lz_condition,
                COLUMN_ACTUAL_DATE,
                start
            )
        }

        /** returns the SQL statement to get the number of outcome records */
        fun countStatementWithFilter(filter: LmsFilter?): String {
            // Builds the where part exactly as selectStatementByIndexWithFilter does, so with the
            // same filter the count matches the range of offsets that method can reach.
            val lz_whereClause = if (filter != null) filter.whereClause() else ""
            val lz_condition = if (lz_whereClause.isNotEmpty()) " where$lz_whereClause" else lz_whereClause
            return String.format(
                "select count(*) as Num from %s A left join %s B on B.%s = A.%s %s",
                TABLE_NAME,
                "Assignments",
                "Id",
                COLUMN_ASSIGNMENT_ID,
                lz_condition
            )
        }

        /**
         * Removes every outcome row, since it has no where clause.
         */
        val clearStatement: String
            get() = String.format("delete from %s", TABLE_NAME)

        /**
         * Wraps a value in single quotes and doubles inner quotes, so it can fill a %s slot as a
         * string literal. For example, 42 becomes '42' and O'Neil becomes 'O''Neil'.
         */
        private fun sqlLiteral(value: String): String = DatabaseUtils.sqlEscapeString(value)

        /**
         * Splits on commas, trims each piece and quotes it, so "12, 15" becomes '12', '15'. An
         * empty string yields a single '' literal, and so does each empty piece between doubled
         * commas.
         */
        private fun sqlLiteralList(values: String): String =
            values.split(",").joinToString(", ") { DatabaseUtils.sqlEscapeString(it.trim()) }

        /**
         * The where condition sits between the join and GROUP BY, so the filter's clause can refer
         * to both the A and B aliases.
         */
        fun getOutComesListWithFilter(filter: LmsFilter?): String {
            val lz_whereClause = if (filter != null) filter.whereClause() else ""
            val lz_condition = if (lz_whereClause.isNotEmpty()) " where$lz_whereClause" else lz_whereClause
            return String.format(
                SQL_STATEMENT_TO_GET_OUTCOMES_LIST_WITH_FILTER,
                COLUMN_COURSE_ID,
                COLUMN_ASSIGNMENT_ID,
                COLUMN_INSTRUCTOR_ID,
                COLUMN_EMPLOYEE_ID,
                TABLE_NAME,
                "Assignments",
                "Id",
                COLUMN_ASSIGNMENT_ID,
                lz_condition,
                COLUMN_COURSE_ID,
                COLUMN_ASSIGNMENT_ID,
                "ScheduledTrainingDate",
                "CreatedDate",
                "Id"
            );
        }

        /**
         * Formatted once when the companion is initialised, since it takes no inputs. It is the
         * unfiltered form of getOutComesListWithFilter.
         */
        val getOutComesList = String.format(
                SQL_STATEMENT_TO_GET_OUTCOMES_LIST,
                COLUMN_COURSE_ID,
                COLUMN_ASSIGNMENT_ID,
                COLUMN_INSTRUCTOR_ID,
                COLUMN_EMPLOYEE_ID,
                TABLE_NAME,
                "Assignments",
                "Id",
                COLUMN_ASSIGNMENT_ID,
                COLUMN_COURSE_ID,
                COLUMN_ASSIGNMENT_ID,
                "ScheduledTrainingDate",
                "CreatedDate",
                "Id"
            );

        /**
         * One ? placeholder, bound by the caller to EntityId.
         */
        val sqlStatementFetchOutcomeBasedOnEntityId: String
            get() = String.format("select * from %s where %s=?", TABLE_NAME, "EntityId")

        /**
         * Three ? placeholders, bound in order to assignment, course and employee.
         */
        val outComesEntityBasedOnAssignmentCourseEmployeeId: String
            get() = String.format(
                "select * from %s where %s=? and %s=? and %s=?",
                TABLE_NAME,
                COLUMN_ASSIGNMENT_ID,
                COLUMN_COURSE_ID,
                COLUMN_EMPLOYEE_ID
            )

        /**
         * Both ids are quoted with sqlLiteral before formatting. Result columns come in the order
         * CanEditOutcome, EmployeeId, Id, FullName, EmployeePk.
         */
        fun sqlStatementEmployeesBasedOnAssignmentIdAndCourseId(
            assignmentId: String,
            courseId: String
        ): String {
            return String.format(
                SQL_STATEMENT_EMPLOYEES,
                COLUMN_CAN_EDIT_OUTCOME,
                COLUMN_EMPLOYEE_ID,
                "Id",
                "FullName",
                "EmployeePk",
                TABLE_NAME,
                "Employees",
                "EmployeePk",
                COLUMN_EMPLOYEE_ID,
                COLUMN_ASSIGNMENT_ID,
                sqlLiteral(assignmentId),
                COLUMN_COURSE_ID,
                sqlLiteral(courseId),
                COLUMN_STATUS_TYPE_ID,
                "FullName"
            )
        }

        /**
         * Takes the same arguments and returns the same columns as the employee query above. The
         * extra COLUMN_CAN_EDIT_OUTCOME argument fills the added condition, so the argument order
         * must follow the template's slots.
         */
        fun sqlStatementEditableEmployeesBasedOnAssignmentIdAndCourseId(
            assignmentId: String,
            courseId: String
        ): String {
            return String.format(
                SQL_STATEMENT_EDITABLE_EMPLOYEES,
                COLUMN_CAN_EDIT_OUTCOME,
                COLUMN_EMPLOYEE_ID,
                "Id",
                "FullName",
                "EmployeePk",
                TABLE_NAME,
                "Employees",
                "EmployeePk",
                COLUMN_EMPLOYEE_ID,
                COLUMN_ASSIGNMENT_ID,
                sqlLiteral(assignmentId),
                COLUMN_COURSE_ID,
                sqlLiteral(courseId),
                COLUMN_STATUS_TYPE_ID,
                COLUMN_CAN_EDIT_OUTCOME,
                "FullName"
            )
        }

        /**
         * Returns one row holding the EmployeeCount alias. Valuation fills both slots of the OR
         * condition.
         */
        fun sqlStatementOutcomeCompletedEmployeesCOuntBasedOnAssignmentIdAndCourseId(
            assignmentId: String,
            courseId: String
        ): String {
            return String.format(
                SQL_STATEMENT_OUTCOME_COMPLETED_EMPLOYEES_COUNT,
                COLUMN_EMPLOYEE_ID,
                TABLE_NAME,
                "Employees",
                "EmployeePk",
                COLUMN_EMPLOYEE_ID,
                COLUMN_ASSIGNMENT_ID,
                sqlLiteral(assignmentId),
                COLUMN_COURSE_ID,
                sqlLiteral(courseId),
                COLUMN_STATUS_TYPE_ID,
                COLUMN_VALUATION,
                COLUMN_VALUATION
            )
        }

        /**
         * Takes courseId first, unlike the employee queries, which take assignmentId first. ids is
         * a comma-separated employee list expanded by sqlLiteralList. A result of 0 means no
         * listed employee has a row with CanEditOutcome 1 for that course and assignment.
         */
        fun sqlStatementToFetchCanEditBulkOutcomes(
            courseId: String,
            assignmentId: String,
            ids: String
        ): String {
            return String.format(
                SQL_STATEMENT_TO_GET_BULK_UPDATE_OUTCOME,
                    TABLE_NAME,
                    COLUMN_COURSE_ID,
                    sqlLiteral(courseId),
                    COLUMN_ASSIGNMENT_ID,
                    sqlLiteral(assignmentId),
                    COLUMN_EMPLOYEE_ID,
                    sqlLiteralList(ids),
                    COLUMN_CAN_EDIT_OUTCOME
            )
        }

        /**
         * The day start from dateTime is written into the text as a number. The statement
         * therefore holds only for the day it was built and needs rebuilding after local midnight.
         */
        fun sqlStatementToGetMyTrainingsByOpen(): String {
            return String.format(
                SQL_STATEMENT_TO_GET_MY_TRAINING_BY_OPEN,
                TABLE_NAME,
                "Employees",
                "EmployeePk",
                COLUMN_EMPLOYEE_ID,
                "Assignments",
                "Id",
                COLUMN_ASSIGNMENT_ID,
                "UserId",
                COLUMN_VALUATION,
                COLUMN_STATUS_TYPE_ID,
                "CanViewInMyTrainings",
                "GraceExpireDate",
                dateTime
            )
        }

        /**
         * Uses the same argument list as the open query; only the template's < comparison differs.
         */
        fun sqlStatementToGetMyTrainingsByOverDue(): String {
            return String.format(
                SQL_STATEMENT_TO_GET_MY_TRAINING_BY_OVER_DUE,
                TABLE_NAME,
                "Employees",
                "EmployeePk",
                COLUMN_EMPLOYEE_ID,
                "Assignments",
                "Id",
                COLUMN_ASSIGNMENT_ID,
                "UserId",
                COLUMN_VALUATION,
                COLUMN_STATUS_TYPE_ID,
                "CanViewInMyTrainings",
                "GraceExpireDate",
                dateTime
            )
        }

        /** Start of the current day in milliseconds */
        val dateTime: Long?
            get() {
                // Calendar.getInstance uses the device's default time zone, so the value is local
                // midnight. Called at 15:42, it returns the millis of 00:00:00.000 on the same
                // local day.
                val cal = Calendar.getInstance()
                cal[Calendar.HOUR_OF_DAY] = 0
                cal[Calendar.MINUTE] = 0
                cal[Calendar.SECOND] = 0
                cal[Calendar.MILLISECOND] = 0

                return cal.timeInMillis
            }

        /**
         * A getter, so it is formatted on each access. Unlike the open and overdue queries, it has
         * no day-start value and does not depend on the time.
         */
        val sqlStatementToGetMyTrainingsByType: String
            get() = String.format(
                SQL_STATEMENT_TO_GET_MY_TRAINING_BY_TYPE,
                TABLE_NAME,
                "Employees",
                "EmployeePk",
                COLUMN_EMPLOYEE_ID,
                "Assignments",
                "Id",
                COLUMN_ASSIGNMENT_ID,
                "UserId",
                COLUMN_VALUATION,
                COLUMN_STATUS_TYPE_ID,
                "CanViewInMyTrainings"
            )

        /** Reads one outcome object; keys not handled here go to the base entity parser */
        @Throws(IOException::class)
        fun ParseFromJsonStream(reader: JsonReader): OutComesEntity {
            // Expects the reader to be inside the object already, after beginObject. It reads
            // names until hasNext is false and leaves endObject to the caller.
            val entity = OutComesEntity()
            while (reader.hasNext()) {
                val name = reader.nextName()
                // A JSON null is skipped, so the field keeps its default: null for most fields,
                // and 0L for the two ids initialised to 0L.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue()
                    continue
                }
                // Gson's nextLong and nextString convert between numbers and numeric strings, so
                // both "5" and 5 work for id fields. Values of other kinds throw.
                when (name){
                    COLUMN_EMPLOYEE_ID ->
                        entity.employeeId=reader.nextLong()
                    COLUMN_STATUS_TYPE_ID ->
                        entity.statusTypeId=reader.nextLong()
                    COLUMN_IS_APPROVED ->
                        entity.IsApproved=reader.nextBoolean()
                    COLUMN_TRAINING_TYPE_ID ->
                        entity.trainingTypeId=reader.nextLong()
                    COLUMN_MINUTES ->
                        entity.minutes=reader.nextLong()
                    COLUMN_ASSIGNMENT_ID ->
                        entity.assignmentId=reader.nextLong()
                    COLUMN_ACTUAL_END_TIME ->
                        entity.actualEndTime=reader.nextString()
                    COLUMN_PRIME_KEY ->
                        entity.primeKey=reader.nextLong()
                    COLUMN_LOCATION_ID ->
                        entity.locationId=reader.nextLong()
                    COLUMN_IS_ACTIVE ->
                        entity.IsActive=reader.nextBoolean()
                    COLUMN_COURSE_ID ->
                        entity.courseId=reader.nextLong()
                    COLUMN_ID ->
                        entity.id=reader.nextLong()
                    COLUMN_HOURS ->
                        entity.hours=reader.nextLong()
                    COLUMN_NOTES ->
                        entity.notes=reader.nextString()
                    COLUMN_SCORE ->
                        entity.score=reader.nextString()
                    COLUMN_TRAINED_CERTIFIED_ID ->
                        entity.trainedCertifiedTypeId=reader.nextLong()
                    COLUMN_ACTUAL_START_TIME ->
                        entity.actualStartTime=reader.nextString()
                    COLUMN_INSTRUCTOR_ID ->
                        entity.instructorId=reader.nextString()
                    // ActualDate arrives as an ISO 8601 string and is parsed to a UTC Date.
                    COLUMN_ACTUAL_DATE ->
                        entity.actualDate= BaseEntity.ISO8601StringToUTCDate(reader.nextString())
                    COLUMN_VALUATION ->
                        entity.valuation=reader.nextLong()
                    COLUMN_TRAINING_EFFECTIVENESS_ID ->
                        entity.trainingEffectivenessId=reader.nextLong()
                    COLUMN_CAN_EDIT_OUTCOME ->
                        entity.canEditOutcome=reader.nextBoolean()
                    else -> {
                    // Any other key, including the shared sync columns, goes to the base parser
                    // with the same entity. That parser must consume the value so the loop stays
                    // aligned on the next name.
                    BaseSyncEntity.ParseFromJsonStream(name, entity, reader)
                    }
                }
            }
            return entity
        }
    }
    /**
     * Builds the upload JSON by hand. Gson's addProperty writes JSON null for a null number or
     * boolean, so fields such as Valuation appear as null, while Score, Notes and InstructorId are
     * left out when null. Hours, Minutes, the start and end times, IsApproved and EmployeeCount
     * are not written.
     */
    class OutComesSerializer : JsonSerializer<OutComesEntity> {
        override fun serialize(
            src: OutComesEntity, typeOfSrc: Type,
            context: JsonSerializationContext
        ): JsonElement {
            val result = JsonObject()
            src.id
            result.addProperty(
                COLUMN_ID,
                src.id
            )
            if (src.score != null) {
                result.addProperty(
                    COLUMN_SCORE,
                    src.score
                )
            }
            result.addProperty(
                COLUMN_VALUATION,
                src.valuation
            )
            if (src.notes != null) {
                result.addProperty(
                    COLUMN_NOTES,
                    src.notes
                )
            }
            if (src.instructorId != null) {
                result.addProperty(
                    COLUMN_INSTRUCTOR_ID,
                    src.instructorId
                )
            }
            result.addProperty(
                COLUMN_TRAINING_TYPE_ID,
                src.trainingTypeId
            )
            result.addProperty(
                COLUMN_LOCATION_ID,
                src.locationId
            )
            result.addProperty(
                COLUMN_EMPLOYEE_ID,
                src.employeeId
            )
            result.addProperty(
                COLUMN_STATUS_TYPE_ID,
                src.statusTypeId
            )
            result.addProperty(
                COLUMN_ASSIGNMENT_ID,
                src.assignmentId
            )
            result.addProperty(
                COLUMN_PRIME_KEY,
                src.primeKey
            )
            // When actualDate is unset, the current time is sent, formatted in UTC with time, so
            // the output always has an ActualDate.
            val formattedDate: String =
                if (src.actualDate != null) {
                    src.dateToJSON(src.actualDate)
                } else {
                    val df: DateFormat = BaseEntity.getDateFormatWithTimeWithUTC()
                    df.format(Date())
                }
            result.addProperty(COLUMN_ACTUAL_DATE, formattedDate)
            result.addProperty(
                COLUMN_IS_ACTIVE,
                src.IsActive
            )
            result.addProperty(
                COLUMN_COURSE_ID,
                src.courseId
            )
            result.addProperty(
                COLUMN_CAN_EDIT_OUTCOME,
                src.canEditOutcome
            )
            // CreatedAt and UpdatedAt come from the base entity. Each is formatted as UTC with
            // time, or sent as JSON null when unset, while CreatedBy and UpdatedBy go out
            // unchanged.
            var createdAt: String? = null
            if (src.CreatedAt != null) {
                val df: DateFormat =
                    BaseEntity.getDateFormatWithTimeWithUTC()
                createdAt = df.format(src.CreatedAt)
            }
            result.addProperty("CreatedDate", createdAt)
            result.addProperty(
                "CreatedBy",
                src.CreatedBy
            )
            var updatedAt: String? = null
            if (src.UpdatedAt != null) {
                val df: DateFormat =
                    BaseEntity.getDateFormatWithTimeWithUTC()
                updatedAt = df.format(src.UpdatedAt)
            }
            result.addProperty("UpdatedDate", updatedAt)
            result.addProperty(
                "UpdatedBy",
                src.UpdatedBy
            )
            result.addProperty(
                COLUMN_TRAINING_EFFECTIVENESS_ID,
                src.trainingEffectivenessId
            )
            result.addProperty(
                COLUMN_TRAINED_CERTIFIED_ID,
                src.trainedCertifiedTypeId
            )
            // Attaches the device's current language code, or an empty string when the manager
            // returns null.
            result.addProperty(
                    COLUMN_LANGUAGE_CODE, LanguageManager.getInstance().getCurrentCode() ?: ""
            )
            return result
        }
    }

    /**
     * Bundles an outcome with its certificate settings (certificateSettings) and certificate
     * recipients (certificateRecipients) for one upload.
     */
    class OutComeWithCertSettingsCertRecipients(val entity: OutComesEntity, val certificateSettings: ArrayList<CertificateSettingsEntity>, val certificateRecipients: ArrayList<CertificateRecipientsEntity>)

    /**
     * Merges an outcome and its certificate lists into one object: the outcome's fields at the top
     * level plus two arrays.
     */
    class OutComeWithCertSettingsCertRecipientsSerializer : JsonSerializer<OutComeWithCertSettingsCertRecipients> {
        override fun serialize(
            src: OutComeWithCertSettingsCertRecipients, typeOfSrc: Type,
            context: JsonSerializationContext
        ): JsonElement {
            // Goes through the context, so the serializer registered for OutComesEntity builds the
            // base object. The cast below needs that result to be a JSON object, which
            // OutComesSerializer always returns.
            val result = context.serialize(src.entity)
            val certificateSettingsArray = JsonArray()
            val certificateRecipientsArray = JsonArray()
            // Empty lists give empty arrays, so both keys are always present.
            for (setting in src.certificateSettings) {
                certificateSettingsArray.add(context.serialize(setting))
            }
            for (recipient in src.certificateRecipients) {
                certificateRecipientsArray.add(context.serialize(recipient))
            }
            val resultObject = result as JsonObject
            // These keys are added after the outcome is serialized, so they replace any keys of
            // the same name in the outcome's output.
            resultObject.add("CertificateSettings", certificateSettingsArray)
            resultObject.add("CertificateRecipients", certificateRecipientsArray)
            return resultObject
        }
    }
}
