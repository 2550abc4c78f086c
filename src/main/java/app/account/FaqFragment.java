/*
 * Shows the FAQ layout in the app's fonts. Its only behaviour is the Close button, whose target
 * depends on isAccessCode, set by the caller before the fragment is shown, and on whether
 * AppConfig has a tenant.
 */
package app.account;

import app.core.AppConfig;
import app.res2.LayoutIds;
import app.res2.ResourceIds;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quarivo.mobilepro.BootActivity;

/**
 * Answers to the questions users ask before they can sign in. isAccessCode is set when it is opened
 * before login; Close then returns to the login, or to the access code entry while no company is set up.
 */
public class FaqFragment extends Fragment {
    public boolean isAccessCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.faq, container, false);
        Typeface face = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/gilroy-regular.otf");
        Typeface boldFont = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/gilroy-bold.otf");
        ((TextView) rootView.findViewById(ResourceIds.headingText)).setTypeface(boldFont);
        ((TextView) rootView.findViewById(ResourceIds.instructionView)).setTypeface(face);

        // The layout's cancel button serves as Close.
        Button closeButton = (Button) rootView.findViewById(ResourceIds.cancelButton);
        closeButton.setTypeface(face);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null once the fragment is detached, and the host must be a BootActivity or the
                // cast throws.
                BootActivity activity = (BootActivity) getActivity();
                if (activity == null) {
                    return;
                }
                // Three cases: opened before login with no tenant goes to the access code entry,
                // opened before login with a tenant goes to the login, and otherwise the back
                // stack is popped to the screen that opened the FAQ.
                if (isAccessCode && AppConfig.getInstance().getTenant() == null) {
                    activity.showAccessCodeFragment();
                } else if (isAccessCode) {
                    activity.startLoginFragment();
                } else {
                    activity.getSupportFragmentManager().popBackStack();
                }
            }
        });
        return rootView;
    }
}
