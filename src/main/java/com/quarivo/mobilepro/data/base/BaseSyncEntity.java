/*
 * Adds created/updated audit fields (user id, user name, local and UTC timestamps) to BaseEntity.
 * They are filled from a JSONObject, a database Cursor or a streaming JsonReader, written back
 * through ContentValues, and carried across Parcels. Each step calls the BaseEntity part first or
 * falls back to it, so subclasses get the whole column set by chaining. The class also holds SQL
 * templates and JSON section names used by sync code.
 */
package com.quarivo.mobilepro.data.base;

import com.google.gson.stream.JsonReader;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.Date;

import org.json.JSONObject;

/**
 * Base Entity which is ready to be pushed or pulled to/from certain web server.
 */
public class BaseSyncEntity extends BaseEntity implements Parcelable
{
	/**
	 * The trailing %s is appended as is after the quoted id match, so it must be empty or start
	 * with a clause such as "and ...".
	 */
	public static final String DELETE_SQL_STATEMENT_BY_ID_WITH_FILTER = "delete from %s where %s='%s' %s";

	/**
	 * Takes 25 arguments: the table, then eleven column/value pairs, then the key column and value
	 * for the where clause.
	 */
	public static final String UPDATE_SQL_STATEMENT_FORM_UID = "update %s set %s='%s',%s='%s',%s='%s',%s='%s',%s='%s',%s='%s',%s='%s',%s='%s',%s='%s',%s='%s',%s='%s' where %s='%s'";
	/**
	 * The %d placeholder needs an integral argument such as a Long; a String here makes
	 * String.format throw.
	 */
	public static final String UPDATE_SQL_STATEMENT_ID_FROM_OUTBOX = "update %s set %s=%d where %s='%s'";
	public static final String UPDATE_SQL_STATEMENT_ID_FOR_REPORTSTATUS_FROM_OUTBOX = "update %s set %s='%s' where %s='%s'";
	public static final String UPDATE_SQL_STATEMENT_ID_AND_STRING_USER_FRIENDLY_ID_FROM_OUTBOX = "update %s set %s=%d, %s='%s' where %s='%s'";
	public static final String DELETE_SQL_STATEMENT_BY_ID = "delete from %s where %s='%s'";
	/**
	 * Unlike DELETE_SQL_STATEMENT_BY_ID, the value is not quoted, so it is meant for numeric
	 * columns.
	 */
	public static final String DELETE_SQL_STATEMENT_BY_NUMBER_ID = "delete from %s where %s=%s";
	public static final String CLEAR_SQL_STATEMENT_BY_TWO_FILTERS = "delete from %s where %s='%s' and %s='%s'";
	public static final String JSON_RESPONSE_DELETED_SECTION = "Deleted";
	public static final String JSON_RESPONSE_DATA_SECTION = "Data";
	public static final String JSON_RESPONSE_PROTOCOL_LIST = "ProtocolList";
	public static final String JSON_RESPONSE_DELETED_ACTIONITEM = "DeletedActionItems";
	public static final String JSON_RESPONSE_DELETED_OR_PERMISSION_NOT_ADDED = "isDeletedOrNoPermission";

	public static final String COLUMN_CREATED_AT = "CreatedDate";
	public static final String COLUMN_UPDATED_AT = "UpdatedDate";
	public static final String COLUMN_CREATED_UTC_DATE = "CreatedUTCDate";
	public static final String COLUMN_UPDATED_UTC_DATE = "UpdatedUTCDate";
	public static final String COLUMN_CREATED_BY = "CreatedBy";
	public static final String COLUMN_CREATED_BY_NAME = "CreatedByName";
	public static final String COLUMN_UPDATED_BY = "UpdatedBy";
	public static final String COLUMN_UPDATED_BY_NAME = "UpdatedByName";

	/**
	 * All audit fields default to null, which marks "absent" in getValues and in the parcel
	 * presence bytes.
	 */
	public Date CreatedAt = null;
	public Long CreatedBy = null;
	public String CreatedByName = null;
	public Date UpdatedAt = null;
	public Long UpdatedBy = null;
	public String UpdatedByName = null;
	public Date UpdatedUTCDate = null;
	public Date CreatedUTCDate = null;

