// Stand-in for the xUtils HTTP client (not served by any registry): headers and a form or multipart body.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RequestParams {

    private final Map<String, String> mHeaders = new LinkedHashMap<>();
    private final List<Object[]> mBody = new ArrayList<>();

    public void setHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    public void addBodyParameter(String name, String value) {
        mBody.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        mBody.add(new Object[]{name, file});
    }

    /** Sets the headers on the connection and writes the body: multipart when a file part is present. */
    public void writeTo(HttpURLConnection conn) throws IOException {
        for (Map.Entry<String, String> h : mHeaders.entrySet()) {
            conn.setRequestProperty(h.getKey(), h.getValue());
        }
        boolean multipart = false;
        for (Object[] p : mBody) {
            multipart |= p[1] instanceof File;
        }
        // A body is written even when no parameter was added, as an empty form, whereas xUtils
        // attaches no entity in that case.
        conn.setDoOutput(true);
        if (!multipart) {
            StringBuilder sb = new StringBuilder();
            for (Object[] p : mBody) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode((String) p[0], "UTF-8")).append('=')
                        .append(URLEncoder.encode(p[1] == null ? "" : (String) p[1], "UTF-8"));
            }
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(sb.toString().getBytes("UTF-8"));
            out.close();
            return;
        }
        String boundary = UUID.randomUUID().toString().replace("-", "");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = conn.getOutputStream();
        for (Object[] p : mBody) {
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"";
            if (p[1] instanceof File) {
                File f = (File) p[1];
                out.write((head + "; filename=\"" + f.getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(f);
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                in.close();
            } else {
                out.write((head + "\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
                        + (p[1] == null ? "" : p[1])).getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
    }
}
