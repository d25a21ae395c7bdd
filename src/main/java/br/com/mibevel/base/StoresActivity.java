/*
 * Fetches all stores with StoreService and shows them in a RecyclerView and in a
 * StoresMapFragment, which gets them through StoresListener. onCreate either reuses the map
 * fragment already in its container or adds a new one that holds the still-empty stores list and
 * the store id from the intent, and then starts the load. Each reply, or an empty list on failure,
 * goes through setStores. setStores refills the shared stores list, sorts it by distance when the
 * device location is known, refreshes the rows and the empty view, and hands a copy to the map.
 * Each row can dial the store, open a route in a map app, or show the map again with that store.
 */
package br.com.mibevel.base;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.fragment.StoresMapFragment;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.StoreLocation;
import br.com.mibevel.storepresenter.StoreCallback;
import br.com.mibevel.storepresenter.StoreService;
import br.com.mibevel.utils.base.MyLocation;
import br.com.mibevel.utils.ui.MibevelBaseActivity;

import com.squareup.picasso.Picasso;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Store locator: the stores on a map (StoresMapFragment) and in a list below it. The int extra
 * "StoreKeyId" opens the map on that store.
 */
public class StoresActivity extends MibevelBaseActivity {

    private static final String EXTRA_STORE_KEY_ID = "StoreKeyId";

    /**
     * Receives the stores once they are loaded.
     */
    public interface StoresListener {
        void updateFragment(List<StoreLocation> list);
    }

