/*
 * Reads a trimmed username on Send and, when online, passes it to
 * SecurityProvider.requestPasswordReset. The JSON Status of the reply picks the label of a
 * non-cancellable dialog, and only the status EmailSentSuccessfully makes its OK go back to the
 * login. Send stays disabled while the request runs and is re-enabled on every outcome in
 * showMessageDialog. All texts come from LabelManager, and Cancel returns to the login at once.
 */
package account;

import app.core.HttpClient;
import app.core.LabelManager;
import app.core.SecurityProvider;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quarivo.mobilepro.BootActivity;
import com.quarivo.mobilepro.data.common.LocationEntity;
import com.quarivo.mobilepro.data.common.UserEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that takes a username and asks the server to e-mail that user a link to reset the password.
 */
public class ForgotPasswordFragment extends Fragment {
    private LabelManager localizer;
    private EditText usernameField;
    private Button sendButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set here and used later by requestReset and showMessageDialog, which run only from this
        // view's buttons, so they always find it set.
        localizer = LabelManager.getInstance();
        View rootView = inflater.inflate(LayoutIds.forgotPassword, container, false);
        Typeface face = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/gilroy-regular.otf");
        Typeface boldFont = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/gilroy-bold.otf");

        ((ImageView) rootView.findViewById(ResourceIds.logoImage)).setImageResource(DrawableRes.logoIcon);
        TextView heading = (TextView) rootView.findViewById(ResourceIds.headingText);
        heading.setTypeface(boldFont);
        heading.setText(localizer.getLabel("lblForgotPassword", 9));
        TextView instruction = (TextView) rootView.findViewById(ResourceIds.instructionView);
        instruction.setTypeface(face);
        instruction.setText(localizer.getLabel("lblPleaseEnterUserName", 9));

        usernameField = (EditText) rootView.findViewById(ResourceIds.username);
        usernameField.setTypeface(face);
        usernameField.setHint(localizer.getLabel("lblUserName", 9));

        sendButton = (Button) rootView.findViewById(ResourceIds.sendButton);
        sendButton.setTypeface(face);
        sendButton.setText(localizer.getLabel("lblSend", 9));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a name of only spaces is treated as empty and ignored by
                // requestReset.
                requestReset(usernameField.getText().toString().trim());
            }
        });

        Button cancelButton = (Button) rootView.findViewById(ResourceIds.cancelButton);
        cancelButton.setTypeface(face);
        cancelButton.setText(localizer.getLabel("lblCancel", 9));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null once the fragment is detached; the host must be a BootActivity or this cast
                // throws.
                BootActivity activity = (BootActivity) getActivity();
                if (activity != null) {
                    activity.startLoginFragment();
                }
            }
        });
        return rootView;
    }

    /** An empty username is ignored; offline, a toast says the request can't be made. */
    private void requestReset(String username) {
        if (username.isEmpty()) {
            return;
        }
        if (!HttpClient.getInstance().isOnline()) {
            BootActivity activity = (BootActivity) getActivity();
            if (activity != null) {
                activity.showToast(localizer.getLabel("lblYouAreOffline", 9));
            }
            return;
        }
        // Disabled so the request cannot be sent twice while it is pending; showMessageDialog
        // enables it again on success and failure alike.
        sendButton.setEnabled(false);
        SecurityProvider.getInstance().requestPasswordReset(username, new SecurityProvider.UserLookupCallback() {
            @Override
            public void onSuccess(int responseCode, String message, UserEntity userEntity, LocationEntity locationEntity) {
                String status = null;
                try {
                    // The reply is expected to be JSON with a Status string; if parsing fails,
                    // status stays null and the stack trace is printed.
                    status = new JSONObject(message).getString("Status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // equalsIgnoreCase returns false for a null argument, so a reply that did not
                // parse never counts as sent.
                boolean sent = "EmailSentSuccessfully".equalsIgnoreCase(status);
                // The label key is built from the status: a Status of EmailSentSuccessfully looks
                // up lblEmailSentSuccessfully, while a null status falls back to
                // lblValidationError.
                showMessageDialog(localizer.getLabel(status != null ? "lbl" + status : "lblValidationError", 9), sent);
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                // Any failure, whatever its status code, shows the generic validation message and
                // keeps the user on this screen.
                showMessageDialog(localizer.getLabel("lblValidationError", 9), false);
            }
        });
    }

    /** After the e-mail is sent, OK returns to the login. */
    private void showMessageDialog(String message, final boolean returnToLogin) {
        // Re-enabled before the activity check, so Send works again even when the fragment is
        // detached and no dialog can be shown.
        sendButton.setEnabled(true);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Not cancellable, so the dialog closes only through OK, which is where the return to the
        // login happens.
        new AlertDialog.Builder(activity)
                .setTitle(localizer.getLabel("lblForgotPassword", 9))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(localizer.getLabel("lblOk", 9), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Read again at click time and null-checked, since the fragment may have
                        // been detached while the dialog was open.
                        BootActivity boot = (BootActivity) getActivity();
                        if (returnToLogin && boot != null) {
                            boot.showLoginFragment();
                        }
                    }
                })
                .show();
    }
}
