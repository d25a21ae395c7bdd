package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Delivery part of the cart. Serializable because Cart is.
 */
public class Shipping implements Serializable {

    @Expose
    @SerializedName("SelectedAddress")
    private ClientAddress SelectedAddress;

    @Expose
    @SerializedName("AvailableAddresses")
    private List<ClientAddress> AvailableAddresses;

    /**
     * Freight options for the selected address.
     */
    @Expose
    @SerializedName("AvailableFreights")
    private List<Freight> AvailableFreights;

    /**
     * Every freight of every item, grouped by seller with FreightBySellerV2.create.
     */
    @Expose
    @SerializedName("AllFreights")
    private List<Freight> AllFreights;

    /**
     * Stores of the freights that carry a PickupPointId, matched by id.
     */
    @Expose
    @SerializedName("PickupPoints")
    private List<DTOShippingPickupPoint> PickupPoints;

    public ClientAddress getSelectedAddress() {
        return SelectedAddress;
    }

    public List<ClientAddress> getAvailableAddresses() {
        return AvailableAddresses;
    }

    public List<Freight> getAvailableFreights() {
        return AvailableFreights;
    }

    public List<Freight> getAllFreights() {
        return AllFreights;
    }

    public List<DTOShippingPickupPoint> getPickupPoints() {
        return PickupPoints;
    }
}
