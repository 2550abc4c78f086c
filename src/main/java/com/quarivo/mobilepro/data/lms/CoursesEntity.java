/*
 * Maps one course between a SQLite row of table Courses, an org.json object, a streamed Gson
 * reader and ContentValues for insert or update. Each of those paths hands off to BaseSyncEntity
 * for the shared sync columns, after (cursor, JSON object, and the stream parser for unmatched
 * names) or before (ContentValues) the course's own thirteen fields. Dates travel as ISO 8601 text
 * in JSON and as REAL values in the database, converted by BaseEntity helpers. Static statement
 * builders and the stream parser sit on the single Companion instance.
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
import java.util.Date;

import org.json.JSONObject;

/**
 * Course row of the instructor sessions, stored in table Courses. Every mapping below (cursor, JSON object,
 * stream, ContentValues, column types) uses the same column names, so renaming a column means
 * changing all of them together.
 */
public final class CoursesEntity extends BaseSyncEntity {
   /**
    * The only Companion instance; its constructor is private, so callers reach the builders as
    * CoursesEntity.Companion.
    */
   public static final CoursesEntity.Companion Companion = new CoursesEntity.Companion();
   public static final String COLUMN_CATEGORY_ID = "CategoryId";
   public static final String COLUMN_CREDIT_TYPE_ID = "CreditTypeId";
   public static final String COLUMN_CRSID = "CRSID";
   public static final String COLUMN_DESCRIPTION = "Description";
   public static final String COLUMN_EFFECTIVE_DATE = "EffectiveDate";
   public static final String COLUMN_ID = "Id";
   public static final String COLUMN_INACTIVITY_DATE = "InActivityDate";
   public static final String COLUMN_INSTRUCTOR_ID = "InstructorId";
   public static final String COLUMN_IS_ACTIVE = "IsActive";
   /**
    * The constant's value is "LaunchURL"; the mappings below use that text directly, so the
    * constant and the literals must stay equal.
    */
   public static final String COLUMN_LUNCH_URL = "LaunchURL";
   public static final String COLUMN_PREREQUISITE_ID = "PrerequisiteId";
   public static final String COLUMN_STATUS_TYPE_ID = "StatusTypeId";
   public static final String COLUMN_TITLE = "Title";
   public static final String JSON_COURSES = "Courses";
   private Long Id;
   private String CRSID;
   private String Title;
   private String Description;
   private Long CategoryId;
   private Long PrerequisiteId;
   private Long StatusTypeId;
   private Long CreditTypeId;
   /**
    * Both dates are stored through dateToDB and read back with dbToDate, matching the REAL type
    * given to their columns.
    */
   private Date EffectiveDate;
   private Date InActivityDate;
   /**
    * A Boolean object, so null is possible alongside true and false, for example when the stream
    * skips a null IsActive.
    */
   private Boolean IsActive;
   private Long InstructorId;
   private String LaunchURL;
   public static final String TABLE_NAME = "Courses";

   /**
    * Empty instance used by the stream parser, which fills the fields through the setters.
    */
   public CoursesEntity() {
   }

   /**
    * The base constructor reads the shared sync columns first; each own column is then read by the
    * same name that getValues writes.
    */
   public CoursesEntity(Cursor cursor) {
      super(cursor);
      Id = dbToLong(cursor, "Id");
      CRSID = dbToString(cursor, "CRSID");
      Title = dbToString(cursor, "Title");
      Description = dbToString(cursor, "Description");
      CategoryId = dbToLong(cursor, "CategoryId");
      PrerequisiteId = dbToLong(cursor, "PrerequisiteId");
      StatusTypeId = dbToLong(cursor, "StatusTypeId");
      CreditTypeId = dbToLong(cursor, "CreditTypeId");
      EffectiveDate = dbToDate(cursor, "EffectiveDate");
      InActivityDate = dbToDate(cursor, "InActivityDate");
      IsActive = dbToBoolean(cursor, "IsActive");
      InstructorId = dbToLong(cursor, "InstructorId");
      LaunchURL = dbToString(cursor, "LaunchURL");
   }

