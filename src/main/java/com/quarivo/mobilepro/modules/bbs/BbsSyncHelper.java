/*
 * Builds filtered, ordered queries over lookup tables through DatabaseManager and turns the rows
 * into Option lists, then narrows those lists to chosen keys. The three loaders share the same
 * WHERE and ORDER BY rules; only the template variant rewrites the clause with an operator, and
 * only the first two copy subtitles. Sync progress is shown as low-importance notifications; when
 * one is cancelled and no notification of the app remains, a local "Sync Ended" broadcast goes
 * out. Instance methods read heat-map layout rows and mark controls restricted, and activeCount,
 * kept by subclasses, drives hasActive.
 */
package com.quarivo.mobilepro.modules.bbs;

import app.util.AppUtils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import logging.Logger;

import com.quarivo.mobilepro.PmapApplication;
import com.quarivo.mobilepro.data.common.HeatMapLayoutDetailEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.Option;
import com.quarivo.mobilepro.model.Source;

import app.core.AppContextHolder;
import app.core.DatabaseManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Abstract, so the counters below live in subclass instances, while every static helper works
 * without one.
 */
public abstract class BbsSyncHelper {

    /**
     * hasActive reports true only while this is above zero.
     */
    protected int activeCount = 0;
    protected int retryCount = 0;
    protected int errorCount = 0;
    public static String syncTag = "Sync315";

    /**
     * Cancels a fixed list of notification ids one at a time; each cancel has its own try, so an
     * exception on one id is logged and the remaining ids are still cancelled.
     */
    public static void cancelSyncNotifications() {

        NotificationManager nm =
                (NotificationManager) AppContextHolder.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        int[] list = {21, 15, 11, 2, 9, 7, 46, 23};
        for (int id : list) {
            try {
                nm.cancel(id);
            } catch (Exception ex) {
                Logger.error(ex.toString());
            }
        }
    }


    /** On log off: no module's sync notification outlasts the session. */
    public static void reset() {
        cancelSyncNotifications();
    }

    /**
     * Returns the options for a source, or null when the query yields no cursor or no row has a
     * usable title, so callers must check for null rather than an empty list.
     */
    public static ArrayList loadOptions(Source source, String exceptionValue, ArrayList exceptionValues) {
        Cursor cursor;
        // The default is written back into source, so the caller's Source keeps the filter "1", an
        // always-true SQL condition, after this call.
        if (source.filter == null) source.filter = "1";
        String whereClause = source.filter;

        String orderBy = null;
        // Active sources see only active rows, but the exception rows stay in so a stored value
        // that is now inactive still shows: filter "Type=3", value "Id", exceptionValue "7" gives
        // "Type=3 AND (IsActive=1 OR Id='7')".
        if (source.isActive()) {
            // exceptionValue is escaped as one SQL string, while exceptionValues are joined with
            // commas as given, so each element must already be a valid SQL literal.
            whereClause = (exceptionValue != null) ? String.format("%s AND (IsActive=1 OR %s=%s)", source.filter, source.value, DatabaseUtils.sqlEscapeString(exceptionValue)) : (exceptionValues != null) ? String.format("%s AND (IsActive=1 OR %s in (%s))", source.filter, source.value, TextUtils.join("," ,exceptionValues)) : String.format("%s AND (IsActive=1)", source.filter);

        } else if (AppUtils.objectsEqual(source.active, "NO") && AppUtils.objectsEqual(source.table, "bbslookups")) {
            // The mirror case for bbslookups sources whose active flag is "NO": only inactive
            // rows, plus the exception rows.
            whereClause = (exceptionValue != null) ? String.format("%s AND (IsActive=0 OR %s=%s)", source.filter, source.value, DatabaseUtils.sqlEscapeString(exceptionValue)) : (exceptionValues != null) ? String.format("%s AND (IsActive=0 OR %s in (%s))", source.filter, source.value, TextUtils.join("," ,exceptionValues)) : String.format("%s AND (IsActive=0)", source.filter);
        }

        // An order of "None" means no ORDER BY at all; a null order falls back to the title
        // column, sorted case-insensitively ascending.
        if (source.order != null)
            orderBy = AppUtils.objectsEqual(source.order, "None") ? null : source.order;
        else {
            orderBy = source.title + " collate nocase asc";
        }
        // The subtitle column is fetched whenever one is named, so column 2 exists only in this
        // branch.
        if ((source.subtitle != null) && (!source.subtitle.equalsIgnoreCase(""))) {
            cursor = DatabaseManager.getInstance().queryDistinct(source.distinct, source.table, new String[]{source.value, source.title, source.subtitle}, whereClause, null, null, null, orderBy, null);
        } else {
            cursor = DatabaseManager.getInstance().queryDistinct(source.distinct, source.table, new String[]{source.value, source.title}, whereClause, null, null, null, orderBy, null);
        }
        if (cursor == null) return null;
        ArrayList<Option> optionsList = new ArrayList<Option>();
        try {
            while (cursor.moveToNext()) {
                Option option = new Option();
                option.value = option.id = cursor.getString(0);
                option.title = cursor.getString(1);
                option.actions = source.actions;
                if ((source.subtitle != null) && (!source.subtitle.equalsIgnoreCase(""))) {
                    // Even when fetched, the subtitle is copied only for these tables; for any
                    // other table it stays unset.
                    if (AppUtils.objectsEqual(source.table, "auditsdepartments")
                            || AppUtils.objectsEqual(source.table, "UsersByPermission")
                            || AppUtils.objectsEqual(source.table, "CommonEmployeesLookUp")
                            || AppUtils.objectsEqual(source.table, "AssetsLookUp")
                            || AppUtils.objectsEqual(source.table, "auditdepartment")
                            || AppUtils.objectsEqual(source.table, "CalendarActionItemCategories")
                            || AppUtils.objectsEqual(source.table, "DepartmentsListEntity")
                            || AppUtils.objectsEqual(source.table, "imsDepartment")
                            || AppUtils.objectsEqual(source.table, "imsOccurredDepartments")
                            || AppUtils.objectsEqual(source.table, "imsEmployeeDepartments")
                            || AppUtils.objectsEqual(source.table, "imsEmployeeContractors")) {
                        option.subtitle = cursor.getString(2);
                    }
                }
                // Rows with a null or blank title are dropped, so a query that matches only such
                // rows also ends with null.
                if (option.title!=null && !option.title.trim().isEmpty())
                    optionsList.add(option);
            }
        } finally {
            cursor.close();
        }
        return optionsList.isEmpty() ? null : optionsList;
    }

