/*
 * Reads an account access token from a separately loaded SDK through reflection. hasHwIdSdk checks
 * whether the SDK interface class exposes getDefaultUserInfo. getAccessToken first binds, which
 * starts the micro-kernel framework, fetches or loads the "hwIDOpenSDK" service and stores the
 * first instance in hwIdSdkService. It then invokes getDefaultUserInfo on that instance and
 * returns the map's "accesstoken" entry. Exceptions are caught and logged, so callers see false or
 * null instead.
 */
package com.android.huawei.pay.plugin;

import android.content.Context;
import android.util.Log;

import com.huawei.deviceCloud.microKernel.core.MicroKernelFramework;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public class HwIdTokenFetcher {
	
	private static final String logTag = HwIdTokenFetcher.class.getSimpleName();
	
	Context context;
	Object hwIdSdkService;
	
	public HwIdTokenFetcher(Context context) {
		this.context = context;
	}

	/**
	 * True only if the interface class loads and has a public method named getDefaultUserInfo,
	 * declared or inherited; a missing class is caught and yields false.
	 */
	public static boolean hasHwIdSdk() {
		boolean has = false;
		try {
			Class<?> iHwIDOpenSDK = Class.forName("com.huawei.hwid.openapi.out.microkernel.IHwIDOpenSDK");
			Method[] methods = iHwIDOpenSDK.getMethods();
			for (int i = 0; i < methods.length; i++) {
				DebugLog.logDebug(logTag, "methods[i].getName()  " + methods[i].getName());
				if (methods[i].getName().equals("getDefaultUserInfo")) {
					has = true;
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return has;
	}
	
	private boolean bindHwIdService() {
		boolean bindResult = false;
		try {
			MicroKernelFramework mkf = MicroKernelFramework.getInstance(this.context);
			mkf.start();
			List list = mkf.getService("hwIDOpenSDK");
			if (list != null) {
				Log.d(logTag, "get hwIDOpenSDK services size:" + list.size());
			} else {
				Log.d(logTag, "get empty hwIDOpenSDK services");
			}

			// If the first lookup returns null or an empty list, the plugin is loaded once and
			// looked up again; an empty second result leaves hwIdSdkService unchanged.
			if (list == null || list.size() == 0) {
				Log.d(logTag, "begin to load hwIDOpenSDK");
				mkf.loadPlugin("hwIDOpenSDK");
				list = mkf.getService("hwIDOpenSDK");
			}
			if (list != null && !list.isEmpty()) {
				hwIdSdkService = list.get(0);
			}

			if (hwIdSdkService == null) {
				Log.e(logTag, "no hwIDOpenSDK find!!");
			} else {
				bindResult = true;
			}
		} catch (Exception e) {
			Log.e(logTag, e.toString(), e);
		}
		return bindResult;
	}

	/**
	 * Returns null when binding fails, when the service object has no public getDefaultUserInfo,
	 * or when invoking it throws or returns null; the interface scan only gates the search of the
	 * service's own methods.
	 */
	public final String getAccessToken() {
		String accessToken = null;
		try {
			if((!this.bindHwIdService()) || hwIdSdkService == null){
				return null;
			}
			Class<?> iHwIDOpenSDK = Class.forName("com.huawei.hwid.openapi.out.microkernel.IHwIDOpenSDK");
			Method[] methods = iHwIDOpenSDK.getMethods(); 
			for(int i = 0; i < methods.length; i++){
				DebugLog.logDebug(logTag, "methods[i].getName()  " + methods[i].getName());
				if(methods[i].getName().equals("getDefaultUserInfo")){
					Class<?> serviceClass = hwIdSdkService.getClass();
					Method[] serviceMethods = serviceClass.getMethods(); 
					for(int idx = 0; idx < serviceMethods.length; idx++){
						DebugLog.logDebug(logTag, "serviceMethods[idx].getName()  " + serviceMethods[idx].getName());
						if(serviceMethods[idx].getName().equals("getDefaultUserInfo")){
							try {
								Object obj = serviceMethods[idx].invoke(hwIdSdkService);
								if(obj != null){
									HashMap ret = (HashMap) obj;
									if(ret != null){
										return (String) ret.get("accesstoken");
									}
								}
							}catch (Exception e){
								e.printStackTrace();
							}
							
						}
					}
					break;
				}
			}
			
		}catch (Exception e){
			e.printStackTrace();
		}
		
		return accessToken;
	}
}
