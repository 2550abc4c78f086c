/*
 * Maps one row of the actionitemlookups table between SQLite, org.json objects and a streaming
 * Gson reader. That table is a flat list of lookup values, each tagged with a numeric Type. The
 * *_STRING constants are JSON group names and the Long constants are Type codes, and
 * GetCAPALookupCodeForJsonName turns a name into its code. The static query builders return SQL
 * whose ? placeholders the caller binds in the order the columns appear in the text.
 * getCreateStatement and getValues both combine this class's four columns with the BaseEntity
 * columns.
 */
package com.quarivo.mobilepro.data.calendar;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

public class ActionItemLookupEntity extends BaseEntity {

  public static final String TABLE_NAME = "actionitemlookups";
  public static final String COLUMN_ID = "Id";
  public static final String COLUMN_TYPE = "Type";
  public static final String COLUMN_IS_ACTIVE = "IsActive";
  public static final String COLUMN_DESCRIPTION = "Description";
  public static final String CAPA_LOOKUP_MODULES_STRING = "Modules";
  public static final String CAPA_LOOKUP_ASSOCIATED_SMAPLES_STRING = "AssociatedSamples";
  public static final String CAPA_LOOKUP_DEPARTMENT_STRING = "Departments";
  public static final String CAPA_EARLY_MANAGEMENT_PROCESS_NAME_STRING =
      "EarlyManagementProcessName";
  public static final String CAPA_LOOKUP_RISK_ASSESSMENT_STRING = "RiskAssessments";
  public static final String CAPA_LOOKUP_MODULE_ACTION_ITEM_COUNT = "ModuleActionItemCount";
  public static final String CAPA_LOOKUP_VERIFY_USERS_STRING = "VerifyUsers";
  public static final String CAPA_LOOKUP_VERIFYUSER_WITH_PERMISSION =
      "VerifyUsersWithPermission";
  public static final String CAPA_LOOKUP_APPROVAL_STATUS_STRING = "ApprovalStatus";
  public static final String CAPA_LOOKUP_APPROVAL_USERS_STRING = "ApprovalUsers";
  public static final String CAPA_LOOKUP_VIEW_USERS_STRING = "ViewUsers";
  public static final String CAPA_LOOKUP_VIEW_USERS_WITH_PERMISSION = "ViewUsersWithPermission";
  public static final String CAPA_LOOKUP_DEFAULT_USER_STRING = "DefaultUsers";
  public static final String CAPA_LOOKUP_ACTION_ITEM_STATUS_STRING = "ActionItemStatus";
  public static final String CAPA_LOOKUP_ACTION_ITEM_STATUS_WITH_VERIFICATION_STRING =
      "ActionItemStatuswithVerification";
  public static final String CAPA_LOOKUP_VERIFICATION_STATUS_STRING = "VerificationStatus";
  public static final String CAPA_LOOKUP_VERIFICATION_PERFORMED_STRING = "VerificationPerformed";
  public static final String CAPA_LOOKUP_ON_SITE_WHEN_OPTION_STRING = "OnSiteWhenOptions";

  public static final String CAPA_LOOKUP_PRIMARY_OWNERS = "PrimaryOwners";


  public static final String CAPA_LOOKUP_MODULE_NAME_WITH_ABBREVIATION =
      "ModuleNameWithAbbreviation";

  public static final String CAPA_LOOKUP_COUNT_MEASEURES_STRING = "CounterMeasures";

  public static final String CAPA_LOOKUP_MODULE_REFERENCE_STRING = "ModuleReference";

  public static final String CAPA_LOOKUP_ACTION_ITEM_PRIORITY_STRING = "ActionItemPriority";

  public static final String CAPA_LOOKUP_ACTION_IEMT_YPES_STRING = "ActionItemTypes";

  public static final String CAPA_LOOKUP_ACTIONO_ITEM_CATEGORIES_STRING = "ActionItemCategories";

