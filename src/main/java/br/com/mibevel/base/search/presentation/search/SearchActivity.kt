/*
 * Search screen that wires a toolbar search view, an optional barcode scanner and voice input to a
 * presenter, and shows the presenter's answers in one RecyclerView adapter. Each text change goes
 * to presenter.search and a submit goes to presenter.openSearch. The presenter answers through the
 * View methods, which fill the adapter with titled text lists, suggestions or products, or
 * redirect to the result module. Scanner and voice results return through onActivityResult under
 * the companion request codes, after the open-product helper gets the first chance to consume
 * them. Product taps and cart actions go to a lazily built grid helper that shares one
 * CartProductActivityHelper.
 */
package br.com.mibevel.base.search.presentation.search

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.R
import br.com.mibevel.base.interfaces.GridProductListener
import br.com.mibevel.base.utils.FastGridProductImplement
import br.com.mibevel.base.widget.MibevelBarCodeScanner
import br.com.mibevel.cart.utils.CartProductActivityHelper
import br.com.mibevel.cart.utils.OpenProductHelper
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.helper.KeyboardHelper
import br.com.mibevel.utils.ui.helper.MainHandler
import br.com.mibevel.utils.ui.helper.PermissionHelperOld
import br.com.mibevel.utils.ui.helper.SearchViewToolbarTint
import java.util.Locale

/**
 * Activity para Search
 */
open class SearchActivity : MibevelBaseActivity(), SearchContract.View, SearchAdapter.Listener, GridProductListener {

    /**
     * The request codes are matched in onActivityResult and onRequestPermissionsResult, while
     * ISFROMSEARCH is only checked for presence on the launching intent.
     */
    companion object {
        const val ISFROMSEARCH = "ISFROMSEARCH"
        const val REQUEST_PERMISSION_CAMERA = 35
        const val REQUEST_READ_BAR_CODE = 75
        const val REQUEST_VOICE_INPUT = 96
    }

    /**
     * Built at construction with this activity as its view; being protected and var, a subclass
     * can assign another presenter before onCreate calls init.
     */
    protected var presenter: SearchContract.Presenter = SearchPresenter(this)

    /**
     * Assigned only in onCreateOptionsMenu, so it is null until the menu exists, and every use
     * goes through a safe call.
     */
    private var search: SearchViewToolbarTint? = null

    /**
     * Looked up on first use, which must come after setContentView; the !! throws if the layout
     * lacks search_loading.
     */
    private val loading by lazy { findViewById<View>(R.id.search_loading)!! }
    private val cartProductHelper by lazy { CartProductActivityHelper(this) }
    /**
     * Reuses the same cartProductHelper that its OpenProductHelper receives, so grid actions and
     * result handling work on one helper.
     */
    private val gridListener by lazy { FastGridProductImplement(this, cartProductHelper, OpenProductHelper(this, cartProductHelper)) }
    /**
     * The activity is passed in as the adapter's listener; the adapter's thread is stopped in
     * onDestroy.
     */
    private val adapter by lazy { SearchAdapter(this, this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_new)
        setDisplayHomeAsUpEnabled(true)

        val searchPlaceholderText = StoreConfig.getString(ConfigurationEnum.searchPlaceholderText)

        // Both a null and an empty setting fall back to the default title, e.g. null ?: true gives
        // true.
        if (searchPlaceholderText?.isEmpty() ?: true) {
            setTitle(R.string.action_view_search)
        } else {
            setTitle(searchPlaceholderText)
        }

        val cameraButton = findViewById<View>(R.id.search_code_reader)

        // The scanner button is shown and wired only when the store setting is on; otherwise it is
        // hidden.
        if (StoreConfig.getBoolean(ConfigurationEnum.UseBarCodeScanner)) {
            cameraButton.visible()

            cameraButton.setOnClickListener {
                openBarCodeReader()
            }
        } else {
            cameraButton.gone()
        }

        findViewById<RecyclerView>(R.id.search_list)?.apply {
            this.adapter = this@SearchActivity.adapter
            this.layoutManager = LinearLayoutManager(this@SearchActivity)
        }

        // Runs after the adapter is attached to the list, so anything the presenter pushes into
        // the adapter is displayed.
        presenter.init()
    }

    override fun onResume() {
        super.onResume()
        ExternalApis.initialize(this)

        val screenName = getString(R.string.screen_name_search)
        ExternalApis.sendScreen(this, screenName)
    }

    override fun onPause() {
        // Releases what onResume initialized and hides the keyboard before the screen goes to the
        // background.
        ExternalApis.dispose(this)

        KeyboardHelper.hide(this, toolbar)
        super.onPause()
    }

    override fun onDestroy() {
        // quitSafely lets messages that are already due run before the adapter's looper stops.
        adapter.thread.quitSafely()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_search_manager, menu)

        val voiceSearch = menu?.findItem(R.id.voice_search)

        // Returning true from the click listener consumes the tap after starting speech
        // recognition.
        voiceSearch?.let {
            tintNavigationIcon(it)
            it.setOnMenuItemClickListener {
                startVoiceListener()
                true
            }
        }

        search = SearchViewToolbarTint(this, menu?.findItem(R.id.action_search))

