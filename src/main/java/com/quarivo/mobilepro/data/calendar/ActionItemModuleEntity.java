/*
 * Maps the actionitemmodule table, which holds a module id and name per row, to and from SQLite
 * rows and org.json objects. The JSON keys are the same as the column names, ModuleId and
 * ModuleName.
 */
package com.quarivo.mobilepro.data.calendar;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import org.json.JSONObject;

public class ActionItemModuleEntity extends BaseEntity {

  public static final String TABLE_NAME = "actionitemmodule";
  public static final String COLUMN_ID = "ModuleId";
  public static final String COLUMN_NAME = "ModuleName";

  public Long Id;
  public String Name;


  public static String getClearStatement() {
    return String.format("delete from %s", TABLE_NAME);
  }

  @Override
  public String getTableName() {
    return TABLE_NAME;
  }

  protected static void getColumnsWithTypeArray(ContentValues arrayValues) {
    // UNIQUE makes a second plain insert with an existing ModuleId fail the constraint.
    arrayValues.put(COLUMN_ID, "INTEGER UNIQUE");
    arrayValues.put(COLUMN_NAME, "TEXT");
    BaseEntity.getColumnsWithTypeArray(arrayValues);

  }

  @Override
  public void getValues(ContentValues values) {
    // This class's columns are put before the base ones, so if the base writes a key with the same
    // name, the base value wins.
    values.put(COLUMN_ID, Id);
    values.put(COLUMN_NAME, Name);
    super.getValues(values);
  }


  public static String getCreateStatement() {
    ContentValues content = new ContentValues();
    getColumnsWithTypeArray(content);
    return composeCreateStatement(TABLE_NAME, content);
  }

  public ActionItemModuleEntity(JSONObject obj) {
    super(obj);
    Id = jsonToLong(obj, COLUMN_ID);
    Name = jsonToString(obj, COLUMN_NAME);
  }

  public ActionItemModuleEntity(Cursor cursor) {
    super(cursor);
    Id = dbToLong(cursor, COLUMN_ID);
    Name = dbToString(cursor, COLUMN_NAME);
  }
}
