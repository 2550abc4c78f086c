/*
 * Maps rows of the CommonDefaultUser table, each linking a user ID to a numeric type, a task type
 * text and a form UID, between JSON, a database cursor and ContentValues. Entities are built from
 * a JSONObject, a Cursor or a streamed JsonReader, and written back through getValues. The shared
 * Companion builds the table's create, clear and select statements and runs two of the selects
 * through DatabaseManager, turning each matching row into an entity and returning its user ID as
 * text. Null parameters are rejected up front by Intrinsics checks, which throw before any other
 * work.
 */
package com.quarivo.mobilepro.data.common;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import app.core.DatabaseManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public final class DefaultEntity extends BaseEntity {

    public static final String TABLE_NAME = "CommonDefaultUser";
    public static final String COLUMN_USER_ID = "UserID";
    public static final String COLUMN_TYPE = "Type";
    public static final String COLUMN_TASK_TYPE = "TaskType";
    public static final String COLUMN_FORM_UID = "FormUID";

    /**
     * Single shared instance holding the table-level helpers; callers reach them as
     * DefaultEntity.Companion.
     */
    public static final Companion Companion = new Companion(null);
    private Long UserID;
    /**
     * Primitive long, so a new entity holds 0 until a cursor or setType fills it.
     */
    private long Type;
    private String TaskType;
    private String FormUid;

    public DefaultEntity() {
    }

    /**
     * Only UserID, TaskType and FormUID are read from the JSON, after the base constructor has
     * read its own fields; Type keeps 0.
     */
    public DefaultEntity(JSONObject json) {
        super(json);
        Intrinsics.checkNotNullParameter(json, "json");
        UserID = this.jsonToLong(json, "UserID");
        TaskType = this.jsonToString(json, "TaskType");
        FormUid  = this.jsonToString(json, "FormUID");
    }

    public DefaultEntity(Cursor cursor) {
        super(cursor);
        Intrinsics.checkNotNullParameter(cursor, "cursor");
        UserID = this.dbToLong(cursor, "UserID");
        // Type is read as a nullable Long and must not be null: checkNotNull throws on a null
        // column before the value is unboxed into the primitive field.
        Long temp = this.dbToLong(cursor, "Type");
        Intrinsics.checkNotNull(temp);
        Type = temp;
        TaskType = this.dbToString(cursor, "TaskType");
        FormUid = this.dbToString(cursor, "FormUID");
    }

    public final String getFormUid() {
        return FormUid;
    }

    @Override
    public String getTableName() {
        return "CommonDefaultUser";
    }

    public final String getTaskType() {
        return TaskType;
    }

    public final long getType() {
        return Type;
    }

    public final Long getUserID() {
        return UserID;
    }

    @Override
    public void getValues(ContentValues pairs) {
        Intrinsics.checkNotNullParameter(pairs, "pairs");
        // Base columns are put first and this entity's four after, so for a shared key the value
        // put here wins.
        super.getValues(pairs);
        pairs.put("UserID", UserID);
        pairs.put("Type", Type);
        pairs.put("TaskType", TaskType);
        pairs.put("FormUID", FormUid);
    }

    public final void setFormUid(String formUid) {
        FormUid = formUid;
    }

    public final void setTaskType(String taskType) {
        TaskType = taskType;
    }

    public final void setType(long type) {
        Type = type;
    }

    public final void setUserID(Long userID) {
        UserID = userID;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The marker argument is ignored; this overload lets the static Companion field be created
         * with null.
         */
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        public final DefaultEntity ParseFromJsonStream(JsonReader reader) throws IOException {
            Intrinsics.checkNotNullParameter(reader, "reader");
            DefaultEntity e = new DefaultEntity();

            // Expects the reader to be inside an object already: the loop never calls beginObject
            // or endObject and stops when hasNext is false, leaving the caller to close the
            // object.
            while (reader.hasNext()) {
                String name = reader.nextName();
                // A JSON null is consumed and leaves the matching field unset.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    if (name != null) {
                        // Dispatches on the name's hash, then each case confirms with equals, so a
                        // name that only shares a hash falls through to skipValue; a matched name
                        // continues the loop directly and skips the skipValue below.
                        switch (name.hashCode()) {
                            case -1752163770:
                                if (name.equals("UserID")) {
                                    e.setUserID(reader.nextLong());
                                    continue;
                                }
                                break;
                            case -345484673:
                                if (name.equals("TaskType")) {
                                    e.setTaskType(reader.nextString());
                                    continue;
                                }
                                break;
                            case 987196620:
                                if (name.equals("FormUID")) {
                                    e.setFormUid(reader.nextString());
                                    continue;
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    // Unknown names, hash matches that fail equals and a null name all end here,
                    // so their value is consumed and the reader stays aligned with the next name.
                    reader.skipValue();
                }
            }

            return e;
        }

        /**
         * Runs the TaskType query from getAllCalendars and collects each row's UserID as text; a
         * row with a null UserID adds the string null. The cursor is closed in finally even when
         * building a row throws, for instance on a null Type.
         */
        public final ArrayList<String> getAllCalendarIds(String TaskType) {
            Intrinsics.checkNotNullParameter(TaskType, "TaskType");
            ArrayList<String> calendarsNames = new ArrayList<>();
            String calendars = this.getAllCalendars(TaskType);
            Cursor results = DatabaseManager.getInstance().rawQuery(calendars);

            try {
                while(results.moveToNext()) {
                    Intrinsics.checkNotNull(results);
                    DefaultEntity element = new DefaultEntity(results);
                    String userIdString = String.valueOf(element.getUserID());
                    calendarsNames.add(userIdString);
                }
            } finally {
                results.close();
            }

            return calendarsNames;
        }

        public final String getAllCalendars(String TaskTypeModule) {
            Intrinsics.checkNotNullParameter(TaskTypeModule, "TaskTypeModule");
            StringBuilder builder = new StringBuilder();
            builder.append("SELECT * FROM CommonDefaultUser WHERE TaskType='");
            // Single quotes are doubled so the value stays inside the SQL string literal
            builder.append(TaskTypeModule.replace("'", "''"));
            builder.append('\'');
            return builder.toString();
        }

        /**
         * Same walk as getAllCalendarIds, but rows must match both the task type and the form UID.
         */
        public final ArrayList<String> getAllDAPModuleUsers(String TaskType, String formUid) {
            Intrinsics.checkNotNullParameter(TaskType, "TaskType");
            Intrinsics.checkNotNullParameter(formUid, "formUid");
            ArrayList<String> users = new ArrayList<>();

            String dapUsers = this.getDAPModuleDefaultUsers(TaskType, formUid);
            Cursor results = DatabaseManager.getInstance().rawQuery(dapUsers);

            try {
                while(results.moveToNext()) {
                    Intrinsics.checkNotNull(results);
                    DefaultEntity element = new DefaultEntity(results);
                    users.add(String.valueOf(element.getUserID()));
                }
            } finally {
                results.close();
            }

            return users;
        }

        public final String getClearStatement() {
            Object[] args = new Object[]{"CommonDefaultUser"};
            // Always yields delete from CommonDefaultUser.
            String statement = String.format("delete from %s", Arrays.copyOf(args, args.length));
            Intrinsics.checkNotNullExpressionValue(statement, "format(...)");
            return statement;
        }

        protected final void getColumnsWithTypeArray(ContentValues pairs) {
            Intrinsics.checkNotNullParameter(pairs, "pairs");
            pairs.put("UserID", "INTEGER");
            pairs.put("Type", "INTEGER");
            pairs.put("TaskType", "TEXT");
            pairs.put("FormUID", "TEXT");
            // Base columns are added after this table's four, so the create statement covers both
            // sets.
            BaseEntity.getColumnsWithTypeArray(pairs);
        }

        public final String getCreateStatement() {
            ContentValues values = new ContentValues();
            getColumnsWithTypeArray(values);
            // Builds the create statement from the column-to-type map filled above.
            return composeCreateStatement("CommonDefaultUser", values);
        }

        public final String getDAPModuleDefaultUsers(String TaskTypeModule, String formUID) {
            Intrinsics.checkNotNullParameter(TaskTypeModule, "TaskTypeModule");
            Intrinsics.checkNotNullParameter(formUID, "formUID");
            StringBuilder builder = new StringBuilder();
            // Example: task type A'B and form F1 give SELECT * FROM CommonDefaultUser WHERE
            // TaskType='A''B' and FormUID='F1'.
            builder.append("SELECT * FROM CommonDefaultUser WHERE TaskType='");
            // Single quotes are doubled so the values stay inside the SQL string literals
            builder.append(TaskTypeModule.replace("'", "''"));
            builder.append('\'');
            builder.append(" and FormUID='");
            builder.append(formUID.replace("'", "''"));
            builder.append('\'');
            return builder.toString();
        }

        /**
         * The primitive id is appended as digits, so 42 gives SELECT DISTINCT TaskType FROM
         * CommonDefaultUser WHERE UserID=42, and DISTINCT returns each task type once.
         */
        public final String getSQLStatementOfDescriptionFromId(long id) {
            StringBuilder builder = new StringBuilder();
            builder.append("SELECT DISTINCT TaskType FROM CommonDefaultUser WHERE UserID=");
            builder.append(id);
            return builder.toString();
        }
    }
}
