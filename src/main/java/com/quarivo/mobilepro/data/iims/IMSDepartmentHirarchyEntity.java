/*
 * Keeps department entries, each an ID, description, IsActive flag and Hierarchy text, in one
 * SQLite table. Entries are read from a streamed Gson reader or a cursor and written back through
 * ContentValues. This class has no org.json constructor. Static strings provide the create, clear
 * and index statements and two lookups by Id.
 */
package com.quarivo.mobilepro.data.iims;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

public class IMSDepartmentHirarchyEntity extends BaseEntity {

    public static final String TABLE_NAME = "imsDepartment";

    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_IS_ACTIVE = "IsActive";
    public static final String COLUMN_HIERARCHY = "Hierarchy";

    public Long Id;
    public String Description;
    public Boolean IsActive = true;
    public Long Type;
    public String Hierarchy;

    /**
     * The "if not exists" clause makes running the statement again a no-op. The index covers Id,
     * the column that both lookups below filter on.
     */
    public static final String CREATE_INDEX_IMS_LOOKUP = "create index if not exists ImsLookupIndex on " + TABLE_NAME + " ("+COLUMN_ID+")";

    public IMSDepartmentHirarchyEntity() {
    }

    /**
     * Type is not read from the cursor and has no column in the schema, so it stays null here.
     */
    public IMSDepartmentHirarchyEntity(Cursor cursor) {
        super(cursor);

        Id = dbToLong(cursor, COLUMN_ID);
        Description = dbToString(cursor, COLUMN_DESCRIPTION);
        IsActive = dbToBoolean(cursor, COLUMN_IS_ACTIVE);
        Hierarchy = dbToString(cursor, COLUMN_HIERARCHY);
    }

    /**
     * The caller opens and closes the object. A JSON null keeps the field default, so IsActive
     * stays true unless the stream sets it. Any member besides the four column names is skipped.
     */
    public static IMSDepartmentHirarchyEntity ParseFromJsonStream(JsonReader reader) throws IOException {

        IMSDepartmentHirarchyEntity entity = new IMSDepartmentHirarchyEntity();

        while (reader.hasNext()) {
            String name = reader.nextName();

            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }

            switch (name) {
                case COLUMN_ID:
                    entity.Id = reader.nextLong();
                    break;
                case COLUMN_DESCRIPTION:
                    entity.Description = reader.nextString();
                    break;
                case COLUMN_IS_ACTIVE:
                    entity.IsActive = reader.nextBoolean();
                    break;
                case COLUMN_HIERARCHY:
                    entity.Hierarchy = reader.nextString();
                    break;
                default:
                    reader.skipValue();
            }
        }
        return entity;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        getColumnsWithTypeArray(values);
        return BaseEntity.composeCreateStatement(TABLE_NAME, values);
    }

    protected static void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_ID, "INTEGER");
        values.put(COLUMN_DESCRIPTION, "TEXT");
        values.put(COLUMN_IS_ACTIVE, "INTEGER");
        values.put(COLUMN_HIERARCHY, "TEXT");
        BaseEntity.getColumnsWithTypeArray(values);
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * Compares Id with the single bound value and orders the matches case-insensitively by
     * Description.
     */
    public static String getSQLStatementLookupByType() {
        return String.format("select * from %s where %s=? order by %s collate nocase asc",
                TABLE_NAME, COLUMN_ID, COLUMN_DESCRIPTION);
    }

    /**
     * Uses the same Id filter as the statement above, without the ordering.
     */
    public static String getSQLStatementLookupByIdAndType() {
        return String.format("select * from %s where %s=?",
                TABLE_NAME, COLUMN_ID);
    }


    /**
     * This class's columns go in first and the base values after. A key put by both therefore
     * keeps the base value.
     */
    @Override
    public void getValues(ContentValues values) {

        values.put(COLUMN_ID, Id);
        values.put(COLUMN_DESCRIPTION, Description);
        values.put(COLUMN_IS_ACTIVE, IsActive);
        values.put(COLUMN_HIERARCHY, Hierarchy);

        super.getValues(values);
    }

}
