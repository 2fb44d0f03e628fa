/* Stand-in for the hosting runtime (Adobe AIR), which supplies this class on a device: just enough for the extension to run. */
package com.adobe.fre;

public class FREWrongThreadException extends Exception {
	public FREWrongThreadException(String message) {
		super(message);
	}
}
