package app.lms.outcome;

import android.webkit.WebViewClient;

// Default client, so that pages open inside the WebView.
public final class VideoWebViewClient extends WebViewClient {
    /**
     * Package-private, so only this package can create one.
     */
    VideoWebViewClient() {
    }
}
