/*
 * Maps the actionitempermission table, which holds id and description pairs, to and from SQLite
 * rows and org.json objects. It also builds a query that counts matching rows.
 */
package com.quarivo.mobilepro.data.calendar;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import org.json.JSONObject;

public class ActionItemPermissionEntity extends BaseEntity {

  public static final String TABLE_NAME = "actionitempermission";
  public static final String COLUMN_ID = "Id";
  public static final String COLUMN_DESCRIPTION = "Description";

  public Long Id;
  public String Description;


  public static String getClearStatement() {
    return String.format("delete from %s", TABLE_NAME);
  }

  @Override
  public String getTableName() {
    return TABLE_NAME;
  }

  protected static void getColumnsWithTypeArray(ContentValues arrayValues) {
    arrayValues.put(COLUMN_ID, "INTEGER");
    arrayValues.put(COLUMN_DESCRIPTION, "TEXT");
    BaseEntity.getColumnsWithTypeArray(arrayValues);

  }

  @Override
  public void getValues(ContentValues values) {
    values.put(COLUMN_ID, Id);
    values.put(COLUMN_DESCRIPTION, Description);

    super.getValues(values);
  }


  public static String getCreateStatement() {
    ContentValues content = new ContentValues();
    getColumnsWithTypeArray(content);
    return composeCreateStatement(TABLE_NAME, content);
  }

  /**
   * description is pasted into the IN list as raw SQL, so it must already be a quoted,
   * comma-separated list. With 'Edit','View' the query becomes select count(*) as Num from
   * actionitempermission where Description in ('Edit','View') and Id in (?). Only the Id is bound,
   * and the count comes back in column Num.
   */
  public static String selectStatementById(String description) {
    return String
        .format("select count(*) as Num from %s where %s in (%s) and %s in (?)", TABLE_NAME,
            COLUMN_DESCRIPTION, description,
            COLUMN_ID);
  }

  public ActionItemPermissionEntity(Cursor cursor) {
    super(cursor);

    Id = dbToLong(cursor, COLUMN_ID);
    Description = dbToString(cursor, COLUMN_DESCRIPTION);

  }

  public ActionItemPermissionEntity(JSONObject obj) {
    super(obj);
    Id = jsonToLong(obj, COLUMN_ID);
    Description = jsonToString(obj, COLUMN_DESCRIPTION);
  }

  /**
   * Leaves Id and Description null, and the base no-argument constructor runs implicitly.
   */
  public ActionItemPermissionEntity() {

  }
}
