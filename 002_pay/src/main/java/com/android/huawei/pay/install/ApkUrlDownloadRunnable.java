/*
 * Runs on a background thread. It asks the trade server for the APK URL and downloads the APK
 * unless a copy is already in place. It then posts message 1 (show install prompt) or 3 (show
 * failure dialog) to the installer's handler, with the APK path as payload.
 */
package com.android.huawei.pay.install;

import android.os.Message;

import com.android.huawei.pay.plugin.DebugLog;

import org.json.JSONObject;

final class ApkUrlDownloadRunnable implements Runnable{

	final PayServiceInstaller installer;
	private final boolean skipDownload;
	private final String apkPath;
	

	ApkUrlDownloadRunnable(PayServiceInstaller installer, boolean skipDownload, String apkPath)
	{
		this.installer = installer;
		this.skipDownload = skipDownload;
		this.apkPath = apkPath;
	}
	
	@Override
	public final void run() {
		
		TradeServerClient tradeClient = new TradeServerClient();
		// A failed query or JSON parse leaves the URL empty; new URL("") then throws
		// MalformedURLException, so the download returns false and message 3 follows.
		String apkUrl = "";
		try {
			// The server is queried even when skipDownload is true; the result is then only
			// logged.
			String otherInfo = tradeClient
					.queryOtherInfo(
			ConfigReader.getString(installer.context, "tradeServerUrl"),"0001");
			DebugLog.logDebug("PayServiceInstall", otherInfo);
			apkUrl = new JSONObject(otherInfo).getString("apkUrl");
			DebugLog.logDebug("PayServiceInstall", apkUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		boolean downloadSuccess = skipDownload;
		if (!skipDownload) { // 底层没有安装包,需要网络下载
			downloadSuccess = PayServiceInstaller.downloadApk(installer.context, apkUrl, apkPath);
		}
		
		Message downloadMsg = new Message();
		downloadMsg.what = 3;
		if (skipDownload || downloadSuccess) { // 成功
			downloadMsg.what = 1;
		}
		downloadMsg.obj = apkPath;
		installer.handler.sendMessage(downloadMsg);
	}

}
