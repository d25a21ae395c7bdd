/*
 * Lists favorite products, followed by one extra footer position whose spinner shows while the
 * listener's onLoadMore returns true. setProducts and addMore reduce each product's images to a
 * single 400 by 400 URL, taken from the first tagged image found on the product or, failing that,
 * on its SKUs. Binding a row picks the first seller with stock for the price, strikes through a
 * higher list price, and forwards buy, open and unfavorite actions to the Listener. removeIfExists
 * drops a product by realId and animates just that row.
 */
package br.com.mibevel.base.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.R;
import br.com.mibevel.favorite.FavoriteCheckboxHelper;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.Image;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.model.Seller;
import br.com.mibevel.provider.model.Sku;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.formatter.PriceFormatter;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FavoriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are the view types: positions 0 to size minus 1 are products, and the position equal
     * to the list size is the footer.
     */
    private static final int FOOTER = 1;
    private static final int ITEM = 0;

    private Context context;
    private Listener listener;
    private List<Product> products;

    public FavoriteAdapter(Context context, Listener listener, List<Product> products) {

        this.context = context;
        this.listener = listener;
        this.products = products;
    }

    /**
     * Takes the first image with a non-empty ImageTag, fills its first #width# and #height#
     * markers with 400, and replaces all of the product's images with one new Image that carries
     * only that URL. For example, a tag ending w=#width#&h=#height# becomes w=400&h=400. The
     * method returns right after clearing the product's list, which may be the list being
     * iterated, so the loop never continues over it.
     */
    private boolean setDefaultImage(Product product, List<Image> images) {

        for (Image image : images) {

            if (image != null && image.ImageTag != null && !image.ImageTag.isEmpty()) {
                Image newImage = new Image();
                newImage.ImageUrl = image.ImageTag.replaceFirst("#width#", "400").replaceFirst("#height#", "400");
                product.getImages().clear();
                product.getImages().add(newImage);
                return true;
            }
        }

        return false;
    }

    /**
     * Replaces the list and normalizes every product. The product's own images are tried first,
     * then each SKU's images in order, until one yields a tagged image. A product with no tagged
     * image is still kept; if its image list was null, it becomes an empty list.
     */
    public void setProducts(List<Product> products) {

        this.products = products;

        for (Product product : this.products) {

            if (product.getImages() == null) {
                product.setImages(new ArrayList<>());
            } else {

                if (setDefaultImage(product, product.getImages()))
                    continue;
            }

            if (product.getSkus() != null) {

                for (Sku sku : product.getSkus()) {

                    if (sku.getImages() != null) {

                        if (setDefaultImage(product, sku.getImages()))
                            break;
                    }
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Unlike setProducts, a new product is appended only when a tagged image is found in its own
     * images or its SKU images; the rest are left out. The whole list is then redrawn.
     */
    public void addMore(List<Product> products) {

        for (Product product : products) {

            if (product.getImages() == null) {
                product.setImages(new ArrayList<>());
            } else if (setDefaultImage(product, product.getImages())) {
                this.products.add(product);
                continue;
            }

            if (product.getSkus() != null) {

                for (Sku sku : product.getSkus()) {

                    if (sku.getImages() != null) {

                        if (setDefaultImage(product, sku.getImages())) {
                            this.products.add(product);
                            break;
                        }
                    }
                }
            }
        }

        notifyDataSetChanged();
    }

    private void removeProduct(Product product) {

        this.listener.removeProduct(product);
    }

    /**
     * Searches linearly by realId, removes the first match and notifies its position, so only that
     * row animates out. When nothing matches, it returns false and changes nothing.
     */
    public boolean removeIfExists(String realId) {

        int i = 0;

        while (i < this.products.size() && realId.compareTo(this.products.get(i).getRealId()) != 0) {

            i++;
        }

        if (i >= this.products.size())
            return false;

        this.products.remove(i);

        notifyItemRemoved(i);

        return true;
    }

    /**
     * Returns the first seller with quantity above zero, scanning SKUs and their sellers in order.
     * With no SKUs or no stocked seller, it returns a new seller with zero quantity and prices,
     * which sends the row down the out-of-stock branch.
     */
    private Seller getSellerAvailability(Product product) {

        if (product.getSkus() == null) {

            Seller vvs = new Seller();
            vvs.Quantity = 0;
            vvs.Price = 0;
            vvs.ListPrice = 0;

            return vvs;
        }

        for (Sku sku : product.getSkus()) {

            for (Seller vvs : sku.getSellers()) {

                if (vvs.Quantity <= 0)
                    continue;

                return vvs;
            }
        }

        Seller vvs = new Seller();
        vvs.Quantity = 0;
        vvs.Price = 0;
        vvs.ListPrice = 0;

        return vvs;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == FOOTER) {

            return new Footer(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_favorite_product_footer, parent, false));

        }

        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_favorite_product, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof Footer) {

            // onLoadMore is called every time the footer is bound, and its result alone decides
            // whether the spinner shows.
            if (this.listener != null && this.listener.onLoadMore()) {
                ((Footer) holder).loading.setVisibility(View.VISIBLE);
            } else {
                ((Footer) holder).loading.setVisibility(View.GONE);
            }
            return;
        }

        onBindViewProduct((Holder) holder, position);
    }

    @Override
    public int getItemViewType(int position) {

        // The null check matches getItemCount, which reports no positions at all for a null list.
        if (this.products != null && position == this.products.size())
            return FOOTER;

        return ITEM;
    }

    private void onBindViewProduct(Holder holder, int position) {

        final Product product = this.products.get(position);

        holder.name.setText(product.getName());
        holder.price.setTextColor(StoreTheme.getInstance(context).getMibevelTheme().getPriceLabelColor().getFormattedColor());

        FavoriteCheckboxHelper.init(context, holder.favorite, product);

        Seller sellerAvailability = getSellerAvailability(product);

        // A row counts as in stock only if the product says so and a seller with stock was found.
        if (product.isAvailability() && sellerAvailability.Quantity != 0) {

            // A special price replaces the regular price and shows its label; without one, the
            // label is hidden.
            if (sellerAvailability.SpecialPrice != null && sellerAvailability.SpecialPrice.getPrice() != null) {

                holder.slipLabel.setVisibility(View.VISIBLE);

                holder.price.setText(PriceFormatter.format(sellerAvailability.SpecialPrice.getPrice().floatValue()));
                holder.slipLabel.setText(sellerAvailability.SpecialPrice.getDescriptionProductCard());
            } else {

                holder.slipLabel.setVisibility(View.GONE);

                holder.price.setText(PriceFormatter.format(sellerAvailability.Price));
            }

            // The buy button is shown only if the holder left it enabled, so a store without the
            // shelf-buy setting keeps it GONE.
            if (holder.buy.isEnabled())
                holder.buy.setVisibility(View.VISIBLE);
        } else {

            holder.price.setText(R.string.error_product_out_of_stock);
            holder.slipLabel.setVisibility(View.GONE);

            holder.buy.setVisibility(View.INVISIBLE);
        }

        // For example, ListPrice 120 with Price 100 shows 120 struck through; an equal or lower
        // list price clears the text. This check also runs for out-of-stock rows, using the zero
        // seller's values.
        if (sellerAvailability.ListPrice > sellerAvailability.Price) {

            holder.listPrice.setText(PriceFormatter.format(sellerAvailability.ListPrice));
            holder.listPrice.setPaintFlags(holder.listPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {

            holder.listPrice.setText("");
        }

        // Products without any image tag keep an empty image list; show the placeholder for them
        String imageUrl = product.getImages().isEmpty() ? null : product.getImages().get(0).ImageUrl;
        Picasso.with(context).load(imageUrl).placeholder(R.drawable.placeholder).into(holder.image);

        // Configured button text overrides the layout text only when it is non-empty.
        if (StoreConfig.getInstance(context).getConfigurationString(ConfigurationEnum.buyButtonText) != null && !StoreConfig.getInstance(context).getConfigurationString(ConfigurationEnum.buyButtonText).isEmpty()) {
            holder.buy.setText(StoreConfig.getInstance(context).getConfigurationString(ConfigurationEnum.buyButtonText));
        }

        // Unchecking only asks the listener to remove the product; the row itself is not removed
        // here.
        holder.favorite.setOnCheckedChangeListener((compoundButton, isChecked) -> {

            if (!isChecked) {
                removeProduct(product);
            }
        });

        holder.itemView.setOnClickListener(view -> listener.openProduct(product));

        holder.buy.setOnClickListener(view -> listener.addToCart(product));
    }

    @Override
    public int getItemCount() {

        // One extra position for the loading footer
        return (this.products == null) ? 0 : this.products.size() + 1;
    }

    private class Footer extends RecyclerView.ViewHolder {

        private ProgressBar loading;

        private Footer(View itemView) {

            super(itemView);
            loading = itemView.findViewById(R.id.favorite_product_footer_loader);
        }
    }

    public class Holder extends RecyclerView.ViewHolder {

        private Button buy;
        private CheckBox favorite;
        private ImageView image;
        private TextView listPrice;
        private TextView name;
        private TextView price;
        private TextView slipLabel;

        public Holder(View view) {

            super(view);

            name = view.findViewById(R.id.favorite_product_name);
            price = view.findViewById(R.id.favorite_product_price);
            slipLabel = view.findViewById(R.id.favorite_product_slip_label);
            listPrice = view.findViewById(R.id.favorite_product_list_price);
            image = view.findViewById(R.id.favorite_product_image);
            favorite = view.findViewById(R.id.favorite_product_icon);
            buy = view.findViewById(R.id.favorite_product_buy);

            // hasBuyInShelf is read once per holder. With it off, the button is hidden and
            // disabled, and onBindViewProduct checks the disabled state to keep it hidden.
            if (!StoreConfig.getBoolean(ConfigurationEnum.hasBuyInShelf)) {

                buy.setVisibility(View.GONE);
                buy.setEnabled(false);
            }
        }
    }

    /**
     * Supplied by the hosting screen: the item actions, favorite removal, and onLoadMore, whose
     * result drives the footer spinner.
     */
    public interface Listener {

        void addToCart(Product product);
        boolean onLoadMore();
        void openProduct(Product product);
        void removeProduct(Product product);
    }
}