  /**
   * Codes stored in the Type column. RiskAssessments takes 20 instead of continuing the run, so
   * the codes are not in declaration order.
   */
  public static final Long CAPA_LOOKUP_MODULES = (long) 1;
  public static final Long CAPA_LOOKUP_ASSOCIATEDSAMPLES = (long) 2;
  public static final Long CAPA_LOOKUP_RISKASSESSMENTS = (long) 20;
  public static final Long CAPA_LOOKUP_ACTIONITEMCATEGORIES = (long) 3;
  public static final Long CAPA_LOOKUP_ACTIONITEMTYPES = (long) 4;
  public static final Long CAPA_LOOKUP_MODULEREFERENCE = (long) 5;
  public static final Long CAPA_LOOKUP_ACTIONITEMPRIORITY = (long) 6;
  public static final Long CAPA_LOOKUP_VIEWUSERS = (long) 7;
  public static final Long CAPA_LOOKUP_DEPARTMENTS = (long) 8;
  public static final Long CAPA_LOOKUP_COUNTERMEASURES = (long) 9;
  public static final Long CAPA_LOOKUP_VERIFYUSERS = (long) 10;
  public static final Long CAPA_LOOKUP_APPROVALSTATUS = (long) 11;
  public static final Long CAPA_LOOKUP_APPROVALUSERS = (long) 12;
  public static final Long CAPA_LOOKUP_ACTIONITEMSTATUS = (long) 13;
  public static final Long CAPA_LOOKUP_ACTIONITEMSTATUSWITHVERIFICATION = (long) 14;
  public static final Long CAPA_LOOKUP_VERIFICATIONSTATUS = (long) 15;
  public static final Long CAPA_LOOKUP_VERIFICATIONPERFORMED = (long) 16;
  public static final Long CAPA_LOOKUP_ONSITEWHENOPTIONS = (long) 17;
  public static final Long CAPA_LOOKUP_DEFAULTUSERS = (long) 18;
  public static final Long CAPA_LOOKUP_EARLYMANAGEMENTPROCESSNAME = (long) 19;

  public static final Long CAPA_LOOKUP_MODULENAMEWITHABBREVIATION = (long) 21;
  public static final Long CAPA_LOOKUP_VIEWUSERSWITHPERMISSION = (long) 22;
  public static final Long CAPA_LOOKUP_VERIFYUSERWITHPERMISION = (long) 23;

  public Long Id;
  /**
   * Primitive, so a row whose Type was never assigned holds 0, the same value
   * GetCAPALookupCodeForJsonName returns for an unrecognised name.
   */
  public long Type;
  public Boolean IsActive;
  public String Description;


  public static String getClearStatement() {
    return String.format("delete from %s", TABLE_NAME);
  }

  /**
   * Bind IsActive first, then Id, because that is the placeholder order.
   */
  public static String sqlStatementFetchCategoryBasedOnId() {
    return String.format("select * from %s where %s=? and %s=?", TABLE_NAME, COLUMN_IS_ACTIVE,
        COLUMN_ID);
  }

  /**
   * Bind Id first, then Type.
   */
  public static String sqlStatementToFetchActionItemVerifiersById() {
    return String.format("select * from %s where %s=? and %s=?", TABLE_NAME, COLUMN_ID, COLUMN_TYPE);
  }

  /**
   * The id is concatenated into the text, not bound. The fixed type 4 equals
   * CAPA_LOOKUP_ACTIONITEMTYPES, so id 7 gives SELECT DISTINCT Description FROM actionitemlookups
   * WHERE Id=7 AND TYPE = 4. SQLite resolves TYPE to the Type column because identifiers are
   * case-insensitive.
   */
  public static final String getSQLStatementOfDescriptionFromId(Long id) {
    return "SELECT DISTINCT Description FROM actionitemlookups WHERE Id=" + id + " AND TYPE = 4";
  }

  /**
   * Type 15 equals CAPA_LOOKUP_VERIFICATIONSTATUS, and there is nothing to bind.
   */
  public static final String getSQLVerificationValueses() {
    return "SELECT * FROM actionitemlookups WHERE " + " TYPE = 15";
  }

  /**
   * The same type-15 filter narrowed to one Id, which is concatenated into the text rather than
   * bound.
   */
  public static final String getSQLVerificationValyesFromId(Long id) {
    return "SELECT * FROM actionitemlookups WHERE Id=" + id + " AND TYPE = 15";
  }

  @Override
  public String getTableName() {
    return TABLE_NAME;
  }

