package com.youku.analytics.data;

import java.util.Map;

/**
 * A record kept for analytics: its type code, its key/value properties and, for error records,
 * the error fields. toLog and fromLog turn it into one log line and back.
 */
public abstract class BaseData {

	protected String type;
	protected Map<String, String> map;
	protected String errorname;
	protected String errorAppVersion;
	protected String errorInfo;

	public BaseData(String type, Map<String, String> map) {
		this.type = type;
		this.map = map;
	}

	public String getErrorname() {
		return errorname;
	}

	public void setErrorname(String errorname) {
		this.errorname = errorname;
	}

	public String getErrorAppVersion() {
		return errorAppVersion;
	}

	public void setErrorAppVersion(String errorAppVersion) {
		this.errorAppVersion = errorAppVersion;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	/**
	 * @param isBak true for a line appended to the backup cache, which ends with a line break
	 */
	public abstract String toLog(boolean isBak);

	public abstract BaseData fromLog(String contentString);
}
