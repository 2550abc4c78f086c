/*
 * Holds one audit template row and moves it between a JSON object, a database cursor row and a
 * ContentValues map for writing. Both constructors read the same nineteen names, and getValues
 * writes them back. The nested Companion, reached through the single static Companion instance,
 * builds the create, clear, list, count and lookup SQL for the AuditTemplate table. The column
 * types Companion declares go to BaseEntity.composeCreateStatement together with BaseEntity's own
 * columns. Each name and the table name are written as string literals in every one of these
 * places, so a rename has to be made in all of them.
 */
package com.quarivo.mobilepro.data.common;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import org.json.JSONObject;

public final class TemplateEntity extends BaseEntity {

    public static final String TABLE_NAME = "AuditTemplate";
    /**
     * These names equal the literals the class uses in its constructors, getValues and Companion,
     * but the class never reads these constants, so editing one here changes neither the schema
     * nor the mapping.
     */
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_TEMPLATE_NAME = "TemplateName";
    public static final String COLUMN_TEMPLATE_DESCRIPTION = "TemplateDescription";
    public static final String COLUMN_TYPE_OF_AUDIT = "TypeOfAudit";
    public static final String COLUMN_SUB_TYPE_ID = "SubTypeID";
    public static final String COLUMN_PROTOCOL_DRIVEN = "ProtocolDrivenYN";
    public static final String COLUMN_PROTOCOL_PK = "ProtocolPK";
    public static final String COLUMN_PROTOCOL_NAME = "ProtocolName";
    public static final String COLUMN_AUDITSUBTYPEID = "AuditSubTypeID";
    public static final String COLUMN_CONDUCTDEPARTMENTAUDITYN = "ConductDepartmentAuditYN";
    public static final String COLUMN_REQUIREACTIONITEMVERIFIEDYN = "RequireActionItemVerifiedYN";
    public static final String COLUMN_CLOSEFINDINGACTIONITEMCLOSEYN = "CloseFindingActionItemCloseYN";
    public static final String COLUMN_PERFORMRISKASSESSMENTYN = "PerformRiskAssessmentYN";
    public static final String COLUMN_CREATEFINDINGSWHILERESPONDINGAUDITQUESTIONSYN = "CreateFindingsWhileRespondingAuditQuestionsYN";
    public static final String COLUMN_STATUSTYPEID = "StatusTypeID";
    public static final String COLUMN_STATUSTYPENAME = "StatusTypeName";
    public static final String COLUMN_CAN_VIEW = "CanView";
    public static final String COLUMN_LOCATION_ID = "LocationID";
    public static final String COLUMN_UID = "Uid";

    /**
     * The YN fields are Long except ProtocolDrivenYN, which is a String; keep each type in step
     * with the jsonTo or dbTo call that fills it and the put overload getValues then picks.
     */
    private Long LocationID;
    private String TemplateName;
    private String TemplateDescription;
    private Long TypeOfAudit;
    private Long SubTypeID;
    private String ProtocolDrivenYN;
    private Long ProtocolPK;
    private String ProtocolName;
    private Long AuditSubTypeID;
    private Long ConductDepartmentAuditYN;
    private Long RequireActionItemVerifiedYN;
    private Long CloseFindingActionItemCloseYN;
    private Long PerformRiskAssessmentYN;
    private Long CreateFindingsWhileRespondingAuditQuestionsYN;
    private Long StatusTypeID;
    private String StatusTypeName;
    /**
     * Unlike the other fields, CanView is public and has no getter or setter; getValues writes it
     * with the Boolean put overload.
     */
    public Boolean CanView;
    private Long Id;
    private String Uid;

    /**
     * Companion's constructor is private, so this is its only instance, and the static
     * getClearStatement and getCreateStatement below delegate to it.
     */
    public static final Companion Companion = new Companion();

