/*
 * Inflates or wraps one employee row of the session details list and finds its fourteen child
 * views by id: an update button, a round employee image, text views for the employee id and name,
 * and a label and a text view each for outcome, score, trained/certified, training effectiveness
 * and supervisor. bind looks them up in declaration order, stops at the first one missing and
 * throws naming it, so a constructed binding has every field set.
 */
package app.ui.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import com.quarivo.mobilepro.R;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * View binding of layout item_session_details (one employee row of a session).
 */
public final class ItemSessionDetailsBinding {
  private final LinearLayout root;

  /**
   * Typed as Button, so the view with this id in the layout must be a Button or a subclass.
   */
  public final Button btnViewSessionDetailsUpdateOutcome;

  /**
   * CircleImageView from de.hdodenhof.circleimageview; the layout must declare that class, or the
   * cast in bind fails.
   */
  public final CircleImageView ivViewSessionEmployee;

  public final TextView tvViewSessionDetailsEmployeeId;

  public final TextView tvViewSessionDetailsEmployeeName;

  /**
   * Each Label field has a matching Text field, and bind checks the label first.
   */
  public final TextView tvViewSessionDetailsOutcomeLabel;

  public final TextView tvViewSessionDetailsOutcomeText;

  public final TextView tvViewSessionDetailsScoreLabel;

  public final TextView tvViewSessionDetailsScoreText;

  public final TextView tvViewSessionDetailsTrainedCertifiedLabel;

  public final TextView tvViewSessionDetailsTrainedCertifiedText;

  public final TextView tvViewSessionDetailsTrainingEffectivenessLabel;

  public final TextView tvViewSessionDetailsTrainingEffectivenessText;

  /**
   * These ids lack the word Details used by the fields above, so a new lookup must copy the exact
   * layout id rather than the pattern.
   */
  public final TextView tvViewSessionSupervisorLabel;

  public final TextView tvViewSessionSupervisorText;

  /**
   * Arguments are positional and most share the type TextView, so swapping two in the call at the
   * end of bind still compiles but points each field at the other view.
   */
  private ItemSessionDetailsBinding(LinearLayout root, Button btnViewSessionDetailsUpdateOutcome, CircleImageView ivViewSessionEmployee, TextView tvViewSessionDetailsEmployeeId, TextView tvViewSessionDetailsEmployeeName, TextView tvViewSessionDetailsOutcomeLabel, TextView tvViewSessionDetailsOutcomeText, TextView tvViewSessionDetailsScoreLabel, TextView tvViewSessionDetailsScoreText, TextView tvViewSessionDetailsTrainedCertifiedLabel, TextView tvViewSessionDetailsTrainedCertifiedText, TextView tvViewSessionDetailsTrainingEffectivenessLabel, TextView tvViewSessionDetailsTrainingEffectivenessText, TextView tvViewSessionSupervisorLabel, TextView tvViewSessionSupervisorText) {
    this.root = root;
    this.btnViewSessionDetailsUpdateOutcome = btnViewSessionDetailsUpdateOutcome;
    this.ivViewSessionEmployee = ivViewSessionEmployee;
    this.tvViewSessionDetailsEmployeeId = tvViewSessionDetailsEmployeeId;
    this.tvViewSessionDetailsEmployeeName = tvViewSessionDetailsEmployeeName;
    this.tvViewSessionDetailsOutcomeLabel = tvViewSessionDetailsOutcomeLabel;
    this.tvViewSessionDetailsOutcomeText = tvViewSessionDetailsOutcomeText;
    this.tvViewSessionDetailsScoreLabel = tvViewSessionDetailsScoreLabel;
    this.tvViewSessionDetailsScoreText = tvViewSessionDetailsScoreText;
    this.tvViewSessionDetailsTrainedCertifiedLabel = tvViewSessionDetailsTrainedCertifiedLabel;
    this.tvViewSessionDetailsTrainedCertifiedText = tvViewSessionDetailsTrainedCertifiedText;
    this.tvViewSessionDetailsTrainingEffectivenessLabel = tvViewSessionDetailsTrainingEffectivenessLabel;
    this.tvViewSessionDetailsTrainingEffectivenessText = tvViewSessionDetailsTrainingEffectivenessText;
    this.tvViewSessionSupervisorLabel = tvViewSessionSupervisorLabel;
    this.tvViewSessionSupervisorText = tvViewSessionSupervisorText;
  }

  public LinearLayout getRoot() {
    return root;
  }

