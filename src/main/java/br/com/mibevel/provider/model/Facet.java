/*
 * Holds a named group of FacetItem entries with a multi-select flag and a numeric kind code, all
 * read from JSON. The JSON key Type is read into the FacetType field, whose codes are listed in
 * the nested Type class. Being Serializable, a Facet can be written out with Java serialization
 * together with its FacetItem list, since FacetItem is Serializable too.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Facet implements Serializable
{
    /**
     * Codes for FacetType. CategoryLevel1 to CategoryLevel6 are the consecutive values 1 to 6, so
     * a level number equals its code.
     */
    public static abstract class Type
    {
        public static final int Default = 0;
        public static final int CategoryLevel1 = 1;
        public static final int CategoryLevel2 = 2;
        public static final int CategoryLevel3 = 3;
        public static final int CategoryLevel4 = 4;
        public static final int CategoryLevel5 = 5;
        public static final int CategoryLevel6 = 6;
        public static final int Brand = 7;
        public static final int Color = 8;
        public static final int Size = 9;
        public static final int Specification = 10;
        public static final int Category = 11;
        public static final int Evaluation = 12;
    }

    @Expose
    @SerializedName("Name")
    private String Name;
    @Expose
    @SerializedName("FacetItems")
    private List<FacetItem> FacetItems;
    /**
     * Primitive, so an absent JSON key reads as false.
     */
    @Expose
    @SerializedName("Multiselector")
    private boolean Multiselector;
    /**
     * Named FacetType in Java but read from and written to the JSON key Type; an absent key leaves
     * 0, the Default code.
     */
    @Expose
    @SerializedName("Type")
    private int FacetType;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getFacetType() {
        return FacetType;
    }

    public void setFacetType(int facetType) {
        FacetType = facetType;
    }

    public boolean isMultiselector() {

        return Multiselector;
    }

    public void setMultiselector(boolean multiselector) {
        Multiselector = multiselector;
    }

    public List<FacetItem> getFacetItems() {
        return FacetItems;
    }

    public void setFacetItems(List<FacetItem> facetItems) {
        FacetItems = facetItems;
    }
}
