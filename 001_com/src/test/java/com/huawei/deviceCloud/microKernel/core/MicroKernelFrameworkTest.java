/*
 * Tests the kernel under Robolectric against the bundled plugin list. The tests cover loading the
 * pay plugin, copying the list just once, and refusing unknown or broken plugins. Each test begins
 * with Device.freshProcess and a new activity.
 */
package com.huawei.deviceCloud.microKernel.core;

import static org.junit.Assert.*;

import android.app.Activity;

import com.android.huawei.pay.plugin.PayHelper;
import com.huawei.deviceCloud.microKernel.PluginException;
import com.huawei.deviceCloud.microKernel.manager.update.PluginUpdateManager;
import com.huawei.deviceCloud.microKernel.util.FileUtil;

import device.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MicroKernelFrameworkTest {
    private Activity activity;
    private MicroKernelFramework kernel;

    @Before
    public void setUp() throws Exception {
        Device.freshProcess();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        kernel = MicroKernelFramework.getInstance(activity);
    }

    @Test
    public void startLoadsThePayPluginFromTheBundledList() throws Exception {
        kernel.start();
        // No service exists until loadPlugin runs the activator, which registers a PayHelper under
        // the plugin's name.
        assertNull(kernel.getService("HuaweiPayApk"));
        kernel.loadPlugin("HuaweiPayApk");
        assertTrue(kernel.getService("HuaweiPayApk").get(0) instanceof PayHelper);
    }

    @Test
    public void startCopiesTheBundledListOnlyOnce() throws Exception {
        File list = new File(PluginUpdateManager.getInstance(activity).getPluginDir(), "pluginList.json");
        assertFalse(list.exists());
        kernel.start();
        assertTrue(FileUtil.readFile(list.getPath()).contains("com.android.huawei.pay.plugin.HuaweiPay"));
        // The list is replaced with an empty one, so a second start that copied again would bring
        // the bundled text back.
        FileUtil.writeFile(list.getParent(), list.getName(), "{\"plugins\":[]}");
        kernel.start();
        assertEquals("{\"plugins\":[]}", FileUtil.readFile(list.getPath()));
    }

    @Test
    public void unknownOrBrokenPluginIsRefused() throws Exception {
        kernel.start();
        assertThrows(PluginException.class, () -> kernel.loadPlugin("NoSuchPlugin"));
        File list = new File(PluginUpdateManager.getInstance(activity).getPluginDir(), "pluginList.json");
        // Renaming the activator class in the list makes the reflective construction fail.
        FileUtil.writeFile(list.getParent(), list.getName(), FileUtil.readFile(list.getPath()).replace("plugin.HuaweiPay", "plugin.Gone"));
        assertThrows(PluginException.class, () -> kernel.loadPlugin("HuaweiPayApk"));
        // A failed start leaves no service behind.
        assertNull(kernel.getService("HuaweiPayApk"));
    }
}
