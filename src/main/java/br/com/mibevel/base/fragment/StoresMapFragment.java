/*
 * Shows a list of store locations as pins on a Google map and opens a bottom info dialog for the
 * tapped store. The list and an optional pre-selected store id arrive as fragment arguments, are
 * decoded in onCreateView, and are drawn once the map is ready and a location permission is held.
 * initializeMap centers the camera, adds one pin per store with coordinates, and simulates a tap
 * on the pre-selected pin. The shared click listener finds the store behind a pin, animates the
 * camera to it and shows a dialog with contact, hours, distance, dial and route actions.
 * updateFragment replaces the list and redraws the map if it already exists.
 */
package br.com.mibevel.base.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import br.com.mibevel.base.R;
import br.com.mibevel.base.StoresActivity;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.StoreLocation;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.utils.base.MyLocation;
import br.com.mibevel.utils.ui.MibevelBaseFragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static android.util.TypedValue.COMPLEX_UNIT_DIP;
import static android.util.TypedValue.applyDimension;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link StoresMapFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StoresMapFragment extends MibevelBaseFragment implements OnMapReadyCallback, StoresActivity.StoresListener {
    /**
     * Argument key whose value is the store list serialized to JSON by Gson.
     */
    protected static final String STORE_LOCATION = "storeLocations";
    private static final String SELECTED_ID = "selectedId";
    /**
     * Zoom used for the initial camera position; the click listener zooms closer, to 13.
     */
    private static final int MAP_ZOOM = 10;
    protected GoogleMap map;
    private View view;
    /**
     * Starts empty so addMarkers simply adds nothing when no list argument was given.
     */
    private List<StoreLocation> storeLocations = new ArrayList<>();
    private LatLng myPosition;
    /**
     * Id of the store whose pin is tapped automatically after the markers are added; null means no
     * pin is opened.
     */
    private Integer selectedId = null;

    /**
     * Pin whose icon was switched to the active image, so the dialog's dismiss listener can switch
     * it back.
     */
    private Marker lastOpenned = null;


    /**
     * @return A new instance of fragment StoresMapFragment.
     */
    public static StoresMapFragment newInstance(List<StoreLocation> storeLocations, Integer selectedId) {
        // Serializes the list into the arguments so it survives fragment re-creation; the id is
        // put only when non-null because a Bundle int cannot hold null.
        StoresMapFragment fragment = new StoresMapFragment();
        Bundle args = new Bundle();
        args.putString(STORE_LOCATION, new Gson().toJson(storeLocations));
        if (selectedId != null) {
            args.putInt(SELECTED_ID, selectedId);
        }
        fragment.setArguments(args);
        fragment.selectedId = selectedId;
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with dispose in onPause, so the external APIs are initialized only while the
        // fragment is resumed.
        ExternalApis.INSTANCE.initialize(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        ExternalApis.INSTANCE.dispose(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_stores_map, container, false);

        // Decoded before getMapAsync so storeLocations and selectedId are set by the time
        // onMapReady runs.
        readBundle(getArguments());

        // The layout must contain a SupportMapFragment with id stores_map, otherwise the cast
        // result is null and getMapAsync throws.
        SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.stores_map);
        supportMapFragment.getMapAsync(this);

        return view;
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Removes every item from the options menu while this fragment is shown.
        menu.clear();

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // Either fine or coarse permission is enough; only when both are missing are they
        // requested, and the map is then left uninitialized by this method.
        if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, 50);
        } else {
            initializeMap();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    /**
     * A null bundle or empty JSON string keeps the current list; the selected id is only
     * overwritten when the key is present.
     */
    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            if (!TextUtils.isEmpty(bundle.getString(STORE_LOCATION))) {
                Gson gson = new Gson();
                Type storeLocationListType = new TypeToken<List<StoreLocation>>() {
                }.getType();
                storeLocations = gson.fromJson(bundle.getString(STORE_LOCATION), storeLocationListType);
            }
            if (bundle.containsKey(SELECTED_ID)) {
                selectedId = bundle.getInt(SELECTED_ID);
            }
        }
    }

    /**
     * Expects "latitude;longitude", e.g. "-23.5;-46.6" gives LatLng(-23.5, -46.6). A missing
     * value, a part count other than two ("1;2;3"), an empty part or a parse error all fall back
     * to the current MyLocation coordinates.
     */
    private LatLng parsePositionFromConfig() {
        String value = StoreConfig.getString(ConfigurationEnum.storeDefaultStartCoordinate);
        if (value == null) {
            return new LatLng(MyLocation.INSTANCE.getLatitude(), MyLocation.INSTANCE.getLongitude());
        }
        String[] prices = value.split(";");
        if (prices.length != 2) {
            return new LatLng(MyLocation.INSTANCE.getLatitude(), MyLocation.INSTANCE.getLongitude());
        }
        if (prices[0].isEmpty() || prices[1].isEmpty()) {
            return new LatLng(MyLocation.INSTANCE.getLatitude(), MyLocation.INSTANCE.getLongitude());
        }
        try {
            return new LatLng(Double.parseDouble(prices[0]), Double.parseDouble(prices[1]));
        } catch (Exception ex) {
            return new LatLng(MyLocation.INSTANCE.getLatitude(), MyLocation.INSTANCE.getLongitude());
        }
    }

    /**
     * Can run again after map.clear(), so it redoes everything: my-location layer, camera,
     * markers, listener and auto-selection.
     */
    protected void initializeMap() {

        if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            this.map.setMyLocationEnabled(false);
        } else {
            this.map.setMyLocationEnabled(true);
        }

        // A real device fix wins; otherwise the configured start coordinate is used.
        if (MyLocation.INSTANCE.isRealLocation()) {
            myPosition = new LatLng(MyLocation.INSTANCE.getLatitude(), MyLocation.INSTANCE.getLongitude());
        } else {
            myPosition = parsePositionFromConfig();
        }
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(myPosition, MAP_ZOOM));

        // Must run before the listener is set and before the simulated click, since the click
        // needs both the marker and the matching store in storeLocations.
        Marker marker = addMarkers();

        map.setOnMarkerClickListener(onMarkerClickListener);

        if (marker != null) {
            // Calls the listener directly, so the selected store's dialog opens exactly as if the
            // user had tapped its pin.
            onMarkerClickListener.onMarkerClick(marker);
        }
    }

    /**
     * Matches by exact double equality of the pin position with the store's coordinates; stores
     * without coordinates are skipped, and if several share a position the first in the list is
     * returned.
     */
    private StoreLocation getStoreLocationFromMarker(Marker marker) {
        for (StoreLocation storeLocation : storeLocations) {
            if (storeLocation.getLatitude() == null || storeLocation.getLongitude() == null) {
                continue;
            }
            if ((
                    storeLocation.getLatitude().doubleValue() == marker.getPosition().latitude
                            &&
                            storeLocation.getLongitude().doubleValue() == marker.getPosition().longitude
            )
            ) {
                return storeLocation;
            }
        }
        return null;
    }

    /**
     * Adds one pin per store that has both coordinates and returns the first pin whose store id
     * equals selectedId, or null when there is none.
     */
    private Marker addMarkers() {
        Marker foundMarker = null;
        for (StoreLocation storeLocation : storeLocations) {

            if (storeLocation.getLatitude() == null || storeLocation.getLongitude() == null) {
                continue;
            }

            Marker marker = map.addMarker(new MarkerOptions()
                    .title(storeLocation.getName())
                    .snippet("")
                    .position(new LatLng(storeLocation.getLatitude(), storeLocation.getLongitude()))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_mapa)));

            // getId() is only called when selectedId is non-null and no match has been found yet.
            if (selectedId != null && foundMarker == null && storeLocation.getId().equals(selectedId)) {
                foundMarker = marker;
            }
        }
        return foundMarker;
    }


    @Override
    public void updateFragment(List<StoreLocation> list) {
        // The list is kept even when the map is not ready yet, so a later initializeMap draws it.
        storeLocations = list;

        if (map == null) {
            return;
        }

        // Removes the old pins before initializeMap adds the new ones, so pins are not duplicated.
        map.clear();
        initializeMap();
    }

    private final GoogleMap.OnMarkerClickListener onMarkerClickListener = new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            final StoreLocation storeLocation = getStoreLocationFromMarker(marker);

            // Returning true consumes the tap, so the map's default centering and info window do
            // not appear, even for a pin with no matching store.
            if (storeLocation == null)
                return true;

            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_mapa_ativo));
            lastOpenned = marker;

            Point markerPosition = map.getProjection().toScreenLocation(new LatLng(storeLocation.getLatitude(), storeLocation.getLongitude()));
            markerPosition.set(
                    markerPosition.x,
                    markerPosition.y
                            - (int) applyDimension(
                            COMPLEX_UNIT_DIP,
                            80, getResources().getDisplayMetrics()
                    )
            );


            // A new dialog is created for every tap; it is only shown after the camera animation
            // below finishes.
            final Dialog dialog = new Dialog(getActivity());

            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(storeLocation.getLatitude(), storeLocation.getLongitude()))      // Sets the center of the map to the store location
                    .zoom(13)                   // Sets the zoom
                    .build();                   // Creates a CameraPosition from the builder

            // Animates for 1000 ms; if the animation is cancelled, onCancel does nothing and the
            // dialog is never shown.
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1000, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    //Line to be executed after Camera animation is completed
                    dialog.show();
                }

                @Override
                public void onCancel() {

                }
            });

            // Must come before setContentView, since Android rejects window features requested
            // after content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.WHITE));
            dialog.setContentView(R.layout.adapter_stores);
            // Without dimming the map stays fully visible behind the dialog.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);


            WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
            // Anchors the dialog to the bottom of the screen, raised by 200 dp converted to pixels
            // for the current density.
            wlp.gravity = Gravity.BOTTOM;
            wlp.y = (int) applyDimension(
                    COMPLEX_UNIT_DIP,
                    200, getResources().getDisplayMetrics()
            );

            ImageView adapter_stores_image = (ImageView) dialog.findViewById(R.id.adapter_stores_image);
            TextView adapter_stores_title = (TextView) dialog.findViewById(R.id.adapter_stores_title);
            TextView adapter_stores_description = (TextView) dialog.findViewById(R.id.adapter_stores_description);
            TextView adapter_stores_phone_text = (TextView) dialog.findViewById(R.id.adapter_stores_phone_text);
            TextView adapter_stores_time_text = (TextView) dialog.findViewById(R.id.adapter_stores_time_text);
            TextView adapter_stores_distance = (TextView) dialog.findViewById(R.id.adapter_stores_distance);

            LinearLayout adapter_stores_phone_layout = (LinearLayout) dialog.findViewById(R.id.adapter_stores_phone_layout);
            LinearLayout adapter_stores_time_layout = (LinearLayout) dialog.findViewById(R.id.adapter_stores_time_layout);
            LinearLayout adapter_stores_route_layout = (LinearLayout) dialog.findViewById(R.id.adapter_stores_route_layout);

            storeLocation.getProximity();
            // Distance text is computed from the device position to the store.
            adapter_stores_distance.setText(MyLocation.INSTANCE.getDistanceFormatted(storeLocation.getAsAndroidLocation()));

            adapter_stores_title.setText(storeLocation.getName());
            adapter_stores_description.setText(storeLocation.getAddress());
            adapter_stores_phone_text.setText(storeLocation.getContact());
            adapter_stores_time_text.setText(storeLocation.getOpening());

            // An empty image URL skips Picasso, leaving the layout's own image.
            if (!TextUtils.isEmpty(storeLocation.getImage())) {
                Picasso.with(getContext()).load(storeLocation.getImage()).placeholder(R.drawable.place_loja_mapa).into(adapter_stores_image);
            }

            // Visibility is set to VISIBLE first and then hidden only for an empty value.
            adapter_stores_phone_layout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(storeLocation.getContact())) {
                adapter_stores_phone_layout.setVisibility(View.GONE);
            }

            adapter_stores_time_layout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(storeLocation.getOpening())) {
                adapter_stores_time_layout.setVisibility(View.GONE);
            }

            adapter_stores_phone_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL only opens the dialer with the number filled in, so no call
                    // permission is needed.
                    Uri number = Uri.parse("tel:" + storeLocation.getContact());
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                    try {
                        startActivity(callIntent);
                    } catch (ActivityNotFoundException e) {
                        // No dialer app is installed, so the tap does nothing.
                    }
                }
            });


            adapter_stores_route_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Locale.ENGLISH keeps a dot as decimal separator; %f prints six decimals,
                    // e.g. latitude -23.5 becomes "-23.500000".
                    String uri = String.format(Locale.ENGLISH, "geo:%f,%f?q=%f,%f(%s)",
                            storeLocation.getLatitude(),
                            storeLocation.getLongitude(),
                            storeLocation.getLatitude(),
                            storeLocation.getLongitude(),
                            storeLocation.getName()
                    );

                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                    startActivity(intent);
                }
            });

            // On close, the pin recorded in lastOpenned goes back to the normal icon.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    lastOpenned.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_mapa));
                }
            });


            return true;
        }
    };


}
