/*
 * Maps an audit action item between three forms: a row of the auditactionitem SQLite table, an
 * object in the incoming JSON stream, and the outgoing JSON built by Gson. Rows are read by the
 * Cursor constructor and written by getValues. getColumnsWithTypeArray declares the column set
 * once for the create statement. The static statement builders return SQL text, and the caller
 * binds any ? placeholders. ParseFromJsonStream builds one item from a stream object, appends it
 * to the caller's list, and returns the item's owners, verifiers, verify users and attachments,
 * each tied to the item's EntityId; the delete trigger uses that same key to remove those child
 * rows. assignSourceEntityIds then fills SourceEntityId from a list of sources, and the two
 * serializers turn an item, alone or with its child lists, into the outbound JSON object.
 */
package com.quarivo.mobilepro.data.audits;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import app.audit.ActionItemQuery;
import app.util.AppUtils;

import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.base.BaseSyncEntity;
import com.quarivo.mobilepro.data.common.AttachmentEntity;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * EntityId and the CreatedAt/UpdatedAt fields used below come from BaseSyncEntity, and
 * getColumnsWithTypeArray appends that class's columns to this table's own.
 */
public class AuditActionItemEntity extends BaseSyncEntity {

  // how the action item was created
  public static final long ACTION_ITEM_SOURCE_AUDIT_PROGRAM = 1L;
  public static final long ACTION_ITEM_SOURCE_AUDIT_QUESTION = 2L;
  public static final long ACTION_ITEM_SOURCE_AUDIT_FINDING = 3L;

  /**
   * Values for the VerificationStatus column. STATUS_COMPLETE below reuses 1002 for the
   * ActionItemStatusId column, so the same number means reject or complete depending on which
   * column it is read from.
   */
  public static final long VERIFICATION_STATUS_OPEN = 1000L;
  public static final long VERIFICATION_STATUS_CLOSED = 1001L;
  public static final long VERIFICATION_STATUS_REJECT = 1002L;
  public static final long STATUS_COMPLETE = 1002L;
  public static final long STATUS_OPEN = 1003L;
  public static final long STATUS_CLOSED = 1004L;
  /**
   * Also forms the trigger name, so the delete trigger below is called auditactionitemsdelete.
   */
  public static final String TABLE_NAME = "auditactionitem";
  public static final String COLUMN_ID = "Id";
  public static final String COLUMN_SOURCE_ENTITY_ID = "SourceEntityId";
  public static final String COLUMN_SOURCE_ID = "SourceId";
  public static final String COLUMN_SOURCE_TYPE_ID = "SourceTypeId";
  public static final String COLUMN_TITLE = "ActionItemTitle";
  public static final String COLUMN_LOCATION_ID = "LocationId";
  public static final String COLUMN_AUDIT_TYPE_ID = "AuditType";
  public static final String COLUMN_ASSIGNED_BY = "AssignedBy";
  public static final String COLUMN_ACTION_TYPE = "ActionTypeId";
  public static final String COLUMN_DESCRIPTION = "ActionItemDescription";
  public static final String COLUMN_PRIORITY = "ActionItemPriority";
  public static final String COLUMN_DUE_DATE = "ActionItemDueDate";
  public static final String COLUMN_NOTIFY_OWNERS_IMMEDIATELY = "SendNotification";
  public static final String COLUMN_CAPITAL_EXP_YN = "CapitalExpYN";
  public static final String COLUMN_APPROXIMATE_COST = "ApproximateCost";
  public static final String COLUMN_ACTION_TAKEN = "ActionTaken";
  public static final String COLUMN_STATUS_ID = "ActionItemStatusId";
  public static final String COLUMN_COMPLETED_BY = "CompletedBy";
  public static final String COLUMN_COMPLETION_DATE = "CompletedDate";
  public static final String COLUMN_VERIFIED_YN = "VerifiedYN";
  public static final String COLUMN_VERIFICATION_PERFORMED = "VerificationPerformed";
  public static final String COLUMN_REQUIRED_VERIFY = "RequiredVerify";
  public static final String COLUMN_WHEN_PERFORMED = "WhenPerformed";
  public static final String COLUMN_COMMENTS = "Comments";
  public static final String COLUMN_VERIFICATION_DATE = "VerifiedDate";
  public static final String COLUMN_VERIFICATION_STATUS_ID = "VerificationStatus";
  public static final String COLUMN_DEPARTMENT_ID = "DepartmentId";
  public static final String COLUMN_CAN_READ = "CanRead";
  public static final String COLUMN_CAN_UPDATE = "CanUpdate";
  public static final String COLUMN_CAN_DELETE = "CanDelete";
  public static final String COLUMN_CAN_VERIFY = "CanVerify";
  public static final String COLUMN_PROGRAM_UID = "ProgramUID";
  public static final String COLUMN_QUESTION_ID = "QuestionId";
  public static final String COLUMN_SECTION_ID = "SectionId";
  public static final String COLUMN_PARENT_UID = "ParentUid";
  public static final String COLUMN_PLATFORM_ID = "PlatformID";
  public static final String JSON_ACTION_ITEMS_KEY = "ActionItemList";
  public static final String JSON_ACTION_ITEMS_LIST_KEY = "ActionItems";
  /**
   * Uses the same column, collation and descending order as the order by clause in
   * selectStatementByIndexWithFilter.
   */
  public static final String CREATE_INDEX_ACTION_ITEM_DEFAULT_SORT_ORDER_INDEX =
        "create index if not exists AuditActionItemDefaultSortOrderIndex " +
                "on " + TABLE_NAME + " (" + COLUMN_DUE_DATE + " collate nocase desc)";
  /**
   * After each deleted action item row, removes its owner, verifier, verify-user and attachment
   * rows, matched on the deleted row's EntityId. ParseFromJsonStream stamps that same key onto
   * children, so callers only need to delete the parent row.
   */
  public static final String CREATE_TRIGGER_ACTION_ITEMS_ON_DELETE
              = "create trigger if not exists " + TABLE_NAME + "sdelete after delete" +
              " on " + TABLE_NAME + " for each row" +
              " begin delete from auditactionitemowners where AuditActionItemEntityId=old.EntityId;" +
              "delete from auditactionitemverifiers where AuditActionItemEntityId=old.EntityId;" +
              "delete from auditactionitemverifyusers where AuditActionItemEntityId=old.EntityId;" +
              "delete from attachments where OwnerEntityId=old.EntityId;" +
              "end";
  /**
   * Holds the EntityId of the record the item came from. The stream parser's switch does not set
   * it; assignSourceEntityIds does. The count and delete statements keyed on SourceEntityId match
   * against this value.
   */
  public String SourceEntityId;
  public String SourceId;
  public Long SourceTypeId;
  /**
   * Numeric id stored in a UNIQUE column. updateIdStatement can replace it by EntityId, and the
   * serializer sends 0 when it is null.
   */
  public Long Id;
  public String Title;
  public Long LocationId;
  public Long AuditTypeId;
  public Long AssignedById;
  public Long ActionType;
  public String Description;
  public Long Priority;
  public Date DueDate;
  public Boolean NotifyOwnersImmediately;
  public Boolean CapitalExpYN;
  public Long ApproximateCost;
  public String ActionTaken;
  public Long StatusId;
  public Long CompletedBy;
  public Date CompletionDate;
  public Boolean VerificationPerformed;
  /**
   * The false default only survives on objects built with the no-arg constructor; the Cursor
   * constructor overwrites it with whatever dbToBoolean returns for the column.
   */
  public Boolean RequiredVerify = false;
  public Boolean VerifiedYN;
  public Date VerificationDate;
  public Long VerificationStatusId;
  public Long DepartmentId;
  public Boolean CanEditDepartment;
  public Boolean CanRead;
  public Boolean CanUpdate;
  public Boolean CanDelete;
  public Boolean CanVerify;
  public Long SectionId;
  public Long QuestionId;
  public String ProgramUID;
  public String Comments;
  public Boolean WhenPerformed;
  public String ParentUid;
  /**
   * Not a table column and not read from the stream; only AuditActionItemEntitySerializer uses it,
   * sending it as a string.
   */
  public long PlatformID = 3;

