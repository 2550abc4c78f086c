/*
 * Inflates or wraps the training video layout and finds its close button, progress bar and WebView
 * by id. bind checks them in that order and throws for the first one missing, so the fields are
 * never null after construction.
 */
package app.ui.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import androidx.viewbinding.ViewBindings;
import com.quarivo.mobilepro.R;

/**
 * View binding of layout fragment_my_training_video (online course WebView with a close button).
 */
public final class FragmentMyTrainingVideoBinding {
  private final RelativeLayout root;

  public final ImageView closeButton;

  public final ProgressBar progressIndicator;

  public final WebView webView;

  private FragmentMyTrainingVideoBinding(RelativeLayout root, ImageView closeButton, ProgressBar progressIndicator, WebView webView) {
    this.root = root;
    this.closeButton = closeButton;
    this.progressIndicator = progressIndicator;
    this.webView = webView;
  }

  public RelativeLayout getRoot() {
    return root;
  }

  public static FragmentMyTrainingVideoBinding inflate(LayoutInflater inflater) {
    // With no parent the layout is inflated detached, and its root is not added anywhere.
    return inflate(inflater, null, false);
  }

  public static FragmentMyTrainingVideoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_my_training_video, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentMyTrainingVideoBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.progressIndicator;
      ProgressBar progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = R.id.webView;
      // A view found under this id but of a different class fails the generic cast here with a
      // ClassCastException, not with the missing-id error.
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root view itself must be the RelativeLayout the field is typed as.
      return new FragmentMyTrainingVideoBinding((RelativeLayout) rootView, closeButton, progressIndicator, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
