/*
 * Shows a modal dialog that presents a guide note in a WebView, either by loading it as a URL or
 * by rendering it as an HTML fragment, with an optional bold label above it. Instances are created
 * only through showGuideNote, which calls show(). On first show, onCreate inflates the layout,
 * binds the views, and applies fonts, WebView settings and a size before setData loads the
 * content. After show returns, the companion replaces the close-button and title text, which
 * depends on onCreate having already bound those lateinit views.
 */
package com.quarivo.mobilepro.dap.ui.formdata

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import app.core.AppContextHolder
import app.res2.LayoutIds
import app.res2.ResourceIds
import com.quarivo.mobilepro.dap.DapTextResolver

/**
 * The constructor is private, so showGuideNote is the only entry point. isUrl decides whether
 * guideNote is treated as an address or as HTML markup.
 */
class InformationGuideNoteDialog private constructor(
    ctx: android.content.Context,
    private val isUrl: Boolean,
    private val guideNote: String,
    private val label: String,
    private val subLabel: String
) : Dialog(ctx) {

    private lateinit var guideNoteIcon: ImageView
    private lateinit var guideNoteTitle: TextView
    private lateinit var guideNoteCloseButton: TextView
    private lateinit var wvGuideNote: WebView
    private lateinit var pbLoader: ProgressBar
    private lateinit var wevViewWrapper: FrameLayout
    private lateinit var tvLabel: TextView
    private lateinit var tvSubLabel: TextView

    /**
     * requestWindowFeature has to come before setContentView. initView has to run before setData,
     * because setData uses the WebView and spinner that initView binds.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setContentView(LayoutIds.dialog_guide_note)
        initView()
        setData()
    }

    private fun initView() {
        // Both typefaces are read from the application-wide context's assets each time the dialog
        // is created, not from the dialog's own context.
        val regularFont = Typeface.createFromAsset(AppContextHolder.getInstance().getContext()?.assets, "fonts/gilroy-regular.otf")
        val boldFont = Typeface.createFromAsset(AppContextHolder.getInstance().getContext()?.assets, "fonts/gilroy-bold.otf")
        guideNoteIcon = findViewById(ResourceIds.guide_note_icon)
        guideNoteTitle = findViewById(ResourceIds.guide_note_title)
        guideNoteTitle.typeface = regularFont
        guideNoteCloseButton = findViewById(ResourceIds.guide_note_close_button)
        guideNoteCloseButton.typeface = regularFont
        wvGuideNote = findViewById(ResourceIds.wv_guide_note)
        pbLoader = findViewById(ResourceIds.spinner_loader)
        wevViewWrapper = findViewById(ResourceIds.webview_wrapper)
        tvLabel = findViewById(ResourceIds.tv_label)
        tvLabel.typeface = boldFont
        tvSubLabel = findViewById(ResourceIds.tv_sub_label)
        tvSubLabel.typeface = regularFont

        // Close button:
        guideNoteCloseButton.setOnClickListener { dismiss() }

        // These helpers use the fields bound above, so they must stay after the findViewById
        // calls.
        setLabelAndSubLabel()
        setWebViewSettings()
        setWebViewSize()
    }

    private fun setData() {
        if (isUrl) {
            setUrlWebView(guideNote)
        } else {
            setTextToWebView(guideNote)
        }
    }

    /**
     * An empty label hides its view entirely. The sub label text is set but its view is always
     * hidden.
     */
    private fun setLabelAndSubLabel() {
        if (label != "") {
            tvLabel.visibility = View.VISIBLE
            tvLabel.text = label
        } else {
            tvLabel.visibility = View.GONE
        }
        tvSubLabel.text = subLabel
        tvSubLabel.visibility = View.GONE
    }

    /**
     * Wraps the fragment in a full document whose CSS loads the regular font from the app assets,
     * so the note's body text matches the native views and is drawn in black.
     */
    private fun setTextToWebView(html: String) {
        var html = html
        html =
            "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/gilroy-regular.otf\")}body{font-family: MyFont;color: #000000}" +
            "</style></head><body>$html</body></html>"
        wvGuideNote.loadDataWithBaseURL("", html, "text/html;charset=UTF-8", "utf-8", "")
    }

    /**
     * The spinner stays visible until either onPageFinished or onReceivedError hides it.
     */
    private fun setUrlWebView(url: String) {
        pbLoader.visibility = View.VISIBLE

        wvGuideNote.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView, url: String) {
                pbLoader.visibility = View.GONE
            }

            // On a load error, the page is replaced with a fixed message rendered through the same
            // HTML wrapper used for text notes.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                pbLoader.visibility = View.GONE
                val data = "<center>Error loading!</center>"
                setTextToWebView(data)
            }

            // Loading the link in this same view and returning true keeps navigation inside the
            // dialog instead of handing it to another app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }
        }

        wvGuideNote.loadUrl(url)
    }

    private fun setWebViewSettings() {

        // JavaScript is turned on for both modes, so it also applies to the HTML fragment passed
        // in as text.
        wvGuideNote.settings.javaScriptEnabled = true
        wvGuideNote.settings.builtInZoomControls = false
    }

    /**
     * The minimum height is 70% of the display height; for example, a 2000 px display gives 1400.
     * A URL always gets this height. Text gets it only when it is longer than 100 characters, so a
     * short note keeps the wrapper's natural height.
     */
    private fun setWebViewSize() {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = DisplayMetrics()
        display.getMetrics(size)
        val height  = size.heightPixels

        val newHeight = (height * 0.7).toInt()

        if (isUrl) {
            wevViewWrapper.minimumHeight = newHeight
        } else {
            if(guideNote.length > 100) {
                wevViewWrapper.minimumHeight = newHeight
            }
        }
    }

    companion object {
        /**
         * A null from resolveText leaves the layout's own text in place.
         */
        fun showGuideNote(ctx: android.content.Context, isUrl: Boolean, guideNote: String, label: String, subLabel: String, labels: DapTextResolver) {
            val dialog = InformationGuideNoteDialog(ctx, isUrl, guideNote, label, subLabel)
            dialog.show()

            var text = labels.resolveText("Close")
            if (text != null) {
                dialog.guideNoteCloseButton.text = text
            }
            text = labels.resolveText("Details")
            if (text != null) {
                dialog.guideNoteTitle.text = text
            }
        }
    }
}
