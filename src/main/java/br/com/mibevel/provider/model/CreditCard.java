/*
 * Holds one payment card's data as JSON fields mapped by Gson annotations, plus a shared instance
 * from getInstance that callers can fill in step by step through the setters. getLastNumbers
 * derives a short suffix of the card number. equals treats two cards as the same when number, CVV
 * and holder name all match, ignoring every other field. The nested Brand class gives int codes
 * for the brand field, and Brand.getBrandName turns a few of them into display names.
 */
package br.com.mibevel.provider.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CreditCard {

    /**
     * Shared instance created on the first getInstance call and kept for the life of the class;
     * nothing here resets it, so data set on it stays for later callers.
     */
    private static CreditCard mInstance;

    /**
     * Returns the same object on every call after the first. It is separate from cards built with
     * new or by Gson, which leaves static fields alone.
     */
    public static CreditCard getInstance() {

        if (mInstance == null)
            mInstance = new CreditCard();

        return mInstance;
    }

    @Expose
    @SerializedName("Document")
    private String Document = "";
    @Expose
    @SerializedName("AccountId")
    private String AccountId;
    @Expose
    @SerializedName("CardNumber")
    private String CardNumber = "";
    @Expose
    @SerializedName("CVV")
    private String CVV;
    @Expose
    @SerializedName("DueDate")
    private String DueDate;
    @Expose
    @SerializedName("HolderName")
    private String HolderName;
    @Expose
    @SerializedName("AvailableAddresses")
    private List<String> AvailableAddresses;
    @Expose
    @SerializedName("PaymentSystem")
    private String PaymentSystem;
    @Expose
    @SerializedName("PaymentSystemName")
    private String PaymentSystemName;
    /**
     * Defaults to Brand.NAO_ENCONTRADO (0), so a card whose JSON has no Brand key still carries a
     * code from the Brand table.
     */
    @Expose
    @SerializedName("Brand")
    private int brand = Brand.NAO_ENCONTRADO;

    /**
     * Boxed Boolean defaulting to false; an explicit JSON null for SaveCard sets it to null, so
     * getSaveCard can return null.
     */
    @Expose
    @SerializedName("SaveCard")
    private Boolean SaveCard = false;

    public String getAccountId() {
        return AccountId;
    }

    public void setAccountId(String accountId) {
        AccountId = accountId;
    }

    public String getDocument() {
        return Document;
    }

    public void setDocument(String document) {
        this.Document = document;
    }

    public String getCardNumber() {
        return CardNumber;
    }

    public void setCardNumber(String cardNumber) {
        CardNumber = cardNumber;
    }

    public String getCVV() {
        return CVV;
    }

    public void setCVV(String CVV) {
        this.CVV = CVV;
    }

    public String getDueDate() {
        return DueDate;
    }

    public void setDueDate(String dueDate) {
        DueDate = dueDate;
    }

    public String getHolderName() {
        return HolderName;
    }

    public void setHolderName(String holderName) {
        HolderName = holderName;
    }

    public List<String> getAvailableAddresses() {
        return AvailableAddresses;
    }

    public void setAvailableAddresses(List<String> availableAddresses) {
        AvailableAddresses = availableAddresses;
    }

    public String getPaymentSystem() {
        return PaymentSystem;
    }

    public void setPaymentSystem(String paymentSystem) {
        PaymentSystem = paymentSystem;
    }

    public String getPaymentSystemName() {
        return PaymentSystemName;
    }

    public void setPaymentSystemName(String paymentSystemName) {
        PaymentSystemName = paymentSystemName;
    }

    public int getBrand() {
        return brand;
    }

    public void setBrand(int brand) {
        this.brand = brand;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    @Nullable
    public String getLastNumbers() {
        if (CardNumber == null)
            return null;

        // Math.min keeps the start index at or above 0. For a ten-character number, size is 10 and
        // the substring runs from 6 to 10. For a two-character number the start is 0 and the whole
        // number comes back.
        int size = CardNumber.length();
        return CardNumber.substring(size - Math.min(size, 4), size);
    }

    /**
     * Declared below the accessors but serialized like the other fields under the JSON key Type;
     * it stays 0 when the JSON has no Type key.
     */
    @Expose
    @SerializedName("Type")
    private int Type;

    @Expose
    @SerializedName("DeadLines")
    private List<Integer> DeadLines;

    public List<Integer> getDeadLines() {
        return DeadLines;
    }

    public void setDeadLines(List<Integer> deadLines) {
        DeadLines = deadLines;
    }

    /**
     * Compares only CardNumber, CVV and HolderName, each null-safe: two nulls match, one null
     * against a value does not, and two values must be equal strings. Anything that is not a
     * CreditCard, including null, is unequal because instanceof fails.
     */
    @Override
    public boolean equals(Object object)
    {
        if (object instanceof CreditCard)
        {
            CreditCard card = (CreditCard) object;
            String number = card.CardNumber;
            String cvc = card.CVV;
            String name = card.HolderName;

            // Each of the three checks returns false at the first field that differs. For example,
            // equal numbers with CVVs of null and a value stop at the CVV test.
            if ((number == null && CardNumber != null) || (number != null && CardNumber == null) || (number != null && !number.equals(CardNumber)))
                return false;

            if ((cvc == null && CVV != null) || (cvc != null && CVV == null) || (cvc != null && !cvc.equals(CVV)))
                return false;

            if ((name == null && HolderName != null) || (name != null && HolderName == null) || (name != null && !name.equals(HolderName)))
                return false;

            return true;
        }

        return false;
    }

    public Boolean getSaveCard() {
        return SaveCard;
    }

    public void setSaveCard(Boolean saveCard) {
        SaveCard = saveCard;
    }

    /**
     * Constant holder for the brand field, abstract so it is not instantiated; the codes run 0 to
     * 25 and then jump to 31 for PayPal.
     */
    public static abstract class Brand
    {
        public static final int NAO_ENCONTRADO = 0;
        public static final int BOLETO = 1;
        public static final int MASTER_CARD = 2;
        public static final int VISA = 3;
        public static final int VISA_ELECTRON = 4;
        public static final int AMERICAN_EXPRESS = 5;
        public static final int DINERS_CLOUB = 6;
        public static final int ELO = 7;
        public static final int HIPER_CARD = 8;
        public static final int HIPER = 9;
        public static final int STELO = 10;
        public static final int EXPERIENCE_CARD_POLISHOP = 11;
        public static final int SCOTIABANK = 12;
        public static final int OXXO = 13;
        public static final int SANTANDER = 14;
        public static final int IXE = 15;
        public static final int BANCOMER = 16;
        public static final int SEVENELEVEN = 17;
        public static final int CREDIT_CARD_MACHINE = 18;
        public static final int FOOD_CARD = 19;
        public static final int MONEY = 20;
        public static final int BANK_DEPOSIT = 21;
        public static final int PROMISSORY = 22;
        public static final int CreditControl = 23;
        public static final int ApplePay = 24;
        public static final int TendaCard = 25;
        public static final int PayPal = 31;

        /**
         * Gives a display name only for VISA and VISA_ELECTRON (both Visa), MASTER_CARD and ELO.
         * Every other code, including NAO_ENCONTRADO and values outside the table, falls through
         * the switch and returns null.
         */
        @Nullable
        public static String getBrandName(int type) {

            String name = null;

            switch (type) {
                case VISA:
                case VISA_ELECTRON:
                    name = "Visa";
                    break;
                case MASTER_CARD:
                    name = "MasterCard";
                    break;

                case ELO:
                    name = "ELO";
                    break;

            }
            return name;
        }
    }
}
