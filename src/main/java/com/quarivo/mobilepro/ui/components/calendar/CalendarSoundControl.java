/*
 * Plays an attachment's audio file with a play/stop button, a seek bar and a title showing the
 * name and size. showAttachment resolves the attachment as the other calendar controls do and
 * records its local path in filePath, either at once or after a download finishes. The button
 * toggles playState between 0 and 1. Starting creates a MediaPlayer and posts this Runnable, which
 * moves the seek bar once a second until playback ends. Detaching from the window cancels the
 * pending tick and releases the player.
 */
package com.quarivo.mobilepro.ui.components.calendar;

import app.res2.AnimRes;
import app.res2.DrawableRes;
import app.res2.ResourceIds;
import app.res2.StringRes;

import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivo.mobilepro.data.common.AttachmentEntity;
import com.quarivo.mobilepro.data.common.CannedAttachmentsEntity;

import app.audit.AuditManager;
import app.core.AppContextHolder;
import app.core.AttachmentProvider;

import java.io.File;

public class CalendarSoundControl extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, Runnable {

    private final Context context;

    /**
     * Non-null only between startPlayback and stopPlayback, which releases it and clears it.
     */
    private MediaPlayer mediaPlayer;

    private Handler handler = new Handler();

    private ImageButton playButton;

    private SeekBar seekBar;

    private TextView titleText;

    /**
     * 0 means stopped and 1 means playing; onClick does nothing for any other value.
     */
    int playState;

    private String entityId;

    /**
     * Null until a file is found, either immediately or in onComplete; startPlayback uses it as
     * the data source.
     */
    private String filePath;

    public CalendarSoundControl(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    public void showAttachment(String entityId, Long questionId) {
        this.entityId = entityId;
        AttachmentProvider provider = AttachmentProvider.getInstance();
        AttachmentEntity attachment = provider.findByEntityId(entityId);
        if (attachment == null && questionId != null) {
            CannedAttachmentsEntity canned =
                    AttachmentProvider.getInstance().findCannedById(questionId);
            if (canned != null) {
                attachment = AuditManager.getInstance().createAttachmentFromCanned(canned, null);
            }
        }

        if (attachment != null) {
            if (provider.fileExists(attachment)) {
                File file = provider.getFile(attachment);
                // A null file leaves filePath unchanged while the title is still set.
                if (file != null) {
                    filePath = file.getAbsolutePath();
                }
                String fileSize = Formatter.formatShortFileSize(context, provider.getFileLength(attachment));
                titleText.setText(String.format("%s (%s)", attachment.Name, fileSize));
            } else {
                provider.download(attachment, new AttachmentProvider.DownloadListener() {

                    @Override
                    public void onComplete(AttachmentEntity entity) {
                        Log.v("CalendarSoundControl", "onSuccess");
                        File file = provider.getFile(entity);
                        if (file != null) {
                            filePath = file.getAbsolutePath();
                        }
                        String fileSize = Formatter.formatShortFileSize(context, provider.getFileLength(entity));
                        titleText.setText(String.format("%s (%s)", entity.Name, fileSize));
                    }

                    @Override
                    public void onError(int status, String error) {
                        titleText.setText("Error");
                    }

                    @Override
                    public void onProgress(int bytesDownloaded) {
                        titleText.setText(String.format("%d%%", bytesDownloaded));
                    }

                });
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (playState == 0) {
            startPlayback();
        } else if (playState == 1) {
            stopPlayback();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();


        Typeface font = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");
        playButton = (ImageButton) findViewById(ResourceIds.play_button);
        playButton.setOnClickListener(this);

        titleText = (TextView) findViewById(ResourceIds.title);
        titleText.setTypeface(font);

        seekBar = (SeekBar) findViewById(ResourceIds.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the callback first keeps a pending tick from running after the view is gone,
        // and stopPlayback then releases the player.
        handler.removeCallbacks(this);
        if (mediaPlayer != null) {
            stopPlayback();
        }
        super.onDetachedFromWindow();
    }

    private void startPlayback() {
        // State and icon change before preparing, so a failure inside the try goes through
        // stopPlayback, which restores the play icon and state 0.
        playState = 1;
        playButton.setImageResource(DrawableRes.ic_stop);
        Animation fade = AnimationUtils.loadAnimation(context, AnimRes.fade);
        playButton.startAnimation(fade);
        seekBar.setProgress(0);
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(filePath);
            // prepare() is synchronous and reads the local file on the calling thread before
            // start().
            mediaPlayer.prepare();
            mediaPlayer.start();
            // Max and progress both use milliseconds: a 90000 ms clip gets max 90000, and ten
            // seconds in the bar reads 10000.
            seekBar.setMax(mediaPlayer.getDuration());
            handler.postDelayed(this, 0);
        } catch (Exception e) {
            Log.e("CalendarSoundControl", "prepare() failed");
            Toast.makeText(context, StringRes.playback_error, Toast.LENGTH_LONG).show();
            stopPlayback();
        }
    }

    private void stopPlayback() {
        playState = 0;
        playButton.setImageResource(DrawableRes.ic_play);
        Animation fade = AnimationUtils.loadAnimation(context, AnimRes.fade);
        playButton.startAnimation(fade);
        seekBar.setProgress(0);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void run() {
        // Each tick reposts itself one second later while the player is playing. Once playback
        // finishes, stopPlayback resets the control and no further tick is posted. A tick still
        // pending after a manual stop finds mediaPlayer null and only resets the UI again.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            seekBar.setProgress(mediaPlayer.getCurrentPosition());
            handler.postDelayed(this, 1000);
        } else {
            stopPlayback();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean isUser) {
        // The isUser check keeps run's own setProgress calls from seeking the player; only drags
        // by the user seek.
        if (mediaPlayer != null && isUser) {
            mediaPlayer.seekTo(progress);
        }
    }
}
