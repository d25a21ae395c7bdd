// Stand-in for VolleyPlus SimpleMultiPartRequest (not served), on Google Volley 1.2.1: POSTs the added files as multipart/form-data.
package com.android.volley.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class SimpleMultiPartRequest extends Request<String> {

    private final String boundary = "volley-" + UUID.randomUUID();
    private final Map<String, String> files = new LinkedHashMap<>();
    private final Response.Listener<String> listener;
    private long bodyLength;

    public SimpleMultiPartRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
    }

    public void addFile(String name, String filePath) {
        files.put(name, filePath);
    }

    /** Called once, with the whole body size, when the answer arrives (Volley reports no progress). */
    public void onProgress(long transferredBytes, long totalSize) {
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> file : files.entrySet()) {
                File f = new File(file.getValue());
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                        + "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                out.write(Files.readAllBytes(f.toPath()));
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AuthFailureError("Cannot read file to upload", e);
        }
        bodyLength = out.size();
        return out.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // bodyLength stays 0 until getBody has built the body, so a request whose body was never
        // built reports no progress here.
        if (bodyLength > 0) {
            onProgress(bodyLength, bodyLength);
        }
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
