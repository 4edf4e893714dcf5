/*
 * Callback for an image load: onComplete gets the finished bitmap, and the inherited Volley method
 * gets failures.
 */
package com.obsarix.volley;

import android.graphics.Bitmap;

import com.android.volley.Response;

public interface BDImageListener extends Response.ErrorListener {

    /**
     * 耗时等操作结束后(联网的话就是返回数据后)执行此步图片加载完成
     */
    void onComplete(Bitmap bitmap);

}
