/*
 * Holds typed references to a list screen: a RecyclerView, a divider, a progress bar and an
 * empty-state text inside a RelativeLayout root. inflate creates LayoutIds.listScreen and passes
 * the root to bind. bind resolves the four children in order, fills container with the root
 * itself, and throws with the resource name of any child that is absent.
 */
package app.ui.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import androidx.viewbinding.ViewBindings;

public final class ListScreenBinding {
  private final RelativeLayout root;

  public final RecyclerView list;

  public final View divider;

  /**
   * Same object as the root; it is never looked up as a child, so it can never be the view
   * reported missing.
   */
  public final RelativeLayout container;

  public final ProgressBar progressBar;

  public final TextView emptyText;

  private ListScreenBinding(RelativeLayout root, RecyclerView list,
      View divider, RelativeLayout container, ProgressBar progressBar,
      TextView emptyText) {
    this.root = root;
    this.list = list;
    this.divider = divider;
    this.container = container;
    this.progressBar = progressBar;
    this.emptyText = emptyText;
  }

  public RelativeLayout getRoot() {
    return root;
  }

  /**
   * The root is inflated against parent but not attached to it; addView runs only when
   * attachToParent is true, which then needs a non-null parent.
   */
  public static ListScreenBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.listScreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ListScreenBinding bind(View rootView) {
    int id;
    missingId: {
      id = ResourceIds.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = ResourceIds.listDivider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // the root view itself doubles as the container
      RelativeLayout container = (RelativeLayout) rootView;

      // The container step sets no id because it involves no search, so lookups resume here with a
      // fresh id.
      id = ResourceIds.listProgressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = ResourceIds.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      // rootView is cast to RelativeLayout both here and for container, so root and container
      // refer to the same view.
      return new ListScreenBinding((RelativeLayout) rootView, list, divider, container,
          progressBar, emptyText);
    }
    // Reachable only by a break; id still holds the first child that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
