/*
 * Drives a password change screen in three flows chosen by the mode field: a Temp flow that posts
 * straight to the ChangeTempPassword endpoint, and ChangePassword or Expired flows that hand the
 * request to SecurityProvider. onCreateView wires the inflated layout and routes the submit button
 * and both password fields through onClick by their content description. It also installs show,
 * clear and text-watcher listeners that keep field backgrounds and clear buttons in step with the
 * input. Each send path checks HttpClient.isOnline, a non-empty new password and a matching
 * confirmation, and ends in showResultDialog, whose OK button returns to login after a success or
 * when offline.
 */
package app.account;

import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quarivo.mobilepro.BootActivity;

import app.core.AppConfig;
import app.core.AppContextHolder;
import app.core.HttpClient;
import app.core.LabelManager;
import app.core.SecureSettings;
import app.core.SecurityProvider;

import androidx.core.content.ContextCompat;

import org.json.JSONObject;

public class ChangePasswordFragment extends Fragment implements View.OnClickListener{
    /**
     * Read from the USERID argument in every mode except Temp; in Temp mode it keeps whatever the
     * caller assigned.
     */
    public int userId;
    /**
     * Chooses the credential sent with a ChangePassword or Expired request: true sends Username
     * and OldPassword, false sends Token.
     */
    public boolean useUsername;
    /**
     * Public so the caller can set them before the view is created. mode must be non-null by
     * onCreateView and also becomes the submit button's content description. tempPassword must be
     * non-null in Temp mode. username is replaced from the USERNAME argument outside Temp mode.
     */
    public String mode,tempPassword,token,username,oldPassword;
    LabelManager localizer;
    View rootView;
    ImageButton showPasswordButton;
    ImageButton clearPasswordButton;
    ImageButton showConfirmButton;
    ImageButton clearConfirmButton;
    FrameLayout helpLayout;
    TextView label,boldLabel;
    EditText tempPasswordField,newPasswordField,confirmPasswordField;
    TextView titleView;
    /**
     * Track whether each password field currently shows plain text, so each tap on its eye button
     * flips to the other input type and icon.
     */
    private boolean newPasswordVisible = false;
    private boolean confirmPasswordVisible = false;
    private Button submitButton;

