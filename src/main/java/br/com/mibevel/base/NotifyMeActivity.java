/*
 * Lets a shopper pick one out-of-stock SKU of a product and leave an email to be told when it is
 * available again. onCreate reads the product as JSON from the "Product" extra, and showVariations
 * sorts its variations, builds a tree of SKUs with no seller stock and adds one picker widget per
 * variation. Pickers report choices through updateSelection, which stores the value for that
 * variation type, refills the later pickers through updateAllVariations and resolves selectedSku.
 * notifyMe sends the email and SKU id through SearchService, and notifyMeReturn closes the screen
 * on success or shows the error.
 */
package br.com.mibevel.base;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import br.com.mibevel.base.utils.ToolbarActivityHelper;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.product.helper.InteractionAllVariation;
import br.com.mibevel.product.helper.ProductVariationTree;
import br.com.mibevel.product.widget.MibevelProductVariation;
import br.com.mibevel.product.widget.MibevelProductVariationColor;
import br.com.mibevel.product.widget.MibevelProductVariationDefault;
import br.com.mibevel.product.widget.MibevelProductVariationSize;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.NotifyMe;
import br.com.mibevel.provider.model.OrderVariation;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.model.Seller;
import br.com.mibevel.provider.model.Sku;
import br.com.mibevel.searchpresenter.SearchCallback;
import br.com.mibevel.searchpresenter.SearchService;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.ToolbarColorizeHelper;
import br.com.mibevel.utils.ui.dialog.MibevelDialog;
import br.com.mibevel.utils.ui.helper.KeyboardHelper;
import br.com.mibevel.utils.ui.widget.MibevelEditText;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * As the pickers' listener, this class receives each choice in updateSelection.
 */
public class NotifyMeActivity extends ToolbarActivityHelper implements MibevelProductVariation.Listener {

    public static final String COLOR = "Cores";
    public static final String SIZE = "Tamanhos";
    public static final String DEFAULT = "Default";
    public static final String VARIATIONS = "VARIATIONS";
    private Toolbar toolbar;
    private MibevelEditText email;
    private Button send;
    private LinearLayout container;

    /**
     * Chosen value per variation type (default, size, color): updateAllVariations presets and
     * clears them, updateSelection sets them, and all three feed the final SKU lookup. Null means
     * no value for that type.
     */
    private String orderVariationDefault = null;
    private String orderVariationSize = null;
    private String orderVariationColor = null;

    /**
     * One picker per entry of product.OrderedVarations, at the same index once that list is
     * sorted.
     */
    private MibevelProductVariation[] variations;
    /**
     * Filled by createProductionVariationTreeList; updateAllVariations scans it to build each
     * picker's option list.
     */
    private ProductVariationTree[] variationTree;
    private ProductVariationTree root;
    /**
     * Stays null until a full selection is resolved; notifyMe refuses to send without it.
     */
    private Sku selectedSku = null;
    private int productVariationTreeSize;