    /**
     * Expects JSON keys spelled like the column names; super(json) runs first, so BaseEntity gets
     * the object before any field here is set.
     */
    public TemplateEntity(JSONObject json) {
        super(json);
        this.LocationID = this.jsonToLong(json, "LocationID");
        this.TemplateName = this.jsonToString(json, "TemplateName");
        this.TemplateDescription = this.jsonToString(json, "TemplateDescription");
        this.TypeOfAudit = this.jsonToLong(json, "TypeOfAudit");
        this.SubTypeID = this.jsonToLong(json, "SubTypeID");
        this.ProtocolDrivenYN = this.jsonToString(json, "ProtocolDrivenYN");
        this.ProtocolPK = this.jsonToLong(json, "ProtocolPK");
        this.ProtocolName = this.jsonToString(json, "ProtocolName");
        this.AuditSubTypeID = this.jsonToLong(json, "AuditSubTypeID");
        this.ConductDepartmentAuditYN = this.jsonToLong(json, "ConductDepartmentAuditYN");
        this.RequireActionItemVerifiedYN = this.jsonToLong(json, "RequireActionItemVerifiedYN");
        this.CloseFindingActionItemCloseYN = this.jsonToLong(json, "CloseFindingActionItemCloseYN");
        this.PerformRiskAssessmentYN = this.jsonToLong(json, "PerformRiskAssessmentYN");
        this.CreateFindingsWhileRespondingAuditQuestionsYN = this.jsonToLong(json, "CreateFindingsWhileRespondingAuditQuestionsYN");
        this.StatusTypeID = this.jsonToLong(json, "StatusTypeID");
        this.StatusTypeName = this.jsonToString(json, "StatusTypeName");
        this.CanView = this.jsonToBoolean(json, "CanView");
        this.Id = this.jsonToLong(json, "Id");
        this.Uid = this.jsonToString(json, "Uid");
    }

    /**
     * Reads the cursor's current row, so the caller must already have moved the cursor onto a row;
     * each field is looked up by its column name.
     */
    public TemplateEntity(Cursor cursor) {
        super(cursor);
        this.LocationID = this.dbToLong(cursor, "LocationID");
        this.TemplateName = this.dbToString(cursor, "TemplateName");
        this.TemplateDescription = this.dbToString(cursor, "TemplateDescription");
        this.TypeOfAudit = this.dbToLong(cursor, "TypeOfAudit");
        this.SubTypeID = this.dbToLong(cursor, "SubTypeID");
        this.ProtocolDrivenYN = this.dbToString(cursor, "ProtocolDrivenYN");
        this.ProtocolPK = this.dbToLong(cursor, "ProtocolPK");
        this.ProtocolName = this.dbToString(cursor, "ProtocolName");
        this.AuditSubTypeID = this.dbToLong(cursor, "AuditSubTypeID");
        this.ConductDepartmentAuditYN = this.dbToLong(cursor, "ConductDepartmentAuditYN");
        this.RequireActionItemVerifiedYN = this.dbToLong(cursor, "RequireActionItemVerifiedYN");
        this.CloseFindingActionItemCloseYN = this.dbToLong(cursor, "CloseFindingActionItemCloseYN");
        this.PerformRiskAssessmentYN = this.dbToLong(cursor, "PerformRiskAssessmentYN");
        this.CreateFindingsWhileRespondingAuditQuestionsYN = this.dbToLong(cursor, "CreateFindingsWhileRespondingAuditQuestionsYN");
        this.StatusTypeID = this.dbToLong(cursor, "StatusTypeID");
        this.StatusTypeName = this.dbToString(cursor, "StatusTypeName");
        this.CanView = this.dbToBoolean(cursor, "CanView");
        this.Id = this.dbToLong(cursor, "Id");
        this.Uid = this.dbToString(cursor, "Uid");
    }

    /**
     * A static shortcut around Companion; the list, count and lookup statements have no such
     * shortcut and are reached through TemplateEntity.Companion.
     */
    public static final String getClearStatement() {
        return Companion.getClearStatement();
    }

    public static final String getCreateStatement() {
        return Companion.getCreateStatement();
    }

    public final Long getLocationID() {
        return this.LocationID;
    }

    public final void setLocationID(Long value) {
        this.LocationID = value;
    }

    public final String getTemplateName() {
        return this.TemplateName;
    }