  /**
   * Reads every column by name, so the cursor's column order does not matter. PlatformID and
   * CanEditDepartment are not columns, so they keep their field defaults.
   */
  public AuditActionItemEntity(Cursor cursor) {
    super(cursor);
    Id = dbToLong(cursor, COLUMN_ID);
    SourceEntityId = dbToString(cursor, COLUMN_SOURCE_ENTITY_ID);
    SourceId = dbToString(cursor, COLUMN_SOURCE_ID);
    SourceTypeId = dbToLong(cursor, COLUMN_SOURCE_TYPE_ID);
    Title = dbToString(cursor, COLUMN_TITLE);
    LocationId = dbToLong(cursor, COLUMN_LOCATION_ID);
    AuditTypeId = dbToLong(cursor, COLUMN_AUDIT_TYPE_ID);
    AssignedById = dbToLong(cursor, COLUMN_ASSIGNED_BY);
    ActionType = dbToLong(cursor, COLUMN_ACTION_TYPE);
    Description = dbToString(cursor, COLUMN_DESCRIPTION);
    Priority = dbToLong(cursor, COLUMN_PRIORITY);
    DueDate = dbToDate(cursor, COLUMN_DUE_DATE);
    NotifyOwnersImmediately = dbToBoolean(cursor, COLUMN_NOTIFY_OWNERS_IMMEDIATELY);
    CapitalExpYN = dbToBoolean(cursor, COLUMN_CAPITAL_EXP_YN);
    ApproximateCost = dbToLong(cursor, COLUMN_APPROXIMATE_COST);
    ActionTaken = dbToString(cursor, COLUMN_ACTION_TAKEN);
    StatusId = dbToLong(cursor, COLUMN_STATUS_ID);
    CompletedBy = dbToLong(cursor, COLUMN_COMPLETED_BY);
    CompletionDate = dbToDate(cursor, COLUMN_COMPLETION_DATE);
    VerifiedYN = dbToBoolean(cursor, COLUMN_VERIFIED_YN);
    VerificationPerformed = dbToBoolean(cursor, COLUMN_VERIFICATION_PERFORMED);
    RequiredVerify = dbToBoolean(cursor, COLUMN_REQUIRED_VERIFY);
    WhenPerformed = dbToBoolean(cursor, COLUMN_WHEN_PERFORMED);
    Comments = dbToString(cursor, COLUMN_COMMENTS);
    VerificationDate = dbToDate(cursor, COLUMN_VERIFICATION_DATE);
    VerificationStatusId = dbToLong(cursor, COLUMN_VERIFICATION_STATUS_ID);
    DepartmentId = dbToLong(cursor, COLUMN_DEPARTMENT_ID);
    CanRead = dbToBoolean(cursor, COLUMN_CAN_READ);
    CanUpdate = dbToBoolean(cursor, COLUMN_CAN_UPDATE);
    CanDelete = dbToBoolean(cursor, COLUMN_CAN_DELETE);
    CanVerify = dbToBoolean(cursor, COLUMN_CAN_VERIFY);
    SectionId = dbToLong(cursor, COLUMN_SECTION_ID);
    QuestionId = dbToLong(cursor, COLUMN_QUESTION_ID);
    ProgramUID = dbToString(cursor, COLUMN_PROGRAM_UID);
    ParentUid = dbToString(cursor, COLUMN_PARENT_UID);
  }

