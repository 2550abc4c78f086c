/*
 * Holds optional audit program criteria and turns them into a SQL condition fragment, or reports
 * whether none of them narrows the result. Callers set fields through the setters, then call
 * buildFilterQuery for a string of clauses joined by " and" with no leading WHERE, or call
 * isAllPeriod to check whether nothing narrows the result. For most numeric ids, null and 0 both
 * mean unset, and an empty entity id means unset; isSingleRecord is handled differently by the
 * query. The date range and preset code come from DateRangeFilter.
 */
package app.audit;

import android.text.TextUtils;

import app.core.DateRangeFilter;

/**
 * label is stored and returned, but neither isAllPeriod nor buildFilterQuery reads it.
 */
public class AuditProgramFilter extends DateRangeFilter {
	private Long programTypeId;
	private Long programStatusId;
	private String label;
	private Long auditTypeId;
	private Long subTypeId;
	private Long subTypeDataIdA;
	private Long subTypeDataIdB;
	private Long subTypeDataIdC;
	private Long subTypeDataIdD;
	private String entityId;
	private Long createdBy;
	private Long leadAuditorId;
	private Long responsiblePersonId;
	private Long isSingleRecord;
	
	/**
	 * Starts the ids it assigns at 0 and the strings at empty. Fields it does not assign stay
	 * null, which every check below treats the same as 0.
	 */
	public AuditProgramFilter() {
		programTypeId = 0L;
		programStatusId = 0L;
		label = "";
		auditTypeId = 0L;
		subTypeId = 0L;
		subTypeId = 0L;
		subTypeDataIdB = 0L;
		subTypeDataIdC = 0L;
		entityId = "";
		createdBy = 0L;
		leadAuditorId = 0L;
		responsiblePersonId = 0L;
		isSingleRecord = 0L;
	}

