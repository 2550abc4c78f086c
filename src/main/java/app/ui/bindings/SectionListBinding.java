/*
 * Holds typed references to a section screen: a title, a RecyclerView and an included toolbar.
 * bind finds the title and list directly, then finds the toolbar's root view and wraps it in a
 * ToolbarBinding. If any of the three is absent, bind throws with the missing view's resource
 * name.
 */
package app.ui.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import androidx.viewbinding.ViewBindings;

public final class SectionListBinding {
  private final LinearLayout root;

  public final TextView title;

  public final RecyclerView list;

  /**
   * A nested binding rather than a view; the toolbar's own views are reached through it.
   */
  public final ToolbarBinding toolbar;

  private SectionListBinding(LinearLayout root, TextView title,
      RecyclerView list, ToolbarBinding toolbar) {
    this.root = root;
    this.title = title;
    this.list = list;
    this.toolbar = toolbar;
  }

  public LinearLayout getRoot() {
    return root;
  }

  public static SectionListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.sectionList, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SectionListBinding bind(View rootView) {
    int id;
    missingId: {
      id = ResourceIds.sectionTitle;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = ResourceIds.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = ResourceIds.toolbar;
      // Looked up as a plain View because it is only the root of the included toolbar layout;
      // ToolbarBinding.bind gives typed access to its contents.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // Needs a LinearLayout root; any other type throws ClassCastException.
      return new SectionListBinding((LinearLayout) rootView, title, list, binding_toolbar);
    }
    // Reached only by a break, with id holding the title, list or toolbar id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
