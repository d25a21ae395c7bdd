package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body that registers a client together with an address for a sales channel.
 */
public class AddRegisterClientSalesChannel {

    @Expose
    @SerializedName("Client")
    private ClientData Client;
    @Expose
    @SerializedName("Address")
    private ClientAddress Address;

    public void setClient(ClientData client) {
        Client = client;
    }

    public void setAddress(ClientAddress address) {
        Address = address;
    }
}
