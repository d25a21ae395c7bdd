// Stand-in for OneSignal 3.x NotificationExtenderService (not served): no push service here, so no intent is processed.
package com.onesignal;

import android.app.IntentService;
import android.content.Intent;

public abstract class NotificationExtenderService extends IntentService {

    public NotificationExtenderService() {
        super("NotificationExtenderService");
    }

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    @Override
    protected final void onHandleIntent(Intent intent) {
    }
}
