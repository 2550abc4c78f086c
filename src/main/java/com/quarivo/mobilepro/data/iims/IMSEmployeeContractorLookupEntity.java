/*
 * Keeps lookup entries in one SQLite table, each with an ID, description, Hierarchy text and two
 * flags: IsActive defaulting to true and DisplayOtherYN to false. Entries come from a streamed
 * Gson reader or a cursor and go back out through ContentValues. Most of the class is static query
 * builders. Some of them bind a value through ?, while others write an Id or a fixed flag value
 * straight into the SQL text.
 */
package com.quarivo.mobilepro.data.iims;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

public class IMSEmployeeContractorLookupEntity extends BaseEntity {

    public static final String TABLE_NAME = "imsEmployeeContractors";

    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_IS_ACTIVE = "IsActive";
    public static final String COLUMN_DISPLAY_OTHER_YN = "DisplayOtherYN";
    public static final String COLUMN_HIERARCHY = "Hierarchy";
    
                    
    public Long Id;
    public String Description;
    public Boolean IsActive = true;
    public Long Type;
    public String Hierarchy;
    public Boolean DisplayOtherYN = false;

    public static final String CREATE_INDEX_IMS_LOOKUP = "create index if not exists ImsLookupIndex on " + TABLE_NAME + " ("+COLUMN_ID+")";

    public IMSEmployeeContractorLookupEntity() {
    }

    public IMSEmployeeContractorLookupEntity(Cursor cursor) {
        super(cursor);

        Id = dbToLong(cursor, COLUMN_ID);
        Description = dbToString(cursor, COLUMN_DESCRIPTION);
        IsActive = dbToBoolean(cursor, COLUMN_IS_ACTIVE);
        Hierarchy = dbToString(cursor, COLUMN_HIERARCHY);
        DisplayOtherYN = dbToBoolean(cursor, COLUMN_DISPLAY_OTHER_YN);
    }

    /**
     * The caller opens and closes the object. A JSON null is consumed without touching the field,
     * so IsActive stays true and DisplayOtherYN false unless the stream sets them. The valueOf
     * calls box the primitives the reader returns, just as plain assignment would.
     */
    public static IMSEmployeeContractorLookupEntity ParseFromJsonStream(JsonReader jsonstreamreader) throws IOException {
        IMSEmployeeContractorLookupEntity mimsperson = new IMSEmployeeContractorLookupEntity();

        while(jsonstreamreader.hasNext()) {
            String name = jsonstreamreader.nextName();
            if(jsonstreamreader.peek() == JsonToken.NULL) {
                jsonstreamreader.skipValue();
            } else {
                switch(name) {
                    case COLUMN_IS_ACTIVE:
                        mimsperson.IsActive = Boolean.valueOf(jsonstreamreader.nextBoolean());
                        break;
                    case COLUMN_DISPLAY_OTHER_YN:
                        mimsperson.DisplayOtherYN = Boolean.valueOf(jsonstreamreader.nextBoolean());
                        break;
                    case COLUMN_HIERARCHY:
                        mimsperson.Hierarchy = jsonstreamreader.nextString();
                        break;
                    case COLUMN_DESCRIPTION:
                        mimsperson.Description = jsonstreamreader.nextString();
                        break;
                    case COLUMN_ID:
                        mimsperson.Id = Long.valueOf(jsonstreamreader.nextLong());
                        break;
                    default:
                        jsonstreamreader.skipValue();
                }
            }
        }

        return mimsperson;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        getColumnsWithTypeArray(values);
        return BaseEntity.composeCreateStatement(TABLE_NAME, values);
    }

    protected static void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_ID, "INTEGER");
        values.put(COLUMN_DESCRIPTION, "TEXT");
        values.put(COLUMN_IS_ACTIVE, "INTEGER");
        values.put(COLUMN_HIERARCHY, "TEXT");
        values.put(COLUMN_DISPLAY_OTHER_YN, "INTEGER");
        BaseEntity.getColumnsWithTypeArray(values);
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * Filters on Description equal to the bound value and orders the matches case-insensitively by
     * that same column.
     */
    public static String getSQLStatementLookupByType() {
        return String.format("select * from %s where %s=? order by %s collate nocase asc",
                TABLE_NAME, COLUMN_DESCRIPTION, COLUMN_DESCRIPTION);
    }

    /**
     * Matches IsActive =1, the value a true Boolean takes when put through ContentValues. It sorts
     * by Description with SQLite's default binary collation, so upper-case initials sort before
     * lower-case ones, unlike the nocase queries in this class.
     */
    public static String selectStatementByDescriptionWithIsActive() {
        return String.format("select * from "+TABLE_NAME+" WHERE "+COLUMN_IS_ACTIVE+" =1 " + " order by " + COLUMN_DESCRIPTION);
    }

    public static String getSQLStatementLookupByIdAndType() {
        return String.format("select * from %s where %s=?",
                TABLE_NAME, COLUMN_ID);
    }

    /**
     * Id is inlined, so Id 5 gives select * from imsEmployeeContractors where Id=5. A null Id
     * becomes Id=null and matches nothing.
     */
    public static String listStatementById(Long Id ) {
        return String.format("select * from "+TABLE_NAME+" where "+COLUMN_ID+"="+Id);
    }

    /**
     * The flag value 1 is written into the SQL text, so rows whose DisplayOtherYN is 0 or NULL are
     * left out.
     */
    public static String listStatementByDisplayOtherYN(){
        return String.format("select * from "+TABLE_NAME+" where "+COLUMN_DISPLAY_OTHER_YN+"= 1");
    }

    /**
     * Produces the same SQL as getSQLStatementLookupByIdAndType: Id compared with the bound value.
     */
    public static String getContractorLookupsFromList(){
        return String.format("select * from %s where %s=?",
                TABLE_NAME, COLUMN_ID);
    }

    /**
     * Inlines Id the same way listStatementById does. DISTINCT removes only rows that are
     * identical in every column.
     */
    public static String getSQLStatementOfDescriptionFromId(Long Id ){
        return "SELECT DISTINCT * FROM "+TABLE_NAME+" WHERE "+COLUMN_ID+"=" + Id;
    }
    
    /**
     * This class's columns go in first and the base values after. A key put by both therefore
     * keeps the base value.
     */
    @Override
    public void getValues(ContentValues values) {
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_DESCRIPTION, Description);
        values.put(COLUMN_IS_ACTIVE, IsActive);
        values.put(COLUMN_HIERARCHY, Hierarchy);
        values.put(COLUMN_DISPLAY_OTHER_YN, DisplayOtherYN);

        super.getValues(values);
    }

}
