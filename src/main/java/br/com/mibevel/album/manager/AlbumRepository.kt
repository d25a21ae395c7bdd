/*
 * Builds album endpoint URLs from the configured base URL and fetches them with Service.get. It
 * forwards the raw response string or a MibevelError to the caller's ServiceObserver without
 * parsing.
 */
package br.com.mibevel.album.manager

import br.com.mibevel.album.model.AlbumItem
import br.com.mibevel.album.model.AlbumResult
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.Service
import br.com.mibevel.service.ServiceCallback
import br.com.mibevel.service.singleton.MibevelServiceConfig

class AlbumRepository : AlbumManager {

    /**
     * Read on every access, so a new MibevelServiceConfig.url applies to the next request. A null
     * url becomes empty and leaves only the path, such as /eventalbums?type=1&page=0.
     */
    private val baseUrl: String
        get() = MibevelServiceConfig.url ?: ""

    override fun getAlbumList(type: Int, page: Int, callback: ServiceObserver<AlbumResult>?) {
        val url = "$baseUrl/eventalbums?type=$type&page=$page"
        Service.get(url, object : ServiceCallback {
            override fun returnSuccess(stringReturn: String) {
                 // With a null callback the response is silently discarded.
                 callback?.returnSuccess(stringReturn)
            }

            override fun returnError(error: MibevelError) {
                callback?.onError(error)
            }
        })
    }

    override fun getAlbumDetail(id: Int, page: Int, callback: ServiceObserver<AlbumItem>?) {
        // For example, id 7 and page 2 give base/eventalbum/7?page=2.
        val url = "$baseUrl/eventalbum/" + id + "?page=" + page
        Service.get(url, object : ServiceCallback {
            override fun returnSuccess(stringReturn: String) {
                callback?.returnSuccess(stringReturn)
            }

            override fun returnError(error: MibevelError) {
                callback?.onError(error)
            }
        })
    }

    companion object {
        /**
         * Created when the companion is initialised, and every caller of getInstance shares it.
         */
        private val instance = AlbumRepository()

        fun getInstance(): AlbumRepository {
            return instance
        }
    }
}
