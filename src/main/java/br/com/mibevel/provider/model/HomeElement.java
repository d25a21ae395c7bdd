/*
 * Holds one element of a home layout as read from JSON: an Ordenation number for placement, a Type
 * code from the nested Type class, and the element's payload kept unparsed as a JsonElement.
 * Sorting uses compareTo on Ordenation. The caller reads getType and then calls the matching
 * getter, such as getBanner for Type.Banner, which parses the stored element into that class on
 * demand.
 */
package br.com.mibevel.provider.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HomeElement implements Comparable<HomeElement>
{
    public abstract class Type
    {
        public static final int BannerList = 0;
        public static final int Banner = 1;
        public static final int HorizontalProductList = 2;
        public static final int VerticalProductList = 3;
        public static final int HorizontalCategoryList = 4;
        public static final int Shortcut = 5;
        public static final int HorizontalThreeBannerChain = 6;
        public static final int HorizontalFirstSmallerHierarchicalBanners = 7;
        public static final int HorizontalTwoBannerChain = 8;
        public static final int HorizontalSecondSmallerHierarchicalBanners = 9;
        public static final int VerticalLeftAlignedBanners = 10;
        public static final int VerticalRightAlignedBanners = 11;
        public static final int HorizontalBannerList = 12;
        public static final int HorizontalBannerCircleList = 13;
        public static final int VerticalModularProductList = 14;
    }

    @Expose
    @SerializedName("Ordenation")
    private int Ordenation;
    /**
     * Defaults to -1, a value none of the Type constants uses, so an element whose JSON has no
     * Type key matches none of them.
     */
    @Expose
    @SerializedName("Type")
    private int Type = -1;
    /**
     * Raw JSON is kept until a typed getter converts it, so one element class can carry payloads
     * of any shape.
     */
    @Expose
    @SerializedName("Element")
    private JsonElement Element;

    /**
     * Ascending by Ordenation, using subtraction: elements at 3 and 5 give -2, so the element at 3
     * comes first.
     */
    @Override
    public int compareTo(HomeElement obj) {
        return Ordenation - obj.Ordenation;
    }

    public int getOrdenation() {
        return Ordenation;
    }

    public void setOrdenation(int ordenation) {
        Ordenation = ordenation;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public JsonElement getElement() {
        return Element;
    }

    public void setElement(JsonElement element) {
        Element = element;
    }

    /**
     * Each typed getter builds a new Gson and parses Element again, returning a fresh object on
     * every call. Each call therefore costs a parse, and changes made to a returned object are not
     * stored back in Element.
     */
    public BannerList getBannerList() {

        return new Gson().fromJson(Element, BannerList.class);
    }

    public Banner getBanner() {
        return new Gson().fromJson(Element, Banner.class);
    }

    public HorizontalProductList getHorizontalProductList() {
        return new Gson().fromJson(Element, HorizontalProductList.class);
    }

    public VerticalProductList getVerticalProductList() {
        return new Gson().fromJson(Element, VerticalProductList.class);
    }

    public CategoryList getHorizontalCategoryList() {
        return new Gson().fromJson(Element, CategoryList.class);
    }

    public Shortcut getShortcut() {
        return new Gson().fromJson(Element, Shortcut.class);
    }
}
