/*
 * Binds four layouts to their generated binding classes for Android data binding. A static
 * SparseIntArray, filled in the static block, turns a layout resource id into a case number from 1
 * to 4. getDataBinder switches on that number and checks the root view's tag before it builds the
 * binding. getLayoutId goes the other way, from tag to resource id, and collectDependencies adds
 * the base adapters mapper.
 */
package com.quarivo.mobilepro;

import app.res2.LayoutIds;
import app.ui.bindings.AuditProtocolItemBindingImpl;
import bindings.FragmentAuditProtocolListBinding;
import app.ui.bindings.PageListBindingImpl;
import app.ui.bindings.SearchScreenBindingImpl;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Keys are layout resource ids and values are the case numbers used in getDataBinder; the
   * capacity of 4 matches the four puts in the static block.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(4);

  public DataBinderMapperImpl() {
  }

  @Override
  public List collectDependencies() {
    ArrayList dependencies = new ArrayList(1);
    dependencies.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return dependencies;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get yields 0 for an id it does not hold, so 0 means a layout this mapper does
    // not own, and the code falls through to the null return.
    int bindingIndex = layoutIds.get(layoutId);
    if (bindingIndex > 0) {
      // The tag names the layout file the view was inflated from, so a view without a tag cannot
      // be checked and fails at once.
      Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }

      // Each case accepts only the exact tag of its layout, so any other tag throws instead of
      // binding the wrong class. For example, search_screen maps to 4 and needs the tag
      // layout/search_screen_0.
      switch (bindingIndex) {
        case 1:
          if ("layout/audit_module_detail_page_0".equals(tag)) {
            return new PageListBindingImpl(component, view);
          }

          throw new IllegalArgumentException("The tag for audit_module_detail_page is invalid. Received: " + tag);
        case 2:
          if ("layout/audit_protocol_recycler_item_0".equals(tag)) {
            return new AuditProtocolItemBindingImpl(component, view);
          }

          throw new IllegalArgumentException("The tag for audit_protocol_recycler_item is invalid. Received: " + tag);
        case 3:
          if ("layout/fragment_audit_protocol_list_0".equals(tag)) {
            return new FragmentAuditProtocolListBinding(component, view);
          }

          throw new IllegalArgumentException("The tag for fragment_audit_protocol_list is invalid. Received: " + tag);
        case 4:
          if ("layout/search_screen_0".equals(tag)) {
            return new SearchScreenBindingImpl(component, view);
          }

          throw new IllegalArgumentException("The tag for search_screen is invalid. Received: " + tag);
      }
    }

    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Throws only for a known layout whose first view has no tag; in every other case, including a
    // null or empty array, it returns null.
    if (views != null && views.length != 0) {
      int bindingIndex = layoutIds.get(layoutId);
      if (bindingIndex > 0 && views[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }

    return null;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // 0 is the "all properties" id; 1 is the protocol of the audit protocol row.
    switch (localId) {
      case 0:
        return "_all";
      case 1:
        return "protocol";
      default:
        return null;
    }
  }

  @Override
  public int getLayoutId(String tag) {
    // This is the reverse of layoutIds: a tag of the form layout/<name>_0 gives that layout's
    // resource id, and any other tag, null included, gives 0.
    if ("layout/audit_module_detail_page_0".equals(tag)) {
      return LayoutIds.audit_module_detail_page;
    } else if ("layout/audit_protocol_recycler_item_0".equals(tag)) {
      return LayoutIds.audit_protocol_recycler_item;
    } else if ("layout/fragment_audit_protocol_list_0".equals(tag)) {
      return LayoutIds.fragment_audit_protocol_list;
    } else if ("layout/search_screen_0".equals(tag)) {
      return LayoutIds.search_screen;
    }
    return 0;
  }

  static {
    layoutIds.put(LayoutIds.audit_module_detail_page, 1);
    layoutIds.put(LayoutIds.audit_protocol_recycler_item, 2);
    layoutIds.put(LayoutIds.fragment_audit_protocol_list, 3);
    layoutIds.put(LayoutIds.search_screen, 4);
  }
}
