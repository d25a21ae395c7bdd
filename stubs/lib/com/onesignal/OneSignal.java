// Stand-in for OneSignal 3.x (not served): keeps the handlers; no push service here.
package com.onesignal;

import android.content.Context;
import android.util.Log;

public class OneSignal {

    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public enum LOG_LEVEL { NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    static Builder builder;
    static IdsAvailableHandler idsAvailableHandler;
    static String externalUserId;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    /** Kept, never answered: without a push service there is no player id (a null one would break the caller). */
    public static void idsAvailable(IdsAvailableHandler handler) {
        idsAvailableHandler = handler;
    }

    public static void setExternalUserId(String externalId) {
        externalUserId = externalId;
    }

    /**
     * Every level goes to Log.i here, whereas OneSignal logs each level through its own matching
     * Log call.
     */
    public static void onesignalLog(LOG_LEVEL level, String message) {
        Log.i("OneSignal", level + ": " + message);
    }

    public static class Builder {
        final Context context;
        OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.InAppAlert;
        NotificationOpenedHandler notificationOpenedHandler;

        Builder(Context context) {
            this.context = context;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            displayOption = option;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            notificationOpenedHandler = handler;
            return this;
        }

        /**
         * This stub only keeps the builder, whereas OneSignal starts its SDK here and registers
         * the device for push.
         */
        public void init() {
            OneSignal.builder = this;
        }
    }
}
