/*
 * Keeps the CAPA action items of module 6 in local SQLite tables, refreshes them and their lookups
 * over HTTP, and turns each local save or delete into an outbox entry. Downloads go through
 * download or syncLookups, which raise activeCount until their onComplete, parse the answer into
 * entities, write them through DatabaseManager and send a local broadcast that screens listen for.
 * Read methods build SQL around CalendarActionItemEntity statements and wrap it in
 * ActionItemFilter where clauses. Saving replaces the item's child rows, serializes the item with
 * Gson and queues it. The methods at the end write server ids back after the outbox answers.
 */
package app.calendar;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import com.quarivo.mobilepro.data.audits.AuditLinkedActionItems;
import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.calendar.ActionItemApproversEntity;
import com.quarivo.mobilepro.data.calendar.ActionItemAssetEntity;
import com.quarivo.mobilepro.data.calendar.ActionItemConfigurationEntity;
import com.quarivo.mobilepro.data.calendar.ActionItemLookupEntity;
import com.quarivo.mobilepro.data.calendar.ActionItemPermissionEntity;
import com.quarivo.mobilepro.data.calendar.ActionItemPrimaryOwnersEntity;
import com.quarivo.mobilepro.data.calendar.ActionItemRootCausesEntity;
import com.quarivo.mobilepro.data.calendar.ActionItemVerifiedUsersEntity;
import com.quarivo.mobilepro.data.calendar.ActionItemVerifyOwnersEntity;
import com.quarivo.mobilepro.data.calendar.ActionItemVerifyUserLookUpEntity;
import com.quarivo.mobilepro.data.calendar.ActionitemContractorsEntity;
import com.quarivo.mobilepro.data.calendar.ApproverLookupEntity;
import com.quarivo.mobilepro.data.calendar.AssociatedSamplesEntity;
import com.quarivo.mobilepro.data.calendar.CalendarActionItemCategoriesEntity;
import com.quarivo.mobilepro.data.calendar.CalendarActionItemEntity;
import com.quarivo.mobilepro.data.calendar.CalendarEntity;
import com.quarivo.mobilepro.data.calendar.CapaPrimaryOwnersEntity;
import com.quarivo.mobilepro.data.calendar.DefaultUsersEntity;
import com.quarivo.mobilepro.data.calendar.FormLinkedEntity;
import com.quarivo.mobilepro.data.calendar.ModuleActionItemCountEntity;
import com.quarivo.mobilepro.data.calendar.ModuleNameWithAbbreviationEntity;
import com.quarivo.mobilepro.data.calendar.OPMResponseLookUpEntity;
import com.quarivo.mobilepro.data.calendar.RecordsLinkedEntity;
import com.quarivo.mobilepro.data.calendar.ResponsibleDepartmentEntity;
import com.quarivo.mobilepro.data.calendar.ViewUsersEntity;
import com.quarivo.mobilepro.data.common.AttachmentEntity;
import com.quarivo.mobilepro.data.common.DepartmentsListEntity;
import com.quarivo.mobilepro.data.common.LocationEntity;
import com.quarivo.mobilepro.data.common.OutboxEntity;
import com.quarivo.mobilepro.data.common.UserByPermissionEntity;
import com.quarivo.mobilepro.data.common.UserEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.data.iims.RootCausesLookUpEntity;
import com.quarivo.mobilepro.model.Control;

import app.actionitem.ActionItemFilter;
import app.calendar.actionitem.ActionItemForm;
import app.core.AppConfig;
import app.core.AppContextHolder;
import app.core.AttachmentProvider;
import app.core.DatabaseManager;
import app.core.DateRangeFilter;
import app.core.HttpClient;
import app.core.LocationManager;
import app.core.ModuleSyncManager;
import app.core.OutboxManager;
import app.core.SecureSettings;
import app.core.SecurityProvider;
import app.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Keeps the calendar / CAPA action items (module 6) with their owners, verifiers, approvers, root
 * causes, assets, contractors and linked forms, syncs them and their lookups from the server, and
 * queues every change to the outbox as an "ActionItemEvent".
 *
 * Server paths used here: GET /papi/calendar/lookups (object of lookup arrays), GET
 * /papi/calendar/actionitems?&dateFrom=&dateTo=&lastSynced= (and the paging forms ?&dateTo=&Id=&limit=,
 * ?&dateFrom=&Id=&limit=) and GET /papi/calendar/recentactionitems, each answering
 * {"Data":[action item], "Deleted":[server ids]}.
 */
public class CalendarActionItemRepository {
    private static final String TAG = "CalendarActionItems";
    /**
     * Module id passed to every ModuleSyncManager setting read here, to outbox queueing and to
     * attachment sync.
     */
    private static final long MODULE_ID = 6L;
    /**
     * Sent after each list download completes, whether it succeeded or not, after a save or
     * delete, and after the display id or item id updates at the end of the class.
     */
    public static final String LIST_UPDATED = "com.quarivo.calendarentity.notification.listupdated";
    /**
     * Sent when the lookup request completes, even when its answer was not 200 or could not be
     * parsed.
     */
    public static final String LOOKUPS_UPDATED = "com.quarivo.calendarentity.notification.lookupsupdated";
    public static final String RECENT_LIST_UPDATED = "com.quarivo.recent.calendar.entity.notification.listupdated";
    /**
     * Sent after linkCalendarEntity and updateCalendarAssignment write an id.
     */
    public static final String CALENDAR_ID_ASSIGNED = "com.quarivo.calendarentity.notification.calendaridassigned";

    /**
     * Source record uid set by the screen that opens the action item form (e.g. the incident
     * detail), read back when the form creates a new item.
     */
    public static String sourceUid = "";

    /**
     * Created when the class loads; the constructor creates the tables, so AppContextHolder must
     * already hold a context.
     */
    public static final CalendarActionItemRepository instance = new CalendarActionItemRepository();

    /** Set while a list download is being parsed; the entity parser then resolves CalendarYN here. */
    public volatile boolean syncing = false;
    /** Set by the item form when a field is changed and not saved yet. */
    public Boolean dirty = false;
    /** Set by the list when the form opened from it holds unsaved changes. */
    public Boolean formDirty = false;

    /**
     * Number of lookup and list requests still outstanding. It rises before each request is issued
     * and falls in onComplete, clamped at zero. A full sync adds two, one for the lookups and one
     * for the list.
     */
    private int activeCount = 0;
    /**
     * Set only by a successful full download, to the time that request started, not the time it
     * finished. The next incremental query then covers anything the server changed while the
     * answer was in flight. Null forces the first-page query.
     */
    private Date lastSyncDate = null;
    /**
     * Result of getFilteredList. Set to null after every download, import, save and local delete,
     * and by the cache-clearing methods, so the next getFilteredList reads the tables again.
     */
    private ArrayList<CalendarActionItemEntity> filteredCache = null;
    /**
     * Compared by reference in getFilteredList, not by content.
     */
    private ActionItemFilter savedFilter = null;
    /**
     * Taken from AppContextHolder once. When it is null, broadcast sends nothing.
     */
    private final Context context;

    /**
     * Runs each table's create statement, then the delete trigger and the due-date index, every
     * time the singleton is built. It runs on the thread that first loads the class.
     */
    private CalendarActionItemRepository() {
        this.context = AppContextHolder.getInstance().getContext();
        DatabaseManager dh = DatabaseManager.getInstance();
        dh.execSql(AttachmentEntity.getCreateStatement());
        dh.execSql(CalendarActionItemEntity.getCreateStatement());
        dh.execSql(CalendarEntity.getCreateStatement());
        dh.execSql(ActionItemPrimaryOwnersEntity.getCreateStatement());
        dh.execSql(ActionItemVerifiedUsersEntity.getCreateStatement());
        dh.execSql(ActionItemVerifyOwnersEntity.getCreateStatement());
        dh.execSql(ActionItemApproversEntity.getCreateStatement());
        dh.execSql(ActionItemRootCausesEntity.getCreateStatement());
        dh.execSql(ActionItemAssetEntity.getCreateStatement());
        dh.execSql(ActionitemContractorsEntity.getCreateStatement());
        dh.execSql(OPMResponseLookUpEntity.getCreateStatement());
        dh.execSql(FormLinkedEntity.getCreateStatement());
        dh.execSql(RecordsLinkedEntity.getCreateStatement());
        dh.execSql(ActionItemLookupEntity.getCreateStatement());
        dh.execSql(ActionItemConfigurationEntity.getCreateStatement());
        dh.execSql(ActionItemPermissionEntity.getCreateStatement());
        dh.execSql(CalendarActionItemCategoriesEntity.getCreateStatement());
        dh.execSql(ApproverLookupEntity.getCreateStatement());
        dh.execSql(ActionItemVerifyUserLookUpEntity.getCreateStatement());
        dh.execSql(ViewUsersEntity.getCreateStatement());
        dh.execSql(DefaultUsersEntity.getCreateStatement());
        dh.execSql(ModuleNameWithAbbreviationEntity.getCreateStatement());
        dh.execSql(ModuleActionItemCountEntity.getCreateStatement());
        dh.execSql(CapaPrimaryOwnersEntity.getCreateStatement());
        dh.execSql(ResponsibleDepartmentEntity.getCreateStatement());
        dh.execSql(AssociatedSamplesEntity.getCreateStatement());
        dh.execSql(UserByPermissionEntity.Companion.getCreateStatement());
        dh.execSql(AuditLinkedActionItems.getCreateStatement());
        dh.execSql(CalendarActionItemEntity.CREATE_TRIGGER_ACTION_ITEMS_ON_DELETE);
        // Index over ActionItemDueDate in descending, case-insensitive order.
        dh.execSql("create index if not exists CalendarActionItemDefaultSortOrderIndex on calendaractionitem (ActionItemDueDate collate nocase desc)");
    }

    public static CalendarActionItemRepository getInstance() {
        return instance;
    }

    // ------------------------------------------------------------------ sync

    public boolean isSyncing() {
        // True while any lookup or list request is outstanding. Both syncActionItems and the
        // paging methods refuse to start while it holds.
        return activeCount > 0;
    }

    /**
     * Downloads the lookups and the list unless a download is already running.
     */
    public void syncInBackground() {
        // syncActionItems checks the same condition itself. Calling it directly would only add the
        // online check.
        if (!isSyncing()) {
            syncActionItems(null);
        }
    }

    /**
     * Full download: lookups first, then the list for the filter's period (or, with no filter,
     * everything changed since the last full sync, or the newest page when nothing is stored).
     */
    public boolean syncActionItems(ActionItemFilter filter) {
        // Returns false without any request when offline or busy. Otherwise it issues the lookup
        // request, then the list request, and returns true; download cannot report failure at this
        // point.
        HttpClient client = HttpClient.getInstance();
        if (!client.isOnline() || isSyncing()) {
            return false;
        }
        syncLookups();
        DateFormat day = BaseEntity.getDateFormatWithoutTimeWithoutGMT();
        String qs;
        // Three query shapes. With a filter that has both dates: that exact range. With a previous
        // full sync and stored rows: a window from one year back to one year ahead, plus
        // lastSynced. Otherwise: only dateTo, one year ahead, with the page limit, which gives the
        // first page.
        if (filter != null && filter.getStartDate() != null && filter.getEndDate() != null) {
            qs = String.format("&dateFrom=%s&dateTo=%s", day.format(filter.getStartDate()), day.format(filter.getEndDate()));
        } else if (lastSyncDate != null && countAll() > 0) {
            // The lastSynced stamp is sent in UTC with milliseconds and a literal Z. The day
            // bounds use the entity's date-only format.
            DateFormat withTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            withTime.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            Date from = DateRangeFilter.DateRanges.addDays(new Date(), -365);
            Date to = DateRangeFilter.DateRanges.addDays(new Date(), 365);
            qs = String.format("&dateFrom=%s&dateTo=%s&lastSynced=%s", day.format(from), day.format(to), withTime.format(lastSyncDate));
        } else {
            // With the default limit of 20 the query ends with "&limit=20". No dateFrom is given,
            // so the server decides which end of the range the page starts from.
            qs = String.format("&dateTo=%s&limit=%s", day.format(DateRangeFilter.DateRanges.addDays(new Date(), 365)), requestLimit());
        }
        // fullSync is true for the two unfiltered shapes only, so a filtered download never moves
        // lastSyncDate.
        return download("/papi/calendar/actionitems", qs, !(filter != null && filter.getStartDate() != null && filter.getEndDate() != null), LIST_UPDATED);
    }

