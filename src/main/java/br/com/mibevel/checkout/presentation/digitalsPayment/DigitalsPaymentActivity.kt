/*
 * Runs the screen where a customer completes a PIX or AME digital payment. It reads the payload,
 * order, remaining time and payment type from the launching intent, picks the matching layout and
 * passes them to the presenter. The presenter answers through the View methods to show the code,
 * keep the QR image, bind the order and report success, failure or error. A CountDownTimer shows
 * the time left; the last tick is saved on pause and restarts the timer on return, when the
 * payment status is checked again. Success clears and refetches the cart, then opens the
 * placed-order screen.
 */
package br.com.mibevel.checkout.presentation.digitalsPayment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import br.com.mibevel.base.CartActivity
import br.com.mibevel.base.PlaceOrderViewActivity
import br.com.mibevel.base.R
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.cart.utils.CartAutoClientHelper
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager.SellerWhiteLabelManager
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.ResponseMessageSwlModel
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.enumeration.DigitalsPaymentType
import br.com.mibevel.provider.model.AppPayLoad
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.formatter.DateFormatter
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.widget.MibevelButton

import com.google.gson.Gson

import java.util.Calendar
import java.util.concurrent.TimeUnit

class DigitalsPaymentActivity : MibevelBaseActivity(), DigitalsPaymentContract.View {

    /**
     * Milliseconds left when the screen was paused; onRestart starts a new timer from this value.
     */
    private var restartTimer = 0L
    private var qrCodePix: String? = null
    private var fullcodePix: String? = null
    /**
     * Updated on every tick and read through getRemainingTime; zeroed on pause so a stale value is
     * not passed on.
     */
    private var timeUntilFinished: Long = 0
    /**
     * Assigned only inside countDownTimer, so reading it before the first call throws.
     */
    private lateinit var timer: CountDownTimer
    /**
     * Built at field initialization with this activity as its View, before onCreate has run.
     */
    private var presenter: DigitalsPaymentContract.Presenter = DigitalsPaymentPresenter(this)
    private var paymentType = DigitalsPaymentType.PIX
    private val btnPayAnotherCel: MibevelButton by lazy { findViewById<MibevelButton>(R.id.btn_pay_another_cel) }
    private val btnCopyCode: MibevelButton by lazy { findViewById<MibevelButton>(R.id.btn_copy_code) }
    private val tvPixCode: TextView by lazy { findViewById<TextView>(R.id.tv_pix_code) }
    private val btnRedirectAme: Button by lazy { findViewById<Button>(R.id.btn_redirect_ame) }
    private val textClickHere: View by lazy { findViewById<View>(R.id.text_click_here) }
    private val tvTotal: TextView by lazy { findViewById<TextView>(R.id.tv_total) }
    private val tvClock: TextView by lazy { findViewById<TextView>(R.id.tv_clock) }
    internal val sellerWhiteLabelManager = SellerWhiteLabelManager.getInstance()
    /**
     * Chosen in onCreate by payment type and reused by every toast that reports a missing code or
     * order.
     */
    private var textGenericError: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra or malformed JSON ends as null instead of crashing; the presenter
        // receives whatever results.
        val appPayLoad = try {
            Gson().fromJson(intent.getStringExtra(APP_PAY_LOAD)
                    ?: "", AppPayLoad::class.java)
        } catch (e: Exception) {
            null
        }

        val timeRemaining = intent.getLongExtra(TIME_REMAINING, 0)

        val order = try {
            Gson().fromJson(intent.getStringExtra(APP_ORDER)
                    ?: "", Order::class.java)
        } catch (e: Exception) {
            null
        }


        // Defaults to NONE when absent; any type other than PIX falls into the AME branch below,
        // including NONE.
        paymentType = intent.getIntExtra(TYPE_PAYMENT, DigitalsPaymentType.NONE)

        textGenericError = if (paymentType == DigitalsPaymentType.PIX) getContext().getString(R.string.activity_pix_error_generate_code) else getContext().getString(R.string.activity_ame_error_generate_code)

        if (paymentType == DigitalsPaymentType.PIX) {
            setContentView(R.layout.activity_payment_pix)
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.activity_pix_title)