   /**
    * Same field order as the cursor constructor, with dates and the flag read through the JSON
    * helpers instead of the cursor ones.
    */
   public CoursesEntity(JSONObject json) {
      super(json);
      Id = jsonToLong(json, "Id");
      CRSID = jsonToString(json, "CRSID");
      Title = jsonToString(json, "Title");
      Description = jsonToString(json, "Description");
      CategoryId = jsonToLong(json, "CategoryId");
      PrerequisiteId = jsonToLong(json, "PrerequisiteId");
      StatusTypeId = jsonToLong(json, "StatusTypeId");
      CreditTypeId = jsonToLong(json, "CreditTypeId");
      EffectiveDate = jsonToDate(json, "EffectiveDate");
      InActivityDate = jsonToDate(json, "InActivityDate");
      IsActive = jsonToBoolean(json, "IsActive");
      InstructorId = jsonToLong(json, "InstructorId");
      LaunchURL = jsonToString(json, "LaunchURL");
   }

   public final String getCRSID() {
      return CRSID;
   }

   public final Long getCategoryId() {
      return CategoryId;
   }

   public final Long getCreditTypeId() {
      return CreditTypeId;
   }

   public final String getDescription() {
      return Description;
   }

   public final Date getEffectiveDate() {
      return EffectiveDate;
   }

   public final Long getId() {
      return Id;
   }

   public final Date getInActivityDate() {
      return InActivityDate;
   }

   public final Long getInstructorId() {
      return InstructorId;
   }

   public final Boolean getIsActive() {
      return IsActive;
   }

   public final String getLaunchURL() {
      return LaunchURL;
   }

   public final Long getPrerequisiteId() {
      return PrerequisiteId;
   }

   public final Long getStatusTypeId() {
      return StatusTypeId;
   }

   @Override
   public String getTableName() {
      return TABLE_NAME;
   }

   public final String getTitle() {
      return Title;
   }

   @Override
   public void getValues(ContentValues pairs) {
      // Own columns are put before super.getValues adds the shared ones; a key missing from
      // getColumnsWithTypeArray would name a column the table does not have.
      pairs.put("Id", Id);
      pairs.put("CRSID", CRSID);
      pairs.put("Title", Title);
      pairs.put("Description", Description);
      pairs.put("CategoryId", CategoryId);
      pairs.put("PrerequisiteId", PrerequisiteId);
      pairs.put("StatusTypeId", StatusTypeId);
      pairs.put("CreditTypeId", CreditTypeId);
      // Dates are converted for the REAL columns; the other fields go in as their own types.
      pairs.put("EffectiveDate", dateToDB(EffectiveDate));
      pairs.put("InActivityDate", dateToDB(InActivityDate));
      pairs.put("IsActive", IsActive);
      pairs.put("InstructorId", InstructorId);
      pairs.put("LaunchURL", LaunchURL);
      super.getValues(pairs);
   }

   public final void setCRSID(String crsid) {
      CRSID = crsid;
   }

   public final void setCategoryId(Long categoryId) {
      CategoryId = categoryId;
   }

   public final void setCreditTypeId(Long creditTypeId) {
      CreditTypeId = creditTypeId;
   }

   public final void setDescription(String description) {
      Description = description;
   }

   public final void setEffectiveDate(Date effectiveDate) {
      EffectiveDate = effectiveDate;
   }

   public final void setId(Long id) {
      Id = id;
   }

   public final void setInActivityDate(Date inActivityDate) {
      InActivityDate = inActivityDate;
   }

   public final void setInstructorId(Long instructorId) {
      InstructorId = instructorId;
   }

   public final void setIsActive(Boolean isActive) {
      IsActive = isActive;
   }

   public final void setLaunchURL(String launchURL) {
      LaunchURL = launchURL;
   }

   public final void setPrerequisiteId(Long prerequisiteId) {
      PrerequisiteId = prerequisiteId;
   }

   public final void setStatusTypeId(Long statusTypeId) {
      StatusTypeId = statusTypeId;
   }

   public final void setTitle(String title) {
      Title = title;
   }

   public static final class Companion {
      private Companion() {
      }

