package com.silent.model;

import com.dorrezo.kuaidibang.model.DynamicItem;

/**
 * One contact: user id, name, phone, the index letter of the name (A-Z or "#"), the user's details
 * for chat, whether the contact belongs to the label being edited, and the chat user name.
 */
public class PhoneModel {

	private String userId;
	private String name;
	private String phone;
	private String sortLetters;
	private DynamicItem mDynamicItem;
	private boolean islabel;
	private String huaxinName;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public DynamicItem getmDynamicItem() {
		return mDynamicItem;
	}

	public void setmDynamicItem(DynamicItem mDynamicItem) {
		this.mDynamicItem = mDynamicItem;
	}

	public boolean isIslabel() {
		return islabel;
	}

	public void setIslabel(boolean islabel) {
		this.islabel = islabel;
	}

	public String getHuaxinName() {
		return huaxinName;
	}

	public void setHuaxinName(String huaxinName) {
		this.huaxinName = huaxinName;
	}
}
