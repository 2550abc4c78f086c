package databinding;

import android.view.View;

/**
 * View binding of the DAP action item card row (ActionItemCardViewHolder's itemViewBinding): holds
 * the card's root view.
 */
public final class WellnessListFragment {
  private final View root;

  private WellnessListFragment(View root) {
    this.root = root;
  }

  public View getRoot() {
    return root;
  }

  public static WellnessListFragment bind(View rootView) {
    return new WellnessListFragment(rootView);
  }
}
