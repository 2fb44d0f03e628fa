package com.android.huawei.pay.plugin;

import android.os.Message;

final class PayTask implements Runnable {
	final PayHelper owner;
	
	PayTask(final PayHelper helper) {
        super();
        this.owner = helper;
    }

	/**
	 * Waits for the bound service, makes the blocking pay call, then unbinds and clears service
	 * and activity, on failure too. Any exception becomes a 30099 error JSON; either way the result
	 * is sent as message 3.
	 */
	@Override
	public final void run() {
		String result = "";
		try {
			synchronized (owner.lock) {
				while (owner.payService == null) {
					owner.lock.wait();
				}
			}
			result = owner.payService.pay(owner.payInfo, owner.remoteCallback);
			owner.isPaying = false;
			owner.activity.getApplicationContext().unbindService(owner.serviceConnection);
			owner.payService = null;
			owner.activity = null;
			DebugLog.logDebug("MobileSecurePayHelper",
					"After Pay: " + result + " isPaying " + owner.isPaying + " huaweiPayService "
							+ owner.payService + " mContext" + owner.activity);
		} catch (Exception e) {
			e.printStackTrace();
			owner.isPaying = false;
			if (owner.activity != null) {
				owner.activity.getApplicationContext().unbindService(owner.serviceConnection);
				owner.payService = null;
				owner.activity = null;
			}
			StringBuffer str = new StringBuffer();
			str.append("{\"returnCode\":\"30099\",\"errMsg\":\"").append(e.toString());
			str.append("\"}");

			result = str.toString();
		}
		Message message = owner.handler.obtainMessage(3);
		message.obj = result;
		owner.handler.sendMessage(message);
	}
}
