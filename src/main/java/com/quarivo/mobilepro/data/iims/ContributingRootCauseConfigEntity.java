/*
 * Stores which root cause is linked to which contributing factor on a form, along with a checked
 * flag. Each record moves between SQLite rows, org.json objects and a Gson stream. The
 * constructors and the parser fill the same four fields, getValues writes them back, and
 * getColumnsWithTypeArray declares the matching columns for the create statement. Static builders
 * return query text: a count with inlined, escaped values, a select by FormUID with a ? to bind,
 * and an unconditional delete.
 */
package com.quarivo.mobilepro.data.iims;

import com.google.gson.stream.JsonReader;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

public class ContributingRootCauseConfigEntity extends BaseEntity {

    public static final String TABLE_NAME = "ContributingRootCauseConfig";
    public static final String JSON_CONTRIBUTING_ROOT_CAUSE_KEY = TABLE_NAME;
    public static final String COLUMN_FORM_UID = "FormUID";
    public static final String COLUMN_CONTRIBUTING_UID = "ContributingUID";
    public static final String COLUMN_ROOTCAUSE_UID = "RootCauseUID";
    public static final String COLUMN_CHECKED_YN = "CheckedYN";

    /**
     * Corresponds to FormUID column in the specified database table
     */
    public String FormUID;
    /**
     * Corresponds to ContributingUID column in the specified database table
     */
    public String ContributingUID;
    /**
     * Corresponds to RootCauseUID column in the specified database table
     */
    public String RootCauseUID;
    /**
     * Corresponds to CheckedYN column in the specified database table
     */
    public Boolean CheckedYN;

    public ContributingRootCauseConfigEntity() {
        super();
    }

    public ContributingRootCauseConfigEntity(JSONObject jsonObject) {
        super(jsonObject);
        FormUID = jsonToString(jsonObject, COLUMN_FORM_UID);
        ContributingUID = jsonToString(jsonObject, COLUMN_CONTRIBUTING_UID);
        RootCauseUID = jsonToString(jsonObject, COLUMN_ROOTCAUSE_UID);
        CheckedYN = jsonToBoolean(jsonObject, COLUMN_CHECKED_YN);
    }

    public ContributingRootCauseConfigEntity(Cursor cursor) {
        super(cursor);
        FormUID = dbToString(cursor, COLUMN_FORM_UID);
        ContributingUID = dbToString(cursor, COLUMN_CONTRIBUTING_UID);
        RootCauseUID = dbToString(cursor, COLUMN_ROOTCAUSE_UID);
        CheckedYN = dbToBoolean(cursor, COLUMN_CHECKED_YN);
    }

    /**
     * Writes its own four columns before calling the base, so any key the base also puts would
     * replace these. CheckedYN is a Boolean, which SQLite stores as 1 or 0.
     */
    @Override
    public void getValues(ContentValues values) {
        values.put(COLUMN_FORM_UID, FormUID);
        values.put(COLUMN_CONTRIBUTING_UID, ContributingUID);
        values.put(COLUMN_ROOTCAUSE_UID, RootCauseUID);
        values.put(COLUMN_CHECKED_YN, CheckedYN);

        super.getValues(values);
    }

    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        getColumnsWithTypeArray(values);
        return composeCreateStatement(TABLE_NAME, values);
    }

    /**
     * Counts the rows matching both ids and returns the count under the alias Num. For formId F1
     * and contributingId C2 this gives select count(*) as Num from ContributingRootCauseConfig
     * where FormUID='F1' and ContributingUID='C2'.
     */
    public static String getDetails(String formId, String contributingId) {
        StringBuilder sql = new StringBuilder();

        sql.append(String.format(" where %s=%s", COLUMN_FORM_UID, toSqlLiteral(formId)));
        sql.append(String.format(" and %s=%s", COLUMN_CONTRIBUTING_UID, toSqlLiteral(contributingId)));

        return String.format("select count(*) as %s from %s %s",
                "Num", TABLE_NAME, sql.toString());
    }

    /**
     * DatabaseUtils.sqlEscapeString wraps the value in single quotes and doubles inner quotes, so
     * a'b becomes 'a''b'. Null becomes the bare word null, and in SQL a comparison with = null is
     * never true, so a null id matches no rows.
     */
    private static String toSqlLiteral(String value) {
        return value == null ? "null" : DatabaseUtils.sqlEscapeString(value);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Filters on FormUID with one ? for the caller to bind. The last placeholder is filled with an
     * empty string, leaving only a trailing space.
     */
    public static String selectStatementByReportEntityId() {
        return String.format("select * from (%s) where %s=? %s",
                TABLE_NAME,
                COLUMN_FORM_UID,
                "");
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * FormUID is declared TEXT and the other three columns INTEGER, after which the base adds its
     * own columns to the same map.
     */
    protected static void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_FORM_UID, "TEXT");
        values.put(COLUMN_CONTRIBUTING_UID, "INTEGER");
        values.put(COLUMN_ROOTCAUSE_UID, "INTEGER");
        values.put(COLUMN_CHECKED_YN, "INTEGER");
        BaseEntity.getColumnsWithTypeArray(values);
    }

    /**
     * Parses the remaining names and values of the current Json object into a new instance.
     * Null values and unknown names are skipped.
     *
     * @param reader Json reader to be used for parsing.
     * @return Instance of the class populated with data from the reader.
     */
    public static ContributingRootCauseConfigEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        // Reads name-value pairs until the object ends without consuming its end token, so the
        // caller opens and closes the object.
        ContributingRootCauseConfigEntity instance = new ContributingRootCauseConfigEntity();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Skipping a JSON null here keeps the field null; without this, nextString or
            // nextBoolean would throw on the null.
            switch (reader.peek()) {
                case NULL:
                    reader.skipValue();
                    continue;
                default:
                    break;
            }
            switch (name) {
                case COLUMN_FORM_UID:
                    instance.FormUID = reader.nextString();
                    break;
                case COLUMN_CONTRIBUTING_UID:
                    instance.ContributingUID = reader.nextString();
                    break;
                case COLUMN_ROOTCAUSE_UID:
                    instance.RootCauseUID = reader.nextString();
                    break;
                case COLUMN_CHECKED_YN:
                    // nextBoolean accepts only JSON true or false; a 0 or 1 makes Gson throw
                    // IllegalStateException.
                    instance.CheckedYN = reader.nextBoolean();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        return instance;
    }
}
