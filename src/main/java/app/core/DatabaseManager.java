/*
 * Wraps one SQLite database behind a process-wide singleton that is built as soon as the class
 * loads. The constructor opens the database through the nested SQLiteOpenHelper. It then starts a
 * background worker that drains a queue of SQL strings and runs two version checks kept in default
 * SharedPreferences. The insert, update, delete and exec methods all synchronize on one lock
 * object, and the batch methods group their work in a single transaction that commits only when no
 * entity call returns -1. Reads skip the lock and fall back to an empty cursor when the query
 * throws. Schema changes come from a raw migrations resource applied in onUpgrade, while the
 * preference checks reset configuration sync values and drop a fixed list of tables.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.quarivo.mobilepro.R;
import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

public class DatabaseManager {

    /**
     * Compared with the value saved under DATABASE_VERSION; any difference makes
     * checkDatabaseVersion clear the four DAP sync values in configuration.
     */
    private static int databaseVersion = 580;
    /**
     * Saved under DATABASE_EARLIAR_VERSION; dropObsoleteTables drops its table list when a saved
     * nonzero value trails this one by at least 3.
     */
    private static int earlierVersion = 2602;
    /**
     * Created by the static initializer, and getInstance never makes another, so the first
     * reference to the class opens the database and runs the version checks on whichever thread
     * touches it first.
     */
    private static DatabaseManager instance = new DatabaseManager();

    /**
     * Monitor shared by every locked write path; the batch methods hold it while calling
     * insertEntity or updateEntity, which take it again, and Java monitors are reentrant.
     */
    private final Object lock = new Object();


    private SQLiteDatabase database = null;
    private DatabaseHelper helper = null;
    private Context context = null;
    private boolean initialized = false;

    /**
     * Runs for the life of the process on an executor thread, blocking until a SQL string is
     * queued and then running it through execSql, so queued statements share the lock with direct
     * writes and run one at a time.
     */
    private class StatementWorker implements Runnable {

        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            while (true) {
                try {
                    // takeFirst blocks while the deque is empty and removes from the head, so
                    // statements added at the tail run first in, first out.
                    String statement = (String) (statementQueue != null ? statementQueue.takeFirst() : null);
                    execSql(statement);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

    }
    private StatementWorker writer = null;
    private ExecutorService executor = null;
    @SuppressWarnings("rawtypes")
    private BlockingDeque statementQueue = null;


    /**
     * Called once from the constructor after the database is open and any onUpgrade has finished;
     * it resets sync values on a version change, then always runs dropObsoleteTables and records
     * the current version.
     */
    private void checkDatabaseVersion() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Defaults to 0 when nothing is stored, so a first run also counts as a change; the reset
        // is still skipped while the configuration table does not exist.
        int savedVersion = sharedPreferences.getInt("DATABASE_VERSION", 0);

        if (savedVersion != databaseVersion) {
            Log.d("DatabaseManager", "Database version changed from " + savedVersion + " to " + databaseVersion);
            
            // Reset DAP sync dates
            if (hasTable("configuration") && this.database != null && this.database.isOpen()) {
                this.database.beginTransaction();
                try {
                    this.database.execSQL("update configuration SET Value='NULL' where name='lastSyncDAP'");
                    this.database.execSQL("update configuration SET Value='NULL' where name='lastSyncDAPViews'");
                    this.database.execSQL("update configuration SET Value='NULL' where name='lastSyncDAPTranslations'");
                    this.database.execSQL("update configuration SET Value='NULL' where name='lastSyncDAPDataSource'");
                    this.database.setTransactionSuccessful();
                    Log.d("DatabaseManager", "Reset DAP sync dates");
                } catch (Exception e) {
                    Log.e("DatabaseManager", "Error resetting sync dates", e);
                } finally {
                    this.database.endTransaction();
                }
            }
            
            // Schema migrations are handled by onUpgrade()
            Log.d("DatabaseManager", "Data preserved - schema migrations handled by onUpgrade()");
        }


        //this gets rid of old tables from the database
        dropObsoleteTables();


        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("DATABASE_VERSION", databaseVersion);
        editor.putLong("BuildVersion", 2012403029L);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }


    /**
     * Drops a fixed list of tables, after clearing the DAP sync values, when a stored marker is at
     * least 3 below earlierVersion. It then overwrites the marker, so the drop happens once for
     * each such jump.
     */
    private void dropObsoleteTables() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        // The stored int is widened to long; 0 means no marker was ever saved, and in that case
        // nothing is dropped.
        long savedVersion = sharedPreferences.getInt("DATABASE_EARLIAR_VERSION", 0);
        // Some names appear twice (ActionItemVerifiedUsers, OutComes); drop table if exists lets
        // the second drop pass quietly.
        String[] tables = new String[] { "auditactionitem", "auditactionitemowners", "auditactionitemverifiers", "ActionItemVerifiedUsers",
                "auditanswer", "auditarea", "LinkedActionItems", "auditcategory", "auditfindingclosedby", "auditfindingehssrootcause",
                "auditfinding", "auditfindingtemplate", "auditfindingtype", "auditlookups", "auditparentehssrootcause", "auditprogram",
                "auditdepartment", "auditquestion", "auditsection", "auditsubehssrootcause", "auditprotocollist", "auditanswers",
                "auditquestionslist", "auditsectionlist",
                "auditactionowners2", "auditfindingowners2", "auditsdepartments", "auditleadauditors",
                "auditAcknowledgeDetails", "auditteamleaders", "auditQuestionGuideNote", "auditResponsiblePersons", "auditAuditContractors",
                "auditAdditionalEmployees", "auditsubTypeDatas", "AuditStatusLookup",
                "bbs_behavior", "bbs", "bbslookups", "bbs_work_area_behaviors", "IndividualsObserved",
                "Observers",
                "calendarcategories", "calendar", "calendarlookups", "calendarowners",
                "CAPARootCauses",
                "calendarverifyusers",
                "attachments", "FieldMappings", "FieldMappingDetails",
                "cannedAttachments", "label",
                "location", "module", "AuditTemplate",
                "modulesettings", "permission",
                "permissionLock",
                "outbox", "binaryoutbox", "outboxbatch",
                "wellnessactionstaken", "wellnessbodyparts", "wellnessemployee", "wellnesscheck",
                "wellnesslookups", "wellnessprevreported", "wellnessprevreportedlookups",
                "OrphanActionItemEntity", "imsEmployeeContractors","incidentreport","incidentnearmiss","imsactionitems",
                "imsemployeeinvolved","incidentwitness","imslookups","imssupervisors",
                "BodyParts","imsbodyparts", "imsstate","NearMissHazrdClassification", "NearMissSeverities"
                , "imsPrimaryOwner", "incidentinjury", "incidentVehicle", "imsTrafficConditions"
                , "imsWeatherConditions", "imsVehicleNumber", "imsVehicleInsuranceInformation", "incidentPDDetails"
                , "IncidentPDCause", "incidentEnvironmentDetails", "imsHazardousMaterials", "IncidentEnvCause"
                , "EnvIncidentTypes", "EnvHazardClassifications", "injuryCause", "SignificanceLevels", "Nature",
                "NearMissSubIncidentTypes", "actionitemconfiguration", "actionitemmodule", "actionitempermission","calendaractionitem", "ActionItemPrimaryOwners", "ActionItemVerifiedUsers" ,
                "ActionItemAssets", "ActionItemContractors", "AssetsLookUp", "ActionItemVerifyOwners", "ActionItemApprovers", "ViewUsers", "ActionitemAssociatedSamples", "VerifyUsers", "CalendarActionItemCategories", "ActionItemResponsibleDepartments",
                "AssociatedSamples", "ApprovalUsers", "dapforms","wellnessreportedemployees",
                "CommonEmployeesLookUp", "Assignments", "CertificateRecipients" , "CertificateSettings", "CertificateSettingTypes", "Courses", "Employees",
                "EmployeesIcon", "Instructors", "AssignmentPlans", "lmslookups", "UpdateOutcomeStatus",  "OutComes", "MyTrainingCertificateRecipientsEntity",
                "MyTrainingCertificateSettingsEntity","MyTrainingAssignmentsEntity","MyTrainingCoursesEntity", "MyTrainingOutComesEntity", "MyTrainingEmployeesEntity"
                , "incidentemployees", "IncidentRootCauses", "RootCausesLinkIncTypes", "RootCauses", "OutComes"
                , "DefaultUsers", "UsersByPermission", "CommonDefaultUser"
                , "InvestigationConfigurations", "IncidentSubTypeSeverityConfigs", "ContributingRootCauseConfig"
                , "IncidentSeverityDetails", "InvestigationRecordDetails","InvestigationStatusDetails"
                , "IMSAuthorisedTeamEntity","ModuleDepartmentTypesEntity","DepartmentsListEntity", "FoundationLookUpEntity"
                , "IMSPermissionEntity", "IncidentSeverities"
        };

        // With earlierVersion 2602, a saved 2599 gives a difference of 3 and drops; a saved 2601
        // gives 1 and skips; a saved 0 skips entirely; a saved value above 2602 gives a negative
        // difference and also skips.
        if (savedVersion != 0 && earlierVersion - savedVersion >= 3) {

            if (hasTable("configuration")) {

                if (this.database != null && this.database.isOpen()) {
                    // The same four configuration resets as in checkDatabaseVersion, committed
                    // together.
                    this.database.beginTransaction();
                    //Clear DAP
                    this.database.execSQL("update configuration SET Value='NULL' where name='lastSyncDAP'");
                    this.database.execSQL("update configuration SET Value='NULL' where name='lastSyncDAPViews'");
                    this.database.execSQL("update configuration SET Value='NULL' where name='lastSyncDAPTranslations'");
                    this.database.execSQL("update configuration SET Value='NULL' where name='lastSyncDAPDataSource'");
                    this.database.setTransactionSuccessful();
                    this.database.endTransaction();
                }
            }

            if (this.database != null && this.database.isOpen()) {
                // All drops share one transaction, so SQLite commits the whole list at once.
                this.database.beginTransaction();
                String statement;
                for(int i=0;i<tables.length;i++){
                    // Each name is formatted straight into the SQL text; this works because every
                    // entry is a fixed literal from the array above.
                    statement = String.format("drop table if exists %s", tables[i]);
                    this.database.execSQL(statement);
                }
                this.database.setTransactionSuccessful();
                this.database.endTransaction();
            }
        }
        // Written even when nothing was dropped, so after one run the saved marker equals
        // earlierVersion and later starts skip the drop until earlierVersion is raised.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("DATABASE_EARLIAR_VERSION", earlierVersion);
        editor.apply();

    }

    private DatabaseManager() {
        // Relies on AppContextHolder already holding a context when this class is first loaded.
        this.context = AppContextHolder.getInstance().getContext();

        this.helper = new DatabaseHelper(this.context);
        // getWritableDatabase calls DatabaseHelper.onCreate for a new file, or onUpgrade when the
        // file's stored version is lower, so migrations finish before the preference checks below.
        this.database = this.helper.getWritableDatabase();

        @SuppressWarnings("rawtypes")
        BlockingDeque queue = new LinkedBlockingDeque<String>();
        this.statementQueue = queue;

        // A pool of ten threads, of which the single StatementWorker submitted here occupies one
        // for good.
        ExecutorService service = Executors.newScheduledThreadPool(10);
        this.executor = service;

        StatementWorker worker = new StatementWorker();
        this.writer = worker;

        this.executor.execute(worker);
        // recursive_triggers is a per-connection SQLite setting, so it is set on this connection
        // right after it opens.
        this.execSql("PRAGMA recursive_triggers = true;");




        checkDatabaseVersion();

        this.initialized = true;
    }

    public static DatabaseManager getInstance()
    {
        return instance;
    }

    /**
     * Matches any sqlite_master entry whose tbl_name equals the argument, which includes that
     * table's indexes and triggers, and returns false when the database is closed. The name is
     * placed inside single quotes in the SQL text, so it is expected to be a plain table name.
     */
    private boolean hasTable(String table) {
        boolean hasTable = false;

        if (this.database != null && this.database.isOpen()) {
            this.database.beginTransaction();
            Cursor cursor = this.database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + table + "'",null);
            if(cursor != null) {
                if(cursor.getCount() > 0) {
                    hasTable = true;
                }
                cursor.close();
            }
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
        }

        return hasTable;
    }


    /**
     * Does nothing when the database is closed, while endTransaction and markTransactionSuccessful
     * call through without a check; none of the three takes the lock, and SQLiteDatabase requires
     * them on the same thread.
     */
    public void beginTransaction() {
        if (this.database != null && this.database.isOpen()) {
            this.database.beginTransaction();
        }
    }

    /**
     * Binds whereArg as a parameter but formats the column name into the clause; returns the
     * number of rows deleted.
     */
    public int deleteRows(String table, String whereField, String whereArg) {
        synchronized (this.lock)
        {
            return this.database.delete(table,
                    String.format("%s = ?", whereField),
                    new String[] { whereArg });
        }
    }

    /**
     * Deletes one row per id in a single locked transaction. It returns TRUE after the commit, or
     * FALSE if the database is closed or an SQLiteException rolls the batch back. An empty list
     * commits nothing and returns TRUE.
     */
    public Boolean deleteByIds(ArrayList ids, String table, String whereField) {
        Boolean success = Boolean.FALSE;
        if (this.database != null && this.database.isOpen())
        {
            synchronized (this.lock)
            {
                this.database.beginTransaction();

                try
                {
                    // Elements are read as Long, so the list must hold Long ids; any other element
                    // type throws ClassCastException, which is not caught here.
                    Iterator<Long> idIterator = ids.iterator();
                    Long id = null;

                    while (idIterator.hasNext()) {
                        id = idIterator.next();
                        this.database.delete(table, String.format("%s = ?", whereField), new String[]{id.toString()});
                    }

                    this.database.setTransactionSuccessful();
                    success = Boolean.TRUE;
                }
                catch (SQLiteException e)
                {
                    e.printStackTrace();
                }
                finally {
                    this.database.endTransaction();
                }
            }
        }

        return success;
    }

    public void endTransaction() {
        this.database.endTransaction();
    }

    /**
     * Synchronous and locked; the queue worker also ends up here.
     */
    public void execSql(String statement) {
        synchronized (this.lock)
        {
            this.database.execSQL(statement);
        }
    }

    public void execSqlWithArgs(String statement, Object[] args) {
        synchronized (this.lock)
        {
            this.database.execSQL(statement, args);
        }
    }

    /**
     * Inserts with CONFLICT_REPLACE, so a row that clashes on a unique or primary key is deleted
     * and replaced. Returns the new row id, or -1 on failure, and marks the entity Saved only on
     * success. The insert joins any transaction this thread has open.
     */
    public long insertEntity(BaseEntity entity) {
        long flag = -1;

        synchronized (this.lock)
        {
            String table = entity.getTableName();
            ContentValues values = new ContentValues();
            entity.getValues(values);

            flag = this.database.insertWithOnConflict(
                    table, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);

            if (flag != -1) {
                entity.Saved = Boolean.TRUE;
            }
        }

        return flag;
    }

    /**
     * Behaves exactly as insertAllWithScripts: inserts first, then runs the statements, and
     * commits only if no insert returned -1.
     */
    public Boolean insertAllAndCheck(ArrayList entities, ArrayList preStatements, long CheckTime){

        Boolean success = Boolean.FALSE;
        // The entity list must be non-null; a call with nothing to insert and nothing to run
        // returns FALSE without touching the database.
        if ((entities.size() == 0) && (preStatements == null || preStatements.size() == 0))
        {
            return success;
        }

        if (this.database != null && this.database.isOpen())
        {
            synchronized (this.lock)
            {
                this.database.beginTransaction();

                try
                {
                    Iterator entityIterator = entities.iterator();
                    BaseEntity entity = null;
                    long flag = 0;

                    // Stops at the first insert that returns -1; success is then never marked, so
                    // endTransaction rolls back every insert made so far.
                    while(entityIterator.hasNext()) {
                        entity = (BaseEntity) entityIterator.next();
                        flag = this.insertEntity(entity);

                        if (flag == -1) {
                            break;
                        }
                    }

                    // These statements run after the inserts, even after a failed insert, and are
                    // rolled back along with it; an execSQL exception propagates after
                    // endTransaction.
                    if (preStatements != null && preStatements.size() > 0) {
                        String statement = null;

                        for (Object obj : preStatements) {
                            statement = (String)obj;
                            this.database.execSQL(statement);
                        }
                    }

                    // Example: three entities whose inserts return 5, 6 and -1 leave flag at -1,
                    // so all three roll back and FALSE is returned. With an empty entity list flag
                    // stays 0, and the statements alone commit.
                    if (flag != -1)
                    {
                        this.database.setTransactionSuccessful();
                        success = Boolean.TRUE;
                    }
                }
                finally
                {
                    this.database.endTransaction();
                }
            }
        }

        return success;
    }

    public Boolean insertAll(ArrayList entities) {
        return this.insertAllWithScripts(entities, null);
    }

    /**
     * Inserts every entity, then runs each SQL string, all in one locked transaction; TRUE only
     * when the transaction was marked successful.
     */
    public Boolean insertAllWithScripts(ArrayList entities, ArrayList preStatements) {
        Boolean success = Boolean.FALSE;
        if ((entities.size() == 0) && (preStatements == null || preStatements.size() == 0))
        {
            return success;
        }

        if (this.database != null && this.database.isOpen())
        {
            synchronized (this.lock)
            {
                this.database.beginTransaction();

                try
                {
                    Iterator entityIterator = entities.iterator();
                    BaseEntity entity = null;
                    long flag = 0;

                    while (entityIterator.hasNext()) {
                        entity = (BaseEntity) entityIterator.next();
                        flag = this.insertEntity(entity);

                        if (flag == -1) {
                            break;
                        }
                    }

                    if (preStatements != null && preStatements.size() > 0) {
                        String statement = null;

                        for (Object obj : preStatements) {
                            statement = (String) obj;
                            this.database.execSQL(statement);
                        }
                    }


                    if (flag != -1)
                    {
                        this.database.setTransactionSuccessful();
                        success = Boolean.TRUE;
                    }
                }
                finally
                {
                    this.database.endTransaction();
                }
            }
        }

        return success;
    }

    public Cursor rawQuery(String sql)
    {
        return this.rawQueryWithArgs(sql, null);
    }

    /**
     * Any exception, including a syntax error, is logged and replaced by an EmptyCursor, so a
     * failed query looks the same to callers as a query with no rows.
     */
    public Cursor rawQueryWithArgs(String sql, String[] args)
    {

        try {

            return this.database.rawQuery(sql, args);

        }
        catch(Exception e){

            e.printStackTrace();
            Cursor cursor = new EmptyCursor();
            return cursor;
        }
    }

    /**
     * Passes straight to SQLiteDatabase.query without the lock, with the same empty-cursor
     * fallback as rawQueryWithArgs.
     */
    public Cursor queryTable(String tableName,
                             String[] projection,
                             String selection,
                             String[] selectionArgs,
                             String groupBy,
                             String having,
                             String sortOrder,
                             String limit)
    {

        try {
            return this.database.query(tableName, projection, selection, selectionArgs, groupBy, having,
                    sortOrder, limit);
        }
        catch(Exception e){

            e.printStackTrace();
            Cursor cursor = new EmptyCursor();
            return cursor;
        }

    }


    /**
     * Same as queryTable, with the distinct flag passed through to add SELECT DISTINCT.
     */
    public Cursor queryDistinct(boolean distinct, String tableName,
                                String[] projection,
                                String selection,
                                String[] selectionArgs,
                                String groupBy,
                                String having,
                                String sortOrder,
                                String limit)
    {

        try {
            return this.database.query(distinct, tableName, projection, selection, selectionArgs, groupBy, having,
                    sortOrder, limit);
        }
        catch(Exception e){

            e.printStackTrace();
            Cursor cursor = new EmptyCursor();
            return cursor;
        }

    }



    public  void markTransactionSuccessful()
    {
        this.database.setTransactionSuccessful();
    }



    /**
     * Unlike hasTable, this filters on type='table' and binds the name, so an index or view with
     * that name does not count; any error, such as a closed database, yields false.
     */
    public boolean tableExists(String tableName) {
        String Query = "";
        boolean exists = false;
        try{
            Query = "select count(*) xcount from sqlite_master where type='table' and name=?";
            Cursor cursor = this.database.rawQuery(Query, new String[] { tableName });
            // count(*) always returns exactly one row, so moveToFirst succeeds and column 0 holds
            // the count.
            cursor.moveToFirst();
            if(cursor.getInt(0)>0)          //Table Exists
                exists = true;
            cursor.close();
        }
        catch(Exception e){
            e.printStackTrace();

        }
        return exists;

    }




    /**
     * Updates the rows whose EntityId matches the entity's and returns the number of rows changed;
     * 0 still marks Saved, since only -1 counts as failure. CONFLICT_ROLLBACK makes a constraint
     * conflict roll back the whole enclosing SQLite transaction.
     */
    public  long updateEntity(BaseEntity entity)
    {
        long flag = -1;

        synchronized (this.lock)
        {

            String table = entity.getTableName();
            ContentValues values = new ContentValues();
            entity.getValues(values);

            String whereClause = "EntityId= ?";

            flag = this.database.updateWithOnConflict(
                    table, values, whereClause, new String[] { String.valueOf(entity.EntityId) },
                    SQLiteDatabase.CONFLICT_ROLLBACK);

            if (flag != -1) {
                entity.Saved = Boolean.TRUE;
            }
        }

        return flag;
    }

    /**
     * Like insertAllWithScripts, but it updates each entity and accepts two statement shapes. It
     * has no empty-input shortcut, so empty lists commit an empty transaction and return TRUE.
     */
    public Boolean updateAllWithScripts(ArrayList entities, ArrayList preStatements) {
        Boolean success = Boolean.FALSE;

        if (this.database != null && this.database.isOpen())
        {
            synchronized (this.lock)
            {
                this.database.beginTransaction();

                try
                {
                    Iterator entityIterator = entities.iterator();
                    BaseEntity entity = null;
                    long flag = 0;

                    while(entityIterator.hasNext()) {
                        entity = (BaseEntity) entityIterator.next();
                        flag = this.updateEntity(entity);

                        // Only -1 stops the loop; an update that matches no rows returns 0 and the
                        // batch goes on.
                        if (flag == -1) {
                            break;
                        }
                    }

                    if (preStatements != null && preStatements.size() > 0) {
                        String statement = null;

                        for (Object obj : preStatements) {
                            // A statement with its bind values comes as {sql, values}.
                            if (obj instanceof Object[]) {
                                // Element 0 must be the SQL String and element 1 an Object[] of
                                // bind values, for example {"update t set a=? where id=?", new
                                // Object[]{1, 7}}.
                                this.database.execSQL((String) ((Object[]) obj)[0], (Object[]) ((Object[]) obj)[1]);
                                continue;
                            }
                            statement = (String)obj;
                            this.database.execSQL(statement);
                        }
                    }

                    if (flag != -1)
                    {
                        this.database.setTransactionSuccessful();
                        success = Boolean.TRUE;
                    }
                }
                finally
                {
                    this.database.endTransaction();
                }
            }
        }

        return success;
    }



    /**
     * Cursor with no rows and no columns, returned when a query throws. Since getCount is 0,
     * AbstractCursor reports false from moveToFirst and moveToNext, so normal iteration never
     * reaches the getters.
     */
    private static class EmptyCursor extends AbstractCursor {

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public String[] getColumnNames() {
            return new String[0];
        }

        @Override
        public String getString(int column) {
            return null;
        }

        @Override
        public short getShort(int column) {
            return 0;
        }

        @Override
        public int getInt(int column) {
            return 0;
        }

        @Override
        public long getLong(int column) {
            return 0;
        }

        @Override
        public float getFloat(int column) {
            return 0;
        }

        @Override
        public double getDouble(int column) {
            return 0;
        }


        /**
         * Reports every column as null, matching the null string and zero numbers from the getters
         * above.
         */
        @Override
        public boolean isNull(int column) {
            return true;
        }
    }

    /**
     * Opens the database file and applies the migration resource; since onCreate is empty, a new
     * file gets no tables from this helper.
     */
    private class DatabaseHelper extends SQLiteOpenHelper
    {
        private static final String DATABASE_NAME = "processmap.db";
        /**
         * Passed to SQLiteOpenHelper; when the file's stored user_version is lower, onUpgrade runs
         * with the old value and this one.
         */
        private static final int DATABASE_VERSION = 2012403029;

        public DatabaseHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);

        }

        /**
         * For a brand-new file SQLiteOpenHelper calls this instead of onUpgrade, so no migration
         * lines run for it.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        /**
         * Runs each migration line whose version falls in the range (oldVersion, newVersion], in
         * file order. SQLiteOpenHelper wraps this call in its own transaction and records
         * newVersion once it returns.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each migration line has the form "<version>;<sql>"

            Log.i("DatabaseManager", "=== Database Upgrade Started ===");
            Log.i("DatabaseManager", "Upgrading database from version " + oldVersion + " to " + newVersion);

            InputStream iStream = null;
            InputStreamReader iSReader = null;
            BufferedReader bufferedReader = null;
            int successCount = 0;
            int errorCount = 0;
            int skippedCount = 0;

            try {
                iStream = DatabaseManager.this.context.getResources().openRawResource(R.raw.migrations);
                iSReader = new InputStreamReader(iStream);
                bufferedReader = new BufferedReader(iSReader);
                String line;

                while ((line = bufferedReader.readLine()) != null) {
                    line = line.trim();
                    // Lines of 10 characters or fewer are skipped as too short to hold a version,
                    // a semicolon and a statement.
                    if (line.isEmpty() || line.startsWith("#") || line.length() <= 10) {
                        continue; // Skip empty lines, comments, and very short lines
                    }

                    // Parse migration version and SQL
                    String[] parts = line.split(";", 2);
                    if (parts.length != 2) {
                        Log.w("DatabaseManager", "Invalid migration format (missing semicolon): " + line);
                        continue;
                    }

                    try {
                        int migrationVersion = Integer.parseInt(parts[0].trim());
                        String sqlStatement = parts[1].trim();

                        // Only execute SQL if version is greater than oldVersion AND less than or equal to newVersion
                        if (migrationVersion > oldVersion && migrationVersion <= newVersion) {
                            try {
                                db.execSQL(sqlStatement);
                                successCount++;
                                Log.d("DatabaseManager", "✓ Migration [v" + migrationVersion + "]: SUCCESS");
                                Log.v("DatabaseManager", "  SQL: " + sqlStatement);
                            } catch (Exception statementException) {
                                errorCount++;
                                Log.e("DatabaseManager", "✗ Migration [v" + migrationVersion + "]: FAILED", statementException);
                                Log.e("DatabaseManager", "  SQL: " + sqlStatement);
                            }
                        } else {
                            skippedCount++;
                        }
                    } catch (NumberFormatException numberException) {
                        Log.w("DatabaseManager", "Invalid version number in migration file: " + parts[0]);
                    }
                }

                Log.i("DatabaseManager", "=== Database Upgrade Summary ===");
                Log.i("DatabaseManager", "✓ Successful migrations: " + successCount);
                Log.i("DatabaseManager", "✗ Failed migrations: " + errorCount);
                Log.i("DatabaseManager", "⊘ Skipped migrations: " + skippedCount);
                Log.i("DatabaseManager", "=== Upgrade Complete ===");

            } catch (Exception e) {
                Log.e("DatabaseManager", "Critical error during database upgrade", e);
            } finally {
                try {
                    // Closed innermost first; closing the reader also closes the streams beneath
                    // it, so the later close calls have nothing left to release.
                    if (bufferedReader != null) bufferedReader.close();
                    if (iSReader != null) iSReader.close();
                    if (iStream != null) iStream.close();
                } catch (Exception e) {
                    Log.e("DatabaseManager", "Error closing migration file resources", e);
                }
            }
        }
    }

}
