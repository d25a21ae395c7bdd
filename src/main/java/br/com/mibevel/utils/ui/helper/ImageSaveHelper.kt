/*
 * Writes a bitmap into the app cache as a PNG and returns a FileProvider content Uri for it, and
 * can first fetch a remote image with Glide. The Glide target is kept in the public target field,
 * which ImageShareHelper also overwrites with its own target.
 */
package br.com.mibevel.utils.ui.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Log
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import java.io.File
import java.io.FileOutputStream

class ImageSaveHelper(
    val context: Context
) {
    var target: Target<Drawable>? = null

    fun save(drawable: Drawable?): Uri? {
        // Any Drawable that is not a BitmapDrawable yields null without saving.
        return if (drawable is BitmapDrawable) {
            save(drawable.bitmap)
        } else {
            null
        }
    }

    fun save(bitmap: Bitmap?): Uri? {
        if (bitmap == null) {
            return null
        }

        try {
            // The millisecond timestamp names the file, so two saves in the same millisecond write
            // to the same file.
            val file = File(context.cacheDir, "image_${System.currentTimeMillis()}.png")
            FileOutputStream(file).use { stream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream)
            }

            // The package name is used as the FileProvider authority. getUriForFile throws if no
            // configured provider path covers the cache directory, and the catch turns that into a
            // null result.
            return FileProvider.getUriForFile(
                context,
                context.packageName,
                file
            )
        } catch (e: Exception) {
            Log.e(this::class.java.simpleName, "Error while saving image.")
        }

        return null
    }

    fun download(url: String, onSuccess: (uri: Uri) -> Unit, onError: () -> Unit) {
        target = object : SimpleTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                val uri = save(resource)
                if (uri != null) {
                    onSuccess(uri)
                } else {
                    onError()
                }
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                onError()
            }
        }

        Glide.with(context)
            .load(url)
            .into(target!!)
    }
}
