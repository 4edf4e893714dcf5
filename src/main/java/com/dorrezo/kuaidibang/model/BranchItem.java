package com.dorrezo.kuaidibang.model;

/**
 * A branch (网点) of the branch picker.
 */
public class BranchItem {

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
