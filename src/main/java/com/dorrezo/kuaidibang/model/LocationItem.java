package com.dorrezo.kuaidibang.model;

/**
 * A province, city or district of the area pickers.
 */
public class LocationItem {

	private String nameId;
	private String name;

	public String getNameId() {
		return nameId;
	}

	public void setNameId(String nameId) {
		this.nameId = nameId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
