/*
 * Plain holder of one contact label. All three values are strings, so the member count needs
 * parsing before arithmetic.
 */
package com.dorrezo.kuaidibang.model;

/**
 * 联系人标签: id (tagid), name (title) and member count (number).
 */
public class ContactLabelGroupBean {

	private String labelId;
	private String name;
	/**
	 * Member count kept as text, null until set.
	 */
	private String num;

	public String getLabelId() {
		return labelId;
	}

	public void setLabelId(String labelId) {
		this.labelId = labelId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}
}
