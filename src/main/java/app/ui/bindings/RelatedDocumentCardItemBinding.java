/*
 * Holds the five required children of a linked-record card whose root is a SwipeRevealLayout: the
 * delete button, the card content, a background layout, a subview container and a note icon. The
 * only inflate overload takes a parent, builds the tree from the LayoutIds layout id and passes it
 * to bind. bind checks each id in a fixed order and throws on the first one it cannot find, so a
 * successful result holds five non-null views.
 */
package app.ui.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.quarivo.mobilepro.R;
import com.quarivo.mobilepro.ui.components.dap.SwipeRevealLayout;

import app.res2.LayoutIds;

/**
 * Binding of a linked record card in a DAP form (dap_related_document_card_item): the card
 * swipes open to its delete button.
 */
public final class RelatedDocumentCardItemBinding {
  /**
   * Typed as SwipeRevealLayout so that callers can use its own methods without casting.
   */
  private final SwipeRevealLayout root;

  public final ImageButton deleteButton;

  public final LinearLayout cardContent;

  public final LinearLayout backgroundYellow;

  public final LinearLayout subviewContainer;

  public final ImageView noteIcon;

  private RelatedDocumentCardItemBinding(SwipeRevealLayout root, ImageButton deleteButton,
      LinearLayout cardContent, LinearLayout backgroundYellow, LinearLayout subviewContainer,
      ImageView noteIcon) {
    this.root = root;
    this.deleteButton = deleteButton;
    this.cardContent = cardContent;
    this.backgroundYellow = backgroundYellow;
    this.subviewContainer = subviewContainer;
    this.noteIcon = noteIcon;
  }

  public SwipeRevealLayout getRoot() {
    return root;
  }

  public static RelatedDocumentCardItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attachToParent false and adds the view manually, so the root given to bind is
    // the card itself and not the parent.
    View root = inflater.inflate(LayoutIds.dap_related_document_card_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The order of the lookups decides which id the exception names when several views are missing
   * at once.
   */
  public static RelatedDocumentCardItemBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.deleteButton;
      ImageButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.cardContent;
      LinearLayout cardContent = ViewBindings.findChildViewById(rootView, id);
      if (cardContent == null) {
        break missingId;
      }

      id = R.id.backgroundYellow;
      LinearLayout backgroundYellow = ViewBindings.findChildViewById(rootView, id);
      if (backgroundYellow == null) {
        break missingId;
      }

      id = R.id.subviewContainer;
      LinearLayout subviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (subviewContainer == null) {
        break missingId;
      }

      id = R.id.noteIcon;
      ImageView noteIcon = ViewBindings.findChildViewById(rootView, id);
      if (noteIcon == null) {
        break missingId;
      }

      // The root must be a SwipeRevealLayout; a layout with any other root fails here with
      // ClassCastException.
      return new RelatedDocumentCardItemBinding((SwipeRevealLayout) rootView, deleteButton,
          cardContent, backgroundYellow, subviewContainer, noteIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
