/*
 * Supplies the look-book title, icon and share text to the shared album detail screen. It also
 * installs a presenter that gets its data from LookBookManager; hasShareButton returns false here.
 */
package br.com.mibevel.album.lookbook.presentation.detail

import br.com.mibevel.album.presentation.detail.AlbumBaseDetailActivity

class LookBookDetailActivity : AlbumBaseDetailActivity() {
    /**
     * Assigned in the constructor, so the presenter exists before any lifecycle callback runs.
     */
    init {
        this.presenter = LookBookDetailPresenter(this)
    }

    override fun shareButtonTitle(): String {
        return this.getString(br.com.mibevel.album.lookbook.R.string.look_book_share)
    }

    override fun shareButtonIcon(): Int {
        return br.com.mibevel.album.lookbook.R.drawable.ic_look_book_share
    }

    override fun shareText(): String {
        return this.getString(br.com.mibevel.album.lookbook.R.string.look_book_share_content)
    }

    override fun hasShareButton(): Boolean {
        return false
    }

    companion object {
        const val EXTRA_ALBUM_ITEM = "ExtraAlbumItem"
    }
}
