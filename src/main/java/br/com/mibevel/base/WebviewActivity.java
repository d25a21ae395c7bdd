package br.com.mibevel.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import br.com.mibevel.cartpresenter.CartCallback;
import br.com.mibevel.cartpresenter.CartService;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.Webview;
import br.com.mibevel.utils.ui.MibevelBaseActivity;

import org.jetbrains.annotations.NotNull;

/**
 * Web checkout (config hasWebviewCheckout): asks the backend for the checkout page of the current
 * cart (/cart/webview) and shows it.
 */
public class WebviewActivity extends MibevelBaseActivity {

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setTitle(R.string.title_activity_webview);
        setDisplayHomeAsUpEnabled(true);

        webView = findViewById(R.id.webview_checkout);
        // Checkout pages run scripts and keep their state in local storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Keeps the checkout's own navigation inside this screen.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                dismissLoadingDialog();
            }
        });

        showLoadingDialog();
        CartService.getInstance(this).getWebview(new CartCallback.WebviewReturn() {
            @Override
            public void returnSuccess(@NotNull Webview webview) {
                // Gson gives null for an empty reply.
                //noinspection ConstantConditions
                if (webview == null || TextUtils.isEmpty(webview.getUrl())) {
                    dismissLoadingDialog();
                    Toast.makeText(getApplicationContext(), R.string.error_message_unexpected, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }

                webView.loadUrl(webview.getUrl());
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                dismissLoadingDialog();
                showError(error);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back steps through the checkout pages before leaving the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
