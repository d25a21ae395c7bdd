package br.com.mibevel.browser.presentation.browser

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.core.content.ContextCompat
import br.com.mibevel.browser.R
import br.com.mibevel.provider.model.Html
import br.com.mibevel.utils.ui.MibevelBaseActivity

open class InAppBrowserActivity : MibevelBaseActivity(), InAppBrowserFragment.HandleCustomUriListener {
    var inAppBrowserFragment: InAppBrowserFragment? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_in_app_browser)
        setDisplayHomeAsUpEnabled(true)
        // Change to clear
        setTitle(null)

        if (changeBackButtonToClose())
            toolbar.navigationIcon = tintNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_close))

        //get url
        val headers = intent?.extras?.getParcelable<Uri>("ExtraUrl")
        val html = intent?.extras?.getParcelable<Html>("ExtraHtml")

        // A URL takes priority when both extras are present.
        if (headers != null) {
            inAppBrowserFragment = InAppBrowserFragment.newInstance(headers)
        } else if (html != null) {
            inAppBrowserFragment = InAppBrowserFragment.newInstance(html)
        } else
            finish()

        inAppBrowserFragment?.let {
            supportFragmentManager.beginTransaction().apply {
                add(R.id.in_app_browser_main_container, it)
                commit()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (hasShareAction()) {
            val menuItem = menu!!.add(R.string.label_share).apply {
                setIcon(tintNavigationIcon(ContextCompat.getDrawable(this@InAppBrowserActivity, R.drawable.ic_share)))
                setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM)
            }

            menuItem.setOnMenuItemClickListener {
                onShareClick()
                true
            }
        }

        // Always true so the menu is displayed, even when the share item is left out.
        return true
    }

    override fun onBackPressed() {
        // Back walks the page history first and leaves the browser only when there is none.
        if (inAppBrowserFragment?.handleBackPressed() != true) super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The close icon leaves the browser at once, whatever the page history.
        if (item.itemId != android.R.id.home || !changeBackButtonToClose()) return super.onOptionsItemSelected(item)
        finish()
        return true
    }

    override fun handleCustomUri(customUri: Uri) {
        //do nothing.. override to add extra functionalities
    }

    /**
     * The Activity has a mode that can be defined to highlight that we are in an internal
     * browser, instead of common browsers.
     * Overriding this method on a child class is possible to change this behaviour.
     *
     * True for a "close" icon instead of a "back" icon.
     */
    open fun changeBackButtonToClose(): Boolean = true

    /**
     * Whether the share action is shown in the menu; override to change it.
     */
    open fun hasShareAction(): Boolean = true

    /**
     * Does nothing if no fragment was created.
     */
    private fun onShareClick() = inAppBrowserFragment?.shareActualUrl()
}
