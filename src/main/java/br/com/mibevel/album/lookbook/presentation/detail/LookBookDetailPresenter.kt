/*
 * Points the shared album detail presenter at look-book data by answering its manager hook with
 * the object from LookBookManager.getInstance().
 */
package br.com.mibevel.album.lookbook.presentation.detail

import br.com.mibevel.album.lookbook.manager.LookBookManager
import br.com.mibevel.album.manager.SimpleAlbumManager
import br.com.mibevel.album.presentation.detail.AlbumBaseDetailContract
import br.com.mibevel.album.presentation.detail.AlbumBaseDetailPresenter

class LookBookDetailPresenter(view: AlbumBaseDetailContract.View) : AlbumBaseDetailPresenter(view) {
    override fun getSimpleAlbumManager(): SimpleAlbumManager {
        return LookBookManager.getInstance()
    }
}
