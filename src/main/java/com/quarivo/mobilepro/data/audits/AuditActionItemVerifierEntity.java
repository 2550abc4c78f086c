package com.quarivo.mobilepro.data.audits;

import J3.j_2;
import J3.m_2;
import J3.q_2;
import J3.r_2;

import Q3.a_2;
import Q3.b_2;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;
import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * Verifier row in auditactionitemverifiers. The text AuditActionItemEntityId links it to its
 * action item.
 */
public class AuditActionItemVerifierEntity extends BaseEntity {
    public static final String TABLE_NAME = "auditactionitemverifiers";

    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_AUDIT_ACTION_ITEM_ENTITY_ID = "AuditActionItemEntityId";
    public static final String COLUMN_DESCRIPTION = "Description";

    public static final String JSON_VERIFIERS_KEY = "VerifiedByIds";

    public AuditActionItemVerifierEntity(JSONObject jsonObject) {
        super(jsonObject);
        this.Id = jsonToLong(jsonObject, COLUMN_ID);
        this.AuditActionItemEntityId = jsonToString(jsonObject, COLUMN_AUDIT_ACTION_ITEM_ENTITY_ID);
        this.Description = jsonToString(jsonObject, COLUMN_DESCRIPTION);
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }


    public AuditActionItemVerifierEntity(Cursor cursor) {
        super(cursor);
        this.Id = BaseEntity.dbToLong(cursor, COLUMN_ID);
        this.AuditActionItemEntityId = dbToString(cursor, COLUMN_AUDIT_ACTION_ITEM_ENTITY_ID);
        this.Description = BaseEntity.dbToString(cursor, COLUMN_DESCRIPTION);
    }

    protected static void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_ID, "INTEGER");
        values.put(COLUMN_AUDIT_ACTION_ITEM_ENTITY_ID, "TEXT");
        values.put(COLUMN_DESCRIPTION, "TEXT");
        BaseEntity.getColumnsWithTypeArray(values);
    }

    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        AuditActionItemVerifierEntity.getColumnsWithTypeArray(values);
        return BaseEntity.composeCreateStatement(TABLE_NAME, values);
    }

    public Long Id;
    public String AuditActionItemEntityId;
    public String Description;

    /**
     * Lists the verifiers of one action item, bound by AuditActionItemEntityId and sorted by
     * Description ignoring case.
     */
    public static String getSQLStatementListByActionItemEntityId() {
        return String.format("select * from %s where %s=? order by %s collate nocase asc",
                TABLE_NAME,
                COLUMN_AUDIT_ACTION_ITEM_ENTITY_ID,
                COLUMN_DESCRIPTION
        );
    }

    public AuditActionItemVerifierEntity() {
        super();
    }

    public static class AuditActionItemVerifierEntitySerializer implements r_2<AuditActionItemVerifierEntity> {
        @Override
        public j_2 serialize(AuditActionItemVerifierEntity src, Type typeOfSrc, q_2 context) {
            m_2 result = new m_2();
            result.y(COLUMN_ID, src.Id);
            result.z(COLUMN_DESCRIPTION, src.Description);
            return result;
        }
    }

    /**
     * Only Id and Description are read from the stream, so AuditActionItemEntityId stays null
     * unless it is set afterwards.
     */
    public static AuditActionItemVerifierEntity ParseFromJsonStream(a_2 reader) throws IOException {
        AuditActionItemVerifierEntity result = new AuditActionItemVerifierEntity();

        while (reader.l()) {
            String key = reader.A();
            b_2 token = reader.J();
            // A null value is skipped, so the field stays null.
            if (token == b_2.NULL) {
                reader.m0();
                continue;
            }

            switch (key) {
                case COLUMN_ID:
                    result.Id = reader.u();
                    break;
                case COLUMN_DESCRIPTION:
                    result.Description = reader.G();
                    break;
                default:
                    reader.m0();
                    break;
            }
        }

        return result;
    }


    /**
     * super.getValues runs last, so a base column with the same name takes precedence over the
     * values put here.
     */
    @Override
    public void getValues(ContentValues values) {
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_AUDIT_ACTION_ITEM_ENTITY_ID, AuditActionItemEntityId);
        values.put(COLUMN_DESCRIPTION, Description);
        super.getValues(values);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String toString() {
        return Description;
    }
}
