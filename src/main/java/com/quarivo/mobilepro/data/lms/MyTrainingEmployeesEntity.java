/*
 * Maps a training employee record between a SQLite row, a JSONObject, a Gson JsonReader stream and
 * ContentValues. Each path handles this class's own columns and leaves the shared sync columns to
 * BaseSyncEntity. The Companion also builds a two-step pair of statements for icon requests. The
 * first selects up to 20 EmployeePk values whose isIconRequested flag is 0, and the second sets
 * that flag to 1 for a given list of keys. Because of this, a batch already marked is not selected
 * again.
 */
package com.quarivo.mobilepro.data.lms;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.base.BaseSyncEntity;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;

public final class MyTrainingEmployeesEntity extends BaseSyncEntity {
   /**
    * Formats to "SELECT EmployeePk from MyTrainingEmployeesEntity WHERE isIconRequested = 0 Order
    * by EmployeePk LIMIT 20", giving the lowest 20 keys not yet requested.
    */
   private static final String SQL_STATEMENT_FETCH_EMPLOYEE_PK_WHERE_NO_ICON = "SELECT %s from %s WHERE %s = 0 Order by %s LIMIT 20";
   /**
    * Formats to "UPDATE MyTrainingEmployeesEntity SET isIconRequested = 1 WHERE EmployeePk IN
    * (...)"; the last placeholder takes raw list text, not a bind argument.
    */
   private static final String SQL_STATEMENT_IS_ICON_REQUESTED = "UPDATE %s SET %s = 1 WHERE %s IN (%s)";
   public static final MyTrainingEmployeesEntity.Companion Companion = new MyTrainingEmployeesEntity.Companion();
   public static final String COLUMN_EMPLOYEES_PK = "EmployeePk";
   public static final String COLUMN_FULL_NAME = "FullName";
   public static final String COLUMN_ID = "Id";
   public static final String COLUMN_IS_ICON_REQUESTED = "isIconRequested";
   public static final String COLUMN_SUPERVISOR = "SupervisorName";
   public static final String COLUMN_USER_ID = "UserId";
   public static final String JSON_EMPLOYEES = "Employees";
   private String Id;
   private String FullName;
   private Long EmployeePk;
   private Long UserId;
   /**
    * A primitive, so it is false rather than null when never set.
    */
   private boolean isIconRequested;
   private String SupervisorName;
   /**
    * CreatedAt, UpdatedAt, UpdatedBy and UpdatedByName are not read by either constructor or
    * written by getValues; only their setters fill them.
    */
   private String CreatedAt;
   private String UpdatedAt;
   private String UpdatedBy;
   private String UpdatedByName;
   /**
    * Held only in memory: no constructor, column or getValues entry touches it, and it defaults to
    * 0.
    */
   private int canEditUpdateOutcome;
   public static final String TABLE_NAME = "MyTrainingEmployeesEntity";

   public MyTrainingEmployeesEntity() {
   }

   /**
    * Id is read as text here, matching its TEXT column, while the numeric keys are read as Long.
    */
   public MyTrainingEmployeesEntity(Cursor cursor) {
      super(cursor);
      Id = dbToString(cursor, "Id");
      FullName = dbToString(cursor, "FullName");
      EmployeePk = dbToLong(cursor, "EmployeePk");
      UserId = dbToLong(cursor, "UserId");
      isIconRequested = dbToBoolean(cursor, "isIconRequested");
      SupervisorName = dbToString(cursor, "SupervisorName");
   }

   public MyTrainingEmployeesEntity(JSONObject json) {
      super(json);
      Id = jsonToString(json, "Id");
      FullName = jsonToString(json, "FullName");
      EmployeePk = jsonToLong(json, "EmployeePk");
      UserId = jsonToLong(json, "UserId");
      // A missing or null value becomes false, since the field cannot hold null.
      Boolean iconRequested = jsonToBoolean(json, "isIconRequested");
      isIconRequested = iconRequested != null && iconRequested;
      SupervisorName = jsonToString(json, "SupervisorName");
   }

   public final int getCanEditUpdateOutcome() {
      return this.canEditUpdateOutcome;
   }

   public final String getCreatedAt() {
      return CreatedAt;
   }

   public final Long getEmployeePk() {
      return EmployeePk;
   }

   public final String getFullName() {
      return FullName;
   }

   public final String getId() {
      return Id;
   }

   public final String getSupervisorName() {
      return SupervisorName;
   }

   @Override
   public String getTableName() {
      return "MyTrainingEmployeesEntity";
   }

   public final String getUpdatedAt() {
      return UpdatedAt;
   }

   public final String getUpdatedBy() {
      return UpdatedBy;
   }

   public final String getUpdatedByName() {
      return UpdatedByName;
   }

   public final Long getUserId() {
      return UserId;
   }

   @Override
   public void getValues(ContentValues pairs) {
      pairs.put("Id", Id);
      pairs.put("FullName", FullName);
      pairs.put("EmployeePk", EmployeePk);
      pairs.put("UserId", UserId);
      // Boxed so that ContentValues takes its Boolean overload.
      pairs.put("isIconRequested", Boolean.valueOf(isIconRequested));
      pairs.put("SupervisorName", SupervisorName);
      super.getValues(pairs);
   }

   public final boolean isIconRequested() {
      return isIconRequested;
   }