    private Product product;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_me);

        toolbar = findViewById(R.id.toolbar);
        email = findViewById(R.id.notify_me_email);
        send = findViewById(R.id.notity_me_button);
        container = findViewById(R.id.notity_me_container);

        // The toolbar is colored here and again each time the window regains focus.
        ToolbarColorizeHelper.colorizeToolbar(toolbar, StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarItensColor().getFormattedColor(), this);

        setSupportActionBar(toolbar);
        setTitle(getResources().getString(R.string.title_activity_notify_me));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The background is wrapped so the tint can be applied, then set back with setBackground
        // from Jelly Bean on and with setBackgroundDrawable on older versions.
        Drawable drawable = DrawableCompat.wrap(send.getBackground());
        DrawableCompat.setTint(drawable, StoreTheme.getInstance(this).getMibevelTheme().getBuyButtonColor().getFormattedColor());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            send.setBackground(drawable);
        } else {
            send.setBackgroundDrawable(drawable);
        }

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyMe();
            }
        });

        // showVariations and notifyMe both read the product parsed from this extra.
        if (getIntent() != null) {
            product = new Gson().fromJson(getIntent().getStringExtra("Product"), Product.class);
        }

        showVariations();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow just finishes, returning to the previous screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        if (hasFocus) {

            ToolbarColorizeHelper.colorizeToolbar(toolbar, StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarItensColor().getFormattedColor(), this);
        }

        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Checks run in order: without a SKU id a dialog asks for a model, then a bad email marks the
     * field. Only after both pass is the loading dialog shown and the request started, with its
     * result arriving in notifyMeReturn. The ExternalApis call runs right away, without waiting
     * for that result.
     */
    private void notifyMe() {
        if (selectedSku == null || selectedSku.getId() == null) {

            MibevelDialog dialog = new MibevelDialog(this, MibevelDialog.Type.ERROR);
            dialog.setTitle(R.string.title_oops);
            dialog.setDescription(R.string.label_choose_model);
            dialog.setOkText(android.R.string.ok);
            dialog.show();
            return;
        }

        if (hasError()) {
            return;
        }

        showLoadingDialog();
        NotifyMe notifyMe = new NotifyMe();
        notifyMe.setEmail(email.getText().toString());
        notifyMe.setSkuId(selectedSku.getId());
        SearchService.getInstance(this).notifyMe(notifyMe, notifyMeReturn);
        ExternalApis.INSTANCE.sendEmailNotifyUnavailable(product.getRealId(), product.getName(), selectedSku.getId(), selectedSku.getSkuName());
    }

    private boolean hasError() {
        // An empty or malformed address sets the field error; a valid one clears any earlier
        // error.
        if (TextUtils.isEmpty(email.getText().toString()) || !Patterns.EMAIL_ADDRESS.matcher(email.getText()).matches()) {
            email.setError(getString(R.string.error_invalid_email_format));
            return true;
        } else {
            email.setError(null);
            return false;
        }
    }

    private void showVariations() {

        // Without variations no picker is built and selectedSku stays null, so notifyMe always
        // shows the choose-model dialog.
        if (product.OrderedVarations == null) {
            return;
        }

        variations = new MibevelProductVariation[product.OrderedVarations.size()];

        // Sorting first gives each variation the same index in the tree, the pickers and
        // updateAllVariations.
        Collections.sort(product.OrderedVarations);

        createProductionVariationTreeList();

        for (int i = 0; i < product.OrderedVarations.size(); i++) {
            // Type codes are 2 for color, 1 for size and anything else for default;
            // updateAllVariations filters tree nodes by the same codes.
            if (product.OrderedVarations.get(i).getType() == 2) {
                variations[i] = new MibevelProductVariationColor(this, product.getRealId(), product.OrderedVarations.get(i), this, i, true, false, false);
                container.addView((MibevelProductVariationColor) variations[i]);
            } else if (product.OrderedVarations.get(i).getType() == 1) {
                variations[i] = new MibevelProductVariationSize(this, product.OrderedVarations.get(i), this, i, true, false, false);
                container.addView((MibevelProductVariationSize) variations[i]);
            } else {
                variations[i] = new MibevelProductVariationDefault(this, product.OrderedVarations.get(i), this, i, true, false, false);
                container.addView((MibevelProductVariationDefault) variations[i]);
            }
        }

        // Starting at 0 refills every picker and treats the first as the current one.
        updateAllVariations(0);
    }

    /**
     * Each SKU's nodes hang one under the other in variation order, below root, sharing the node
     * an earlier SKU made for the same value. variationTree keeps one slot per SKU per variation
     * present in that SKU; capacity is variations × SKUs, e.g. 3 × 4 = 12 slots.
     * productVariationTreeSize counts the filled slots, and the rest stay null.
     */
    private void createProductionVariationTreeList() {

        // root holds no SKU of its own; every SKU path starts under it.
        root = new ProductVariationTree("root", new OrderVariation());
        variationTree = new ProductVariationTree[product.OrderedVarations.size() * product.getSkus().size()];
        productVariationTreeSize = 0;

        for (int skuPos = 0; skuPos < product.getSkus().size(); skuPos++) {
            // parent is reset for each SKU and moves down one node for each variation the SKU has.
            ProductVariationTree parent = root;
            for (int vPos = 0; vPos < product.OrderedVarations.size(); vPos++) {
                // Only groups the current variation, its index and the parent node for this step.
                class ForStack {
                    OrderVariation variation;
                    ProductVariationTree node;
                    int position;
                }

                ForStack variationDetails = new ForStack();

                variationDetails.variation = product.OrderedVarations.get(vPos);
                variationDetails.position = vPos;
                variationDetails.node = parent;

                // Maps variation name to values, and only the first value is used; a SKU without
                // this variation gets no node, so its next node hangs from the previous one.
                Map<String, List<String>> variations = product.getSkus().get(skuPos).getVariations();

                if (variations != null) {
                    List<String> names = variations.get(variationDetails.variation.getName());
                    if (names != null) {
                        ProductVariationTree node = new ProductVariationTree(names.get(0), variationDetails.variation);
                        node.setParent(variationDetails.node);
                        node.setSkuPosition(skuPos);
                        node.setSku(product.getSkus().get(skuPos));
                        // Only SKUs without stock at any seller are offered for notification
                        boolean enabled = true;

                        if (product.getSkus().get(skuPos).getSellers() != null) {
                            for (int x = 0; x < product.getSkus().get(skuPos).getSellers().size(); x++) {
                                // Stock at any seller disables the SKU; a null seller list leaves
                                // it enabled.
                                if (product.getSkus().get(skuPos).getSellers().get(x).Quantity > 0) {
                                    enabled = false;
                                    break;
                                }
                            }
                        }
                        node.setEnabled(enabled);

                        // enabled depends only on the SKU, so a SKU in stock adds no node at any
                        // level and nothing to variationTree.
                        if (enabled) {
                            // Reusing a same-named child lets SKUs share a path: SKUs (Red, M) and
                            // (Red, L) give one Red node with children M and L, and variationTree
                            // holds Red, M, Red, L, with both Reds being one object. The shared
                            // node keeps the SKU position and SKU of the SKU that created it.
                            ProductVariationTree same = variationDetails.node.getNode(node.getName());
                            if (same != null) {
                                node = same;
                            } else {
                                variationDetails.node.addNode(node);
                            }
                            variationTree[productVariationTreeSize++] = node;
                            parent = node;
                        }
                    }
                }
            }
        }
    }

    private void updateAllVariations(int variationPos) {
        // Walks from root through the value picked in each picker before variationPos; a value
        // with no matching child stops the walk at the last match.
        ProductVariationTree selected = root;

        for (int vp = 0; (vp < variationPos && vp < product.OrderedVarations.size()); vp++) {
            ProductVariationTree node = selected.getNode(variations[vp].getSelected());
            if (node == null) {
                break;
            } else {
                selected = node;
            }
        }

        // Taken only when called for the position after the last picker; the SKU comes from the
        // node where the walk stopped.
        if (variationPos == product.OrderedVarations.size()) {
            selectedSku = product.getSkus().get(selected.getSkuPosition());
        } else {
            selectedSku = null;
        }

        List<ProductVariationTree> avaliableItems = new ArrayList<>();
        avaliableItems.add(selected);
        // Pickers from variationPos on are refilled, and null slots in variations are skipped.
        for (int x = variationPos; x < product.OrderedVarations.size(); x++) {
            if (variations[x] != null) {

                // Every recorded node of the picker's type is included, wherever it sits in the
                // tree, and the type comes from the OrderVariation each node was built for.
                ProductVariationTree[] list = new ProductVariationTree[variationTree.length];

                int z = 0;

                // Matching nodes keep the position of their node in variationTree
                for (ProductVariationTree node : variationTree) {
                    if (node == null) {
                        continue;
                    }
                    if (variations[x] instanceof MibevelProductVariationColor) {
                        if (node.getType().getType() == 2) {
                            list[z] = node;
                        }
                    } else if (variations[x] instanceof MibevelProductVariationSize) {
                        if (node.getType().getType() == 1) {
                            list[z] = node;
                        }
                    } else {
                        if (node.getType().getType() == 0) {
                            list[z] = node;
                        }
                    }
                    z++;
                }

                // first is the earliest matching node in variationTree order, so it comes from the
                // lowest SKU position that has this type.
                ProductVariationTree first = null;
                for (ProductVariationTree n : list) {
                    if (n != null) {
                        first = n;
                        break;
                    }
                }

                // The stored value for this type is the first matching node's name; it is kept
                // below only when the picker picks that value by itself.
                if (variations[x] instanceof MibevelProductVariationColor) {
                    if (first != null && first.getName() != null) {
                        orderVariationColor = first.getName();
                    }
                } else if (variations[x] instanceof MibevelProductVariationSize) {
                    if (first != null && first.getName() != null) {
                        orderVariationSize = first.getName();
                    }
                } else  if (first != null && first.getName() != null){
                    orderVariationDefault = first.getName();
                }

                // The second argument tells the picker whether it is the one at variationPos. A
                // true result recurses with variationPos + 1 and returns, so that call refills the
                // remaining pickers; variationPos grows with each recursion, so the depth is
                // bounded by the number of variations.
                boolean needUpdate = variations[x].updateList(list, x == variationPos, false, true, null);
                if (needUpdate) {
                    updateAllVariations(variationPos + 1);
                    return;
                } else if (variations[x] instanceof MibevelProductVariationColor) {
                    orderVariationColor = null;
                } else if (variations[x] instanceof MibevelProductVariationSize) {
                    orderVariationSize = null;
                } else {
                    orderVariationDefault = null;
                }
            }
        }
    }

    @Override
    public void updateSelection(int variationPos, HashMap<Integer, String> variations) {

        // Only one type is updated per call, checking size, then color, then default. The pickers
        // after this one are refilled, and the SKU is then looked up from all three stored values.
        if (variations.containsKey(1)) {
            orderVariationSize = variations.get(1);
        } else if (variations.containsKey(2)) {
            orderVariationColor = variations.get(2);
        } else {
            orderVariationDefault = variations.get(0);
        }

        updateAllVariations(variationPos + 1);
        selectedSku = InteractionAllVariation.Companion.returnSelectedSkuByVariations(product, orderVariationDefault, orderVariationSize, orderVariationColor);
    }

    /**
     * On success the keyboard is hidden and the screen closes; on error the loading dialog is
     * dismissed and the screen stays open with the entered email, so the user can send again.
     */
    SearchCallback.NotifyMeReturn notifyMeReturn = new SearchCallback.NotifyMeReturn() {
        @Override
        public void returnSuccess() {
            KeyboardHelper.hide(getContext(), toolbar);
            dismissLoadingDialog();
            finish();
        }

        @Override
        public void returnError(@NonNull MibevelError error) {
            dismissLoadingDialog();
            showError(error);
        }
    };

}
