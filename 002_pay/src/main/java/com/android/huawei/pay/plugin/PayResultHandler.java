/*
 * Handler for PayHelper results. Message 2 reruns doStartPay, and message 3 carries a pay result
 * JSON string, which it forwards to whichever callback startPay stored.
 */
package com.android.huawei.pay.plugin;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

final class PayResultHandler extends Handler {
	final PayHelper owner;
	
	PayResultHandler(final PayHelper helper) {
        super();
        this.owner = helper;
    }

    @Override
	public final void handleMessage(final Message msg) {
    	Log.e("MobileSecurePayHelper", "handleMessage  handleMessage");
        switch (msg.what) {
        case 2:
        	owner.doStartPay();
            break;
        case 3:
        	String result = null;
        	// A null payload is replaced by a fixed 30000 error JSON, so both callback paths get a
        	// string.
        	if (msg.obj == null) {
            	result ="{\"returnCode\":\"30000\",\"errMsg\":\" not install huaweipay plugin.\"}";
            } else {
            	result = (String) msg.obj;
            }
        	// The Handler path wins when both callbacks are set; it receives the raw JSON string
        	// under the caller's message code.
        	if(owner.callbackHandler != null){
        		Message cbMsg = owner.callbackHandler.obtainMessage(owner.handlerWhat);
    	        cbMsg.obj = result;
    	        
    	        // 发消息
    	        owner.callbackHandler.sendMessage(cbMsg );
        	}else if(owner.payHandler != null){
        		Map payResult = new HashMap<String, String> ();
        		JSONObject jsonResult = null;
        		try {
					// Copies eight known keys into the map, using null for absent or JSON-null
					// values; returnCode is read with getString, so its absence or bad JSON jumps
					// to the catch.
					jsonResult = new JSONObject(result);
					payResult.put("returnCode", 
							jsonResult.getString("returnCode"));
					payResult.put("userName", 
							jsonResult.isNull("userName") ? null : 
								jsonResult.getString("userName"));
					payResult.put("errMsg", 
							jsonResult.isNull("errMsg") ? null : 
								jsonResult.getString("errMsg"));
					payResult.put("amount", 
							jsonResult.isNull("amount") ? null : 
								jsonResult.getString("amount"));
					payResult.put("sign", 
							jsonResult.isNull("sign") ? null:
								jsonResult.getString("sign"));
					payResult.put("orderID", 
							jsonResult.isNull("orderID") ? null:
								jsonResult.getString("orderID"));
					payResult.put("requestId", 
							jsonResult.isNull("requestId") ? null:
								jsonResult.getString("requestId"));
					payResult.put("time", 
							jsonResult.isNull("time") ? null:
								jsonResult.getString("time"));
				} catch (Exception e) {
					e.printStackTrace();
					// Keys copied before the failure stay in the map, with returnCode set to -1;
					// for example, a non-JSON string yields only returnCode -1.
					payResult.put("returnCode", "-1");
				}
        		owner.payHandler.onFinish(payResult);
        	}
            break;
        }
    }
}
