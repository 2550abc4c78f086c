/*
 * Declares the protocol row's five views and its protocol variable; AuditProtocolItemBindingImpl
 * supplies setProtocol and the pass that writes the protocol into titleText and subtitleText.
 */
package app.ui.bindings;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.quarivo.mobilepro.data.audits.AuditProtocolLookupEntity;

public abstract class AuditProtocolItemBinding extends ViewDataBinding {
  public final View dividerView;

  public final TextView titleText;

  public final TextView subtitleText;

  public final TextView valueText;

  public final TextView noteText;

  /**
   * Current protocol, null until setProtocol runs; the subclass reads it at the start of each
   * binding pass.
   */
  protected AuditProtocolLookupEntity protocol;

  protected AuditProtocolItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View dividerView, TextView titleText, TextView subtitleText, TextView valueText,
      TextView noteText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dividerView = dividerView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.valueText = valueText;
    this.noteText = noteText;
  }

  public abstract void setProtocol(
      AuditProtocolLookupEntity protocol);

  public AuditProtocolLookupEntity getProtocol() {
    return protocol;
  }
}
