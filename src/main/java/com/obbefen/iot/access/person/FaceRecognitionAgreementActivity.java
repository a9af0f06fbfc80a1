/*
 * Shows the face recognition agreement as a web page inside the activity, with JavaScript on, the
 * page fitted to the screen width and zoom turned off. Links that the page follows load in the
 * same WebView rather than being handed to another app. The WebView follows the activity's
 * lifecycle: it is paused and resumed with it, and on destroy it is taken out of the root layout
 * found in initViews before it is destroyed.
 */
package com.obbefen.iot.access.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obbefen.iot.access.BaseActivity;
import com.obbefen.iot.access.R;
import com.obbefen.iot.access.common.ActivitySwitcher;

public class FaceRecognitionAgreementActivity extends BaseActivity {

    private WebView webView;
    private ViewGroup rootView;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, FaceRecognitionAgreementActivity.class);
        ActivitySwitcher.startActivityWithSlide(activity, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarTextColor(true);

        webView = findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // A wide viewport combined with overview mode lays the page out at its declared width and
        // then scales it down to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAppCacheEnabled(true);
        // A cached copy is used even when it has expired; the network is used only when nothing is
        // cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("UTF-8");

        webView.loadUrl("https://agreement.example/faceAuthorization.html");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this WebView
                // instead of opening a browser.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        // resumeTimers is the process-wide counterpart of pauseTimers in onPause and restarts
        // JavaScript timers for every WebView in the app.
        webView.resumeTimers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        // pauseTimers is process-wide, so it stops JavaScript timers for all WebViews in the app,
        // not only this one.
        webView.pauseTimers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached from the layout before destroy, so the destroyed view is no
        // longer part of the view tree; rootView is assigned in initViews.
        rootView.removeView(webView);
        webView.destroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.obbefen_activity_face_recognition_agreement;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setBackClick(this::onBackClicked);
        rootView = findViewById(R.id.root);
    }

    private void onBackClicked(View view) {
        ActivitySwitcher.finishActivity(this);
    }

    @Override
    protected int[] getTitleBarIds() {
        return new int[]{R.id.title_bar_back, R.id.title_bar_title, R.id.title_bar_content};
    }

    @Override
    protected int getStatusBarResId() {
        return R.color.obbefen_title_bar_color;
    }
}
