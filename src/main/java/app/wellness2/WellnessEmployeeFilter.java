package app.wellness2;

/**
 * Criteria of the wellness employee lookup (wellnessemployee table): the employees of a
 * supervisor. getWhereClause gives conditions with a leading space, or "" when nothing is set.
 */
public class WellnessEmployeeFilter {
    private Long supervisorId;
    private Long userId;

    public Long getSupervisorId() {
        return supervisorId;
    }

    public void setSupervisorId(Long supervisorId) {
        this.supervisorId = supervisorId;
    }

    public Long getUserId() {
        return userId;
    }

    /**
     * The user whose employees are counted; the user is their supervisor.
     */
    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public boolean isEmpty() {
        return supervisorId == null && userId == null;
    }

    public String getWhereClause() {
        StringBuilder where = new StringBuilder();
        if (supervisorId != null) {
            where.append(String.format(" %s = %s", "SupervisorUserId", supervisorId));
        }
        if (userId != null) {
            if (where.length() != 0) where.append(" and");
            where.append(String.format(" %s = %s", "SupervisorUserId", userId));
        }
        if (where.length() != 0) where.append(" ");
        return where.toString();
    }
}
