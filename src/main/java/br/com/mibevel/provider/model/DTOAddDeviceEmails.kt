/*
 * Gson request body pairing a device id with a list of emails.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

data class DTOAddDeviceEmails(
    @SerializedName("Emails")
    var emails: ArrayList<String>,
    @SerializedName("DeviceId")
    var deviceId: String
)
