/*
 * Adds optional training-outcome criteria to DateRangeFilter. Text counts as unset when null or
 * empty, valuation when null, and the three dates when null or 0. isAllPeriod is true only if the
 * base filter and every criterion here are unset, and buildWhereClause joins the set criteria with
 * and in a fixed order. Text values pass through BaseEntity.sqlEscapeString and numbers are
 * inserted as digits. The A. and B. prefixes need the surrounding query to define those table
 * aliases.
 */
package app.lms.outcome;

import app.core.DateRangeFilter;

import com.quarivo.mobilepro.data.base.BaseEntity;

/**
 * Filter for training outcomes; builds an SQL where clause from the criteria that are set.
 */
public final class TrainingFilter extends DateRangeFilter {

    private String name;
    private String courseTitle;
    /**
     * Null means no valuation criterion; any other value, 0 included, is matched exactly.
     */
    private Long valuation;
    private String score;
    private Long scheduledTrainingDate;
    private Long scheduledTrainingEndDate;
    private Long graceExpireDate;

    public TrainingFilter() {
        this.name = "";
        this.courseTitle = "";

        this.score = "";
        this.valuation = null;
        // A date of 0 counts as not set
        this.scheduledTrainingDate = 0L;
        this.scheduledTrainingEndDate = 0L;
        this.graceExpireDate = 0L;
    }

    // True only when the base filter is unrestricted and none of this filter's criteria are set.
    @Override
    public boolean isAllPeriod() {
        // Checks the base period first and stops as soon as any criterion turns out to be set.
        boolean p = super.isAllPeriod();

        if (!p)
            return false;

        // Comparing with empty text while ignoring case is just an emptiness test, so
        // whitespace-only text such as a single space counts as set.
        if (this.name != null && !kotlin.text.StringsKt.equals(this.name, "", true))
            return false;

        if (this.courseTitle != null && !kotlin.text.StringsKt.equals(this.courseTitle, "", true))
            return false;

        if (this.score != null && !kotlin.text.StringsKt.equals(this.score, "", true))
            return false;

        if (this.valuation != null)
            return false;

        if (this.scheduledTrainingDate != null && (this.scheduledTrainingDate != null && this.scheduledTrainingDate != 0L))
            return false;

        if (this.scheduledTrainingEndDate != null && (this.scheduledTrainingEndDate != null && this.scheduledTrainingEndDate != 0L))
            return false;

        return graceExpireDate == null || (this.graceExpireDate == null || this.graceExpireDate == 0L);
    }

    public String buildWhereClause() {

        // Stays empty when nothing is set, in which case the result is an empty string rather than
        // a condition.
        StringBuilder whereClause = new StringBuilder();

        if (this.name != null && !kotlin.text.StringsKt.equals(this.name, "", true)) {
            // The name is trimmed and written back to the field before escaping. %% in the pattern
            // prints a literal %, so the value is matched as a substring anywhere in Name.
            String p = String.format(" %s like '%%%s%%'", "Name", BaseEntity.sqlEscapeString(this.name = (kotlin.text.StringsKt.trim(this.name).toString())));
            if (whereClause.length() > 0)
                whereClause.append(" and");
            whereClause.append(p);
        }

        // Keeps outcomes whose course title contains the text. As with the name, the title is
        // trimmed and saved back.
        if (this.courseTitle != null && !kotlin.text.StringsKt.equals(this.courseTitle, "", true)) {

            //Exp: A.CourseId in ( Select Id from MyTrainingCoursesEntity WHERE Title like'%%%s%%' )
            String p = String.format(" A.%s in ( Select %s from %s WHERE %s like'%%%s%%' ) ", "CourseId", "Id", "MyTrainingCoursesEntity", "Title", BaseEntity.sqlEscapeString(this.courseTitle = (kotlin.text.StringsKt.trim(this.courseTitle).toString())));
            if (whereClause.length() > 0)
                whereClause.append(" and");
            whereClause.append(p);
        }

        if (this.score != null && !kotlin.text.StringsKt.equals(this.score, "", true)) {
            // Score is escaped but, unlike name and title, not trimmed.
            String p = String.format(" %s like '%%%s%%'", "Score", BaseEntity.sqlEscapeString(this.score));
            if (whereClause.length() > 0)
                whereClause.append(" and");
            whereClause.append(p);
        }

        if (this.valuation != null) {
            // Inserted as a plain number; for example, valuation 3 gives A.Valuation = 3.
            String p = String.format(" A.%s = %s ", "Valuation", this.valuation);
            if (whereClause.length() > 0)
                whereClause.append(" and");
            whereClause.append(p);
        }

        if (this.scheduledTrainingDate != null && (this.scheduledTrainingDate != null && this.scheduledTrainingDate != 0L)) {
            // Dates must match exactly rather than fall within a range; for example, 5 gives
            // B.ScheduledTrainingDate = 5.
            String p = String.format(" B.%s = %s ", "ScheduledTrainingDate", this.scheduledTrainingDate);
            if (whereClause.length() > 0)
                whereClause.append(" and");
            whereClause.append(p);
        }

        if (this.scheduledTrainingEndDate != null && (this.scheduledTrainingEndDate != null && this.scheduledTrainingEndDate != 0L)) {
            String p = String.format(" B.%s = %s ", "ScheduledTrainingEndDate", this.scheduledTrainingEndDate);
            if (whereClause.length() > 0)
                whereClause.append(" and");
            whereClause.append(p);
        }

        if (this.graceExpireDate != null && (this.graceExpireDate != null && this.graceExpireDate != 0L)) {
            String p = String.format(" B.%s = %s ", "GraceExpireDate", this.graceExpireDate);
            if (whereClause.length() > 0)
                whereClause.append(" and");
            whereClause.append(p);
        }

        // Example: name Ann with valuation 3 gives Name like '%...%' and A.Valuation = 3. Each
        // part starts with a space, so the joining and always has a space on both sides.
        return whereClause.toString();
    }

    public Long getValuation() {
        return valuation;
    }

    public String getScore() {
        return score;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public String getName() {
        return name;
    }

    public Long getGraceExpireDate() {
        return graceExpireDate;
    }

    /**
     * Passing null or 0 removes the grace expiry criterion.
     */
    public void setGraceExpireDate(Long graceExpireDate) {
        this.graceExpireDate = graceExpireDate;
    }

    public Long getScheduledTrainingEndDate() {
        return scheduledTrainingEndDate;
    }

    public void setScheduledTrainingEndDate(Long scheduledTrainingEndDate) {
        this.scheduledTrainingEndDate = scheduledTrainingEndDate;
    }

    public Long getScheduledTrainingDate() {
        return scheduledTrainingDate;
    }

    public void setScheduledTrainingDate(Long scheduledTrainingDate) {
        this.scheduledTrainingDate = scheduledTrainingDate;
    }

    public void setValuation(Long valuation) {
        this.valuation = valuation;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setName(String v) {
        this.name = v;
    }

    public void setCourseTitle(String v) {
        this.courseTitle = v;
    }
}
