/*
 * Shows a titled horizontal carousel of products for a HorizontalProductList, with a button that
 * opens the full search result. init builds the view and then fills the carousel from cache when
 * cached products exist, or else runs the list's search criteria through SearchService. The
 * searchReturn callback fills the carousel and saves the result to cache, or hides the whole
 * widget on error. Only the three-argument constructor runs init; the two-argument one leaves the
 * view empty.
 */
package br.com.mibevel.base.widget;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import br.com.mibevel.base.R;
import br.com.mibevel.base.adapter.GridProductAdapter;
import br.com.mibevel.base.interfaces.GridProductListener;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.provider.enumeration.DisplayEnum;
import br.com.mibevel.provider.model.CacheElement;
import br.com.mibevel.provider.model.HorizontalProductList;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.SearchCriteria;
import br.com.mibevel.provider.model.SearchResult;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.searchpresenter.SearchCallback;
import br.com.mibevel.searchpresenter.SearchService;
import br.com.mibevel.service.singleton.Cache;
import br.com.mibevel.utils.ui.formatter.DateFormatter;
import br.com.mibevel.utils.ui.widget.MibevelButton;

public class MibevelHorizontalProductList extends RelativeLayout {

    private Context context;
    private RecyclerView recyclerView;
    private HorizontalProductList horizontalProductList;
    /**
     * The cache key, built from the list's id, title and horizontal type. Both the lookup in init
     * and the save in searchReturn use it.
     */
    private CacheElement element;
    private Cache cache;
    private RelativeLayout loading;
    View view;

    protected final GridProductListener listener;

    public MibevelHorizontalProductList(Context context, GridProductListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    public MibevelHorizontalProductList(Context context, GridProductListener listener, HorizontalProductList horizontalProductList) {
        super(context);
        this.context = context;
        this.horizontalProductList = horizontalProductList;
        this.listener = listener;
        init();
    }

    /**
     * Marks init as needing API level 26 (Android O).
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void init() {
        cache = new Cache();
        view = inflate(context, R.layout.widget_horizontal_product_list, this);

        loading = view.findViewById(R.id.loading);

        MibevelTitle mibevelTitle = view.findViewById(R.id.horizontal_product_list_title);
        mibevelTitle.setText(horizontalProductList.getTitle());

        // The title shows promotion dates only when the list asks for them, using the parsed end
        // and start date strings.
        if (this.horizontalProductList.getShowExpirationDate()) {
            mibevelTitle.verifyEndPromotionDatesRounding(
                    DateFormatter.parse(this.horizontalProductList.getEndDate()),
                    DateFormatter.parse(this.horizontalProductList.getStartDate()));
        }

        recyclerView = view.findViewById(R.id.horizontal_product_list_view);
        recyclerView.setHasFixedSize(true);

        // One span in horizontal orientation gives a single scrolling row of products.
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, LinearLayout.HORIZONTAL);
        recyclerView.setLayoutManager(mLayoutManager);

        MibevelButton moreProducts = findViewById(R.id.more_products);
        moreProducts.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openProductsRedirect();
            }
        });

        element = new CacheElement();
        element.setId(horizontalProductList.getId());
        element.setTitle(horizontalProductList.getTitle());
        element.setType(CacheElement.TYPE_HORIZONTAL);

        //Verifica se no cache há os items e os mostra
        SearchResult sr = cache.getSearch(element);
        // A null product list and an empty cached list both lead to a new search, so an empty
        // cached result never suppresses the fetch.
        if (sr.getProducts() != null) {
            if (sr.getProducts().size() > 0) {
                addContent(sr);
            } else {
                SearchService.getInstance(context).search(horizontalProductList.getRedirect().getSearchCriteria(), searchReturn);
            }
        } else {
            SearchService.getInstance(context).search(horizontalProductList.getRedirect().getSearchCriteria(), searchReturn);
        }

    }

    /**
     * Field initializers run before the constructor body, so this callback already exists when
     * init passes it to search.
     */
    SearchCallback.SearchReturn searchReturn = new SearchCallback.SearchReturn() {
        @Override
        public void returnSuccess(SearchResult result) {
            addContent(result);
            // Saved after display, under the same key init reads, so the next widget built for the
            // same id and title loads from cache.
            cache.saveSearch(result, element);
        }

        @Override
        public void returnError(MibevelError error) {
            // Hides the whole widget, not just the loading indicator.
            setVisibility(GONE);
        }
    };

    /**
     * Shared by the cache path and the search callback: it hides the loading indicator and
     * replaces the adapter with a horizontal grid of the given products.
     */
    private void addContent(SearchResult result) {
        loading = view.findViewById(R.id.loading);
        loading.setVisibility(GONE);
        GridProductAdapter mGridProductAdapter = new GridProductAdapter(listener, result.getProducts(), DisplayEnum.Grid, GridProductAdapter.GridOrientation.HORIZONTAL);
        recyclerView.setAdapter(mGridProductAdapter);
    }

    /*
     * Open More Products
     */
    private void openProductsRedirect() {
        if (horizontalProductList.getRedirect() != null) {
            // Tags the search as coming from a carousel by changing the redirect's own criteria
            // object before redirecting. A null redirect skips the tag but is still passed to
            // RedirectController.
            horizontalProductList.getRedirect().getSearchCriteria().setSearchOrigin(SearchCriteria.SearchOriginType.Carrossel);
        }

        RedirectController.redirect(this.getContext(), ModuleName.SEARCH_RESULT, horizontalProductList.getRedirect());
    }
}
