/*
 * Fills a protocol list row from an AuditProtocolLookupEntity through the data binding runtime.
 * The constructor maps the row's views into a six-slot array and then marks everything dirty.
 * setProtocol stores the entity, sets bit 0x1 and requests a rebind. When executeBindings later
 * runs, it takes and clears the dirty bits under the object's lock, then writes the description
 * and question count into titleText and the protocol type into subtitleText.
 */
package app.ui.bindings;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.quarivo.mobilepro.data.audits.AuditProtocolLookupEntity;

import app.res2.ResourceIds;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class AuditProtocolItemBindingImpl extends AuditProtocolItemBinding {
  /**
   * Maps view ids to slots: 3 is the divider, 4 the value and 5 the note. Slots 0 (root card), 1
   * and 2 are filled by mapBindings from the layout's binding tags rather than from this map.
   */
  private static final SparseIntArray indexByViewId;

  static {
    indexByViewId = new SparseIntArray();
    indexByViewId.put(ResourceIds.protocolDivider, 3);
    indexByViewId.put(ResourceIds.protocolValue, 4);
    indexByViewId.put(ResourceIds.protocolNote, 5);
  }

  private final CardView card;

  /**
   * Starts with every bit set; the constructor's invalidateAll replaces this with 0x2.
   */
  private long dirtyFlags = -1;

  public AuditProtocolItemBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, indexByViewId));
  }

  private AuditProtocolItemBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slot order matters: 3 becomes dividerView, 1 titleText, 2 subtitleText, 4 valueText and 5
    // noteText.
    super(bindingComponent, root, 0, (View) bindings[3], (TextView) bindings[1], (TextView) bindings[2], (TextView) bindings[4], (TextView) bindings[5]);
    this.card = (CardView) bindings[0];
    this.card.setTag(null);
    this.titleText.setTag(null);
    this.subtitleText.setTag(null);
    setRootTag(root);
    // Schedules a first pass, so both texts are written even if setProtocol is never called.
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    String protocolProtocoldescriptionAndQUES = null;
    String protocolProtocoltype = null;
    String protocolProtocoldescription = null;
    String protocolProtocoldescriptionAndQUESQuestionCountAndRRB = null;
    long dirtyFlags = 0;
    // The snapshot and the reset happen together under the lock, so a setProtocol arriving during
    // this pass sets a fresh bit and causes another pass rather than being lost.
    synchronized(this) {
        dirtyFlags = this.dirtyFlags;
        this.dirtyFlags = 0;
    }
    AuditProtocolLookupEntity protocol = this.protocol;

        // Bit 0x1 is set by setProtocol and bit 0x2 by invalidateAll. Either bit refreshes both
        // texts.
        if ((dirtyFlags & 0x3L) != 0) {
                Long protocolQuestionCount = null;

                // With a null protocol all three locals stay null, and Java string concatenation
                // renders them as null, so the title reads null (null).
                if (protocol != null) {
                    // read protocol.ProtocolDescription
                    protocolProtocoldescription = protocol.ProtocolDescription;
                    // read protocol.QuestionCount
                    protocolQuestionCount = protocol.QuestionCount;
                    // read protocol.ProtocolType
                    protocolProtocoltype = protocol.ProtocolType;
                }


                // ProtocolDescription + " (" + QuestionCount + ")"
                protocolProtocoldescriptionAndQUES = (protocolProtocoldescription) + (" (");
                // For a description of Fire Safety and a count of 12, the title becomes Fire
                // Safety (12).
                protocolProtocoldescriptionAndQUESQuestionCountAndRRB = ((protocolProtocoldescriptionAndQUES) + (protocolQuestionCount));
                protocolProtocoldescriptionAndQUESQuestionCountAndRRB = (protocolProtocoldescriptionAndQUESQuestionCountAndRRB) + (")");
        }
        if ((dirtyFlags & 0x3L) != 0) {

            TextViewBindingAdapter.setText(this.titleText, protocolProtocoldescriptionAndQUESQuestionCountAndRRB);
            TextViewBindingAdapter.setText(this.subtitleText, protocolProtocoltype);
        }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Returns true from construction until the first executeBindings, and again after each
        // setProtocol or invalidateAll until the next pass.
        if (dirtyFlags != 0) {
          return true;
        }
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        dirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Variable 1 is the protocol, the id setProtocol notifies.
    if (1 == variableId) {
      // A value of any other type fails this cast with ClassCastException; other ids return false,
      // so the caller knows the variable was not handled here.
      setProtocol((AuditProtocolLookupEntity) variable);
      return true;
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The local field count is 0, so no observable field is tracked and no change needs a rebind.
    return false;
  }

  @Override
  public void setProtocol(AuditProtocolLookupEntity protocol) {
    this.protocol = protocol;
    synchronized(this) {
        dirtyFlags |= 0x1L;
    }
    // Notifies listeners with id 1, the id setVariable accepts, before the rebind is requested.
    notifyPropertyChanged(1);
    super.requestRebind();
  }
}