   public final void setCanEditUpdateOutcome(int canEditUpdateOutcome) {
      this.canEditUpdateOutcome = canEditUpdateOutcome;
   }

   public final void setCreatedAt(String createdAt) {
      CreatedAt = createdAt;
   }

   public final void setEmployeePk(Long employeePk) {
      EmployeePk = employeePk;
   }

   public final void setFullName(String fullName) {
      FullName = fullName;
   }

   public final void setIconRequested(boolean isIconRequested) {
      this.isIconRequested = isIconRequested;
   }

   public final void setId(String id) {
      Id = id;
   }

   public final void setSupervisorName(String supervisorName) {
      SupervisorName = supervisorName;
   }

   public final void setUpdatedAt(String updatedAt) {
      UpdatedAt = updatedAt;
   }

   public final void setUpdatedBy(String updatedBy) {
      UpdatedBy = updatedBy;
   }

   public final void setUpdatedByName(String updatedByName) {
      UpdatedByName = updatedByName;
   }

   public final void setUserId(Long userId) {
      UserId = userId;
   }

   public static final class Companion {
      private Companion() {
      }

      /**
       * Reads one employee object from the stream. A field whose value is JsonToken.NULL keeps its
       * default and is not passed to the base parser.
       */
      public final MyTrainingEmployeesEntity ParseFromJsonStream(JsonReader reader) throws IOException {
         MyTrainingEmployeesEntity entity = new MyTrainingEmployeesEntity();

         // Has the same precondition as the course parser: the caller opens and closes the object,
         // and this loop only reads its members.
         while(reader.hasNext()) {
            String name = reader.nextName();
            if(reader.peek() == JsonToken.NULL) {
               reader.skipValue();
               continue;
            }

            if(name != null) {
               switch(name) {
               // CreatedDate values are consumed and dropped, so they never reach the base parser.
               case "CreatedDate":
                  reader.skipValue();
                  Calendar.getInstance().getTimeInMillis();
                  continue;
               case "FullName":
                  entity.setFullName(reader.nextString());
                  continue;
               case "Id":
                  entity.setId(reader.nextString());
                  continue;
               case "UserId":
                  entity.setUserId(reader.nextLong());
                  continue;
               case "isIconRequested":
                  entity.setIconRequested(reader.nextBoolean());
                  continue;
               case "EmployeePk":
                  entity.setEmployeePk(reader.nextLong());
                  continue;
               case "SupervisorName":
                  entity.setSupervisorName(reader.nextString());
                  continue;
               default:
                  break;
               }
            }

            // Fields not handled here are parsed by the base sync entity
            BaseSyncEntity.ParseFromJsonStream(name, entity, reader);
         }

         return entity;
      }

      public final String getClearStatement() {
         return String.format("delete from %s", Arrays.copyOf(new Object[]{MyTrainingEmployeesEntity.TABLE_NAME}, 1));
      }

      public final void getColumnsWithTypeArray(ContentValues pairs) {
         pairs.put("Id", "TEXT");
         pairs.put("FullName", "TEXT");
         // EmployeePk, not Id, carries the UNIQUE constraint, and it is the key that both icon
         // statements use.
         pairs.put("EmployeePk", "INTEGER UNIQUE");
         pairs.put("UserId", "INTEGER");
         pairs.put("isIconRequested", "INTEGER");
         pairs.put("SupervisorName", "TEXT");
         BaseSyncEntity.getColumnsWithTypeArray(pairs);
      }

      public final String getCreateStatement() {
         ContentValues values = new ContentValues();
         this.getColumnsWithTypeArray(values);
         return BaseEntity.composeCreateStatement(MyTrainingEmployeesEntity.TABLE_NAME, values);
      }

      /**
       * Yields "select * from MyTrainingEmployeesEntity where UserId=?", with the user id as the
       * one bind argument.
       */
      public final String getSqlStatementFetchEmployeeBasedOnUserId() {
         return String.format("select * from %s where %s=?", Arrays.copyOf(new Object[]{MyTrainingEmployeesEntity.TABLE_NAME, "UserId"}, 2));
      }

      public final String getSqlStatementFetchEmployeePkWhereNoIcon() {
         return String.format(MyTrainingEmployeesEntity.SQL_STATEMENT_FETCH_EMPLOYEE_PK_WHERE_NO_ICON, Arrays.copyOf(new Object[]{"EmployeePk", MyTrainingEmployeesEntity.TABLE_NAME, "isIconRequested", "EmployeePk"}, 4));
      }

      /**
       * Looks up a row by its text Id column, with that Id as the one bind argument.
       */
      public final String getSqlStatementFetchSupervisorBasedOnEmployeeId() {
         return String.format("select * from %s where %s=?", Arrays.copyOf(new Object[]{MyTrainingEmployeesEntity.TABLE_NAME, "Id"}, 2));
      }

      /**
       * The argument is inserted verbatim inside IN (...), so it must already be a comma-separated
       * list of keys. For keys 12 and 15, pass "12,15" to get "... WHERE EmployeePk IN (12,15)".
       */
      public final String getUpdateIsIconRequested(String array) {
         return String.format(MyTrainingEmployeesEntity.SQL_STATEMENT_IS_ICON_REQUESTED, Arrays.copyOf(new Object[]{MyTrainingEmployeesEntity.TABLE_NAME, "isIconRequested", "EmployeePk", array}, 4));
      }
   }
}
