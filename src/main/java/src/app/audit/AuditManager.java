package app.audit;

import android.database.Cursor;

import com.quarivo.mobilepro.data.audits.AuditAcknowledgeDetailsEntity;
import com.quarivo.mobilepro.data.audits.AuditAdditionalEmployees;
import com.quarivo.mobilepro.data.audits.AuditAreaEntity;
import com.quarivo.mobilepro.data.audits.AuditCategoryEntity;
import com.quarivo.mobilepro.data.audits.AuditContractors;
import com.quarivo.mobilepro.data.audits.AuditDepartmentEntity;
import com.quarivo.mobilepro.data.audits.AuditFindingEntity;
import com.quarivo.mobilepro.data.audits.AuditQuestionEntity;
import com.quarivo.mobilepro.data.audits.AuditSectionEntity;
import com.quarivo.mobilepro.data.audits.SubTypeDataEntity;
import com.quarivo.mobilepro.data.common.AssetLookupEntity;
import com.quarivo.mobilepro.data.common.DepartmentsListEntity;
import com.quarivo.mobilepro.data.common.EmployeeEntityByLocation;
import com.quarivo.mobilepro.data.iims.IMSEmployeeContractorLookupEntity;
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper;
import com.quarivo.mobilepro.ui.main.MainActivity;
import app.core.DatabaseManager;
import app.util.AppUtils;
import java.util.ArrayList;

/**
 * Reads audit data from the local database. Every query closes its cursor in a finally block, so a
 * row constructor that throws does not leave the cursor open.
 */
public class AuditManager extends BbsSyncHelper {

    public static final Long DEFAULT_LIMIT = 30L;

