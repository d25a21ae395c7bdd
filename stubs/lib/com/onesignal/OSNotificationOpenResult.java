// Stand-in for OneSignal 3.x OSNotificationOpenResult (not served): holds the opened notification.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
}
