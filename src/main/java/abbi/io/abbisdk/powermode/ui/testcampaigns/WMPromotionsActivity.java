/*
 * Shows one of several power-mode screens, chosen by the integer "activity_state" intent extra: 1
 * is a promotions list, 2 is a promotions/goals tab pager for simulation, 3 is an app info
 * fragment, and 5 is a captured elements/screens tab pager. onCreate creates the search view and
 * then calls initPromotionIcons, which starts the icon loads and ends by building the root layout,
 * toolbar and status bar. The content fragments are attached later, from onCreateOptionsMenu,
 * after the menu items exist. Icons arrive asynchronously through IconHolder subclasses that push
 * each bitmap into its menu item or toolbar once that exists. Each user choice finishes the
 * activity and posts a Bundle, tagged with the state, on SdkEventBus.
 */
package abbi.io.abbisdk.powermode.ui.testcampaigns;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import sdk.core.internal.AppInfoFragment;
import sdk.core.internal.CapturedElement;
import sdk.core.internal.CapturedElementsFragment;
import sdk.core.internal.CapturedItemsPagerAdapter;
import sdk.core.internal.CapturedScreen;
import sdk.core.internal.CapturedScreensFragment;
import sdk.core.internal.IconHolder;
import sdk.core.internal.IconLoader;
import sdk.core.internal.IconTarget;
import sdk.core.internal.IconType;
import sdk.core.internal.PromotionsListFragment;
import sdk.core.internal.RtlUtils;
import sdk.core.internal.SdkEventBus;
import sdk.core.internal.SdkLog;
import sdk.core.internal.SdkPreferences;
import sdk.core.internal.SimulatePagerAdapter;
import sdk.core.internal.SimulationGoalsFragment;
import sdk.core.internal.ThemeColors;
import sdk.core.internal.ViewIds;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;

/**
 * Also acts as the selection listener for the content fragments, so choices come back through
 * onElementChosen, onScreenChosen and onPromotionsChosen further down.
 */
public class WMPromotionsActivity extends AppCompatActivity implements PromotionsListFragment.SelectionListener {
    /**
     * Set only by setupTabPager, so it stays null outside state 2; submitSimulation and the filter
     * listener rely on that null check.
     */
    public PagerAdapter pagerAdapter;
    /**
     * Set only in state 1 by setupContentFragment; in state 2 it stays null and the filter
     * listener falls back to page 0 of pagerAdapter.
     */
    public PromotionsListFragment filterFragment;
    public Toolbar toolbar;
    public PromotionsSearchView searchView;
    public ViewPager viewPager;
    public LinearLayout rootLayout;
    /**
     * Read from the intent with default 0; only 1, 2, 3 and 5 get a title and content, while 0 or
     * any other value still gets the Search menu item because only state 3 is excluded from it.
     */
    public int activityState;
    /**
     * The IconHolder fields are created in initPromotionIcons before any view exists, and their
     * bitmaps may still be null until IconLoader delivers them, so readers check getBitmap where
     * it matters.
     */
    public IconHolder simulateIcon;
    public boolean allowToEdit;
    public IconHolder expandedSearchIcon;
    public IconHolder searchIcon;
    public IconHolder navigationIcon;
    public IconHolder filterIcon, filterActiveIcon;
    /**
     * Null until onCreateOptionsMenu runs; every icon callback and listener that touches them
     * checks for null first.
     */
    public MenuItem searchMenuItem, simulateMenuItem, filterMenuItem;
    /**
     * Set only in states 1 and 2, where setupFilterDrawer wraps the content in a drawer; null
     * elsewhere, so back and the Filter item skip the drawer.
     */
    public DrawerLayout drawerLayout;


    /**
     * Returns a new BitmapDrawable of the active or the inactive filter bitmap, mirrored when the
     * search view is laid out right-to-left. It returns null only when the chosen holder field
     * itself is null.
     */
    public final Drawable createFilterDrawable(boolean isActive) {
        // searchView is created first in onCreate, so it exists by the time any filter callback
        // asks for its direction.
        boolean rtl = ViewCompat.getLayoutDirection(searchView) == ViewCompat.LAYOUT_DIRECTION_RTL;
        IconHolder icon = isActive ? filterActiveIcon : filterIcon;

        if (icon != null) {
            BitmapDrawable res = new BitmapDrawable(getResources(), icon.getBitmap());
            if (rtl) RtlUtils.mirror(res);
            return res;
        }
        return null;
    }

