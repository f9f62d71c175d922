/*
 * Launcher that starts the home screen from getHomeScreenClass, which returns
 * CameraPreviewActivity, then finishes so that it leaves no back-stack entry.
 */
package com.zentenia.app_photoeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens the home screen.
 */
public class SplashActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, getHomeScreenClass(getApplicationContext())));
		finish();
	}

	public static Class<?> getHomeScreenClass(Context context) {
		return CameraPreviewActivity.class;
	}
}
