/*
 * Shows the confirmation screen after an order is placed, for the order passed in as JSON under
 * the ORDER extra. onCreate binds the views and decodes the order, then createScreen picks which
 * container and messages to show from the order's first payment entry. onCreate then tints the
 * buttons with the theme color and wires their clicks for copying or downloading the bank slip,
 * tracking the order, and continuing. The continue, back and dialog paths can end in goHome, which
 * closes this screen and brings InitializedScreen forward. Analytics go through ExternalApis,
 * which is initialized in onCreate and onResume and disposed in onPause.
 */
package br.com.mibevel.base

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatDialog
import androidx.core.graphics.drawable.DrawableCompat

import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.orders.utils.BankSlipDownload
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.enumeration.DigitalsPaymentType
import br.com.mibevel.provider.model.Order
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.service.singleton.MibevelConfig
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.base.ClientUtils
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.helper.Mask
import br.com.mibevel.utils.ui.widget.MibevelButton

import com.google.gson.Gson

class PlaceOrderViewActivity : MibevelBaseActivity() {

    /**
     * Every view field stays null until onCreate binds it, which is why each access below uses !!.
     */
    private var container_placeorder_view_done: LinearLayout? = null
    private var container_placeorder_view_barcode: LinearLayout? = null
    private var track_order: Button? = null
    private var order_view_name: TextView? = null

    private var save_barcode: Button? = null
    private var copy_barcode: Button? = null
    private var open_barcode: Button? = null
    private var continue_button: Button? = null
    private var order_bank_deposit_details: TextView? = null

    private var success_message_barcode: TextView? = null

    private var place_order_barcode_1: TextView? = null
    private var place_order_barcode_2: TextView? = null
    private var success_message: TextView? = null
    private var success_title: TextView? = null
    private var success_clock: ImageView? = null
    private var subtitle_copy_code: TextView? = null
    private var order_number: TextView? = null

    /**
     * Built on first use, which only the click handlers and the permission callback trigger; the
     * activity itself is passed for all three constructor arguments.
     */
    private val downloader: BankSlipDownload by lazy {
        BankSlipDownload(this, this, this)
    }

    /**
     * Read by createScreen and the click handlers; it stays null if the ORDER extra is missing,
     * because Gson returns null for null input.
     */
    private var order: Order? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initialized here and again in onResume because onPause disposes it, and analytics calls
        // are made further down in onCreate.
        ExternalApis.initialize(this)
        setContentView(R.layout.activity_place_order)

        track_order = findViewById<View>(R.id.track_order) as Button
        order_view_name = findViewById<View>(R.id.order_view_name) as TextView
        copy_barcode = findViewById<View>(R.id.copy_barcode) as Button
        save_barcode = findViewById<View>(R.id.save_barcode) as Button
        open_barcode = findViewById<View>(R.id.open_barcode) as Button
        continue_button = findViewById<View>(R.id.continue_button) as Button
        place_order_barcode_1 = findViewById<View>(R.id.place_order_barcode_1) as TextView
        place_order_barcode_2 = findViewById<View>(R.id.place_order_barcode_2) as TextView
        order_number = findViewById<View>(R.id.order_number) as TextView
        container_placeorder_view_done = findViewById<View>(R.id.container_placeorder_view_done) as LinearLayout
        container_placeorder_view_barcode = findViewById<View>(R.id.container_placeorder_view_barcode) as LinearLayout
        success_message_barcode = findViewById<View>(R.id.success_message_barcode) as TextView
        success_message = findViewById<View>(R.id.success_message) as TextView
        success_title = findViewById<View>(R.id.success_title) as TextView
        success_clock = findViewById<View>(R.id.success_clock) as ImageView
        subtitle_copy_code = findViewById<View>(R.id.subtitle_copy_code) as TextView
        order_bank_deposit_details = findViewById<View>(R.id.order_bank_deposit_details) as TextView

        val gson = Gson()

        val clientData = ClientUtils.get()
        // The format argument is empty when there is no first name, or ", " followed by the name
        // when there is one.
        order_view_name!!.text = getString(R.string.label_thanks, if (clientData?.firstName == null) "" else ", " + clientData.firstName)

        order = gson.fromJson(intent.getStringExtra(ORDER), Order::class.java)

        // createScreen runs before the buttons are tinted and before config can hide track_order,
        // so the later steps override any visibility it sets.
        if (order != null) {
            createScreen()
        }

