/*
 * Shows the privacy policy page in a full-screen WebView created in code. The page address comes
 * from a string resource, JavaScript and built-in zoom are turned on, and load progress feeds the
 * window's progress indicator.
 */
package com.obberio.antitheftalarm.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obberio.antitheftalarm.R;

public class WebPrivacyPolicyActivity extends AppCompatActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity activity = this;

        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_PROGRESS);

        WebView webView = new WebView(this);
        setContentView(webView);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // WebView reports 0 to 100, while the window progress scale runs to 10000, so 45
                // percent becomes 4500.
                activity.setProgress(progress * 100);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
            }
        });
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);

        String privacyPolicyLink = getString(R.string.privacy_policy_url);
        webView.loadUrl(privacyPolicyLink);
    }
}
