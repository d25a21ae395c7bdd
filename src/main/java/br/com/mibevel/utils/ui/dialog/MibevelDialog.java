/*
 * Builds the whole dialog in the constructor, then lets callers fill and reveal its parts through
 * setters. The icon, title, description, text field and button row are stacked in one vertical
 * white layout. Title, description, text field and cancel start hidden, and only their setters
 * make them visible. The two click handlers read the listener fields when a button is clicked, so
 * listeners set after construction still apply. The icon circle's color comes from getTypeColor,
 * which falls back to the store theme for INFORMATION.
 */
package br.com.mibevel.utils.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import br.com.mibevel.provider.model.MibevelTheme;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.MibevelBaseDialog;
import br.com.mibevel.utils.ui.widget.MibevelButton;

/**
 * Message dialog: a round icon marking the type, a title, a description, an optional text field
 * and the OK / cancel buttons, all built in code. A button without a listener dismisses the
 * dialog; one with a listener leaves dismissing to it. Cancel shows only once it has a text or a
 * listener. Written in Java so that Kotlin callers may pass a nullable context and use title,
 * description, okText and cancelText as text properties.
 */
public class MibevelDialog extends MibevelBaseDialog {

    /**
     * Chosen once in the constructor to pick the icon symbol and the circle color; no setter
     * changes it afterwards.
     */
    public enum Type {
        INFORMATION, ERROR, SUCCESS, WARNING
    }

    protected final TextView icon;
    protected final TextView description;
    private final TextView title;
    private final EditText editText;
    private final MibevelButton okButton;
    private final MibevelButton cancelButton;

    /**
     * Read on every OK click rather than bound once, so it can be set or replaced at any time;
     * setting it back to null restores the dismiss-on-click default.
     */
    @Nullable
    private View.OnClickListener onOkClickListener;
    @Nullable
    private View.OnClickListener onCancelClickListener;

    public MibevelDialog(Context context) {
        this(context, Type.INFORMATION);
    }