    /**
     * Same selection and ordering as loadOptions, then the clause is rewritten around '#' markers:
     * the part before the first '#', then operator, then the third '#' piece, so "A=1#x#B=2" with
     * "OR" becomes "A=1 OR B=2"; a clause without '#' is used unchanged.
     */
    public static ArrayList loadOptionsWithTemplate(Source source, String exceptionValue, ArrayList exceptionValues, String operator) {
        Cursor cursor;
        if (source.filter == null) source.filter = "1";
        String whereClause = source.filter;

        String orderBy = null;
        if (source.isActive()) {
            if (exceptionValue != null) {
                whereClause = String.format("%s AND (IsActive=1 OR %s=%s)", source.filter, source.value, DatabaseUtils.sqlEscapeString(exceptionValue));
            } else if (exceptionValues != null) {
                whereClause = String.format("%s AND (IsActive=1 OR %s in (%s))", source.filter, source.value, TextUtils.join("," ,exceptionValues));
            } else {
                whereClause = String.format("%s AND (IsActive=1)", source.filter);
            }
        } else if (AppUtils.objectsEqual(source.active, "NO") && AppUtils.objectsEqual(source.table, "bbslookups")) {
            if (exceptionValue != null) {
                whereClause = String.format("%s AND (IsActive=0 OR %s=%s)", source.filter, source.value, DatabaseUtils.sqlEscapeString(exceptionValue));
            } else if (exceptionValues != null) {
                whereClause = String.format("%s AND (IsActive=0 OR %s in (%s))", source.filter, source.value, TextUtils.join("," ,exceptionValues));
            } else {
                whereClause = String.format("%s AND (IsActive=0)", source.filter);
            }
        }

        // where clause string manipulation
        whereClause = whereClause.contains("#") ?
                whereClause.substring(0, whereClause.indexOf('#')) + " " + operator + " " + whereClause.split("#")[2] :
                    whereClause;

        if (source.order != null)
            orderBy = AppUtils.objectsEqual(source.order, "None") ? null : source.order;
        else {
            orderBy = source.title + " collate nocase asc";
        }

        if ((source.subtitle != null) && (!source.subtitle.equalsIgnoreCase(""))) {
            cursor = DatabaseManager.getInstance().queryDistinct(source.distinct, source.table, new String[]{source.value, source.title, source.subtitle}, whereClause, null, null, null, orderBy, null);
        } else {
            cursor = DatabaseManager.getInstance().queryDistinct(source.distinct, source.table, new String[]{source.value, source.title}, whereClause, null, null, null, orderBy, null);
        }
        if (cursor == null) return null;
        ArrayList<Option> optionsList = new ArrayList<Option>();
        try {
            while (cursor.moveToNext()) {
                Option option = new Option();
                option.value = option.id = cursor.getString(0);
                option.title = cursor.getString(1);
                option.actions = source.actions;
                // This table list leaves out UsersByPermission, so such a source gets no subtitle
                // here, unlike in loadOptions.
                if (!TextUtils.isEmpty(source.subtitle) && (AppUtils.objectsEqual(source.table, "auditsdepartments")
                        || AppUtils.objectsEqual(source.table, "CommonEmployeesLookUp")
                        || AppUtils.objectsEqual(source.table, "AssetsLookUp")
                        || AppUtils.objectsEqual(source.table, "auditdepartment")
                        || AppUtils.objectsEqual(source.table, "CalendarActionItemCategories")
                        || AppUtils.objectsEqual(source.table, "DepartmentsListEntity")
                        || AppUtils.objectsEqual(source.table, "imsDepartment")
                        || AppUtils.objectsEqual(source.table, "imsOccurredDepartments")
                        || AppUtils.objectsEqual(source.table, "imsEmployeeDepartments")
                        || AppUtils.objectsEqual(source.table, "imsEmployeeContractors"))) {

                    option.subtitle = cursor.getString(2);
                }
                if (option.title!=null && !option.title.trim().isEmpty())
                    optionsList.add(option);
            }
        } finally {
            cursor.close();
        }
        return optionsList.isEmpty() ? null : optionsList;
    }



