package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * Body of /storepreference/setevent: an analytics event (eventType, e.g. 10 push opened) about
 * the banner or push with this id.
 */
class SetEvent(
    @SerializedName("Id")
    var id: String?,
    @SerializedName("EventType")
    var eventType: Int
)
