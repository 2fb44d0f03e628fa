package com.android.huawei.pay.install;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.android.huawei.pay.plugin.IHuaweiPay;
import com.huawei.deviceCloud.microKernel.core.MicroKernelFramework;

import device.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import servers.TradeServerStandIn;

/** The pay service app is missing: the plugin offers to install it. */
@RunWith(RobolectricTestRunner.class)
public class PayServiceInstallerTest {
    private static final byte[] APK = "pay service package".getBytes();
    private Activity activity;
    private TradeServerStandIn tradeServer;
    /**
     * Set by the IPayHandler lambda; it stays null until the payment ends.
     */
    private Map finished;

    @Before
    public void setUp() throws Exception {
        Device.freshProcess();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        tradeServer.close();
    }

    private AlertDialog startPayWithoutPayApp(byte[] served) throws Exception {
        tradeServer = new TradeServerStandIn(served);
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("tradeServerUrl", tradeServer.url(TradeServerStandIn.QUERY_PATH));
        MicroKernelFramework kernel = MicroKernelFramework.getInstance(activity);
        kernel.start();
        kernel.loadPlugin("HuaweiPayApk");
        IHuaweiPay pay = (IHuaweiPay) kernel.getService("HuaweiPayApk").get(0);
        // The empty pay info is enough here: startPay answers false because the pay app is
        // missing, and the real outcome arrives later through the lambda.
        assertFalse(pay.startPay(activity, new HashMap(), result -> finished = result));
        ProgressDialog check = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Waits for a newer dialog to replace the progress dialog, which must already be dismissed
        // by then.
        Device.await(() -> ShadowAlertDialog.getLatestAlertDialog() != check);
        assertFalse(check.isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void assertNotInstalledResult() throws Exception {
        Device.await(() -> finished != null);
        // Every way out, whether cancel, back, confirm or failure, ends with returnCode 30000.
        assertEquals("30000", finished.get("returnCode"));
    }

    private void assertSystemInstallerStarted() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The Android package MIME type routes this VIEW intent to the system installer.
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    @Test
    public void downloadsThePayAppFromTheTradeServerAndCancelEndsThePayment() throws Exception {
        AlertDialog prompt = startPayWithoutPayApp(APK);
        // The package is saved in the cache directory as hwpay.apk before the prompt appears.
        assertArrayEquals(APK, Files.readAllBytes(new File(activity.getCacheDir(), "hwpay.apk").toPath()));
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNotInstalledResult();
    }

    @Test
    public void backKeyEndsThePayment() throws Exception {
        startPayWithoutPayApp(APK).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNotInstalledResult();
    }

    @Test
    public void confirmWithoutInstallPermissionOpensTheSystemInstaller() throws Exception {
        startPayWithoutPayApp(APK).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotInstalledResult();
        assertSystemInstallerStarted();
    }

    @Test
    public void confirmWithInstallPermissionTriesPmThenTheSystemInstaller() throws Exception {
        // With INSTALL_PACKAGES granted, confirm first shows a progress dialog for pm and still
        // ends by opening the system installer.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.INSTALL_PACKAGES");
        startPayWithoutPayApp(APK).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotInstalledResult();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        assertSystemInstallerStarted();
    }

    @Test
    public void failedDownloadShowsTheFailureAndEndsThePayment() throws Exception {
        AlertDialog failure = startPayWithoutPayApp(null);
        // The failure dialog is recognised by its title, which says that installation failed.
        assertEquals("安装失败", shadowOf(failure).getTitle());
        failure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotInstalledResult();
    }
}
