/*
 * Callback for the map form of startPay; it receives the pay result as a flat map once the payment
 * ends.
 */
package com.android.huawei.pay.plugin;

import java.util.Map;

public interface IPayHandler {
	void onFinish(Map payResult);
}
