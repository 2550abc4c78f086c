/*
 * Handles the dialog's OK button by moving the drawn bitmap into the field that opened the dialog.
 */
package com.quarivo.mobilepro.ui.components

import android.app.Dialog
import android.view.View

class OkClickListener(
    private val signImg: DrawingView,
    private val imgEdit: DrawingView,
    private val dlgImg: Dialog,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (!DrawingView.isModified()) return

        var bitmap = signImg.getBitmap()

        if (bitmap == null) return

        // setBitmap goes first so the rotation scales against the drawn bitmap's own width.
        imgEdit?.setBitmap(signImg.getBitmap())
        imgEdit?.let { DrawingView.rotateBitmapInto(it, bitmap) }
        imgEdit?.listener?.onModified(true)
        DrawingView.setModified(false)

        dlgImg.dismiss()
    }
}
