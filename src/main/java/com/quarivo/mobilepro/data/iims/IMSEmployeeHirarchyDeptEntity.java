/*
 * Maps one employee department row between a SQLite table, a database Cursor and a streamed JSON
 * object. Static helpers build the table's SQL text for create, clear, index and lookup from the
 * column name constants. getCreateStatement merges this class's column types with BaseEntity's
 * before composing the DDL. Instances are filled from a Cursor row or by ParseFromJsonStream, and
 * getValues writes them back into ContentValues, so the column constants are the shared keys for
 * all three paths.
 */
package com.quarivo.mobilepro.data.iims;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

public class IMSEmployeeHirarchyDeptEntity extends BaseEntity {
    public static final String TABLE_NAME = "imsEmployeeDepartments";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_IS_ACTIVE = "IsActive";
    public static final String COLUMN_HIERARCHY = "Hierarchy";

    /**
     * Indexes the Id column so the Id-based lookup need not scan the whole table.
     */
    public static final String CREATE_INDEX_IMS_LOOKUP = String.format(
            "create index if not exists ImsLookupIndex on %s (%s)",
            TABLE_NAME,
            COLUMN_ID);

    public Long Id;
    public String Description;
    /**
     * Defaults to true, so an entity parsed from JSON where IsActive is absent or null stays
     * active.
     */
    public Boolean IsActive = true;
    public String   Hierarchy;
    public Long Type;

    public IMSEmployeeHirarchyDeptEntity() {
        super();
    }

    /**
     * Reads the row the cursor currently points at; the base constructor reads the shared columns
     * first.
     */
    public IMSEmployeeHirarchyDeptEntity(Cursor result) {
        super(result);
        Id = dbToLong(result, COLUMN_ID);
        Description = dbToString(result, COLUMN_DESCRIPTION);
        IsActive = dbToBoolean(result, COLUMN_IS_ACTIVE);
        Hierarchy = dbToString(result, COLUMN_HIERARCHY);
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * Fills a column-name to SQL-type map; IsActive is typed INTEGER because SQLite has no boolean
     * type, and base columns are added last into the same map.
     */
    protected static void getColumnsWithTypeArray(ContentValues anyExistingValues) {
        anyExistingValues.put(COLUMN_ID, "INTEGER");
        anyExistingValues.put(COLUMN_DESCRIPTION, "TEXT");
        anyExistingValues.put(COLUMN_IS_ACTIVE, "INTEGER");
        anyExistingValues.put(COLUMN_HIERARCHY, "TEXT");

        //Add base entity
        BaseEntity.getColumnsWithTypeArray(anyExistingValues);
    }

    public static String getCreateStatement() {
        ContentValues columns = new ContentValues();
        getColumnsWithTypeArray(columns);
        return BaseEntity.composeCreateStatement(TABLE_NAME, columns);
    }

    /**
     * Takes a single bound parameter, the Id, with no further condition.
     */
    public static String getSQLStatementLookupByIdAndType() {
        return String.format("select * from %s where %s=?", TABLE_NAME,COLUMN_ID);
    }

    /**
     * The one bound parameter is matched against Description, and rows are sorted by Description
     * ignoring letter case.
     */
    public static String getSQLStatementLookupByType() {
        return String.format("select * from %s where %s=? order by %s collate nocase asc", TABLE_NAME, COLUMN_DESCRIPTION, COLUMN_DESCRIPTION);
    }

    @Override
    public void getValues(ContentValues anyExistingValues) {
        // Own columns go in first and base columns after, so on any shared key the base value
        // replaces this one.
        anyExistingValues.put(COLUMN_ID, Id);
        anyExistingValues.put(COLUMN_DESCRIPTION, Description);
        anyExistingValues.put(COLUMN_IS_ACTIVE, IsActive);
        anyExistingValues.put(COLUMN_HIERARCHY, Hierarchy);
        super.getValues(anyExistingValues);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Expects the reader to be inside an object the caller has already begun; it reads name/value
     * pairs until hasNext is false and does not end the object. For example
     * {"Id":5,"IsActive":null,"Extra":1} yields Id 5, IsActive still true, and Extra skipped.
     */
    public static IMSEmployeeHirarchyDeptEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        String propertyName = null;
        IMSEmployeeHirarchyDeptEntity entity = new IMSEmployeeHirarchyDeptEntity();

        while (reader.hasNext()) {
            propertyName = reader.nextName();

            // A null value is consumed and the field keeps its default, since nextLong or
            // nextString on a null token would throw.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }

            switch (propertyName){
                case COLUMN_ID:
                    entity.Id = reader.nextLong();
                    break;
                case COLUMN_DESCRIPTION:
                    entity.Description  = reader.nextString();
                    break;
                case COLUMN_IS_ACTIVE:
                    entity.IsActive  = reader.nextBoolean();
                    break;
                case COLUMN_HIERARCHY:
                    entity.Hierarchy  = reader.nextString();
                    break;
                default:
                    // Ignore
                    reader.skipValue();
                    break;
            }
        }
        return entity;
    }
}
