/*
 * Maps a protocol lookup record between JSON, a gson stream, SQLite rows and ContentValues, using
 * the same column constants as keys everywhere. Most static helpers return SQL text: the create
 * and clear statements, a list of active rows, lookups by Id or by description, counts narrowed by
 * an AuditProgramFilter, and single-row fetches by position for step-by-step browsing. SearchYN
 * and IsActive are the columns these queries filter on. Two click flags hold in-memory state that
 * never reaches the database or JSON.
 */
package com.quarivo.mobilepro.data.audits;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import app.audit.AuditProgramFilter;

import java.io.IOException;
import java.lang.reflect.Type;

import org.json.JSONObject;

public class AuditProtocolLookupEntity extends BaseEntity {

    public static final String TABLE_NAME = "auditprotocollist";

    public static final String COLUMN_ID = "Id";

    public static final String IS_ACTIVE = "IsActive";

    public static final String COLUMN_PROTOCOL_TYPE = "ProtocolType";

    public static final String COLUMN_QUESTION_COUNT = "QuestionCount";

    public static final String COLUMN_PROGRAM_TYPE_ID = "ProgramTypeId";

    /**
     * The key is "Description", but the value lands in the field ProtocolDescription.
     */
    public static final String COLUMN_PROTOCOL_DESCRIPTION = "Description";

    public static final String SEARCH_YN = "SearchYN";

    public Long Id;
    public Boolean IsActive;
    public String ProtocolType;
    public Long QuestionCount;
    public Long ProgramTypeId;
    public String ProtocolDescription;
    /**
     * Several queries compare this value with 0, so rows are split by whether it is 0, positive or
     * NULL.
     */
    public Long SearchYN;
    /**
     * Neither flag is read by any constructor, written by getValues or emitted by the serializer,
     * so every entity built from a cursor or JSON starts with both flags false.
     */
    private boolean clicked = false;
    private boolean viewClicked = false;

    public AuditProtocolLookupEntity(JSONObject json) {
        super(json);

        Id = this.jsonToLong(json, COLUMN_ID);
        IsActive = this.jsonToBoolean(json, IS_ACTIVE);
        ProtocolType = this.jsonToString(json, COLUMN_PROTOCOL_TYPE);
        QuestionCount = this.jsonToLong(json, COLUMN_QUESTION_COUNT);
        ProgramTypeId = this.jsonToLong(json, COLUMN_PROGRAM_TYPE_ID);
        ProtocolDescription = this.jsonToString(json, COLUMN_PROTOCOL_DESCRIPTION);
        SearchYN = this.jsonToLong(json, SEARCH_YN);

    }

    public AuditProtocolLookupEntity(Cursor cursor) {
        super(cursor);

        Id = this.dbToLong(cursor, COLUMN_ID);
        IsActive = this.dbToBoolean(cursor, IS_ACTIVE);
        ProtocolType = this.dbToString(cursor, COLUMN_PROTOCOL_TYPE);
        QuestionCount = this.dbToLong(cursor, COLUMN_QUESTION_COUNT);
        ProgramTypeId = this.dbToLong(cursor, COLUMN_PROGRAM_TYPE_ID);
        ProtocolDescription = this.dbToString(cursor, COLUMN_PROTOCOL_DESCRIPTION);
        SearchYN = this.dbToLong(cursor, SEARCH_YN);

    }

    public AuditProtocolLookupEntity() {

    }

