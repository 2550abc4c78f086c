/*
 * Shows a signature form control in a list row, restores a stored Base64 PNG signature into a
 * DrawingView, and writes any new signature back to the owning FormDataFragment. bindView sets
 * labels and button styling, then decodes the cell value. It then chooses between the normal
 * layout and a masked layout of stars, and finally shows any validation error. Strokes and clears
 * reach onModified, which encodes the bitmap and pushes an updated copy of the cell through
 * updateValue. onClick handles delete, sign and unmask taps. All of these share the inherited cell
 * and drawingView.state, and state 3 is the only state that shows the delete button.
 */
package com.quarivo.mobilepro.dap.ui.formdata.holders

import app.core.AppContextHolder
import app.core.LabelManager
import app.extensions.colorText
import app.res2.DrawableRes
import app.res2.ResourceIds
import app.util.AppUtils
import com.quarivo.mobilepro.dap.DapTextResolver
import com.quarivo.mobilepro.dap.ui.formdata.FormDataFragment
import com.quarivo.mobilepro.dap.ui.formdata.FormDataRecyclerAdapter
import com.quarivo.mobilepro.data.common.LanguageEntity
import com.quarivo.mobilepro.ui.components.DrawingView
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.percentlayout.widget.PercentFrameLayout
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.io.ByteArrayOutputStream
import java.util.Date

/**
 * The holder registers itself as the click listener for delete, sign and unmask, and as the
 * DrawingView modification listener, so every user action comes back through onClick or
 * onModified.
 */
