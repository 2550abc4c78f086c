package app.dap.landing;

import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormContent;
import com.quarivo.mobilepro.dap.store.entities.metadata.uniqness;

import app.calendar.CalendarActionItemRepository;
import app.core.HttpClient;
import app.core.LabelManager;
import app.dap.formlist.FormListItemBase;
import app.res2.DrawableRes;
import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class LandingItemBuilder {
    private static final List<LandingItem> buildItems(DapFormContent dapFormContent, List<String> uidList, boolean showTodoItems) {
        ArrayList<LandingItem> createItems = new ArrayList<>();
        LabelManager labelManager = LabelManager.getInstance();
        String value = labelManager.getLabel("lblCreate", 6);
        if (value == null) {
            value = "Create";
        }
        String value2 = LabelManager.getInstance().getLabel("lblView", 6);
        if (value2 == null) {
            value2 = "View";
        }
        String value3 = LabelManager.getInstance().getLabel("lblManageActionItems", 6);
        if (value3 == null) {
            value3 = "Manage Action Items";
        }
        String value4 = LabelManager.getInstance().getLabel("lblMytodo", 9);
        if (value4 == null) {
            value4 = "My todo";
        }
        if (dapFormContent.getUserPermissions().getCanCreateData()) {
            createItems.add(new LandingItem(DrawableRes.ICON_CREATE, value, -1L, LandingItemId.CREATE, LandingItemViewType.ACTION_ITEM, true));
            // Offline, forms with unique controls cannot be created
            if (!HttpClient.getInstance().isOnline()) {
                uniqness uniqueConfig = dapFormContent.getUniqueConfig();
                Collection collection = uniqueConfig != null ? uniqueConfig.getUniqueControls() : null;
                if (collection != null && !collection.isEmpty()) {
                    // Index 0 is always the Create row here, because it was just added to an empty
                    // list.
                    createItems.remove(0);
                }
            }
        }
        if (dapFormContent.getUserPermissions().getCanReadData()) {
            createItems.add(new LandingItem(DrawableRes.ICON_VIEW, value2, -1L, LandingItemId.VIEW, LandingItemViewType.ACTION_ITEM, true));
        }
        // Added regardless of permissions.
        createItems.add(new LandingItem(DrawableRes.ICON_VIEW, value3, -1L, LandingItemId.MANAGE_ACTION_ITEM, LandingItemViewType.ACTION_ITEM, true));
        // The header's icon differs by state: ICON_TODO when the count rows follow and
        // ICON_TODO_HEADER when they do not; its visibility flag mirrors showTodoItems.
        if (showTodoItems) {
            createItems.add(new LandingItem(DrawableRes.ICON_TODO, value4, -1L, LandingItemId.TODO, LandingItemViewType.HEADER, showTodoItems));
            addOpenAndOverdueItems(createItems, uidList);
        } else {
            createItems.add(new LandingItem(DrawableRes.ICON_TODO_HEADER, value4, -1L, LandingItemId.TODO, LandingItemViewType.HEADER, showTodoItems));
        }
        return createItems;
    }

    public static final void load(DapFormContent dapFormContent, List<String> uidList, boolean showTodoItems, Function1<List<LandingItem>, Unit> onActionItemList) {
        // The arguments are start=true, isDaemon=false, no class loader, no name and priority -1,
        // which the Kotlin helper treats as keeping the default priority; the callback therefore
        // runs on this worker thread, not the main thread.
        ThreadsKt.thread(true, false, null, null, -1, () -> {
            onActionItemList.invoke(buildItems(dapFormContent, uidList, showTodoItems));
            return Unit.INSTANCE;
        });
    }

    /**
     * Collects each item's title in list order; an empty input gives an empty list.
     */
    public static final List<String> mapToNames(List<FormListItemBase> formListItems) {
        ArrayList<String> names = new ArrayList<>();
        for (FormListItemBase item : formListItems) {
            names.add(item.getTitle());
        }
        return names;
    }

    private static void addOpenAndOverdueItems(ArrayList<LandingItem> list, List<String> uidList) {
        LabelManager labelManager = LabelManager.getInstance();
        String value = labelManager.getLabel("lblMyOpenActionItems", 6);
        if (value == null) {
            value = "My Open Action Items";
        }
        String value2 = LabelManager.getInstance().getLabel("lblMyOverdueActionItems", 6);
        if (value2 == null) {
            value2 = "My Overdue Action Items";
        }
        String value3 = LabelManager.getInstance().getLabel("lblOpenActionItemsAssigned", 6);
        if (value3 == null) {
            value3 = "Open Action Items I Assigned";
        }
        String value4 = LabelManager.getInstance().getLabel("lblOverdueActionItemsAssigned", 6);
        if (value4 == null) {
            value4 = "Overdue Action Items I Assigned";
        }
        CalendarActionItemRepository calendarActionItemRepository = CalendarActionItemRepository.getInstance();
        // Comma-separated list of quoted form uids
        String uids = "";
        // Each uid is wrapped in single quotes with any inner quotes doubled, and the entries are
        // joined by commas; for ["a", "b'c"] the result is 'a','b''c', and an empty list leaves
        // the string empty.
        for (String uid : uidList) {
            String quotedUid = "'" + uid.replace("'", "''") + "'";
            if (uids.equals("")) {
                uids = uids + quotedUid;
            } else {
                uids = uids + "," + quotedUid;
            }
        }
        // All four counts use the same uid string; each count is unboxed below when its row is
        // built.
        Long countMyOpenActionItems = calendarActionItemRepository.countMyOpenActionItems(uids);
        Long countMyOverdueItems = calendarActionItemRepository.countMyOverdueItems(uids);
        Long countMyOpenAssignedItems = calendarActionItemRepository.countMyOpenAssignedItems(uids);
        Long countMyOverdueAssignedItems = calendarActionItemRepository.countMyOverdueAssignedItems(uids);
        // The four rows are added in a fixed order: my open, my overdue, open assigned, overdue
        // assigned; the open rows share one icon and the overdue rows the other.
        list.add(new LandingItem(DrawableRes.ICON_OPEN_ITEMS, value, countMyOpenActionItems.longValue(), LandingItemId.MY_OPEN_ACTION_ITEM, LandingItemViewType.ACTION_ITEM_COLLAPSIBLE, true));
        list.add(new LandingItem(DrawableRes.ICON_OVERDUE_ITEMS, value2, countMyOverdueItems.longValue(), LandingItemId.MY_OVER_DUE_ACTION_ITEM, LandingItemViewType.ACTION_ITEM_COLLAPSIBLE, true));
        list.add(new LandingItem(DrawableRes.ICON_OPEN_ITEMS, value3, countMyOpenAssignedItems.longValue(), LandingItemId.OPEN_ASSIGNED_ACTION_ITEM, LandingItemViewType.ACTION_ITEM_COLLAPSIBLE, true));
        list.add(new LandingItem(DrawableRes.ICON_OVERDUE_ITEMS, value4, countMyOverdueAssignedItems.longValue(), LandingItemId.OVER_DUE_ASSIGNED_ACTION_ITEM, LandingItemViewType.ACTION_ITEM_COLLAPSIBLE, true));
    }

}
