package br.com.mibevel.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import br.com.mibevel.base.R;
import br.com.mibevel.base.widget.MibevelBannerElement;
import br.com.mibevel.provider.model.Banner;

import java.util.List;

/**
 * One full-width banner per page of the carousel.
 */
public class BannerListPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<Banner> banners;
    private final MibevelBannerElement.Listener listener;

    public BannerListPagerAdapter(Context context, List<Banner> banners, MibevelBannerElement.Listener listener) {
        this.context = context;
        this.banners = banners;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_banner_page, container, false);
        // Screen width, height from the banner's ratio. The pager measures its pages at its own
        // size anyway, so the taller banners of the list decide the visible height.
        new MibevelBannerElement(context, view, banners.get(position), listener);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return banners == null ? 0 : banners.size();
    }
}
