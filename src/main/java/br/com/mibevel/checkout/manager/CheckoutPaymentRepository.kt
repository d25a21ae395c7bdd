/*
 * Turns a cart's payment data into checkout view models. It checks whether the chosen payments
 * cover the cart total, lists the payment options and their sub-options, and maps brand and type
 * codes to drawables and colors. Data flows from cart.payment (available methods, selected methods
 * and gift cards) through getRequiredCardCount, isPaymentMethodSelected and convertPaymentMethod
 * into PaymentOptionViewModel objects. Whether cards are stored is read from the CardController
 * singleton, and resources come from the application context. Helpers are protected open so
 * subclasses can change titles, card counts and icons, and the companion keeps one lazily built
 * shared instance.
 */
package br.com.mibevel.checkout.manager

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import br.com.mibevel.base.R
import br.com.mibevel.checkout.model.PaymentMethodViewModel
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.CardController
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.Installment
import br.com.mibevel.provider.model.Payment
import br.com.mibevel.provider.model.PaymentMethod
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.singleton.StoreConfig

import com.google.gson.Gson

import java.math.BigDecimal

/**
 * Type codes have meaning beyond the backend's values: -1 is the two-credit-card option built
 * here, -2 is the special gift card option, and -3 only has an icon.
 */
open class CheckoutPaymentRepository : CheckoutPaymentManager {

    /**
     * A cart is complete only when payments cover the total and every card-requiring selected
     * method has its stored card or cards. Selected installment totals, all gift card values and
     * the values of in-use special gift cards are added. For example, a total of 100.00 with an
     * installment of 60 and a gift card of 40 passes the sum check and then goes on to the card
     * check.
     */
    override fun isCartWithCompletePayment(cart: Cart): Boolean {
        val anyPayment = cart.payment?.selectedPaymentMethods?.map {
            it.selectedInstallment?.total ?: 0f
        }?.sum() ?: 0f
        val giftCard = cart.payment?.giftCards?.map { it.value }?.sum() ?: 0f
        var specialGiftCard = cart.payment?.specialGiftCards?.map {
            if (it.isInUse) it.value else 0f
        }?.sum() ?: 0f

        // The float sum goes through its string form and is rounded to two places, like the cart
        // total below. This keeps float noise such as 99.99999 from failing the comparison, since
        // it rounds to 100.00.
        val sumPayment = BigDecimal("${giftCard + anyPayment + specialGiftCard}")
                .setScale(2, BigDecimal.ROUND_HALF_DOWN)
        val cartValue = BigDecimal("${cart.total}")
                .setScale(2, BigDecimal.ROUND_HALF_DOWN)

        // Only underpayment fails here, so a sum above the cart total still counts as covered.
        if (sumPayment < cartValue) {
            return false
        }

        val cartModel = cardController

        // Each selected method is checked on its own: one required card needs creditCard1, and two
        // required cards (type -1) also need creditCard2.
        cart.payment?.selectedPaymentMethods?.forEach {
            val countCard = getRequiredCardCount(it.type)
            if (countCard >= 1 && cartModel.creditCard1 == null)
                return false
            if (countCard >= 2 && cartModel.creditCard2 == null)
                return false
        }

        return true
    }

    /**
     * getDrawable returns a nullable Drawable, so each !! throws if the resource cannot be loaded.
     * Unmapped brand codes fall back to the generic white card icon.
     */
    override fun getBrandCardIcon(brand: Int): Drawable {
        return when (brand) {
            2 -> ContextCompat.getDrawable(context, R.drawable.ic_credit_card_brand_mastercard)!!
            3, 4 -> ContextCompat.getDrawable(context, R.drawable.ic_credit_card_brand_visa)!!
            6 -> ContextCompat.getDrawable(context, R.drawable.ic_credit_card_brand_diners_club)!!
            7 -> ContextCompat.getDrawable(context, R.drawable.ic_credit_card_brand_elo)!!
            8, 9 -> ContextCompat.getDrawable(context, R.drawable.hipercard)!!
            5 -> ContextCompat.getDrawable(context, R.drawable.amex)!!
            18 -> ContextCompat.getDrawable(context, R.drawable.icon_maquina_cartao)!!
            19 -> ContextCompat.getDrawable(context, R.drawable.icon_vale_alimentacao)!!
            20 -> ContextCompat.getDrawable(context, R.drawable.icon_dinheiro)!!
            31 -> ContextCompat.getDrawable(context, R.drawable.ic_payment_brand_paypal)!!
            else -> ContextCompat.getDrawable(context, R.drawable.ic_credit_card_white)!!
        }
    }

