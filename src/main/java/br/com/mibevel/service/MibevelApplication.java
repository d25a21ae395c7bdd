package br.com.mibevel.service;

import android.app.Application;
import android.text.TextUtils;

import br.com.mibevel.controller.Controller;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.service.controller.ApplicationLifeCycle;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The application: owns the Volley request queue every service call goes through.
 */
public class MibevelApplication extends Application {

    private static final String TAG = MibevelApplication.class.getSimpleName();
    private static MibevelApplication instance;
    private RequestQueue requestQueue;

    public static synchronized MibevelApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Modules may hook the application's start through their controller.
        for (ModuleName module : ModuleName.values()) {
            Object lifeCycle = Controller.INSTANCE.createObjectJava(module, ApplicationLifeCycle.CREATE_APPLICATION_LIFECYCLE, null);
            if (lifeCycle instanceof ApplicationLifeCycle) {
                ((ApplicationLifeCycle) lifeCycle).onCreate();
            }
        }
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built here rather than with Volley.newRequestQueue, whose legacy HttpClient branch
            // needs org.apache.http, which newer platforms lack.
            requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag, boolean shouldCache) {
        request.setShouldCache(shouldCache);
        addToRequestQueue(request, tag);
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(request);
    }

    public <T> void addToRequestQueue(Request<T> request) {
        addToRequestQueue(request, TAG);
    }
}
