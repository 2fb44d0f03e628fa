package com.android.huawei.pay.install;

import android.content.DialogInterface;

final class InstallFailedClickListener implements
DialogInterface.OnClickListener {
	final InstallHandler installer;

	InstallFailedClickListener(InstallHandler installer) {
		this.installer = installer;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		arg0.dismiss();
		if (installer.installer.resultHandler != null) {
			installer.installer.resultHandler
					.sendEmptyMessage(installer.installer.failureMessage);
		}
	}
}
