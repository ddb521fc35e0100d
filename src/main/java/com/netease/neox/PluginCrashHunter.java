/*
 * Connects a crash-reporting library to activity startup as the plugin named "crashhunter".
 * onCreate fills the handler's shared default post entity with the project and app key from string
 * resources, sets the upload endpoint, registers a callback that attaches files supplied by native
 * code to crash reports, and then starts the handler. The other lifecycle hooks do nothing. The
 * public helpers read or change that default entity, or build new entities from it for script
 * errors and other messages.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.androidcrashhandler.DeviceInfo;
import com.netease.androidcrashhandler.MyCrashCallBack;
import com.netease.androidcrashhandler.MyNetworkUtils;
import com.netease.androidcrashhandler.MyPostEntity;

import java.io.File;
import java.util.Map;

public class PluginCrashHunter implements IPlugin {
	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		AndroidCrashHandler crash_handler = AndroidCrashHandler.getInstance();
		
		MyPostEntity param = crash_handler.getNetworkUtils().getDefaultPostEntity();
		
		// getIdentifier returns 0 when the string resource is missing, so "unknown" or "invalid"
		// is sent instead.
		int project_id = activity.getResources().getIdentifier("nxcrashhunter_project", "string", activity.getPackageName());
		
		String project_name = project_id == 0 ? "unknown" : activity.getString(project_id);
		
		int appkey_id = activity.getResources().getIdentifier("nxcrashhunter_appkey", "string", activity.getPackageName());
		
		String appkey_name = appkey_id == 0 ? "invalid" : activity.getString(appkey_id);
		
		param.setParam("project", project_name);	
		param.setParam("appkey", appkey_name);
		param.setURL("https://crash-upload.example/upload");
		Log.e("Start CrashHunter", "Game " + project_name);
		
		// Runs when a crash is being handled. NativeOnCrash supplies file paths; null or an empty
		// array attaches nothing. Each existing file goes onto the default entity under the crash
		// identity, so with identity "abc" a file log.txt is sent as "abc_log.txt.other". Paths
		// that do not exist are skipped.
		crash_handler.setCallBack(new MyCrashCallBack() {
			@Override
			public void crashCallBack() {
				String[] paths = NativeOnCrash();
				if (paths == null || paths.length <= 0) {
					return;
				}
				
				String identity = AndroidCrashHandler.getInstance().getCrashIdentity();
				MyPostEntity param = AndroidCrashHandler.getInstance().getNetworkUtils().getDefaultPostEntity();
				for (String filename : paths) {
					File file = new File(filename);
					if (file.exists()) {
						param.setFile(file, identity + "_" + file.getName() + ".other", "text/plain");
					}
				}
            }
		});
		
		// Started last, so a crash from this point on already carries the project, app key,
		// endpoint and callback.
		crash_handler.startCrashHandle(activity);
	}

	@Override
	public void onRestart(Activity activity) {
	}

	@Override
	public void onStop(Activity activity) {
	}

	@Override
	public void onPause(Activity activity) {
	}

	@Override
	public void onResume(Activity activity) {
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
	}

	@Override
	public void onConfigurationChanged(Activity activity, Configuration newConfig) {
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onBackPressed(Activity activity) {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	@Override
	public void onWindowFocusChanged(Activity activity, boolean focus) {
	}

	@Override
	public void onSaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public String getName() {
		return "crashhunter";
	}
	
	/**
	 * Passes the version to the crash handler as its resource version.
	 */
	public void setGameVersion(String version) {
		AndroidCrashHandler.getInstance().setResVersion(version);
	}
	
	public void setParam(String name, String value) {
		AndroidCrashHandler.getInstance().getNetworkUtils().getDefaultPostEntity().setParam(name, value);
	}
	
	/**
	 * Returns null when the name is absent. The cast fails if the stored value is not a String.
	 */
	public String getParam(String name) {
		Map<?, ?> params = AndroidCrashHandler.getInstance().getNetworkUtils().getDefaultPostEntity().getParams();
		return (String) params.get(name);
	}
	
	public void postScriptError(String identify, String filename) {
		MyNetworkUtils network_utils = AndroidCrashHandler.getInstance().getNetworkUtils();
		// identify and the file are set on a new entity built from the default one, not through
		// setParam on the default object. Script errors go out through postScriptError, unlike
		// postHunterMessage, which tags its entity with error_type OTHER and uses the generic
		// post.
		MyPostEntity param = new MyPostEntity(network_utils.getDefaultPostEntity());
		param.setParam("identify", identify);
		param.setFile(filename, identify + ".script", "text/plain");
		network_utils.postScriptError(param);
	}
	
	public void postHunterMessage(String identify, String filename) {
		MyNetworkUtils network_utils = AndroidCrashHandler.getInstance().getNetworkUtils();
		MyPostEntity param = new MyPostEntity(network_utils.getDefaultPostEntity());
		param.setParam("identify", identify);
		param.setParam("error_type", "OTHER");
		param.setFile(filename, identify + ".other", "text/plain");
		network_utils.post(param);
	}
	
	public static native String[] NativeOnCrash();
	
	/**
	 * Scans the device info map for a key equal to deviceName and returns its value, or null if no
	 * key matches.
	 */
	public String getDeviceInfo(String deviceName) {
		Map<String, String> deviceMap = DeviceInfo.getInstance().getDeviceInfo();
		for (Object key : deviceMap.keySet()) {
			if (key.equals(deviceName)) {
				return deviceMap.get(key);
			}
        }
		return null;
	}
}
