/*
 * Loads the look book albums for the cover screen and shows a loading dialog until the manager's
 * observer answers. It then passes only the enabled items to the view, or shows the error.
 */
package br.com.mibevel.album.lookbook.presentation.cover

import br.com.mibevel.album.lookbook.manager.LookBookManager
import br.com.mibevel.album.model.AlbumResult
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver

class LookBookCoverPresenter(private val view: LookBookCoverContract.View) : LookBookCoverContract.Presenter {
    private fun getLookBookManager(): LookBookManager {
        return LookBookManager.getInstance()
    }

    override fun init() {
        view.showLoadingDialog()

        getLookBookManager().getAlbumList(0, object : ServiceObserver<AlbumResult>(AlbumResult::class.java) {
            override fun onSuccess(result: AlbumResult) {
                view.dismissLoadingDialog()
                // Disabled albums are dropped here, so the view's empty check and its three slots
                // apply only to enabled items.
                view.setAlbumList(result.result.filter { it.enabled })
            }

            override fun onError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
            }
        })
    }
}
