/*
 * Holds typed references to a progress bar, a RecyclerView and an empty-state text under a
 * RelativeLayout root. The one-argument inflate delegates to the three-argument form with no
 * parent. That form inflates LayoutIds.progressList and hands the root to bind. bind requires all
 * three children and names the first missing one in its exception.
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

public final class ProgressListBinding {
  private final RelativeLayout root;

  public final ProgressBar progressBar;

  public final RecyclerView list;

  public final TextView emptyText;

  private ProgressListBinding(RelativeLayout root, ProgressBar progressBar,
      RecyclerView list, TextView emptyText) {
    this.root = root;
    this.progressBar = progressBar;
    this.list = list;
    this.emptyText = emptyText;
  }

  public RelativeLayout getRoot() {
    return root;
  }

  /**
   * No parent means no parent-derived layout params and no attachment.
   */
  public static ProgressListBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ProgressListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.progressList, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ProgressListBinding bind(View rootView) {
    int id;
    // The progress bar is checked first, then the list, then the empty text; id tracks whichever
    // lookup is running.
    missingId: {
      id = ResourceIds.progressListBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = ResourceIds.progressList;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = ResourceIds.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException.
      return new ProgressListBinding((RelativeLayout) rootView, progressBar, list, emptyText);
    }
    // Reached only by a break; getResourceName turns the failing id into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
