package com.dorvofen.core.analytics;

import com.dorvofen.core.SharedModule;

/**
 * Constants for the Analytics module
 */
public final class AnalyticsConfig {
	
	/**
	 * Version of the Analytics module
	 */
	public static final String VERSION;

	/**
	 * Read once, at class load, from the shared module's events URL.
	 */
	static final String CORE_KEY;

	static {
		SharedModule.getSharedInstance().getAppName();
		VERSION = "3.5.1";
		CORE_KEY = SharedModule.getSharedInstance().getEventsUrl();
	}

}
