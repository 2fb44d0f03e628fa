/* Stand-in for the Huawei pay service app (package com.huawei.android.hwpay), which a device has
 * installed: it opens its pay screen through the caller's callback and answers unpaid. */
package com.huawei.android.hwpay;

import android.os.Bundle;
import android.os.RemoteException;

import com.huawei.android.hwpay.service.IHuaweiPayService;
import com.huawei.android.hwpay.service.IRemoteServiceCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class PayServiceStandIn extends IHuaweiPayService.Stub {
	public static final String PACKAGE = "com.huawei.android.hwpay";
	public static final String PAY_SCREEN = PACKAGE + ".PayActivity";

	@Override
	public String pay(Map payInfo, IRemoteServiceCallback callback) throws RemoteException {
		Bundle screen = new Bundle();
		for (Object key : payInfo.keySet()) {
			screen.putString((String) key, String.valueOf(payInfo.get(key)));
		}
		callback.startActivity(PACKAGE, PAY_SCREEN, 0, screen);
		try {
			JSONObject result = new JSONObject();
			result.put("returnCode", "30002");
			result.put("errMsg", "unpaid: the payer did not complete the payment");
			result.put("requestId", payInfo.get("requestId"));
			result.put("amount", payInfo.get("amount"));
			result.put("userName", payInfo.get("userName"));
			return result.toString();
		} catch (JSONException e) {
			throw new RemoteException(e.toString());
		}
	}
}
