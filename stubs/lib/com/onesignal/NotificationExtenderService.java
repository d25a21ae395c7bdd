// Stand-in for OneSignal 3.x NotificationExtenderService (not served): hands the push an intent carries to
// onNotificationProcessing, as the push service does. The intent holds it as OneSignal's does: JSON in
// "json_payload", with the title, the body as "alert" and the app's data as "a" of the "custom" JSON.
package com.onesignal;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationExtenderService extends IntentService {

    public NotificationExtenderService() {
        super("NotificationExtenderService");
    }

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            JSONObject push = new JSONObject(intent.getStringExtra("json_payload"));
            OSNotificationReceivedResult result = new OSNotificationReceivedResult();
            result.payload = new OSNotificationPayload();
            result.payload.title = push.optString("title", null);
            result.payload.body = push.optString("alert", null);
            result.payload.additionalData = new JSONObject(push.optString("custom", "{}")).optJSONObject("a");
            onNotificationProcessing(result);
        } catch (JSONException e) {
            Log.e("OneSignal", "unreadable push", e);
        }
    }
}
