/*
 * Inflates or wraps the session details layout: an employees header text, an included session
 * header and a RecyclerView. bind finds each by id in that order, hands the header's view to
 * SessionHeaderBinding.bind, and throws naming the first id it cannot find.
 */
package app.ui.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import com.quarivo.mobilepro.R;

/**
 * View binding of layout fragment_session_details; header is the included session_header.
 */
public final class FragmentSessionDetailsBinding {
  private final LinearLayout root;

  public final TextView employeesHeader;

  /**
   * A nested binding over the included header rather than a plain View.
   */
  public final SessionHeaderBinding header;

  public final RecyclerView recyclerView;

  private FragmentSessionDetailsBinding(LinearLayout root, TextView employeesHeader, SessionHeaderBinding header, RecyclerView recyclerView) {
    this.root = root;
    this.employeesHeader = employeesHeader;
    this.header = header;
    this.recyclerView = recyclerView;
  }

  public LinearLayout getRoot() {
    return root;
  }

  public static FragmentSessionDetailsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentSessionDetailsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_session_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentSessionDetailsBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.employeesHeader;
      TextView employeesHeader = ViewBindings.findChildViewById(rootView, id);
      if (employeesHeader == null) {
        break missingId;
      }

      id = R.id.header;
      // Taken as a plain View because its children are bound separately just below.
      View headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }
      // This runs before recycler_view is looked up, so anything it throws comes before a missing
      // list would be reported.
      SessionHeaderBinding header = SessionHeaderBinding.bind(headerView);

      // The layout id is recycler_view while the field is recyclerView; the error message would
      // show the layout's name.
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new FragmentSessionDetailsBinding((LinearLayout) rootView, employeesHeader, header, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
