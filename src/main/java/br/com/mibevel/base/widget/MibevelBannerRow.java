/*
 * Lays out up to three banners side by side in a row inflated from a three-slot layout, sizing
 * them so they share the screen width. The constructors that receive banners run init to build the
 * three slot elements and then updateBanners to fill them, and setBanners repeats the fill later.
 * The row hides itself when there is nothing to show, and slots past the banner count get a null
 * banner. All banners in a row get the same height, taken from the tallest height-to-width ratio.
 */
package br.com.mibevel.base.widget;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;

import br.com.mibevel.base.R;
import br.com.mibevel.provider.model.Banner;
import br.com.mibevel.provider.model.BannerList;

import java.util.ArrayList;

public class MibevelBannerRow extends LinearLayout {

    /**
     * Passed to every slot element; it is null when the row is built with the context-only
     * constructor.
     */
    private final MibevelBannerElement.Listener listener;
    private ArrayList<MibevelBannerElement> bannerElements = new ArrayList<>();
    private LinearLayout view;
    /**
     * Stays null after the context-only constructor, and updateBanners treats that the same as an
     * empty list.
     */
    private BannerList banners;

    public MibevelBannerRow(Context context, BannerList banners, final MibevelBannerElement.Listener listener) {
        super(context);
        this.banners = banners;
        this.listener = listener;
        // init has to run before updateBanners, because updateBanners reads view and
        // bannerElements.
        init();
        updateBanners();
    }

    public MibevelBannerRow(Context context) {
        super(context);
        this.listener = null;
        init();
    }

    /**
     * Wraps the single banner in a new one-element list so it follows the same fill path, filling
     * only the first slot and emptying the other two.
     */
    public MibevelBannerRow(Context context, Banner banner, final MibevelBannerElement.Listener listener) {
        super(context);
        this.banners = new BannerList();
        this.banners.setBanners(new ArrayList<>());
        this.banners.getBanners().add(banner);
        this.listener = listener;
        init();
        updateBanners();
    }

    private void init() {
        // With this row as the root, inflate attaches the layout and returns the root itself, so
        // view is this row and hiding view hides the whole row.
        view = (LinearLayout) inflate(getContext(), R.layout.widget_banner_row_of_three, this);
        bannerElements.add(new MibevelBannerElement(getContext(), view.findViewById(R.id.banner_1), null, listener));
        bannerElements.add(new MibevelBannerElement(getContext(), view.findViewById(R.id.banner_2), null, listener));
        bannerElements.add(new MibevelBannerElement(getContext(), view.findViewById(R.id.banner_3), null, listener));
    }

    public void setBanners(BannerList banners) {
        this.banners = banners;
        updateBanners();
    }

    private void updateBanners() {
        // A null list, a null inner list and an empty list all hide the row before any division by
        // the banner count can happen.
        if(banners==null || banners.getBanners()==null || banners.getBanners().size() == 0) {
            view.setVisibility(GONE);
            return;
        }

        view.setVisibility(VISIBLE);

        // Calculate the max ratio of all banners
        float ratio = 0f;
        for (Banner b: banners.getBanners()) {
            // The float cast avoids integer division. For example, banners of 600x300 and 400x400
            // give 0.5 and 1.0, so ratio is 1.0 and every slot becomes square.
            ratio = Math.max(ratio, (float)b.getHeight() / b.getWidth());
        }

         /* Calculates the screen width */
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Calculate the width of each banner, sharing the screen width minus the spacing between them
        int shown = Math.min(bannerElements.size(), banners.getBanners().size());
        // Integer division truncates the result. For example, a 1080 px screen with 16 px spacing
        // and 3 banners gives (1080 - 2*16) / 3 = 349 px per banner.
        int width = (size.x - ((shown - 1) * getContext().getResources().getDimensionPixelSize(R.dimen.home_widget_spacing))) / shown;
        // Continuing the example, 349 * 1.0 gives a height of 349 px.
        int height = (int) (width * ratio);
        // Only the first three banners are shown, and banners past the slot count are ignored.
        // Slots beyond the list size are emptied, which hides them.
        for (int i = 0; i < shown ; i++) {
            bannerElements.get(i).setSize(width, height);
            bannerElements.get(i).setBanner(banners.getBanners().get(i));
        }
        for (int i = shown; i < bannerElements.size(); i++) {
            bannerElements.get(i).setBanner(null);
        }

    }
}