	public void setSubTypeDataIdB(Long subTypeDataIdB) {
		this.subTypeDataIdB = subTypeDataIdB;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public void setSubTypeId(Long subTypeId) {
		this.subTypeId = subTypeId;
	}

	public void setAuditTypeId(Long auditTypeId) {
		this.auditTypeId = auditTypeId;
	}

	public void setCreatedBy(Long createdBy) {
		this.createdBy = createdBy;
	}

	public void setIsSingleRecord(Long isSingleRecord) {
		this.isSingleRecord = isSingleRecord;
	}

	public void setLeadAuditorId(Long leadAuditorId) {
		this.leadAuditorId = leadAuditorId;
	}

	public void setProgramStatusId(Long programStatusId) {
		this.programStatusId = programStatusId;
	}

	public void setProgramTypeId(Long programTypeId) {
		this.programTypeId = programTypeId;
	}

	public void setResponsiblePersonId(Long responsiblePersonId) {
		this.responsiblePersonId = responsiblePersonId;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * True only when the parent reports no date restriction, every id is null or 0, and entityId
	 * is empty. Any one set criterion makes it false. A whitespace-only entityId counts as set
	 * here, but buildFilterQuery skips it.
	 */
	@Override
    public boolean isAllPeriod() {
        return super.isAllPeriod() &&
				(programTypeId == null || programTypeId == 0L) &&
                (programStatusId == null || programStatusId == 0L) &&
                (auditTypeId == null || auditTypeId == 0L) &&
				(subTypeId == null || subTypeId == 0L) &&
				(subTypeDataIdB == null || subTypeDataIdB == 0L) &&
				(subTypeDataIdC == null || subTypeDataIdC == 0L) &&
				(subTypeDataIdA == null || subTypeDataIdA == 0L) &&
				(subTypeDataIdD == null || subTypeDataIdD == 0L) &&
				TextUtils.isEmpty(entityId) &&
				(createdBy == null || createdBy == 0L) &&
				(leadAuditorId == null || leadAuditorId == 0L) &&
				(responsiblePersonId == null || responsiblePersonId == 0L) &&
				(isSingleRecord == null || isSingleRecord == 0L);
    }

	public Long getSubTypeDataIdA() {
		return subTypeDataIdA;
	}

	public Long getSubTypeDataIdD() {
		return subTypeDataIdD;
	}

	public Long getSubTypeDataIdB() {
		return subTypeDataIdB;
	}

	public String getEntityId() {
		return entityId;
	}

	public Long getSubTypeId() {
		return subTypeId;
	}

	public Long getAuditTypeId() {
		return auditTypeId;
	}

	public Long getSubTypeDataIdC() {
		return subTypeDataIdC;
	}

	public Long getCreatedBy() {
		return createdBy;
	}

	/**
	 * Appends one clause per set criterion in a fixed order, putting " and" before a clause only
	 * when the builder already holds text, so the first clause has no connector. Numbers go
	 * straight into the text through %s. Example: auditTypeId 5, createdBy 7, isSingleRecord 0,
	 * the rest unset and the preset code equal to "1000" gives " AuditTypeId = 5 and CreatedBy = 7
	 * and IsSingleRecord = 0 ". If nothing applies, the result is "".
	 */
	public String buildFilterQuery() {
		StringBuilder filter = new StringBuilder();

		if (auditTypeId != null && auditTypeId != 0L) {
			String whereClause = String.format(" %s = %s", "AuditTypeId", auditTypeId);
			if (filter.length() != 0) {
				filter.append(" and");
			}
			filter.append(whereClause);
		}

		if (createdBy != null && createdBy != 0L) {
			String whereClause = String.format(" %s = %s", "CreatedBy", createdBy);
			if (filter.length() != 0) {
				filter.append(" and");
			}
			filter.append(whereClause);
		}

		if (leadAuditorId != null && leadAuditorId != 0L) {
			if (filter.length() != 0) {
				filter.append(" and");
			}

			filter.append(" EntityId in");
			filter.append(" (");

			// For id 7 this yields " EntityId in (SELECT ProgramEntityId FROM auditleadauditors
			// WHERE Id ==  (7))". The responsible person block below builds the same shape against
			// auditResponsiblePersons.
			filter.append("SELECT ProgramEntityId FROM auditleadauditors WHERE Id == ");
			filter.append(" (");
			filter.append(leadAuditorId);
			filter.append(")");
			filter.append(")");
		}

		if(responsiblePersonId != null && responsiblePersonId != 0L) {
			if (filter.length() != 0) {
				filter.append(" and");
			}

			filter.append(" EntityId in");
			filter.append(" (");

			filter.append("SELECT ProgramEntityId FROM auditResponsiblePersons WHERE Id == ");
			filter.append(" (");
			filter.append(responsiblePersonId);
			filter.append(")");
			filter.append(")");
		}

		if (subTypeId != null && subTypeId != 0L) {
			String whereClause = String.format(" %s = %s", "SubTypeId", subTypeId);
			if (filter.length() != 0) {
				filter.append(" and");
			}
			filter.append(whereClause);
		}

		// Each of the four sub type data ids adds its own IN subquery joined with " and". With
		// several set, a program must match every one of them, not just any one.
		if (subTypeDataIdB != null && subTypeDataIdB != 0L) {
			String whereClause = String.format(" EntityId IN (select AuditProgramEntityId from auditsubTypeDatas where SubTypeDataId = %s)",
					subTypeDataIdB);
			if (filter.length() != 0) {
				filter.append(" and");
			}
			filter.append(whereClause);
		}

		if (subTypeDataIdA != null && subTypeDataIdA != 0L) {
			String whereClause = String.format(" EntityId IN (select AuditProgramEntityId from auditsubTypeDatas where SubTypeDataId = %s)",
					subTypeDataIdA);
			if (filter.length() != 0) {
				filter.append(" and");
			}
			filter.append(whereClause);
		}

		if (subTypeDataIdD != null && subTypeDataIdD != 0L) {
			String whereClause = String.format(" EntityId IN (select AuditProgramEntityId from auditsubTypeDatas where SubTypeDataId = %s)",
					subTypeDataIdD);
			if (filter.length() != 0) {
				filter.append(" and");
			}
			filter.append(whereClause);
		}

		if (subTypeDataIdC != null && subTypeDataIdC != 0L) {
			String whereClause = String.format(" EntityId IN (select AuditProgramEntityId from auditsubTypeDatas where SubTypeDataId = %s)",
					subTypeDataIdC);
			if (filter.length() != 0) {
				filter.append(" and");
			}
			filter.append(whereClause);
		}

		// The emptiness test strips spaces first, so "  " adds no clause, but a non-blank value is
		// used unchanged, spaces included. Example: a'b is emitted as 'a''b'.
		if (entityId != null && !"".equals(entityId.replace(" ", ""))) {
			// quotes are doubled so the value stays inside the SQL string literal
			String whereClause = String.format(" %s = '%s'", "EntityId", entityId.replace("'", "''"));
			if (filter.length() != 0) {
				filter.append(" and");
			}
			filter.append(whereClause);
		}

		if (programTypeId != null && programTypeId != 0L) {
			String whereClause = String.format(" %s = %s", "ProgramTypeId", programTypeId);
			if (filter.length() != 0) {
				filter.append(" and");
			}
			filter.append(whereClause);
		}

		if (programStatusId != null && programStatusId != 0L) {
			String whereClause = String.format(" %s = %s", "ProgramStatusId", programStatusId);
			if (filter.length() != 0) {
				filter.append(" and");
			}
			filter.append(whereClause);
		}

		// Only null is checked here, so the constructor's 0 emits " IsSingleRecord = 0" on a fresh
		// filter.
		if (isSingleRecord != null) {
			String whereClause = String.format(" %s = %s", "IsSingleRecord", isSingleRecord);
			if (filter.length() != 0) {
				filter.append(" and");
			}
			filter.append(whereClause);
		}

		// Date clauses are added only when the preset code differs from "1000". Both bounds test
		// ProgramStartDate, the start with >= and the end with <=, through inherited helpers.
		// getPresetCode must not return null, since equals is called on its result.
		if (!getPresetCode().equals("1000")) {
			if (getStartDate() != null) {
				String startDateClause = toSqlGreaterOrEqual(getStartDate(), "ProgramStartDate");
				if (filter.length() != 0) {
					filter.append(" and");
				}
				filter.append(startDateClause);
			}
			if (getEndDate() != null) {
				String endDateClause = toSqlLessOrEqual(getEndDate(), "ProgramStartDate");
				if (filter.length() != 0) {
					filter.append(" and");
				}
				filter.append(endDateClause);
			}
		}

		// A single trailing space is added only to non-empty output, so an empty filter stays
		// exactly "".
		if (filter.length() != 0) {
			filter.append(" ");
		}

		return filter.toString();
	}

	public Long getLeadAuditorId() {
		return leadAuditorId;
	}

	public Long getProgramStatusId() {
		return programStatusId;
	}

	public Long getProgramTypeId() {
		return programTypeId;
	}

	public Long getResponsiblePersonId() {
		return responsiblePersonId;
	}

	public String getLabel() {
		return label;
	}

	public void setSubTypeDataIdA(Long subTypeDataIdA) {
		this.subTypeDataIdA = subTypeDataIdA;
	}

	public void setSubTypeDataIdD(Long subTypeDataIdD) {
		this.subTypeDataIdD = subTypeDataIdD;
	}

	public void setSubTypeDataIdC(Long subTypeDataIdC) {
		this.subTypeDataIdC = subTypeDataIdC;
	}
}
