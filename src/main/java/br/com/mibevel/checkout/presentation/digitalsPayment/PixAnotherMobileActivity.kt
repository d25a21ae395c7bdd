/*
 * Shows a Pix payment QR code for paying from another device and counts down the time left,
 * sending the user to a failure screen when it runs out. onCreate decodes the Base64 image and the
 * JSON payload and order from the intent, then passes them to the presenter with the remaining
 * time (ten minutes by default). The overridden View methods are the presenter's callbacks.
 * onPause saves the remaining time and stops the timer. onRestart restarts the timer from that
 * saved value and asks the presenter for the payment status again.
 */
package br.com.mibevel.checkout.presentation.digitalsPayment

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Base64
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import br.com.mibevel.base.CartActivity
import br.com.mibevel.base.PlaceOrderViewActivity
import br.com.mibevel.base.R
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.provider.model.AppPayLoad
import br.com.mibevel.provider.model.Order
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.formatter.DateFormatter
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.widget.MibevelButton
import br.com.mibevel.utils.ui.widget.MibevelImageView
import br.com.mibevel.utils.ui.widget.MibevelTextView
import com.google.gson.Gson
import java.util.Calendar
import java.util.concurrent.TimeUnit

class PixAnotherMobileActivity : MibevelBaseActivity(), DigitalsPaymentContract.View {

    /**
     * Remaining milliseconds captured in onPause, used by onRestart as the new countdown length.
     */
    private var restartTimer: Long = 0
    /**
     * Assigned only in countDownTimer. Reading it earlier throws
     * UninitializedPropertyAccessException, which onPause swallows; the other cancel calls have no
     * such guard.
     */
    private lateinit var timer: CountDownTimer
    private var appPayLoad: AppPayLoad? = null
    private var order: Order? = null
    private var presenter: DigitalsPaymentContract.SecondaryPresenter =
        PixAnotherMobilePresenter(this)
    /**
     * Set on every tick and read by getRemainingTime and returnToPixActivity. onPause resets it to
     * 0, so it stays 0 until the next tick.
     */
    private var timeUntilFinished: Long = 0

    //region Views
    private val btn_pay_in_cel by lazy { findViewById<MibevelButton>(R.id.btn_pay_in_cel) }
    private val tv_total by lazy { findViewById<MibevelTextView>(R.id.tv_total) }
    private val tv_clock by lazy { findViewById<TextView>(R.id.tv_clock) }
    private val iv_qr_code by lazy { findViewById<MibevelImageView>(R.id.iv_qr_code) }
    //endregion

