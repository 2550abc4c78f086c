/*
 * Shows a full-screen dialog for typing text to place on a photo and choosing its colour, and
 * returns the result through a callback. Either newInstance overload puts the starting text and
 * colour into the arguments and shows the dialog at once. onViewCreated reads those arguments into
 * the input field and colorCode. Each colour tap updates both. Pressing Done hides the keyboard,
 * dismisses the dialog, and passes the text and colour to the callback only when the text is not
 * empty.
 */
package app.editor

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quarivo.mobilepro.R

/**
 * Full-screen entry of a text to place on the photo, with a colour row. Done hands the text and colour to the
 * callback; an empty text hands nothing.
 */
class TextEntryDialog : DialogFragment() {

    /**
     * Kept in a plain field, not in the arguments, so the caller sets it on the instance that
     * newInstance returns.
     */
    private var callback: ((String?, Int) -> Unit)? = null
    /**
     * Starts as white; onViewCreated overwrites it from the arguments, and every colour tap
     * overwrites it again.
     */
    private var colorCode = Color.WHITE

    fun setCallback(callback: (String?, Int) -> Unit) {
        this.callback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_text_entry, container, false)

    override fun onStart() {
        super.onStart()
        // Set in onStart, once the dialog window exists, so the layout fills the screen with no
        // default dialog background behind it.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments
        // Falls back to white when there are no arguments or the key is missing.
        colorCode = args?.getInt(EXTRA_COLOR_CODE, Color.WHITE) ?: Color.WHITE
        val input = view.findViewById<EditText>(R.id.textEntryInput)!!
        input.setText(args?.getString(EXTRA_INPUT_TEXT))
        input.setTextColor(colorCode)
        // Focus gives the keyboard requested in onCreateDialog a field to type into.
        input.requestFocus()

        val colors = view.findViewById<RecyclerView>(R.id.textEntryColors)!!
        colors.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        colors.setHasFixedSize(true)
        val adapter = ColorAdapter(requireContext())
        // Saves the tapped colour for Done and shows it on the text right away.
        adapter.setColorListener { color ->
            colorCode = color
            input.setTextColor(color)
        }
        colors.adapter = adapter

        view.findViewById<TextView>(R.id.textEntryDone)!!.setOnClickListener {
            val imm = requireContext().getSystemService(InputMethodManager::class.java)
            // Runs before dismiss, while the input still has its window token.
            imm?.hideSoftInputFromWindow(input.windowToken, 0)
            dismiss()
            val text = input.text.toString()
            // An empty text sends nothing, but a text of only spaces, such as " ", counts as
            // non-empty and is sent.
            if (text.isNotEmpty()) {
                callback?.invoke(text, colorCode)
            }
        }
    }

    companion object {
        private const val TAG = "TextEntryDialog"
        private const val EXTRA_INPUT_TEXT = "extra_input_text"
        private const val EXTRA_COLOR_CODE = "extra_color_code"

        /** Shows the dialog over the activity, empty and in white. */
        @JvmStatic
        fun newInstance(activity: AppCompatActivity): TextEntryDialog =
            newInstance(activity, "", Color.WHITE)

        /** Shows the dialog over the activity, filled with the text and colour to edit. */
        @JvmStatic
        fun newInstance(activity: AppCompatActivity, inputText: String, colorCode: Int): TextEntryDialog {
            val fragment = TextEntryDialog()
            fragment.arguments = Bundle().apply {
                putString(EXTRA_INPUT_TEXT, inputText)
                putInt(EXTRA_COLOR_CODE, colorCode)
            }
            // The dialog is shown as soon as it is created; newInstance(activity) starts it with
            // "" and white.
            fragment.show(activity.supportFragmentManager, TAG)
            return fragment
        }
    }
}
