/*
 * Maps rows of the ViewUsers table to and from Java objects and builds the SQL text that creates,
 * clears and queries that table. An instance is filled from a JSONObject, from a streamed
 * JsonReader or from a database Cursor. getValues writes it back as ContentValues for storage. The
 * column-name constants are shared by the schema, the readers and the writer, so a new column has
 * to be added to each of them to stay aligned.
 */
package com.quarivo.mobilepro.data.calendar;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

public class ViewUsersEntity extends BaseEntity {

    public static final String TABLE_NAME = "ViewUsers";

    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_TYPE = "Type";
    public static final String COLUMN_IS_ACTIVE = "IsActive";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_PERMISSION_ID = "Permissionid";

    public Long Id;
    /**
     * A primitive long, so it holds 0 whenever nothing sets it. Of the three ways to fill an
     * instance, only the Cursor constructor assigns it, so rows built from JSON are stored with
     * Type 0.
     */
    public long Type;
    public Boolean IsActive;
    public String Description;
    public Long Permissionid;

    public ViewUsersEntity() {
    }

    /**
     * The base constructor takes its own fields first. The four own fields are then read through
     * BaseEntity's json helpers, and Type is not read here.
     */
    public ViewUsersEntity(JSONObject jsonObject) {
        super(jsonObject);
        Id = jsonToLong(jsonObject, COLUMN_ID);
        IsActive = jsonToBoolean(jsonObject, COLUMN_IS_ACTIVE);
        Description = jsonToString(jsonObject, COLUMN_DESCRIPTION);
        Permissionid = jsonToLong(jsonObject, COLUMN_PERMISSION_ID);
    }

    public ViewUsersEntity(Cursor cursor) {
        super(cursor);
        // Reads all five own columns, Type included, after the base constructor has read the base
        // columns.
        Id = dbToLong(cursor, COLUMN_ID);
        Type = dbToLong(cursor, COLUMN_TYPE);
        IsActive = dbToBoolean(cursor, COLUMN_IS_ACTIVE);
        Description = dbToString(cursor, COLUMN_DESCRIPTION);
        Permissionid = dbToLong(cursor, COLUMN_PERMISSION_ID);

    }

    /**
     * Has no WHERE clause, so it removes every row in the table.
     */
    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * Splices the value straight into the SQL text, so Id 7 gives SELECT DISTINCT * FROM ViewUsers
     * WHERE Id=7. A null Long becomes Id=null, which matches no row in SQL.
     */
    public static String getSQLStatementOfDescriptionFromId(Long lkpValue) {
        return "SELECT DISTINCT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + "=" + lkpValue;
    }

    public static String getSQLStatementOfDescriptionFromId2(Long WoOwnerUserId, String permissionId) {
        // Both values go in unquoted, so 7 and "3" give WHERE Id=7 AND Permissionid=3. A
        // permissionId that is not a number would be read by SQL as a name rather than as a value.
        return "SELECT DISTINCT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + "=" + WoOwnerUserId
                + " AND " + COLUMN_PERMISSION_ID + "=" + permissionId;
    }

    /**
     * Values that J() reports as JsonToken.NULL, and unknown names, go to m0() and leave the field at
     * its default. Type is never set on this path.
     */
    public static ViewUsersEntity ParseFromJsonStream(JsonReader reader)
            throws IOException {
        ViewUsersEntity viewUsersEntity = new ViewUsersEntity();
        // hasNext and nextName only work inside an object, so the caller must have called
        // beginObject. The loop stops at the end of the object without consuming it, so the caller
        // also calls endObject afterwards.
        while (reader.hasNext()) {
            String name = reader.nextName();
            // The null check runs before the switch so that nextLong and nextBoolean never meet a
            // JSON null, which would make them throw.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else {
                switch (name) {
                    case COLUMN_ID:
                        viewUsersEntity.Id = reader.nextLong();
                        break;

                    case COLUMN_IS_ACTIVE:
                        viewUsersEntity.IsActive = reader.nextBoolean();
                        break;

                    case COLUMN_DESCRIPTION:
                        viewUsersEntity.Description = reader.nextString();
                        break;

                    case COLUMN_PERMISSION_ID:
                        viewUsersEntity.Permissionid = reader.nextLong();
                        break;

                    default:
                        reader.skipValue();
                }
            }
        }
        return viewUsersEntity;
    }

    /**
     * Registers the SQLite type of each own column and then lets BaseEntity add its columns.
     * IsActive is stored as INTEGER because SQLite has no boolean type.
     */
    protected static void getColumnsWithTypeArray(ContentValues ai) {
        ai.put(COLUMN_ID, "INTEGER");
        ai.put(COLUMN_TYPE, "INTEGER");
        ai.put(COLUMN_IS_ACTIVE, "INTEGER");
        ai.put(COLUMN_DESCRIPTION, "TEXT");
        ai.put(COLUMN_PERMISSION_ID, "INTEGER");
        BaseEntity.getColumnsWithTypeArray(ai);
    }

    /**
     * Fills the column-to-type map and hands it to BaseEntity to build the CREATE statement for
     * ViewUsers.
     */
    public static String getCreateStatement() {
        ContentValues ai = new ContentValues();
        getColumnsWithTypeArray(ai);
        return BaseEntity.composeCreateStatement(TABLE_NAME, ai);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    public static String sqlStatementToFetchActionItemVerifiersById() {
        // Has one placeholder, which the caller binds to the Id value.
        return String.format("select * from %s where %s=?", TABLE_NAME, COLUMN_ID);
    }

    public static String sqlStatementToFetchActionItemVerifiersByIdForVerifyUsers() {
        // The caller binds the Id value first and the Permissionid value second, in placeholder
        // order.
        return String.format("select * from %s where %s=? and %s=?", TABLE_NAME, COLUMN_ID, COLUMN_PERMISSION_ID);
    }

    @Override
    public void getValues(ContentValues values) {
        // The base values go in first, so if a base key had the same name as one of the keys
        // below, the value put here would overwrite it.
        super.getValues(values);
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_TYPE, Type);
        // A null IsActive is stored as NULL. Otherwise the column receives 1 or 0.
        values.put(COLUMN_IS_ACTIVE, IsActive);
        values.put(COLUMN_DESCRIPTION, Description);
        values.put(COLUMN_PERMISSION_ID, Permissionid);
    }
}