    /**
     * Only brands 2 to 7 have their own background, and 3 and 4 share the visa one. Every other
     * code, including the codes that have their own icon above, gets the default.
     */
    override fun getBrandCardBackground(brand: Int): Drawable {
        return when (brand) {
            2 -> ContextCompat.getDrawable(context, R.drawable.bg_credit_card_mastercard)!!
            3 -> ContextCompat.getDrawable(context, R.drawable.bg_credit_card_visa)!!
            4 -> ContextCompat.getDrawable(context, R.drawable.bg_credit_card_visa)!!
            5 -> ContextCompat.getDrawable(context, R.drawable.bg_credit_card_amex)!!
            6 -> ContextCompat.getDrawable(context, R.drawable.bg_credit_card_diners)!!
            7 -> ContextCompat.getDrawable(context, R.drawable.bg_credit_card_elo)!!
            else -> ContextCompat.getDrawable(context, R.drawable.bg_credit_card_default)!!
        }
    }

    /**
     * Uses the same brand grouping as getBrandCardBackground, so a brand's background drawable and
     * color stay matched.
     */
    override fun getBrandCardBackgroundColor(brand: Int): Int {
        return when (brand) {
            2 -> ContextCompat.getColor(context, R.color.checkout_credit_card_color_mastercard)
            3 -> ContextCompat.getColor(context, R.color.checkout_credit_card_color_visa)
            4 -> ContextCompat.getColor(context, R.color.checkout_credit_card_color_visa)
            5 -> ContextCompat.getColor(context, R.color.checkout_credit_card_color_amex)
            6 -> ContextCompat.getColor(context, R.color.checkout_credit_card_color_diners)
            7 -> ContextCompat.getColor(context, R.color.checkout_credit_card_color_elo)
            else -> ContextCompat.getColor(context, R.color.checkout_credit_card_color_default)
        }
    }

    /**
     * The getter reads the singleton on every access, so card state is always current. The !!
     * throws if no instance exists yet.
     */
    protected val cardController: CardController
        get() = CardController.getInstance()!!

    /**
     * Resolved on first use and then kept for the life of this repository instance.
     */
    protected val context: Context by lazy {
        MibevelApplication.getInstance() as Context
    }

    /**
     * Each entry of availablePaymentMethodsList is a group of methods whose first element supplies
     * the option's type, title, icon and selection state. A group is dropped when it is empty, has
     * type 1, or has no title or icon. All options are disabled when gift card balances alone
     * cover the total.
     */
    override fun getPaymentOptions(cart: Cart): List<PaymentOptionViewModel> {
        var isPaidWithGiftCard = isPaidWithGiftCard(cart)

        val paymentMethods: MutableList<PaymentOptionViewModel> = cart.payment?.availablePaymentMethodsList?.mapNotNull { method ->
            val availablePaymentList = method.AvailablePaymentList!!

            if (availablePaymentList.isEmpty())
                return@mapNotNull null

            val type = availablePaymentList[0].getType()

            if (type == 1)
                return@mapNotNull null

            val title = getPaymentTitle(availablePaymentList[0]) ?: return@mapNotNull null
            // Types that getPaymentIconRes maps to 0 have no icon, so they never appear as
            // options.
            val icon = getPaymentIcon(type) ?: return@mapNotNull null

            val selectedPaymentMethodList =
                    isPaymentMethodSelected(cart.payment, availablePaymentList[0])

            // The description is built only for a selected option, from the first matching
            // selected method.
            val paymentDescription: String? = selectedPaymentMethodList?.get(0)?.run {
                getPaymentDescription(availablePaymentList, this)
            }

            val selected = selectedPaymentMethodList != null

            val requiredCardCount = getRequiredCardCount(type)

            val config = convertPaymentMethod(type, availablePaymentList, selectedPaymentMethodList)

            PaymentOptionViewModel(
                    type = type,
                    name = title,
                    description = paymentDescription,
                    isSelected = selected,
                    requireCard = requiredCardCount,
                    isEnabled = isPaidWithGiftCard.not(),
                    method = null,
                    methods = config,
                    icon = icon
            )
        }?.toMutableList() ?: ArrayList()

        // When the store allows two cards, a synthetic type -1 option is added. It reuses the
        // credit card (type 2) option's methods and enabled state, and it is skipped if no type 2
        // option exists.
        return if (StoreConfig.getBoolean(ConfigurationEnum.hasTwoCards)) {
            paymentMethods.firstOrNull { it.type == 2 }?.let { creditCardItem ->

                val isPaymentMethodSelected = isPaymentMethodSelected(
                        payment = cart.payment,
                        method = creditCardItem.methods.first().method,
                        strictly = false,
                        type = -1
                )

                val newCreditCard = PaymentOptionViewModel(
                        type = -1,
                        name = context.getString(R.string.label_payment_type_two_credit_card),
                        description = null,
                        isSelected = (isPaymentMethodSelected != null),
                        requireCard = getRequiredCardCount(-1),
                        isEnabled = creditCardItem.isEnabled,
                        method = null,
                        methods = creditCardItem.methods,
                        icon = getPaymentIcon(-1)
                )
                // Inserting at indexOf + 1 places the two-card option directly after the single
                // credit card option.
                paymentMethods.add(paymentMethods.indexOf(creditCardItem) + 1, newCreditCard)
            }
            paymentMethods
        } else paymentMethods


    }

