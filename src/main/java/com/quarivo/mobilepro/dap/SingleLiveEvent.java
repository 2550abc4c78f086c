package com.quarivo.mobilepro.dap;

import androidx.lifecycle.Observer;

import java.util.Iterator;

/**
 * An observer registered after a value was set does not receive that value, because its new
 * wrapper is not pending.
 */
public final class SingleLiveEvent extends androidx.lifecycle.s_2 {
  /**
   * Holds wrappers rather than the caller's observers, so removal has to match on the wrapped
   * observer.
   */
  private final s.b_2 observers = new s.b_2(0, 1, null);

  @Override
  public void i(androidx.lifecycle.n_2 owner, Observer observer) {
    L5.l_2.f(owner, "owner");
    L5.l_2.f(observer, "observer");
    ObserverWrapper wrapper = new ObserverWrapper(observer);
    this.observers.add(wrapper);
    super.i(owner, wrapper);
  }

  @Override
  public void j(Observer observer) {
    L5.l_2.f(observer, "observer");
    ObserverWrapper wrapper = new ObserverWrapper(observer);
    this.observers.add(wrapper);
    super.j(wrapper);
  }

  @Override
  public void m(Object value) {
    // Every wrapper is marked before the superclass gets the value, so each observer receives this
    // value once.
    Iterator iterator = this.observers.iterator();

    while (iterator.hasNext()) {
      ((ObserverWrapper) iterator.next()).markPending();
    }

    super.m(value);
  }

  @Override
  public void n(Observer observer) {
    L5.l_2.f(observer, "observer");
    // Succeeds directly when the argument is itself a wrapper held in the set.
    if (L5.z_2.a(this.observers).remove(observer)) {
      super.n(observer);
    } else {
      // The caller passed the original observer; find and remove its wrapper.
      Iterator iterator = this.observers.iterator();

      do {
        if (!iterator.hasNext()) {
          break;
        }

        ObserverWrapper wrapper = (ObserverWrapper) iterator.next();
        if (L5.l_2.a(wrapper.getObserver(), observer)) {
          iterator.remove();
          super.n(wrapper);
          // Stops after the first match, so only one wrapper per call is removed.
          break;
        }
      } while (true);

    }
  }

  @Override
  public void p(Object value) {
    // Marks every wrapper, the same as in m, before the value is handed on.
    Iterator iterator = this.observers.iterator();

    while (iterator.hasNext()) {
      ((ObserverWrapper) iterator.next()).markPending();
    }

    super.p(value);
  }

  // Delivers a value only once after each new value has been set.
  private static final class ObserverWrapper implements Observer {
    private boolean pending;
    private final Observer observer;

    public ObserverWrapper(Observer observer) {
      L5.l_2.f(observer, "observer");
      this.observer = observer;
    }

    public final Observer getObserver() {
      return this.observer;
    }

    public final void markPending() {
      this.pending = true;
    }

    @Override
    public void onChanged(Object t) {
      // Clearing pending first means a repeated delivery is ignored until the next markPending.
      if (this.pending) {
        this.pending = false;
        this.observer.onChanged(t);
      }

    }
  }
}
