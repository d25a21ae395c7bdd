/*
 * Builds a titled product section that runs a search when created and shows the results in a one-
 * or two-column staggered grid. A loading view shows until the search returns, and an empty result
 * or an error hides the whole section. Each time the button toggles, showProducts rebuilds the
 * adapter from the stored products, either the collapsed slice or the full list. The button
 * appears only when there are more products than two rows hold.
 */
package br.com.mibevel.base.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import br.com.mibevel.base.R;
import br.com.mibevel.base.adapter.GridProductAdapter;
import br.com.mibevel.base.interfaces.GridProductListener;
import br.com.mibevel.base.interfaces.ScrollViewInterface;
import br.com.mibevel.provider.enumeration.DisplayEnum;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.model.SearchResult;
import br.com.mibevel.provider.model.VerticalProductList;
import br.com.mibevel.searchpresenter.SearchCallback;
import br.com.mibevel.searchpresenter.SearchService;

import java.util.List;

/**
 * Home product list that shows its first two rows and expands to every product of its search.
 * Collapsing brings the list back into view, since the products below it moved up.
 */
public class MibevelExpandableProductList extends LinearLayout {

    /**
     * Multiplied by spanCount, this gives 4 products in the grid and 2 in the list.
     */
    private static final int COLLAPSED_ROWS = 2;

    private final VerticalProductList verticalProductList;
    private final ScrollViewInterface scrollViewInterface;
    private final GridProductListener listener;

    private RecyclerView recyclerView;
    private View loading;
    private Button more;

    /**
     * Null until the search returns at least one product; the button stays hidden until then, so a
     * click can never reach showProducts with no products.
     */
    private List<Product> products;
    private int spanCount;
    private boolean expanded = false;

    public MibevelExpandableProductList(Context context, VerticalProductList verticalProductList, ScrollViewInterface scrollViewInterface, GridProductListener listener) {
        super(context);
        this.verticalProductList = verticalProductList;
        this.scrollViewInterface = scrollViewInterface;
        this.listener = listener;

        init();
    }

    private void init() {
        View view = inflate(getContext(), R.layout.widget_expandable_product_list, this);

        TextView title = view.findViewById(R.id.expandable_product_list_title);
        title.setText(verticalProductList.getTitle());
        loading = view.findViewById(R.id.expandable_product_list_loading);
        more = view.findViewById(R.id.expandable_product_list_more);
        more.setVisibility(View.GONE);
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter is replaced rather than updated, so the list is laid out afresh for
                // the new count.
                expanded = !expanded;
                showProducts();
                if (!expanded) {
                    scrollViewInterface.scrollToView(MibevelExpandableProductList.this);
                }
            }
        });

        // Type 0 is a two-column grid, anything else a one-column list, as in the vertical list.
        spanCount = verticalProductList.getType() == 0 ? 2 : 1;

        recyclerView = view.findViewById(R.id.expandable_product_list_view);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL));
        // The home scrolls, not the list.
        recyclerView.setNestedScrollingEnabled(false);

        // Runs once, from the constructor; until one of these callbacks arrives, the view shows
        // only its title and the loading view.
        SearchService.getInstance(getContext()).search(verticalProductList.getRedirect().getSearchCriteria(), new SearchCallback.SearchReturn() {
            @Override
            public void returnSuccess(SearchResult result) {
                loading.setVisibility(View.GONE);
                if (result.getProducts() == null || result.getProducts().isEmpty()) {
                    setVisibility(View.GONE);
                    return;
                }
                products = result.getProducts();
                showProducts();
            }

            @Override
            public void returnError(MibevelError error) {
                setVisibility(View.GONE);
            }
        });
    }

    private void showProducts() {
        int collapsedCount = spanCount * COLLAPSED_ROWS;
        // Example: in the grid collapsedCount is 4, so 10 products show as the first 4 with the
        // button visible, while 3 products all show and the button stays hidden.
        List<Product> shown = expanded || products.size() <= collapsedCount ? products : products.subList(0, collapsedCount);
        // The display mode follows the column count chosen in init, so a two-column grid draws
        // grid cells and one column draws list rows.
        DisplayEnum display = spanCount == 2 ? DisplayEnum.Grid : DisplayEnum.List;
        recyclerView.setAdapter(new GridProductAdapter(listener, shown, display, GridProductAdapter.GridOrientation.VERTICAL));

        more.setVisibility(products.size() > collapsedCount ? View.VISIBLE : View.GONE);
        more.setText(expanded ? R.string.expandable_product_list_see_less : R.string.expandable_product_list_see_more);
    }
}