  /**
   * Used by ParseFromJsonStream, which fills the fields one JSON property at a time.
   */
  public AuditActionItemEntity() {
  }

  /**
   * Expects the reader to be just inside an item object, with the caller having called beginObject
   * and being responsible for endObject. It reads properties until the object ends, appends the
   * built item to auditActionItems, and returns every child entity found in the nested arrays,
   * already linked to the item's EntityId.
   */
  public static ArrayList<BaseEntity> ParseFromJsonStream(JsonReader reader, ArrayList<AuditActionItemEntity> auditActionItems) throws IOException {
    ArrayList<BaseEntity> children = new ArrayList<>();
    ArrayList<AttachmentEntity> attachments = new ArrayList<AttachmentEntity>();
    ArrayList<AuditActionItemOwnerEntity> auditActionItemOwnerEntities = new ArrayList<>();
    ArrayList<AuditActionItemVerifierEntity> auditActionItemVerifierEntities = new ArrayList<>();
    ArrayList<AuditActionItemVerifyUsersEntity> auditActionItemVerifyUsersEntities = new ArrayList<AuditActionItemVerifyUsersEntity>();

    AuditActionItemEntity auditActionItemEntity = new AuditActionItemEntity();
    // Child arrays are collected into local lists rather than linked at once, because EntityId may
    // arrive through the default branch after those arrays. Linking after the loop makes the
    // result independent of property order.
    while (reader.hasNext()) {
      String jsonTextName = reader.nextName();
      // A JSON null is consumed and ignored, so the field keeps its constructor value; for
      // example, a null CanRead ends up true through the check after the loop.
      if (reader.peek() == JsonToken.NULL) {
        reader.skipValue();
        continue;
      }

      String dateString;
      switch (jsonTextName) {
        case "ActionItemPriority":
          auditActionItemEntity.Priority = Long.valueOf(reader.nextLong());
          break;
        case "AuditType":
          auditActionItemEntity.AuditTypeId = Long.valueOf(reader.nextLong());
          break;
        case "CanRead":
          auditActionItemEntity.CanRead = reader.nextBoolean();
          break;
        case "ActionItemDueDate":
          auditActionItemEntity.DueDate = BaseEntity.ISO8601StringToDateWithoutTime(reader.nextString());
          break;
        case "AssignedBy":
          // Read as a string because JsonReader.nextString also accepts number tokens, so both 42
          // and "42" give 42. Text such as "abc" fails Long.valueOf and is stored as 0 instead of
          // aborting the parse.
          dateString = reader.nextString();
          try {
            auditActionItemEntity.AssignedById = Long.valueOf(dateString);
          } catch (NumberFormatException e) {
            auditActionItemEntity.AssignedById = 0L;
            e.printStackTrace();
          }
          break;
        case "VerifiedDate":
          auditActionItemEntity.VerificationDate = BaseEntity.ISO8601StringToDateWithoutTime(reader.nextString());
          break;
        case "ActionTaken":
          auditActionItemEntity.ActionTaken = reader.nextString();
          break;
        case "DepartmentId":
          auditActionItemEntity.DepartmentId = Long.valueOf(reader.nextLong());
          break;
        case "LocationId":
          auditActionItemEntity.LocationId = Long.valueOf(reader.nextLong());
          break;
        case "ActionItemDescription":
          auditActionItemEntity.Description = reader.nextString();
          break;
        case "Comments":
          auditActionItemEntity.Comments = reader.nextString();
          break;
        case "ActionItemTitle":
          auditActionItemEntity.Title = reader.nextString();
          break;
        // Each array element is an object. The loop opens and closes it around the child parser,
        // so the child parser sees only that object's properties; the other three arrays below
        // follow the same pattern.
        case "VerifiedByIds":
          reader.beginArray();
          while (reader.hasNext()) {
            reader.beginObject();
            AuditActionItemVerifierEntity aVerifier = AuditActionItemVerifierEntity.ParseFromJsonStream(reader);
            auditActionItemVerifierEntities.add(aVerifier);
            reader.endObject();
          }
          reader.endArray();
          break;
        case "ParentUid":
          auditActionItemEntity.ParentUid = reader.nextString();
          break;
        case "CapitalExpYN":
          auditActionItemEntity.CapitalExpYN = Boolean.valueOf(reader.nextBoolean());
          break;
        case "SendNotification":
          auditActionItemEntity.NotifyOwnersImmediately = Boolean.valueOf(reader.nextBoolean());
          break;
        case "Id":
          auditActionItemEntity.Id = Long.valueOf(reader.nextLong());
          break;
        case "ActionItemStatusId":
          auditActionItemEntity.StatusId = Long.valueOf(reader.nextLong());
          break;
        case "VerificationPerformed":
          auditActionItemEntity.VerificationPerformed = Boolean.valueOf(reader.nextBoolean());
          break;
        case "Attachments":
          reader.beginArray();
          while (reader.hasNext()) {
            reader.beginObject();
            // Attachments get their OwnerEntityId after the loop, and the delete trigger clears
            // the attachments table by that column.
            AttachmentEntity anAttachment = AttachmentEntity.ParseFromJsonStream(reader, 11L);
            attachments.add(anAttachment);
            reader.endObject();
          }
          reader.endArray();
          break;
        case "VerifiedYN":
          auditActionItemEntity.VerifiedYN = Boolean.valueOf(reader.nextBoolean());
          break;
        case "VerifyUser":
          reader.beginArray();
          while (reader.hasNext()) {
            reader.beginObject();
            AuditActionItemVerifyUsersEntity verifyUser = AuditActionItemVerifyUsersEntity.ParseFromJsonStream(reader);
            auditActionItemVerifyUsersEntities.add(verifyUser);
            reader.endObject();
          }
          reader.endArray();
          break;
        case "CompletedDate":
          {
            auditActionItemEntity.CompletionDate = BaseEntity.ISO8601StringToDateWithoutTime(reader.nextString());
            break;
          }
        case "VerificationStatus":
          {
            auditActionItemEntity.VerificationStatusId = Long.valueOf(reader.nextLong());
            break;
          }
        case "SourceTypeId":
          auditActionItemEntity.SourceTypeId = Long.valueOf(reader.nextLong());
          break;
        case "RequiredVerify":
          auditActionItemEntity.RequiredVerify = reader.nextBoolean();
          break;
        case "ApproximateCost":
          auditActionItemEntity.ApproximateCost = reader.nextLong();
          break;
        case "CanDelete":
          auditActionItemEntity.CanDelete = reader.nextBoolean();
          break;
        case "ActionTypeId":
          auditActionItemEntity.ActionType = reader.nextLong();
          break;
        case "SourceId":
          auditActionItemEntity.SourceId = reader.nextString();
          break;
          case "PrimaryOwnerIds":
          reader.beginArray();
          while (reader.hasNext()) {
            reader.beginObject();
            AuditActionItemOwnerEntity anOwner = AuditActionItemOwnerEntity.ParseFromJsonStream(reader);
            auditActionItemOwnerEntities.add(anOwner);
            reader.endObject();
          }
          reader.endArray();
          break;
        case  "WhenPerformed":
          auditActionItemEntity.WhenPerformed = reader.nextBoolean();
          break;
        case "CompletedBy":
          auditActionItemEntity.CompletedBy = Long.valueOf(reader.nextLong());
          break;
        case "CanUpdate":
          auditActionItemEntity.CanUpdate = reader.nextBoolean();
          break;
        case "CanVerify":
          auditActionItemEntity.CanVerify = reader.nextBoolean();
          break;
        // Any name not listed above, including the keys the switch does not handle such as
        // SectionId or QuestionId, is passed to the base-class parser together with the entity
        // being built.
        default:
          BaseSyncEntity.ParseFromJsonStream(jsonTextName, auditActionItemEntity, reader);
      }
    }

    // A missing or null CanRead is treated as readable.
    if (auditActionItemEntity.CanRead == null) {
      auditActionItemEntity.CanRead = true;
    }
    auditActionItems.add(auditActionItemEntity);

    // Stamps the parent's EntityId onto each owner; the verifier, verify-user and attachment loops
    // below do the same with their own link fields, so all child rows share the key the delete
    // trigger matches on.
    for (AuditActionItemOwnerEntity owner : auditActionItemOwnerEntities) {
      owner.AuditActionItemEntityId = auditActionItemEntity.EntityId;
    }
    children.addAll(auditActionItemOwnerEntities);

    for (AuditActionItemVerifierEntity verifier : auditActionItemVerifierEntities) {
      verifier.AuditActionItemEntityId = auditActionItemEntity.EntityId;
    }
    children.addAll(auditActionItemVerifierEntities);

    for (AuditActionItemVerifyUsersEntity verifyUser : auditActionItemVerifyUsersEntities) {
      verifyUser.AuditActionItemEntityId = auditActionItemEntity.EntityId;
    }
    children.addAll(auditActionItemVerifyUsersEntities);

    for (AttachmentEntity attachment : attachments) {
      attachment.OwnerEntityId = auditActionItemEntity.EntityId;
    }
    children.addAll(attachments);

    // Returns owners first, then verifiers, verify users and attachments. The list is empty when
    // the object had none of those arrays.
    return children;
  }