    //region MibevelBaseActivity
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_pix_another_mobile)
        setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.activity_pix_title)

        btn_pay_in_cel.setOnClickListener {
            returnToPixActivity()
        }

        // Shows 0 when the cart manager has no cart.
        tv_total.setText(PriceFormatter.format(CartManager.getCart()?.total ?: 0F))

        showQrCodeImage(intent.getStringExtra("QR_CODE_IMAGE"))

        // A missing extra becomes an empty string, for which Gson returns null. Malformed JSON
        // throws and is also turned into null.
        appPayLoad = try {
            Gson().fromJson(intent.getStringExtra("APP_PAY_LOAD") ?: "", AppPayLoad::class.java)
        } catch (e: Exception) {
            null
        }

        order = try {
            Gson().fromJson(intent.getStringExtra("APP_ORDER") ?: "", Order::class.java)
        } catch (e: Exception) {
            null
        }

        // Defaults to ten minutes when no remaining time was passed
        presenter.init(appPayLoad, intent.getLongExtra("TIME_REMAINING", 600000L), order)
    }

    override fun onPause() {
        try {
            // The time must be read before cancel and before the reset to 0, otherwise onRestart
            // would restart the countdown from 0.
            restartTimer = getRemainingTime()
            timer.cancel()
            timeUntilFinished = 0
        } catch (e: Exception) {
        }
        super.onPause()
    }

    override fun onRestart() {
        countDownTimer(restartTimer)
        // Only the first entry of the authorization collection is checked. If the order or the
        // collection is missing, null IDs are sent.
        val appPayload = presenter.getOrder()?.paymentAuthorizationAppCollection?.get(0)?.appPayload
        presenter.checkStatusPayment(
            appPayload?.transactionId,
            appPayload?.paymentId
        )
        super.onRestart()
    }

    override fun onBackPressed() {
        showAlertDialog()
    }
    //endregion

    override fun countDownTimer(fullTime: Long) {
        // Keeps the minutes within the hour and the seconds within the minute. For example, 125000
        // ms gives 02:05, and 3725000 ms (1 h 2 min 5 s) also gives 02:05 because the hours are
        // dropped.
        val format = { millis: Long ->
            String.format(
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(
                    TimeUnit.MILLISECONDS.toHours(millis)
                ),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(millis)
                )
            )
        }

        // Ticks once per second. Each call replaces the reference, so only the latest timer can be
        // cancelled through it.
        timer = object : CountDownTimer(fullTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                timeUntilFinished = millisUntilFinished
                tv_clock.text = "" + format(millisUntilFinished)
            }

            // On expiry it opens the failure screen with payment type 21 but does not finish this
            // activity.
            override fun onFinish() {
                val intent = Intent(context, DigitalsPaymentFailActivity::class.java).apply {
                    putExtra("PAYMENT_TYPE", 21)
                }
                startActivity(intent)
            }
        }
        timer.start()
    }

    override fun showOperationCode(pixCode: String?) {
        TODO("Not yet implemented")
    }

    override fun showOperationSucceeded(order: Order?) {
        // With a non-null order, it stops the countdown, stamps the creation date and opens the
        // order view with CLEAR_TOP. A null order only shows a toast.
        order?.let {
            timer.cancel()
            val orderJson = Gson().toJson(
                it.apply {
                    // apply changes the passed order itself, not a copy.
                    createDate = DateFormatter.format(Calendar.getInstance().time, false)
                }
            )
            val intent = Intent(context, PlaceOrderViewActivity::class.java).apply {
                putExtra(PlaceOrderViewActivity.ORDER, orderJson)
                setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                )
            }
            startActivity(intent)
            return
        }
        Toast.makeText(
            this,
            getString(R.string.activity_pix_error_generate_code),
            Toast.LENGTH_SHORT
        ).show()
    }

    //region View util
    override fun getContext(): Context {
        return this
    }

    override fun showOperationFailed() {
        val intent = Intent(context, DigitalsPaymentFailActivity::class.java).apply {
            putExtra("PAYMENT_TYPE", 21)
        }
        startActivity(intent)
    }

    override fun showOperationError() {
        Toast.makeText(
            this,
            getString(R.string.activity_pix_error_generate_code),
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Returns the value from the last tick, not a live reading.
     */
    override fun getRemainingTime(): Long {
        return timeUntilFinished
    }

    override fun showAlertDialog() {
        showDialogDismiss(this)
    }
    //endregion

    //region Qr Code
    override fun setQrCode(qrCode: String?) {
        TODO("Not yet implemented")
    }

    /**
     * A null string shows a long error toast instead. If the bytes are not an image,
     * decodeByteArray returns null and the view is left without a bitmap.
     */
    private fun showQrCodeImage(imageString: String?) {
        imageString?.let {
            val imageBytes = Base64.decode(imageString, Base64.DEFAULT)
            val decodedImage =
                BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
            iv_qr_code.setImageBitmap(decodedImage)
            return
        }
        Toast.makeText(
            this,
            getString(R.string.activity_payment_another_mobile_message_error),
            Toast.LENGTH_LONG
        ).show()
    }

    override fun setOrder(order: Order) {
        TODO("Not yet implemented")
    }
    //endregion

    private fun returnToPixActivity() {
        // The timer is stopped first so that timeUntilFinished keeps its last tick value for the
        // extra. This activity stays on the back stack.
        timer.cancel()
        Intent(context, DigitalsPaymentActivity::class.java).apply {
            putExtra("TIME_REMAINING", timeUntilFinished)
            // A null payload or order is serialized as the JSON text null, which the receiving
            // screen parses back to null.
            putExtra("APP_PAY_LOAD", Gson().toJson(appPayLoad))
            putExtra("APP_ORDER", Gson().toJson(order))
            putExtra("TYPE_PAYMENT", 21)
            startActivity(this)
        }
    }

    private fun showDialogDismiss(context: Context) {
        MibevelDialog(context, MibevelDialog.Type.ERROR).apply {
            setTitle(R.string.activity_pix_alert_title)
            setDescription(R.string.activity_pix_alert_description)
            setOkText(R.string.activity_pix_alert_close)
            // OK finishes this screen and opens the cart with RELOAD_CART set to 1. Cancel only
            // dismisses the dialog, so the countdown keeps running.
            setOnOkClickListener {
                finish()
                ContextCompat.startActivity(
                    context,
                    Intent(context, CartActivity::class.java).apply {
                        putExtra(
                            "RELOAD_CART",
                            1
                        )
                    },
                    null
                )
            }
            setCancelText(context.getString(R.string.activity_pix_alert_continue))
            setOnCancelClickListener { dismiss() }
            show()
        }
    }
}
