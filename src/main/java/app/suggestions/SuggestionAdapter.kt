/*
 * Shows a list of Recommendations in a RecyclerView, one row per item, each with its text, a copy
 * button and an add button. The RecyclerView asks for a row from onCreateViewHolder, which
 * inflates suggestion_item, then calls onBindViewHolder, which fills that row from the item at its
 * position. Copy puts the item's text on the clipboard. Add splits the text into a title and a
 * description and sends both, with the item's id, in a local broadcast.
 */
package app.suggestions

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import app.core.AppContextHolder
import app.res2.LayoutIds
import app.res2.ResourceIds
import com.quarivo.mobilepro.data.calendar.Recommendations
import timber.log.Timber

class SuggestionAdapter(private val context: Context, private val suggestion: List<Recommendations>) :
    RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder>() {

    /**
     * Declared inside the adapter, so this clipboard helper can only be called from the adapter
     * and its inner holder. It stores the text as plain text under a fixed label.
     */
    fun Context.copyToClipboard(text: CharSequence) {
        val clipboard =
             getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        this.apply {
            clipboard.setPrimaryClip(ClipData.newPlainText("arbitrary label", text))
        }
    }

    // Splits "title: description" (ASCII or full-width colon) into a (title, description) pair
    fun splitSuggestion(suggestionText:String):Pair<String, String> {
        return try {
            // With split limit 2, only the first colon divides the text: "Fix door: oil hinge:
            // check" gives ("Fix door", "oil hinge: check").
            if (Regex("[：:]").containsMatchIn(suggestionText)) {
                val listString = Regex("[：:]").split(suggestionText, 2)
                if(listString.size==2) {
                    val  title=listString[0].trim()
                    val  description=listString[1].trim()
                    Pair(title,description)
                }else{
                    Pair("",suggestionText)
                }
            } else {
                // Text with no colon becomes the description, untrimmed, with an empty title.
                Pair("",suggestionText)
            }
        } catch (ex: Exception) {
            Timber.d(ex,"Error splitting suggestion text")
            // Only this fallback trims the whole text.
            Pair("",suggestionText.trim())
        }
    }
    inner class SuggestionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val suggestionView: TextView = itemView.findViewById(ResourceIds.text_view)
        private val container: LinearLayout = itemView.findViewById(ResourceIds.ll_1)
        private val addButton: ImageView = itemView.findViewById(ResourceIds.content_paste_go_imageview)
        private val copyButton: ImageView = itemView.findViewById(ResourceIds.ic_copy_imageview)
        private val titleView: TextView =itemView.findViewById(ResourceIds.titleView)

        /**
         * Each new holder loads both fonts from the assets of the app-wide context.
         */
        private val regularTypeface = Typeface.createFromAsset(AppContextHolder.instance.context?.assets, "fonts/gilroy-regular.otf")
        private val boldTypeface = Typeface.createFromAsset(AppContextHolder.instance.context?.assets, "fonts/gilroy-bold.otf")


        fun bind(suggestion: Recommendations) {

            // Show the container for all suggestions
            container.visibility = View.VISIBLE


            // Set the font and suggestion text
            suggestionView.text = suggestion.suggestion
            suggestionView.typeface = regularTypeface
            // Nothing is copied when the suggestion text is null.
            copyButton.setOnClickListener{
                suggestion.suggestion?.let { text -> context.copyToClipboard(text) }
            }

            addButton.setOnClickListener {
                    val broadCastIntent = Intent("com.quarivo.auditprogram.ai.add").apply {
                        // The text is split once for each extra. When the text is null, both
                        // extras are null.
                        putExtra("AI_Description", suggestion.suggestion?.let{text -> splitSuggestion(text).second})
                        putExtra("title", suggestion.suggestion?.let { text -> splitSuggestion(text).first })
                        putExtra("AI_ActionItem_Type", suggestion.id)
                    }
                // Only receivers registered for this action with LocalBroadcastManager in the same
                // process get the intent.
                LocalBroadcastManager.getInstance(context).sendBroadcast(broadCastIntent)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestionViewHolder {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        val view = LayoutInflater.from(context).inflate(LayoutIds.suggestion_item, parent, false)
        return SuggestionViewHolder(view)
    }

    override fun onBindViewHolder(holder: SuggestionViewHolder, position: Int) {
        holder.bind(suggestion[position])
    }

    override fun getItemCount(): Int {
        // Each item in the list is one row, so an empty list shows no rows.
        return suggestion.size
    }
}
