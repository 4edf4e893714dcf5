package com.dorrezo.kuaidibang.model;

/**
 * One section of the section list that UserConfig keeps.
 */
public class SectionInfo {

	private String id;

	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
