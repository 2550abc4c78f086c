/*
 * Shows one attachment as a thumbnail or type icon with a name-and-size caption, and sends a local
 * broadcast when the picture is tapped. bindAttachment looks the attachment up by entity id and
 * falls back to a canned attachment found by payloadId. It then renders the attachment at once if
 * its file is on disk, or downloads it and renders it on completion. setTheImageView installs the
 * click listener, so taps broadcast only after something has rendered. onFinishInflate must run
 * before bindAttachment, because every path writes to the views it finds.
 */
package com.quarivo.mobilepro.ui.components.calendar;

import app.res2.DrawableRes;
import app.res2.ResourceIds;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarivo.mobilepro.data.common.AttachmentEntity;
import com.quarivo.mobilepro.data.common.CannedAttachmentsEntity;

import app.audit.AuditManager;
import app.core.AppContextHolder;
import app.core.AttachmentProvider;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class CalendarGeneralControl extends LinearLayout implements View.OnClickListener {

    private final Context context;

    private String entityId;

    /**
     * Null means there is no canned fallback and no question extra in the broadcast.
     */
    private Long payloadId;

    private ImageView imageView;

    private TextView textView;

    public CalendarGeneralControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarGeneralControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void bindAttachment(String entityId, Long payloadId) {
        this.entityId = entityId;
        this.payloadId = payloadId;
        AttachmentProvider provider = AttachmentProvider.getInstance();

        AttachmentEntity attachment = provider.findByEntityId(entityId);
        // The canned lookup runs only when nothing is stored under entityId and a payloadId was
        // given. If neither lookup yields anything, the views stay unchanged.
        if (attachment == null && payloadId != null) {
            CannedAttachmentsEntity canned =
                    AttachmentProvider.getInstance().findCannedById(payloadId);
            if (canned != null) {
                attachment = AuditManager.getInstance().createAttachmentFromCanned(canned, null);
            }
        }
        if (attachment != null) {
            // Until onComplete renders the entity the provider returns, the caption shows progress
            // or "Error".
            if (provider.fileExists(attachment)) {
                setTheImageView(attachment);
            } else {
                provider.download(attachment, new AttachmentProvider.DownloadListener() {

                    @Override
                    public void onComplete(AttachmentEntity entity) {
                        setTheImageView(entity);
                    }

                    @Override
                    public void onError(int status, String error) {
                        textView.setText("Error");
                    }

                    @Override
                    public void onProgress(int bytesDownloaded) {
                        // The value is printed with a percent sign after it, so 42 shows as "42%".
                        textView.setText(String.format("%d%%", bytesDownloaded));
                    }

                });
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        Typeface font = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");
        imageView = (ImageView) findViewById(ResourceIds.image_view);
        textView = (TextView) findViewById(ResourceIds.text_view);
        textView.setTypeface(font);
    }

    private void setTheImageView(AttachmentEntity attachment) {

        AttachmentProvider provider = AttachmentProvider.getInstance();
        // A decoded thumbnail wins. Only when none loads do the type checks pick an icon, in the
        // order document, PDF, spreadsheet, presentation, then the plain file icon.
        Bitmap bitmap = AttachmentProvider.loadThumbnail(attachment);

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (AttachmentProvider.isDocument(attachment)) {
            imageView.setImageResource(DrawableRes.ic_attachment_document);
        } else if (AttachmentProvider.isPdf(attachment)) {
            imageView.setImageResource(DrawableRes.ic_attachment_pdf);
        } else if (AttachmentProvider.isSpreadsheet(attachment)) {
            imageView.setImageResource(DrawableRes.ic_attachment_spreadsheet);
        } else if (AttachmentProvider.isPresentation(attachment)) {
            imageView.setImageResource(DrawableRes.ic_attachment_presentation);
        } else {
            imageView.setImageResource(DrawableRes.ic_attachment_file);
        }

        // The listener is attached only here, so a control whose attachment never rendered ignores
        // taps.
        imageView.setOnClickListener(this);
        // Setup The image title
        String fileSize = Formatter.formatShortFileSize(context, provider.getFileLength(attachment));
        textView.setText(String.format("%s (%s)", attachment.Name, fileSize));

    }

    @Override
    public void onClick(View view) {

        // The same string serves as the action and as the extra key for entityId. A payloadId of
        // 17 is sent as "17" under the ".question" key.
        Intent intent = new Intent("calendar.general.control.on.clicked");
        // set entity id for the clicked attachment
        intent.putExtra("calendar.general.control.on.clicked", entityId);
        if (payloadId !=  null) {
            intent.putExtra("calendar.general.control.on.clicked.question", String.valueOf(payloadId));
        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
