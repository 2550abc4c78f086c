/*
 * Connects the page list layout to the data binding runtime without any bound variables. The
 * constructor maps the root and four id-matched views into a five-slot array and hands them to
 * PageListBinding. executeBindings only clears the dirty flag, since nothing is written to the
 * views.
 */
package app.ui.bindings;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.res2.ResourceIds;

public class PageListBindingImpl extends PageListBinding {
  /**
   * Slot 0 is the root ConstraintLayout; slots 1 to 4 come from these ids.
   */
  private static final SparseIntArray indexByViewId;

  static {
    indexByViewId = new SparseIntArray();
    indexByViewId.put(ResourceIds.pageSubtitle, 1);
    indexByViewId.put(ResourceIds.pageTitle, 2);
    indexByViewId.put(ResourceIds.pageContainer, 3);
    indexByViewId.put(ResourceIds.pageList, 4);
  }

  private final ConstraintLayout rootLayout;

  /**
   * Starts at -1; the constructor's invalidateAll then sets it to 0x1, and the first
   * executeBindings returns it to 0.
   */
  private long dirtyFlags = -1;

  public PageListBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, indexByViewId));
  }

  private PageListBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0, (TextView) bindings[2], (FrameLayout) bindings[3],
        (TextView) bindings[1], (RecyclerView) bindings[4]);
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        dirtyFlags = 0;
    }

  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (dirtyFlags != 0) {
          return true;
        }
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // No variables exist, so every id is reported as not handled.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are tracked, so no field change ever causes a rebind.
    return false;
  }
}