    /**
     * The isFree check returns null unless isFree is exactly false, so a null value hides the
     * option too. Only the first special gift card becomes an option, and its type -2 maps to the
     * special gift card icon.
     */
    override fun getPaymentOptionBySpecialGiftCard(cart: Cart): PaymentOptionViewModel? {
        if (cart.payment?.isFree != false || !RedirectController.isEnabled(ModuleName.CUSTOMER_CREDIT) || cart.payment?.specialGiftCards.orEmpty().isEmpty()) return null
        val special = cart.payment!!.specialGiftCards!![0]
        return PaymentOptionViewModel(
                type = -2,
                name = special.caption,
                description = null,
                isSelected = special.isInUse,
                requireCard = 0,
                isEnabled = true,
                method = null,
                methods = emptyList<PaymentMethodViewModel>(),
                icon = getPaymentIcon(-2)
        )
    }

    /**
     * One sub-option per method of the parent option, with the parent's type copied in. Selection
     * here is strict, so a sub-option is selected only when a selected method has the same type
     * and id.
     */
    override fun getPaymentSubOptions(cart: Cart, option: PaymentOptionViewModel): List<PaymentOptionViewModel> {
        return option.methods.map { paymentMethod ->
            val name = paymentMethod.method.name
            val isPaymentMethodSelected = isPaymentMethodSelected(cart.payment, paymentMethod.method, true)
            return@map PaymentOptionViewModel(
                    type = option.type,
                    name = name,
                    description = null,
                    isSelected = (isPaymentMethodSelected != null),
                    requireCard = 0,
                    isEnabled = true,
                    method = paymentMethod.method,
                    methods = emptyList<PaymentMethodViewModel>(),
                    icon = getPaymentSubOptionIcon(paymentMethod.method)
            )
        }
    }

    /**
     * Only the first selected method sets the type, and its group is found by looking up its type
     * as a string key. A type 2 selection is reported as type -1 whenever a second card is stored.
     */
    override fun getSelectedPaymentOption(cart: Cart): PaymentOptionViewModel? {
        cart.payment?.selectedPaymentMethods?.firstOrNull()?.let { lastSelectedPaymentMethod ->
            val paymentMethods = cart.payment?.availablePaymentMethods?.get("${lastSelectedPaymentMethod.type}")
                    ?: return null
            val title = getPaymentTitle(paymentMethods[0]) ?: return null
            val type = when {
                lastSelectedPaymentMethod.type == 2
                        && cardController.creditCard2 != null -> -1
                else -> lastSelectedPaymentMethod.type
            }


            // Each selected method is matched to an available method by id and brand. The Gson
            // round trip builds a new PaymentMethod, so setting its installment leaves the cart's
            // available list untouched.
            val returnedPaymentMethodsList: MutableList<PaymentMethod> = ArrayList()
            cart.payment?.selectedPaymentMethods?.let { selectedPaymentMethods ->
                selectedPaymentMethods.forEach { selectedMethods ->
                    var localMethod: PaymentMethod? = paymentMethods.filter { it.id == selectedMethods.id && it.brand == selectedMethods.brand }.firstOrNull()
                    if (localMethod != null) {
                        val updatedMethod = Gson().fromJson(Gson().toJson(localMethod), PaymentMethod::class.java)
                        updatedMethod.setSelectedInstallment(Gson().fromJson(Gson().toJson(selectedMethods.getSelectedInstallment()), Installment::class.java))
                        returnedPaymentMethodsList.add(updatedMethod)
                    }
                }
            }

            return PaymentOptionViewModel(
                    type = type,
                    name = title,
                    description = getPaymentDescription(paymentMethods, lastSelectedPaymentMethod),
                    isSelected = (isPaymentMethodSelected(cart.payment, lastSelectedPaymentMethod, type != -1, type) != null),
                    requireCard = getRequiredCardCount(type),
                    isEnabled = true,
                    method = lastSelectedPaymentMethod,
                    methods = convertPaymentMethod(type, returnedPaymentMethodsList, null),
                    icon = getPaymentIcon(type)
            )
        }

        return null
    }

