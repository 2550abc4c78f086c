/*
 * Defines the SQLite row for an occurred department, holding an Id, a description, an active flag
 * and a hierarchy string. ParseFromJsonStream fills an entity from one JSON object, getValues
 * writes it to the table, and the Cursor constructor reads it back. The static helpers supply the
 * create, index, clear and select SQL.
 */
package com.quarivo.mobilepro.data.iims;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

public class IMSOccurredHirarchyDeptEntity extends BaseEntity {

    public static final String TABLE_NAME = "imsOccurredDepartments";
    public static String getClearStatement() {
        return String.format("delete from %s",TABLE_NAME);
    }

    // Columns
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_IS_ACTIVE = "IsActive";
    public static final String COLUMN_HIERARCHY = "Hierarchy";
    public static final String CREATE_INDEX_IMS_LOOKUP = "create index if not exists " + "ImsLookupIndex" + " on " + TABLE_NAME+ " (Id)";

    // Fields
    public Long Id;
    public String Description;
    public Boolean IsActive = true;
    public String Hierarchy;
    public Long Type;

    public IMSOccurredHirarchyDeptEntity() {
    }

    public IMSOccurredHirarchyDeptEntity(Cursor d) {
        super(d);

        Id = dbToLong(d,COLUMN_ID);
        Description = dbToString(d,COLUMN_DESCRIPTION);
        IsActive = dbToBoolean(d,COLUMN_IS_ACTIVE);
        Hierarchy = dbToString(d,COLUMN_HIERARCHY);
    }

    /**
     * Reads name/value pairs until the current JSON object has no more, without calling
     * beginObject or endObject, so the caller must open the object before this call and close it
     * afterwards. Unknown names are skipped, and a repeated name overwrites the earlier value. For
     * example, {"Id":7,"Description":null,"Extra":1} gives Id 7, Description null and IsActive
     * true.
     */
    public static IMSOccurredHirarchyDeptEntity ParseFromJsonStream(JsonReader jtr) throws IOException {
        IMSOccurredHirarchyDeptEntity entity = new IMSOccurredHirarchyDeptEntity();

        while (jtr.hasNext()) {
            String name = jtr.nextName();

            // Peeking is needed because nextLong, nextString or nextBoolean would throw on a JSON
            // null. Skipping the null leaves the field at its default.
            if (jtr.peek() == JsonToken.NULL) {
                jtr.skipValue();
                continue;
            }

            switch(name) {
                case "Id":
                    entity.Id = jtr.nextLong();
                    break;
                case "Description":
                    entity.Description = jtr.nextString();
                    break;
                case "IsActive":
                    entity.IsActive = jtr.nextBoolean();
                    break;
                case "Hierarchy":
                    entity.Hierarchy = jtr.nextString();
                    break;
                default:
                    jtr.skipValue();
                    break;
            }
        }

        return entity;
    }

    // Table definition
    protected static void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_ID,"INTEGER");
        values.put(COLUMN_DESCRIPTION,"TEXT");
        values.put(COLUMN_IS_ACTIVE,"INTEGER");
        values.put(COLUMN_HIERARCHY,"TEXT");

        BaseEntity.getColumnsWithTypeArray(values);
    }

    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        getColumnsWithTypeArray(values);
        return composeCreateStatement(TABLE_NAME, values);
    }

    /**
     * Takes one placeholder, the Id.
     */
    public static String getSQLStatementLookupByIdAndType() {
        return String.format("select * from %s where %s=?",TABLE_NAME,COLUMN_ID);
    }
    public static String getSQLStatementLookupByType() {
        return String.format("select * from %s where %s=? order by %s collate nocase asc",TABLE_NAME, COLUMN_DESCRIPTION, COLUMN_DESCRIPTION);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void getValues(ContentValues values) {

        // The keys must match the names declared in getColumnsWithTypeArray. The base class adds
        // its own columns afterwards.
        values.put(COLUMN_ID,Id);
        values.put(COLUMN_DESCRIPTION,Description);
        values.put(COLUMN_IS_ACTIVE,IsActive);
        values.put(COLUMN_HIERARCHY,Hierarchy);

        super.getValues(values);
    }
}
