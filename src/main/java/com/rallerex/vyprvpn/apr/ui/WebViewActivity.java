/*
 * Shows a single web page in a WebView. Callers build the launch intent with createIntent or open,
 * which put the address under "uri_key", and onCreate loads it with JavaScript enabled. Links
 * clicked inside the page load in the same WebView through UrlWebViewClient. The back key walks
 * that page history before it closes the activity.
 */
package com.rallerex.vyprvpn.apr.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rallerex.vyprvpn.apr.R;

public class WebViewActivity extends Activity {
    public static Intent createIntent(Context context, String uri) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("uri_key", uri);
        return intent;
    }
    public static void open(Context context, String uri) {
        context.startActivity(createIntent(context, uri));
    }

    public WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new UrlWebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Without the extra this is null.
        String uri = getIntent().getStringExtra("uri_key");
        webView.loadUrl(uri);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When there is no page to go back to, the key falls through to the default handling,
        // which finishes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class UrlWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String uri) {
            view.loadUrl(uri);
            // Returning true after loading the address here keeps navigation inside this WebView
            // instead of handing it to another app.
            return true;
        }
    }
}
