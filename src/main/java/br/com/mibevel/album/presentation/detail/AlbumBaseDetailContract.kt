/*
 * Defines the contract between the album detail presenter and its view. The presenter starts from
 * a saved Bundle or an id, saves its state, pages more photos and looks up products. The view
 * receives photo batches with a total, and shows init errors and product dialogs.
 */
package br.com.mibevel.album.presentation.detail

import android.os.Bundle

import br.com.mibevel.album.model.AlbumPhoto
import br.com.mibevel.provider.model.Product
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface AlbumBaseDetailContract {

	interface Presenter {
		fun init(bundle: Bundle)
		fun init(id: Int)
		fun saveState(bundle: Bundle)
		fun loadMore()
		fun searchProductById(productId: String)
	}
	interface View: LoadingDialogInterface, ErrorHandlerInterface {
		fun addPhotoList(photos: List<AlbumPhoto>, total: Int)
		fun onInitError()
		fun showProductDialog(product: Product)
		fun notifyPhotoUpdate()
	}
}
