// Stand-in for the xUtils HTTP client (not served by any registry): real HTTP over HttpURLConnection.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    private static final int TIMEOUT = 15000;
    /** The name of the threads that carry requests. */
    public static final String THREAD = "xutils-http";

    /** Only GET answers are cached by xUtils; requests here are not cached. */
    public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
        return this;
    }

    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        // Each call starts a thread of its own here, whereas xUtils runs requests on a shared
        // thread pool and returns a handler that can cancel them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = open(url);
                    conn.setRequestMethod(method.name());
                    // A null params throws here and is reported through onFailure, whereas xUtils
                    // sends the request without a body.
                    params.writeTo(conn);
                    InputStream in = check(conn);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    copy(in, out);
                    deliver(callBack, (T) out.toString("UTF-8"));
                } catch (Exception e) {
                    fail(callBack, e);
                }
            }
        }, THREAD).start();
    }

    /** GETs url into target; with autoResume an existing file is continued by a Range request. */
    public void download(final String url, final String target, final boolean autoResume, boolean autoRename,
                         final RequestCallBack<File> callBack) {
        // autoRename is ignored here, so the file always keeps the target name; xUtils with
        // autoRename takes the name from the response's Content-Disposition header.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(target);
                    HttpURLConnection conn = open(url);
                    if (autoResume && file.length() > 0) {
                        conn.setRequestProperty("Range", "bytes=" + file.length() + "-");
                    }
                    InputStream in = check(conn);
                    if (file.getParentFile() != null) file.getParentFile().mkdirs();
                    copy(in, new FileOutputStream(file, conn.getResponseCode() == 206));
                    deliver(callBack, file);
                } catch (Exception e) {
                    fail(callBack, e);
                }
            }
        }, THREAD).start();
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    private static InputStream check(HttpURLConnection conn) throws IOException, HttpException {
        if (conn.getResponseCode() >= 300) {
            throw new HttpException(conn.getResponseCode() + " " + conn.getResponseMessage());
        }
        return conn.getInputStream();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        out.close();
    }

    private static <T> void deliver(final RequestCallBack<T> callBack, final T result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(new ResponseInfo<T>(result));
            }
        });
    }

    private static void fail(final RequestCallBack<?> callBack, final Exception e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(e instanceof HttpException ? (HttpException) e : new HttpException(e),
                        e.getMessage());
            }
        });
    }
}
