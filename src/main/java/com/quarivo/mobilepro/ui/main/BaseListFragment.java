/*
 * Base for list screens built on a RecyclerView, with top and bottom progress bars, an empty-state
 * text and swipe-to-reveal rows. updateHeader sets the title and the visibility of the list, empty
 * text and progress indicators from the item count and the sync state. The custom layout manager
 * records the scroll direction in scrollingDown, and updateHeader reads it to choose which bar a
 * download sync shows. The swipe helper selects a revealed row through SelectableAdapter and
 * redraws the header, and taps reach onListItemClick only when no row is open. A subclass must
 * assign recyclerView, adapter, emptyText and both progress bars before these methods run, because
 * they are used without null checks.
 */
package com.quarivo.mobilepro.ui.main;

import app.core.AppContextHolder;
import app.core.LabelManager;
import app.core.SecureSettings;
import app.core.LocationResetManager;
import org.koin.java.KoinJavaComponent;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import swipe.AssetRepository;
import swipe.GestureItemTouchListener;
import swipe.ItemClickListener;
import swipe.SwipeItem;
import swipe.SwipeItemHolder;
import app.util.DensityUtils;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarivo.mobilepro.dap.DapTextResolver;
import com.quarivo.mobilepro.ui.components.SingleSelect;

/**
 * Subclasses implement the three scroll and click hooks, which the layout manager and the tap
 * listener call.
 */
public abstract class BaseListFragment extends BaseFragment {
    protected RecyclerView recyclerView;
    protected SelectableAdapter adapter;
    /**
     * Swipe reveal width in dp; 0 selects the 80 dp default in setupSwipeAndTouch.
     */
    public int itemSpacing = 0;
    protected ProgressBar topProgressBar;
    protected ProgressBar bottomProgressBar;
    /**
     * Created in setupSwipeAndTouch; the swipe callback and the tap listener both read its
     * open-item state.
     */
    private AssetRepository dragHelper;
    protected String title;
    protected String subtitle;
    /**
     * Written only by scrollVerticallyBy; true makes a download sync show the top bar instead of
     * the bottom one.
     */
    private boolean scrollingDown;
    /**
     * Fetched once when the fragment is built; updateHeader overwrites it for the "Dap" title, and
     * the replacement stays for later calls.
     */
    protected String noRecordsText = LabelManager.getInstance().getLabel("lblNoRecords", 9);
    protected Dialog progressDialog;
    protected LinearLayout container;
    protected SingleSelect singleSelect;

    /**
     * controls the scroll listener
     */
    public boolean scrollListenerEnabled = true;

    public boolean visibleTitle = true;

    /**
     * The value "SUM" makes updateHeader leave the title unchanged outside the location-reset
     * case.
     */
    public String viewType = "LIST";
    protected ImageView leftIcon, rightIcon;
    protected TextView emptyText, footerText, countText;

    /**
     * "sync" makes refreshList pass "sync" to the header, which opens the center dialog during a
     * sync; any other value passes "", so no progress indicator appears.
     */
    protected String syncMode = "sync";

    /**
     * Set when a sync is asked for before the list opens, e.g. from a push notification.
     */
    public boolean syncRequested;


    protected abstract void onScrollUp();

    protected abstract void onScrollDown();


    protected abstract void onListItemClick(int position);

    /**
     * Passing a null syncCount selects the "Title (n)" format in updateHeader.
     */
    private void refreshTitle(boolean syncInProgress, int itemCount, final String syncType) {
        updateHeader(syncInProgress, itemCount, syncType, null);
    }

