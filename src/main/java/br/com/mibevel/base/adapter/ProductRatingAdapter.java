package br.com.mibevel.base.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.R;
import br.com.mibevel.provider.model.ProductRating;
import br.com.mibevel.utils.ui.formatter.DateFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Client reviews of a product. In preview mode (0, on the product screen) only the first few are
 * shown, followed by a "see all" footer, and the listener is told the heights so the embedding list
 * can size itself. In full mode (1) every loaded review is listed and more pages are appended with
 * addAll.
 */
public class ProductRatingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Last page requested by the full list. Static so the screen and its load-more callback share
     * it; the screen resets it with setPage(0).
     */
    public static int PAGE = 0;

    private static final int MODE_PREVIEW = 0;
    private static final int PREVIEW_SIZE = 3;
    private static final int ITEM = 0;
    private static final int FOOTER = 1;

    private final Context context;
    private final ProductRatingAdapterListener listener;
    private final List<ProductRating> ratings;
    private final int mode;

    public ProductRatingAdapter(Context context, ProductRatingAdapterListener listener, List<ProductRating> ratings, int mode) {
        this.context = context;
        this.listener = listener;
        this.ratings = ratings != null ? new ArrayList<>(ratings) : new ArrayList<ProductRating>();
        this.mode = mode;
    }

    public static void setPage(int page) {
        PAGE = page;
    }

    public void addAll(List<ProductRating> ratings) {
        int start = getItemCount();
        this.ratings.addAll(ratings);
        notifyItemRangeInserted(start, ratings.size());
    }

    private boolean isPreview() {
        return mode == MODE_PREVIEW;
    }

    private int getRatingCount() {
        return isPreview() ? Math.min(PREVIEW_SIZE, ratings.size()) : ratings.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position < getRatingCount() ? ITEM : FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == FOOTER) {
            return new Footer(inflater.inflate(R.layout.item_product_rating_footer, parent, false));
        }
        return new Holder(inflater.inflate(R.layout.item_product_rating, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof Footer) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.seeAllProductRatings(ratings);
                }
            });
        } else {
            bindRating((Holder) holder, ratings.get(position));
        }

        if (isPreview()) {
            // Heights are known only after layout. A review row reports its own height as an
            // estimate for every row; the footer, laid out last, reports the exact total.
            final boolean isFooter = holder instanceof Footer;
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    if (isFooter) {
                        listener.updateRecyclerViewSizeFooter(getPreviewHeight(holder.itemView));
                    } else if (holder.getAdapterPosition() == 0) {
                        listener.updateRecyclerViewSize(holder.itemView.getHeight());
                    }
                }
            });
        }
    }

    /**
     * Sum of the rows laid out in the footer's list, plus that list's vertical padding.
     */
    private int getPreviewHeight(View footer) {
        ViewGroup list = (ViewGroup) footer.getParent();
        if (list == null) {
            return footer.getHeight();
        }
        int height = list.getPaddingTop() + list.getPaddingBottom();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            height += child.getHeight() + params.topMargin + params.bottomMargin;
        }
        return height;
    }

    private void bindRating(Holder holder, ProductRating rating) {
        holder.ratingBar.setRating(rating.getRating());

        setTextOrHide(holder.title, rating.getTitle());
        setTextOrHide(holder.text, rating.getText());
        setTextOrHide(holder.name, rating.getName());

        if (!TextUtils.isEmpty(rating.getDate())) {
            holder.date.setVisibility(View.VISIBLE);
            holder.date.setText(DateFormatter.format(context, rating.getDate(), DateFormatter.Type.DATE_ONLY));
        } else {
            holder.date.setVisibility(View.GONE);
        }
    }

    private void setTextOrHide(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }

    @Override
    public int getItemCount() {
        // The preview gets a footer only when it has reviews to open.
        int count = getRatingCount();
        return (isPreview() && count > 0) ? count + 1 : count;
    }

    public static class Holder extends RecyclerView.ViewHolder {

        private final RatingBar ratingBar;
        private final TextView title;
        private final TextView text;
        private final TextView name;
        private final TextView date;

        public Holder(View view) {
            super(view);
            ratingBar = view.findViewById(R.id.product_rating_item_bar);
            title = view.findViewById(R.id.product_rating_item_title);
            text = view.findViewById(R.id.product_rating_item_text);
            name = view.findViewById(R.id.product_rating_item_name);
            date = view.findViewById(R.id.product_rating_item_date);
        }
    }

    public static class Footer extends RecyclerView.ViewHolder {

        public Footer(View view) {
            super(view);
        }
    }

    public interface ProductRatingAdapterListener {
        void updateRecyclerViewSize(int size);
        void updateRecyclerViewSizeFooter(int size);
        void seeAllProductRatings(List<ProductRating> productRatings);
    }
}
