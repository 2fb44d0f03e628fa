/*
 * A runtime context that maps the function names init, login, logout and pay to their handlers,
 * which share the static sdkCtrl.
 */
package com.ixtenia.androidlibrary;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class UDContext extends FREContext {
	// Built by the first init and shared by every function.
	public static SDKWrapper sdkCtrl;

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("init", new InitFunction());
		functions.put("login", new LoginFunction());
		functions.put("logout", new LogOutFunction());
		functions.put("pay", new PayFunction());
		return functions;
	}

	@Override
	public void dispose() {
		// Clearing it lets the wrapper and its activity be released once the context is disposed.
		sdkCtrl = null;
	}
}
