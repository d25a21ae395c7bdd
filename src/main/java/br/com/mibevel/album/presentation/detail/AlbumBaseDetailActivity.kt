/*
 * Shows an album's photos in a swipeable pager and pages more of them in from the presenter as the
 * user nears the end. The album item arrives as JSON in the launching intent. The presenter pushes
 * batches through addPhotoList, which picks either a plain photo adapter or a fragment adapter and
 * keeps the page counter and arrows in step. Current page, full-screen mode and presenter state
 * are saved and restored together across recreation. Subclasses supply the share button's icon,
 * title and text.
 */
package br.com.mibevel.album.presentation.detail

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import br.com.mibevel.album.R
import br.com.mibevel.album.model.AlbumItem
import br.com.mibevel.album.model.AlbumPhoto
import br.com.mibevel.browser.presentation.browser.InAppBrowserFragment
import br.com.mibevel.cart.utils.CartProductActivityHelper
import br.com.mibevel.product.dialog.ChooseQuantitySkuDialog
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.invisible
import br.com.mibevel.utils.ui.extensions.setIcon
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.helper.ImageShareHelper
import com.google.gson.Gson

abstract class AlbumBaseDetailActivity : MibevelBaseActivity(),
        AlbumBaseDetailContract.View,
        AlbumBaseDetailAdapter.Listener,
        InAppBrowserFragment.HandleCustomUriListener {

    protected lateinit var presenter: AlbumBaseDetailContract.Presenter

    /**
     * Resolved on first use, so it must not be touched before setContentView in onCreate.
     */
    private val pager: ViewPager by lazy { findViewById<ViewPager>(R.id.album_base_detail_pager) }
    private val adapter: AlbumBaseDetailAdapter by lazy { AlbumBaseDetailAdapter(this) }
    /**
     * Used instead of the plain adapter when photos carry HTML, which it renders as fragments.
     */
    private val fragmentAdapter: AlbumBaseDetailFragmentAdapter by lazy { AlbumBaseDetailFragmentAdapter(this, supportFragmentManager) }

    private val navigation: View by lazy { findViewById<View>(R.id.album_base_detail_navigation) }
    private val pageNumber: TextView by lazy { findViewById<TextView>(R.id.album_base_detail_page) }
    private val nextButton: View by lazy { findViewById<View>(R.id.album_base_detail_right_button) }
    private val backButton: View by lazy { findViewById<View>(R.id.album_base_detail_left_button) }
    private val shareHelper: ImageShareHelper by lazy { ImageShareHelper(this) }

    /**
     * Whichever adapter received the latest batch; page counting and load-more checks rely on it,
     * not on pager.adapter.
     */
    private var actualAdapter: PagerAdapter? = null
    private var isFullScreen: Boolean = false
    /**
     * Total photo count reported by the presenter; paging stops once the active adapter holds this
     * many.
     */
    private var total: Int = 0

    /**
     * How many pages before the end of the loaded photos a further page load is triggered.
     */
    private val THRESHOLD = 5

    companion object {
        const val EXTRA_ALBUM_ITEM = "ExtraAlbumItem"

        private const val EXTRA_ALBUM_PAGE_NUMBER = "ExtraAlbumPageNumber"
        private const val EXTRA_ALBUM_IS_FULL_SCREEN = "ExtraAlbumIsFullScreen"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_album_base_detail)
        setDisplayHomeAsUpEnabled(true)

        // A missing extra becomes an empty string, and a parse failure or null result closes the
        // activity before any view is wired.
        val item = try {
            Gson().fromJson(intent.getStringExtra(EXTRA_ALBUM_ITEM)
                    ?: "", AlbumItem::class.java)
        } catch (e: Exception){
            null
        } ?: return finish()

        pager.adapter = adapter
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit

            override fun onPageSelected(position: Int) {
                // Loads more while nothing is loaded yet or fewer than total photos are held; with
                // 20 of 50 loaded, selecting position 15 (20 minus 5) or later calls loadMore.
                if (actualAdapter == null || actualAdapter?.count != total) {
                    if (position >= (actualAdapter?.count?.minus(THRESHOLD) ?: 0)) {
                        loadMore()
                    }
                }

                updatePageNumber(position)
            }

            override fun onPageScrollStateChanged(state: Int) = Unit
        })

        nextButton.setOnClickListener {
            pager.arrowScroll(View.FOCUS_RIGHT)
        }

        backButton.setOnClickListener {
            pager.arrowScroll(View.FOCUS_LEFT)
        }

        title = item.name

        // A fresh start fetches by album id; a restore hands the bundle back to the presenter and
        // reapplies the saved page and screen mode.
        if (savedInstanceState == null) {
            presenter.init(item.id)
        } else {
            presenter.init(savedInstanceState)
            pager.currentItem = savedInstanceState.getInt(EXTRA_ALBUM_PAGE_NUMBER, 0)
            // Stored inverted so that toggleScreenMode() restores the saved mode
            isFullScreen = savedInstanceState.getBoolean(EXTRA_ALBUM_IS_FULL_SCREEN, false).not()
            toggleScreenMode()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (hasShareButton()) {
            menu?.add(shareButtonTitle())?.apply {
                setIcon(this@AlbumBaseDetailActivity, shareButtonIcon())
                setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                setOnMenuItemClickListener {
                    onShareClick()
                    return@setOnMenuItemClickListener true
                }
            }
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The share helper claims its own request codes; anything else goes to the default
        // handling.
        if (shareHelper.onActivityResult(requestCode)) return
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        presenter.saveState(outState)
        outState.putInt(EXTRA_ALBUM_PAGE_NUMBER, pager.currentItem)
        outState.putBoolean(EXTRA_ALBUM_IS_FULL_SCREEN, isFullScreen)
        super.onSaveInstanceState(outState)
    }

    override fun onInitError() {
        finish()
    }

    override fun addPhotoList(photos: List<AlbumPhoto>, total: Int) {
        // The first photo decides the adapter for the whole batch, so the list must not be empty:
        // no HTML means plain photo pages, otherwise fragment pages.
        if (photos[0].html == null) {
            actualAdapter = adapter
            adapter.addPhotos(photos)
        } else {
            actualAdapter = fragmentAdapter
            fragmentAdapter.addAlbumPhotos(photos)
        }

        // The pager starts on the plain adapter; it switches to the active adapter only while the
        // current one is still empty, so later batches never swap adapters under the user.
        if (pager.adapter!!.count <= 0) {
            pager.adapter = actualAdapter
        }

        this.total = total

        updatePageNumber()
    }

    override fun notifyPhotoUpdate() {
        actualAdapter?.notifyDataSetChanged()
    }

    override fun loadMore() {
        presenter.loadMore()
    }

    override fun toggleScreenMode() {
        if (isFullScreen) {
            stopFullScreenMode()
        } else {
            startFullScreenMode()
        }
    }

    private fun startFullScreenMode() {
        isFullScreen = true
        // Each mode clears the opposite window flag before adding its own, so the two flags are
        // never set together.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        toolbar.gone()

        navigation.gone()
    }

    private fun stopFullScreenMode() {
        isFullScreen = false
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
        toolbar.visible()

        navigation.visible()
    }

    /**
     * Shows a 1-based number: position 0 displays "1" and hides the back arrow, and with 10 pages
     * loaded position 9 hides the next arrow.
     */
    private fun updatePageNumber(position: Int = pager.currentItem) {
        pageNumber.text = (position + 1).toString()

        if (position == 0) {
            backButton.invisible()
        } else {
            backButton.visible()
        }

        if (position + 1 < (actualAdapter?.count ?: 0)) {
            nextButton.visible()
        } else {
            nextButton.invisible()
        }
    }

    override fun showProductDialog(product: Product) {
        // Adding to the cart dismisses the dialog only on success; on error the message is shown
        // and the dialog stays open for another try.
        val dialog = ChooseQuantitySkuDialog.create(this, null, product, ChooseQuantitySkuDialog.Type.CART).apply {
            listener = object : ChooseQuantitySkuDialog.Listener {
                override fun onSelected(product: Product, sku: Sku, quantity: Int) {
                    CartProductActivityHelper(this@AlbumBaseDetailActivity)
                            .addProduct(product,
                                    sku,
                                    quantity,
                                    object : ServiceObserver<Cart>(Cart::class.java){
                                        override fun onSuccess(result: Cart) {
                                            dismiss()
                                        }

                                        override fun onError(error: MibevelError) {
                                            this@AlbumBaseDetailActivity.showError(error)
                                        }

                                    })
                }
            }
        }
        dialog.show()
    }

    override fun handleCustomUri(customUri: Uri) {
        // Strips curly braces from the id parameter, so "{42}" becomes "42"; a missing or empty id
        // skips the product search.
        val id =customUri.getQueryParameter("id")?.replace("{", "")?.replace("}", "")
        if(!id.isNullOrEmpty()){
            presenter.searchProductById(id)
        }
        showLoadingDialog()
    }

    /**
     * Controls whether onCreateOptionsMenu adds the share item; subclasses can override it to hide
     * the item.
     */
    open fun hasShareButton(): Boolean = true
    @DrawableRes
    protected abstract fun shareButtonIcon(): Int

    protected abstract fun shareButtonTitle(): String
    protected abstract fun shareText(): String

    /**
     * Takes the URL from the photo at the current page of whichever adapter the pager shows, after
     * setting the subclass's share text.
     */
    private fun onShareClick() {
        shareHelper.shareText = shareText()
        // The photo under the page shown, from whichever adapter the pager shows.
        val url = (if (pager.adapter == fragmentAdapter) fragmentAdapter.photos else adapter.photos)[pager.currentItem].url!!
        shareHelper.share(url)
    }

}
