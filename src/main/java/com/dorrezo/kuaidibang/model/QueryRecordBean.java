/*
 * Holds a company name, a company code and a waybill number as Strings with plain accessors, and
 * none of them is checked when it is set.
 */
package com.dorrezo.kuaidibang.model;

/**
 * 快递查询记录，存于 MyDb（Express.db）
 */
public class QueryRecordBean {

	private int id;
	/** 快递公司名称 */
	private String company;
	/** 运单号 */
	private String nu;
	/** 快递公司编码 */
	private String companytype;

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getNu() {
		return nu;
	}

	public void setNu(String nu) {
		this.nu = nu;
	}

	public String getCompanytype() {
		return companytype;
	}

	public void setCompanytype(String companytype) {
		this.companytype = companytype;
	}
}
