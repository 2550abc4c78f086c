/*
 * Holds the two required children of one related-record card, a content LinearLayout and a
 * selection ImageView, under a LinearLayout root. inflate builds the tree from the layout id held
 * in LayoutIds and passes it to bind. bind looks up both ids in order and throws, naming the first
 * one that is missing.
 */
package app.ui.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.quarivo.mobilepro.R;

import app.res2.LayoutIds;

/**
 * Binding of one selectable record in the related data list (dap_related_document_card).
 */
public final class RelatedDocumentCardBinding {
  private final LinearLayout root;

  public final LinearLayout contentLayout;

  public final ImageView selectedImage;

  private RelatedDocumentCardBinding(LinearLayout root, LinearLayout contentLayout, ImageView selectedImage) {
    this.root = root;
    this.contentLayout = contentLayout;
    this.selectedImage = selectedImage;
  }

  public LinearLayout getRoot() {
    return root;
  }

  public static RelatedDocumentCardBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The layout id comes from LayoutIds rather than R.layout, while the child ids below come from
    // R.id. Both must refer to the same layout.
    View root = inflater.inflate(LayoutIds.dap_related_document_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up contentLayout first and then selectedImage; if either is missing, the throw reports
   * that id.
   */
  public static RelatedDocumentCardBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.contentLayout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.selectedImage;
      ImageView selectedImage = ViewBindings.findChildViewById(rootView, id);
      if (selectedImage == null) {
        break missingId;
      }

      // Throws ClassCastException if the root of the tree is not a LinearLayout.
      return new RelatedDocumentCardBinding((LinearLayout) rootView, contentLayout, selectedImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
