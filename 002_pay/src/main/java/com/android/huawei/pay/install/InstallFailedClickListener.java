/*
 * Handles the OK button of the failure dialog shown for message 3. It closes the dialog and passes
 * the failure code to the caller's result handler, reaching the installer through the
 * InstallHandler.
 */
package com.android.huawei.pay.install;

import android.content.DialogInterface;

final class InstallFailedClickListener implements
DialogInterface.OnClickListener {
	final InstallHandler installHandler;

	InstallFailedClickListener(InstallHandler installHandler) {
		this.installHandler = installHandler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (installHandler.installer.resultHandler != null) {
			installHandler.installer.resultHandler
					.sendEmptyMessage(installHandler.installer.failureMessage);
		}
	}
}