    /**
     * Reads the fields of an object the caller has already opened, and stops at its end without
     * closing it. Null values and unknown keys are skipped, so their fields stay null.
     */
    public static AuditProtocolLookupEntity ParseFromJsonStream(JsonReader reader) throws IOException {

        AuditProtocolLookupEntity entity = new AuditProtocolLookupEntity();

        while (reader.hasNext()) {
            String name = reader.nextName();
            // A JSON null cannot be read by nextLong or nextString, so it is consumed here and the
            // field keeps its null.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }

            switch (name) {
                case COLUMN_ID:
                    entity.Id = reader.nextLong();
                    break;
                case IS_ACTIVE:
                    entity.IsActive = reader.nextBoolean();
                    break;
                case COLUMN_PROTOCOL_TYPE:
                    entity.ProtocolType = reader.nextString();
                    break;
                case COLUMN_QUESTION_COUNT:
                    entity.QuestionCount = reader.nextLong();
                    break;
                case COLUMN_PROGRAM_TYPE_ID:
                    entity.ProgramTypeId = reader.nextLong();
                    break;
                case COLUMN_PROTOCOL_DESCRIPTION:
                    entity.ProtocolDescription = reader.nextString();
                    break;
                case SEARCH_YN:
                    entity.SearchYN = reader.nextLong();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }

        return entity;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Puts each column with its data type into the given values.
     */
    protected static void getColumnsWithTypeArray(ContentValues array) {
        // Id is UNIQUE, so each protocol can appear in only one row.
        array.put(COLUMN_ID, "INTEGER UNIQUE");
        array.put(IS_ACTIVE, "INTEGER");
        array.put(COLUMN_PROTOCOL_TYPE, "TEXT");
        array.put(COLUMN_QUESTION_COUNT, "INTEGER");
        array.put(COLUMN_PROGRAM_TYPE_ID, "INTEGER");
        array.put(COLUMN_PROTOCOL_DESCRIPTION, "TEXT");
        array.put(SEARCH_YN, "INTEGER");

        BaseEntity.getColumnsWithTypeArray(array);
    }

    @Override
    public String toString() {
        return ProtocolDescription;
    }

    @Override
    public void getValues(ContentValues array) {

        array.put(COLUMN_ID, Id);
        // The Boolean is stored as 1 or 0, which the queries' "IsActive is 1" tests depend on.
        array.put(IS_ACTIVE, IsActive);
        array.put(COLUMN_PROTOCOL_TYPE, ProtocolType);
        array.put(COLUMN_QUESTION_COUNT, QuestionCount);
        array.put(COLUMN_PROGRAM_TYPE_ID, ProgramTypeId);
        array.put(COLUMN_PROTOCOL_DESCRIPTION, ProtocolDescription);
        array.put(SEARCH_YN, SearchYN);

        super.getValues(array);
    }

    public static String getCreateStatement() {
        ContentValues array = new ContentValues();

        getColumnsWithTypeArray(array);

        return BaseEntity.composeCreateStatement(TABLE_NAME, array);
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    public static String getListStatement() {

        // Only rows whose IsActive is exactly 1 are kept, since "is 1" is false for both 0 and
        // NULL. Ids are integers, so the nocase collation has no effect and they sort numerically
        // from highest to lowest. DISTINCT removes only rows that match in every column.
        return String.format("select DISTINCT * from %s where %s is 1 order by %s collate nocase desc",
                TABLE_NAME,
                IS_ACTIVE,
                COLUMN_ID);
    }

    public static String getProtocolLookUpFromList() {

        // Takes one bind argument, the Id. Because Id is unique, at most one row comes back.
        return String.format("select * from %s where %s=?",
                TABLE_NAME,
                COLUMN_ID);
    }

    public static String getProtocolAvailableorNot() {

        // The bind argument is compared exactly with Description. An empty result means no
        // protocol has that description.
        return String.format("select * from %s where %s=?",
                TABLE_NAME,
                COLUMN_PROTOCOL_DESCRIPTION);
    }

    /**
     * Writes every persisted field except SearchYN.
     */
    public static class AuditProtocolListEntitySerializer implements JsonSerializer<AuditProtocolLookupEntity> {
        @Override
        public JsonElement serialize(AuditProtocolLookupEntity src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jsonObject = new JsonObject();

            jsonObject.addProperty(COLUMN_ID, src.Id);
            jsonObject.addProperty(IS_ACTIVE, src.IsActive);
            jsonObject.addProperty(COLUMN_PROTOCOL_TYPE, src.ProtocolType);
            jsonObject.addProperty(COLUMN_QUESTION_COUNT, src.QuestionCount);
            jsonObject.addProperty(COLUMN_PROGRAM_TYPE_ID, src.ProgramTypeId);
            jsonObject.addProperty(COLUMN_PROTOCOL_DESCRIPTION, src.ProtocolDescription);

            return jsonObject;
        }
    }

    public static String getSQLStatementListByProgramTypeId() {

        // The single bind argument is matched against ProgramTypeId, and the rows come back in
        // ascending Id order.
        return String.format("select * from %s where %s=? order by %s collate nocase asc",
                TABLE_NAME,
                COLUMN_PROGRAM_TYPE_ID,
                COLUMN_ID);
    }

    public boolean isViewClicked() {
        return viewClicked;
    }

    public void setViewClicked(boolean viewClicked) {
        this.viewClicked = viewClicked;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public static String deleteById(Long id) {

        // The id is written straight into the SQL text, so a null id throws NullPointerException.
        // For example, id 42 gives "delete from auditprotocollist where Id=42".
        return String.format("delete from %s where %s=%s",
                TABLE_NAME,
                COLUMN_ID,
                id.toString());
    }

    /**
     * Builds a count whose result column is named Num. With a null filter, or an empty clause from
     * buildFilterQuery, every row is counted.
     */
    public static String countStatementWithFilter(AuditProgramFilter filter)
    {
        String whereClause = "";

        if (filter != null) {
            whereClause = filter.buildFilterQuery();

            if (whereClause.length() > 0) {
                // The keyword is joined to the clause with no space between them, so the clause
                // must begin with its own space. For example, " IsActive=1" gives "select count(*)
                // as Num from auditprotocollist  where IsActive=1".
                whereClause = " where" + whereClause;
            }
        }

        String statement = String.format("select count(*) as Num from %s %s",
                TABLE_NAME,
                whereClause);

        return statement;
    }

    /**
     * Always counts only rows whose SearchYN is 0. A non-empty filter clause narrows the count
     * further.
     */
    public static String countStatementWithFilterForSwipe(AuditProgramFilter filter)
    {
        String whereClause = "";

        if (filter != null) {
            whereClause = filter.buildFilterQuery();

            if (whereClause.length() > 0) {
                // The parentheses keep an "or" inside the filter clause from escaping the SearchYN
                // condition. For example, " A=1 or B=2" becomes "SearchYN=0 and ( A=1 or B=2)".
                whereClause = " and (" + whereClause + ")";
            }
        }

        String statement = String.format("select count(*) as Num from %s where %s=0 %s",
                TABLE_NAME,
                SEARCH_YN,
                whereClause);

        return statement;
    }

    public static String selectStatementByIndexWithFilter(Long position, AuditProgramFilter filter) {

        // Returns the single row at the zero-based position among active rows whose SearchYN is 0,
        // with Ids sorted from highest to lowest. If the qualifying Ids are 9, 7 and 4, position 1
        // returns Id 7. A position past the end returns no row.
        return String.format("select * from (%s) where %s=0 and %s is 1 order by %s collate nocase desc limit 1 offset %s",
                TABLE_NAME,
                SEARCH_YN,
                IS_ACTIVE,
                COLUMN_ID,
                position);
    }

    public static String selectStatementByIndexWithFilterWithSearchYN(Long position, AuditProgramFilter filter) {

        // Works like the previous fetch, except that any SearchYN of 0 or more qualifies. Rows
        // whose SearchYN is NULL fail both tests.
        return String.format("select * from (%s) where %s>=0 and %s is 1 order by %s collate nocase desc limit 1 offset %s",
                TABLE_NAME,
                SEARCH_YN,
                IS_ACTIVE,
                COLUMN_ID,
                position);
    }

}
