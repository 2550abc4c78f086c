/*
 * Holds typed references to every view in the detail card layout: the card, two icons, left and
 * right containers, a header and ten text fields. inflate builds the layout from
 * LayoutIds.detailCard, using the given parent for layout params, and hands the root to bind. bind
 * looks up all sixteen children in a fixed order and builds the holder only when every one is
 * present. The first missing view aborts with an exception naming its resource, and the root must
 * be a FrameLayout.
 */
package app.ui.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import androidx.viewbinding.ViewBindings;

public final class DetailCardBinding {
  /**
   * Returned by getRoot; unlike the other fields it is the passed view itself rather than a child
   * lookup.
   */
  private final FrameLayout root;

  public final CardView card;

  public final ImageView iconStart;

  public final ImageView iconEnd;

  public final LinearLayout leftContainer;

  public final LinearLayout rightContainer;

  public final RelativeLayout headerLayout;

  public final TextView nameText;

  public final TextView dateText;

  public final TextView statusText;

  public final TextView typeText;

  public final TextView countText;

  public final TextView valueText;

  public final TextView noteText;

  public final TextView idText;

  public final TextView amountText;

  public final TextView totalText;

  private DetailCardBinding(FrameLayout root, CardView card,
      ImageView iconStart, ImageView iconEnd,
      LinearLayout leftContainer, LinearLayout rightContainer,
      RelativeLayout headerLayout, TextView nameText, TextView dateText,
      TextView statusText, TextView typeText, TextView countText,
      TextView valueText, TextView noteText, TextView idText,
      TextView amountText, TextView totalText) {
    this.root = root;
    this.card = card;
    this.iconStart = iconStart;
    this.iconEnd = iconEnd;
    this.leftContainer = leftContainer;
    this.rightContainer = rightContainer;
    this.headerLayout = headerLayout;
    this.nameText = nameText;
    this.dateText = dateText;
    this.statusText = statusText;
    this.typeText = typeText;
    this.countText = countText;
    this.valueText = valueText;
    this.noteText = noteText;
    this.idText = idText;
    this.amountText = amountText;
    this.totalText = totalText;
  }

  public FrameLayout getRoot() {
    return root;
  }

  /**
   * Only the three-argument form exists here. Passing null with attachToParent false inflates the
   * root unattached, while attachToParent true requires a non-null parent for addView.
   */
  public static DetailCardBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.detailCard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DetailCardBinding bind(View rootView) {
    // Holds the id of the lookup in progress; each break leaves the labeled block with id set to
    // the view that was not found.
    int id;
    missingId: {
      // Lookups run in field order, starting with the card, so a layout missing several views
      // reports only the earliest of them.
      id = ResourceIds.detailCard;
      CardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = ResourceIds.detailIconStart;
      ImageView iconStart = ViewBindings.findChildViewById(rootView, id);
      if (iconStart == null) {
        break missingId;
      }

      id = ResourceIds.detailIconEnd;
      ImageView iconEnd = ViewBindings.findChildViewById(rootView, id);
      if (iconEnd == null) {
        break missingId;
      }

      id = ResourceIds.detailLeftContainer;
      LinearLayout leftContainer = ViewBindings.findChildViewById(rootView, id);
      if (leftContainer == null) {
        break missingId;
      }

      id = ResourceIds.detailRightContainer;
      LinearLayout rightContainer = ViewBindings.findChildViewById(rootView, id);
      if (rightContainer == null) {
        break missingId;
      }

      id = ResourceIds.detailHeader;
      RelativeLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = ResourceIds.detailNameText;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = ResourceIds.detailDateText;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = ResourceIds.detailStatusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = ResourceIds.detailTypeText;
      TextView typeText = ViewBindings.findChildViewById(rootView, id);
      if (typeText == null) {
        break missingId;
      }

      id = ResourceIds.detailCountText;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      id = ResourceIds.detailValueText;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = ResourceIds.detailNoteText;
      TextView noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      id = ResourceIds.detailIdText;
      TextView idText = ViewBindings.findChildViewById(rootView, id);
      if (idText == null) {
        break missingId;
      }

      id = ResourceIds.detailAmountText;
      TextView amountText = ViewBindings.findChildViewById(rootView, id);
      if (amountText == null) {
        break missingId;
      }

      id = ResourceIds.detailTotalText;
      TextView totalText = ViewBindings.findChildViewById(rootView, id);
      if (totalText == null) {
        break missingId;
      }

      // Arguments must match the private constructor's parameter order. Ten of them share the
      // TextView type, so a swapped pair would still compile but bind the wrong views.
      return new DetailCardBinding((FrameLayout) rootView, card, iconStart, iconEnd, leftContainer,
          rightContainer, headerLayout, nameText, dateText, statusText, typeText, countText,
          valueText, noteText, idText, amountText, totalText);
    }
    // Reached only through a break; getResourceName resolves the failing id to its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // No partially filled binding is ever returned: either all sixteen views are found or this
    // exception is thrown.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
