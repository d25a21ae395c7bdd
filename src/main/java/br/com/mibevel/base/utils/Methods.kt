package br.com.mibevel.base.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.Html
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import br.com.mibevel.environmentpresenter.EnvironmentCallback
import br.com.mibevel.environmentpresenter.EnvironmentService
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.SetEvent
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.utils.ui.helper.KeyboardHelper
import com.bumptech.glide.Glide
import java.io.File
import java.util.UUID

object Methods {

    private const val SKYPE_PACKAGE = "com.skype.raider"
    private const val WHATSAPP_PACKAGE = "com.whatsapp"

    @JvmStatic
    fun hideKeyboard(context: Context?, view: View?) {
        KeyboardHelper.hide(context, view)
    }

    @JvmStatic
    fun getSessionKey(context: Context): String? {
        return MibevelServiceConfig.sessionKey
    }

    /**
     * Creates a new random session key and stores it.
     */
    @JvmStatic
    fun setSessionKey(context: Context) {
        MibevelServiceConfig.sessionKey = UUID.randomUUID().toString()
    }

    /**
     * Folder, inside the app's files, that holds the downloaded store font.
     */
    @JvmStatic
    fun getMibevelFontPath(context: Context): File {
        return File(context.filesDir, "fonts")
    }

    @JvmStatic
    fun getMibevelFontFile(context: Context): File {
        return File(getMibevelFontPath(context), "font.ttf")
    }

    /**
     * Fetches the image into Glide's disk cache, so it shows at once when first needed.
     */
    @JvmStatic
    fun downloadImageForCache(context: Context, url: String?) {
        if (url.isNullOrEmpty()) {
            return
        }
        Glide.with(context).downloadOnly().load(url).submit()
    }

    /**
     * Height in pixels that the HTML text takes at the given text size (px) across the screen width.
     */
    @JvmStatic
    fun getTextViewHeight(context: Context, html: String, textSize: Float): Float {
        val textView = TextView(context)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        textView.text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)

        val width = context.resources.displayMetrics.widthPixels
        textView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        return textView.measuredHeight.toFloat()
    }

    /**
     * Checks a CNPJ (Brazilian company number): 14 digits, not all equal, with both check digits
     * right. Punctuation is ignored.
     */
    @JvmStatic
    fun isCNPJ(cnpj: String?): Boolean {
        val digits = cnpj?.filter { it.isDigit() }?.map { it - '0' } ?: return false
        if (digits.size != 14 || digits.distinct().size == 1) {
            return false
        }
        return checkDigit(digits, 12) == digits[12] && checkDigit(digits, 13) == digits[13]
    }

    private fun checkDigit(digits: List<Int>, length: Int): Int {
        // Weights run 2..9 from the right, then start again at 2.
        var sum = 0
        for (i in 0 until length) {
            sum += digits[length - 1 - i] * (2 + i % 8)
        }
        val rest = sum % 11
        return if (rest < 2) 0 else 11 - rest
    }

    @JvmStatic
    fun isSkypeClientInstalled(context: Context): Boolean {
        return try {
            context.packageManager.getPackageInfo(SKYPE_PACKAGE, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    @JvmStatic
    fun goToMarketSkype(context: Context) {
        goToMarket(context, SKYPE_PACKAGE)
    }

    @JvmStatic
    fun goToMarketWhatsApp(context: Context) {
        goToMarket(context, WHATSAPP_PACKAGE)
    }

    private fun goToMarket(context: Context, packageName: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // No store app: open the listing in the browser.
            context.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /**
     * Preference key of the profile picture saved for an email (the same key ClientUtils reads).
     */
    @JvmStatic
    fun returnKeyProfilePicture(email: String?): String {
        return "${email}_ProfilePicture"
    }

    /**
     * Reports an analytics event (e.g. 3 banner click, 9 push received, 10 push opened) for the
     * given banner or push id; the outcome is not needed.
     */
    @JvmStatic
    fun setEvent(id: String?, context: Context, eventType: Int) {
        EnvironmentService.getInstance(context).setEvent(SetEvent(id, eventType), object : EnvironmentCallback.StringReturn {
            override fun returnSuccess(result: String) {}

            override fun returnError(error: MibevelError) {}
        })
    }
}
