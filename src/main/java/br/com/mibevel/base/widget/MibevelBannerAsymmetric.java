/*
 * Lays out two banners side by side at a shared height, one taking 40% and the other 60% of the
 * usable screen width. One layout with three banner elements is inflated for both types.
 * updateImage picks a pair of elements by type, sizes them and hands each one a banner. An element
 * that gets no banner stays hidden.
 */
package br.com.mibevel.base.widget;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;

import br.com.mibevel.base.R;
import br.com.mibevel.provider.model.BannerList;

import java.util.ArrayList;

public class MibevelBannerAsymmetric extends LinearLayout {
    public static final int TYPE_40_60 = 0;
    public static final int TYPE_60_40 = 1;
    private BannerList banners;
    private ArrayList<MibevelBannerElement> bannerElements = new ArrayList<>();
    private int type = TYPE_40_60;

    private final MibevelBannerElement.Listener listener;

    public MibevelBannerAsymmetric(Context context) {
        super(context);
        listener = null;
        init();
    }

    public MibevelBannerAsymmetric(Context context, BannerList banners, int type, MibevelBannerElement.Listener listener) {
        super(context);
        this.banners = banners;
        this.type = type;
        this.listener = listener;
        init();
        updateImage();
    }

    /**
     * Each element starts with a null banner, which hides its view until setBanner gives it one.
     */
    private void init() {
        LinearLayout view = (LinearLayout) inflate(getContext(), R.layout.widget_banner_40_60, this);
        bannerElements.add(new MibevelBannerElement(getContext(), view.findViewById(R.id.banner_1), null, listener));
        bannerElements.add(new MibevelBannerElement(getContext(), view.findViewById(R.id.banner_2), null, listener));
        bannerElements.add(new MibevelBannerElement(getContext(), view.findViewById(R.id.banner_3), null, listener));
    }

    public void setBanners(BannerList banners) {
        this.banners = banners;
        updateImage();
    }

    private void updateImage() {
        // Exactly two banners are needed; any other count hides the whole row.
        if (banners == null ||
                banners.getBanners() == null ||
                banners.getBanners().size() != 2) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x - getContext().getResources().getDimensionPixelSize(R.dimen.home_widget_spacing);

        int height40 = 0;
        int height60 = 0;

        // Widths are multiplied by 4 or 6 and divided by 10 only at the end, which keeps integer
        // precision. Example: usable width 1040 and banner 0 at 800x400 gives 4160*400/8000 = 208.
        // Banner 1 at 600x600 gives 6240*600/6000 = 624. Both become 624, so the elements get
        // 416x624 and 624x624.
        if (type == TYPE_40_60) {
            int elementWidth = width * 4; // 40%
            height40 =
                    elementWidth * banners.getBanners().get(0).getHeight() / (banners.getBanners().get(0).getWidth() * 10);
            elementWidth = width * 6; // 60%
            height60 =
                    elementWidth * banners.getBanners().get(1).getHeight() / (banners.getBanners().get(1).getWidth() * 10);
            // Identical height
            height40 = Math.max(height40, height60);
            height60 = height40;
            // Draw in positions
            int elementWidth1 = width * 4;  // 40%
            int elementWidth2 = width * 6;  // 60%

            // The size is set before the banner, so the image loads with its final dimensions.
            bannerElements.get(0).setSize(
                    elementWidth1 / 10, height40);
            bannerElements.get(0).setBanner(banners.getBanners().get(0));
            bannerElements.get(1).setSize(
                    elementWidth2 / 10, height60);
            bannerElements.get(1).setBanner(banners.getBanners().get(1));
        } else {
            int elementWidth = width * 4; // 40%
            height60 =
                    elementWidth * banners.getBanners().get(1).getHeight() / (banners.getBanners().get(1).getWidth() * 10);
            elementWidth = width * 6; // 60%
            height40 =
                    elementWidth * banners.getBanners().get(0).getHeight() / (banners.getBanners().get(0).getWidth() * 10);
            // Identical height
            height40 = Math.max(height40, height60);
            height60 = height40;
            // Draw in positions
            int elementWidth1 = width * 4;  // 40%
            int elementWidth2 = width * 6;  // 60%

            bannerElements.get(1).setSize(
                    elementWidth2 / 10, height40);
            bannerElements.get(1).setBanner(banners.getBanners().get(0));
            bannerElements.get(2).setSize(
                    elementWidth1 / 10, height60);
            bannerElements.get(2).setBanner(banners.getBanners().get(1));
        }
    }
}
