/*
 * Maps root-cause rows between JSON, a streamed JsonReader, a SQLite Cursor and ContentValues, and
 * supplies the SQL used to list, look up and delete them. Rows are grouped by ReportEntityId,
 * which only the Cursor constructor fills. Both JSON paths leave it null, so parsed root causes
 * carry a null ReportEntityId unless the caller sets it before getValues, and the by-entity
 * queries would not find them. Each placeholder query expects exactly one bind argument.
 */
package com.quarivo.mobilepro.data.calendar;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

public class ActionItemRootCausesEntity extends BaseEntity {

    public static final String TABLE_NAME = "CAPARootCauses";

    public static final String JSON_CAPA_ROOT_CAUSES_ARRAY_KEY = "CAPARootCauses";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_IS_SELECTD = "isSelected";
    public static final String COLUMN_REPORT_ENTITY_ID = "ReportEntityId";
    public static final String COLUMN_ID = "Id";

    /**
     * Stored in a column declared INTEGER. It stays null when the source omits the key or sends
     * null.
     */
    public Boolean isSelected;
    public String Description;
    public String ReportEntityId;
    public Long Id;

    public ActionItemRootCausesEntity() {

    }

    /**
     * Reads Id, Description and isSelected only, so ReportEntityId stays null here.
     */
    public ActionItemRootCausesEntity(JSONObject jsonObject) {
        super(jsonObject);

        Id = jsonToLong(jsonObject, COLUMN_ID);
        Description = jsonToString(jsonObject, COLUMN_DESCRIPTION);
        isSelected = jsonToBoolean(jsonObject, COLUMN_IS_SELECTD);
    }


    public ActionItemRootCausesEntity(Cursor cursor) {
        super(cursor);

        Id = dbToLong(cursor, COLUMN_ID);
        Description = dbToString(cursor, COLUMN_DESCRIPTION);
        ReportEntityId = dbToString(cursor, COLUMN_REPORT_ENTITY_ID);
        isSelected = dbToBoolean(cursor, COLUMN_IS_SELECTD);
    }

    /**
     * The caller opens and closes the surrounding object. Null values and unknown keys are
     * skipped, and ReportEntityId is not among the keys read. isSelected must be a JSON boolean,
     * because nextBoolean throws on a number or a string.
     */
    public static ActionItemRootCausesEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        ActionItemRootCausesEntity tmp = new ActionItemRootCausesEntity();

        while (reader.hasNext()) {
            String key = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (key) {
                case COLUMN_ID:
                    tmp.Id = reader.nextLong();
                    break;
                case COLUMN_DESCRIPTION:
                    tmp.Description = reader.nextString();
                    break;

                case COLUMN_IS_SELECTD:
                    tmp.isSelected = reader.nextBoolean();
                    break;

                default:
                    reader.skipValue();
                    break;
            }
        }

        return tmp;
    }
    /**
     * Concatenates the id into the SQL, and String.format just returns the text because no format
     * specifier is present. Example: 7 gives select * from CAPARootCauses where Id=7. A null id
     * gives Id=null, which SQL never treats as true, so no rows come back.
     */
    public static String listStatementById(Long Id) {
        return String.format("select * from " + TABLE_NAME + " where " + COLUMN_ID + "=" + Id);
    }

    /**
     * Takes one bind argument, the root cause's Id.
     */
    public static String sqlStatementToFetchActionItemVerifiersById() {
        return String.format("select * from %s where %s=?", TABLE_NAME, COLUMN_ID);
    }

    /**
     * Bind the ReportEntityId. Rows sort by Description with ASCII case ignored, so apple comes
     * before Banana.
     */
    public static String getSQLStatementListByEntityID() {
        return String.format("select * from %s where %s=? order by %s collate nocase asc", TABLE_NAME, COLUMN_REPORT_ENTITY_ID, COLUMN_DESCRIPTION);
    }
    public static String getSQLStatementOfDescriptionFromId() {
        return String.format("select * from %s where %s=?", TABLE_NAME, COLUMN_REPORT_ENTITY_ID);
    }
    /**
     * Removes the root causes of one report only, unlike getClearStatement, which empties the
     * whole table.
     */
    public static String clearSQLStatementForRootCausesByEntityId() {
        return String.format("delete from %s where %s=?", TABLE_NAME, COLUMN_REPORT_ENTITY_ID);
    }

    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        getColumnsWithTypeArray(values);

        return BaseEntity.composeCreateStatement(TABLE_NAME, values);
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * The base columns are put last, so a name shared with BaseEntity ends up with the base type.
     */
    protected static void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_ID, "INTEGER");
        values.put(COLUMN_DESCRIPTION, "TEXT");
        values.put(COLUMN_REPORT_ENTITY_ID, "TEXT");
        values.put(COLUMN_IS_SELECTD, "INTEGER");
        BaseEntity.getColumnsWithTypeArray(values);
    }

    /**
     * super.getValues runs first here, so these four keys replace any same-named keys that
     * BaseEntity wrote.
     */
    @Override
    public void getValues(ContentValues values) {
        super.getValues(values);

        values.put(COLUMN_ID, Id);
        values.put(COLUMN_DESCRIPTION, Description);
        values.put(COLUMN_REPORT_ENTITY_ID, ReportEntityId);
        values.put(COLUMN_IS_SELECTD, isSelected);
    }
}
