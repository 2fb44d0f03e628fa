/*
 * Runs the install flow on the handler's thread by message code. Code 1 closes the check dialog
 * and shows the install prompt. Code 3 closes it and shows a failure dialog. Code 4 shows a
 * progress dialog and starts InstallResultChecker on a new thread. Code 5 closes that dialog and
 * forwards the Boolean result to the caller as the success or failure code. Background threads
 * post here so dialogs are touched only on this thread.
 */
package com.android.huawei.pay.install;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

final class InstallHandler extends Handler{
	final PayServiceInstaller installer;

	
	/**
	 * The no-argument Handler binds to the creating thread's looper, so PayServiceInstaller must
	 * be built on a looper thread.
	 */
	InstallHandler(PayServiceInstaller installer) {
		super();
		this.installer = installer;
	}


	@Override
	public final void handleMessage(Message msg) {
        try {
			switch (msg.what) {
			case 1:// 安装提示
				installer.checkDialog.dismiss();
				installer.apkPath = (String) msg.obj;
				PayServiceInstaller.setFilePermissions("644", installer.apkPath);
				installer.showInstallDialog(installer.context, installer.apkPath);
				break;
			case 3:
				installer.checkDialog.dismiss();
				new AlertDialog.Builder(installer.context)
						.setTitle("安装失败")
						.setMessage(
								"示例安全支付服务安装失败，请联系应用开发商或示例客服")
						.setPositiveButton("确定",
								new InstallFailedClickListener(this))
						.create().show();
				break;
			case 4:// 进入安装进度页
				installer.installDialog = ProgressDialog
				.show(installer.context, "", "正在安装示例安全支付服务,请稍等...",true);
				installer.apkPath = (String) msg.obj;
				new Thread(new InstallResultChecker(this)).start();
				
				break;
			case 5:
				installer.installDialog.dismiss();
				// A null payload is skipped, and the caller gets no result message.
				if (msg.obj != null) {
					boolean result = (Boolean) msg.obj;
					if (installer.resultHandler != null) {
						if (result) {
							installer.resultHandler
									.sendEmptyMessage(installer.successMessage);
						} else {
							installer.resultHandler
									.sendEmptyMessage(installer.failureMessage);
						}
					}
				}
				break;
			}
			super.handleMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
