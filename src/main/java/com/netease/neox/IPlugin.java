/*
 * Lifecycle contract for an engine plug-in: each method mirrors the Activity callback of the same
 * name and gets the activity it concerns, except onRequestPermissionsResult.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * A plug-in of the engine. The engine creates it and forwards its activity's lifecycle to it.
 */
public interface IPlugin {
	void onCreate(Activity activity, Bundle savedInstanceState);

	void onRestart(Activity activity);

	void onStop(Activity activity);

	void onPause(Activity activity);

	void onResume(Activity activity);

	void onNewIntent(Activity activity, Intent intent);

	void onConfigurationChanged(Activity activity, Configuration newConfig);

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	void onBackPressed(Activity activity);

	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

	/**
	 * focus is true when the window gains focus and false when it loses it.
	 */
	void onWindowFocusChanged(Activity activity, boolean focus);

	/**
	 * What the plug-in writes into outState comes back as savedInstanceState in onCreate when the
	 * activity is recreated.
	 */
	void onSaveInstanceState(Activity activity, Bundle outState);

	/** The name the engine knows the plug-in by. */
	String getName();
}
