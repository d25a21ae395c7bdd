/*
 * Shows banners in a pager that advances by itself, with a page indicator when there is more than
 * one page. init sets the adapter, sizes the pager from the tallest banner proportion and arms a
 * one-shot timer task. Each page selection arms the task again, which keeps the rotation going.
 * Window focus, attach and detach start and stop the timer.
 */
package br.com.mibevel.base.widget;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import br.com.mibevel.base.R;
import br.com.mibevel.base.adapter.BannerListPagerAdapter;
import br.com.mibevel.provider.model.Banner;
import br.com.mibevel.provider.model.BannerList;
import br.com.mibevel.utils.ui.widget.MibevelPageIndicator;

import java.util.Timer;
import java.util.TimerTask;

public class MibevelBannerList extends RelativeLayout {
    private Context context;
    private BannerList bannerList;
    private ViewPager viewPager;

    private Timer timer;
    private TimerTask timerTask;

    private final MibevelBannerElement.Listener listener;

    public MibevelBannerList(Context context) {
        super(context);
        this.context = context;
        this.bannerList = new BannerList();
        listener = null;
        init();
    }

    public MibevelBannerList(Context context, BannerList bannerList, MibevelBannerElement.Listener listener) {
        super(context);
        this.context = context;
        this.bannerList = bannerList;
        this.listener = listener;
        init();
    }

    private void init() {
        View view = inflate(context, R.layout.widget_banner_list, this);
        viewPager = (ViewPager)view.findViewById(R.id.banner_list_pager);
        viewPager.setAdapter(new BannerListPagerAdapter(context, bannerList.getBanners(), listener));
        // The pager height follows the largest height-to-width ratio. For example, banners of
        // 1200x600 and 1000x800 give 0.8, which makes 864 on a 1080 px screen. With no banners the
        // height is 0.
        float ratio = 0;
        for (Banner banner : bannerList.getBanners()) {
            ratio = Math.max(ratio, ((float) banner.getHeight() / (float) banner.getWidth()));
        }
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        viewPager.getLayoutParams().height = (int)(ratio * size.x);

        MibevelPageIndicator pageIndicator = (MibevelPageIndicator) view.findViewById(R.id.banner_list_indicator);

        // Displays indicator only in case there is more than one element
        if(viewPager.getAdapter().getCount()>1) {
            pageIndicator.setViewPager(viewPager);
            pageIndicator.setVisibility(VISIBLE);
        } else {
            pageIndicator.setVisibility(GONE);
        }

        timer = new Timer();
        initalizeTimerScroll();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                initalizeTimerScroll();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Cancels any pending task before scheduling a new one, so only one advance waits at a time.
     * It also recreates the timer after onDetachedFromWindow has cancelled and cleared it.
     */
    private void initalizeTimerScroll(){
        if(timerTask != null) {
            timerTask.cancel();
        }

        if(timer == null) {
            timer = new Timer();
        }

        // A transition delay of 0 falls back to 5000 ms.
        final int delay = bannerList.getTransitionDelay() != 0 ? bannerList.getTransitionDelay() : 5000;

        timerTask = new TimerTask() {
            @Override
            public void run() {

                // The task runs on the timer's thread, so the page change is posted to the view's
                // handler for the UI thread. With no handler, as when detached, the step is
                // skipped.
                Handler handler = getHandler();
                if (handler == null) {
                    Log.e(getClass().getSimpleName(), "Handler para o TimerTask veio nulo!");
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // Wraps to the first page after the last, e.g. with 3 pages, item 2 moves
                        // to 0. The onPageSelected that follows arms the next step.
                        if ((viewPager.getCurrentItem() + 1) >= viewPager.getAdapter().getCount()) {
                            viewPager.setCurrentItem(0, true);
                        } else {
                            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                        }
                    }
                });
            }
        };

        timer.schedule(timerTask, delay);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Losing focus cancels only the pending task; the timer itself stays, so regaining focus
        // can schedule again.
        if (hasWindowFocus) {
            initalizeTimerScroll();
        } else {
            if (timerTask != null) {
                timerTask.cancel();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initalizeTimerScroll();
    }
}
