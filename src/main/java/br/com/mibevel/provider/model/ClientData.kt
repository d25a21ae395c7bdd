/*
 * Serializable, Gson-mapped customer profile covering personal and corporate identity, contact
 * data, social-login ids, password and status flags. Every field is a mutable property with a JSON
 * name. The token alone is private and is reached through getToken and setToken. toString prints a
 * chosen subset of the fields.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

open class ClientData : Serializable {

    @SerializedName("Birthdate")
    var birthDate: String? = null

    @SerializedName("DocumentType")
    var documentType: String? = null

    @SerializedName("FirstName")
    var firstName: String? = null

    @SerializedName("ChannelId")
    var channelId: String? = null

    @SerializedName("CNPJ")
    var cnpj: String? = null

    @SerializedName("CorporateDocument")
    var corporateDocument: String? = null

    @SerializedName("CorporateName")
    var corporateName: String? = null

    @SerializedName("LastName")
    var lastName: String? = null

    @SerializedName("Document")
    var document: String? = null

    @SerializedName("Email")
    var email: String? = null

    @SerializedName("Phone")
    var phone: String? = null

    /**
     * Private, yet Gson still reads and writes it by reflection under "Token"; callers go through
     * the accessors below.
     */
    @SerializedName("Token")
    private var mToken: String? = null

    @SerializedName("FacebookId")
    var facebookId: String? = null

    @SerializedName("GoogleId")
    var googleId: String? = null

    @SerializedName("Password")
    var password: String? = null

    @SerializedName("Gender")
    var gender: String? = null

    @SerializedName("IsCorporate")
    var isCorporate = false

    @SerializedName("StateInscription")
    var stateInscription: String? = null

    @SerializedName("TradeName")
    var tradeName: String? = null

    /**
     * Both flags are nullable: isValidated starts true and erp starts false until set otherwise.
     */
    @SerializedName("Validated")
    var isValidated: Boolean? = true

    @SerializedName("ERP")
    var erp: Boolean? = false

    /**
     * Never returns null: a missing token comes back as an empty string.
     */
    fun getToken(): String = mToken ?: ""

    /**
     * Accepts only non-null values, so this setter cannot put the token back to null.
     */
    fun setToken(value: String) {
        this.mToken = value
    }

    /**
     * Lists only some fields, in a fixed order, each wrapped in single quotes; null fields print
     * as null.
     */
    override fun toString(): String {
        return "ClientData{" +
                "BirthDate='" + this.birthDate + '\''.toString() +
                ", DocumentType='" + this.documentType + '\''.toString() +
                ", FirstName='" + this.firstName + '\''.toString() +
                ", LastName='" + this.lastName + '\''.toString() +
                ", Document='" + this.document + '\''.toString() +
                ", Email='" + this.email + '\''.toString() +
                ", Phone='" + this.phone + '\''.toString() +
                ", Token='" + this.mToken + '\''.toString() +
                ", FacebookId='" + this.facebookId + '\''.toString() +
                ", Password='" + this.password + '\''.toString() +
                ", Gender='" + this.gender + '\''.toString() +
                '}'.toString()
    }


}
