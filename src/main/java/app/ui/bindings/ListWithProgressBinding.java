/*
 * Holds typed references to a RecyclerView and a ProgressBar under a RelativeLayout root. inflate
 * creates the layout from LayoutIds.listWithProgress and passes it to bind. bind requires both
 * children and otherwise throws, naming the one that is absent.
 */
package app.ui.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import androidx.viewbinding.ViewBindings;

public final class ListWithProgressBinding {
  private final RelativeLayout root;

  public final RecyclerView list;

  public final ProgressBar progressBar;

  private ListWithProgressBinding(RelativeLayout root, RecyclerView list,
      ProgressBar progressBar) {
    this.root = root;
    this.list = list;
    this.progressBar = progressBar;
  }

  public RelativeLayout getRoot() {
    return root;
  }

  /**
   * attachToParent true needs a non-null parent, because the root is added with addView after
   * inflation.
   */
  public static ListWithProgressBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.listWithProgress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ListWithProgressBinding bind(View rootView) {
    int id;
    // The recycler is checked first, so a layout missing both views reports the recycler's id.
    missingId: {
      id = ResourceIds.listWithProgressRecycler;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = ResourceIds.listWithProgressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a RelativeLayout.
      return new ListWithProgressBinding((RelativeLayout) rootView, list, progressBar);
    }
    // Reached only by a break, with id holding the resource id of the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
