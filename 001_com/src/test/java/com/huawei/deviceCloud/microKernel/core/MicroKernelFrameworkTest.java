package com.huawei.deviceCloud.microKernel.core;

import static org.junit.Assert.*;

import android.app.Activity;

import com.android.huawei.pay.plugin.PayHelper;
import device.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MicroKernelFrameworkTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Device.freshProcess();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void startLoadsThePayPluginFromTheBundledList() throws Exception {
        MicroKernelFramework kernel = MicroKernelFramework.getInstance(activity);
        kernel.start();
        kernel.loadPlugin("HuaweiPayApk");
        assertTrue(kernel.getService("HuaweiPayApk").get(0) instanceof PayHelper);
    }
}
