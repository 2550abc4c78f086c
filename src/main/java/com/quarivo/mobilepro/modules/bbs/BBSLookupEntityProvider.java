/*
 * Downloads BBS lookup lists from the server and replaces the local lookup tables with them. A
 * single eagerly built instance creates the lookup table when it is constructed. syncLookups sends
 * the request only when no sync is running and the client reports a connection. The response is
 * read as a map from list name to entries, and appendLookups keeps WorkAreaBehaviors entries as
 * they are while turning every other list into BBSLookupEntity rows typed by toLookupType. The
 * tables are cleared and refilled only when rows were prepared; onComplete broadcasts when rows
 * were prepared and always clears the syncing flag.
 */
package com.quarivo.mobilepro.modules.bbs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.core.AppConfig;
import app.core.AppContextHolder;
import app.core.DatabaseManager;
import app.core.HttpClient;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.reflect.TypeToken;
import com.quarivo.mobilepro.data.base.BaseLookupEntity;
import com.quarivo.mobilepro.data.bbs.BBSLookupEntity;
import com.quarivo.mobilepro.data.bbs.BBSWorkAreaBehaviorsEntity;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class BBSLookupEntityProvider extends BbsSyncHelper {
    /**
     * Built when the class loads, so the app context and DatabaseManager must be usable before the
     * first access.
     */
    private static BBSLookupEntityProvider instance = new BBSLookupEntityProvider();
    private boolean initialized = false;
    private Context context = null;
    /**
     * Guards against overlapping syncs: set just before sending and reset only in onComplete.
     */
    private Boolean syncing = false;

    public static BBSLookupEntityProvider getInstance() {
        return instance;
    }

    private BBSLookupEntityProvider() {
        context = AppContextHolder.getInstance().getContext();
        DatabaseManager.getInstance().execSql(BBSLookupEntity.getCreateStatement());
        initialized = true;
    }

    public void syncLookups(){

        Log.v(syncTag,"Sync BBS Lookups started");

        HttpClient httpClient = HttpClient.getInstance();

        final Gson gson = new GsonBuilder().create();

        // When offline or already syncing, the call only logs: no request is sent and no table
        // changes.
        if(!syncing && httpClient.isConnected()) {

            syncing = true;

            String url = String.format("%s%s", AppConfig.getInstance().getServerUrl(), "/papi/bbs/lookups");

            Log.v(syncTag,"Sync BBS Lookups URL: "+url);

            httpClient.sendRequest(url, new HttpClient.ResponseCallback() {
                // Created per request and shared by both callbacks; it mixes
                // BBSWorkAreaBehaviorsEntity and BBSLookupEntity rows, hence the raw type.
                ArrayList pendingEntities = new ArrayList();

                @Override
                public void onResponse(int code, String jsonString, String message) {
                    String msg = "Sync BBS Lookups: response received.";
                    Log.v(syncTag, msg);
                    // Any other status skips parsing, leaves the list empty and so changes no
                    // table.
                    if (code == 200) {
                        try {
                            // Every list, whatever its key, is parsed as
                            // BBSWorkAreaBehaviorsEntity; for non-behavior lists only Id,
                            // Description and IsActive are used later.
                            Map<String, ArrayList<BBSWorkAreaBehaviorsEntity>> jsonMap =
                                    gson.fromJson(jsonString,
                                    new TypeToken<Map<String, ArrayList<BBSWorkAreaBehaviorsEntity>>>(){}.getType());

                            // Throws if the response is not a JSON object
                            new JSONObject(jsonString);

                            Log.v("BBSLookupEntityProvider","Prepare to batch insert");
                            appendLookups(jsonMap, pendingEntities);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Drops rows appended before the failure, so a partly parsed response
                            // never replaces the stored lookups; a null entry list in the JSON
                            // also ends up here.
                            pendingEntities.clear();
                        }
                        // An empty or failed response keeps the existing lookups, since the tables
                        // are cleared only when replacements are ready.
                        if(pendingEntities.size() > 0)
                        {
                            Log.v(syncTag,"Sync BBS Lookups, records prepared for DB: "+String.valueOf(pendingEntities.size()));
                            // Both tables are cleared because the prepared list can hold rows for
                            // either; the insert result is only logged.
                            DatabaseManager.getInstance().execSql(BBSWorkAreaBehaviorsEntity.getClearStatement());
                            DatabaseManager.getInstance().execSql(BBSLookupEntity.getClearStatement());
                            Boolean result = DatabaseManager.getInstance().insertAll(pendingEntities);
                            Log.v(syncTag,"Sync BBS Lookups Result of Insert Transaction: "+result);

                        }
                    }
                }

                @Override
                public void onComplete(int code, String message, String error) {
                    // Reads the list filled in onResponse; the broadcast goes out only for a 200
                    // status with rows prepared.
                    if(code == 200 && pendingEntities.size() > 0){
                        Intent intent = new Intent("com.quarivo.bbsentity.notification.lookupsupdated");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                    // Reset on every completion, success or failure, so the next syncLookups call
                    // can start.
                    syncing=false;
                }
            });

        }
    }

    /**
     * Maps a JSON key to its lookup type by exact, case-sensitive match: "Shifts" gives
     * BBSLOOKUP_SHIFTS, while "shifts" or any unlisted key gives BBSLOOKUP_UNKNOWN; a null key
     * throws.
     */
    private Long toLookupType(String source) {
        if (source.equals("ObservationTypes")) {
            return BBSLookupEntity.BBSLOOKUP_OBSERVATION_TYPES;
        } else if (source.equals("ReportDataBys")) {
            return BBSLookupEntity.BBSLOOKUP_REPORT_DATA_BYS;
        } else if (source.equals("Employees")) {
            return BBSLookupEntity.BBSLOOKUP_EMPLOYEES;
        } else if (source.equals("Shifts")) {
            return BBSLookupEntity.BBSLOOKUP_SHIFTS;
        } else if (source.equals("WorkAreas")) {
            return BBSLookupEntity.BBSLOOKUP_WORK_AREAS;
        } else if (source.equals("WorkAreaBehaviors")) {
            return BBSLookupEntity.BBSLOOKUP_WORK_AREA_BEHAVIORS;
        } else if (source.equals("Departments")) {
            return BBSLookupEntity.BBSLOOKUP_DEPARTMENTS;
        } else if (source.equals("WorkAreaStatus")) {
            return BBSLookupEntity.BBSLOOKP_WORKAREASTATUS;
        } else {
            return BBSLookupEntity.BBSLOOKUP_UNKNOWN;
        }
    }

    /**
     * Example: {"Shifts":[s], "WorkAreaBehaviors":[b]} appends b unchanged, plus a new
     * BBSLookupEntity that copies s's Id, Description and IsActive with type BBSLOOKUP_SHIFTS.
     * Lists with unknown keys are still added, typed BBSLOOKUP_UNKNOWN.
     */
    private void appendLookups(Map<String, ArrayList<BBSWorkAreaBehaviorsEntity>> jsonMap, ArrayList appendable) {
        for (Map.Entry<String, ArrayList<BBSWorkAreaBehaviorsEntity>> entry : jsonMap.entrySet()) {
            Long type = toLookupType(entry.getKey());
            if (type.equals(BBSLookupEntity.BBSLOOKUP_WORK_AREA_BEHAVIORS)){
                for (BBSWorkAreaBehaviorsEntity behaviorsEntity : entry.getValue()) {
                    appendable.add(behaviorsEntity);
                }
            }else {
                for (BBSWorkAreaBehaviorsEntity behaviorsEntity : entry.getValue()) {
                    BaseLookupEntity baseLookupEntity = new BBSLookupEntity();
                    baseLookupEntity.Id = behaviorsEntity.Id;
                    baseLookupEntity.Type = type;
                    baseLookupEntity.Description = behaviorsEntity.Description;
                    baseLookupEntity.IsActive = behaviorsEntity.IsActive;

                    if( type == 9L)
                    {
                        baseLookupEntity.IsActive = behaviorsEntity.IsActive;
                    }

                    appendable.add(baseLookupEntity);
                }
            }
        }

        Log.v("BBSLookupEntityProvider","Parse end");
    }
}
