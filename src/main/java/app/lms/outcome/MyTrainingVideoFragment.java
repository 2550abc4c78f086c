/*
 * Shows a training launch page full screen in a WebView by POSTing the token from the fragment
 * arguments to the launch URL, and forces the host into landscape. onCreateView inflates the
 * binding and reads the arguments. onViewCreated then builds the progress dialog before starting
 * the load, because the page-progress callback shows and hides that dialog. Closing through the
 * button runs the back-pressed callback, and any dismissal finishes the host activity.
 */
package app.lms.outcome;

import app.res2.LayoutIds;
import app.res2.ResourceIds;

import app.ui.bindings.FragmentMyTrainingVideoBinding;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.net.URLEncoder;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.Charsets;

public final class MyTrainingVideoFragment extends DialogFragment {


    /**
     * Set in onCreateView and null before it; every view access goes through getBinding.
     */
    public FragmentMyTrainingVideoBinding binding;

    /**
     * Read from the LaunchURL argument. When it is absent, no page is posted, but the WebView is
     * still configured.
     */
    private String launchUrl;

    /**
     * Form-encoded into the POST body; a null token makes URLEncoder.encode throw before anything
     * loads.
     */
    private String token;

    private String outcomeId;

    //region views

    private Dialog progressDialog;
    public View  fragmentView;


    public final FragmentMyTrainingVideoBinding getBinding()  {
        return this.binding;
    }
    public final android.view.View getFragmentView()  {
        return this.fragmentView;
    }
    public final void setBinding(FragmentMyTrainingVideoBinding binding) {
        this.binding = binding;
    }
    public final void setFragmentView(View view) {
        this.fragmentView= view;
    }
    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setBinding(FragmentMyTrainingVideoBinding.inflate(inflater));
        View view =  getBinding().getRoot();
        setFragmentView(view);

        // Orientation is requested on the host activity, so the whole screen turns landscape, not
        // just the dialog.
        if (getActivity() != null)
             getActivity().setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) ;

        //region views

        this.recyclerView = getFragmentView().findViewById(ResourceIds.recyclerView);

        //endregion

        //region parameter
        this.launchUrl = requireArguments().getString("LaunchURL");
        // requireArguments throws IllegalStateException when no bundle was set, while a missing
        // key simply yields null.
        this.token = requireArguments().getString("Token");
        this.outcomeId = requireArguments().getString("OutComeId");
        //endregion

        return  getFragmentView();
    }

    /**
     * Finishing the host ends the whole screen along with the video; does nothing once the
     * fragment is detached.
     */
    public final void closeActivity(){
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The progress dialog is tied to the activity window, so it is dismissed here to avoid
        // leaking that window.
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);

        // Any dismissal, including cancelling with the back key, finishes the host; the
        // back-pressed handler does not run on this path.
        closeActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dl = getDialog();
        if (dl != null) {
            Window dlg_window = dl.getWindow();
            if (dlg_window != null) {
                // -1 is MATCH_PARENT in both directions, which makes the dialog fill the screen,
                // and ColorDrawable(0) is fully transparent.
                dlg_window.setLayout(-1, -1);
                dlg_window.setBackgroundDrawable(new ColorDrawable(0));
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupProgressbar();

        // recyclerView is null when the layout has no view with that id, hence the checks.
        if(this.recyclerView != null) {
            this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        if(this.recyclerView != null) {
            this.recyclerView.setHasFixedSize(true);
        }

        (getBinding().progressIndicator).setVisibility(View.VISIBLE);

        getBinding().closeButton.setOnClickListener(v -> onCloseClicked(v));
        loadUrlWithToken();
    }

    private void onCloseClicked(View view) {
        backPressedHandler.invoke();
        closeActivity();
    }

    // Posts the token form-encoded to the launch URL and shows the progress dialog while the page loads.
    private void loadUrlWithToken( ) {

        try {

            // Example: the token a b&c becomes token=a+b%26c.
            String postData = "token=" + URLEncoder.encode(this.token, "UTF-8");

            if (this.launchUrl != null) {
                getBinding().webView.postUrl(this.launchUrl, postData.getBytes(Charsets.UTF_8));
            }
            getBinding().webView.getSettings().setBuiltInZoomControls(true);
            (getBinding().webView).setVerticalScrollBarEnabled(true);
            (getBinding().webView).setHorizontalScrollBarEnabled(true);
            (getBinding().webView).getSettings().setJavaScriptEnabled(true);
            (getBinding().webView).getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            (getBinding().webView).getSettings().setSupportMultipleWindows(false);
            (getBinding().webView).setWebViewClient(new VideoWebViewClient());
            (getBinding().webView).setWebChromeClient( new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    try {
                        super.onProgressChanged(view, newProgress);
                        // show is called on every update below 100 and the dialog is dismissed at
                        // exactly 100. Any exception here also dismisses it, so it cannot stay
                        // stuck on screen.
                        if (newProgress < 100) {
                            if (getProgressDialog() != null) {
                                getProgressDialog().show();
                            }
                        }
                        if (newProgress == 100) {
                            dismissProgress();
                        }
                    } catch (Exception e) {
                        dismissProgress();
                    }
                }
            });

        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    // Rethrows any throwable, checked ones included, without wrapping it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, and T is inferred as an unchecked type at the call
        // site, so the original throwable escapes without a throws clause.
        throw (T) thrown;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog p = super.onCreateDialog(savedInstanceState);
        Window window =p.getWindow();
        if(window != null) {
            // The title feature must be requested before content is set, which is why it is
            // requested on the fresh dialog here.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return p;
    }

    private RecyclerView recyclerView;
    private void setupProgressbar() {
        progressDialog = new Dialog(requireActivity());
        Window v1 = progressDialog.getWindow();
        if (v1 != null) {
            // ColorDrawable(-1) is opaque white. The dialog is not cancelable, so only
            // dismissProgressDialog hides it.
            v1.setBackgroundDrawable(new ColorDrawable(-1));
        }
        progressDialog.setContentView(LayoutIds.progressDialog);
        progressDialog.setCancelable(false);

    }

    private void dismissProgress() {
        dismissProgressDialog();
    }


    private void dismissProgressDialog() {
        if (progressDialog != null) {
            Dialog dialog = progressDialog;

            // Dismisses only while the dialog is showing, so repeated calls at 100 percent are
            // harmless.
            if( dialog!= null && dialog.isShowing()) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    private Dialog getProgressDialog() {
        return this.progressDialog;
    }

    private final Function0<Unit> backPressedHandler;
    private final String tag ;


    /**
     * The framework recreates fragments through the no-arg constructor, which installs the no-op
     * handler, so a handler passed here does not survive recreation.
     */
    public MyTrainingVideoFragment(Function0<Unit> onBackPressed) {
        this.backPressedHandler = onBackPressed;
        this.tag = MyTrainingVideoFragment.class.getSimpleName();
     }
    public MyTrainingVideoFragment() {
        this(() -> defaultBackPressedHandler());
    }

    // Uses the default handler when bit 1 of mask is set.
    public MyTrainingVideoFragment(Function0<Unit> onBackPressed, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? () -> defaultBackPressedHandler() : onBackPressed);
    }

    private static Unit defaultBackPressedHandler() {
        return Unit.INSTANCE;
    }

}
