/*
 * Shows a product's ratings in a single-column list, starting from a JSON list passed in the
 * launching intent and fetching later pages as the user nears the end. The page number lives in
 * the static ProductRatingAdapter.PAGE, which onCreate resets to 0. onMoreAsked advances it and
 * asks SearchService for that page. getProductRatingReturn then appends the result, marks the end
 * on an empty page, or rolls the page back on error. The isLoadMore and endPagination flags keep
 * at most one page request pending and stop requests once the end is reached.
 */
package br.com.mibevel.base;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import br.com.mibevel.base.adapter.ProductRatingAdapter;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.ProductRating;
import br.com.mibevel.provider.model.ProductRatings;
import br.com.mibevel.searchpresenter.SearchCallback;
import br.com.mibevel.searchpresenter.SearchService;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.ToolbarColorizeHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ProductRatingsActivity extends AppCompatActivity implements ProductRatingAdapter.ProductRatingAdapterListener, OnMoreListener {

    private Toolbar toolbar;

    /**
     * Intent extra keys: RATINGS carries the initial ratings as a JSON array, and PRODUCT_ID
     * identifies the product whose later pages are requested.
     */
    public static String RATINGS = "ratings";
    public static String TITLE = "title";
    public static String PRODUCT_ID = "product_id";

    private List<ProductRating> productRatingsList;
    private Context context;
    private SuperRecyclerView recyclerView;
    private ProductRatingAdapter adapter;

    /**
     * True from the moment a page request is sent until its callback runs; onMoreAsked ignores
     * triggers while it is set, so a second request is not sent while one is pending.
     */
    private boolean isLoadMore = false;
    /**
     * Set once a page comes back null or empty; from then on onMoreAsked only hides the progress
     * indicator, and nothing here sets it back to false.
     */
    private boolean endPagination = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product_rating_list);

        context = this;

        Gson gson = new Gson();
        if (getIntent() != null) {
            // The TypeToken captures the generic ArrayList<ProductRating> type so Gson builds
            // ProductRating objects rather than plain maps. If the RATINGS extra is absent, Gson
            // returns null for the null string and the list stays null.
            Type type = new TypeToken<ArrayList<ProductRating>>() {}.getType();
            productRatingsList = gson.fromJson(getIntent().getStringExtra(RATINGS), type);
        }

        toolbar = findViewById(R.id.toolbar);
        ToolbarColorizeHelper.colorizeToolbar(
                toolbar,
                StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarItensColor().getFormattedColor(),
                this
        );

        setSupportActionBar(toolbar);
        setTitle(getString(R.string.product_ratings_title));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Resets the static page counter shared through ProductRatingAdapter; the ratings passed
        // in count as page 0, so the first onMoreAsked requests page 1.
        ProductRatingAdapter.setPage(0);
        recyclerView = findViewById(R.id.product_rating_view);
        recyclerView.getRecyclerView().setHasFixedSize(true);

        adapter = new ProductRatingAdapter(context, this, productRatingsList, 1);
        recyclerView.setAdapter(adapter);

        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Registers this activity's onMoreAsked as the load-more callback, with 1 as the threshold
        // handed to SuperRecyclerView.
        recyclerView.setupMoreListener(this, 1);

        // The initial ratings are already in hand from the intent, so the list's loading indicator
        // is hidden straight away.
        recyclerView.hideProgress();
    }

    SearchCallback.RatingReturn getProductRatingReturn = new SearchCallback.RatingReturn() {

        @Override
        public void returnSuccess(List<? extends ProductRating> productRatingList) {

            // A non-empty page is appended only while a request is marked pending; a page arriving
            // with isLoadMore false is dropped.
            if (productRatingList != null && productRatingList.size() > 0) {
                if (isLoadMore) {
                    adapter.addAll((List<ProductRating>) productRatingList);
                    recyclerView.hideMoreProgress();
                    isLoadMore = false;
                }
            } else {
                // An empty page means there is nothing more to load
                endPagination = true;
                recyclerView.hideMoreProgress();
                isLoadMore = false;
            }
        }

        @Override
        public void returnError(MibevelError error) {
            recyclerView.hideMoreProgress();
            // Steps the shared page back by one so the failed page is requested again. For
            // example, PAGE is 2 after requesting page 2; an error sets it to 1, and the next
            // onMoreAsked raises it to 2 and retries.
            ProductRatingAdapter.setPage(ProductRatingAdapter.PAGE - 1);
            isLoadMore = false;

            // The known negative codes map to fixed localized messages; any other code shows the
            // message carried by the error itself.
            switch (error.getCode()) {
                case -2: {
                    Toast.makeText(ProductRatingsActivity.this, getString(R.string.error_message_no_connection), Toast.LENGTH_LONG).show();
                    break;
                }
                case -3: {
                    Toast.makeText(ProductRatingsActivity.this, getString(R.string.message_generic_error_try_again), Toast.LENGTH_LONG).show();
                    break;
                }
                case -1: {
                    Toast.makeText(ProductRatingsActivity.this, getString(R.string.error_message_unexpected), Toast.LENGTH_LONG).show();
                    break;
                }
                default:
                    Toast.makeText(ProductRatingsActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // initialize here and dispose in onPause form a pair, so ExternalApis is active only while
        // the screen is in the foreground; the screen name is sent on every resume.
        ExternalApis.INSTANCE.initialize(this);
        ExternalApis.INSTANCE.sendScreen(this, getString(R.string.screen_name_product_ratings));
    }

    @Override
    protected void onPause() {
        super.onPause();
        ExternalApis.INSTANCE.dispose(this);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Reapplies the theme's navigation bar item color to the toolbar each time the window
            // regains focus, the same call made in onCreate.
            ToolbarColorizeHelper.colorizeToolbar(
                    toolbar,
                    StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarItensColor().getFormattedColor(),
                    this
            );
        }

        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar's up arrow simply closes this screen.
            ProductRatingsActivity.this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void updateRecyclerViewSize(int size) {

    }

    @Override
    public void updateRecyclerViewSizeFooter(int size) {

    }

    @Override
    public void seeAllProductRatings(List<ProductRating> productRatings) {

    }

    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
        // The progress indicator is hidden even when no request is made, so it does not keep
        // spinning after the end is reached or while another page is pending.
        if (endPagination || isLoadMore) {
            recyclerView.hideMoreProgress();
            return;
        }

        ProductRatings productRatings = new ProductRatings();
        // Each request carries only the product id from the PRODUCT_ID extra and the new page
        // number.
        productRatings.setId(getIntent().getStringExtra(PRODUCT_ID));
        ProductRatingAdapter.setPage(ProductRatingAdapter.PAGE + 1);

        productRatings.setPage(ProductRatingAdapter.PAGE);
        SearchService.getInstance(this).getProductRating(productRatings, getProductRatingReturn);
        // Marks the request as pending; either callback clears it again.
        isLoadMore = true;

    }

}
