/*
 * Declares the page list layout's four views as public fields for callers; PageListBindingImpl
 * maps them from the inflated layout and defines no bound variables.
 */
package app.ui.bindings;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class PageListBinding extends ViewDataBinding {
  public final TextView title;

  public final FrameLayout container;

  public final TextView subtitle;

  public final RecyclerView list;

  /**
   * Parameter order differs from slot order in the subclass, which passes slots 2, 3, 1 and 4.
   */
  protected PageListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView title, FrameLayout container, TextView subtitle, RecyclerView list) {
    super(_bindingComponent, _root, _localFieldCount);
    this.title = title;
    this.container = container;
    this.subtitle = subtitle;
    this.list = list;
  }
}
