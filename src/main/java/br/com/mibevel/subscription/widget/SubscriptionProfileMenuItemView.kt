/*
 * Profile menu row that reuses the account menu item layout, fills in the subscriptions label and
 * icon, and on tap hands navigation to RedirectController for the subscription module.
 */
package br.com.mibevel.subscription.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.subscription.R

class SubscriptionProfileMenuItemView@JvmOverloads constructor(
    context: Context, set: AttributeSet? = null, def: Int = 0
) : FrameLayout(context, set, def) {

    init {
        inflate(context, R.layout.adapter_profile_account_menu, this)

        // The safe calls skip setting the label or icon when the inflated layout has no view with
        // that id.
        findViewById<TextView>(R.id.profile_menu_item_label)?.text = context.getString(R.string.label_my_subscriptions)

        findViewById<ImageView>(R.id.profile_menu_item_icon)?.setImageResource(R.drawable.ic_menu_subscription)

        setOnClickListener { RedirectController.redirect(context, ModuleName.SUBSCRIPTION) }
    }

}