  /**
   * For each item, takes the SourceEntityId of the first matching source and stores it. An item
   * with no match gets null, replacing any earlier value. The cost is items times sources
   * comparisons.
   */
  public static void assignSourceEntityIds(ArrayList<AuditActionItemEntity> auditActionItems, ArrayList<AuditActionItemSource> auditActionItemSources){
    for (AuditActionItemEntity actionItem : auditActionItems) {
      actionItem.SourceEntityId = searchInSources(auditActionItemSources, actionItem);
    }
  }

  private static String searchInSources(final ArrayList<AuditActionItemSource> sources, final AuditActionItemEntity ai){
    for (Iterator<AuditActionItemSource> iterator = sources.iterator(); iterator.hasNext(); ) {
      AuditActionItemSource source = iterator.next();
      // A source matches when both SourceId and SourceTypeId agree. Every item passed in must have
      // a non-null SourceId, because equals is called on it.
      if(ai.SourceId.equals(source.SourceId) && ai.SourceTypeId == source.SourceTypeId){
        return source.SourceEntityId;
      }
    }
    return null;
  }

  /**
   * Select all by Source Id
   */
  public static String selectStatementByQuestionId() {
    // The condition is on SourceId alone, with no SourceTypeId check, and yields "select * from
    // (auditactionitem) where SourceId=? " with the empty trailing argument.
    return String.format("select * from (%s) where %s=? %s", TABLE_NAME,
          COLUMN_SOURCE_ID,
          "");
  }

  /**
   * Count ActionItems by ProgramQuestionId
   * @return select to build statement
   */
  @Deprecated
  public static String countStatementByQuestionPK() {
    // The source type is embedded as a literal, giving "... where SourceTypeId=2 and SourceId=?".
    return String.format("select count(*) as Num from %s %s", TABLE_NAME,
        String.format(" where %s=%s and %s=?", COLUMN_SOURCE_TYPE_ID, ACTION_ITEM_SOURCE_AUDIT_QUESTION,
          COLUMN_SOURCE_ID));
  }

