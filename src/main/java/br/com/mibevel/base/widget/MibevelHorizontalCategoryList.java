/*
 * Displays a titled horizontal strip of the categories in a CategoryList, ending with an extra
 * "more categories" entry. Only the constructor that takes a CategoryList inflates and fills the
 * view; the other constructors leave it empty.
 */
package br.com.mibevel.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.R;
import br.com.mibevel.base.adapter.CategoryListAdapter;
import br.com.mibevel.provider.model.Category;
import br.com.mibevel.provider.model.CategoryList;
import br.com.mibevel.provider.model.Redirect;

import java.util.List;

public class MibevelHorizontalCategoryList extends RelativeLayout {

    private Context context;
    private RecyclerView recyclerView;
    private CategoryList horizontalCategoryList;

    public MibevelHorizontalCategoryList(Context context) {
        super(context);
        this.context = context;
    }

    public MibevelHorizontalCategoryList(Context context, CategoryList horizontalCategoryList) {
        super(context);
        this.context = context;
        this.horizontalCategoryList = horizontalCategoryList;
        init();
    }

    public MibevelHorizontalCategoryList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MibevelHorizontalCategoryList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    private void init() {
        View view = inflate(context, R.layout.widget_horizontal_category_list, this);

        MibevelTitle mibevelTitle = view.findViewById(R.id.horizontal_category_list_title);
        // horizontalCategoryList must be set before init, which is why only the list-taking
        // constructor calls init.
        mibevelTitle.setText(horizontalCategoryList.getTitle());

        recyclerView = view.findViewById(R.id.horizontal_category_list_view);
        recyclerView.setHasFixedSize(true);

        // A grid with a span count of 1 and horizontal orientation lays items out as a single
        // scrolling row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 1, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        List<Category> categories = horizontalCategoryList.getCategories();

        // A synthetic entry with a "+" icon, the localized "more categories" name and a Redirect
        // built from 11, shown after the real categories.
        Category moreCategories = new Category();
        moreCategories.setIcon("+");
        moreCategories.setRedirect(new Redirect(11));
        moreCategories.setName(getResources().getString(R.string.text_more_categories));
        // The entry is added to the list returned by getCategories, with no copy made here, and
        // the adapter receives that same list.
        categories.add(moreCategories);

        CategoryListAdapter mCategoryListAdapter = new CategoryListAdapter(context, categories);
        recyclerView.setAdapter(mCategoryListAdapter);
    }

}
