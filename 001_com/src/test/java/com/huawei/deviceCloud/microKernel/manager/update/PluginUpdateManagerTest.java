/*
 * Tests PluginUpdateManager on the plugin list that MicroKernelFramework.start copies before each
 * test. It covers saving, loading and updating entries, refusing invalid ones, and checking the
 * update server for newer versions. The check URL comes from the system property
 * microKernel.checkUrl, which tearDown clears so it can't leak into other tests.
 */
package com.huawei.deviceCloud.microKernel.manager.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;

import com.huawei.deviceCloud.microKernel.PluginException;
import com.huawei.deviceCloud.microKernel.core.MicroKernelFramework;
import com.huawei.deviceCloud.microKernel.manager.update.info.ComponentInfo;
import com.huawei.deviceCloud.microKernel.util.FileUtil;

import device.Device;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Map;

import servers.UpdateServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class PluginUpdateManagerTest {
    private Application app;
    private PluginUpdateManager manager;

    @Before
    public void setUp() throws Exception {
        Device.freshProcess();
        app = RuntimeEnvironment.getApplication();
        manager = PluginUpdateManager.getInstance(app);
        MicroKernelFramework.getInstance(app).start();
    }

    @After
    public void tearDown() {
        System.clearProperty("microKernel.checkUrl");
    }

    /**
     * Builds an entry from relaxed JSON, where keys and values need no double quotes.
     */
    private static ComponentInfo plugin(String json) throws Exception {
        return ComponentInfo.fromJsonObject(new JSONObject(json));
    }

    @Test
    public void pluginListIsSavedLoadedReadAndUpdated() throws Exception {
        Map plugins = manager.loadPluginList();
        // The bundled list holds the pay plugin at versionCode 1.
        assertEquals(1, ((ComponentInfo) plugins.get("HuaweiPayApk")).versionCode);
        plugins.put("Other", plugin("{packageName:Other,componentID:5,versionCode:3,versionName:'3.0',activator:'a.B'}"));
        assertTrue(manager.savePluginList(plugins));
        // Looking up "other" finds the entry saved as "Other", so the test expects getPluginInfo
        // to ignore case.
        assertEquals("a.B", manager.getPluginInfo("other").activator);

        // updatePluginInfo replaces the stored entry with the same package name, so version 4.0 is
        // read back.
        manager.updatePluginInfo(plugin("{packageName:Other,componentID:5,versionCode:4,versionName:'4.0'}"));
        assertEquals("4.0", ((ComponentInfo) manager.loadPluginList().get("Other")).versionName);
        assertNull(manager.getPluginInfo("Missing"));

        // saved on first use too, when there is no list yet
        new File(manager.getPluginDir(), "pluginList.json").delete();
        assertTrue(manager.savePluginList(plugins));
        assertEquals(plugins.keySet(), manager.loadPluginList().keySet());

        // parseComponents reads the same format from a stream and gives the keys that
        // loadPluginList gives. The path is joined without a separator, so getPluginDir ends with
        // one.
        Map parsed = PluginUpdateManager.parseComponents(new ByteArrayInputStream(
                FileUtil.readFile(manager.getPluginDir() + "pluginList.json").getBytes()));
        assertEquals(manager.loadPluginList().keySet(), parsed.keySet());
    }

    @Test
    public void loadRefusesAnInvalidEntry() throws Exception {
        for (String bad : new String[] { "{packageName:'',componentID:1,versionCode:1,versionName:'1'}",
                "{packageName:P,componentID:0,versionCode:1,versionName:'1'}",
                "{packageName:P,componentID:1,versionCode:0,versionName:'1'}",
                "{packageName:P,componentID:1,versionCode:1}" }) {
            // Each list holds one entry that breaks one rule: an empty packageName, componentID 0,
            // versionCode 0, or no versionName.
            FileUtil.writeFile(manager.getPluginDir(), "pluginList.json", "{\"plugins\":[" + bad + "]}");
            // The message argument names the entry that was not refused.
            assertThrows(bad, PluginException.class, () -> manager.loadPluginList());
        }
    }

    @Test
    public void updateCheckWritesTheNewerVersionOfEachPlugin() throws Exception {
        try (UpdateServerStandIn server = new UpdateServerStandIn()) {
            // The server offers version 3 of the pay plugin, newer than the bundled version 1.
            server.publish("HuaweiPayApk", 3, "3.0", new byte[] { 1 });
            System.setProperty("microKernel.checkUrl", server.url(UpdateServerStandIn.CHECK_PATH));
            // The manager is fetched again after the property is set, so the check is expected to
            // use this server.
            Device.freshProcess();
            manager = PluginUpdateManager.getInstance(app);
            File update = new File(manager.getPluginDir(), "HuaweiPayApk.json");

            // 0 means the check was started. The test then waits for checking to turn false before
            // reading the result.
            assertEquals(0, manager.checkNewVersion(manager.loadPluginList()));
            Device.await(() -> !manager.checking);
            // A newer version is written as <package>.json in the plugin folder, with the server's
            // download URL for the full package.
            ComponentInfo newer = ComponentInfo.fromJsonObject(new JSONObject(FileUtil.readFile(update.getPath())));
            assertEquals(3, newer.versionCode);
            assertEquals("3.0", newer.versionName);
            assertEquals(server.url("/plugins/HuaweiPayApk/full/"), newer.downloadURL);

            // the list already has version 3: nothing newer is written
            update.delete();
            Map plugins = manager.loadPluginList();
            ((ComponentInfo) plugins.get("HuaweiPayApk")).versionCode = 3;
            manager.savePluginList(plugins);
            // With the list already at version 3 the check still starts, but it writes no file.
            assertEquals(0, manager.checkNewVersion(plugins));
            Device.await(() -> !manager.checking);
            assertFalse(update.exists());
        }
    }

    @Test
    public void updateCheckRefusesNoPluginsNoNetworkAndASecondCheck() throws Exception {
        // The test expects -4 for a null list.
        assertEquals(-4, manager.checkNewVersion(null));
        manager.checking = true;
        // Setting checking by hand stands for a check under way, which gives -3.
        assertEquals(-3, manager.checkNewVersion(manager.loadPluginList()));
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        // checking is still true here, so getting -2 shows that the network test comes before the
        // running-check test.
        assertEquals(-2, manager.checkNewVersion(manager.loadPluginList()));
    }
}
