package app.audit;

import app.capa.actionitem.ActionItemDetailFragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import logging.Logger;
import com.quarivo.mobilepro.data.audits.AuditAnswerEntity;
import com.quarivo.mobilepro.data.audits.AuditFindingTemplateEntity;
import com.quarivo.mobilepro.data.audits.AuditProgramEntity;
import com.quarivo.mobilepro.data.audits.AuditProtocolLookupEntity;
import com.quarivo.mobilepro.data.audits.AuditQuestionEntity;
import com.quarivo.mobilepro.data.audits.AuditQuestionLookupEntity;
import com.quarivo.mobilepro.data.audits.AuditResponsiblePersonsEntity;
import com.quarivo.mobilepro.data.audits.ProtocolLookUpEntityForSearch;
import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.common.AuditStatusLookupsEntity;
import com.quarivo.mobilepro.data.common.CannedAttachmentsEntity;
import com.quarivo.mobilepro.data.common.TemplateEntity;
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper;
import com.quarivo.mobilepro.modules.bbs.ValueFlagPair;

import app.core.AppConfig;
import app.core.DatabaseManager;
import app.core.DateRangeFilter;
import app.core.HttpClient;
import app.core.ModuleSyncManager;
import app.core.SecureSettings;
import app.util.AppUtils;
import callback.ResultCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

/**
 * Syncs audit lookups, programs and templates with the server and reads audit data from the local database.
 */
public class AuditManager extends BbsSyncHelper {

    public final static Long DEFAULT_LIMIT = 30L;
    public Boolean isSyncing;
    private boolean running = false;
    private Context context = null;
    public boolean active = false;
    public Boolean disabled = enabled = Boolean.FALSE;
    public ArrayList linkedFindings = new ArrayList<>();
    private ResultCallback callback;
    /**
     * Downloads the full protocol lookup list when online and does nothing offline. All storing
     * happens in the asynchronous response callback.
     */
    public void syncProtocolLookups() {
        HttpClient client = HttpClient.getInstance();

        if (client.isOnline()) {
            String absoluteUrl = String.format("%s%s", AppConfig.getInstance().getBaseUrl(), "/papi/audits/getprotocols");
            final ArrayList items = new ArrayList<>();
            client.download(absoluteUrl, new HttpClient.DownloadCallback() {

                @Override
                public void onResponse(int responseCode, InputStream data, String errorMessage) {
                    if (responseCode == 200) {
                        InputStreamReader inputStreamReader = new InputStreamReader(data);
                        JsonReader jsonReader = new JsonReader(inputStreamReader);

                        try {
                            jsonReader.beginArray();
                            while (jsonReader.hasNext()) {
                                jsonReader.beginObject();
                                ProtocolLookUpEntityForSearch item = ProtocolLookUpEntityForSearch.ParseFromJsonStream(jsonReader);

                                // Each downloaded lookup takes its IsActive flag from the row
                                // already stored with the same Id, so a local activation state
                                // survives the full replace below. Lookups with no stored row keep
                                // the value parsed from the server.
                                if (item != null) {
                                    AuditProtocolLookupEntity protocolLookupEntity = AuditManager.getInstance().getProtocolLookupById(item.Id);
                                    if (protocolLookupEntity != null) {
                                        item.IsActive = protocolLookupEntity.IsActive;
                                    }
                                }

                                jsonReader.endObject();
                                items.add(item);
                            }

                            jsonReader.endArray();

                            jsonReader.close();
                        } catch (Exception e) {
                            Log.v("Error inserting", e.toString() + "");
                        }

                        // The stored protocol lookups are cleared and replaced only when at least
                        // one item was collected, so an empty response, or a failure before the
                        // first item, leaves the existing rows untouched. Items parsed before an
                        // exception are still written.
                        if (items != null && items.size() > 0) {
                            DatabaseManager.getInstance().execSql(ProtocolLookUpEntityForSearch.getClearStatement());
                            Boolean result = DatabaseManager.getInstance().insertAll(items);
                            Logger.forTag(syncTag).info("Sync Protocol Lookups Result: " + result + "-" + items.size());
                        }
                    }
                }

                @Override
                public void onComplete(int responseCode, String responseData, String errorMessage) {

                }
            });

        }

    }
    /**
     * Returns each responsible person's EntityId as a string, in query order. The list is empty
     * when the program has no responsible persons.
     */
    public ArrayList getResponsiblePersonIds(String programId) {

        ArrayList ids = new ArrayList<>();
        ArrayList<AuditResponsiblePersonsEntity> items = (ArrayList<AuditResponsiblePersonsEntity>) getResponsiblePersons(programId);
        for (AuditResponsiblePersonsEntity row : items) {
            ids.add(row.EntityId.toString());
        }

        return ids;
    }

