/*
 * Records that a department is linked to an audit and converts it between server JSON, the
 * auditdepartment table and ContentValues, on top of BaseSyncEntity's sync fields. The streaming
 * parser handles the department keys itself and hands every other name to BaseSyncEntity's parser.
 * Rows are grouped by the text AuditProgramEntityId when listed. For upload, the serializer sends
 * the department with audit, date and current-user fields.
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
import com.quarivo.mobilepro.data.base.BaseSyncEntity;
import com.quarivo.mobilepro.data.common.UserEntity;

import app.core.SecurityProvider;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DateFormat;

import org.json.JSONObject;

@SuppressWarnings({"ConstantConditions", "dynamic", "unused"})
public class AuditDepartmentEntity extends BaseSyncEntity {

    public AuditDepartmentEntity()
    {
    }

    public AuditDepartmentEntity(JSONObject source)
    {
        super(source);
        // The JSON constructor reads literal keys that equal the COLUMN_ constants declared below,
        // so the two must change together.
        AuditProgramEntityId = jsonToString(source, "AuditProgramEntityId");
        AuditId = jsonToLong(source, "AuditId");
        DeptName = jsonToString(source, "DeptName");
        DeptId = jsonToLong(source, "DeptId");
        DeptHierarchy = jsonToString(source, COLUMN_HIERARCHY);
    }

    // from Cursor
    public AuditDepartmentEntity(Cursor data)
    {
        super(data);
        AuditProgramEntityId = dbToString(data, COLUMN_AUDIT_PROGRAM_ENTITY_ID);
        AuditId = dbToLong(data, COLUMN_AUDIT_ID);
        DeptName = dbToString(data, COLUMN_DEPT_NAME);
        DeptId = dbToLong(data, COLUMN_DEPT_ID);
        DeptHierarchy = dbToString(data, COLUMN_HIERARCHY);
    }

    public String AuditProgramEntityId;
    public static final String COLUMN_AUDIT_PROGRAM_ENTITY_ID = "AuditProgramEntityId";
    public Long AuditId;
    public static final String COLUMN_AUDIT_ID = "AuditId";
    public String DeptName;
    public static final String COLUMN_DEPT_NAME = "DeptName";
    public Long DeptId;
    public static final String COLUMN_DEPT_ID = "DeptId";
    public String DeptHierarchy;
    public static final String COLUMN_HIERARCHY = "DeptHierarchy";

    public static final String JSON_AUDIT_DEPARTMENT_KEY = "AuditDepartmentList";

    public static final String TABLE_NAME = "auditdepartment";

    public static AuditDepartmentEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        AuditDepartmentEntity result = new AuditDepartmentEntity();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // A null value is skipped here before the switch, so neither this class nor the base
            // parser ever sees a null token.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (name) {
                case COLUMN_AUDIT_ID:
                    result.AuditId = reader.nextLong();
                    break;
                case COLUMN_DEPT_NAME:
                    result.DeptName = reader.nextString();
                    break;
                case COLUMN_DEPT_ID:
                    result.DeptId = reader.nextLong();
                    break;
                case COLUMN_HIERARCHY:
                    result.DeptHierarchy = reader.nextString();
                    break;
                default:
                    // Every name not handled above, AuditProgramEntityId included, goes to
                    // BaseSyncEntity.ParseFromJsonStream. That parser must consume exactly one
                    // value so the loop stays aligned on the next name.
                    BaseSyncEntity.ParseFromJsonStream(name, result, reader);
                    break;
            }
        }
        return result;
    }

    public static String getCreateStatement() {
        ContentValues columnsMap = new ContentValues();
        AuditDepartmentEntity.getColumnsWithTypeArray(columnsMap);
        return BaseEntity.composeCreateStatement(TABLE_NAME, columnsMap);
    }

    protected static void getColumnsWithTypeArray(ContentValues columnsMap)
    {
        // These columns are put before the base sync columns, and ContentValues.put replaces a key
        // that is repeated.
        columnsMap.put(COLUMN_AUDIT_PROGRAM_ENTITY_ID, "TEXT");
        columnsMap.put(COLUMN_DEPT_ID, "INTEGER");
        columnsMap.put(COLUMN_DEPT_NAME, "TEXT");
        columnsMap.put(COLUMN_AUDIT_ID, "INTEGER");
        columnsMap.put(COLUMN_HIERARCHY, "TEXT");
        BaseSyncEntity.getColumnsWithTypeArray(columnsMap);
    }

    public static String getClearStatement (){
        return String.format("delete from %s", TABLE_NAME);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void getValues(ContentValues values) {
        // Base values are put first, so the department fields below override any shared key.
        super.getValues(values);
        values.put(COLUMN_AUDIT_PROGRAM_ENTITY_ID, AuditProgramEntityId);
        values.put(COLUMN_AUDIT_ID, AuditId);
        values.put(COLUMN_DEPT_ID, DeptId);
        values.put(COLUMN_DEPT_NAME, DeptName);
        values.put(COLUMN_HIERARCHY, DeptHierarchy);
    }

    public static String getSQLStatementListByAuditEntityId(){
        // Binds the audit program entity id to the single placeholder and sorts by DeptName,
        // case-insensitively.
        return String.format("select * from %s where %s=? order by %s",TABLE_NAME,COLUMN_AUDIT_PROGRAM_ENTITY_ID, COLUMN_DEPT_NAME+" collate nocase asc");
    }

    public static String getStatementListById(){
        // Matches on DeptId, the department's id, so rows for the same department under different
        // audits all match.
        return String.format("select * from %s where %s=?",TABLE_NAME,COLUMN_DEPT_ID);
    }

    public static class AuditDepartmentSerializer implements JsonSerializer<AuditDepartmentEntity> {
        @Override
        public JsonElement serialize(AuditDepartmentEntity arg0, Type arg1, JsonSerializationContext arg2) {
            JsonObject result = new JsonObject();
            // One date-with-time format is used for both CreatedDate and UpdatedDate.
            DateFormat df = BaseEntity.getDateFormatWithTime();
            if (arg0.AuditId != null) result.addProperty(COLUMN_AUDIT_ID, arg0.AuditId);
            UserEntity userEntity = SecurityProvider.getInstance().getCurrentUser();
            // UpdatedBy is the signed-in user's Id, or 0 when no user is current, rather than a
            // value stored on the entity.
            result.addProperty("UpdatedBy",userEntity != null ? userEntity.Id.longValue() : 0L);
            // CreatedDate is left out when CreatedAt is null. UpdatedDate below is always sent, as
            // an empty string when UpdatedAt is null.
            if (arg0.CreatedAt != null) result.addProperty("CreatedDate", df.format(arg0.CreatedAt));
            if (arg0.DeptName != null) result.addProperty(COLUMN_DEPT_NAME, (arg0.DeptName));
            if (arg0.DeptId != null) result.addProperty(COLUMN_DEPT_ID, (arg0.DeptId));
            if (arg0.DeptHierarchy != null) result.addProperty(COLUMN_HIERARCHY, (arg0.DeptHierarchy));
            result.addProperty("UpdatedDate", arg0.UpdatedAt != null ? df.format(arg0.UpdatedAt) : "");
            // UpdatedByName is always written. A null name becomes JSON null through addProperty.
            result.addProperty("UpdatedByName",arg0.UpdatedByName);
            return result;
        }
    }
}
