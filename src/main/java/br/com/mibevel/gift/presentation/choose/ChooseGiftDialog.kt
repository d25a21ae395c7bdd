/*
 * Shows a non-cancelable dialog that lists gift groups and lets the user pick items, while
 * ChooseGiftPresenter applies all selection rules. The caller passes the groups with setGifts
 * before show, because show gives that same list to both the adapter and presenter.init. Taps on
 * adapter rows go to the presenter, which calls back through the View methods to redraw rows, lock
 * groups, switch the button and set the texts. The select button starts presenter.saveGifts, and
 * onSuccessListener runs whenever the presenter reports success.
 */
package br.com.mibevel.gift.presentation.choose

import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.gift.R
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Gift
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.MibevelBaseDialog
import br.com.mibevel.utils.ui.extensions.disableScrollEffectIfAllItemsAreVisible
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.formatter.HtmlFormatter
import br.com.mibevel.utils.ui.widget.LinearLayoutSwitchScrollManager
import br.com.mibevel.utils.ui.widget.MibevelButton

class ChooseGiftDialog(context: Context) : MibevelBaseDialog(context), ChooseGiftContract.View, ChooseGiftAdapter.Listener {

    private val adapter: ChooseGiftAdapter by lazy { ChooseGiftAdapter(this) }

    private val list: RecyclerView? by lazy { findViewById<RecyclerView>(R.id.choose_gift_list) }
    private val title: TextView? by lazy { findViewById<TextView>(R.id.choose_gift_title) }
    private val description: TextView? by lazy { findViewById<TextView>(R.id.choose_gift_description) }
    private val select: MibevelButton? by lazy { findViewById<MibevelButton>(R.id.choose_gift_select) }

    private var gifts: List<Gift> = emptyList()

    private var presenter: ChooseGiftContract.Presenter = ChooseGiftPresenter(this)

    var onSuccessListener: (() -> Unit)? = null
    /**
     * Read by setAvailable, which runs inside presenter.init during show, so it must be set before
     * show to take effect.
     */
    var fromCoupon = false

    init {
        setContentView(R.layout.dialog_choose_gift)
        this.expandWidthToMax()
        this.setCancelable(false)

        list?.adapter = adapter
        list?.layoutManager = LinearLayoutSwitchScrollManager(context)
        // With no item animator, the per-row change notifications from notifyGiftChanged redraw
        // rows without change animations.
        list?.itemAnimator = null

        select?.setOnClickListener { presenter.saveGifts() }
    }

    override fun close() {
        dismiss()
    }

    override fun onSelectSuccess() {
        onSuccessListener?.invoke()
        dismiss()
    }

    override fun notifyGiftChanged(group: Int, gift: Int) {
        adapter.notifyGiftChange(group, gift)
    }

    override fun showAllGiftsAreSelected() {
        Toast.makeText(context, context.getString(R.string.gift_dialog_all_selected_toast), Toast.LENGTH_SHORT).show()
    }

    /**
     * choices is the number of items the user may pick and total is the number of items offered.
     * For example, a group allowing 2 of 3 items plus a group allowing 1 of 1 gives choices 3 and
     * total 4, so the "with options" texts are used. When they are equal, the "without options"
     * texts are used instead. The template is filled with the pluralized count, passed through
     * HtmlFormatter and flattened to a plain String.
     */
    override fun setAvailable(choices: Int, total: Int) {
        val ngifts = context.resources.getQuantityString(R.plurals.gift_dialog_N_gifts, choices, choices)
        val desc = if (choices == total) {
            val template = getFromConfigOrStrings(ConfigurationEnum.giftDialogDescriptionWithoutOptions, R.string.gift_dialog_description_without_options)
            select?.text = getFromConfigOrStrings(ConfigurationEnum.giftDialogButtonTextWithoutOptions,  R.string.gift_dialog_button_text_without_options)
            HtmlFormatter.format(String.format(template, ngifts)).toString()
        } else {
            val template = getFromConfigOrStrings(ConfigurationEnum.giftDialogDescriptionWithOptions, R.string.gift_dialog_description_with_options)
            select?.text = getFromConfigOrStrings(ConfigurationEnum.giftDialogButtonTextWithOptions, R.string.gift_dialog_button_text_with_options)
            HtmlFormatter.format(String.format(template, ngifts)).toString()
        }
        // In coupon mode a fixed coupon title sits above the computed text; otherwise the computed
        // text becomes the title and the description view is hidden.
        if (fromCoupon) {
            title?.text = context.getString(R.string.gift_dialog_title_coupon_without_options)
            description?.text = desc
        } else {
            title?.text = desc
            description?.gone()
        }
    }

    override fun lockGroup(group: Int, lock: Boolean) {
        adapter.lockGroup(group, lock)
    }

    override fun onGiftSelectionChange(group: Int, gift: Int, checked: Boolean) {
        presenter.changeGiftSelection(group, gift, checked)
    }

    /**
     * Tapping a locked item shows the same toast as checking an item in a group that is already
     * full.
     */
    override fun onGiftSelectLocked(group: Int, gift: Int) {
        showAllGiftsAreSelected()
    }

    /**
     * The adapter receives the gifts before presenter.init, because init can trigger row
     * notifications and locks on it. post waits until the list has been laid out, so the
     * visibility of its items can be measured.
     */
    override fun show() {
        super.show()
        adapter.setGifts(gifts)
        presenter.init(gifts)
        list?.post {
            list?.disableScrollEffectIfAllItemsAreVisible()
        }
    }

    /**
     * An enabled button gets MibevelButton's setColor style, and a disabled one the disabled_item
     * color.
     */
    override fun setButtonEnabled(enabled: Boolean) {
        select?.isEnabled = enabled
        if (enabled) {
            select?.setColor(1)
        } else {
            select?.setCustomColor(ContextCompat.getColor(context, R.color.disabled_item))
        }
    }

    fun setGifts(gifts: List<Gift>) {
        this.gifts = gifts
    }

    /**
     * A non-null StoreConfig value takes precedence over the bundled string resource.
     */
    private fun getFromConfigOrStrings(config: ConfigurationEnum, @StringRes id: Int) : String {
        return StoreConfig.getString(config) ?: context.getString(id)
    }
}
