/*
 * Shows suggested corrective action items, together with summary and prompt text, all passed in
 * through fragment arguments. onCreateView reads the arguments, fills the text views with
 * localized labels and gives a SuggestionAdapter list to a RecyclerView. It also inflates one row
 * per item into a LinearLayout container. A local broadcast receiver is registered in onResume and
 * unregistered in onPause. When it fires, it fills calendarItem from the intent extras and opens
 * that form, using a tablet or phone transition.
 */
package app.audit.ui;

import app.calendar.actionitem.ActionItemForm;
import app.core.AppContextHolder;
import app.core.LabelManager;
import app.res2.LayoutIds;
import app.res2.MenuIds;
import app.res2.ResourceIds;
import app.suggestions.SuggestionAdapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarivo.mobilepro.data.calendar.Recommendations;
import com.quarivo.mobilepro.ui.main.BaseFragment;

import java.util.ArrayList;
import java.util.Iterator;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

public final class RecommendationsFragment extends BaseFragment {
  private View rootView;
  private String summary;
  private String prompt;
  private TextView summaryView;
  private TextView promptView;
  /**
   * Stays null until onCreateView reads the "Corrective" argument, and both buildRecommendations
   * and the row loop read it after that.
   */
  private ArrayList<String> correctiveItems;
  private LinearLayout container;
  /**
   * Public and assigned from outside, and it must be set before the receiver fires, because the
   * receiver reads it through getCalendarItem.
   */
  public ActionItemForm calendarItem;
  private TextView recommendedHeading;
  private TextView summaryHeading;
  private TextView actionPlanHeading;
  private String suggestedPlan;
  private TextView titleView;

  /**
   * Active only between onResume and onPause, so broadcasts sent while the fragment is paused are
   * not seen.
   */
  private final BroadcastReceiver actionItemReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(intent, "intent");
      // A missing string extra turns into the four-character text "null" rather than null, and a
      // missing type extra gives 0.
      String description = String.valueOf(intent.getStringExtra("AI_Description"));
      String title = String.valueOf(intent.getStringExtra("title"));
      long type = intent.getLongExtra("AI_ActionItem_Type", 0L);

      // The shared form is changed in place, so the fragment shown next is the same instance and
      // carries these values.
      ActionItemForm form = RecommendationsFragment.this.getCalendarItem();
      form.defaultActionItemTitle = description;
      form.selectedKey = title;
      form.actionTypeOverride = type;
      form.autoRefresh = true;

