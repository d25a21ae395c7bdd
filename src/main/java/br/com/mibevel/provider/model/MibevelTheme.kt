/*
 * Theme settings read by Gson from PascalCase JSON keys. Each color sits in a private nullable
 * field behind a getter that returns a fixed default when the key was absent or null. The cart
 * badge color falls back to the primary button color instead of a constant. The place-order
 * loading color has no default at all. The two enums list discount flag shapes, while
 * discountFlagType stays a raw Int.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

class MibevelTheme {

    /**
     * Keeps 0 when the JSON has no "Id" key.
     */
    @SerializedName("Id")
    var id: Int = 0

    @SerializedName("Name")
    var name: String? = null

    /**
     * Stored as a plain Int; nothing in this class converts it to either enum below.
     */
    @SerializedName("DiscountFlagType")
    var discountFlagType: Int = 0

    /**
     * The color fields are private so reads go through the getters that supply defaults.
     */
    @SerializedName("ButtonPrimaryColor")
    private var iButtonPrimaryColor: MibevelColor? = null

    @SerializedName("ButtonSecondaryColor")
    private var iButtonSecondaryColor: MibevelColor? = null

    @SerializedName("GreetingTextColor")
    private var iGreetingTextColor: MibevelColor? = null

    @SerializedName("SubtitleGreetingTextColor")
    private var iSubtitleGreetingTextColor: MibevelColor? = null

    @SerializedName("NavigationBarColor")
    private var iNavigationBarColor: MibevelColor? = null

    @SerializedName("DetailColor")
    private var iDetailColor: MibevelColor? = null

    @SerializedName("FavoriteButtonColor")
    private var iFavoriteButtonColor: MibevelColor? = null

    @SerializedName("PriceLabelColor")
    private var iPriceLabelColor: MibevelColor? = null

    @SerializedName("MibevelColor")
    private var iMibevelColor: MibevelColor? = null

    @SerializedName("DiscountFlagColor")
    private var iDiscountFlagColor: MibevelColor? = null

    @SerializedName("DiscountFlagTextColor")
    private var iDiscountFlagTextColor: MibevelColor? = null

    @SerializedName("BuyButtonColor")
    private var iBuyButtonColor: MibevelColor? = null

    @SerializedName("NavigationBarCartBadgeColor")
    private var iNavigationBarCartBadgeColor: MibevelColor? = null

    @SerializedName("NavigationBarItensColor")
    private var iNavigationBarItensColor: MibevelColor? = null

    /**
     * The JSON key is "InstallmentPrice" without a "Color" suffix, so payloads must use that exact
     * name.
     */
    @SerializedName("InstallmentPrice")
    private var iInstallmentPriceColor: MibevelColor? = null

    @SerializedName("PlaceOrderLoadingColor")
    private var iPlaceOrderLoadingColor: MibevelColor? = null

    /**
     * No member of this class refers to this enum; it only lists the available shapes.
     */
    enum class DiscountFlagListType {
        Circular,
        Square,
        SinglePointedHorizontal,
        DoublePointedHorizontal,
        CutedHorizontal,
        Ticket,
        Triangular
    }

    enum class DiscountFlagType {
        Circular,
        Vertical,
        Diagonal,
        Horizontal
    }

    /**
     * Each defaulting getter builds a new MibevelColor with alpha 1.0 whenever the field is null.
     */
    fun getNavigationBarColor(): MibevelColor {
        return iNavigationBarColor ?: MibevelColor(0xff, 0xc3, 0x12, 1.0f)
    }

    fun getNavigationBarItensColor(): MibevelColor {
        return iNavigationBarItensColor ?: MibevelColor(0x1b, 0x14, 0x64, 1.0f)
    }

    fun getButtonPrimaryColor(): MibevelColor {
        return iButtonPrimaryColor ?: MibevelColor(0x12, 0xcb, 0xc4, 1.0f)
    }

    fun getButtonSecondaryColor(): MibevelColor {
        return iButtonSecondaryColor ?: MibevelColor(0xfd, 0xa7, 0xdf, 1.0f)
    }

    fun getGreetingTextColor(): MibevelColor {
        return iGreetingTextColor ?: MibevelColor(0xed, 0x4c, 0x67, 1.0f)
    }

    fun getSubtitleGreetingTextColor(): MibevelColor {
        return iSubtitleGreetingTextColor ?: MibevelColor(0xee, 0x5a, 0x24, 1.0f)
    }

    fun getDetailColor(): MibevelColor {
        return iDetailColor ?: MibevelColor(0x99, 0x80, 0xfa, 1.0f)
    }

    fun getFavoriteButtonColor(): MibevelColor {
        return iFavoriteButtonColor ?: MibevelColor(0x83, 0x34, 0x71, 1.0f)
    }

    fun getPriceLabelColor(): MibevelColor {
        return iPriceLabelColor ?: MibevelColor(0xea, 0x20, 0x27, 1.0f)
    }

    fun getDiscountFlagColor(): MibevelColor {
        return iDiscountFlagColor ?: MibevelColor(0x00, 0x62, 0x66, 1.0f)
    }

    fun getDiscountFlagTextColor(): MibevelColor {
        return iDiscountFlagTextColor ?: MibevelColor(0xc4, 0xe5, 0x38, 1.0f)
    }

    fun getBuyButtonColor(): MibevelColor {
        return iBuyButtonColor ?: MibevelColor(0x00, 0xb8, 0x94, 1.0f)
    }

    /**
     * The fallback is chained: a missing badge color takes the primary button color, which may
     * itself be its default.
     */
    fun getNavigationBarCartBadgeColor(): MibevelColor {
        return iNavigationBarCartBadgeColor ?: getButtonPrimaryColor()
    }

    /**
     * Lets code override the badge color after parsing; a null value cannot be passed here.
     */
    fun setNavigationBarCartBadgeColor(iNavigationBarCartBadgeColor: MibevelColor) {
        this.iNavigationBarCartBadgeColor = iNavigationBarCartBadgeColor
    }

    /**
     * The default uses the same components as the price label default, but it is read from its own
     * key.
     */
    fun getInstallmentPriceColor(): MibevelColor {
        return iInstallmentPriceColor ?: MibevelColor(0xEA, 0x20, 0x27, 1.0f)
    }

    /**
     * Once set, the stored value replaces the default for every later read.
     */
    var mibevelColor: MibevelColor
        get() = iMibevelColor ?: MibevelColor(0x40, 0x8c, 0xab, 1.0f)
        set(mibevelColor) {
            this.iMibevelColor = mibevelColor
        }

    /**
     * There is no default, so callers must handle null when the JSON left this key out.
     */
    fun getPlaceOrderLoadingColor(): MibevelColor? {
        return iPlaceOrderLoadingColor
    }

    /**
     * Passing null clears the color.
     */
    fun setPlaceOrderLoadingColor(placeOrderLoadingColor: MibevelColor?) {
        this.iPlaceOrderLoadingColor = placeOrderLoadingColor
    }
}
