/*
 * Presents a searchable multi-select list. The caller sets filteredItems, selectedIds, listType
 * and title before the view is created. onCreateView copies the titled items into allItems, flags
 * the ones already selected and binds filteredItems to an ItemAdapter. Typing runs applyFilter,
 * which refills that same filteredItems list from copies of allItems. Choosing or removing a row
 * updates selectedIds, passes it to MainActivity.setDapItems, and rebuilds the bricks in
 * selectedFlow. The screen switches between the brick flow and the search bar, and brickViews maps
 * each brick back to its Item.
 */
package com.quarivo.mobilepro.ui.main;

import androidx.core.content.ContextCompat;

import app.res2.ColorIds;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;

import logging.Logger;

import app.util.AppUtils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.quarivo.mobilepro.dap.ui.formdata.FormDataViewModel;
import com.quarivo.mobilepro.ui.components.FlowLayout;
import com.quarivo.mobilepro.ui.components.MultiSelect.Item;
import com.quarivo.mobilepro.ui.components.customtextinput.CustomTextInputLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MultiSelectFragment extends JsonFilterFragment
{
    private EditText searchInput;
    private InputMethodManager inputMethodManager;
    private FlowLayout selectedFlow;
    private CustomTextInputLayout searchInputLayout;
    public ItemAdapter adapter;
    private ListView listView;
    /**
     * The adapter wraps this exact list object, so applyFilter clears and refills it in place and
     * never reassigns it.
     */
    public ArrayList filteredItems = new ArrayList();
    /**
     * Holds copies of the caller's items that have a non-blank title, made in onCreateView. Bricks
     * are built from this list, and applyFilter copies it again into sourceItems.
     */
    public ArrayList allItems = new ArrayList();
    /**
     * Fresh copies of allItems made by applyFilter; the filter tests these and moves the matches
     * into filteredItems.
     */
    private ArrayList sourceItems = new ArrayList();
    /**
     * Ids of the chosen items, in the order they were chosen. This list object itself is what gets
     * passed to MainActivity.setDapItems.
     */
    public ArrayList selectedIds = new ArrayList();
    public String title;
    public FormDataViewModel formViewModel;
    public String listType;
    private LayoutInflater inflater;
    private static Typeface iconTypeface;
    /**
     * Holds one SelectedBrick per item in allItems, in the same order as the views added to
     * selectedFlow, so a brick's remove button can find its Item.
     */
    private ArrayList brickViews = new ArrayList();
    public boolean dirty;
    private View rootView;
    private LinearLayout dropdownButton;
    private LinearLayout searchBar;
    private ImageView arrowIcon;

    /**
     * Pairs an Item with the brick view inflated for it; the static accessors take the instance as
     * a parameter.
     */
    private class SelectedBrick {
        private Item item;
        private View brickView;
        public SelectedBrick(Item item, View brickView) {
            this.item = item;
            this.brickView = brickView;
        }
        static Item getItem(SelectedBrick instance) {
            return(instance.item);
        }
        static View getBrickView(SelectedBrick instance) {
            return(instance.brickView);
        }
    }

    /**
     * Switches to brick mode. Clearing the text last fires the TextWatcher, so applyFilter reruns
     * with an empty filter, which matches every item that has a non-empty title.
     */
    private void showSelectedFlow() {
        hideSoftKeyboard();
        selectedFlow.setVisibility(View.VISIBLE);
        searchInput.setVisibility(View.GONE);
        arrowIcon.setVisibility(View.GONE);
        searchBar.setVisibility(View.GONE);
        searchInput.setText("");
    }

    /**
     * Switches to search mode. The field is focused before showKeyboard so the input method has a
     * focused view to attach to.
     */
    private void showSearchInput() {
        selectedFlow.setVisibility(View.GONE);
        searchInput.setVisibility(View.VISIBLE);
        arrowIcon.setVisibility(View.GONE);
        searchInput.requestFocus(); // request focus
        searchBar.setVisibility(View.VISIBLE);
        showKeyboard();
    }

    /**
     * Inflates a brick for every item in allItems, not just the selected ones, and hides those
     * whose id is not in selectedIds, so bricks follow allItems order, not selection order. This
     * only clears brickViews and appends, so callers remove the old views from selectedFlow first.
     * Example: allItems A, B, C with selectedIds [C, A] gives three bricks, where A and C are
     * visible and B is gone.
     */
    private void rebuildSelectedBricks() {
        brickViews.clear();
        for (Item item : (ArrayList<Item>) allItems) {
            View brickView = createBrickView(item);
            selectedFlow.addView(brickView);
            brickViews.add(new SelectedBrick(item, brickView));
            if(!isItemSelected(item)) {
                brickView.setVisibility(View.GONE);
            } else {
                brickView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds one brick: FlowLayout params with 2px margins and 4px padding, the item title, and a
     * remove button drawn in the icon typeface loaded in onCreateView.
     */
    private View createBrickView(Item item) {
        View selectedBrickLayout = inflater.inflate(LayoutIds.brick_layout, null);
        ViewGroup.MarginLayoutParams params =
                new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        params.setMargins(2, 2, 2, 2);
        selectedBrickLayout.setLayoutParams(params);
        selectedBrickLayout.setPadding(4,4,4,4);

        TextView txtTitle = (TextView) selectedBrickLayout.findViewById(ResourceIds.brick_text);
        txtTitle.setTypeface(regularType);
        TextView button = (TextView) selectedBrickLayout.findViewById(ResourceIds.button);
        button.setEnabled(true);
        button.setTypeface(iconTypeface);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("JSONFragment", "OnClick X on brick:");
                // The Item is found through brickViews by comparing views, so this brick must
                // still be listed there from the latest rebuild.
                Item foundItem = findItemByView(selectedBrickLayout);
                deselectItem(foundItem);
                selectedBrickLayout.setVisibility(View.GONE);
                // The brick's Item is a copy from allItems, separate from the objects in
                // filteredItems, so the flag is cleared on both, matching by id.
                foundItem.setFlagged(false);

                for (Item item : (ArrayList<Item>) filteredItems) {
                    if(foundItem.getId().equals(item.getId())) {
                        item.setFlagged(false);
                    }
                }
                // Redraws the rows so the checkmark disappears from the list.
                adapter.notifyDataSetChanged();
                selectedFlow.requestFocus();
            }
        });
        txtTitle.setText("" + item.getTitle());
        txtTitle.setTextColor(ContextCompat.getColor(
                getActivity(),
                ColorIds.brickTextColor)
        );
        button.setText("\ue5c9");
        return (selectedBrickLayout);
    }
    /**
     * Finds the stored id string equal to the item's id, removes that object from selectedIds and
     * passes the list to MainActivity again. If no id matches, remove(null) leaves the list
     * unchanged.
     */
    private void deselectItem(Item itemToDeselect) {
        Log.v("JSONFragment", "deselectItem:");
        // LOOK for this id in selected items
        String id = null;
        for(String itemId : (ArrayList<String>) selectedIds) {
            if(itemId.equals(itemToDeselect.getId())) {
                id = itemId;
                break;
            }
        }
        selectedIds.remove(id);
        ((MainActivity)getActivity()).setDapItems(selectedIds);
        if(itemToDeselect != null) {
            Log.v("JSONFragment", "deselectItem: Item removed from selected list:"+itemToDeselect.getTitle());
        }
    }

    /**
     * Linear search using equals on the view; returns null for a view not in brickViews.
     */
    private Item findItemByView(View selectedBrickLayout) {
        // retrieve the Item bound to the given brick view
        for(SelectedBrick sb : (ArrayList<SelectedBrick>) brickViews) {
            if(sb.getBrickView(sb).equals(selectedBrickLayout)) {
                return(sb.getItem(sb));
            }
        }
        return(null);
    }

    /**
     * Compares the item's id with each selected id; the cost grows with the number of selections.
     */
    private boolean isItemSelected(Item item) {
        for (String itemId : (ArrayList<String>)selectedIds) {
            if(itemId.equals(item.getId())) {
                return(true);
            }
        }
        return(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(LayoutIds.fragment_multi_select, container, false);
        // Sets the static icon typeface each time a view is created; createBrickView reads it for
        // the remove button.
        iconTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MaterialIcons-Regular.ttf");
        // Kept for createBrickView, which inflates bricks with no parent.
        this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        searchInputLayout = (CustomTextInputLayout) rootView.findViewById(ResourceIds.searchInputLayout);
        TextView title = (TextView) rootView.findViewById(ResourceIds.title);
        title.setTypeface(regularType);
        searchInput = (EditText) rootView.findViewById(ResourceIds.searchInput);
        searchInput.setTypeface(regularType);
        title.setText(this.title);
        searchInputLayout.showHint = true;

        dropdownButton = (LinearLayout) rootView.findViewById(ResourceIds.dropdownButton);
        searchBar = (LinearLayout) rootView.findViewById(ResourceIds.searchBar);
        arrowIcon = (ImageView) rootView.findViewById(ResourceIds.arrowImage);

        // Runs only when the caller supplied items. For ROOT_CAUSE_CONTROL they are sorted by
        // title in place, and an exception thrown while sorting is swallowed so the view still
        // opens.
        if (filteredItems.size() > 0) {
            if (listType.equals("ROOT_CAUSE_CONTROL")) {
                try {
                    Collections.sort(filteredItems, new Comparator<Item>() {
                        @Override
                        public int compare(Item f1, Item f2) {
                            return f1.getTitle().compareTo(f2.getTitle());
                        }
                    });
                } catch (Exception e) {
                }
            }

            ArrayList sourceList = filteredItems;
            if (sourceList != null) {
                ArrayList target = new ArrayList(sourceList.size());
                Logger.debug("JSONFragment", "populateItemsForPopup from dynamic filter");

                // copy only the items that have a non-blank title
                for (Iterator iterator = sourceList.iterator(); iterator.hasNext(); ) {
                    Item item = (Item) iterator.next();
                    // A title made only of spaces is dropped; a title such as "Pump" is copied.
                    // Items are copied rather than shared, so flags set later on filteredItems do
                    // not reach allItems.
                    if (item.getTitle() != null && !item.getTitle().trim().isEmpty()) {
                        target.add(new Item(item.getId(), item.getTitle(), item.getSubtitle(), item.isActive()));
                    }
                }

                this.setAllItems(target);
            }
        }

        dropdownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchInput();
            }
        });

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        selectedFlow = (FlowLayout) rootView.findViewById(ResourceIds.selected_flow);
        // Flags the caller's items that are already selected, so their checkmarks show on the
        // first draw.
        for (Item item : (ArrayList<Item>) filteredItems) {
            for (String id : (ArrayList<String>) selectedIds) {
                if (id.equals(item.getId())) {
                    item.setFlagged(true);
                }
            }
        }
        // Any touch on the brick area switches to search mode. Returning false leaves the event
        // for the flow's other handling.
        selectedFlow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showSearchInput();
                return false;
            }
        });

        searchInput.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s,
                                                  int start,
                                                  int count,
                                                  int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s,
                                              int start,
                                              int before,
                                              int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        Log.v("JSONFragment","After text changed... >"+s+"<");
                        // applyFilter rebuilds filteredItems in place, so the adapter only needs
                        // to be notified.
                        applyFilter();
                        adapter.notifyDataSetChanged();
                    }
                }
        );

        arrowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to brick mode only from search mode.
                if (selectedFlow.getVisibility() == View.GONE) {
                    showSelectedFlow();
                }
            }
        });

        // CHECK IF THERE IS ANY SELECTED ITEM
        if (selectedIds.size() > 0) {
            // SHOW SELECTED ITEMS IN SELECTED FLOW
            selectedFlow.removeAllViews();
            rebuildSelectedBricks();
        } else {
            // SHOW SEARCH INPUT ONLY
            showSearchInput();
        }
        Log.v("MultiSelect_options", "" + filteredItems.size());
        // The adapter is given filteredItems itself, which is why later changes to that list are
        // made in place.
        adapter = new ItemAdapter(getActivity(), LayoutIds.list_item, ResourceIds.text, filteredItems);
        listView = (ListView) rootView.findViewById(ResourceIds.list);

        new LinearLayoutManager(getActivity());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                // position indexes filteredItems, the adapter's own list, so it matches the row
                // shown under any filter.
                Item item = (Item)filteredItems.get(position);
                TextView textView = (TextView) v.findViewById(ResourceIds.text);
                textView.setTypeface(regularType);

                String posId = item.getId();

                // Toggles by id. A row that is not selected is added to selectedIds, the list is
                // published, bricks are rebuilt, the row is flagged and the view returns to brick
                // mode.
                if (!selectedIds.contains(posId)) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableRes.ic_check_black_24dp, 0);
                    selectedIds.add(item.getId());
                    ((MainActivity)getActivity()).setDapItems(selectedIds);
                    // REMOVE ALL BRICKS IN LAYOUT AND REBUILD THEM
                    selectedFlow.removeAllViews();
                    rebuildSelectedBricks();
                    // MARK THE SELECTED OPTION AS FLAGGED
                    item.setFlagged(true);
                    adapter.notifyDataSetChanged();
                    showSelectedFlow();
                } else {
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    selectedIds.remove(item.getId());
                    ((MainActivity)getActivity()).setDapItems(selectedIds);
                    // After the direct remove, deselectItem looks for the id again and passes the
                    // list to MainActivity once more.
                    deselectItem(item);
                    // REMOVE ALL BRICKS IN LAYOUT AND REBUILD THEM
                    selectedFlow.removeAllViews();
                    rebuildSelectedBricks();
                    item.setFlagged(false);
                    adapter.notifyDataSetChanged();
                    showSelectedFlow();
                }
                Log.v("Click event happen", "" + item.getTitle());
            }
        });

        setTitle2("");
        setHasOptionsMenu(true);
        ((MainActivity) getActivity()).setCurrentTitle(listType);

        hideSoftKeyboard();

        // The dropdown's accessibility description is set to listType.
        dropdownButton.setContentDescription(listType);
        return rootView;
    }

    @Override
    public void hideSoftKeyboard() {
        // Call to super class which will hide soft keyboard
        super.hideSoftKeyboard();
    }

    /**
     * An inner class so getView can read filteredItems and listType from the fragment; it is
     * constructed with that same list.
     */
    public class ItemAdapter extends ArrayAdapter
    {
        public ItemAdapter(Context context, int resource, int textViewResourceId, List objects)
        {
            super(context,resource,textViewResourceId,objects);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Return a generated View for the specified position.
            if(convertView == null) {
                // A row is inflated only when none is recycled, so every field below is set for
                // both states: the subtitle and the checkmark are set in both branches.
                convertView = LayoutInflater.from(getContext()).inflate(LayoutIds.list_item, parent, false);
            }
            Item item = ((Item)filteredItems.get(position));

            TextView textView = (TextView) convertView.findViewById(ResourceIds.text);
            textView.setTypeface(regularType);
            textView.setText(item.getTitle());

            // Only these list types show a subtitle. ROOT_CAUSE_CONTROL, imsInjuryAsset,
            // imsNearMissAsset, txtContractor and CONTRACTOR must match exactly; the rest ignore
            // case.
            if (listType.equals("ROOT_CAUSE_CONTROL")
                    || listType.equalsIgnoreCase("AUDIT_DEPARTMENT")
                    || listType.equalsIgnoreCase("AUDIT_LEAD_AUDITORS")
                    || listType.equalsIgnoreCase("Employees")
                    || listType.equalsIgnoreCase("Assets")
                    || listType.equalsIgnoreCase("SubTypeContractors")
                    || listType.equalsIgnoreCase("txtAsset")
                    || listType.equals("imsInjuryAsset")
                    || listType.equals("imsNearMissAsset")
                    || listType.equalsIgnoreCase("DEPARTMENT")
                    || listType.equals("txtContractor")
                    || listType.equalsIgnoreCase("SEARCH_DEPARTMENT")
                    || listType.equals("CONTRACTOR")
                    || listType.equalsIgnoreCase("Contractors")) {

                ConstraintLayout constraintLayout = (ConstraintLayout) convertView.findViewById(ResourceIds.listitem1);

                TextView subtitle = (TextView) convertView.findViewById(ResourceIds.subtext);
                subtitle.setTypeface(regularType);
                if (!AppUtils.objectsEqual(item.getSubtitle(), null)) {
                    subtitle.setVisibility(View.VISIBLE);
                    subtitle.setText(item.getSubtitle());
                } else {
                    // The text is cleared and the view hidden, so a recycled row keeps no subtitle
                    // from an earlier item.
                    subtitle.setText("");
                    subtitle.setVisibility(View.GONE);
                }
            }

            // The checkmark follows the item's flag, not selectedIds, which is why the selection
            // code keeps the flags in step.
            if (item.isFlagged()) {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableRes.ic_check_black_24dp, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            return convertView;
        }
    }

    private void showKeyboard() {
        // try to display keyboard over search item
        if(searchInput != null) {
            // Asks the input method to show the keyboard for the search field, with no flags.
            inputMethodManager.showSoftInput(searchInput,0);
        } else if(searchInput == null){
            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(),0);
        }
    }
    /**
     * Rebuilds filteredItems from sourceItems for the current search text. When filteredItems is
     * non-empty, sourceItems is first replaced with new Items built from allItems' id, title,
     * subtitle and active values, and each match is flagged again from selectedIds. Matching
     * uppercases both sides and tests for a substring; ROOT_CAUSE_CONTROL also tests the subtitle.
     * Example: "pu" becomes "PU" and matches "Pump" and "Output".
     */
    private void applyFilter() {
        if(filteredItems.size() > 0) { // if it was filtered before, rebuild sourceItems from allItems
            ArrayList sourceList = allItems;
            if (sourceList != null) {
                ArrayList target = new ArrayList(sourceList.size());
                Log.v("JSONFragment", "populateItemsForPopup from dynamic filter");

                Item item;
                // The header's update clause adds a copy of the item the body just read, so every
                // element of allItems is copied in order.
                for (Iterator iterator = sourceList.iterator(); iterator.hasNext();
                     target.add(new Item(item.getId(),
                             item.getTitle(),
                             item.getSubtitle(),
                             item.isActive()))) {
                    item = (Item) iterator.next();
                }
                setSourceItems(target);
            }
        }
        // Cleared in place, not reassigned, because the adapter holds this list.
        filteredItems.clear();
        // Get the filter parameter from searchInput field
        String filter = searchInput.getText().toString().toUpperCase();
        Logger.debug("JSONFragment", new Object[]{"filter >" + filter + "<"});

        for (Item item : (ArrayList<Item>)sourceItems) {
            String title = item.getTitle();
            String subTitle = item.getSubtitle();


            if(listType.equals("ROOT_CAUSE_CONTROL")) {
                // && binds tighter than ||, so an item matches when it has a non-empty title
                // containing the filter or a non-empty subtitle containing it; an empty filter
                // matches any non-empty text.
                if(title != null && !title.equals("") && title.toUpperCase().contains(filter) ||
                        (subTitle != null && !subTitle.equals("") && subTitle.toUpperCase().contains(filter))) {
                    for (String selectedElemId : (ArrayList<String>)selectedIds) {
                        if(selectedElemId.equals(item.getId())) {
                            item.setFlagged(true);
                            break;
                        }
                    }
                    filteredItems.add(item);
                }
            }
            else if(title != null && !title.equals("") && title.toUpperCase().contains(filter)) {
                // IF IS SELECTED MARK FLAGGED TO DISPLAY THE CHECKBOX WHEN APPLY THE FILTER
                for (String id : (ArrayList<String>)selectedIds) {
                    if(id.equals(item.getId())) {
                        item.setFlagged(true);
                        break;
                    }
                }
                filteredItems.add(item);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
    }

    /**
     * Only when the back arrow is enabled and the item id equals the constant checked below:
     * passes selectedIds and listType to MainActivity before the base class handles the item. With
     * a formViewModel it also clears dirty.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(this.enableBackArrow)
        {
            if (item.getItemId() == 16908332)
            {
                if (this.formViewModel != null)
                {
                    ((MainActivity) this.getActivity()).setDapItems(this.selectedIds);
                    ((MainActivity) this.getActivity()).setCurrentTitle(this.listType);
                    this.dirty = false;
                }
                else
                {
                    ((MainActivity) this.getActivity()).setDapItems(this.selectedIds);
                    ((MainActivity) this.getActivity()).setCurrentTitle(this.listType);
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void goBackStack() {
        super.goBackStack();
    }

    public void setAllItems(ArrayList items) {
        // Stores the list it is given; the list is not copied.
        this.allItems = items;
    }
    public void setSourceItems(ArrayList items) {
        // Stores the list it is given; applyFilter passes in a freshly built list each time.
        this.sourceItems = items;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
