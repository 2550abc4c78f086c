/*
 * Takes a trimmed code from the keyboard's Done action or the submit button and, when online,
 * passes it to the host through AccessCodeListener. The host is bound in onAttach. Before the
 * hand-off, submit disables the field and button; they stay disabled until setButtonsEnabled(true)
 * is called, and clearAccessCode empties the field.
 */
package account;

import app.core.HttpClient;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quarivo.mobilepro.R;

/**
 * First screen of a new install: takes the company's access code and hands it to the activity, which
 * looks the tenant up and then shows the login.
 */
public class AccessCodeFragment extends Fragment {

    /** Implemented by the hosting activity. */
    public interface AccessCodeListener {
        /**
         * The fragment passes itself, so the host can call setButtonsEnabled or clearAccessCode on
         * it when its lookup ends.
         */
        void submitAccessCode(AccessCodeFragment fragment, String accessCode);
    }

    private EditText accessCodeInput;
    private Button submitButton;
    private AccessCodeListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement AccessCodeListener; any other host makes this cast
        // throw ClassCastException when the fragment attaches.
        listener = (AccessCodeListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.accessCode, container, false);
        // Both faces are loaded from assets on each view creation: bold for the heading, regular
        // for the other texts.
        Typeface face = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/gilroy-regular.otf");
        Typeface boldFont = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/gilroy-bold.otf");

        ((ImageView) rootView.findViewById(ResourceIds.logoImage)).setImageResource(DrawableRes.logo);
        TextView heading = (TextView) rootView.findViewById(ResourceIds.headingText);
        heading.setTypeface(boldFont);
        ((TextView) rootView.findViewById(ResourceIds.instructionView)).setTypeface(face);

        accessCodeInput = (EditText) rootView.findViewById(ResourceIds.accessCodeInput);
        accessCodeInput.setTypeface(face);
        accessCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Done submits, and it is consumed; returning false for other actions leaves
                // them to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit();
                    return true;
                }
                return false;
            }
        });

        submitButton = (Button) rootView.findViewById(ResourceIds.submitButton);
        submitButton.setTypeface(face);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return rootView;
    }

    /** An empty code is ignored; offline, the lookup can't be made and a toast says so. */
    private void submit() {
        // Trimmed, so a code of only spaces counts as empty and nothing happens.
        String code = accessCodeInput.getText().toString().trim();
        if (code.isEmpty()) {
            return;
        }
        if (!HttpClient.getInstance().isOnline()) {
            Toast.makeText(getActivity(), getString(R.string.accessCodeOffline), Toast.LENGTH_LONG).show();
            return;
        }
        // Disabled before the hand-off so a second tap or Done cannot submit the same code twice
        // while the host works on it.
        setButtonsEnabled(false);
        listener.submitAccessCode(this, code);
    }

    public void clearAccessCode() {
        accessCodeInput.setText("");
    }

    public void setButtonsEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
        accessCodeInput.setEnabled(enabled);
    }
}
