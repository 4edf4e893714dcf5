/*
 * Carries a user's profile data as plain strings, with one getter and setter pair for each of its
 * fifteen fields and no other logic. Because it implements Serializable, a whole instance can be
 * written and read back in one piece through Java serialization. Counts, level and points are kept
 * as text, so whoever reads them must convert them and decide what an empty or null value means.
 */
package com.dorrezo.kuaidibang.model;

import java.io.Serializable;

public class UserInfoItem implements Serializable {

	/**
	 * Pinned at 1 so the serialized class identity stays the same when fields change; a field
	 * added later reads back as null from data written before it existed.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Nothing here checks the format of this or any other value; the setters store whatever string
	 * they are given.
	 */
	private String hifiUrl;
	/**
	 * Totals such as this one arrive as String, so a value like "12" must be parsed with
	 * Integer.parseInt and a null or non-numeric value handled by the caller.
	 */
	private String guanzhucount;// 关注

	private String phone;//电话
	private String status;
	private String jiguan;
	private String nickname;
	private String dongtaicount;// 动态
	private String zancount;// 赞
	private String dengji;// 等级
	private String photo_small;
	private String pingpai;// 品牌
	private String fanscount;// 粉丝
	private String wangdian;// 网店
	private String shenri_year;// 生日

	private String jifen;// 积分

	public String getHifiUrl() {
		return hifiUrl;
	}
	public void setHifiUrl(String hifiUrl) {
		this.hifiUrl = hifiUrl;
	}
	public String getGuanzhucount() {
		return guanzhucount;
	}
	public void setGuanzhucount(String guanzhucount) {
		this.guanzhucount = guanzhucount;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getJiguan() {
		return jiguan;
	}
	public void setJiguan(String jiguan) {
		this.jiguan = jiguan;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getDongtaicount() {
		return dongtaicount;
	}
	public void setDongtaicount(String dongtaicount) {
		this.dongtaicount = dongtaicount;
	}
	public String getZancount() {
		return zancount;
	}
	public void setZancount(String zancount) {
		this.zancount = zancount;
	}
	public String getDengji() {
		return dengji;
	}
	public void setDengji(String dengji) {
		this.dengji = dengji;
	}
	public String getPhoto_small() {
		return photo_small;
	}
	public void setPhoto_small(String photo_small) {
		this.photo_small = photo_small;
	}
	public String getPingpai() {
		return pingpai;
	}
	public void setPingpai(String pingpai) {
		this.pingpai = pingpai;
	}
	public String getFanscount() {
		return fanscount;
	}
	public void setFanscount(String fanscount) {
		this.fanscount = fanscount;
	}
	public String getWangdian() {
		return wangdian;
	}
	public void setWangdian(String wangdian) {
		this.wangdian = wangdian;
	}
	public String getShenri_year() {
		return shenri_year;
	}
	public void setShenri_year(String shenri_year) {
		this.shenri_year = shenri_year;
	}
	public String getJifen() {
		return jifen;
	}
	public void setJifen(String jifen) {
		this.jifen = jifen;
	}
}