        // Each button gets the same treatment: its background is wrapped, tinted white and mutated
        // so it stops sharing state with other views, then the theme color is laid over it with
        // SRC_IN, and the text takes the theme color too.
        val formattedColor = mibevelTheme.mibevelColor.formattedColor
        var drawable = DrawableCompat.wrap(track_order!!.background)
        DrawableCompat.setTint(drawable, Color.WHITE)
        drawable.mutate().setColorFilter(formattedColor, PorterDuff.Mode.SRC_IN)

        track_order!!.setTextColor(formattedColor)
        track_order!!.background = drawable

        // This runs after createScreen, so the config flag still hides the button even when the
        // PIX, AME or payment-authorization branches made it visible.
        if(StoreConfig.getBoolean(ConfigurationEnum.hideOrderTrackingPlaceOrder)){
            track_order!!.visibility = View.GONE
        }

        // Only one download button is kept: with hasBillet set, open_barcode is kept and
        // save_barcode is hidden, and without it the reverse.
        val isBankslip = StoreConfig.getBoolean(ConfigurationEnum.hasBillet)
        if (!isBankslip) {
            open_barcode!!.visibility = View.GONE
        } else {
            save_barcode!!.visibility = View.GONE
        }

        drawable = DrawableCompat.wrap(copy_barcode!!.background)
        DrawableCompat.setTint(drawable, Color.WHITE)
        drawable.mutate().setColorFilter(formattedColor, PorterDuff.Mode.SRC_IN)
        copy_barcode!!.setTextColor(formattedColor)
        copy_barcode!!.background = drawable

        drawable = DrawableCompat.wrap(save_barcode!!.background)
        DrawableCompat.setTint(drawable, Color.WHITE)
        drawable.mutate().setColorFilter(formattedColor, PorterDuff.Mode.SRC_IN)
        save_barcode!!.setTextColor(formattedColor)
        save_barcode!!.background = drawable

        drawable = DrawableCompat.wrap(open_barcode!!.background)
        DrawableCompat.setTint(drawable, Color.WHITE)
        drawable.mutate().setColorFilter(formattedColor, PorterDuff.Mode.SRC_IN)
        open_barcode!!.setTextColor(formattedColor)
        open_barcode!!.background = drawable

        // The rating modal appears only if the popup is not disabled and AlreadyRated is unset.
        // With doNotAskAppRatingForBankSlipCheckout, type 4 payments go straight home. Orders
        // without payment entries are treated as not type 4.
        continue_button!!.setOnClickListener {

            // Preferences are read on every tap, so the AlreadyRated flag written by the dialog's
            // review button takes effect on the next tap.
            val sharedPrefs = MibevelConfig.getOurInstance().getSharedPreferences(applicationContext)

            if (!StoreConfig.getBoolean(ConfigurationEnum.HideRatingAppPopUp)) {

                if (StoreConfig.getBoolean(ConfigurationEnum.doNotAskAppRatingForBankSlipCheckout)) {

                    // Only the first payment entry is checked, using the same type 4 that
                    // createScreen treats as a bank slip payment.
                    if (!order!!.paymentData.isNullOrEmpty() && order!!.paymentData[0].type == 4) {
                        goHome()
                    } else if (!sharedPrefs.getBoolean("AlreadyRated", false)) {
                        openReviewModal()
                    } else {
                        goHome()
                    }

                } else if (!sharedPrefs.getBoolean("AlreadyRated", false)) {
                    openReviewModal()
                } else {
                    goHome()
                }

            } else {
                goHome()
            }
        }

        copy_barcode!!.setOnClickListener {
            ExternalApis.sendCopyBankSlipOfOrder()
            // This relies on a first payment entry existing; for type 4 orders with an empty code,
            // createScreen has already hidden this button.
            val bankSlipCode = order!!.paymentData[0].bankSlipCode
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Código de Barras", bankSlipCode)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this, getString(R.string.bar_code_copied_successful), Toast.LENGTH_SHORT).show()
        }

        // 7254 is the request code also checked in onRequestPermissionsResult
        save_barcode!!.setOnClickListener {
            ExternalApis.sendPayOrderInApp()
            downloader.download(order!!, BankSlipDownload.REQUEST_PERMISSION)
        }

        // Runs the same download as save_barcode, but shows the loading dialog first.
        open_barcode!!.setOnClickListener {
            ExternalApis.sendPayOrderInApp()
            showLoadingDialog()
            downloader.download(order!!, BankSlipDownload.REQUEST_PERMISSION)
        }

