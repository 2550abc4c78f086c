/*
 * Maps the actionitemowners table between SQLite, org.json objects and a Gson stream. Each row is
 * an owner linked to an action item through the text ActionItemEntityId and the numeric
 * ActionItemId. JSON keys are the same as the column names. The stream parser does not build an
 * instance of this class; it fills an ActionItemDefaultAlertAndReminderEntity through fields with
 * the same four names.
 */
package com.quarivo.mobilepro.data.calendar;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

public class ActionItemOwnersEntity extends BaseEntity {


  public static final String TABLE_NAME = "actionitemowners";
  public static final String COLUMN_ID = "Id";
  public static final String COLUMN_ACTIONITEMENTITYID = "ActionItemEntityId";
  public static final String COLUMN_ACTIONITEMID = "ActionItemId";
  public static final String COLUMN_DESCRIPTION = "Description";

  public Long Id;
  public String ActionItemEntityId;
  public Long ActionItemId;
  public String Description;

  public ActionItemOwnersEntity() {
    super();
  }


  public static String getClearStatement() {
    return String.format("delete from %s", TABLE_NAME);
  }

  @Override
  public String getTableName() {
    return TABLE_NAME;
  }

  protected static void getColumnsWithTypeArray(ContentValues arrayValues) {
    arrayValues.put(COLUMN_ID, "INTEGER");
    arrayValues.put(COLUMN_ACTIONITEMENTITYID, "TEXT");
    arrayValues.put(COLUMN_ACTIONITEMID, "INTEGER");
    arrayValues.put(COLUMN_DESCRIPTION, "TEXT");
    BaseEntity.getColumnsWithTypeArray(arrayValues);

  }

  @Override
  public void getValues(ContentValues values) {
    // This class's columns go first, so any base key with the same name overwrites them.
    values.put(COLUMN_ID, Id);
    values.put(COLUMN_ACTIONITEMENTITYID, ActionItemEntityId);
    values.put(COLUMN_ACTIONITEMID, ActionItemId);
    values.put(COLUMN_DESCRIPTION, Description);
    super.getValues(values);
  }


  public static String getCreateStatement() {
    ContentValues content = new ContentValues();
    getColumnsWithTypeArray(content);
    return composeCreateStatement(TABLE_NAME, content);
  }


  public ActionItemOwnersEntity(JSONObject obj) {
    super(obj);
    Id = jsonToLong(obj, COLUMN_ID);
    ActionItemEntityId = jsonToString(obj, COLUMN_ACTIONITEMENTITYID);
    ActionItemId = jsonToLong(obj, COLUMN_ACTIONITEMID);
    Description = jsonToString(obj, COLUMN_DESCRIPTION);
  }


  public ActionItemOwnersEntity(Cursor cursor) {
    super(cursor);
    Id = dbToLong(cursor, COLUMN_ID);
    ActionItemEntityId = dbToString(cursor, COLUMN_ACTIONITEMENTITYID);
    ActionItemId = dbToLong(cursor, COLUMN_ACTIONITEMID);
    Description = dbToString(cursor, COLUMN_DESCRIPTION);
  }

  /**
   * Returns Description, which is null when the field was never set.
   */
  @Override
  public String toString() {
    return Description;
  }

  /**
   * The caller must already have opened the object. The method fills Id, ActionItemEntityId,
   * ActionItemId and Description on the alert-and-reminder type. It skips JSON nulls, which leaves
   * those fields null, and skips any other name.
   */
  public static ActionItemDefaultAlertAndReminderEntity ParseFromJsonStream(JsonReader reader)
      throws IOException {
    ActionItemDefaultAlertAndReminderEntity alertAndReminderEntity =
        new ActionItemDefaultAlertAndReminderEntity();
    while (reader.hasNext()) {
      String name = reader.nextName();
      if (reader.peek() == JsonToken.NULL) {
        reader.skipValue();
      } else {
        switch (name) {
          case "Id":
            alertAndReminderEntity.Id = reader.nextLong();
            break;
          case "ActionItemEntityId":
            alertAndReminderEntity.ActionItemEntityId = reader.nextString();
            break;

          case "ActionItemId":
            alertAndReminderEntity.ActionItemId = reader.nextLong();
            break;
          case "Description": alertAndReminderEntity.Description = reader.nextString();
            break;
          default:
            reader.skipValue();
            break;
        }
      }
    }
    return alertAndReminderEntity;
  }

  /**
   * The empty trailing argument produces select * from (actionitemowners) where Id=? followed by a
   * space. The one argument to bind is the Id.
   */
  public static String selectStatementById() {
    return String.format("select * from (%s) where %s=? %s", TABLE_NAME, COLUMN_ID, "");
  }

  /**
   * String.valueOf turns a null argument into the text null, which is then compared as 'null'. An
   * id of a'b becomes WHERE ActionItemEntityId='a''b'.
   */
  public static String actionitemownersEntity(String Id) {
    // Single quotes are doubled so the id stays inside the SQL string literal
    return "SELECT * FROM "  + TABLE_NAME + " WHERE ActionItemEntityId=" + "'"
        + String.valueOf(Id).replace("'", "''") + "'";
  }
}
