/*
 * Builds Glide RequestListener objects that run caller callbacks when an image request finishes.
 * Each listener returns false from both callbacks, so Glide still delivers the resource or error
 * to its target. The listeners only add side effects.
 */
package br.com.mibevel.utils.ui.helper

import android.view.View
import br.com.mibevel.utils.ui.extensions.gone
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

object GlideListenerHelper {
	fun <T> successAction(action: () -> Unit): RequestListener<T> {
		return object : RequestListener<T> {
			/**
			 * Failures are ignored here, so the action runs only after a successful load.
			 */
			override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<T>?, isFirstResource: Boolean): Boolean = false

			override fun onResourceReady(resource: T, model: Any?, target: Target<T>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
				action()
				return false
			}
		}
	}

	fun <T> action(success: () -> Unit, failure: () -> Unit): RequestListener<T> {
		return object : RequestListener<T> {
			override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<T>?, isFirstResource: Boolean): Boolean {
				failure()
				return false
			}

			override fun onResourceReady(resource: T, model: Any?, target: Target<T>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
				success()
				return false
			}
		}
	}

	fun <T> dismissLoading(loading: View): RequestListener<T> {
		return object : RequestListener<T> {
			override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<T>?, isFirstResource: Boolean): Boolean = false

			/**
			 * Hides the loading view only on success. On failure the view is left as it was.
			 */
			override fun onResourceReady(resource: T, model: Any?, target: Target<T>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
				loading.gone()
				return false
			}
		}
	}
}
