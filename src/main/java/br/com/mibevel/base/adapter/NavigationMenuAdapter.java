/*
 * Shows the navigation drawer's menu rows, each with an optional icon, a name and a badge count.
 * The constructor resolves every item's redirect module once and stores it in modules at the same
 * index as the item, so onBindViewHolder reads the badge count by position. Each module's badge
 * observable is subscribed to there, and every emission posts a full redraw to the main thread.
 * dispose() must be called when the menu goes away, because until then those subscriptions hold
 * the adapter. A click sends the item's name to ExternalApis, then hands its redirect, if any, to
 * the listener.
 */
package br.com.mibevel.base.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.R;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.model.CustomMenuItem;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.redirect.interfaces.RedirectInterface;
import br.com.mibevel.redirect.utils.RedirectEvaluator;
import br.com.mibevel.service.singleton.StoreTheme;

import com.bumptech.glide.Glide;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawer menu rows: icon, name and the badge count of the module the item leads to. Each module's
 * badge observable is followed until dispose() is called.
 */
public class NavigationMenuAdapter extends RecyclerView.Adapter<NavigationMenuAdapter.Holder> {

    /**
     * Used by Glide to load icons and by Holder to resolve the menu colors and the badge drawable.
     */
    private final Context context;
    private final Listener listener;
    private final List<CustomMenuItem> items;
    /**
     * Looked up once per item, since each lookup of a titled redirect is also reported as a menu
     * click to the analytics APIs.
     */
    private final List<RedirectInterface> modules = new ArrayList<>();
    private final CompositeDisposable badgeDisposables = new CompositeDisposable();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public NavigationMenuAdapter(Context context, Listener listener, List<CustomMenuItem> items) {
        this.context = context;
        this.listener = listener;
        // A null list becomes an empty one, so the loop below does nothing and getItemCount
        // returns 0.
        this.items = items != null ? items : new ArrayList<CustomMenuItem>();

        for (CustomMenuItem item : this.items) {
            // An entry is added for every item, even a null one, so modules and items keep the
            // same indices and modules.get(position) lines up with items.get(position).
            RedirectInterface module = RedirectEvaluator.getModuleInterface(item.getRedirect());
            modules.add(module);

            // With no module, or no badge observable, nothing is subscribed; that row's badge
            // stays hidden because the count read in onBindViewHolder is 0.
            Observable<?> badge = module != null ? module.getBadgeObservable() : null;
            if (badge != null) {
                // Emissions may come from a worker thread; rows are redrawn on the main thread.
                badgeDisposables.add(badge.subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Redraws every row, because the emission does not say which count
                                // changed, so each bind reads the badge count from its module
                                // again.
                                notifyDataSetChanged();
                            }
                        });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // A failing badge source only stops updating its count.
                    }
                }));
            }
        }
    }

    /**
     * clear() disposes every badge subscription but leaves the container usable; removing the
     * queued posts stops a redraw that arrives after the menu is gone.
     */
    public void dispose() {
        badgeDisposables.clear();
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_navigation_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final CustomMenuItem item = items.get(position);

        holder.name.setText(item.getName());

        if (!TextUtils.isEmpty(item.getIcon())) {
            holder.icon.setVisibility(View.VISIBLE);
            Glide.with(context).load(item.getIcon()).into(holder.icon);
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        RedirectInterface module = modules.get(position);
        // Zero or a negative count hides the badge; for example, a count of 3 shows the text "3".
        int count = module != null ? module.getBadgeCount() : 0;
        if (count > 0) {
            holder.badge.setVisibility(View.VISIBLE);
            holder.badge.setText(String.valueOf(count));
        } else {
            holder.badge.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getName() != null) {
                    // Sent before the redirect check, so a section entry without a redirect is
                    // still reported.
                    ExternalApis.INSTANCE.sendMenuClick(item.getName());
                }
                // Section entries may come without a redirect; they have nowhere to go.
                if (item.getRedirect() != null) {
                    listener.onRedirectClick(item.getRedirect());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Not static, because it reads the adapter's context for colors and the badge drawable.
     */
    public class Holder extends RecyclerView.ViewHolder {

        private final ImageView icon;
        private final TextView name;
        private final TextView badge;

        public Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.navigation_menu_item_icon);
            name = view.findViewById(R.id.navigation_menu_item_name);
            badge = view.findViewById(R.id.navigation_menu_item_badge);

            // Same background switch as the drawer in NavigationMenuActivity.
            boolean blackMenu = context.getResources().getBoolean(R.bool.MIBEVEL_USE_BLACK_COLOR_IN_NAVIGATION_MENU);
            int textColor = ContextCompat.getColor(context, blackMenu ? R.color.whiteColor : R.color.blackColor);
            name.setTextColor(textColor);

            // mutate() gives this row its own drawable, so the color filter does not change the
            // state shared by other drawables loaded from the same resource.
            Drawable badgeBackground = ContextCompat.getDrawable(context, R.drawable.navigation_menu_badge_background).mutate();
            badgeBackground.setColorFilter(StoreTheme.getInstance().getMibevelTheme().getNavigationBarCartBadgeColor().getFormattedColor(), PorterDuff.Mode.SRC_IN);
            badge.setBackground(badgeBackground);
        }
    }

    public interface Listener {
        void onRedirectClick(@NonNull Redirect redirect);
    }
}
