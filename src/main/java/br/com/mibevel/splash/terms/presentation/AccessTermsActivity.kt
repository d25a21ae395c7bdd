/*
 * Shows the access terms HTML in a WebView and lets the user accept them. The activity only
 * renders text and forwards the confirm tap. AccessTermsPresenter reads the terms from
 * StoreConfig, saves the accepted version and then calls reloadApp here. presenter.init runs after
 * setContentView so the lazy view lookups find their views.
 */
package br.com.mibevel.splash.terms.presentation

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import br.com.mibevel.base.R
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.utils.ui.MibevelBaseActivity

class AccessTermsActivity : MibevelBaseActivity(),
        AccessTermsContract.View {
    companion object {
        const val TYPE_SCREEN_CONFIGURATION = "TYPE_SCREEN_CONFIGURATION"
    }

    /**
     * Built at construction with this activity as its view; being a var, it can be swapped for
     * another presenter before onCreate.
     */
    var presenter: AccessTermsContract.Presenter = AccessTermsPresenter(this)

    /**
     * Lazy, so the lookup happens on first use, which must come after setContentView has inflated
     * the layout.
     */
    private val accessTermsView: WebView by lazy {
        findViewById<WebView>(R.id.wv_access_terms)
    }

    private val accessTermsButton: View by lazy {
        findViewById<View>(R.id.btn_confirm_access_terms)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_access_terms)
        setTitle(R.string.mibevel_title_access_terms)

        // Only acceptance is wired; setAccessTerms(false) is never sent from this screen.
        accessTermsButton.setOnClickListener {
            presenter.setAccessTerms(true)
        }

        presenter.init()
    }

    /**
     * Back closes the screen without saving any accepted version.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * Renders the HTML string directly, with an empty base URL and history URL.
     */
    override fun setOptInText(optIn: String) =
            accessTermsView.loadDataWithBaseURL("", optIn, "text/html", "UTF-8", "")

    /**
     * Restarts the flow at the splash screen module, handing it this activity's intent.
     */
    override fun reloadApp() {
        RedirectController.redirect(
            context,
            ModuleName.SPLASH_SCREEN,
            intent
        )
    }

    override fun exit() {
        finish()
    }
}
