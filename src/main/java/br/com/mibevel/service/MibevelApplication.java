/*
 * Keeps a static handle to the running application, lets each module run start-up code, and builds
 * a single Volley queue that every addToRequestQueue overload feeds. HTTPS connections to the host
 * of MibevelServiceConfig.getUrl() get a socket factory whose server check first runs the
 * platform's default trust manager. The chain then passes only if one certificate matches the
 * issuer name and public key supplied by ServiceFile. The factory is built once and cached, and a
 * failure to build it surfaces as an IOException for that request.
 */
package br.com.mibevel.service;

import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;

import br.com.mibevel.controller.Controller;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.service.controller.ApplicationLifeCycle;
import br.com.mibevel.service.singleton.MibevelServiceConfig;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The application: owns the Volley request queue every service call goes through.
 */
public class MibevelApplication extends Application {

    private static final String TAG = MibevelApplication.class.getSimpleName();
    /**
     * Set in onCreate, so getInstance returns null before the application has started.
     */
    private static MibevelApplication instance;
    private RequestQueue requestQueue;
    private SSLSocketFactory pinnedSocketFactory;

    public static synchronized MibevelApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Modules may hook the application's start through their controller.
        for (ModuleName module : ModuleName.values()) {
            // A module whose controller returns null or any other type is skipped, since
            // instanceof is false for both.
            Object lifeCycle = Controller.INSTANCE.createObjectJava(module, ApplicationLifeCycle.CREATE_APPLICATION_LIFECYCLE, null);
            if (lifeCycle instanceof ApplicationLifeCycle) {
                ((ApplicationLifeCycle) lifeCycle).onCreate();
            }
        }
    }

    public RequestQueue getRequestQueue() {
        // Built on first use and then reused, so every request shares one disk cache and network
        // stack.
        if (requestQueue == null) {
            // Built here rather than with Volley.newRequestQueue, whose legacy HttpClient branch
            // needs org.apache.http, which newer platforms lack.
            // Each connection to the store's API is pinned to the certificate that Service checks.
            requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")), new BasicNetwork(new HurlStack() {
                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException {
                    HttpURLConnection connection = super.createConnection(url);
                    // The API host is read again on each connection, so a change to the configured
                    // URL applies from the next request, while other hosts, or plain HTTP, keep
                    // the default factory.
                    if (connection instanceof HttpsURLConnection && url.getHost().equals(Uri.parse(MibevelServiceConfig.getUrl()).getHost())) {
                        ((HttpsURLConnection) connection).setSSLSocketFactory(getPinnedSocketFactory());
                    }
                    return connection;
                }
            }));
            // A queue built by hand does not dispatch until started; without this call, requests
            // would wait forever.
            requestQueue.start();
        }
        return requestQueue;
    }

    /**
     * Synchronized so that network threads opening connections at the same time build the factory
     * only once.
     */
    private synchronized SSLSocketFactory getPinnedSocketFactory() throws IOException {
        if (pinnedSocketFactory == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trusted
                // certificates.
                factory.init((KeyStore) null);
                final X509TrustManager trustManager = (X509TrustManager) factory.getTrustManagers()[0];
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[]{new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        trustManager.checkClientTrusted(chain, authType);
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        // Normal chain validation runs first and throws on its own failures; the
                        // loop below only narrows what may pass.
                        trustManager.checkServerTrusted(chain, authType);
                        for (X509Certificate cert : chain) {
                            // Both tests are substring matches on one certificate: its issuer DN
                            // text must contain the configured name, and its key's toString the
                            // configured key text.
                            if (cert.getIssuerDN().getName().contains(ServiceFile.INSTANCE.getSSLName())
                                    && cert.getPublicKey().toString().contains(ServiceFile.INSTANCE.getSSLPublicKey())) {
                                return;
                            }
                        }
                        // Thrown when no certificate in the chain matched, which fails the TLS
                        // handshake and so the request.
                        throw new CertificateException("An error occurred when certificate check");
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return trustManager.getAcceptedIssuers();
                    }
                }}, null);
                pinnedSocketFactory = context.getSocketFactory();
            } catch (GeneralSecurityException e) {
                // Wrapped because createConnection may only throw IOException; the request then
                // fails through Volley's error path.
                throw new IOException(e);
            }
        }
        return pinnedSocketFactory;
    }

    /**
     * Passing false keeps this response out of the disk cache.
     */
    public <T> void addToRequestQueue(Request<T> request, String tag, boolean shouldCache) {
        request.setShouldCache(shouldCache);
        addToRequestQueue(request, tag);
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // A null or empty tag falls back to TAG, so every request carries a tag it can be
        // cancelled by.
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(request);
    }

    public <T> void addToRequestQueue(Request<T> request) {
        addToRequestQueue(request, TAG);
    }
}
