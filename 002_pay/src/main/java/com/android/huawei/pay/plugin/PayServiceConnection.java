/*
 * Links PayHelper to the remote pay service. On connect it wraps the binder and wakes the waiting
 * PayTask under the shared lock. On disconnect it drops the service and clears isPaying so that a
 * new payment can start.
 */
package com.android.huawei.pay.plugin;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.huawei.android.hwpay.service.IHuaweiPayService;

final class PayServiceConnection implements ServiceConnection {
	final PayHelper owner;

	PayServiceConnection(final PayHelper helper) {
		this.owner = helper;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service) {
		Log.e("MobileSecurePayHelper", "onServiceConnected 1");
		synchronized (owner.lock) {
			owner.payService = IHuaweiPayService.Stub.asInterface(service);
			owner.lock.notify();
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName className) {
		DebugLog.logDebug("MobileSecurePayHelper", "onServiceDisconnected ");
		owner.payService = null;
		owner.isPaying = false;
	}
}
