/*
 * Starts login through the shared SDK wrapper, doing nothing until InitFunction has created it;
 * returns 1, or null when an exception is printed.
 */
package com.ixtenia.androidlibrary;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class LoginFunction implements FREFunction {
	@Override
	public FREObject call(FREContext fContext, FREObject[] args) {
		FREObject result = null;
		try {
			if (UDContext.sdkCtrl != null) {
				UDContext.sdkCtrl.udLogin();
			}
			result = FREObject.newObject(1);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
