/*
 * A ViewPager adapter that shows album photos as zoomable images and loads each one with Glide.
 * Each page inflates its own layout, starts a load into a custom target, and the target hides that
 * page's loading view when the load succeeds or fails. A single confirmed tap on any image is
 * passed to the listener to toggle the screen mode, and addPhotos only ever appends to the list
 * behind the pages.
 */
package br.com.mibevel.album.presentation.detail

import android.graphics.drawable.Drawable
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import br.com.mibevel.album.R
import br.com.mibevel.album.model.AlbumPhoto
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.widget.TouchImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition

class AlbumBaseDetailAdapter(private val listener: Listener) : PagerAdapter() {

	/**
	 * Entries leave this list only in the two load callbacks, and destroyItem does not touch it.
	 */
	internal val targets = mutableListOf<Target<Drawable>>()
	val photos = mutableListOf<AlbumPhoto>()

	private val doubleTapListener = object : GestureDetector.OnDoubleTapListener {
		override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
			listener.toggleScreenMode()
			// Returning false reports the single tap as not consumed.
			return false
		}

		override fun onDoubleTap(e: MotionEvent?): Boolean = false

		override fun onDoubleTapEvent(e: MotionEvent?): Boolean = false
	}

	override fun instantiateItem(container: ViewGroup, position: Int): Any {
		val view = LayoutInflater.from(container.context)
				.inflate(R.layout.adapter_album_base_detail, container, false)

		val image = view.findViewById<TouchImageView>(R.id.album_base_detail_item_image)
		val loading = view.findViewById<View>(R.id.album_base_detail_item_loading)

		// The load starts only when the position has a photo; otherwise the page keeps its loading
		// view.
		if (position < photos.size) {
			Glide.with(image)
					.load(photos[position].url)
					.into(createTarget(container, image, loading))
		}

		// Every page gets the shared tap listener, whether or not a load was started.
		image.setOnDoubleTapListener(doubleTapListener)

		container.addView(view)
		return view
	}

	override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
		container.removeView(item as View)
	}

	/**
	 * instantiateItem returns the inflated view as the page key, so identity equality is enough
	 * here.
	 */
	override fun isViewFromObject(view: View, item: Any): Boolean = view == item

	override fun getCount(): Int = photos.size

	fun addPhotos(photos: List<AlbumPhoto>) {
		// Appends to the existing photos, so 10 photos plus 5 more gives a count of 15 after the
		// notify.
		this.photos += photos
		notifyDataSetChanged()
	}

	// Targets are kept in a list until the load finishes so they stay referenced.
	private fun createTarget(container: ViewGroup, image: ImageView, loading: View): SimpleTarget<Drawable> {
		val target = object : SimpleTarget<Drawable>() {
			override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
				image.setImageDrawable(resource)
				loading.gone()
				container.invalidate()
				// Dropping the target here ends the reference kept for this load.
				targets.remove(this)
			}

			override fun onLoadFailed(errorDrawable: Drawable?) {
				super.onLoadFailed(errorDrawable)
				loading.gone()
				container.invalidate()
				targets.remove(this)
			}
		}
		targets.add(target)
		return target
	}

	interface Listener {
		fun loadMore()
		fun toggleScreenMode()
	}
}
