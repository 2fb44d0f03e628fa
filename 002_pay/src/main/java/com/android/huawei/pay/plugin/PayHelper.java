/*
 * Registered pay service. startPay records the caller's activity and either a Handler plus message
 * code or an IPayHandler, checks the installer, then runs doStartPay. doStartPay binds to the pay
 * app's service if none is held, adds an access token to payInfo when the account SDK is present,
 * and starts a PayTask thread. The connection, task and result handler read and write this
 * object's fields, with lock and isPaying coordinating them.
 */
package com.android.huawei.pay.plugin;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.text.TextUtils;

import com.android.huawei.pay.install.PayServiceInstaller;
import com.huawei.android.hwpay.service.IHuaweiPayService;
import com.huawei.android.hwpay.service.IRemoteServiceCallback;

import java.util.Map;

public final class PayHelper implements IHuaweiPay {

	Map payInfo;
	IHuaweiPayService payService;
	Activity activity = null;
	Handler callbackHandler;
	IPayHandler payHandler;
	int handlerWhat;

	/**
	 * Monitor for payService: the connection callback sets it and notifies, while PayTask waits
	 * here until it is non-null.
	 */
	final Object lock = new Object();
	boolean isPaying = false;

	ServiceConnection serviceConnection = new PayServiceConnection(this);

	final Handler handler = new PayResultHandler(this);
	IRemoteServiceCallback remoteCallback = new RemoteActivityCallback(this);

	@Override
	public final boolean startPay(Activity context, Map payInfo, Handler callbackHandler, int handlerWhat) {
		activity = context;
		this.callbackHandler = callbackHandler;
		this.handlerWhat = handlerWhat;
		this.payInfo = payInfo;

		return this.checkAndStartPay();
	}

	@Override
	public final boolean startPay(Activity context, Map payInfo, IPayHandler handler) {
		activity = context;
		payHandler = handler;
		this.payInfo = payInfo;

		return this.checkAndStartPay();
	}

	private boolean checkAndStartPay() {
		PayServiceInstaller installer = new PayServiceInstaller(activity);
		// A false result from the installer returns false before any binding; the installer is
		// given the result handler, which reruns doStartPay on message 2.
		boolean result = installer.ensureInstalled(handler);
		if (!result) {
			return false;
		}
		DebugLog.logDebug("MobileSecurePayHelper", "enter startPay() payInfo = " + payInfo.toString()
				+ ", is in paying " + isPaying + " huaweiPayService " + payService);
		return doStartPay();
	}

	final boolean doStartPay() {
		// A second call made before PayTask or a disconnect clears isPaying is refused with false.
		if (isPaying) {
			return false;
		}
		isPaying = true;
		if (payService == null) {
			Intent intent = new Intent(IHuaweiPayService.class.getName());
			intent.setPackage("com.huawei.android.hwpay");
			ComponentName component = intent.getComponent();
			String packageName = intent.getPackage();
			DebugLog.logDebug("MobileSecurePayHelper", "intent component " + component + " package " + packageName + " action "
					+ intent.getAction());
			activity.getApplicationContext().bindService(intent, serviceConnection, Service.BIND_AUTO_CREATE);
		}

		if (payInfo != null && HwIdTokenFetcher.hasHwIdSdk()) {
			HwIdTokenFetcher fetcher = new HwIdTokenFetcher(activity);
			String token = fetcher.getAccessToken();
			DebugLog.logDebug("MobileSecurePayHelper", " AT " + token);
			if (!TextUtils.isEmpty(token))
				payInfo.put("accessToken", token);
		}

		Thread payThread = new Thread(new PayTask(this));
		payThread.start();

		return isPaying;
	}
}