    /**
     * Checks run in this order: offline shows a dialog, an empty new password flags both fields,
     * and a mismatch with the confirmation shows a toast. Only then are the JSON body and the
     * plain new password handed to SecurityProvider.changePassword.
     */
    private void submitPasswordChange(String action){

        HttpClient client = HttpClient.getInstance();
        if(client.isOnline()) {
            BootActivity activity = (BootActivity) getActivity();
            if (newPasswordField.getText().length() > 0) {
                // The body always carries userId and Password; a JSON failure is only printed, so
                // the request goes ahead with whatever keys were added before it.
                JSONObject post = new JSONObject();
                try {
                    post.put("userId", userId);
                    post.put("Password", newPasswordField.getText().toString());
                    if(useUsername) {
                        post.put("Username", username);
                        post.put("OldPassword", oldPassword);
                    }
                    else{
                        post.put("Token", token);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The comparison is exact and case-sensitive on the raw text, so a trailing space
                // on one side counts as a mismatch.
                if(newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
                    if (tempPasswordField != null && newPasswordField != null && confirmPasswordField != null) {
                        final String okLabel = LabelManager.getInstance().getLabel("lblOk",9);

                        SecurityProvider.getInstance().changePassword(post,userId,newPasswordField.getText().toString(), new SecurityProvider.PasswordChangeCallback() {
                            @Override
                            public void onFailure(int statusCode, String name)
                            {
                                // The provider's name string is shown as the message and passed as
                                // status, so unless it is Saved or Success with code 200, OK just
                                // dismisses.
                                showResultDialog(localizer.getLabel("btnLogin",9),name,okLabel,statusCode,name);
                            }
                            @Override
                            public void onSuccess(int responseCode, String statusString)
                            {
                                String message = "";
                                // Saved and Success are matched case-insensitively, and the dialog
                                // is given code 200 rather than responseCode, which is what lets
                                // its OK button send the user back to login.
                                if(statusString.equalsIgnoreCase("Saved") || statusString.equalsIgnoreCase("Success"))
                                {
                                    message = LabelManager.getInstance().getLabel("msgPasswordChangeSuccess",9);

                                    showResultDialog(localizer.getLabel("lblResetPassword", 9),message,okLabel,200,statusString);
                                }
                                else if(statusString.equalsIgnoreCase("Error"))
                                {
                                    // An Error status shows the generic communication message with
                                    // an empty status, so OK only closes the dialog.
                                    message = LabelManager.getInstance().getLabel("lblCommunicationError", 9);

                                    showResultDialog(localizer.getLabel("btnLogin",9),message,okLabel,responseCode,"");
                                }
                                else
                                {
                                    // A status such as msgPasswordNotMatchedWithLast:5 carries a
                                    // label key and a value and goes through formatServerMessage;
                                    // any other status string is looked up directly as a label
                                    // key.
                                    if(statusString.contains("msgPasswordNotMatchedWithLast")){
                                        message = formatServerMessage(statusString);

                                        showResultDialog(localizer.getLabel("btnLogin",9),message,okLabel,responseCode,statusString);
                                    }else {
                                        showResultDialog(localizer.getLabel("btnLogin", 9),localizer.getLabel(statusString, 9), okLabel, responseCode, statusString);
                                    }
                                }
                            }
                        });
                    }
                }
                else{
                    activity.showToast(localizer.getLabel("msgPasswordCompare",9));
                }
            } else {
                // Both fields are flagged even when only the new one is empty; the text watchers
                // restore the normal background once a field gets text.
                newPasswordField.setBackgroundResource(DrawableRes.inputErrorBackground);
                confirmPasswordField.setBackgroundResource(DrawableRes.inputErrorBackground);
            }
        }
        else{
            // Code 0 with status Offline makes the dialog's OK button return to the login screen.
            showResultDialog(localizer.getLabel("btnLogin",9),localizer.getLabel("lblYouAreOffline",9),
                    LabelManager.getInstance().getLabel("lblOk",9),0,"Offline");
        }
    }

    /**
     * Nothing is shown when the fragment has no activity. setCancelable(false) means only OK
     * closes the dialog, so the navigation in its handler runs whenever the user leaves it.
     */
    private void showResultDialog(String title,String message,String okLabel, int code, String status){
        FragmentActivity activity = getActivity();
        if(activity!=null) {
            AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
            builderSingle.setMessage(message);
            builderSingle.setTitle(title);
            builderSingle.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only a 200 code with Saved or Success clears the remembered username and
                    // password flags before returning to login. Status Offline returns to login
                    // without touching them. Every other result leaves the user on this screen.
                    if (code == 200 && (status.equalsIgnoreCase("Saved") || status.equalsIgnoreCase("Success"))) {
                        SecureSettings.getInstance().setConfigFlag("RememberUsername", false);
                        SecureSettings.getInstance().setConfigFlag("RememberPassword", false);
                        ((BootActivity) getActivity()).showLoginFragment();
                    } else if (status.equals("Offline")) {
                        ((BootActivity) getActivity()).showLoginFragment();
                    }
                    dialog.dismiss();
                }
            });
            builderSingle.setCancelable(false);
            builderSingle.create().show();
        }

    }

    /**
     * Unlike the result dialogs, this one is cancelable, so back or an outside touch also closes
     * it.
     */
    private void showHelpDialog(String message){
        FragmentActivity activity = getActivity();
        if(activity!=null) {
            AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
            builderSingle.setTitle(LabelManager.getInstance().getLabel("lblHelp",9));
            builderSingle.setMessage(message);
            String okLabel = LabelManager.getInstance().getLabel("lblOk",9);
            builderSingle.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builderSingle.setCancelable(true);
            builderSingle.create().show();
        }
    }

    /**
     * Expects key:value text. For example, msgPasswordNotMatchedWithLast:5 gives key
     * msgPasswordNotMatchedWithLast and value 5, and the result is that key's label with every #
     * replaced by 5. Only the text before a second colon is used.
     */
    private String formatServerMessage(String message){
        String output = "";
        String[] temp1 = message.split(":");
        String key = temp1[0];
        String value = temp1[1];
        output = LabelManager.getInstance().getLabel(key,9).replace("#",value);
        return output;
    }

    /**
     * Temp mode turns the first field into a read-only temporary password box with a key icon and
     * sets the submit text. Any other mode puts the username in the first field and leaves the
     * submit text as inflated. Run again from onResume.
     */
    private void updateLabels(String menu){
        if(menu.equalsIgnoreCase("Temp") ){
            tempPasswordField.setHint(localizer.getLabel("lblTemporaryPassword",9));
            int ID = DrawableRes.keyIcon;
            Drawable drawable = ContextCompat.getDrawable(getActivity(),ID);
            tempPasswordField.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
            // Disabled so the prefilled temporary password, which the Temp request sends as
            // OldPassword, cannot be edited.
            tempPasswordField.setEnabled(false);
            tempPasswordField.setInputType(129);

            newPasswordField.setHint(localizer.getLabel("lblNewPassword",9));
            confirmPasswordField.setHint(localizer.getLabel("lblConfirmPassword",9));
            titleView.setText(localizer.getLabel("lblChangePassword",9));
            submitButton.setText(localizer.getLabel("btnSubmit",9));

            // tempPassword must not be null here; an empty value leaves the field as it is.
            if(!tempPassword.isEmpty()){
                tempPasswordField.setText(tempPassword);
            }
        }else{
            tempPasswordField.setText(username);
            tempPasswordField.setHint(localizer.getLabel("lblUserHint",9));
            newPasswordField.setHint(localizer.getLabel("lblNewPassword",9));
            confirmPasswordField.setHint(localizer.getLabel("lblConfirmPassword",9));
            titleView.setText(localizer.getLabel("lblResetPassword",9));
        }
    }


    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View view) {
        // The submit button carries the mode and both password fields carry pass, as set in
        // onCreateView. A mode other than ChangePassword, Expired or Temp makes the submit button
        // do nothing.
        switch (view.getContentDescription().toString()) {
            case "ChangePassword":
            case "Expired":
                submitPasswordChange(view.getContentDescription().toString());
            break;
            case "Temp":
                // The Temp flow runs the same checks as submitPasswordChange in a different order:
                // empty new password first, then offline, then mismatch.
                if(newPasswordField.getText().toString().length()>0) {
                    BootActivity activity = (BootActivity) getActivity();
                    HttpClient client = HttpClient.getInstance();
                    if(client.isOnline()) {
                        if(newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("Username", username);
                                obj.put("Password", newPasswordField.getText().toString());
                                // OldPassword is read from the disabled temp field, which
                                // updateLabels filled from tempPassword.
                                obj.put("OldPassword", tempPasswordField.getText().toString());

                                String route = AppConfig.getInstance().getBaseUrl() + "/papi/user/ChangeTempPassword";
                                client.postJson(route, obj.toString(), new HttpClient.ResponseCallback() {
                                    @Override
                                    public void onResponse(int statusCode, String response, String error) {

                                    }

                                    @Override
                                    public void onComplete(int statusCode, String response, String apiError) {
                                        // Only onComplete drives the UI. A 200 reply must be JSON
                                        // with a Status. Saved or Success shows the success
                                        // message and, with code 200, lets OK return to login.
                                        // msgPasswordFailure maps to its label. Any other status
                                        // is shown verbatim as the message.
                                        String message = "";
                                        final String okLabel = LabelManager.getInstance().getLabel("lblOk",9);
                                        if(statusCode==200){
                                            try {
                                                JSONObject obj = new JSONObject(response);
                                                String status = obj.getString("Status");
                                                if(status.equalsIgnoreCase("Saved") || status.equalsIgnoreCase("Success")){
                                                    message = LabelManager.getInstance().getLabel("msgPasswordChangeSuccess",9);

                                                    showResultDialog(localizer.getLabel("btnLogin",9),message,okLabel,statusCode,status);
                                                }else if(status.equalsIgnoreCase("msgPasswordFailure")){
                                                    message = LabelManager.getInstance().getLabel("msgPasswordFailure",9);

                                                    showResultDialog(localizer.getLabel("btnLogin",9),message,okLabel,statusCode,status);
                                                }else{
                                                    showResultDialog(localizer.getLabel("btnLogin",9),status,okLabel,statusCode,status);
                                                }
                                            } catch (Exception e) {
                                                // A body that is not JSON or lacks Status is logged
                                                // and shown as a communication error.
                                                e.printStackTrace();
                                                showResultDialog(localizer.getLabel("btnLogin",9),LabelManager.getInstance().getLabel("lblCommunicationError",9),okLabel,statusCode,"");
                                            }
                                        }else{
                                            // Any non-200 code counts as a communication error;
                                            // the empty status keeps OK from navigating.
                                            message = LabelManager.getInstance().getLabel("lblCommunicationError",9);

                                            showResultDialog(localizer.getLabel("btnLogin",9),message,okLabel,statusCode,"");
                                        }
                                    }

                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        else {
                            activity.showToast(localizer.getLabel("msgPasswordCompare",9));
                        }
                    }
                    else{
                        showResultDialog(localizer.getLabel("btnLogin",9),localizer.getLabel("lblYouAreOffline",9),
                                LabelManager.getInstance().getLabel("lblOk",9),0,"Offline");
                    }
                }
                else{
                    newPasswordField.setBackgroundResource(DrawableRes.inputErrorBackground);
                    confirmPasswordField.setBackgroundResource(DrawableRes.inputErrorBackground);
                }
                break;
            case "pass":
                // Reached by tapping either password field, since both carry the pass description;
                // any other description falls through the switch untouched.
                newPasswordField.setFocusable(true);
                confirmPasswordField.setFocusable(true);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Outside Temp mode the user id and name come from the fragment arguments; a missing
        // USERID reads as 0 and a missing USERNAME as null.
        if(!mode.equalsIgnoreCase("Temp")) {
            userId = getArguments().getInt("USERID");
            username = getArguments().getString("USERNAME");
        }
        localizer = LabelManager.getInstance();

        Typeface face = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");
        Typeface boldFont = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-bold.otf");

        rootView = inflater.inflate(LayoutIds.changePassword, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();

        ScrollView scrollView = (ScrollView) rootView.findViewById(ResourceIds.scrollView);

        label = (TextView) rootView.findViewById(ResourceIds.label);
        label.setTypeface(face);

        tempPasswordField = (EditText) rootView.findViewById(ResourceIds.tempPasswordInput);
        tempPasswordField.setTypeface(face);

        newPasswordField = (EditText) rootView.findViewById(ResourceIds.newPasswordInput);
        newPasswordField.setTypeface(face);

        confirmPasswordField = (EditText) rootView.findViewById(ResourceIds.confirmPasswordInput);
        confirmPasswordField.setTypeface(face);

        submitButton = (Button) rootView.findViewById(ResourceIds.submitButton);
        submitButton.setTypeface(face);

        titleView = (TextView) rootView.findViewById(ResourceIds.titleText);
        titleView.setTypeface(face);

        showPasswordButton = (ImageButton) rootView.findViewById(ResourceIds.showPasswordButton);

        clearPasswordButton = (ImageButton) rootView.findViewById(ResourceIds.clearPasswordButton);

        showConfirmButton = (ImageButton) rootView.findViewById(ResourceIds.showConfirmButton);

        clearConfirmButton = (ImageButton) rootView.findViewById(ResourceIds.clearConfirmButton);

        helpLayout = (FrameLayout) rootView.findViewById(ResourceIds.helpLayout);

        boldLabel = (TextView) rootView.findViewById(ResourceIds.helpText);
        boldLabel.setTypeface(boldFont);

        // The submit button and both password fields share this fragment's onClick, told apart by
        // the content descriptions set next.
        submitButton.setOnClickListener(this);
        newPasswordField.setOnClickListener(this);
        confirmPasswordField.setOnClickListener(this);
        newPasswordField.setContentDescription("pass");
        confirmPasswordField.setContentDescription("pass");
        // The mode string doubles as the submit button's routing key in onClick.
        submitButton.setContentDescription(mode);

        updateLabels(mode);

        // Any touch on the scroll area hides the keyboard; returning false lets the scroll view
        // still handle the gesture.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });

        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = LabelManager.getInstance().getLabel("lblHelpPasswordText",9);
                showHelpDialog(message);
            }
        });

        showPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag, not the field, decides which way the toggle goes; each tap swaps the
                // input type and the eye icon together.
                if(newPasswordVisible){
                    //set password invisible
                    newPasswordVisible = false;
                    newPasswordField.setInputType(129);
                    showPasswordButton.setImageResource(DrawableRes.passwordHiddenIcon);
                }
                else{
                    //set password visible
                    newPasswordVisible = true;
                    newPasswordField.setInputType(524289);
                    showPasswordButton.setImageResource(DrawableRes.passwordVisibleIcon);
                }
            }
        });

        clearPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires the text watcher with empty text, which sets the error
                // background; the clear button then stays hidden until the watcher sees text
                // again.
                newPasswordField.getText().clear();
                clearPasswordButton.setVisibility(View.GONE);
            }
        });
        // Returns false so the touch still reaches the field's normal handling and its click
        // listener.
        newPasswordField.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                        return false;
                }
            });

        showConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(confirmPasswordVisible){
                    //set password invisible
                    confirmPasswordVisible = false;
                    confirmPasswordField.setInputType(129);
                    showConfirmButton.setImageResource(DrawableRes.passwordHiddenIcon);
                }
                else{
                    //set password visible
                    confirmPasswordVisible = true;
                    confirmPasswordField.setInputType(524289);
                    showConfirmButton.setImageResource(DrawableRes.passwordVisibleIcon);
                }
            }
        });

        clearConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPasswordField.getText().clear();
                clearConfirmButton.setVisibility(View.GONE);
            }
        });

        newPasswordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text restores the normal background and shows the clear button. Empty
                // text sets the error background but leaves the button's visibility to the clear
                // handler.
                if(s!= null && s.length()>0) {
                    newPasswordField.setBackgroundResource(DrawableRes.inputBackground);
                    clearPasswordButton.setVisibility(View.VISIBLE);
                }
                else {
                    newPasswordField.setBackgroundResource(DrawableRes.inputErrorBackground);
                }
            }
        });

        confirmPasswordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the new-password watcher, applied to the confirmation field and its
                // clear button.
                if(s!= null && s.length()>0) {
                    confirmPasswordField.setBackgroundResource(DrawableRes.inputBackground);
                    clearConfirmButton.setVisibility(View.VISIBLE);
                }
                else {
                    confirmPasswordField.setBackgroundResource(DrawableRes.inputErrorBackground);
                }
            }
        });

        // Warns once at creation when offline; both send paths check connectivity again before
        // sending.
        HttpClient client = HttpClient.getInstance();
        if(!client.isOnline()) {
            BootActivity activity = (BootActivity) getActivity();
            if(activity!=null) {
                activity.showToast(localizer.getLabel("lblYouAreOffline",9));
            }
        }

        return  rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies hints, title and, in Temp mode, the prefilled password each time the fragment
        // resumes.
        updateLabels(mode);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
