/*
 * A checkable list: a FrameLayout that, once inflated, hosts a RecyclerView of Option rows. Each
 * row shows a title, plus a tinted check icon when its id is in the selection list. Tapping a row
 * toggles it, updates selectedIds, notifies the SelectionListener and recolours the view
 * background. While attached, the view also reacts to two in-process broadcasts: one filters the
 * visible rows by title, the other selects every visible row or clears the selection. setOptions
 * and setItems feed data in, and rows can only be shown after onFinishInflate has created the
 * adapter.
 */
package com.quarivo.mobilepro.ui.components.wellness;

import app.res.AttrIds;
import app.res2.ColorIds;
import app.res2.DrawableRes;
import app.res2.ResourceIds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarivo.mobilepro.model.Option;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

public class MultiSelectList extends FrameLayout {
  /**
   * Merged into the drawable state in onCreateDrawableState, so state-list drawables on this view
   * always see the checked state.
   */
  private static final int[] selectedStateArray = { AttrIds.state_checked };

  private static final int checkIconResId = DrawableRes.checkIcon;

  /**
   * Read as a boxed Boolean each time a row view is created, so it needs a value by then; only
   * rows created while it is true respond to taps.
   */
  public Boolean clickable;
  private Context hostContext;
  private Drawable checkDrawable;

  public String label;

  /**
   * Created in onFinishInflate; it reads visibleOptions and selectedIds straight from this view
   * rather than holding its own copies.
   */
  private OptionAdapter optionAdapter;
  /**
   * Ids of the selected options; null and empty both mean nothing is selected. The list is kept by
   * reference, so taps edit whatever list setItems supplied until a select-all broadcast replaces
   * it.
   */
  private ArrayList<String> selectedIds;
  /**
   * Rows the adapter shows; after a filter it holds only the matching options.
   */
  private ArrayList visibleOptions;
  /**
   * Full unfiltered list, captured from visibleOptions the first time a filter runs and reset to
   * null by setOptions.
   */
  private ArrayList allOptions;

  /**
   * Background tint used when nothing is selected, read in onFinishInflate.
   */
  private int unselectedColor;
  private SelectionListener selectionListener;

  public MultiSelectList(Context context, AttributeSet attributeSet) {
    // Delegates with a default style of 0.
    this(context, attributeSet, 0);
  }