    public MibevelDialog(Context context, Type type) {
        super(context);

        // dp converts density-independent pixels at the device density, e.g. 24 dp is 72 px on a
        // screen with density 3.0, applied on all four sides.
        int padding = dp(24);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(Color.WHITE);

        icon = new TextView(getContext());
        icon.setGravity(Gravity.CENTER);
        icon.setTextColor(Color.WHITE);
        icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        icon.setTypeface(Typeface.DEFAULT_BOLD);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(getTypeColor(type));
        icon.setBackground(circle);
        icon.setText(getTypeSymbol(type));
        // A 56 dp square with an OVAL background draws a circle, and the centered symbol sits in
        // its middle.
        content.addView(icon, new LinearLayout.LayoutParams(dp(56), dp(56)));

        title = new TextView(getContext());
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(Color.BLACK);
        // Stays GONE until setTitle receives non-empty text; setText hides it again for null or
        // empty text.
        title.setVisibility(View.GONE);
        content.addView(title, matchWidth(dp(16)));

        description = new TextView(getContext());
        description.setGravity(Gravity.CENTER);
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        description.setVisibility(View.GONE);
        content.addView(description, matchWidth(dp(8)));

        editText = new EditText(getContext());
        editText.setSingleLine(true);
        editText.setVisibility(View.GONE);
        content.addView(editText, matchWidth(dp(16)));

        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(buttons, matchWidth(dp(24)));

        // Added to the row before OK, so cancel sits at the start and OK at the end.
        cancelButton = new MibevelButton(getContext());
        cancelButton.setFill(MibevelButton.Fill.BORDERED);
        cancelButton.setText(android.R.string.cancel);
        // Has the platform cancel label already, but stays hidden until setCancelText or
        // setOnCancelClickListener is called.
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(v -> {
            if (onCancelClickListener != null) {
                onCancelClickListener.onClick(v);
            } else {
                dismiss();
            }
        });
        // A width of 0 with weight 1 on both buttons makes them split the row equally, less the 8
        // dp gap at cancel's end.
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        cancelParams.setMarginEnd(dp(8));
        buttons.addView(cancelButton, cancelParams);

        okButton = new MibevelButton(getContext());
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(v -> {
            if (onOkClickListener != null) {
                onOkClickListener.onClick(v);
            } else {
                dismiss();
            }
        });
        buttons.addView(okButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        setContentView(content);
        expandWidth();
    }

    public CharSequence getTitle() {
        return title.getText();
    }

    @Override
    public void setTitle(CharSequence text) {
        // Also passes the text to the base Dialog's title; the in-layout title view is shown only
        // when the text is non-empty.
        super.setTitle(text);
        setText(title, text);
    }

    @Override
    public void setTitle(@StringRes int titleId) {
        // Resolves the id and goes through the CharSequence overload, so the same show-or-hide
        // rule applies.
        setTitle(getContext().getString(titleId));
    }

    public CharSequence getDescription() {
        return description.getText();
    }

    public void setDescription(CharSequence text) {
        setText(description, text);
    }

    public void setDescription(@StringRes int textId) {
        setDescription(getContext().getString(textId));
    }

    public void setDescriptionColor(@ColorRes int colorId) {
        description.setTextColor(ContextCompat.getColor(getContext(), colorId));
    }

    public CharSequence getOkText() {
        return okButton.getText();
    }

    public void setOkText(CharSequence text) {
        okButton.setText(text);
    }

    public void setOkText(@StringRes int textId) {
        okButton.setText(textId);
    }

    public CharSequence getCancelText() {
        return cancelButton.getText();
    }

    /**
     * Unlike title and description, this shows the button even when the text is empty.
     */
    public void setCancelText(CharSequence text) {
        cancelButton.setText(text);
        cancelButton.setVisibility(View.VISIBLE);
    }

    public void setCancelText(@StringRes int textId) {
        setCancelText(getContext().getString(textId));
    }

    public void setOnOkClickListener(@Nullable View.OnClickListener listener) {
        onOkClickListener = listener;
    }

    /**
     * Shows the button even when listener is null; in that case clicking it just dismisses.
     */
    public void setOnCancelClickListener(@Nullable View.OnClickListener listener) {
        onCancelClickListener = listener;
        cancelButton.setVisibility(View.VISIBLE);
    }

    public void setIconVisibility(boolean visible) {
        icon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public EditText getEditText() {
        return editText;
    }

    public void setEditTextVisibility(boolean visible) {
        editText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setEditTextHint(CharSequence hint) {
        editText.setHint(hint);
    }

    public void setEditTextHint(@StringRes int hintId) {
        editText.setHint(hintId);
    }

    /**
     * Empty or null text hides the view, so it takes no space in the vertical layout.
     */
    private static void setText(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private LinearLayout.LayoutParams matchWidth(int topMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = topMargin;
        return params;
    }

    /**
     * applyDimension multiplies by the density and the cast truncates, e.g. 8 dp at density 2.625
     * is 21.0, giving 21 px, and 8 dp at density 1.75 is 14 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }

    /**
     * Each type maps to a one-character text for the icon; INFORMATION takes the default branch.
     */
    private static String getTypeSymbol(Type type) {
        switch (type) {
            case SUCCESS:
                return "\u2713";
            case ERROR:
                return "\u2715";
            case WARNING:
                return "!";
            default:
                return "i";
        }
    }

    /**
     * SUCCESS, ERROR and WARNING use fixed colors, while INFORMATION follows the store's theme
     * color.
     */
    private static int getTypeColor(Type type) {
        switch (type) {
            case SUCCESS:
                return 0xFF43A047;
            case ERROR:
                return 0xFFE53935;
            case WARNING:
                return 0xFFFFA000;
            default:
                // When no theme is set, the mocked theme is used instead of dereferencing null.
                MibevelTheme theme = StoreTheme.getInstance().getMibevelTheme();
                if (theme == null) {
                    theme = StoreTheme.getMockedTheme();
                }
                return theme.getMibevelColor().getFormattedColor();
        }
    }
}
