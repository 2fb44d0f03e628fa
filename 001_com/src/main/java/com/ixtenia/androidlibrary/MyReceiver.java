/*
 * Bridges SDKWrapper's broadcasts to the runtime, so that each matching intent becomes one
 * asynchronous status event.
 */
package com.ixtenia.androidlibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adobe.fre.FREContext;

// Hands each report of the SDK wrapper to the runtime as a status event.
public class MyReceiver extends BroadcastReceiver {
	public final static String ACTION = "com.ixtenia.androidlibrary.MyReceiver";

	private final FREContext fContext;

	public MyReceiver(FREContext fContext) {
		this.fContext = fContext;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Intents with any other action are ignored. The extras code and level, as
		// SDKWrapper.report puts them, become the event's code and level.
		if (ACTION.equals(intent.getAction())) {
			fContext.dispatchStatusEventAsync(intent.getStringExtra("code"), intent.getStringExtra("level"));
		}
	}
}
