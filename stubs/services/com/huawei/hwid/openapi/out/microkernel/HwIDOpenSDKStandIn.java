/* Stand-in for the Huawei ID sign-in plugin's service: one account, signed in when the plugin
 * starts, with a fresh access token. */
package com.huawei.hwid.openapi.out.microkernel;

import java.util.HashMap;
import java.util.UUID;

public class HwIDOpenSDKStandIn implements IHwIDOpenSDK {
	private final String accessToken = "AT" + UUID.randomUUID().toString().replace("-", "");

	@Override
	public HashMap getDefaultUserInfo() {
		HashMap<String, String> user = new HashMap<String, String>();
		user.put("userName", "player");
		user.put("accesstoken", accessToken);
		return user;
	}
}
