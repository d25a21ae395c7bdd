package br.com.mibevel.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.R;
import br.com.mibevel.base.widget.MibevelBannerElement;
import br.com.mibevel.provider.model.Banner;

import java.util.ArrayList;
import java.util.List;

/**
 * Banners of one fixed size in a sideways strip. Each slot is bound by MibevelBannerElement, which
 * loads the image and reports clicks.
 */
public class AdapterBannerHorizontalList extends RecyclerView.Adapter<AdapterBannerHorizontalList.Holder> {

    private final Context context;
    private final int width;
    private final MibevelBannerElement.Listener listener;
    private int height;
    private List<Banner> banners = new ArrayList<>();

    public AdapterBannerHorizontalList(Context context, int width, MibevelBannerElement.Listener listener) {
        this.context = context;
        this.width = width;
        this.listener = listener;
    }

    /**
     * Applies to rows bound from now on, so setBanners should follow.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    public void setBanners(List<Banner> banners) {
        this.banners = banners != null ? banners : new ArrayList<Banner>();
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banner_horizontal_list, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // A height of 0 (setHeight not called) lets the element derive it from the banner's ratio.
        new MibevelBannerElement(context, holder.itemView, banners.get(position), listener, width, height);
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {

        Holder(View view) {
            super(view);
        }
    }
}