  /**
   * Inflates without a parent, so nothing is attached.
   */
  public static ItemSessionDetailsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemSessionDetailsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, then added to parent only on request, so root stays the row layout
    // rather than the parent.
    View root = inflater.inflate(R.layout.item_session_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemSessionDetailsBinding bind(View rootView) {
    int id;
    // Each lookup first sets id, so when a break leaves this block id names the view that was
    // missing.
    missingId: {
      id = R.id.btnViewSessionDetailsUpdateOutcome;
      // findChildViewById is generic; a view with this id but another class fails here with a
      // ClassCastException rather than the missing-id error.
      Button btnViewSessionDetailsUpdateOutcome = ViewBindings.findChildViewById(rootView, id);
      if (btnViewSessionDetailsUpdateOutcome == null) {
        break missingId;
      }

      id = R.id.ivViewSessionEmployee;
      // Looked up as CircleImageView, so a plain ImageView with this id fails the cast.
      CircleImageView ivViewSessionEmployee = ViewBindings.findChildViewById(rootView, id);
      if (ivViewSessionEmployee == null) {
        break missingId;
      }

      id = R.id.tvViewSessionDetailsEmployeeId;
      TextView tvViewSessionDetailsEmployeeId = ViewBindings.findChildViewById(rootView, id);
      if (tvViewSessionDetailsEmployeeId == null) {
        break missingId;
      }

      id = R.id.tvViewSessionDetailsEmployeeName;
      TextView tvViewSessionDetailsEmployeeName = ViewBindings.findChildViewById(rootView, id);
      if (tvViewSessionDetailsEmployeeName == null) {
        break missingId;
      }

      // Outcome, score, trained/certified and training effectiveness are each checked label first,
      // then text.
      id = R.id.tvViewSessionDetailsOutcomeLabel;
      TextView tvViewSessionDetailsOutcomeLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvViewSessionDetailsOutcomeLabel == null) {
        break missingId;
      }

      id = R.id.tvViewSessionDetailsOutcomeText;
      TextView tvViewSessionDetailsOutcomeText = ViewBindings.findChildViewById(rootView, id);
      if (tvViewSessionDetailsOutcomeText == null) {
        break missingId;
      }

      id = R.id.tvViewSessionDetailsScoreLabel;
      TextView tvViewSessionDetailsScoreLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvViewSessionDetailsScoreLabel == null) {
        break missingId;
      }

      id = R.id.tvViewSessionDetailsScoreText;
      TextView tvViewSessionDetailsScoreText = ViewBindings.findChildViewById(rootView, id);
      if (tvViewSessionDetailsScoreText == null) {
        break missingId;
      }

      id = R.id.tvViewSessionDetailsTrainedCertifiedLabel;
      TextView tvViewSessionDetailsTrainedCertifiedLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvViewSessionDetailsTrainedCertifiedLabel == null) {
        break missingId;
      }

      id = R.id.tvViewSessionDetailsTrainedCertifiedText;
      TextView tvViewSessionDetailsTrainedCertifiedText = ViewBindings.findChildViewById(rootView, id);
      if (tvViewSessionDetailsTrainedCertifiedText == null) {
        break missingId;
      }

      id = R.id.tvViewSessionDetailsTrainingEffectivenessLabel;
      TextView tvViewSessionDetailsTrainingEffectivenessLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvViewSessionDetailsTrainingEffectivenessLabel == null) {
        break missingId;
      }

      id = R.id.tvViewSessionDetailsTrainingEffectivenessText;
      TextView tvViewSessionDetailsTrainingEffectivenessText = ViewBindings.findChildViewById(rootView, id);
      if (tvViewSessionDetailsTrainingEffectivenessText == null) {
        break missingId;
      }

      // The supervisor pair is checked last; if both are missing, only the label's id is reported.
      id = R.id.tvViewSessionSupervisorLabel;
      TextView tvViewSessionSupervisorLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvViewSessionSupervisorLabel == null) {
        break missingId;
      }

      id = R.id.tvViewSessionSupervisorText;
      TextView tvViewSessionSupervisorText = ViewBindings.findChildViewById(rootView, id);
      if (tvViewSessionSupervisorText == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded; the cast needs the row root to be a
      // LinearLayout.
      return new ItemSessionDetailsBinding((LinearLayout) rootView, btnViewSessionDetailsUpdateOutcome, ivViewSessionEmployee, tvViewSessionDetailsEmployeeId, tvViewSessionDetailsEmployeeName, tvViewSessionDetailsOutcomeLabel, tvViewSessionDetailsOutcomeText, tvViewSessionDetailsScoreLabel, tvViewSessionDetailsScoreText, tvViewSessionDetailsTrainedCertifiedLabel, tvViewSessionDetailsTrainedCertifiedText, tvViewSessionDetailsTrainingEffectivenessLabel, tvViewSessionDetailsTrainingEffectivenessText, tvViewSessionSupervisorLabel, tvViewSessionSupervisorText);
    }
    // If only tvViewSessionDetailsScoreText is missing, id still holds that id and getResourceName
    // gives its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
