package com.alrovio.alrovio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

/**
 * Shows the first package name registered under the broadcast's UID. getPackagesForUid can list
 * several packages that share one UID, and only index 0 is shown; a UID with no package (or
 * none given) shows nothing.
 */
public class AppListener extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int uid = intent.getIntExtra("android.intent.extra.UID", -1);
		PackageManager packageManager = context.getPackageManager();
		String[] packageNames = packageManager.getPackagesForUid(uid);
		if (packageNames == null) return;

		Toast.makeText(context, packageNames[0], Toast.LENGTH_LONG).show();
	}
}
