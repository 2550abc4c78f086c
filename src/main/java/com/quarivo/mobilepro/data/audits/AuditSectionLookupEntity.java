/*
 * Holds one entry of a section lookup list kept in the auditsectionlist table, one row per section
 * Id, with a protocol, a name, an order, an active flag and a mandatory value. Entities come from
 * an org.json object, a cursor or a JsonReader, go back to SQLite through getValues, and are sent
 * out by a Gson serializer that writes every field. Static helpers build the SQL for the table:
 * create, clear, delete by protocol or by Id, and select by active flag, by protocol with active
 * flag, and by Id. toString returns the section name, so the entity shows as its name wherever it
 * is turned into text.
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

import java.io.IOException;
import java.lang.reflect.Type;

import org.json.JSONObject;

public class AuditSectionLookupEntity extends BaseEntity {
    public static final String TABLE_NAME = "auditsectionlist";

    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_PROTOCOL_ID = "ProtocolId";
    public static final String COLUMN_SECTION_NAME = "SectionName";
    public static final String COLUMN_SEQUENCE = "Sequence";
    public static final String COLUMN_ISACTIVE = "IsActive";
    public static final String COLUMN_SECTION_MANDATORY_YN = "SectionMandatoryYN";

    public Long Id;
    public Long ProtocolId;
    public String SectionName;
    public Long Sequence;
    /**
     * Read with nextBoolean from the stream and stored in an INTEGER column, so a caller matching
     * it in the selects below binds 1 for true or 0 for false.
     */
    public Boolean isActive;
    public Long SectionMandatoryYN;

    // ctor
    public AuditSectionLookupEntity() {}

    /** JSON to entity
     * @param json
     */
    public AuditSectionLookupEntity(JSONObject json) {
        // The JSON constructor reads SectionMandatoryYN, as do the cursor
        // constructor and the stream parser.
        super(json);
        this.Id = super.jsonToLong(json,COLUMN_ID);
        this.ProtocolId = super.jsonToLong(json,COLUMN_PROTOCOL_ID);
        this.SectionName = super.jsonToString(json,COLUMN_SECTION_NAME);
        this.Sequence = super.jsonToLong(json,COLUMN_SEQUENCE);
        this.isActive = super.jsonToBoolean(json,COLUMN_ISACTIVE);
        this.SectionMandatoryYN = super.jsonToLong(json,COLUMN_SECTION_MANDATORY_YN);
    }

    /** DB to entity
     * @param cursor
     */
    public AuditSectionLookupEntity(Cursor cursor) {
        super(cursor);
        this.Id = super.dbToLong(cursor, COLUMN_ID);
        this.ProtocolId = super.dbToLong(cursor, COLUMN_PROTOCOL_ID);
        this.SectionName = super.dbToString(cursor, COLUMN_SECTION_NAME);
        this.Sequence = super.dbToLong(cursor, COLUMN_SEQUENCE);
        this.isActive = super.dbToBoolean(cursor, COLUMN_ISACTIVE);
        this.SectionMandatoryYN = super.dbToLong(cursor, COLUMN_SECTION_MANDATORY_YN);
    }

    /**
     * parse stream
     *
     */
    public static AuditSectionLookupEntity ParseFromJsonStream(JsonReader jReader) throws IOException {
        // Like the other stream parsers, this expects the reader inside the object and leaves
        // endObject to the caller; null values and unknown keys are skipped, so an absent key
        // leaves its field null.
        AuditSectionLookupEntity entity = new AuditSectionLookupEntity();
            while (jReader.hasNext()) {
                String name = jReader.nextName();

                if (jReader.peek() == JsonToken.NULL) {
                    jReader.skipValue();
                    continue;
                }
                switch (name) {
                    case COLUMN_ID : {
                        entity.Id = jReader.nextLong();
                        break;
                    }
                    case COLUMN_PROTOCOL_ID : {
                        entity.ProtocolId = jReader.nextLong();
                        break;
                    }
                    case COLUMN_SECTION_NAME : {
                        entity.SectionName = jReader.nextString();
                        break;
                    }
                    case COLUMN_SEQUENCE : {
                        entity.Sequence = jReader.nextLong();
                        break;
                    }
                    case COLUMN_ISACTIVE : {
                        entity.isActive = jReader.nextBoolean();
                        break;
                    }
                    case COLUMN_SECTION_MANDATORY_YN : {
                        entity.SectionMandatoryYN = jReader.nextLong();
                        break;
                    }

                    default :
                        jReader.skipValue();

                }
            }
        return entity;
    }

    /**
     * delete By protocolId statement
     *
     */
    public static String deleteByprotocolId(Long protocolId){
        // protocolId must not be null, since toString on null throws NullPointerException; the
        // number is written into the SQL, so 42 gives delete from auditsectionlist where
        // ProtocolId=42.
        return String.format("delete from %s where %s=%s", TABLE_NAME, COLUMN_PROTOCOL_ID, protocolId.toString());
    }

    /**
     * delete By id statement
     *
     */
    public static String deleteById(Long id){
        // Same shape, keyed on Id: 7 gives delete from auditsectionlist where Id=7, and a null id
        // throws NullPointerException.
        return String.format("delete from %s where %s=%s", TABLE_NAME, COLUMN_ID, id.toString());
    }

    /**
     * select statement
     *
     */
    public static String getStatementListById() {
        // Filters only on IsActive, the single placeholder, and orders by Id; SQLite applies a
        // collation only when comparing text, so for numeric ids nocase leaves the order
        // unchanged.
        return String.format("select * from %s where %s=? order by %s collate nocase asc",
                TABLE_NAME,
                COLUMN_ISACTIVE,
                COLUMN_ID);
    }

    /**
     * Select statement by protocol ID and active flag
     *
     */
    public static String getSQLStatementByAuditSectionId() {
        // Two placeholders are bound in order, ProtocolId then IsActive, and rows are sorted by
        // Sequence; binding 42 and 1 lists protocol 42's active sections in sequence order.
        return String.format("select * from %s where %s=? and %s=? order by %s",
                TABLE_NAME,
                COLUMN_PROTOCOL_ID,
                COLUMN_ISACTIVE,
                COLUMN_SEQUENCE);
    }

    /**
     * Select statement by ID
     *
     */
    public static String getLookUpFromList() {
        // One placeholder for Id; because the Id column is UNIQUE, at most one row matches.
        return String.format("select * from %s where %s=?", TABLE_NAME, COLUMN_ID);
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * A list of fields
     *
     */
    protected static void getColumnsWithTypeArray(ContentValues columnsWithType) {
        // UNIQUE on Id makes SQLite refuse a second row with an existing Id unless the insert uses
        // a conflict strategy such as replace; the base columns are then added to the same map.
        columnsWithType.put(COLUMN_ID, "INTEGER UNIQUE");
        columnsWithType.put(COLUMN_PROTOCOL_ID, "INTEGER");
        columnsWithType.put(COLUMN_SECTION_NAME, "TEXT");
        columnsWithType.put(COLUMN_SEQUENCE, "INTEGER");
        columnsWithType.put(COLUMN_ISACTIVE, "INTEGER");
        columnsWithType.put(COLUMN_SECTION_MANDATORY_YN, "INTEGER");

        BaseEntity.getColumnsWithTypeArray(columnsWithType);
    }

    public static String getCreateStatement() {

        ContentValues cv = new ContentValues();
        getColumnsWithTypeArray(cv);

        return BaseEntity.composeCreateStatement(TABLE_NAME, cv);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }


    @Override
    public void getValues(ContentValues values) {
        // The own columns go in first and super.getValues runs last, so a base value under a
        // shared column name would replace one put here.
        values.put(COLUMN_ID, this.Id);
        values.put(COLUMN_PROTOCOL_ID, this.ProtocolId);
        values.put(COLUMN_SECTION_NAME, this.SectionName);
        values.put(COLUMN_SEQUENCE, this.Sequence);
        values.put(COLUMN_ISACTIVE, this.isActive);
        values.put(COLUMN_SECTION_MANDATORY_YN, this.SectionMandatoryYN);
        super.getValues(values);
    }

    @Override
    public String toString() {
        // Returns null when SectionName is null.
        return SectionName;
    }

    static public class AuditSectionListEntitySerializer implements JsonSerializer<AuditSectionLookupEntity> {
        @Override
        public JsonElement serialize(AuditSectionLookupEntity src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jo = new JsonObject();
            // Every field is written even when null, in which case JsonObject stores a JSON null
            // under that key.
            jo.addProperty(COLUMN_ID, src.Id);
            jo.addProperty(COLUMN_PROTOCOL_ID, src.ProtocolId);
            jo.addProperty(COLUMN_SECTION_NAME, src.SectionName);
            jo.addProperty(COLUMN_SEQUENCE, src.Sequence);
            jo.addProperty(COLUMN_ISACTIVE, src.isActive);
            jo.addProperty(COLUMN_SECTION_MANDATORY_YN, src.SectionMandatoryYN);
            return jo;
        }
    }

}
