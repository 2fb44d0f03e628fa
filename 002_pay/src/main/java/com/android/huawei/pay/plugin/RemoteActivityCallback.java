/*
 * Lets the remote pay service open a screen from the caller: it builds a MAIN intent for the given
 * package and class, attaches the bundle or an empty one, and starts it from PayHelper's stored
 * activity.
 */
package com.android.huawei.pay.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.huawei.android.hwpay.service.IRemoteServiceCallback;

final class RemoteActivityCallback extends IRemoteServiceCallback.Stub {
	final PayHelper owner;
	
	RemoteActivityCallback(final PayHelper helper) {
        super();
        owner = helper;
    }

	@Override
	public final void startActivity(final String packageName, final String className, final int intentFlag, final Bundle bundle) throws RemoteException {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        Bundle newBundle;
        if (bundle == null) {
        	newBundle = new Bundle();
        } else {
        	newBundle = bundle;
        }
        // An exception while attaching extras is printed, and the intent is still started without
        // them.
        try {
        	intent.putExtras(newBundle);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        intent.setClassName(packageName, className);
        owner.activity.startActivity(intent);
	}
}