        // The screen opens with the search view expanded, and collapsing it finishes the activity.
        search?.expand()

        search?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem?) = true
            override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
                finish()
                return false
            }
        })

        search?.setOnQueryTextListener(object : androidx.appcompat.widget.SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                ExternalApis.sendTermsSearch(query)
                presenter.openSearch(query.orEmpty())
                // Returning false leaves the SearchView's default submit handling in place.
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Every change, including clearing to an empty field, reaches presenter.search; a
                // null text becomes "".
                presenter.search(newText.orEmpty())
                return true
            }
        })

        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // When the open-product helper reports the result as handled, nothing below runs.
        if (gridListener.openProductHelper.onActivityResult(requestCode, resultCode, data)) return

        if (requestCode == REQUEST_VOICE_INPUT) {
            if (resultCode == android.app.Activity.RESULT_OK && data != null) {
                val result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)

                if (result != null && !result.isEmpty()) {
                    // Only the top recognizer match is used, set without submitting, so it reaches
                    // presenter.search through onQueryTextChange.
                    search?.view?.setQuery(result[0], false)
                }
            }
            return
        }

        if (requestCode == REQUEST_READ_BAR_CODE) {
            if (resultCode == android.app.Activity.RESULT_OK && data != null) {
                data.getStringExtra("ean")?.let {
                    // The EAN lookup is posted to run after this callback returns instead of
                    // running inside it.
                    MainHandler().post {
                        presenter.openSearchByEan(it)
                    }
                }
            }
            return
        }

        super.onActivityResult(requestCode, resultCode, data)
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_PERMISSION_CAMERA ->
                if (PermissionHelperOld.checkPermission(this, Manifest.permission.CAMERA)) {
                    openBarCodeReader()
                } else {
                    MibevelDialog(this, MibevelDialog.Type.ERROR).apply {
                        setTitle(R.string.label_required_permission)
                        setDescription(R.string.required_camera_permission_for_bar_code_reader_description)
                        show()
                    }
                }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }



    override fun showSmallLoading() = loading.visible()

    override fun dismissSmallLoading() = loading.gone()

    override fun setRecentSearch(search: List<String>) = adapter.setSeparatedTexts(search, getString(R.string.text_latest_searches))

    override fun setPopularSearch(search: List<String>) = adapter.setSeparatedTexts(search, getString(R.string.search_popular_searches))

    override fun setProducts(products: List<Product>) = adapter.setResultProducts(products)

    override fun setSuggestions(suggestions: List<String>) = adapter.setResultTexts(suggestions)

    /**
     * Analytics fire only for a non-empty query, while the redirect to the result module always
     * happens.
     */
    override fun showSearchResult(criteria: SearchCriteria) {
        criteria.query?.let {
            if(it.isNotEmpty()){
                ExternalApis.sendDoSearch(it, intent.hasExtra(ISFROMSEARCH))
            }
        }
        RedirectController.redirect(this, ModuleName.SEARCH_RESULT, criteria)
    }

    override fun openProduct(product: Product) = gridListener.clickItem(product)

    override fun showProductNotFoundError() {
        MibevelDialog(this, MibevelDialog.Type.ERROR).apply {
            setTitle(R.string.label_no_products_found)
            show()
        }
    }

    override fun onClickText(text: String) = presenter.openSearch(text)

    override fun clickAddCart(product: Product?) = gridListener.clickAddCart(product)

    override fun clickAddList(product: Product?) = gridListener.clickAddList(product)

    override fun clickItem(product: Product?) {
        // The current query is saved as a search before the tapped product opens.
        search?.view?.query.let {
            presenter.saveSearchQuery(it.toString())
        }
        gridListener.clickItem(product)
    }

    override fun changeCartQuantity(product: Product?, quantity: Int, onSuccess: (() -> Unit)?, onError: (() -> Unit)?, origin: String?)
            = gridListener.changeCartQuantity(product, quantity, onSuccess, onError, origin)

    override fun getProductQuantityInCart(product: Product?) = gridListener.getProductQuantityInCart(product)

    override fun getProductTotalInCart(product: Product?) = gridListener.getProductTotalInCart(product)

    /**
     * Without camera permission it requests it, and onRequestPermissionsResult calls back here
     * once it is granted.
     */
    private fun openBarCodeReader() {
        if (PermissionHelperOld.checkPermission(this, Manifest.permission.CAMERA)) {
            startActivityForResult(Intent(this, MibevelBarCodeScanner::class.java), REQUEST_READ_BAR_CODE)
        } else {
            PermissionHelperOld.checkAndRequestMultiplePermission(this, REQUEST_PERMISSION_CAMERA, listOf(Manifest.permission.CAMERA))
        }
    }

    /**
     * Asks for free-form speech in the default locale's tag, e.g. "pt-BR"; if no speech activity
     * exists, the exception is caught and nothing happens.
     */
    private fun startVoiceListener() {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        )

        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag())

        intent.putExtra(
                RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.which_product_search_label)
        )

        try {
            startActivityForResult(intent, REQUEST_VOICE_INPUT)
        } catch (e: ActivityNotFoundException) {
        }
    }
}
