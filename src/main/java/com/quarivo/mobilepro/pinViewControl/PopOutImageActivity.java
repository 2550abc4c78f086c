/*
 * A full-screen editor for moving a pin over an image loaded from the path stored as "imgPath".
 * The pin starts at coordinates passed in the intent, and the final position is saved back to
 * SecureSettings. After the first layout it places the starting pin and snapshots the view;
 * centering compares against that snapshot to decide whether Save is enabled. Reset moves the pin
 * to (0,0), which hides it. Save converts view pixels to image pixels and records the result along
 * with the static flags pinDrawn, pinMoved and atOrigin. Cancel asks for confirmation only while
 * Save is enabled, and pinching anywhere zooms the scroll view, never below 1.
 */
package com.quarivo.mobilepro.pinViewControl;

import app.res2.ColorIds;
import app.res2.LayoutIds;
import app.res2.ResourceIds;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.quarivo.mobilepro.PmapApplication;
import com.quarivo.mobilepro.ui.main.MainActivity;

import app.core.AppContextHolder;
import app.core.LabelManager;
import app.core.SecureSettings;

import touch.ViewTouchListener;

public class PopOutImageActivity extends AppCompatActivity implements View.OnClickListener, PinView.ImageListener {

    PinView pinView;
    ImageView imageView;
    Button saveButton;
    Button centerButton;
    Button resetButton;
    Button cancelButton;
    float initialX;
    float initialY;
    Context activityContext;

    /**
     * These are static, so they outlive the activity and are shared by all instances; onCreate
     * resets pinDrawn, while pinMoved is only ever set to true here.
     */
    public static boolean pinDrawn;
    public static boolean pinMoved;
    ScrollView scrollView;

    private ScaleGestureDetector scaleDetector ;
    /**
     * Cumulative pinch scale, clamped to at least 1 in onScale and reapplied after centering.
     */
    private float zoomScale = 1;

    /**
     * While true, Save neither writes coordinates nor closes the activity.
     */
    private Boolean incidentLocked = false;

    /**
     * The snapshot passed in here is ignored; comparisons use referenceBitmap instead.
     */
    @Override
    public void onImageReady(Bitmap output) {
    }

