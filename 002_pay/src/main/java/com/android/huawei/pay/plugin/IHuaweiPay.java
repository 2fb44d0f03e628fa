package com.android.huawei.pay.plugin;

import android.app.Activity;
import android.os.Handler;

import java.util.Map;

/**
 * The service that the pay plugin registers as "HuaweiPayApk".
 */
public interface IHuaweiPay {

	/** The result JSON reaches callbackHandler as message handlerWhat. */
	boolean startPay(Activity context, Map payInfo, Handler callbackHandler, int handlerWhat);

	/** The result reaches handler as a flat map. */
	boolean startPay(Activity context, Map payInfo, IPayHandler handler);
}
