package app.wellness2;

import android.text.TextUtils;

import app.core.DateRangeFilter;

import java.util.ArrayList;
import java.util.Date;

/**
 * Criteria of the wellness check list (WellnessFilterFragment). getWhereClause gives the
 * conditions on the wellnesscheck table, each with a leading space and joined with " and", or ""
 * when nothing is set. Date filter "1100" is the custom range of dateFrom/dateTo; any other code
 * is a DateRangeFilter preset ("1000" = all dates).
 */
public class WellnessFilter {
    public static final String CUSTOM_RANGE = "1100";
    public static final String ALL_DATES = "1000";

    private String dateFilter;
    private Date dateFrom;
    private Date dateTo;
    private String employee;
    private String supervisor;
    private String employeePresent;
    private Long healthConcern;
    private Long healthCareStatus;
    private String safetyConcern;

    public WellnessFilter() {
        dateFilter = ALL_DATES;
    }

    public String getDateFilter() {
        return dateFilter;
    }

    public void setDateFilter(String dateFilter) {
        this.dateFilter = dateFilter;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = dateTo;
    }

    public String getEmployee() {
        return employee;
    }

    public void setEmployee(String employee) {
        this.employee = employee;
    }

    public String getSupervisor() {
        return supervisor;
    }

    public void setSupervisor(String supervisor) {
        this.supervisor = supervisor;
    }

    public String getEmployeePresent() {
        return employeePresent;
    }

    public void setEmployeePresent(String employeePresent) {
        this.employeePresent = employeePresent;
    }

    public Long getHealthConcern() {
        return healthConcern;
    }

    public void setHealthConcern(Long healthConcern) {
        this.healthConcern = healthConcern;
    }

    public Long getHealthCareStatus() {
        return healthCareStatus;
    }

    public void setHealthCareStatus(Long healthCareStatus) {
        this.healthCareStatus = healthCareStatus;
    }

    public String getSafetyConcern() {
        return safetyConcern;
    }

    public void setSafetyConcern(String safetyConcern) {
        this.safetyConcern = safetyConcern;
    }

    /**
     * True when no criterion is set and the date filter covers all dates.
     */
    public boolean isDefault() {
        return (dateFilter == null || ALL_DATES.equals(dateFilter))
                && TextUtils.isEmpty(employee)
                && TextUtils.isEmpty(supervisor)
                && TextUtils.isEmpty(employeePresent)
                && healthConcern == null
                && healthCareStatus == null
                && TextUtils.isEmpty(safetyConcern);
    }

    // Quotes each comma-separated value as an SQL string literal, doubling embedded quotes
    private static String joinQuoted(String values) {
        ArrayList<String> escaped = new ArrayList<>();
        for (String value : values.split(",")) {
            escaped.add(value.trim().replace("'", "''"));
        }
        return "'" + TextUtils.join("','", escaped) + "'";
    }

    private static void append(StringBuilder where, String condition) {
        if (where.length() != 0) {
            where.append(" and");
        }
        where.append(condition);
    }

    // "YES"/"NO" control values against the INTEGER boolean columns
    private static String yesNoToSql(String value) {
        return "YES".equalsIgnoreCase(value) || "Y".equalsIgnoreCase(value) || "1".equals(value) ? "1" : "0";
    }

    public String getWhereClause() {
        StringBuilder where = new StringBuilder();
        DateRangeFilter range = new DateRangeFilter();

        if (!TextUtils.isEmpty(employee)) {
            append(where, String.format(" %s in (%s)", "EmployeeId", joinQuoted(employee)));
        }
        if (!TextUtils.isEmpty(supervisor)) {
            append(where, String.format(" %s in (%s)", "SupervisorId", joinQuoted(supervisor)));
        }
        if (!TextUtils.isEmpty(employeePresent)) {
            append(where, String.format(" %s = %s", "EmployeePresent", yesNoToSql(employeePresent)));
        }
        if (healthConcern != null) {
            append(where, String.format(" %s = %s", "HealthConcernId", healthConcern));
        }
        if (healthCareStatus != null) {
            append(where, String.format(" %s = %s", "HealthCareStatusId", healthCareStatus));
        }
        if (!TextUtils.isEmpty(safetyConcern)) {
            append(where, String.format(" %s = %s", "SafetyConcern", yesNoToSql(safetyConcern)));
        }

        Date from = null;
        Date to = null;
        if (CUSTOM_RANGE.equals(dateFilter)) {
            from = dateFrom == null ? null : DateRangeFilter.DateRanges.startOfDay(dateFrom);
            to = dateTo == null ? null : DateRangeFilter.DateRanges.endOfDay(dateTo);
        } else if (dateFilter != null && !ALL_DATES.equals(dateFilter)) {
            range.setPresetCode(dateFilter);
            from = range.getStartDate();
            to = range.getEndDate();
        }
        if (from != null) {
            append(where, range.toSqlGreaterOrEqual(from, "AssessmentDate"));
        }
        if (to != null) {
            append(where, range.toSqlLessOrEqual(to, "AssessmentDate"));
        }

        if (where.length() != 0) where.append(" ");
        return where.toString();
    }
}
