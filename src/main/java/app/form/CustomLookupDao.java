/*
 * Builds SQLite queries over the custom_lookups_2 table, where each row's data column holds a JSON
 * object, and hands them to abstract runners that an implementation backs with a database. The
 * query-building methods turn a field name into a JSON path such as $.Title and read it with
 * json_extract. They pass the finished SimpleSQLiteQuery to queryFormLookups, queryStrings or
 * queryTreeViewItem. Every method takes a Kotlin Continuation as its last argument, so seen from
 * Java each is a suspend function that returns either its result or the suspension marker.
 */
package app.form;

import kotlin.coroutines.Continuation;

import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.quarivo.mobilepro.dap.store.entities.DapCustomLookup;
import com.quarivo.mobilepro.dap.store.entities.DapFormCustomLookupEntity;
import com.quarivo.mobilepro.dap.store.entities.metadata.TreeViewItemData;

import java.util.List;
import java.util.Set;

import kotlin.Unit;

public abstract class CustomLookupDao {

    public abstract Object deleteAll(Continuation<? super Unit> cont);

    public abstract Object deleteBySourceUids(Set<String> sourceUids, Continuation<? super Unit> re);

    public abstract Object insert(DapCustomLookup lookups, Continuation<? super Unit> cont);

    /**
     * Runs any prepared query and maps the result columns onto DapFormCustomLookupEntity by name.
     * The builders below must alias their selected values as value, additionalValue, isActive and
     * so on for those values to be picked up.
     */
    public abstract  Object queryFormLookups(SupportSQLiteQuery query, Continuation<? super List<DapFormCustomLookupEntity>> re);

    public abstract  Object queryTreeViewItem(SupportSQLiteQuery query, Continuation<? super TreeViewItemData> re);

    public abstract  Object queryStrings(SupportSQLiteQuery query, Continuation<? super List<String>> re);

    public abstract  Object countByUid(String uid, Continuation<? super Integer> re);

    public abstract  Object getLookup(String uid, String name, Continuation<? super DapCustomLookup> re);

    public abstract  Object getIsActive(String uid, String name, Continuation<? super Boolean> re);

    // conditionParameters is appended to the WHERE clause as raw SQL.
    public final Object queryFormLookupValues(String name, String fieldName, boolean isActive, String conditionParameters, String idList, Continuation<? super List<DapFormCustomLookupEntity>> re) {
        // conditionParameters and idList are spliced into the SQL text, so neither may contain ?
        // placeholders. The argument array below binds by fixed position, and an extra ? would
        // shift every later value.
        String query = "";
        // For fieldName "Title" the path is "$.Title", and json_extract(data, '$.Title') on data
        // {"Title":"Red"} yields 'Red'.
        String fieldPath = "$." + fieldName;
        // AND binds tighter than OR, so the active branch keeps (JSON IsActive=1 and isActive=1
        // and non-empty value) OR Id in idList. idList is pasted verbatim inside IN (...), so it
        // must already be SQL list text such as 3,7. In this branch the isActive column read back
        // is the JSON flag, while the other branch returns the table's own isActive column.
        if(isActive) {
             // Rows of this lookup whose Id is in idList match whether active or not.
             query = "SELECT uid,name,SourceUid, json_extract(data, ?) as value " + ",json_extract(data, '$.IsActive') as isActive " + "FROM custom_lookups_2 WHERE name=? "+ conditionParameters + " and (json_extract(data, '$.IsActive')=1 and isActive=1 and json_extract(data, ?) != '' "+"OR json_extract(data, '$.Id') IN (" + idList + ")) "+ "ORDER By ROWID";
        } else {
            // Without the active filter, rows of this name are kept only when the field has a
            // non-empty value. A missing field gives NULL, and NULL also fails the != '' test.
            query = "SELECT uid,name,SourceUid, json_extract(data, ?) as value," + "isActive FROM custom_lookups_2 WHERE name=? "+conditionParameters+" and json_extract(data, ?) != '' " + "ORDER By ROWID";
        }
        // The three placeholders are bound in the order they appear in the SQL: value path, name,
        // then the path again in the != '' test.
        return queryFormLookups(new SimpleSQLiteQuery(query, new Object[]{fieldPath, name, fieldPath}), re);


    }
    
    public final Object queryFormLookupValuesByField(String name, String fieldName, String dependentFieldUid, String referenceValue, boolean isActive, String conditionParameters, Continuation<? super List<DapFormCustomLookupEntity>> re) {
        String query = "";
        String fieldPath = "$." + fieldName;
        String dependentPath = "$." + dependentFieldUid;
        // The dependent field is compared as text. With data {"ParentId": 5} and dependentFieldUid
        // "ParentId", the extracted integer 5 is cast to '5', so a referenceValue of "5" matches.
        // SourceUid is not selected here, so the returned entities carry a null SourceUid.
        if(isActive) {
            query = "SELECT uid,name, json_extract(data, ?) as value,json_extract(data, '$.IsActive') as isActive " + "FROM custom_lookups_2 WHERE name=? "+conditionParameters + " and cast(json_extract(data, ?) as text) = ? and json_extract(data, ?) != '' and json_extract(data, '$.IsActive')=1 and isActive=1 " + "ORDER By ROWID";

        } else {
            query = "SELECT uid,name, json_extract(data, ?) as value,isActive " + "FROM custom_lookups_2 WHERE name=? "+conditionParameters + " and cast(json_extract(data, ?) as text) = ? and json_extract(data, ?) != '' " + "ORDER By ROWID";
        }
        // Arguments follow the order of the ? marks: value path, name, dependent path,
        // referenceValue, value path.
        return queryFormLookups(new SimpleSQLiteQuery(query, new Object[]{fieldPath, name, dependentPath, referenceValue, fieldPath}), re);

    }