    /**
     * While LocationResetManager is active, the list and empty text are hidden whatever itemCount is.
     * Title formats: syncCount null gives "Tasks (3)" (omitted at zero), and syncCount 10 gives
     * "Tasks(3/10)" with no space.
     */
    protected void updateHeader(boolean syncInProgress, int itemCount, final String syncType, Long syncCount) {
        if (LocationResetManager.Companion.getInstance().isActive()) {
            setTitle2(this.title);

            if (syncCount != null) {
                setTitle2(this.title + "(" + itemCount + "/" + syncCount + ")");
            }

            recyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        } else {
            final boolean hasItems = itemCount > 0;
            Log.d("Swipe2DeleteFragment", "setFormattedTitle syncInProgress: " + syncInProgress + " hasItems:" + syncType);

            if (!viewType.equals("SUM")) {
                if (syncCount == null) {
                    setTitle2(hasItems ? String.format("%s (%d)", this.title, itemCount) : this.title);
                } else {
                    setTitle2(this.title + "(" + itemCount + "/" + syncCount + ")");
                }

            }

            recyclerView.setVisibility(hasItems ? View.VISIBLE : View.GONE);

            // Example: a download with scrollingDown true shows only the top bar. Any type other
            // than "download" or "sync" shows no indicator, but the empty text still stays hidden.
            if (syncInProgress) {
                if (syncType.equalsIgnoreCase("download")) {
                    if (scrollingDown) {
                        bottomProgressBar.setVisibility(View.GONE);
                        topProgressBar.setVisibility(View.VISIBLE);
                        topProgressBar.setBackgroundColor(Color.TRANSPARENT);

                    } else {
                        topProgressBar.setVisibility(View.GONE);
                        bottomProgressBar.setVisibility(View.VISIBLE);
                        bottomProgressBar.setBackgroundColor(Color.TRANSPARENT);

                    }
                } else if (syncType.equalsIgnoreCase("sync")) {
                    showCenterProgressDialog();
                }
            }
            recyclerView.setVisibility(hasItems ? View.VISIBLE : View.GONE);
            // The resolver is injected through Koin at call time, and its text replaces
            // noRecordsText for this and later calls.
            if (title != null && title.equalsIgnoreCase("Dap")) {
                DapTextResolver dapTextResolver = KoinJavaComponent.<DapTextResolver>inject(DapTextResolver.class).getValue();
                noRecordsText = dapTextResolver.resolveText("No Records");
                emptyText.setText(noRecordsText);
            } else {
                emptyText.setText(noRecordsText);
            }
            emptyText.setTypeface(regularType);
            // The empty text shows only when there are no items and no sync is running.
            emptyText.setVisibility(hasItems || syncInProgress ? View.GONE : View.VISIBLE);

            // The end of a sync closes every indicator, both the dialog and the two bars.
            if (!syncInProgress) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                topProgressBar.setVisibility(View.GONE);
                bottomProgressBar.setVisibility(View.GONE);

            }
        }
    }


    protected void refreshHeader(boolean syncInProgress, final String syncType) {
        refreshTitle(syncInProgress, adapter.getItemCount(), syncType);
    }

    protected void updateHeaderWithCount(boolean syncInProgress, final String syncType, Long syncCount) {
        updateHeader(syncInProgress, adapter.getItemCount(), syncType, syncCount);
    }

    /**
     * Also broadcasts the toolbar title with the count always appended, for example "Tasks (0)",
     * unlike the header, which drops "(0)". It then rebuilds the options menu.
     */
    protected void refreshList(boolean syncInProgress) {
        adapter.notifyDataSetChanged();
        if (syncMode.equals("sync")) {
            refreshHeader(syncInProgress, "sync");
        } else {

            refreshHeader(syncInProgress, "");
        }
        Intent intent = new Intent("com.quarivo.mainactivity.updatetoolbar");
        intent.putExtra("key_title", title + " (" + adapter.getItemCount() + ")");
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
        invalidateOptionsMenu();
    }

    /**
     * Both overrides catch IndexOutOfBoundsException and log it instead of letting it escape; scrollVerticallyBy
     * then reports 0 and hides both bars on a later pass of the main loop.
     */
    protected void setupLayoutManager() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()) {
            private long lastScrollTime;

            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            }

            @Override
            public int scrollVerticallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    final int scrolled = super.scrollVerticallyBy(dx, recycler, state);

                    // Scrolling toward the top hides the bottom bar, and scrolling toward the
                    // bottom hides the top bar.
                    if (dx < 0) {
                        bottomProgressBar.setVisibility(View.GONE);
                    } else if (dx > 0) {
                        topProgressBar.setVisibility(View.GONE);
                    }

                    // throttle the scroll callbacks
                    if (scrollListenerEnabled && System.currentTimeMillis() - lastScrollTime > 5) {
                        // The hooks fire only when the layout consumed less than requested. With
                        // dx 30 and 10 consumed at the bottom edge, onScrollUp runs. With dx -30
                        // and -10 consumed at the top edge, onScrollDown runs. A fully consumed
                        // scroll calls neither hook.
                        if (dx > scrolled) {
                            scrollingDown = false;
                            BaseListFragment.this.onScrollUp();

                        } else if (dx < scrolled) {
                            scrollingDown = true;
                            onScrollDown();

                        }

                        // The timestamp moves only when a callback window passed, so calls closer
                        // than 5 ms apart are all skipped.
                        lastScrollTime = System.currentTimeMillis();
                    }

                    return scrolled;
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            bottomProgressBar.setVisibility(View.GONE);
                            topProgressBar.setVisibility(View.GONE);
                        }
                    });
                }
                return 0;
            }
        });
    }

    protected void setupSwipeAndTouch(final RecyclerView rv) {
        // The helper is also the RecyclerView's touch listener. This callback decides which rows
        // may swipe and what happens once a row is revealed.
        dragHelper = new AssetRepository(new SwipeItemHolder(rv), new AssetRepository.SwipeCallback() {
            @Override
            public boolean canSwipe(int position) {
                // Only one row can be open at a time, and only rows the adapter reports as
                // selectable can swipe.
                return !dragHelper.isItemOpen() && adapter.canSelect(position);
            }

            @Override
            public void onSwiped(SwipeItem swipeItem, int position) {
                onSwipeRevealItem((SwipeItemHolder) swipeItem, position);
            }

            public void onSwipeRevealItem(SwipeItemHolder holder, int position) {
                // Header refresh with syncInProgress false and type "" dismisses any dialog and
                // hides both bars.
                adapter.select(position);
                refreshHeader(false, "");
            }
        });
        // Example: itemSpacing 0 gives 80 dp, converted to pixels and rounded.
        dragHelper.swipeWidth = Math.round(DensityUtils.dpToPx(itemSpacing == 0 ? 80 : itemSpacing));
        rv.setOnTouchListener(dragHelper);
        rv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any scroll-state change closes an open row, and swiping stays off while the user
                // drags the list.
                dragHelper.closeOpenItem();
                dragHelper.setSwipeEnabled(newState != RecyclerView.SCROLL_STATE_DRAGGING);
            }
        });
        rv.addOnItemTouchListener(new GestureItemTouchListener(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap on the delete button dismisses the open item, a tap elsewhere while an
                // item is open only closes it, and onListItemClick runs only when nothing is open.
                if (view.getId() == ResourceIds.delete_button) {
                    dragHelper.dismissOpenItem();
                } else if (dragHelper.isItemOpen()) {
                    dragHelper.closeOpenItem();
                } else {
                    BaseListFragment.this.onListItemClick(position);
                }
            }

            @Override
            public void onItemLongPress(View view, MotionEvent event) {
            }
        }));
    }

    protected void showCenterProgressDialog() {
        // no center dialog while a record uid is stored
        if (SecureSettings.getInstance().getKeyValue("recordUid") != null &&
                !SecureSettings.getInstance().getKeyValue("recordUid").equals("")) {
            progressDialog = null;
        }

        // The dialog must have been assigned elsewhere. Both bars are hidden so the centered
        // dialog is the only progress indicator.
        if (bottomProgressBar != null && topProgressBar != null && progressDialog != null) {
            bottomProgressBar.setVisibility(View.GONE);
            topProgressBar.setVisibility(View.GONE);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(LayoutIds.dialog_center_progress);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * canSelect gates whether a row may swipe, and select runs when a swipe reveals that row.
     */
    public static abstract class SelectableAdapter extends RecyclerView.Adapter {
        public abstract boolean canSelect(int position);

        public abstract void select(int position);
    }

}
