/*
 * Plugin activator: on start it keeps the plugin context in a static field and registers a new
 * PayHelper under the "HuaweiPayApk" service name.
 */
package com.android.huawei.pay.plugin;

import com.huawei.deviceCloud.microKernel.core.intf.IPluginActivator;
import com.huawei.deviceCloud.microKernel.core.intf.IPluginContext;

public class HuaweiPay implements IPluginActivator {
	
	public static IPluginContext iPluginContext;

	@Override
	public void start(IPluginContext pluginContext) {
		iPluginContext = pluginContext;
		iPluginContext.registerService("HuaweiPayApk", new PayHelper());
	}

	@Override
	public void stop(IPluginContext pluginContext) {
		iPluginContext = null;
	}
}
