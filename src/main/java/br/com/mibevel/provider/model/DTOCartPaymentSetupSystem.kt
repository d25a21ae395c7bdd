/*
 * Describes one payment method offered for a cart, as Gson reads it from JSON keys that start with
 * a capital letter. The nested Validator holds the regex and mask strings for the card number and
 * the card code, plus flags for which extra inputs are used. CodeViewConfig holds the label and
 * the image flag for the card-code input.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * When a key is absent, Id stays -1 and the Boolean flags stay false, except CardIO, which
 * defaults to true.
 */
class DTOCartPaymentSetupSystem(
        @SerializedName("Id") var id: Int = -1,
        @SerializedName("Name") var name: String? = null,
        @SerializedName("GroupName") var groupName: String? = null,
        @SerializedName("Validator") var validator: Validator? = null,
        @SerializedName("StringId") var stringId: Int? = null,
        @SerializedName("RequiresDocument") var requiresDocument: Boolean = false,
        @SerializedName("RequiresAuthentication") var requiresAuthentication: Boolean = false,
        @SerializedName("IsCustom") var isCustom: Boolean = false,
        @SerializedName("Description") var description: String? = null,
        @SerializedName("CardIO") var cardReader: Boolean = true,
        @SerializedName("CvvInputConfiguration") var codeViewConfig: CodeViewConfig? = null
) {
    /**
     * The regex and mask strings may be null, and each Use flag reads as false when its key is
     * absent.
     */
    class Validator(
            @SerializedName("Regex") var numberRegex: String? = null,
            @SerializedName("Mask") var numberMask: String? = null,
            @SerializedName("CardCodeRegex") var codeRegex: String? = null,
            @SerializedName("CardCodeMask") var codeMask: String? = null,
            @SerializedName("UseCvv") var requiresCode: Boolean = false,
            @SerializedName("UseExpirationDate") var requiresExpirationDate: Boolean = false,
            @SerializedName("UseCardHolderName") var requiresHolderName: Boolean = false,
            @SerializedName("UseBillingAddress") var requiresBillingAddress: Boolean = false
    )

    /**
     * ShowImage defaults to true when the key is absent, and Label may be null.
     */
    class CodeViewConfig(
            @SerializedName("Label") var label: String? = null,
            @SerializedName("ShowImage") var hasIcon: Boolean = true
    )
}
