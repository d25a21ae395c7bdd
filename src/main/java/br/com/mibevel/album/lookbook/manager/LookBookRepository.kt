/*
 * Keeps one shared repository instance that reuses SimpleAlbumRepository behaviour, with the type
 * value set to 1.
 */
package br.com.mibevel.album.lookbook.manager

import br.com.mibevel.album.manager.SimpleAlbumRepository

class LookBookRepository : SimpleAlbumRepository(), LookBookManager {
    companion object {
        private val instance = LookBookRepository()

        fun getInstance(): LookBookRepository {
            return instance
        }
    }

    override val type: Int = 1
}
