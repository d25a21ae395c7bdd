/*
 * Binds one banner to an inflated view that holds an image, a loading indicator and a failure
 * indicator. It sizes the view from the banner's proportions and loads the image with Glide. Both
 * constructors and both setters call updateImage, so a new banner or size reloads at once. A click
 * records the event and forwards the banner's redirect to the listener.
 */
package br.com.mibevel.base.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import br.com.mibevel.base.R;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.model.Banner;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.provider.model.SearchCriteria;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class MibevelBannerElement implements View.OnClickListener {
    private Context context;
    private Banner banner;
    private View view;
    private int width;
    private int height;
    private final ImageView image;
    private final Listener listener;
    /**
     * A width of 0 means the screen width is used; a height of 0 means the height comes from the
     * banner's aspect ratio.
     */
    public MibevelBannerElement(Context context, View view, Banner banner, Listener listener) {
        this.banner = banner;
        this.context = context;
        this.view = view;
        this.listener = listener;
        width = 0;
        height = 0;
        image = (ImageView) view.findViewById(R.id.banner_image);
        image.setOnClickListener(this);
        updateImage();
    }

    public MibevelBannerElement(Context context, View view, Banner banner, Listener listener, int width, int height) {
        this.banner = banner;
        this.context = context;
        this.view = view;
        this.listener = listener;
        this.width = width;
        this.height = height;
        image = (ImageView) view.findViewById(R.id.banner_image);
        image.setOnClickListener(this);
        updateImage();
    }

    public void setBanner(Banner banner) {
        this.banner = banner;
        updateImage();
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        updateImage();
    }

    /**
     * Makes the image fill the view and trims what overflows, so a banner whose proportions differ
     * from the view's size still covers it.
     */
    void setCrop() {
        ImageView imageView = ((ImageView)view.findViewById(R.id.banner_image));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    private void updateImage() {
        // A missing banner or empty image URL hides the view, which is how the layout widgets keep
        // unused slots invisible.
        if (banner == null || banner.getImage() == null || banner.getImage().isEmpty()) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        // The old picture is cleared and the loading indicator shown, so the previous image is not
        // visible while the new one loads.
        image.setImageResource(R.color.transparent);
        view.findViewById(R.id.banner_loading).setVisibility(View.VISIBLE);
        view.findViewById(R.id.banner_failed).setVisibility(View.GONE);
        // The screen width is stored in the field, so later calls reuse it instead of measuring
        // again.
        if (width == 0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            width = size.x;
        }
        int bannerHeight = height;
        if (bannerHeight == 0) {
            // Integer math: width 1080 with a 1200x600 banner gives 540. The result is not stored,
            // so a later setBanner derives the height again from the new banner.
            bannerHeight = width * banner.getHeight() / banner.getWidth();
        }

        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view without layout params gets new LinearLayout params; otherwise the existing params
        // are changed in place.
        if (params == null) {
            params = new LinearLayout.LayoutParams(width, bannerHeight);
        } else {
            params.width = width;
            params.height = bannerHeight;
        }
        view.setLayoutParams(params);
        if (context == null)
            return;
        // Both callbacks return false, so Glide still sets the drawable or the error into the
        // image itself; they only switch the indicators.
        Glide.with(context).load(banner.getImage()).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                    boolean isFirstResource) {
                view.findViewById(R.id.banner_loading).setVisibility(View.GONE);
                view.findViewById(R.id.banner_failed).setVisibility(View.VISIBLE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                    DataSource dataSource, boolean isFirstResource) {
                view.findViewById(R.id.banner_loading).setVisibility(View.GONE);
                return false;
            }

        }).into(image);

    }

    @Override
    public void onClick(View v) {
        // The search origin is marked as banner before the listener receives the redirect.
        // Analytics gets the redirect title, or a fixed string when the title is null. Without a
        // redirect, only the event is recorded.
        if (banner == null) {
            return;
        }

        if (banner.getRedirect() != null) {
            banner.getRedirect().getSearchCriteria().setSearchOrigin(SearchCriteria.SearchOriginType.Banner);
        }
        Methods.setEvent(banner.getId(), context, 3);

        if (banner.getRedirect() != null) {
            if (banner.getRedirect().getTitle() == null) {
                ExternalApis.INSTANCE.sendClickBanner(context.getString(R.string.action_no_name_banner));
            } else {
                ExternalApis.INSTANCE.sendClickBanner(banner.getRedirect().getTitle());
            }

            if (listener != null) {
                listener.onBannerClick(banner.getRedirect());
            }
        }
    }

    public interface Listener {
        void onBannerClick(Redirect redir);
    }
}
