/*
 * Holds typed references to a summary block: an included section header and three texts. bind
 * wraps the header's root in a SectionHeaderBinding, then looks up the title, subtitle and value
 * texts in that order. It throws with the first missing view's resource name, and the root must be
 * a LinearLayout.
 */
package app.ui.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import androidx.viewbinding.ViewBindings;

public final class SummaryBinding {
  private final LinearLayout root;

  /**
   * Nested binding for the included header layout, built from the view found under summaryHeader.
   */
  public final SectionHeaderBinding header;

  public final TextView titleText;

  public final TextView subtitleText;

  public final TextView valueText;

  private SummaryBinding(LinearLayout root, SectionHeaderBinding header,
      TextView titleText, TextView subtitleText, TextView valueText) {
    this.root = root;
    this.header = header;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.valueText = valueText;
  }

  public LinearLayout getRoot() {
    return root;
  }

  public static SummaryBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.summary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SummaryBinding bind(View rootView) {
    int id;
    missingId: {
      id = ResourceIds.summaryHeader;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // Wrapped before the text lookups; if a text view below is missing, the exception is thrown
      // and this nested binding is discarded.
      SectionHeaderBinding binding_header = SectionHeaderBinding.bind(header);

      id = ResourceIds.summaryTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.summarySubtitle;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ResourceIds.summaryValue;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new SummaryBinding((LinearLayout) rootView, binding_header, titleText, subtitleText,
          valueText);
    }
    // Reached only by a break; id still holds the resource id of the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
