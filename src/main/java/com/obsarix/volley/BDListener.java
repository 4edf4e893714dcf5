/*
 * Generic callback that gets a typed result via onResponse, or a Volley error through the
 * inherited method.
 */
package com.obsarix.volley;

import com.android.volley.Response;

public interface BDListener<T> extends Response.ErrorListener {

    /**
     * 耗时等操作结束后(联网的话就是返回数据后)执行此回调
     */
    void onResponse(T t);

}
