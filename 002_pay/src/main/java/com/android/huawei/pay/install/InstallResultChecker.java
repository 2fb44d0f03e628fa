/*
 * Runs after message 4. It calls runPmInstall on the saved path and treats output containing
 * "Success" as installed. Any other output opens the system package installer instead.
 */
package com.android.huawei.pay.install;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;

 final class InstallResultChecker implements Runnable{
	private final InstallHandler installHandler;
	
	InstallResultChecker(InstallHandler installHandler){
		this.installHandler = installHandler;
	}
	
	@Override
	public final void run() {
		String output = installHandler.installer.runPmInstall(installHandler.installer.apkPath);
		boolean result = false;
		if (output != null && output.contains("Success")){
			result = true;
		}else{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + installHandler.installer.apkPath),
					"application/vnd.android.package-archive");
			installHandler.installer.context.startActivity(intent);
		}
		// Message 5 is posted only when a progress dialog exists, because handling it dismisses
		// that dialog.
		if (installHandler.installer.installDialog != null){
			Message msg = new Message();
			msg.what = 5;
			msg.obj = result;
			installHandler.installer.handler.sendMessage(msg); // 发送消息，通知显示安装结果
		}
		
	}

}