    // Loads only value, title and actions; the subtitle is not loaded
    public static ArrayList loadOptionsSimple(Source source, String exceptionValue, ArrayList exceptionValues) {
        Cursor cursor;
        if (source.filter == null) source.filter = "1";
        String whereClause = source.filter;
        String orderBy = null;
        if (source.isActive()) {
            whereClause = (exceptionValue != null) ? String.format("%s AND (IsActive=1 OR %s=%s)", source.filter, source.value, DatabaseUtils.sqlEscapeString(exceptionValue)) : (exceptionValues != null) ?String.format("%s AND (IsActive=1 OR %s in (%s))", source.filter, source.value, TextUtils.join("," ,exceptionValues)) :String.format("%s AND (IsActive=1)", source.filter);
        } else if (AppUtils.objectsEqual(source.active, "NO") && AppUtils.objectsEqual(source.table, "bbslookups")) {
            whereClause = (exceptionValue != null) ? String.format("%s AND (IsActive=0 OR %s=%s)", source.filter, source.value, DatabaseUtils.sqlEscapeString(exceptionValue)) : (exceptionValues != null) ? String.format("%s AND (IsActive=0 OR %s in (%s))", source.filter, source.value, TextUtils.join("," ,exceptionValues)) : String.format("%s AND (IsActive=0)", source.filter);
        }
        if (source.order != null) {
            orderBy = AppUtils.objectsEqual(source.order, "None") ? null : source.order;
        } else {
            orderBy = source.title + " collate nocase asc";
        }

        // A subtitle column may still be fetched here, but only columns 0 and 1 are read.
        if ((source.subtitle != null) && (!source.subtitle.equalsIgnoreCase(""))) {
            cursor = DatabaseManager.getInstance().queryDistinct(source.distinct, source.table, new String[]{source.value, source.title, source.subtitle}, whereClause, null, null, null, orderBy, null);
        } else {
            cursor = DatabaseManager.getInstance().queryDistinct(source.distinct, source.table, new String[]{source.value, source.title}, whereClause, null, null, null, orderBy, null);
        }
        if (cursor == null) return null;
        ArrayList<Option> optionsList = new ArrayList<Option>();
        try {
            while (cursor.moveToNext()) {
                Option option = new Option();
                option.value = option.id = cursor.getString(0);
                option.title = cursor.getString(1);
                option.actions = source.actions;
                // Blank titles are skipped here too, and an empty result again comes back as null.
                if (option.title!=null && !option.title.trim().isEmpty())
                    optionsList.add(option);
            }
        } finally {
            cursor.close();
        }
        return optionsList.isEmpty() ? null : optionsList;
    }

