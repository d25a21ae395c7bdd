package br.com.mibevel.utils.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.core.view.ViewCompat;

import com.google.android.material.textfield.TextInputEditText;

/**
 * Text field with a success state: a valid value turns the underline green and clears the error.
 * Java, so that Kotlin callers can use both setSuccess(..) and the success property.
 */
public class MibevelEditText extends TextInputEditText {

    private static final int SUCCESS_COLOR = 0xFF43A047;

    private boolean success = false;
    private ColorStateList defaultTint;

    public MibevelEditText(Context context) {
        super(context);
    }

    public MibevelEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MibevelEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        if (success && !this.success) {
            defaultTint = ViewCompat.getBackgroundTintList(this);
            ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(SUCCESS_COLOR));
            setError(null);
        } else if (!success && this.success) {
            ViewCompat.setBackgroundTintList(this, defaultTint);
        }
        this.success = success;
    }
}
