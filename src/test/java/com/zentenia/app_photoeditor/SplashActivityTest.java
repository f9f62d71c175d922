/*
 * Launches SplashActivity as the launcher would, checks that the screen it starts is
 * CameraPreviewActivity, and builds that screen from the same intent to see that it stays open.
 */
package com.zentenia.app_photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/** Starts the app as its launcher does and says which screen it opened. */
	@Test
	public void launcherOpensTheCameraScreen() {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("SplashActivity opened " + next.getComponent().getShortClassName());
		assertEquals(CameraPreviewActivity.class.getName(), next.getComponent().getClassName());
		// Built from the splash screen's own intent, so any extras it sets reach the camera
		// screen.
		CameraPreviewActivity camera = Robolectric.buildActivity(CameraPreviewActivity.class, next).setup().get();
		assertFalse(camera.isFinishing());
	}
}