    public final void setTemplateName(String value) {
        this.TemplateName = value;
    }

    public final String getTemplateDescription() {
        return this.TemplateDescription;
    }

    public final void setTemplateDescription(String value) {
        this.TemplateDescription = value;
    }

    public final Long getTypeOfAudit() {
        return this.TypeOfAudit;
    }

    public final void setTypeOfAudit(Long value) {
        this.TypeOfAudit = value;
    }

    public final Long getSubTypeID() {
        return this.SubTypeID;
    }

    public final void setSubTypeID(Long value) {
        this.SubTypeID = value;
    }

    public final String getProtocolDrivenYN() {
        return this.ProtocolDrivenYN;
    }

    public final void setProtocolDrivenYN(String value) {
        this.ProtocolDrivenYN = value;
    }

    public final Long getProtocolPK() {
        return this.ProtocolPK;
    }

    public final void setProtocolPK(Long value) {
        this.ProtocolPK = value;
    }

    public final String getProtocolName() {
        return this.ProtocolName;
    }

    public final void setProtocolName(String value) {
        this.ProtocolName = value;
    }

    public final Long getAuditSubTypeID() {
        return this.AuditSubTypeID;
    }

    public final void setAuditSubTypeID(Long value) {
        this.AuditSubTypeID = value;
    }

    public final Long getConductDepartmentAuditYN() {
        return this.ConductDepartmentAuditYN;
    }

    public final void setConductDepartmentAuditYN(Long value) {
        this.ConductDepartmentAuditYN = value;
    }

    public final Long getRequireActionItemVerifiedYN() {
        return this.RequireActionItemVerifiedYN;
    }

    public final void setRequireActionItemVerifiedYN(Long value) {
        this.RequireActionItemVerifiedYN = value;
    }

    public final Long getCloseFindingActionItemCloseYN() {
        return this.CloseFindingActionItemCloseYN;
    }

    public final void setCloseFindingActionItemCloseYN(Long value) {
        this.CloseFindingActionItemCloseYN = value;
    }

    public final Long getPerformRiskAssessmentYN() {
        return this.PerformRiskAssessmentYN;
    }

    public final void setPerformRiskAssessmentYN(Long value) {
        this.PerformRiskAssessmentYN = value;
    }

    public final Long getCreateFindingsWhileRespondingAuditQuestionsYN() {
        return this.CreateFindingsWhileRespondingAuditQuestionsYN;
    }

    public final void setCreateFindingsWhileRespondingAuditQuestionsYN(Long value) {
        this.CreateFindingsWhileRespondingAuditQuestionsYN = value;
    }

    public final Long getStatusTypeID() {
        return this.StatusTypeID;
    }

    public final void setStatusTypeID(Long value) {
        this.StatusTypeID = value;
    }

    public final String getStatusTypeName() {
        return this.StatusTypeName;
    }

    public final void setStatusTypeName(String value) {
        this.StatusTypeName = value;
    }

    public final Long getId() {
        return this.Id;
    }

    public final void setId(Long value) {
        this.Id = value;
    }

    public final String getUid() {
        return this.Uid;
    }

    public final void setUid(String value) {
        this.Uid = value;
    }

    /**
     * Returns the literal rather than TABLE_NAME, so the two must be edited together.
     */
    @Override
    public String getTableName() {
        return "AuditTemplate";
    }

