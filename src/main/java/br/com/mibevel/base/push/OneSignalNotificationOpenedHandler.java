/*
 * Handles a tap on a OneSignal notification by decoding its additional data into a Push, setting
 * the service URL from it when none is configured, handing the Push to PushRepository and logging
 * an open event.
 */
package br.com.mibevel.base.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import br.com.mibevel.base.R;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.provider.model.Push;
import br.com.mibevel.push.manager.PushRepository;
import br.com.mibevel.service.singleton.MibevelServiceConfig;

import com.google.gson.Gson;
import com.onesignal.OSNotificationOpenResult;

public class OneSignalNotificationOpenedHandler implements com.onesignal.OneSignal.NotificationOpenedHandler {

    /**
     * Application context provided by OneSignal.init, used for resources and event logging.
     */
    private final Context context;

    public OneSignalNotificationOpenedHandler(Context context) {
        this.context = context;
    }

    private String getApiUrl(Push push) {
        if (TextUtils.isEmpty(push.getApiUrl())) {
            return context.getResources().getString(R.string.MIBEVEL_API);
        }
        if (push.getApiUrl().contains("https:") || push.getApiUrl().contains("http:")) {
            return push.getApiUrl();
        } else {
            return "https://" + push.getApiUrl();
        }
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {

        try {
            // A notification without additional data is ignored.
            if (result.notification.payload.additionalData == null) {
                return;
            }
            Gson gson = new Gson();
            Push push = gson.fromJson(result.notification.payload.additionalData.toString(), Push.class);

            if (TextUtils.isEmpty(MibevelServiceConfig.getUrl()) == true) {
                MibevelServiceConfig.setUrl(getApiUrl(push));
            }

            PushRepository.INSTANCE.setPush(push);
            // Event code 10 is sent; any failure here or in decoding is only logged.
            Methods.setEvent(push.getPushId().toString(), context, 10);
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "Erro ao decodificar conte\u00fado do push.");
            e.printStackTrace();
        }
    }
}