  /**
   * Yields "select count(*) as Num from auditactionitem  where SourceEntityId=?", with the ? bound
   * by the caller.
   */
  public static String countStatementBySourceEntityId() {
    return String.format("select count(*) as Num from %s %s", TABLE_NAME,
        String.format(" where %s=?", COLUMN_SOURCE_ENTITY_ID));
  }

  /**
   * Count ActionItems with status Open for Finding
   * @return select to build statement
   */
  @Deprecated
  public static String countStatementStatusOpenByFindingId() {
    // Fixes both source type and status in the text, giving "... where SourceId=? AND
    // SourceTypeId=3 AND ActionItemStatusId=1003".
    return String.format("select count(*) as Num from %s %s", TABLE_NAME,
        String.format("where %s=? AND %s=%s AND %s=%s", COLUMN_SOURCE_ID,
            COLUMN_SOURCE_TYPE_ID, ACTION_ITEM_SOURCE_AUDIT_FINDING,
            COLUMN_STATUS_ID, STATUS_OPEN));
  }
  /**
   * Yields "select count(*) as Num from auditactionitem where SourceEntityId=? AND
   * ActionItemStatusId=1002", counting completed items for one source record.
   */
  public static String countStatementStatusCompleteByFindingEntityId() {
    return String.format("select count(*) as Num from %s %s", TABLE_NAME,
        String.format("where %s=? AND %s=%s", COLUMN_SOURCE_ENTITY_ID,
            COLUMN_STATUS_ID, STATUS_COMPLETE));
  }
  public static String countStatementStatusOpenByFindingEntityId() {
    return String.format("select count(*) as Num from %s %s", TABLE_NAME,
        String.format("where %s=? AND %s=%s", COLUMN_SOURCE_ENTITY_ID,
            COLUMN_STATUS_ID, STATUS_OPEN));
  }
  /**
   * A null query or an empty clause counts the whole table. A non-empty clause is appended
   * directly after "where" with no space added, so buildWhereClause must supply its own leading
   * space.
   */
  public static String countStatementWithFilter(ActionItemQuery lastQuery) {
    String filter = "";
    if(lastQuery!=null){
      filter = lastQuery.buildWhereClause();
      if(filter.length()>0){
        filter = " where" + filter;
      }
    }
    return String.format("select count(*) as Num from %s %s", TABLE_NAME, filter);
  }

  /**
   * Delete all by Finding Id
   * @param findingId
   * @return delete statement
   */
  @Deprecated
  public static String deleteByFindingId(String findingId) {
    // The finding id is quoted through sqlString, and the statement also restricts SourceTypeId to
    // 3.
    return String.format("delete from %s where %s=%s %s", TABLE_NAME,
            COLUMN_SOURCE_ENTITY_ID,
            sqlString(findingId),
            " and " + COLUMN_SOURCE_TYPE_ID + " = " + ACTION_ITEM_SOURCE_AUDIT_FINDING);
  }

  /**
   * Delete all by Program Question Id
   * @param programQuestionId
   * @return delete statement
   */
  @Deprecated
  public static String deleteByProgramQuestionPK(Long programQuestionId) {
    // Quotes the number by hand inside single quotes, so for 57 the condition reads SourceId='57'.
    // A null argument throws on toString.
    return String.format("delete from %s where %s='%s' %s", TABLE_NAME,
          COLUMN_SOURCE_ID,
          programQuestionId.toString(),
        " and " + COLUMN_SOURCE_TYPE_ID + " = " + ACTION_ITEM_SOURCE_AUDIT_QUESTION);
  }

  /**
   * Delete all by Source EntityId
   * @param findingEntityId
   * @return delete statement
   */
  public static String deleteBySourceEntityId(String findingEntityId) {
    // Removes every item of one source record, and the trigger removes their children with them.
    return String.format("delete from %s where %s=%s", TABLE_NAME,
        COLUMN_SOURCE_ENTITY_ID,
        sqlString(findingEntityId));
  }

  /**
   * Quotes and escapes a value for direct inclusion in SQL. String.valueOf turns null into the
   * text null, so a null argument becomes the quoted string 'null' rather than SQL NULL.
   */
  private static String sqlString(String value) {
    return DatabaseUtils.sqlEscapeString(String.valueOf(value));
  }

  @Override
  public String getTableName() {
    return TABLE_NAME;
  }

  /**
   * Writes the base columns first, then one entry per column declared in getColumnsWithTypeArray.
   * PlatformID and CanEditDepartment are not written because they have no column.
   */
  @Override
  public void getValues(final ContentValues values) {
    super.getValues(values);
    values.put(COLUMN_ID, Id);
    values.put(COLUMN_SOURCE_ENTITY_ID, SourceEntityId);
    values.put(COLUMN_SOURCE_ID, SourceId);
    values.put(COLUMN_SOURCE_TYPE_ID, SourceTypeId);
    values.put(COLUMN_TITLE, Title);
    values.put(COLUMN_LOCATION_ID, LocationId);
    values.put(COLUMN_AUDIT_TYPE_ID, AuditTypeId);
    values.put(COLUMN_ASSIGNED_BY, AssignedById);
    values.put(COLUMN_ACTION_TYPE, ActionType);
    values.put(COLUMN_DESCRIPTION, Description);
    values.put(COLUMN_PRIORITY, Priority);
    // Dates pass through dateToDB because their columns are declared REAL; booleans are put as-is
    // into INTEGER columns.
    values.put(COLUMN_DUE_DATE, dateToDB(DueDate));
    values.put(COLUMN_NOTIFY_OWNERS_IMMEDIATELY, NotifyOwnersImmediately);
    values.put(COLUMN_CAPITAL_EXP_YN, CapitalExpYN);
    values.put(COLUMN_APPROXIMATE_COST, ApproximateCost);
    values.put(COLUMN_ACTION_TAKEN, ActionTaken);
    values.put(COLUMN_STATUS_ID, StatusId);
    values.put(COLUMN_COMPLETED_BY, CompletedBy);
    values.put(COLUMN_COMPLETION_DATE, dateToDB(CompletionDate));
    values.put(COLUMN_VERIFIED_YN, VerifiedYN);
    values.put(COLUMN_VERIFICATION_PERFORMED, VerificationPerformed);
    values.put(COLUMN_REQUIRED_VERIFY, RequiredVerify);
    values.put(COLUMN_WHEN_PERFORMED, WhenPerformed);
    values.put(COLUMN_COMMENTS, Comments);
    values.put(COLUMN_VERIFICATION_DATE, dateToDB(VerificationDate));
    values.put(COLUMN_VERIFICATION_STATUS_ID, VerificationStatusId);
    values.put(COLUMN_DEPARTMENT_ID, DepartmentId);
    values.put(COLUMN_CAN_READ, CanRead);
    values.put(COLUMN_CAN_UPDATE, CanUpdate);
    values.put(COLUMN_CAN_DELETE, CanDelete);
    values.put(COLUMN_CAN_VERIFY, CanVerify);
    values.put(COLUMN_SECTION_ID, SectionId);
    values.put(COLUMN_QUESTION_ID, QuestionId);
    values.put(COLUMN_PROGRAM_UID, ProgramUID);
    values.put(AuditActionItemEntity.COLUMN_PARENT_UID, ParentUid);
  }

