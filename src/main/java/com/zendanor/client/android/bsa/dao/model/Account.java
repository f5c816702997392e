/*
 * A mutable value holder in which each field has one getter and one setter that read or replace it
 * directly. No checks are made, so any value, null included, is kept as given, and a new account
 * starts with null strings and both flags false.
 */
package com.zendanor.client.android.bsa.dao.model;

/**
 * One account row; the fields mirror the columns named in Accounts.
 */
public class Account {

	private String accountId;
	private String accountName;
	private String description;
	private String logoUrl;
	private String userName;
	private String passCode;
	/**
	 * Kept as text; nothing in this class parses or orders it as a date.
	 */
	private String lastUpdated;
	/**
	 * False until setEnable(true) is called, so a freshly built account reads as not enabled.
	 */
	private boolean enable;
	private String portalUrl;
	/**
	 * Read through isLoggedIn and written through setLoggedIn; the field keeps its is prefix while
	 * the setter drops it.
	 */
	private boolean isLoggedIn;
	private String encKey;
	private String userId;

	public String getAccountId() {
		return accountId;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getDescription() {
		return description;
	}

	public String getEncKey() {
		return encKey;
	}

	public String getLastUpdated() {
		return lastUpdated;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getPassCode() {
		return passCode;
	}

	public String getPortalUrl() {
		return portalUrl;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isEnable() {
		return enable;
	}

	public boolean isLoggedIn() {
		return isLoggedIn;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public void setEncKey(String encKey) {
		this.encKey = encKey;
	}

	public void setLastUpdated(String lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	/**
	 * The only way to change the logged-in flag, which otherwise stays false.
	 */
	public void setLoggedIn(boolean isLoggedIn) {
		this.isLoggedIn = isLoggedIn;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public void setPassCode(String passCode) {
		this.passCode = passCode;
	}

	public void setPortalUrl(String portalUrl) {
		this.portalUrl = portalUrl;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
