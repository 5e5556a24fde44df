/*
 * Singleton front for statistics: it resolves the module registered as "stat", caches it once it
 * is a BeaconModule, and forwards tag lookups and event reports to it, doing nothing or returning
 * defaults while none exists. Two static helpers wrap calls that may throw and return string
 * defaults instead.
 */
package com.tencent.ysdk.shell;

import java.util.Map;

public class StatHelper {
	private static volatile StatHelper instance;
	private BeaconModule statModule;

	public static StatHelper getInstance() {
		if (instance == null) {
			synchronized (StatHelper.class) {
				if (instance == null) {
					instance = new StatHelper();
				}
			}
		}
		return instance;
	}

	private StatHelper() {

	}


	/**
	 * A failed or mistyped lookup leaves statModule null, so the next call tries again.
	 */
	private BeaconModule getStatModule() {
		if (statModule != null)
			return statModule;

		ModuleManager moduleManager = ModuleManager.getInstance();
		if (null != moduleManager) {
			BaseModule module = moduleManager.getModule("stat");

			if ((module instanceof BeaconModule)) {
				statModule = (BeaconModule) module;
			}
		}

		return statModule;
	}


	public String getStatKey() {
		BeaconModule statModule = getStatModule();
		String channel = "";
		if (statModule != null) {
			channel = statModule.getSdkTag();
		}
		// Yields an empty string when there is no module or the tag is empty.
		return StringUtils.isEmpty(channel) ? "" : channel;
	}

	public void reportEvent(String iSdkEvent, Map jsonParams, boolean realTime) {
		BeaconModule statModule = getStatModule();
		if (statModule != null)
			statModule.reportEvent(iSdkEvent, jsonParams, realTime);
	}

	public boolean reportTimedEvent(String iSdkEvent, boolean isStart, long startTime, long stopTime,
			Map jsonParams, Map userParams, boolean realTime) {
		boolean hasStatModule=false;
		BeaconModule statModule = getStatModule();
		if (statModule != null) {
			hasStatModule = statModule.reportTimedEvent(iSdkEvent, isStart, startTime, stopTime, jsonParams, userParams, realTime);
		}
		// false when no module exists; otherwise whatever the module reports.
		return hasStatModule;
	}

	public static String getSdkChannel(){
		String  channelObj = "";
		try {
			channelObj = DisplayUtils.getQimei16();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return channelObj;
	}

	/**
	 * Returns "1" or "0" as a string; any Throwable from the lookup is reported and treated as
	 * "0".
	 */
	public static String isPluginLoaded() {
		try {
			if (GameStateHolder.getYybPackageInfo() !=null)
				return String.valueOf(1);
		}catch (Throwable t){
			EventReporter2.reportError(null,t);
		}
		return String.valueOf(0);
	}
}