    /**
     * Returns one entity per row in cursor order. The list is empty when nothing matches.
     */
    public ArrayList<AuditAcknowledgeDetailsEntity> getAcknowledgeDetails(String aProgramEntityID) {
        ArrayList<AuditAcknowledgeDetailsEntity> details = new ArrayList<>();
        String query = AuditAcknowledgeDetailsEntity.getSQLStatementListByProgramEntityID();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{aProgramEntityID});
        try {
            while (cursor.moveToNext()) {
                details.add(new AuditAcknowledgeDetailsEntity(cursor));
            }
        } finally {
            cursor.close();
        }
        return details;
    }

    /**
     * Returns the finding on the first row of the filtered query, or null when there is none.
     */
    public AuditFindingEntity getFindingByIndex(Long position, FindingQuery findingQ){
        String query = AuditFindingEntity.selectStatementByIndexWithFilter(position, findingQ);
        Cursor cursor = DatabaseManager.getInstance().rawQuery(query);
        try {
            // The loop returns on its first pass, so it behaves like a single row check.
            while (cursor.moveToNext()) {
                return new AuditFindingEntity(cursor);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * The entry type chooses the lookup table: 1000 departments, 1001 employees, 1002 assets, 1003
     * contractors. A null or empty id list, or any other type, returns an empty list. anEntryType
     * must be non-null when ids are given. Ids with no match are skipped, so the result keeps
     * anIdList's order but can be shorter.
     */
    public ArrayList<SubTypeDataEntity> buildSubTypeData(Long anEntryType, String anAuditProgramEntityID, ArrayList<String> anIdList){
        ArrayList<SubTypeDataEntity> subTypeDataEntities = new ArrayList<>();
        if(anIdList!=null && anIdList.size()>0){
            if(anEntryType.longValue() == 1000){
                for(String id : anIdList){
                    String[] stringId = {id};
                    String query = DepartmentsListEntity.getDepartmentLookupsFromList();
                    Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, stringId);
                    try {
                        // Only the first matching row is used for each id.
                        if (cursor.moveToNext()) {
                            DepartmentsListEntity deptListEntity = new DepartmentsListEntity(cursor);
                            SubTypeDataEntity entity = new SubTypeDataEntity();
                            entity.AuditProgramEntityId = anAuditProgramEntityID;
                            entity.SubTypeDataId = deptListEntity.Id;
                            entity.SubTypeDataName = deptListEntity.Description;
                            entity.DeptHierarchy = deptListEntity.Hierarchy;
                            subTypeDataEntities.add(entity);
                        }
                    } finally {
                        cursor.close();
                    }
                }
            } else if(anEntryType.longValue() == 1001){
                for(String id : anIdList){
                    String[] stringId = {id};
                    String query = EmployeeEntityByLocation.getEmployeesByName();
                    Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, stringId);
                    try {
                        if (cursor.moveToNext()) {
                            EmployeeEntityByLocation empLocEntity = new EmployeeEntityByLocation(cursor);
                            SubTypeDataEntity entity = new SubTypeDataEntity();
                            entity.AuditProgramEntityId = anAuditProgramEntityID;
                            entity.SubTypeDataId = empLocEntity.Id;
                            entity.SubTypeDataName = empLocEntity.Description;
                            // In this branch DeptHierarchy carries the employee's EmployeeID, not
                            // a hierarchy.
                            entity.DeptHierarchy = empLocEntity.EmployeeID;
                            subTypeDataEntities.add(entity);
                        }
                    } catch (Exception ex){
                        ex.printStackTrace();
                    } finally {
                        cursor.close();
                    }
                }
            } else if(anEntryType.longValue() == 1002){
                for(String id : anIdList){
                    String[] stringId = {id};
                    String query = AssetLookupEntity.getAssetLookupsFromList();
                    Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, stringId);
                    try {
                        if (cursor.moveToNext()) {
                            AssetLookupEntity assetLookupEntity = new AssetLookupEntity(cursor);
                            SubTypeDataEntity entity = new SubTypeDataEntity();
                            entity.AuditProgramEntityId = anAuditProgramEntityID;
                            entity.SubTypeDataId = assetLookupEntity.Id;
                            entity.SubTypeDataName = assetLookupEntity.Description;
                            entity.DeptHierarchy = assetLookupEntity.Hierarchy;
                            subTypeDataEntities.add(entity);
                        }
                    } catch (Exception ex){
                        ex.printStackTrace();
                    } finally {
                        cursor.close();
                    }
                }
            } else if(anEntryType.longValue() == 1003){
                for(String id : anIdList){
                    String[] stringId = {id};
                    String query = IMSEmployeeContractorLookupEntity.getContractorLookupsFromList();
                    Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, stringId);
                    try {
                        if (cursor.moveToNext()) {
                            IMSEmployeeContractorLookupEntity empLocEntity = new IMSEmployeeContractorLookupEntity(cursor);
                            SubTypeDataEntity entity = new SubTypeDataEntity();
                            entity.AuditProgramEntityId = anAuditProgramEntityID;
                            entity.SubTypeDataId = empLocEntity.Id;
                            entity.SubTypeDataName = empLocEntity.Description;
                            entity.DeptHierarchy = empLocEntity.Hierarchy;
                            subTypeDataEntities.add(entity);
                        }
                    } catch (Exception ex){
                        ex.printStackTrace();
                    } finally {
                        cursor.close();
                    }
                }
            }
        }
        return subTypeDataEntities;
    }

    /**
     * A null typeId returns an empty list without querying.
     */
    public ArrayList<AuditAdditionalEmployees> getAdditionalEmployeesByProgramTypeId(String typeId){
        ArrayList<AuditAdditionalEmployees> contrList = new ArrayList<>();
        if(typeId != null) {
            String query = AuditAdditionalEmployees.getSQLStatementListByProgramTypeId();
            Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{typeId});
            try {
                while (cursor.moveToNext()) {
                    contrList.add(new AuditAdditionalEmployees(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return  contrList;
    }

    // look up the finding by question PK, or else by question, section, sub type and program
    public AuditFindingEntity getFindingForQuestion(AuditQuestionEntity question) {
        if(question!=null && question.ProgramQuestionPK!=null && question.ProgramQuestionPK!=0){
            return AuditManager.getInstance().getFindingByQuestionAndAnswer(question.ProgramQuestionPK, question.AnswerId, question.FreeTextResponseYN);
        } else if(question!=null && question.Id!=null && question.SectionId!=null && question.QuestionId!=null && question.SubTypeDataId!=null && question.AuditProgramEntityId!=null){
            return AuditManager.getInstance().getFindingByQuestionSectionDepartmentProgram(question.Id, question.SectionId, question.SubTypeDataId, question.AuditProgramEntityId, question.AnswerId);
        }
        return null;
    }

    /**
     * Returns the first column of the first row, or null when there is no match.
     */
    public String getSubTypeDataName(String programEntityId, String subTypeDataId){
        String query = SubTypeDataEntity.getSubTypeDataEntityByProgramIdAndSubTypeDataId();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{programEntityId, subTypeDataId});
        try {
            while (cursor.moveToNext()) {
                return cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * Each id is looked up with the by-name employee query. Ids with no row are skipped. A null
     * element is bound as the text "null".
     */
    public ArrayList<AuditAdditionalEmployees> getAdditionalEmployeesByNames(ArrayList<String> ids) {
        ArrayList<AuditAdditionalEmployees> contrList = new ArrayList<>();
        if(ids!=null) {
            for (String id : ids) {
                String query = EmployeeEntityByLocation.getEmployeesByName();
                Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{String.valueOf(id)});
                try {
                    if (cursor.moveToNext()) {
                        EmployeeEntityByLocation empLocEntity = new EmployeeEntityByLocation(cursor);
                        AuditAdditionalEmployees entity = new AuditAdditionalEmployees();
                        entity.Id = empLocEntity.Id;
                        entity.Description = empLocEntity.Description;
                        contrList.add(entity);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return  contrList;
    }

    /**
     * Like getFindingForQuestion, but AnswerId is not passed. The fallback matches on the
     * question's EntityId instead.
     */
    public  AuditFindingEntity getFindingForQuestionByEntity(AuditQuestionEntity question) {
        if(question!=null && question.ProgramQuestionPK!=null && question.ProgramQuestionPK!=0){
            return AuditManager.getInstance().getFindingByQuestionPKOrAnswer(question.ProgramQuestionPK, question.FreeTextResponseYN);
        } else if(question!=null && question.Id!=null && question.SectionId!=null && question.QuestionId!=null && question.SubTypeDataId!=null && question.AuditProgramEntityId!=null){
            return AuditManager.getInstance().getFindingByQuestionSectionDepartmentProgramQuestion(question.Id, question.SectionId, question.SubTypeDataId, question.AuditProgramEntityId, question.EntityId);
        }
        return null;
    }

    /**
     * Counts answered questions in the section. true reloads and marks the audit's questions;
     * false uses the list held by MainActivity. With loaded, non-free-text questions whose
     * AnswerIds are 12, 0, 7 and 0, the count is 2. If the section is not applicable, the count is
     * always 0.
     */
    public int countAnsweredQuestions(AuditSectionEntity section, boolean getAuditQuestions){
        int counter = 0;
        ArrayList<AuditQuestionEntity> auditDAP = getAuditQuestions ? markDependentQuestions(section, getQuestionsByAudit(section.AuditProgramEntityId)) : MainActivity.getDapList();
        for(AuditQuestionEntity question : auditDAP){
            // IsQuestionLoad and AnswerId are unboxed only after the section and subtype match.
            // Matching questions therefore need both set, or the count throws a
            // NullPointerException.
            if(!AppUtils.objectsEqual(question.SectionId, section.Id)) continue;
            else if(AppUtils.objectsEqual(question.SubTypeDataId, section.SubTypeDataId) && question.IsQuestionLoad.equals(Boolean.TRUE) && !question.FreeTextResponseYN && section.SectionApplicability && question.AnswerId>0) counter++;
        }
        return counter;
    }

    /**
     * Returns null without querying when either argument is null.
     */
    public AuditAreaEntity getAuditArea(Long auditsValue, Long auditLookupsPk){
        AuditAreaEntity area = null;
        if(auditsValue != null && auditLookupsPk != null){
            String query = AuditAreaEntity.getSQLStatementListByCategoryIdAndAuditAreaId();
            Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{String.valueOf(auditsValue), String.valueOf(auditLookupsPk)});
            try {
                cursor.moveToNext();
                area = new AuditAreaEntity(cursor);
            } finally {
                cursor.close();
            }
        }

        return area;
    }

    /**
     * First finding for the question entity id, or null.
     */
    public AuditFindingEntity getFindingByQuestionEntityId(String entityId){
        String query = AuditFindingEntity.selectStatementByQuestionEntityId();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{entityId});
        try {
            while (cursor.moveToNext()) {
                return new AuditFindingEntity(cursor);
            }
        } finally {
            cursor.close();
        }

        return null;
    }

    /**
     * Same filter as countAnsweredQuestions without the answer conditions. For the same list,
     * answered never exceeds loaded.
     */
    public int countLoadedQuestions(AuditSectionEntity section, boolean getAuditQuestions){
        int counter = 0;
        ArrayList<AuditQuestionEntity> auditDAP = getAuditQuestions ? markDependentQuestions(section, getQuestionsByAudit(section.AuditProgramEntityId)) : MainActivity.getDapList();
        for(AuditQuestionEntity question : auditDAP){
            if(!AppUtils.objectsEqual(question.SectionId, section.Id)) continue;
            else if(AppUtils.objectsEqual(question.SubTypeDataId, section.SubTypeDataId) && question.IsQuestionLoad.equals(Boolean.TRUE)) counter++;
        }
        return counter;
    }

    /**
     * Only programTypeValue is checked. A null auditCategoryPk is bound as the text "null".
     */
    public AuditCategoryEntity getAuditCategory(Long programTypeValue, Long auditCategoryPk){
        AuditCategoryEntity category = null;
        if(programTypeValue != null){
            String query = AuditCategoryEntity.getSQLStatementListByProgramTypeIdAndCategoryId();
            Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{String.valueOf(programTypeValue), String.valueOf(auditCategoryPk)});
            try {
                cursor.moveToNext();
                category = new AuditCategoryEntity(cursor);
            } finally {
                cursor.close();
            }
        }
        return category;
    }

    public AuditFindingEntity getFindingByQuestionSectionDepartmentProgram(Long questionId, Long sectionId, Long departmentId, String auditProgramEntityId, Long answerId) {
        String findingQuery = AuditFindingEntity.getSqlStatementForQuestionIdSectionIdDepartmentIdAndAuditProgramEntityId();
        // String.valueOf binds every null argument as the text "null".
        Cursor findingCursor = DatabaseManager.getInstance().rawQueryWithArgs(findingQuery, new String[]{String.valueOf(questionId), String.valueOf(sectionId), String.valueOf(departmentId), String.valueOf(auditProgramEntityId), String.valueOf(answerId)});
        try {
            // Returns on the first row, so at most one finding is read. The finally block still
            // closes the cursor before returning.
            while (findingCursor.moveToNext()){
                return new AuditFindingEntity(findingCursor);
            }
        } finally {
            findingCursor.close();
        }
        return null;
    }

    public Long getLastProgramStatusId(){
        // Selects the same row as getLastProgramStatusDescription, returning its Id instead.
        return queryFirstLong("SELECT au.Id FROM auditlookups au INNER JOIN modulesettings ms ON au.Id=ms.Value WHERE ms.Key='CALastProgramStatus' AND au.Type='6'");
    }

    public AuditFindingEntity getFindingByQuestionSectionDepartmentProgramQuestion(Long questionId, Long sectionId, Long departmentId, String auditProgramEntityId, String auditProgramQuestionEntityId) {
        String findingQuery = AuditFindingEntity.getSqlStatementForQuestionIdSectionIdDepartmentIdAndAuditProgramQuestionEntityId();
        // String.valueOf binds every null argument as the text "null". Only the first row is
        // returned.
        Cursor findingCursor = DatabaseManager.getInstance().rawQueryWithArgs(findingQuery, new String[]{String.valueOf(questionId), String.valueOf(sectionId), String.valueOf(departmentId), String.valueOf(auditProgramEntityId), String.valueOf(auditProgramQuestionEntityId)});
        try {
            while (findingCursor.moveToNext()){
                return new AuditFindingEntity(findingCursor);
            }
        } finally {
            findingCursor.close();
        }
        return null;
    }

    // check if the given program status is the last one
    public boolean isLastProgramStatus(Long currentProgStatusPk){
        // The pk is concatenated into the SQL text. A null pk becomes 'null'. If several rows
        // match, the last row's key decides.
        String query = "SELECT ms.Key FROM auditlookups au INNER JOIN modulesettings ms ON au.Id=ms.Value WHERE ms.Value='"+currentProgStatusPk+"' AND au.Type='6'";
        Cursor cursor = DatabaseManager.getInstance().rawQuery(query);
        String key = null;
        try {
            while (cursor.moveToNext()){
                key = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        // The key comparison ignores case.
        return key != null && key.equalsIgnoreCase("CALastProgramStatus");
    }

    public String getLastProgramStatusDescription(){
        // If several rows match, the last description read is returned, or null when none.
        String query = "SELECT au.Description FROM auditlookups au INNER JOIN modulesettings ms ON au.Id=ms.Value WHERE ms.Key='CALastProgramStatus' AND au.Type='6'";
        Cursor cursor = DatabaseManager.getInstance().rawQuery(query);
        String value = null;
        try {
            while (cursor.moveToNext()){
                value = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return value;
    }

    /**
     * First finding for the PK, or null when none matches.
     */
    public AuditFindingEntity getFindingByQuestionPK(Long questionPk){
        String query = AuditFindingEntity.selectStatementByQuestionPK();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{String.valueOf(questionPk)});
        try {
            while (cursor.moveToNext()){
                return new AuditFindingEntity(cursor);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    // check if subtype is locked
    public boolean isSubTypeLocked(String auditProgramEntityID, Long subTypeDataPk) {
        boolean locked = false;
        if (auditProgramEntityID != null) {
            String query = "Select ms.Key from modulesettings ms  INNER JOIN auditsubTypeDatas au ON  ms.Value = au.SubTypeProgramStatusID WHERE au.AuditProgramEntityId=? and au.SubTypeDataId = ? and module='11'";
            Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{auditProgramEntityID, String.valueOf(subTypeDataPk)});
            String key = null;
            try {
                // Keeps the key of the last row, so when several settings share the status value,
                // only the last one decides.
                while (cursor.moveToNext()){
                    key = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
            if(key != null && key.equalsIgnoreCase("LockQuestionnaireStatusKeyValue")){
                locked = true;
            } else if(isQuestionnaireLocked(auditProgramEntityID)) {
                // The description fallback runs only when the status matched no module setting.
                if(key == null){ // If NULL check the description
                    String query1 = "Select asl.Description from AuditStatusLookup asl  INNER JOIN auditsubTypeDatas au ON  asl.Id = au.SubTypeProgramStatusID  WHERE au.AuditProgramEntityId=? and au.SubTypeDataId = ?";
                    Cursor cursor1 = DatabaseManager.getInstance().rawQueryWithArgs(query1, new String[]{auditProgramEntityID, String.valueOf(subTypeDataPk)});
                    try {
                        while (cursor1.moveToNext()){
                            key = cursor1.getString(0);
                        }
                    } finally {
                        cursor1.close();
                    }
                    // With the questionnaire locked, any status description except the first and
                    // last program status locks the subtype. A missing status row leaves it
                    // unlocked.
                    if(key != null && !key.equalsIgnoreCase("CAFirstProgramStatus") && !key.equalsIgnoreCase("CALastProgramStatus")){
                        locked = true;
                    }
                }
            }
            return locked;
        }
        return locked;
    }

    /**
     * A null typeId returns an empty list without querying.
     */
    public ArrayList<AuditContractors> getContractorsByProgramTypeId(String typeId){
        ArrayList<AuditContractors> contrList = new ArrayList<>();
        if(typeId != null) {
            String query = AuditContractors.getSQLStatementListByProgramTypeId();
            Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{typeId});
            try {
                while (cursor.moveToNext()) {
                    contrList.add(new AuditContractors(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return  contrList;
    }

    /**
     * Returns the first finding for the PK, or null.
     */
    public AuditFindingEntity getFindingByQuestionPKOrAnswer(Long questionPk, boolean freeText) {
        String query;
        Cursor cursor;
        if(freeText){
            query = AuditFindingEntity.selectStatementByQuestionPK();
            cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{String.valueOf(questionPk)});
        } else {
            query = AuditFindingEntity.selectStatementByQuestionPK();
            cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{String.valueOf(questionPk)});
        }
        try {
            while (cursor.moveToNext()){
                return new AuditFindingEntity(cursor);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    // check if program status is locked
    public boolean isStatusLocked(Long currentProgStatusPk){
        // The pk is concatenated into the SQL text, so a null pk is compared as the text 'null'.
        String query = "SELECT ms.Key FROM auditlookups au INNER JOIN modulesettings ms ON au.Id=ms.Value WHERE ms.Value='"+currentProgStatusPk+"' AND au.Type='6'";
        Cursor cursor = DatabaseManager.getInstance().rawQuery(query);
        String key = null;
        try {
            while (cursor.moveToNext()){
                key = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        if(key != null && key.equalsIgnoreCase("LockQuestionnaireStatusKeyValue")){
            return true;
        } else if(key == null) {
            String query2 = "SELECT Description from  AuditStatusLookup where Id='" + currentProgStatusPk + "'";
            Cursor cursor2 = DatabaseManager.getInstance().rawQuery(query2);
            try {
                while (cursor2.moveToNext()){
                    key = cursor2.getString(0);
                }
            } finally {
                cursor2.close();
            }
            // A description other than the first or last program status counts as locked. No row
            // at all gives false.
            if (key != null && !key.equalsIgnoreCase("CAFirstProgramStatus") && !key.equalsIgnoreCase("CALastProgramStatus")) {
                return true;
            }
        }
        return false;
    }

    // use the contractor ids to get details from the contractor database and construct an Mobile contractor object
    public ArrayList<AuditContractors> getContractorsByIds(ArrayList<String> ids) {
        ArrayList<AuditContractors> contrList = new ArrayList<>();
        if(ids!=null) {
            for (String id : ids) {
                String query = IMSEmployeeContractorLookupEntity.getSQLStatementLookupByIdAndType();
                Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{String.valueOf(id)});
                try {
                    if (cursor.moveToNext()) {
                        IMSEmployeeContractorLookupEntity contrEntity = new IMSEmployeeContractorLookupEntity(cursor);
                        AuditContractors entity = new AuditContractors();
                        entity.Id = contrEntity.Id;
                        entity.Description = contrEntity.Description;
                        contrList.add(entity);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return  contrList;
    }

    /**
     * Free-text questions are looked up by PK alone. Others also need the AnswerId, and a null
     * answerId is bound as the text "null".
     */
    public AuditFindingEntity getFindingByQuestionAndAnswer(Long questionPk, Long answerId, boolean freeText){
        String query;
        Cursor cursor;
        if(freeText){
            query = AuditFindingEntity.selectStatementByQuestionPK();
            cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{String.valueOf(questionPk)});
        } else {
            query = AuditFindingEntity.selectStatementByQuestionPKAndAnswerId();
            cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{String.valueOf(questionPk), String.valueOf(answerId)});
        }
        try {
            while (cursor.moveToNext()){
                return new AuditFindingEntity(cursor);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    // get the current status value of the program and check if we are on the last one
    public boolean isProgramLastStatus(String programEntityId){
        // Reads only the first row, unlike isLastProgramStatus, which keeps the last.
        String query = "Select ms.Key from modulesettings ms  INNER JOIN auditprogram au ON  ms.Value = au.ProgramStatusId WHERE au.EntityId=? and module='11'";
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{String.valueOf(programEntityId)});
        String key =null;
        try {
            if(cursor.moveToNext()){
                key = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return key != null && key.equalsIgnoreCase("CALastProgramStatus");
    }

    // use the department ids to get details from the department database and construct an Mobile deaprtment object
    public ArrayList<AuditDepartmentEntity> getDepartmentsByIds(ArrayList<String> ids) {
        ArrayList<AuditDepartmentEntity> deptList = new ArrayList<>();
        if(ids!=null) {
            for (String id : ids) {
                String query = DepartmentsListEntity.getDepartmentLookupsFromList();
                Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{id});
                try {
                    if (cursor.moveToNext()) {
                        DepartmentsListEntity deptListEntity = new DepartmentsListEntity(cursor);
                        AuditDepartmentEntity entity = new AuditDepartmentEntity();
                        entity.DeptId = deptListEntity.Id;
                        entity.DeptName = deptListEntity.Description;
                        entity.DeptHierarchy = deptListEntity.Hierarchy;
                        deptList.add(entity);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return deptList;
    }

    /**
     * Returns the Id column of each closed-by row for the finding. A null entityId gives an empty
     * list.
     */
    public ArrayList<String> getClosedByNames(String entityId){
        ArrayList<String> cbyNames = new ArrayList<>();
        if(entityId != null){
            Cursor cursor = DatabaseManager.getInstance().queryTable("auditfindingclosedby", new String[]{"Id"}, "AuditFindingEntityId=?", new String[]{entityId}, null, null, null, null);
            try {
                while (cursor.moveToNext()){
                    cbyNames.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        return cbyNames;
    }

}
