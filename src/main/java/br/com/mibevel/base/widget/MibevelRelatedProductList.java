/*
 * Shows a horizontal row of related products under a title, taken from a local Cache when possible
 * and otherwise fetched from SearchService. Only the constructor taking a RelatedProductRequest
 * inflates the layout and starts loading. init builds a CacheElement from the request's product
 * id, title and the horizontal type and uses it for the lookup; searchReturn saves a fresh
 * non-empty result under that same element. addProducts shows results, choosing the adapter from
 * the request's resumed flag, while an empty or failed fetch hides the related-product container.
 */
package br.com.mibevel.base.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.R;
import br.com.mibevel.base.adapter.GridProductAdapter;
import br.com.mibevel.base.adapter.GridResumedProductAdapter;
import br.com.mibevel.base.interfaces.GridProductListener;
import br.com.mibevel.provider.enumeration.DisplayEnum;
import br.com.mibevel.provider.model.CacheElement;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.model.RelatedProductRequest;
import br.com.mibevel.provider.model.SearchResult;
import br.com.mibevel.searchpresenter.SearchCallback;
import br.com.mibevel.searchpresenter.SearchService;
import br.com.mibevel.service.singleton.Cache;
import br.com.mibevel.utils.ui.widget.MibevelButton;

import org.jetbrains.annotations.NotNull;

public class MibevelRelatedProductList extends MibevelHorizontalProductList {
    private Context context;
    private TextView relatedProductsTitle;
    private RecyclerView recyclerView;
    private RelativeLayout loading;
    private LinearLayout relatedProductContainer;
    private Cache cache;
    private CacheElement element;
    private RelatedProductRequest relatedProductRequest;
    private Product product;

    /**
     * Keeps only the context; nothing is inflated or requested.
     */
    public MibevelRelatedProductList(Context context, GridProductListener listener) {
        super(context, listener);
        this.context = context;
    }

    public MibevelRelatedProductList(Context context, GridProductListener listener, RelatedProductRequest relatedProductRequest) {
        super(context, listener);
        this.context = context;
        this.relatedProductRequest = relatedProductRequest;
        init();
    }

    private void init() {
        cache = new Cache();

        View view = inflate(context, R.layout.widget_related_product_list, this);
        loading = view.findViewById(R.id.loading);
        relatedProductsTitle = view.findViewById(R.id.title_related_products);
        relatedProductContainer = view.findViewById(R.id.relatedProductContainer);
        recyclerView = view.findViewById(R.id.horizontal_product_list_view);

        recyclerView.setHasFixedSize(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(layoutManager);

        // The layout's more-products button is hidden for this row.
        MibevelButton button = findViewById(R.id.more_products);
        button.setVisibility(GONE);

        // The element must exist before the lookup and before any request, because both getSearch
        // here and saveSearch in the success callback key on it.
        element = new CacheElement();
        element.setId(relatedProductRequest.getProductId());
        element.setTitle(relatedProductRequest.getTitle());
        element.setType(CacheElement.TYPE_HORIZONTAL);

        relatedProductsTitle.setText(relatedProductRequest.getTitle());

        SearchResult result = cache.getSearch(element);
        // A cached result is used only when its product list is non-null and non-empty; either a
        // null or an empty list leads to a network request instead.
        if (result.getProducts() != null) {
            if (result.getProducts().size() > 0) {
                addProducts(result);
            } else {
                SearchService.getInstance(context).relatedProductsearch(relatedProductRequest, searchReturn);
            }
        } else {
            SearchService.getInstance(context).relatedProductsearch(relatedProductRequest, searchReturn);
        }
    }

    protected void addProducts(SearchResult result) {
        loading.setVisibility(GONE);
        // The request's resumed flag selects GridResumedProductAdapter over GridProductAdapter;
        // both get the listener, grid display and horizontal orientation.
        if (relatedProductRequest.getIsResumed()) {
            recyclerView.setAdapter(new GridResumedProductAdapter(listener, result.getProducts(), DisplayEnum.Grid, GridProductAdapter.GridOrientation.HORIZONTAL));
        } else {
            recyclerView.setAdapter(new GridProductAdapter(listener, result.getProducts(), DisplayEnum.Grid, GridProductAdapter.GridOrientation.HORIZONTAL));
        }
    }

    /**
     * As a field initializer, this callback is created before the constructor calls init, so it
     * exists when passed to the request.
     */
    final SearchCallback.SearchReturn searchReturn = new SearchCallback.SearchReturn() {
        @Override
        public void returnSuccess(@NotNull SearchResult result) {
            // The spinner is hidden for every outcome; addProducts hides it again when products
            // exist.
            loading.setVisibility(GONE);
            if (result.getProducts() != null &&
                    result.getProducts().size() > 0) {
                addProducts(result);
                // Only non-empty results are cached, matching the lookup rule in init.
                cache.saveSearch(result, element);
            } else {
                relatedProductContainer.setVisibility(GONE);
            }
        }

        @Override
        public void returnError(@NotNull MibevelError error) {
            loading.setVisibility(GONE);
            relatedProductContainer.setVisibility(GONE);
        }
    };
}
