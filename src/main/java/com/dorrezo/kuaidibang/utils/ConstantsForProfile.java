package com.dorrezo.kuaidibang.utils;

/**
 * 持久化存储的常量
 */
public class ConstantsForProfile {
		

	/**
	 * Request codes 11 to 15 must stay distinct, because results are matched by code.
	 */
	public static final int  REQUEST_CODE_PROVINCE  = 11;//省市区
	public static final int  REQUEST_CODE_CITY = 12;
	public static final int  REQUEST_CODE_DISTRICT = 13;
	public static final int  REQUEST_CODE_COPANY = 14;
	public static final int  REQUEST_CODE_BOOTH = 15;//营业部 
	
	/**
	 * Keep this result code apart from the request codes.
	 */
	public static final int RESULT_CODE_PROVINCE= 21;//省市区
	
	/**
	 * Extra keys passed between screens; sender and receiver must use the same string.
	 */
	public static final String KEY_PROVINCE = "KEY_PROVINCE"; // 省
	public static final String KEY_PROVINCE_ID= "KEY_PROVINCE_ID"; // 省ID
	public static final String KEY_CITY = "KEY_CITY"; // 市 
	public static final String KEY_CITY_ID = "KEY_CITY_ID"; // 市ID
	public static final String KEY_DISTRICT = "KEY_DISTRICT"; // 区
	public static final String KEY_DISTRICT_ID = "KEY_DISTRICT_ID"; // 区ID
	public static final String KEY_COMPANY = "KEY_COMPANY"; // 公司名称
	public static final String KEY_COMPANY_TYPE = "KEY_COMPANY_TYPE"; // 公司类型
	public static final String KEY_BOOTH_NAME = "KEY_BOOTH_NAME"; // 营业部名称
	public static final String KEY_BOOTH_ID = "KEY_BOOTH_ID"; // 营业部ID
	
	/**
	 * Its value, "company", does not follow the KEY_ pattern, and any stored or sent data keyed
	 * this way depends on it.
	 */
	public static final String KEY_USER_COMPANY = "company"; // 公司Code
	
	
	public static final String KEY_USER_NAME = "KEY_USER_NAME"; // 用户名
	/**
	 * The broadcast sender and its receiver must use this exact author string.
	 */
	public static final String BROADCAST_ACTION_REFRESH = "CenterFragment.refresh";//刷新我的数据

}
