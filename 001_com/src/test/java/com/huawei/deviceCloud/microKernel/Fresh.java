package com.huawei.deviceCloud.microKernel;

import com.huawei.deviceCloud.microKernel.core.MicroKernelFramework;
import com.huawei.deviceCloud.microKernel.manager.update.PluginDownloader;
import com.huawei.deviceCloud.microKernel.manager.update.PluginUpdateManager;

import java.lang.reflect.Field;

/** Test helper: forgets the kernel's singletons, as a new app process would start without them. */
public final class Fresh {
    public static void kernel() throws Exception {
        for (Class<?> c : new Class<?>[] { MicroKernelFramework.class, PluginUpdateManager.class, PluginDownloader.class }) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