    /**
     * The !! throws if the cart has no payment. An option is returned only when the first special
     * gift card is in use.
     */
    override fun getSelectedPaymentOptionBySpecialGiftCard(cart: Cart): PaymentOptionViewModel? {
        cart.payment!!.specialGiftCards?.firstOrNull()?.let {
            if (it.isInUse) {
                return PaymentOptionViewModel(
                        type = -2,
                        name = it.caption,
                        description = null,
                        isSelected = it.isInUse,
                        requireCard = 0,
                        isEnabled = true,
                        method = null,
                        methods = emptyList<PaymentMethodViewModel>(),
                        icon = getPaymentIcon(-2)
                )
            }
        }

        return null
    }

    /**
     * A resource id of 0 means the type has no icon, and this null is used to filter options out.
     */
    override fun getPaymentIcon(type: Int): Drawable? {
        val icon = getPaymentIconRes(type)
        return if (icon == 0)
            null
        else
            ContextCompat.getDrawable(context, icon)
    }

    override fun getPaymentSubOptionIcon(options: PaymentOptionViewModel): Drawable? {
        val paymentMethod = options.method
        return if (paymentMethod != null) {
            getPaymentSubOptionIcon(paymentMethod)
        } else {
            null
        }
    }

    override fun getPaymentSubOption(options: PaymentOptionViewModel): PaymentMethod? {
        return options.method ?: null
    }

    /**
     * Regular gift cards count by their balance, while special gift cards count by value and only
     * when in use. For example, a balance of 30 plus an in-use special card of 70 against a total
     * of 100 returns true.
     */
    private fun isPaidWithGiftCard(cart: Cart): Boolean {
        return cart.payment?.run {
            val giftCardBalance = giftCards?.map { it.balance }?.sum() ?: 0f
            val specialGiftCardBalance = specialGiftCards?.map {
                if (it.isInUse) {
                    it.value
                } else {
                    0f
                }
            }?.sum()
                    ?: 0f
            if (giftCardBalance + specialGiftCardBalance >= cart.total)
                return true
            else
                return false
        } ?: false
    }

    /**
     * Type -1 needs two cards, the other listed types need one, and every other type needs none.
     * For example, type 5 gives 1 and type 4 gives 0.
     */
    protected open fun getRequiredCardCount(type: Int): Int {
        return when (type) {
            2, 5, -1, 15, 16, 20, 22, 23 -> {
                if (type == -1) 2 else 1
            }
            else -> {
                0
            }
        }
    }

    protected open fun getPaymentTitle(methods: PaymentMethod): String? {
        return methods.name
    }

    /**
     * Card-based methods never get a description. For other methods, a description appears only
     * when the group offers more than one choice, and type 10 wraps the selected name in a
     * formatted string.
     */
    protected open fun getPaymentDescription(methods: List<PaymentMethod>, selected: PaymentMethod): String? {
        if (getRequiredCardCount(selected.type) != 0)
            return null

        if (methods.size > 1) {
            return when (selected.type) {
                10 -> {
                    context.getString(
                            R.string.checkout_homepayment_selected,
                            selected.name
                    )
                }
                else -> {
                    selected.name
                }
            }
        }

        return null
    }

    /**
     * The type parameter, which defaults to the method's own type, sets the required card count.
     * This lets the -1 check reuse type 2 methods. Selected methods are filtered by type, and also
     * by id when strictly is true.
     */
    protected open fun isPaymentMethodSelected(payment: Payment?, method: PaymentMethod, strictly: Boolean = false, type: Int = method.type): List<PaymentMethod>? {
        val selectedPaymentMethods = payment?.selectedPaymentMethods ?: return null
        val selectedPaymentList = selectedPaymentMethods.filter {
            it.type == method.type && (!strictly || it.id == method.id)
        }

        val requiredCardCount = getRequiredCardCount(type)
        if (requiredCardCount == 1 && cardController.getCard(0) == null)
            return null
        if (requiredCardCount == 2 && (cardController.getCard(0) == null || cardController.getCard(1) == null))
            return null

        // The number of matches must equal the required card count, with a minimum of one. For
        // example, type 4 needs exactly one match, and type -1 needs exactly two, so one selected
        // card method returns null.
        if (Math.max(requiredCardCount, 1) != selectedPaymentList.size)
            return null

        return selectedPaymentList
    }

