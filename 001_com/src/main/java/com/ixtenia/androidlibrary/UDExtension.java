/*
 * An extension entry with nothing to set up or free; createContext returns a new UDContext
 * whatever the type.
 */
package com.ixtenia.androidlibrary;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

// The class the hosting runtime loads.
public class UDExtension implements FREExtension {
	@Override
	public void initialize() {
	}

	@Override
	public FREContext createContext(String contextType) {
		return new UDContext();
	}

	@Override
	public void dispose() {
	}
}
