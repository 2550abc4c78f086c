package app.audit;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import callbacks.DataCallback;

import com.quarivo.mobilepro.data.audits.AuditAcknowledgeDetailsEntity;
import com.quarivo.mobilepro.data.audits.AuditActionItemOwnersEntity;
import com.quarivo.mobilepro.data.audits.AuditAdditionalEmployees;
import com.quarivo.mobilepro.data.audits.AuditAnswerEntity;
import com.quarivo.mobilepro.data.audits.AuditAnswersLookupEntity;
import com.quarivo.mobilepro.data.audits.AuditAreaEntity;
import com.quarivo.mobilepro.data.audits.AuditCategoryEntity;
import com.quarivo.mobilepro.data.audits.AuditContractors;
import com.quarivo.mobilepro.data.audits.AuditDepartmentEntity;
import com.quarivo.mobilepro.data.audits.AuditDepartmentalEntity;
import com.quarivo.mobilepro.data.audits.AuditFindingClosedByEntity;
import com.quarivo.mobilepro.data.audits.AuditFindingEHSSRootCauseEntity;
import com.quarivo.mobilepro.data.audits.AuditFindingEntity;
import com.quarivo.mobilepro.data.audits.AuditFindingTemplateEntity;
import com.quarivo.mobilepro.data.audits.AuditFindingTypeEntity;
import com.quarivo.mobilepro.data.audits.AuditLeadAuditorsEntity;
import com.quarivo.mobilepro.data.audits.AuditLinkedActionItems;
import com.quarivo.mobilepro.data.audits.AuditLookupEntity;
import com.quarivo.mobilepro.data.audits.AuditParentEHSSRootCauseEntity;
import com.quarivo.mobilepro.data.audits.AuditProgramEntity;
import com.quarivo.mobilepro.data.audits.AuditProtocolLookupEntity;
import com.quarivo.mobilepro.data.audits.AuditQuestionEntity;
import com.quarivo.mobilepro.data.audits.AuditQuestionGuideNoteEntity;
import com.quarivo.mobilepro.data.audits.AuditQuestionLookupEntity;
import com.quarivo.mobilepro.data.audits.AuditResponsiblePersonsEntity;
import com.quarivo.mobilepro.data.audits.AuditSectionEntity;
import com.quarivo.mobilepro.data.audits.AuditSectionLookupEntity;
import com.quarivo.mobilepro.data.audits.AuditSubEHSSRootCauseEntity;
import com.quarivo.mobilepro.data.audits.AuditSubTypeEntity;
import com.quarivo.mobilepro.data.audits.AuditTeamMemberEntity;
import com.quarivo.mobilepro.data.audits.ProtocolLookUpEntityForSearch;
import com.quarivo.mobilepro.data.audits.SubTypeDataEntity;
import com.quarivo.mobilepro.data.common.AttachmentEntity;
import com.quarivo.mobilepro.data.common.AuditStatusLookupsEntity;
import com.quarivo.mobilepro.data.common.CannedAttachmentsEntity;
import com.quarivo.mobilepro.data.common.UserByPermissionEntity;
import com.quarivo.mobilepro.data.common.UserEntity;
import com.quarivo.mobilepro.data.iims.CommonLayoutEntity;
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper;
import app.core.SecureSettings;
import app.core.DatabaseManager;
import app.core.ModuleSyncManager;
import app.core.SecurityProvider;
import app.core.AttachmentProvider;
import app.util.AppUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class AuditManager extends BbsSyncHelper {


	public static final Long DEFAULT_COUNT = 30L;




	private Context context = null;

	private static AuditManager instance = new AuditManager();

	private Date lastProgramSync;
	private Date lastSyncDate;

	private int count = 0;

	private int downloadState = 0;

	private int cannedLookupsRunning = 0;

	public Boolean enabled = false, disabled = false;

	public ArrayList linkedFindings = new ArrayList();

	public Boolean isSyncing;

	private DataCallback callback;



	private void markAttachmentsSaved(ArrayList lst) {
		for (Object obj : lst) {
			AttachmentEntity att = (AttachmentEntity) obj;

			// Entries that are null or have no EntityId are left unmarked. Every element must be
			// an AttachmentEntity, or the cast throws.
			if(att != null && att.EntityId != null)
			{
				AttachmentProvider.getInstance().markAsSaved(att.EntityId);
				att.tempSaved = true;
			}


		}
	}

	/**
	 * Marks which questions in the list should be shown, changing the entries in place and
	 * returning the same list. Every pair of questions is compared, so the cost grows with the
	 * square of the list size. A failure comparing one pair is logged, and the remaining pairs are
	 * still checked.
	 */
	private ArrayList markDependentQuestions(AuditSectionEntity s, ArrayList list) {


		for (Object obj : list) {
			AuditQuestionEntity q = (AuditQuestionEntity) obj;
			for (Object obj0 : list) {
				AuditQuestionEntity x = (AuditQuestionEntity) obj0;
				try {
					// A non-dependent question is loaded whenever some entry in the list has the
					// same QuestionId, which includes the question itself.
					if (x.IsDependent == 0) {
						if (x.QuestionId.equals(q.QuestionId))
							x.IsQuestionLoad = true;
						continue;
					}




					// A dependent question is loaded only when all of these hold for some question
					// q. q must be its parent (q.Id equals ParentQuestionId) and in the same
					// section. q must be answered, with a nonzero AnswerId equal to the child's
					// ParentAnswerId. The section's SubTypeDataId must also match the child's.
					// Loading spreads only from a parent that is already loaded when the outer
					// loop reaches it, so a chain of several levels loads fully only if each
					// parent comes before its children in the list.
					if (AppUtils.objectsEqual(q.Id, x.ParentQuestionId)
							&& AppUtils.objectsEqual(q.SectionId,
							x.SectionId)
							&& AppUtils.objectsEqual(q.AnswerId,
							x.ParentAnswerId)
							&& q.IsResponded
							&& q.AnswerId != 0
							&& AppUtils.objectsEqual(
							s.SubTypeDataId, x.SubTypeDataId)) {

						if(q.IsQuestionLoad) {
							x.IsQuestionLoad = true;
						}
						continue;
					}
				} catch (Exception ex) {
					Log.d("Exception", "" + ex);
				}
			}
		}


		return list;
	}

	private boolean matchesSection(AuditQuestionEntity question, Long sectionId, Long subTypeDataId) {
		// With no SubTypeDataId given, matching is by section alone.
		if (subTypeDataId != null) {
			return AppUtils.objectsEqual(question.SectionId, sectionId) && AppUtils.objectsEqual(question.SubTypeDataId, subTypeDataId);
		} else {
			return AppUtils.objectsEqual(question.SectionId, sectionId);
		}
	}

	public ArrayList getQuestionsByAudit(String programId) {
		ArrayList list = new ArrayList();
		if (programId != null) {
			String sql = AuditQuestionEntity.getSQLStatementListByAuditEntityId();
			DatabaseManager db = DatabaseManager.getInstance();
			String[] argList = {programId};
			Cursor c = db.rawQueryWithArgs(sql, argList);
			try {
				while (c.moveToNext()) {
					list.add(new AuditQuestionEntity(c));
				}
			} finally {
				c.close();
			}
		}
		return list;
	}

	public CommonLayoutEntity getFindingLayoutDetails(String entityId) {
		CommonLayoutEntity entity = null;
		if (entityId != null) {
			String sql = CommonLayoutEntity.selectSQLStatementForFindingLayoutDetailsByEntityId(entityId);
			DatabaseManager db = DatabaseManager.getInstance();
			Cursor c = db.rawQuery(sql);
			try {
				if (c.moveToNext()) {
					entity = new CommonLayoutEntity(c);
				}
			} finally {
				c.close();
			}
		}
		return entity;
	}

	public ArrayList getQuestionLookupsBySection(Long sectionid) {
		ArrayList list = new ArrayList();
		if (sectionid != null) {
			String sql = AuditQuestionLookupEntity.getSQLStatementListBySectionId();
			DatabaseManager db = DatabaseManager.getInstance();
			String[] argList = {String.valueOf(sectionid), "1"};
			Cursor c = db.rawQueryWithArgs(sql, argList);
			try {
				while (c.moveToNext()) {
					list.add(new AuditQuestionLookupEntity(c));
				}
			} finally {
				c.close();
			}
		}
		return list;
	}

	public ArrayList getDependentQuestions(String programId, Long sectionId, Long subTypeId, Long subTypeValueId, Long subTypeDataId) {
		ArrayList list = new ArrayList();
		if (programId != null) {
			String sql = AuditQuestionEntity.getSQLStatementListByAuditEntityIdForDependants(programId, sectionId, subTypeId, subTypeValueId, subTypeDataId);
			DatabaseManager db = DatabaseManager.getInstance();
			Cursor c = db.rawQuery(sql);
			try {
				while (c.moveToNext()) {
					list.add(new AuditQuestionEntity(c));
				}
			} finally {
				c.close();
			}
		}
		return list;
	}

	public ArrayList getUnloadedQuestions(String programId, Long sectionId, Long subTypeId, Long subTypeValueId, Long subTypeDataId) {

		ArrayList list = new ArrayList();
		if (programId != null) {
			String sql = AuditQuestionEntity.getSQLStatementListByAuditEntityIdForDependants(programId, sectionId, subTypeId, subTypeValueId, subTypeDataId);
			DatabaseManager db = DatabaseManager.getInstance();
			Cursor c = db.rawQuery(sql);
			try {
				while (c.moveToNext()) {
					AuditQuestionEntity question = new AuditQuestionEntity(c);
					// Runs the same query as getDependentQuestions but keeps only questions that
					// are neither loaded nor answered.
					if (!question.IsQuestionLoad && !question.IsResponded) {
						list.add(question);
					}
				}
			} finally {
				c.close();
			}
		}
		return list;
	}


	//Create attachment from canned attachment entity
	public AttachmentEntity createAttachmentFromCanned(CannedAttachmentsEntity cannedAtt, AuditQuestionEntity question) {


		AttachmentEntity attEntity = new AttachmentEntity();

		attEntity.Content = cannedAtt.Content;
		attEntity.ContentType = cannedAtt.ContentType;

		// The question link is set only when a question with an Id is given. Otherwise the
		// attachment is not tied to any question.
		if (question != null && question.Id != null) {
			attEntity.questionId = question.Id;
		}

		attEntity.Description = cannedAtt.Description;
		attEntity.Id = cannedAtt.Id;
		// Falls back to the attachment Name when the canned attachment has no local file name.
		attEntity.LocalFilename = cannedAtt.LocalFilename != null ? cannedAtt.LocalFilename : cannedAtt.Name;

		attEntity.ModuleId = cannedAtt.ModuleId;
		attEntity.Name = cannedAtt.Name;
		attEntity.UID = cannedAtt.UID;
		attEntity.Size = cannedAtt.Size;
		attEntity.Thumbnail = cannedAtt.Thumbnail;

		// The string "null" is treated the same as a missing or empty thumbnail, and a new one is
		// generated.
		if (attEntity.Thumbnail == null || attEntity.Thumbnail.equalsIgnoreCase("") || attEntity.Thumbnail.equalsIgnoreCase("null")) {
			AttachmentProvider.getInstance().createThumbnail(attEntity);
		}

		attEntity.Type = "default_Question";

		return attEntity;
	}

	public ArrayList getResponsiblePersonsByUserIds(ArrayList userIds) {
		ArrayList list = new ArrayList();
		if (userIds != null) {
			Iterator iterator = userIds.iterator();
			while (iterator.hasNext()) {
				// Each user id gets its own query. Ids with no matching user are skipped, so the
				// result can be shorter than the input, and only the first row per id is used.
				String[] argList = new String[2];
				String userId = (String) iterator.next();
				String sql = UserByPermissionEntity.Companion.getSQLStatementListByProgramTypeId();
				DatabaseManager db = DatabaseManager.getInstance();
				argList[0] = String.valueOf(userId);
				argList[1] = String.valueOf(110402);
				Cursor c = db.rawQueryWithArgs(sql, argList);
				try {
					if (c.moveToNext()) {
						UserByPermissionEntity user = new UserByPermissionEntity(c);
						AuditResponsiblePersonsEntity person = new AuditResponsiblePersonsEntity();
						person.Id = user.getId();
						person.Description = user.getDescription();
						list.add(person);
					}
				} finally {
					c.close();
				}
			}
		}
		return list;
	}

	public AuditFindingTemplateEntity getFindingTemplate(Long questionId) {
		if (questionId == null) {
			return null;
		}
		String sql = AuditFindingTemplateEntity.selectStatementByIdOfQuestion();
		DatabaseManager db = DatabaseManager.getInstance();
		String[] argList = {String.valueOf(questionId)};
		Cursor c = db.rawQueryWithArgs(sql, argList);
		try {
			// Only the first matching template is used. A question with no template yields null.
			return c.moveToNext() ? new AuditFindingTemplateEntity(c) : null;
		} finally {
			c.close();
		}
	}

	public ArrayList getSectionsByAudit(String programId) {
		ArrayList list = new ArrayList();
		if (programId != null) {
			String sql = com.quarivo.mobilepro.data.audits.AuditSectionEntity.getSQLStatementListByAuditEntityId();
			DatabaseManager db = DatabaseManager.getInstance();
			String[] argList = {programId};
			Cursor c = db.rawQueryWithArgs(sql, argList);
			try {
				while (c.moveToNext()) {
					list.add(new AuditSectionEntity(c));
				}
			} finally {
				c.close();
			}
		}
		return list;
	}


	public ArrayList getLeadAuditors(String programId) {
		ArrayList list = new ArrayList();
		String sql = AuditLeadAuditorsEntity.getSQLStatementListByProgramEntityID();
		DatabaseManager db = DatabaseManager.getInstance();

		String[] argList = {programId};

		Cursor c = db.rawQueryWithArgs(sql, argList);
		try {
			while (c.moveToNext()) {
				list.add(new AuditLeadAuditorsEntity(c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	public Boolean checkCorporateStatus(Long typeId) {

		// Corporate programs are checked against a different pair of permission ids than other
		// program types, both under module 11.
		boolean isCorporate = AuditProgramEntity.TYPE_CORPORATE.equals(typeId);

		return AppUtils.isTrue(SecurityProvider.getInstance().hasPermission(
				isCorporate ? 269L : 110414L,
				11L,
				isCorporate ? 267L : 110412L
		));
	}



	//Check program status
	public boolean canEditAudit(String programId) {

		boolean canEdit = false;
		// Editing is allowed only when the program is at its last status and is also flagged to
		// lock on close. Both conditions are required.
		if (isProgramLastStatus(programId) && isProgramLockedOnClose(programId)){

			canEdit=true;
		}
		return canEdit;
	}

	public void broadcastProtocolError(String errorMsg){
		Intent i = new Intent("com.quarivo.audit.protocol.errorreceived");
		i.putExtra("ProtocolError",errorMsg);
		LocalBroadcastManager.getInstance(context).sendBroadcast(i);
	}


	public ArrayList getNextStatusLookups(String programId, Long statusId, Long statusValueId) {
		ArrayList list = new ArrayList();
		// The next status is the one whose Sequence is one higher than the current status. For
		// example, a current Sequence of 3 looks up rows with Sequence 4 for the same program and
		// SubTypeValueId.
		Long currentSeq = queryFirstLongWithArgs("select Sequence from AuditStatusLookup where ProgramUId=? and Id =? and SubTypeValueId =?",
				new String[]{String.valueOf(programId), String.valueOf(statusId), String.valueOf(statusValueId)}) + 1;

		if (programId != null) {
			String sql = "Select * from AuditStatusLookup  where ProgramUId= ? and Sequence = ? and SubTypeValueId = ? ";
			DatabaseManager db = DatabaseManager.getInstance();
			String[] argList = {programId, String.valueOf(currentSeq), String.valueOf(statusValueId)};
			Cursor c = db.rawQueryWithArgs(sql, argList);
			try {
				while (c.moveToNext()) {
					AuditStatusLookupsEntity obj = new AuditStatusLookupsEntity(c);

					// Only statuses the user can perform are returned. isSyncing ends up holding
					// the canPerform value of the last row read, and it keeps its previous value
					// when no row matches.
					if (obj.canPerform) {
						list.add(obj);
						isSyncing = true;
					} else {
						isSyncing = false;
					}
				}
			} finally {
				c.close();
			}
		}
		return list;
	}


	public Long getFindingId(String FindingEntityId) {
		String sql = AuditFindingEntity.selectStatementByAuditFindingEntityId();

		String[] params = {FindingEntityId};

		DatabaseManager db = DatabaseManager.getInstance();

		Cursor c = db.rawQueryWithArgs(sql, params);

		Long findingId = null;
		if (c != null) {
			try {
				// Returns the Id of the first matching finding, or null when none matches.
				if (c.moveToFirst()) {
					findingId = c.getLong(c.getColumnIndex("Id"));

				}
			} catch (Throwable ex) {
				c.close();
				throw ex;
			}
		}

		c.close();

		return findingId;
	}

	//Check program Status
	public boolean canEditFinding(String findingProgramId, Long statusId) {

		boolean result = false;

		if (isLastProgramStatus(findingProgramId, statusId) && isProgramLockedOnClose(findingProgramId)) {
			result = true;
		}
		return result;
	}

	public boolean updateFindingDueDate(String findingEntityId, Date dueDate) {

		if (findingEntityId == null)
			return false;

		AuditFindingEntity finding = getFindingByFilter(findingEntityId);

		if (finding == null)
			return false;

		// Nothing is saved and true is returned when the stored due date falls on the same day as
		// the new one. Time of day alone never triggers a save.
		if (!AppUtils.isSameDay(finding.FindingClosureDueDate, dueDate)) {
			if (finding.FindingClosureDueDate != null) {
				finding.FindingClosureDueDate = dueDate;
			}

			// A save resends the finding together with its current root causes, attachments and
			// closed-by list, all read fresh from the local database.
			ArrayList rootCauseIds = getRootCauseIds(finding.EntityId);

			ArrayList attachments = AttachmentProvider.getInstance().findAllByOwnersEntityId(finding.EntityId);

			ArrayList closedByList = getClosedByList(getClosedByNames(finding.EntityId), finding.EntityId);

			ArrayList rootCauses = buildRootCauses(rootCauseIds, finding.EntityId);

			String token = SecureSettings.getInstance().getConfigValue("auth_token");

			boolean saved = saveFinding(finding, closedByList, rootCauses, attachments, token);

			// Listeners are notified only after a successful save. A failed save just returns
			// false.
			if (saved) {
				Intent i = new Intent("com.quarivo.auditprogram.notification.findingidassigned");

				LocalBroadcastManager.getInstance(context).sendBroadcast(i);
			}

			return saved;
		}

		return true;
	}

	public UserByPermissionEntity getUserById(Long userId) {

		UserByPermissionEntity user = null;
		String sql = UserByPermissionEntity.Companion.selectStatementById();

		// userId must not be null, because toString is called on it.
		String[] argList = {userId.toString()};
		DatabaseManager db = DatabaseManager.getInstance();
		Cursor c = db.rawQueryWithArgs(sql, argList);
		try {

			if (c.moveToNext()) {
				user = new UserByPermissionEntity(c);
			}
		} finally {
			c.close();
		}
		return user;
	}


	//Checks whether the status is the configured CA first program status
	public Boolean isCaFirstStatus(Long subTypeValueId) {

		// Compares against the lookup id stored under the CAFirstProgramStatus module setting,
		// using only lookups of Type '6'.
		Long subTypeStatusId=	queryFirstLong
				("SELECT au.Id  FROM auditlookups au INNER JOIN modulesettings ms ON au.Id=ms.Value WHERE ms.Key='CAFirstProgramStatus' AND au.Type='6'");

		if(subTypeStatusId.equals(subTypeValueId))
			return true;


		return false;
	}



	public void updateFindingStatusForCapa(String capaUid){
		DatabaseManager db = DatabaseManager.getInstance();
			db.execSql(AuditFindingEntity.updateFindingStatusBasedonCAPAClosure(capaUid));

	}


	//Checks whether the status is the configured CA last program status
	public Boolean isCaLastStatus(Long subTypeValueId) {

		// Same as isCaFirstStatus, but uses the CALastProgramStatus setting.
		Long subTypeStatusId=	queryFirstLong
				("SELECT au.Id  FROM auditlookups au INNER JOIN modulesettings ms ON au.Id=ms.Value WHERE ms.Key='CALastProgramStatus' AND au.Type='6'");

		if(subTypeStatusId.equals(subTypeValueId))
			return true;


		return false;

	}


	public String getProgramOwnership(String programId) {

		String output="";
		if(programId!=null) {

			AuditManager audit = AuditManager.getInstance();
			AuditProgramEntity programEntity = audit.loadAuditProgramByEntityId(programId);
			UserEntity user = SecurityProvider.getInstance().getCurrentUser();
			// Returns "Others" when the program is not found as well as when another user created
			// it. A null programId gives an empty string.
			if (programEntity!=null&&AppUtils.objectsEqual(user.Id, programEntity.CreatedBy))
				output="self";
			else
				output="Others";
		}
		return output;
	}


	public ArrayList getResponsiblePersons(String valueText) {
		ArrayList list = new ArrayList();
		if (valueText != null) {
			String sql = AuditResponsiblePersonsEntity.getSQLStatementListByProgramTypeId();
			DatabaseManager db = DatabaseManager.getInstance();
			String[] argList = {valueText};
			Cursor c = db.rawQueryWithArgs(sql, argList);
			try {
				while (c.moveToNext()) {
					list.add(new AuditResponsiblePersonsEntity(c));
				}
			} finally {
				c.close();
			}
		}
		return list;
	}




	public ArrayList getRootCauseIds(String entityId) {
		ArrayList list = new ArrayList();
		ArrayList rootCausesArrayList = getRootCauses(entityId);

		for (Object obj : rootCausesArrayList) {
			AuditFindingEHSSRootCauseEntity ehssRootCause = (AuditFindingEHSSRootCauseEntity) obj;
			// Stored as strings so the list has the same form buildRootCauses expects.
			list.add(ehssRootCause.Id.toString());
		}
		return list;
	}

	public ArrayList getRootCauses(String entityId) {
		ArrayList list = new ArrayList();
		if (entityId != null) {
			String sql = AuditFindingEHSSRootCauseEntity.getSQLStatementListByAuditFindingEntityId();
			DatabaseManager db = DatabaseManager.getInstance();
			String[] argList = {entityId};
			Cursor c = db.rawQueryWithArgs(sql, argList);
			try {
				while (c.moveToNext()) {
					list.add(new AuditFindingEHSSRootCauseEntity(c));
				}
			} finally {
				c.close();
			}
		}
		return list;
	}

	/**
	 * Root cause ids arrive as strings and are parsed back to Long. An id of 0 is skipped. An id
	 * with no sub root cause description, or an empty one, is dropped. Because the try surrounds
	 * the whole loop, an id that fails to parse stops the loop, but the entries already built are
	 * still returned.
	 */
	public ArrayList buildRootCauses(ArrayList rootCauseIds, String entityId) {
		ArrayList list = new ArrayList();

		try {
			if (rootCauseIds != null) {
				for (Object obj : rootCauseIds) {

					Long rootCauseSubId = Long.valueOf((String) obj);

					if (rootCauseSubId == 0)
						continue;

					String rootCauseDescription = findSubRootCauseDescription(rootCauseSubId);
					if (rootCauseDescription != null && !rootCauseDescription.isEmpty()) {

						AuditFindingEHSSRootCauseEntity ehssRootCause = new AuditFindingEHSSRootCauseEntity();
						ehssRootCause.Id = rootCauseSubId;
						ehssRootCause.AuditFindingEntityId = entityId;
						ehssRootCause.Description = rootCauseDescription;

						list.add(ehssRootCause);
					}
				}
		}
	}catch (Exception ex){
		ex.printStackTrace();
	}
		return list;
	}




	public boolean isProgramLockedOnClose(String programId) {
		String query = "select LockProgramOnAuditClosedYN FROM auditprogram where EntityId=?";
		Long isLock = queryFirstLongWithArgs(query, new String[]{String.valueOf(programId)});
		// Only a stored value of exactly 1 counts as locked. NULL, a missing program and any other
		// value count as unlocked.
		return (isLock!=null && isLock == 1);
	}

	/**
	 * Returns null both when no row matches and when the first column is NULL. The cursor is
	 * closed on every path.
	 */
	private Long queryFirstLongWithArgs(String sql, String[] args) {
		Cursor c = DatabaseManager.getInstance().rawQueryWithArgs(sql, args);
		try {
			if (c.moveToFirst() && !c.isNull(0)) {
				return c.getLong(0);
			}
			return null;
		} finally {
			c.close();
		}
	}

	public boolean isQuestionnaireLocked(String programId) {

		String query = "select LockQuestionnaireResponseYN FROM auditprogram where EntityId=?";
		Long isLock = queryFirstLongWithArgs(query, new String[]{String.valueOf(programId)});
		return (isLock!=null && isLock == 1);

	}
	//Date based question lock functionality

	public boolean isQuestionnaireLockedByDate(Date programStartDate) {

		// The date lock applies only when this module setting is on. The questionnaire stays
		// locked until the program start date has passed, and programStartDate must not be null
		// while the setting is on.
		boolean dateBasedQuestionLock =	ModuleSyncManager.getInstance().getBooleanSetting("EnableQuestionnaireLockOnProgramStartDate",11L,false);
		if (dateBasedQuestionLock) {
			  Date today = new Date();
			   if(programStartDate.after(today)) {
				   return true;
			   }
		}
		return false;
	}

	public void clearAllAuditData() {

		// clear all audit data
		DatabaseManager db = DatabaseManager.getInstance();
		// All clears run in one transaction and are committed only when markTransactionSuccessful
		// is reached after the last statement.
		db.beginTransaction();

		db.execSql(AuditAnswerEntity.getClearStatement());
		db.execSql(AuditAnswersLookupEntity.getClearStatement());
		db.execSql(AuditQuestionEntity.getClearStatement());
		db.execSql(AuditSectionEntity.getClearStatement());
		db.execSql(AuditDepartmentEntity.getClearStatement());
		db.execSql(AuditProgramEntity.getClearStatement());
		db.execSql(AuditLookupEntity.getClearStatement());
		db.execSql(AuditSubEHSSRootCauseEntity.getClearStatement());
		db.execSql(AuditParentEHSSRootCauseEntity.getClearStatement());
		db.execSql(AuditFindingTypeEntity.getClearStatement());
		db.execSql(AuditFindingEHSSRootCauseEntity.getClearStatement());
		db.execSql(AuditFindingClosedByEntity.getClearStatement());
		db.execSql(AuditFindingEntity.getClearStatement());
		db.execSql(AuditFindingTemplateEntity.getClearStatement());
		db.execSql(AuditAreaEntity.getClearStatement());
		db.execSql(AuditLinkedActionItems.getClearStatement());
		db.execSql(AuditCategoryEntity.getClearStatement());
		db.execSql(AuditProtocolLookupEntity.getClearStatement());
		db.execSql(AuditQuestionLookupEntity.getClearStatement());
		db.execSql(AuditSectionLookupEntity.getClearStatement());
		db.execSql(AuditActionItemOwnersEntity.getClearStatement());
		db.execSql(AuditDepartmentalEntity.getClearStatement());

		db.execSql(AuditLeadAuditorsEntity.getClearStatement());
		db.execSql(AuditAcknowledgeDetailsEntity.getClearStatement());
		db.execSql(AuditResponsiblePersonsEntity.getClearStatement());
		db.execSql(AuditAdditionalEmployees.getClearStatement());
		db.execSql(AuditContractors.getClearStatement());
		db.execSql(AuditTeamMemberEntity.getClearStatement());
		db.execSql(AuditQuestionGuideNoteEntity.getClearStatement());


		db.execSql(AuditSubTypeEntity.getClearStatement());
		db.execSql(SubTypeDataEntity.getClearStatement());
		db.execSql(AuditStatusLookupsEntity.getClearStatement());

		db.execSql(ProtocolLookUpEntityForSearch.getClearStatement());

		//Need to clear attachments with Module Id
		AttachmentProvider.getInstance().clearByModuleId(11);
		//clear all canned attachments with module Id
		AttachmentProvider.getInstance().clearCannedByModuleId(11);


		db.markTransactionSuccessful();
		db.endTransaction();
	}

	public void resetNavigationFlags() {

		// Clears the navigation flags by setting them to "NO" and emptying the stored record uid.
		SecureSettings.getInstance().setKeyValue("NavigationFromCREATEAUDITLOGIN","NO");
		SecureSettings.getInstance().setKeyValue("NavigationFromAuditQRCOde","NO");
		SecureSettings.getInstance().setKeyValue("ISAvailableCreateAuditNavigation","NO");
		SecureSettings.getInstance().setKeyValue("recordUid","");
	}

}
