package br.com.mibevel.provider.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A freight option. Type 0 is a delivery, type 2 a store withdraw, and a freight with a
 * PickupPointId is picked up too. Serializable because the cart holds freights.
 */
public class Freight implements Serializable {

    @Expose
    @SerializedName("Id")
    private String Id;
    @Expose
    @SerializedName("Description")
    private String Description;
    @Expose
    @SerializedName("Type")
    private int Type;
    @Expose
    @SerializedName("Price")
    private float Price;
    @Expose
    @SerializedName("PriceOfBiggerPricedFreight")
    private float PriceOfBiggerPricedFreight;
    @Expose
    @SerializedName("FinalShippingEstimateInMinutes")
    private int FinalShippingEstimateInMinutes;
    @Expose
    @SerializedName("PickupPointId")
    private String PickupPointId;
    @Expose
    @SerializedName("AvailableDeliveryWindows")
    private List<DeliveryWindow> AvailableDeliveryWindows;
    /**
     * A single window, despite the plural name.
     */
    @Expose
    @SerializedName("SelectedDeliveryWindows")
    private DeliveryWindow SelectedDeliveryWindows;
    @Expose
    @SerializedName("ReceiverName")
    private String ReceiverName;
    @Expose
    @SerializedName("ReceiverDocument")
    private String ReceiverDocument;

    public String getId() {
        return Id;
    }

    public String getDescription() {
        return Description;
    }

    public int getType() {
        return Type;
    }

    public float getPrice() {
        return Price;
    }

    public float getPriceOfBiggerPricedFreight() {
        return PriceOfBiggerPricedFreight;
    }

    public int getFinalShippingEstimateInMinutes() {
        return FinalShippingEstimateInMinutes;
    }

    public String getPickupPointId() {
        return PickupPointId;
    }

    public List<DeliveryWindow> getAvailableDeliveryWindows() {
        return AvailableDeliveryWindows;
    }

    public DeliveryWindow getSelectedDeliveryWindows() {
        return SelectedDeliveryWindows;
    }

    public void setSelectedDeliveryWindows(DeliveryWindow selectedDeliveryWindows) {
        SelectedDeliveryWindows = selectedDeliveryWindows;
    }

    public String getReceiverName() {
        return ReceiverName;
    }

    public String getReceiverDocument() {
        return ReceiverDocument;
    }

    public boolean hasDeliveryWindow() {
        return AvailableDeliveryWindows != null && !AvailableDeliveryWindows.isEmpty();
    }

    /**
     * A freight that offers delivery windows is complete only once one of them is chosen.
     */
    public boolean isSelectedValid() {
        return !hasDeliveryWindow() || SelectedDeliveryWindows != null;
    }

    /**
     * A copy through JSON, so changing the copy's window leaves the original and its lists alone.
     */
    public Freight deepclone() {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), Freight.class);
    }
}