  /////////      CREATE ///////////

  protected static void getColumnsWithTypeArray(ContentValues values) {
    // Maps each column name to its SQL type for composeCreateStatement. Any column added here also
    // needs an entry in getValues and the Cursor constructor, or it will never be written or read.
    values.put(COLUMN_ID, "INTEGER UNIQUE");
    values.put(COLUMN_SOURCE_ENTITY_ID, "TEXT");
    values.put(COLUMN_SOURCE_ID, "TEXT");
    values.put(COLUMN_SOURCE_TYPE_ID, "INTEGER");
    values.put(COLUMN_TITLE, "TEXT");
    values.put(COLUMN_LOCATION_ID, "INTEGER");
    values.put(COLUMN_AUDIT_TYPE_ID, "INTEGER");
    values.put(COLUMN_ASSIGNED_BY, "INTEGER");
    values.put(COLUMN_ACTION_TYPE, "INTEGER");
    values.put(COLUMN_DESCRIPTION, "TEXT");
    values.put(COLUMN_PRIORITY, "INTEGER");
    values.put(COLUMN_DUE_DATE, "REAL");
    values.put(COLUMN_NOTIFY_OWNERS_IMMEDIATELY, "INTEGER");
    values.put(COLUMN_CAPITAL_EXP_YN, "INTEGER");
    values.put(COLUMN_APPROXIMATE_COST, "INTEGER");
    values.put(COLUMN_ACTION_TAKEN, "TEXT");
    values.put(COLUMN_STATUS_ID, "INTEGER");
    values.put(COLUMN_COMPLETED_BY, "INTEGER");
    values.put(COLUMN_COMPLETION_DATE, "REAL");
    values.put(COLUMN_VERIFIED_YN, "INTEGER");
    values.put(COLUMN_VERIFICATION_PERFORMED, "INTEGER");
    values.put(COLUMN_REQUIRED_VERIFY, "INTEGER");
    values.put(COLUMN_WHEN_PERFORMED, "INTEGER");
    values.put(COLUMN_COMMENTS, "TEXT");
    values.put(COLUMN_VERIFICATION_DATE, "REAL");
    values.put(COLUMN_VERIFICATION_STATUS_ID, "INTEGER");
    values.put(COLUMN_DEPARTMENT_ID, "INTEGER");
    values.put(COLUMN_CAN_READ, "INTEGER");
    values.put(COLUMN_CAN_UPDATE, "INTEGER");
    values.put(COLUMN_CAN_DELETE, "INTEGER");
    values.put(COLUMN_CAN_VERIFY, "INTEGER");
    values.put(COLUMN_QUESTION_ID, "INTEGER");
    values.put(COLUMN_SECTION_ID, "INTEGER");
    values.put(COLUMN_PROGRAM_UID, "TEXT");
    values.put(AuditActionItemEntity.COLUMN_PARENT_UID, "TEXT");
    BaseSyncEntity.getColumnsWithTypeArray(values);
  }

  /**
   * Builds the create table text from this class's columns plus the base columns; the index and
   * trigger statements are separate constants.
   */
  public static String getCreateStatement() {
    ContentValues values = new ContentValues();
    getColumnsWithTypeArray(values);
    return composeCreateStatement(TABLE_NAME, values);
  }

  ////////   SELECT BY ID //////

  public static String selectStatementById() {
    // Matches on the numeric Id column, not EntityId, giving "select * from (auditactionitem)
    // where Id=? ".
    return String.format("select * from (%s) where %s=? %s", TABLE_NAME,
            AuditActionItemEntity.COLUMN_ID,
            "");
  }


  /**
   * Despite the name, this matches on EntityId. A non-empty filter is joined with "and", for
   * example "... where EntityId=?  and X", so the item is returned only if it also passes the
   * current query.
   */
  public static String selectStatementByIdWithFilter(ActionItemQuery lastQuery) {
    String filter = "";
    if(lastQuery!=null){
      filter = lastQuery.buildWhereClause();
      if(filter.length()>0){
        filter = " and" + filter;
      }
    }
    return String.format("select * from (%s) where %s=? %s", TABLE_NAME,
          "EntityId",
          filter);
  }

