/*
 * Keeps ModuleActionItemCount rows, each pairing a SourceModule text with a Count. One row uses
 * the SourceModule value TotalCount, and getCountByModule reads its Count through DatabaseManager.
 * The constructors, stream parser and getValues move the two columns between JSON, a Cursor and
 * ContentValues as in the other entities.
 */
package com.quarivo.mobilepro.data.calendar;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import app.core.DatabaseManager;

import java.io.IOException;

import org.json.JSONObject;

public class ModuleActionItemCountEntity extends BaseEntity {

    public static final String TABLE_NAME = "ModuleActionItemCount";
    public static final String COLUMN_COUNT = "Count";
    public static final String COLUMN_SOURCEMODULE = "SourceModule";

    public Long Count;
    public String SourceModule;

    /**
     * A SourceModule value, not a column name, that marks the row holding the total.
     */
    public static final String TOTAL_COUNT = "TotalCount";

    public ModuleActionItemCountEntity() { }

    public ModuleActionItemCountEntity(JSONObject jo)
    {
        super(jo);

        Count = jsonToLong(jo, COLUMN_COUNT);
        SourceModule = jsonToString(jo, COLUMN_SOURCEMODULE);
    }

    public ModuleActionItemCountEntity(Cursor cur)
    {
        super(cur);

        Count = dbToLong(cur, COLUMN_COUNT);
        SourceModule = dbToString(cur, COLUMN_SOURCEMODULE);
    }

    /**
     * Expects an object the caller has already opened; null values and unknown names are skipped,
     * and endObject is left to the caller.
     */
    public static ModuleActionItemCountEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        ModuleActionItemCountEntity entity = new ModuleActionItemCountEntity();
        while (reader.hasNext())
        {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (name)
            {
                case COLUMN_COUNT:
                    entity.Count = reader.nextLong();
                    break;
                case COLUMN_SOURCEMODULE:
                    entity.SourceModule = reader.nextString();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }

        return entity;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void getValues(ContentValues values) {
        values.put(COLUMN_COUNT, Count);
        values.put(COLUMN_SOURCEMODULE, SourceModule);
        super.getValues(values);
    }

    protected static void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_COUNT, "INTEGER");
        values.put(COLUMN_SOURCEMODULE, "TEXT");
        BaseEntity.getColumnsWithTypeArray(values);
    }

    public static String getClearStatement() { return String.format("delete from %s", TABLE_NAME); }
    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        ModuleActionItemCountEntity.getColumnsWithTypeArray(values);

        return BaseEntity.composeCreateStatement(TABLE_NAME, values);
    }

    public static String getSQLStatementForModuleCount()
    {
        // Builds SELECT Count From ModuleActionItemCount WHERE SourceModule='TotalCount'; Count
        // here is the column, not the SQL aggregate.
        return "SELECT Count From " + TABLE_NAME + " WHERE " + COLUMN_SOURCEMODULE + "='" + TOTAL_COUNT + "'";
    }


    @Override
    public String toString()
    {
        // Returns SourceModule, null when it was never set.
        return SourceModule;
    }

    /**
     * Returns the Count of the first matching row, or 0 when no row matches; if several rows
     * match, only the first is read.
     */
    public static long getCountByModule() {
        long countByModule = 0;
        String SQLStatement = getSQLStatementForModuleCount();
        Cursor cur = DatabaseManager.getInstance().rawQuery(SQLStatement);
        try {
            if ( cur.moveToNext() ) {
                // Index 0 is the Count column, the only one the query selects.
                countByModule = cur.getLong(0);
            }
        } catch (Throwable t) {
            // Any failure while reading gives 0, and the finally block still closes the cursor
            // before the return takes effect.
            return 0L;
        } finally {
            cur.close();
        }
        return countByModule;
    }
}
