/*
 * Album service contract: lists are filtered by a numeric type and details by id, both paged from
 * 0. getInstance returns the AlbumRepository singleton.
 */
package br.com.mibevel.album.manager

import br.com.mibevel.album.model.AlbumItem
import br.com.mibevel.album.model.AlbumResult
import br.com.mibevel.provider.utils.ServiceObserver

interface AlbumManager {

    /**
     * When callback is left null, AlbumRepository drops the result.
     */
    fun getAlbumList(type: Int, page: Int = 0, callback: ServiceObserver<AlbumResult>? = null)
    fun getAlbumDetail(id: Int, page: Int = 0, callback: ServiceObserver<AlbumItem>?)

    companion object {
        fun getInstance(): AlbumManager {
            return AlbumRepository.getInstance()
        }
    }
}
