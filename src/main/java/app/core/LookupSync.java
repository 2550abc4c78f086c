/*
 * Keeps four local lookup tables filled from a server. Building the shared instance runs their
 * create statements. Foundation lookups and user lists then arrive through asynchronous HttpClient
 * callbacks. syncFoundationLookups streams a JSON object of named lookup arrays into
 * FoundationLookUpEntity rows, replaces that table only when at least one row was parsed, and
 * broadcasts a local intent when the insert succeeded. syncUsers reads three user arrays from one
 * JSON string and, if any record was parsed, empties the permission, default and location tables
 * before inserting them.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.base.BaseLookupEntity;
import com.quarivo.mobilepro.data.common.DefaultEntity;
import com.quarivo.mobilepro.data.common.FoundationLookUpEntity;
import com.quarivo.mobilepro.data.common.UserByLocationEntity;
import com.quarivo.mobilepro.data.common.UserByPermissionEntity;
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import timber.log.Timber;

public final class LookupSync extends BaseEntity {
	/**
	 * Gives callers a second route to the shared instance through Companion.getInstance.
	 */
	public static final Companion Companion = new Companion();
	private Context context;
	private boolean initialized;
	private boolean syncing;
	
	public LookupSync(){
		
		// Runs the create statements for the four cached tables before any sync writes to them.
		if(!initialized){
			context = AppContextHolder.getInstance().getContext();
			DatabaseManager.getInstance().execSql(UserByPermissionEntity.Companion.getCreateStatement());
			DatabaseManager.getInstance().execSql(DefaultEntity.Companion.getCreateStatement());
			DatabaseManager.getInstance().execSql(UserByLocationEntity.Companion.getCreateStatement());
			DatabaseManager.getInstance().execSql(FoundationLookUpEntity.Companion.getCreateStatement());
			initialized = true;
		}
	}
	
	/**
	 * Runs the clear statements for the same four tables the constructor creates, in the same
	 * order.
	 */
	public void clearCachedTables(){
		DatabaseManager.getInstance().execSql(UserByPermissionEntity.Companion.getClearStatement());
		DatabaseManager.getInstance().execSql(DefaultEntity.Companion.getClearStatement());
		DatabaseManager.getInstance().execSql(UserByLocationEntity.Companion.getClearStatement());
		DatabaseManager.getInstance().execSql(FoundationLookUpEntity.Companion.getClearStatement());
	}
	
	public void syncFoundationLookups() {
		
		Log.v(BbsSyncHelper.syncTag, "Sync Foundation Lookups started");
		
	    HttpClient http = HttpClient.getInstance();
	    
	    // With no connection it returns before any request, leaving the stored lookups untouched.
	    if (!http.isConnected()) {
	        return;
        }
	    
        String lookUpUrl = String.format("%s%s", AppConfig.getInstance().getBaseUrl(), "/papi/v1/foundation/lookups");
        
        Log.v(BbsSyncHelper.syncTag, "Sync Foundation Lookups URL: " + lookUpUrl);
        LookupResponseHandler lookupResponseHandler = new LookupResponseHandler();
        
        // Each sync gets a new handler, so insertedCount starts at zero every time.
        http.requestStream(lookUpUrl, lookupResponseHandler);
        
	}
	
	public static final class LookupResponseHandler implements HttpClient.DownloadCallback {
	
		/**
		 * Rows inserted by this handler; onComplete reads it to decide whether to broadcast.
		 */
		private long insertedCount; 
		/**
		 * Rows from every lookup group in one response, gathered before any database write.
		 */
		private ArrayList entities;
		
		LookupResponseHandler() {
			insertedCount = 0;
			entities = new ArrayList();
		}
		@Override
		public void onResponse(int responseCode, InputStream response, String errorMsg) {

			Log.v(BbsSyncHelper.syncTag, "Sync Foundation Lookups, begin response processing.");
			// Any other status leaves the stored lookups and insertedCount unchanged.
			if (responseCode == 200) {
				InputStreamReader isReader = new InputStreamReader(response);
				JsonReader reader = new JsonReader(isReader);
				try {
					
					// Expects an object whose keys name lookup groups and whose values are arrays
					// of item objects; keys with a null value or an empty name are skipped.
					reader.beginObject();
					while (reader.hasNext()) {
						String key = reader.nextName();
						if(reader.peek() == JsonToken.NULL){
							reader.skipValue();
							continue;
						}
						
						if (key.equals("")){
							reader.skipValue();
							continue;
						}
						
						// Every item in this group gets the same Type, derived from the key.
						Long lookupCode = FoundationLookUpEntity.Companion.getCodeForJsonName(key);
						reader.beginArray();
						while (reader.hasNext()) {
							reader.beginObject();
							BaseLookupEntity entity = new FoundationLookUpEntity();
							entity.Type = lookupCode;
							while (reader.hasNext()) {
								String name = reader.nextName();
								
								// Fields are matched to the entity's column names; any other field
								// is skipped, so extra server fields do not stop parsing.
								if (name.equals(FoundationLookUpEntity.Companion.getCOLUMN_ID())) {
									entity.Id = reader.nextLong();
								}
								else if (name.equals(FoundationLookUpEntity.Companion.getCOLUMN_DESCRIPTION())){
									entity.Description = reader.nextString();
								} else if (name.equals(FoundationLookUpEntity.Companion.getCOLUMN_IS_ACTIVE())) {
									entity.IsActive = reader.nextBoolean();
								}
								else {
									reader.skipValue();
								}
							}
							// Items sent without the active flag are stored as active.
							if (entity.IsActive == null) 
								entity.IsActive = true;
							
							entities.add(entity);
							reader.endObject();
						}
						reader.endArray();
						//end if json key has lookup items
						
					}
					
					if(entities.size() > 0) {
						
						// The clear runs only when something was parsed, so an empty response
						// keeps the old rows; an earlier parse error jumps to the catch and
						// nothing is written.
						DatabaseManager.getInstance().execSql(FoundationLookUpEntity.Companion.getClearStatement());
						boolean result = DatabaseManager.getInstance().insertAll(entities);
						// Counts the entities handed to the insert only when the insert succeeded.
						if (result)
							insertedCount += entities.size();
						
						Log.v(BbsSyncHelper.syncTag, "Sync Foundation Lookups Result of Insert Transaction: " + result);
						Log.v(BbsSyncHelper.syncTag, "Sync Foundation Lookups totally inserted: " + insertedCount);
						 
					}
					
					reader.endObject();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onComplete(int responseCode, String result, String errorMsg) {
			// The notification goes out only when this handler's insert succeeded with at least
			// one row.
			if (responseCode == 200 && insertedCount > 0){
				Intent intent = new Intent("com.quarivo.notification.foundation.lookupsupdated");
				LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
			}
		}
		
	}
	
	/**
	 * Unlike syncFoundationLookups, there is no connection check here; the handler fills the list
	 * passed to it.
	 */
	public void syncUsers(){
		
		ArrayList entities = new ArrayList();
		HttpClient http = HttpClient.getInstance();
		
		String lookUpUrl = String.format("%s%s", AppConfig.getInstance().getBaseUrl(), "/papi/v1/user/getUsers");
		
		UsersResponseHandler handler = new UsersResponseHandler(entities, this);
		
		Timber.tag("Common LookUpUrl").i("Common LookUpUrl: %s", new Object[]{lookUpUrl});
		
		http.request(lookUpUrl, handler);
		
	}
	
	
	public static final class UsersResponseHandler implements HttpClient.ResponseCallback{
		final ArrayList entities;
		final LookupSync sync;
		
		UsersResponseHandler(ArrayList entities, LookupSync sync){
			this.entities = entities;
			this.sync = sync;
		}
		
		@Override
		public void onComplete(int responseCode, String result, String errorMsg) {
			// Clears the syncing flag of the owning LookupSync once the request finishes.
			sync.setSyncing(false);
		}

		@Override
		public void onResponse(int responseCode, String result, String errorMsg) {
			if (responseCode == 200) {
				
				try {
					// getJSONArray throws when any of the three keys is missing, which abandons
					// the whole response before any table changes.
					JSONObject uRoot = new JSONObject(result);
					JSONArray usersByPermission = uRoot.getJSONArray("UsersByPermission");
					JSONArray usersByLocation = uRoot.getJSONArray("UsersByLocation");
					JSONArray defaultUsers = uRoot.getJSONArray("DefaultUsers");
					
					//deserialize defaultUsers, usersByPermission, usersByLocation
					
					{
						int l = defaultUsers.length();
						for (int i =0; i< l; i++) {
							DefaultEntity entity = new DefaultEntity();
							JSONObject defaultUser = defaultUsers.getJSONObject(i);
							// optString gives an empty string for a missing field, and
							// Long.parseLong throws on it, so one bad record drops the whole
							// batch.
							entity.setUserID(Long.parseLong(defaultUser.optString("UserID")));
							entity.setTaskType(defaultUser.optString("TaskType").toString());
							entity.setFormUid(defaultUser.optString("FormUID").toString());
							entities.add(entity);
						}
					}
					
					{
						int l = usersByPermission.length();
						for(int i = 0; i< l; i++){
							UserByPermissionEntity entity = new UserByPermissionEntity();
							JSONObject userByPerm = usersByPermission.getJSONObject(i);
							entity.setPermissionid(Long.parseLong(userByPerm.optString("PermissionId")));
							entity.setId(Long.parseLong(userByPerm.optString("Id")));
							// Boolean.parseBoolean returns true only for "true", ignoring case; a
							// missing flag becomes false.
							entity.setIsActive(Boolean.parseBoolean(userByPerm.optString("IsActive")));
							entity.setDescription(userByPerm.optString("Description").toString());
							entity.setEmailId(userByPerm.optString("EmailId").toString());
							entity.setIncidentTypeId(Long.parseLong(userByPerm.optString("IncidentTypeId")));
							entities.add(entity);
						}
					}
					
					{
						int l = usersByLocation.length();
						for(int i = 0; i< l; i++){
							UserByLocationEntity entity = new UserByLocationEntity();
							JSONObject userByLoc = usersByLocation.getJSONObject(i);
							entity.setId(Long.parseLong(userByLoc.optString("Id")));
							entity.setIsActive(Boolean.parseBoolean(userByLoc.optString("IsActive")));
							entity.setDescription(userByLoc.optString("Description").toString());
							entities.add(entity);
						}
					}

					// Tables are emptied only when at least one record of any kind was parsed; all
					// three entity types go to insertAll as one mixed list.
					if (entities != null && entities.size() > 0) {
						// The all-except-entities delete runs before the plain clear of the same
						// table.
						DatabaseManager.getInstance().execSql(UserByPermissionEntity.Companion.deleteStatementAllExceptEntities());
						DatabaseManager.getInstance().execSql(UserByPermissionEntity.Companion.getClearStatement());
						DatabaseManager.getInstance().execSql(DefaultEntity.Companion.getClearStatement());
						DatabaseManager.getInstance().execSql(UserByLocationEntity.Companion.getClearStatement());
						DatabaseManager.getInstance().insertAll(entities);
					}
					
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
		}
		
	}
	
	public static final LookupSync getInstance(){
		// Returns the one instance built when the class is initialized.
		return INSTANCE;
	}
	
	private static final LookupSync INSTANCE = new LookupSync();
	
	private void setSyncing(boolean value){
		syncing = value;
	}
	
	public static final class Companion{
		
		private Companion(){
			
		}
		
		public final LookupSync getInstance(){
			return fetchInstance();
		}
		
		/**
		 * Both Companion methods end at LookupSync.getInstance.
		 */
		public final LookupSync fetchInstance(){
			return LookupSync.getInstance();
		}
	}
}