    /**
     * Cleared and refilled by setStores. The adapter binds from it directly.
     */
    private final List<StoreLocation> stores = new ArrayList<>();
    /**
     * The map fragment currently shown. showMap replaces it each time it adds a new fragment.
     */
    private StoresListener listener;
    private RecyclerView list;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stores);
        setTitle(R.string.title_activity_stores);
        setDisplayHomeAsUpEnabled(true);

        // Stays null without the extra, so no store is passed to the map. With the extra present
        // but not an int, the default -1 is passed.
        Integer selectedId = null;
        if (getIntent().hasExtra(EXTRA_STORE_KEY_ID)) {
            selectedId = getIntent().getIntExtra(EXTRA_STORE_KEY_ID, -1);
        }

        // After recreation the fragment manager has already restored the map fragment, so it is
        // reused instead of adding a second one.
        StoresMapFragment fragment = (StoresMapFragment) getSupportFragmentManager().findFragmentById(R.id.stores_map_container);
        if (fragment == null) {
            showMap(selectedId);
        } else {
            listener = fragment;
        }

        emptyView = findViewById(R.id.stores_empty);
        list = findViewById(R.id.stores_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new StoresAdapter());

        loadStores();
    }

    private void showMap(Integer selectedId) {
        // On the first call stores is still empty, and the loaded stores arrive later through
        // updateFragment. From a row tap, the new fragment gets the loaded stores and the tapped
        // store's id, and replace removes the previous map.
        StoresMapFragment fragment = StoresMapFragment.newInstance(stores, selectedId);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.stores_map_container, fragment)
                .commit();
        listener = fragment;
    }

    private void loadStores() {
        showLoadingDialog();
        StoreService.getStores(this, new StoreCallback.StoresReturn() {
            @Override
            public void returnSuccess(@NotNull List<? extends StoreLocation> result) {
                dismissLoadingDialog();
                setStores(result);
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                dismissLoadingDialog();
                showError(error);
                // A failed load still runs setStores with an empty list, so the empty view shows
                // and the map is sent an empty list.
                setStores(new ArrayList<StoreLocation>());
            }
        });
    }

    /**
     * Runs for each load reply, success or failure. The map gets its stores only through this
     * method.
     */
    private void setStores(List<? extends StoreLocation> result) {
        stores.clear();
        stores.addAll(result);

        // Nearest first once the device location is known; stores without coordinates go last.
        if (MyLocation.INSTANCE.isRealLocation()) {
            // Collections.sort is stable, so equal distances keep the reply order and stores
            // without coordinates stay at the end in reply order. Example: distances 2500, none
            // and 800 sort to 800, 2500, none. Without a real location, the reply order is kept.
            Collections.sort(stores, new Comparator<StoreLocation>() {
                @Override
                public int compare(StoreLocation a, StoreLocation b) {
                    return Float.compare(distanceOf(a), distanceOf(b));
                }
            });
        }

        list.getAdapter().notifyDataSetChanged();
        emptyView.setVisibility(stores.isEmpty() ? View.VISIBLE : View.GONE);

        // A copy, so a later clear and addAll here do not change the list the map holds.
        listener.updateFragment(new ArrayList<>(stores));
    }

    private static boolean hasPosition(StoreLocation store) {
        return store.getLatitude() != null && store.getLongitude() != null;
    }

    /**
     * Returns Float.MAX_VALUE when the store has no coordinates or no distance is available, which
     * places it after every measured store.
     */
    private static float distanceOf(StoreLocation store) {
        Float distance = hasPosition(store) ? MyLocation.INSTANCE.getDistanceTo(store.getAsAndroidLocation()) : null;
        return distance == null ? Float.MAX_VALUE : distance;
    }

    private void openDial(StoreLocation store) {
        try {
            // The phone row is hidden when the contact is empty, so this is only reached with a
            // number to dial.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + store.getContact())));
        } catch (ActivityNotFoundException e) {
            // No dialer app is installed, so the tap does nothing.
        }
    }

    private void openRoute(StoreLocation store) {
        // Locale.ENGLISH makes %f use a dot as the decimal separator, which the comma-separated
        // geo URI needs. Example: latitude -23.5, longitude -46.6 and name Loja give
        // "geo:-23.500000,-46.600000?q=-23.500000,-46.600000(Loja)".
        String uri = String.format(Locale.ENGLISH, "geo:%f,%f?q=%f,%f(%s)",
                store.getLatitude(), store.getLongitude(),
                store.getLatitude(), store.getLongitude(),
                store.getName());
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    private class StoresAdapter extends RecyclerView.Adapter<StoreHolder> {

        @NonNull
        @Override
        public StoreHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new StoreHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_stores, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull StoreHolder holder, int position) {
            final StoreLocation store = stores.get(position);

            holder.title.setText(store.getName());
            holder.description.setText(store.getAddress());

            // Distance text is only computed for stores with coordinates. A null or empty result
            // hides the view.
            String distance = hasPosition(store) ? MyLocation.INSTANCE.getDistanceFormatted(store.getAsAndroidLocation()) : null;
            holder.distance.setText(distance);
            holder.distance.setVisibility(TextUtils.isEmpty(distance) ? View.GONE : View.VISIBLE);

            holder.phoneText.setText(store.getContact());
            holder.phoneLayout.setVisibility(TextUtils.isEmpty(store.getContact()) ? View.GONE : View.VISIBLE);
            holder.phoneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDial(store);
                }
            });

            holder.timeText.setText(store.getOpening());
            holder.timeLayout.setVisibility(TextUtils.isEmpty(store.getOpening()) ? View.GONE : View.VISIBLE);

            // The route needs coordinates because the geo URI is built from them.
            holder.routeLayout.setVisibility(hasPosition(store) ? View.VISIBLE : View.GONE);
            holder.routeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openRoute(store);
                }
            });

            if (TextUtils.isEmpty(store.getImage())) {
                // Cancels any load still pending for this reused view, so an older store's image
                // cannot replace the placeholder later.
                Picasso.with(holder.image.getContext()).cancelRequest(holder.image);
                holder.image.setImageResource(R.drawable.place_loja_mapa);
            } else {
                Picasso.with(holder.image.getContext()).load(store.getImage()).placeholder(R.drawable.place_loja_mapa).into(holder.image);
            }

            // Opens the map on this store, the same way the "StoreKeyId" extra does.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores without coordinates ignore the tap.
                    if (hasPosition(store)) {
                        showMap(store.getId());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return stores.size();
        }
    }

    private static class StoreHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView description;
        final TextView distance;
        final View phoneLayout;
        final TextView phoneText;
        final View timeLayout;
        final TextView timeText;
        final View routeLayout;

        StoreHolder(View view) {
            super(view);
            image = view.findViewById(R.id.adapter_stores_image);
            title = view.findViewById(R.id.adapter_stores_title);
            description = view.findViewById(R.id.adapter_stores_description);
            distance = view.findViewById(R.id.adapter_stores_distance);
            phoneLayout = view.findViewById(R.id.adapter_stores_phone_layout);
            phoneText = view.findViewById(R.id.adapter_stores_phone_text);
            timeLayout = view.findViewById(R.id.adapter_stores_time_layout);
            timeText = view.findViewById(R.id.adapter_stores_time_text);
            routeLayout = view.findViewById(R.id.adapter_stores_route_layout);
        }
    }
}
