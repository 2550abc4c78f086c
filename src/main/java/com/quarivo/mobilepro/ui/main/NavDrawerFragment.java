/*
 * Builds the navigation drawer. The header shows the user's picture and name, the current location
 * code, a connectivity icon and an upload link, and the menu shows log-off and settings titles
 * from LabelManager in the regular typeface. The picture comes from the current user's Base64 data
 * at creation, and again whenever the picture-downloaded local broadcast arrives while the
 * fragment is resumed. A new picture goes through the system content picker; a background task
 * scales it, uploads it as PNG and shows it. The log-off item is the only menu item handled here.
 */
package com.quarivo.mobilepro.ui.main;

import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;

import app.util.DensityUtils;
import app.util.StyledTypefaceSpan;

import app.core.AppContextHolder;
import app.core.HttpClient;
import app.core.LabelManager;
import app.core.LocationManager;
import app.core.SecureSettings;
import app.core.SecurityProvider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.quarivo.mobilepro.data.common.LocationEntity;
import com.quarivo.mobilepro.data.common.UserEntity;

import de.hdodenhof.circleimageview.CircleImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class NavDrawerFragment extends BaseFragment implements NavigationView.OnNavigationItemSelectedListener
{
    Menu menu;
    ImageView logoView;
    TextView nameText, codeText, uploadText;
    CircleImageView pictureView;
    CircleImageView connectivityIcon;
    ImageView profileView;

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(LayoutIds.nav_drawer_layout, container, false);

        NavigationView navigationView = (NavigationView) rootView.findViewById(ResourceIds.navigation);
        // The header's root view is cast to LinearLayout, and the name, picture, connectivity,
        // code and upload views are looked up inside it.
        LinearLayout headerReference = (LinearLayout) navigationView.getHeaderView(0);

        nameText = (TextView) headerReference.findViewById(ResourceIds.nameText);
        nameText.setTypeface(regularType);
        pictureView = (CircleImageView) headerReference.findViewById(ResourceIds.profile_image);
        connectivityIcon = (CircleImageView) headerReference.findViewById(ResourceIds.connectivityIcon);
        profileView = (ImageView) headerReference.findViewById(ResourceIds.profile_image2);
        logoView = (ImageView) rootView.findViewById(ResourceIds.image);
        logoView.setImageResource(DrawableRes.logoImage);

        codeText = (TextView) headerReference.findViewById(ResourceIds.customCode);
        codeText.setTypeface(regularType);

        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);

        LocationEntity location = LocationManager.getInstance().getCurrentLocation();
        // The code is set only when a current location exists; otherwise the text from the layout
        // stays.
        if (location != null) {
            codeText.setText(location.Code);
        }
        // Tapping the profile image pops every fragment through MainActivity, then shows a new
        // MainFragment tagged "Main".
        profileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).popAllFragments();
                MainFragment mainFragment = new MainFragment();
                replaceFragment(mainFragment, "Main", false);
            }
        });
        uploadText = (TextView) headerReference.findViewById(ResourceIds.uploadButton);
        uploadText.setTypeface(regularType);
        uploadText.setText(LabelManager.getInstance().getLabel("lblUploadPicture", 9));
        uploadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePicker();
            }
        });
        loadUserPicture();
        updateTitleBar();

        menu = navigationView.getMenu();

        LabelManager labels = LabelManager.getInstance();
        MenuItem account = menu.findItem(ResourceIds.accountItem);
        MenuItem logout = menu.findItem(ResourceIds.menuItem3);
        SpannableString logOffTitle = new SpannableString(labels.getLabel("lblLogOff", 9));
        // The span covers the whole label, so the menu title is drawn in regularType; settings
        // gets the same treatment below.
        logOffTitle.setSpan(new StyledTypefaceSpan("", this.regularType), 0, logOffTitle.length(), 0);
        logout.setTitle(logOffTitle);

        SpannableString settingsTitle = new SpannableString(LabelManager.getInstance().getLabel("lblSettings", 9));
        settingsTitle.setSpan(new StyledTypefaceSpan("", this.regularType), 0, settingsTitle.length(), 0);
        account.setTitle(settingsTitle);

        // Sets the activity window so that it neither resizes nor pans when the keyboard appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        updateOnConnectivity();

        TextView version = (TextView) rootView.findViewById(ResourceIds.versionLabel);
        version.setTypeface(this.regularType);
        version.setText(SecureSettings.getAppVersion());

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so picture updates only apply while the
        // fragment is resumed. The action string must match the one pictureReceiver checks.
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.pictureReceiver, new IntentFilter("com.quarivo.securityprovider.notification.user.picture.downloaded"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.pictureReceiver);
    }

    private final BroadcastReceiver pictureReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("com.quarivo.securityprovider.notification.user.picture.downloaded")) {
                // Reloads the picture and name from SecurityProvider's current user.
                loadUserPicture();
            }

        }
    };

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        if (item.getItemId() == ResourceIds.menuItem3) {
            ((MainActivity) getActivity()).logout();

        }

        // Returns false after handling any item, so none is shown as the selected item.
        return false;

    }

    /**
     * Decodes the whole stream, closes it, and scales the result to a square whose side is
     * DensityUtils.dpToPx(48f). Width and height are equal, so a 400x200 image is stretched to a
     * square and its aspect ratio is lost.
     */
    private Bitmap decodeScaledBitmap(InputStream stream) throws IOException {
        Bitmap decoded = BitmapFactory.decodeStream(stream);
        stream.close();
        int dimension = (int) DensityUtils.dpToPx(48f);
        return Bitmap.createScaledBitmap(decoded, dimension, dimension, true);
    }

    private void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Request code 1 is what onActivityResult checks to recognise this result.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == -1) {
            try {
                // A null intent or a null stream is ignored; errors while opening the stream are
                // caught and printed.
                if (data != null) {
                    InputStream imageStream = getActivity().getContentResolver().openInputStream(data.getData());
                    if (imageStream != null) {
                        // Decoding, PNG encoding and the upload run off the main thread.
                        // onPostExecute shows the bitmap only while the fragment is still added,
                        // since getResources needs an attached fragment.
                        new AsyncTask<InputStream, Bitmap, Bitmap>() {
                            @Override
                            protected Bitmap doInBackground(InputStream... inputStreams) {
                                try {
                                    Bitmap scaled = decodeScaledBitmap(inputStreams[0]);
                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    // PNG is lossless, so the quality value of 100 has no effect.
                                    scaled.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                    SecurityProvider.getInstance().uploadIcon(stream.toByteArray());
                                    return scaled;
                                } catch (Exception e) {
                                    // Any failure, including in the upload, falls through to
                                    // return null, so nothing is displayed.
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Bitmap result) {
                                if (result != null && isAdded()) {
                                    pictureView.setImageDrawable(new BitmapDrawable(getResources(), result));
                                }
                            }
                        }.execute(imageStream);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadUserPicture() {
        // Decodes the current user's Base64 picture with default flags. The name is set only
        // together with the picture, and any exception is printed and leaves the header as it was.
        try {
            UserEntity user = SecurityProvider.getInstance().getCurrentUser();
            byte[] bytes = Base64.decode(user.Picture, 0);
            Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (user.Picture != null) {
                pictureView.setImageDrawable(new BitmapDrawable(getResources(), image));
                nameText.setText(user.FullName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateOnConnectivity() {
        HttpClient client = HttpClient.getInstance();
        boolean online = client.isOnline();
        LabelManager labels = LabelManager.getInstance();
        // Chooses the online or offline icon and the matching description from HttpClient.isOnline
        // at the time of the call.
        connectivityIcon.setBackgroundResource(online ? DrawableRes.onlineIcon : DrawableRes.offlineIcon);
        connectivityIcon.setContentDescription(online ? "Online" : "Offline");
    }
    private void updateTitleBar() {
        // Sends a local broadcast on the application context from AppContextHolder, with key_title
        // set to "hide" and bottom_bar set to true.
        Intent intent = new Intent("com.quarivo.mainactivity.updatetoolbar");
        intent.putExtra("key_title", "hide");
        intent.putExtra("bottom_bar", true);
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
    }
}
