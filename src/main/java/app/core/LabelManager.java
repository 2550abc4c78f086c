/*
 * Keeps translated UI labels in a local label table and an in-memory map, and refreshes them from
 * the server. getLabel checks the map, then the table row for the requested module, then the
 * module 9 row, and finally returns the key joined with the module number. syncLabels downloads
 * label groups, replaces stored rows and broadcasts an update; a shared syncing flag allows one
 * download at a time unless the call is forced. refresh, forceRefresh and refreshLogin choose the
 * endpoint and force flag, and refresh first deals with the DAP text cache.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarivo.mobilepro.data.common.LabelEntity;
import com.quarivo.mobilepro.dap.DapTextResolver;

import java.util.ArrayList;
import java.util.HashMap;

import logging.Logger;
import kotlin.Lazy;
import org.json.JSONArray;
import org.json.JSONObject;
import org.koin.java.KoinJavaComponent;

public class LabelManager {
	/**
	 * Built when the class loads, so the constructor's table and index setup runs before any other
	 * call.
	 */
	public static final LabelManager instance = new LabelManager();
	private boolean initialized = false;
	private boolean loading = false;
	private Context context = null;
	private Boolean syncing = false;
	/**
	 * Raw map from key and module joined as text (key "Save", module 3 gives "Save3") to label
	 * text; filled by loadLabel and emptied by clear2 and by login syncs.
	 */
	private HashMap labelCache = new HashMap();
	private Lazy<DapTextResolver> remoteSource = KoinJavaComponent.inject(DapTextResolver.class);

	private LabelManager() {
		// initialized is always false at this point, so the table and both indexes are created if
		// missing whenever the singleton is built.
		if (!initialized) {
			context = AppContextHolder.getInstance().getContext();
			DatabaseManager.getInstance().execSql(LabelEntity.getCreateStatement());
			DatabaseManager.getInstance().execSql("create index if not exists LabelsByIdIndex on label (Id,Module)");
			DatabaseManager.getInstance().execSql("create index if not exists LabelsByKeyIndex on label (Key,Module)");
			initialized = true;
		}
	}

	public static LabelManager getInstance() {
		return instance;
	}

	/**
	 * Empties both the map and the stored table, so lookups find no rows until a sync inserts new
	 * ones.
	 */
	public void clear2() {
		labelCache.clear();
		DatabaseManager.getInstance().execSql(LabelEntity.getClearStatement());
	}

	/**
	 * A row for the exact module is cached under the caller's key. When that gives nothing or an
	 * empty description and module is not 9, the module 9 row is used and cached under the
	 * original module's key. With no row at all the result is key plus module, e.g. "Save3"; it is
	 * not cached, so each later call queries again.
	 */
	private String loadLabel(String key, Long module) {
		String result = null;
		Cursor data = DatabaseManager.getInstance().rawQueryWithArgs(LabelEntity.selectByKeyAndModule(), new String[]{key, String.valueOf(module)});
		try {
			if (data.moveToFirst()) {
				LabelEntity entry = new LabelEntity(data);
				result = entry.Description;
				labelCache.put(key + module.toString(), result);
			}
		} finally {
			data.close();
		}
		if (result == null || result.isEmpty()) {
			if (module != 9) {
				Cursor defData = DatabaseManager.getInstance().rawQueryWithArgs(LabelEntity.selectByKeyAndModule(), new String[]{key, String.valueOf(9l)});
				try {
					if (defData.moveToFirst()) {
						LabelEntity entry = new LabelEntity(defData);
						result = entry.Description;
						labelCache.put(key + module.toString(), result);
					} else {
						result = key + module.toString();
					}
				} finally {
					defData.close();
				}
			} else {
				result = key + module.toString();
			}
		}
		return result;
	}

	public String getLabel(String key, Integer module) {
		// A cache hit returns at once; module must not be null, since toString is called on it.
		String result = (String) labelCache.get(key + module.toString());
		if (result != null) {
			return result;
		}
		return loadLabel(key, (long) module.intValue());
	}

	/**
	 * Reads the first column of the first row of the count query; an empty result gives 0.
	 */
	public int count() {
		Cursor data = DatabaseManager.getInstance().rawQuery(LabelEntity.getCountStatement());
		try {
			if (data.moveToNext()) {
				return data.getInt(0);
			} else {
				return 0;
			}
		} finally {
			data.close();
		}
	}

	/**
	 * Returns true once the GET is started, not when it finishes, and false when a download is
	 * running or the client is offline. force clears the syncing flag first, so a second download
	 * can start while one is still running.
	 */
	public boolean syncLabels(final String url, boolean force) {
		final HttpClient client = HttpClient.getInstance();
		if (force) {
			syncing = false;
		}
		if ((syncing == true) || !client.isOnline()) {
			return false;
		}
		syncing = true;
		client.get(String.format("%s%s", AppConfig.getInstance().getBaseUrl(), url), new HttpClient.ResponseCallback() {
			// Labels gathered by onResponse; onComplete reads its size to decide whether to
			// broadcast.
			private ArrayList labels = new ArrayList();

			@Override
			public void onResponse(int statusCode, String content, String message) {
				if (statusCode == 200) {
					try {
						JSONArray responseArray = new JSONArray(content);

						// Expects an array of modules, each with an Id and a Labels array; every
						// label gets its module's Id.
						for (int i = 0; i < responseArray.length(); i++) {
							JSONObject responseObject = responseArray.getJSONObject(i);
							Long moduleId = responseObject.getLong("Id");
							JSONArray labelsArray = responseObject.getJSONArray("Labels");
							for (int j = 0; j < labelsArray.length(); j++) {
								LabelEntity labelEntity = new LabelEntity(labelsArray.getJSONObject(j));
								labelEntity.Module = moduleId;
								labels.add(labelEntity);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any parse error drops what was gathered, so a partly read response
						// writes nothing.
						labels.clear();
					}
					if (labels.size() > 0){
						// A full download wipes the map and the whole table; the login endpoint
						// clears the map and runs the login-only clear statement with module 9
						// before inserting.
						if (!url.equalsIgnoreCase("/papi/labels/login")) {
							LabelManager.this.clear2();
						} else {
							labelCache.clear();
							DatabaseManager.getInstance().rawQueryWithArgs(LabelEntity.getClearStatementForLoginLablesOnly(), new String[]{String.valueOf(9)});
						}
						DatabaseManager.getInstance().insertAll(labels).booleanValue();
					}
				}
			}

			@Override
			public void onComplete(int statusCode, String content, String message) {
				if (statusCode == 200 && labels.size() > 0) {
					Intent localIntent = new Intent("com.quarivo.labelprovider.notification.list.updated");
					LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
				} else if ("Missing required header 'Authorization'".equals(message)){
					if (loading == false) {
						SecurityProvider.getInstance().silentLoginInProgress = false;
						SecurityProvider.getInstance().reLogonSilently();
						syncLabels("/papi/labels", true);
						loading = true;
					}
				}
				// Runs after the nested forced syncLabels above, so it also clears the flag that
				// call just set.
				syncing = false;
			}
		});
		return true;
	}

	public boolean refresh(boolean force) {
		// A forced refresh with a stored DAP sync date logs it and fetches translation revisions;
		// otherwise the DAP resolver cache is cleared. The label sync itself is never forced here.
		if (force) {
			if (SecureSettings.getInstance().getConfigUtcDate("lastSyncDAPTranslations") != null) {
				Logger.event("DAP label lastSync date").info(SecureSettings.getInstance().getConfigUtcDate("lastSyncDAPTranslations").toString());
				LocationResetManager.Companion.getInstance().fetchRevisions("translations");
			}else{
				remoteSource.getValue().clearCache();
			}
		}else {
			remoteSource.getValue().clearCache();
		}
		return syncLabels("/papi/labels", false);
	}

	public boolean forceRefresh(){
		return syncLabels("/papi/labels", true);
	}

	public boolean refreshLogin() {
		return syncLabels("/papi/labels/login", false);
	}
}
