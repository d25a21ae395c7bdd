package br.com.mibevel.utils.ui.helper

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import java.io.File
import java.io.FileOutputStream

/**
 * Turns the results of the camera ([REQUEST_CAMERA]) and gallery ([REQUEST_GALLERY]) pickers
 * into image files in the app's cache. The owner forwards onActivityResult and
 * onRequestPermissionsResult here.
 */
class ImagePicker(private val activity: Activity) {

    private var cameraEnabled = true
    private var galleryEnabled = true
    private var multipleFile = false
    private var onImagePickResult: ((List<File>?) -> Unit)? = null

    fun setCameraEnabled(enabled: Boolean) {
        cameraEnabled = enabled
    }

    fun setGalleryEnabled(enabled: Boolean) {
        galleryEnabled = enabled
    }

    fun setMultipleFile(multiple: Boolean) {
        multipleFile = multiple
    }

    /**
     * The listener gets the picked files, or null when the pick was cancelled or failed.
     */
    fun setOnImagePickResult(listener: (List<File>?) -> Unit) {
        onImagePickResult = listener
    }

    /**
     * @return true when the result belongs to this picker.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val files = when {
            requestCode == REQUEST_CAMERA && cameraEnabled -> if (resultCode == Activity.RESULT_OK) fromCamera(data) else null
            requestCode == REQUEST_GALLERY && galleryEnabled -> if (resultCode == Activity.RESULT_OK) fromGallery(data) else null
            else -> return false
        }
        onImagePickResult?.invoke(files)
        return true
    }

    /**
     * @return true when the permission request was made by this picker.
     */
    fun handlePermissionResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean {
        return requestCode == REQUEST_PERMISSION
    }

    // Without an output file the camera returns a thumbnail in the "data" extra.
    private fun fromCamera(data: Intent?): List<File>? {
        val bitmap = data?.extras?.get("data") as? Bitmap ?: return null
        return try {
            val file = newFile()
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            listOf(file)
        } catch (e: Exception) {
            Log.e(LOG_TAG, "Unable to save the camera image", e)
            null
        }
    }

    private fun fromGallery(data: Intent?): List<File>? {
        val uris = ArrayList<Uri>()
        val clipData = data?.clipData
        if (multipleFile && clipData != null) {
            for (i in 0 until clipData.itemCount) {
                uris.add(clipData.getItemAt(i).uri)
            }
        } else {
            data?.data?.let { uris.add(it) }
        }
        if (uris.isEmpty()) return null

        return try {
            uris.map { uri ->
                val file = newFile()
                activity.contentResolver.openInputStream(uri)!!.use { input ->
                    FileOutputStream(file).use { input.copyTo(it) }
                }
                file
            }
        } catch (e: Exception) {
            Log.e(LOG_TAG, "Unable to copy the picked image", e)
            null
        }
    }

    private fun newFile(): File = File.createTempFile("picked_", ".jpg", activity.cacheDir)

    companion object {
        private const val LOG_TAG = "ImagePicker"
        const val REQUEST_CAMERA = 9101
        const val REQUEST_GALLERY = 9102
        const val REQUEST_PERMISSION = 9103
    }
}
