/*
 * Handles the prompt's confirm button. It makes the APK world-readable. With INSTALL_PACKAGES it
 * posts message 4 so InstallHandler runs pm install. Without that permission it opens the system
 * package installer on the file and reports failure to the caller at once.
 */
package com.android.huawei.pay.install;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

 final class InstallConfirmListener implements DialogInterface.OnClickListener{

	final PayServiceInstaller installer;
	private final String apkPath;
	private final Context context;


	 InstallConfirmListener(PayServiceInstaller installer, String apkPath,
			Context context) {
		this.installer = installer;
		this.apkPath = apkPath;
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Mode 644 lets processes other than this app read the file from this app's cache
		// directory.
		PayServiceInstaller.setFilePermissions("644", apkPath);
		int permissionGranted = context.checkCallingOrSelfPermission("android.permission.INSTALL_PACKAGES");
		Log.e(installer.tag, "permisstionGranted is 0 ?:"+ permissionGranted);
		// The dialog is dismissed only on this branch; on the other branch it stays open behind
		// the system installer.
		if(permissionGranted == PackageManager.PERMISSION_GRANTED){
			dialog.dismiss();
			Message msg = new Message();
			msg.what = 4;
			msg.obj = apkPath;
			installer.handler.sendMessage(msg);
		}else{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + apkPath),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
			
			// Failure is sent right after the installer screen opens, without waiting for its
			// outcome.
			if (installer.resultHandler != null) {
				installer.resultHandler
						.sendEmptyMessage(installer.failureMessage);
			}
			
		}
	}
	
}
