package com.ixtenia.androidlibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.huawei.android.hwpay.PayServiceStandIn;
import com.huawei.deviceCloud.microKernel.core.MicroKernelFramework;

import device.Device;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The extension as its runtime joins it: UDExtension, its context and the four functions. */
@RunWith(RobolectricTestRunner.class)
public class ExtensionTest {
    private Activity activity;
    private FREContext context;

    @Before
    public void setUp() throws Exception {
        Device.freshProcess();
        Device.installPayService();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every function call below goes through this context; setActivity plays the host's part
        // of attaching the game's activity.
        context = new UDExtension().createContext("");
        context.setActivity(activity);
    }

    /**
     * Strings are wrapped as strings and every other argument is cast to Double, so numbers must
     * be written as 2.5 or 77.0; an Integer would throw ClassCastException. A null result stays
     * null, and any other result is read with getAsDouble.
     */
    private Object call(String function, Object... args) throws Exception {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            objects[i] = args[i] instanceof String ? FREObject.newObject((String) args[i]) : FREObject.newObject((Double) args[i]);
        }
        FREObject result = context.getFunctions().get(function).call(context, objects);
        return result == null ? null : result.getAsDouble();
    }

    /**
     * toArray on the synchronized list takes a whole snapshot each pass, so events added meanwhile
     * cannot break the loop. When several events share the code, the last one's level is returned.
     * It fails after Device.await's 20 second limit.
     */
    private String awaitEvent(String code) throws Exception {
        String[] found = new String[1];
        Device.await(() -> {
            for (String[] event : context.statusEvents.toArray(new String[0][])) {
                if (event[0].equals(code)) {
                    found[0] = event[1];
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void initBuildsTheWrapperOnceAndListens() throws Exception {
        // A number where the game ID string belongs gives null; a string gives 1.0.
        assertNull(call("init", 77.0));
        assertEquals(1.0, call("init", "game-1"));
        // Kept so the second init below can be shown to reuse this wrapper rather than build
        // another.
        SDKWrapper wrapper = UDContext.sdkCtrl;
        assertNotNull(MicroKernelFramework.getInstance(activity).getService("HuaweiPayApk"));
        // Once a wrapper exists, init with no arguments still answers 1.0.
        assertEquals(1.0, call("init"));
        assertSame(wrapper, UDContext.sdkCtrl);
        call("logout");
        awaitEvent("logout");
        // Idling again after the logout event shows that exactly one event arrives, so the
        // repeated init did not add a second listener that would report logout twice.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, context.statusEvents.size());
    }

    @Test
    public void loginReportsTheSignInToken() throws Exception {
        assertEquals(1.0, call("login"));
        call("init", "game-1");
        call("login");
        // With no sign-in plugin listed, login reports the level "fail".
        assertEquals("fail", awaitEvent("login"));
        // Cleared so that awaitEvent cannot return the earlier "fail".
        context.statusEvents.clear();
        Device.listSignInPlugin();
        call("login");
        assertTrue(awaitEvent("login").startsWith("AT"));
    }

    @Test
    public void logoutIsReported() throws Exception {
        call("init", "game-1");
        assertEquals(1.0, call("logout"));
        assertEquals("success", awaitEvent("logout"));
    }

    @Test
    public void payReportsTheAnswerAndBringsTheGameBack() throws Exception {
        call("init", "game-1");
        assertEquals(1.0, call("pay", 2.5, "Sword", "A sword", "order-9", "player-3", "extra"));
        JSONObject result = new JSONObject(awaitEvent("pay"));
        assertEquals("30002", result.getString("returnCode"));
        // The amount 2.5 reaches the pay service formatted with two decimals.
        assertEquals("2.50", result.getString("amount"));
        assertEquals("order-9", result.getString("requestId"));
        assertEquals("player-3", result.getString("userName"));

        // Started activities come back in order: first the intent back to HWEndClass carrying the
        // game's package, then the pay screen with the product fields.
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(HWEndClass.MYACTIVITY_ACTION, back.getAction());
        assertEquals(activity.getPackageName(), back.getStringExtra("packName"));
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayServiceStandIn.PAY_SCREEN, screen.getComponent().getClassName());
        assertEquals("Sword", screen.getStringExtra("productName"));
        assertEquals("A sword", screen.getStringExtra("productDesc"));
        assertEquals("extra", screen.getStringExtra("extReserved"));
        assertEquals(PartnerConfig.userID, screen.getStringExtra("userID"));
        assertEquals(PartnerConfig.applicationID, screen.getStringExtra("applicationID"));
    }

    @Test
    public void payWithAMistypedArgumentStartsNothing() throws Exception {
        call("init", "game-1");
        // First the amount is given as a string instead of a number, then too few arguments are
        // given; both calls give null.
        assertNull(call("pay", "2.5", "Sword", "A sword", "order-9", "player-3", "extra"));
        assertNull(call("pay", 2.5, "Sword"));
        // Runs anything posted to the main looper first, so a late start would still be caught.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void endActivityStartsTheGame() {
        Intent intent = new Intent(HWEndClass.MYACTIVITY_ACTION).putExtra("packName", "com.game");
        HWEndClass end = Robolectric.buildActivity(HWEndClass.class, intent).create().get();
        // The game is started as the package name plus ".AppEntry": "com.game" gives
        // "com.game.AppEntry".
        assertEquals("com.game.AppEntry", shadowOf(end).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void receiverHandsOnlyItsOwnBroadcasts() {
        MyReceiver receiver = new MyReceiver(context);
        receiver.onReceive(activity, new Intent("other").putExtra("code", "x"));
        // The "other" action is ignored; only MyReceiver.ACTION is forwarded, as { code, level }.
        receiver.onReceive(activity, new Intent(MyReceiver.ACTION).putExtra("code", "c").putExtra("level", "l"));
        assertEquals(1, context.statusEvents.size());
        assertArrayEquals(new String[] { "c", "l" }, context.statusEvents.get(0));
    }
}
