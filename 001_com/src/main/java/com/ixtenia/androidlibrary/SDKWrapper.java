/*
 * The constructor runs the kernel's start and then loads the pay plugin. After that, login, logout
 * and pay report their outcomes under the codes login, logout and pay. The pay result comes back
 * later as a message on the main thread.
 */
package com.ixtenia.androidlibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.adobe.fre.FREObject;
import com.android.huawei.pay.plugin.HwIdTokenFetcher;
import com.android.huawei.pay.plugin.IHuaweiPay;
import com.huawei.deviceCloud.microKernel.PluginException;
import com.huawei.deviceCloud.microKernel.core.MicroKernelFramework;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

// Joins the runtime's functions to the Huawei pay plugin. Results go back as MyReceiver broadcasts.
public class SDKWrapper {
	private static final String TAG = "SDKWrapper";
	private static final int PAY_RESULT = 1;

	private final Activity activity;

	private final Handler payResultHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The plugin sends back the what value that was given to startPay, and obj is used as
			// the result text. Afterwards the activity for HWEndClass.MYACTIVITY_ACTION is started
			// with this package's name.
			if (msg.what == PAY_RESULT) {
				report("pay", (String) msg.obj);
				Intent back = new Intent(HWEndClass.MYACTIVITY_ACTION);
				back.putExtra("packName", activity.getPackageName());
				activity.startActivity(back);
			}
		}
	};

	public SDKWrapper(Activity activity, String gameID) {
		this.activity = activity;
		MicroKernelFramework mkf = MicroKernelFramework.getInstance(activity);
		mkf.start();
		try {
			mkf.loadPlugin("HuaweiPayApk");
		} catch (PluginException e) {
			Log.e(TAG, "game " + gameID + ": pay plugin not loaded", e);
		}
	}

	public void udLogin() {
		String token = new HwIdTokenFetcher(activity).getAccessToken();
		// A null token is reported with the level "fail".
		report("login", token == null ? "fail" : token);
	}

	public void udLogOut(FREObject[] args) {
		report("logout", "success");
	}

	public void udPay(Number cost, String name, String description, String orderID, String gameUserID, String extraInfo) {
		Map<String, String> payInfo = new HashMap<String, String>();
		// Locale.US keeps a dot as the decimal separator on every device; a cost of 6 becomes
		// "6.00" and 12.5 becomes "12.50".
		payInfo.put("amount", String.format(Locale.US, "%.2f", cost.doubleValue()));
		payInfo.put("productName", name);
		payInfo.put("productDesc", description);
		payInfo.put("requestId", orderID);
		payInfo.put("userName", gameUserID);
		payInfo.put("extReserved", extraInfo);
		payInfo.put("userID", PartnerConfig.userID);
		payInfo.put("applicationID", PartnerConfig.applicationID);
		// Uses the first service registered under the plugin's name.
		List services = MicroKernelFramework.getInstance(activity).getService("HuaweiPayApk");
		((IHuaweiPay) services.get(0)).startPay(activity, payInfo, payResultHandler, PAY_RESULT);
	}

	private void report(String code, String level) {
		Intent intent = new Intent(MyReceiver.ACTION);
		intent.putExtra("code", code);
		intent.putExtra("level", level);
		activity.sendBroadcast(intent);
	}
}
