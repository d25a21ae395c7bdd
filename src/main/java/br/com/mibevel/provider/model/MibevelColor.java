/*
 * Holds a theme color, either read from JSON or built with the four-argument constructor, and
 * getFormattedColor packs it into an Android color int. clone copies the four primitive channels,
 * so setting a channel on the copy leaves the original unchanged.
 */
package br.com.mibevel.provider.model;

import android.graphics.Color;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Theme color: R, G and B are 0..255, A is 0..1.
 */
public class MibevelColor implements Cloneable {

    @Expose
    @SerializedName("R")
    private int R;
    @Expose
    @SerializedName("G")
    private int G;
    @Expose
    @SerializedName("B")
    private int B;
    @Expose
    @SerializedName("A")
    private float A;

    public MibevelColor() {
    }

    public MibevelColor(int r, int g, int b, float a) {
        R = r;
        G = g;
        B = b;
        A = a;
    }

    public int getR() {
        return R;
    }

    public void setR(int r) {
        R = r;
    }

    public int getG() {
        return G;
    }

    public void setG(int g) {
        G = g;
    }

    public int getB() {
        return B;
    }

    public void setB(int b) {
        B = b;
    }

    public float getA() {
        return A;
    }

    public void setA(float a) {
        A = a;
    }

    public int getFormattedColor() {
        // A is scaled to 0..255 and truncated: A 0.5 gives (int) 127.5 = 127. R, G and B pass
        // through unchanged.
        return Color.argb((int) (A * 255), R, G, B);
    }

    @Override
    public MibevelColor clone() {
        try {
            return (MibevelColor) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this branch is unreachable, and wrapping it in an
            // AssertionError saves clone from declaring the checked exception.
            throw new AssertionError(e);
        }
    }
}
