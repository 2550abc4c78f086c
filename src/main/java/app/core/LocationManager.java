/*
 * Manages the user's locations: a local location table filled from the server, the current
 * location, and a list adapter for picking one. The current location is loaded lazily from the
 * signed-in user's Location id and can be replaced by setCurrentLocation, which broadcasts and
 * stores it. refresh downloads the list, replaces the table and broadcasts, guarded by a syncing
 * flag. LocationAdapter lists and filters rows using the current location's Id and puts a check
 * mark on the current one.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarivo.mobilepro.data.common.LocationEntity;
import com.quarivo.mobilepro.data.common.UserEntity;

import java.util.ArrayList;
import java.util.Collections;

import app.res2.DrawableRes;
import app.util.AppUtils;
import org.json.JSONArray;

public class LocationManager {
	private static LocationManager instance = new LocationManager();
	private boolean initialized = false;
	private Context context = null;
	/**
	 * Filled lazily from the user's Location; clearCache does not reset it.
	 */
	private LocationEntity current = null;
	private Boolean syncing = false;

	private LocationManager() {
		context = AppContextHolder.getInstance().getContext();
		DatabaseManager.getInstance().execSql(LocationEntity.getCreateStatement());
		initialized = true;
	}

	public static LocationManager getInstance() {
		return instance;
	}

	public void clearCache(){
		DatabaseManager.getInstance().execSql(LocationEntity.getClearStatement());
	}

	public LocationEntity getCurrentLocation() {
		// With no user or no matching row this stays null, and the lookup repeats on the next
		// call.
		if (current == null) {
			UserEntity user = SecurityProvider.getInstance().getCurrentUser();
			if (user != null) {
				current = findById(user.Location);
			}
		}
		return current;
	}

	public LocationEntity findById(Long id) {
		// A null id becomes the text "null" as the query argument.
		Cursor data = DatabaseManager.getInstance().rawQueryWithArgs(LocationEntity.selectById(), new String[]{String.valueOf(id)});
		try {
			if (data.moveToFirst()) {
				return new LocationEntity(data);
			}
			return null;
		} finally {
			data.close();
		}
	}

	public LocationAdapter createAdapter(Context _context) {

		// Needs a current location, since its Id is passed to the list statement.
		Cursor c = DatabaseManager.getInstance().rawQueryWithArgs(LocationEntity.getListStatement(), new String[]{String.valueOf(LocationManager.getInstance().getCurrentLocation().Id)});
		return new LocationAdapter(_context, c);
	}

	public Boolean save(LocationEntity location) {
		if (location != null) {
			return DatabaseManager.getInstance().insertEntity(location) != -1;
		} else {
			return false;
		}
	}

	/**
	 * The in-memory value and the broadcast happen before saving, so both stay even if the insert
	 * fails; the return value reports only the insert.
	 */
	public Boolean setCurrentLocation(LocationEntity location) {
		if (location != null) {
			current = location;
			Intent localIntent = new Intent("com.quarivo.locationprovider.notification.current.location.changed");
			LocalBroadcastManager
					.getInstance(this.context)
					.sendBroadcast(localIntent);
			return save(location);
		} else {
			return false;
		}
	}

	public void refresh() {
		final HttpClient client = HttpClient.getInstance();
		if ((syncing == true) || !client.isOnline()) {
			return;
		}
		syncing = true;
		client.get(String.format("%s%s", AppConfig.getInstance().getBaseUrl(), "/papi/user/locations"), new HttpClient.ResponseCallback() {
			ArrayList savedLocations = new ArrayList();
			ArrayList parsedLocations = new ArrayList();

			@Override
			public void onResponse(int statusCode, String content, String message) {
				if (statusCode == 200) {
					try {
						JSONArray locations = new JSONArray(content);
						for (int i = 0; i < locations.length(); i++) {
							LocationEntity locationEntity = new LocationEntity(locations.getJSONObject(i));
							parsedLocations.add(locationEntity);
							// Sorts the whole list after every add, keeping parsedLocations in
							// comparator order.
							Collections.sort(parsedLocations, LocationEntity.LocationNameComparor);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A parse error returns before the table is cleared, so the stored
						// locations are kept.
						return;
					}

					// The table is cleared for any 200 response that parsed, so an empty array
					// removes all stored locations and sends no broadcast.
					LocationManager.this.clearCache();
					if (parsedLocations.size() > 0) {
						for (Object obj2 : parsedLocations) {
							LocationEntity obLocationEntity = (LocationEntity) obj2;
							savedLocations.add(obLocationEntity);
						}
					}
					DatabaseManager.getInstance().insertAll(savedLocations);
				}
			}

			@Override
			public void onComplete(int statusCode, String content, String message) {
				// Broadcasts only when rows were stored; syncing is released for every status.
				if (statusCode == 200 && savedLocations.size() > 0) {
					Intent localIntent = new Intent("com.quarivo.locationprovider.notification.listupdated");
					LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
				}
				syncing = false;
			}
		});
	}

	public class LocationAdapter extends CursorAdapter {
		public LocationAdapterListener listener;

		public LocationAdapter(Context context, Cursor cursor) {
			super(context, cursor);
			setFilterQueryProvider(new FilterQueryProvider() {
				@Override
				public Cursor runQuery(CharSequence search) {
					// Search text such as "ber" becomes "%ber%" for both filtered columns; empty
					// text returns the full list.
					if (search.length() > 0) {
						Cursor result = DatabaseManager.getInstance().rawQueryWithArgs(LocationEntity.getListStatementWithFilter(), new String[]{String.valueOf(LocationManager.getInstance().getCurrentLocation().Id), "%" + search + "%", "%" + search + "%"});
						return result;
					} else {
						Cursor result = DatabaseManager.getInstance().rawQueryWithArgs(LocationEntity.getListStatement(), new String[]{String.valueOf(LocationManager.getInstance().getCurrentLocation().Id)});
						return result;
					}
				}
			});
		}

		/**
		 * Queries again with the current location Id and swaps the cursor, which also notifies the
		 * listener.
		 */
		public void reload() {
			Cursor c = DatabaseManager.getInstance().rawQueryWithArgs(LocationEntity.getListStatement(), new String[]{String.valueOf(LocationManager.getInstance().getCurrentLocation().Id)});
			changeCursor(c);
		}

		/**
		 * Filtering is asynchronous, so notifyDataSetChanged runs before the filtered cursor
		 * arrives through changeCursor.
		 */
		public void applyFilter(CharSequence search) {
			getFilter().filter(search);
			notifyDataSetChanged();
		}

		@Override
		public void changeCursor(Cursor cursor) {
			super.changeCursor(cursor);
			if (listener != null)
				listener.onChanged();
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			return inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			LocationEntity entity = new LocationEntity(cursor);
			TextView titleField = (TextView) view.findViewById(android.R.id.text1);
			// Rows show only the location Code; the font asset is loaded again for each bound row.
			titleField.setText(entity.Code);
			Typeface myCustomFont = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");
			titleField.setTypeface(myCustomFont);
			final LocationEntity curLocation = LocationManager.this.getCurrentLocation();
			// The current location is found by comparing Ids with AppUtils.objectsEqual.
			if (curLocation != null && AppUtils.objectsEqual(entity.Id, curLocation.Id)) {
				titleField.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableRes.checkedIcon, 0);
			} else {
				titleField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		}
	}

	public interface LocationAdapterListener {
		public abstract void onChanged();
	}
}