	public BaseSyncEntity(JSONObject jsonobj)
	{
		super(jsonobj);
		// The local dates go through jsonToDate, while the two UTC columns below use
		// jsonToDateWithUTCFormat.
		CreatedAt = jsonToDate(jsonobj, COLUMN_CREATED_AT);
		CreatedBy = jsonToLong(jsonobj, COLUMN_CREATED_BY);
		CreatedByName = jsonToString(jsonobj, COLUMN_CREATED_BY_NAME);
		UpdatedAt = jsonToDate(jsonobj, COLUMN_UPDATED_AT);
		UpdatedBy = jsonToLong(jsonobj, COLUMN_UPDATED_BY);
		UpdatedByName = jsonToString(jsonobj, COLUMN_UPDATED_BY_NAME);
		CreatedUTCDate = jsonToDateWithUTCFormat(jsonobj, COLUMN_CREATED_UTC_DATE);
		UpdatedUTCDate = jsonToDateWithUTCFormat(jsonobj, COLUMN_UPDATED_UTC_DATE);

	}

	public BaseSyncEntity()
	{
	}

	/**
	 * Reads the same columns that getValues writes; here all four dates use dbToDate, including
	 * the UTC ones.
	 */
	public BaseSyncEntity(Cursor reportDataCursor)
	{
		super(reportDataCursor);
		CreatedAt = dbToDate(reportDataCursor, COLUMN_CREATED_AT);
		CreatedBy = dbToLong(reportDataCursor, COLUMN_CREATED_BY);
		CreatedByName = dbToString(reportDataCursor, COLUMN_CREATED_BY_NAME);
		UpdatedAt = dbToDate(reportDataCursor, COLUMN_UPDATED_AT);
		UpdatedBy = dbToLong(reportDataCursor, COLUMN_UPDATED_BY);
		UpdatedByName = dbToString(reportDataCursor, COLUMN_UPDATED_BY_NAME);
		CreatedUTCDate = dbToDate(reportDataCursor, COLUMN_CREATED_UTC_DATE);
		UpdatedUTCDate = dbToDate(reportDataCursor, COLUMN_UPDATED_UTC_DATE);
	}

	/**
	 * Parses one field of the BaseSyncEntity; unknown fields are passed on to BaseEntity.
	 */
	public static void ParseFromJsonStream(String fieldname, BaseSyncEntity entity, JsonReader reader) throws IOException
	{
		switch (fieldname)
		{
			case COLUMN_CREATED_AT:
				entity.CreatedAt = BaseEntity.ISO8601StringToUTCDate(reader.nextString());
				break;
			case COLUMN_CREATED_BY:
				entity.CreatedBy = reader.nextLong();
				break;
			case COLUMN_CREATED_BY_NAME:
				entity.CreatedByName = reader.nextString();
				break;
			case COLUMN_UPDATED_AT:
				entity.UpdatedAt = BaseEntity.ISO8601StringToUTCDate(reader.nextString());
				break;
			case COLUMN_UPDATED_BY:
				entity.UpdatedBy = reader.nextLong();
				break;
			case COLUMN_UPDATED_BY_NAME:
				entity.UpdatedByName = reader.nextString();
				break;
			case COLUMN_CREATED_UTC_DATE:
				entity.CreatedUTCDate = BaseEntity.ISO8601StringToUTCDate(reader.nextString());
				break;
			case COLUMN_UPDATED_UTC_DATE:
				entity.UpdatedUTCDate = BaseEntity.ISO8601StringToUTCDate(reader.nextString());
				break;
			default:
				// Unmatched names are passed down so the BaseEntity fields are parsed by the same
				// loop.
				BaseEntity.ParseFromJsonStream(fieldname, entity, reader);
		}
	}

	/**
	 * Maps each audit column to its SQLite type name and then adds BaseEntity's columns; dates are
	 * declared REAL and ids INTEGER.
	 */
	protected static void getColumnsWithTypeArray(ContentValues values)
	{
		values.put(COLUMN_CREATED_AT, "REAL");
		values.put(COLUMN_CREATED_BY, "INTEGER");
		values.put(COLUMN_CREATED_BY_NAME, "TEXT");
		values.put(COLUMN_UPDATED_AT, "REAL");
		values.put(COLUMN_UPDATED_BY, "INTEGER");
		values.put(COLUMN_UPDATED_BY_NAME, "TEXT");
		values.put(COLUMN_CREATED_UTC_DATE, "REAL");
		values.put(COLUMN_UPDATED_UTC_DATE, "REAL");
		BaseEntity.getColumnsWithTypeArray(values);
	}