    /**
     * Effective only in state 2, the only state that sets pagerAdapter. Page 0 is read as the
     * promotions list and page 1 as the goals list; instantiateItem hands back the fragments the
     * pager already holds rather than fresh ones.
     */
    public final void submitSimulation() {
        if (pagerAdapter != null) {
            PromotionsListFragment filterFragment = (PromotionsListFragment) pagerAdapter.instantiateItem(viewPager, 0);
            SimulationGoalsFragment simulationFragment = (SimulationGoalsFragment) pagerAdapter.instantiateItem(viewPager, 1);

            // Either selection is enough: for example, 2 promotions and 0 goals still sends a
            // result with an empty goals array.
            if (simulationFragment.getSelectedGoals().length > 0 || filterFragment.getSelectedPromotions().length > 0) {
                sendSimulationResult(filterFragment.getSelectedPromotions(),
                        simulationFragment.getSelectedGoals());

                // Runs after sendSimulationResult has already called finish; finish only schedules
                // the close, so the goal names are still saved.
                SdkPreferences.getInstance().save(SdkPreferences.POWER_MODE_STORE, "POWER_MODE_SIMULATE_GOALS_NAMES", simulationFragment.getSelectedGoalNames());
            }
        }
    }

    /**
     * The switch reads the field activityState, not the parameter; state is only handed to the
     * list fragment as its "state" argument. The only caller passes activityState, so the two
     * match.
     */
    public final void setupContentFragment(int state) {
        FragmentTransaction transaction = null;
        // states: 1 preview, 2 simulate, 3 app info, 5 captured items
        switch (activityState) {
            case 1: {
                // After the activity is recreated, the fragment manager has already put the list
                // back into the CONTENT container; reusing it avoids stacking a second list on
                // top.
                Fragment restored = getSupportFragmentManager().findFragmentById(ViewIds.CONTENT);
                if (restored instanceof PromotionsListFragment) {
                    filterFragment = (PromotionsListFragment) restored;
                } else {
                    filterFragment = new PromotionsListFragment();
                    Bundle args = new Bundle();
                    args.putInt("state", state);
                    filterFragment.setArguments(args);
                    transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(ViewIds.CONTENT, filterFragment);
                }
                // Search text in state 1 goes straight to the list fragment, which implements the
                // query listener.
                if (searchView != null) {
                    searchView.setOnQueryTextListener(filterFragment);
                }
            }
            break;
            // setupTabLayout must run first, because it creates the viewPager that setupTabPager
            // attaches its adapter to.
            case 2: {
                setupTabLayout();
                setupTabPager();
            }
            break;
            case 3: {
                // Adds the info fragment only when the container is empty, so a restored instance
                // is not duplicated.
                if (getSupportFragmentManager().findFragmentById(ViewIds.CONTENT) == null) {
                    transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(ViewIds.CONTENT, new AppInfoFragment(), "");
                }
            }
            break;
            // Uses the same tab layout as state 2, but with the captured elements/screens adapter
            // instead of the simulate one.
            case 5: {
                setupTabLayout();
                setupSearchPager();
            }
            break;
        }

        // This can run from onCreateOptionsMenu after the state has been saved, when a plain
        // commit would throw an IllegalStateException.
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Used by the search expand/collapse listeners. The background colour always changes, but the
     * icon is applied to the simulate item only in state 2, the one state that has that item.
     */
    public void applyToolbarStyle(int color, Drawable icon) {
        this.runOnUiThread(new Runnable() {
            //keep it on the UI thread
            @Override
            public void run() {
                if (toolbar != null) {
                    toolbar.setBackgroundColor(color);
                }
                if (activityState == 2) {
                    if (simulateMenuItem != null) {
                        simulateMenuItem.setIcon(icon);
                    }
                }
            }
        });
    }

    /**
     * Ignores a null icon and any state other than 1 or 2, since only those states add the Filter
     * item.
     */
    public void applyFilterIcon(Drawable icon) {
        this.runOnUiThread(new Runnable() {
            //keep it on the UI thread
            @Override
            public void run() {
                if ((activityState == 1 ||
                        activityState == 2)) {
                    if (filterMenuItem != null) {
                        if (icon != null) {
                            filterMenuItem.setIcon(icon);
                        }
                    }
                }
            }
        });
    }

    /**
     * FilterView builds a drawer around rootLayout, and that drawer replaces rootLayout as the
     * content view. The RIGHT gravity here must match the RIGHT used by openDrawer, closeDrawer
     * and isDrawerOpen elsewhere. If FilterView construction throws, the error is logged and
     * drawerLayout stays null, so the Filter item opens nothing.
     */
    public final void setupFilterDrawer(LinearLayout rootLayout) {
        try {
            FilterView filterView = new FilterView(this, rootLayout);

            drawerLayout = filterView.getDrawerLayout();
            DrawerLayout.LayoutParams p = new DrawerLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            p.gravity = Gravity.RIGHT;

            this.setContentView(drawerLayout, p);
            filterView.setOnFilterChangedListener(new FilterView.OnFilterChangedListener() {
                @Override
                public void onFilterChanged(ArrayList<String> list) {
                    if (filterMenuItem != null) {
                        Drawable d;
                        if (list.isEmpty()) {
                            if (filterIcon != null) {
                                d = createFilterDrawable(false);
                                if (d != null)
                                {
                                    applyFilterIcon(d);
                                }
                            }
                        } else if (filterActiveIcon != null) {
                            d = createFilterDrawable(true);
                            if (d != null)
                            {
                                applyFilterIcon(d);
                            }
                        }
                    }

                    PromotionsListFragment fragment;

                    // State 1 has a filterFragment; state 2 has none and uses pager page 0; any
                    // other state has neither, so the filter is dropped.
                    if (filterFragment != null) {
                        fragment = filterFragment;
                    } else if (pagerAdapter != null && viewPager != null) {
                        fragment = (PromotionsListFragment) pagerAdapter.instantiateItem(viewPager,
                                0);
                    }
                    else
                    {
                        return;
                    }

                    fragment.applyFilter(
                            list);
                }
            });
        } catch (Exception e) {
            SdkLog.error("Failed to create filter view" + e.getMessage());
        }
    }

    /**
     * Does nothing until setupToolbar has created the toolbar.
     */
    public void setToolbarTitle(String title) {
        try {
            if (toolbar != null) {
                toolbar.setTitle(title);
            }
        } catch (Error e) {
            SdkLog.error(e.getMessage());
        }
    }

    /**
     * Calls finish first, but the Bundle is still built and posted, because finish only schedules
     * the close. Unlike element and screen choices, the event is posted at once with no delay; the
     * receiver gets the keys "promotions", "state" and "goals".
     */
    public void sendSimulationResult(String[] selectedPromotionsKeys, long[] selectedPromotionsGoals) {
        try {
            finish();
            Bundle data = new Bundle();
            data.putStringArray("promotions", selectedPromotionsKeys);
            data.putInt("state", activityState);
            data.putLongArray("goals", selectedPromotionsGoals);

            SdkEventBus.getInstance().post("walkme.sdk.BUS_KEY_PROMOTION_CHOSEN", data);
        } catch (Exception e) {
            SdkLog.error("Problem selecting promotions: " + e.getLocalizedMessage());
        }
    }

    /**
     * In state 5, page 0 holds captured elements and every other page holds captured screens, and
     * the search view is pointed at whichever page is selected. The adapter gets allowToEdit from
     * the intent, which defaults to true.
     */
    public final void setupSearchPager() {
        final CapturedItemsPagerAdapter adapter = new CapturedItemsPagerAdapter(getSupportFragmentManager(), allowToEdit);
        if (viewPager != null) viewPager.setAdapter(adapter);
        // Called even when viewPager is null, in which case the adapter is not attached to
        // anything.
        adapter.notifyDataSetChanged();

        final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (searchView != null) {
                    // The cast assumes the adapter's page 0 is an elements fragment and later
                    // pages are screens fragments; both act as query listeners.
                    searchView.setOnQueryTextListener((position == 0) ? (CapturedElementsFragment) adapter.instantiateItem(viewPager, position) : (CapturedScreensFragment) adapter.instantiateItem(viewPager, position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };

        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageListener);

            // Adding the listener does not fire it for the page already showing, so it is called
            // once by hand; posting it defers the call until after the current UI work, when the
            // pager has its adapter set.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    if (viewPager != null) {
                        pageListener.onPageSelected(viewPager.getCurrentItem());
                    }
                }
            });
        }
    }

    /**
     * In state 2, page 0 is the promotions list, with the Filter item shown; other pages show
     * goals, with Filter hidden because filtering applies only to promotions. The initial call is
     * posted for the same reason as in setupSearchPager.
     */
    public final void setupTabPager() {
        pagerAdapter = new SimulatePagerAdapter(getSupportFragmentManager());

        if (viewPager != null) viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();

        final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    if (searchView != null && pagerAdapter != null) {
                        searchView.setOnQueryTextListener((PromotionsListFragment) pagerAdapter.instantiateItem(viewPager, position));
                    }
                    // The early return only skips the visibility change; the search listener has
                    // already been moved by this point.
                    if (filterMenuItem == null) return;
                    filterMenuItem.setVisible(true);
                } else {
                    if (searchView != null && pagerAdapter != null) {
                        searchView.setOnQueryTextListener((SimulationGoalsFragment) pagerAdapter.instantiateItem(viewPager, position));
                    }
                    if (filterMenuItem == null) return;
                    filterMenuItem.setVisible(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };

        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageListener);

            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    if (viewPager != null) {
                        pageListener.onPageSelected(viewPager.getCurrentItem());
                    }
                }
            });
        }
    }

    /**
     * The CONTENT id is what makes fragments added to ViewIds.CONTENT land in this layout. States
     * 1 and 2 put it inside the filter drawer, so rootParams is only used for the other states.
     */
    public final void buildContentLayout() {
        rootLayout = new LinearLayout(this);

        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.WHITE);
        rootLayout.setId(ViewIds.CONTENT);

        if (activityState == 2 ||
                activityState == 1) {
            setupFilterDrawer(rootLayout);
        } else {
            rootLayout.setLayoutParams(rootParams);
            this.setContentView(rootLayout);
        }
    }

    /**
     * On expand, the toolbar turns white and the simulate item shows the dark icon; on collapse,
     * the blue colour and the normal simulate icon return. Both paths set the inactive filter
     * icon. If the matching icon holder is null, the listener changes nothing.
     */
    public final void setupSearchListeners() {
        if (searchView != null) {
            searchView.setOnSearchViewCollapsedEventListener(new PromotionsSearchView.OnSearchViewCollapsedEventListener() {
                @Override
                public void onSearchViewCollapsed() {
                    if (simulateIcon != null) {
                        // The colour string is ARGB, so FF is fully opaque.
                        applyToolbarStyle(Color.parseColor("#FF0084FF"), new BitmapDrawable(getResources(), simulateIcon.getBitmap()));
                        if (filterIcon != null) {
                            applyFilterIcon(new BitmapDrawable(getResources(),
                                    filterIcon.getBitmap()));
                        }
                    }
                }
            });
            searchView.setOnSearchViewExpandedEventListener(new PromotionsSearchView.OnSearchViewExpandedEventListener() {
                @Override
                public void onSearchViewExpanded() {
                    if (expandedSearchIcon != null) {
                        applyToolbarStyle(Color.WHITE, new BitmapDrawable(getResources(), expandedSearchIcon.getBitmap()));

                        if (filterIcon != null) {
                            Drawable d = createFilterDrawable(false);
                            if (d != null)
                            {
                                applyFilterIcon(d);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Only runs on API 21 and later, where setStatusBarColor exists. Translucency must be cleared
     * and system bar drawing enabled, or the colour does not show.
     */
    public final void applyStatusBarColor() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(Color.parseColor(ThemeColors.STATUS_BAR_COLOR));
        }
    }

    /**
     * The toolbar becomes the support action bar and the first child of rootLayout. Icons load
     * before initViews, so the back bitmap may arrive while toolbar is still null, when
     * navigationIcon.setBitmap cannot apply it; the 10 ms delayed run sets it afterwards.
     */
    public final void setupToolbar() {
        RelativeLayout.LayoutParams toolbarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        toolbarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        toolbar = new Toolbar(this);
        toolbar.setId(ViewIds.TOOLBAR);
        toolbar.setBackgroundColor(Color.parseColor(ThemeColors.PRIMARY_COLOR));
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setLayoutParams(toolbarParams);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (toolbar != null && navigationIcon != null) {
                    toolbar.
                            setNavigationIcon(new BitmapDrawable(getResources(),
                                    navigationIcon.getBitmap()));
                }
            }
        }, 10);

        // States other than 1, 2, 3 and 5 get no title.
        switch (activityState) {
            case 5:
                toolbar.setTitle("Captured Items");
                break;
            case 2:
                toolbar.setTitle("Simulate");
                break;
            case 1:
                toolbar.setTitle("Preview");
                break;
            case 3:
                toolbar.setTitle("App Info");
                break;
        }

        ViewCompat.setElevation(toolbar, 1.0F);
        // Making the toolbar the support action bar is what makes onCreateOptionsMenu fill this
        // toolbar with the Search, Filter and Simulate items.
        this.setSupportActionBar(toolbar);

        // Routing the arrow through onBackPressed means it also closes an open drawer first and
        // posts the ACTIVITY_GONE event.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // rootLayout is vertical and the toolbar is added before the content, so the toolbar sits
        // on top and the tab pager or fragment goes below it.
        if (rootLayout != null) {
            rootLayout.addView(toolbar);
        }
    }

    /**
     * Builds a new viewPager on each call, with a TabLayout placed inside it at the top as a pager
     * child. Because the pager is the TabLayout's parent, the tabs follow the pager's pages
     * without an explicit link.
     */
    public final void setupTabLayout() {
        LinearLayout layout = new LinearLayout(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(layoutParams);

        viewPager = new ViewPager(this);
        LinearLayout.LayoutParams vpParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(vpParams);
        // A fragment pager adapter needs its container to have an id, and ViewIds.VIEW_PAGER
        // supplies it.
        viewPager.setId(ViewIds.VIEW_PAGER);

        try {
            TabLayout tabLayout = new TabLayout(this);
            LinearLayout.LayoutParams tabLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tabLayout.setBackgroundColor(Color.parseColor(ThemeColors.PRIMARY_COLOR));
            tabLayout.setLayoutParams(tabLayoutParams);

            // The inner try means a failure here loses only the tab text colours; the indicator
            // colour and the tab layout itself are still set up.
            try {
                tabLayout.setTabTextColors(Color.parseColor(ThemeColors.TAB_TEXT_COLOR), Color.parseColor(ThemeColors.TAB_TEXT_COLOR));
            } catch (Throwable th) {
                SdkLog.error(th.getMessage());
            }

            tabLayout.setSelectedTabIndicatorColor(Color.parseColor(ThemeColors.TAB_INDICATOR_COLOR));
            ViewPager.LayoutParams tabParams = new ViewPager.LayoutParams();

            tabParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            tabParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            tabParams.gravity = Gravity.TOP;

            viewPager.addView(tabLayout, tabParams);
        } catch (Throwable th) {
            SdkLog.error(th.getMessage());
        }

        layout.addView(viewPager);

        if (rootLayout != null) {
            rootLayout.addView(layout);
        }
    }

    /**
     * buildContentLayout must come first, because setupToolbar adds the toolbar to the rootLayout
     * it creates.
     */
    public final void initViews() {
        buildContentLayout();
        setupToolbar();
        applyStatusBarColor();
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null &&
                drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            Bundle data = new Bundle();
            data.putInt("state", activityState);

            SdkEventBus.getInstance().post("walkme.sdk.BUS_KEY_PROMOTION_ACTIVITY_GONE", data);

            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        activityState = intent.getIntExtra("activity_state", 0);
        allowToEdit = intent.getBooleanExtra("is_allow_to_edit", true);

        createSearchView();
        initPromotionIcons();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (activityState != 3) {
            searchMenuItem = menu.add(0, 123, 0, "Search");
            if (searchMenuItem != null) {
                if (searchIcon != null && searchIcon.getBitmap() != null) {
                    searchMenuItem.setIcon(new BitmapDrawable(getResources(),
                            searchIcon.getBitmap()));
                }
                // Collapse-action-view lets the search view expand into the toolbar in place of
                // the item and collapse back.
                searchMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_ALWAYS);
                searchMenuItem.setActionView(searchView);
            }
            // Registered here, because the collapse listener touches the menu items created just
            // around it.
            setupSearchListeners();

            if (activityState == 2 ||
                    activityState == 1) {
                filterMenuItem =
                        menu.add(0, ViewIds.FILTER, 0,
                                "Filter");
                if (filterMenuItem != null) {
                    if (filterIcon != null && filterIcon.getBitmap() != null) {
                        filterMenuItem.setIcon(new BitmapDrawable(getResources(),
                                filterIcon.getBitmap()));
                    }
                    filterMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }
            }

            if (activityState == 2) {
                simulateMenuItem = menu.add(0, ViewIds.SIMULATE, 0, "Simulate");

                if (simulateMenuItem != null) {
                    if (simulateIcon != null && simulateIcon.getBitmap() != null) {
                        simulateMenuItem.setIcon(new BitmapDrawable(getResources(), simulateIcon.getBitmap()));
                    }
                    simulateMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }
            }
        }
        // setupContentFragment handles only these four states; any other state shows just the
        // toolbar.
        if (activityState == 1
                || activityState == 2
                || activityState == 3
                || activityState == 5) {
            setupContentFragment(activityState);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == ViewIds.SIMULATE) {
            submitSimulation();
        } else if (id == ViewIds.FILTER) {
            if (drawerLayout != null) {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onElementChosen(CapturedElement element) {
        try {
            finish();
            Bundle data = new Bundle();
            data.putString("element", element.getKey());
            data.putInt("state", activityState);

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    SdkEventBus.getInstance().post("walkme.sdk.BUS_KEY_SHOW_ELEMENT_CHOSEN", data);
                }
            }, 200);

            SdkLog.info("Start Find Element for: " + element);
        } catch (Exception e) {
            SdkLog.error("Problem selecting promotions: " + e.getLocalizedMessage());
        }
    }

    /**
     * With no submit button, search works only through text changes sent to whichever fragment is
     * currently the query listener.
     */
    public final void createSearchView() {
        searchView = new PromotionsSearchView(this);

        searchView.setQueryHint("Search Campaigns");
        searchView.setSubmitButtonEnabled(false);
    }

    /* ****
        START Search interface listeners
    * ***/
    @Override
    public void onScreenChosen(CapturedScreen screen) {
        try {
            finish();
            Bundle data = new Bundle();
            data.putString("screen", screen.getKey());
            data.putInt("state", activityState);

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    SdkEventBus.getInstance().post("walkme.sdk.BUS_KEY_RECAPTURE_SCREEN_CHOSEN", data);
                }
            }, 200);
        } catch (Exception e) {
            SdkLog.error("Problem selecting promotions: " + e.getLocalizedMessage());
        }
    }

    @Override
    public void onPromotionsChosen(String[] selectedPromotionsKeys) {
        try {
            finish();
            Bundle data = new Bundle();
            data.putStringArray("promotions", selectedPromotionsKeys);
            data.putInt("state", activityState);

            SdkEventBus.getInstance().post("walkme.sdk.BUS_KEY_PROMOTION_CHOSEN", data);
        } catch (Exception e) {
            SdkLog.error("Problem selecting promotions: " + e.getLocalizedMessage());
        }
    }
    /* ****  END Search Interface Listeners ***/

    public final void initPromotionIcons() {
        // Each holder subclass also pushes its bitmap into its menu item or toolbar when the
        // bitmap arrives after that item exists; onCreateOptionsMenu covers bitmaps that arrive
        // before. An exception anywhere in this block skips initViews, since the catch is empty.
        try {
            expandedSearchIcon = new IconHolder();
            simulateIcon = new IconHolder() {
                @Override
                public void setBitmap(Bitmap bitmap) {
                    super.setBitmap(bitmap);
                    if (simulateMenuItem != null) {
                        simulateMenuItem.setIcon(new BitmapDrawable(getResources(), bitmap));
                    }
                }
            };
            searchIcon = new IconHolder() {
                @Override
                public void setBitmap(Bitmap bitmap) {
                    super.setBitmap(bitmap);
                    if (searchMenuItem != null) {
                        searchMenuItem.setIcon(new BitmapDrawable(getResources(), bitmap));
                    }
                }
            };
            navigationIcon = new IconHolder() {
                @Override
                public void setBitmap(Bitmap bitmap) {
                    super.setBitmap(bitmap);
                    if (toolbar != null) {
                        toolbar.setNavigationIcon(new BitmapDrawable(getResources(), bitmap));
                    }
                }
            };
            filterIcon = new IconHolder() {
                @Override
                public void setBitmap(Bitmap bitmap) {
                    super.setBitmap(bitmap);
                    if (filterMenuItem != null) {
                        filterMenuItem.setIcon(new BitmapDrawable(getResources(), bitmap));
                    }
                }
            };
            // A plain holder with no push, because the active filter bitmap is only read on demand
            // through createFilterDrawable.
            filterActiveIcon = new IconHolder();

            // Each target stores its bitmap in its holder when the loader delivers it, and skips
            // the store if getTarget returns null.
            IconTarget plReadExpandedSearchItemIcon = new IconTarget<IconHolder>(expandedSearchIcon) {
                @Override
                public void onIconLoaded(Bitmap svgBubbleIcon) {
                    IconHolder icon = getTarget();
                    if (icon != null) {
                        icon.setBitmap(svgBubbleIcon);
                    }
                }
            };

            // The dark simulate icon goes into the expanded-search holder, because it is shown on
            // the white toolbar while search is expanded.
            IconLoader.getInstance().loadIcon(IconType.SIMULATE_DARK, plReadExpandedSearchItemIcon);

            IconTarget plSimulateItemIcon = new IconTarget<IconHolder>(simulateIcon) {
                @Override
                public void onIconLoaded(Bitmap svgBubbleIcon) {
                    IconHolder icon = getTarget();
                    if (icon != null) {
                        icon.setBitmap(svgBubbleIcon);
                    }
                }
            };

            IconLoader.getInstance().loadIcon(IconType.SIMULATE, plSimulateItemIcon);

            IconTarget searchItemIcon = new IconTarget<IconHolder>(searchIcon) {
                @Override
                public void onIconLoaded(Bitmap res) {
                    IconHolder icon = getTarget();
                    if (icon != null) {
                        icon.setBitmap(res);
                    }
                }
            };

            IconLoader.getInstance().loadIcon(IconType.SEARCH, searchItemIcon);

            IconTarget navigationItemIcon = new IconTarget<IconHolder>(navigationIcon) {
                @Override
                public void onIconLoaded(Bitmap res) {
                    IconHolder icon = getTarget();
                    if (icon != null) {
                        icon.setBitmap(res);
                    }
                }
            };

            IconLoader.getInstance().loadIcon(IconType.BACK, navigationItemIcon);

            IconTarget filterIEvt = new IconTarget<IconHolder>(filterIcon) {
                @Override
                public void onIconLoaded(Bitmap res) {
                    IconHolder icon = getTarget();
                    if (icon != null) {
                        icon.setBitmap(res);
                    }
                }
            };

            IconLoader.getInstance().loadIcon(IconType.FILTER, filterIEvt);

            IconTarget activeFilterIEvt = new IconTarget<IconHolder>(filterActiveIcon) {
                @Override
                public void onIconLoaded(Bitmap res) {
                    IconHolder icon = getTarget();
                    if (icon != null) {
                        icon.setBitmap(res);
                    }
                }
            };

            IconLoader.getInstance().loadIcon(IconType.FILTER_ACTIVE, activeFilterIEvt);

            // The views are built only after every icon load has been requested, so a load that
            // completes right away finds the toolbar and menu still null and is applied later.
            initViews();
        } catch (Exception e) {
        }
    }
}
