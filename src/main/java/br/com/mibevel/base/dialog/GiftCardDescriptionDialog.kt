/*
 * Shows a dialog explaining the gift card, inserting the store-configured gift card name into both
 * its title and its description, with one button that closes it.
 */
package br.com.mibevel.base.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog

import br.com.mibevel.base.R
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.service.singleton.StoreConfig

class GiftCardDescriptionDialog(context: Context) : AppCompatDialog(context) {

    var giftCardTitleText: TextView? = null
    var giftCardDescriptionText: TextView? = null

    init {
        this.setContentView(R.layout.dialog_gift_card_description)
        // Read once and reused, so the title and the description always show the same name.
        val giftCardName = StoreConfig.getString(ConfigurationEnum.giftCardName)
        giftCardTitleText = findViewById(R.id.dialog_gift_card_title)
        giftCardTitleText?.text = context.getString(R.string.what_is_gift_card, giftCardName)
        giftCardDescriptionText = findViewById(R.id.gift_card_description_text)
        giftCardDescriptionText?.text = context.getString(R.string.gift_card_description, giftCardName)
        // The not-null assertion makes construction throw if the layout lacks the OK button.
        findViewById<View>(R.id.gift_card_description_ok)!!.setOnClickListener { dismiss() }
        // Set after the content so the dialog spans the screen width while its height fits the
        // content.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

}
