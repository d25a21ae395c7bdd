/*
 * Loads the signed-in client, submits profile edits, and stores a resized, rotated profile photo,
 * driving an EditClientContract.View. init must succeed first, because it sets the lateinit client
 * that updateClient and updateClientImage read. If loading fails, or no token is stored, the view
 * is told to close. Work done on AsyncTask threads is posted back to the main looper before it
 * touches the view. A successful edit is saved locally and then re-registers the client's token
 * with the cart manager before success is reported.
 */
package br.com.mibevel.client.presentation.edit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.util.Log
import br.com.mibevel.base.push.OneSignal
import br.com.mibevel.cart.manager.CartClientManager
import br.com.mibevel.clientpresenter.ClientCallback
import br.com.mibevel.clientpresenter.ClientService
import br.com.mibevel.provider.model.AddClient
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.RegisterClientBody
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.utils.base.ClientUtils
import com.google.gson.Gson
import java.io.File

open class EditClientPresenter(private val view: EditClientContract.View) : EditClientContract.Presenter {

    /**
     * Resolved from the application singleton on every access, so the presenter keeps no Context
     * of its own.
     */
    private val context: Context
        get() = MibevelApplication.getInstance()

    /**
     * Set only by a successful load in init or by onUpdateClientSuccess; reading it before either
     * throws UninitializedPropertyAccessException.
     */
    lateinit var client: ClientData

    override fun init() {
        view.showLoadingDialog()
        // ClientUtils.get() runs on a background thread, and the network request is then started
        // from the main thread through the Handler.
        AsyncTask.execute {
            val client = ClientUtils.get()

            val h = Handler(Looper.getMainLooper())
            h.post {
                // A missing client or an empty token counts as not logged in, so the screen closes
                // without making any request.
                if (client != null && client.getToken().isNotEmpty()) {
                    ClientService.getInstance().getClient(client, object : ClientCallback.ClientReturn {
                        override fun returnSuccess(result: ClientData) {
                            OneSignal.setExternalUserId(result)
                            view.dismissLoadingDialog()
                            this@EditClientPresenter.client = result
                            view.showClientData(result)
                        }

                        // Any load failure, not only an authentication one, shows the error and
                        // then closes the screen.
                        override fun returnError(error: MibevelError) {
                            view.dismissLoadingDialog()
                            view.showError(error)
                            view.closeDueNotLogged()
                        }

                    })
                } else {
                    view.dismissLoadingDialog()
                    view.closeDueNotLogged()
                }
            }
        }
    }

    override fun updateClient(name: String, lastName: String, birthDate: String, phone: String, document: String?, gender: String, companyDocument: String?, companyRealName: String?, companyTradeMarkName: String?, companyStateInscription: String?) {

        val gson = Gson()

        // Round-tripping through JSON copies the client's fields whose JSON names match
        // RegisterClientBody into a new object, so the edits below leave client untouched.
        val clientASObject = gson.fromJson(gson.toJson(client), RegisterClientBody::class.java)
                .apply {
                    firstName = name
                    this.lastName = lastName
                    this.birthDate = birthDate
                    this.phone = phone
                    // A null document keeps the value copied from the client rather than clearing
                    // it.
                    if (document != null)
                        this.document = document
                    this.gender = gender

                    // The company fields are always overwritten, so nulls clear them; isCorporate
                    // is true only when companyDocument has at least one character, so "" or null
                    // gives false.
                    this.corporateDocument = companyDocument
                    this.corporateName = companyRealName
                    this.tradeName = companyTradeMarkName
                    this.stateInscription = companyStateInscription
                    this.isCorporate = !companyDocument.isNullOrEmpty()
                }

        // On success the dialog stays open until onUpdateClientSuccess finishes the cart call.
        view.showLoadingDialog()
        ClientService.getInstance().updateClientData(clientASObject, object : ClientCallback.ClientReturn {
            override fun returnSuccess(result: ClientData) {
                onUpdateClientSuccess(result)
            }

            override fun returnError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
            }

        })
    }

    override fun updateClientImage(file: File?) {

        // Clears the saved image reference without showing a dialog or calling back the view.
        if (file == null) {
            ClientUtils.saveClientImage(client, null)
            return
        }

        view.showLoadingDialog()
        AsyncTask.execute {
            // decodeFile returns null for unreadable files and the catch handles thrown
            // exceptions; both paths end in the same generic error.
            val bitmap = try {
                BitmapFactory.decodeFile(file.absolutePath)
            } catch (e: Exception) {
                Log.e(javaClass.simpleName, "Error while opening image")
                null
            }

            if (bitmap == null) {
                val h = Handler(Looper.getMainLooper())
                h.post {
                    view.dismissLoadingDialog()
                    view.showError(MibevelError())
                }
                return@execute
            }

            val matrix = Matrix()
            try {
                // EXIF orientation becomes a clockwise rotation in degrees, and mirrored or
                // unknown tags map to 0. If EXIF can't be read, the matrix stays identity and the
                // image is saved unrotated.
                val orientation = when (ExifInterface(file.absolutePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270
                    else -> 0
                }
                matrix.postRotate(orientation.toFloat())
            } catch (e: Exception) {
                Log.e(javaClass.simpleName, "Problems getting image orientation: ${e.message}")

            }
            try {
                // Width is fixed at 256 and height keeps the aspect ratio through integer
                // division, so 1024x768 gives 256x192. Scaling happens before rotation, so a
                // 90-degree image ends up 192 wide and 256 tall.
                var out: Bitmap? = Bitmap.createScaledBitmap(bitmap, 256, bitmap.height * 256 / bitmap.width, false)

                if (out == null) {
                    out = bitmap
                }

                out = Bitmap.createBitmap(out, 0, 0, out.width, out.height, matrix, true)
                val name = ClientUtils.getClientImageLocalName(client)
                // Written as JPEG at quality 85 to app-private storage under a name derived from
                // the client, replacing any earlier file with that name.
                context.openFileOutput(name, Context.MODE_PRIVATE).use { fos ->
                    out.compress(Bitmap.CompressFormat.JPEG, 85, fos)
                    fos.flush()
                }
                // The name is recorded only after the file is written; any exception before this
                // point posts a generic error instead.
                ClientUtils.saveClientImage(client, name)

                val h = Handler(Looper.getMainLooper())
                h.post {
                    view.dismissLoadingDialog()
                    view.onUpdateImageSuccess(client)
                }
            } catch (e: Exception) {
                val h = Handler(Looper.getMainLooper())
                h.post {
                    view.dismissLoadingDialog()
                    view.showError(MibevelError())
                }
            }
        }

    }

    /**
     * Saves the client locally, caches it and shows its data at once, then re-registers its token
     * with the cart. The view receives onUpdateSuccess only after the cart call succeeds; a cart
     * error still leaves the updated data saved and shown.
     */
    protected fun onUpdateClientSuccess(client: ClientData) {
        ClientUtils.save(client)

        this@EditClientPresenter.client = client
        view.showClientData(client)
        // Only the token is set on the AddClient request.
        val c = AddClient()
        c.token = client.getToken()

        OneSignal.setExternalUserId(client)

        CartClientManager.getInstance().addClient(c, object : ServiceObserver<Cart?>(Cart::class.java) {
            override fun onSuccess(result: Cart?) {
                view.dismissLoadingDialog()
                view.onUpdateSuccess(client)
            }

            override fun onError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
            }

        })
    }
}
