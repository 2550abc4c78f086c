/*
 * Holds the single required TextView of the section_header layout under a LinearLayout root. Both
 * inflate overloads pass the inflated tree to bind, which looks up the title or throws with that
 * id's resource name.
 */
package app.ui.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res2.ResourceIds;
import androidx.viewbinding.ViewBindings;

import com.quarivo.mobilepro.R;

/**
 * Holder for the section_header layout (one title), as the view-binding compiler generates it.
 * SummaryBinding binds it through its include.
 */
public final class SectionHeaderBinding {
  private final LinearLayout root;

  public final TextView headerTitle;

  private SectionHeaderBinding(LinearLayout root, TextView headerTitle) {
    this.root = root;
    this.headerTitle = headerTitle;
  }

  public LinearLayout getRoot() {
    return root;
  }

  public static SectionHeaderBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SectionHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates detached and adds the view manually when requested, so bind receives the header
    // root itself.
    View root = inflater.inflate(R.layout.section_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SectionHeaderBinding bind(View rootView) {
    int id;
    missingId: {
      // The title's id is taken from ResourceIds, not from R.id.
      id = ResourceIds.headerTitle;
      TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the root of the included layout is not a LinearLayout.
      return new SectionHeaderBinding((LinearLayout) rootView, headerTitle);
    }
    // Reached only through the break, when headerTitle is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
