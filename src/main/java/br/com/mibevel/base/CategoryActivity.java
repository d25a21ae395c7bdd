/*
 * Shows the store's categories, either the top level or the subcategories of one category passed
 * in as JSON. The top level comes from Cache when present and otherwise from CategoryService,
 * whose result is shown and then cached; it is laid out as a two-column grid or a list depending
 * on the hasGridCategoryLayout setting. Subcategories are always shown in the list. Tapping an
 * item with subcategories opens another instance of this activity carrying that category, while a
 * leaf with a redirect is reported to analytics and handed to RedirectEvaluator. A search bar,
 * when enabled by configuration, opens the search module.
 */
package br.com.mibevel.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.adapter.CategoryAdapter;
import br.com.mibevel.base.adapter.CategoryAdapterNew;
import br.com.mibevel.base.utils.MibevelErrorMessage;
import br.com.mibevel.base.utils.ToolbarActivityHelper;
import br.com.mibevel.base.widget.GridItemDecoration;
import br.com.mibevel.categorypresenter.CategoryCallback;
import br.com.mibevel.categorypresenter.CategoryService;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.Category;
import br.com.mibevel.provider.model.CategoryTree;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.redirect.utils.RedirectEvaluator;
import br.com.mibevel.service.singleton.Cache;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.service.singleton.StoreTheme;

