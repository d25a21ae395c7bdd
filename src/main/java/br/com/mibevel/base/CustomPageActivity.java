/*
 * Shows an HTML page in a WebView. Body and title come from the StoreConfig custom page whose id
 * matches the id extra, or directly from the body and title extras. A loading dialog stays up
 * until the page finishes loading. If no body is found the activity finishes at once. The title
 * passed to setTitle is also kept as the screen name that ExternalApis receives on resume.
 */
package br.com.mibevel.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.model.CustomPage;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.utils.ui.MibevelBaseActivity;

public class CustomPageActivity extends MibevelBaseActivity {

    public final static String CUSTOM_ID = "CUSTOM_ID";
    public final static String CUSTOM_BODY = "CUSTOM_BODY";
    public final static String CUSTOM_TITLE = "CUSTOM_TITLE";

    private String title;

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_custom_page);
        setDisplayHomeAsUpEnabled(true);
        // Clears the title so a page that is not found by id shows no title.
        setTitle(null);

        WebView webview = findViewById(R.id.custom_webview);
        showLoadingDialog();
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                dismissLoadingDialog();
            }
        });

        String body = "";
        if (getIntent().hasExtra(CUSTOM_ID)) {
            for (CustomPage customPage : StoreConfig.getInstance(this).getCustomPages()) {
                // The first custom page with a matching id wins; -1 is used when the extra cannot
                // be read as an int.
                if (customPage.getId() == getIntent().getIntExtra(CUSTOM_ID, -1)) {
                    body = customPage.getBody();
                    setTitle(customPage.getTitle());
                    break;
                }
            }
        }
        else {
            body = getIntent().getStringExtra(CUSTOM_BODY);
            setTitle(getIntent().getStringExtra(CUSTOM_TITLE));
        }

        if (!TextUtils.isEmpty(body)) {
            // Empty base and history URLs; the body is loaded as UTF-8 HTML.
            webview.loadDataWithBaseURL("", body, "text/html", "UTF-8", "");
        }
        else {

            // The dialog must be dismissed here because onPageFinished never fires when nothing is
            // loaded.
            dismissLoadingDialog();
            finish();
        }

    }

    @Override
    public void setTitle(CharSequence title) {
        // Keeps a String copy of the title for the screen report, with null kept as null.
        if(title == null)
            this.title = null;
        else
            this.title = title + "";
        super.setTitle(title);
    }

    @Override
    protected void onResume() {
        super.onResume();

        ExternalApis.INSTANCE.initialize(this);
        ExternalApis.INSTANCE.sendScreen(this, title);
    }

    @Override
    protected void onPause() {
        super.onPause();

        ExternalApis.INSTANCE.dispose(this);
    }
}
