/*
 * Maps one permission record (id, action, field name and permission type) between a JSON object, a
 * database cursor row, a ContentValues row and a streamed JSON object, and builds the SQL text for
 * its table. The column names are private constants, so code outside the class reaches them
 * through the single Companion instance, which also holds the parser and the SQL builders. The
 * create statement and getValues use the same four keys, so a row written by getValues fits the
 * table that getCreateStatement describes. The static block must have run before any Companion
 * getter returns a name, which class loading ensures.
 */
package com.quarivo.mobilepro.data.iims;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

public final class IMSPermissionEntity extends BaseEntity {
    /**
     * Assigned in the static block at the end of the class; private, so other classes reach them
     * only through the Companion getters.
     */
    private static final String COLUMN_FIELD_NAME;
    private static final String COLUMN_PERMISSION_ACTION;
    private static final String COLUMN_PERMISSION_ID;
    private static final String COLUMN_PERMISSION_TYPE;
    public static final String TABLE_NAME = "IMSPermissionEntity";
    /**
     * The one instance through which callers reach the parser and the SQL helpers, used as in
     * IMSPermissionEntity.Companion.getCreateStatement().
     */
    public static final Companion Companion;
    private String Action;
    private String FieldName;
    private Long PermissionId;
    private String PermissionType;

    /**
     * Used by the stream parser, which fills fields through the setters; any name missing from the
     * stream leaves its field null.
     */
    public IMSPermissionEntity() {
    }

    /**
     * The same JSON object goes to the base constructor first; the four fields here are then read
     * under the same keys that the table columns use.
     */
    public IMSPermissionEntity(JSONObject json) {
        super(json);
        this.PermissionId = jsonToLong(json, COLUMN_PERMISSION_ID);
        this.Action = jsonToString(json, COLUMN_PERMISSION_ACTION);
        this.FieldName = jsonToString(json, COLUMN_FIELD_NAME);
        this.PermissionType = jsonToString(json, COLUMN_PERMISSION_TYPE);
    }

    /**
     * The cursor must already be on a row; the base reads its columns from it before the four
     * permission columns are read by name.
     */
    public IMSPermissionEntity(Cursor cursor) {
        super(cursor);
        this.PermissionId = dbToLong(cursor, COLUMN_PERMISSION_ID);
        this.Action = dbToString(cursor, COLUMN_PERMISSION_ACTION);
        this.FieldName = dbToString(cursor, COLUMN_FIELD_NAME);
        this.PermissionType = dbToString(cursor, COLUMN_PERMISSION_TYPE);
    }

    public final String getAction() {
        return this.Action;
    }

    public final String getFieldName() {
        return this.FieldName;
    }

    public final Long getPermissionId() {
        return this.PermissionId;
    }

