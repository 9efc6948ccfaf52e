package com.lorretra.xysdk.dialog;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorretra.xysdk.tools.ResourceUtils;

/**
 * A web payment page shown over the payment page: the payload URL in a WebView. The page ends
 * the payment by navigating to a URL with a "pay_result" query parameter: "success" calls
 * onSuccess, any other value onFailure. Cancelling the dialog calls onFailure.
 */
public class PayWebFragment extends DialogFragment {
    /**
     * May stay null; every call to it checks first.
     */
    private PayResult.PayResultListener listener;

    /**
     * Shows the page at once.
     *
     * @param what    the payment task's message code (2000 or 2001); both are a page URL
     * @param payload the payment page URL
     * @param payFrom where the payment was started (SdkConfig.payFrom); the URL carries what the
     *                server needs, so it is not used
     */
    public static PayWebFragment newInstance(FragmentActivity activity, int what, String payload, String payFrom) {
        Bundle args = new Bundle();
        args.putString("payload", payload);
        PayWebFragment fragment = new PayWebFragment();
        fragment.setArguments(args);
        // Shown before the caller can call setListener; that works because the listener is read
        // only when a result or cancel arrives.
        fragment.show(activity.getSupportFragmentManager(), "pay_web");
        return fragment;
    }

    public void setListener(PayResult.PayResultListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceUtils.getLayId(getActivity(), "xy_page_pay_web"), container, false);
        WebView webView = (WebView) rootView.findViewById(ResourceUtils.getWidgetId(getActivity(), "web_view"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Null when the URL has no pay_result; the page then navigates normally inside the
                // WebView.
                String payResult = Uri.parse(url).getQueryParameter("pay_result");
                if (payResult == null) {
                    return false;
                }
                if (listener != null) {
                    if ("success".equals(payResult)) {
                        listener.onSuccess();
                    } else {
                        listener.onFailure();
                    }
                }
                // Returning true keeps the result URL from loading; the page closes right after
                // reporting.
                dismiss();
                return true;
            }
        });
        webView.loadUrl(getArguments().getString("payload"));
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart, once the dialog window exists, so the page fills the screen instead of
        // keeping the default dialog size.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back key or a touch outside counts as a failed payment. dismiss() does not call
        // onCancel, so a reported result gets no extra onFailure.
        super.onCancel(dialog);
        if (listener != null) {
            listener.onFailure();
        }
    }
}
