/*
 * Intercepts incoming OneSignal notifications, records them in PushRepository, sets the service
 * URL from the payload when none is configured, and logs a receive event.
 */
package br.com.mibevel.base.push;

import android.text.TextUtils;
import android.util.Log;

import br.com.mibevel.base.R;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.provider.model.Push;
import br.com.mibevel.push.manager.PushRepository;
import br.com.mibevel.service.singleton.MibevelServiceConfig;

import com.google.gson.Gson;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

public class OneSignalNotificationExtenderService extends NotificationExtenderService {

    private String getApiUrl(Push push) {
        if (TextUtils.isEmpty(push.getApiUrl())) {
            return getApplicationContext().getResources().getString(R.string.MIBEVEL_API);
        }
        if (push.getApiUrl().contains("https:") || push.getApiUrl().contains("http:")) {
            return push.getApiUrl();
        } else {
            return "https://" + push.getApiUrl();
        }
    }

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {

        // Tracks whether the push was already stored, so the catch block does not store it a
        // second time.
        boolean recorded = false;
        try {
            // Without additional data the notification is stored with no Push object.
            if (receivedResult.payload.additionalData == null) {
                PushRepository.INSTANCE.onReceivedPush(receivedResult.payload.title, receivedResult.payload.body, null);
                return false;
            }

            Gson gson = new Gson();
            Push push = gson.fromJson(receivedResult.payload.additionalData.toString(), Push.class);

            if (TextUtils.isEmpty(MibevelServiceConfig.getUrl()) == true) {
                MibevelServiceConfig.setUrl(getApiUrl(push));
            }

            // A notification missing a title or body is not stored, but its event is still sent.
            if (receivedResult.payload.title != null && receivedResult.payload.body != null) {
                PushRepository.INSTANCE.onReceivedPush(receivedResult.payload.title, receivedResult.payload.body, push);
                recorded = true;
            }
            // Event code 9 is sent here; a null push id throws and lands in the catch block.
            Methods.setEvent(push.getPushId().toString(), getApplicationContext(), 9);
        } catch (Exception e) {
            // If decoding failed before storing, the title and body are still saved, without a
            // Push.
            if (!recorded && receivedResult.payload.title != null && receivedResult.payload.body != null) {
                PushRepository.INSTANCE.onReceivedPush(receivedResult.payload.title, receivedResult.payload.body, null);
            }
            Log.e(this.getClass().getSimpleName(), "Error while decoding Push content.");
            e.printStackTrace();
        }

        // Every path returns false, which lets the SDK display the notification normally.
        return false;
    }

}