  /**
   * Returns at most one row: the one at position currentIndex when the filtered rows are sorted by
   * due date, newest first. For example, 0 gives the first row and 5 gives the sixth. An empty
   * filter pages over the whole table.
   */
  public static String selectStatementByIndexWithFilter(Long currentIndex, ActionItemQuery lastQuery) {
    String filter = "";
    if(lastQuery!=null){
      filter = lastQuery.buildWhereClause();
      if(filter.length()>0){
        filter = " where" + filter;
      }
    }
    return String.format("select * from (%s) %s order by %s collate nocase desc limit 1 offset %s", TABLE_NAME, filter, COLUMN_DUE_DATE, currentIndex);
  }

  /**
   * Matches on the local EntityId and quotes it through sqlString; the trigger then removes the
   * child rows.
   */
  public static String deleteByEntityIdStatement(String entityId) {
    return String.format("delete from %s where %s=%s", TABLE_NAME, "EntityId", sqlString(entityId));
  }

  public static String getClearStatement() {
    return String.format("delete from %s", AuditActionItemEntity.TABLE_NAME);
  }

  /**
   * Sets the numeric Id of the row with the given EntityId, for example "update auditactionitem
   * set Id=120 where EntityId='abc'".
   */
  public static String updateIdStatement(Long newId, String entityId) {
    return String.format("update %s set %s=%d where %s=%s", TABLE_NAME, AuditActionItemEntity.COLUMN_ID, newId, "EntityId", sqlString(entityId));
  }


  ///////   GSON     //////

  public static class ActionItemWithChildObjects {
    /**
     * Bundles an item with its child lists so that AuditActionItemWithChildObjectsSerializer can
     * emit them together. The attachments list is stored, but that serializer writes only the
     * other three lists.
     */
    private AuditActionItemEntity entity;
    private ArrayList<AuditActionItemOwnerEntity> owners;
    private ArrayList<AuditActionItemVerifierEntity> verifiers;
    private ArrayList<AuditActionItemVerifyUsersEntity> verifyUsers;
    private ArrayList<AttachmentEntity> attachments;

    public ActionItemWithChildObjects(AuditActionItemEntity auditActionItemEntity,
                                      ArrayList<AuditActionItemOwnerEntity> owners,
                                      ArrayList<AuditActionItemVerifierEntity> ailVerifies,
                                      ArrayList<AuditActionItemVerifyUsersEntity> verifyUsers,
                                      ArrayList<AttachmentEntity> attachments) {
      this.entity = auditActionItemEntity;
      this.owners = owners;
      this.verifiers = ailVerifies;
      this.verifyUsers = verifyUsers;
      this.attachments = attachments;
    }

    /**
     * Static accessors let the serializer read the private fields. The list getters return raw
     * ArrayList, so the serializer casts them back to their element types.
     */
    static AuditActionItemEntity getEntity(ActionItemWithChildObjects src) {
      return src.entity;
    }
    static ArrayList getOwners(ActionItemWithChildObjects src) { return src.owners; }
    static ArrayList getVerifiers(ActionItemWithChildObjects src) { return src.verifiers; }
    static ArrayList getVerifyUsers(ActionItemWithChildObjects src) { return src.verifyUsers; }

  }

  /**
   * Produces the entity's JSON object with three child arrays added. The owners, verifiers and
   * verify users lists must all be non-null, because each is iterated.
   */
  public static class AuditActionItemWithChildObjectsSerializer implements JsonSerializer<ActionItemWithChildObjects> {
    @Override
    public JsonElement serialize(ActionItemWithChildObjects src, Type typeOfSrc, JsonSerializationContext context) {
      // The entity is serialized through the context, so it uses whatever adapter the Gson
      // instance has for AuditActionItemEntity. The cast to JsonObject further down requires that
      // result to be an object, which a null entity would not give.
      JsonElement element = context.serialize(ActionItemWithChildObjects.getEntity(src));
      // The arrays are added under PrimaryOwnerIds, VerifiedByIds and VerifyUser, the same keys
      // ParseFromJsonStream reads, so child lists sent out have the same shape as child lists
      // received.
      JsonArray jsonPrimaryOwnerIdsArray = new JsonArray();
      JsonArray jsonVerifiersArray = new JsonArray();
      JsonArray jsonVerifyUsersArray = new JsonArray();
      for (AuditActionItemOwnerEntity primaryOwner : (ArrayList<AuditActionItemOwnerEntity>) ActionItemWithChildObjects.getOwners(src)) {
        JsonElement jsonElement = context.serialize(primaryOwner);
        jsonPrimaryOwnerIdsArray.add(jsonElement);
      }
      for (AuditActionItemVerifierEntity verifier : (ArrayList<AuditActionItemVerifierEntity>) ActionItemWithChildObjects.getVerifiers(src)) {
        JsonElement jsonElement = context.serialize(verifier);
        jsonVerifiersArray.add(jsonElement);
      }
      for (AuditActionItemVerifyUsersEntity verifyUser : (ArrayList<AuditActionItemVerifyUsersEntity>) ActionItemWithChildObjects.getVerifyUsers(src)) {
        JsonElement jsonElement = context.serialize(verifyUser);
        jsonVerifyUsersArray.add(jsonElement);
      }
      ((JsonObject) element).add("PrimaryOwnerIds", jsonPrimaryOwnerIdsArray);
      ((JsonObject) element).add("VerifiedByIds", jsonVerifiersArray);
      ((JsonObject) element).add("VerifyUser", jsonVerifyUsersArray);
      return element;
    }
  }

