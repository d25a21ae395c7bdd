/*
 * Keeps a process-wide map of push and analytics identifiers for the device, stores it as JSON in
 * the app's shared preferences and reports it to the server. The map is loaded from preferences by
 * the first read or write that finds it empty. setDevice stores a value and, unless onTime is
 * true, rebuilds a DeviceInfo from the map plus the client, device id and location, then saves and
 * sends it. addDevice runs that same save-and-send path on demand. Only the four InfoType values
 * are written into the map, and only they are restored on reload.
 */
package br.com.mibevel.utils.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import br.com.mibevel.environmentpresenter.EnvironmentCallback;
import br.com.mibevel.environmentpresenter.EnvironmentService;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.DeviceInfo;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.service.singleton.MibevelConfig;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class DeviceUtil {
    private static String CHANNELID_AIRSHIP = "channelIdAirship";

    private static final String KEY_DEVICE_INFO = "KeyDeviceInfo";
    private static final List<InfoType> required = Arrays.asList(InfoType.OneSignalPlayerId);
    // Shared by every caller. An empty map is read as "not loaded yet", so while preferences hold
    // nothing, each access tries the load again.
    private static final HashMap<InfoType, String> deviceInfos = new HashMap<>();

    private DeviceUtil() { }

    // Reads the ANDROID_ID secure setting; the key literal has its leading space cut off before
    // use.
    public static String getDeviceId(Context context) {
        @SuppressLint("HardwareIds")
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                " android_id".substring(1));

        return android_id;
    }

    // onTime is unboxed, so it must not be null. With true, only the in-memory map changes, and
    // saving and sending wait for a later addDevice call.
    public static void setDevice(Context context, InfoType infoType, String value, Boolean onTime) {
        //Inicializa o HashMap de DeviceInfo caso ainda não tenha sido feito.
        if (deviceInfos.size() == 0) {
            // Right after a load the duplicate check below is skipped, so an unchanged value is
            // still stored again and, with onTime false, sent again.
            loadDeviceInfo(context);
        }
            //Verifica se já foi salvo este DeviceInfo e se o valor é igual, se sim retorna, para
            // não salvar desnecessariamente
        else if (deviceInfos.containsKey(infoType) && TextUtils.equals(deviceInfos.get(infoType), value)) {
            return;
        }

        //Salva no HashMap mantendo o valor carregado e depois vai salvar o HashMap
        deviceInfos.put(infoType, value);

        // Example: setDevice(ctx, ChannelId, "x", false) puts "x" in the map, then saves and posts
        // the full DeviceInfo with the current client.
        if(!onTime) {
            addDevice(context, ClientUtils.get());
        }
    }

    public static String getDeviceInfo(Context context, InfoType infoType) {
        return getDeviceInfo(context, infoType, "");
    }

    // Returns defaultValue when the key is missing or maps to null; an empty string stored through
    // setDevice is returned as is.
    public static String getDeviceInfo(Context context, InfoType infoType, String defaultValue) {
        //Inicializa o HashMap de DeviceInfo caso ainda não tenha sido feito.
        if (deviceInfos.size() == 0) {
            loadDeviceInfo(context);
        }

        if (deviceInfos.containsKey(infoType) && deviceInfos.get(infoType) != null) {
            return deviceInfos.get(infoType);
        }

        return defaultValue;
    }

    // Each constant maps to exactly one DeviceInfo field, both in fillDeviceInfo and in
    // loadDeviceInfo.
    public enum InfoType{
        PushwooshToken,
        OneSignalPlayerId,
        GoogleAnalyticsId,
        ChannelId,
    }

    public static void addDevice(Context context) {
        addDevice(context, ClientUtils.get());
    }

    // The snapshot is saved before the request is fired, so it is kept locally whatever the send
    // returns.
    public static void addDevice(Context context, ClientData client) {

        DeviceInfo deviceInfo = fillDeviceInfo(context, client);
        saveDeviceInfo(context, deviceInfo);

        sendDeviceInfo(deviceInfo);
    }

    // Builds a fresh DeviceInfo from the cached map; types absent from the map leave their field
    // unset. Client token and email are copied only when non-empty, and a null client skips both.
    private static DeviceInfo fillDeviceInfo(Context context, ClientData client) {
        DeviceInfo deviceInfo = new DeviceInfo();
        for (Map.Entry<InfoType, String> pair : deviceInfos.entrySet()) {
            switch (pair.getKey()) {
                case GoogleAnalyticsId:
                    deviceInfo.setGAID(pair.getValue());
                    break;
                case OneSignalPlayerId:
                    deviceInfo.setPlayerId(pair.getValue());
                    break;
                case ChannelId:
                    deviceInfo.setChannelId(pair.getValue());
                    break;
                case PushwooshToken:
                    deviceInfo.setPushToken(pair.getValue());
                    break;
            }
        }

        if (client != null && !TextUtils.isEmpty(client.getToken())) {
            deviceInfo.setClientToken(client.getToken());
        }

        if (client != null && !TextUtils.isEmpty(client.getEmail())) {
            deviceInfo.setClientEmail(client.getEmail());
        }

        deviceInfo.setDeviceId(getDeviceId(context));
        // The %s format turns each coordinate into its string form.
        deviceInfo.setLatitude(String.format("%s", MyLocation.INSTANCE.getLatitude()));
        deviceInfo.setLongitude(String.format("%s", MyLocation.INSTANCE.getLongitude()));

        return deviceInfo;
    }

    private static void sendDeviceInfo(DeviceInfo deviceInfo) {
        // Both callbacks are empty, so success and error are ignored alike and nothing here sends
        // again.
        EnvironmentService.getInstance(null)
            .addDevice(deviceInfo, new EnvironmentCallback.DeviceInfoReturn() {

                @Override
                public void returnSuccess(@NotNull DeviceInfo deviceInfo) {

                }

                @Override
                public void returnError(@NotNull MibevelError error) {

                }
            });
    }

    @SuppressLint("ApplySharedPref")
    private static void saveDeviceInfo(Context context, DeviceInfo deviceInfo) {
        SharedPreferences sharedPreferences = MibevelConfig
                .getInstance()
                .getSharedPreferences(context);

        // apply writes asynchronously. The whole DeviceInfo, including client token, email, device
        // id and coordinates, is stored as one JSON string.
        sharedPreferences
                .edit()
                .putString(KEY_DEVICE_INFO,
                        new Gson().toJson(deviceInfo))
                .apply();
    }

    // Restores only the four identifier fields. Other stored fields are not read back, and empty
    // ones are not put, so the map can stay empty after a load.
    private static void loadDeviceInfo(Context context) {
        SharedPreferences sharedPreferences = MibevelConfig.getInstance().getSharedPreferences(context);

        if (!sharedPreferences.contains(KEY_DEVICE_INFO)) {
            return;
        }

        // Gson returns null for empty input, which the check below handles.
        DeviceInfo info = new Gson().fromJson(sharedPreferences.getString(KEY_DEVICE_INFO, ""), DeviceInfo.class);

        if (info == null) {
            return;
        }

        if (!TextUtils.isEmpty(info.getGAID()))
            deviceInfos.put(InfoType.GoogleAnalyticsId, info.getGAID());

        if (!TextUtils.isEmpty(info.getPushToken()))
            deviceInfos.put(InfoType.PushwooshToken, info.getPushToken());

        if (!TextUtils.isEmpty(info.getPlayerId()))
            deviceInfos.put(InfoType.OneSignalPlayerId, info.getPlayerId());

        if (!TextUtils.isEmpty(info.getChannelId()))
            deviceInfos.put(InfoType.ChannelId, info.getChannelId());
    }
}
