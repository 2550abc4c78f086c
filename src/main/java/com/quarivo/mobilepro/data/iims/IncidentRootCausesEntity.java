/*
 * Holds one incident root-cause row (an Id, a Description and a ParentObjectId) and moves it
 * between object or streamed JSON, Cursor rows and ContentValues for the IncidentRootCauses table.
 * ReportEntityId links rows to one report. It is read from the cursor and written by getValues,
 * but neither JSON form sets it, so rows built from JSON carry a null ReportEntityId unless the
 * public field is assigned before getValues. The static builders return SQL strings whose ?
 * placeholders the caller binds.
 */
package com.quarivo.mobilepro.data.iims;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

public class IncidentRootCausesEntity extends BaseEntity {

    public static final String TABLE_NAME = "IncidentRootCauses";

    public static final String COLUMN_PARENT_OBJECTID = "ParentObjectId";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_REPORT_ENTITY_ID = "ReportEntityId";

    public static final String JSON_INCIDENTS_ROOT_CAUSES_ARRAY_KEY = "IncidentRootCauses";

    public Long Id;
    public Long ParentObjectId;
    public String Description;
    public String ReportEntityId;

    public IncidentRootCausesEntity() {
    }

    public IncidentRootCausesEntity(JSONObject jsonObject) {
        super(jsonObject);
        Id = jsonToLong(jsonObject, COLUMN_ID);
        Description = jsonToString(jsonObject, COLUMN_DESCRIPTION);
        ParentObjectId=jsonToLong(jsonObject,COLUMN_PARENT_OBJECTID);

    }

    public IncidentRootCausesEntity(Cursor cursor) {
        super(cursor);
        Id = dbToLong(cursor, COLUMN_ID);
        Description = dbToString(cursor, COLUMN_DESCRIPTION);
        ReportEntityId = dbToString(cursor, COLUMN_REPORT_ENTITY_ID);
        ParentObjectId=dbToLong(cursor,COLUMN_PARENT_OBJECTID);
    }

    /**
     * Reads the remaining name/value pairs of an object that the caller has already opened with
     * beginObject. It stops at the object's end without consuming it, so the caller closes the
     * object. Null values and unknown names are skipped, which leaves those fields null.
     */
    public static IncidentRootCausesEntity ParseFromJsonStream(JsonReader jsonReader) throws IOException {
        IncidentRootCausesEntity rootCausesEntity = new IncidentRootCausesEntity();

        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();

            // Checked before the switch, so nextLong or nextString is never called on a JSON null,
            // which would throw.
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.skipValue();
                continue;
            }

            switch (name) {
                case COLUMN_ID:
                    rootCausesEntity.Id = jsonReader.nextLong();
                    break;
                case COLUMN_DESCRIPTION:
                    rootCausesEntity.Description = jsonReader.nextString();
                    break;
                case COLUMN_PARENT_OBJECTID:
                    rootCausesEntity.ParentObjectId=jsonReader.nextLong();
                    break;

                default:
                    jsonReader.skipValue();
                    break;
            }
        }

        return rootCausesEntity;
    }

    protected static void getColumnsWithTypeArray(final ContentValues values) {
        values.put(COLUMN_ID, "INTEGER");
        values.put(COLUMN_PARENT_OBJECTID, "INTEGER");
        values.put(COLUMN_DESCRIPTION, "TEXT");
        values.put(COLUMN_REPORT_ENTITY_ID, "TEXT");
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
     * Lists one report's root causes sorted by Description, ignoring case. The caller binds
     * ReportEntityId.
     */
    public static String getSQLStatementListByEntityID() {
        return String.format("select * from %s where %s=? order by %s collate nocase asc", TABLE_NAME, COLUMN_REPORT_ENTITY_ID, COLUMN_DESCRIPTION);

    }
    public static String getSQLStatementOfDescriptionFromId() {
        return String.format("select * from %s where %s=?", TABLE_NAME, COLUMN_REPORT_ENTITY_ID);

    }
    /**
     * The id is concatenated into the SQL. Id 42 gives "select * from IncidentRootCauses where
     * Id=42", and a null id produces "Id=null", which matches no row.
     */
    public static String listStatementById(Long id) {
        return String.format("select * from " + TABLE_NAME + " where " + COLUMN_ID + "=" + id);
    }

    public static String sqlStatementToFetchActionItemVerifiersById() {
        return String.format("select * from %s where %s=?", TABLE_NAME, IncidentRootCausesEntity.COLUMN_ID);

    }

    /**
     * Deletes every root cause of one report. Bind the ReportEntityId as the single argument.
     */
    public static String clearSQLStatementForRootCausesByEntityId() {
        return String.format("delete from %s where %s=?", TABLE_NAME, COLUMN_REPORT_ENTITY_ID);

    }


    @Override
    public void getValues(ContentValues values) {
        super.getValues(values);
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_PARENT_OBJECTID, ParentObjectId);
        values.put(COLUMN_DESCRIPTION, Description);
        values.put(COLUMN_REPORT_ENTITY_ID, ReportEntityId);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

}
