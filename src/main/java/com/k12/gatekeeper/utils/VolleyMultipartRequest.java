/*
 * Builds a multipart/form-data body by hand for Volley and hands the raw NetworkResponse to the
 * listener unparsed. Subclasses supply text fields through getParams() and files through
 * getByteData(). getBody() writes every text part first, then every file part, each one opened by
 * the boundary delimiter, and ends with the closing delimiter. The boundary is fixed per instance,
 * so getBodyContentType() and getBody() always agree on it.
 */
package com.k12.gatekeeper.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Volley request whose body is multipart/form-data: a text part for each entry of getParams() and
 * a file part for each DataPart of getByteData(). The raw response goes to the listener.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    /**
     * Computed once at construction, so the Content-Type header and every delimiter in the body
     * carry the same string.
     */
    private final String boundary = "gatekeeper-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    /* Override to send files: part name to file */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // null means no file parts, and getBody() skips the file loop.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // The whole body is buffered in memory before Volley sends it.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            // Volley's default getParams() returns null, which is why the null check is needed.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // For example, the entry name=x with boundary B becomes "--B", a CRLF, the
                    // Content-Disposition line, a blank line, then x and a CRLF.
                    write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"\r\n\r\n" + entry.getValue() + "\r\n");
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    // Every file part is labelled application/octet-stream, whatever its file name
                    // is.
                    write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + part.fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                    // A part with null content is still written, with an empty body between its
                    // headers and the trailing CRLF.
                    if (part.content != null) {
                        body.write(part.content);
                    }
                    write(body, "\r\n");
                }
            }
            // The closing delimiter is written even when both maps are null, so the smallest body
            // is this single line.
            write(body, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            // getBody() may declare only AuthFailureError, so the checked IOException from the
            // write calls is wrapped in it.
            throw new AuthFailureError("Could not build the multipart body", e);
        }
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        // Headers and text values are encoded as UTF-8.
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The response is passed on unparsed; parseCacheHeaders lets Volley's cache follow the
        // server's caching headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        // Volley calls this on the main thread by default, so the listener may touch views.
        mListener.onResponse(response);
    }

    /* One file of the body: its name and bytes */
    public static class DataPart {
        /**
         * Private, but getBody() can still read it because DataPart is nested in the outer class.
         */
        private final String fileName;
        private final byte[] content;

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }
    }
}
