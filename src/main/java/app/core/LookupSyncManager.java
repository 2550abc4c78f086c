/*
 * Downloads reference lookups from the server and mirrors each into its own local table through
 * DatabaseManager. The single instance is built at class load and creates six tables. startSync
 * then requests assets, contractors, employees, configurations and permissions in that order,
 * guarded by a flag that only the permissions completion clears. Each handler parses the whole
 * response first and replaces its table with clear-then-insertAll only when at least one row was
 * parsed. A non-200 status, a parse error or an empty array therefore keeps the earlier rows.
 */
package app.core;

import android.content.Context;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.quarivo.mobilepro.data.calendar.ActionItemConfigurationEntity;
import com.quarivo.mobilepro.data.calendar.ActionItemModuleEntity;
import com.quarivo.mobilepro.data.calendar.ActionItemPermissionEntity;
import com.quarivo.mobilepro.data.common.AssetLookupEntity;
import com.quarivo.mobilepro.data.common.EmployeeEntityByLocation;
import com.quarivo.mobilepro.data.iims.IMSEmployeeContractorLookupEntity;
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper;

import app.util.AppUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class LookupSyncManager {

    /**
     * Created eagerly when the class is first touched, so the constructor and its table creation
     * run then, on whichever thread touches the class first.
     */
    private static LookupSyncManager instance = new LookupSyncManager();
    private boolean initialized = false;
    private Context context = null;
    /**
     * Set true by startSync; the only place that sets it back is the onComplete in
     * syncPermissions. Calling syncPermissions on its own during a run therefore also ends the
     * guard.
     */
    private Boolean syncInProgress = false;

    private LookupSyncManager () {
        // Reads whatever AppContextHolder holds at class-initialization time; if initialize has
        // not run yet this stays null and is not assigned again anywhere in this class.
        context = AppContextHolder.getInstance().getContext();
        // All six tables are created here, before any sync writes to them; this is the only place
        // in this class that creates them.
        DatabaseManager.getInstance().execSql(ActionItemConfigurationEntity.getCreateStatement());
        DatabaseManager.getInstance().execSql(ActionItemPermissionEntity.getCreateStatement());
        DatabaseManager.getInstance().execSql(ActionItemModuleEntity.getCreateStatement());
        DatabaseManager.getInstance().execSql(EmployeeEntityByLocation.getCreateStatement());
        DatabaseManager.getInstance().execSql(AssetLookupEntity.getCreateStatement());
        DatabaseManager.getInstance().execSql(IMSEmployeeContractorLookupEntity.getCreateStatement());

        initialized = true;
    }

    public static LookupSyncManager getInstance() {
        return instance;
    }

    /**
     * Downloads every lookup this manager keeps. A call while a run is in progress does nothing;
     * the run counts as finished when the permissions download completes.
     */
    public void startSync() {
        if (syncInProgress) {
            return;
        }
        syncInProgress = true;
        // The five requests are started in this order, each without waiting for the one before.
        // Only the last one's completion ends the run, so the others may still be writing when a
        // new run is allowed.
        syncAssets();
        syncContractors();
        syncEmployees();
        syncConfigurations();
        syncPermissions();
    }

    /**
     * Empties only the configuration, permission and module tables; asset, employee and contractor
     * lookups keep their rows until their next successful sync replaces them.
     */
    public void clearLookupTables() {
        DatabaseManager.getInstance().execSql(ActionItemConfigurationEntity.getClearStatement());
        DatabaseManager.getInstance().execSql(ActionItemPermissionEntity.getClearStatement());
        DatabaseManager.getInstance().execSql(ActionItemModuleEntity.getClearStatement());
    }

    public void syncAssets() {
        String lookUp = String.format("%s%s", AppConfig.getInstance().getBaseUrl(), "/papi/v1/assets/getassets");
        HttpClient httpClient = HttpClient.getInstance();
        // Rows are collected here first, so the table is cleared only once the whole array has
        // parsed.
        final ArrayList<AssetLookupEntity> assetList = new ArrayList<AssetLookupEntity>();
        httpClient.get(lookUp, new HttpClient.ResponseCallback() {
            @Override
            public void onComplete(int statusCode, String responseBody, String error) {

            }

            @Override
            public void onResponse(int statusCode, String responseBody, String error) {
                // Non-200 responses are ignored without logging, leaving the existing rows.
                if(statusCode == 200) {
                    try {
                        JSONArray arr = new JSONArray(responseBody);
                        for(int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            AssetLookupEntity nextAsset = new AssetLookupEntity();
                            // Each of the five keys is required. A missing or unconvertible value
                            // throws, the catch skips the replace, and the table keeps its
                            // previous rows.
                            nextAsset.TypeId = obj.getLong("TypeId");
                            nextAsset.Hierarchy = obj.getString("Hierarchy");
                            nextAsset.IsActive = obj.getBoolean("IsActive");
                            nextAsset.Id = obj.getLong("Id");
                            nextAsset.Description = obj.getString("Description");
                            assetList.add(nextAsset);
                        }
                        // The list is never null here; the size check alone decides the replace,
                        // so an empty array keeps old rows.
                        if(assetList != null && assetList.size() > 0) {
                            DatabaseManager.getInstance().execSql(AssetLookupEntity.getClearStatement());
                            DatabaseManager.getInstance().insertAll(assetList);
                        }
                    } catch (Exception ex) {
                        Log.v("Error inserting", "" + ex.toString());
                    }
                }
            }
        });
    }

    public void syncContractors() {
        String lookUp = String.format("%s%s", AppConfig.getInstance().getBaseUrl(), "/papi/v1/foundation/getContractors");
        HttpClient httpClient = HttpClient.getInstance();
        final ArrayList<IMSEmployeeContractorLookupEntity> assetList = new ArrayList<IMSEmployeeContractorLookupEntity>();
        // Contractors are read from a stream with JsonReader, one object at a time, instead of
        // parsing the whole body as a string.
        httpClient.download(lookUp, new HttpClient.DownloadCallback() {
            @Override
            public void onComplete(int statusCode, String responseBody, String error) {

            }


            @Override
            public void onResponse(int statusCode, InputStream responseStream, String error) {
                JsonReader reader;
                if(statusCode == 200) {
                    // Only a 200 response is read; for other codes the stream is left untouched
                    // and the table unchanged.
                    InputStreamReader isReader = new InputStreamReader(responseStream);
                    JsonReader readers = new JsonReader(isReader);
                    reader = readers;
                    try {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            reader.beginObject();
                            // ParseFromJsonStream must consume every name and value of the current
                            // object; otherwise endObject throws and the whole batch is cleared.
                            IMSEmployeeContractorLookupEntity refEntity = IMSEmployeeContractorLookupEntity.ParseFromJsonStream(reader);
                            reader.endObject();
                            assetList.add(refEntity);
                        }
                        reader.endArray();
                        // The reader, and with it the response stream, is closed only on this
                        // success path.
                        reader.close();
                    } catch (Exception ex) {
                        Log.v("Error inserting", "" + ex.toString());
                        assetList.clear();
                    }
                    // This runs after the catch; if parsing stops partway, the list is emptied so
                    // the existing table is kept.
                    if(assetList != null && assetList.size() > 0) {
                        DatabaseManager.getInstance().execSql(IMSEmployeeContractorLookupEntity.getClearStatement());
                        Boolean result = DatabaseManager.getInstance().insertAll(assetList);
                        // The insert result is only logged with the row count; nothing else reacts
                        // to it.
                        Timber.tag(BbsSyncHelper.syncTag).i("Sync Contractors Lookups Result: " + result + "-" + assetList.size());
                    }
                }
            }
        });
    }

    public void syncEmployees() {
        String lookUp = String.format("%s%s", AppConfig.getInstance().getBaseUrl(), "/papi/v1/employees/EmployeeListByLocation");
        Timber.tag("Employee LookUpUrl").i("Employee LookUpUrl: %s", lookUp);
        HttpClient httpClient = HttpClient.getInstance();
        final ArrayList<EmployeeEntityByLocation> assetList = new ArrayList<EmployeeEntityByLocation>();
        // Follows the same streaming pattern as syncContractors, with EmployeeEntityByLocation
        // parsing each object.
        httpClient.download(lookUp, new HttpClient.DownloadCallback() {
            @Override
            public void onComplete(int statusCode, String responseBody, String error) {

            }


            @Override
            public void onResponse(int statusCode, InputStream responseStream, String error) {
                JsonReader reader;
                if(statusCode == 200) {
                    InputStreamReader isReader = new InputStreamReader(responseStream);
                    JsonReader readers = new JsonReader(isReader);
                    reader = readers;
                    try {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            reader.beginObject();
                            EmployeeEntityByLocation refEntity = EmployeeEntityByLocation.ParseFromJsonStream(reader);
                            reader.endObject();
                            assetList.add(refEntity);
                        }
                        reader.endArray();
                        reader.close();
                    } catch (Exception ex) {
                        Log.v("Error inserting", "" + ex.toString());
                        assetList.clear();
                    }
                    // Same as contractors: a stream that breaks partway leaves the existing table
                    // as it was.
                    if(assetList != null && assetList.size() > 0) {
                        DatabaseManager.getInstance().execSql(EmployeeEntityByLocation.getClearStatement());
                        Boolean result = DatabaseManager.getInstance().insertAll(assetList);
                        Timber.tag(BbsSyncHelper.syncTag).i("Sync Employees Lookups Result: " + result + "- " + assetList.size());
                    }
                }
            }
        });
    }

    /**
     * Besides refreshing permissions, this request ends the startSync run.
     */
    public void syncPermissions() {
        HttpClient httpClient = HttpClient.getInstance();
        String url = String.format("%s%s", AppConfig.getInstance().getBaseUrl(), "/papi/calendar/ConfigurationPermissions");
        final ArrayList<ActionItemPermissionEntity> itemList = new ArrayList<ActionItemPermissionEntity>();
        httpClient.get(url, new HttpClient.ResponseCallback() {
            @Override
            public void onComplete(int statusCode, String responseBody, String error) {
                // Cleared whatever the status code, so a failed permissions call still lets the
                // next startSync proceed.
                syncInProgress = false;
            }

            @Override
            public void onResponse(int statusCode, String responseBody, String error) {

                if(statusCode == 200) {
                    try {
                        JSONArray arr = new JSONArray(responseBody);
                        for(int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            ActionItemPermissionEntity nextItem = new ActionItemPermissionEntity();
                            nextItem.Id = obj.getLong("Id");
                            // Descriptions are stored lower-cased, e.g. "Create Item" becomes
                            // "create item", so lookups against this column need lower-case text.
                            nextItem.Description = obj.getString("Description").toLowerCase();
                            itemList.add(nextItem);
                        }
                        // Unlike the streamed lookups, the list is not cleared in the catch, but
                        // the replace sits inside the try, so a parse error still skips it.
                        if(itemList != null && itemList.size() > 0) {
                            DatabaseManager.getInstance().execSql(ActionItemPermissionEntity.getClearStatement());
                            DatabaseManager.getInstance().insertAll(itemList);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    public void syncConfigurations() {
        HttpClient httpClient = HttpClient.getInstance();
        String url = String.format("%s%s", AppConfig.getInstance().getBaseUrl(), "/papi/calendar/ActionItemConfiguration");
        final ArrayList<ActionItemConfigurationEntity> itemList = new ArrayList<ActionItemConfigurationEntity>();
        httpClient.get(url, new HttpClient.ResponseCallback() {
            @Override
            public void onComplete(int statusCode, String responseBody, String error) {

            }

            @Override
            public void onResponse(int statusCode, String responseBody, String error) {
                if(statusCode == 200) {
                    try {
                        JSONArray arr = new JSONArray(responseBody);
                        for(int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            // Each top-level entry carries a Configurations array, and one row is
                            // written per configuration, not per entry. E.g. entries with 3 and 1
                            // configurations give 4 rows, the first three sharing Id and
                            // Description.
                            JSONArray configs = obj.getJSONArray("Configurations");

                            for(int j = 0; j < configs.length(); j++) {
                                ActionItemConfigurationEntity nextItem = new ActionItemConfigurationEntity();
                                JSONObject configObj = configs.getJSONObject(j);

                                nextItem.IsMandatory = configObj.getBoolean("IsMandatory");
                                nextItem.IsSummaryVisible = configObj.getBoolean("IsSummaryVisible");
                                nextItem.IsActionRequired = configObj.getBoolean("IsActionRequired");
                                nextItem.ControlName = configObj.getString("ControlName");
                                nextItem.IsVisible = configObj.getBoolean("IsVisible");
                                nextItem.IsReadOnly = configObj.getBoolean("IsReadonly");
                                // Permissions keeps the raw JSON value as text; an array, for
                                // instance, is stored in its serialized form.
                                nextItem.Permissions = configObj.get("Permissions").toString();
                                // Id and Description come from the parent entry, not the
                                // configuration; Id is read as a string and converted.
                                nextItem.Id = AppUtils.toLongOrNull(obj.getString("Id"));
                                nextItem.Description = obj.getString("Description");
                                // Every key read in this loop is required, so one missing key in
                                // any configuration throws.
                                nextItem.MaximumDate = configObj.getString("Maximum");
                                nextItem.MinimumDate = configObj.getString("Minimum");
                                itemList.add(nextItem);
                            }
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        itemList.clear();
                    }

                    // Runs after the catch; configurations parsed before an error are discarded, so
                    // the table is kept.
                    if(itemList != null && itemList.size() > 0) {
                        Log.v("Action Item Config", "Sync Action Items, records prepared for DB: " + String.valueOf(itemList.size()));

                        DatabaseManager.getInstance().execSql(ActionItemConfigurationEntity.getClearStatement());
                        Boolean result = DatabaseManager.getInstance().insertAll(itemList);

                        Log.v("Action Item Config", "Sync Action Result of Insert Transaction: " + result);
                    }
                }
            }
        });
    }
}