    Bitmap referenceBitmap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityPopOutImage);
        activityContext = this;
        pinDrawn = false;
        Toolbar myToolbar = (Toolbar) findViewById(ResourceIds.toolbar);
        // Set the support ActionBar
        setSupportActionBar(myToolbar);
        // Get the ActionBar here to configure the way it behaves.
        ActionBar ab = this.getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true);

        ab.setTitle("");

        Typeface typeface = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");
        saveButton = findViewById(ResourceIds.btnSave);
        saveButton.setTypeface(typeface);
        saveButton.setEnabled(false);
        saveButton.setText(LabelManager.getInstance().getLabel("lblSave",9));
        saveButton.setTextColor(getResources().getColor(ColorIds.disabledText));
        centerButton = findViewById(ResourceIds.btnCenter);
        resetButton = findViewById(ResourceIds.btnReset);
        cancelButton = findViewById(ResourceIds.btnCancel);
        resetButton.setTypeface(typeface);
        cancelButton.setTypeface(typeface);
        centerButton.setTypeface(typeface);

        saveButton.setOnClickListener(this);
        centerButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        pinView = findViewById(ResourceIds.pinView);
        scrollView = findViewById(ResourceIds.scrollView);
        imageView = findViewById(ResourceIds.imageView);
        pinView.setImgListener(this);

        Bitmap myBitmap;
        // With no stored path, the pin view keeps the drawable from its layout.
        if (SecureSettings.getInstance().getConfigValue("imgPath") != null) {
            myBitmap = BitmapFactory.decodeFile(SecureSettings.getInstance().getConfigValue("imgPath"));
            originalBitmap = myBitmap;
                pinView.setImageBitmap(myBitmap);
        }

        pinView.setVisibility(View.VISIBLE);
        View.OnTouchListener touchListener = new ViewTouchListener(pinView);
        pinView.setOnTouchListener(touchListener);

        Bundle myBundle = new Bundle();
        // The new Bundle is replaced by the intent extras, so the intent must carry extras for the
        // reads below.
        myBundle = getIntent().getExtras();

        // Coordinates arrive as strings in image pixels; if either is missing, both stay 0, which
        // placePin treats as no pin.
        if(myBundle.getString("coordinateX") != null && myBundle.getString("coordinateY") != null) {
            initialX = Float.parseFloat(myBundle.getString("coordinateX", "0.0"));
            initialY = Float.parseFloat(myBundle.getString("coordinateY", "0.0"));
        }
        if(myBundle.getBoolean("IncidentLocked")) {
            incidentLocked = true;
        }

        scaleDetector = new ScaleGestureDetector(this,new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Factors multiply across gestures; for example, 1.5 then 0.5 gives 0.75, which is
                // clamped to 1.
                zoomScale *= scaleDetector.getScaleFactor();
                if (zoomScale < 1)
                    zoomScale = 1;

                scrollView.setScaleX(zoomScale);
                scrollView.setScaleY(zoomScale);

                return true;

            }

        });

        pinView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first so this runs once, after measurement, which
                // placePin's pixel conversion depends on.
                pinView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                placePin(pinView);
                // Snapshot used to tell whether the pin was moved
                referenceBitmap = pinView.getImage().copy(pinView.getImage().getConfig(),true);

            }

        });

        lockSaveButton();
    }

    private static boolean atOrigin;

    private void closeActivity(){
        this.finish();
    }

    /**
     * An enabled Save button stands for unsaved changes, so only then does a Yes/No dialog appear;
     * Yes finishes and No just dismisses.
     */
    private void confirmDiscardOrClose(){
        if(saveButton.isEnabled()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(LabelManager.getInstance().getLabel("lblCancelMsg",9)).setPositiveButton(LabelManager.getInstance().getLabel("lblYes",9), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            }).setNegativeButton(LabelManager.getInstance().getLabel("lblNo",9), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
        else
        {
            finish();
        }
    }

    private void lockSaveButton(){
        saveButton.setEnabled(false);
        saveButton.setTextColor(getResources().getColor(ColorIds.disabledText));
        cancelButton.setEnabled(true);
    }

    /**
     * Finds the image view's centre in the pin view's coordinates; for example, image view at
     * (0,200) sized 600x400 with pin view at (0,100) gives (300,300). Scale is set to 1 while the
     * positions are read and restored afterwards.
     */
    private void resetPinToCenter(){
        scrollView.setScaleX(1);
        scrollView.setScaleY(1);
        int[] POINT = new int[2];
        //getting location of pinview
        pinView.getLocationInWindow(POINT);
        int xLocationOfPinView = POINT[0];
        int yLocationOfPinView = POINT[1];
        int[] pointDimension =  new int[2];
        //getting location of imageview
        imageView.getLocationInWindow(pointDimension);
        //getting top left corner of image
        int xLocationOfImageView = pointDimension[0];
        int yLocationOfImageView = pointDimension[1];
        //getting midpoint of imageview
        int middleWidthOfImageView = imageView.getWidth()/2;
        int middleHeightOfImageView = imageView.getHeight()/2;

        PointF point = new PointF(xLocationOfImageView- xLocationOfPinView + middleWidthOfImageView,
                yLocationOfImageView - yLocationOfPinView + middleHeightOfImageView);
        pinView.movePin(point.x, point.y);
        PopOutImageActivity.this.pinX = point.x;
        PopOutImageActivity.this.pinY = point.y;
        scrollView.setScaleX(zoomScale);
        scrollView.setScaleY(zoomScale);

        // Save stays locked when the view matches the first-layout snapshot, such as after
        // centering onto the starting position.
        if(pinView.getImage().sameAs(referenceBitmap))
        {
            lockSaveButton();
        }
        else
        {
            enableSaveButton();
        }

    }

    public static boolean isAtOrigin() {
        return atOrigin;
    }
    /**
     * atOrigin is judged on view coordinates before conversion and is true only when both are
     * exactly 0, as after Reset.
     */
    private void savePin() {

        if (Float.toString(pinX).equalsIgnoreCase("0.0") && Float.toString(pinY).equalsIgnoreCase("0.0") ) {
            atOrigin = true;
        } else
            atOrigin = false;

        saveCoordinates(pinX, pinY);

        // A difference on either axis, in image pixels, counts as a move.
        // Nothing here sets it back to false.
        if (initialX != pinX || initialY != pinY) {
            pinMoved = true;
        }
        // Back-navigation handling in MainActivity is flagged only when isTrackedActivity is true.
        if(isTrackedActivity())
            MainActivity.backNavigationPending = true;
    }

    public static void setAtOrigin(boolean atOrigin) {
        PopOutImageActivity.atOrigin = atOrigin;
    }

    /**
     * Zero on either axis means there is no starting pin, matching PinView's own drawing rule.
     */
    private void placePin(PinView v) {
        if (initialX != 0.0 && initialY != 0.0) {
            v.placePin(initialX, initialY);
            pinDrawn = true;
        }
    }

    /**
     * Reverses PinView.placePin, turning view pixels into image pixels; for example, view width
     * 500, image width 1000 and x=100 gives 200. The results overwrite pinX and pinY and are
     * stored as strings under "Xaxix" and "Yaxix".
     */
    public void saveCoordinates(float x, float y) {

        int height = pinView.getDrawable().getIntrinsicHeight();
        int width = pinView.getDrawable().getIntrinsicWidth();
        final int winWidth = pinView.getMeasuredWidth();
        final int winHeight = pinView.getMeasuredHeight();
        pinX = (x / winWidth) * width;
        pinY = (y / winHeight) * height;
        SecureSettings.getInstance().setOrRemoveConfigValue("Xaxix", Float.toString(pinX));
        SecureSettings.getInstance().setOrRemoveConfigValue("Yaxix", Float.toString(pinY));
    }

    /**
     * True only once activityContext is set in onCreate and PmapApplication reports a tablet.
     */
    public boolean isTrackedActivity() {
        boolean flag = false;
        PopOutImageActivity mActivity = (PopOutImageActivity) activityContext;
            if (mActivity != null)
                flag = PmapApplication.getSharedInstance().isTablet(mActivity);
        return flag;
    }

    /**
     * Held in view pixels until savePin converts them in place to image pixels.
     */
    float pinX;
    float pinY;
    Bitmap originalBitmap;

    void enableSaveButton(){
        saveButton.setEnabled(true);
        saveButton.setTextColor(getResources().getColor(ColorIds.enabledText));
    }


    /**
     * The window handles the event first, but the value returned reflects only whether the scale
     * detector consumed it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        return scaleDetector.onTouchEvent(ev);
    }


    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == ResourceIds.btnReset) {
            // Reset hides the pin; Save is enabled only if a starting pin was drawn, since
            // otherwise there is nothing to clear.
            pinView.movePin(0, 0);
            pinX = 0;
            pinY = 0;
            if (pinDrawn) {
                enableSaveButton();
            }
        } else if (id == ResourceIds.btnCenter) {
            resetPinToCenter();
        } else if (id == ResourceIds.btnSave) {

            if(!incidentLocked) {
                savePin();
                closeActivity();
            }
        } else if (id == ResourceIds.btnCancel) {
            confirmDiscardOrClose();
            // On tablets the back-navigation flag is set right away, even if the dialog is then
            // answered No.
            if(isTrackedActivity()) MainActivity.backNavigationPending = true;
        }
    }
}
