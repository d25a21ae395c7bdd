/*
 * Exposes the look book album manager as one shared instance, backed by LookBookRepository.
 */
package br.com.mibevel.album.lookbook.manager

import br.com.mibevel.album.manager.SimpleAlbumManager

interface LookBookManager : SimpleAlbumManager {
    companion object {
        fun getInstance(): LookBookManager = LookBookRepository.getInstance()
    }
}
