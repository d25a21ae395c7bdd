/*
 * Keeps the paging state of one album and passes each loaded page of photos to the view. init(id)
 * or init(bundle) starts it, and loadMore asks for the next page. Every request goes through
 * loadPage, which uses the manager the subclass returns and updates page, total and photos only
 * when a page brings images. saveState writes the same four keys that init(bundle) reads, so a
 * recreated screen can show its photos without reloading them. isLoading is set for the length of
 * each request and keeps loadMore from starting a second one.
 */
package br.com.mibevel.album.presentation.detail

import android.os.Bundle

import br.com.mibevel.album.manager.SimpleAlbumManager
import br.com.mibevel.album.model.AlbumItem
import br.com.mibevel.album.model.AlbumPhoto
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.searchpresenter.SearchCallback
import br.com.mibevel.searchpresenter.SearchService

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Loads an album page by page. Subclasses choose the album type through [getSimpleAlbumManager].
 */
abstract class AlbumBaseDetailPresenter(private val view: AlbumBaseDetailContract.View) : AlbumBaseDetailContract.Presenter {

    private var id: Int = 0
    /**
     * Number of the last page that arrived with images. A failed or empty page leaves it
     * unchanged, so the next loadMore asks for the same page number again.
     */
    private var page: Int = 0
    /**
     * Stays 0 until the first page answers, so loadMore does nothing before that. For example,
     * with total 30 and 20 photos loaded it requests page + 1; with 30 loaded it stops.
     */
    private var total: Int = 0
    private var isLoading = false
    private val photos = mutableListOf<AlbumPhoto>()

    abstract fun getSimpleAlbumManager(): SimpleAlbumManager

    override fun init(id: Int) {
        this.id = id
        page = 0
        view.showLoadingDialog()
        loadPage(0, true)
    }

    /**
     * Restores the photos already loaded, so the view can return to its saved page at once. A
     * bundle without photos starts the album again.
     */
    override fun init(bundle: Bundle) {
        id = bundle.getInt(STATE_ID)
        page = bundle.getInt(STATE_PAGE)
        total = bundle.getInt(STATE_TOTAL)
        val saved: List<AlbumPhoto>? = bundle.getString(STATE_PHOTOS)?.let {
            // The TypeToken keeps the element type that generics erase, so Gson builds AlbumPhoto
            // objects instead of generic maps.
            Gson().fromJson(it, object : TypeToken<List<AlbumPhoto>>() {}.type)
        }
        if (saved.isNullOrEmpty()) {
            init(id)
            return
        }
        photos += saved
        view.addPhotoList(saved, total)
    }

    override fun saveState(bundle: Bundle) {
        bundle.putInt(STATE_ID, id)
        bundle.putInt(STATE_PAGE, page)
        bundle.putInt(STATE_TOTAL, total)
        bundle.putString(STATE_PHOTOS, Gson().toJson(photos))
    }

    override fun loadMore() {
        // One request at a time, and none once every photo of the album is loaded.
        if (isLoading || photos.size >= total) return
        loadPage(page + 1, false)
    }

    override fun searchProductById(productId: String) {
        SearchService.getInstance().getProduct(productId, object : SearchCallback.ProductReturn {
            override fun returnSuccess(result: Product) {
                view.dismissLoadingDialog()
                view.showProductDialog(result)
            }

            override fun returnError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
            }
        })
    }

    private fun loadPage(page: Int, first: Boolean) {
        isLoading = true
        // The parameter shadows the page field; the field is written only after a non-empty
        // success, through the qualified this below.
        getSimpleAlbumManager().getAlbumDetail(id, page, object : ServiceObserver<AlbumItem?>(AlbumItem::class.java) {
            override fun onSuccess(result: AlbumItem?) {
                isLoading = false
                if (first) view.dismissLoadingDialog()

                val images = result?.images.orEmpty()
                if (images.isEmpty()) {
                    // An empty first page leaves nothing to show; an empty later page ends the
                    // album at what is already loaded.
                    if (first) view.onInitError()
                    else total = photos.size
                    return
                }

                this@AlbumBaseDetailPresenter.page = page
                // A reply without a total counts as 0, which also stops loadMore after this page.
                total = result?.total ?: 0
                photos += images
                view.addPhotoList(images, total)
            }

            override fun onError(error: MibevelError) {
                isLoading = false
                if (first) {
                    view.dismissLoadingDialog()
                    view.onInitError()
                } else {
                    view.showError(error)
                }
            }
        })
    }

    companion object {
        private const val STATE_ID = "AlbumBaseDetailPresenterId"
        private const val STATE_PAGE = "AlbumBaseDetailPresenterPage"
        private const val STATE_TOTAL = "AlbumBaseDetailPresenterTotal"
        private const val STATE_PHOTOS = "AlbumBaseDetailPresenterPhotos"
    }
}