import com.google.gson.Gson;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CategoryActivity extends ToolbarActivityHelper implements CategoryAdapter.CategoryListListener, CategoryAdapterNew.CategoryListListener {

    /**
     * SEARCHCATEGORY is passed to the search redirect; SUBCATEGORY is the extra that carries a
     * category's JSON from one instance of this screen to the next.
     */
    public static String SEARCHCATEGORY = "SearchCategory";
    public static String SUBCATEGORY = "SubCategory";

    /**
     * Set only in subcategory mode; stays null when the top level is shown.
     */
    private Category parentCategory;
    /**
     * The list view serves subcategory mode and the non-grid top level; the second view is used
     * only for the top-level grid.
     */
    private RecyclerView recyclerView;
    private RecyclerView recyclerViewNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_category);

        // An optional title extra replaces the default title; in subcategory mode
        // initAsSubCategory later replaces it again with the category name.
        if (getIntent() != null && getIntent().hasExtra("ScreenTitleExtra")) {
            setTitle(getIntent().getStringExtra("ScreenTitleExtra"));
        }
        recyclerViewNew = (RecyclerView) findViewById(R.id.category_view_new);


        recyclerView = (RecyclerView) findViewById(R.id.category_view);

        // The list always uses a vertical linear layout; the grid view gets its layout manager
        // later in showAsCategory.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The configured placeholder replaces the button text only when it is non-empty; otherwise
        // the layout's text stays.
        String searchHint = StoreConfig.getString(ConfigurationEnum.searchPlaceholderText);
        if (searchHint != null && !searchHint.isEmpty()) {
            ((Button) findViewById(R.id.open_search_btn)).setText(searchHint);
        }

        final boolean shouldShowSearchInNavbar = StoreConfig.getInstance(this).getConfigurationBoolean(ConfigurationEnum.shouldShowSearchInNavbar);

        if (shouldShowSearchInNavbar) {
            RelativeLayout searchbar = (RelativeLayout) findViewById(R.id.searchbar_container);
            Button btn = (Button) findViewById(R.id.open_search_btn);
            searchbar.setVisibility(View.VISIBLE);

            // The four slots are left, top, right and bottom; each non-null one is mutated before
            // tinting so the shared resource is not recolored, then all four are set back on the
            // button.
            Drawable[] drawables = btn.getCompoundDrawables();

            for(int i=0; i< drawables.length; i++) {
                if (drawables[i] != null) {
                    drawables[i] = drawables[i].mutate();
                    drawables[i].setColorFilter(
                            StoreTheme.getInstance(this).getMibevelTheme().getButtonPrimaryColor().getFormattedColor(),
                            PorterDuff.Mode.SRC_IN
                    );
                }
            }
            btn.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RedirectController.redirect(CategoryActivity.this, ModuleName.SEARCH, SEARCHCATEGORY);
                }
            });
        }

        // A non-empty SubCategory extra selects subcategory mode; anything else shows the top
        // level.
        Category category = getCategoryFromIntent();

        if (category == null) {
            initAsCategory();
        } else {
            initAsSubCategory(category);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ExternalApis.INSTANCE.initialize(this);
        ExternalApis.INSTANCE.sendScreen(this, this.getString(R.string.screen_name_category));
    }

    @Override
    protected void onPause() {
        super.onPause();
        ExternalApis.INSTANCE.dispose(this);
    }

    protected Category getCategoryFromIntent() {
        Category category = null;

        // The extra must be present and non-empty; an empty string leaves category null, so the
        // screen falls back to the top level.
        if (getIntent() != null && getIntent().hasExtra(SUBCATEGORY) && !TextUtils.isEmpty(getIntent().getStringExtra(SUBCATEGORY))) {
            category = new Gson().fromJson(getIntent().getStringExtra(SUBCATEGORY), Category.class);
        }

        return category;
    }

    protected void initAsSubCategory(Category category) {
        // Subcategory mode uses the background color, while the top level uses white.
        findViewById(R.id.category_parent).setBackgroundColor(getResources().getColor(R.color.background_color));
        this.setTitle(category.getName());
        recyclerView.setAdapter(new CategoryAdapter(this, this, category.getSubCategories(), CategoryAdapter.TYPE_SUBCATEGORY));
        parentCategory = category;
    }

    /**
     * With the grid setting on, the list is hidden and the categories go to a vertical two-column
     * grid with spacing decoration; otherwise the grid view is hidden and the list shows them with
     * the category item type.
     */
    protected void showAsCategory(List<Category> menu) {

        if (StoreConfig.getBoolean(ConfigurationEnum.hasGridCategoryLayout)) {
            recyclerView.setVisibility(View.GONE);
            recyclerViewNew.setVisibility(View.VISIBLE);
            recyclerViewNew.setHasFixedSize(true);
            recyclerViewNew.setLayoutManager(new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false));
            recyclerViewNew.setAdapter(new CategoryAdapterNew(menu, this));

            int spacing = getResources().getDimensionPixelSize(R.dimen.grid_spacing);
            int spacingTop = getResources().getDimensionPixelSize(R.dimen.grid_spacing_small);

            recyclerViewNew.addItemDecoration(new GridItemDecoration(spacing, spacingTop));
        } else {
            recyclerViewNew.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(new CategoryAdapter(this, this, menu, CategoryAdapter.TYPE_CATEGORY));
        }

    }

    protected void initAsCategory() {
        findViewById(R.id.category_parent).setBackgroundColor(getResources().getColor(R.color.whiteColor));
        // The network is used only when the cached tree or its category list is null; a cached
        // empty list is shown as it is, with no request.
        CategoryTree categoryTree = new Cache().getCategory();
        if (categoryTree != null && categoryTree.getCategories() != null) {
            showAsCategory(categoryTree.getCategories());
        } else {
            showLoadingDialog();
            CategoryService.getInstance(this).getCategories(new CategoryCallback.CategoryTreeReturn() {
                @Override
                public void returnSuccess(@NotNull CategoryTree tree) {
                    // The tree is shown first and then cached, so later top-level openings take
                    // the cache path above.
                    dismissLoadingDialog();
                    showAsCategory(tree.getCategories());
                    new Cache().saveCategory(tree);
                }

                @Override
                public void returnError(@NotNull MibevelError error) {
                    dismissLoadingDialog();
                    Toast.makeText(CategoryActivity.this, MibevelErrorMessage.getMessage(CategoryActivity.this, error), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Items with a non-empty subcategory list open a deeper screen; otherwise a non-null redirect
     * is reported and followed. An item with neither does nothing.
     */
    @Override
    public void clickItem(Category cat) {
        if (cat.getSubCategories() != null && cat.getSubCategories().size() > 0) {
            startSubCategories(this, cat);
        } else if (cat.getRedirect() != null) {
            ExternalApis.INSTANCE.sendCategoryClick(cat.getName());
            startRedirect(this, cat);
        }

    }


    /**
     * The whole category, including its subcategory list, is serialized into the extra, so the new
     * instance can rebuild that subtree in getCategoryFromIntent without a request.
     */
    public static void startSubCategories(Context context, Category category) {
        Intent intent = new Intent(context, CategoryActivity.class);

        intent.putExtra(SUBCATEGORY, new Gson().toJson(category));

        context.startActivity(intent);
    }

    /**
     * Expects a non-null redirect, which clickItem checks before calling.
     */
    public static void startRedirect(Context context, Category category) {
        RedirectEvaluator.evaluate(context, category.getRedirect());
    }

}