      /**
       * Reads names until the current object ends, so the caller must call beginObject before and
       * endObject after; the reader is never advanced past the closing brace here.
       */
      public final CoursesEntity ParseFromJsonStream(JsonReader reader) throws IOException {
         CoursesEntity entity = new CoursesEntity();

         while(reader.hasNext()) {
            String name = reader.nextName();
            // A field whose value is JsonToken.NULL leaves the property at its default and is not passed
            // to the base parser.
            if(reader.peek() == JsonToken.NULL) {
               reader.skipValue();
               continue;
            }

            if(name != null) {
               // Inside the switch, continue restarts the while loop after a matched field is
               // read, while break in default only leaves the switch, so an unmatched name drops
               // through to the base parser.
               switch(name) {
               case "IsActive":
                  entity.setIsActive(reader.nextBoolean());
                  continue;
               case "CategoryId":
                  entity.setCategoryId(reader.nextLong());
                  continue;
               case "PrerequisiteId":
                  entity.setPrerequisiteId(reader.nextLong());
                  continue;
               case "Id":
                  entity.setId(reader.nextLong());
                  continue;
               case "LaunchURL":
                  entity.setLaunchURL(reader.nextString());
                  continue;
               case "CRSID":
                  entity.setCRSID(reader.nextString());
                  continue;
               case "Title":
                  entity.setTitle(reader.nextString());
                  continue;
               // Both dates arrive as ISO 8601 text and are turned into UTC Date values by
               // BaseEntity.ISO8601StringToUTCDate before they are set.
               case "EffectiveDate":
                  entity.setEffectiveDate(BaseEntity.ISO8601StringToUTCDate(reader.nextString()));
                  continue;
               case "InstructorId":
                  entity.setInstructorId(reader.nextLong());
                  continue;
               case "InActivityDate":
                  entity.setInActivityDate(BaseEntity.ISO8601StringToUTCDate(reader.nextString()));
                  continue;
               case "Description":
                  entity.setDescription(reader.nextString());
                  continue;
               case "CreditTypeId":
                  entity.setCreditTypeId(reader.nextLong());
                  continue;
               case "StatusTypeId":
                  entity.setStatusTypeId(reader.nextLong());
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

      /**
       * Deletes every course row; binds nothing.
       */
      public final String getClearStatement() {
         return String.format("delete from %s", Arrays.copyOf(new Object[]{CoursesEntity.TABLE_NAME}, 1));
      }

      /**
       * Own column types first, then the shared sync columns; Id is INTEGER UNIQUE, so SQLite
       * rejects a second row with the same Id unless the insert uses another conflict rule.
       */
      public final void getColumnsWithTypeArray(ContentValues pairs) {
         pairs.put("Id", "INTEGER UNIQUE");
         pairs.put("CRSID", "TEXT");
         pairs.put("Title", "TEXT");
         pairs.put("Description", "TEXT");
         pairs.put("CategoryId", "INTEGER");
         pairs.put("PrerequisiteId", "INTEGER");
         pairs.put("StatusTypeId", "INTEGER");
         pairs.put("CreditTypeId", "INTEGER");
         // REAL matches what dateToDB produces for the two date fields in getValues.
         pairs.put("EffectiveDate", "REAL");
         pairs.put("InActivityDate", "REAL");
         // IsActive is kept as an INTEGER column although the entity holds a Boolean.
         pairs.put("IsActive", "INTEGER");
         pairs.put("InstructorId", "INTEGER");
         pairs.put("LaunchURL", "TEXT");
         BaseSyncEntity.getColumnsWithTypeArray(pairs);
      }

      /**
       * The CREATE statement is built from the same column map, so a column added in
       * getColumnsWithTypeArray appears in the table as well.
       */
      public final String getCreateStatement() {
         ContentValues values = new ContentValues();
         this.getColumnsWithTypeArray(values);
         return BaseEntity.composeCreateStatement(CoursesEntity.TABLE_NAME, values);
      }

      /**
       * Gives "select * from Courses where Id=?". The caller must bind exactly one
       * argument, the course Id.
       */
      public final String getSqlStatementFetchCoursesBasedOnId() {
         return String.format("select * from %s where %s=?", Arrays.copyOf(new Object[]{CoursesEntity.TABLE_NAME, "Id"}, 2));
      }
   }
}
