package com.quarivo.mobilepro.data.common;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.util.Comparator;

import org.json.JSONObject;

/**
 * A language the app can show labels in (/papi/languages). Code is stored lower case, e.g.
 * "en-us"; CultureName is sent as Accept-Language.
 */
public class LanguageEntity extends BaseEntity {

    // Database table
    public static final String TABLE_NAME = "language";
    // Database table columns
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_CODE = "Code";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_NATIVE_DESC = "NativeDesc";
    public static final String COLUMN_CULTURE_NAME = "CultureName";

    public Long Id;
    public String Code;
    public String Description;
    public String NativeDesc;
    public String CultureName;

    /**
     * Orders languages by Description, ignoring case.
     */
    public static final Comparator<LanguageEntity> StuNameComparator = new Comparator<LanguageEntity>() {
        @Override
        public int compare(LanguageEntity first, LanguageEntity second) {
            String a = first.Description == null ? "" : first.Description;
            String b = second.Description == null ? "" : second.Description;
            return a.compareToIgnoreCase(b);
        }
    };

    public LanguageEntity() {
        super();
    }

    public LanguageEntity(Cursor cursor) {
        super(cursor);
        Id = dbToLong(cursor, COLUMN_ID);
        Code = dbToString(cursor, COLUMN_CODE);
        Description = dbToString(cursor, COLUMN_DESCRIPTION);
        NativeDesc = dbToString(cursor, COLUMN_NATIVE_DESC);
        CultureName = dbToString(cursor, COLUMN_CULTURE_NAME);
    }

    public LanguageEntity(JSONObject json) {
        super(json);
        Id = jsonToLong(json, COLUMN_ID);
        Code = jsonToString(json, COLUMN_CODE);
        Description = jsonToString(json, COLUMN_DESCRIPTION);
        NativeDesc = jsonToString(json, COLUMN_NATIVE_DESC);
        CultureName = jsonToString(json, COLUMN_CULTURE_NAME);
    }

    protected static void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_ID, "INTEGER UNIQUE");
        values.put(COLUMN_CODE, "TEXT");
        values.put(COLUMN_DESCRIPTION, "TEXT");
        values.put(COLUMN_NATIVE_DESC, "TEXT");
        values.put(COLUMN_CULTURE_NAME, "TEXT");
        // the row id under the name the language picker's CursorAdapter reads
        values.put("_id", "INTEGER PRIMARY KEY");

        BaseEntity.getColumnsWithTypeArray(values);
    }

    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        getColumnsWithTypeArray(values);
        return composeCreateStatement(TABLE_NAME, values);
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * Binds one argument, the language code.
     */
    public static String selectByCode() {
        return String.format(SELECT_SQL_STATMENT_BY_UID, TABLE_NAME, COLUMN_CODE);
    }

    /**
     * The languages to pick from: binds one argument, the id of the current language, which is
     * left out.
     */
    public static String getListStatement() {
        return String.format(SELECT_SQL_QUERY_FOR_LANGUAGES_DISPLAY, TABLE_NAME, COLUMN_ID, "?", COLUMN_DESCRIPTION);
    }

    /**
     * As getListStatement, narrowed to descriptions or native names containing a text. Binds the
     * current language id, then the search text twice, each wrapped in %.
     */
    public static String getListStatementWithFilter() {
        return String.format("select * from %s where %s NOT IN (?) and (%s like ? or %s like ?) order by %s collate nocase ASC",
                TABLE_NAME, COLUMN_ID, COLUMN_DESCRIPTION, COLUMN_NATIVE_DESC, COLUMN_DESCRIPTION);
    }

    @Override
    public void getValues(ContentValues values) {
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_CODE, Code);
        values.put(COLUMN_DESCRIPTION, Description);
        values.put(COLUMN_NATIVE_DESC, NativeDesc);
        values.put(COLUMN_CULTURE_NAME, CultureName);
        super.getValues(values);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
