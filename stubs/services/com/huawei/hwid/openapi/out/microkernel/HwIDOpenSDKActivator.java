/* Stand-in for the Huawei ID sign-in plugin's activator: registers the sign-in service as
 * "hwIDOpenSDK" with the micro kernel. */
package com.huawei.hwid.openapi.out.microkernel;

import com.huawei.deviceCloud.microKernel.core.intf.IPluginActivator;
import com.huawei.deviceCloud.microKernel.core.intf.IPluginContext;

public class HwIDOpenSDKActivator implements IPluginActivator {
	@Override
	public void start(IPluginContext context) {
		context.registerService("hwIDOpenSDK", new HwIDOpenSDKStandIn());
	}

	@Override
	public void stop(IPluginContext context) {
	}
}
