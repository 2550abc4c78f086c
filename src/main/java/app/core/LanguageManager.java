/*
 * Manages the app's languages: a local language table filled from the server, the current
 * language, its Locale, and a list adapter for choosing one. The current language comes from the
 * cached entity, otherwise from the device locale as "language-country", with "en-us" as the
 * fallback. refresh downloads the list, replaces the table and broadcasts; setCurrentLanguage
 * saves a choice, stores its code as LastLanguage and broadcasts. LanguageAdapter shows table rows
 * and puts a check mark on the entity set through setSelectedLanguage.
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

import com.quarivo.mobilepro.data.common.LanguageEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import app.res2.DrawableRes;
import org.json.JSONArray;

public class LanguageManager {
	/**
	 * Built when the class loads; the constructor creates the language table if missing.
	 */
	private static LanguageManager instance = new LanguageManager();
	private boolean initialized = false;
	private Context context = null;
	/**
	 * Set by getCurrentLanguage and setCurrentLanguage and never reset to null, so clearCache
	 * leaves it in place.
	 */
	private LanguageEntity cachedLanguage = null;
	private Boolean syncing = false;
	/**
	 * Derived from the current language's code; save and clearCache reset it so that getLocale
	 * computes it again.
	 */
	private Locale locale = null;
	public LanguageEntity selectedLanguage;

	private LanguageManager() {
		context = AppContextHolder.getInstance().getContext();
		DatabaseManager.getInstance().execSql(LanguageEntity.getCreateStatement());
		initialized = true;
	}

	public static LanguageManager getInstance() {
		return instance;
	}

	/**
	 * Wipes the table and the cached Locale but keeps cachedLanguage.
	 */
	public void clearCache() {
		locale = null;
		DatabaseManager.getInstance().execSql(LanguageEntity.getClearStatement());
	}

	/**
	 * A device locale of French/France gives the code "fr-fr". If neither that code nor "en-us"
	 * has a row, null is returned and the lookup repeats on the next call.
	 */
	public LanguageEntity getCurrentLanguage() {
		if (cachedLanguage == null) {
			Locale current = Locale.getDefault();
			cachedLanguage = findByCode(current.getLanguage() + "-" + current.getCountry().toLowerCase());
			if (cachedLanguage == null) {
				cachedLanguage = findByCode("en-us");
			}
		}
		return cachedLanguage;
	}

	public LanguageEntity findByCode(String code) {
		// A null code means the current language; getCurrentLanguage never passes null, so this
		// cannot recurse.
		if (code == null) {
			return getCurrentLanguage();
		}
		Cursor data = DatabaseManager.getInstance().rawQueryWithArgs(LanguageEntity.selectByCode(), new String[]{code});
		try {
			if (data.moveToFirst()) {
				return new LanguageEntity(data);
			}
			return null;
		} finally {
			data.close();
		}
	}

	/**
	 * Without a cached language, this looks up the stored or device code, e.g. "de", through
	 * findByCode and does not cache the result. No row gives "en-US"; a row with a null
	 * CultureName gives the device language.
	 */
	public String getCultureName() {
		if (cachedLanguage == null) {
			String CultureName = getCurrentCode();
			LanguageEntity obLanguageEntity = LanguageManager.getInstance().findByCode(CultureName);
			String language = Locale.getDefault().getLanguage();
			String defaultLanguage = "en-US";
			if (obLanguageEntity != null) defaultLanguage = obLanguageEntity.CultureName;
			CultureName = defaultLanguage == null ? language : defaultLanguage;
			return CultureName;
		}else {
			return cachedLanguage.CultureName;
		}
	}

	/**
	 * Prefers the cached entity's code, then the LastLanguage setting, then just the device
	 * language such as "de" with no country.
	 */
	public String getCurrentCode() {
		if (cachedLanguage == null) {
			String result = SecureSettings.getInstance().getConfigValue("LastLanguage");
			return result == null ? Locale.getDefault().getLanguage() : result;
		}
		return cachedLanguage.Code;
	}

	/**
	 * Returns null when there is no current language; otherwise the caller owns the cursor and
	 * must close it.
	 */
	public Cursor getListCursor() {
		LanguageEntity current = LanguageManager.getInstance().getCurrentLanguage();
		if (current == null) {
			return null;
		}
		Cursor c = DatabaseManager.getInstance().rawQueryWithArgs(LanguageEntity.getListStatement(), new String[]{String.valueOf(current.Id)});
		return c;
	}

	public LanguageAdapter createAdapter(Context _context) {
		Cursor c = null;
		// A current language with a null Id yields no cursor and a null adapter.
		if (LanguageManager.getInstance().getCurrentLanguage().Id != null) {
			c = DatabaseManager.getInstance().rawQueryWithArgs(LanguageEntity.getListStatement(), new String[]{String.valueOf(LanguageManager.getInstance().getCurrentLanguage().Id)});
		}
		if (c == null) {
			return null;
		}
		return new LanguageAdapter(_context, c);
	}

	/**
	 * Computed once from the current language code, or the device default when there is none, and
	 * kept until save or clearCache.
	 */
	public Locale getLocale() {
		if (locale == null) {
			LanguageEntity languageEntity = getCurrentLanguage();
			if (languageEntity != null) {
				locale = setLocaleFromCode(languageEntity.Code);
			}else{
				locale = Locale.getDefault();
			}
		}
		return locale;
	}

	/**
	 * Splits on "-" and reads two parts, so "pt-br" gives Locale("pt","br"); a code without a
	 * hyphen throws. The result is also stored in the locale field.
	 */
	public Locale setLocaleFromCode(String Code) {
		String[] codes = Code.split("-");
		String language = codes[0];
		String country = codes[1];
		locale = new Locale(language, country);
		return locale;
	}

	public class LanguageAdapter extends CursorAdapter {
		public LanguageAdapterListener listener;

		public LanguageAdapter(Context context, Cursor cursor) {
			super(context, cursor);
			// Filtering queries the table again with the current language Id; search text such as
			// "fr" becomes "%fr%" for both filtered columns.
			setFilterQueryProvider(new FilterQueryProvider() {
				@Override
				public Cursor runQuery(CharSequence search) {
					if (search.length() > 0) {
						Cursor result = DatabaseManager.getInstance().rawQueryWithArgs(LanguageEntity.getListStatementWithFilter(), new String[]{String.valueOf(LanguageManager.getInstance().getCurrentLanguage().Id), "%" + search + "%", "%" + search + "%"});
						return result;
					} else {
						Cursor result = DatabaseManager.getInstance().rawQueryWithArgs(LanguageEntity.getListStatement(), new String[]{String.valueOf(LanguageManager.getInstance().getCurrentLanguage().Id)});
						return result;
					}
				}
			});
		}

		/**
		 * Scans rows in order and returns the first index whose code matches exactly; no match
		 * also returns 0, the same as a match on the first row.
		 */
		public Integer positionOf(String Code) {
			Cursor c = getCursor();
			for (Integer i = 0; i < c.getCount(); i++) {
				if (c.moveToPosition(i)) {
					LanguageEntity e = new LanguageEntity(c);
					if (e.Code.equals(Code)) {
						return i;
					}
				}
			}
			return 0;
		}

		/**
		 * The filter runs asynchronously, so notifyDataSetChanged fires before the new cursor
		 * arrives; the listener hears of it later through changeCursor.
		 */
		public void applyFilter(CharSequence search) {
			getFilter().filter(search);
			notifyDataSetChanged();
		}

		@Override
		public void changeCursor(Cursor cursor) {
			super.changeCursor(cursor);
			if (listener != null) {
				listener.onChanged();
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			return inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			LanguageEntity entity = new LanguageEntity(cursor);
			TextView titleField = (TextView) view.findViewById(android.R.id.text1);
			TextView detailField = (TextView) view.findViewById(android.R.id.text2);
			// The font asset is loaded again for each bound row.
			Typeface myCustomFont = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");
			titleField.setText(entity.Description);
			detailField.setText(entity.NativeDesc);
			titleField.setTypeface(myCustomFont);
			detailField.setTypeface(myCustomFont);

			// The result is unused; the call only fills cachedLanguage when it is empty.
			LanguageManager.this.getCurrentLanguage();
			// The check mark follows selectedLanguage, not the current language, and compares
			// codes ignoring case.
			if (getSelectedLanguage() != null && getSelectedLanguage().Code.equalsIgnoreCase(entity.Code)) {
				titleField.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableRes.checkedIcon, 0);
			} else {
				titleField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		}
	}

	/**
	 * Only a non-null entity that inserts successfully becomes current: its code is stored as
	 * LastLanguage, it is cached, and a change broadcast is sent.
	 */
	public void setCurrentLanguage(LanguageEntity languageEntity) {
		if (languageEntity != null && save(languageEntity)) {
			SecureSettings.getInstance().setConfigValue("LastLanguage", languageEntity.Code);
			cachedLanguage = languageEntity;
			Intent localIntent = new Intent("com.quarivo.languageprovider.notification.current.language.changed");
			LocalBroadcastManager
					.getInstance(this.context)
					.sendBroadcast(localIntent);
		}
	}

	public LanguageEntity getSelectedLanguage() {
		return selectedLanguage;
	}

	public void setSelectedLanguage(LanguageEntity languageEntity) {
		selectedLanguage = languageEntity;
	}

	/**
	 * Clears the cached Locale even when nothing is saved; insertEntity returning -1 counts as
	 * failure.
	 */
	public Boolean save(LanguageEntity languageEntity) {
		locale = null;
		if (languageEntity != null) {
			return DatabaseManager.getInstance().insertEntity(languageEntity) != -1;
		} else {
			return false;
		}
	}

	public void refresh() {
		final HttpClient client = HttpClient.getInstance();
		// Skips when a download is running or the client is offline; unlike the label sync there
		// is no force option and no return value.
		if ((syncing == true) || !client.isOnline()) {
			return;
		}
		syncing = true;
		client.get(String.format("%s%s", AppConfig.getInstance().getBaseUrl(), "/papi/languages"), new HttpClient.ResponseCallback() {
			ArrayList savedLanguages = new ArrayList();
			ArrayList parsedLanguages = new ArrayList();
			@Override
			public void onResponse(int statusCode, String content, String message) {
				if (statusCode == 200) {
					try {
						JSONArray languages = new JSONArray(content);
						for (int i = 0; i < languages.length(); i++) {
							LanguageEntity languageEntity = new LanguageEntity(languages.getJSONObject(i));
							parsedLanguages.add(languageEntity);
							// Sorts the whole list after every add, so parsedLanguages stays in
							// comparator order.
							Collections.sort(parsedLanguages, LanguageEntity.StuNameComparator);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A parse error drops all parsed entries, so the table is left untouched.
						parsedLanguages.clear();
					}
					if (parsedLanguages.size() > 0) {
						// Clears the table and Locale, then stores codes in lowercase, matching
						// the lowercase codes that getCurrentLanguage builds.
						LanguageManager.this.clearCache();
						for (Object obj2 : parsedLanguages) {
							LanguageEntity obLanguageEntity = (LanguageEntity) obj2;
							if (obLanguageEntity != null){
								String test = obLanguageEntity.Code;
								if (test!= null) {
									obLanguageEntity.Code = obLanguageEntity.Code.toLowerCase();
								}
							}
							savedLanguages.add(obLanguageEntity);
						}

						DatabaseManager.getInstance().insertAll(savedLanguages);
					}
				}
			}

				@Override
				public void onComplete(int statusCode, String content, String message) {
				// Broadcasts only when something was saved; syncing is released in every case.
				if (statusCode == 200 && savedLanguages.size() > 0) {
					Intent localIntent = new Intent("com.quarivo.languageprovider.notification.listupdated");
					LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
				}
				syncing = false;
			}
		});
	}

	public interface LanguageAdapterListener {
		void onChanged();
	}
}
