package com.dorvoria.longlongago.entity;

/**
 * A crash kept on the device until it is sent up (table MagicSystemCrashCapture).
 */
public class MagicSystemCrashCapture {

	public String crashId; // id
	public String crashTime; // time
	public String crashMessage; // exception text
	public String phoneModel; // device model
	public String systemVersion; // Android version
	public String appVersion; // app version

	public MagicSystemCrashCapture() {

	}

	@Override
	public String toString() {
		return "MagicSystemCrashCapture [crashId=" + crashId + ", crashTime=" + crashTime + ", crashMessage="
				+ crashMessage + ", phoneModel=" + phoneModel + ", systemVersion=" + systemVersion
				+ ", appVersion=" + appVersion + "]";
	}

}
