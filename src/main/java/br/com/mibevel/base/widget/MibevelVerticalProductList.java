/*
 * Displays the products of a VerticalProductList block as a vertical grid or list. The
 * three-argument constructor runs init. init inflates the layout, sets the title and, when
 * requested, the promotion countdown. It then sets up a staggered grid with two columns for type 0
 * and one otherwise, and looks up cached results under a key made from the block's id and title. A
 * cache hit with products fills the grid at once. Otherwise SearchService runs the block's search
 * criteria, and searchReturn fills the grid and stores the result, or hides the whole widget on
 * error.
 */
package br.com.mibevel.base.widget;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import br.com.mibevel.base.R;
import br.com.mibevel.base.adapter.GridProductAdapter;
import br.com.mibevel.base.interfaces.GridProductListener;
import br.com.mibevel.provider.enumeration.DisplayEnum;
import br.com.mibevel.provider.model.CacheElement;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.SearchResult;
import br.com.mibevel.provider.model.VerticalProductList;
import br.com.mibevel.searchpresenter.SearchCallback;
import br.com.mibevel.searchpresenter.SearchService;
import br.com.mibevel.service.singleton.Cache;
import br.com.mibevel.utils.ui.formatter.DateFormatter;

public class MibevelVerticalProductList extends RelativeLayout {

    private RecyclerView recyclerView;
    private RelativeLayout loading;

    private Context context;
    private VerticalProductList verticalProductList;
    /**
     * Passed to every GridProductAdapter this view creates.
     */
    private final GridProductListener listener;

    private Cache cache;
    /**
     * Cache key built once in init and reused by searchReturn, so the save goes under the same key
     * the lookup used.
     */
    private CacheElement element;

    private int spanCount;

    /**
     * Stores only the context and listener. Nothing is inflated or loaded.
     */
    public MibevelVerticalProductList(Context context, GridProductListener listener) {
        super(context);

        this.context = context;
        this.listener = listener;
    }

    public MibevelVerticalProductList(Context context, GridProductListener listener, VerticalProductList verticalProductList) {
        super(context);

        this.context = context;
        this.listener = listener;
        this.verticalProductList = verticalProductList;

        // init is marked for API 26 because it calls MibevelTitle's countdown methods, which carry
        // the same requirement.
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void init() {
        View view = inflate(context, R.layout.widget_vertical_product_list, this);

        loading = (RelativeLayout) view.findViewById(R.id.loading);

        final MibevelTitle title = (MibevelTitle) view.findViewById(R.id.vertical_product_list_title);

        title.setText(verticalProductList.getTitle());

        if (verticalProductList.getShowExpirationDate()){
            // End date first and start date second, matching the countdown methods' order. If
            // either parse yields null, the title keeps its current subtitle.
            title.verifyEndPromotionDatesRounding(DateFormatter.parse(verticalProductList.getEndDate()), DateFormatter.parse(verticalProductList.getStartDate()));
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.vertical_product_list_view);
        recyclerView.setHasFixedSize(true);

        // Type 0 is shown as a two-column grid, anything else as a single-column list
        if (verticalProductList.getType() == 0) {
            spanCount = 2;
        } else {
            spanCount = 1;
        }

        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        // Scrolling is left to the enclosing scroll container.
        recyclerView.setNestedScrollingEnabled(false);

        cache = new Cache();

        element = new CacheElement();
        element.setId(verticalProductList.getId());
        element.setTitle(verticalProductList.getTitle());
        element.setType(CacheElement.TYPE_VERTICAL);

        // A cache hit needs a non-null, non-empty product list. Both a null list and an empty list
        // fall through to a network search.
        SearchResult search = cache.getSearch(element);
        if (search.getProducts() != null) {
            if (search.getProducts().size() > 0) {
                loading.setVisibility(View.GONE);
                addContent(search);
            } else {
                SearchService service = SearchService.getInstance(context);
                service.search(verticalProductList.getRedirect().getSearchCriteria(), searchReturn);
            }
        } else {
            SearchService service = SearchService.getInstance(context);
            service.search(verticalProductList.getRedirect().getSearchCriteria(), searchReturn);
        }
    }

    /**
     * Field initialisers run after super() and before the constructor body, so this callback
     * exists by the time init passes it to the search.
     */
    SearchCallback.SearchReturn searchReturn = new SearchCallback.SearchReturn() {
        @Override
        public void returnSuccess(SearchResult result) {
            addContent(result);
            // addContent may already have trimmed the product list in place, so the cache stores
            // the trimmed list. For example, 5 products are shown and saved as 4 in grid mode.
            cache.saveSearch(result, element);
        }

        @Override
        public void returnError(MibevelError error) {
            // Any search error hides the whole widget, including its title.
            setVisibility(View.GONE);
        }
    };

    private void addContent(SearchResult result) {
        loading.setVisibility(View.GONE);

        // Removing an item changes the result's own list, not a copy. With 7 products, the last is
        // dropped and the grid shows 6 in 3 full rows.
        if (verticalProductList.getType() == 0) {
            // Keep an even number of products so the two-column grid has no gap
            if (result.getProducts().size() % 2 != 0)
                result.getProducts().remove(result.getProducts().size() - 1);

            recyclerView.setAdapter(new GridProductAdapter(listener, result.getProducts(), DisplayEnum.Grid, GridProductAdapter.GridOrientation.VERTICAL));
        } else {
            recyclerView.setAdapter(new GridProductAdapter(listener, result.getProducts(), DisplayEnum.List, GridProductAdapter.GridOrientation.VERTICAL));
        }
    }

}
