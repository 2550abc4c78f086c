package app.core;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.common.DepartmentsListEntity;
import com.quarivo.mobilepro.data.common.FieldMappingDetails;
import com.quarivo.mobilepro.data.common.FieldMappings;
import com.quarivo.mobilepro.data.common.HeatMapLayoutDetailEntity;
import com.quarivo.mobilepro.data.common.HeatMapModuleDetailEntity;
import com.quarivo.mobilepro.data.common.LanguageEntity;
import com.quarivo.mobilepro.data.common.ModuleDepartmentTypesEntity;
import com.quarivo.mobilepro.data.common.ModuleEntity;
import com.quarivo.mobilepro.data.common.ModuleSettingEntity;
import com.quarivo.mobilepro.data.common.PermissionEntity;
import com.quarivo.mobilepro.data.common.PermissionLockAudit;
import com.quarivo.mobilepro.data.common.TemplateEntity;
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModuleSyncManager {
    public static final ModuleSyncManager instance = new ModuleSyncManager();
    private boolean tablesCreated = false;
    private Context context = null;
    /**
     * Guards syncModules against starting a second round. It is set when syncModules starts its
     * requests and cleared in onComplete of the module-menu, permission and field-mapping
     * requests, so whichever of those finishes first reopens syncModules.
     */
    private Boolean syncInProgress = false;
    /**
     * Set to true only when syncModuleSettings is called with id 0, and set back to false only
     * when a response for id 0 stores at least one setting. Until then isSettingsUpdating reports
     * true.
     */
    private boolean settingsUpdating;

    /**
     * Every create statement runs before the instance is published, because all the lookups and
     * syncs below read or write these tables.
     */
    private ModuleSyncManager() {
        context = AppContextHolder.getInstance().getContext();
        DatabaseManager.getInstance().execSql(ModuleEntity.getCreateStatement());
        DatabaseManager.getInstance().execSql(PermissionEntity.getCreateStatement());
        DatabaseManager.getInstance().execSql(PermissionLockAudit.getCreateStatement());
        DatabaseManager.getInstance().execSql(ModuleSettingEntity.getCreateStatement());
        DatabaseManager.getInstance().execSql(HeatMapLayoutDetailEntity.getCreateStatement());
        DatabaseManager.getInstance().execSql(HeatMapModuleDetailEntity.getCreateStatement());
        DatabaseManager.getInstance().execSql(FieldMappings.getCreateStatement());
        DatabaseManager.getInstance().execSql(FieldMappingDetails.getCreateStatement());
        DatabaseManager.getInstance().execSql(DepartmentsListEntity.getCreateStatement());
        DatabaseManager.getInstance().execSql(ModuleDepartmentTypesEntity.getCreateStatement());
        DatabaseManager.getInstance().execSql(TemplateEntity.getCreateStatement());
        // Recorded once all eleven create statements have run without throwing.
        tablesCreated = true;
    }

    public static ModuleSyncManager getInstance() {
        return instance;
    }

    /**
     * Empties the module, template, permission and both heat-map tables. Settings, lock audits,
     * field mappings, departments and department types are kept. syncModules calls this after
     * parsing the menu response and refills the module and permission rows in its onComplete.
     */
    public void clearSyncedData() {
        DatabaseManager db = DatabaseManager.getInstance();
        db.execSql(ModuleEntity.getClearStatement());
        db.execSql(TemplateEntity.getClearStatement());
        db.execSql(PermissionEntity.getClearStatement());
        db.execSql(HeatMapLayoutDetailEntity.getClearStatement());
        db.execSql(HeatMapModuleDetailEntity.getClearStatement());
    }

    /**
     * Removes only the settings rows of one module, binding the id as a string argument. Rows of
     * other modules stay.
     */
    public void clearModuleSettings(long moduleId) {
        DatabaseManager db = DatabaseManager.getInstance();
        db.execSqlWithArgs(ModuleSettingEntity.getClearStatmentByModuleId(), new String[]{String.valueOf(moduleId)});
    }

    /**
     * Nothing happens when the network is unavailable. The response is an array of modules, and
     * only entries whose Id equals moduleId contribute their Settings, each tagged with moduleId
     * before storing. The request is asynchronous, so this returns before anything is stored.
     */
    public void syncModuleSettings(final long moduleId) {
        if (moduleId == 0) {
            settingsUpdating = true;
        }
        HttpClient api = HttpClient.getInstance();
        if (api.isNetworkAvailable()) {
            AppConfig cfg = AppConfig.getInstance();
            // Builds the URL from the base URL and the module id, so id 9 requests the path ending
            // in /module/9.
            api.get(String.format("%s%s", cfg.getBaseUrl(), String.format("/papi/settings/module/%d", moduleId)), new HttpClient.ResponseCallback() {
                // A new callback object is created for each call, so each request collects into
                // its own list.
                ArrayList settings = new ArrayList();
                @Override
                public void onComplete(int responseCode, String responseText, String errorText) {
                    // nothing
                }
                @Override
                public void onResponse(int responseCode, String responseText, String errorText) {
                    if (responseCode == 200) {
                        try {
                            JSONArray json = new JSONArray(responseText);
                            for (int i = 0; i < json.length(); i++) {
                                JSONObject obj = json.getJSONObject(i);
                                ModuleEntity moduleEntity = new ModuleEntity(obj);
                                // Entries for other modules are ignored. If no entry matches, the
                                // list stays empty and the stored settings are kept.
                                if (moduleEntity.Id == moduleId){
                                    JSONArray settingsArray = obj.getJSONArray("Settings");
                                    for(int ii = 0; ii < settingsArray.length();ii++) {
                                        JSONObject s = settingsArray.getJSONObject(ii);
                                        ModuleSettingEntity entity = new ModuleSettingEntity(s);
                                        entity.Module = moduleId;
                                        settings.add(entity);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            settings.clear();
                        }
                        // Stored settings are replaced only when something was parsed, so an empty
                        // or unparsable response leaves the old settings in place, also when
                        // parsing fails partway.
                        if (settings.size() > 0) {
                            // Deleting before inserting makes the module's settings a replacement,
                            // not a merge with stale keys.
                            clearModuleSettings(moduleId);
                            DatabaseManager.getInstance().insertAllAndCheck(settings, null, moduleId);
                            DatabaseManager.getInstance().insertAll(settings);
                            Intent intent = new Intent("com.quarivo.module.manager.notification.settings.updated");
                            // Receivers read the module id from the extra to tell which module's
                            // settings changed. The broadcast is sent only after settings were
                            // stored.
                            intent.putExtra("Id", moduleId);
                            if (moduleId == 0){
                                settingsUpdating = false;
                            }
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                    }
                }
            });
        }
    }

    /**
     * Matching is case-insensitive: "Yes" gives true and "no" gives false. Any other text, such as
     * "1" or "", and a missing setting both give defaultValue. moduleId must not be null, because
     * getSettingValue calls toString on it.
     */
    public boolean getBooleanSetting(String key, Long moduleId, boolean defaultValue) {
        String settingValue = getSettingValue(key, moduleId);
        if (settingValue == null) {
            return defaultValue;
        }

        if (settingValue.toLowerCase().equals("YES".toLowerCase())) {
            return true;
        }
        if (settingValue.toLowerCase().equals("NO".toLowerCase())) {
            return false;
        }
        return defaultValue;
    }

    /**
     * Checks for a case-sensitive substring; for example, the value "A,B" contains "B", which
     * gives true. defaultValue is used only when the setting is missing. A present value without
     * the substring gives false.
     */
    public boolean settingContains(String key, String containsValue, Long moduleId, boolean defaultValue) {
        String settingValue = getSettingValue(key, moduleId);
        if (settingValue == null) {
            return defaultValue;
        }

        if (settingValue.contains(containsValue)){
            return true;
        }
        return false;
    }

    /**
     * The loop body returns on its first pass, so at most the first row becomes an entity. Null
     * means no row. The finally block closes the cursor even on the early return.
     */
    public ModuleEntity getModuleById(Long id) {
        Cursor c = DatabaseManager.getInstance().rawQueryWithArgs(ModuleEntity.selectById(), new String[]{String.valueOf(id)});
        try {
            while (c.moveToFirst()) {
                ModuleEntity item = new ModuleEntity(c);
                return item;
            }
        } finally {
            c.close();
        }

        return null;
    }

//region fieldMapping
    public FieldMappingDetails getFieldMappingDetails(String mappingEntityId, String entityId) {
        // Finds the detail row for a parent mapping EntityId and a detail id, which
        // syncFieldMappings links by copying the parent's EntityId. Returns the first row or null.
        Cursor c = DatabaseManager.getInstance().rawQuery(FieldMappingDetails.selectById(mappingEntityId, entityId));
        try {
            while (c.moveToFirst()) {
                FieldMappingDetails item = new FieldMappingDetails(c);
                return item;
            }
        } finally {
            c.close();
        }

        return null;
    }

    // Departments
    public String getDepartmentType(String controlName, Long moduleId) {
        // Returns only the DeptType column of the first row matching module and control name, or
        // null when there is none.
        Cursor c = DatabaseManager.getInstance().rawQuery(ModuleDepartmentTypesEntity.selectByControlName(moduleId, controlName));
        try {
            while (c.moveToFirst()) {
                ModuleDepartmentTypesEntity item = new ModuleDepartmentTypesEntity(c);
                return item.DeptType;
            }
        } finally {
            c.close();
        }
        return null;
    }

    public FieldMappings getFieldMappings(String controlName) {
        // Returns the first mapping found for the control name, or null.
        Cursor c = DatabaseManager.getInstance().rawQuery(FieldMappings.selectById(controlName));
        try {
            while (c.moveToFirst()) {
                FieldMappings item = new FieldMappings(c);
                return item;
            }
        } finally {
            c.close();
        }
        return null;
    }

    /**
     * Nothing happens without a network. The request goes to the SQL provider base URL, not the
     * main base URL, for a fixed list of three screen ids.
     */
    public void syncFieldMappings() {
        HttpClient api = HttpClient.getInstance();
        if (api.isNetworkAvailable()) {
            AppConfig cfg = AppConfig.getInstance();
            String sqlProviderUrl = cfg.getSqlProviderUrl();
            String screenIds = "151013,151008,1100015";

            api.get(sqlProviderUrl + String.format("/sqlprovider/data/fieldmapping?ScreenIds=%s&IsQueryParameter=True", screenIds), new HttpClient.ResponseCallback() {
                ArrayList items = new ArrayList();
                @Override
                public void onComplete(int responseCode, String responseText, String errorText) {
                    syncInProgress = false;
                }
                @Override
                public void onResponse(int responseCode, String responseText, String errorText) {
                    if (responseCode == 200) {
                        try {
                            JSONArray json = new JSONArray(responseText);
                            Logger.tag("filedMappings").debug(json.toString());

                            // Each top-level object yields one parent FieldMappings row, followed
                            // by one FieldMappingDetails row for each entry in its FieldMapping
                            // array. All of them go into one list, which is inserted in a single
                            // call.
                            for (int i = 0; i < json.length(); i++) {
                                JSONObject obj = json.getJSONObject(i);

                                BaseEntity fieldMappings = new FieldMappings(obj);
                                items.add(fieldMappings);

                                JSONArray mappings = obj.getJSONArray("FieldMapping");
                                for(int ii = 0; ii < mappings.length();ii++) {
                                    JSONObject s = mappings.getJSONObject(ii);
                                    FieldMappingDetails mapping = new FieldMappingDetails(s);
                                    // Children carry the parent's EntityId because they are stored
                                    // flat. This is the key that getFieldMappingDetails queries
                                    // with.
                                    mapping.MappingEntityId = fieldMappings.EntityId;
                                    items.add(mapping);
                                }
                            }
                        } catch (Exception ex) {
                            // Rows parsed before a failure stay in the list and still replace the
                            // stored tables below.
                            ex.printStackTrace();
                        }
                        if (items.size() > 0) {
                            // Both tables are emptied before the mixed list of parents and details
                            // is inserted, so the stored mappings mirror only this response.
                            DatabaseManager.getInstance().execSql(FieldMappingDetails.getClearStatement());
                            DatabaseManager.getInstance().execSql(FieldMappings.getClearStatement());
                            DatabaseManager.getInstance().insertAll(items);
                        }
                    }
                }
            });
        }
    }
//endregion

    public void syncHeatMap() {
        // Unlike the other syncs, there is no network check here. The body is streamed through
        // Gson's JsonReader instead of being read into a string first.
        AppConfig cfg = AppConfig.getInstance();
        String url = String.format("%s%s", cfg.getBaseUrl(), "/papi/v1/HeatMap/locationlayouts");
        HttpClient api = HttpClient.getInstance();
        api.getStream(url, new HttpClient.DownloadCallback() {
            ArrayList layoutList = new ArrayList();
            ArrayList moduleList = new ArrayList();

            @Override
            public void onComplete(int responseCode, String responseText, String errorText) {
            }

            @Override
            public void onResponse(int responseCode, InputStream stream, String errorText) {
                if (responseCode == 200) {
                    InputStreamReader inputStreamReader = new InputStreamReader(stream);
                    JsonReader reader = new JsonReader(inputStreamReader);
                    try {
                        // The body must be one object whose keys name sections. Each known section
                        // is an array of objects. The entity parser reads the fields between
                        // beginObject and endObject, so it must stop at the end of the object it
                        // is given.
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String section = reader.nextName();

                            JsonToken jsonToken = reader.peek();
                            // Null sections are skipped first; otherwise beginArray on a null
                            // value would throw and end the parse.
                            if (jsonToken ==  JsonToken.NULL) {
                                reader.skipValue();
                                continue;
                            }

                            switch(section) {
                                case "LayoutDetails":
                                    reader.beginArray();
                                    while (reader.hasNext()) {
                                        reader.beginObject();
                                        HeatMapLayoutDetailEntity detailEntity = HeatMapLayoutDetailEntity.ParseFromJsonStream(reader);
                                        reader.endObject();
                                        layoutList.add(detailEntity);
                                    }
                                    reader.endArray();
                                    break;
                                case "LayoutModules":
                                    reader.beginArray();
                                    while (reader.hasNext()) {
                                        reader.beginObject();
                                        HeatMapModuleDetailEntity moduleEntity = HeatMapModuleDetailEntity.ParseFromJsonStream(reader);
                                        reader.endObject();
                                        moduleList.add(moduleEntity);
                                    }
                                    reader.endArray();
                                    break;
                                default:
                                    // Unknown sections are skipped whole, including nested values,
                                    // so the reader stays aligned on the next key.
                                    reader.skipValue();
                            }
                        }

                        reader.endObject();
                    } catch(Exception ex) {
                        // Items parsed before the error stay in the lists and are stored below.
                        ex.printStackTrace();
                    }

                    // Each heat-map table is replaced on its own. An empty list keeps that table's
                    // old rows, even when the other table is refreshed.
                    if (layoutList != null && layoutList.size() > 0) {
                        DatabaseManager.getInstance().execSql(HeatMapLayoutDetailEntity.getClearStatement());
                        Boolean result = DatabaseManager.getInstance().insertAll(layoutList);
                        Logger.tag(BbsSyncHelper.syncTag).info("Sync layoutList Result: " + result + "- " + layoutList.size());
                    }

                    if (moduleList != null && moduleList.size() > 0) {
                        DatabaseManager.getInstance().execSql(HeatMapModuleDetailEntity.getClearStatement());
                        Boolean result= DatabaseManager.getInstance().insertAll(moduleList);
                        Logger.tag(BbsSyncHelper.syncTag).info("Sync moduleList Result: " + result + "- " + moduleList.size());
                    }
                }
            }
        });
    }

    /**
     * Builds one entity per row, in the order the list statement returns them. The result is an
     * empty list when no modules are stored.
     */
    public List getAllModules() {
        List<ModuleEntity> list = new ArrayList<>();
        DatabaseManager db = DatabaseManager.getInstance();
        Cursor c = db.rawQuery(ModuleEntity.getListStatement());
        try {
            while (c.moveToNext()) {
                ModuleEntity entity = new ModuleEntity(c);
                list.add(entity);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Parses the stored text as a long. For example, "15" gives 15, while "15.0" or "abc" give
     * defaultValue, as does a missing setting.
     */
    public Long getLongSetting(String key, Long moduleId, Long defaultValue) {
        String settingValue = getSettingValue(key, moduleId);
        if (settingValue == null) {
            return defaultValue;
        }

        try {
            return Long.parseLong(settingValue);
        } catch (NumberFormatException nfe) {
            return defaultValue;
        }
    }

    /**
     * Binds the key and the module id as query arguments and returns the Value of the first row,
     * or null when no row matches. A null moduleId throws a NullPointerException when toString is
     * called on it.
     */
    public String getSettingValue(String key, Long moduleId) {
        DatabaseManager db = DatabaseManager.getInstance();
        Cursor c = db.rawQueryWithArgs(ModuleSettingEntity.getSQLStatementByKeyAndModule(), new String[]{ key, moduleId.toString()});
        try {
            while(c.moveToNext()) {
                ModuleSettingEntity item = new ModuleSettingEntity(c);
                return item.Value;
            }
        } finally {
            c.close();
        }
        return null;
    }

    /**
     * defaultValue applies only when no row exists. A stored empty string is returned as it is.
     */
    public String getSettingOrDefault(String key, Long moduleId, String defaultValue) {
        String value = getSettingValue(key, moduleId);
        if (value != null) {
            return value;
        }
        return defaultValue;
    }

    // Other names callers use for the lookups above.
    public boolean getBoolean(String key, Long moduleId, boolean defaultValue) {
        return getBooleanSetting(key, moduleId, defaultValue);
    }

    public boolean isSettingEnabled(String key, Long moduleId, boolean defaultValue) {
        return getBooleanSetting(key, moduleId, defaultValue);
    }

    public String getString(String key, Long moduleId) {
        return getSettingValue(key, moduleId);
    }

    public String getSetting(String key, Long moduleId) {
        return getSettingValue(key, moduleId);
    }

    public String getStringSetting(String key, Long moduleId, String defaultValue) {
        return getSettingOrDefault(key, moduleId, defaultValue);
    }

    public String getSettingByKeyAndModuleOrDefault(String key, Long moduleId, String defaultValue) {
        return getSettingOrDefault(key, moduleId, defaultValue);
    }

    public ModuleEntity getModule(Long id) {
        return getModuleById(id);
    }

    public boolean isSettingsUpdating() {
        // True from a syncModuleSettings(0) call until that request stores settings.
        return settingsUpdating;
    }

    /**
     * Needs a logged-in user, because the current user's Id is read before the request is built.
     * The user id, the culture id and the language description are posted as a JSON body. Nothing
     * is stored locally from the reply.
     */
    public void saveLanguagePreference(LanguageEntity langEntity) {
        JsonObject json = new JsonObject();
        json.addProperty("UserId", SecurityProvider.getInstance().getCurrentUser().Id);
        json.addProperty("CultureId", langEntity.Id);
        json.addProperty("DisplayName", langEntity.Description);
        String body = json.toString();

        HttpClient api = HttpClient.getInstance();
        AppConfig cfg = AppConfig.getInstance();
        api.post(String.format("%s%s", cfg.getBaseUrl(), "/papi/user/SaveUserLanguasePreference"), body, new HttpClient.ResponseCallback() {
            @Override
            public void onComplete(int responseCode, String responseText, String errorText) {
                if (responseCode == 200) {
                    Logger.log("language response success");
                } else {
                    Logger.log("language response success");
                }
            }

            @Override
            public void onResponse(int responseCode, String responseText, String errorText) {

            }
        });
    }

    /**
     * Returns at once if a sync is already running or the device is offline. Otherwise it marks
     * the sync as running, then starts the module-menu and permission requests back to back
     * without waiting, and each completes on its own.
     */
    public void syncModules(Boolean forceRefresh) {
        HttpClient api = HttpClient.getInstance();
        if (!syncInProgress) {
            if (!api.isNetworkAvailable()) {
                return;
            }
            syncInProgress = true;
            AppConfig cfg = AppConfig.getInstance();

            // A stored last-sync date that is not overridden by forceRefresh starts only the
            // "formlist" sync status. No stored date, or a forced refresh, starts a full sync.
            // forceRefresh is unboxed only when a date exists, so null there throws.
            if (SecureSettings.getInstance().getConfigUtcDate("lastSyncDAP") != null) {
                //  let get forms list of last sync date and time
                if (!forceRefresh) {
                    Logger.tag("DAP lastSync date").debug(SecureSettings.getInstance().getConfigUtcDate("lastSyncDAP").toString());
                    LocationResetManager.SyncStatusHolder.getInstance().startSync("formlist");

                } else {
                    LocationResetManager.SyncStatusHolder.getInstance().startFullSync();
                }
            } else {
                LocationResetManager.SyncStatusHolder.getInstance().startFullSync();
            }
            api.get(String.format("%s%s", cfg.getBaseUrl(), "/papi/modulemenus"), new HttpClient.ResponseCallback() {
                // Collects modules and their permissions in one list, to be inserted together in
                // onComplete.
                ArrayList items = new ArrayList();

                @Override
                public void onComplete(int responseCode, String responseText, String errorText) {
                    syncInProgress = false;
                    // Stored on the main thread: a location change, which clears the synced data
                    // after starting this sync, has returned by then.
                    if (items.size() > 0) {
                        // The stored rows were removed by clearSyncedData in onResponse, so the
                        // module and permission tables are empty until this insert runs.
                        DatabaseManager.getInstance().insertAll(items);
                        Intent intent = new Intent("com.quarivo.moduleprovider.notification.list.updated");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }

                @Override
                public void onResponse(int responseCode, String responseText, String errorText) {
                    if (responseCode == 200) {
                        try {
                            JSONArray json = new JSONArray(responseText);
                            for (int i = 0; i < json.length(); i++) {
                                JSONObject obj = json.getJSONObject(i);
                                ModuleEntity module = new ModuleEntity(obj);
                                items.add(module);
                                // Permissions are nested under sections in the JSON but stored
                                // flat, so each one is tagged with its section id and its module
                                // id.
                                JSONArray sections = obj.getJSONArray("Sections");
                                for(int ii = 0; ii < sections.length();ii++) {
                                    JSONObject s = sections.getJSONObject(ii);
                                    Long sectionId = s.getLong("Id");

                                    JSONArray permissions = s.getJSONArray("Permissions");
                                    for(int iii = 0; iii < permissions.length();iii++) {
                                        JSONObject p = permissions.getJSONObject(iii);
                                        PermissionEntity perm = new PermissionEntity(p);
                                        perm.Section = sectionId;
                                        perm.Module = module.Id;
                                        items.add(perm);
                                    }
                                }
                                // Starts one asynchronous settings request per module, then three
                                // more for fixed ids. Id 0 also sets settingsUpdating.
                                syncModuleSettings(module.Id);
                            }
                            syncModuleSettings(0);
                            syncModuleSettings(9);
                            syncModuleSettings(6);
                        } catch (Exception ex) {
                            // A failure partway leaves the modules parsed so far in items, so the
                            // tables are still cleared and that partial list is stored.
                            ex.printStackTrace();
                        }
                        if (items.size() > 0) {
                            // The tables are cleared only when something was parsed, so a failed
                            // or empty response keeps the previously stored modules.
                            clearSyncedData();
                        }
                    }
                }
            });

            // Sent right after the menu request. Its onComplete also clears syncInProgress,
            // independent of the menu request.
            api.get(String.format("%s%s", cfg.getBaseUrl(), "/papi/user/permissions"), new HttpClient.ResponseCallback() {
                ArrayList items = new ArrayList();

                @Override
                public void onComplete(int responseCode, String responseText, String errorText) {
                    syncInProgress = false;
                }

                @Override
                public void onResponse(int responseCode, String responseText, String errorText) {
                    if (responseCode == 200) {
                        try {
                            JSONArray json = new JSONArray(responseText);
                            for (int i = 0; i < json.length(); i++) {
                                JSONObject obj = json.getJSONObject(i);
                                PermissionLockAudit lock = new PermissionLockAudit(obj);
                                items.add(lock);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        if (items.size() > 0) {
                            DatabaseManager db = DatabaseManager.getInstance();
                            // Lock audits are replaced wholesale, and only when the response
                            // yielded at least one entry.
                            db.execSql(PermissionLockAudit.getClearStatement());
                            db.insertAll(items);
                        }
                    }
                }
            });
        }
    }
}