    /**
     * Puts every field under its column name, null ones included; super.getValues runs last, so
     * for any key both write, ContentValues keeps BaseEntity's value.
     */
    @Override
    public void getValues(ContentValues pairs) {
        pairs.put("LocationID", this.LocationID);
        pairs.put("TemplateName", this.TemplateName);
        pairs.put("TemplateDescription", this.TemplateDescription);
        pairs.put("TypeOfAudit", this.TypeOfAudit);
        pairs.put("SubTypeID", this.SubTypeID);
        pairs.put("ProtocolDrivenYN", this.ProtocolDrivenYN);
        pairs.put("ProtocolPK", this.ProtocolPK);
        pairs.put("ProtocolName", this.ProtocolName);
        pairs.put("AuditSubTypeID", this.AuditSubTypeID);
        pairs.put("ConductDepartmentAuditYN", this.ConductDepartmentAuditYN);
        pairs.put("RequireActionItemVerifiedYN", this.RequireActionItemVerifiedYN);
        pairs.put("CloseFindingActionItemCloseYN", this.CloseFindingActionItemCloseYN);
        pairs.put("PerformRiskAssessmentYN", this.PerformRiskAssessmentYN);
        pairs.put("CreateFindingsWhileRespondingAuditQuestionsYN", this.CreateFindingsWhileRespondingAuditQuestionsYN);
        pairs.put("StatusTypeID", this.StatusTypeID);
        pairs.put("StatusTypeName", this.StatusTypeName);
        pairs.put("CanView", this.CanView);
        pairs.put("Id", this.Id);
        pairs.put("Uid", this.Uid);
        super.getValues(pairs);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Declares each column's SQL type for the create statement; most are declared TEXT even
         * where the field is a Long or Boolean, and with TEXT affinity SQLite stores a written
         * number in its text form, so 5 is kept as '5'.
         */
        protected final void getColumnsWithTypeArray(ContentValues pairs) {
            pairs.put("LocationID", "INTEGER");
            pairs.put("TemplateName", "TEXT");
            pairs.put("TemplateDescription", "TEXT");
            pairs.put("TypeOfAudit", "TEXT");
            pairs.put("SubTypeID", "TEXT");
            pairs.put("ProtocolDrivenYN", "TEXT");
            pairs.put("ProtocolPK", "TEXT");
            pairs.put("ProtocolName", "TEXT");
            pairs.put("AuditSubTypeID", "TEXT");
            pairs.put("ConductDepartmentAuditYN", "TEXT");
            pairs.put("RequireActionItemVerifiedYN", "TEXT");
            pairs.put("CloseFindingActionItemCloseYN", "TEXT");
            pairs.put("PerformRiskAssessmentYN", "TEXT");
            pairs.put("CreateFindingsWhileRespondingAuditQuestionsYN", "TEXT");
            pairs.put("StatusTypeID", "TEXT");
            pairs.put("StatusTypeName", "TEXT");
            pairs.put("CanView", "TEXT");
            pairs.put("Id", "TEXT");
            pairs.put("Uid", "TEXT");
            // BaseEntity's columns go into the same map after these, so a name both declare ends
            // up with the base type.
            BaseEntity.getColumnsWithTypeArray(pairs);
        }

        /**
         * Fills a fresh ContentValues with column names and types and hands it to
         * composeCreateStatement with the table name.
         */
        public final String getCreateStatement() {
            ContentValues pairs = new ContentValues();
            this.getColumnsWithTypeArray(pairs);
            return BaseEntity.composeCreateStatement("AuditTemplate", pairs);
        }

        public final String getClearStatement() {
            return "delete from AuditTemplate";
        }

        public final String getListStatement() {
            return String.format("select * from %s", "AuditTemplate");
        }

        /**
         * The count comes back in a column aliased num, so the caller reads it by that name.
         */
        public final String getCountStatement() {
            return "select count(*) as num from AuditTemplate";
        }

        /**
         * The %d conversion formats the Long directly, so 42 gives select * from AuditTemplate
         * where Id=42, with no quotes needed around a number.
         */
        public final String selectById(Long rowid) {
            return String.format("select * from %s where %s=%d", "AuditTemplate", "Id", rowid);
        }

        /**
         * OFFSET counts from zero, so 0 returns the first row and 3 the fourth; no ORDER BY is
         * given, so position follows the order SQLite returns rows in.
         */
        public final String selectByIndex(Long rowid) {
            return String.format("select * from %s limit 1 offset %d", "AuditTemplate", rowid);
        }

        /**
         * Filters on a column named guid; a null uuid throws NullPointerException at replace, and
         * O'Neil becomes where guid='O''Neil'.
         */
        public final String selectByGUID(String uuid) {
            // single quotes are doubled so the value stays inside the SQL literal
            return "select * from AuditTemplate where guid='" + uuid.replace("'", "''") + '\'';
        }
    }
}
