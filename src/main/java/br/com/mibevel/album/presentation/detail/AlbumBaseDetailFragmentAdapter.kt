package br.com.mibevel.album.presentation.detail

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import br.com.mibevel.album.model.AlbumPhoto
import br.com.mibevel.browser.presentation.browser.InAppBrowserFragment

class AlbumBaseDetailFragmentAdapter(var listener: AlbumBaseDetailAdapter.Listener, fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {

	val inAppBrowserFragmentList = mutableListOf<InAppBrowserFragment>()
	val photos = mutableListOf<AlbumPhoto>()

	/**
	 * The instance already held in the list is returned, so position must be below its size.
	 */
	override fun getItem(position: Int): InAppBrowserFragment {
		return inAppBrowserFragmentList[position]
	}

	override fun getCount(): Int {
		return inAppBrowserFragmentList.size
	}

	fun addAlbumPhotos(albumPhotoList: List<AlbumPhoto>) {
		// Photos without html are dropped, so pager positions need not match indices in
		// albumPhotoList; photos keeps the ones shown, by pager position.
		photos += albumPhotoList.filter { it.html != null }
		inAppBrowserFragmentList.addAll(albumPhotoList.filter { it.html != null }.mapNotNull { albumPhoto -> albumPhoto.html?.let { InAppBrowserFragment.newInstance(it) } })
		notifyDataSetChanged()
	}
}
