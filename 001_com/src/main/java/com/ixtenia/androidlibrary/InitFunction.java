package com.ixtenia.androidlibrary;

import android.content.IntentFilter;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

public class InitFunction implements FREFunction {
	@Override
	public FREObject call(FREContext fContext, FREObject[] args) {
		FREObject result = null;
		try {
			
			// The SDK wrapper is built only once. The gameID in args[0] is read only on that first
			// call. Its receiver is registered then, so each status event is handed on once.
			if (UDContext.sdkCtrl == null) {
				String gameID = args[0].getAsString();
				MyReceiver receiver = new MyReceiver(fContext);
				fContext.getActivity().registerReceiver(receiver, new IntentFilter(MyReceiver.ACTION));
				UDContext.sdkCtrl = new SDKWrapper(fContext.getActivity(),gameID);
			}
			// Returns 1 on success, or null if an FRE call fails.
			result = FREObject.newObject(1);
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (FRETypeMismatchException e) {
			e.printStackTrace();
		} catch (FREInvalidObjectException e) {
			e.printStackTrace();
		}
		return result;
	}
}
