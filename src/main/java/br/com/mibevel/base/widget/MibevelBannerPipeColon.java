/*
 * Lays out three banners as one tall banner beside two stacked ones, with the tall one on either
 * side depending on type. init inflates two blocks holding five elements in total. updateImage
 * shows one block and makes the tall element as high as the stacked column. It then hands the
 * three banners to consecutive elements, starting at an offset set by type.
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

public class MibevelBannerPipeColon extends LinearLayout {
    public static final int TYPE_PIPE_COLON = 0;
    public static final int TYPE_COLON_PIPE = 1;
    private BannerList banners;
    private LinearLayout view;
    private ArrayList<MibevelBannerElement> bannerElements = new ArrayList<>();
    private int type = TYPE_PIPE_COLON;

    private final MibevelBannerElement.Listener listener;

    public MibevelBannerPipeColon(Context context) {
        super(context);
        listener = null;
        init();
    }

    public MibevelBannerPipeColon(Context context, BannerList banners, int type, MibevelBannerElement.Listener listener) {
        super(context);
        this.banners = banners;
        this.type = type;
        this.listener = listener;
        init();
        updateImage();
    }


    public void init() {
        view = (LinearLayout) inflate(getContext(), R.layout.widget_banner_pipe_colon, this);
        bannerElements.add(new MibevelBannerElement(getContext(), view.findViewById(R.id.banner_1), null, listener));
        bannerElements.add(new MibevelBannerElement(getContext(), view.findViewById(R.id.banner_2), null, listener));
        bannerElements.add(new MibevelBannerElement(getContext(), view.findViewById(R.id.banner_3), null, listener));
        bannerElements.add(new MibevelBannerElement(getContext(), view.findViewById(R.id.banner_4), null, listener));
        bannerElements.add(new MibevelBannerElement(getContext(), view.findViewById(R.id.banner_5), null, listener));
    }

    private void updateImage() {
        // Exactly three banners are needed; any other count hides the widget.
        if (banners == null ||
                banners.getBanners() == null ||
                banners.getBanners().size() != 3) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int elementWidth = (size.x - getContext().getResources().getDimensionPixelSize(R.dimen.home_widget_spacing)) / 2;
        int height = 0;

        // Every element first gets half the width and height 0, so it takes its height from its
        // own banner. Elements that never get a banner stay hidden.
        for (MibevelBannerElement item : bannerElements) {
            item.setSize(elementWidth,0);
        }

        // The tall element spans both stacked banners plus one spacing. Example: screen 1080 with
        // spacing 40 gives a half width of 520. Two 1040x520 banners give 260 each, so the height
        // is 40+260+260 = 560.
        height += getContext().getResources().getDimensionPixelOffset(R.dimen.home_widget_spacing);

        int offset = 0;

        // With COLON_PIPE, banner 0 goes to element 2 as the tall one, and banners 1 and 2 fill
        // elements 3 and 4. Otherwise banners 0 and 1 fill elements 0 and 1, and banner 2 becomes
        // the tall element 2.
        if (type == TYPE_COLON_PIPE) {
            height +=
                    elementWidth * banners.getBanners().get(1).getHeight() / banners.getBanners().get(1).getWidth();
            height +=
                    elementWidth * banners.getBanners().get(2).getHeight() / banners.getBanners().get(2).getWidth();
            offset = 2;
            view.findViewById(R.id.banner_block_left).setVisibility(GONE);
            view.findViewById(R.id.banner_block_right).setVisibility(VISIBLE);
        } else {
            height +=
                    elementWidth * banners.getBanners().get(0).getHeight() / banners.getBanners().get(0).getWidth();
            height +=
                    elementWidth * banners.getBanners().get(1).getHeight() / banners.getBanners().get(1).getWidth();
            offset = 0;
            view.findViewById(R.id.banner_block_left).setVisibility(VISIBLE);
            view.findViewById(R.id.banner_block_right).setVisibility(GONE);
        }

        bannerElements.get(2).setSize(elementWidth, height);
        bannerElements.get(2).setCrop();
        for (int i = 0; i < banners.getBanners().size(); i++) {
            bannerElements.get(i + offset).setBanner(banners.getBanners().get(i));
        }
    }
}
