package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

/**
 * Stand-in for the Umeng analytics SDK (not the real SDK): receives the online parameters.
 */
public interface UmengOnlineConfigureListener {
	public void onDataReceived(JSONObject jsonObject);
}