    /**
     * Never returns null: with null keys or options the result is an empty list.
     */
    public static ArrayList intersectOptions(Control control, ArrayList keys, ArrayList optionsList) {
        ArrayList<Option> filteredlist = new ArrayList<Option>();
        filteredlist.clear();
        if (keys != null && optionsList != null) {
            for (String key : (ArrayList<String>) keys) {
                for (Option opt : (ArrayList<Option>) optionsList) {
                    // Ids match keys ignoring case, so key "ab" picks an option with id "AB"; an
                    // option listed under several keys is added once per key.
                    if (opt.id.equalsIgnoreCase(key))
                        filteredlist.add(opt);
                }
            }
        }
        // Duplicates are removed as Option's own equality defines them, and the result follows the
        // set's iteration order, not the order of keys.
        Set<Option> hs = new HashSet<>();
        hs.addAll(filteredlist);
        filteredlist.clear();
        filteredlist.addAll(hs);
        return filteredlist;
    }

    /**
     * Removes one sync notification and, once the app has no notification left showing, tells
     * local listeners the sync has ended.
     */
    public static void cancelNotificationAndNotifySyncEnded(int notificationID) {
        NotificationManager nm =
                (NotificationManager) AppContextHolder.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (nm != null) {
            nm.cancel(notificationID);
            // The count covers every notification this app still shows, not only sync ones, so any
            // other live notification holds back the broadcast.
            if (nm.getActiveNotifications().length > 0) {
                nm.cancel(22222);
                Logger.info("There are still active notifications count " + nm.getActiveNotifications().length);
            } else {
                Logger.info("There are no active notifications");
                // Listeners registered with LocalBroadcastManager for this action see the "Sync
                // Ended" extra; nothing outside the process receives it.
                Intent intent = new Intent("com.quarivo.notification.syncStatus");
                intent.putExtra("Sync Ended", "Sync Ended");
                LocalBroadcastManager.getInstance(PmapApplication.getInstance()).sendBroadcast(intent);
            }
        }
    }

    /**
     * Posts or replaces, under id nmid, an ongoing sync notification titled smsg with an
     * indeterminate progress bar.
     */
    public static void showSyncNotification(String smsg, int drawableId, int nmid) {
        Context ctx = AppContextHolder.getInstance().getContext();
        NotificationManager nm =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder nbuilder = new NotificationCompat.Builder(ctx, "com.quarivo.notification.channel.modules");
        // The channel is built on each call; creating a channel that already exists under the same
        // id leaves it as it is.
        NotificationChannel mChannel = new NotificationChannel("PROCESS_MAP_NOTIFICATION",
                "PROCESS_MAP_NOTIFICATION", NotificationManager.IMPORTANCE_LOW);
        if (nm != null)
            nm.createNotificationChannel(mChannel);
        // Overrides the channel id given to the builder's constructor, so the notification goes to
        // the channel created just above.
        nbuilder.setChannelId("PROCESS_MAP_NOTIFICATION");
        // setProgress(0, 0, true) shows a spinning bar with no fixed end.
        nbuilder.setContentTitle(smsg)
                .setContentText("Syncing in progress")
                .setSmallIcon(drawableId)
                .setProgress(0, 0, true);

        if (nm != null)
            nm.notify(nmid, nbuilder.build());
    }
    /**
     * Returns the first row the active-status query finds for the worker, or null when workerId is
     * null or no row matches.
     */
    public HeatMapLayoutDetailEntity findActiveHeatMapLayout(final Long workerId) {
        HeatMapLayoutDetailEntity heatMapLayoutDetailEntity = null;
        if (workerId == null) {
            return null;
        }
        String query = HeatMapLayoutDetailEntity.getSQLStatementForImageWhereStatusIsActive(workerId);
        Cursor cursor = DatabaseManager.getInstance().rawQuery(query);
        try {
            if (cursor.moveToNext()) {
                heatMapLayoutDetailEntity = new HeatMapLayoutDetailEntity(cursor);
            }
        } finally {
            cursor.close();
        }
        return heatMapLayoutDetailEntity;
    }
    public boolean hasActive() {
        return activeCount > 0;
    }
    /**
     * Reads only the first matching row; null means no layout has that id.
     */
    public HeatMapLayoutDetailEntity findHeatMapLayoutByLayoutId(Long id) {
        HeatMapLayoutDetailEntity heatMapLayoutDetailEntity = null;
        String query = HeatMapLayoutDetailEntity.getLayoutBasedOnLayoutId(id);
        Cursor cursor = DatabaseManager.getInstance().rawQuery(query);
        try {
            if (cursor.moveToNext()) {
                heatMapLayoutDetailEntity = new HeatMapLayoutDetailEntity(cursor);
            }
        } finally {
            cursor.close();
        }
        return heatMapLayoutDetailEntity;
    }
    /**
     * Marks a control restricted by setting payload4; a null control is ignored.
     */
    public void restrictControl(Control control) {
        if(control != null){
            control.payload4 = "RESTRICT";
        }
    }


}
