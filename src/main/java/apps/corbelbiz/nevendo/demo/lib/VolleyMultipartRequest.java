/*
 * Builds a multipart/form-data body by hand for Volley and delivers the raw reply as a UTF-8
 * string. Subclasses supply text fields through getParams() and files through getByteData().
 * getBody writes every text part, then every file part, then the closing delimiter. The boundary
 * is fixed for each request object, so the content-type header and the body always name the same
 * one.
 */
package apps.corbelbiz.nevendo.demo.lib;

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
 * A multipart/form-data POST: the text fields of getParams() and the files of getByteData().
 * The reply body is handed over as a String.
 */
public class VolleyMultipartRequest extends Request<String> {

    /**
     * The boundary must not appear inside any part's data, or the receiver would split the body
     * there.
     */
    private final String boundary = "volley-" + System.currentTimeMillis();
    private final Response.Listener<String> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /** The files to send, by form field name. */
    public Map<String, DataPart> getByteData() throws AuthFailureError {
        // Returns no files by default, so a request sends only text fields unless a subclass
        // overrides this.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // Each text part is a delimiter line, a Content-Disposition header naming the
                    // field, a blank line, then the value and CRLF.
                    write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
                            + e.getValue() + "\r\n");
                }
            }
            Map<String, DataPart> files = getByteData();
            if (files != null) {
                for (Map.Entry<String, DataPart> e : files.entrySet()) {
                    DataPart part = e.getValue();
                    // A file part also carries the filename and a Content-Type, which defaults to
                    // application/octet-stream when mimeType is null.
                    write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
                            + part.fileName + "\"\r\nContent-Type: " + (part.mimeType == null ? "application/octet-stream" : part.mimeType)
                            + "\r\n\r\n");
                    // The file bytes go in as they are, followed by CRLF before the next
                    // delimiter.
                    out.write(part.data);
                    write(out, "\r\n");
                }
            }
            // The closing delimiter ends with two dashes. It is written even when there are no
            // parts at all.
            write(out, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            // An IOException is only printed, and whatever bytes were written before it are still
            // returned as the body.
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The body is decoded as UTF-8, and the cache entry is built from the response headers.
        return Response.success(new String(response.data, StandardCharsets.UTF_8), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }

    /**
     * One file: the name sent in the filename attribute, its bytes, and an optional MIME type.
     */
    public static class DataPart {
        final String fileName;
        final byte[] data;
        final String mimeType;

        public DataPart(String fileName, byte[] data, String mimeType) {
            this.fileName = fileName;
            this.data = data;
            this.mimeType = mimeType;
        }
    }
}
