/*
 * Shared Volley helper settings: log tag, image cache scale, placeholder and error image ids, and
 * UTF-8 charsets.
 */
package com.obsarix.volley;

/**
 * The int fields are not final and can be reassigned globally.
 */
public class BDVolleyConfig {

	/** volley log tag */
	public static final String TAG = "BDVolley";

	/** 默认缓存图片的缩放比例 */
	public static int IMAGE_CACHE_SCALE = 8;

	/** 加载网络图片时图片暂时还没加载出来时默认的显示图片资源id */
	public static int DEFAULT_IMAGE_RESID = -1;

	/** 加载网络图片时图片失败后显示图片资源id */
	public static int ERROR_IMAGE_RESID = -1;

	/** url编码得charset */
	public static final String URL_ENCODE_CHARSET_NAME = "UTF-8";

	/** 响应结果得charset */
	public static final String RESPONSE_CHARSET_NAME = "UTF-8";

}