      // Both branches pass the same tag, "capa.item.fragment", and the same true flag, and differ
      // only in the replace method they call.
      if (RecommendationsFragment.this.checkifDeviceIsTablet()) {
        RecommendationsFragment fragment = RecommendationsFragment.this;
        fragment.replaceFragmentWithToolbar(fragment.getCalendarItem(), "capa.item.fragment", true);
      } else {
        RecommendationsFragment fragment = RecommendationsFragment.this;
        fragment.replaceFragment(fragment.getCalendarItem(), "capa.item.fragment", true);
      }
    }
  };

  /**
   * calendarItem must be assigned before first use. Otherwise Intrinsics.throwUninitializedPropertyAccessException("calendarItem") is reached and
   * null is returned.
   */
  public final ActionItemForm getCalendarItem() {
    ActionItemForm form = this.calendarItem;
    if (form != null) return form;
    Intrinsics.throwUninitializedPropertyAccessException("calendarItem");
    return null;
  }

  /**
   * Sends a local broadcast with the title "Suggestion" and bottom_bar set to true. checkNotNull
   * throws if AppContextHolder has no context yet.
   */
  private final void updateTitleBar() {
    Intent intent = new Intent("com.quarivo.mainactivity.updatetoolbar");
    intent.putExtra("key_title", "Suggestion");
    intent.putExtra("bottom_bar", true);
    AppContextHolder holder = AppContextHolder.getInstance();
    Context context = holder.getContext();
    Intrinsics.checkNotNull(context);
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  /**
   * correctiveItems must be set first; onCreateView sets it from the arguments. Makes one entry
   * per string from CollectionsKt.filterNotNull(items), and every entry gets id 1000. Zero items gives an empty list.
   */
  public final ArrayList buildRecommendations() {
    ArrayList recommendations = new ArrayList();
    ArrayList list = this.correctiveItems;
    // If correctiveItems is null, size is null, checkNotNull throws, and no empty list is
    // returned. The size check counts nulls, but filterNotNull drops them, so ["a", null, "b"]
    // gives two entries.
    Integer size = list != null ? Integer.valueOf(list.size()) : null;
    Intrinsics.checkNotNull(size);
    if (size > 0) {
      ArrayList items = this.correctiveItems;
      Intrinsics.checkNotNull(items);
      Iterator iterator = CollectionsKt.filterNotNull(items).iterator();
      while (iterator.hasNext()) {
        String suggestion = (String) iterator.next();
        Recommendations item = new Recommendations();
        item.setId(1000L);
        item.setSuggestion(suggestion);
        recommendations.add(item);
      }
    }
    return recommendations;
  }

  public final void setSuggestedPlan(String plan) {
    this.suggestedPlan = plan;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    Intrinsics.checkNotNullParameter(menu, "menu");
    Intrinsics.checkNotNullParameter(inflater, "inflater");
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(MenuIds.recommendationsMenu, menu);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Intrinsics.checkNotNullParameter(inflater, "inflater");
    // The layout is inflated without attaching it to container, because the fragment returns
    // rootView itself.
    this.rootView = inflater.inflate(LayoutIds.recommendationsLayout, container, false);
    View root = this.rootView;
    this.container = root != null ? (LinearLayout) root.findViewById(ResourceIds.recommendationsContainer) : null;
    restrictNavigationOfAIScreen = false;

    View root2 = this.rootView;
    this.summaryView = root2 != null ? (TextView) root2.findViewById(ResourceIds.summaryText) : null;
    this.promptView = root2 != null ? (TextView) root2.findViewById(ResourceIds.promptText) : null;

    View root3 = this.rootView;
    this.titleView = root3 != null ? (TextView) root3.findViewById(ResourceIds.titleText) : null;

    // A missing label comes back as its key with the suffix, so use the default text then
    String lblRecommended = LabelManager.getInstance().getLabel("lblTheRecommendActionItems", 6);
    if (StringsKt.contains(lblRecommended, "lblTheRecommendActionItems6", false)) {
      lblRecommended = "The Recommended Action Items";
    }

    String lblSummary = LabelManager.getInstance().getLabel("lblSummary", 6);
    if (StringsKt.contains(lblSummary, "lblSummary6", false)) {
      lblSummary = "Summary";
    }

    String lblActionPlan = LabelManager.getInstance().getLabel("lblSuggestedActionPlan", 6);
    if (StringsKt.contains(lblActionPlan, "lblSuggestedActionPlan6", false)) {
      lblActionPlan = "Suggested Action Plan";
    }

    TextView title = this.titleView;
    if (title != null) {
      title.setText(lblRecommended);
    }

    // The arguments have to be read here, before buildRecommendations runs below, since that
    // method needs correctiveItems to be set.
    Bundle args = getArguments();
    this.correctiveItems = args != null ? args.getStringArrayList("Corrective") : null;

    Bundle argsSummary = getArguments();
    this.summary = argsSummary != null ? argsSummary.getString("summary") : null;

    Bundle argsPrompt = getArguments();
    // The argument key is "promt" as written, so a caller must use that exact key.
    this.prompt = argsPrompt != null ? argsPrompt.getString("promt") : null;

    TextView summaryView = this.summaryView;
    if (summaryView != null) {
      summaryView.setText(this.summary);
    }
    TextView promptView = this.promptView;
    if (promptView != null) {
      promptView.setText(this.prompt);
    }

    TextView prompt = this.promptView;
    if (prompt != null) {
      prompt.setTypeface(regularType);
    }

    TextView summaryViewRef = this.summaryView;
    if (summaryViewRef != null) {
      summaryViewRef.setTypeface(regularType);
    }

    TextView recommended = this.recommendedHeading;
    if (recommended != null) {
      recommended.setTypeface(boldType);
    }

    TextView plan = this.actionPlanHeading;
    if (plan != null) {
      plan.setTypeface(boldType);
    }

    TextView summaryLabel = this.summaryHeading;
    if (summaryLabel != null) {
      summaryLabel.setTypeface(boldType);
    }

    View view = this.rootView;
    // checkNotNull throws if inflation gave no root view. The list id must exist in the layout, or
    // checkNotNullExpressionValue throws.
    Intrinsics.checkNotNull(view);
    View rv = view.findViewById(ResourceIds.recommendationsList);
    Intrinsics.checkNotNullExpressionValue(rv, "findViewById(...)");
    RecyclerView recyclerView = (RecyclerView) rv;

    // The adapter gets Recommendation objects, each with id 1000, built from the non-null
    // corrective strings.
    ArrayList recommendations = buildRecommendations();
    SuggestionAdapter adapter = null;
    if (recommendations != null) {
      Context context = requireContext();
      Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");
      adapter = new SuggestionAdapter(context, recommendations);
    }

    Context context2 = getContext();
    // Items are laid out vertically and not reversed, so they follow list order.
    recyclerView.setLayoutManager(new LinearLayoutManager(context2, LinearLayoutManager.VERTICAL, false));
    recyclerView.setAdapter(adapter);

    updateTitleBar();
    setTitle2(lblActionPlan);

    // The list is built again here only to count rows. The count equals the number of non-null
    // items, so ["a", null, "b"] gives recSize 2.
    ArrayList recs2 = buildRecommendations();
    Integer recSize = recs2 != null ? Integer.valueOf(recs2.size()) : null;

    // With no items, the view is returned without adding any rows to container.
    if (recSize == null) {
      return this.rootView;
    }
    if (recSize.intValue() <= 0) {
      return this.rootView;
    }

    int i = 0;
    int max = recSize.intValue();
    while (i < max) {
      // container is passed only as the parent for layout parameters; the row is attached by
      // addView below, and only if container exists.
      View row = getLayoutInflater().inflate(LayoutIds.recommendationItemLayout, this.container, false);
      row.findViewById(ResourceIds.addButton);
      TextView rowContent = row.findViewById(ResourceIds.rowContent);
      // filterNotNull gives a list whose length is recSize, so i from 0 to recSize - 1 stays in
      // range. For ["a", null, "b"], the rows show "a" and then "b".
      rowContent.setText(CollectionsKt.filterNotNull(this.correctiveItems).get(i));

      LinearLayout c = this.container;
      if (c != null) c.addView(row);
      LinearLayout c2 = this.container;
      if (c2 != null) c2.indexOfChild(row);

      ImageView addButton = row.findViewById(ResourceIds.addButton);
      // Each row's add button calls onAddClicked with this fragment, and the clicked view is not
      // used to pick a row.
      addButton.setOnClickListener(v -> onAddClicked(this, v));
      i++;
    }

    return this.rootView;
  }

  private static final void onAddClicked(RecommendationsFragment fragment, View v) {
    fragment.setTitle2("Click event done for add");
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Intrinsics.checkNotNullParameter(item, "item");
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    // Unregistering before super.onPause matches the registration in onResume, so the receiver is
    // never registered twice.
    LocalBroadcastManager manager = LocalBroadcastManager.getInstance(requireActivity());
    Intrinsics.checkNotNullExpressionValue(manager, "getInstance(...)");
    manager.unregisterReceiver(this.actionItemReceiver);
    super.onPause();
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    Intrinsics.checkNotNullParameter(menu, "menu");
    // findItem results are used without a null check, so the inflated menu must contain all three
    // ids, or setVisible throws.
    MenuItem refreshString = menu.findItem(ResourceIds.refreshString);
    refreshString.setVisible(false);

    MenuItem collaboration = menu.findItem(ResourceIds.collaboration);
    collaboration.setVisible(false);

    MenuItem privacy = menu.findItem(ResourceIds.privacy);
    privacy.setVisible(false);

    super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onResume() {
    LocalBroadcastManager manager = LocalBroadcastManager.getInstance(requireActivity());
    Intrinsics.checkNotNullExpressionValue(manager, "getInstance(...)");
    // The receiver listens only for the action "com.quarivo.auditprogram.ai.add" and is registered
    // again on each resume.
    manager.registerReceiver(this.actionItemReceiver, new IntentFilter("com.quarivo.auditprogram.ai.add"));
    super.onResume();
  }
}