    /**
     * Returns the raw JSON data of each row whose field, cast to text, equals fieldValue. With
     * isActive set, only the isActive column is checked, not the JSON IsActive flag.
     */
    public final Object queryDataByField(String name, String fieldName, String fieldValue, boolean isActive, String conditionParameters, Continuation<? super List<String>> re) {
        String query = "";
        if(isActive) {
            query = "SELECT data FROM custom_lookups_2 WHERE name=? "+conditionParameters + " and cast(json_extract(data, ?) as text) = ? and isActive=1 " + "ORDER By ROWID";
        } else {
            query = "SELECT data FROM custom_lookups_2 WHERE name=? "+conditionParameters + " and cast(json_extract(data, ?) as text) = ? " + "ORDER By ROWID";
        }
        return queryStrings(new SimpleSQLiteQuery(query, new Object[]{name, "$." + fieldName, fieldValue}), re);

    }

    /**
     * Unlike the methods above, this one always restricts to rows with isActive=1.
     */
    public final Object queryDataByName(String name, String conditionParameters , Continuation<? super List<String>> re) {
        String query = "SELECT data FROM custom_lookups_2 WHERE name=? "+conditionParameters + " and isActive=1 ORDER By ROWID";
        return queryStrings(new SimpleSQLiteQuery(query, new Object[]{name}), re);
    }

    /**
     * Selects rows the same way as queryFormLookupValues and adds a second JSON property as
     * additionalValue. For additionalPropertyName "Code" the extra column is json_extract(data,
     * '$.Code'), which is NULL wherever that property is absent.
     */
    public final Object queryFormLookupsWithAdditional(String name, String fieldName, String additionalPropertyName, boolean isActive, String conditionParameters, String idList, Continuation<? super List<DapFormCustomLookupEntity>> re){
        String query ="";
        String fieldPath = "$." + fieldName;
        String additionalPath = "$." + additionalPropertyName;
        if(isActive) {
           query = "SELECT uid,name,SourceUid, json_extract(data, ?) as value " + ",json_extract(data, ?) as additionalValue " + ",json_extract(data, '$.IsActive') as isActive " + "FROM custom_lookups_2 WHERE name=? " + conditionParameters + " and (json_extract(data, '$.IsActive')=1 and isActive=1 and json_extract(data, ?) != '' " + "OR json_extract(data, '$.Id') IN (" + idList + ")) " + "ORDER By ROWID";
        } else {
            query = "SELECT uid,name,SourceUid, json_extract(data, ?) as value," + "json_extract(data, ?) as additionalValue " + ",isActive FROM custom_lookups_2 WHERE name=? " + conditionParameters + " and json_extract(data, ?) != '' " + "ORDER By ROWID";
        }
        // The additional path is the second argument, before name, because its ? sits in the
        // select list ahead of the WHERE clause.
        return queryFormLookups(new SimpleSQLiteQuery(query, new Object[]{fieldPath, additionalPath, name, fieldPath}), re);
    }

    /**
     * Dependent-field variant of queryFormLookupsWithAdditional. Its six placeholders are bound as
     * value path, additional path, name, dependent path, referenceValue, value path. SourceUid is
     * not selected, so it comes back null.
     */
    public final Object queryFormLookupsWithAdditionalByField(String name, String fieldName, String additionalPropertyName, String dependentFieldUid, String referenceValue, boolean isActive, String conditionParameters, Continuation<? super List<DapFormCustomLookupEntity>> re) {
        String query ="";
        String fieldPath = "$." + fieldName;
        String additionalPath = "$." + additionalPropertyName;
        String dependentPath = "$." + dependentFieldUid;
        if(isActive){
            query = "SELECT uid,name, json_extract(data, ?) as value" + ",json_extract(data, ?) as additionalValue "+ ",json_extract(data, '$.IsActive') as isActive "+ "FROM custom_lookups_2 WHERE name=? "+conditionParameters + " and cast(json_extract(data, ?) as text) = ? and json_extract(data, ?) != '' and json_extract(data, '$.IsActive')=1 and isActive=1 " + "ORDER By ROWID";
        } else {
            query = "SELECT uid,name, json_extract(data, ?) as value," + "json_extract(data, ?) as additionalValue " + ",isActive FROM custom_lookups_2 WHERE name=? " + conditionParameters + " and cast(json_extract(data, ?) as text) = ? and json_extract(data, ?) != '' " + "ORDER By ROWID";
        }
        return queryFormLookups(new SimpleSQLiteQuery(query, new Object[]{fieldPath, additionalPath, name, dependentPath, referenceValue, fieldPath}), re);
    }

    /**
     * Reads one lookup row by uid and name into tree fields: the JSON Id, ParentId, Depth and
     * IsActive, the chosen field as the display name, and the table's isActive as IsActiveLookup.
     * These aliases match the column names that queryTreeViewItem looks up.
     */
    public final Object getTreeViewItem(String lookupUid, String name, String fieldName, Continuation<? super TreeViewItemData> re){
        String query = "SELECT json_extract(data, '$.Id') as Id,json_extract(data, ?) as name,json_extract(data,'$.ParentId') as parentId " + ",json_extract(data,'$.Depth') as Depth, json_extract(data, '$.IsActive') as IsActive,IsActive as IsActiveLookup FROM custom_lookups_2 WHERE  name=? AND uid=?";
        return queryTreeViewItem(new SimpleSQLiteQuery(query, new Object[]{"$." + fieldName, name, lookupUid}), re);
    }

    /**
     * Implemented as a count of rows in the lookups table with a matching id.
     */
    public abstract  Object countById(String id , Continuation<? super Integer> re);


}
