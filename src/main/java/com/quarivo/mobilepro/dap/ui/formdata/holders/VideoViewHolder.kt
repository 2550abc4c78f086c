/*
 * Binds a video row that first shows a preview image and a title. Tapping the image swaps in a
 * WebView, which then loads the control's URL, with YouTube watch links rewritten to embed form.
 * isPlaying and url are shared between bindView and the click path. bindView resets both and
 * blanks the page, so a recycled row starts again at the preview. The View extensions at the end
 * set margins in dp.
 */
package com.quarivo.mobilepro.dap.ui.formdata.holders

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import app.core.AppContextHolder
import app.extensions.colorText
import logging.Logger
import com.quarivo.mobilepro.R
import com.quarivo.mobilepro.dap.DapTextResolver
import com.quarivo.mobilepro.dap.ui.formdata.FormDataRecyclerAdapter
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class VideoViewHolder(itemView: View, formDataRecyclerAdapter: FormDataRecyclerAdapter) : ControlViewHolder(itemView, formDataRecyclerAdapter), View.OnClickListener,
    KoinComponent {

    private val webView = itemView.findViewById<WebView>(R.id.webView)
    private val image = itemView.findViewById<ImageView>(R.id.image).apply {
        setOnClickListener(this@VideoViewHolder)
    }
    private val label = itemView.findViewById<TextView>(R.id.title)
    private val labels: DapTextResolver by inject()
    /**
     * This flag is set by loadWebView, cleared by bindView, and blocks repeat taps from reloading
     * the page.
     */
    private var isPlaying = false
    /**
     * bindView sets this to the rewritten URL, and loadWebView loads it.
     */
    private var url: String = ""

    override fun bindView(item: DapCell.Control) {
        this.cell = item
        // After the guide note is set up, the next block gives the web view and image a 26 dp
        // right margin when guideNotes is true, and otherwise resets it to 0 for recycled rows.
        initGuideNote(labels)
        (cell?.control?.properties?.guideNotes?.value == true).let {
            (itemView.findViewById<View>(R.id.webView) as? WebView)?.margin(right = if (it) 26f else 0f)
            (itemView.findViewById<View>(R.id.image) as? ImageView)?.margin(right = if (it) 26f else 0f)
        }
        // The font is loaded from the app's assets on every bind.
        val typeface = Typeface.createFromAsset(AppContextHolder.instance.context?.assets, "fonts/gilroy-regular.otf")
        label.typeface = typeface
        if (cell!!.control.properties.iconContent?.value.isNullOrBlank().not()) {
            initStaticIcon()
        }
        // The flag is reset, so the URL loads only when the preview image is tapped.
        isPlaying = false
        val properties = item.control.properties
        url = fixUrlForYoutube(properties.url.value)
        Logger.debug("Video url $url")
        // This local label shadows the TextView field, which is why the next assignment uses
        // this.label.
        val label = if (item.control.isDeprecated) {
            properties.label?.value?.let {
                labels.resolveText(it)?.colorText("#D32E17")
            }
        } else {
            properties.label?.value?.let {
                labels.resolveText(it)
            }

        }
        this.label.text = label
        webView.visibility = View.GONE
        image.visibility = View.VISIBLE
        // A disabled image does not deliver clicks, so a disabled control cannot start playback.
        webView.isEnabled = properties.enabled.value
        image.isEnabled = properties.enabled.value
        // A recycled row drops the previous item's page, so no hidden video keeps playing.
        webView.loadUrl("about:blank")
    }

    // Turns YouTube "?v=" links without extra query parameters into embed URLs
    private fun fixUrlForYoutube(url: String?): String {
        url?.run {
            if (isEmpty()) return ""

            // Only URLs with these https prefixes are rewritten. Any other non-empty URL is
            // returned unchanged by the final return.
            if (startsWith("https://www.youtu") || startsWith("https://youtu")) {
                val dataArray = split("?v=")
                // A watch link with extra "&" parameters is returned as is rather than converted.
                if (contains("&")) {
                    if (dataArray.size > 1) {
                        return this
                    } else {
                        split("/")
                    }
                } else {
                    if (dataArray.size > 1) {
                        return "https://www.youtube.com/embed/" + dataArray[1]
                    }
                }
            }
        }

        // A null URL becomes an empty string.
        return url ?: ""
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onClick(v: View?) {
        if (isPlaying) return
        loadWebView()
    }

    /**
     * loadWebView shows the WebView in place of the image and enables JavaScript before loading
     * the URL. Setting a WebViewClient keeps link navigation inside this WebView instead of
     * passing it to another app.
     */
    private fun loadWebView() {
        isPlaying = true
        webView.visibility = View.VISIBLE
        image.visibility = View.GONE
        webView.settings.javaScriptEnabled = true
        webView.settings.pluginState = WebSettings.PluginState.ON
        webView.loadUrl(url)
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = WebViewClient()
    }

    /**
     * The block runs only when the current layout params are of type T. Otherwise nothing changes.
     */
    inline fun <reified T : ViewGroup.LayoutParams> View.layoutParams(block: T.() -> Unit) {
        if (layoutParams is T) block(layoutParams as T)
    }

    /**
     * A null argument leaves that side's margin untouched. If the params are not
     * MarginLayoutParams, the call does nothing.
     */
    fun View.margin(left: Float? = null, top: Float? = null, right: Float? = null, bottom: Float? = null) {
        layoutParams<ViewGroup.MarginLayoutParams> {
            left?.run { leftMargin = dpToPx(this) }
            top?.run { topMargin = dpToPx(this) }
            right?.run { rightMargin = dpToPx(this) }
            bottom?.run { bottomMargin = dpToPx(this) }
        }
    }

    fun View.dpToPx(dp: Float): Int = context.dpToPx(dp)
    /**
     * Density-independent pixels are converted using the display density and truncated to an
     * integer. For example, 26 dp becomes 52 px at density 2.0 and 39 px at density 1.5.
     */
    fun Context.dpToPx(dp: Float): Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics
    ).toInt()
}
