/*
 * Receives geofence events and posts a store notification for any transition other than exit. The
 * request ID of the first triggering geofence is parsed as an integer and looked up in a
 * StoreLocation list stored as JSON in shared preferences under TAG_STORES. A store without a push
 * message is ignored. A cooldown kept through Cache limits repeats, using either one time shared
 * by all stores or one per store. Tapping the notification relaunches the app's launch activity
 * with the store ID as an extra.
 */
package br.com.mibevel.base;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import br.com.mibevel.provider.model.StoreLocation;
import br.com.mibevel.service.singleton.Cache;
import br.com.mibevel.service.singleton.MibevelConfig;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GeofenceService extends IntentService {

    /**
     * Preference key of the JSON store list read in onHandleIntent.
     */
    public static String TAG_STORES = "STORES_LIST";
    private static String TAG = "Geofence Service";

    public GeofenceService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        if (!geofencingEvent.hasError() && geofencingEvent.getGeofenceTransition() != Geofence.GEOFENCE_TRANSITION_EXIT) {

            // Only the first triggering geofence is handled, even when several fire in the same
            // event.
            String requestId = geofencingEvent.getTriggeringGeofences().get(0).getRequestId();
            SharedPreferences preferences = MibevelConfig.getInstance().getSharedPreferences(this);
            String storage = preferences.getString(TAG_STORES, "");

            if (TextUtils.isEmpty(storage)) {
                return;
            }

            Type listType = new TypeToken<List<StoreLocation>>() {
            }.getType();

            ArrayList<StoreLocation> mListStores = new Gson().fromJson(storage, listType);
            StoreLocation location = null;

            if (mListStores != null && mListStores.size() > 0) {
                for (int i = 0; i < mListStores.size(); i++) {
                    // Request IDs must be decimal integers or parseInt throws. The loop does not
                    // stop at a match, so with duplicate IDs the last store in the list is used.
                    if (mListStores.get(i).getId() == Integer.parseInt(requestId)) {
                        location = mListStores.get(i);
                    }
                }

            }

            if (location == null || TextUtils.isEmpty(location.getPushMessage())) {
                return;
            }

            // A global cooldown, when set, takes precedence over the per-store one
            Cache cache = new Cache();
            int cooldownGlobal = 0;

            try {
                // getInt throws when the key holds another type, and the catch then leaves the
                // value at 0, which selects the per-store cooldown.
                cooldownGlobal = preferences.getInt("GLOBAL_COOLDOWN_KEY", 0);
            } catch (Exception e) {

            }

            if (cooldownGlobal != 0) {
                // A cached time of 0 means no cooldown has been recorded yet, and a time before
                // now means it has run out. The notification is shown first and the new cooldown
                // recorded after it.
                if (cache.getCacheTimeGlobalGeoFence() == 0
                        || cache.getCacheTimeGlobalGeoFence() < System.currentTimeMillis()) {
                    showNotification(location);
                    cache.saveCacheTimeGlobalGeoFence(cooldownGlobal);
                }
            } else {
                // The per-store time is keyed by the store ID string and is renewed from that
                // store's own push cooldown.
                if (cache.getCacheTimeGeoFence(location.getId().toString()) == 0
                        || cache.getCacheTimeGeoFence(location.getId().toString()) < System.currentTimeMillis()) {
                    showNotification(location);
                    cache.saveCacheTimeGeofence(location.getId().toString(), location.getPushCooldown());
                }
            }
        }
    }

    private void showNotification(StoreLocation storeLocation) {

        Intent openStoreLocationsIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());

        // Without a launch intent for the package, no notification is posted.
        if (openStoreLocationsIntent == null) {
            return;
        }

        // Clearing the task makes a tap start the app fresh from its launch activity.
        openStoreLocationsIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        openStoreLocationsIntent.putExtra("ExtraOpenStoreLocationId", storeLocation.getId());

        // Channels exist only from Android O. One named after this class is created once with high
        // importance and then reused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null && notificationManager.getNotificationChannel(this.getClass().getName()) == null) {
                notificationManager.createNotificationChannel(new NotificationChannel(this.getClass().getName(), this.getClass().getName(), NotificationManager.IMPORTANCE_HIGH));
            }
        }

        // Request code 0 with FLAG_UPDATE_CURRENT means each new notification refreshes the extras
        // of a single shared PendingIntent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, this.getClass().getName())
                .setContentTitle(getString(R.string.app_name))
                .setContentText(storeLocation.getPushMessage())
                .setSmallIcon(R.drawable.ic_store_push)
                .setContentIntent(PendingIntent.getActivity(this, 0, openStoreLocationsIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(storeLocation.getPushMessage()))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{150, 300, 150, 600})
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        // The store ID doubles as the notification ID, so a later notification for the same store
        // replaces the earlier one.
        NotificationManagerCompat.from(this).notify(storeLocation.getId(), builder.build());
    }
}
