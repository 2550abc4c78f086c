/*
 * Maps the signed-in user between the login JSON, a Cursor row of the user table and ContentValues
 * for storage, and builds the SQL text for that table. The JSON constructor fills neither Password
 * nor PasswordHash, so the caller must set the hash before saving. getValues writes that hash and
 * puts NULL in the Password column. selectByNameAndPassword matches a stored row against a user
 * name and a hash the caller computes.
 */
package com.quarivo.mobilepro.data.common;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import org.json.JSONObject;

/**
 * The signed-in user (login response "UserDetails"). One row is kept; it is read back for the
 * offline login and the silent re-login. The plain password is not stored, only its hash.
 */
public class UserEntity extends BaseEntity {

    // Database table
    public static final String TABLE_NAME = "user";
    // Database table columns
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_USERNAME = "Username";
    public static final String COLUMN_PASSWORD = "Password";
    public static final String COLUMN_PASSWORD_HASH = "PasswordHash";
    public static final String COLUMN_FULL_NAME = "FullName";
    public static final String COLUMN_LOCATION = "Location";
    public static final String COLUMN_ACCESS_LEVEL = "AccessLevel";
    public static final String COLUMN_PICTURE = "Picture";

    public Long Id;
    public String Username;
    public String Password;
    public String PasswordHash;
    public String FullName;
    /**
     * Id of the user's current location.
     */
    public Long Location;
    /**
     * Null, or "Expiring_N" when the password expires in N days.
     */
    public String AccessLevel;
    /**
     * Base64 image content.
     */
    public String Picture;

    public UserEntity() {
        super();
    }

    /**
     * Password is read back as well, but rows written through getValues hold NULL in that column,
     * so for such rows it carries no password.
     */
    public UserEntity(Cursor cursor) {
        super(cursor);
        Id = dbToLong(cursor, COLUMN_ID);
        Username = dbToString(cursor, COLUMN_USERNAME);
        Password = dbToString(cursor, COLUMN_PASSWORD);
        PasswordHash = dbToString(cursor, COLUMN_PASSWORD_HASH);
        FullName = dbToString(cursor, COLUMN_FULL_NAME);
        Location = dbToLong(cursor, COLUMN_LOCATION);
        AccessLevel = dbToString(cursor, COLUMN_ACCESS_LEVEL);
        Picture = dbToString(cursor, COLUMN_PICTURE);
    }

    /**
     * Password and PasswordHash are not read from the JSON and stay null until the caller sets
     * them. Location is read as a number, the id of the current location.
     */
    public UserEntity(JSONObject json) {
        super(json);
        Id = jsonToLong(json, COLUMN_ID);
        Username = jsonToString(json, COLUMN_USERNAME);
        FullName = jsonToString(json, COLUMN_FULL_NAME);
        Location = jsonToLong(json, COLUMN_LOCATION);
        AccessLevel = jsonToString(json, COLUMN_ACCESS_LEVEL);
        Picture = jsonToString(json, COLUMN_PICTURE);
    }

    protected static void getColumnsWithTypeArray(ContentValues values) {
        // Id is UNIQUE, so a second row with the same user id violates the table's constraint.
        values.put(COLUMN_ID, "INTEGER UNIQUE");
        values.put(COLUMN_USERNAME, "TEXT");
        values.put(COLUMN_PASSWORD, "TEXT");
        values.put(COLUMN_PASSWORD_HASH, "TEXT");
        values.put(COLUMN_FULL_NAME, "TEXT");
        values.put(COLUMN_LOCATION, "INTEGER");
        values.put(COLUMN_ACCESS_LEVEL, "TEXT");
        values.put(COLUMN_PICTURE, "TEXT");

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

    public static String getListStatement() {
        return String.format(SELECT_SQL_STATEMENT, TABLE_NAME);
    }

    /**
     * Binds the user name first, then the SHA-256 hash of the password.
     */
    public static String selectByNameAndPassword() {
        // The comparison is against PasswordHash, not Password, so binding a plain password here
        // never matches. An empty result means this name and hash pair is not stored locally.
        return String.format("select * from %s where %s=? and %s=?", TABLE_NAME, COLUMN_USERNAME, COLUMN_PASSWORD_HASH);
    }

    @Override
    public void getValues(ContentValues values) {
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_USERNAME, Username);
        // Put as NULL whatever Password holds, even when a caller has set it. Writing these values
        // therefore also clears any value already in that column.
        values.putNull(COLUMN_PASSWORD);
        values.put(COLUMN_PASSWORD_HASH, PasswordHash);
        values.put(COLUMN_FULL_NAME, FullName);
        values.put(COLUMN_LOCATION, Location);
        values.put(COLUMN_ACCESS_LEVEL, AccessLevel);
        values.put(COLUMN_PICTURE, Picture);
        super.getValues(values);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
