/*
 * Shows the feedback page full screen in a WebView with JavaScript on, loading the address in
 * Constants.URL_USERVOICE.
 */
package br.com.ralrilia.escolasabatina.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import br.com.ralrilia.escolasabatina.util.Constants;

/**
 * The feedback page, in a WebView.
 */
public class FeedBackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links followed inside the page load in this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(Constants.URL_USERVOICE);
    }
}
