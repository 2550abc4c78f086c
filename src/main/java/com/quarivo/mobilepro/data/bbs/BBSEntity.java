/*
 * Models one observation record that is stored in the local bbs table and sent to the server as
 * JSON. Three constructors fill the fields from a server JSON object, from the current row of a
 * database cursor, or leave them empty. getValues writes the fields back into ContentValues using
 * the same column constants. Static helpers build SQL text for creating the table, paging through
 * rows one at a time by offset, counting, lookup and deletion. The personal-list queries also read
 * the signed-in user from SecurityProvider. The nested Gson serializers build the upload payload,
 * and the behaviors wrapper adds the observation's behavior rows as an extra array.
 */
package com.quarivo.mobilepro.data.bbs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.base.BaseSyncEntity;
import com.quarivo.mobilepro.data.common.UserByPermissionEntity;
import com.quarivo.mobilepro.data.common.UserEntity;
import com.quarivo.mobilepro.modules.bbs.BBSObservationFilter;

import app.core.DatabaseManager;
import app.core.SecurityProvider;

import app.util.AppUtils;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BBSEntity extends BaseSyncEntity {
    public static final String TABLE_NAME = "bbs";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_LOCATION_ID = "LocationId";
    public static final String COLUMN_OBSERVATION_DATE = "ObservationDate";
    public static final String COLUMN_WORK_AREA_ID = "WorkAreaId";
    public static final String COLUMN_OBSERVATION_TYPE_ID = "ObservationTypeId";
    public static final String COLUMN_OBSERVER_IS_EMPLOYEE = "ObserverIsEmployee";
    public static final String COLUMN_SAFE_PERCENTAGE = "SafePercentage";
    public static final String COLUMN_TOTAL_OBSERVATIONS = "TotalObservations";
    public static final String COLUMN_REPORT_DATA_BY_ID = "ReportDataById";
    public static final String COLUMN_OBSERVER = "Observer";
    public static final String COLUMN_SHIFT_ID =  "ShiftId";
    public static final String COLUMN_COMMENTS =  "Comments";
    public static final String COLUMN_SOURCEID =  "SourceID";
    public static final String COLUMN_DEPARTMENT_ID =  "DepartmentId";
    public static final String COLUMN_REPORTED_BY_ID =  "ReportedById";
    public static final String COLUMN_OBSERVED_TYPE_ID =  "ObservedTypeId";
    public static final String COLUMN_WORKAREASTATUS =  "WorkAreaStatus";
    public static final String COLUMN_CAN_ADD =  "CanAdd";
    public static final String COLUMN_CAN_DELETE =  "CanDelete";
    public static final String COLUMN_CAN_UPDATE =  "CanUpdate";
    public static final String COLUMN_CAN_VIEW =  "CanView";
    public static final String COLUMN_CAN_UPDATE_BEYOND_DUE_DATE =  "CanUpdateBeyondDueDate";
    public static final String COLUMN_COMPLETE_PERCENTAGE =  "CompletePercentage";
    public static final String COLUMN_IS_SINGLE_RECORD =  "IsSingleRecord";

    public static final String JSON_CAN_DELETE = "CanDelete";
    public static final String JSON_CAN_UPDATE = "CanUpdate";
    public static final String JSON_CAN_UPDATE_BEYOND_DUE_DATE = "CanUpdateBeyondDueDate";

    /**
     * Code values for the kind of individual observed. They reuse the same 1000 and 1001 values as
     * the observer kinds below.
     */
    public static final long OBSERVERED_INDIVIDUAL_EMPLOYEE = 1000;
    public static final long OBSERVERED_INDIVIDUAL_USER = 1001;

    public static final long OBSERVER_EMPLOYEE = 1000;
    public static final long OBSERVER_USER = 1001;
    public static final long OBSERVER_OTHER = 1002;

    public static final String TYPE_USER = "User";

    /**
     * Format template with eleven placeholders. It excludes rows whose first column equals a
     * quoted string, keeps a second column between two inclusive numeric bounds, and requires two
     * more columns to equal given numbers. The caller supplies the table name, the column names
     * and the values in that order.
     */
    public static final String SELECT_STATEMENT_FOR_CHECK_DUPLICATES = "select * from %s where %s<>'%s' and %s>=%d and %s<=%d and %s=%d and %s=%d ";

    public static final String JSON_BEHAVIORS_ARRAY_NAME =  "Behaviors";

    /**
     * When executed, this installs a trigger that runs after each deleted bbs row. The trigger
     * removes the bbs_behavior rows whose ObservationEntityId equals the deleted row's EntityId,
     * so deleteByEntityIdStatement and getClearStatement also clear the linked behaviors once it
     * exists.
     */
    public static final String CREATE_TRIGGER_BBS_OBSERVATION_ON_DELETE = "create trigger if not exists bbsdelete after delete on bbs for each row begin delete from bbs_behavior where ObservationEntityId=old.EntityId;end";


    public Long Id;
    public Long LocationId;
    public Date ObservationDate;
    public Long WorkAreaId;
    public Long ObservationTypeId;
    public Boolean ObserverIsEmployee;
    public Long SafePercentage;
    public Long TotalObservations;
    public Long ReportDataById;
    public String Observer;
    /**
     * Starts at 0 for entities built with the empty constructor. The JSON and cursor constructors
     * overwrite it with whatever their readers return.
     */
    public Long ShiftId = 0L;
    /**
     * Not read by either constructor or written by getValues. It stays 3 unless set directly, and
     * the serializer sends it as a string.
     */
    public long SourceID = 3;
    public String Comments;
    public Long DepartmentId;
    public Long ReportedById;
    public Long ObservedTypeId;
    public Long workareastaus;
    public Boolean CanAdd;
    public Boolean CanDelete;
    public Boolean CanUpdate;
    public Boolean CanView;
    public Boolean CanUpdateBeyondDueDate;
    /**
     * Both default to 0 for new entities. The queries in this class treat IsSingleRecord=0 as the
     * rows to list and CompletePercentage below 100 as unfinished.
     */
    public Long completePercentage=0L;
    public Long isSingleRecord=0L;
    /**
     * Every constructor sets all six lists to new empty lists, so they start non-null. Only
     * Observers and IndividualsObserved are written by the serializer below.
     */
    public ArrayList<UserByPermissionEntity> IndividualsObserved;
    public ArrayList<UserByPermissionEntity> Observers;
    public ArrayList<String> ObserverEmployees;
    public ArrayList<String> ObserverUser;
    public ArrayList<String> ObservedEmployees;
    public ArrayList<String> ObservedUser;


    /**
     * Builds the entity from a server JSON object after the base class has read its shared fields.
     * CanAdd and CanView are not read here, so they stay null for entities built from JSON.
     */
    public BBSEntity(JSONObject json)throws JSONException {
        super(json);

        IndividualsObserved = new ArrayList<>();
        Observers = new ArrayList<>();
        ObserverEmployees = new ArrayList<>();
        ObserverUser = new ArrayList<>();
        ObservedEmployees = new ArrayList<>();
        ObservedUser = new ArrayList<>();

        Id = jsonToLong(json,COLUMN_ID);
        LocationId = jsonToLong(json,COLUMN_LOCATION_ID);
        // Uses the date-only reader, unlike the cursor constructor, which reads the stored value
        // with dbToDate.
        ObservationDate = jsonToDateWithoutTime(json,COLUMN_OBSERVATION_DATE);
        WorkAreaId = jsonToLong(json,COLUMN_WORK_AREA_ID);
        ObservationTypeId = jsonToLong(json,COLUMN_OBSERVATION_TYPE_ID);
        ObserverIsEmployee = jsonToBoolean(json,COLUMN_OBSERVER_IS_EMPLOYEE);
        SafePercentage = jsonToLong(json,COLUMN_SAFE_PERCENTAGE);
        TotalObservations = jsonToLong(json,COLUMN_TOTAL_OBSERVATIONS);
        ReportDataById = jsonToLong(json,COLUMN_REPORT_DATA_BY_ID);
        Observer = jsonToString(json,COLUMN_OBSERVER);
        ShiftId=jsonToLong(json,COLUMN_SHIFT_ID);
        Comments=jsonToString(json,COLUMN_COMMENTS);
        DepartmentId=jsonToLong(json,COLUMN_DEPARTMENT_ID);
        ReportedById=jsonToLong(json,COLUMN_REPORTED_BY_ID);
        ObservedTypeId=jsonToLong(json,COLUMN_OBSERVED_TYPE_ID);
        workareastaus= jsonToLong(json,COLUMN_WORKAREASTATUS);
        CanDelete=jsonToBoolean(json,JSON_CAN_DELETE);
        CanUpdate=jsonToBoolean(json,JSON_CAN_UPDATE);
         CanUpdateBeyondDueDate=jsonToBoolean(json,JSON_CAN_UPDATE_BEYOND_DUE_DATE);
        completePercentage=jsonToLong(json,COLUMN_COMPLETE_PERCENTAGE);
        isSingleRecord=jsonToLong(json,COLUMN_IS_SINGLE_RECORD);
    }


    /**
     * Reads the cursor's current row, so the caller must have positioned it first, as getByItem
     * does with moveToFirst. Unlike the JSON constructor, this one fills all five permission
     * flags.
     */
    public BBSEntity(Cursor cursor) {
        super(cursor);

        IndividualsObserved = new ArrayList<>();
        Observers = new ArrayList<>();
        ObserverEmployees = new ArrayList<>();
        ObserverUser = new ArrayList<>();
        ObservedEmployees = new ArrayList<>();
        ObservedUser = new ArrayList<>();


        Id = dbToLong(cursor,COLUMN_ID);
        LocationId = dbToLong(cursor,COLUMN_LOCATION_ID);
        ObservationDate = dbToDate(cursor,COLUMN_OBSERVATION_DATE);
        WorkAreaId = dbToLong(cursor,COLUMN_WORK_AREA_ID);
        ObservationTypeId = dbToLong(cursor,COLUMN_OBSERVATION_TYPE_ID);
        ObserverIsEmployee = dbToBoolean(cursor,COLUMN_OBSERVER_IS_EMPLOYEE);
        SafePercentage = dbToLong(cursor,COLUMN_SAFE_PERCENTAGE);
        TotalObservations = dbToLong(cursor,COLUMN_TOTAL_OBSERVATIONS);
        ReportDataById = dbToLong(cursor,COLUMN_REPORT_DATA_BY_ID);
        Observer = dbToString(cursor,COLUMN_OBSERVER);
        ShiftId= dbToLong(cursor,COLUMN_SHIFT_ID);
        Comments=dbToString(cursor,COLUMN_COMMENTS);
        DepartmentId=dbToLong(cursor,COLUMN_DEPARTMENT_ID);
        ReportedById=dbToLong(cursor,COLUMN_REPORTED_BY_ID);
        ObservedTypeId=dbToLong(cursor,COLUMN_OBSERVED_TYPE_ID);
        workareastaus=dbToLong(cursor,COLUMN_WORKAREASTATUS);
        CanAdd=dbToBoolean(cursor,COLUMN_CAN_ADD);
        CanDelete=dbToBoolean(cursor,COLUMN_CAN_DELETE);
        CanUpdate=dbToBoolean(cursor,COLUMN_CAN_UPDATE);
        CanView=dbToBoolean(cursor,COLUMN_CAN_VIEW);
        CanUpdateBeyondDueDate=dbToBoolean(cursor,COLUMN_CAN_UPDATE_BEYOND_DUE_DATE);
        completePercentage=dbToLong(cursor,COLUMN_COMPLETE_PERCENTAGE);
       isSingleRecord=dbToLong(cursor,COLUMN_IS_SINGLE_RECORD);
    }


    /**
     * Empty entity for a new local record: lists are empty, ShiftId and the two percentage/flag
     * fields hold 0, and SourceID holds 3.
     */
    public BBSEntity()
    {
        super();
        IndividualsObserved = new ArrayList<>();
        Observers = new ArrayList<>();
        ObserverEmployees = new ArrayList<>();
        ObserverUser = new ArrayList<>();
        ObservedEmployees = new ArrayList<>();
        ObservedUser = new ArrayList<>();
    }

    /**
     * Collects column-name to SQL-type pairs for this table and the base sync columns, then has
     * BaseEntity turn them into the create-table text.
     */
    public static String getCreateStatement() {
        ContentValues pairs = new ContentValues();
        getColumnsWithTypeArray(pairs);
        return BaseEntity.composeCreateStatement(TABLE_NAME,pairs);
    }
    /**
     * Index on ObservationDate, the first sort key used by every paging query in this class.
     */
    public static final String CREATE_INDEX_BBS_DEFAULT_SORT_ORDER_INDEX = "create index if not exists BBSDefaultSortOrderIndex on bbs (ObservationDate collate nocase asc)";
    /**
     * Protected and static so that BaseSyncEntity's columns are appended after this table's own
     * columns. Any new field needs an entry here and matching lines in getValues and both
     * constructors.
     */
    protected static void getColumnsWithTypeArray(ContentValues pairs) {
        pairs.put(COLUMN_ID,"INTEGER UNIQUE");
        pairs.put(COLUMN_LOCATION_ID,"INTEGER");
        pairs.put(COLUMN_OBSERVATION_DATE,"REAL");
        pairs.put(COLUMN_WORK_AREA_ID,"INTEGER");
        pairs.put(COLUMN_OBSERVATION_TYPE_ID,"INTEGER");
        pairs.put(COLUMN_OBSERVER_IS_EMPLOYEE,"INTEGER");
        pairs.put(COLUMN_SAFE_PERCENTAGE,"INTEGER");
        pairs.put(COLUMN_TOTAL_OBSERVATIONS,"INTEGER");
        pairs.put(COLUMN_REPORT_DATA_BY_ID,"INTEGER");
        pairs.put(COLUMN_OBSERVER,"TEXT");
        pairs.put(COLUMN_SHIFT_ID,"INTEGER");
        pairs.put(COLUMN_COMMENTS,"TEXT");
        pairs.put(COLUMN_DEPARTMENT_ID,"INTEGER");
        pairs.put(COLUMN_REPORTED_BY_ID,"TEXT");
        pairs.put(COLUMN_OBSERVED_TYPE_ID,"TEXT");
        pairs.put(COLUMN_WORKAREASTATUS,"INTEGER");
        pairs.put(COLUMN_CAN_ADD,"INTEGER");
        pairs.put(COLUMN_CAN_DELETE,"INTEGER");
        pairs.put(COLUMN_CAN_UPDATE,"INTEGER");
        pairs.put(COLUMN_CAN_VIEW,"INTEGER");
        pairs.put(COLUMN_CAN_UPDATE_BEYOND_DUE_DATE,"INTEGER");
        pairs.put(COLUMN_COMPLETE_PERCENTAGE,"INTEGER");
        pairs.put(COLUMN_IS_SINGLE_RECORD,"INTEGER");

        // Add Base Class
        BaseSyncEntity.getColumnsWithTypeArray(pairs);
    }


    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
    public static final long BBS_ENTITY_OBSERVATION_TYPE_ID_INDIVIDUAL = 1000;
    public static final long BBS_ENTITY_OBSERVATION_TYPE_ID_GROUP = 1001;
    public static final long BBS_ENTITY_REPORT_DATA_BY_ID_OBSERVER = 1000;
    public static final long BBS_ENTITY_REPORT_DATA_BY_ID_OTHER = 1001;
    /**
     * Base-class values go in first, then one entry per column constant. ObservationDate passes
     * through dateToDB so it matches the REAL column type declared for it.
     */
    @Override
    public void getValues(ContentValues pairs) {
        super.getValues(pairs);

        pairs.put(COLUMN_ID,Id);
        pairs.put(COLUMN_LOCATION_ID,LocationId);
        pairs.put(COLUMN_OBSERVATION_DATE,dateToDB(ObservationDate));
        pairs.put(COLUMN_WORK_AREA_ID,WorkAreaId);
        pairs.put(COLUMN_OBSERVATION_TYPE_ID,ObservationTypeId);
        pairs.put(COLUMN_OBSERVER_IS_EMPLOYEE,ObserverIsEmployee);
        pairs.put(COLUMN_SAFE_PERCENTAGE,SafePercentage);
        pairs.put(COLUMN_TOTAL_OBSERVATIONS,TotalObservations);
        pairs.put(COLUMN_REPORT_DATA_BY_ID,ReportDataById);
        pairs.put(COLUMN_OBSERVER,Observer);
        pairs.put(COLUMN_SHIFT_ID,ShiftId);
        pairs.put(COLUMN_COMMENTS,Comments);
        pairs.put(COLUMN_DEPARTMENT_ID,DepartmentId);
        pairs.put(COLUMN_REPORTED_BY_ID,ReportedById);
        pairs.put(COLUMN_OBSERVED_TYPE_ID,ObservedTypeId);
        pairs.put(COLUMN_WORKAREASTATUS,workareastaus);
        pairs.put(COLUMN_CAN_ADD,CanAdd);
        pairs.put(COLUMN_CAN_DELETE,CanDelete);
        pairs.put(COLUMN_CAN_UPDATE,CanUpdate);
        pairs.put(COLUMN_CAN_VIEW,CanView);
        pairs.put(COLUMN_CAN_UPDATE_BEYOND_DUE_DATE,CanUpdateBeyondDueDate);
        pairs.put(COLUMN_COMPLETE_PERCENTAGE,completePercentage);
        pairs.put(COLUMN_IS_SINGLE_RECORD,isSingleRecord);
    }


    /**
     * Lists each distinct Observer text once, for example two rows naming the same observer yield
     * one result row.
     */
    public static String getSQLStatementListNames()
    {
        return String.format("select distinct %s from %s",COLUMN_OBSERVER,TABLE_NAME);
    }


    /**
     * Returns the single row at zero-based position pos, using limit 1 offset pos. For example,
     * pos 0 is the row with the latest ObservationDate, with ties broken by CreatedUTCDate and
     * then by Id, all descending. Callers walk the list by calling again with pos 1, 2 and so on,
     * up to the matching count minus one.
     */
    public static String selectStatementByIndexWithFilter(final Long pos,final BBSObservationFilter filter)
    {
        if(filter!=null)
        {
            // The clause is appended directly after " where" without an added space, so
            // buildWhereClause has to return text that starts with one. An empty clause leaves the
            // query unfiltered.
            String whereClause = filter.buildWhereClause();
            return String.format("select * from (%s) %s order by %s collate nocase desc, %s collate nocase desc, %s collate nocase desc  limit 1 offset %s",
                    TABLE_NAME  ,  whereClause.length()>0 ? " where" + whereClause : whereClause,
                    COLUMN_OBSERVATION_DATE,
                    "CreatedUTCDate" ,
                    COLUMN_ID,
                    pos);
        }
        else
        {
            // With no filter, only rows whose WorkAreaStatus is 1000 and IsSingleRecord is 0 are
            // paged. The constant is used only for its value, the same 1000 that the unfiltered
            // count uses.
            return String.format("select * from (%s) %s where %s= %s and IsSingleRecord=0 order by %s desc , %s desc, %s desc limit 1 offset %s",
                    TABLE_NAME    ,   "", COLUMN_WORKAREASTATUS,BBS_ENTITY_OBSERVATION_TYPE_ID_INDIVIDUAL,
                    COLUMN_OBSERVATION_DATE ,"CreatedUTCDate" ,COLUMN_ID,
                    pos);
        }
    }
    /**
     * Same ordering as the filtered branch above, but a null filter pages the whole table instead
     * of applying the WorkAreaStatus and IsSingleRecord defaults.
     */
    public static String selectStatementByIndexforDownload2(final Long pos,final BBSObservationFilter filter)
    {
        String whereClause ="";
        if(filter!=null)
        {
            whereClause = filter.buildWhereClause();
            whereClause = whereClause.length()>0 ? " where" + whereClause : whereClause;
        }
        return String.format("select * from (%s) %s order by %s collate nocase desc, %s collate nocase desc, %s collate nocase desc  limit 1 offset %s",
                TABLE_NAME  ,
                whereClause,
                COLUMN_OBSERVATION_DATE,
                "CreatedUTCDate" ,
                COLUMN_ID,
                pos);
    }

    /**
     * Like the method above, but ordered only by ObservationDate and then by Id, without the
     * CreatedUTCDate key or case-insensitive collation. Rows that tie on both keys can therefore
     * come back in a different order from the other paging queries.
     */
    public static String selectStatementByIndexforDownload(final Long pos,final BBSObservationFilter filter)
    {
        String whereClause = "";
        if(filter!=null)
        {
            whereClause = filter.buildWhereClause();
            whereClause = whereClause.length()>0 ? " where" + whereClause : whereClause;
        }
        return String.format("select * from (%s) %s order by %s desc, %s desc limit 1 offset %s",
                TABLE_NAME  , whereClause,
                COLUMN_OBSERVATION_DATE , COLUMN_ID ,
                pos);
    }
    /**
     * Looks up by the server Id, which is bound as the single ? parameter. The filter's clause is
     * joined with " and", so it must also start with a space.
     */
    public static String selectStatementByServerIdWithFilter(final BBSObservationFilter filter)
    {
        String whereClause = "";
        if(filter!=null)
        {
            whereClause = filter.buildWhereClause();
            whereClause = whereClause.length()>0 ? " and" + whereClause : whereClause;
        }
        return String.format("select * from (%s) where %s=? %s",TABLE_NAME,COLUMN_ID,whereClause);
    }

    /**
     * Same as the server-Id lookup, but matches the local EntityId column instead.
     */
    public static String selectStatementByIdWithFilter(final BBSObservationFilter filter)
    {
        String whereClause = "";
        if(filter!=null)
        {
            whereClause = filter.buildWhereClause();
            whereClause = whereClause.length()>0 ? " and" + whereClause : whereClause;
        }
        return String.format("select * from (%s) where %s=? %s",TABLE_NAME,"EntityId",whereClause);
    }

    /**
     * The Id value is not placed in the text. It must be bound as the ? parameter when the query
     * runs.
     */
    public static String selectStatementByIdWithoutFilter(final Long idValue)
    {
        return String.format("select * from %s where %s=?",TABLE_NAME,COLUMN_ID);
    }

    /**
     * Counting counterpart of selectStatementByIndexWithFilter. With a null filter it applies the
     * same WorkAreaStatus=1000 and IsSingleRecord=0 conditions, so the count matches the positions
     * that the unfiltered paging query can reach.
     */
    public static String countStatementWithFilter(final BBSObservationFilter filter)
    {
        if(filter!=null)
        {
            // setSingleRecordFlag is called on the caller's own filter object, so whatever it
            // changes stays in effect after this method returns.
            filter.setSingleRecordFlag(0L);
            String whereClause = filter.buildWhereClause();
            return String.format("select count(*) as Num from %s %s",
                    TABLE_NAME,
                    (whereClause.length()>0 ? (" where" + whereClause) : whereClause) + "");

        }

        return String.format("select count(*) as Num from %s where %s=1000 and IsSingleRecord=0",TABLE_NAME,COLUMN_WORKAREASTATUS);

    }
    /**
     * Counts through the filter exactly as given, without touching its single-record flag. A null
     * filter counts every row in the table.
     */
    public static String countStatementWithFilter2(final BBSObservationFilter filter)
    {
        if(filter!=null)
        {
            String whereClause = filter.buildWhereClause();
            return String.format("select count(*) as Num from %s %s",
                    TABLE_NAME,
                    (whereClause.length()>0 ? (" where" + whereClause) : whereClause) + "");

        }

        return String.format("select count(*) as Num from %s",TABLE_NAME);

    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal
    private static String escapeSql(String value) {
        // For example, O'Neil becomes O''Neil, which SQLite reads back as the single value O'Neil
        // inside the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Counts unfinished, non-single-record observations of the given ObservationTypeId in which
     * the signed-in user is the Observer, or is listed by FullName in UsersByPermission for that
     * observation. A current user must be set, because its FullName is read directly.
     */
    public static String getBBSObserverCount(final  String observervalue) {
        UserEntity currentUser =
                SecurityProvider.getInstance().getCurrentUser();
        // Because no WHERE condition refers to B, the left join with bbslookups removes no bbs
        // rows. The quoted '100' is compared numerically against the INTEGER CompletePercentage
        // column under SQLite affinity rules, so 99 is counted and 100 is not.
        return String.format("SELECT count(*) FROM bbs A LEFT JOIN bbslookups B ON B.id=A.workAreaId AND B.type=5" +
                " " +
                " WHERE " +
                " ObservationTypeId='"+escapeSql(observervalue)+"' AND IsSingleRecord=0 " +
                " AND CompletePercentage<'100' "+
                " AND ((Observer IN ('"+escapeSql(currentUser.FullName)+"')) or (A.EntityId IN " +
                "(SELECT ObservationEntityId FROM UsersByPermission WHERE " +
                "Description IN ('"+escapeSql(currentUser.FullName)+"'))))");
    }

    /**
     * Returns the row at position pos among the signed-in user's unfinished observations of the
     * given type, newest ObservationDate first, then highest Id. It uses the same predicate as
     * getBBSObserverListForPersonalGroupTotalfilterCount, so that count gives the valid range of
     * pos.
     */
    public static String getBBSObserverListForPersonal(final Long pos,final  String observervalue,final BBSObservationFilter filter) {
        String whereClause = "";
        if(filter!=null)
        {
            filter.setSingleRecordFlag(0L);
            whereClause = filter.buildWhereClause();
            whereClause = whereClause.length()>0 ? " where" + whereClause : whereClause;
        }
        UserEntity currentUser =
                SecurityProvider.getInstance().getCurrentUser();
        // When the filter produced a clause, it already holds the " where" and the single-record
        // condition set through the filter, so the user conditions are chained with AND. Otherwise
        // IsSingleRecord=0 is written out directly.
        if(!(whereClause.equals("")))
            return String.format( "SELECT * FROM bbs "+whereClause+
                    " AND  "+
                    " ObservationTypeId='"+escapeSql(observervalue)+"' "+
                    " AND CompletePercentage<'100' "+
                    " AND ((Observer IN ('"+escapeSql(currentUser.FullName)+"'))" +
                    " or (EntityId IN " +
                    "(SELECT ObservationEntityId FROM UsersByPermission WHERE " +
                    "Description IN ('"+escapeSql(currentUser.FullName)+"')))) " +
                    "order by ObservationDate desc , Id desc limit 1 offset '"+pos+"'"
            );
        else
            return String.format( "SELECT * FROM bbs WHERE IsSingleRecord=0 AND "+
                    " ObservationTypeId='"+escapeSql(observervalue)+"' "+
                    " AND CompletePercentage<'100' "+
                    " AND ((Observer IN ('"+escapeSql(currentUser.FullName)+"')) or " +
                    "(EntityId IN "+
                    "(SELECT ObservationEntityId FROM UsersByPermission WHERE "+
                    "Description IN ('"+escapeSql(currentUser.FullName)+"')))) "+
                    "order by ObservationDate desc , Id desc limit 1 offset '"+pos+"'");

    }

    /**
     * Counts the same rows that getBBSObserverListForPersonal pages through for the same type
     * value and filter. Like that method, it sets the filter's single-record flag to 0 before
     * building the clause.
     */
    public static String getBBSObserverListForPersonalGroupTotalfilterCount(
            final  String observervalue,
            final BBSObservationFilter filter) {
        String whereClause = "";
        if(filter!=null)
        {
            filter.setSingleRecordFlag(0L);
            whereClause = filter.buildWhereClause();
            whereClause = whereClause.length()>0 ? " where" + whereClause : whereClause;
        }
        UserEntity currentUser =
                SecurityProvider.getInstance().getCurrentUser();
        if(!(whereClause.equals("")))
            return String.format( "SELECT count(*) FROM bbs "+whereClause+
                    " AND " +
                    "ObservationTypeId='"+escapeSql(observervalue)+"' "+
                    " AND CompletePercentage<'100' "+
                    " AND ((Observer IN ('"+escapeSql(currentUser.FullName)+"')) " +
                    "or (EntityId IN "+
                    "(SELECT ObservationEntityId FROM UsersByPermission WHERE " +
                    "Description IN ('"+escapeSql(currentUser.FullName)+"')))) "+
                    "order by ObservationDate desc , Id desc"
            );
        else
            return String.format( "SELECT count(*) FROM bbs WHERE IsSingleRecord=0 AND "+
                    "ObservationTypeId='"+escapeSql(observervalue)+"' "+
                    " AND CompletePercentage<'100' "+
                    " AND ((Observer IN ('"+escapeSql(currentUser.FullName)+"')) " +
                    "or (EntityId IN "+
                    "(SELECT ObservationEntityId FROM UsersByPermission WHERE "+
                    "Description IN ('"+escapeSql(currentUser.FullName)+"')))) "+
                    "order by ObservationDate desc , Id desc");

    }

    /**
     * Writes a server-assigned Id onto the local row found by EntityId. For example, 42 and abc
     * give: update bbs set Id=42 where EntityId='abc'.
     */
    public static String updateIdStatement(final Long idValue,final String entityId)
    {
        return String.format("update %s set %s=%d where %s='%s'",
                TABLE_NAME,COLUMN_ID, idValue,"EntityId",escapeSql(entityId));
    }

    /**
     * If the bbsdelete trigger is installed, this also removes the row's behavior records.
     */
    public static String deleteByEntityIdStatement(final String entityId)
    {
        return String.format("delete from %s where %s='%s'",TABLE_NAME,"EntityId",escapeSql(entityId));
    }

    /**
     * Empties the whole table. The delete trigger, if present, fires for each removed row as well.
     */
    public static String getClearStatement()
    {
        return String.format("delete from %s",TABLE_NAME);
    }

    /**
     * EntityId is bound as the ? parameter when the query runs.
     */
    public static String getEntityById()
    {
        return String.format("select * from %s where %s=?",TABLE_NAME,"EntityId");
    }
/**
 * Runs the lookup at once and returns an entity built from the first matching row, or null when
 * there is none. The cursor is closed in finally on both paths, which is safe only because the
 * entity copies its values out in the constructor before returning.
 */
public static  BBSEntity getByItem(String EntityID) {
        DatabaseManager databaseManager = DatabaseManager.getInstance();
        String sql = "select * from bbs where EntityId='" + escapeSql(EntityID) + "'";
        Cursor cursor = databaseManager.rawQuery(sql);
        try {
            if (cursor.moveToFirst()) {
                return new BBSEntity(cursor);
            }
            return null; // Return null if no row found
        } finally {
            cursor.close(); // Always close the cursor
        }
    }
    /**
     * Builds the upload JSON by hand, so only the properties named here are sent, each under its
     * own key. Permission flags, WorkAreaStatus, the completion fields and the four string lists
     * are not included.
     */
    public static class BBSEntitySerializer implements JsonSerializer<BBSEntity> {
        public BBSEntitySerializer(){
            super();
        }


        @Override
        public JsonElement serialize(BBSEntity src, Type typeOfSrc, JsonSerializationContext
                context) {
            JsonObject json = new JsonObject();
            JsonArray jArrayIndivuals = new JsonArray();
            JsonArray jArrayUsers = new JsonArray();
            DateFormat dfServer = BaseEntity.getDateFormatWithTimeWithUTC();
            json.addProperty("Uid", src.EntityId);
            // A record without a server Id is sent with Id 0.
            json.addProperty("Id", src.Id == null ? 0 : src.Id);
            json.addProperty("LocationId", src.LocationId);
            // Only the date part is sent, through dateWithoutTimeToJSON. Created and updated times
            // below keep their time and use the UTC server format.
            json.addProperty("ObservationDate", src.ObservationDate != null ?
                    src.dateWithoutTimeToJSON(src.ObservationDate) : null);
            json.addProperty("WorkAreaId", src.WorkAreaId);
            json.addProperty("ObservationTypeId", src.ObservationTypeId);
            json.addProperty("ObserverIsEmployee", src.ObserverIsEmployee);
            json.addProperty("SafePercentage", src.SafePercentage);
            json.addProperty("TotalObservations", src.TotalObservations);
            json.addProperty("ReportDataById", src.ReportDataById);
            json.addProperty("ShiftId", src.ShiftId);
            json.addProperty("Comments", src.Comments);
            json.addProperty("DepartmentId", src.DepartmentId);
            json.addProperty("ReportedById", src.ReportedById);
            // Observer text is sent only when ReportDataById equals 1001, the value of
            // BBS_ENTITY_REPORT_DATA_BY_ID_OTHER. For any other value, or null, the property is
            // null.
            json.addProperty("Observer", src.ReportDataById != null && 1001 == src.ReportDataById ?src.Observer:null );
            json.addProperty("ObservedTypeId", src.ObservedTypeId);
            String createdAt = (src.CreatedAt!= null)?
                    dfServer.format(src.CreatedAt) : null;
            if(null !=src.Observers) {
                for (UserByPermissionEntity entry : src.Observers) {
                    jArrayUsers.add((JsonObject) context.serialize(entry));
                }
                // For that same 1001 case, the first serialized observer is dropped. For example,
                // three entries in Observers become two in the JSON. An empty list is sent as an
                // empty array.
                if (src.ReportDataById != null && 1001 == src.ReportDataById
                        && jArrayUsers.size() > 0)
                    jArrayUsers.remove(0);
                json.add("Observers", jArrayUsers);
            }
            json.addProperty("CreatedDate", createdAt);
            json.addProperty("CreatedBy", src.CreatedBy);
            json.addProperty("CreatedByName", src.CreatedByName);
            String updatedAt = (src.UpdatedAt!= null)?
                    dfServer.format(src.UpdatedAt) : null;

            // Each entry is serialized through the context, and the result is cast to JsonObject.
            // An entry that does not serialize to an object would fail the cast.
            if(null !=src.IndividualsObserved) {
                for (UserByPermissionEntity entry : src.IndividualsObserved) {
                    jArrayIndivuals.add((JsonObject) context.serialize(entry));
                }
                json.add("IndividualsObserved", jArrayIndivuals);
            }
            json.addProperty("UpdatedDate", updatedAt);
            json.addProperty("UpdatedBy", src.UpdatedBy);
            json.addProperty("UpdatedByName", src.UpdatedByName);

            // SourceID is sent as text produced by AppUtils.longToString, not as a number.
            json.addProperty("SourceID", AppUtils.longToString(src.SourceID));

            return json;
        }
    }

    /**
     * Combines an entity with its behavior rows into a single JSON object. The entity part comes
     * from whatever serializer the Gson context has registered for BBSEntity.
     */
    public static class BBSEntityWithBehaviorsSerializer implements
            JsonSerializer<BBSEntityWithBehaviors> {
        public BBSEntityWithBehaviorsSerializer(){
            super();
        }
        @Override
        public JsonElement serialize(BBSEntityWithBehaviors src, Type typeOfSrc,
                                     JsonSerializationContext context) {
            // The cast to JsonObject further down needs the entity to serialize as an object, not
            // as null or an array.
            JsonElement json = context.serialize(BBSEntityWithBehaviors.getEntity(src));
            JsonArray jArray = new JsonArray();
            // The behaviors list is iterated directly, so it must not be null. An empty list
            // produces an empty Behaviors array.
            for (BBSBehaviorEntity entity : BBSEntityWithBehaviors.getBehaviors(src)) {
                jArray.add(context.serialize(entity));
            }
            JsonObject jsonObject = (JsonObject) json;
            jsonObject.add(JSON_BEHAVIORS_ARRAY_NAME, jArray);
            return jsonObject;
        }
    }
    /**
     * Holds the entity and its behavior list as passed in, without copying them. Its static
     * accessors give the serializer above package-level access to the private fields.
     */
    public static class BBSEntityWithBehaviors {
        private BBSEntity entity;
        private ArrayList<BBSBehaviorEntity> behaviors;

        public BBSEntityWithBehaviors(BBSEntity entity, ArrayList<BBSBehaviorEntity> behaviors) {
            this.entity = entity;
            this.behaviors = behaviors;
        }

        static BBSEntity getEntity(BBSEntityWithBehaviors model) {
            return model.entity;
        }

        static ArrayList<BBSBehaviorEntity> getBehaviors(BBSEntityWithBehaviors model) {
            return model.behaviors;
        }
    }


}
