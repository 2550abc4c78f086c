/*
 * Builds parameterized SQLite queries over the lookups table, whose data column holds one JSON
 * document per row, and passes each to an abstract runner that a subclass supplies (LookupDaoImpl
 * in this package). Each concrete method picks a query text by its activeOnly flag and turns field
 * names into JSON paths with jsonPath. It then binds the paths, lookup type and compared values as
 * positional arguments, in the order their ? markers appear in the text. The caller's filter
 * string is spliced into the SQL right after the type condition rather than bound.
 */
package app.form;

import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.quarivo.mobilepro.dap.store.entities.DapFormLookupEntity;
import com.quarivo.mobilepro.dap.store.entities.metadata.DapLookupHolder;
import com.quarivo.mobilepro.dap.store.entities.metadata.TreeViewItemData;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public abstract class LookupDao {

    /**
     * Each abstract method takes a Continuation and returns Object, which is how a Kotlin suspend
     * function looks from Java: the return is either the finished result or the suspension marker,
     * and in the second case the result later reaches the continuation.
     */
    public abstract Object insert(DapFormLookupEntity order, Continuation<? super Unit> continuation);

    public abstract Object deleteAll(Continuation<? super Unit> continuation);

    /**
     * getDataByType relies on this runner, which returns the first column of every row as text.
     */
    public abstract Object queryStrings(SupportSQLiteQuery query, Continuation<? super List<String>> continuation); // All subclasses should be able to override to run any select query

    /**
     * Adds the root marker of a SQLite JSON path, so "Name" becomes "$.Name". The name is not
     * escaped, so "Address.City" becomes "$.Address.City" and reads a nested key.
     */
    private static String jsonPath(String fieldName) {
        return "$." + fieldName;
    }

    /**
     * Returns the raw JSON of every row of the type. The filter is pasted verbatim after "type=?
     * ", so it must be empty or SQL that is valid at that spot, such as "and ..." or "order by
     * ...". It must add no ? markers, because only one argument is bound.
     */
    public Object getDataByType(String lookupType, String filter, Continuation<? super List<String>> continuation) {
        String query = "SELECT data FROM lookups WHERE type=? " + filter;
        return queryStrings(new SimpleSQLiteQuery(query, new Object[]{lookupType}), continuation);
    }

    public abstract Object queryLookupHolders(SupportSQLiteQuery query, Continuation<? super List<DapLookupHolder>> continuation); // All subclasses should be able to override to run any select query

    /**
     * Returns holders whose display field is non-empty, sorted by that field. The display path is
     * bound twice, for the value column and for the <> '' test, so it sits at positions one and
     * three around the type. That test also drops rows missing the field, since NULL <> '' is not
     * true. Only the activeOnly branch sorts with NOCASE: "apple" and "Banana" come out as apple,
     * Banana there, but as Banana, apple under the other branch's binary order.
     */
    public Object getLookupHoldersSorted(String lookupType, String displayTextFieldName, boolean activeOnly, String filter, Continuation<? super List<DapLookupHolder>> continuation) {
        String query;
        if (activeOnly) {
            // json_extract turns a JSON true into 1, so IsActive=1 matches both true and the
            // number 1.
            query = "SELECT id,type, json_extract(data, ?) as value,json_extract(data, '$.IsActive') as isActive " +
                    "FROM lookups WHERE type=? " + filter + " and json_extract(data, '$.IsActive')=1 and (json_extract(data, " +
                    "?) <> '') order by value Collate NOCASE"; // hard coded to get the displayText value by backend field name of the lookup  "IsActive"
        } else {
            query = "SELECT id,type, json_extract(data, ?) as value,json_extract(data, '$.IsActive') as isActive " +
                    "FROM lookups WHERE type=? " + filter + " and (json_extract(data, " +
                    "?) <> '') order by value"; // backend field name of the lookup  "IsActive"
        }
        Object[] args = new Object[]{jsonPath(displayTextFieldName), lookupType, jsonPath(displayTextFieldName)};
        return queryLookupHolders(new SimpleSQLiteQuery(query, args), continuation);
    }

    /**
     * Matches rows whose fieldName value, cast to text, equals fieldValue. The cast lets a string
     * match a JSON number: 42 becomes '42' and matches "42". No type column is selected, so
     * LookupDaoImpl's mapper gives these holders a null type.
     */
    public Object getLookupHoldersByField(String lookupType, String displayTextFieldName, String fieldName, String fieldValue, boolean activeOnly, String filter, Continuation<? super List<DapLookupHolder>> continuation) {
        String query;
        if (activeOnly) {
            query = "SELECT id, json_extract(data, ?) as value," +
                    "json_extract(data, '$.IsActive') as isActive  " +
                    "FROM lookups WHERE type=? " + filter + " and cast(json_extract(data, ?) as text) = ? and json_extract(data, '$.IsActive')=1 order by value"; // hard coded to get the displayText value by backend field name of the lookup  "IsActive"
        } else {
            query = "SELECT id, " +
                    "json_extract(data, ?) as value,json_extract(data, '$.IsActive') as isActive  " +
                    "FROM lookups WHERE type=? " + filter + " and cast(json_extract(data, ?) as text) = ? order by value"; // backend field name of the lookup  "IsActive"
        }
        // Argument order follows the markers: the display path in the SELECT list, then the type,
        // then the compared field's path and its value.
        Object[] args = new Object[]{jsonPath(displayTextFieldName), lookupType, jsonPath(fieldName), fieldValue};
        return queryLookupHolders(new SimpleSQLiteQuery(query, args), continuation);
    }

    /**
     * There is no ORDER BY and no non-empty test, so rows missing the display field come back with
     * a null value, in whatever order SQLite returns them.
     */
    public Object getLookupHolders(String lookupType, String displayTextFieldName, boolean activeOnly, String filter, Continuation<? super List<DapLookupHolder>> continuation) {
        String query;
        if (activeOnly) {
            query = "SELECT id,type, json_extract(data, ?) as value,json_extract(data, '$.IsActive') as isActive  " +
                    "FROM lookups WHERE type=? " + filter + " and json_extract(data, '$.IsActive')=1";
        } else {
            query = "SELECT id,type, json_extract(data, ?) as value,json_extract(data, '$.IsActive') as isActive  " +
                    "FROM lookups WHERE type=? " + filter;
        }
        Object[] args = new Object[]{jsonPath(displayTextFieldName), lookupType};
        return queryLookupHolders(new SimpleSQLiteQuery(query, args), continuation);
    }

    public abstract Object queryFilteredStrings(SupportSQLiteQuery query, Continuation<? super List<String>> continuation); // All subclasses should be able to override to run any select query

    /**
     * Returns raw JSON for rows whose field, cast to text, equals dataFieldValue. Here the type
     * marker comes first in the SQL, so args starts with lookupType, not with a path as in the
     * holder queries.
     */
    public Object getDataByField(String lookupType, String dataField, String dataFieldValue, boolean activeOnly, String filter, Continuation<? super List<String>> continuation) {
        String query;
        if (activeOnly) {
            query = "SELECT data FROM lookups WHERE type=? " + filter + " and cast(json_extract(data, ?) as text) = ?";
        } else {
            query = "SELECT data FROM lookups WHERE type=? " + filter + " and cast(json_extract(data, ?) as text) = ? order by value";
        }

        Object[] args = new Object[]{lookupType, jsonPath(dataField), dataFieldValue};
        return queryFilteredStrings(new SimpleSQLiteQuery(query, args), continuation);
    }

    /**
     * Like getLookupHoldersByField, and likewise selecting no type column, but this also extracts
     * a second field into additionalValue.
     */
    public Object getLookupHoldersWithAdditionalFilter(String lookupType, String displayTextFieldName, String additionalDisplayTextFieldName, String filterFieldName, String fieldValue, boolean activeOnly, String filter, Continuation<? super List<DapLookupHolder>> continuation) {
        String query;
        if (activeOnly) {
            query = "SELECT id, " +
                    "json_extract(data, ?) as value," +
                    "json_extract(data, ?) as additionalValue," +
                    "json_extract(data, '$.IsActive') as isActive  " +
                    "FROM lookups WHERE type=? " + filter + " " +
                    "and cast(json_extract(data, ?) as text) = ? " +
                    "and json_extract(data, '$.IsActive')=1 " +
                    "order by value";
        } else {
            query = "SELECT id, " +
                    "json_extract(data, ?) as value," +
                    "json_extract(data, ?) as additionalValue," +
                    "json_extract(data, '$.IsActive') as isActive  " +
                    "FROM lookups WHERE type=? " + filter + " " +
                    "and cast(json_extract(data, ?) as text) = ? " +
                    "order by value";
        }

        // Five arguments in marker order: the two SELECT paths, then the type, then the compared
        // field's path and value.
        Object[] args = new Object[]{jsonPath(displayTextFieldName), jsonPath(additionalDisplayTextFieldName), lookupType, jsonPath(filterFieldName), fieldValue};
        return queryLookupHolders(new SimpleSQLiteQuery(query, args), continuation);
    }

    /**
     * An unsorted variant with a second extracted field. As in getLookupHolders there is no
     * non-empty test, so either value may come back null.
     */
    public Object getLookupHoldersWithAdditional(String lookupType, String displayTextFieldName, String additionalDisplayTextFieldName, boolean activeOnly, String filter, Continuation<? super List<DapLookupHolder>> continuation) {
        String query;
        if (activeOnly) {
            query = "SELECT id,type, " +
                    "json_extract(data, ?) as value," +
                    "json_extract(data, ?) as additionalValue," +
                    "json_extract(data, '$.IsActive') as isActive  " +
                    "FROM lookups WHERE type=? " + filter + " and json_extract(data, '$.IsActive')=1"; // hard coded to get the displayText value by backend field name of the lookup  "IsActive"
        } else {
            query = "SELECT id,type, " +
                    "json_extract(data, ?) as value," +
                    "json_extract(data, ?) as additionalValue," +
                    "json_extract(data, '$.IsActive') as isActive  " +
                    "FROM lookups WHERE type=? " + filter; // backend field name of the lookup  "IsActive"
        }
        Object[] args = new Object[]{jsonPath(displayTextFieldName), jsonPath(additionalDisplayTextFieldName), lookupType};
        return queryLookupHolders(new SimpleSQLiteQuery(query, args), continuation);
    }

    /**
     * Unlike getLookupHoldersSorted, this keeps rows whose display value is empty or missing.
     * Again, only the activeOnly branch orders with NOCASE.
     */
    public Object getLookupHoldersWithAdditionalSorted(String lookupType, String displayTextFieldName, String additionalDisplayTextFieldName, boolean activeOnly, String filter, Continuation<? super List<DapLookupHolder>> continuation) {
        String query;
        if (activeOnly) {
            query = "SELECT id,type, " +
                    "json_extract(data, ?) as value, " +
                    "json_extract(data, ?) as additionalValue," +
                    "json_extract(data, '$.IsActive') as isActive " +
                    "FROM lookups WHERE type=? " + filter + " and json_extract(data, '$.IsActive')=1 " +
                    "order by value Collate NOCASE"; // hard coded to get the displayText value by backend field name of the lookup  "IsActive"
        } else {
            query = "SELECT id,type, " +
                    "json_extract(data, ?) as value, " +
                    "json_extract(data, ?) as additionalValue," +
                    "json_extract(data, '$.IsActive') as isActive " +
                    "FROM lookups WHERE type=? " + filter + " order by value"; // backend field name of the lookup  "IsActive"
        }
        Object[] args = new Object[]{jsonPath(displayTextFieldName), jsonPath(additionalDisplayTextFieldName), lookupType};
        return queryLookupHolders(new SimpleSQLiteQuery(query, args), continuation);
    }


    public abstract Object findByIdAndType(final int id, final String type, Continuation<? super DapFormLookupEntity> continuation);


    public abstract Object queryTreeViewItem(SupportSQLiteQuery query, Continuation<? super TreeViewItemData> continuation);

    /**
     * Reads the one row with this table id and type as a tree node. Id, parentId, Depth and
     * IsActive come from the JSON, and name comes from the display field. IsActive is selected
     * under two aliases, so both active fields of the result hold the same value.
     */
    public Object getTreeViewItem(int lookupId, String type, String displayTextFieldName, Continuation<? super TreeViewItemData> continuation) {
        String query = "SELECT json_extract(data, '$.Id') as Id,json_extract(data, ?) as name,json_extract(data,'$.ParentId') as parentId ,json_extract(data,'$.Depth') as Depth," +
                "json_extract(data, '$.IsActive') as IsActive,json_extract(data, '$.IsActive') as IsActiveLookup " +
                "FROM lookups WHERE  Type=?" +
                " AND id=?";
        Object[] args = new Object[]{jsonPath(displayTextFieldName), type, lookupId};
        return queryTreeViewItem(new SimpleSQLiteQuery(query, args), continuation);
    }

    public abstract Object queryString(SupportSQLiteQuery query, Continuation<? super String> continuation); // All subclasses should be able to override to run any select query

    /**
     * Returns one JSON field of the row with this id and type. The arguments bind in marker order:
     * path, then id, then type.
     */
    public Object getFieldValue(int id, String Type, String fieldName, Continuation<? super String> continuation) {
        String query = "SELECT json_extract(data, ?) FROM lookups WHERE id=? and type=?";

        Object[] args = new Object[]{jsonPath(fieldName), id, Type};
        return queryString(new SimpleSQLiteQuery(query, args), continuation);
    }

}
