/*
 * A tappable row that shows a shortcut's text; tapping it reports the category-list event through
 * the external APIs and then opens the category screen. The constructor that takes a shortcut
 * binds at once, while the layout-inflation constructor leaves the view empty until setShortcut is
 * called. Both binding paths run init, which inflates the child layout only on the first run.
 */
package br.com.mibevel.base.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.mibevel.base.CategoryActivity;
import br.com.mibevel.base.R;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.model.Shortcut;

public class MibevelShortcut extends RelativeLayout {

    private Context context;
    private Shortcut shortcut;

    public MibevelShortcut(Context context, Shortcut shortcut) {
        super(context);
        this.context = context;
        this.shortcut = shortcut;
        init();
    }

    /**
     * Leaves the shortcut null and inflates nothing, so setShortcut must be called before the view
     * shows any text.
     */
    public MibevelShortcut(Context context, AttributeSet set) {
        super(context, set);
        this.context = context;
    }

    public void setShortcut(Shortcut shortcut) {
        this.shortcut = shortcut;
        init();
    }

    private void init() {
        // Inflating only when the text view is absent lets setShortcut run again without adding a
        // second copy of the layout.
        if (findViewById(R.id.widget_shortcut_text) == null) {
            inflate(context, R.layout.widget_shortcut, this);
        }

        TextView shortcutDescription = (TextView) findViewById(R.id.widget_shortcut_text);
        // The shortcut must be non-null here; each setShortcut call replaces the shown text.
        shortcutDescription.setText(shortcut.getText());

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startCategories();
            }
        });
    }

    private void startCategories() {
        ExternalApis.INSTANCE.sendShowCategoryList();

        Intent intent = new Intent(context, CategoryActivity.class);
        context.startActivity(intent);
    }
}
