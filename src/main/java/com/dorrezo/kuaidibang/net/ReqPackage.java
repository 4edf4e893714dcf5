/*
 * Wraps a BaseParams body together with a header holding that body's interface code and the
 * request time, and turns both into one JSON string with Gson.
 */
package com.dorrezo.kuaidibang.net;

import android.text.format.DateFormat;

import com.google.gson.Gson;
import com.dorrezo.kuaidibang.net.param.BaseParams;

/**
 * 请求参数格式 功能：封装接口请求数据为标准json格式 {"base"：{"proNo":"201","reqTime":"1421130110"},
 * "body":{"userId":123456,"msgType":"0"}}
 */
public class ReqPackage {
    private BaseParams body;
    private HeaderParams base;

    /**
     * 构造函数
     *
     * @param bodyParams 请求参数
     */
    public ReqPackage(BaseParams bodyParams) {
        body = bodyParams;
        base = new HeaderParams(bodyParams.getProNo());
    }

    /**
     * 打包参数，返回json字符串
     */
    public String packetParam() {
        // Gson reads the private fields, so the JSON keys are the field names body and base;
        // renaming a field changes what the server receives.
        return new Gson().toJson(this);
    }

    /**
     * 请求头封装
     */
    public class HeaderParams {
        private String proNo;
        private String reqTime;

        public HeaderParams(String proNo) {
            /**
             * 接口代号
             * */
            this.proNo = proNo;
            // reqTime is fixed once, when the package is built, as a 14-digit local time string
            // running from year to second.
            reqTime = DateFormat.format("yyyyMMddHHmmss", System.currentTimeMillis()).toString();
        }
    }
}
