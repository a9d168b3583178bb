// Stand-in for the xUtils HTTP client (not served by any registry): the answer handed to onSuccess.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
