package com.quarivo.mobilepro.data.lms;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

import org.json.JSONObject;

/**
 * One row of the StatusTypes table. It is built from a JSON object, from a database cursor, or
 * field by field through Companion.ParseFromJsonStream.
 */
public final class StatusTypesEntity extends BaseEntity {

    public static final String JSON_STATUS_TYPES = "StatusTypes";

    private static final String TABLE_NAME="StatusTypes";

    private static final String COLUMN_ID = "Id";

    private static final String COLUMN_IS_ACTIVE = "IsActive";

    private static final String COLUMN_DESCRIPTION = "Description";

    private Long Id;

    private Boolean IsActive;

    private String Description;

    /**
     *  Instantiates an instance using the provided json object
     *
     * @param json
     */
    public StatusTypesEntity(JSONObject json){
        super(json);
        Id = jsonToLong(json, COLUMN_ID);
        IsActive = jsonToBoolean(json, COLUMN_IS_ACTIVE);
        Description = jsonToString(json, COLUMN_DESCRIPTION);
    }

    /**
     *  Instantiates an instance using the provided database cursor
     *
     * @param cursor
     */
    public StatusTypesEntity(Cursor cursor){
        super(cursor);
        Id = dbToLong(cursor, COLUMN_ID);
        IsActive = dbToBoolean(cursor, COLUMN_IS_ACTIVE);
        Description = dbToString(cursor, COLUMN_DESCRIPTION);
    }

    /**
     *  Use for ingesting json streams
     */


    // Default constructor
    public StatusTypesEntity() {}

    /**
     *  Gets the Description
     *
     * @return
     */
    public final String getDescription(){
        return Description;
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
     *  Gets the IsActive
     *
     * @return
     */
    public final Boolean getIsActive(){
        return IsActive;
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
        values.put(COLUMN_IS_ACTIVE, IsActive);
        values.put(COLUMN_DESCRIPTION, Description);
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
     *  Sets the Id
     *
     * @param Id
     */
    public final void setId(Long Id){
        this.Id = Id;
    }

    /**
     *  Sets the IsActive
     *
     * @param IsActive
     */
    public final void setIsActive(Boolean IsActive){
        this.IsActive = IsActive;
    }

    /**
     * Holds the SQL builders and column names for this table, reached as
     * StatusTypesEntity.Companion.
     */
    public static final Companion Companion = new Companion();
    public static final class Companion {
        private Companion() {}

        public final String getClearStatement(){
            // Produces "delete from StatusTypes". There is no where clause, so every row is
            // removed.
            return String.format("delete from %s", Arrays.copyOf(new Object[]{getTABLE_NAME()}, 1));
        }
        public final String listStatementById(Long Id){
            // The Id is concatenated into the text and format gets no arguments. For example, 7
            // gives "select * from StatusTypes where Id=7", and a null Id gives "Id=null".
            return String.format("select * from "+ getTABLE_NAME() +" where "+ getCOLUMN_ID() +"=" + Id , Arrays.copyOf(new Object[0], 0));
        }

        /**
         *  Gets the table name
         *
         * @return
         */
        public final String getTABLE_NAME(){
            return StatusTypesEntity.TABLE_NAME;
        }

        public final String getCOLUMN_ID(){
            return StatusTypesEntity.COLUMN_ID;
        }

        public final String getCOLUMN_IS_ACTIVE(){
            return StatusTypesEntity.COLUMN_IS_ACTIVE;
        }

        public final String getCOLUMN_DESCRIPTION(){
            return StatusTypesEntity.COLUMN_DESCRIPTION;
        }

        /**
         *  Adds the columns to the provided content values along with their database types &
         *     calls the base getColumnsWithTypeArray as well
         *
         * @param values
         */
        protected final void getColumnsWithTypeArray(ContentValues values){
            // IsActive is declared INTEGER because SQLite has no boolean column type.
            values.put(getCOLUMN_ID(), "INTEGER");
            values.put(getCOLUMN_IS_ACTIVE(), "INTEGER");
            values.put(getCOLUMN_DESCRIPTION(), "TEXT");
            BaseEntity.getColumnsWithTypeArray(values);
        }
        /**
         *  Gets the create statement
         *
         * @return
         */
        public final String getCreateStatement(){

            ContentValues values = new ContentValues();
            // A fresh ContentValues is filled on each call, so results of earlier calls never leak
            // in.
            getColumnsWithTypeArray(values);
            return composeCreateStatement(getTABLE_NAME(), values);
        }
        /**
         *  Parses from json stream
         *
         * @param reader
         * @return
         */
        public final StatusTypesEntity ParseFromJsonStream(JsonReader reader) throws IOException{
            // Fields that are absent from the stream stay null, because the no-arg constructor
            // sets nothing here.
            StatusTypesEntity entity = new StatusTypesEntity();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // The null test comes before the name match. A null value for any known field
                // therefore never reaches the typed read calls, and that field stays null.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else if (Objects.equals(name, getCOLUMN_ID())) {
                    entity.setId(Long.valueOf(reader.nextLong()));
                } else if (Objects.equals(name, getCOLUMN_IS_ACTIVE())) {
                    entity.setIsActive(Boolean.valueOf(reader.nextBoolean()));
                } else if (Objects.equals(name, getCOLUMN_DESCRIPTION())) {
                    entity.setDescription(reader.nextString());
                } else {
                    // Unrecognised names go to the same call as null values, so extra JSON fields
                    // do not stop the loop.
                    reader.skipValue();
                }
            }
            return entity;
        }

    }
}
