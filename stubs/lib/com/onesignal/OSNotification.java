// Stand-in for OneSignal 3.x OSNotification (not served): holds the payload.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
