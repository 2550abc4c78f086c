/*
 * Lets the user ask for a forgotten login name by email. The send button requires a non-empty
 * field and a connection, then requestUsername checks the address format and issues a GET to
 * forgotusername with the encoded address. The Status field of the JSON reply picks a localized
 * message shown by showMessageDialog, which returns to the login screen only after a Success
 * status. Cancel leaves through the activity's startLoginFragment instead.
 */
package app.account;

import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quarivo.mobilepro.BootActivity;

import app.core.AppConfig;
import app.core.AppContextHolder;
import app.core.HttpClient;
import app.core.LabelManager;

import app.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotUsernameFragment extends Fragment {
    LabelManager localizer;

    View rootView;
    TextView headingView, instructionView, titleView;
    EditText emailField;
    Button sendButton, cancelButton;
    ImageView logoView;

    /**
     * The title comes from titlelabel: the two instruction keys use their own labels, and anything
     * else, including an empty string, falls back to btnLogin. The dialog is not cancelable, so
     * returnToLogin is acted on only through OK, after the dialog is dismissed.
     */
    private void showMessageDialog(String message, final boolean returnToLogin, String titlelabel){

        FragmentActivity activity = getActivity();
        AlertDialog.Builder builderSingle;

        if(activity!=null)
        {
            builderSingle = new AlertDialog.Builder(activity);
            if(titlelabel.equals("lblInstructionSent")) {
                builderSingle.setTitle(LabelManager.getInstance().getLabel("lblInstructionSent",9));
            }
            else if(titlelabel.equals("lblInstruction")) {
                builderSingle.setTitle(LabelManager.getInstance().getLabel("lblInstruction",9));
            }
            else{
                builderSingle.setTitle(LabelManager.getInstance().getLabel("btnLogin",9));
            }
            builderSingle.setMessage(message);
            String okLabel = LabelManager.getInstance().getLabel("lblOk",9);
            builderSingle.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if(returnToLogin){
                        BootActivity activity = (BootActivity)getActivity();
                        if(activity!=null)
                        {
                            activity.showLoginFragment();
                        }
                    }
                }
            });
            builderSingle.setCancelable(false);
            AlertDialog dialog = builderSingle.create();
            dialog.show();
        }
    }

    private void updateTexts(){
        sendButton.setText(localizer.getLabel("lblSendUserName",9));
        cancelButton.setText(localizer.getLabel("lblCancel",9));
        headingView.setText(localizer.getLabel("lblForgotUserName",9));
        instructionView.setText(localizer.getLabel("lblPleaseEnterEmailForUsername",9));
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        localizer = LabelManager.getInstance();
        rootView = inflater.inflate(LayoutIds.forgotUsername, container, false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();

        Typeface face = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");
        Typeface boldFont = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-bold.otf");

        titleView = (TextView) rootView.findViewById(ResourceIds.label);
        titleView.setTypeface(face);

        emailField = (EditText) rootView.findViewById(ResourceIds.emailInput);
        emailField.setTypeface(face);
        emailField.setHint(LabelManager.getInstance().getLabel("lblEnterEmail",9));
        emailField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the field clears any error background and shows the cursor; returning
                // false keeps normal focus and typing.
                emailField.setBackgroundResource(DrawableRes.inputBackground);
                emailField.setCursorVisible(true);
                return false;
            }
        });

        sendButton = (Button) rootView.findViewById(ResourceIds.sendButton);
        sendButton.setTypeface(face);

        cancelButton = (Button) rootView.findViewById(ResourceIds.cancelButton);
        cancelButton.setTypeface(face);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BootActivity activity = (BootActivity)getActivity();
                if(activity!=null)
                {
                    // Cancel uses startLoginFragment, while the result dialogs return through
                    // showLoginFragment.
                    activity.startLoginFragment();
                }
            }
        });

        headingView = (TextView) rootView.findViewById(ResourceIds.headingText);
        headingView.setTypeface(boldFont);

        instructionView = (TextView) rootView.findViewById(ResourceIds.instructionView);
        instructionView.setTypeface(face);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field does nothing and shows no message; when offline a toast replaces
                // the request.
                if(emailField.getText() != null && !emailField.getText().toString().equals("")) {
                    HttpClient client = HttpClient.getInstance();
                    if (client.isOnline()) {
                        requestUsername(emailField.getText().toString());
                    }
                    else {
                        BootActivity activity = (BootActivity)getActivity();
                        if(activity!=null)
                        {
                            activity.showToast(localizer.getLabel("lblYouAreOffline",9));
                        }
                    }
                }
            }
        });

        logoView = (ImageView) rootView.findViewById(ResourceIds.logoImage);
        int ID = DrawableRes.logoIcon;
        logoView.setImageResource(ID);

        updateTexts();

        HttpClient client = HttpClient.getInstance();
        // Offline warning at creation; the send button checks again before each request.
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
        // Reapplies button, heading and instruction texts on each resume.
        updateTexts();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Repeats the empty check, so a null or empty address is ignored. An address failing
     * AppUtils.isValidEmail shows a message, and when offline nothing happens.
     */
    public void requestUsername(String emailAddress){
        if(emailAddress != null && !emailAddress.equals("")) {
            if (AppUtils.isValidEmail(emailAddress)) {
                HttpClient client = HttpClient.getInstance();
                if (client.isOnline()) {
                    // The email is appended to the route as an encoded path segment.
                    String route = AppConfig.getInstance().getBaseUrl() + "/papi/user/forgotusername/" + Uri.encode(emailAddress, "@");
                    client.getJson(route, new HttpClient.ResponseCallback() {
                        @Override
                        public void onResponse(int statusCode, String response, String error) {
                            if(statusCode==200){
                                try {
                                    JSONObject obj = new JSONObject(response);
                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onComplete(int statusCode, String response, String apiError) {

                            // Only onComplete drives the UI. Success and ForgotUserNameInfo get
                            // their own messages. Any other non-empty Status is shown from the
                            // label lbl plus that status, so NotFound reads lblNotFound. An empty
                            // Status shows nothing.
                            Log.v("Token response",response);
                            try {
                                JSONObject obj = new JSONObject(response);
                                if (!obj.getString("Status").equals("") && obj.getString("Status").equals("Success")) {
                                    String message = localizer.getLabel("msgViewLoginName",9);
                                    // Each literal backslash-n in the label becomes a newline
                                    // wrapped in apostrophes, then all apostrophes and double
                                    // quotes are stripped. For example, Line1\nLine2 ends up as
                                    // two lines. Apostrophes that were part of the label text are
                                    // removed too.
                                    message = message.replace("\\n","'\n'");
                                    showMessageDialog(message.replace("'","").replaceAll("\"",""),true,"lblInstructionSent");
                                }
                                else if (!obj.getString("Status").equals("") && obj.getString("Status").equals("ForgotUserNameInfo")) {

                                    String message = localizer.getLabel("lblForgotUserNameInfo",9);
                                    message = message.replace("\\n","'\n'");
                                    // returnToLogin is false, so the user stays on this screen
                                    // after reading the instructions.
                                    showMessageDialog(message.replace("'","").replaceAll("\"",""),false,"lblInstruction");
                                }
                                else if(!obj.getString("Status").equals("")){
                                    String idString = String.format("lbl%s",obj.getString("Status"));
                                    String message = localizer.getLabel(idString,9);
                                    showMessageDialog(message,false,"");
                                }
                            }
                            catch(JSONException e){
                                // A body that is not JSON or has no Status is shown raw in a long
                                // toast, provided the fragment still has an activity.
                                e.printStackTrace();
                                Activity toastActivity = getActivity();
                                if (toastActivity != null) {
                                    Toast.makeText(toastActivity, "" + response, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
                }
            }
            else{
                // Shown for a non-empty address that fails the format check; returnToLogin false
                // keeps the user here.
                showMessageDialog(localizer.getLabel("lblEnterValidEmail",9),false,"");
            }
        }
    }
}
