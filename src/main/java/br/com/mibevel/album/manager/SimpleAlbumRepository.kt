/*
 * Adapts AlbumManager to SimpleAlbumManager by adding the subclass's type to list requests. Detail
 * requests pass through unchanged.
 */
package br.com.mibevel.album.manager

import br.com.mibevel.album.model.AlbumItem
import br.com.mibevel.album.model.AlbumResult
import br.com.mibevel.provider.utils.ServiceObserver

abstract class SimpleAlbumRepository @JvmOverloads constructor(private val manager: AlbumManager = AlbumManager.getInstance()) : SimpleAlbumManager {

    override fun getAlbumList(page: Int, callback: ServiceObserver<AlbumResult>?) {
        manager.getAlbumList(type, page, callback)
    }

    override fun getAlbumDetail(id: Int, page: Int, callback: ServiceObserver<AlbumItem>?) {
        manager.getAlbumDetail(id, page, callback)
    }

    abstract val type: Int
}
