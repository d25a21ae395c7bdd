package br.com.mibevel.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List of sections, each a header row followed by its item rows; the adapter supplies both kinds
 * of rows (see GiftAdapter).
 */
public class MibevelSectionListView extends ListView {

    public MibevelSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
