/*
 * Holds typed references to the views of the audit card layout, so callers can reach them without
 * their own findViewById lookups. inflate builds the layout from LayoutIds.auditCard and passes
 * its root to bind, and bind can also wrap a view that was inflated elsewhere. bind resolves eight
 * required children by resource id and builds the holder only when all of them are found. A
 * missing child stops construction with an exception naming that child's resource, so a returned
 * binding never holds a null field.
 */
package app.ui.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import androidx.viewbinding.ViewBindings;

public final class AuditCardBinding {
  private final LinearLayout root;

  public final FrameLayout container;

  public final TextView title;

  public final RelativeLayout header;

  public final CardView card;

  public final LinearLayout actions;

  public final TextView subtitle;

  public final ImageView icon;

  public final SeekBar seekBar;

  private AuditCardBinding(LinearLayout root, FrameLayout container,
      TextView title, RelativeLayout header, CardView card,
      LinearLayout actions, TextView subtitle, ImageView icon,
      SeekBar seekBar) {
    this.root = root;
    this.container = container;
    this.title = title;
    this.header = header;
    this.card = card;
    this.actions = actions;
    this.subtitle = subtitle;
    this.icon = icon;
    this.seekBar = seekBar;
  }

  public LinearLayout getRoot() {
    return root;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  public static AuditCardBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent lets the inflater build matching layout params, while attachment is left to the
   * explicit addView below; attachToParent true with a null parent fails at addView.
   */
  public static AuditCardBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.auditCard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each step stores its id before searching, so a break leaves id holding exactly the view that
   * was missing; lookups follow field order and stop at the first failure.
   */
  public static AuditCardBinding bind(View rootView) {
    int id;
    missingId: {
      id = ResourceIds.auditCardContainer;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = ResourceIds.auditCardTitle;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = ResourceIds.auditCardHeader;
      RelativeLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = ResourceIds.auditCard;
      CardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = ResourceIds.auditCardActions;
      LinearLayout actions = ViewBindings.findChildViewById(rootView, id);
      if (actions == null) {
        break missingId;
      }

      id = ResourceIds.auditCardSubtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = ResourceIds.auditCardIcon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = ResourceIds.auditCardSeekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      // The root itself must be a LinearLayout, or this cast throws ClassCastException.
      return new AuditCardBinding((LinearLayout) rootView, container, title, header, card, actions,
          subtitle, icon, seekBar);
    }
    // Reached only through a break; getResourceName turns the failing id into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
