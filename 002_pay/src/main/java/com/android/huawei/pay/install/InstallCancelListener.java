/*
 * Cancel closes the prompt and, when the caller gave a result handler, sends it the failure code
 * set in ensureInstalled.
 */
package com.android.huawei.pay.install;

import android.content.DialogInterface;

final class InstallCancelListener implements DialogInterface.OnClickListener {
	final PayServiceInstaller installer;

	InstallCancelListener(PayServiceInstaller installer) {
		this.installer = installer;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// With no result handler, cancelling produces no message at all.
		if (installer.resultHandler != null) {
			installer.resultHandler
					.sendEmptyMessage(installer.failureMessage);
		}
	}

}