  /**
   * Fills column-name to SQLite-type pairs, and the base class then adds its own columns. Being
   * static, this method hides the base method rather than overriding it, so getCreateStatement in
   * this class always uses this version.
   */
  protected static void getColumnsWithTypeArray(ContentValues arrayValues) {
    arrayValues.put(COLUMN_ID, "INTEGER");

    arrayValues.put(COLUMN_TYPE, "INTEGER");
    arrayValues.put(COLUMN_IS_ACTIVE, "INTEGER");
    arrayValues.put(COLUMN_DESCRIPTION, "TEXT");

    BaseEntity.getColumnsWithTypeArray(arrayValues);

  }

  @Override
  public void getValues(ContentValues values) {
    // The base values go in first, so if the base writes a key with the same name, the put calls
    // below replace it.
    super.getValues(values);
    values.put(COLUMN_ID, Id);
    values.put(COLUMN_TYPE, Type);
    values.put(COLUMN_IS_ACTIVE, IsActive);
    values.put(COLUMN_DESCRIPTION, Description);
  }

  /**
   * Only Type is bound, and the fixed IsActive=1 limits results to active rows.
   */
  public static String getSQLStatementLookupByIdAndType() {
    return String.format("select * from %s where %s=? and IsActive=1", TABLE_NAME, COLUMN_TYPE);
  }

  public static String getCreateStatement() {
    ContentValues content = new ContentValues();
    getColumnsWithTypeArray(content);
    return composeCreateStatement(TABLE_NAME, content);
  }

  /**
   * Reads Id, IsActive and Description but not Type, so Type stays 0 unless it is assigned
   * afterwards.
   */
  public ActionItemLookupEntity(JSONObject obj) {
    super(obj);

    Id = jsonToLong(obj, COLUMN_ID);
    IsActive = jsonToBoolean(obj, COLUMN_IS_ACTIVE);
    Description = jsonToString(obj, COLUMN_DESCRIPTION);
  }

  /**
   * Expects the reader to be positioned inside an object already: it loops on hasNext without
   * calling beginObject or endObject, so the caller must open and close the object. JSON nulls and
   * unknown names are skipped, which leaves those fields null. Type is not read.
   */
  public static ActionItemLookupEntity ParseFromJsonStream(JsonReader reader) throws IOException {
    ActionItemLookupEntity actionItemLookupEntity = new ActionItemLookupEntity();
    while (reader.hasNext()) {
      String name = reader.nextName();
      if (reader.peek() == JsonToken.NULL) {
        reader.skipValue();
      } else {
        switch (name) {
          case "Id":
            actionItemLookupEntity.Id = reader.nextLong();
            break;
          case "IsActive":
            actionItemLookupEntity.IsActive = reader.nextBoolean();
            break;
          case "Description":
            actionItemLookupEntity.Description = reader.nextString();
            break;
          default:
            reader.skipValue();
            break;
        }
      }
    }
    return actionItemLookupEntity;
  }

