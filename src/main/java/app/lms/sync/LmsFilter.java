/*
 * Holds the criteria of the instructor sessions filter and turns them into an SQL condition.
 * whereClause checks each criterion in a fixed order, skips those not set and joins the rest
 * through append; isDefault reuses that result, so a criterion counts only if it adds a condition.
 * Strings count as set when not blank, the three dates when neither null nor 0, outcomeProgressId
 * whenever it is not null.
 */
package app.lms.sync;

import com.quarivo.mobilepro.data.base.BaseEntity;

/**
 * Filter of the instructor sessions list (LmsFilterFragment). whereClause builds the conditions for
 * the outcomes list, whose query aliases OutComes as A and Assignments as B; each condition starts
 * with a space and they are joined with " and". Dates are start-of-day milliseconds, 0 or null
 * meaning not set.
 */
public final class LmsFilter {
    /**
     * One day, 86,400,000 ms, added to a start-of-day value so the whole of that day is covered.
     */
    private static final long DAY_MILLIS = 24L * 60L * 60L * 1000L;

    private String sessionName = "";
    /**
     * courseName, employeeName and instructorName are not read by whereClause; the conditions come
     * from courseNameFilter, employeeNameFilter and instructorId.
     */
    private String courseName = "";
    private String courseNameFilter = "";
    private String employeeName = "";
    private String employeeNameFilter = "";
    private String instructorName = "";
    private String instructorId = "";
    private Long trainingStartDate = 0L;
    private Long trainingEndDate = 0L;
    private Long trainingDueDate = 0L;
    /**
     * Unlike the dates, only null means unset here, so a value of 0 still filters on Valuation =
     * 0.
     */
    private Long outcomeProgressId;
    private String scoreId = "";

    /**
     * Blank or whitespace-only text counts as unset, so "  " adds no condition.
     */
    private static boolean isSet(String value) {
        return value != null && !value.trim().isEmpty();
    }

    private static boolean isSet(Long value) {
        return value != null && value != 0L;
    }

    // True when no criterion is set, so the list is unfiltered.
    public boolean isDefault() {
        // Builds the full clause on each call rather than keeping a flag.
        return whereClause().isEmpty();
    }

    public String whereClause() {
        StringBuilder whereClause = new StringBuilder();
        if (isSet(sessionName)) {
            append(whereClause, String.format(" B.%s like '%%%s%%'", "Name", BaseEntity.sqlEscapeString(sessionName.trim())));
        }
        if (isSet(courseNameFilter)) {
            append(whereClause, String.format(" A.%s in ( Select %s from %s WHERE %s like '%%%s%%' )", "CourseId", "Id", "Courses", "Title",
                    BaseEntity.sqlEscapeString(courseNameFilter.trim())));
        }
        if (isSet(employeeNameFilter)) {
            append(whereClause, String.format(" A.%s in ( Select %s from %s WHERE %s like '%%%s%%' )", "EmployeeId", "EmployeePk", "Employees", "FullName",
                    BaseEntity.sqlEscapeString(employeeNameFilter.trim())));
        }
        // Commas are added at both ends and spaces removed so an id matches only a whole entry:
        // InstructorId "12, 7" becomes ",12,7,", which matches ",7," for id 7 but not ",1," for id
        // 1.
        if (isSet(instructorId)) {
            // InstructorId holds a comma separated list of instructor ids
            append(whereClause, String.format(" (',' || replace(A.%s, ' ', '') || ',') like '%%,%s,%%'", "InstructorId",
                    BaseEntity.sqlEscapeString(instructorId.trim())));
        }
        if (isSet(trainingStartDate)) {
            // The start date is inclusive: rows scheduled at or after that start of day.
            append(whereClause, String.format(" B.%s >= %s", "ScheduledTrainingDate", trainingStartDate));
        }
        if (isSet(trainingEndDate)) {
            // The end day is included by comparing with the next day's start: an end of D gives
            // ScheduledTrainingDate < D + 86,400,000.
            append(whereClause, String.format(" B.%s < %s", "ScheduledTrainingDate", trainingEndDate + DAY_MILLIS));
        }
        if (isSet(trainingDueDate)) {
            // The due date matches one whole day, from its start up to but not including the next
            // day's start.
            append(whereClause, String.format(" B.%s >= %s and B.%s < %s", "GraceExpireDate", trainingDueDate, "GraceExpireDate",
                    trainingDueDate + DAY_MILLIS));
        }
        if (outcomeProgressId != null) {
            append(whereClause, String.format(" A.%s = %s", "Valuation", outcomeProgressId));
        }
        if (isSet(scoreId)) {
            // Score is compared as quoted text, while Valuation above is compared as a number.
            append(whereClause, String.format(" A.%s = '%s'", "Score", BaseEntity.sqlEscapeString(scoreId.trim())));
        }
        return whereClause.toString();
    }

    /**
     * Only the first condition goes in without " and"; since each condition starts with a space, a
     * name and a score give " B.Name like '%x%' and A.Score = '3'".
     */
    private static void append(StringBuilder whereClause, String condition) {
        if (whereClause.length() > 0) {
            whereClause.append(" and");
        }
        whereClause.append(condition);
    }

    public String getSessionName() {
        return sessionName;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCourseNameFilter() {
        return courseNameFilter;
    }

    public void setCourseNameFilter(String courseNameFilter) {
        this.courseNameFilter = courseNameFilter;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public String getEmployeeNameFilter() {
        return employeeNameFilter;
    }

    public void setEmployeeNameFilter(String employeeNameFilter) {
        this.employeeNameFilter = employeeNameFilter;
    }

    public String getInstructorName() {
        return instructorName;
    }

    public void setInstructorName(String instructorName) {
        this.instructorName = instructorName;
    }

    public String getInstructorId() {
        return instructorId;
    }

    public void setInstructorId(String instructorId) {
        this.instructorId = instructorId;
    }

    public Long getTrainingStartDate() {
        return trainingStartDate;
    }

    public void setTrainingStartDate(Long trainingStartDate) {
        this.trainingStartDate = trainingStartDate;
    }

    public Long getTrainingEndDate() {
        return trainingEndDate;
    }

    public void setTrainingEndDate(Long trainingEndDate) {
        this.trainingEndDate = trainingEndDate;
    }

    public Long getTrainingDueDate() {
        return trainingDueDate;
    }

    public void setTrainingDueDate(Long trainingDueDate) {
        this.trainingDueDate = trainingDueDate;
    }

    public Long getOutcomeProgressId() {
        return outcomeProgressId;
    }

    public void setOutcomeProgressId(Long outcomeProgressId) {
        this.outcomeProgressId = outcomeProgressId;
    }

    public String getScoreId() {
        return scoreId;
    }

    public void setScoreId(String scoreId) {
        this.scoreId = scoreId;
    }
}
