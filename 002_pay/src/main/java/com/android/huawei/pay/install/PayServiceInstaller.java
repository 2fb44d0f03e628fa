/*
 * Checks for the payment service package and installs it when absent. ensureInstalled is the entry
 * point. It records the caller's handler with success code 2 and failure code 3. It copies a
 * bundled APK from assets to the cache directory, shows a progress dialog and starts
 * ApkUrlDownloadRunnable, which downloads the APK if the copy failed. The InstallHandler made in
 * the constructor then drives the prompt, install and result dialogs. Listeners and runnables read
 * and write this object's package-private fields, the shared state of one install run.
 */
package com.android.huawei.pay.install;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.android.huawei.pay.plugin.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PayServiceInstaller {

	/**
	 * Must be an Activity for installing: ensureInstalled casts it, and the dialogs shown here
	 * need an activity context.
	 */
	Context context;
	/**
	 * Set by InstallHandler from message payloads and read by InstallResultChecker and the
	 * fallback in runPmInstall.
	 */
	String apkPath;
	Handler handler;

	String tag = PayServiceInstaller.class.getSimpleName();
	Handler resultHandler;
	/**
	 * Codes sent to resultHandler; ensureInstalled sets them to 2 and 3.
	 */
	int successMessage;
	int failureMessage;
	private int installedVersionCode;

	public PayServiceInstaller(Context context) {
		handler = new InstallHandler(this);
		this.context = context;
	}

	/**
	 * Runs pm install -f on the APK and returns stderr followed by stdout as one string, which
	 * callers search for "Success". If the process cannot be started or read, it opens the system
	 * installer on the apkPath field, not the argument, and returns an empty string.
	 */
	String runPmInstall(String apkPath) {
		String[] args = { "pm", "install", "-f", apkPath };
		String result;
		ProcessBuilder processBuilder = new ProcessBuilder(args);
		try {
			Process process = null;
			int read = -1;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			process = processBuilder.start();

			InputStream errIs = process.getErrorStream();
			// Stderr is drained fully before stdout is read. Output is copied byte by byte and
			// decoded with the platform default charset.
			while ((read = errIs.read()) != -1) {
				out.write(read);
			}

			InputStream inIs = process.getInputStream();
			while ((read = inIs.read()) != -1) {
				out.write(read);
			}
			byte[] data = out.toByteArray();
			result = new String(data); // 输出执行结果
		} catch (Exception e) {
			// 表明pm安装不了，需要额外处理
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + this.apkPath),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
			result = "";
		}
		Log.e(tag, "result is :" + result);
		return result;
	}

	public static void setFilePermissions(String permissions, String absPath) {
		try {
			// Runtime.exec splits the command on spaces, so a path with spaces becomes separate
			// arguments. The process is not waited for, so the mode change may complete after this
			// returns.
			String command = "chmod " + permissions + " " + absPath;
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * False both when downloadTo reports failure and when it throws an unchecked exception.
	 */
	public static boolean downloadApk(Context context, String urlStr,
			String apkSavePath) {
		boolean success = false;
		try {
			ApkDownloader downloader = new ApkDownloader(context);
			success = downloader.downloadTo(urlStr, apkSavePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Returns true only when the whole asset was written. A missing asset fails at open and
	 * returns false; a write error can leave a partial file.
	 */
	private static boolean copyAssetToFile(Context context,
			String assetFileName, String targetFilePath) {
		boolean success = false;
		try {
			try (InputStream is = context.getAssets().open(assetFileName)) {
				File file = new File(targetFilePath);

				file.createNewFile();
				try (FileOutputStream fos = new FileOutputStream(file)) {
					byte[] buf = new byte[1024];
					int len = 0;

					while ((len = is.read(buf)) > 0) {
						fos.write(buf, 0, len);
					}
				}
			}
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	// 下载完成后弹出对话框
	public final void showInstallDialog(final Context context,
			final String apkPath) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("安装提示");
		StringBuilder message = new StringBuilder();
		message.append("为了您的交易安全");
		message.append("，需要安装示例安全支付服务");
		message.append("，才能进行付款。");
		message.append("\n\n点击“确定”，立即安装");

		builder.setMessage(message.toString());
		builder.setCancelable(true);
		builder.setOnKeyListener(new BackKeyListener(this));
		builder.setPositiveButton("确定", new InstallConfirmListener(this,
				apkPath, context));
		builder.setNegativeButton("取消", new InstallCancelListener(this));
		builder.show();
	}

	/**
	 * 检查设备上是否安装了安全支付APK,如果未安装，则进入安装
	 * 
	 * @return boolean 是否安装的结果，True为已安装，FALSE为未安装
	 * @param handler
	 *            消息控制器，用作安装的结果控制显示
	 * */
	public final boolean ensureInstalled(Handler handler) {
		boolean result = false;

		// Matches the package name case-insensitively and keeps the first match's version code.
		for (PackageInfo info : context.getPackageManager()
				.getInstalledPackages(0)) {
			if (info.packageName.equalsIgnoreCase("com.huawei.android.hwpay")) {
				this.installedVersionCode = info.versionCode;
				result = true;
				break;
			}
		}

		File cacheDir = context.getCacheDir(); // 获取底层缓存路径
		resultHandler = handler;

		successMessage = 2;
		failureMessage = 3;
		
		// 安装APK
		String apkPath = cacheDir.getAbsolutePath() + "/hwpay.apk";
		// When already installed, the asset version is only logged. No update is attempted, and
		// the caller's handler is never messaged; the true return is the whole result.
		if (result) {
			int assetsApkVersionCode = ConfigReader.getInt(context, "assetsPayApkVersionCode");
			DebugLog.logDebug(tag, "assetsApkVersion " + assetsApkVersionCode
					+ "versionCode" + installedVersionCode);
		} else { // 没有安装，则开始安装
			// A failed copy becomes skipDownload false, so the runnable downloads to the same path
			// instead.
			boolean success = copyAssetToFile(context, "HuaweiPayService.apk",
					apkPath);
			DebugLog.logDebug("PayServiceInstall", "PayServiceInstall context "
					+ context + " has "
					+ success);
			if (context != null) {
				// The cast throws ClassCastException when context is not an Activity.
				DebugLog.logDebug("PayServiceInstall", "PayServiceInstall context"
								+ ((Activity) context).isFinishing());
			}
			// Dismissed by InstallHandler on message 1 or 3.
			this.checkDialog = ProgressDialog.show(context, "",
					"正在检测示例安全支付版本", true);
			new Thread(new ApkUrlDownloadRunnable(this, success, apkPath))
					.start();
		}
		return result;
	}

	/**
	 * checkDialog is set before the download thread starts so the handler can dismiss it.
	 * installDialog is set for message 4 and tested by InstallResultChecker.
	 */
	ProgressDialog checkDialog;
	ProgressDialog installDialog;
}
