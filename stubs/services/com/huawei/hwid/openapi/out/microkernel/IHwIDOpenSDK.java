/* Stand-in for the Huawei ID sign-in plugin's service interface, which that plugin supplies. */
package com.huawei.hwid.openapi.out.microkernel;

import java.util.HashMap;

public interface IHwIDOpenSDK {
	/** The signed-in account; its "accesstoken" entry is the account's token. */
	HashMap getDefaultUserInfo();
}
