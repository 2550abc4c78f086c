/*
 * Inflates or wraps the created/updated layout and looks up its two text views by id, failing at
 * bind time if either is absent, so a constructed binding has both fields set.
 */
package app.ui.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.quarivo.mobilepro.R;

import app.res2.LayoutIds;

/**
 * Binding of the created/updated line of a DAP record (dap_created_updated_item).
 */
public final class CreatedUpdatedItemBinding {
  private final LinearLayout root;

  public final TextView createdByText;

  public final TextView updatedByText;

  private CreatedUpdatedItemBinding(LinearLayout root, TextView createdByText, TextView updatedByText) {
    this.root = root;
    this.createdByText = createdByText;
    this.updatedByText = updatedByText;
  }

  public LinearLayout getRoot() {
    return root;
  }

  public static CreatedUpdatedItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated without attaching so bind gets the layout's own root; the view is added to parent
    // only when attachToParent is true.
    View root = inflater.inflate(LayoutIds.dap_created_updated_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CreatedUpdatedItemBinding bind(View rootView) {
    int id;
    // A break leaves the block with id still holding the lookup that failed, which the message
    // below names.
    missingId: {
      id = R.id.createdByText;
      TextView createdByText = ViewBindings.findChildViewById(rootView, id);
      if (createdByText == null) {
        break missingId;
      }

      id = R.id.updatedByText;
      TextView updatedByText = ViewBindings.findChildViewById(rootView, id);
      if (updatedByText == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root type fails this cast.
      return new CreatedUpdatedItemBinding((LinearLayout) rootView, createdByText, updatedByText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
