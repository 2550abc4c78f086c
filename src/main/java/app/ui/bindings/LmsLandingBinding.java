/*
 * Holds direct references to the thirteen named child views of the lms_landing layout, whose root
 * is a LinearLayout, so callers can reach them without looking them up again. Both inflate
 * overloads build the view tree from R.layout.lms_landing and pass it to bind. bind can also be
 * called on a tree that was inflated elsewhere. It looks up each required id in a fixed order and
 * either builds the holder or throws, naming the first id it could not find. All fields are final,
 * so an instance never changes after bind returns it.
 */
package app.ui.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import com.quarivo.mobilepro.R;

/**
 * View binding of layout lms_landing (LMS landing: My training and View sessions rows).
 */
public final class LmsLandingBinding {
  /**
   * Top view of the inflated layout; callers reach it only through getRoot.
   */
  private final LinearLayout root;

  public final LinearLayout BadgeCountLinearLayout;

  public final LinearLayout actionItemsLayout;

  public final ImageView hideButton1;

  public final TextView lblViewSessionsHomeTextView;

  public final ImageView myTrainingArrow;

  public final ImageView myTrainingImageView;

  public final LinearLayout myTrainingLMSActionItemLinearLayout;

  public final TextView notificationTextView;

  public final TextView tvTitle;

  public final TextView tvtrainingLabelTextView;

  public final ImageView viewSessionArrow;

  public final ImageView viewSessionImageView;

  public final LinearLayout viewSessionLMSActionItemLinearLayout;

  /**
   * Private, so every instance comes from bind, which has already checked that no argument is
   * null.
   */
  private LmsLandingBinding(LinearLayout root, LinearLayout BadgeCountLinearLayout, LinearLayout actionItemsLayout, ImageView hideButton1, TextView lblViewSessionsHomeTextView, ImageView myTrainingArrow, ImageView myTrainingImageView, LinearLayout myTrainingLMSActionItemLinearLayout, TextView notificationTextView, TextView tvTitle, TextView tvtrainingLabelTextView, ImageView viewSessionArrow, ImageView viewSessionImageView, LinearLayout viewSessionLMSActionItemLinearLayout) {
    this.root = root;
    this.BadgeCountLinearLayout = BadgeCountLinearLayout;
    this.actionItemsLayout = actionItemsLayout;
    this.hideButton1 = hideButton1;
    this.lblViewSessionsHomeTextView = lblViewSessionsHomeTextView;
    this.myTrainingArrow = myTrainingArrow;
    this.myTrainingImageView = myTrainingImageView;
    this.myTrainingLMSActionItemLinearLayout = myTrainingLMSActionItemLinearLayout;
    this.notificationTextView = notificationTextView;
    this.tvTitle = tvTitle;
    this.tvtrainingLabelTextView = tvtrainingLabelTextView;
    this.viewSessionArrow = viewSessionArrow;
    this.viewSessionImageView = viewSessionImageView;
    this.viewSessionLMSActionItemLinearLayout = viewSessionLMSActionItemLinearLayout;
  }

  /**
   * Returns the root view given to bind; this is the view to add to a parent or pass to
   * setContentView.
   */
  public LinearLayout getRoot() {
    return root;
  }

  /**
   * Inflates with no parent, so the layout parameters in the XML are not resolved against any
   * container and the view stays detached.
   */
  public static LmsLandingBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static LmsLandingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false and adds the view afterwards, so bind receives the
    // inflated root rather than the parent that attaching inflate would return.
    View root = inflater.inflate(R.layout.lms_landing, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findChildViewById searches the subtree below rootView for each required id and stops at the
   * first one that is absent.
   */
  public static LmsLandingBinding bind(View rootView) {
    // Holds the id currently being looked up, so after a break it names the view that was missing.
    int id;
    // Each missing view breaks out of this labeled block to the throw below; the block itself can
    // only end in the return, so control reaches the throw only through a break.
    missingId: {
      id = R.id.BadgeCountLinearLayout;
      LinearLayout BadgeCountLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (BadgeCountLinearLayout == null) {
        break missingId;
      }

      id = R.id.actionItemsLayout;
      LinearLayout actionItemsLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionItemsLayout == null) {
        break missingId;
      }

      id = R.id.hideButton1;
      ImageView hideButton1 = ViewBindings.findChildViewById(rootView, id);
      if (hideButton1 == null) {
        break missingId;
      }

      id = R.id.lblViewSessionsHomeTextView;
      TextView lblViewSessionsHomeTextView = ViewBindings.findChildViewById(rootView, id);
      if (lblViewSessionsHomeTextView == null) {
        break missingId;
      }

      id = R.id.myTrainingArrow;
      ImageView myTrainingArrow = ViewBindings.findChildViewById(rootView, id);
      if (myTrainingArrow == null) {
        break missingId;
      }

      id = R.id.myTrainingImageView;
      ImageView myTrainingImageView = ViewBindings.findChildViewById(rootView, id);
      if (myTrainingImageView == null) {
        break missingId;
      }

      id = R.id.myTrainingLMSActionItemLinearLayout;
      LinearLayout myTrainingLMSActionItemLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (myTrainingLMSActionItemLinearLayout == null) {
        break missingId;
      }

      id = R.id.notificationTextView;
      TextView notificationTextView = ViewBindings.findChildViewById(rootView, id);
      if (notificationTextView == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvtrainingLabelTextView;
      TextView tvtrainingLabelTextView = ViewBindings.findChildViewById(rootView, id);
      if (tvtrainingLabelTextView == null) {
        break missingId;
      }

      id = R.id.viewSessionArrow;
      ImageView viewSessionArrow = ViewBindings.findChildViewById(rootView, id);
      if (viewSessionArrow == null) {
        break missingId;
      }

      id = R.id.viewSessionImageView;
      ImageView viewSessionImageView = ViewBindings.findChildViewById(rootView, id);
      if (viewSessionImageView == null) {
        break missingId;
      }

      id = R.id.viewSessionLMSActionItemLinearLayout;
      LinearLayout viewSessionLMSActionItemLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (viewSessionLMSActionItemLinearLayout == null) {
        break missingId;
      }

      // The cast requires the root of the tree to be a LinearLayout; binding a tree with any other
      // root throws ClassCastException.
      return new LmsLandingBinding((LinearLayout) rootView, BadgeCountLinearLayout, actionItemsLayout, hideButton1, lblViewSessionsHomeTextView, myTrainingArrow, myTrainingImageView, myTrainingLMSActionItemLinearLayout, notificationTextView, tvTitle, tvtrainingLabelTextView, viewSessionArrow, viewSessionImageView, viewSessionLMSActionItemLinearLayout);
    }
    // getResourceName turns the numeric id into its "package:id/name" text, so the message shows,
    // for example, ":id/tvTitle" instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
