/* Stand-in for the hosting runtime (Adobe AIR), which supplies this class on a device: just enough for the extension to run. */
package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class FREContext {
	private Activity activity;
	/** Status events as the host received them: each is { code, level }. */
	public final List<String[]> statusEvents = Collections.synchronizedList(new ArrayList<String[]>());

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	/** Called by the host when it creates the context. */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * In this stub it only appends to statusEvents, whereas AIR dispatches a StatusEvent to
	 * ActionScript.
	 */
	public void dispatchStatusEventAsync(String code, String level) {
		statusEvents.add(new String[] { code, level });
	}
}
