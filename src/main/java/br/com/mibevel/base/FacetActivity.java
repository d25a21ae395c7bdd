/*
 * Lets the user pick facet filters for a search and returns the picks to the caller. The search
 * criteria come from the EXTRA_SEARCH_CRITERIA JSON or, when that is absent, from the criteria
 * inside a Redirect JSON in the "redirect" extra. The available facets are then fetched through
 * SearchService while a loading dialog shows. Items chosen earlier arrive as JSON in EXTRA_FACETS
 * and pass their checked state to fetched items with the same link. The filter button returns the
 * adapter's selection and the delete menu returns an empty list, both as JSON under EXTRA_FACETS
 * with RESULT_OK.
 */
package br.com.mibevel.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import br.com.mibevel.base.adapter.FacetAdapter;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.model.Facet;
import br.com.mibevel.provider.model.FacetItem;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.provider.model.SearchCriteria;
import br.com.mibevel.searchpresenter.SearchCallback;
import br.com.mibevel.searchpresenter.SearchService;
import br.com.mibevel.utils.ui.MibevelBaseActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FacetActivity extends MibevelBaseActivity {

    /**
     * Holds the same key string as EXTRA_FACETS, so either constant reads and writes the same
     * extra.
     */
    @Deprecated
    public static final String FACETS = "ExtraFacets";

    public static final String EXTRA_FACETS = "ExtraFacets";
    public static final String EXTRA_SEARCH_CRITERIA = "ExtraSearchCriteria";

    private ExpandableListView expandableList;
    private LinearLayout no_results;
    private Button filter;
    private FacetAdapter adapter;
    /**
     * Items selected on an earlier visit; only their link and checked state are used, once the
     * fetched facets arrive.
     */
    private List<FacetItem> facets = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facet);
        setTitle(getString(R.string.title_activity_facet));
        setDisplayHomeAsUpEnabled(true);

        no_results = findViewById(R.id.no_results);
        expandableList = findViewById(R.id.facet_expandable);

        showLoadingDialog();

        Gson gson = new Gson();

        if (getIntent() != null) {
            SearchCriteria criteria = null;

            if (getIntent().hasExtra(EXTRA_SEARCH_CRITERIA)) {
                String criteriaJson = getIntent().getStringExtra(EXTRA_SEARCH_CRITERIA);
                criteria = gson.fromJson(criteriaJson, SearchCriteria.class);
            }

            if (criteria == null) {
                String redirectJson = getIntent().getStringExtra("redirect");
                Redirect redirect = gson.fromJson(redirectJson, Redirect.class);
                criteria = redirect.getSearchCriteria();
            }

            // Without criteria no request is made, so only the loading dialog is closed and no
            // adapter is ever set.
            if (criteria != null) {
                criteria.setFacetItems(null);
                SearchService.getInstance(this).getFacetFilter(criteria, facetFilterReturn);
            } else {
                dismissLoadingDialog();
            }

            Type type = new TypeToken<List<FacetItem>>() {
            }.getType();
            String facetJson = getIntent().getStringExtra(EXTRA_FACETS);
            // Gson returns null for a missing extra, so the empty-list fallback keeps the matching
            // loop in returnSuccess able to iterate.
            facets = gson.fromJson(facetJson, type);
            if (facets == null) {
                facets = new ArrayList<>();
            }
        }

        filter = findViewById(R.id.facet_button);
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultFacet();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ExternalApis.INSTANCE.initialize(this);
        ExternalApis.INSTANCE.sendScreen(this, getString(R.string.screen_name_facet));
    }

    @Override
    protected void onPause() {
        super.onPause();
        ExternalApis.INSTANCE.dispose(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_delete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_delete_item) {
            // Clearing sends "[]" back with RESULT_OK, so the caller receives an empty selection
            // rather than a cancel.
            facets = new ArrayList<>();

            Intent intent = new Intent();
            intent.putExtra(EXTRA_FACETS, new Gson().toJson(facets));
            setResult(Activity.RESULT_OK, intent);
            finish();

        } else if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    SearchCallback.FacetFilterReturn facetFilterReturn = new SearchCallback.FacetFilterReturn() {

        @Override
        public void returnSuccess(@NonNull List<? extends Facet> facets) {
            dismissLoadingDialog();
            if (facets.size() == 0) {
                no_results.setVisibility(View.VISIBLE);
                filter.setVisibility(View.GONE);
            } else {
                no_results.setVisibility(View.GONE);
                filter.setVisibility(View.VISIBLE);
                for (Facet pos : facets) {
                    if (pos.getFacetItems() == null) {
                        no_results.setVisibility(View.VISIBLE);
                        filter.setVisibility(View.GONE);
                        return;
                    }
                    for (FacetItem child : pos.getFacetItems()) {
                        // FacetActivity.this is needed because the parameter named facets hides
                        // the field of the same name.
                        for (FacetItem facetItem : FacetActivity.this.facets) {
                            if (child.getLink().equals(facetItem.getLink())) {
                                child.setChecked(facetItem.isChecked());
                            }
                        }
                    }
                }
                adapter = new FacetAdapter(FacetActivity.this, (List) facets);
                expandableList.setAdapter(adapter);
            }
        }

        @Override
        public void returnError(@NonNull MibevelError error) {
            // On failure the error is shown and the screen closes without setting a result.
            dismissLoadingDialog();
            showError(error);
            finish();
        }
    };

    private void resultFacet() {
        // With no adapter there is no selection to return, so the activity finishes with the
        // default cancelled result.
        if (adapter == null) {
            finish();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(EXTRA_FACETS, new Gson().toJson(adapter.getFilter()));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
