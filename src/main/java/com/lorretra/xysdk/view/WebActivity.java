package com.lorretra.xysdk.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorretra.xysdk.tools.ResourceUtils;

/**
 * Shows the "url" extra in a WebView. Started with the extra "pay" = true it is the H5 charge
 * page: the page ends the payment by navigating to a URL with a "pay_result" query parameter
 * (e.g. ...?pay_result=success), which is returned to the caller; back returns "cancel".
 */
public class WebActivity extends Activity {
    private WebView webView;
    private boolean pay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayId(this, "xy_activity_web"));
        pay = getIntent().getBooleanExtra("pay", false);
        webView = (WebView) findViewById(ResourceUtils.getWidgetId(this, "web_view"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Null only when the URL has no "pay_result"; a present but empty value also ends
                // the payment.
                String payResult = Uri.parse(url).getQueryParameter("pay_result");
                if (pay && payResult != null) {
                    // Outside pay mode the parameter is ignored and the WebView loads the URL.
                    finishWithResult(payResult);
                    return true;
                }
                // False lets the WebView load the URL itself. The first URL, loaded by loadUrl,
                // does not pass through here.
                return false;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    private void finishWithResult(String payResult) {
        Intent result = new Intent();
        result.putExtra("pay_result", payResult);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onBackPressed() {
        // In pay mode, back never moves within the page history. It always returns "cancel" with
        // RESULT_OK, so the caller reads the extra.
        if (pay) {
            finishWithResult("cancel");
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
