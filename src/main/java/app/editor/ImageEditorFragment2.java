/*
 * Displays a photo file observed from a view model and lets the user leave the screen by popping
 * the back stack. The view model is resolved lazily through ViewModelFactory, with the hosting
 * activity as its store owner. onCreateView inflates and stores the view, bindViews looks up the
 * image and close button, and onViewCreated starts observing the photo value. Each non-null file
 * is then loaded with Picasso without using its memory cache.
 */
package app.editor;

import app.res2.LayoutIds;
import app.res2.ResourceIds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.MemoryPolicy;

import java.io.File;

import org.koin.core.component.KoinComponent;
import org.koin.core.Koin;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

/**
 * Shows the photo file published by the image editor view model (LoginViewModelHolder), with a close button.
 */
public final class ImageEditorFragment2 extends Fragment implements KoinComponent {
    private File photoFile;
    private View fragmentView;
    private ImageView photoView;

    /**
     * Mode NONE adds no locking, so the first getValue must happen on one thread; here that is the
     * main thread, during onViewCreated.
     */
    private final Lazy viewModel;

    public ImageEditorFragment2() {
        // ActivityProvider makes the hosting activity the store owner; no qualifier, extras
        // producer or parameters producer is passed.
        ActivityProvider ownerProducer = new ActivityProvider(this);
        this.viewModel = LazyKt.lazy(LazyThreadSafetyMode.NONE, new ViewModelFactory(this, null, ownerProducer, null, null));
    }

    private final LoginViewModelHolder getImageEditorViewModel() {
        return (LoginViewModelHolder) this.viewModel.getValue();
    }

    /**
     * Relies on fragmentView, which onCreateView sets, so this must run after that callback.
     */
    private final void bindViews() {
        this.photoView = (ImageView) this.fragmentView.findViewById(ResourceIds.photoImage);
        View closeButton = this.fragmentView.findViewById(ResourceIds.closeButton);
        ((ImageView) closeButton).setOnClickListener((v) -> ImageEditorFragment2.dismissOnClick(ImageEditorFragment2.this, v));
    }

    private static final void dismissOnClick(ImageEditorFragment2 fragment, View v) {
        FragmentActivity activity = fragment.getActivity();
        // A detached fragment has no activity, and a tap then does nothing.
        if (activity != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            if (fragmentManager != null) {
                fragmentManager.popBackStack();
            }
        }
    }

    private static final void showPhoto(ImageEditorFragment2 fragment, File photo) {
        // A null emission is ignored, so the last photo stays on screen and photoFile keeps its
        // previous value.
        if (photo != null) {
            fragment.photoFile = photo;
            // NO_CACHE skips reading from and NO_STORE skips writing to Picasso's memory cache, so
            // a file rewritten at the same path is decoded afresh instead of a stale bitmap being
            // shown.
            Picasso.get().load(photo).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(fragment.photoView);
        }
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.imageEditorFragment, container, false);
        this.fragmentView = view;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.bindViews();
        // Observing with the view lifecycle owner stops updates once the view is destroyed, so
        // showPhoto does not write into an ImageView from a view that no longer exists.
        this.getImageEditorViewModel().getPhotoFile().observe(this.getViewLifecycleOwner(), (photo) -> ImageEditorFragment2.showPhoto(ImageEditorFragment2.this, (File) photo));
    }
}
