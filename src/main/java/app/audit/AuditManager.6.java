package app.audit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.google.gson.stream.JsonReader;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;
import app.core.AppConfig;
import app.core.DatabaseHelper;
import app.core.HttpClient;
import app.core.LocationManager;
import app.core.OutboxManager;
import app.core.SecurityProvider;
import app.listener.UpdateCallback;
import app.listener.UpdateDispatcher;
import app.listener.UpdateEvent;
import app.util.AppUtils;
import com.quarivo.mobilepro.data.audits.AuditAnswerEntity;
import com.quarivo.mobilepro.data.audits.AuditAnswersLookupEntity;
import com.quarivo.mobilepro.data.audits.AuditFindingEntity;
import com.quarivo.mobilepro.data.audits.AuditProtocolLookupEntity;
import com.quarivo.mobilepro.data.audits.AuditQuestionEntity;
import com.quarivo.mobilepro.data.audits.AuditQuestionLookupEntity;
import com.quarivo.mobilepro.data.audits.AuditSectionEntity;
import com.quarivo.mobilepro.data.audits.AuditSectionLookupEntity;
import com.quarivo.mobilepro.data.audits.AuditTeamMemberEntity;
import com.quarivo.mobilepro.data.audits.ProtocolLookUpEntityForSearch;
import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.calendar.CalendarActionItemEntity;
import com.quarivo.mobilepro.data.common.AttachmentEntity;
import com.quarivo.mobilepro.data.common.OutboxEntity;
import com.quarivo.mobilepro.data.common.UserEntity;
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AuditManager extends BbsSyncHelper {
    private boolean initialized = false;
    private Context context = null;
    private int count = 0;
    private int cannedLookupsRunning = 0;

    public Boolean syncPending;


    /**
     * Returns null for a null id or when no row matches. Only the first row is read, and the
     * cursor is closed even if the constructor throws.
     */
    public ProtocolLookUpEntityForSearch getProtocolSearchById(Long id) {
        if (id == null) {
            return null;
        }

        String query = ProtocolLookUpEntityForSearch.getSQLStatementOfDescriptionFromId(id);
        ProtocolLookUpEntityForSearch protocol = null;

        Cursor cursor = DatabaseHelper.getInstance().rawQuery(query);

        try {
            if (cursor.moveToNext()) {
                protocol = new ProtocolLookUpEntityForSearch(cursor);
            }
        } finally {
            cursor.close();
        }

        return protocol;
    }

    /**
     * Saves the sections whose Modified flag is set, together with their matching modified
     * questions. All entities and statements go to the database in one call, then each saved
     * section becomes one outbox entry. Returns false if that write fails.
     */
    public boolean saveSectionsAndQuestions(ArrayList sections, ArrayList questions,  boolean singleQuestion, AuditQuestionEntity auditQuestionEntity, boolean delay, String singleQuestionEntityId, boolean showToastBroadcast, ArrayList allQuestions, Boolean reloaded) {
        OutboxEntity.Actions action = OutboxEntity.Actions.UPDATE;
        long location = 0;
        UserEntity user = SecurityProvider.getInstance().getCurrentUser();
        if (user != null) {
            location = user.Location;
        }



        final ArrayList sectionWithQuestions = new ArrayList();
        ArrayList entities = new ArrayList();
        ArrayList statements = new ArrayList();
        boolean allTransactionsSuccessful = true;
         // Null lists act as empty. Sections still need at least one entry, because the first
         // section's program is refreshed after the loop.
         ArrayList sectionsLocal = (sections == null) ? new ArrayList(0) : sections;
        ArrayList questionsLocal = (questions == null) ? new ArrayList(0) : questions;
        Log.v("ModuleAuditManager", "Sections " + String.valueOf(sectionsLocal.size()) + ", Questions " + String.valueOf(questionsLocal.size()));

        for (AuditSectionEntity _sectionEntity : (ArrayList<AuditSectionEntity>) sectionsLocal) {
            Log.v("ModuleAuditManager", "Section " + _sectionEntity.Name + ", Modified " + _sectionEntity.Modified);
            _sectionEntity.IsSingleQuestion = singleQuestion;
            // LocationId is overwritten only when a current location exists; otherwise the section
            // keeps its value.
            if (LocationManager.getInstance().getCurrentLocation() != null)
                _sectionEntity.LocationId = LocationManager.getInstance().getCurrentLocation().Id;
            if (_sectionEntity.Modified) {
                Date now = new Date();

                DateFormat dateFormatUTC = BaseEntity.getDateFormatWithTimeWithUTC();
                dateFormatUTC.format(now);


                _sectionEntity.UpdatedAt = now;
                // A modified section needs a current user here, unlike the location lookup above,
                // which tolerates none.
                _sectionEntity.UpdatedBy = SecurityProvider.getInstance().getCurrentUser().Id;
                _sectionEntity.UpdatedByName = SecurityProvider.getInstance().getCurrentUser().FullName;



                // This wrapper becomes the outbox payload for this section. Questions are added to
                // it only in the applicable branch.
                AuditSectionEntity.AuditSectionWithQuestions sectWithQuest = new AuditSectionEntity.AuditSectionWithQuestions(_sectionEntity);
                entities.add(_sectionEntity);
                _sectionEntity.Modified = false;

                if(allQuestions != null){
                    for ( AuditQuestionEntity childQuestionEntity : (ArrayList<AuditQuestionEntity>)allQuestions) {



                        // Loaded questions of this section and sub type are marked responded.
                        // Dependent ones with a default answer also get the alternate flag.
                        if( childQuestionEntity.IsQuestionLoad == true && AppUtils.objectsEqual(childQuestionEntity.SectionId, _sectionEntity.Id) && AppUtils.objectsEqual(childQuestionEntity.SubTypeDataId, _sectionEntity.SubTypeDataId) )
                        {
                            updateQuestionResponded(true, childQuestionEntity.EntityId);

                            if( childQuestionEntity.IsDependent == 1){
                                Long answerId = AuditManager.getInstance().getDefaultAnswerId(childQuestionEntity.QuestionId, String.valueOf(childQuestionEntity.SectionId));
                                if(answerId != null ) {
                                    updateQuestionRespondedAlt(true, childQuestionEntity.EntityId);
                                }

                            }
                        }

                    }

                }


                // With no single question passed, non-dependent questions are marked responded. A
                // choice question is unmarked only when it has no default answer (null or 0) and
                // its AnswerId is 0. With a single question, that one is marked and the rest keep
                // their IsResponded.
                ArrayList questionsa = getQuestionsBySectionId(_sectionEntity.EntityId);
                for ( AuditQuestionEntity questTemp : (ArrayList<AuditQuestionEntity>)questionsa) {

                    if(auditQuestionEntity == null){
                        if(questTemp.IsDependent == 0){
                            if(questTemp.EntityId != null)
                                updateQuestionRespondedAlt(true, questTemp.EntityId);

                            if(!questTemp.FreeTextResponseYN){


                                Long answerId = AuditManager.getInstance().getDefaultAnswerId(questTemp.QuestionId, String.valueOf(questTemp.SectionId));

                                if(answerId == null || answerId == 0){
                                    if(  questTemp.AnswerId == 0){
                                        updateQuestionRespondedAlt(false, questTemp.EntityId);
                                    }
                                    else{
                                        updateQuestionRespondedAlt(true, questTemp.EntityId);
                                    }
                                }
                                else{
                                    updateQuestionRespondedAlt(true, questTemp.EntityId);

                                }
                            }
                        }
                    }
                    else if (AppUtils.objectsEqual(questTemp, auditQuestionEntity)) {
                        updateQuestionRespondedAlt(true, questTemp.EntityId);
                    }
                    else{
                        if (questTemp.IsResponded != null && questTemp.IsResponded) {
                            updateQuestionRespondedAlt(true, questTemp.EntityId);

                        } else {
                            updateQuestionRespondedAlt(false, questTemp.EntityId);
                        }
                    }
                }

                if (_sectionEntity.SectionApplicability) {

                    ArrayList questionsTemp = getQuestionsBySectionAndProgram(_sectionEntity.EntityId, _sectionEntity.AuditProgramEntityId);
                    for ( AuditQuestionEntity quest : (ArrayList<AuditQuestionEntity>)questionsTemp) {
                        if (quest != null) {
                            if (quest.AnswerId != null) {
                                updateQuestionCommentMandatory(quest);
                            }
                        }

                    }

                    //If the section is set to applicable with answers update the questions
                    for ( AuditQuestionEntity question : (ArrayList<AuditQuestionEntity>) questionsLocal) {
                        // Deleted questions drop out as unresponded and unloaded, and their
                        // findings are flagged for deletion.
                        if(question.IsQuestionDeleteYN){
                            question.IsResponded = false;
                            question.IsQuestionLoad = false ;
                            question.IsQuestionFindingDeleteYN = true;
                        } else {
                            question.IsResponded =  true;
                            // On a first load, a loaded dependent question is marked Modified so
                            // that it gets saved with this section.
                            if ( !reloaded && question.IsDependent == 1 && question.IsQuestionLoad.equals(true) )
                                question.Modified = true;
                        }

                        // On reload, an unmodified dependent question whose answer equals its
                        // previous one is forced to save as unresponded, with its answer save
                        // restricted. This runs after the block above, so it overrides the
                        // IsResponded set there.
                        if (reloaded && question.Modified.equals(false) && question.IsDependent == 1 && AppUtils.objectsEqual(question.AnswerId, question.PreviouslyAnswerId) ) {
                            question.IsResponded = false;
                            question.Modified = true;
                            question.restrictAnswerSave = true;
                        }

                        if (question.SectionId.equals(_sectionEntity.Id)) {
                            Log.v("ModuleAuditManager", "Question " + question.QuestionTitle);
                            Log.v("ModuleAuditManager", "Modified " + question.Modified);
                            Log.v("ModuleAuditManager", "------------------");
                        }
                        // SectionId must be non-null on every passed question, since equals is
                        // called on it.
                        if (question.SectionId.equals(_sectionEntity.Id) && question.Modified && question.SubTypeDataId.equals(_sectionEntity.SubTypeDataId)) {
                            Date nowQuest = new Date();

                            BaseEntity.getDateFormatWithTimeWithUTC();
                            dateFormatUTC.format(nowQuest);

                            question.UpdatedAt = nowQuest;
                            question.UpdatedBy = SecurityProvider.getInstance().getCurrentUser().Id;
                            question.UpdatedByName = SecurityProvider.getInstance().getCurrentUser().FullName;
                            entities.add(question);

                            sectWithQuest.auditQuestions.add(question);

                            // remove findings that no longer apply to the given answer
                            if (!question.FreeTextResponseYN && (question.AnswerId == null || question.AnswerId == 0)) {
                                if ((question.ProgramQuestionPK != null && question.ProgramQuestionPK != 0)) {
                                    statements.add(AuditFindingEntity.deleteByProgramQuestionPK(question.ProgramQuestionPK));
                                } else if(question.ProgramQuestionPK != null && auditQuestionEntity != null ){
                                    statements.add(AuditFindingEntity.deleteByQuestionEntityId(auditQuestionEntity.EntityId));
                                }
                                question.IsQuestionFindingDeleteYN = true;
                            } else {
                                AuditAnswerEntity answerEntity = getAnswer(question.AnswerId, question.EntityId);
                                if (answerEntity != null && question.FreeTextResponseYN == false) {
                                    // The answer type is compared case-insensitively. Any type
                                    // other than Non-Preferred clears the question's findings.
                                    if (!answerEntity.Type.toLowerCase().equals("Non-Preferred".toLowerCase())) {
                                        if (question.ProgramQuestionPK != null && question.ProgramQuestionPK != 0) {
                                            DatabaseHelper.getInstance().execSql(AuditFindingEntity.deleteByProgramQuestionPK(question.ProgramQuestionPK));
                                        } else if(question.ProgramQuestionPK != null && question.ProgramQuestionPK == 0){
                                            DatabaseHelper.getInstance().execSql(AuditFindingEntity.deleteByQuestionEntityId(question.EntityId));
                                        }
                                        question.IsQuestionFindingDeleteYN = true;

                                    } else if(question.IsQuestionFindingDeleteYN && !question.PreviouslyAnswerId.equals(question.AnswerId)){
                                        if (question.ProgramQuestionPK != null && question.ProgramQuestionPK != 0) {
                                            DatabaseHelper.getInstance().execSql(AuditFindingEntity.deleteByProgramQuestionPK(question.ProgramQuestionPK));
                                        } else if(question.ProgramQuestionPK != null && question.ProgramQuestionPK == 0){
                                            DatabaseHelper.getInstance().execSql(AuditFindingEntity.deleteByQuestionEntityId(question.EntityId));
                                        }
                                    } else if(question.IsDependent == 1 && question.IsQuestionLoad == false && answerEntity.Type.toLowerCase().equals("Non-Preferred".toLowerCase())){
                                        if (question.ProgramQuestionPK != null && question.ProgramQuestionPK != 0) {
                                            DatabaseHelper.getInstance().execSql(AuditFindingEntity.deleteByProgramQuestionPK(question.ProgramQuestionPK));
                                        } else if(question.ProgramQuestionPK != null && question.ProgramQuestionPK == 0){
                                            DatabaseHelper.getInstance().execSql(AuditFindingEntity.deleteByQuestionEntityId(question.EntityId));
                                        }
                                    }
                                } else if (answerEntity == null && question.FreeTextResponseYN == true) {
                                    if (question.QuestionTextReponse == null || question.QuestionTextReponse.isEmpty()) {
                                        if (question.ProgramQuestionPK != null && question.ProgramQuestionPK != 0) {
                                            DatabaseHelper.getInstance().execSql(AuditFindingEntity.deleteByProgramQuestionPK(question.ProgramQuestionPK));
                                        } else if(question.ProgramQuestionPK != null && question.ProgramQuestionPK == 0){
                                            DatabaseHelper.getInstance().execSql(AuditFindingEntity.deleteByQuestionEntityId(question.EntityId));
                                        }
                                        if(question.IsQuestionFindingDeleteYN == false) {
                                            question.IsQuestionFindingDeleteYN = true;
                                        }
                                    }
                                }
                            }


                            // Comment-mandatory state is recomputed for the other answered
                            // questions of the section and program. The question itself is skipped
                            // here and handled just below.
                            ArrayList questionsb = getQuestionsBySectionAndProgram(_sectionEntity.EntityId, question.AuditProgramEntityId);
                            for ( AuditQuestionEntity quest : (ArrayList<AuditQuestionEntity>)questionsb) {
                                if (quest != null) {
                                    if ((!AppUtils.objectsEqual(question.Id, quest.Id)) && (quest.AnswerId != null)) {
                                        updateQuestionCommentMandatory(quest);
                                    }
                                }
                            }

                            if (question.AnswerId != null) {
                                updateQuestionCommentMandatory(question);
                            }

                            // This is recorded only after the comparisons above, so the next save
                            // compares against the answer saved now.
                            question.PreviouslyAnswerId = question.AnswerId;

                        }
                    }
                } else {
                    //delete statements
                    statements.add(AuditQuestionEntity.getCleanAnswersStatementByAuditSectionEntityId(_sectionEntity.EntityId));
                    //reset mandatory comments
                    ArrayList questionsTemp = getQuestionsBySectionAndProgram(_sectionEntity.EntityId, _sectionEntity.AuditProgramEntityId);
                    for ( AuditQuestionEntity quest : (ArrayList<AuditQuestionEntity>)questionsTemp) {
                        if (quest != null) {
                            if (quest.AnswerId != null) {
                                updateQuestionCommentMandatory(quest);
                            }
                        }
                    }

                    //COMPLETELY remove ALL questions on this section if the section is set to not applicable
                    ArrayList sectionQuestions = getQuestionsBySectionId(_sectionEntity.EntityId);
                    for ( AuditQuestionEntity quest : (ArrayList<AuditQuestionEntity>)sectionQuestions) {
                        if (quest.SectionId.equals(_sectionEntity.Id)) {
                            // Findings, action items and attachments of every question in the
                            // section are removed in the batch.
                            statements.add(AuditFindingEntity.deleteByProgramQuestionPK(quest.ProgramQuestionPK));
                            statements.add(CalendarActionItemEntity.deleteActionItemBySourceEntityIdStatement(quest.EntityId));
                            statements.add(AttachmentEntity.deleteAllAttachmentsbyEntityId(quest.EntityId));
                            // mark the child questions of a dependent question as not applicable
                            if(quest.IsDependent != 0){
                                statements.add(AuditQuestionEntity.updateSectionApplicabilityAsNoForChildQuestions(quest.EntityId ));

                            }

                        }
                    }

                    // get default answer and set it as the question's answer

                    ArrayList defaultQuestions = getQuestionsBySectionId(_sectionEntity.EntityId);
                    for ( AuditQuestionEntity question : (ArrayList<AuditQuestionEntity>)defaultQuestions) {

                        // The second default-answer lookup is used only when the first finds
                        // nothing. Questions with neither keep the cleared answer.
                        Long answerId = AuditManager.getInstance().getDefaultAnswerId(question.QuestionId, String.valueOf(question.SectionId));
                        Long answerId2 = AuditManager.getInstance().getDefaultAnswerId2(question.QuestionId, String.valueOf(question.SectionId));

                        if( answerId == null && answerId2 != null)
                            answerId = answerId2;

                        if( answerId != null ) {
                            // These statements are queued after the clearing statement added above
                            // for this section.
                            statements.add(AuditQuestionEntity.setModifiedAnswersStatementByAuditSectionEntityId(_sectionEntity.EntityId, question.EntityId, String.valueOf(answerId)));

                            updateQuestionRespondedAlt(false, question.EntityId);

                        }

                    }
                }

                // Added in both branches, so a not-applicable section is still sent, just without
                // questions.
                sectionWithQuestions.add(sectWithQuest);
                if (context != null) {

                    // The broadcast needs both a context and showToastBroadcast. SectionName is
                    // left out when the name is null.
                    if (showToastBroadcast) {
                        android.content.Intent notificationIntent = new android.content.Intent("com.quarivo.auditprogram.notification.section.saved");
                        String sectionName = _sectionEntity.Name;

                        if (sectionName != null) {
                            notificationIntent.putExtra("SectionName", sectionName);
                        }

                        LocalBroadcastManager.getInstance(context).sendBroadcast(notificationIntent);
                    }
                }
            }
        }

        // The runnable needs an effectively final copy, because location is reassigned above.
        long outboxLocation = location;
        // This runs before the database write below, so it does not see this call's changes.
        refreshAuditProgram(((BaseEntity) AuditManager.getInstance().getAuditProgram(((AuditSectionEntity) sectionsLocal.get(0)).AuditProgramEntityId)).EntityId);

        boolean success = DatabaseHelper.getInstance().updateAllWithScripts(entities,statements);
        if (success) {
            // Built once per call with the wrapper, section and question serializers, and shared
            // by both branches.
            Gson gson = new GsonBuilder().setPrettyPrinting().serializeNulls().registerTypeAdapter(AuditSectionEntity.AuditSectionWithQuestions.class, new AuditSectionEntity.AuditSectionWithQuestionsSerializer()).registerTypeAdapter(AuditSectionEntity.class, new AuditSectionEntity.AuditSectionSerializer()).registerTypeAdapter(AuditQuestionEntity.class, new AuditQuestionEntity.AuditQuestionSerializer()).create();


            if (delay) {
                // The Handler binds to the calling thread's Looper, and the enqueues run about
                // 1000 ms later on that thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean allQueued = true;
                        for ( AuditSectionEntity.AuditSectionWithQuestions entity : (ArrayList<AuditSectionEntity.AuditSectionWithQuestions>) sectionWithQuestions) {
                            String json = gson.toJson(entity);
                            Log.v("ModuleAuditManager", "Section with Questions: " + json);
                            // The same short-circuit applies here. With delay the method has
                            // already returned, so its result reflects only the database write and
                            // never these enqueues.
                            allQueued = allQueued && OutboxManager.getInstance().enqueueEntity(action, json, "AuditsQuestionAnswer", 11L, entity.auditSection.EntityId, singleQuestionEntityId, outboxLocation);
                        }
                        OutboxManager.getInstance().broadcastSync();
                    }
                }, 1000);
            } else {
                for ( AuditSectionEntity.AuditSectionWithQuestions entity : (ArrayList<AuditSectionEntity.AuditSectionWithQuestions>) sectionWithQuestions) {
                    String json = gson.toJson(entity);
                    Log.v("ModuleAuditManager", "Section with Questions: " + json);
                    // && short-circuits, so once one enqueue fails the later sections are not
                    // enqueued, and the method returns false even though the database write went
                    // through.
                    allTransactionsSuccessful = allTransactionsSuccessful && OutboxManager.getInstance().enqueueEntity(action, json, "AuditsQuestionAnswer", 11L, entity.auditSection.EntityId, singleQuestionEntityId, outboxLocation);
                }
                // A sync is broadcast even when some enqueues failed.
                OutboxManager.getInstance().broadcastSync();
            }

            return allTransactionsSuccessful;
        } else {
            return false;
        }
    }


    public void syncAuditProtocols(String query, Long protocolId) {

        String url = null;


        try {
            // String.valueOf(UTF_8) yields the name "UTF-8", which every JVM supports. If encoding
            // still fails, url stays null.
            url = String.format("%s%s?%s=%s",
                    AppConfig.getInstance().getServerUrl(), "/papi/audits/getprotocoldetailsbyname",
                    "protocolName", URLEncoder.encode(query, String.valueOf(StandardCharsets.UTF_8)));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        final ArrayList records = new ArrayList();

        // A one-element array lets the callback record the stored lookup of the last protocol
        // parsed.
        final AuditProtocolLookupEntity[] IsSaved = new AuditProtocolLookupEntity[1];


        HttpClient.getInstance().download(
                url
                , new HttpClient.DownloadCallback() {



                    @Override
                    public void onComplete(int statusCode, String errorMessage, String responseContents) {

                        // Success needs parsed records, and either protocolId 0 or a match with
                        // that stored lookup's Id. IsSaved[0] is null when the last protocol was
                        // new, so a nonzero protocolId needs one already stored.
                        if (records != null && records.size() != 0 && ((protocolId != 0 && protocolId == IsSaved[0].Id) ||  protocolId == 0 )) {
                            Intent returnIntent = new Intent("Protocol_received");
                            returnIntent.putExtra("Protocol_received", "true");
                            LocalBroadcastManager.getInstance(AuditManager.this.context).sendBroadcast(returnIntent);
                        } else
                        {
                            broadcastProtocolError(errorMessage);
                        }
                    }

                    @Override
                    public void onResponse(int statusCode, InputStream inputStream, String errorMessage) {

                        // Only status 200 is parsed. Any other status leaves records empty, so
                        // onComplete reports an error.
                        if (statusCode == 200) {
                            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                            JsonReader jsonReader = new JsonReader(inputStreamReader);

                            try {
                                jsonReader.beginObject();
                                while (jsonReader.hasNext()) {
                                    String name = jsonReader.nextName();
                                    switch (name) {
                                        case "ProtocolList":
                                            jsonReader.beginArray();
                                            while (jsonReader.hasNext()) {
                                                jsonReader.beginObject();
                                                AuditProtocolLookupEntity auditProtocolLookupEntity = (AuditProtocolLookupEntity) AuditProtocolLookupEntity.ParseFromJsonStream(jsonReader);

                                                if (auditProtocolLookupEntity != null) {
                                                    AuditProtocolLookupEntity existingLookup = AuditManager.getInstance().getProtocolLookupById(auditProtocolLookupEntity.Id);
                                                    IsSaved[0] = existingLookup;
                                                    // New protocols get SearchYN 1. Existing ones keep
                                                    // their stored value.
                                                    if (existingLookup == null) {
                                                        auditProtocolLookupEntity.SearchYN = 1L;
                                                    } else { // SearchYN will update only when syncing existing protocol
                                                        auditProtocolLookupEntity.SearchYN = existingLookup.SearchYN;
                                                        applyProtocolLookup(existingLookup);
                                                    }
                                                }

                                                jsonReader.endObject();
                                                records.add(auditProtocolLookupEntity);

                                            }

                                            jsonReader.endArray();
                                            break;
                                        case "Sections":
                                            jsonReader.beginArray();
                                            while (jsonReader.hasNext()) {
                                                jsonReader.beginObject();
                                                AuditSectionLookupEntity auditSectionLookupEntity = (AuditSectionLookupEntity) AuditSectionLookupEntity.ParseFromJsonStream(jsonReader);
                                                jsonReader.endObject();
                                                records.add(auditSectionLookupEntity);
                                            }
                                            jsonReader.endArray();
                                            break;
                                        case "Questions":
                                            jsonReader.beginArray();
                                            while (jsonReader.hasNext()) {
                                                jsonReader.beginObject();
                                                AuditQuestionLookupEntity auditQuestionLookupEntity = (AuditQuestionLookupEntity) AuditQuestionLookupEntity.ParseFromJsonStream(jsonReader);

                                                if (auditQuestionLookupEntity != null ) {
                                                    // The stored question lookup is deleted while
                                                    // parsing, so the insert below replaces it.
                                                    DatabaseHelper.getInstance().execSql(AuditQuestionLookupEntity.deleteById(auditQuestionLookupEntity.Id));
                                                }
                                                jsonReader.endObject();
                                                records.add(auditQuestionLookupEntity);
                                            }
                                            jsonReader.endArray();
                                            break;
                                        case "Answers":

                                            jsonReader.beginArray();
                                            while (jsonReader.hasNext()) {
                                                jsonReader.beginObject();
                                                AuditAnswersLookupEntity auditAnswersLookupEntity = (AuditAnswersLookupEntity) AuditAnswersLookupEntity.ParseFromJsonStream(jsonReader);
                                                jsonReader.endObject();
                                                records.add(auditAnswersLookupEntity);
                                            }
                                            jsonReader.endArray();

                                            break;
                                    }
                                }
                                jsonReader.endObject();
                                jsonReader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.e("ModuleAuditManager", e.toString());
                            }

                            if (records != null && records.size() > 0) {
                                Log.v(BbsSyncHelper.syncTag, "Sync Audit Protocols, records prepared for DB: " + String.valueOf(records.size()));
                                Boolean success = DatabaseHelper.getInstance().insertAll(records);
                                Log.v(BbsSyncHelper.syncTag, "Sync Audit Protocol Result of Insert Transaction: " + success);
                            }
                        }

                    }
                });
    }


    /**
     * Returns each team member's EntityId as a string, in the order they are fetched.
     */
    public ArrayList getTeamMemberIds(String sectionEntityEntityId) {
        ArrayList<String> ids = new ArrayList<>();
        ArrayList teamMembers = getTeamMembersByProgramType(sectionEntityEntityId);
        for ( AuditTeamMemberEntity entity : (ArrayList<AuditTeamMemberEntity>) teamMembers
        ) {
            String entityId = entity.EntityId.toString();
            ids.add(entityId);
        }
        return ids;
    }




    public AuditProtocolLookupEntity getProtocolLookupById(Long programId) {
        if (programId == null) {
            return null;
        }

        String query = AuditProtocolLookupEntity.getProtocolLookUpFromList();
        AuditProtocolLookupEntity protocol = null;
        // The id is passed as a query argument, not built into the SQL.
        Cursor cursor = DatabaseHelper.getInstance().rawQueryWithArgs(query, new String[]{String.valueOf(programId)});


        try {
            if (cursor.moveToNext()) {
                protocol = new AuditProtocolLookupEntity(cursor);
            }
        } finally {
            cursor.close();
        }

        return protocol;
    }


    private UpdateDispatcher listener;

    /**
     * The argument is dispatched through the existing dispatcher, not stored. With no dispatcher
     * set, the call does nothing.
     */
    public void setUpdateListener(UpdateEvent listener_) {
        if (this.listener == null) {
            return;
        }

        listener.dispatch(listener_);
    }

    private UpdateCallback callback;

    public boolean active = false;

    private Date lastSyncDate;

    public ArrayList linkedFindings = new ArrayList();
}
