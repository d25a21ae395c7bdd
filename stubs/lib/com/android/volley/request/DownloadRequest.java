// Stand-in for VolleyPlus DownloadRequest (not served), on Google Volley 1.2.1: writes the body to the file, delivers its path.
package com.android.volley.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * GETs the URL, writes the body to downloadPath and delivers that path to the listener; a failed
 * write becomes a ParseError.
 */
public class DownloadRequest extends Request<String> {

    private final String downloadPath;
    private final Response.Listener<String> listener;

    public DownloadRequest(String url, String downloadPath, Response.Listener<String> listener,
                           Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.downloadPath = downloadPath;
        this.listener = listener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try (FileOutputStream out = new FileOutputStream(downloadPath)) {
            out.write(response.data);
        } catch (IOException e) {
            return Response.error(new ParseError(e));
        }
        return Response.success(downloadPath, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