    public AuditProtocolLookupEntity loadProtocolLookup(Long subTypeDataId, Boolean activeOnly) {

        String statement = AuditProtocolLookupEntity.selectStatementByIndexWithFilter(subTypeDataId, null);
        Cursor cursor = DatabaseManager.getInstance().rawQuery(statement);

        // The finally block closes the cursor even when the method returns from inside the loop.
        // Only the first row is read, and null is returned when there is none.
        try {
            while (cursor.moveToNext()) {
                return new AuditProtocolLookupEntity(cursor);
            }
        } finally {
            cursor.close();
        }

        return null;
    }

    /**
     * Fetches source audit programs for one program UID. "Data" records are stored while the
     * response is read, and the ids under the three deletion keys are applied after reading.
     * Unknown keys are skipped.
     */
    public void syncSourceAuditPrograms(String programUId) {
        HttpClient client = HttpClient.getInstance();
        String absoluteUrl = String.format("%s%s?%s=%s", AppConfig.getInstance().getBaseUrl(), "/papi/v1/audits/ProgrambyUId", "Uid", programUId);

        client.download(absoluteUrl, new HttpClient.DownloadCallback() {


            // This state lives on the callback instance, so each call gets fresh lists and a fresh
            // count that onResponse fills and reads after parsing.
            private ArrayList programIds = new ArrayList<>();
            private ArrayList actionItemIds = new ArrayList<>();
            private ArrayList noPermissionIds = new ArrayList<>();
            private long downloaded = 0L;

            @Override
            public void onResponse(int responseCode, InputStream data, String errorMessage) {

                if (responseCode == 200) {
                    InputStreamReader inputStreamReader = new InputStreamReader(data);
                    JsonReader jsonReader = new JsonReader(inputStreamReader);

                    try {
                        jsonReader.beginObject();
                        while (jsonReader.hasNext()) {
                            String nextToken = jsonReader.nextName();
                            // Keys whose value is NULL skip the switch entirely.
                            if (jsonReader.peek() == JsonToken.NULL) {
                                jsonReader.skipValue();
                                continue;
                            }

                            switch (nextToken) {
                                case "Data": {

                                    jsonReader.beginArray();
                                    long counter = 0;
                                    while (jsonReader.hasNext()) {

                                        jsonReader.beginObject();

                                        ArrayList entities = AuditProgramEntity.ParseFromJsonStream(jsonReader, true);

                                        jsonReader.endObject();
                                        Log.v(syncTag, "Sync Source Audit programs, records prepared for DB: " + String.valueOf(entities.size()));
                                        // Each record's entities are inserted as soon as they are
                                        // parsed, so records that came before a parse error are
                                        // already stored.
                                        Boolean result = DatabaseManager.getInstance().insertAll(entities);

                                        // This running total covers all records and is used only
                                        // for the final log line.
                                        downloaded = downloaded + entities.size();

                                        Log.v(syncTag, "Sync Source Audit programs Result of Insert Transaction: " + result);

                                        counter++;

                                        Log.v(syncTag, "Source Program parsed: " + counter);


                                    }
                                    jsonReader.endArray();
                                    break;
                                }

                                case "Deleted": {
                                    jsonReader.beginArray();
                                    while (jsonReader.hasNext()) {
                                        Long id = jsonReader.nextLong();

                                        programIds.add(id);

                                        Log.v(syncTag, " Source Id to delete: " + id);
                                    }
                                    jsonReader.endArray();
                                    break;
                                }
                                case "DeletedActionItems": {
                                    jsonReader.beginArray();
                                    while (jsonReader.hasNext()) {
                                        Long id = jsonReader.nextLong();

                                        actionItemIds.add(id);
                                        Log.v(syncTag, "Source Id to delete: " + id);
                                    }
                                    jsonReader.endArray();
                                    break;
                                }
                                case "isDeletedOrNoPermission": {
                                    jsonReader.beginArray();
                                    while (jsonReader.hasNext()) {
                                        Long id = jsonReader.nextLong();

                                        noPermissionIds.add(id);
                                        Log.v(syncTag, "Source Id deleted: " + id);
                                    }
                                    jsonReader.endArray();
                                    break;
                                }

                                default:
                                    jsonReader.skipValue();
                            }
                        }
                        jsonReader.endObject();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Log.v(syncTag, "Sync Source Audit programs totally inserted: " + downloaded);


                    // Deletions run after parsing, even when parsing ended in an exception. They
                    // use whatever ids were collected up to that point.
                    if (programIds.size() > 0) {

                        Log.v(syncTag, "Sync Source Audit programs, ids to delete: " + String.valueOf(programIds.size()));
                        Boolean result = DatabaseManager.getInstance().deleteByIds(programIds, "auditprogram", "Id");
                        Log.v(syncTag, "Sync Source Audit programs check Result of Delete Transaction: " + result);

                    }

                    if (actionItemIds != null && actionItemIds.size() > 0) {

                        Log.v(syncTag, "Sync Source Audit AI, ids to delete: " + String.valueOf(actionItemIds.size()));
                        Boolean result = DatabaseManager.getInstance().deleteByIds(actionItemIds, "auditprogram", "Id");
                        Log.v(syncTag, "Sync Source Audit AI check Result of Delete Transaction: " + result);


                    }
                    if (noPermissionIds != null) {
                        // Every id overwrites the same static field, so only the last id in the
                        // list remains in sourceErrorCode.
                        for (int i = 0; i < noPermissionIds.size(); i++) {
                            ActionItemDetailFragment.sourceErrorCode = (Long) noPermissionIds.get(i);

                        }
                    }


                }
            }


            @Override
            public void onComplete(int responseCode, String responseData, String errorMessage) {

                // This broadcast goes out on every completion, including failed downloads, so
                // listeners are told the request finished, not that it succeeded.
                Intent intent = new Intent("com.quarivo.calendarentity.notification.calendarsourceactionitem");
                intent.putExtra("Source_received", "true");
                LocalBroadcastManager.getInstance(AuditManager.getContext(AuditManager.this)).sendBroadcast(intent);
            }
        });

    }

    /**
     * Returns the description of the first matching status, or null. String.valueOf turns a null
     * argument into the text "null", and that text is what gets bound.
     */
    public String getStatusDescription(String programId, Long statusId, Long auditSubTypeValue) {

        String query = "Select Description from AuditStatusLookup " +
                " where ProgramUId= ? " +
                "and Id = ?" +
                " and SubTypeValueId = ? ";

        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{
                String.valueOf(programId), String.valueOf(statusId), String.valueOf(auditSubTypeValue)});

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
     * A null id returns an empty list without querying. Otherwise answers come back in cursor
     * order.
     */
    public ArrayList getAnswersByQuestionId(String questionId) {

        ArrayList entities = new ArrayList<>();

        if (questionId != null) {
            String statement = AuditAnswerEntity.getSQLStatementListByQuestionEntityId();
            Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(statement, new String[]{questionId});

            try {
                while (cursor.moveToNext()) {
                    entities.add(new AuditAnswerEntity(cursor));
                }
            } finally {
                cursor.close();
            }
        }

        return entities;
    }

    private int count = 0;
    private int downloadState = 0;
    private Date lastSyncDate;
    private int cannedLookupsRunning = 0;

    public void syncCannedLookups() {

        Log.v(syncTag, "Sync Audit Canned Lookups started");
        HttpClient client = HttpClient.getInstance();

        // A new canned download starts only when the counter is 0 and the device is online. The
        // counter is raised before the request is sent.
        if (this.cannedLookupsRunning == 0 && client.isOnline()) {
            this.cannedLookupsRunning = this.cannedLookupsRunning + 1;


            String absoluteUrl = String.format("%s%s", AppConfig.getInstance().getBaseUrl(), "/papi/audits/canneddatalookups");
            Log.v(syncTag, "Sync Audit Canned Lookups URL: " + absoluteUrl);

            client.download(absoluteUrl, new HttpClient.DownloadCallback() {

                private ArrayList cannedItems = new ArrayList<>();


                @Override
                public void onResponse(int responseCode, InputStream data, String errorMessage) {
                    Log.v(syncTag, "Sync Audit Canned Lookups: response received.");
                    if (responseCode == 200) {
                        InputStreamReader inputStreamReader = new InputStreamReader(data);
                        JsonReader reader = new JsonReader(inputStreamReader);

                        try {
                            reader.beginObject();
                            while (reader.hasNext()) {
                                String token = reader.nextName();

                                switch (token) {
                                    case "CannedData":
                                        reader.beginArray();
                                        while (reader.hasNext()) {
                                            reader.beginObject();
                                            AuditFindingTemplateEntity cannedItem = (AuditFindingTemplateEntity) AuditFindingTemplateEntity.ParseFromJsonStream(reader);

                                            // Every template from this feed is flagged as canned
                                            // before it is stored with the other canned rows.
                                            cannedItem.cannedYN = true;

                                            reader.endObject();
                                            cannedItems.add(cannedItem);
                                        }
                                        reader.endArray();
                                        break;
                                    case "CannedAttachments":
                                        reader.beginArray();
                                        while (reader.hasNext()) {
                                            reader.beginObject();
                                            CannedAttachmentsEntity cannedItem = CannedAttachmentsEntity.ParseFromJsonStream(reader, 11L);
                                            reader.endObject();
                                            cannedItems.add(cannedItem);
                                        }
                                        reader.endArray();
                                        break;

                                }
                            }
                            reader.endObject();

                            reader.close();

                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.e("ModuleAuditManager", e.toString());
                        }

                        // Both canned tables are cleared only when something was parsed, so an
                        // empty or failed download keeps the current rows. Templates and
                        // attachments go into one list and are written by a single insertAll call.
                        if (cannedItems != null && cannedItems.size() > 0) {

                            Log.v(syncTag, "Sync Audit Canned Lookups, records prepared for DB: " + String.valueOf(cannedItems.size()));

                            DatabaseManager.getInstance().execSql(CannedAttachmentsEntity.getClearStatement());
                            DatabaseManager.getInstance().execSql(AuditFindingTemplateEntity.getCannedClearStatement());
                            Boolean result = DatabaseManager.getInstance().insertAll(cannedItems);
                            Log.v(syncTag, "Sync Audit Canned Lookups Result of Insert Transaction: " + result);


                        }
                    }
                }

                @Override
                public void onComplete(int responseCode, String responseData, String errorMessage) {
                    // The lookups-updated broadcast is sent only for a 200 response that produced
                    // at least one row.
                    if (responseCode == 200) {
                        if (cannedItems != null && cannedItems.size() > 0 ) {
                            Intent intent = new Intent("com.quarivo.audit.notification.lookupsupdated");
                            LocalBroadcastManager.getInstance(AuditManager.getContext(AuditManager.this)).sendBroadcast(intent);
                        }
                    }

                    AuditManager manager = AuditManager.this;
                    AuditManager.setPosition(manager, AuditManager.getPosition(manager) - 1);
                }
            });
        }
    }

    /**
     * Fetches one template by id when online. Only the first element of "Template" is kept, and
     * only when CanView is true and its status type id equals levelCodeOne.
     */
    public void syncTemplate(String templateId) {

        if (HttpClient.getInstance().isOnline()) {

            String absoluteUrl = String.format("%s%s%s", AppConfig.getInstance().getBaseUrl(), "/papi/audits/gettemplates/", templateId);
            HttpClient.getInstance().get(absoluteUrl, new HttpClient.ResponseCallback() {
                ArrayList templates = new ArrayList<>();

                @Override
                public void onResponse(int responseCode, String responseData, String errorMessage) {
                    if (responseCode == 200) {
                        Logger.debug("Template success");
                        JSONObject jsonObject = null;

                        try {

                            jsonObject = new JSONObject(responseData);
                            JSONArray jsonArray = jsonObject.getJSONArray("Template");

                            if (jsonArray.length() > 0) {

                                TemplateEntity templateSingle = new TemplateEntity(jsonArray.getJSONObject(0));
                                if (templateSingle.CanView) {
                                    if (templateSingle.getStatusTypeID() != null && templateSingle.getStatusTypeID().equals(SecureSettings.getInstance().levelCodeOne)) {
                                        templates.add(templateSingle);
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            Logger.debug("Template Error");
                        }
                    } else {
                        Logger.error("Template called with: responseCode = [" + responseCode + "], responseData = [" + responseData + "], errorMessage = [" + errorMessage + "]");
                    }
                }

                @Override
                public void onComplete(int responseCode, String responseData, String errorMessage) {
                    // The table is cleared and refilled on every completion, whatever the response
                    // code, so a failed or filtered-out response leaves no stored template.
                    DatabaseManager.getInstance().execSql(TemplateEntity.getClearStatement());
                    DatabaseManager.getInstance().insertAll(templates);

                    // The list is empty after a non-200 response, a JSON error, an empty
                    // "Template" array, or a first template that failed the filter. The raw
                    // response text travels with the error broadcast.
                    if (templates.isEmpty() || !((TemplateEntity)templates.get(0)).CanView) {
                        Intent intent = new Intent("com.quarivo.audit.template.errorreceived");
                        intent.putExtra("TemplateError", responseData);
                        LocalBroadcastManager.getInstance(AuditManager.getContext(AuditManager.this)).sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent("com.quarivo.audit.template.received");
                        intent.putExtra("TempletID", templateId);
                        LocalBroadcastManager.getInstance(AuditManager.getContext(AuditManager.this)).sendBroadcast(intent);
                    }
                }
            });
        }
    }

    /**
     * Returns the status lookups for the program and sub type data. The status id is read first
     * from auditsubTypeDatas and then bound into the lookup query.
     */
    public ArrayList getStatusLookups(String programUid, Long subTypeDataId) {

        ArrayList statusLookups = new ArrayList<>();

        // The program UID is escaped for the nested lookup and bound as an argument in the outer query
        String query = "Select * from AuditStatusLookup " +
                " where ProgramUId= ? " +
                "and Id = ? and SubTypeValueId = ? ";
        // Single quotes in the UID are doubled so it stays one literal in this inline query. For
        // example, a'b becomes a''b. The outer query binds the UID unchanged as an argument.
        Long statusId = this.queryFirstLong("Select  SubTypeProgramStatusID from auditsubTypeDatas WHERE AuditProgramEntityId = '" + String.valueOf(programUid).replace("'", "''") + "' and SubTypeDataId='" + subTypeDataId + "' ");

        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{
                String.valueOf(programUid), String.valueOf(statusId), String.valueOf(subTypeDataId)});

        try {
            while (cursor.moveToNext()) {

                statusLookups.add(new AuditStatusLookupsEntity(cursor));
            }
        } finally {
            cursor.close();
        }
        return statusLookups;
    }

    /**
     * A null id returns null without querying. Otherwise the first matching question is returned,
     * or null when there is none.
     */
    public AuditQuestionEntity getQuestionByEntityId(String questionId) {

        if (questionId == null) {
            return null;
        }


        String statement = AuditQuestionEntity.getSqlStatementByEntityId();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(statement, new String[]{questionId});

        try {
            while (cursor.moveToNext()) {
                return new AuditQuestionEntity(cursor);
            }
        } finally {
            cursor.close();
        }

        return null;

    }

    /**
     * Starts a program download only when activeCount is 0 and the device is online, otherwise
     * returns false. With no stored programs, the request starts from today and Id 0.
     */
    public Boolean downloadAuditPrograms() {
        HttpClient client = HttpClient.getInstance();
        Log.v("Sync315", "public Boolean downloadUp() {");
        if (this.activeCount == 0 && client.isOnline()) {
            Boolean result;

            Long totalRecordsLoaded = countAuditPrograms();
            Long lastId;
            Date lastSyncDate;
            DateFormat dateFormat = BaseEntity.getDateFormatWithoutTimeWithoutGMT();
            DateFormat dtWithTimeFormat = BaseEntity.getDateFormatWithTime2();
            String query;
            ValueFlagPair valueFlagPair;
            ArrayList queries;

            lastSyncDate = Calendar.getInstance().getTime();
            lastId = 0L;
            // With stored programs, the start date is that entity's ProgramStartDate cut to the
            // start of the day, and the start Id is its Id. When that Id is 0, the entity returned
            // for 1L is used instead.
            if (totalRecordsLoaded > 0) {

                AuditProgramEntity entity = this.getAuditProgramById(0L);
                lastSyncDate = DateRangeFilter.DateRanges.startOfDay(entity.ProgramStartDate);
                lastId = entity.Id;
                if (AppUtils.objectsEqual(lastId, 0L)) {
                    AuditProgramEntity futureEntity = getAuditProgramById(1L);

                    lastSyncDate = DateRangeFilter.DateRanges.startOfDay(futureEntity.ProgramStartDate);
                    lastId = futureEntity.Id;
                }
            }

            // The date is formatted without time, so dateFrom carries only the day.
            String url = String.format("&dateFrom=%s&Id=%s&limit=%s", dateFormat.format(lastSyncDate), lastId, ModuleSyncManager.getInstance().getLongSetting("DefaultListRequestLimit", 11L, 5L));
            valueFlagPair = new ValueFlagPair(url, Boolean.FALSE);
            queries = new ArrayList<>();
            queries.add(valueFlagPair);
            result = syncAuditPrograms(queries);

            return result;
        }
        return false;
    }

    /**
     * Returns the AnswerId of the first row for the program and question, or null when no row
     * matches.
     */
    public Long getDefaultAnswerId(String programId, String questionId) {

        String sql = AuditQuestionLookupEntity.getSQLStatementForDefaultAnswer();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{programId, questionId});
        AuditQuestionLookupEntity item = null;

        try {
            if (cursor.moveToNext()) {
                item = new AuditQuestionLookupEntity(cursor);
            }
        } finally {
            cursor.close();
        }

        return item != null ? item.AnswerId : null;
    }

    public AuditQuestionEntity getQuestionById(Long questionId) {

        // The null test has to come first, because comparing a Long with 0 unboxes it. A null or 0
        // id returns null without querying.
        if (questionId == null || questionId == 0) {
            return null;
        }

        String statement = AuditQuestionEntity.selectStatementByQuestionPK();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(statement, new String[]{questionId.toString()});

        try {
            while (cursor.moveToNext()) {
                return new AuditQuestionEntity(cursor);
            }
        } finally {
            cursor.close();
        }


        return null;

    }

}