  /**
   * Filters rows by a case-insensitive substring match on option titles; the search text comes
   * from an extra keyed by the action name.
   */
  private BroadcastReceiver filterReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context ctx, Intent intent) {
      if (intent.getAction().equalsIgnoreCase("multi.select.list.filter.by")) {
        // No options yet, so there is nothing to filter.
        if (visibleOptions == null) {
          return;
        }

        String filterBy = intent.getStringExtra("multi.select.list.filter.by");
        // Lower-cased so matching ignores case; a missing extra becomes empty, which every title
        // contains, so the full list comes back.
        filterBy = filterBy == null ? "" : filterBy.toLowerCase();

        if ((filterBy == null || filterBy.isEmpty()) && allOptions != null) {
          visibleOptions = new ArrayList(allOptions);
        }

        // First filter: the full list is saved before visibleOptions is cleared below, otherwise
        // the unfiltered options would be lost. Example: options A, B and C with filter "b" leave
        // visibleOptions holding only B while allOptions keeps all three.
        if (allOptions == null) {
          allOptions = new ArrayList(visibleOptions);
        }

        visibleOptions.clear();

        // Always rebuilds from allOptions, so both narrowing and widening the search start from
        // the full list.
        for (Option option : (ArrayList<Option>)allOptions) {
          if (option.title.toLowerCase().contains(filterBy)) {
            visibleOptions.add(option);
          }
        }

        optionAdapter.notifyDataSetChanged();
      }
    }
  };

  /**
   * Selects every row or clears the selection based on a boolean extra keyed by the action name;
   * the listener is told in both cases.
   */
  private BroadcastReceiver allChangedReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context ctx, Intent intent) {
      if (intent.getAction().equalsIgnoreCase("multi.select.list.all.changed")) {
        if (visibleOptions == null) {
          return;
        }

        if (intent.getBooleanExtra("multi.select.list.all.changed", false)) {
          // Builds a new list from the currently visible rows only, so with a filter active only
          // the matching options become selected; the previous list object is dropped, not edited.
          selectedIds = new ArrayList<>(visibleOptions.size());

          for (Option option : (ArrayList<Option>)visibleOptions) {
            selectedIds.add(option.id);
          }
        } else {
          // Null stands for an empty selection throughout this class.
          selectedIds = null;
        }

        optionAdapter.notifyDataSetChanged();

        if (selectionListener != null) {
          selectionListener.onSelectionChanged(MultiSelectList.this);
        }
      }
    }
  };

  public MultiSelectList(Context context, AttributeSet attributeSet, int defStyle) {
    super(context, attributeSet, defStyle);
    this.hostContext = context;
    initCheckDrawable(context);
  }

  private void initCheckDrawable(Context context) {
    // This single drawable instance is shared by every selected row.
    checkDrawable = context.getResources().getDrawable(checkIconResId);

    if (checkDrawable == null) {
      Log.v("MultiSelectListd", "Adapter can't find drawable");
    } else {
      int color = context.getResources().getColor(ColorIds.checkTint);
      // SRC_IN replaces the icon's colour with the tint while keeping its shape.
      checkDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
  }

  public SelectionListener getMultiSelectListListener() {
    return selectionListener;
  }

  public ArrayList<Option> getOptions() {
    return visibleOptions;
  }

  public ArrayList<String> getSelectedID() {
      return selectedIds;
  }

  /**
   * Tints the view background: the selection colour when at least one id is selected, otherwise
   * unselectedColor. It is called after each tap.
   */
  void refreshBackgroundColor() {
    Drawable background = getBackground();
    // mutate gives this view its own drawable state, so the colour filter does not spread to other
    // views that share the same background resource.
    background = background.mutate();
    background.setColorFilter(
      (selectedIds != null && !selectedIds.isEmpty())
        ? getResources().getColor(ColorIds.selectionBackground)
        : unselectedColor,
      PorterDuff.Mode.SRC_IN
    );
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Receivers are registered only while attached, matching the unregister calls in
    // onDetachedFromWindow; every attached instance reacts to the same broadcasts.
    LocalBroadcastManager manager = LocalBroadcastManager.getInstance(hostContext);
    manager.registerReceiver(allChangedReceiver, new IntentFilter("multi.select.list.all.changed"));
    manager.registerReceiver(filterReceiver, new IntentFilter("multi.select.list.filter.by"));
  }

  @Override
  protected int[] onCreateDrawableState(int extraSpace) {
    // One extra slot is reserved for the state merged on the next line.
    int[] paramArray = super.onCreateDrawableState(extraSpace + 1);
    mergeDrawableStates(paramArray, selectedStateArray);
    return paramArray;
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    LocalBroadcastManager manager = LocalBroadcastManager.getInstance(hostContext);
    manager.unregisterReceiver(allChangedReceiver);
    manager.unregisterReceiver(filterReceiver);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    RecyclerView recyclerView = (RecyclerView)findViewById(ResourceIds.multiSelectRecycler);
    recyclerView.setLayoutManager(new LinearLayoutManager(hostContext));
    recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
    optionAdapter = new OptionAdapter();
    recyclerView.setAdapter(optionAdapter);
    // Read here, after inflation, and used later by refreshBackgroundColor.
    unselectedColor = getResources().getColor(ColorIds.white);
  }

  /**
   * Sets the selection without notifying the adapter, so it takes effect when rows are next bound.
   */
  public void setItems(ArrayList<String> selectedIds) {
    this.selectedIds = selectedIds;
  }

  public void setMultiSelectListListener(SelectionListener selectionListener) {
    this.selectionListener = selectionListener;
  }

  public void setOptions(ArrayList<Option> options) {
    // Clearing allOptions makes the next filter broadcast snapshot this new list.
    allOptions = null;
    visibleOptions = options;

    // Before onFinishInflate there is no adapter yet; the rows appear once it is created.
    if (optionAdapter != null) {
      optionAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Binds visibleOptions to simple text rows and handles taps. Row state travels on two view tags,
   * so onClick can toggle a row without looking up its position.
   */
  private class OptionAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private final int alternateRowColor = getResources().getColor(ColorIds.alternateRow);
    private final LayoutInflater inflater =
      (LayoutInflater)hostContext.getSystemService("layout_inflater");

    public void bindItemView(ItemViewHolder viewHolder, int position) {
      boolean rowBackground = true;
      boolean selected;
      Option option = (Option)visibleOptions.get(position);

      viewHolder.textView.setText(option.title);
      Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),"fonts/gilroy-regular.otf");
      viewHolder.textView.setTypeface(typeface);

      // The id and selected flag stored as tags are what onClick reads back.
      viewHolder.textView.setTag(ResourceIds.optionIdTag, option.id);

      // A row is selected when its id appears in selectedIds; a null list means unselected.
      if (selectedIds != null && selectedIds.contains(option.id)) {
          selected = true;
      } else {
        selected = false;
      }

      viewHolder.textView.setTag(ResourceIds.optionSelectedTag, selected);

      viewHolder.textView.setCompoundDrawablesWithIntrinsicBounds(
        null,
        null,
        (selected ? checkDrawable : null),
        null
      );

      // Odd rows get the alternate background colour.
      if (position % 2 == 0) {
        // Example: position 0 gets background 0 (transparent), position 1 gets alternateRowColor.
        rowBackground = false;
      }

      viewHolder.textView.setBackgroundColor(rowBackground ? alternateRowColor : 0);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt) {
      // The view type is itself a layout resource id (see getItemViewType), so it is inflated
      // directly.
      View localView = inflater.inflate(paramInt, paramViewGroup, false);
      if (clickable) {
        localView.setOnClickListener(this);
      }
      return new ItemViewHolder(localView);
    }

    @Override
    public int getItemCount() {
        return visibleOptions == null ? 0 : visibleOptions.size();
    }

    @Override
    public int getItemViewType(int paramInt) {
        // Every row uses the same platform layout, and the returned id doubles as the layout to
        // inflate.
        return android.R.layout.simple_list_item_1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      bindItemView((ItemViewHolder)viewHolder, position);
    }

    @Override
    public void onClick(View view) {
      String id = (String)view.getTag(ResourceIds.optionIdTag);
      // Both tags are set in bindItemView; a missing selected tag counts as unselected.
      Boolean selected = (Boolean)view.getTag(ResourceIds.optionSelectedTag);

      if (selected != null && selected.booleanValue()) {
        view.setTag(ResourceIds.optionSelectedTag, Boolean.valueOf(false));
        ((TextView)view).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        // Nothing to remove when there is no selection list.
        if (selectedIds != null) {
          selectedIds.remove(id);
        }
      } else {
        view.setTag(ResourceIds.optionSelectedTag, Boolean.valueOf(true));
        ((TextView)view)
          .setCompoundDrawablesWithIntrinsicBounds(null, null, checkDrawable, null);

          if (selectedIds != null) {
            // Guards against adding the same id twice.
            if (!selectedIds.contains(id)) {
              selectedIds.add(id);
            }
          } else {
              // Starts a new selection list when none exists yet.
              selectedIds = new ArrayList(1);
              selectedIds.add(id);
          }
        }

        // The listener runs after selectedIds is updated, so it sees the new selection.
        if (selectionListener != null) {
          selectionListener.onSelectionChanged(MultiSelectList.this);
        }

        refreshBackgroundColor();
      }
  }


  /**
   * Callback for selection changes from taps and select-all broadcasts; it receives the list
   * itself, and getSelectedID gives the current ids.
   */
  public interface SelectionListener {
    void onSelectionChanged(MultiSelectList multiSelectList);
  }

  private static class ItemViewHolder extends RecyclerView.ViewHolder {
    final TextView textView;

    public ItemViewHolder(View view) {
      super(view);
      textView = (TextView)view.findViewById(16908308);
    }
  }
}
