/*
 * MutableLiveData that hands each set or posted value to each observer at most once. Every
 * observer is wrapped in an ObserverWrapper kept in the observers set. setValue and postValue
 * first mark all wrappers pending, and a wrapper forwards a change only while pending, then clears
 * the flag. A value stored before an observer registers is not delivered to it, because a new
 * wrapper starts out not pending.
 */
package com.quarivo.mobilepro.dap;

import androidx.lifecycle.Observer;

import java.util.Iterator;

public final class SingleLiveEvent<T> extends androidx.lifecycle.MutableLiveData<T> {
  /**
   * Holds the wrappers rather than the callers' observers, which is why removeObserver has to
   * match either form.
   */
  private final androidx.collection.ArraySet observers = new androidx.collection.ArraySet();

  @Override
  public void observe(androidx.lifecycle.LifecycleOwner owner, Observer<? super T> observer) {
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(owner, "owner");
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(observer, "observer");
    ObserverWrapper wrapper = new ObserverWrapper(observer);
    this.observers.add(wrapper);
    super.observe(owner, wrapper);
  }

  @Override
  public void observeForever(Observer<? super T> observer) {
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(observer, "observer");
    ObserverWrapper wrapper = new ObserverWrapper(observer);
    this.observers.add(wrapper);
    super.observeForever(wrapper);
  }

  @Override
  public void postValue(T value) {
    // Wrappers are marked at the moment postValue is called, before LiveData delivers the value on
    // the main thread.
    Iterator iterator = this.observers.iterator();

    while (iterator.hasNext()) {
      ((ObserverWrapper) iterator.next()).markPending();
    }

    super.postValue(value);
  }

  @Override
  public void removeObserver(Observer<? super T> observer) {
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(observer, "observer");
    // This succeeds when the argument is itself a wrapper, which is what LiveData passes when it
    // removes an observer whose lifecycle owner is destroyed.
    if (kotlin.jvm.internal.TypeIntrinsics.asMutableCollection(this.observers).remove(observer)) {
      super.removeObserver(observer);
    } else {
      // The caller passed the original observer; find and remove its wrapper.
      Iterator iterator = this.observers.iterator();

      do {
        if (!iterator.hasNext()) {
          break;
        }

        ObserverWrapper wrapper = (ObserverWrapper) iterator.next();
        if (kotlin.jvm.internal.Intrinsics.areEqual(wrapper.getObserver(), observer)) {
          // Stops at the first match, so an observer registered twice needs two removals.
          iterator.remove();
          super.removeObserver(wrapper);
          break;
        }
      } while (true);

    }
  }

  @Override
  public void setValue(T value) {
    // Marks every wrapper, the same as in postValue, before the value is handed on.
    Iterator iterator = this.observers.iterator();

    while (iterator.hasNext()) {
      ((ObserverWrapper) iterator.next()).markPending();
    }

    super.setValue(value);
  }

  // Delivers a value only once after each new value has been set.
  private static final class ObserverWrapper implements Observer {
    private boolean pending;
    private final Observer observer;

    public ObserverWrapper(Observer observer) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(observer, "observer");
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
      if (this.pending) {
        this.pending = false;
        // Clearing the flag first means any further onChanged for the same value is ignored until
        // the next set or post.
        this.observer.onChanged(t);
      }

    }
  }
}
