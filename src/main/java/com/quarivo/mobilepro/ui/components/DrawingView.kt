/*
 * Implements a signature field. In its first state it shows an icon, and a tap opens a dialog
 * holding a second DrawingView that is put into drawing state with the same Paint. That view turns
 * touches into smoothed paths painted onto an offscreen bitmap. It also records each stroke as
 * points divided by the view width, so the SignPath can be serialized with Gson and replayed at
 * another size. On OK, OkClickListener hands the drawn bitmap back, and the field shows a rotated,
 * scaled copy. A modified flag shared by every instance decides whether OK acts.
 */
package com.quarivo.mobilepro.ui.components

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.Button
import app.core.AppContextHolder
import app.core.LabelManager
import app.res2.DrawableRes
import app.res2.LayoutIds
import app.res2.ResourceBool
import app.res2.ResourceIds
import com.google.gson.Gson
import com.quarivo.mobilepro.model.SignPath
import com.quarivo.mobilepro.model.SignPathStroke
import kotlin.math.abs

class DrawingView : View, View.OnClickListener, DialogInterface.OnClickListener {

    /**
     * In drawing state this receives committed strokes; in ready state it is the image stretched
     * into the view.
     */
    private var bitmap: Bitmap? = null
    private var canvas: Canvas? = null
    private val strokePath = Path()
    private val cursorPath = Path()
    private val bitmapPaint = Paint(Paint.DITHER_FLAG)
    private val outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLUE
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.MITER
        strokeWidth = 4f
    }

    /**
     * Shared with the dialog's view; while null, strokes are still recorded but never painted.
     */
    var paint: Paint? = null
    var state = STATE_INIT

    private var srcRect = Rect()
    private var dstRect = Rect()
    private var scale = 1f

    private var lastX = 0f
    private var lastY = 0f

    private var currentStroke: SignPathStroke? = null
    private var signPath = SignPath()

    var controlId = ""

    var listener: ModifiedListener? = null

    /**
     * Chooses the compact dialog layout when the large-screen flag is false.
     */
    private val compactLayout: Boolean = !resources.getBoolean(ResourceBool.largeScreen)

    interface ModifiedListener {
        fun onModified(modified: Boolean)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    private fun init() {
        scale = 1f
        controlId = ""
        state = STATE_INIT
        setOnClickListener(this)
    }

    override fun onClick(v: View?) {

        // Drawing state, which onDraw and onTouchEvent test as the literal 2.
        val set = 2

        if (state == STATE_INIT) {

            val dlgImg = Dialog(context)
            val fontPath = "fonts/gilroy-regular.otf"
            val ctx = AppContextHolder.getInstance().context
            val typeface = Typeface.createFromAsset(ctx?.assets, fontPath)

            dlgImg.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dlgImg.setContentView(if (compactLayout) LayoutIds.drawingDialogCompact else LayoutIds.drawingDialog)

            // The layout must hold a DrawingView under this id, otherwise the cast throws.
            val signImg = dlgImg.findViewById<View>(ResourceIds.mobileimageEditPreviewImage) as DrawingView

            val btnOk: Button? = dlgImg.findViewById<Button>(ResourceIds.mobileimageEditButtonOk)
            btnOk?.typeface = typeface
            if (btnOk != null) {
                try {
                    // If the lookup throws, the button keeps its layout text.
                    val storeLbl = LabelManager.getInstance().getLabel("lblOk", 9)
                    btnOk.text = storeLbl
                } catch (e: java.lang.Exception) {
                }
            }

            btnOk?.setOnClickListener(OkClickListener(signImg, this, dlgImg))

            val btnCancel: Button? = dlgImg.findViewById<Button>(ResourceIds.mobileimageEditButtonCancel)
            btnCancel?.typeface = typeface
            if (btnCancel != null) {
                try {
                    val storeLbl = LabelManager.getInstance().getLabel("lblCancel", 9)
                    btnCancel.text = storeLbl
                } catch (e: java.lang.Exception) {
                }
            }
            // Cancel clears the shared flag, so a later OK in another dialog does nothing until a
            // new touch.
            btnCancel?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener?.onModified(false)
                    setModified(false)
                    dlgImg.dismiss()
                }
            })

            signImg.paint = paint
            signImg.state = set

            dlgImg.show()
        }
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
    }

    companion object {
        private const val STATE_INIT = 1
        private const val STATE_READY = 3

        /**
         * Companion state, so one flag is shared by the field view, the dialog view and any other
         * instance.
         */
        private var modified = false

        fun isModified() = modified
        fun setModified(modf: Boolean) {
            modified = modf
        }

        fun rotateBitmapInto(drawingView: DrawingView, bitmap: Bitmap) {
            drawingView.setRotatedBitmap(bitmap)
        }

        /**
         * Keeps a normalized coordinate within 0 to max; X uses the default of 1.
         */
        private fun clamp(value: Float, max: Float = 1f): Float {
            if (value < 0) return 0f
            if (value > max) return max
            return value
        }
    }

    private fun redrawStrokes() {
        for (stroke in signPath.strokes) {
            strokePath.reset()

            lastX = stroke.startX * scale
            lastY = stroke.startY * scale
            strokePath.moveTo(lastX, lastY)

            // Replays only as many points as both lists hold, so a length mismatch cannot overrun.
            for (index in 0 until minOf(stroke.moveX.size, stroke.moveY.size)) {
                val moveX = stroke.moveX[index] * scale
                val moveY = stroke.moveY[index] * scale
                // Curves toward the midpoint of the previous and current sample, the same
                // smoothing extendStroke uses live.
                strokePath.quadTo(lastX, lastY, (moveX + lastX) / 2, (moveY + lastY) / 2)
                lastX = moveX
                lastY = moveY
            }
            strokePath.lineTo(lastX, lastY)

            // Strokes go onto the backing bitmap, so a second call paints over the ones already
            // there.
            if (paint != null && canvas != null) {
                canvas?.drawPath(strokePath, paint!!)
            }
        }
        invalidate()
    }

    private fun finishStroke(x: Float, y: Float) {
        // Completes the curve to the last accepted sample, since each quad stops at a midpoint.
        strokePath.lineTo(lastX, lastY)
        cursorPath.reset()

        if (paint != null && canvas != null) {
            canvas?.drawPath(strokePath, paint!!)
        }

        strokePath.reset()

        currentStroke?.let {
            it.finishX = clamp(x / scale)
            // The Y limit is height divided by width, so it can exceed 1 on tall views.
            it.finishY = clamp(y / scale, height / scale)
            signPath.strokes.add(it)
        }
    }

    private fun extendStroke(x: Float, y: Float) {
        val dx = abs(x - lastX)
        val dy = abs(y - lastY)

        // Moves under 4 px on both axes are dropped; from (100,100), a move to (103,102) is
        // ignored, while (106,100) adds a quad ending at (103,100).
        if (dx >= 4 || dy >= 4) {
            strokePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2)
            lastX = x
            lastY = y

            cursorPath.reset()
            // Draws a 30 px circle under the finger, which onDraw paints with the blue outline.
            cursorPath.addCircle(x, y, 30f, Path.Direction.CW)

            currentStroke?.let {
                it.moveX.add(clamp(x / scale))
                it.moveY.add(clamp(y / scale, height / scale))
            }
        }
    }

    private fun startStroke(x: Float, y: Float) {
        strokePath.reset()
        strokePath.moveTo(x, y)

        lastX = x
        lastY = y

        // Both axes are divided by the width, and Y is capped at height / width. With width 800 and
        // height 1200, a touch at (400, 1000) is stored as (0.5, 1.25).
        currentStroke = SignPathStroke().apply {
            this.startX = clamp(x / scale)
            this.startY = clamp(y / scale, height / scale)
        }
    }

    private fun setRotatedBitmap(bitmap: Bitmap) {
        try {
            state = STATE_READY
            // Width of the bitmap held now, or 1 if none. OkClickListener calls setBitmap first,
            // so this is the drawn bitmap's width.
            val mw = this.bitmap?.width?.toFloat() ?: 1f
            val sw = bitmap.width.toFloat()
            val sh = bitmap.height.toFloat()

            val matrix = Matrix()
            matrix.postRotate(90f, sw / 2, sw / 2)
            // After a 90° turn the image's width is its former height, so the result is 0.9·mw
            // wide; with mw 400 and sh 1000, scl is 0.36 and the width is 360.
            val scl = 0.9f * (mw / sh)
            matrix.postScale(scl, scl)

            val bmpRot: Bitmap

            // Zero-sized input is skipped, but state has already switched to ready.
            if (bitmap.width > 0 && bitmap.height > 0) {
                bmpRot = Bitmap.createBitmap(
                    bitmap,
                    0, 0,
                    bitmap.width, bitmap.height,
                    matrix,
                    true
                )
                setBitmap(bmpRot)
            }
        } catch (e: Exception) {
        }
    }

    fun getBitmap(): Bitmap? {
        return bitmap
    }

    fun getSignPath(): String {
        // Coordinates are width-relative, so the JSON can be replayed at any view width.
        return Gson().toJson(signPath, SignPath::class.java)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        when (state) {
            // STATE_INIT
            STATE_INIT -> {
                val drawable = resources.getDrawable(DrawableRes.signIcon, null)

                // Icon half-size is width/16; at width 800 it is a 100 px square centered in the
                // view.
                val w = width / 16
                val x = width / 2
                val y = height / 2
                drawable.setBounds(x - w, y - w, x + w, y + w)
                drawable.setTint(Color.BLACK)

                drawable.draw(canvas)
            }

            // STATE_DRAWING
            2 -> {
                // Committed strokes come from the bitmap, the stroke in progress from strokePath,
                // then the cursor circle on top.
                bitmap?.let { canvas.drawBitmap(it, 0f, 0f, bitmapPaint) }
                paint?.let { canvas.drawPath(strokePath, it) }
                canvas.drawPath(cursorPath, outlinePaint)
            }

            // STATE_READY
            STATE_READY -> {
                bitmap?.let { canvas.drawBitmap(it, srcRect, dstRect, bitmapPaint) }
            }
        }
    }

    override fun onSizeChanged(width: Int, height: Int, oldW: Int, oldH: Int) {
        super.onSizeChanged(width, height, oldW, oldH)

        // The destination covers the whole view, so ready-state bitmaps are stretched to fit.
        dstRect = Rect(0, 0, width - 1, height - 1)

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        // A bitmap set for ready state is kept, and the fresh one is used only by the canvas.
        if (state != STATE_READY || this.bitmap == null) {
            this.bitmap = bitmap
            srcRect = Rect(0, 0, bitmap.width - 1, bitmap.height - 1)
        }

        canvas = Canvas(bitmap)

        // The view width becomes the unit that stored coordinates are divided and multiplied by.
        scale = width.toFloat()

        // Replays strokes only when the fresh bitmap is the one displayed.
        if (this.bitmap === bitmap) redrawStrokes()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Set before the state check, so a touch in any state marks the view modified.
        setModified(true)

        // Outside drawing state, taps fall through to the default handling that triggers onClick.
        if (state != 2) return super.onTouchEvent(event)

        when (event.action) {
            MotionEvent.ACTION_UP -> finishStroke(event.x, event.y)
            MotionEvent.ACTION_MOVE -> extendStroke(event.x, event.y)
            MotionEvent.ACTION_DOWN -> startStroke(event.x, event.y)
            // treat cancel as up
            MotionEvent.ACTION_CANCEL -> finishStroke(event.x, event.y)
            else -> return super.onTouchEvent(event)
        }

        invalidate()

        return true
    }

    fun setBitmap(bitmap: Bitmap?) {
        state = STATE_READY
        this.bitmap = bitmap
        // A null bitmap gives an empty source rect, and onDraw then draws nothing.
        srcRect = Rect(0, 0, bitmap?.width ?: 0, bitmap?.height ?: 0)

        invalidate()
    }

    fun setSignPath(signPathStr: String) {
        state = STATE_READY
        // Parse errors propagate after the state has already become ready.
        signPath = Gson().fromJson(signPathStr, SignPath::class.java)
        redrawStrokes()
    }
}
