package com.android.huawei.pay.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.android.hwpay.PayServiceStandIn;
import com.huawei.deviceCloud.microKernel.core.MicroKernelFramework;

import device.Device;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PayHelperTest {
    private Activity activity;
    /**
     * Shared with the plugin, which may add accessToken to it; two of the tests check for that
     * key.
     */
    private final Map payInfo = new HashMap();
    private Message received;
    private Map finished;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Copied because the looper recycles the original message once handleMessage returns.
            received = Message.obtain(msg);
        }
    };
    private final IPayHandler payHandler = result -> finished = result;

    @Before
    public void setUp() throws Exception {
        Device.freshProcess();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        payInfo.put("amount", "1.50");
        payInfo.put("requestId", "order-7");
        payInfo.put("userName", "gamer");
        Device.installPayService();
    }

    /**
     * The kernel must be started and the plugin loaded before getService lists the plugin's
     * service.
     */
    private IHuaweiPay payPlugin() throws Exception {
        MicroKernelFramework kernel = MicroKernelFramework.getInstance(activity);
        kernel.start();
        kernel.loadPlugin("HuaweiPayApk");
        return (IHuaweiPay) kernel.getService("HuaweiPayApk").get(0);
    }

    @Test
    public void handlerFormDeliversTheServiceAnswerAndRefusesASecondPayment() throws Exception {
        IHuaweiPay pay = payPlugin();
        assertTrue(pay.startPay(activity, payInfo, handler, 42));
        // Refused while the first payment is still running.
        assertFalse(pay.startPay(activity, payInfo, handler, 42));
        Device.await(() -> received != null);
        assertEquals(42, received.what);
        // obj carries the service's answer as a JSON string.
        JSONObject result = new JSONObject((String) received.obj);
        assertEquals("order-7", result.getString("requestId"));
        assertEquals("30002", result.getString("returnCode"));
        // No sign-in plugin is listed, so no token is added.
        assertFalse(payInfo.containsKey("accessToken"));
        // the payment is over, so the next one may start
        assertTrue(pay.startPay(activity, payInfo, handler, 43));
        Device.await(() -> received.what == 43);
    }

    @Test
    public void payHandlerFormFlattensTheAnswerAndMarksAnUnreadableOne() throws Exception {
        assertTrue(payPlugin().startPay(activity, payInfo, payHandler));
        Device.await(() -> finished != null);
        assertEquals("30002", finished.get("returnCode"));
        assertEquals("1.50", finished.get("amount"));
        assertEquals("gamer", finished.get("userName"));
        // The answer's sign survives flattening as a key whose value is null.
        assertTrue(finished.containsKey("sign"));
        assertNull(finished.get("sign"));

        // A bare PayHelper with only payHandler set lets raw answers be posted to its handler. An
        // answer without returnCode, and text that is not JSON, both come out as returnCode -1.
        PayHelper helper = new PayHelper();
        helper.payHandler = payHandler;
        helper.handler.obtainMessage(3, "{\"errMsg\":\"no code\"}").sendToTarget();
        Device.await(() -> "-1".equals(finished.get("returnCode")));
        helper.handler.obtainMessage(3, "not json").sendToTarget();
        // Cleared so that the await below passes only once the second answer has set it.
        finished = null;
        Device.await(() -> finished != null);
        assertEquals("-1", finished.get("returnCode"));
    }

    @Test
    public void payServiceOpensItsScreenFromTheCallersActivity() throws Exception {
        assertTrue(payPlugin().startPay(activity, payInfo, payHandler));
        Device.await(() -> finished != null);
        // The pay service opens its screen from the caller's activity, so the intent shows among
        // that activity's started intents.
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayServiceStandIn.PAY_SCREEN, screen.getComponent().getClassName());
        assertEquals("order-7", screen.getStringExtra("requestId"));

        PayHelper helper = new PayHelper();
        helper.activity = activity;
        // The screen class "p.Screen" in package "p" is started from helper.activity.
        new RemoteActivityCallback(helper).startActivity("p", "p.Screen", 0, null);
        assertEquals("p.Screen", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accessTokenOfTheSignInPluginIsAdded() throws Exception {
        Device.listSignInPlugin();
        assertTrue(payPlugin().startPay(activity, payInfo, payHandler));
        Device.await(() -> finished != null);
        Object signIn = MicroKernelFramework.getInstance(activity).getService("hwIDOpenSDK").get(0);
        assertEquals(((com.huawei.hwid.openapi.out.microkernel.IHwIDOpenSDK) signIn).getDefaultUserInfo().get("accesstoken"),
                payInfo.get("accessToken"));
    }
}
