/*
 * Back on the install prompt closes it and reports failure to the caller's result handler, the
 * same outcome as Cancel.
 */
package com.android.huawei.pay.install;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {

	final PayServiceInstaller installer;

	BackKeyListener(PayServiceInstaller installer){
		this.installer = installer;
	}
	
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean isBackKey = false;
		// Returning true consumes Back so the dialog does not handle it a second time; other keys
		// return false and keep their default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) { // 如果点击返回键
			dialog.dismiss();
			if (installer.resultHandler != null) {
				installer.resultHandler
						.sendEmptyMessage(installer.failureMessage);
			}
			isBackKey = true;
		}
		return isBackKey;
	}

}