            // Opens the other-phone screen only once a QR image has arrived. The presenter's
            // current payload and order are preferred, and the launch extras are parsed again when
            // it has none.
            btnPayAnotherCel.setOnClickListener {
                if (qrCodePix.isNullOrEmpty()) {
                    Toast.makeText(this, textGenericError, Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }

                val intent = Intent(getContext(), PixAnotherMobileActivity::class.java).apply {
                    // Forwards the live countdown value, so the next screen continues from the
                    // same remaining time.
                    putExtra(TIME_REMAINING, timeUntilFinished)

                    putExtra(QR_CODE_IMAGE, qrCodePix)

                    putExtra(APP_PAY_LOAD, Gson().toJson(presenter.getAppPayload()
                            ?: try {
                                Gson().fromJson(this@DigitalsPaymentActivity.intent.getStringExtra(APP_PAY_LOAD)
                                        ?: "", AppPayLoad::class.java)
                            } catch (e: Exception) {
                                null
                            }))

                    putExtra(APP_ORDER, Gson().toJson(presenter.getOrder()
                            ?: try {
                                Gson().fromJson(this@DigitalsPaymentActivity.intent.getStringExtra(APP_ORDER)
                                        ?: "", Order::class.java)
                            } catch (e: Exception) {
                                null
                            }))
                }

                startActivity(intent)
            }

            // Copies the full code kept by showOperationCode, not the shortened text shown on
            // screen.
            btnCopyCode.setOnClickListener {
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("Pix Code", fullcodePix)
                clipboard.setPrimaryClip(clip)

                Toast.makeText(this, getString(R.string.activity_pix_copy_code_clipboard), Toast.LENGTH_SHORT).show()
            }
        } else {
            setContentView(R.layout.activity_payment_ame)
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.activity_payment_ame_title)

