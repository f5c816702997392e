/*
 * Holds the signed-in user's id, account status, login level, institution id and name, login time
 * and two insights ids as plain strings, each set through its own setter; the class does no checks
 * or conversions, so any value, null included, is kept exactly as given.
 */
package com.zendanor.client.bookstore.dao.model;

/**
 * The signed-in user as the login, account and institution replies give it.
 */
public class AuthSettings {

	private String uId;
	private String accountStatus;
	private String loginLevel;
	private String institutionID;
	private String institutionName;
	private String loginTimeStamp;
	private String insightsSiteId;
	private String insightsTenantId;

	public String getuId() {
		return uId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	public void setAccountStatus(String accountStatus) {
		this.accountStatus = accountStatus;
	}

	public void setLoginLevel(String loginLevel) {
		this.loginLevel = loginLevel;
	}

	public void setInstitutionID(String institutionID) {
		this.institutionID = institutionID;
	}

	public void setInstitutionName(String institutionName) {
		this.institutionName = institutionName;
	}

	public void setLoginTimeStamp(String loginTimeStamp) {
		this.loginTimeStamp = loginTimeStamp;
	}

	/**
	 * Returns null until setInsightsSiteId has been called; the same holds for the tenant id and
	 * for getuId.
	 */
	public String getInsightsSiteId() {
		return insightsSiteId;
	}

	public void setInsightsSiteId(String insightsSiteId) {
		this.insightsSiteId = insightsSiteId;
	}

	public String getInsightsTenantId() {
		return insightsTenantId;
	}

	public void setInsightsTenantId(String insightsTenantId) {
		this.insightsTenantId = insightsTenantId;
	}
}
