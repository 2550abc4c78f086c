/*
 * Extension helpers for form screens. One looks up a related-documents header's linked form
 * through the DAO and reports whether the user may read it. The other sets a progress bar's range
 * and value, and picks its colouring by whether the bar is full.
 */
package com.quarivo.mobilepro.dap

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell
import app.res2.ColorIds
import app.res2.DrawableRes
import app.form.FormContentDao

suspend fun DapCell.RelatedDocumentsHeader?.checkCanReadForm(dao: FormContentDao): Boolean {
    this ?: return false
    val formId = (properties.linkedForm?.value).toString()
    val form = dao.getFormContentByUid(formId)
    // A missing form, missing permissions or a null flag all compare unequal to true, so each
    // gives false.
    return form?.userPermissions?.canReadForm == true
}

fun ProgressBar.setProgressWithTint(max: Int, progress: Int) {
    this.max = max
    this.progress = progress

    context?.let {
        // A complete bar is tinted, otherwise the regular progress drawable is used
        if (max == progress) {
            progressDrawable?.colorFilter = PorterDuffColorFilter(
                ContextCompat.getColor(it, ColorIds.progressComplete),
                PorterDuff.Mode.SRC_IN
            )
        } else {
            // Loading a fresh drawable drops the colour filter, since the tint was set on the
            // earlier instance.
            progressDrawable = ContextCompat.getDrawable(it, DrawableRes.progressDrawable)
        }
    }
}