            textClickHere.setOnClickListener {
                getContext().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.amedigital.com/duvidas")))
            }
        }

        // Falls back to 0 when there is no cart, so the total is always set.
        tvTotal.text = PriceFormatter.format(CartManager.getCart()?.total ?: 0f)

        presenter.init(appPayLoad,
                timeRemaining,
                order,
                paymentType)
    }

    override fun onPause() {
        try {
            // The try guards the case where onPause runs before any timer was created; that
            // exception is swallowed.
            restartTimer = getRemainingTime()
            timer.cancel()
            timeUntilFinished = 0
        } catch (e: Exception) {
        }

        super.onPause()
    }

    override fun onRestart() {
        // Resumes from the value captured in onPause, then asks for the status again in case the
        // payment was finished in another app meanwhile.
        countDownTimer(restartTimer)

        // Uses the first payment authorization of the presenter's order; a null at any step sends
        // null ids to the check.
        val appPayLoad = presenter.getOrder()?.paymentAuthorizationAppCollection?.get(0)?.appPayload

        presenter.checkStatusPayment(appPayLoad?.transactionId, appPayLoad?.paymentId)

        super.onRestart()
    }

    override fun countDownTimer(fullTime: Long) {
        // Ticks once per second. onFinish treats running out of time as a failed payment.
        timer = object : CountDownTimer(fullTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                timeUntilFinished = millisUntilFinished
                // Shows minutes and seconds only, with hours removed. For example, 125000 ms gives
                // 2 minutes and 125 − 120 = 5 seconds, so "02:05"; 3725000 ms gives 62 − 60 = 2
                // and 3725 − 3720 = 5, also "02:05".
                tvClock.text = "${String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))}"

            }

            override fun onFinish() {
                showOperationFailed()
            }
        }

        timer.start()
    }

    override fun setOrder(order: Order) {
        // Only the AME layout has the redirect button; for PIX the order is ignored here.
        if (paymentType == DigitalsPaymentType.AME) {
            btnRedirectAme.setOnClickListener {
                val url = order.transparentCheckout?.url
                val uri = if (url != null) Uri.parse(url) else null
                // With no checkout URL the user gets an error toast instead of an empty view
                // intent.
                if (uri == null) {
                    Toast.makeText(getContext(), getContext().getString(R.string.label_streaming_error), Toast.LENGTH_LONG)
                            .show()

                    return@setOnClickListener
                }
                getContext().startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
        }
    }

    override fun showOperationSucceeded(order: Order?) {
        // With no order the timer keeps running and the screen stays open.
        if (order == null) {
            Toast.makeText(this, textGenericError, Toast.LENGTH_SHORT).show()
            return
        }

        timer.cancel()

        // Stamps the order with the current time and serializes it before the cart is cleared, so
        // the next screen gets a fixed snapshot.
        val json = Gson().toJson(order.apply { createDate = DateFormatter.format(Calendar.getInstance().time, false) })

        try {
            CartRepository.getInstance().clearCart()
            // The new cart gets the signed-in client, as after an order placed on the resume step.
            CartRepository.getInstance().forceGetCart(CartAutoClientHelper(callback = object : ServiceObserver<Cart?>(Cart::class.java) {
                override fun onSuccess(result: Cart?) {
                    // With an active seller white label, the sales-channel header is sent again
                    // using the selected postal code, or an empty one. Both of its results are
                    // ignored.
                    if (sellerWhiteLabelManager.hasSellerWhiteLabel()) {
                        val zipcodeSessionService = MibevelServiceConfig.whiteLabelSelectedPostalCode
                        sellerWhiteLabelManager.setHeaderSalesChannel(zipcodeSessionService
                                ?: "",
                                sellerWhiteLabelManager.getSellerWhiteLabelStore(),
                                object : ServiceObserver<ResponseMessageSwlModel>(ResponseMessageSwlModel::class.java) {
                                    override fun onSuccess(result: ResponseMessageSwlModel) {
                                    }

                                    override fun onError(error: MibevelError) {
                                    }
                                })
                    }
                }

                override fun onError(error: MibevelError) {
                    Log.e("error_pix", error.message)
                }
            }))
        } catch (e: Exception) {
            // Cart errors are only logged, so navigation to the placed-order screen still happens.
            Log.e("error_pix", e.message)
        }


        val intent = Intent(getContext(), PlaceOrderViewActivity::class.java)
        intent.putExtra(PlaceOrderViewActivity.ORDER, json)
        // CLEAR_TOP removes activities above an existing placed-order screen in the back stack.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    override fun showOperationFailed() {
        val intent = Intent(getContext(), DigitalsPaymentFailActivity::class.java)
        // Sent under a literal key, not one of the companion constants.
        intent.putExtra("PAYMENT_TYPE", paymentType)
        startActivity(intent)
    }

    override fun onBackPressed() {
        // Back does not leave directly; the user must confirm in the dialog.
        showAlertDialog()
    }

    override fun showAlertDialog() {
        showDialogDismiss(this)
    }

    override fun showOperationCode(pixCode: String?) {
        // Shows only the first 21 characters followed by an ellipsis; the full code is kept for
        // copying.
        tvPixCode.text = "${pixCode?.substring(0, 21)}..."

        fullcodePix = pixCode
    }

    override fun setQrCode(qrCode: String?) {
        qrCodePix = qrCode
    }

    override fun showOperationError() {
        val activity = this
        Toast.makeText(activity, textGenericError, Toast.LENGTH_SHORT).show()
        showDialogDismissError(activity)
    }

    override fun getContext(): Context = this

    override fun getRemainingTime(): Long = timeUntilFinished

    /**
     * OK closes this screen and reopens the cart with a reload flag; cancel only dismisses the
     * dialog and keeps the payment running.
     */
    private fun showDialogDismiss(context: Context) {
        val dialog = MibevelDialog(context, MibevelDialog.Type.ERROR).apply {
            setTitle(R.string.activity_pix_alert_title)
            setDescription(R.string.activity_pix_alert_description)
            setOkText(R.string.activity_pix_alert_close)
            setCancelText(context.getString(R.string.activity_pix_alert_continue))
            setOnOkClickListener(View.OnClickListener {
                finish()
                dismiss()
                context.startActivity(Intent(context, CartActivity::class.java).apply {
                    putExtra("RELOAD_CART", 1)
                })
            })
            setOnCancelClickListener(View.OnClickListener { dismiss() })
            show()
        }
    }

    /**
     * Unlike the exit dialog, both buttons leave for the cart, so after an error the user cannot
     * stay. The store-config text is used when present, otherwise the bundled string.
     */
    private fun showDialogDismissError(context: Context) {
        val dialog = MibevelDialog(context, MibevelDialog.Type.ERROR).apply {
            setTitle(R.string.activity_pix_alert_title_erro)
            setDescription(StoreConfig.getString(ConfigurationEnum.textMessageInPixError) ?: context.getString(R.string.activity_pix_alert_description_error))
            setOkText(R.string.activity_pix_alert_close)
            setCancelText(context.getString(R.string.activity_pix_alert_continue))
            setOnOkClickListener(View.OnClickListener {
                finish()
                dismiss()
                context.startActivity(Intent(context, CartActivity::class.java).apply {
                    putExtra("RELOAD_CART", 1)
                })
            })
            setOnCancelClickListener(View.OnClickListener {
                finish()
                dismiss()
                context.startActivity(Intent(context, CartActivity::class.java).apply {
                    putExtra("RELOAD_CART", 1)
                })
            })
            show()
        }
    }

    /**
     * Intent extra keys shared with the other-phone screen, which receives the same payload, order
     * and remaining time.
     */
    companion object {
        const val APP_PAY_LOAD = "APP_PAY_LOAD"
        const val TIME_REMAINING = "TIME_REMAINING"
        const val APP_ORDER = "APP_ORDER"
        const val TYPE_PAYMENT = "TYPE_PAYMENT"
        const val QR_CODE_IMAGE = "QR_CODE_IMAGE"

    }

}