  /**
   * Builds the outbound object field by field rather than by reflection. Several nullable numbers
   * are sent as 0 or false, while ActionTaken, Comments, SectionId, QuestionId, ProgramUID and
   * ParentUid are left out entirely when null.
   */
  public static class AuditActionItemEntitySerializer implements JsonSerializer<AuditActionItemEntity> {
    @Override
    public JsonElement serialize(AuditActionItemEntity src, Type typeOfSrc, JsonSerializationContext context) {
      JsonObject result = new JsonObject();
      // Created and updated timestamps use this format, which keeps the time; the three
      // action-item dates go through dateWithoutTimeToJSON instead.
      DateFormat ISO8601DateFormatWithTime = BaseEntity.getDateFormatWithTime();

      result.addProperty("Uid", src.EntityId);
      // This key is the same as COLUMN_PARENT_UID. The later block replaces it with ParentUid when
      // that field is non-null, so SourceEntityId is sent only when ParentUid is null.
      result.addProperty("ParentUid", src.SourceEntityId);
      result.addProperty(AuditActionItemEntity.COLUMN_SOURCE_ID, src.SourceId);
      result.addProperty(COLUMN_SOURCE_TYPE_ID, src.SourceTypeId);
      // A null Id is sent as 0; the same pattern applies to ApproximateCost, CompletedBy and
      // DepartmentId below.
      if (src.Id != null) {
       result.addProperty(COLUMN_ID, src.Id);
      } else {
        result.addProperty(COLUMN_ID, 0);
      }
      result.addProperty(COLUMN_LOCATION_ID, src.LocationId);
      result.addProperty(COLUMN_AUDIT_TYPE_ID, src.AuditTypeId);
      result.addProperty(COLUMN_TITLE, src.Title);
      result.addProperty(COLUMN_ASSIGNED_BY, src.AssignedById);
      result.addProperty(COLUMN_ACTION_TYPE, src.ActionType);
      result.addProperty(COLUMN_DESCRIPTION, src.Description);
      result.addProperty(COLUMN_PRIORITY, src.Priority);
      // A null date is added as a JSON null instead of being omitted, and that null reaches the
      // output only if the Gson instance serializes nulls.
      result.addProperty(COLUMN_DUE_DATE, src.DueDate != null ? src.dateWithoutTimeToJSON(src.DueDate) : null);
      result.addProperty(COLUMN_NOTIFY_OWNERS_IMMEDIATELY, src.NotifyOwnersImmediately);
      result.addProperty(COLUMN_CAPITAL_EXP_YN, src.CapitalExpYN);
      if (src.ApproximateCost != null) {
        result.addProperty(COLUMN_APPROXIMATE_COST, src.ApproximateCost);
      } else {
        result.addProperty(COLUMN_APPROXIMATE_COST, 0);
      }
      // Omitted when null, unlike the number fields above, which fall back to 0.
      if (src.ActionTaken != null) {
        result.addProperty(COLUMN_ACTION_TAKEN, src.ActionTaken);
      }
      result.addProperty(COLUMN_STATUS_ID, src.StatusId);
      if (src.CompletedBy != null) {
        result.addProperty(COLUMN_COMPLETED_BY, src.CompletedBy);
      } else {
        result.addProperty(COLUMN_COMPLETED_BY, 0);
      }
      result.addProperty(COLUMN_COMPLETION_DATE, src.CompletionDate != null ? src.dateWithoutTimeToJSON(src.CompletionDate) : null);
      result.addProperty(COLUMN_VERIFIED_YN, src.VerifiedYN);
      if (src.VerificationPerformed != null) {
        result.addProperty(COLUMN_VERIFICATION_PERFORMED, src.VerificationPerformed);
      } else {
        // A null VerificationPerformed is sent as false.
        result.addProperty(COLUMN_VERIFICATION_PERFORMED, Boolean.FALSE);
      }
      // Sent as is, so a null read from a row becomes a JSON null.
      result.addProperty(COLUMN_REQUIRED_VERIFY, src.RequiredVerify);
      if (src.Comments != null) {
        result.addProperty(COLUMN_COMMENTS, src.Comments);
      }
      result.addProperty(COLUMN_VERIFICATION_DATE, src.VerificationDate != null ? src.dateWithoutTimeToJSON(src.VerificationDate) : null);
      result.addProperty(COLUMN_VERIFICATION_STATUS_ID, src.VerificationStatusId);
      if (src.DepartmentId != null) {
        result.addProperty(COLUMN_DEPARTMENT_ID, src.DepartmentId);
      } else {
        result.addProperty(COLUMN_DEPARTMENT_ID, 0);
      }

      // Audit fields inherited from the base class. Each timestamp is formatted with its time
      // part, or added as null when missing.
      result.addProperty("CreatedDate", src.CreatedAt != null ? ISO8601DateFormatWithTime.format(src.CreatedAt):null);
      result.addProperty("CreatedBy", src.CreatedBy);
      result.addProperty("CreatedByName", src.CreatedByName);

      result.addProperty("UpdatedDate", src.UpdatedAt != null ? ISO8601DateFormatWithTime.format(src.UpdatedAt):null);
      result.addProperty("UpdatedBy", src.UpdatedBy);
      result.addProperty("UpdatedByName", src.UpdatedByName);

      if (src.SectionId != null) {
        result.addProperty(COLUMN_SECTION_ID, src.SectionId);
      }
      if (src.QuestionId != null) {
        result.addProperty(AuditActionItemEntity.COLUMN_QUESTION_ID, src.QuestionId);
      }
      if (src.ProgramUID != null) {
        result.addProperty(AuditActionItemEntity.COLUMN_PROGRAM_UID, src.ProgramUID);
      }
      // Overwrites the ParentUid property that was written earlier from SourceEntityId.
      if (src.ParentUid != null){
        result.addProperty(AuditActionItemEntity.COLUMN_PARENT_UID, src.ParentUid);
      }
      // PlatformID is sent as a string, so its default of 3 goes out as "3".
      result.addProperty(AuditActionItemEntity.COLUMN_PLATFORM_ID, AppUtils.longToString(src.PlatformID));

      return result;
    }
  }
}
