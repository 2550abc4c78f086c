/*
 * Handles taps on the audio dialog's record button as a one-way sequence kept in
 * manager.recordingState. The first tap, from 0, starts recording and schedules a TimerTicker one
 * second later. The second tap, from 1, stops, saves the audio file against the manager's targetId
 * and dismisses the dialog. State 2 is final, so later taps do nothing.
 */
package app.core;

import android.app.AlertDialog;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.TextView;

import app.res2.resources;

import java.io.File;

class RecordClickListener implements View.OnClickListener {
    final AttachmentManager manager;
    final ImageButton button;
    final Animation animation;
    final Handler handler;
    final long startTime;
    final TextView timerView;
    final String entityId;
    final AlertDialog dialog;

    RecordClickListener(AttachmentManager manager, ImageButton button, Animation animation, Handler handler, long startTime, TextView timerView, String entityId, AlertDialog dialog) {
        this.manager = manager;
        this.button = button;
        this.animation = animation;
        this.handler = handler;
        this.startTime = startTime;
        this.timerView = timerView;
        this.entityId = entityId;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (manager.recordingState == 0) {
            Log.v("AttachmentManager", "On record clicked");
            button.startAnimation(animation);
            manager.recordingState = 1;
            button.setImageResource(app.res2.DrawableRes.ic_recording);
            if (AttachmentManager.startRecordingFor(manager)) {
                handler.postDelayed(new TimerTicker(this), 1000L);
            } else {
                // A failed start jumps straight to 2, so the button ignores further taps and no
                // timer runs.
                manager.recordingState = 2;
            }
        } else if (manager.recordingState == 1) {
            Log.v("AttachmentManager", "On record clicked");
            button.startAnimation(animation);
            manager.recordingState = 2;
            AttachmentManager.stopRecordingFor(manager);
            // Stop comes before save so the recorder has finished writing the file.
            AttachmentProvider.getInstance()
                    .saveAttachmentAsync(new File(AttachmentManager.getAudioFilePath(manager)), entityId, AttachmentManager.targetIdOf(manager), false);
            dialog.dismiss();
            // The ticker reposts itself every second, so removing all callbacks is what stops the
            // timer.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
