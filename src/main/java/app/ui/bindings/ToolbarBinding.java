/*
 * Holds the two required children of the toolbar layout, a Button and an AndroidX SearchView,
 * under a LinearLayout root. The inflate overloads build the tree and pass it to bind. bind looks
 * up applyButton and then searchView, and throws, naming the first one missing.
 */
package app.ui.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;

import app.res2.ResourceIds;
import androidx.viewbinding.ViewBindings;

import com.quarivo.mobilepro.R;

/**
 * Holder for the toolbar layout (search field and apply button), as the view-binding compiler
 * generates it. SectionListBinding binds it through its include.
 */
public final class ToolbarBinding {
  private final LinearLayout root;

  public final Button applyButton;

  /**
   * This is the AppCompat SearchView class, so a framework SearchView in the XML with this id
   * would fail the assignment with ClassCastException.
   */
  public final SearchView searchView;

  private ToolbarBinding(LinearLayout root, Button applyButton, SearchView searchView) {
    this.root = root;
    this.applyButton = applyButton;
    this.searchView = searchView;
  }

  public LinearLayout getRoot() {
    return root;
  }

  public static ToolbarBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ToolbarBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates detached and adds the view only when attachToParent is true, so bind always
    // receives the toolbar's own root.
    View root = inflater.inflate(R.layout.toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ToolbarBinding bind(View rootView) {
    int id;
    missingId: {
      // Both child ids come from ResourceIds rather than R.id.
      id = ResourceIds.applyButton;
      Button applyButton = ViewBindings.findChildViewById(rootView, id);
      if (applyButton == null) {
        break missingId;
      }

      id = ResourceIds.searchView;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      // Requires the layout root to be a LinearLayout.
      return new ToolbarBinding((LinearLayout) rootView, applyButton, searchView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
