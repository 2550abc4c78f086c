/*
 * Declares the search screen's views as public fields for data binding: a search box, three
 * progress bars, a message text, a container and a RecyclerView. The constructor stores the seven
 * views it is given, and a subclass must supply them along with the binding logic.
 */
package app.ui.bindings;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class SearchScreenBinding extends ViewDataBinding {
  public final EditText searchBox;

  public final ProgressBar progressBar;

  public final TextView messageText;

  public final ProgressBar loadingBar;

  public final ProgressBar saveBar;

  public final FrameLayout container;

  public final RecyclerView list;

  /**
   * The three ProgressBar parameters share a type, so callers must pass them in the declared
   * order.
   */
  protected SearchScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText searchBox, ProgressBar progressBar, TextView messageText, ProgressBar loadingBar,
      ProgressBar saveBar, FrameLayout container, RecyclerView list) {
    super(_bindingComponent, _root, _localFieldCount);
    this.searchBox = searchBox;
    this.progressBar = progressBar;
    this.messageText = messageText;
    this.loadingBar = loadingBar;
    this.saveBar = saveBar;
    this.container = container;
    this.list = list;
  }
}
