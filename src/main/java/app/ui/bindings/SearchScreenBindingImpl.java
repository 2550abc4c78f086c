/*
 * Data-binding implementation of search_screen that binds seven views plus the root and has no
 * variables to observe. The public constructor asks mapBindings to fill an eight-slot array, using
 * indexByViewId, and passes the typed slots to the superclass. dirtyFlags is the only mutable
 * state. It is guarded by synchronizing on the instance, is set by invalidateAll and is cleared by
 * executeBindings, which has nothing to write to the views.
 */
package app.ui.bindings;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.res2.ResourceIds;

/**
 * Binding of search_screen as the data-binding compiler generates it. The layout declares no
 * variables, so only the views are bound.
 */
public class SearchScreenBindingImpl extends SearchScreenBinding {
  /**
   * Maps each bound view's id to its slot in the array that mapBindings fills. Slot 0 is not
   * listed because it receives the root.
   */
  private static final SparseIntArray indexByViewId;

  static {
    indexByViewId = new SparseIntArray();
    indexByViewId.put(ResourceIds.searchBox, 1);
    indexByViewId.put(ResourceIds.resourceId2131362921, 2);
    indexByViewId.put(ResourceIds.resourceId2131362919, 3);
    indexByViewId.put(ResourceIds.resourceId2131362907, 4);
    indexByViewId.put(ResourceIds.resourceId2131362920, 5);
    indexByViewId.put(ResourceIds.container, 6);
    indexByViewId.put(ResourceIds.resourceId2131362985, 7);
  }

  private final LinearLayout rootLayout;

  /**
   * Starts with every bit set, so hasPendingBindings reports true even before the constructor's
   * invalidateAll runs.
   */
  private long dirtyFlags = -1;

  public SearchScreenBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Eight slots: the root at index 0 and the seven mapped views at indices 1 to 7.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, null, indexByViewId));
  }

  private SearchScreenBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 0 is the count of observable local fields, since the layout declares none. The casts must
    // follow the index order in indexByViewId, or a view lands in the wrong field and fails with
    // ClassCastException.
    super(bindingComponent, root, 0, (EditText) bindings[1], (ProgressBar) bindings[2], (TextView) bindings[3],
        (ProgressBar) bindings[4], (ProgressBar) bindings[5], (FrameLayout) bindings[6], (RecyclerView) bindings[7]);
    this.rootLayout = (LinearLayout) bindings[0];
    // Clears the tag that the data-binding layout processing puts on the root, so it is not
    // mistaken for an unbound layout later.
    this.rootLayout.setTag(null);
    // Records this binding on the root view so that the binding can be found again from that view.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bit 0x1 is the only pending-work flag this binding uses.
        dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        return dirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // No variable ids exist, so every id is rejected.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered, so no change ever requires a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        // There are no expressions to apply, so executing the bindings only clears the pending
        // flag.
        dirtyFlags = 0;
    }
  }
}
