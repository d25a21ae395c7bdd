/*
 * Turns an auto-complete text view into a non-editable drop-down picker over a list of strings.
 * Each constructor and setList install an ArrayAdapter with a single-line item layout. Because
 * enoughToFilter always returns true, filtering on empty text lists every item. Focus hides the
 * soft keyboard and removes key input. Each touch release toggles the drop-down, and the isPopup
 * flag, kept in step by the showDropDown and dismissDropDown overrides, says which way to toggle.
 * The right compound drawable is replaced by a translucent arrow whenever that resource loads.
 */
package br.com.mibevel.base.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;

import androidx.core.content.ContextCompat;

import br.com.mibevel.base.R;
import br.com.mibevel.utils.ui.widget.MibevelAutoCompleteTextView;

import java.util.List;

public class MibevelSpinner extends MibevelAutoCompleteTextView {
    /**
     * Tracks whether the drop-down is open. It is set true only in showDropDown and false in
     * dismissDropDown and on focus loss, and onTouchEvent reads it to decide between closing and
     * opening.
     */
    private boolean isPopup = false;

    public MibevelSpinner(Context context) {
        super(context);
        this.setAdapter(new ArrayAdapter<>(context, R.layout.adapter_single_line));
    }

    public MibevelSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setAdapter(new ArrayAdapter<>(context, R.layout.adapter_single_line));
    }

    public MibevelSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.setAdapter(new ArrayAdapter<>(context, R.layout.adapter_single_line));
    }

    public void setList(List<String> list) {
        this.setAdapter(new ArrayAdapter<>(getContext(), R.layout.adapter_single_line, list));
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        if (focused) {
            // With enoughToFilter forced to true, filtering on an empty prefix makes the adapter's
            // filter keep the full list of items.
            performFiltering("", 0);

            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
            // Removing the key listener stops keyboard input, so the text can only change through
            // a drop-down choice. The drop-down is then closed, so focus alone never opens the
            // list and the touch handler decides.
            setKeyListener(null);
            dismissDropDown();
        } else {
            // Losing focus resets the flag, so the next touch opens the list instead of trying to
            // close it.
            isPopup = false;
        }
    }

    @Override
    public boolean enoughToFilter() {
        // Always true, so the drop-down is allowed to filter and show with zero characters typed.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP toggles. Focus is requested before showDropDown because the focus handler
        // calls dismissDropDown; in the other order it would close the list just opened. The event
        // still goes to super for normal handling.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isPopup) {
                dismissDropDown();
            } else {
                if (isEnabled()) {
                    requestFocus();
                    showDropDown();
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void showDropDown() {
        super.showDropDown();
        isPopup = true;
    }

    @Override
    public void dismissDropDown() {
        super.dismissDropDown();
        isPopup = false;
    }

    /**
     * @param left   Current Compound Drawable on the left position
     * @param top    Current Compound Drawable on the top position
     * @param right  Right position Compound Drawable,
     *               replaced by the drop-down arrow whenever it can be loaded
     * @param bottom Current Compound Drawable on the bottom position
     */
    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {

        // The arrow resource replaces whatever right drawable the caller passed. mutate() gives
        // this drawable its own state, so the alpha of 255 * 0.26 = 66 does not leak into other
        // uses of the same resource.
        Drawable right2 = ContextCompat.getDrawable(getContext(), R.drawable.ic_arrow_drop_down);

        if (right2 != null) {
            int alpha = (int) (255 * 0.26f);

            right2.mutate().setAlpha(alpha);
            right = right2;
        }

        // From API 17, the relative variant is used, so the left and right drawables follow start
        // and end in the layout direction.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            super.setCompoundDrawablesRelativeWithIntrinsicBounds(left, top, right, bottom);
        } else {
            super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }
    }
}
