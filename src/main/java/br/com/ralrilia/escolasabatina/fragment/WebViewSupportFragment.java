/*
 * Shows a fixed support page in a WebView with JavaScript, the app cache and built-in zoom turned
 * on.
 */
package br.com.ralrilia.escolasabatina.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import br.com.ralrilia.escolasabatina.R;

public class WebViewSupportFragment extends Fragment {

    WebView mWebview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_webview, container, false);

        mWebview = view.findViewById(R.id.mwebview);
        WebSettings webSettings = mWebview.getSettings();
        webSettings.setAppCacheEnabled(true);
        // Wide viewport together with overview mode lays the page out at its own width, then zooms
        // out so the whole page fits on screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        mWebview.getSettings().setJavaScriptEnabled(true);

        mWebview.loadUrl("http://support.example/");

        return view;
    }
}
