/*
 * Starts the OneSignal push SDK once per process, stores the device's player id when the SDK
 * reports it, and sets the external user id from client data according to a store configuration
 * setting.
 */
package br.com.mibevel.base.push;

import android.app.Activity;
import android.util.Log;

import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.utils.base.DeviceUtil;

public class OneSignal {

    /**
     * Static, so every later init call in the same process returns at once.
     */
    private static boolean initialized = false;

    public static void init(final Activity activity) {
        if (initialized) {
            return;
        }
        initialized = true;

        // Notifications received in the foreground are shown as normal notifications, and opening
        // one goes to OneSignalNotificationOpenedHandler.
        com.onesignal.OneSignal.startInit(activity)
                .inFocusDisplaying(com.onesignal.OneSignal.OSInFocusDisplayOption.Notification)
                .setNotificationOpenedHandler(new OneSignalNotificationOpenedHandler(activity.getApplicationContext()))
                .init();

        com.onesignal.OneSignal.idsAvailable(new com.onesignal.OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                // Only a non-empty player id is saved on the device record.
                if (!userId.isEmpty()) {
                    DeviceUtil.setDevice(activity, DeviceUtil.InfoType.OneSignalPlayerId, userId, false);
                }
            }
        });
    }

    public static void setExternalUserId(ClientData clientData) {
        // The setting selects the id source: containing "0" uses the document, otherwise
        // containing "1" uses the email; "0" is checked first, so "01" selects the document.
        String fieldSetting = StoreConfig.getString(ConfigurationEnum.registerExternalUserIdOneSignal);

        if (fieldSetting == null) {
            return;
        }
        if (clientData == null) {
            return;
        }
        if (clientData.getToken() == null) {
            return;
        }

        String userId = "";
        if (fieldSetting.contains("0")) {
            if (clientData.getDocument() != null) {
                // A document containing "*" skips the update entirely.
                if (clientData.getDocument().contains("*")) {
                    return;
                }
            }
            userId = clientData.getDocument();
        } else if (fieldSetting.contains("1")) {
            userId = clientData.getEmail();
        }

        // With neither "0" nor "1" in the setting, an empty string is sent.
        com.onesignal.OneSignal.setExternalUserId(userId);
        Log.i("OneSignal", "OneSignal - Set External User Id: " + userId);
        com.onesignal.OneSignal.onesignalLog(com.onesignal.OneSignal.LOG_LEVEL.INFO, "OneSignal - Set External User Id: " + userId);
    }

}
