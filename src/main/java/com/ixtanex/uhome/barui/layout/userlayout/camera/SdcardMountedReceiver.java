/*
 * On the media-mounted broadcast, asks the launcher's full-screen camera view to show its last
 * photo and the bar CameraView to run its photo update again, skipping either one the launcher
 * does not hold. Any exception is caught and ignored.
 */
package com.ixtanex.uhome.barui.layout.userlayout.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixtanex.uhome.LauncherApplication;

public class SdcardMountedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("android.intent.action.MEDIA_MOUNTED".equals(intent.getAction())) {
			try {
				if (((LauncherApplication) context.getApplicationContext())
						.getLauncher().getCameraFullScreenView() != null) {
					((LauncherApplication) context.getApplicationContext())
							.getLauncher().getCameraFullScreenView()
							.showLastPhoto();
				}
				if (((LauncherApplication) context.getApplicationContext())
						.getLauncher().getCameraView() != null) {
					((LauncherApplication) context.getApplicationContext())
							.getLauncher().getCameraView().updateBarCameraView();
				}
			} catch (Exception e) {}
		}

	}

}
