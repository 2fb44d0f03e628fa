/*
 * Reads six payment fields from the AIR call and passes them to udPay on the shared SDK wrapper,
 * skipped until it exists; returns 1, or null on any exception.
 */
package com.ixtenia.androidlibrary;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class PayFunction implements FREFunction {
	@Override
	public FREObject call(FREContext fContext, FREObject[] args) {
		FREObject result = null;
		try {
			// Arguments must come in this order: cost, name, description, order ID, game user ID,
			// extra info; fewer than six throws and gives null.
			Number toolCost = args[0].getAsDouble();
			String toolName = args[1].getAsString();
			String toolDescription = args[2].getAsString();
			String orderID = args[3].getAsString();
			String gameUserID = args[4].getAsString();
			String extraInfo = args[5].getAsString();
			if (UDContext.sdkCtrl != null) {
				UDContext.sdkCtrl.udPay(toolCost,toolName,toolDescription,orderID,gameUserID,extraInfo);
			}
			result = FREObject.newObject(1);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
