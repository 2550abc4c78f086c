package com.quarivo.mobilepro.data.riskassessment;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import org.json.JSONObject;

/**
 * One row of the riskAssessmentDepartments table. Only Id, Description and Hierarchy are read,
 * stored and parsed.
 */
public final class DepartmentsEntity extends BaseEntity {

    public static final String JSON_DEPARTMENTS = "Departments";

    /**
     * A four-placeholder template, filled in the order column, table, column, list.
     * sqlStatementToGetDepartmentName repeats the same literal.
     */
    public static final String SQL_STATEMENT_TO_GET_DEPARTMENT_NAME = "SELECT %s from %s where %s IN %s";

    /**
     * The table name differs from the JSON key "Departments".
     */
    public static final String TABLE_NAME = "riskAssessmentDepartments";

    private static final String COLUMN_ID = "Id";

    private static final String COLUMN_IS_ACTIVE = "IsActive";

    private static final String COLUMN_DESCRIPTION = "Description";

    private static final String COLUMN_HIERARCHY = "Hierarchy";

    private Long Id;

    private String Description;

    private String Hierarchy;

    /**
     *  Instantiates an instance using the provided json object
     *
     * @param json
     */
    public DepartmentsEntity(JSONObject json){
        super(json);
        Id = jsonToLong(json, COLUMN_ID);
        Description = jsonToString(json, COLUMN_DESCRIPTION);
        Hierarchy = jsonToString(json, COLUMN_HIERARCHY);
    }

    /**
     *  Instantiates an instance using the provided database cursor
     *
     * @param cursor
     */
    public DepartmentsEntity(Cursor cursor){
        super(cursor);
        Id = dbToLong(cursor, COLUMN_ID);
        Description = dbToString(cursor, COLUMN_DESCRIPTION);
        Hierarchy = dbToString(cursor, COLUMN_HIERARCHY);
    }

    /**
     *  Use for ingesting json streams
     */

    // Default constructor
    public DepartmentsEntity() {}

    /**
     *  Gets the Description
     *
     * @return
     */
    public final String getDescription(){
        return Description;
    }

    /**
     *  Gets the Hierarchy
     *
     * @return
     */
    public final String getHierarchy(){
        return Hierarchy;
    }

    /**
     *  Gets the Id
     *
     * @return
     */
    public final Long getId(){
        return Id;
    }

    /**
     *  Gets the table name
     *
     * @return
     */
    @Override
    public String getTableName(){
        return TABLE_NAME;
    }

    /**
     *  Adds all the columns and values to the provided content values
     *
     * @param values
     */
    @Override
    public void getValues(ContentValues values){
        // Base columns are added first. A put below with the same key would replace the base
        // value.
        super.getValues(values);
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_DESCRIPTION, Description);
        values.put(COLUMN_HIERARCHY, Hierarchy);
    }

    /**
     *  Sets the Description
     *
     * @param Description
     */
    public final void setDescription(String Description){
        this.Description = Description;
    }

    /**
     *  Sets the Hierarchy
     *
     * @param Hierarchy
     */
    public final void setHierarchy(String Hierarchy){
        this.Hierarchy = Hierarchy;
    }

    /**
     *  Sets the Id
     *
     * @param Id
     */
    public final void setId(Long Id){
        this.Id = Id;
    }

    // The class is named apart from its Companion field so that Kotlin resolves Companion to the field.
    public static final Statics Companion = new Statics();
    public static final class Statics {
        private Statics() {}

        public final String getClearStatement(){
            // Produces "delete from riskAssessmentDepartments". There is no where clause, so every
            // row is removed.
            return String.format("delete from %s", Arrays.copyOf(new Object[]{TABLE_NAME}, 1));
        }

        public final String getCOLUMN_ID(){
            return DepartmentsEntity.COLUMN_ID;
        }

        public final String getCOLUMN_IS_ACTIVE(){
            return DepartmentsEntity.COLUMN_IS_ACTIVE;
        }

        public final String getCOLUMN_DESCRIPTION(){
            return DepartmentsEntity.COLUMN_DESCRIPTION;
        }

        public final String getCOLUMN_HIERARCHY(){
            return DepartmentsEntity.COLUMN_HIERARCHY;
        }

        /**
         *  Adds the columns to the provided content values along with their database types &
         *     calls the base getColumnsWithTypeArray as well
         *
         * @param values
         */
        protected final void getColumnsWithTypeArray(ContentValues values){
            // No IsActive column is declared here, so the created table has none.
            values.put(getCOLUMN_ID(), "INTEGER");
            values.put(getCOLUMN_DESCRIPTION(), "TEXT");
            values.put(getCOLUMN_HIERARCHY(), "TEXT");
            BaseEntity.getColumnsWithTypeArray(values);
        }
        /**
         *  Gets the create statement
         *
         * @return
         */
        public final String getCreateStatement(){

            ContentValues values = new ContentValues();
            getColumnsWithTypeArray(values);
            // Uses TABLE_NAME directly, because this Companion has no getTABLE_NAME.
            return composeCreateStatement(TABLE_NAME, values);
        }

        public final String sqlStatementToGetDepartmentName(ArrayList<Long> ids){
            // With ids [3, 8] this gives "SELECT Description from riskAssessmentDepartments where
            // Id IN  (3,8)". There are two spaces before the list, since it starts with " (".
            return String.format("SELECT %s from %s where %s IN %s",
                    Arrays.copyOf(new Object[]{getCOLUMN_DESCRIPTION(), TABLE_NAME, getCOLUMN_ID(), getInArrayString(ids)}, 4));
        }

        /**
         * Builds a parenthesised, comma-separated list. [3, 8] gives " (3,8)" and an empty list
         * gives " ()". A null list throws at size().
         */
        private String getInArrayString(ArrayList<Long> ids){
            StringBuilder result = new StringBuilder();
            result.append(" (");
            int size = ids.size();
            for(int idx=0;idx<size;idx++) {
                // Unboxing to long throws NullPointerException if an element is null.
                long i = ids.get(idx);
                result.append(i);
                // A comma follows every element except the last.
                if(idx<ids.size()-1){
                    result.append(",");
                }
            }
            result.append(")");
            return result.toString();
        }

        /**
         *  Parses from json stream
         *
         * @param reader
         * @return
         */
        public final DepartmentsEntity ParseFromJsonStream(JsonReader reader) throws IOException{
            // Fields that are absent from the stream stay null, because the no-arg constructor
            // sets nothing here.
            DepartmentsEntity entity = new DepartmentsEntity();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // The null test comes before the name match. A null value for any known field
                // therefore never reaches the typed read calls, and that field stays null.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else if (Objects.equals(name, getCOLUMN_ID())) {
                    entity.setId(Long.valueOf(reader.nextLong()));
                } else if (Objects.equals(name, getCOLUMN_DESCRIPTION())) {
                    entity.setDescription(reader.nextString());
                } else if (Objects.equals(name, getCOLUMN_HIERARCHY())) {
                    entity.setHierarchy(reader.nextString());
                } else {
                    // Unrecognised names, including IsActive, go to the same call as null values,
                    // so they do not stop the loop.
                    reader.skipValue();
                }
            }
            return entity;
        }

    }
}
