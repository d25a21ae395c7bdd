/*
 * Shows up to three album covers and opens the detail screen for the cover that is tapped. On
 * create, it inflates the layout, makes itself the listener of each cover widget and asks the
 * presenter to load. The presenter later calls setAlbumList with the items it fetched. Items after
 * the third are not shown.
 */
package br.com.mibevel.album.lookbook.presentation.cover

import android.content.Intent
import android.os.Bundle
import android.view.View

import br.com.mibevel.album.lookbook.R
import br.com.mibevel.album.lookbook.presentation.detail.LookBookDetailActivity
import br.com.mibevel.album.model.AlbumItem
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.putJsonExtra
import br.com.mibevel.utils.ui.extensions.visible

class LookBookCoverActivity : MibevelBaseActivity(), LookBookCoverContract.View, LookBookCoverWidget.Listener {
    /**
     * The presenter gets this activity as its view, so its callbacks update this screen.
     */
    private val presenter: LookBookCoverContract.Presenter = LookBookCoverPresenter(this)
    private val imageContainer: View by lazy { findViewById<View>(R.id.look_book_cover_area) }
    private val images: Array<LookBookCoverWidget> by lazy {
        arrayOf(
                findViewById<LookBookCoverWidget>(R.id.look_book_cover_0),
                findViewById<LookBookCoverWidget>(R.id.look_book_cover_1),
                findViewById<LookBookCoverWidget>(R.id.look_book_cover_2)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_look_book_cover)
        setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.look_book_cover_title)

        // Listeners are set before presenter.init, so a cover tapped after loading reaches
        // onItemClick.
        images.forEach {
            it.listener = this
        }

        presenter.init()
    }

    override fun setAlbumList(items: List<AlbumItem>) {
        if (items.isEmpty()) {
            showEmptyAlbumList()
            return
        }

        imageContainer.visible()

        // With two items, widgets 0 and 1 show them and widget 2 is hidden; with five items, only
        // the first three appear.
        for (i in images.indices) {
            if (i >= items.size) {
                images[i].gone()
            } else {
                images[i].visible()
                images[i].setAlbumItem(items[i])
            }
        }
    }

    private fun showEmptyAlbumList() {
        // TODO Define behavior when empty
    }

    override fun onItemClick(item: AlbumItem) {
        val intent = Intent(this, LookBookDetailActivity::class.java)
        // The tapped item is passed as JSON under the ExtraAlbumItem key.
        intent.putJsonExtra("ExtraAlbumItem", item)
        startActivity(intent)
    }

}
