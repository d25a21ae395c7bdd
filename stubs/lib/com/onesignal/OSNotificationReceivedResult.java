// Stand-in for OneSignal 3.x OSNotificationReceivedResult (not served): holds the received payload.
package com.onesignal;

public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;
}
