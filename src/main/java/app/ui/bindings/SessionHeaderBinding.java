/*
 * Holds the nineteen required views of the session_header layout: seventeen TextViews, one
 * ImageView and one Button, under a LinearLayout root. The inflate overloads build the tree from
 * R.layout.session_header and pass it to bind, which is also the entry point for an already
 * inflated tree. bind looks up the ids one after another in a fixed order and either returns a
 * holder in which every field is non-null or throws, naming the first absent id. Its fields are
 * final and public, so callers read the views directly and the binding never changes after it is
 * created.
 */
package app.ui.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import com.quarivo.mobilepro.R;

/**
 * View binding of layout session_header (course and session summary of SessionDetailsFragment).
 */
public final class SessionHeaderBinding {
  /**
   * Root of the inflated header, returned by getRoot for attaching to a parent.
   */
  private final LinearLayout root;

  public final TextView completionLabel;

  public final TextView completionValue;

  public final TextView courseDescription;

  public final TextView courseTitle;

  public final TextView dueDate;

  public final TextView dueDateLabel;

  public final TextView employeeCount;

  public final TextView instructorLabel;

  public final TextView instructorName;

  public final TextView instructorViewMore;

  public final TextView planLabel;

  public final TextView planName;

  public final TextView planViewMore;

  public final TextView recurrenceSequence;

  public final TextView sessionLabel;

  public final TextView sessionName;

  public final ImageView statusIcon;

  public final TextView summaryTitle;

  public final Button updateOutcomeButton;

  /**
   * Private, so every instance comes from bind, which has already checked that none of the
   * nineteen views is null; the argument order must match the call in bind.
   */
  private SessionHeaderBinding(LinearLayout root, TextView completionLabel, TextView completionValue, TextView courseDescription, TextView courseTitle, TextView dueDate, TextView dueDateLabel, TextView employeeCount, TextView instructorLabel, TextView instructorName, TextView instructorViewMore, TextView planLabel, TextView planName, TextView planViewMore, TextView recurrenceSequence, TextView sessionLabel, TextView sessionName, ImageView statusIcon, TextView summaryTitle, Button updateOutcomeButton) {
    this.root = root;
    this.completionLabel = completionLabel;
    this.completionValue = completionValue;
    this.courseDescription = courseDescription;
    this.courseTitle = courseTitle;
    this.dueDate = dueDate;
    this.dueDateLabel = dueDateLabel;
    this.employeeCount = employeeCount;
    this.instructorLabel = instructorLabel;
    this.instructorName = instructorName;
    this.instructorViewMore = instructorViewMore;
    this.planLabel = planLabel;
    this.planName = planName;
    this.planViewMore = planViewMore;
    this.recurrenceSequence = recurrenceSequence;
    this.sessionLabel = sessionLabel;
    this.sessionName = sessionName;
    this.statusIcon = statusIcon;
    this.summaryTitle = summaryTitle;
    this.updateOutcomeButton = updateOutcomeButton;
  }

  /**
   * Returns the same view that bind was given.
   */
  public LinearLayout getRoot() {
    return root;
  }

  /**
   * Produces a detached header. The caller must add getRoot() to a parent itself.
   */
  public static SessionHeaderBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must not be null, because addView is called on it.
   */
  public static SessionHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so that the result is the header's own root; attaching,
    // if requested, happens on the next lines.
    View root = inflater.inflate(R.layout.session_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup searches the subtree under rootView by id. The first null result breaks out and
   * produces the exception, so later ids are not checked.
   */
  public static SessionHeaderBinding bind(View rootView) {
    // Keeps the id of the current lookup so the error message can name the view that was missing.
    int id;
    // Each missing view breaks out of this labeled block to the throw after it.
    missingId: {
      id = R.id.completionLabel;
      // findChildViewById is generic, so the assignment target picks the type; a view of another
      // type with this id fails with ClassCastException rather than returning null.
      TextView completionLabel = ViewBindings.findChildViewById(rootView, id);
      if (completionLabel == null) {
        break missingId;
      }

      id = R.id.completionValue;
      TextView completionValue = ViewBindings.findChildViewById(rootView, id);
      if (completionValue == null) {
        break missingId;
      }

      id = R.id.courseDescription;
      TextView courseDescription = ViewBindings.findChildViewById(rootView, id);
      if (courseDescription == null) {
        break missingId;
      }

      id = R.id.courseTitle;
      TextView courseTitle = ViewBindings.findChildViewById(rootView, id);
      if (courseTitle == null) {
        break missingId;
      }

      id = R.id.dueDate;
      TextView dueDate = ViewBindings.findChildViewById(rootView, id);
      if (dueDate == null) {
        break missingId;
      }

      id = R.id.dueDateLabel;
      TextView dueDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (dueDateLabel == null) {
        break missingId;
      }

      id = R.id.employeeCount;
      TextView employeeCount = ViewBindings.findChildViewById(rootView, id);
      if (employeeCount == null) {
        break missingId;
      }

      id = R.id.instructorLabel;
      TextView instructorLabel = ViewBindings.findChildViewById(rootView, id);
      if (instructorLabel == null) {
        break missingId;
      }

      id = R.id.instructorName;
      TextView instructorName = ViewBindings.findChildViewById(rootView, id);
      if (instructorName == null) {
        break missingId;
      }

      id = R.id.instructorViewMore;
      TextView instructorViewMore = ViewBindings.findChildViewById(rootView, id);
      if (instructorViewMore == null) {
        break missingId;
      }

      id = R.id.planLabel;
      TextView planLabel = ViewBindings.findChildViewById(rootView, id);
      if (planLabel == null) {
        break missingId;
      }

      id = R.id.planName;
      TextView planName = ViewBindings.findChildViewById(rootView, id);
      if (planName == null) {
        break missingId;
      }

      id = R.id.planViewMore;
      TextView planViewMore = ViewBindings.findChildViewById(rootView, id);
      if (planViewMore == null) {
        break missingId;
      }

      id = R.id.recurrenceSequence;
      TextView recurrenceSequence = ViewBindings.findChildViewById(rootView, id);
      if (recurrenceSequence == null) {
        break missingId;
      }

      id = R.id.sessionLabel;
      TextView sessionLabel = ViewBindings.findChildViewById(rootView, id);
      if (sessionLabel == null) {
        break missingId;
      }

      id = R.id.sessionName;
      TextView sessionName = ViewBindings.findChildViewById(rootView, id);
      if (sessionName == null) {
        break missingId;
      }

      id = R.id.statusIcon;
      // Only this lookup expects an ImageView; the other views above are TextViews.
      ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      id = R.id.summaryTitle;
      TextView summaryTitle = ViewBindings.findChildViewById(rootView, id);
      if (summaryTitle == null) {
        break missingId;
      }

      id = R.id.updateOutcomeButton;
      // The one Button in the header; a different widget class with this id in the XML fails the
      // assignment.
      Button updateOutcomeButton = ViewBindings.findChildViewById(rootView, id);
      if (updateOutcomeButton == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException.
      return new SessionHeaderBinding((LinearLayout) rootView, completionLabel, completionValue, courseDescription, courseTitle, dueDate, dueDateLabel, employeeCount, instructorLabel, instructorName, instructorViewMore, planLabel, planName, planViewMore, recurrenceSequence, sessionLabel, sessionName, statusIcon, summaryTitle, updateOutcomeButton);
    }
    // getResourceName gives the "package:id/name" text of the missing id, which the message shows
    // instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
