/* Stand-in for the hosting runtime (Adobe AIR), which supplies this class on a device: just enough for the extension to run. */
package com.adobe.fre;

public class FREObject {
	private final Object value;

	private FREObject(Object value) {
		this.value = value;
	}

	/**
	 * This stub makes no thread check, while AIR throws FREWrongThreadException when an FREObject
	 * is used off the thread of the extension call.
	 */
	public static FREObject newObject(int value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(double value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(String value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException, IllegalStateException {
		if (!(value instanceof String)) {
			throw new FRETypeMismatchException("not a String: " + value);
		}
		return (String) value;
	}

	public double getAsDouble() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException, IllegalStateException {
		if (!(value instanceof Number)) {
			throw new FRETypeMismatchException("not a Number: " + value);
		}
		return ((Number) value).doubleValue();
	}
}
