/*
 * Sends client and environment data (events, devices, postal codes, bug reports) as JSON POSTs to
 * the store API through Service.post. Each method serializes its argument with Gson, appends a
 * fixed path to baseUrl, and relays the outcome to a typed EnvironmentCallback. Successful bodies
 * are parsed into the matching model class, except for setEvent, which hands back the raw string.
 * Errors are passed to the callback unchanged. getInstance must be called first, since it is the
 * only place baseUrl is set.
 */
package br.com.mibevel.environmentpresenter;

import android.content.Context;

import br.com.mibevel.provider.model.BugReport;
import br.com.mibevel.provider.model.ClientAddress;
import br.com.mibevel.provider.model.DeviceInfo;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.PostalCodeRangeResponse;
import br.com.mibevel.provider.model.ReturnMessage;
import br.com.mibevel.provider.model.SetEvent;
import br.com.mibevel.service.Service;
import br.com.mibevel.service.ServiceCallback;
import br.com.mibevel.service.singleton.MibevelServiceConfig;

import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;

public class EnvironmentService {

    private static EnvironmentService instance;
    private String baseUrl;

    /**
     * baseUrl is taken from MibevelServiceConfig once, on first creation, and kept for the life of
     * the instance.
     */
    public static EnvironmentService getInstance(Context context) {
        if (instance == null) {
            instance = new EnvironmentService();
            instance.baseUrl = MibevelServiceConfig.getUrl();
        }

        return instance;
    }

    /**
     * The event is sent as JSON, and the success body reaches the callback unparsed, so callers
     * get whatever text the server returns.
     */
    public void setEvent(SetEvent event, final EnvironmentCallback.StringReturn callback) {
        final String URL = baseUrl + "/storepreference/setevent";
        Gson gson = new Gson();

        Service.post(URL, gson.toJson(event), new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String result) {
                callback.returnSuccess(result);
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }
        });
    }

    /**
     * The device info is sent and the server's reply is parsed back into a new DeviceInfo, so the
     * callback sees the server's version rather than the object passed in.
     */
    public void addDevice(DeviceInfo data, final EnvironmentCallback.DeviceInfoReturn callback) {
        final String URL = baseUrl + "/client/adddevice";
        Gson gson = new Gson();

        Service.post(URL, gson.toJson(data), new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String result) {
                // The same Gson instance does both serializing and parsing; the anonymous callback
                // can read it because it is effectively final.
                DeviceInfo deviceInfo = gson.fromJson(result, DeviceInfo.class);
                callback.returnSuccess(deviceInfo);
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }
        });
    }

    /**
     * The whole ClientAddress is posted, and the reply is read as a PostalCodeRangeResponse.
     */
    public void checkPostalCode(ClientAddress data, final EnvironmentCallback.PostalCodeRangeReturn callback) {
        final String URL = baseUrl + "/storepreference/checkpostalcode";
        Gson gson = new Gson();

        Service.post(URL, gson.toJson(data), new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String result) {
                PostalCodeRangeResponse response = gson.fromJson(result, PostalCodeRangeResponse.class);
                callback.returnSuccess(response);
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }
        });
    }

    /**
     * The report is posted and the reply is parsed into a ReturnMessage for the callback.
     */
    public void bugReport(BugReport report, final EnvironmentCallback.MessageReturn callback) {
        final String URL = baseUrl + "/bugreport";
        Gson gson = new Gson();

        Service.post(URL, gson.toJson(report), new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String result) {
                ReturnMessage message = gson.fromJson(result, ReturnMessage.class);
                callback.returnSuccess(message);
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }
        });
    }
}