class SignatureViewHolder(itemView: View, formDataRecyclerAdapter: FormDataRecyclerAdapter) :
  ControlViewHolder(itemView, formDataRecyclerAdapter), DrawingView.ModifiedListener,
  View.OnClickListener, KoinComponent {

  /**
   * Both are injected through Koin on first use; the lazy resolution happens during construction
   * because the button initializer below already calls resolveText.
   */
  private val labelProvider: DapTextResolver by inject()
  private val language: LanguageEntity by inject()

  private val drawingView: DrawingView =
    itemView.findViewById(ResourceIds.signature_drawing_view) as DrawingView
  private val label: TextView = itemView.findViewById(ResourceIds.signature_label) as TextView
  private val subLabel: TextView = itemView.findViewById(ResourceIds.signature_sub_label) as TextView
  private var subLabelTitleForMasking: TextView =
    itemView.findViewById(ResourceIds.masking_sub_label_title) as TextView
  private val masking_stars: TextView = itemView.findViewById(ResourceIds.masking_stars) as TextView
  private var maskingControlLabel: TextView =
    itemView.findViewById(ResourceIds.masking_control_label) as TextView
  private val errorView: TextView = itemView.findViewById(ResourceIds.error_view) as TextView
  private var layoutForMaskingStars: LinearLayout = itemView.findViewById(ResourceIds.layout_for_masking_stars) as LinearLayout

  /**
   * Hidden by default through setDeleteVisibility unless the drawing view reports state 3.
   */
  private val delete: ImageButton =
    (itemView.findViewById(ResourceIds.signature_delete) as ImageButton)
      .apply { setOnClickListener(this@SignatureViewHolder) }

  /**
   * The caption is resolved once at construction; unmasking later replaces it with the "SIGN"
   * resolution.
   */
  private val button: Button =
    (itemView.findViewById(ResourceIds.button_sign) as Button).apply {
      text = labelProvider.resolveText("Sign")
      setOnClickListener(this@SignatureViewHolder)
    }

  private val masking_layout_helper_textview_Create: ImageView =
    (itemView.findViewById(ResourceIds.masking_unmask_icon) as ImageView).apply {
      setOnClickListener(this@SignatureViewHolder)
    }

  private val drawingViewHolder : PercentFrameLayout =  itemView.findViewById(ResourceIds.signature_drawing_view_holder) as PercentFrameLayout
  private val signLabel : TextView = itemView.findViewById(ResourceIds.signature_sign_label) as TextView

  /**
   * Without this listener assignment strokes would never reach onModified and no value would be
   * saved.
   */
  init {
    drawingView.apply {
      listener = this@SignatureViewHolder
      paint = createPaint()
    }
  }

  override fun bindView(item: DapCell.Control) {
    cell = item

    initGuideNote(labelProvider)

    // The font is reloaded from assets on every bind and applied to both the label and the signer
    // line.
    val typeface: Typeface = Typeface.createFromAsset(AppContextHolder.getInstance().context?.assets,"fonts/gilroy-regular.otf")
    signLabel.typeface = typeface
    label.typeface = typeface

    // A static icon is drawn only when iconContent holds non-blank text.
    if (!cell!!.control.properties.iconContent?.value.isNullOrBlank()) {
      initStaticIcon()
    }

    val propertiesSignature = item.control.properties

    // Deprecated controls get their resolved label tinted red; the same text feeds the label shown
    // in masked mode.
    val labelText =
      (if (item.control.isDeprecated) propertiesSignature.label.value?.let {
        labelProvider.resolveText(it)?.colorText("#D32E17")
      } else propertiesSignature.label.value?.let { labelProvider.resolveText(it) })
    label.text = labelText
    maskingControlLabel.text = labelText
    subLabel.text = propertiesSignature.subLabel.value?.let { labelProvider.resolveText(it) }
    subLabel.visibility =
      if (propertiesSignature.subLabel.value.isNullOrEmpty()) View.GONE else View.VISIBLE

    // Required controls start with the required background, but an existing signature switches it
    // back to the default one below.
    button.setBackgroundResource(
      if (item.properties.required) DrawableRes.img_button_required else DrawableRes.img_button_default
    )

    // A value that is not a String is treated like an empty one because of the safe cast.
    val signatureString = item.value.value as? String

    if (signatureString.isNullOrEmpty()) {
      // An empty value resets the drawing to state 1, hides the drawing area and blanks the signer
      // line, so a recycled row shows no stale signature.
      drawingView.state = 1
      drawingViewHolder.visibility = View.GONE
      signLabel.text = ""
    } else {
      button.setBackgroundResource(DrawableRes.img_button_default)
      drawingViewHolder.visibility = View.VISIBLE
      // The stored text is Base64 of PNG bytes as produced by onModified, and the decoded bitmap
      // is handed straight to the drawing view.
      val decoded = Base64.decode(signatureString.toByteArray(), Base64.NO_WRAP)
      val decodedBitmap =
        BitmapFactory.decodeByteArray(decoded, 0, decoded.size)
      drawingView.setBitmap(decodedBitmap)
      setSignLabel(null, null, null)
    }

    setDeleteVisibility()

    // Disabled controls are dimmed to half opacity; the enabled flag also gates delete, drawing
    // and the button.
    if (!item.properties.enabled) {
      button.alpha = 0.5f
    } else {
      button.alpha = 1f
    }

    delete.isEnabled = item.properties.enabled
    drawingView.isEnabled = item.properties.enabled
    button.isEnabled = item.properties.enabled

    // A missing fragment counts as 0, i.e. still masked.
    val fragment = formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?
    var filedUnMasked =
      if (fragment?.getFiledIsUnmaskedOrNot(cell!!) == true) {
        1
      } else {
        0
      }

    // A masked value of an existing record stays hidden until the field is unmasked
    if (item.isRecordAlreadyCreated && item.control.properties.mask.value && item.action != "Add" && filedUnMasked == 0) {

      // For a masked field the sign button is disabled and every signing view is hidden, leaving
      // only the masked label, the stars and the sub-label title.
      button.isEnabled = false

      delete.visibility = View.GONE
      drawingView.visibility = View.GONE
      label.visibility = View.GONE
      button.visibility = View.GONE
      masking_layout_helper_textview_Create.visibility = View.VISIBLE
      masking_stars.visibility = View.VISIBLE
      subLabelTitleForMasking.visibility = View.VISIBLE
      maskingControlLabel.visibility = View.VISIBLE
      layoutForMaskingStars.visibility = View.VISIBLE
      subLabel.visibility = View.GONE
      // The unmask icon appears only when the control's unmask property allows it.
      if (!item.properties.unmask) {
        masking_layout_helper_textview_Create?.visibility = View.GONE
      } else {
        masking_layout_helper_textview_Create?.visibility = View.VISIBLE
      }

    } else {
      // The normal layout re-enables the button according to the enabled flag and restores every
      // view the masked branch hid.
      button.isEnabled = item.properties.enabled

      setDeleteVisibility()
      drawingView.visibility = View.VISIBLE
      label.visibility = View.VISIBLE
      button.visibility = View.VISIBLE
      maskingControlLabel.visibility = View.GONE
      masking_layout_helper_textview_Create.visibility = View.GONE
      masking_stars.visibility = View.GONE
      subLabelTitleForMasking.visibility = View.GONE
      layoutForMaskingStars.visibility = View.GONE
      subLabel.visibility = View.VISIBLE
    }

    // The adapter keys errors by control uid, repeater uid and row position; an error replaces the
    // sub-label.
    formDataRecyclerAdapter.getValidationError(
      item.control.uid,
      item.repeaterUid,
      item.position
    )?.let {
      errorView?.visibility = View.VISIBLE
      errorView?.text = it
      subLabel?.visibility = View.GONE
    } ?: run {
      errorView?.visibility = View.GONE
      errorView?.text = ""
      // This repeats the masking test: for example an existing record with mask on, action "Edit"
      // and filedUnMasked 0 keeps the sub-label hidden.
      subLabel?.visibility =
        if (item.isRecordAlreadyCreated && item.control.properties.mask.value && item.action != "Add" && filedUnMasked == 0) View.GONE else View.VISIBLE
    }
  }

  /**
   * Round joins and caps with a 12-pixel black stroke give smooth, continuous pen lines.
   */
  private fun createPaint(): Paint {
    return Paint().apply {
      isAntiAlias = true
      isDither = true
      color = Color.BLACK
      style = Paint.Style.STROKE
      strokeJoin = Paint.Join.ROUND
      strokeCap = Paint.Cap.ROUND
      strokeWidth = 12f
    }
  }

  private fun setDeleteVisibility() {
    delete.visibility =
      if (drawingView.state == 3) View.VISIBLE else View.GONE

  }


  /**
   * An explicit signLabel wins. Otherwise a user id triggers a username lookup whose LiveData is
   * observed with the fragment's view lifecycle, so text arrives asynchronously. With neither, the
   * current text is left unchanged. A null formatted date becomes an empty string.
   */
  private fun setSignLabel(date: Date?, userEntityId: Int?, signLabel: String?) {
    val on = labelProvider.resolveText("on")
    val dateString = AppUtils.formatDateLabel(
      date,
      language,
      labelProvider.resolveText("Today"),
      labelProvider.resolveText("Yesterday")
    ) ?: ""
    if (signLabel != null) {
      this.signLabel.text = "$signLabel $on $dateString"
      return
    }

    userEntityId?.let { id ->
      (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)?.let { f ->
        f.viewModel.getUsername(id).observe(f.viewLifecycleOwner, { username ->
          this.signLabel.text = "$username $on $dateString"
        })
      }
    }
  }
  /**
   * Every tap is ignored while the cell is missing or disabled.
   */
  override fun onClick(view: View?) {
    if (cell?.properties?.enabled == true) {
      if (view == delete) {
        (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)?.let { f ->
          f.context?.let { context ->
            AlertDialog.Builder(context)
              .setMessage(LabelManager.getInstance().getLabel("lblDeleteSignature", 9))
              .setNegativeButton(LabelManager.getInstance().getLabel("lblNo", 9)) { _, _ -> }
              .setPositiveButton(LabelManager.getInstance().getLabel("lblYes", 9)) { _, _ ->
                drawingView.state = 1
                // After confirmation the drawing resets to state 1, redraws, and onModified(false)
                // stores an empty value and hides the delete button.
                drawingView.invalidate()
                onModified(false)
              }
              .show()
          }
        }
      } else if (view == button) {
        // The drawing area is shown before the drawing view is asked to start signing.
        drawingViewHolder.visibility = View.VISIBLE
        drawingView.onClick(null)
      } else if (view == masking_layout_helper_textview_Create) {
        // Switches to the unmasked layout that bindView uses, then reports the cell to the
        // fragment with true.
        masking_layout_helper_textview_Create.visibility = View.GONE
        button.text =  labelProvider.resolveText("SIGN")
        button.isEnabled = true
        label.visibility = View.VISIBLE
        masking_stars.visibility = View.GONE
        subLabelTitleForMasking.visibility = View.GONE
        layoutForMaskingStars.visibility = View.GONE
        button.isEnabled = true
        setDeleteVisibility()
        drawingView.visibility = View.VISIBLE
        label.visibility = View.VISIBLE
        button.visibility = View.VISIBLE
        subLabel.visibility = View.VISIBLE
        maskingControlLabel.visibility = View.GONE
        cell?.let {
          (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)?.getControlInformationOfUnMasking(it, true)
        }

      }
    }
  }

  /**
   * A signed drawing is compressed to PNG, where the quality argument has no effect, and encoded
   * with DEFAULT flags. A cleared drawing yields an empty string and restores the required or
   * default background.
   */
  override fun onModified(signed: Boolean) {
    cell?.let { cell ->
      val base64String = if (signed) {
        drawingViewHolder.visibility = View.VISIBLE
        ByteArrayOutputStream().use { bos ->
          drawingView.getBitmap()?.compress(Bitmap.CompressFormat.PNG, 100, bos)
          val base64String = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT)
          setSignLabel(null, null, null)
          button.setBackgroundResource(DrawableRes.img_button_default)
          base64String
        }
      } else {
        drawingViewHolder.visibility = View.GONE
        signLabel.text = ""
        try {
          button.setBackgroundResource(
            if (cell?.properties?.required == true) DrawableRes.img_button_required else DrawableRes.img_button_default
          )
        } catch (e: Exception) {
        }
        ""
      }
      // The value is both copied and written in place, so a rebind of this cell sees it while the
      // fragment receives a separate copy.
      val updatedControl = cell.copy(value = cell.value.copy(value = base64String))
      cell.value.value = base64String

      if (!cell.properties.enabled) {
        button.alpha = 0.5f
      }

      // Masked controls are reported to the fragment again after any edit.
      if (cell?.control?.properties?.mask?.value == true) {
        cell?.let { (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)?.getControlInformationOfUnMasking(it, true) }
      }

      (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)?.updateValue(updatedControl, true)
    }
    // This runs even when cell is null, so the delete button always follows the drawing state.
    setDeleteVisibility()
  }
}