    public final String getPermissionType() {
        return this.PermissionType;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void getValues(ContentValues contentValues) {
        // Base columns go in first, then the four columns here; the keys match
        // getColumnsWithTypeArray, so an insert of these values fits the created table.
        super.getValues(contentValues);
        contentValues.put(COLUMN_PERMISSION_ID, this.PermissionId);
        contentValues.put(COLUMN_PERMISSION_ACTION, this.Action);
        contentValues.put(COLUMN_FIELD_NAME, this.FieldName);
        contentValues.put(COLUMN_PERMISSION_TYPE, this.PermissionType);
    }

    public final void setAction(String action) {
        this.Action = action;
    }

    public final void setFieldName(String fieldName) {
        this.FieldName = fieldName;
    }

    public final void setPermissionId(Long permissionId) {
        this.PermissionId = permissionId;
    }

    public final void setPermissionType(String permissionType) {
        this.PermissionType = permissionType;
    }

    public static final class Companion {
        private Companion() {
        }

        // Reads one JSON object; null values and unknown names are skipped.
        public final IMSPermissionEntity ParseFromJsonStream(JsonReader jsonReader) throws IOException {
            // The caller must have entered the object with beginObject and must call endObject
            // afterwards; the loop stops when hasNext reports the object's end.
            IMSPermissionEntity entity = new IMSPermissionEntity();
            while (jsonReader.hasNext()) {
                String nextName = jsonReader.nextName();
                // The value is checked after its name is read; skipping a null keeps the field
                // null, so {"PermissionId":5,"Action":null} gives id 5 and a null action.
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.skipValue();
                } else if (getCOLUMN_PERMISSION_ID().equals(nextName)) {
                    entity.setPermissionId(jsonReader.nextLong());
                } else if (getCOLUMN_PERMISSION_ACTION().equals(nextName)) {
                    entity.setAction(jsonReader.nextString());
                } else if (getCOLUMN_FIELD_NAME().equals(nextName)) {
                    entity.setFieldName(jsonReader.nextString());
                } else if (getCOLUMN_PERMISSION_TYPE().equals(nextName)) {
                    entity.setPermissionType(jsonReader.nextString());
                } else {
                    // Unknown names must still have their value consumed, or the next nextName
                    // call would meet a value instead of a name.
                    jsonReader.skipValue();
                }
            }
            return entity;
        }

        public final String getCOLUMN_FIELD_NAME() {
            return IMSPermissionEntity.COLUMN_FIELD_NAME;
        }

        public final String getCOLUMN_PERMISSION_ACTION() {
            return IMSPermissionEntity.COLUMN_PERMISSION_ACTION;
        }

        public final String getCOLUMN_PERMISSION_ID() {
            return IMSPermissionEntity.COLUMN_PERMISSION_ID;
        }

        public final String getCOLUMN_PERMISSION_TYPE() {
            return IMSPermissionEntity.COLUMN_PERMISSION_TYPE;
        }

        public final String getClearStatement() {
            // Removes every row but keeps the table, giving "delete from IMSPermissionEntity".
            return String.format("delete from %s", IMSPermissionEntity.TABLE_NAME);
        }

        /**
         * Fills a map of column name to SQLite type; the base columns are added last, so a base
         * key with the same name would replace the type set here.
         */
        protected final void getColumnsWithTypeArray(ContentValues contentValues) {
            contentValues.put(getCOLUMN_PERMISSION_ID(), "INTEGER");
            contentValues.put(getCOLUMN_PERMISSION_ACTION(), "TEXT");
            contentValues.put(getCOLUMN_FIELD_NAME(), "TEXT");
            contentValues.put(getCOLUMN_PERMISSION_TYPE(), "TEXT");
            BaseEntity.getColumnsWithTypeArray(contentValues);
        }

        public final String getCreateStatement() {
            ContentValues contentValues = new ContentValues();
            getColumnsWithTypeArray(contentValues);
            // A fresh map each call keeps columns from other entities out of this statement.
            return BaseEntity.composeCreateStatement(IMSPermissionEntity.TABLE_NAME, contentValues);
        }

        public final String getGetPermissionIdBasedOnFieldPermissionTypeAndAction() {
            // Gives "select PermissionId from IMSPermissionEntity where FieldName=? and Action=?
            // and PermissionType=?", so the bind arguments must come in that order: field name,
            // action, type.
            return String.format("select %s from %s where %s=? and %s=? and %s=?", getCOLUMN_PERMISSION_ID(), IMSPermissionEntity.TABLE_NAME, getCOLUMN_FIELD_NAME(), getCOLUMN_PERMISSION_ACTION(), getCOLUMN_PERMISSION_TYPE());
        }
    }

    static {
        // Companion is set before the names, which is harmless because its getters read the fields
        // when called, not when it is built.
        Companion = new Companion();
        COLUMN_PERMISSION_ID = "PermissionId";
        COLUMN_PERMISSION_ACTION = "Action";
        COLUMN_FIELD_NAME = "FieldName";
        COLUMN_PERMISSION_TYPE = "PermissionType";
    }
}
