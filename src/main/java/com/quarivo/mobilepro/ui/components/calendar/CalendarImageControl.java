/*
 * Renders an attachment's thumbnail with a name-and-size caption, either from an entity id or from
 * one canned attachment chosen by question id and index. Both entry points resolve an
 * AttachmentEntity through AttachmentProvider and show it immediately when its file exists.
 * Otherwise they start a download whose listener writes progress, "Error", or the final thumbnail
 * and caption into the same two views. The getters expose those views and the ids last set.
 * onFinishInflate must have run first, because every path writes to imageView and textView.
 */
package com.quarivo.mobilepro.ui.components.calendar;

import app.res2.ResourceIds;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarivo.mobilepro.data.common.AttachmentEntity;
import com.quarivo.mobilepro.data.common.CannedAttachmentsEntity;

import app.audit.AuditManager;
import app.core.AppContextHolder;
import app.core.AttachmentProvider;

public class CalendarImageControl extends LinearLayout {

    private Context context;

    private String entityId;

    private ImageView imageView;

    private TextView textView;

    private Long payloadId;

    public CalendarImageControl(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (ImageView) findViewById(ResourceIds.thumbnail);
        textView = (TextView) findViewById(ResourceIds.content);
        Typeface font = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");
        textView.setTypeface(font);

    }

    public void showAttachment(String entityId, Long questionId) {

        this.entityId = entityId;
        AttachmentProvider provider = AttachmentProvider.getInstance();
        AttachmentEntity attachment = provider.findByEntityId(entityId);
        final AttachmentEntity hodler; // just a workaround for inner class
        // When no stored attachment exists, each canned entry for questionId is converted in turn
        // and only the last conversion is kept. An empty list leaves attachment null and nothing
        // is shown.
        if (attachment == null && questionId != null) {
            if (provider.findAllCannedByEntityId(questionId).size() > 0) {
                for (CannedAttachmentsEntity canned : AttachmentProvider.getInstance().findAllCannedByEntityId(questionId)) {
                    attachment = AuditManager.getInstance().createAttachmentFromCanned(canned, null);
                }
            }
        }

        // hodler is final so the download listener can read it, and it refers to the same
        // attachment passed to download.
        hodler = attachment;

        if (attachment != null) {
            if (provider.fileExists(attachment)) {
                // Only this branch asks the provider to build a thumbnail before loading it; the
                // download path and showCannedAttachment load without that step.
                provider.createThumbnail(attachment);
                imageView.setImageBitmap(AttachmentProvider.loadThumbnail(attachment));
                String fileSize = Formatter.formatShortFileSize(context, provider.getFileLength(attachment));
                textView.setText(String.format("%s (%s)", attachment.Name, fileSize));
            } else {

                provider.download(attachment, new AttachmentProvider.DownloadListener() {

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        textView.setText("Error");
                    }

                    @Override
                    public void onProgress(int percent) {
                        textView.setText(String.format("%d%%", percent));
                    }

                    @Override
                    public void onComplete(AttachmentEntity entity) {
                        Log.v("CalendarImageControl", "onSuccess");
                        imageView.setImageBitmap(AttachmentProvider.loadThumbnail(entity));
                        // The size and name come from hodler, the entity submitted for download,
                        // not from the entity the callback receives.
                        String fileSize = Formatter.formatShortFileSize(context, provider.getFileLength(hodler));
                        textView.setText(String.format("%s (%s)", hodler.Name, fileSize));
                    }

                });
            }
        }
    }

    public void showCannedAttachment(Long questionId, int index) {

        // payloadId is stored before the bounds check, so it records questionId even when the
        // index is rejected and the views stay untouched.
        payloadId = questionId;

        AttachmentProvider provider = AttachmentProvider.getInstance();
        // Valid indexes run from 0 to size minus 1. With three canned entries, index 3 or -1 shows
        // nothing.
        if (provider.findAllCannedByEntityId(questionId).size() > 0 && index >=0 && index < provider.findAllCannedByEntityId(questionId).size()) {
            CannedAttachmentsEntity canned =  provider.findAllCannedByEntityId(questionId).get(index);
            // Final so the download listener can read its name and file length.
            final AttachmentEntity attachment  = AuditManager.getInstance().createAttachmentFromCanned(canned, null);
            if(attachment != null) {
                if (provider.fileExists(attachment)) {
                    imageView.setImageBitmap(AttachmentProvider.loadThumbnail(attachment));
                    String fileSize = Formatter.formatShortFileSize(context, provider.getFileLength(attachment));
                    textView.setText(String.format("%s (%s)", attachment.Name, fileSize));
                } else {

                    provider.download(attachment, new AttachmentProvider.DownloadListener() {

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            textView.setText("Error");
                        }

                        @Override
                        public void onProgress(int percent) {
                            textView.setText(String.format("%d%%", percent));
                        }

                        @Override
                        public void onComplete(AttachmentEntity entity) {
                            Log.v("CalendarImageControl", "onSuccess");
                            imageView.setImageBitmap(AttachmentProvider.loadThumbnail(entity));
                            String fileSize = Formatter.formatShortFileSize(context, provider.getFileLength(attachment));
                            textView.setText(String.format("%s (%s)", attachment.Name, fileSize));
                        }

                    });
                }
            }
        }
    }

    /**
     * Null until onFinishInflate has run.
     */
    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTextView() {
        return textView;
    }

    /**
     * Set only by showAttachment; getPayloadId likewise reflects only showCannedAttachment.
     */
    public String getEntityId() {
        return entityId;
    }

    public Long getPayloadId() {
        return payloadId;
    }

}
