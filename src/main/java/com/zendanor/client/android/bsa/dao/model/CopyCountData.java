package com.zendanor.client.android.bsa.dao.model;

/**
 * Account copy configuration as the server sends it: whether copying is enabled and the maximum
 * copy length, both kept as the strings received (accountcopyconfiguration table).
 */
public class CopyCountData {

	private String copyText;
	private String copyTextLength;

	public String getCopyText() {
		return copyText;
	}

	public String getCopyTextLength() {
		return copyTextLength;
	}

	public void setCopyText(String copyText) {
		this.copyText = copyText;
	}

	public void setCopyTextLength(String copyTextLength) {
		this.copyTextLength = copyTextLength;
	}

}
