/*
 * Resolves a LoginViewModelHolder through Koin each time it is invoked. It uses the store of the
 * owner returned by ownerProducer, creation extras chosen by a fallback chain, and the fragment's
 * Koin scope. Because the instance is kept in the owner's ViewModelStore, later invocations with
 * the same owner get the stored instance back rather than a new one.
 */
package app.editor;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.viewmodel.CreationExtras;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;
import org.koin.android.ext.android.AndroidKoinScopeExtKt;
import org.koin.androidx.viewmodel.GetViewModelKt;
import org.koin.core.qualifier.Qualifier;
import org.koin.core.scope.Scope;

/**
 * Builds the image editor view model (LoginViewModelHolder) on invoke. The qualifier and the extras and parameters producers
 * may each be null.
 */
public final class ViewModelFactory implements Function0 {
    final Fragment fragment;
    final Qualifier qualifier;
    /**
     * Must return a ViewModelStoreOwner, because invoke casts its result to one.
     */
    final Function0 ownerProducer;
    final Function0 extrasProducer;
    final Function0 parametersProducer;

    public ViewModelFactory(Fragment fragment, Qualifier koinQualifier, Function0 ownerProducer, Function0 extrasProducer, Function0 parametersProducer) {
        this.fragment = fragment;
        this.qualifier = koinQualifier;
        this.ownerProducer = ownerProducer;
        this.extrasProducer = extrasProducer;
        this.parametersProducer = parametersProducer;
    }

    @Override
    public final ViewModel invoke() {
        HasDefaultViewModelProviderFactory ownerProducerOwner;
        CreationExtras extras;
        // The producer is called on every invoke; with ActivityProvider, this requires the
        // fragment to be attached.
        ViewModelStoreOwner owner = (ViewModelStoreOwner) this.ownerProducer.invoke();
        ViewModelStore viewModelStore = owner.getViewModelStore();
        // Extras come from extrasProducer first. Otherwise they come from the owner's defaults
        // when it is a HasDefaultViewModelProviderFactory, and failing that from the fragment's own defaults.
        Function0 function0 = this.extrasProducer;
        // A producer that returns null is treated like a missing one, so the chain falls back to
        // default extras.
        CreationExtras extrasCreationExtras = function0 == null ? null : (CreationExtras) function0.invoke();
        if (extrasCreationExtras != null) {
            extras = extrasCreationExtras;
        }
        else {
            ownerProducerOwner = owner instanceof HasDefaultViewModelProviderFactory ? ((HasDefaultViewModelProviderFactory) owner) : null;
            if (ownerProducerOwner != null) {
                extras = ownerProducerOwner.getDefaultViewModelCreationExtras();
            }
            else {
                extras = this.fragment.getDefaultViewModelCreationExtras();
            }
        }
        // The scope comes from the fragment, not from the owner, so Koin resolves the view model's
        // dependencies in the fragment's scope.
        Scope parametersHolder = AndroidKoinScopeExtKt.getKoinScope(this.fragment);
        // A null key lets resolveViewModel use its default key for the class; the qualifier and
        // parametersProducer are passed through as given, even when null.
        return GetViewModelKt.resolveViewModel(Reflection.getOrCreateKotlinClass(LoginViewModelHolder.class), viewModelStore, null, extras, this.qualifier, parametersHolder, this.parametersProducer);
    }
}
