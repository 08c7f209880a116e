/*
 * Shows HTML content in a WebView set up for scripts and zoom, passing page-load events to a
 * LoadStateListener through a BookingWebViewClient. setListener must be called before loading,
 * because the listener is captured when the client is created.
 */
package com.c4m.verylastroom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.c4m.sdk.callbacks.LoadStateListener;
import com.c4m.sdk.utils.BookingWebViewClient;
import com.c4m.verylastroom.MyApplication;
import com.c4m.verylastroom.R;

import java.io.IOException;

import org.apache.commons.io.IoUtils;

public class ThreeDSecureWebView extends WebView {

    private LoadStateListener listener = null;

    public ThreeDSecureWebView(final Context context) {
        super(context);
    }

    public ThreeDSecureWebView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * The "javascript:" prefix makes the script usable as a URL for loadUrl; if reading fails, the
     * trace is printed and the result is "javascript:null".
     */
    public static String getViewportScript() {
        String data = null;
        try {
            data = IoUtils.readToString(MyApplication.getInstance().getResources().openRawResource(R.raw.vlr_3ds_viewport));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "javascript:" + data;
    }

    @Override
    public void loadDataWithBaseURL(final String baseUrl, final String data, final String mimeType, final String encoding, final String historyUrl) {
        // Settings and client are applied on every load, so each load gets scripts, wide-viewport
        // zoom and a fresh client holding the current listener.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
        setWebViewClient(new BookingWebViewClient(listener));
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public void setListener(final LoadStateListener listener) {
        this.listener = listener;
    }
}
