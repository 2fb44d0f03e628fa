/*
 * Activity that, on creation, reads the "packName" extra and starts that package's AppEntry
 * activity as a launcher main entry; it sets no layout and its click handler does nothing.
 */
package com.ixtenia.androidlibrary;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class HWEndClass extends Activity implements View.OnClickListener{
	public final static String MYACTIVITY_ACTION = "com.ixtenia.androidlibrary.HWEndClass";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String packName = getIntent().getStringExtra("packName");
		Log.e("HWEndClass", "------包名名名-----" +packName);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);   
		// The class name is packName plus ".AppEntry", so the target app must declare that class
		// at its package root.
		ComponentName component = new ComponentName(packName, packName + ".AppEntry");   
		intent.setComponent(component);
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
	}
	
}
