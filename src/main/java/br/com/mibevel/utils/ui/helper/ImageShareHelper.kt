/*
 * Downloads an image by URL, saves it with ImageSaveHelper and opens a system chooser to share it
 * as image/png with optional text. share shows the loading dialog, which stays up until the load
 * fails, saving fails, or the host forwards the chooser result to onActivityResult.
 * onActivityResult also deletes the saved file, so the host must forward results for cleanup and
 * dismissal to happen.
 */
package br.com.mibevel.utils.ui.helper

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

class ImageShareHelper(
    private val activity: Activity,
    private val loading: LoadingDialogInterface,
    private val errorHandler: ErrorHandlerInterface
) {
    private val helper: ImageSaveHelper = ImageSaveHelper(activity)

    private var uri: Uri? = null

    var shareText = ""
    var shareTitle: String? = activity.getString(R.string.label_share_with)
    var shareActivityCode = 76

    /**
     * Uses one MibevelBaseActivity as the activity, the loading dialog and the error handler at
     * once.
     */
    constructor(
        activity: MibevelBaseActivity
    ) : this(activity, activity, activity)

    fun share(url: String) {
        loading.showLoadingDialog()

        // The load starts 100 ms later on the calling thread's Looper, after the loading dialog
        // has been requested.
        Handler().postDelayed(
            {
                delayedShare(url)
            },
            100
        )
    }

    /**
     * Returns false for request codes this helper did not start, so callers can pass the result to
     * other handlers.
     */
    fun onActivityResult(requestCode: Int): Boolean {
        if (requestCode != shareActivityCode) {
            return false
        }

        loading.dismissLoadingDialog()

        uri?.let {
            // Delete failures are ignored, and the result is still reported as handled.
            try {
                activity.contentResolver.delete(it, null, null)
            } catch (_: Exception) {}
        }

        return true
    }

    private fun delayedShare(url: String) {
        helper.target = object : SimpleTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                val uri = helper.save(resource)
                if (uri != null) {

                    // Kept so onActivityResult can delete the shared file once the chooser
                    // returns.
                    this@ImageShareHelper.uri = uri

                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText)
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                    shareIntent.type = "image/png"
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                    activity.startActivityForResult(
                        Intent.createChooser(shareIntent, shareTitle), shareActivityCode
                    )
                } else {
                    loading.dismissLoadingDialog()
                    errorHandler.showError(MibevelError(-4))
                }
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                loading.dismissLoadingDialog()
                errorHandler.showError(MibevelError(-4))
            }
        }

        Glide.with(helper.context)
            .load(url)
            .into(helper.target!!)
    }
}