        // The button is hidden only when the order has neither products nor payment
        // authorizations; either one on its own keeps it available.
        if (order!!.products == null || order!!.products!!.size == 0) {
            if (order!!.paymentAuthorizationAppCollection == null ||
                    order!!.paymentAuthorizationAppCollection!!.isEmpty()) {
                track_order!!.visibility = View.GONE
            }
        }

        track_order!!.setOnClickListener {
            ExternalApis.sendFollowOrder()
            // The order goes to the ORDER module as it is, without a !! check.
            RedirectController.redirect(this, ModuleName.ORDER, order)
        }

        ExternalApis.sendCheckoutFinished(order!!)

        // The layout's own title is kept when the config value is null or empty; the PIX and AME
        // branches hide the title view either way.
        val placeOrderTitle: String? = StoreConfig.getString(ConfigurationEnum.titlePlaceOrder)
        if(placeOrderTitle!=null && placeOrderTitle.isNotEmpty()){
            success_title!!.text = placeOrderTitle
        }

    }

    /**
     * The downloader's request code is handled here and returns without calling super; the grant
     * results are not passed on, so the downloader's callback gets no arguments. Any other code
     * goes to the default handling.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == BankSlipDownload.REQUEST_PERMISSION) {
            downloader.onPermissionResult()
            return
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onResume() {
        super.onResume()
        ExternalApis.initialize(this)
        ExternalApis.sendScreen(this, getString(R.string.screen_name_place_order))
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the initialize in onResume, so analytics stay open only while the screen is
        // in the foreground.
        ExternalApis.dispose(this)
    }

    /**
     * With payment entries, the first entry's type chooses the layout: 4 shows the bank slip
     * container, 11 the deposit details, 12 a fixed pending message, PIX or AME a digital-payment
     * message, and any other type that entry's own success message. With null payment data and
     * status "TransparentCheckout" in any case, only the done container is shown. Otherwise, a
     * non-empty authorization collection gets the PIX-style message. When none of these match, the
     * layout's default visibility stays as it is.
     */
    private fun createScreen() {
        order_number!!.text = resources.getString(R.string.order_number, order!!.orderId)
        if (order!!.paymentData != null && order!!.paymentData.size > 0) {
            if (order!!.paymentData[0].type == 4) {

                success_message_barcode!!.text = order!!.paymentData[0].successMessage

                val bankSlipCodeCheck = order!!.paymentData[0].bankSlipCode

                if (!TextUtils.isEmpty(bankSlipCodeCheck)) {

                    // The bank slip code is shown split over two masked lines
                    if (place_order_barcode_1 != null) {
                        // The first mask holds 5+5+5+6 = 21 digits, matching substring(0, 21). The
                        // listener is attached before the text is set, so the assigned digits pass
                        // through it.
                        val mask1 = Mask.create("#####.##### #####.######", place_order_barcode_1!!)
                        place_order_barcode_1!!.addTextChangedListener(mask1)
                        val bankSlipCode = order!!.paymentData[0].bankSlipCode
                        place_order_barcode_1!!.text = bankSlipCode.substring(0, 21)
                    }

                    if (place_order_barcode_2 != null) {
                        // The second mask holds 5+6+1+14 = 26 digits, matching substring(21, 47),
                        // so a 47-character code fills both lines exactly.
                        val mask2 = Mask.create("#####.###### # ##############", place_order_barcode_2!!)
                        place_order_barcode_2!!.addTextChangedListener(mask2)

                        try {
                            Log.i("bankSlipCode", order!!.paymentData[0].bankSlipCode)

                            val paymentData = order!!.paymentData[0].bankSlipCode

                            if (paymentData != null && paymentData.isNotEmpty()) {
                                val bankSlipCode = order!!.paymentData[0].bankSlipCode
                                place_order_barcode_2!!.text = bankSlipCode.substring(21, 47)
                            }
                        } catch (e: Exception) {

                        }

                    }

                } else {
                    // With no code there is nothing to copy, so the copy subtitle, copy button and
                    // both code lines are hidden, but the bank slip container is still shown.
                    subtitle_copy_code!!.visibility = View.GONE
                    copy_barcode!!.visibility = View.GONE
                    place_order_barcode_1!!.visibility = View.GONE
                    place_order_barcode_2!!.visibility = View.GONE
                }

                container_placeorder_view_barcode!!.visibility = View.VISIBLE
                container_placeorder_view_done!!.visibility = View.GONE

            } else if (order!!.paymentData[0].type == 11) {
                order_bank_deposit_details!!.text = order!!.paymentData[0].successMessage
                order_bank_deposit_details!!.visibility = View.VISIBLE

                container_placeorder_view_barcode!!.visibility = View.GONE
                container_placeorder_view_done!!.visibility = View.VISIBLE
            } else if (order!!.paymentData[0].type == 12) {
                success_message!!.text = getString(R.string.checkout_payment_looking_out)

                container_placeorder_view_barcode!!.visibility = View.GONE
                container_placeorder_view_done!!.visibility = View.VISIBLE
            } else if (order!!.paymentData[0].type == DigitalsPaymentType.PIX || order!!.paymentData[0].type == DigitalsPaymentType.AME) {
                // Unlike the other branches, this one leaves the barcode container's visibility
                // unchanged.
                success_message!!.visible()
                success_title!!.gone()
                track_order!!.visible()
                success_clock!!.gone()
                container_placeorder_view_done!!.visible()
                success_message!!.text = getString(R.string.activity_pix_alert_place_order_msg)
            } else {
                success_message!!.text = order!!.paymentData[0].successMessage
                container_placeorder_view_barcode!!.visibility = View.GONE
                container_placeorder_view_done!!.visibility = View.VISIBLE
            }

        } else if (order!!.paymentData == null && "TransparentCheckout".equals(order!!.status, ignoreCase = true)) {
            if (order!!.paymentData != null && order!!.paymentData.size > 0) {
                if (order!!.paymentData[0].successMessage != null) {
                    success_message!!.text = order!!.paymentData[0].successMessage
                }
            }
            container_placeorder_view_barcode!!.visibility = View.GONE
            container_placeorder_view_done!!.visibility = View.VISIBLE

        } else if (order!!.paymentAuthorizationAppCollection != null && !order!!.paymentAuthorizationAppCollection!!.isEmpty()){
            // Handled the same way as PIX and AME payments: the done container is shown with the
            // PIX alert message, the title and clock are hidden, and tracking is shown.
            success_message!!.visible()
            success_title!!.gone()
            track_order!!.visible()
            success_clock!!.gone()
            container_placeorder_view_done!!.visible()
            success_message!!.text = getString(R.string.activity_pix_alert_place_order_msg)
        }
    }

    /**
     * Inflates the review layout with no parent and shows it in an AppCompatDialog with
     * wrap-content size. Review opens the store page and sets AlreadyRated, after which continue
     * taps skip the modal; that button leaves this screen open. Continue goes home without setting
     * the flag, so the modal is offered again on a later continue tap.
     */
    private fun openReviewModal() {
        val inflater = LayoutInflater.from(this)
        val layout = inflater.inflate(R.layout.place_order_view_review_fragment, null)
        val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)

        val review_btn = layout.findViewById<View>(R.id.review_btn) as MibevelButton
        val continueButton = layout.findViewById<View>(R.id.continue_button) as MibevelButton
        val dialog = AppCompatDialog(this)
        dialog.addContentView(layout, layoutParams)
        dialog.show()
        review_btn.setOnClickListener {
            ExternalApis.sendAppEvaluateNow()
            dialog.dismiss()
            val manager = MibevelConfig.getOurInstance().getSharedPreferences(applicationContext)
            // The store page is found by this app's package name, and this activity stays in the
            // back stack beneath it.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)))

            val editPref = manager.edit()
            editPref.putBoolean("AlreadyRated", true)
            // apply updates the in-memory preferences at once and writes them to disk in the
            // background, so the next continue tap already sees the flag.
            editPref.apply()

        }

        continueButton.setOnClickListener {
            ExternalApis.sendAppEvaluateInFuture()
            dialog.dismiss()
            goHome()
        }
    }

    /**
     * This activity is finished first, so it will not be left behind InitializedScreen. CLEAR_TOP
     * removes any activities above an existing InitializedScreen in the task instead of stacking a
     * new copy on top.
     */
    fun goHome() {
        finish()
        val intent = Intent(this, InitializedScreen::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    /**
     * Back never returns to checkout; it always leads home like the continue paths.
     */
    override fun onBackPressed() {
        goHome()
    }

    companion object {

        /**
         * Extra key whose value must be the order serialized as JSON, because onCreate decodes it
         * with Gson into Order.
         */
        val ORDER = "ORDER"
    }
}