    /**
     * Card-requiring types need a CardConfig, either from the method's setupSystem or from the
     * built-in default for types 2, -1 and 23. For example, a type 15 method without setupSystem
     * is dropped.
     */
    protected open fun convertPaymentMethod(type: Int, methods: List<PaymentMethod>, selectedList: List<PaymentMethod>?): List<PaymentMethodViewModel> {
        val maxPayments = getRequiredCardCount(type)

        return methods.mapNotNull {
            var method: PaymentMethod = it
            val cardConfig: PaymentMethodViewModel.CardConfig? = if (maxPayments > 0) {
                if (method.setupSystem != null)
                    PaymentMethodViewModel.CardConfig(method.setupSystem!!)
                else if (type == 2 || type == -1 || type == 23)
                    // Default card form: a 16-digit grouped number mask, a 3-digit security code
                    // mask and pattern, and the method's own regex for validating the number.
                    PaymentMethodViewModel.CardConfig(
                            true,
                            true,
                            true,
                            false,
                            "#### #### #### ####",
                            "###",
                            method.regex,
                            "[\\d]{3}",
                            null,
                            true,
                            true
                    )
                else
                    null
            } else {
                null
            }
            // The earlier selection is found by id, and the check below also requires the same
            // brand before its installment is carried over.
            val lastPaymentMetod: PaymentMethod? = selectedList?.firstOrNull {
                method.id == it.id
            }
            if (
                    lastPaymentMetod?.getSelectedInstallment() != null
                    && method.id == lastPaymentMetod.id
                    && method.brand == lastPaymentMetod.brand) {
                // A Gson copy is made so the installment is set on a new object and the caller's
                // method is not changed.
                method = Gson().fromJson(Gson().toJson(method), PaymentMethod::class.java)
                method.setSelectedInstallment(lastPaymentMetod.getSelectedInstallment())
            }
            // The check comes after the copy, so a dropped method still costs one Gson round trip.
            if (cardConfig == null && maxPayments > 0)
                return@mapNotNull null
            return@mapNotNull PaymentMethodViewModel(method, cardConfig)
        }
    }

    /**
     * Maps payment types, including the synthetic -1, -2 and -3, to icons. A result of 0 makes
     * getPaymentIcon return null, which removes the type from getPaymentOptions.
     */
    @DrawableRes
    protected open fun getPaymentIconRes(type: Int): Int {
        return when (type) {
            -2, 13 -> {
                R.drawable.ic_special_gift_card_provider
            }
            -1 -> {
                R.drawable.ic_two_credit_card_gray

            }
            2, 23 -> {
                R.drawable.ic_credit_card_gray
            }
            4 -> {
                R.drawable.ic_bank_slip_gray
            }
            5 -> {
                R.drawable.ic_debit_card
            }
            6 -> {
                R.drawable.icon_mercadopago
            }
            7 -> {
                R.drawable.ic_payment_brazilian_lottery
            }
            10 -> {
                R.drawable.icon_casa
            }
            11 -> {
                R.drawable.ic_bank_deposit
            }
            15, 16, 20, 22 -> {
                R.drawable.ic_checkout_custom_card_gray
            }
            17 -> {
                R.drawable.ic_payment_paypal
            }
            21 -> {
                R.drawable.ic_pix
            }
            24 -> {
                R.drawable.ic_ame_digital
            }
            -3 -> {
                R.drawable.ic_payment_free
            }
            else -> {
                0
            }
        }
    }

    /**
     * The base version always returns 0, so sub-option icons are null unless a subclass overrides
     * this.
     */
    @DrawableRes
    protected open fun getPaymentSubOptionIconRes(method: PaymentMethod): Int {
        return 0
    }

    protected open fun getPaymentSubOptionIcon(method: PaymentMethod): Drawable? {
        val icon = getPaymentSubOptionIconRes(method)
        return if (icon == 0)
            null
        else
            ContextCompat.getDrawable(context, icon)
    }

    companion object {
        /**
         * The shared instance is always this base class and never a subclass.
         */
        val instance: CheckoutPaymentRepository by lazy { CheckoutPaymentRepository() }
    }
}
