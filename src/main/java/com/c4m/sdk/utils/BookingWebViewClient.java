package com.c4m.sdk.utils;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.c4m.sdk.callbacks.LoadStateListener;

/**
 * Reports the 3-D Secure page to its listener: onLoaded once the bank's page has loaded, onLoading
 * when that page navigates on (its form was sent), onFailed when a page cannot be loaded.
 */
public class BookingWebViewClient extends WebViewClient {

    private final LoadStateListener listener;
    private boolean pageLoaded;
    private boolean formSent;

    public BookingWebViewClient(LoadStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The first page's own start comes before pageLoaded is set, so it is skipped. onLoading
        // fires once, on the first navigation after the load.
        if (pageLoaded && !formSent && listener != null) {
            formSent = true;
            listener.onLoading();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Only the first finished page is reported. Later pages reach the listener through
        // onPageStarted.
        if (!pageLoaded && listener != null) {
            pageLoaded = true;
            listener.onLoaded();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Reported on every error, including after onLoaded.
        if (listener != null) {
            listener.onFailed();
        }
    }
}
