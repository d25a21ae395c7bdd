/*
 * Shows the user's favorite products in a paged list, and swaps it for a placeholder when there
 * are none or loading fails. The activity is a view for a presenter. onCreate builds the list and
 * placeholder, registers on EventBus and asks the presenter for the first list. fillAdapter,
 * addMore, showEmpty and showError switch between list and placeholder. Favorite events go to the
 * presenter, and a reload asked for while the screen is paused waits until onResume.
 */
package br.com.mibevel.favorite.presentation

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.base.R
import br.com.mibevel.base.adapter.FavoriteAdapter
import br.com.mibevel.base.utils.FastGridProductImplement
import br.com.mibevel.base.utils.MibevelErrorMessage
import br.com.mibevel.cart.utils.CartProductActivityHelper
import br.com.mibevel.cart.utils.OpenProductHelper
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.favorite.FavoriteManager
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.SearchResult
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.setPagination
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FavoriteActivity: MibevelBaseActivity(), FavoriteContract.View, FavoriteAdapter.Listener {
    
    /**
     * Built when the activity object is constructed, before onCreate, with this activity as its
     * view.
     */
    protected var presenter: FavoriteContract.Presenter = FavoritePresenter(this, this.context)
    
    private val favorites: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.favorites_list)
    }
    private val placeHolder: MibevelPlaceHolder by lazy {
        findViewById<MibevelPlaceHolder>(R.id.favorites_placeholder)
    }

    /**
     * Set by forceUpdate while the screen is not visible, then read and cleared in onResume, so
     * several requests while paused cause one reload.
     */
    private var needForceUpdate = false
    private var needUpdate = false
    private var isLoading = false
    private var isRemoving = false
    private var lock = 0
    private var offset: Int = 0
    private var total: Int = 0
    private val REQUEST_SIZE: Int = 10

    /**
     * True only between onResume and onPause.
     */
    private var isActivityVisible = false

    /**
     * productHelper and gridHelper share this one CartProductActivityHelper instance.
     */
    private val helper: CartProductActivityHelper by lazy { CartProductActivityHelper(this) }
    private val productHelper: OpenProductHelper by lazy { OpenProductHelper(this, helper) }
    private val gridHelper : FastGridProductImplement by lazy { FastGridProductImplement(this, helper, productHelper) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ExternalApis.initialize(this)
        setContentView(R.layout.activity_favorites)
        this.setDisplayHomeAsUpEnabled(true)
        // A caller-supplied title wins; otherwise the default favorites screen name is used.
        if (intent.hasExtra("ScreenTitleExtra")) {
            setTitle(intent.getStringExtra("ScreenTitleExtra"))
        } else {
            setTitle(R.string.screen_name_favorite)
        }
        favorites.layoutManager = LinearLayoutManager(this)
        favorites.adapter = FavoriteAdapter(this, this, null)

        // Custom favorite placeholder
        val view = layoutInflater.inflate(R.layout.custom_favorite_placeholder, null)
        // mutate() gives this drawable its own state, so the color filter does not tint other
        // users of the same resource.
        val drawable = resources.getDrawable(R.drawable.circle).mutate()
        drawable.setColorFilter(StoreTheme.getInstance(this).mibevelTheme.getFavoriteButtonColor().formattedColor, PorterDuff.Mode.SRC_IN)
        view.findViewById<View>(R.id.custom_favorite_placeholder_heart).background = drawable
        placeHolder.setImageView(view)
        // The last lambda asks the presenter for more items, the same call onLoadMore makes.
        favorites.setPagination(5, { true }, { presenter.onShowLoadMore() })
        // Registered before the first load so favorite events are received from then on;
        // unregistered in onDestroy.
        EventBus.getDefault().register(this)
        presenter.updateProductList()
    }

    override fun onResume() {
        super.onResume()
        // The presenter is reinitialized on every resume, before any deferred reload runs.
        presenter.reinitialize()
        ExternalApis.initialize(this)
        ExternalApis.sendScreen(this, getString(R.string.screen_name_favorite))
        isActivityVisible = true
        if (needForceUpdate){
            needForceUpdate = false
            presenter.updateProductList()
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with ExternalApis.initialize in onResume.
        ExternalApis.dispose(this)
        isActivityVisible = false
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // productHelper handles the results it recognizes; others go to the base class.
        if (productHelper.onActivityResult(requestCode, resultCode, data)) return
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun removeProduct(product: Product) {
        // The dialog stays open until DismissLoadingDialog or showError closes it.
        showLoadingDialog()
        presenter.removeProduct(product)
    }

    override fun DismissLoadingDialog() {
        dismissLoadingDialog()
    }

    override fun removeIfExistsAdapter(event: FavoriteManager.FavoriteEvent): Boolean {
        // Assumes the adapter is the FavoriteAdapter set in onCreate; the boolean is the adapter's
        // answer for this product id.
        return (favorites.adapter as FavoriteAdapter).removeIfExists(event.favorite.realProductId)
    }

    override fun countItemAdapter(): Int {
        return (favorites.adapter as FavoriteAdapter).itemCount
    }

    override fun fillAdapter(result: SearchResult) {
        val adapter = favorites.adapter as FavoriteAdapter
        // Throws if products is null; the list is cast to MutableList for the adapter.
        adapter.setProducts(result.products!! as MutableList<Product>)
        placeHolder.visibility = View.GONE
        favorites.visibility = View.VISIBLE
    }

    override fun addMore(products: MutableList<Product>) {
        (favorites.adapter as FavoriteAdapter).addMore(products)
    }

    override fun addToCart(product: Product) {
        gridHelper.clickAddCart(product)
    }

    override fun openProduct(product: Product) {
        productHelper.open(product)
    }

    override fun onLoadMore(): Boolean {
        presenter.onShowLoadMore()
        // Asks for the next page, then returns false.
        return false
    }

    override fun forceUpdate() {
        // Reloads at once when visible; otherwise sets needForceUpdate so onResume reloads.
        if (isActivityVisible) {
            presenter.updateProductList()
        } else {
            needForceUpdate =  true
        }
    }

    /**
     * EventBus delivers the event on the main thread, so the presenter's reaction can touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun showMessageEvent(event: FavoriteManager.FavoriteEvent) {
        presenter.onMessageEvent(event)
    }

    override fun showEmpty() {
        placeHolder.setTitle(R.string.label_empty_favorites_title)
        placeHolder.setButtonText(R.string.add_products)
        // The button closes this screen instead of reloading.
        placeHolder.setButtonOnClickListener { finish() }
        placeHolder.visibility = View.VISIBLE
        favorites.visibility = View.GONE
    }

    override fun showError(error: String?) {
        dismissLoadingDialog()

        placeHolder.setTitle(R.string.label_error_favorites_title)
        // Falls back to the generic error text when no message is given.
        placeHolder.setSubtitle(error ?: context.getString(R.string.label_streaming_error))

        placeHolder.setButtonText(R.string.try_again)
        placeHolder.setButtonOnClickListener {
            // Retry reloads the whole list.
            presenter.updateProductList()
        }

        placeHolder.visibility = View.VISIBLE
        favorites.visibility = View.GONE
    }

    override fun showNoConnection(noConnectionMessage: MibevelError) {
        // Turns the error into text and shows the same error screen as showError.
        showError(MibevelErrorMessage.getMessage(this, noConnectionMessage))
    }
}
