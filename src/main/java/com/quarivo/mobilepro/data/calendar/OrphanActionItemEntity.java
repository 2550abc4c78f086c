/*
 * Maps rows of the OrphanActionItemEntity table, each linking an action item entity id to a source
 * uid. Rows are built from a JSONObject or a cursor and written back through getValues; there is
 * no streaming JSON parser here. Static helpers return SQL to select all rows and to create or
 * clear the table. clearOrphanAIEntity deletes the rows of one action item entity through
 * DatabaseManager.
 */
package com.quarivo.mobilepro.data.calendar;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import app.core.DatabaseManager;

import org.json.JSONObject;

public class OrphanActionItemEntity extends BaseEntity {
    public static final String TABLE_NAME = "OrphanActionItemEntity";
    public static final String COLUMN_ACTIONITEM_ENTITY_ID = "ActionItemEntityId";
    public static final String COLUMN_SOURCE_UID = "SourceUid";

    public String ActionItemEntityId;
    public String SourceUid;

    public OrphanActionItemEntity() {
    }

    public OrphanActionItemEntity(JSONObject json) {
        super(json);
        ActionItemEntityId = jsonToString(json, COLUMN_ACTIONITEM_ENTITY_ID);
        SourceUid = jsonToString(json, COLUMN_SOURCE_UID);
    }

    //for local database
    public OrphanActionItemEntity(Cursor c) {
        super(c);
        ActionItemEntityId = dbToString(c, COLUMN_ACTIONITEM_ENTITY_ID);
        SourceUid = dbToString(c, COLUMN_SOURCE_UID);
    }

    /**
     * Returns every row rather than a COUNT, so any count comes from the number of rows the query
     * yields.
     */
    public static String getSQLStatementForOrphanAICount() {
        return String.format("select * from %s", TABLE_NAME);
    }

    //clear
    public static void clearOrphanAIEntity(CalendarActionItemEntity mActionItemEntity) {
        // The statement has one placeholder, which is bound to the action item's EntityId turned
        // into text.
        String deleteQuery = clearSQLStatementForOrphanAIByEntityId();
        DatabaseManager.getInstance()
                .execSqlWithArgs(deleteQuery, new String[]{String.valueOf(mActionItemEntity.EntityId)});
    }

    public static String clearSQLStatementForOrphanAIByEntityId() {
        return String.format("delete from %s where %s=?", OrphanActionItemEntity.TABLE_NAME,
                COLUMN_ACTIONITEM_ENTITY_ID);
    }

    public static String getClearStatement() {
        return String.format("delete from %s", OrphanActionItemEntity.TABLE_NAME);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Both of this table's own columns are TEXT. The base helper is called last and adds to the
     * same map.
     */
    protected static void getColumnsWithTypeArray2(ContentValues values) {
        values.put(COLUMN_ACTIONITEM_ENTITY_ID, "TEXT");
        values.put(COLUMN_SOURCE_UID, "TEXT");
        BaseEntity.getColumnsWithTypeArray2(values);
    }

    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        getColumnsWithTypeArray2(values);

        return composeCreateStatement(OrphanActionItemEntity.TABLE_NAME, values);
    }

    @Override
    public void getValues(ContentValues values) {
        values.put(COLUMN_ACTIONITEM_ENTITY_ID, ActionItemEntityId);
        values.put(COLUMN_SOURCE_UID, SourceUid);
        super.getValues(values);
    }
}