    public boolean syncWithFilter(ActionItemFilter filter) {
        // Only the reference is stored; the cache itself is dropped by the download's onComplete.
        this.savedFilter = filter;
        return syncActionItems(filter);
    }

    /**
     * The last changed items of the user, shown in the "Recent" row of the landing.
     */
    public boolean syncRecentActionItems() {
        // Not blocked by isSyncing and not counted as a full sync. The page size is fixed at five
        // and the completion broadcast is RECENT_LIST_UPDATED.
        if (!HttpClient.getInstance().isOnline()) {
            return false;
        }
        return download("/papi/calendar/recentactionitems", "&limit=5", false, RECENT_LIST_UPDATED);
    }

    /**
     * Pages back from the oldest item shown.
     */
    public boolean loadOlderItems(ArrayList items) {
        // The cursor is the last element of the shown list: its due date truncated to the start of
        // the day, and its server Id. For example, a last item due in the afternoon with Id 412
        // gives dateTo at that day's midnight with Id=412. An empty or null list uses today and Id
        // 0.
        if (!HttpClient.getInstance().isOnline() || isSyncing()) {
            return false;
        }
        DateFormat day = BaseEntity.getDateFormatWithoutTimeWithoutGMT();
        Date start = new Date();
        Long id = 0L;
        if (items != null && items.size() > 0) {
            CalendarActionItemEntity last = (CalendarActionItemEntity) items.get(items.size() - 1);
            if (last.ActionItemDueDate != null) {
                start = DateRangeFilter.DateRanges.startOfDay(last.ActionItemDueDate);
            }
            id = last.Id != null ? last.Id : 0L;
        }
        return download("/papi/calendar/actionitems", String.format("&dateTo=%s&Id=%s&limit=%s", day.format(start), id, requestLimit()), false, LIST_UPDATED);
    }

    /**
     * Pages forward from the newest item shown.
     */
    public boolean loadNewerItems(ArrayList items) {
        // Mirror of loadOlderItems. The cursor is the first element, sent as dateFrom with its Id;
        // an empty list sends today and 0.
        if (!HttpClient.getInstance().isOnline() || isSyncing()) {
            return false;
        }
        DateFormat day = BaseEntity.getDateFormatWithoutTimeWithoutGMT();
        Date start = new Date();
        Long id = 0L;
        if (items != null && items.size() > 0) {
            CalendarActionItemEntity first = (CalendarActionItemEntity) items.get(0);
            if (first.ActionItemDueDate != null) {
                start = DateRangeFilter.DateRanges.startOfDay(first.ActionItemDueDate);
            }
            id = first.Id != null ? first.Id : 0L;
        }
        return download("/papi/calendar/actionitems", String.format("&dateFrom=%s&Id=%s&limit=%s", day.format(start), id, requestLimit()), false, LIST_UPDATED);
    }

    /**
     * Module-6 setting DefaultListRequestLimit, with 20 when it is not set.
     */
    private Long requestLimit() {
        return ModuleSyncManager.getInstance().getLongSetting("DefaultListRequestLimit", MODULE_ID, 20L);
    }

    /**
     * The start time is taken before the request so that lastSyncDate never runs ahead of the data
     * it covers. activeCount rises before get is called, so isSyncing is already true when this
     * returns.
     */
    private boolean download(String path, String query, final boolean fullSync, final String doneAction) {
        final Date started = Calendar.getInstance().getTime();
        String url = String.format("%s%s?%s", AppConfig.getInstance().getBaseUrl(), path, query);
        Log.v(TAG, "Sync action items: " + url);
        activeCount++;
        HttpClient.getInstance().get(url, new HttpClient.DownloadCallback() {
            @Override
            public void onResponse(int statusCode, InputStream stream, String error) {
                // Only a 200 answer with a stream is parsed. Any other answer changes nothing
                // locally but still reaches onComplete.
                if (statusCode == 200 && stream != null) {
                    boolean ok = importActionItemsStream(stream);
                    if (ok && fullSync) {
                        // A failed parse or a paging download leaves lastSyncDate untouched.
                        lastSyncDate = started;
                    }
                }
            }

            @Override
            public void onComplete(int statusCode, String body, String error) {
                // The counter release and the broadcast sit here, not in onResponse, so an error
                // answer also ends the sync state and wakes the screens.
                activeCount = Math.max(0, activeCount - 1);
                filteredCache = null;
                broadcast(doneAction);
            }
        });
        // True means only that the request was handed to HttpClient.
        return true;
    }

