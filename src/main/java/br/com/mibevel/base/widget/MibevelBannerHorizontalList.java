/*
 * Shows a titled, horizontally scrolling row of banners, each item two fifths of the screen wide.
 * init builds the recycler and its adapter once. setBanners and the full constructor then pass the
 * title, a shared item height and the banner list to that adapter, and size the recycler to fit.
 */
package br.com.mibevel.base.widget;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.R;
import br.com.mibevel.base.adapter.AdapterBannerHorizontalList;
import br.com.mibevel.provider.model.BannerList;

import java.util.ArrayList;

public class MibevelBannerHorizontalList extends LinearLayout {
    private BannerList banners;
    private RecyclerView recycler;
    private MibevelTitle title;
    private ArrayList<MibevelBannerElement> bannerElements = new ArrayList<>();
    private int width;

    private final MibevelBannerElement.Listener listener;

    public MibevelBannerHorizontalList(Context context) {
        super(context);
        listener = null;
        init();
    }

    public MibevelBannerHorizontalList(Context context, BannerList banners, MibevelBannerElement.Listener listener) {
        super(context);
        this.banners = banners;
        this.listener = listener;
        init();
        updateImages();
    }


    private void init() {
        LinearLayout view = (LinearLayout) inflate(getContext(), R.layout.widget_horizontal_banner_list, this);
        recycler = view.findViewById(R.id.horizontal_banner_list_view);
        title = view.findViewById(R.id.horizontal_banner_list_title);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Dividing by 2.5 fits about two and a half items across, e.g. a 1080 px screen gives 432.
        width = (int) (size.x / 2.5);

        recycler.setLayoutManager(new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false));
        recycler.setAdapter(new AdapterBannerHorizontalList(getContext(), width, listener));
    }

    public void setBanners(BannerList banners) {
        this.banners = banners;
        updateImages();
    }

    private void updateImages() {
        // An absent or empty list hides the whole widget.
        if (banners == null ||
                banners.getBanners() == null ||
                banners.getBanners().size() == 0) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        title.setText(banners.getTitle());

        // Only the first banner's aspect ratio sets the height of every item, e.g. 432 wide with a
        // 1200x600 banner gives 216. The recycler adds the border dimension twice to that.
        int height =
                width * banners.getBanners().get(0).getHeight() / banners.getBanners().get(0).getWidth();
        ((AdapterBannerHorizontalList) recycler.getAdapter()).setHeight(height);

        int recyclerHeight = height + getContext().getResources().getDimensionPixelOffset(R.dimen.home_banner_horizontal_border) * 2;
        ViewGroup.LayoutParams params = recycler.getLayoutParams();
        params.height = recyclerHeight;
        recycler.setLayoutParams(params);

        ((AdapterBannerHorizontalList) recycler.getAdapter()).setBanners(banners.getBanners());
    }
}
