/*
 * Shows a product's ratings in a single-column vertical list below an optional separator, fetched
 * through SearchService. Only the constructor taking a Product inflates the layout and starts the
 * request; the other constructors just keep the context. ratingReturn either fills the
 * RecyclerView with a ProductRatingAdapter or hides the whole widget when the list is empty or the
 * request fails. The adapter calls back through the listener methods here to set the list's height
 * and to open ProductRatingsActivity with the ratings passed as JSON.
 */
package br.com.mibevel.base.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import br.com.mibevel.base.ProductRatingsActivity;
import br.com.mibevel.base.R;
import br.com.mibevel.base.adapter.ProductRatingAdapter;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.model.ProductRating;
import br.com.mibevel.provider.model.ProductRatings;
import br.com.mibevel.searchpresenter.SearchCallback;
import br.com.mibevel.searchpresenter.SearchService;

import com.google.gson.Gson;

import java.util.List;

public class MibevelRatingProductList extends RelativeLayout implements ProductRatingAdapter.ProductRatingAdapterListener {

    View view;
    private RecyclerView recyclerView;
    private RelativeLayout loading;
    private Product product;
    private Context context;
    private int spanCount;

    /**
     * Field initializers run before the constructor body, so this callback exists when init()
     * passes it to the service. An error hides the layout, as an empty result does.
     */
    SearchCallback.RatingReturn ratingReturn = new SearchCallback.RatingReturn() {
        @Override
        public void returnError(@NonNull MibevelError error) {
            view.setVisibility(GONE);
        }

        @Override
        public void returnSuccess(@NonNull List<? extends ProductRating> list) {
            if (list != null && list.size() > 0) {
                addContent((List<ProductRating>) list);
            } else {
                view.setVisibility(GONE);
            }
        }
    };

    public MibevelRatingProductList(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * product must be assigned before init, which reads its real id for the request.
     */
    public MibevelRatingProductList(Context context, Product product, boolean hideSeparator) {
        super(context);
        this.context = context;
        this.product = product;
        init(hideSeparator);
    }

    public MibevelRatingProductList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MibevelRatingProductList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    private void init(boolean hideSeparator) {
        // Inflating with this widget as root returns the widget itself, so hiding view in the
        // callback hides the whole rating section.
        view = inflate(context, R.layout.widget_product_rating, this);
        if (hideSeparator) {
            view.findViewById(R.id.product_separator).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.product_separator).setVisibility(View.VISIBLE);
        }

        loading = view.findViewById(R.id.loading);
        TextView title = view.findViewById(R.id.product_rating_title);

        recyclerView = view.findViewById(R.id.product_rating_view);

        recyclerView.setHasFixedSize(true);
        title.setText(getContext().getResources().getString(R.string.product_ratings_title));

        // One span turns the staggered grid into a plain vertical column, and the same value
        // divides the row total in updateRecyclerViewSize.
        spanCount = 1;

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Nested scrolling is off; the list's height is instead set explicitly by the adapter
        // through the size callbacks below.
        recyclerView.setNestedScrollingEnabled(false);

        ProductRatings productRatings = new ProductRatings();
        productRatings.setId(product.getRealId());

        // The request carries only the product's real id, and its result arrives in ratingReturn.
        SearchService.getInstance(context).getProductRating(productRatings, ratingReturn);

    }

    private void addContent(List<ProductRating> productRatings) {
        loading.setVisibility(GONE);
        // Passing this widget as listener lets the adapter drive the size and see-all callbacks
        // below.
        recyclerView.setAdapter(new ProductRatingAdapter(context, this, productRatings, 0));
    }

    @Override
    public void updateRecyclerViewSize(int height) {
        ViewGroup.LayoutParams recyclerViewLayoutParams = recyclerView.getLayoutParams();
        ProductRatingAdapter adapter = (ProductRatingAdapter) recyclerView.getAdapter();
        // Until addContent sets an adapter there is no item count, so the call is ignored.
        if (adapter == null ) {
            return;
        }
        // Height is the padding plus one row height per item divided by spanCount: a 200px row, 3
        // items and 8px top and bottom padding give 8 + 8 + 600 = 616px.
        recyclerViewLayoutParams.height = recyclerView.getPaddingTop() + recyclerView.getPaddingBottom() +
                height * adapter.getItemCount() / spanCount;
        recyclerView.setLayoutParams(recyclerViewLayoutParams);
    }

    @Override
    public void updateRecyclerViewSizeFooter(int height) {
        ViewGroup.LayoutParams recyclerViewLayoutParams = recyclerView.getLayoutParams();
        recyclerViewLayoutParams.height = height;
        recyclerView.setLayoutParams(recyclerViewLayoutParams);
    }

    @Override
    public void seeAllProductRatings(List<ProductRating> productRating) {
        // The analytics call uses product.Id, while the activity extra below uses getRealId().
        ExternalApis.INSTANCE.seeAllRatings(product.Id, product.Name);

        // The ratings travel to the activity as one Gson JSON string under the RATINGS key.
        String ratings = new Gson().toJson(productRating);
        Intent it = new Intent(context, ProductRatingsActivity.class);
        it.putExtra(ProductRatingsActivity.RATINGS, ratings);
        it.putExtra(ProductRatingsActivity.PRODUCT_ID, product.getRealId());

        context.startActivity(it);
    }
}