    /**
     * Reads a list answer ({"Data":[…],"Deleted":[ids]} or a bare array of items) from the stream,
     * stores the items with their children and removes the deleted ones. Returns false when the
     * stream cannot be read.
     */
    public boolean importActionItemsStream(InputStream inputStream) {
        // The whole answer is read into memory lists before any database write. A stream that
        // breaks part way therefore stores nothing.
        ArrayList<BaseEntity> records = new ArrayList<>();
        ArrayList<Long> deleteIds = new ArrayList<>();
        // Must be set before parsing starts, because the entity parser reads it, and cleared on
        // both the error path and the success path.
        syncing = true;
        try {
            JsonReader reader = new JsonReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            // Accepts either a bare array of items or an object whose "Data" or "ActionItems"
            // array holds them.
            if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                readItems(reader, records);
            } else {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    // A null member is skipped before the name is checked, so "Data": null or
                    // "Deleted": null does not reach beginArray.
                    if (reader.peek() == JsonToken.NULL) {
                        reader.skipValue();
                    } else if (name.equals("Data") || name.equals("ActionItems")) {
                        readItems(reader, records);
                    } else if (name.equals("Deleted")) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            // Deleted entries are read as longs and matched against the server Id
                            // column, not the local EntityId.
                            deleteIds.add(reader.nextLong());
                        }
                        reader.endArray();
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            }
        } catch (Exception e) {
            Log.e(TAG, "Action item stream not readable", e);
            syncing = false;
            return false;
        }
        syncing = false;
        boolean ok = true;
        // Inserts run before deletes. If the insert reports failure, the && below skips the
        // deletes.
        if (records.size() > 0) {
            ok = DatabaseManager.getInstance().insertAll(records);
        }
        if (deleteIds.size() > 0) {
            ok = ok && DatabaseManager.getInstance().deleteByIds(deleteIds, CalendarActionItemEntity.TABLE_NAME, CalendarActionItemEntity.COLUMN_ID);
        }
        filteredCache = null;
        return ok;
    }

    /**
     * Each array element must be an object. ParseFromJsonStream reads its members and returns a
     * list, all of which is added, so one element can yield several records.
     */
    private void readItems(JsonReader reader, ArrayList<BaseEntity> records) throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            records.addAll(CalendarActionItemEntity.ParseFromJsonStream(reader, true, false));
            reader.endObject();
        }
        reader.endArray();
    }

    /**
     * Lookups: each array of the answer goes to its own table; the generic {Id,Description,IsActive}
     * lists go to actionitemlookups under their type code.
     */
    public void syncLookups() {
        // Not guarded by isSyncing and issued before the list request in syncActionItems. The
        // whole body arrives as one string, unlike the streamed list answer.
        String url = String.format("%s%s", AppConfig.getInstance().getBaseUrl(), "/papi/calendar/lookups");
        activeCount++;
        HttpClient.getInstance().get(url, new HttpClient.ResponseCallback() {
            @Override
            public void onResponse(int statusCode, String body, String error) {
                // A non-200 answer leaves every lookup table as it was.
                if (statusCode != 200) {
                    return;
                }
                try {
                    // Conversion and storing errors are only logged. Completion still broadcasts
                    // LOOKUPS_UPDATED.
                    storeLookups(new JSONObject(body));
                } catch (Exception e) {
                    Log.e(TAG, "Action item lookups not readable", e);
                }
            }

            @Override
            public void onComplete(int statusCode, String body, String error) {
                activeCount = Math.max(0, activeCount - 1);
                broadcast(LOOKUPS_UPDATED);
            }
        });
    }

    /**
     * The generic actionitemlookups table is always cleared, even when the answer has no generic
     * arrays. A dedicated table is cleared only when its key is present as an array, so a key
     * missing from the answer keeps its old rows.
     */
    private void storeLookups(JSONObject json) throws Exception {
        ArrayList<BaseEntity> records = new ArrayList<>();
        ArrayList<String> clears = new ArrayList<>();
        clears.add(ActionItemLookupEntity.getClearStatement());
        Iterator<String> names = json.keys();
        while (names.hasNext()) {
            String name = names.next();
            // Members that are not arrays, such as objects, numbers or null, are skipped. Their
            // tables are neither filled nor cleared.
            JSONArray arr = json.optJSONArray(name);
            if (arr == null) {
                continue;
            }
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                // Known names map to their own entity classes. Every other name goes to the
                // default branch.
                switch (name) {
                    case ActionItemLookupEntity.CAPA_LOOKUP_ACTIONO_ITEM_CATEGORIES_STRING:
                        records.add(new CalendarActionItemCategoriesEntity(o));
                        break;
                    case ActionItemLookupEntity.CAPA_LOOKUP_APPROVAL_USERS_STRING:
                        records.add(new ApproverLookupEntity(o));
                        break;
                    case ActionItemLookupEntity.CAPA_LOOKUP_VERIFY_USERS_STRING:
                        records.add(new ActionItemVerifyUserLookUpEntity(o));
                        break;
                    case ActionItemLookupEntity.CAPA_LOOKUP_VIEW_USERS_STRING:
                        records.add(new ViewUsersEntity(o));
                        break;
                    case ActionItemLookupEntity.CAPA_LOOKUP_DEFAULT_USER_STRING:
                        records.add(new DefaultUsersEntity(o));
                        break;
                    case ActionItemLookupEntity.CAPA_LOOKUP_MODULE_NAME_WITH_ABBREVIATION:
                        records.add(new ModuleNameWithAbbreviationEntity(o));
                        break;
                    case ActionItemLookupEntity.CAPA_LOOKUP_MODULE_ACTION_ITEM_COUNT:
                        records.add(new ModuleActionItemCountEntity(o));
                        break;
                    case ActionItemLookupEntity.CAPA_LOOKUP_PRIMARY_OWNERS:
                        records.add(new CapaPrimaryOwnersEntity(o));
                        break;
                    case ActionItemLookupEntity.CAPA_LOOKUP_DEPARTMENT_STRING:
                        records.add(new ResponsibleDepartmentEntity(o));
                        break;
                    case ActionItemLookupEntity.CAPA_LOOKUP_ASSOCIATED_SMAPLES_STRING:
                        records.add(new AssociatedSamplesEntity(o));
                        break;
                    default:
                        // The type code comes from the JSON name. Names with no code, null or 0,
                        // are dropped, and so are their rows.
                        Long type = ActionItemLookupEntity.GetCAPALookupCodeForJsonName(name);
                        if (type != null && type != 0L) {
                            ActionItemLookupEntity lookup = new ActionItemLookupEntity(o);
                            lookup.Type = type;
                            records.add(lookup);
                        }
                        break;
                }
            }
            // One clear per present array, added once after its rows. An empty array still clears
            // its table, which leaves it empty.
            switch (name) {
                case ActionItemLookupEntity.CAPA_LOOKUP_ACTIONO_ITEM_CATEGORIES_STRING:
                    clears.add(CalendarActionItemCategoriesEntity.getClearStatement());
                    break;
                case ActionItemLookupEntity.CAPA_LOOKUP_APPROVAL_USERS_STRING:
                    clears.add(ApproverLookupEntity.getClearStatement());
                    break;
                case ActionItemLookupEntity.CAPA_LOOKUP_VERIFY_USERS_STRING:
                    clears.add(ActionItemVerifyUserLookUpEntity.getClearStatement());
                    break;
                case ActionItemLookupEntity.CAPA_LOOKUP_VIEW_USERS_STRING:
                    clears.add(ViewUsersEntity.getClearStatement());
                    break;
                case ActionItemLookupEntity.CAPA_LOOKUP_DEFAULT_USER_STRING:
                    clears.add(DefaultUsersEntity.getClearStatement());
                    break;
                case ActionItemLookupEntity.CAPA_LOOKUP_MODULE_NAME_WITH_ABBREVIATION:
                    clears.add(ModuleNameWithAbbreviationEntity.getClearStatement());
                    break;
                case ActionItemLookupEntity.CAPA_LOOKUP_MODULE_ACTION_ITEM_COUNT:
                    clears.add(ModuleActionItemCountEntity.getClearStatement());
                    break;
                case ActionItemLookupEntity.CAPA_LOOKUP_PRIMARY_OWNERS:
                    clears.add(CapaPrimaryOwnersEntity.getClearStatement());
                    break;
                case ActionItemLookupEntity.CAPA_LOOKUP_DEPARTMENT_STRING:
                    clears.add(ResponsibleDepartmentEntity.getClearStatement());
                    break;
                case ActionItemLookupEntity.CAPA_LOOKUP_ASSOCIATED_SMAPLES_STRING:
                    clears.add(AssociatedSamplesEntity.getClearStatement());
                    break;
                default:
                    break;
            }
        }
        // insertAllWithScripts runs its statements after the inserts: the clears go first here
        for (String clear : clears) {
            DatabaseManager.getInstance().execSql(clear);
        }
        DatabaseManager.getInstance().insertAll(records);
    }

    /**
     * Intents go through LocalBroadcastManager, so only receivers registered in this process get
     * them. The intent carries no extras, only the action.
     */
    private void broadcast(String action) {
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
        }
    }

    // ------------------------------------------------------------------ local state

    public void clearCache() {
        // Keeps savedFilter but drops lastSyncDate, so the next unfiltered sync asks for the first
        // page again.
        filteredCache = null;
        lastSyncDate = null;
    }

    public void clearFilteredCache() {
        filteredCache = null;
    }

    /**
     * Drops lastSyncDate, the cached list and the saved filter together.
     */
    public void resetCaches() {
        filteredCache = null;
        savedFilter = null;
        lastSyncDate = null;
    }

    /** Forgets the form state of the item being edited (leaving the tablet form). */
    public void reset() {
        // Also empties the static sourceUid, so a form opened afterwards has no source record
        // unless a screen sets one again.
        dirty = false;
        formDirty = false;
        sourceUid = "";
    }

    public void saveFilter(ActionItemFilter filter) {
        // Replacing the saved filter also drops the cache built for the previous one.
        this.savedFilter = filter;
        filteredCache = null;
    }

    /**
     * Clears the items, their children and all action item lookups (location change / logout).
     */
    public void clearAllTables() {
        // One transaction empties the item tables, their child tables and the action item lookups.
        // The configuration, permission, user-by-permission, attachment and linked-audit tables
        // are not cleared here.
        DatabaseManager dh = DatabaseManager.getInstance();
        dh.beginTransaction();
        dh.execSql(ActionItemPrimaryOwnersEntity.getClearStatement());
        dh.execSql(ActionItemVerifiedUsersEntity.getClearStatement());
        dh.execSql(ActionItemVerifyOwnersEntity.getClearStatement());
        dh.execSql(ActionItemApproversEntity.getClearStatement());
        dh.execSql(ActionItemRootCausesEntity.getClearStatement());
        dh.execSql(ActionItemAssetEntity.getClearStatement());
        dh.execSql(ActionitemContractorsEntity.getClearStatement());
        dh.execSql(OPMResponseLookUpEntity.getClearStatement());
        dh.execSql(FormLinkedEntity.getClearStatement());
        dh.execSql(RecordsLinkedEntity.getClearStatement());
        dh.execSql(CalendarActionItemEntity.getClearStatement());
        dh.execSql(CalendarEntity.getClearStatement());
        dh.execSql(ActionItemLookupEntity.getClearStatement());
        dh.execSql(CalendarActionItemCategoriesEntity.getClearStatement());
        dh.execSql(ApproverLookupEntity.getClearStatement());
        dh.execSql(ActionItemVerifyUserLookUpEntity.getClearStatement());
        dh.execSql(ViewUsersEntity.getClearStatement());
        dh.execSql(DefaultUsersEntity.getClearStatement());
        dh.execSql(ModuleNameWithAbbreviationEntity.getClearStatement());
        dh.execSql(ModuleActionItemCountEntity.getClearStatement());
        dh.execSql(CapaPrimaryOwnersEntity.getClearStatement());
        dh.execSql(ResponsibleDepartmentEntity.getClearStatement());
        dh.execSql(AssociatedSamplesEntity.getClearStatement());
        dh.markTransactionSuccessful();
        dh.endTransaction();
        // Resetting the caches after the wipe makes the next sync start from the first page, as no
        // rows are left.
        resetCaches();
    }

    // ------------------------------------------------------------------ queries

    private ArrayList<CalendarActionItemEntity> list(String sql, String[] args) {
        // Without args the SQL runs as is; otherwise each ? is bound in order. Every row becomes a
        // CalendarActionItemEntity, and the cursor is closed in finally.
        ArrayList<CalendarActionItemEntity> result = new ArrayList<>();
        Cursor c = args == null ? DatabaseManager.getInstance().rawQuery(sql) : DatabaseManager.getInstance().rawQueryWithArgs(sql, args);
        try {
            while (c.moveToNext()) {
                result.add(new CalendarActionItemEntity(c));
            }
        } finally {
            c.close();
        }
        return result;
    }

    /** Runs a count query (first column of the first row). */
    public Long getCount(String sql) {
        return count(sql, null);
    }

    private Long count(String sql, String[] args) {
        // Returns 0 when the query yields no row. A SQL NULL in the first column is read by
        // getLong.
        Long value = 0L;
        Cursor c = args == null ? DatabaseManager.getInstance().rawQuery(sql) : DatabaseManager.getInstance().rawQueryWithArgs(sql, args);
        try {
            if (c.moveToNext()) {
                value = c.getLong(0);
            }
        } finally {
            c.close();
        }
        return value;
    }

    private String currentUserId() {
        UserEntity user = SecurityProvider.getInstance().getCurrentUser();
        return user != null && user.Id != null ? String.valueOf(user.Id) : "0";
    }

    /** Wraps a base select with the filter's where clause and the list order. */
    private String withFilter(String base, ActionItemFilter filter) {
        // The base runs as a subquery so that the filter's terms apply to its whole result, ORs
        // included. The filter text must start with a space. For example, base "select * from
        // calendaractionitem where IsSingleRecord=0" and filter " SubTypeId=3" give "select * from
        // (…) where SubTypeId=3" followed by the sort order. Filter values are written into the
        // text, not bound.
        String where = filter != null ? filter.toWhereClause() : "";
        return "select * from (" + base + ")" + (where.length() > 0 ? " where" + where : "") + CalendarActionItemEntity.sortOrder();
    }

    private ActionItemFilter withSubType(Long subTypeId, ActionItemFilter filter) {
        // A filter passed in is changed in place: its sub type is overwritten when subTypeId is
        // neither null nor 0. A null filter gets a fresh ActionItemFilter.
        ActionItemFilter f = filter != null ? filter : new ActionItemFilter();
        if (subTypeId != null && subTypeId != 0L) {
            f.setSubTypeId(subTypeId);
        }
        return f;
    }

    private String listItemsBase() {
        // IsSingleRecord=0 keeps rows created for a single record out of the lists and counts.
        return "select * from calendaractionitem where IsSingleRecord=0";
    }

    public Long countAll() {
        // Counts list rows only; syncActionItems uses it to decide between an incremental and a
        // first-page request.
        return count("select count(*) from calendaractionitem where IsSingleRecord=0", null);
    }

    public CalendarActionItemEntity getByEntityId(String entityId) {
        // The id statement has one placeholder, bound to the entity id. Returns null when no row
        // matches.
        ArrayList<CalendarActionItemEntity> items = list(CalendarActionItemEntity.selectStatementByIdWithFilter(null), new String[]{entityId});
        return items.isEmpty() ? null : items.get(0);
    }

    public CalendarActionItemEntity findActionItemByIdWithFilter(String entityId) {
        if (entityId == null) {
            return null;
        }
        return getByEntityId(entityId);
    }

    public CalendarActionItemEntity getItemAt(long index, ActionItemFilter filter) {
        // The index and filter are written into the statement, so there are no bind args. Null
        // past the end.
        ArrayList<CalendarActionItemEntity> items = list(CalendarActionItemEntity.selectStatementByIndexWithFilter(index, filter), null);
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * Status 1 (the landing default) or none lists every item; any other id lists the items in
     * that status.
     */
    public ArrayList<CalendarActionItemEntity> getByStatus(Long statusId) {
        // Status 1 and null both mean all statuses. For example, 3 binds "3" to
        // ActionItemStatusId, while 1 returns every list row.
        if (statusId == null || statusId == 1L) {
            return list(listItemsBase() + CalendarActionItemEntity.sortOrder(), null);
        }
        return list(listItemsBase() + " and ActionItemStatusId=?" + CalendarActionItemEntity.sortOrder(), new String[]{String.valueOf(statusId)});
    }

    public ArrayList<CalendarActionItemEntity> getBySubTypeAndStatus(Long subTypeId, Long statusId) {
        if (statusId == null || statusId == 1L) {
            // subTypeId is bound through String.valueOf, so null binds the text "null".
            return list(listItemsBase() + " and SubTypeId=?" + CalendarActionItemEntity.sortOrder(), new String[]{String.valueOf(subTypeId)});
        }
        return list(listItemsBase() + " and SubTypeId=? and ActionItemStatusId=?" + CalendarActionItemEntity.sortOrder(),
                new String[]{String.valueOf(subTypeId), String.valueOf(statusId)});
    }

    public ArrayList<CalendarActionItemEntity> getFiltered(Long subTypeId, ActionItemFilter filter) {
        return list(withFilter(listItemsBase(), withSubType(subTypeId, filter)), null);
    }

    /**
     * The list for the filter screen; kept until the cache is cleared or a sync finishes.
     */
    public ArrayList<CalendarActionItemEntity> getFilteredList(ActionItemFilter filter) {
        // The cache is rebuilt when it is empty or when a different filter object is passed. The
        // same object changed in place gets the old list back until a sync, save or clear drops
        // the cache.
        if (filteredCache == null || filter != savedFilter) {
            savedFilter = filter;
            filteredCache = list(CalendarActionItemEntity.getAllCalendarActionItemsWithFilter(filter), null);
        }
        return filteredCache;
    }

    public ArrayList<CalendarActionItemEntity> getBySearch(Long subTypeId, ActionItemFilter filter, String search) {
        // Only the search values are bound, since the filter is inlined. "pump" binds "%pump%"
        // three times: title, description and document number.
        return list(withFilter(listItemsBase() + searchClause(search), withSubType(subTypeId, filter)), toArgs(searchArgs(search)));
    }

    private String searchClause(String search) {
        // A null or blank search adds no clause. searchArgs then gives an empty list, which toArgs
        // turns into null, so list runs the query without args.
        if (search == null || search.trim().isEmpty()) {
            return "";
        }
        return " and (ActionItemTitle like ? or ActionItemDescription like ? or DocumentNumber like ?)";
    }

    /** The values of searchClause's parameters. */
    private List<String> searchArgs(String search) {
        if (search == null || search.trim().isEmpty()) {
            return new ArrayList<>();
        }
        String s = "%" + search.trim() + "%";
        return new ArrayList<>(Arrays.asList(s, s, s));
    }

    private static String[] toArgs(List<String> values) {
        // Null for an empty list, which list and count take as "no bind args".
        return values.isEmpty() ? null : values.toArray(new String[0]);
    }

    private static List<String> argList(Object... values) {
        List<String> result = new ArrayList<>();
        for (Object value : values) {
            // String.valueOf turns null into the text "null".
            result.add(String.valueOf(value));
        }
        return result;
    }

    public ArrayList<CalendarActionItemEntity> getBySourceUid(String sourceEntityId) {
        // The statement has one placeholder, the source record uid.
        return list(CalendarActionItemEntity.getCalendarActionItemEntitesBySourceUID(), new String[]{sourceEntityId});
    }

    public ArrayList<CalendarActionItemEntity> listBySourceEntityId(String sourceEntityId) {
        return getBySourceUid(sourceEntityId);
    }

    public ArrayList<CalendarActionItemEntity> getActionItemsByRecord(String recordUid) {
        return getBySourceUid(recordUid);
    }

    public ArrayList<CalendarActionItemEntity> getBySourceUids(Long subTypeId, List sourceUids) {
        // The base has no IsSingleRecord condition, so single-record items of these sources are
        // included.
        ActionItemFilter filter = withSubType(subTypeId, null);
        filter.setSourceUids(sourceUids);
        return list(withFilter("select * from calendaractionitem", filter), null);
    }

    /** Items of one source module, by its name (e.g. "BBS"). */
    public ArrayList<CalendarActionItemEntity> getByModuleName(String moduleName) {
        // No IsSingleRecord condition and no filter; the module name is bound exactly.
        return list("select * from calendaractionitem where SourceModule=?" + CalendarActionItemEntity.sortOrder(), new String[]{moduleName});
    }

    public ArrayList<CalendarActionItemEntity> getChildItems(String parentEntityId) {
        return list(CalendarActionItemEntity.getChildAIToLinking(parentEntityId), null);
    }

    public Long countChildActionItems(String parentEntityId) {
        return count(CalendarActionItemEntity.getChildActionItemsCount(parentEntityId), null);
    }

    public boolean hasParentActionItem(CalendarActionItemEntity item) {
        // An empty, null or all-zero parent uid counts as no parent. deleteActionItem uses this to
        // decide whether to remove children.
        return item != null && item.ParentActionItemUID != null && !item.ParentActionItemUID.isEmpty()
                && !item.ParentActionItemUID.equals(BaseEntity.ZERO_UUID);
    }

    public boolean isClosed(CalendarActionItemEntity item) {
        // Compared through AppUtils.objectsEqual, so a null status is not closed.
        return item != null && AppUtils.objectsEqual(item.ActionItemStatusId, CalendarActionItemEntity.STATUS_CLOSED);
    }

    public ArrayList<CalendarActionItemEntity> getOwnerItems(ActionItemFilter filter) {
        // Each landing list takes its base query from CalendarActionItemEntity and wraps it with
        // the filter. None of these bind arguments.
        return list(withFilter(CalendarActionItemEntity.getLandingPageMyOpenActionItemsCAL(), filter), null);
    }

    public ArrayList<CalendarActionItemEntity> getOverdueItems(ActionItemFilter filter) {
        return list(withFilter(CalendarActionItemEntity.getLandingPageMyOpenActionItemsCALOverdueListscreen(), filter), null);
    }

    public ArrayList<CalendarActionItemEntity> getAssignedByItems(ActionItemFilter filter) {
        return list(withFilter(CalendarActionItemEntity.OpenActionItemsAssignedBy(), filter), null);
    }

    /** Open items I assigned that are past due. */
    public ArrayList<CalendarActionItemEntity> getPendingItems(ActionItemFilter filter) {
        return list(withFilter(CalendarActionItemEntity.OpenOverdueActionItemsAssignedBy(), filter), null);
    }

    public ArrayList<CalendarActionItemEntity> getBbsItems(ActionItemFilter filter) {
        return list(withFilter(CalendarActionItemEntity.getLandingPageMyOpenActionItemsBBSActionItems(), filter), null);
    }

    public ArrayList<CalendarActionItemEntity> getAuditItems(ActionItemFilter filter) {
        return list(withFilter(CalendarActionItemEntity.getLandingPageMyOpenActionItemsAUDITSActionItems(), filter), null);
    }

    public ArrayList<CalendarActionItemEntity> getImsItems(ActionItemFilter filter) {
        return list(withFilter(CalendarActionItemEntity.ImsOpenActionItemsQuery(), filter), null);
    }

    /** Items shown on the calendar (CalendarYN set), list rows only. */
    public ArrayList<CalendarActionItemEntity> getCalendarItems(ActionItemFilter filter) {
        // Unlike the landing lists, this base is inline and keeps to list rows whose CalendarYN is
        // 1 or more.
        return list(withFilter("select * from calendaractionitem where CalendarYN>=1 and IsSingleRecord=0", filter), null);
    }

    private String ownedBase() {
        // One placeholder, the user id, matched against the Id column of ActionItemPrimaryOwners.
        return "select * from calendaractionitem where EntityId in (select ActionItemEntityID from ActionItemPrimaryOwners where Id=?)";
    }

    public ArrayList<CalendarActionItemEntity> getOwned(long userId, Long subTypeId, ActionItemFilter filter) {
        return list(withFilter(ownedBase(), withSubType(subTypeId, filter)), new String[]{String.valueOf(userId)});
    }

    public ArrayList<CalendarActionItemEntity> getOwnedBySearch(long userId, Long subTypeId, ActionItemFilter filter, String search) {
        // The bind order follows the placeholders: the user id first, then the three search
        // values.
        List<String> values = argList(userId);
        values.addAll(searchArgs(search));
        return list(withFilter(ownedBase() + searchClause(search), withSubType(subTypeId, filter)), toArgs(values));
    }

    public ArrayList<CalendarActionItemEntity> getOwnedBySource(String sourceEntityId, long userId, Long subTypeId, ActionItemFilter filter) {
        // Matches items whose SourceUID is the record, or that LinkedActionItems links to it as a
        // finding. The args are user id, record, record; a null record binds an empty string.
        return list(withFilter(ownedBase() + " and (SourceUID=? or EntityId in (select ActionItemUid from LinkedActionItems where FindingUid=?))",
                withSubType(subTypeId, filter)), toArgs(argList(userId, blank(sourceEntityId), blank(sourceEntityId))));
    }

    private String assignedBase() {
        // One placeholder, the assigning user's id.
        return "select * from calendaractionitem where AssignedBy=?";
    }

    public ArrayList<CalendarActionItemEntity> getAssignedBy(long userId, Long subTypeId, ActionItemFilter filter) {
        return list(withFilter(assignedBase(), withSubType(subTypeId, filter)), new String[]{String.valueOf(userId)});
    }

    public ArrayList<CalendarActionItemEntity> getAssignedBySearch(long userId, Long subTypeId, ActionItemFilter filter, String search) {
        List<String> values = argList(userId);
        values.addAll(searchArgs(search));
        return list(withFilter(assignedBase() + searchClause(search), withSubType(subTypeId, filter)), toArgs(values));
    }

    public ArrayList<CalendarActionItemEntity> getAssignedBySource(String sourceEntityId, long userId, Long subTypeId, ActionItemFilter filter) {
        return list(withFilter(assignedBase() + " and (SourceUID=? or EntityId in (select ActionItemUid from LinkedActionItems where FindingUid=?))",
                withSubType(subTypeId, filter)), toArgs(argList(userId, blank(sourceEntityId), blank(sourceEntityId))));
    }

    /** Completed items waiting for the user's verification. */
    public ArrayList<CalendarActionItemEntity> getForVerification(Long subTypeId, Long userId) {
        // Complete items whose verification is still open and whose verifiers include the user.
        // The args bind status, verification status, user (0 when null), then the sub type only
        // when it is neither null nor 0.
        String sql = "select * from calendaractionitem where ActionItemStatusId=? and VerificationStatusId=?"
                + " and EntityId in (select ActionItemEntityId from ActionItemVerifyOwners where Id=?)";
        List<String> values = argList(CalendarActionItemEntity.STATUS_COMPLETE, CalendarActionItemEntity.VERIFICATION_STATUS_OPEN, userId != null ? userId : 0L);
        if (subTypeId != null && subTypeId != 0L) {
            sql += " and SubTypeId=?";
            values.add(String.valueOf(subTypeId));
        }
        return list(sql + CalendarActionItemEntity.sortOrder(), toArgs(values));
    }

    /** Open items of the module that may still be linked to the finding in the filter. */
    public ArrayList<CalendarActionItemEntity> getForLinking(Long subTypeId, ActionItemFilter filter, String search) {
        // Open items not raised from this finding and not yet linked to it. A filter without a
        // source uid binds an empty string. The args follow the placeholders: status, finding,
        // finding, then the search values.
        ActionItemFilter f = withSubType(subTypeId, filter);
        String findingUid = f.getSourceUid() != null ? f.getSourceUid() : "";
        List<String> values = argList(CalendarActionItemEntity.STATUS_OPEN, findingUid, findingUid);
        values.addAll(searchArgs(search));
        // The finding's own SourceUID term is left out of the filter: the query excludes it.
        String where = f.buildWhereClause(null, false);
        return list("select * from (select * from calendaractionitem where ActionItemStatusId=?"
                + " and SourceUID!=? and EntityId not in (select ActionItemUid from LinkedActionItems where FindingUid=?)"
                + searchClause(search) + ")" + (where.length() > 0 ? " where" + where : "")
                + CalendarActionItemEntity.sortOrder(), toArgs(values));
    }

    private static String blank(String value) {
        return value == null ? "" : value;
    }

    // ------------------------------------------------------------------ counts

    public Long countMyOpenCalItems() {
        // Landing counts. Each runs one count statement from CalendarActionItemEntity without bind
        // arguments.
        return count(CalendarActionItemEntity.getLandingPageMyOpenActionItemsCALForLanding(), null);
    }

    public Long countMyOverdueCalItems() {
        return count(CalendarActionItemEntity.getLandingPageMyOpenActionItemsCALOverdue(), null);
    }

    public Long countMyAssignedCalItems() {
        return count(CalendarActionItemEntity.getLandingPageMyOpenActionItemsAssignedCAL(), null);
    }

    public Long countMyOverdueAssignedCalItems() {
        return count(CalendarActionItemEntity.getLandingPageMyOpenActionItemsAssignedCALOverdue(), null);
    }

    public Long countMyOpenImsItems() {
        return count(CalendarActionItemEntity.getLandingPageMyOpenActionItemsIMS(), null);
    }

    public Long countLandingActionItemsAud() {
        return count(CalendarActionItemEntity.getLandingPageActionItemsAUD(), null);
    }

    public Long countMyOpenBbsItems() {
        return count(CalendarActionItemEntity.getLandingPageMyOpenActionItemsBBSForLanding(), null);
    }

    /** The DAP counts take the form uids already quoted and comma separated. */
    public Long countMyOpenActionItems(String quotedUids) {
        return count(CalendarActionItemEntity.getDapLandingPageMyOpenActionItems(quotedUids), null);
    }

    public Long countMyOverdueItems(String quotedUids) {
        return count(CalendarActionItemEntity.getDapLandingPageMyOverdueActionItems(quotedUids), null);
    }

    public Long countMyOpenAssignedItems(String quotedUids) {
        return count(CalendarActionItemEntity.getDapLandingPageMyOpenActionItemsAssigned(quotedUids), null);
    }

    public Long countMyOverdueAssignedItems(String quotedUids) {
        return count(CalendarActionItemEntity.getDapLandingPageMyOverdueActionItemsAssigned(quotedUids), null);
    }

    /**
     * Turns a quoted, comma-separated list into bind parameters. Each piece is trimmed, loses one
     * leading and one trailing quote, and has doubled quotes undone. For example, "'a', 'b'" binds
     * "a" and "b" and writes "?,?".
     */
    public Long getActionItemsCount(String quotedUids) {
        List<String> uids = new ArrayList<>();
        StringBuilder marks = new StringBuilder();
        for (String uid : quotedUids.split(",")) {
            uids.add(uid.trim().replaceAll("^'|'$", "").replace("''", "'"));
            marks.append(marks.length() > 0 ? ",?" : "?");
        }
        return count("select count(*) from calendaractionitem WHERE SourceUID IN (" + marks + ")", toArgs(uids));
    }

    public Long getOpenActionItemsCount(String quotedUids) {
        return count(CalendarActionItemEntity.getDapListItemOpenActionItemsCount(quotedUids), null);
    }

    public Long countDapActionItemsByControlId(String recordUid) {
        return count(CalendarActionItemEntity.getDapActionCountItemByControlId(recordUid), null);
    }

    public Long getActionItemCount(String recordUid, String controlUid) {
        return count(CalendarActionItemEntity.getCountOfDapActionItemByControlId(recordUid, controlUid), null);
    }

    public Long countActionItemsByControlIdAndType(String recordUid, String controlUid) {
        // Same count as getActionItemCount, with the same argument order.
        return getActionItemCount(recordUid, controlUid);
    }

    public ArrayList<CalendarActionItemEntity> getActionItemsByControlId(String recordUid) {
        return list(CalendarActionItemEntity.getDapActionItemByControlId(recordUid), null);
    }

    public ArrayList<CalendarActionItemEntity> getActionItemsByControlAndSource(String recordUid, String controlUid) {
        return list(CalendarActionItemEntity.getDapActionItemByControlIdAndSourceUid(recordUid, controlUid), null);
    }

    // ------------------------------------------------------------------ children

    public ArrayList<ActionItemPrimaryOwnersEntity> getPrimaryOwnersByActionItemId(String entityId) {
        // Child rows of one item, looked up by its EntityId. Every row becomes an entity and the
        // cursor is closed in finally.
        ArrayList<ActionItemPrimaryOwnersEntity> result = new ArrayList<>();
        Cursor c = DatabaseManager.getInstance().rawQueryWithArgs(ActionItemPrimaryOwnersEntity.getSQLStatementListByActionItemEntityID(), new String[]{entityId});
        try {
            while (c.moveToNext()) {
                result.add(new ActionItemPrimaryOwnersEntity(c));
            }
        } finally {
            c.close();
        }
        return result;
    }

    public ArrayList<ActionItemPrimaryOwnersEntity> getPrimaryOwners(String entityId) {
        return getPrimaryOwnersByActionItemId(entityId);
    }

    public ArrayList<ActionItemAssetEntity> getAssetsByActionItemId(String entityId) {
        ArrayList<ActionItemAssetEntity> result = new ArrayList<>();
        Cursor c = DatabaseManager.getInstance().rawQueryWithArgs(ActionItemAssetEntity.getSQLStatementListByActionItemEntityID(), new String[]{entityId});
        try {
            while (c.moveToNext()) {
                result.add(new ActionItemAssetEntity(c));
            }
        } finally {
            c.close();
        }
        return result;
    }

    public ArrayList<ActionitemContractorsEntity> getContractorsByActionItemId(String entityId) {
        ArrayList<ActionitemContractorsEntity> result = new ArrayList<>();
        // Queried by the ActionItemEntityID column directly rather than through an entity
        // statement.
        Cursor c = DatabaseManager.getInstance().rawQueryWithArgs("select * from " + ActionitemContractorsEntity.TABLE_NAME + " where ActionItemEntityID=?", new String[]{entityId});
        try {
            while (c.moveToNext()) {
                result.add(new ActionitemContractorsEntity(c));
            }
        } finally {
            c.close();
        }
        return result;
    }

    public ArrayList<ActionItemVerifiedUsersEntity> getVerifiedUsers(String entityId) {
        ArrayList<ActionItemVerifiedUsersEntity> result = new ArrayList<>();
        // Uses the statement named for BBS, bound to the action item's entity id.
        Cursor c = DatabaseManager.getInstance().rawQueryWithArgs(ActionItemVerifiedUsersEntity.getSQLStatementListByBBSEntityID(), new String[]{entityId});
        try {
            while (c.moveToNext()) {
                result.add(new ActionItemVerifiedUsersEntity(c));
            }
        } finally {
            c.close();
        }
        return result;
    }

    public ArrayList<ActionItemVerifyOwnersEntity> getVerifyOwnersByBbsId(String entityId) {
        ArrayList<ActionItemVerifyOwnersEntity> result = new ArrayList<>();
        Cursor c = DatabaseManager.getInstance().rawQueryWithArgs(ActionItemVerifyOwnersEntity.getSQLStatementListByBBSEntityID(), new String[]{entityId});
        try {
            while (c.moveToNext()) {
                result.add(new ActionItemVerifyOwnersEntity(c));
            }
        } finally {
            c.close();
        }
        return result;
    }

    public ArrayList<String> getVerifiedUserIds(String entityId) {
        // Ids are turned into strings with AppUtils.longToString, for comparison with form values.
        ArrayList<String> ids = new ArrayList<>();
        for (ActionItemVerifiedUsersEntity e : getVerifiedUsers(entityId)) {
            ids.add(AppUtils.longToString(e.Id));
        }
        return ids;
    }

    public ArrayList<String> getVerifierIds(String entityId) {
        ArrayList<String> ids = new ArrayList<>();
        for (ActionItemVerifyOwnersEntity e : getVerifyOwnersByBbsId(entityId)) {
            ids.add(AppUtils.longToString(e.Id));
        }
        return ids;
    }

    public ArrayList<String> getApproverIds(String entityId) {
        ArrayList<String> ids = new ArrayList<>();
        Cursor c = DatabaseManager.getInstance().rawQueryWithArgs(ActionItemApproversEntity.getSQLStatementListByActionItemEntityID(), new String[]{entityId});
        try {
            while (c.moveToNext()) {
                // Each row is built as an entity only to read its Id.
                ids.add(AppUtils.longToString(new ActionItemApproversEntity(c).Id));
            }
        } finally {
            c.close();
        }
        return ids;
    }

    /** Verified-by users for the ids picked in the form; the names come from the user lookup. */
    public ArrayList<ActionItemVerifiedUsersEntity> loadVerifiedUsers(ArrayList ids) {
        // Builds rows in memory only; nothing is stored, and ActionItemEntityId is left for the
        // save to set. Each picked value goes through String.valueOf and toLongOrNull; null, 0 and
        // values that do not parse are skipped. A user missing from the permission table gives a
        // null Description.
        ArrayList<ActionItemVerifiedUsersEntity> result = new ArrayList<>();
        if (ids == null) {
            return result;
        }
        for (Object o : ids) {
            Long id = AppUtils.toLongOrNull(String.valueOf(o));
            if (id == null || id == 0L) {
                continue;
            }
            ActionItemVerifiedUsersEntity e = new ActionItemVerifiedUsersEntity();
            e.Id = id;
            e.Description = userDescription(id);
            result.add(e);
        }
        return result;
    }

    public ArrayList<ActionItemVerifyOwnersEntity> loadVerifyOwners(ArrayList ids) {
        // Same conversion and skipping as loadVerifiedUsers, for verify owners.
        ArrayList<ActionItemVerifyOwnersEntity> result = new ArrayList<>();
        if (ids == null) {
            return result;
        }
        for (Object o : ids) {
            Long id = AppUtils.toLongOrNull(String.valueOf(o));
            if (id == null || id == 0L) {
                continue;
            }
            ActionItemVerifyOwnersEntity e = new ActionItemVerifyOwnersEntity();
            e.Id = id;
            e.Description = userDescription(id);
            result.add(e);
        }
        return result;
    }

    public ArrayList<ActionItemApproversEntity> buildApprovers(ArrayList ids, String entityId) {
        // Same conversion as loadVerifiedUsers, but the entity id is set on each approver here.
        ArrayList<ActionItemApproversEntity> result = new ArrayList<>();
        if (ids == null) {
            return result;
        }
        for (Object o : ids) {
            Long id = AppUtils.toLongOrNull(String.valueOf(o));
            if (id == null || id == 0L) {
                continue;
            }
            ActionItemApproversEntity e = new ActionItemApproversEntity();
            e.Id = id;
            e.ActionItemEntityId = entityId;
            e.Description = userDescription(id);
            result.add(e);
        }
        return result;
    }

    private String userDescription(Long id) {
        // Null when the id has no row in the user-by-permission table.
        UserByPermissionEntity user = getUserByPermission(id);
        return user != null ? user.getDescription() : null;
    }

    public UserByPermissionEntity getUserByPermission(Long userId) {
        if (userId == null) {
            return null;
        }
        // The id goes into the statement text, not a bind parameter. The first row wins.
        Cursor c = DatabaseManager.getInstance().rawQuery(UserByPermissionEntity.Companion.listStatementById(userId));
        try {
            if (c.moveToNext()) {
                return new UserByPermissionEntity(c);
            }
        } finally {
            c.close();
        }
        return null;
    }

    /**
     * True when the user holds one of the permissions of a data source filter such as
     * "PermissionId in(3,4)"; an empty filter allows everyone.
     */
    public boolean hasPermissionForSubType(Long userId, String permissionFilter) {
        // A null user is refused before an empty filter allows everyone. The filter text is
        // appended as raw SQL after the bound user id. For example, "PermissionId in(3,4)" becomes
        // "… where Id=? and PermissionId in(3,4)".
        if (userId == null) {
            return false;
        }
        if (permissionFilter == null || permissionFilter.trim().isEmpty()) {
            return true;
        }
        return count("select count(*) from " + UserByPermissionEntity.TABLE_NAME + " where Id=? and " + permissionFilter, new String[]{String.valueOf(userId)}) > 0;
    }

    /** Root causes stored for the item, with their selected flag. */
    public ArrayList<ActionItemRootCausesEntity> findSelectedRootCauses(String entityId) {
        ArrayList<ActionItemRootCausesEntity> result = new ArrayList<>();
        // Bound to the item's entity id, which the save writes into ReportEntityId.
        Cursor c = DatabaseManager.getInstance().rawQueryWithArgs(ActionItemRootCausesEntity.getSQLStatementListByEntityID(), new String[]{entityId});
        try {
            while (c.moveToNext()) {
                result.add(new ActionItemRootCausesEntity(c));
            }
        } finally {
            c.close();
        }
        return result;
    }

    /** Incident root causes (from the root cause lookup) for the ids picked in the report's control. */
    public ArrayList<RootCausesLookUpEntity> getRootCauseVerifiers(ArrayList ids, String reportEntityId) {
        // One query per id; an id with no lookup row adds nothing. Unlike the user builders, 0 is
        // not skipped, only values that do not parse.
        ArrayList<RootCausesLookUpEntity> result = new ArrayList<>();
        if (ids == null) {
            return result;
        }
        for (Object o : ids) {
            Long id = AppUtils.toLongOrNull(String.valueOf(o));
            if (id == null) {
                continue;
            }
            Cursor c = DatabaseManager.getInstance().rawQueryWithArgs(RootCausesLookUpEntity.sqlStatementToFetchActionItemVerifiersById(), new String[]{String.valueOf(id)});
            try {
                if (c.moveToNext()) {
                    result.add(new RootCausesLookUpEntity(c));
                }
            } finally {
                c.close();
            }
        }
        return result;
    }

    /** True when the asset id is one of the stored action item assets. */
    public boolean hasAssetDescription(Long assetId) {
        if (assetId == null) {
            return false;
        }
        // Needs a stored asset row with that Id and a non-null Description.
        return count("select count(*) from " + ActionItemAssetEntity.TABLE_NAME + " where Id=? and Description is not null", new String[]{String.valueOf(assetId)}) > 0;
    }

    public ArrayList<FormLinkedEntity> getLinkedForms(String entityId, Long responseId) {
        ArrayList<FormLinkedEntity> result = new ArrayList<>();
        // The bind order is response id then entity id. A null response id binds the text "null".
        Cursor c = DatabaseManager.getInstance().rawQueryWithArgs(FormLinkedEntity.getFormsByResponseIdAndActionItemEntityId(),
                new String[]{String.valueOf(responseId), entityId});
        try {
            while (c.moveToNext()) {
                result.add(new FormLinkedEntity(c));
            }
        } finally {
            c.close();
        }
        return result;
    }

    public ArrayList<RecordsLinkedEntity> findRecordsByFormAndActionItem(String entityId, String formUid) {
        ArrayList<RecordsLinkedEntity> result = new ArrayList<>();
        // The bind order is form uid then action item entity id.
        Cursor c = DatabaseManager.getInstance().rawQueryWithArgs(RecordsLinkedEntity.getRecordsByFormsUidAndActionItemEntityId(),
                new String[]{formUid, entityId});
        try {
            while (c.moveToNext()) {
                result.add(new RecordsLinkedEntity(c));
            }
        } finally {
            c.close();
        }
        return result;
    }

    public RecordsLinkedEntity findRecordByFormAndRecordUid(String formUid, String recordUid) {
        Cursor c = DatabaseManager.getInstance().rawQueryWithArgs(RecordsLinkedEntity.getRecordByFormUidAndRecordUid(), new String[]{formUid, recordUid});
        try {
            if (c.moveToNext()) {
                return new RecordsLinkedEntity(c);
            }
        } finally {
            c.close();
        }
        return null;
    }

    public ArrayList<OPMResponseLookUpEntity> getOpmResponseDescriptions(Long eventId) {
        ArrayList<OPMResponseLookUpEntity> result = new ArrayList<>();
        Cursor c = DatabaseManager.getInstance().rawQuery(OPMResponseLookUpEntity.selectStatementByDescriptionBasedOnEventId(eventId));
        try {
            while (c.moveToNext()) {
                result.add(new OPMResponseLookUpEntity(c));
            }
        } finally {
            c.close();
        }
        return result;
    }

    public String getDescriptionById(Long responseId) {
        // The id is written into the statement by the entity class. Null when there is no row.
        return firstString(OPMResponseLookUpEntity.getSQLStatementOfDescriptionFromId(responseId));
    }

    /**
     * Returns the first column of the first row as a string, or null when there are no rows.
     */
    private String firstString(String sql) {
        Cursor c = DatabaseManager.getInstance().rawQuery(sql);
        try {
            if (c.moveToNext()) {
                return c.getString(0);
            }
        } finally {
            c.close();
        }
        return null;
    }

    // ------------------------------------------------------------------ lookups

    public String getLookupDescription(Long id, Long type) {
        // For the modules type the module-name table is tried first. When it has no name, or for
        // other types, the generic lookup is read by id and type. Null when neither has a row.
        if (id == null) {
            return null;
        }
        if (ActionItemLookupEntity.CAPA_LOOKUP_MODULES.equals(type)) {
            String name = firstString(ModuleNameWithAbbreviationEntity.getSQLStatementOfDescriptionFromId(id));
            if (name != null) {
                return name;
            }
        }
        Cursor c = DatabaseManager.getInstance().rawQueryWithArgs(ActionItemLookupEntity.sqlStatementToFetchActionItemVerifiersById(),
                new String[]{String.valueOf(id), String.valueOf(type)});
        try {
            if (c.moveToNext()) {
                return new ActionItemLookupEntity(c).Description;
            }
        } finally {
            c.close();
        }
        return null;
    }

    public String getActionItemLookupDescription(Long actionTypeId) {
        return firstString(ActionItemLookupEntity.getSQLStatementOfDescriptionFromId(actionTypeId));
    }

    public ArrayList<ActionItemLookupEntity> getPriorities() {
        ArrayList<ActionItemLookupEntity> result = new ArrayList<>();
        // Generic lookup rows of the priority type code, bound as one parameter.
        Cursor c = DatabaseManager.getInstance().rawQueryWithArgs(ActionItemLookupEntity.getSQLStatementLookupByIdAndType(),
                new String[]{String.valueOf(ActionItemLookupEntity.CAPA_LOOKUP_ACTIONITEMPRIORITY)});
        try {
            while (c.moveToNext()) {
                result.add(new ActionItemLookupEntity(c));
            }
        } finally {
            c.close();
        }
        return result;
    }

    /** Ids of the verification status lookup (type 15). */
    public ArrayList<Long> getVerificationValueIds() {
        ArrayList<Long> ids = new ArrayList<>();
        Cursor c = DatabaseManager.getInstance().rawQuery(ActionItemLookupEntity.getSQLVerificationValueses());
        try {
            while (c.moveToNext()) {
                ids.add(new ActionItemLookupEntity(c).Id);
            }
        } finally {
            c.close();
        }
        return ids;
    }

    /**
     * Null for a null id or when the category lookup holds no such row.
     */
    public CalendarActionItemCategoriesEntity getCategoryById(Long id) {
        if (id == null) {
            return null;
        }
        Cursor c = DatabaseManager.getInstance().rawQueryWithArgs("select * from " + CalendarActionItemCategoriesEntity.TABLE_NAME + " where Id=?", new String[]{String.valueOf(id)});
        try {
            if (c.moveToNext()) {
                return new CalendarActionItemCategoriesEntity(c);
            }
        } finally {
            c.close();
        }
        return null;
    }

    public CalendarActionItemCategoriesEntity getCategory(Long id) {
        return getCategoryById(id);
    }

    /**
     * Reads the common departments table, which clearAllTables does not empty.
     */
    public DepartmentsListEntity getDepartmentLookup(Long departmentId) {
        if (departmentId == null) {
            return null;
        }
        Cursor c = DatabaseManager.getInstance().rawQueryWithArgs("select * from " + DepartmentsListEntity.TABLE_NAME + " where Id=?", new String[]{String.valueOf(departmentId)});
        try {
            if (c.moveToNext()) {
                return new DepartmentsListEntity(c);
            }
        } finally {
            c.close();
        }
        return null;
    }

    /** The source modules of the lookup, for the module strip of the list. */
    public static ArrayList<ModuleNameWithAbbreviationEntity> getModuleNames() {
        // Static because it uses only DatabaseManager, not the instance state.
        ArrayList<ModuleNameWithAbbreviationEntity> result = new ArrayList<>();
        Cursor c = DatabaseManager.getInstance().rawQuery(ModuleNameWithAbbreviationEntity.getSQLStatementForModuleNames());
        try {
            while (c.moveToNext()) {
                result.add(new ModuleNameWithAbbreviationEntity(c));
            }
        } finally {
            c.close();
        }
        return result;
    }

    public boolean isAiSuggestionEnabled() {
        // Module-6 setting EnableAISuggestionYN, false when not set.
        return ModuleSyncManager.getInstance().getBooleanSetting("EnableAISuggestionYN", MODULE_ID, false);
    }

    // ------------------------------------------------------------------ configuration and permissions

    public ActionItemConfigurationEntity getActionItemConfiguration(String controlName, String sourceModule) {
        // Looked up by control name and module; a null module means the calendar source. The first
        // matching row wins, and null means the control has no configuration.
        Cursor c = DatabaseManager.getInstance().rawQueryWithArgs(ActionItemConfigurationEntity.sqlStatementforConfigBasedonModuleandControl(),
                new String[]{controlName, sourceModule != null ? sourceModule : ActionItemForm.SOURCE_CALENDAR});
        try {
            if (c.moveToNext()) {
                return new ActionItemConfigurationEntity(c);
            }
        } finally {
            c.close();
        }
        return null;
    }

    public boolean isFieldVisible(String controlName, CalendarActionItemEntity item) {
        ActionItemConfigurationEntity config = getActionItemConfiguration(controlName, item != null ? item.SourceModule : null);
        // A control without configuration is visible.
        return config == null || config.IsVisible;
    }

    /**
     * The ids of a control's configured "Permissions" (a JSON array of permission ids, or of
     * objects with "Id" and an optional "SubTypeId"), comma separated, for a "PermissionId in(…)"
     * data source filter. A sub type of 0 takes every entry.
     */
    public String getDataSourcePermissions(String controlName, String sourceModule, Long subTypeId) {
        // For Permissions "[{"Id":3,"SubTypeId":2},{"Id":4}]" and subTypeId 5, the first entry is
        // skipped and the result is "4"; subTypeId 0 gives "3,4". A plain array "[3,4]" also gives
        // "3,4". "0" stands for no permissions. On a parse error, ids already appended are kept.
        ActionItemConfigurationEntity config = getActionItemConfiguration(controlName, sourceModule);
        StringBuilder ids = new StringBuilder();
        if (config == null || config.Permissions == null) {
            return "0";
        }
        try {
            JSONArray arr = new JSONArray(config.Permissions);
            for (int i = 0; i < arr.length(); i++) {
                Object o = arr.get(i);
                String id = null;
                if (o instanceof JSONObject) {
                    JSONObject p = (JSONObject) o;
                    // An entry without SubTypeId reads as 0 and applies to every sub type.
                    long sub = p.optLong("SubTypeId", 0L);
                    if (subTypeId != null && subTypeId != 0L && sub != 0L && sub != subTypeId) {
                        continue;
                    }
                    // optString gives a numeric Id as text. A missing Id is skipped below.
                    id = p.optString("Id", null);
                } else {
                    id = String.valueOf(o);
                }
                if (id != null && !id.isEmpty()) {
                    if (ids.length() > 0) {
                        ids.append(',');
                    }
                    ids.append(id);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Permissions of " + controlName + " not readable: " + config.Permissions);
        }
        return ids.length() > 0 ? ids.toString() : "0";
    }

    /**
     * Whether the current user may change the control on this item: the control must not be read
     * only, and when its configuration names permissions, the user must hold one of them in a role
     * on the item (owner, assigned by, verifier, approver or creator).
     */
    public boolean hasPermission(String controlName, CalendarActionItemEntity item) {
        // With no configuration only the item's CanUpdate counts, and null allows the change. A
        // read-only control always refuses. Permissions are read for every sub type. When some are
        // configured, the user's roles are quoted, for example "'owner','creator'", and each
        // permission id is checked against ActionItemPermission until one matches.
        if (item == null) {
            return false;
        }
        ActionItemConfigurationEntity config = getActionItemConfiguration(controlName, item.SourceModule);
        if (config == null) {
            return !Boolean.FALSE.equals(item.CanUpdate);
        }
        if (config.IsReadOnly) {
            return false;
        }
        String permissionIds = getDataSourcePermissions(controlName, item.SourceModule, 0L);
        // "0" is the sentinel from getDataSourcePermissions for no configured permission, which
        // leaves the control open to everyone who reached this point.
        if (permissionIds.equals("0")) {
            return true;
        }
        ArrayList<String> roles = currentRoles(item);
        if (roles.isEmpty()) {
            return false;
        }
        StringBuilder quoted = new StringBuilder();
        for (String role : roles) {
            if (quoted.length() > 0) {
                quoted.append(',');
            }
            quoted.append('\'').append(role).append('\'');
        }
        for (String id : permissionIds.split(",")) {
            if (count(ActionItemPermissionEntity.selectStatementById(quoted.toString()), new String[]{id.trim()}) > 0) {
                return true;
            }
        }
        return false;
    }

    private ArrayList<String> currentRoles(CalendarActionItemEntity item) {
        ArrayList<String> roles = new ArrayList<>();
        UserEntity user = SecurityProvider.getInstance().getCurrentUser();
        if (user == null || user.Id == null) {
            return roles;
        }
        // The current user counts as creator of any unsaved item, not only of items they created,
        // so new items pass creator permissions.
        if (!AppUtils.isTrue(item.Saved) || AppUtils.objectsEqual(item.CreatedBy, user.Id)) {
            roles.add("creator");
        }
        if (AppUtils.objectsEqual(item.AssignedBy, user.Id)) {
            roles.add("assigned by");
        }
        // A duplicated owner or verifier row adds its role more than once; the quoted list then
        // repeats it.
        for (ActionItemPrimaryOwnersEntity owner : getPrimaryOwnersByActionItemId(item.EntityId)) {
            if (AppUtils.objectsEqual(owner.Id, user.Id)) {
                roles.add("owner");
            }
        }
        for (ActionItemVerifyOwnersEntity verifier : getVerifyOwnersByBbsId(item.EntityId)) {
            if (AppUtils.objectsEqual(verifier.Id, user.Id)) {
                roles.add("verifier");
            }
        }
        // Approver ids are strings, so the user id is converted with the same longToString before
        // comparing.
        for (String approver : getApproverIds(item.EntityId)) {
            if (AppUtils.objectsEqual(approver, AppUtils.longToString(user.Id))) {
                roles.add("approver");
            }
        }
        return roles;
    }

    /**
     * Whether items may be created from the given module's screens: no configuration at all means
     * no restriction, otherwise the module must have a configuration.
     */
    public boolean hasActionItemPermission(String controlName, String sourceModule) {
        // An empty configuration table allows everything. Without a control name, the module needs
        // a configuration row whose Description matches it, ignoring case. With one, the control
        // must be unconfigured or visible.
        if (count("select count(*) from " + ActionItemConfigurationEntity.TABLE_NAME, null) == 0) {
            return true;
        }
        if (controlName == null) {
            return count("select count(*) from " + ActionItemConfigurationEntity.TABLE_NAME + " where Description=? collate nocase",
                    new String[]{sourceModule != null ? sourceModule : ActionItemForm.SOURCE_CALENDAR}) > 0;
        }
        ActionItemConfigurationEntity config = getActionItemConfiguration(controlName, sourceModule);
        return config == null || config.IsVisible;
    }

    /** The "add" action of a module list, for the given source record. */
    public boolean canAdd(String sourceUid, String sourceModule) {
        return hasActionItemPermission(null, sourceModule);
    }

    public boolean canUploadAttachment(CalendarActionItemEntity item) {
        // Closed items never allow uploads. Unsaved items always do; saved ones do unless
        // CanUpdate is false.
        return item != null && (!AppUtils.isTrue(item.Saved) || !Boolean.FALSE.equals(item.CanUpdate)) && !isClosed(item);
    }

    public boolean canUploadAttachment(String moduleName) {
        return hasActionItemPermission(null, moduleName);
    }

    /** Incident sections need one of the given IIMS permissions (module 15). */
    public boolean canViewIncidentReport(IncidentReportEntity report, Long... permissionIds) {
        // Each id is passed as both the first and third argument of the IIMS check. The first
        // granted id answers true, and no ids gives false.
        if (report == null) {
            return false;
        }
        for (Long id : permissionIds) {
            if (AppUtils.isTrue(SecurityProvider.getInstance().hasPermission(id, 15L, id))) {
                return true;
            }
        }
        return false;
    }

    public Long getConfidentialIncidentYn(CalendarActionItemEntity item) {
        // Zero when the item or its flag is null.
        return item != null && item.ConfidentialIncidentYN != null ? item.ConfidentialIncidentYN : 0L;
    }

    /** 1 when the item belongs on the calendar (it has a due date and is a list item), else 0. */
    public Long resolveCalendarYN(CalendarActionItemEntity item) {
        // A stored value of 1 or more is kept. Otherwise a due date on a list row gives 1: a due
        // item with IsSingleRecord 0 gives 1, with IsSingleRecord 1 gives 0, and with no due date
        // gives 0.
        if (item == null) {
            return 0L;
        }
        if (item.CalendarYN != null && item.CalendarYN >= 1L) {
            return item.CalendarYN;
        }
        return item.ActionItemDueDate != null && !AppUtils.objectsEqual(item.IsSingleRecord, 1L) ? 1L : 0L;
    }

    /** Latest date the control may take: the configured "Maximum" or the item's MaxDueDate. */
    public Date computeMaximumDate(CalendarActionItemEntity item, Control control) {
        // The control's id is used as the configuration's control name. A configured date wins
        // over the item's own bound. The item must not be null, since its SourceModule and
        // MaxDueDate are read.
        ActionItemConfigurationEntity config = control != null ? getActionItemConfiguration(control.getId(), item.SourceModule) : null;
        Date configured = config != null ? parseDay(config.MaximumDate) : null;
        if (configured != null) {
            return configured;
        }
        return item.MaxDueDate;
    }

    /** Earliest date the control may take: the configured "Minimum" or the item's MinDueDate. */
    public Date computeMinimumDate(CalendarActionItemEntity item, Control control) {
        // Same precedence as computeMaximumDate, for the lower bound.
        ActionItemConfigurationEntity config = control != null ? getActionItemConfiguration(control.getId(), item.SourceModule) : null;
        Date configured = config != null ? parseDay(config.MinimumDate) : null;
        if (configured != null) {
            return configured;
        }
        return item.MinDueDate;
    }

    private Date parseDay(String value) {
        // Null, empty or the text "null" mean no date. Longer values are cut to their first ten
        // characters, so a timestamp in the form yyyy-MM-ddTHH:mm:ss parses as its day. Bad text
        // gives null.
        if (value == null || value.isEmpty() || value.equalsIgnoreCase("null")) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(value.length() > 10 ? value.substring(0, 10) : value);
        } catch (Exception e) {
            return null;
        }
    }

    /** Empties a dropdown or multi-select of the form. */
    public void clearControl(Control control) {
        if (control != null) {
            // The cast picks the String overload of setValue.
            control.setValue((String) null);
        }
    }

    // ------------------------------------------------------------------ create

    /**
     * A new, unsaved item for the given source module and source record: due date from the
     * module-6 setting "ActionItemduedate", the current user as assigner, status open.
     */
    public CalendarActionItemEntity createDefaultActionItem(String sourceModule, String moduleName, String sourceEntityId, String title,
                                                            String parentSourceUid, String lookupValue, Boolean singleRecord) {
        // Every call makes a fresh random EntityId with Saved false and NewActionItem true. The
        // due date is midnight today plus the ActionItemduedate setting, default 7: a setting of
        // 10 gives midnight ten days ahead. All Can flags start true. CalendarYN is resolved last
        // because it reads the due date and IsSingleRecord.
        UserEntity user = SecurityProvider.getInstance().getCurrentUser();
        LocationEntity location = LocationManager.getInstance().getCurrentLocation();
        CalendarActionItemEntity item = new CalendarActionItemEntity();
        item.EntityId = UUID.randomUUID().toString();
        item.Saved = false;
        item.NewActionItem = true;
        item.CreatedAt = new Date();
        if (user != null) {
            item.CreatedBy = user.Id;
            item.CreatedByName = user.FullName;
            item.AssignedBy = user.Id;
            item.AssignedByDesc = user.FullName;
            item.AssignedByName = user.FullName;
        }
        // The location comes from LocationManager here, while the save reads the user's Location
        // for the outbox entry.
        item.LocationId = location != null ? location.Id : null;
        item.ModuleId = MODULE_ID;
        item.SourceModule = sourceModule != null ? sourceModule : ActionItemForm.SOURCE_CALENDAR;
        item.SourceType = moduleName;
        item.SourceUID = sourceEntityId;
        item.ParentSourceUID = parentSourceUid;
        item.ModuleSpecificIdo = lookupValue;
        item.ActionItemTitle = title != null ? title : "";
        item.ActionItemStatusId = CalendarActionItemEntity.STATUS_OPEN;
        item.VerificationStatusId = CalendarActionItemEntity.VERIFICATION_STATUS_OPEN;
        item.NotifyOwnersImmediately = ModuleSyncManager.getInstance().getBooleanSetting("SendNotificationDefaultCheckedYN", MODULE_ID, true);
        Long days = ModuleSyncManager.getInstance().getLongSetting("ActionItemduedate", MODULE_ID, 7L);
        item.ActionItemDueDate = DateRangeFilter.DateRanges.addDays(DateRangeFilter.DateRanges.startOfDay(new Date()), days.intValue());
        item.IsSingleRecord = AppUtils.isTrue(singleRecord) ? 1L : 0L;
        item.CanView = true;
        item.CanUpdate = true;
        item.CanDelete = true;
        item.CanStatusChange = true;
        item.CanDueDateEdit = true;
        item.CalendarYN = resolveCalendarYN(item);
        return item;
    }

    public CalendarActionItemEntity createActionItem(String moduleName, String sourceModule, String sourceEntityId, String title,
                                                     String parentSourceUid, String lookupValue, boolean singleRecord) {
        // The first two parameters come in the opposite order to createDefaultActionItem's, and
        // are swapped back here.
        return createDefaultActionItem(sourceModule, moduleName, sourceEntityId, title, parentSourceUid, lookupValue, singleRecord);
    }

    /**
     * Saves an item for the incident report with the given owners (user ids), due on the
     * incident date plus the module setting.
     */
    public boolean createFromIncidentReport(IncidentReportEntity report, String reportEntityId, Date incidentDate, ArrayList ownerIds) {
        // The due date is recomputed from the incident date itself, not its start of day. Owner
        // ids that do not parse are skipped, but 0 is kept.
        CalendarActionItemEntity item = createDefaultActionItem(ActionItemForm.irisModule, "IRIS", reportEntityId, "", null, null, false);
        if (incidentDate != null) {
            Long days = ModuleSyncManager.getInstance().getLongSetting("ActionItemduedate", MODULE_ID, 7L);
            item.ActionItemDueDate = DateRangeFilter.DateRanges.addDays(incidentDate, days.intValue());
        }
        if (ownerIds != null) {
            for (Object o : ownerIds) {
                Long id = AppUtils.toLongOrNull(String.valueOf(o));
                if (id == null) {
                    continue;
                }
                ActionItemPrimaryOwnersEntity owner = new ActionItemPrimaryOwnersEntity();
                owner.Id = id;
                owner.ActionItemEntityID = item.EntityId;
                owner.Description = userDescription(id);
                item.primaryOwnersEntities.add(owner);
            }
        }
        // Saved is still false, so the save queues an Add, with an empty attachment list.
        return saveActionItem(item, new ArrayList());
    }

    // ------------------------------------------------------------------ save and delete

    public boolean saveActionItem(CalendarActionItemEntity item, boolean isNew) {
        // The attachments passed on are the ones already stored for the item.
        return saveActionItem(item, AttachmentProvider.getInstance().findAllByOwnersEntityId(item.EntityId), isNew);
    }

    public boolean saveActionItem(CalendarActionItemEntity item, ArrayList attachments) {
        // Whether the item is new follows from its Saved flag.
        return saveActionItem(item, attachments, !AppUtils.isTrue(item.Saved));
    }

    /**
     * Stores the item and its child rows, queues it to the outbox as "ActionItemEvent" (Add for a
     * new item, Update otherwise), then queues its attachments.
     */
    private boolean saveActionItem(CalendarActionItemEntity item, ArrayList attachments, boolean isNew) {
        // Replaces the item's child rows, inserts the item with its children, then serializes and
        // queues it, and finally syncs attachments. A failed insert returns false before anything
        // is queued.
        if (item == null) {
            return false;
        }
        OutboxEntity.Actions action = isNew ? OutboxEntity.Actions.ADD : OutboxEntity.Actions.UPDATE;
        UserEntity user = SecurityProvider.getInstance().getCurrentUser();
        // The outbox location comes from the current user, 0 when none is known.
        long locationId = user != null && user.Location != null ? user.Location : 0L;
        // Update stamps are written for existing items only; a new item keeps its creation fields
        // alone.
        if (!isNew && user != null) {
            item.UpdatedAt = new Date();
            item.UpdatedBy = user.Id;
            item.UpdatedByName = user.FullName;
        }
        item.CalendarYN = resolveCalendarYN(item);
        item.NewActionItem = isNew;

        DatabaseManager dh = DatabaseManager.getInstance();
        String[] idArg = new String[]{item.EntityId};
        // These child rows are deleted and reinserted from the item's lists. The lists must hold
        // the full current set, since a missing entry is removed.
        dh.execSqlWithArgs("delete from " + ActionItemPrimaryOwnersEntity.TABLE_NAME + " where ActionItemEntityID=?", idArg);
        dh.execSqlWithArgs("delete from " + ActionItemVerifiedUsersEntity.TABLE_NAME + " where ActionItemEntityId=?", idArg);
        dh.execSqlWithArgs("delete from " + ActionItemVerifyOwnersEntity.TABLE_NAME + " where ActionItemEntityId=?", idArg);
        dh.execSqlWithArgs("delete from " + ActionItemApproversEntity.TABLE_NAME + " where ActionItemEntityId=?", idArg);
        dh.execSqlWithArgs("delete from " + ActionItemAssetEntity.TABLE_NAME + " where ActionItemEntityID=?", idArg);
        dh.execSqlWithArgs("delete from " + ActionitemContractorsEntity.TABLE_NAME + " where ActionItemEntityID=?", idArg);

        ArrayList<BaseEntity> records = new ArrayList<>();
        records.add(item);
        for (ActionItemPrimaryOwnersEntity e : item.primaryOwnersEntities) {
            e.ActionItemEntityID = item.EntityId;
            records.add(e);
        }
        for (ActionItemVerifiedUsersEntity e : item.verifiedUsersEntities) {
            e.ActionItemEntityId = item.EntityId;
            records.add(e);
        }
        for (ActionItemVerifyOwnersEntity e : item.verifiers) {
            e.ActionItemEntityId = item.EntityId;
            records.add(e);
        }
        for (ActionItemApproversEntity e : item.approversEntities) {
            e.ActionItemEntityId = item.EntityId;
            records.add(e);
        }
        for (ActionItemAssetEntity e : item.assetEntities) {
            e.ActionItemEntityID = item.EntityId;
            records.add(e);
        }
        for (ActionitemContractorsEntity e : item.contractorEntities) {
            e.ActionItemEntityID = item.EntityId;
            records.add(e);
        }
        // Root causes are replaced only when the item carries some. An empty or null list keeps
        // the stored ones.
        if (item.CAPARootCausesEntities != null && !item.CAPARootCausesEntities.isEmpty()) {
            dh.execSqlWithArgs(ActionItemRootCausesEntity.clearSQLStatementForRootCausesByEntityId(), idArg);
            for (ActionItemRootCausesEntity e : item.CAPARootCausesEntities) {
                e.ReportEntityId = item.EntityId;
                records.add(e);
            }
        }
        // Read before the insert, so attachment sync can compare the new list with what was stored
        // before.
        ArrayList<AttachmentEntity> oldAttachments = AttachmentProvider.getInstance().findAllByOwnersEntityId(item.EntityId);
        if (!dh.insertAll(records)) {
            return false;
        }
        // Reached only after a successful insert. The form flags and the cached filtered list are
        // reset together.
        item.Saved = true;
        dirty = false;
        formDirty = false;
        filteredCache = null;

        // serializeNulls keeps null fields in the JSON. The item, primary owners and verify owners
        // use their own serializers.
        String json = new GsonBuilder()
                .serializeNulls()
                .registerTypeAdapter(CalendarActionItemEntity.class, new CalendarActionItemEntity.ActionItemSerializer())
                .registerTypeAdapter(ActionItemPrimaryOwnersEntity.class, new ActionItemPrimaryOwnersEntity.ActionItemPrimaryOwnersSerializer())
                .registerTypeAdapter(ActionItemVerifyOwnersEntity.class, new ActionItemVerifyOwnersEntity.ActionItemVerifyOwnersEntitySerializer())
                .create()
                .toJson(item);
        // Queued with the stored auth token under the "ActionItemEvent" type, keyed by the item's
        // EntityId.
        boolean queued = OutboxManager.getInstance().queueEntity(action, json, "ActionItemEvent", item.EntityId, MODULE_ID,
                SecureSettings.getInstance().getConfigValue("auth_token"), locationId);
        // Attachments are synced only when the item itself was queued, and the result of the
        // attachment sync becomes the return value.
        if (queued && attachments != null) {
            queued = AttachmentProvider.getInstance().syncAttachments((ArrayList<AttachmentEntity>) attachments, item.EntityId, MODULE_ID,
                    null, item.EntityId, MODULE_ID, oldAttachments);
        }
        // The list broadcast goes out even when queueing failed, since the local rows have already
        // changed.
        broadcast(LIST_UPDATED);
        return queued;
    }

    /** Removes the item locally and queues the server delete. */
    public boolean deleteActionItem(CalendarActionItemEntity item) {
        // The order is: the local row, then its attachment files and rows, then the queued delete,
        // then the children of a top-level item. The return value reflects only the queueing.
        if (item == null) {
            return false;
        }
        markDeleted(item);
        deleteAttachments(item.EntityId);
        boolean queued = queueDelete(item);
        if (!hasParentActionItem(item)) {
            deleteChildren(item.EntityId);
        }
        broadcast(LIST_UPDATED);
        return queued;
    }

    public void markDeleted(CalendarActionItemEntity item) {
        // Deletes by EntityId through the entity's statement and drops the cached filtered list.
        DatabaseManager.getInstance().execSql(CalendarActionItemEntity.deleteByEntityIdStatement(item.EntityId));
        filteredCache = null;
    }

    public void deleteAttachments(String entityId) {
        // Files are deleted first, then every attachment row whose OwnerEntityId is the item.
        for (AttachmentEntity attachment : AttachmentProvider.getInstance().findAllByOwnersEntityId(entityId)) {
            AttachmentProvider.getInstance().deleteFile(attachment);
        }
        DatabaseManager.getInstance().deleteRows(AttachmentEntity.TABLE_NAME, "OwnerEntityId", entityId);
    }

    public boolean queueDelete(CalendarActionItemEntity item) {
        UserEntity user = SecurityProvider.getInstance().getCurrentUser();
        // Null ids and a missing user become 0. For example, an item with Id 12, no event and user
        // 7 gives {"Uid": "<entity id>", "Id": 12, "EventID": 0, "UserId": 7}. Locale.US keeps the
        // digits ASCII.
        String json = String.format(Locale.US, "{\"Uid\": \"%s\", \"Id\": %d, \"EventID\": %d, \"UserId\": %d}", item.EntityId,
                item.Id != null ? item.Id : 0L, item.EventId != null ? item.EventId : 0L, user != null && user.Id != null ? user.Id : 0L);
        return OutboxManager.getInstance().queueEntity(OutboxEntity.Actions.DELETE, json, "ActionItemEvent", item.EntityId, MODULE_ID,
                SecureSettings.getInstance().getConfigValue("auth_token"), user != null && user.Location != null ? user.Location : 0L);
    }

    public void deleteChildren(String parentEntityId) {
        // Removes items whose parent is this entity id, using the entity's statement.
        DatabaseManager.getInstance().execSql(CalendarActionItemEntity.deleteByParentActionItemEntityId(parentEntityId));
    }

    // ------------------------------------------------------------------ outbox answers

    /** A calendar event got its server id. */
    public void linkCalendarEntity(long serverId, String entityId) {
        // Writes the server id onto the calendar row with this entity id.
        DatabaseManager.getInstance().execSql(CalendarEntity.updateIdStatement(serverId, entityId));
        broadcast(CALENDAR_ID_ASSIGNED);
    }

    /** An action item got its calendar (event) id. */
    public void updateCalendarAssignment(Long eventId, String entityId) {
        // Writes the event id onto the action item row, then sends CALENDAR_ID_ASSIGNED rather
        // than LIST_UPDATED.
        DatabaseManager.getInstance().execSql(CalendarActionItemEntity.updateIdStatement(eventId, entityId));
        broadcast(CALENDAR_ID_ASSIGNED);
    }

    /** An action item got its server id and display id (e.g. "AI-12"). */
    public void linkActionItemToEvent(long id, String actionItemId, String entityId, Long eventId) {
        // Writes the server id and the display id onto the row with this entity id.
        DatabaseManager.getInstance().execSql(CalendarActionItemEntity.updateActionItemIdStatement(id, actionItemId, entityId));
        broadcast(LIST_UPDATED);
    }

    public void updateCalendarItemId(Long id, String entityId) {
        // Uses the entity's second id statement and sends LIST_UPDATED rather than
        // CALENDAR_ID_ASSIGNED.
        DatabaseManager.getInstance().execSql(CalendarActionItemEntity.updateIdStatement2(id, entityId));
        broadcast(LIST_UPDATED);
    }
}
