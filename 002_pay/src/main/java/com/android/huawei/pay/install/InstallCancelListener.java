package com.android.huawei.pay.install;

import android.content.DialogInterface;

final class InstallCancelListener implements DialogInterface.OnClickListener {
	final PayServiceInstaller installer;

	InstallCancelListener(PayServiceInstaller installer) {
		this.installer = installer;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		arg0.dismiss();
		if (installer.resultHandler != null) {
			installer.resultHandler
					.sendEmptyMessage(installer.failureMessage);
		}
	}

}
