package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Home block that shows a short text, parsed from a HomeElement's Element by getShortcut.
 */
public class Shortcut {

    @Expose
    @SerializedName("Text")
    private String Text;

    public String getText() {
        return Text;
    }
}
