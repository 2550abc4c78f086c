/*
 * Holds typed references to the card layout's card, content area and footer. inflate creates the
 * layout from LayoutIds.cardLayout and passes the root to bind. bind checks the three children in
 * order and throws, naming the first missing id, if any of them is absent.
 */
package app.ui.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import androidx.viewbinding.ViewBindings;

public final class CardLayoutBinding {
  private final LinearLayout root;

  public final CardView card;

  public final LinearLayout contentLayout;

  public final LinearLayout footerLayout;

  private CardLayoutBinding(LinearLayout root, CardView card,
      LinearLayout contentLayout, LinearLayout footerLayout) {
    this.root = root;
    this.card = card;
    this.contentLayout = contentLayout;
    this.footerLayout = footerLayout;
  }

  public LinearLayout getRoot() {
    return root;
  }

  /**
   * No parent is passed, so the root gets no parent-derived layout params and stays unattached.
   */
  public static CardLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent, because the root is added with addView after
   * inflation.
   */
  public static CardLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.cardLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CardLayoutBinding bind(View rootView) {
    int id;
    // id always holds the id of the lookup in progress, so a break leaves it pointing at the view
    // that failed.
    missingId: {
      id = ResourceIds.layoutCard;
      CardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = ResourceIds.layoutCardContent;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ResourceIds.layoutCardFooter;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout, or this cast throws ClassCastException.
      return new CardLayoutBinding((LinearLayout) rootView, card, contentLayout, footerLayout);
    }
    // Reached only by a break; the message carries the resource name of the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