	@Override
	public void getValues(ContentValues pairs)
	{
		// Base values go in first; a subclass calling super.getValues gets both layers.
		super.getValues(pairs);
		pairs.put(COLUMN_CREATED_AT, dateToDB(CreatedAt));
		// A null Long is stored as SQL NULL rather than 0.
		pairs.put(COLUMN_CREATED_BY, CreatedBy);
		pairs.put(COLUMN_CREATED_BY_NAME, CreatedByName);
		pairs.put(COLUMN_UPDATED_AT, dateToDB(UpdatedAt));
		pairs.put(COLUMN_UPDATED_BY, UpdatedBy);
		pairs.put(COLUMN_UPDATED_BY_NAME, UpdatedByName);
		pairs.put(COLUMN_CREATED_UTC_DATE, dateToDB(CreatedUTCDate));
		pairs.put(COLUMN_UPDATED_UTC_DATE, dateToDB(UpdatedUTCDate));
	}

	// region Parcelable support
	protected BaseSyncEntity(Parcel in)
	{
		super(in);
		// Any nonzero byte counts as present; e.g. bytes 1 then 42L give CreatedBy = 42, while
		// byte 0 alone gives null.
		if (in.readByte() == 0)
		{
			CreatedBy = null;
		} else
		{
			CreatedBy = in.readLong();
		}
		CreatedByName = in.readString();
		if (in.readByte() == 0)
		{
			UpdatedBy = null;
		} else
		{
			UpdatedBy = in.readLong();
		}
		UpdatedByName = in.readString();
		if (in.readByte() == 0)
		{
			CreatedAt = null;
		} else
		{
			// Dates travel as epoch milliseconds from getTime and are rebuilt here.
			CreatedAt = new Date(in.readLong());
		}

		if (in.readByte() == 0)
		{
			UpdatedAt = null;
		} else
		{
			UpdatedAt = new Date(in.readLong());
		}

		if (in.readByte() == 0)
		{
			CreatedUTCDate = null;
		} else
		{
			CreatedUTCDate = new Date(in.readLong());
		}

		if (in.readByte() == 0)
		{
			UpdatedUTCDate = null;
		} else
		{
			UpdatedUTCDate = new Date(in.readLong());
		}
	}

	@Override
	public int describeContents()
	{
		// The parcel holds no file descriptors, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		if (CreatedBy == null)
		{
			// A null id writes only the 0 byte and no long, keeping the reader's byte count in
			// step.
			dest.writeByte((byte) 0);
		} else
		{
			dest.writeByte((byte) 1);
			dest.writeLong(CreatedBy);
		}
		// writeString handles null itself, so names need no presence byte.
		dest.writeString(CreatedByName);
		if (UpdatedBy == null)
		{
			dest.writeByte((byte) 0);
		} else
		{
			dest.writeByte((byte) 1);
			dest.writeLong(UpdatedBy);
		}
		dest.writeString(UpdatedByName);
		if (CreatedAt == null)
		{
			dest.writeByte((byte) 0);
		} else
		{
			dest.writeByte((byte) 1);
			dest.writeLong(CreatedAt.getTime());
		}
		if (UpdatedAt == null)
		{
			dest.writeByte((byte) 0);
		} else
		{
			dest.writeByte((byte) 1);
			dest.writeLong(UpdatedAt.getTime());
		}

		if (CreatedUTCDate == null)
		{
			dest.writeByte((byte) 0);
		} else
		{
			dest.writeByte((byte) 1);
			dest.writeLong(CreatedUTCDate.getTime());
		}
		if (UpdatedUTCDate == null)
		{
			dest.writeByte((byte) 0);
		} else
		{
			dest.writeByte((byte) 1);
			dest.writeLong(UpdatedUTCDate.getTime());
		}
	}

	/**
	 * Always builds a plain BaseSyncEntity, so a subclass whose fields follow these in the parcel
	 * needs its own creator to read them back.
	 */
	public static final Parcelable.Creator<BaseSyncEntity> CREATOR = new Creator<BaseSyncEntity>()
	{
		@Override
		public BaseSyncEntity createFromParcel(Parcel source)
		{
			return new BaseSyncEntity(source);
		}

		@Override
		public BaseSyncEntity[] newArray(int size)
		{
			return new BaseSyncEntity[size];
		}
	};

	// endregion

}