  /**
   * Any name without a case returns 0, and that includes PrimaryOwners, which has a constant but
   * no case. For example, VerifyUsers gives 10 and RiskAssessments gives 20. A null name throws
   * NullPointerException from the string switch.
   */
  public static Long GetCAPALookupCodeForJsonName(String jsonName) {
    Long code = 0L;
    switch (jsonName) {
      case ActionItemLookupEntity.CAPA_LOOKUP_MODULES_STRING:
        code = ActionItemLookupEntity.CAPA_LOOKUP_MODULES;
        break;
      case ActionItemLookupEntity.CAPA_LOOKUP_ASSOCIATED_SMAPLES_STRING:
        code = ActionItemLookupEntity.CAPA_LOOKUP_ASSOCIATEDSAMPLES;
        break;
      case ActionItemLookupEntity.CAPA_LOOKUP_RISK_ASSESSMENT_STRING:
        code = ActionItemLookupEntity.CAPA_LOOKUP_RISKASSESSMENTS;
        break;
      case ActionItemLookupEntity.CAPA_LOOKUP_ACTIONO_ITEM_CATEGORIES_STRING:
        code = ActionItemLookupEntity.CAPA_LOOKUP_ACTIONITEMCATEGORIES;
        break;
      case ActionItemLookupEntity.CAPA_LOOKUP_ACTION_IEMT_YPES_STRING:
        code = ActionItemLookupEntity.CAPA_LOOKUP_ACTIONITEMTYPES;
        break;
      case CAPA_LOOKUP_MODULE_REFERENCE_STRING:
        code = ActionItemLookupEntity.CAPA_LOOKUP_MODULEREFERENCE;
        break;
      case CAPA_LOOKUP_ACTION_ITEM_PRIORITY_STRING:
        code = ActionItemLookupEntity.CAPA_LOOKUP_ACTIONITEMPRIORITY;
        break;
      case CAPA_LOOKUP_VIEW_USERS_STRING:
        code = ActionItemLookupEntity.CAPA_LOOKUP_VIEWUSERS;
        break;
      case CAPA_LOOKUP_DEPARTMENT_STRING:
        code = ActionItemLookupEntity.CAPA_LOOKUP_DEPARTMENTS;
        break;
      case CAPA_LOOKUP_COUNT_MEASEURES_STRING:
        code = ActionItemLookupEntity.CAPA_LOOKUP_COUNTERMEASURES;
        break;
      case CAPA_LOOKUP_VERIFY_USERS_STRING:
        code = ActionItemLookupEntity.CAPA_LOOKUP_VERIFYUSERS;
        break;
      case CAPA_LOOKUP_APPROVAL_STATUS_STRING:
        code = ActionItemLookupEntity.CAPA_LOOKUP_APPROVALSTATUS;
        break;
      case CAPA_LOOKUP_APPROVAL_USERS_STRING:
        code = ActionItemLookupEntity.CAPA_LOOKUP_APPROVALUSERS;
        break;
      case CAPA_LOOKUP_ACTION_ITEM_STATUS_STRING:
        code = ActionItemLookupEntity.CAPA_LOOKUP_ACTIONITEMSTATUS;
        break;
      case CAPA_LOOKUP_ACTION_ITEM_STATUS_WITH_VERIFICATION_STRING:
        code = ActionItemLookupEntity.CAPA_LOOKUP_ACTIONITEMSTATUSWITHVERIFICATION;
        break;
      case CAPA_LOOKUP_ON_SITE_WHEN_OPTION_STRING:
        code = ActionItemLookupEntity.CAPA_LOOKUP_ONSITEWHENOPTIONS;
        break;
      case CAPA_LOOKUP_VERIFICATION_STATUS_STRING:
        code = ActionItemLookupEntity.CAPA_LOOKUP_VERIFICATIONSTATUS;
        break;
      case CAPA_LOOKUP_VERIFICATION_PERFORMED_STRING:
        code = ActionItemLookupEntity.CAPA_LOOKUP_VERIFICATIONPERFORMED;
        break;
      case CAPA_LOOKUP_DEFAULT_USER_STRING:
        code = ActionItemLookupEntity.CAPA_LOOKUP_DEFAULTUSERS;
        break;
      case CAPA_EARLY_MANAGEMENT_PROCESS_NAME_STRING:
        code = ActionItemLookupEntity.CAPA_LOOKUP_EARLYMANAGEMENTPROCESSNAME;
        break;
      case CAPA_LOOKUP_MODULE_NAME_WITH_ABBREVIATION:
        code = ActionItemLookupEntity.CAPA_LOOKUP_MODULENAMEWITHABBREVIATION;
        break;
      case CAPA_LOOKUP_VIEW_USERS_WITH_PERMISSION:
        code = ActionItemLookupEntity.CAPA_LOOKUP_VIEWUSERSWITHPERMISSION;
        break;
      case CAPA_LOOKUP_VERIFYUSER_WITH_PERMISSION:
        code = ActionItemLookupEntity.CAPA_LOOKUP_VERIFYUSERWITHPERMISION;
        break;

    }
    return code;
  }

  /**
   * Bind Type first, then IsActive.
   */
  public static String getSQLStatementListByBBSEntityID() {
    return String.format("select * from %s where %s=? and %s=?", TABLE_NAME, COLUMN_TYPE,
        COLUMN_IS_ACTIVE);
  }

  /**
   * Used by ParseFromJsonStream. Every boxed field starts null and Type starts at 0.
   */
  public ActionItemLookupEntity() {
    super();
  }

  /**
   * Unlike the JSON constructor, this one reads every column, including Type.
   */
  public ActionItemLookupEntity(Cursor cursor) {
    super(cursor);
    Id = dbToLong(cursor, COLUMN_ID);
    Type = dbToLong(cursor, COLUMN_TYPE);
    IsActive = dbToBoolean(cursor, COLUMN_IS_ACTIVE);
    Description = dbToString(cursor, COLUMN_DESCRIPTION);
  }


}
