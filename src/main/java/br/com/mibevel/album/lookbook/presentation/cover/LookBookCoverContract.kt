/*
 * Pairs the cover presenter, which only starts loading, with a view that shows loading, errors and
 * the album list.
 */
package br.com.mibevel.album.lookbook.presentation.cover

import br.com.mibevel.album.model.AlbumItem
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface LookBookCoverContract {
    interface Presenter {
        fun init()
    }

    interface View : LoadingDialogInterface, ErrorHandlerInterface {
        fun setAlbumList(items: List<AlbumItem>)
    }
}
