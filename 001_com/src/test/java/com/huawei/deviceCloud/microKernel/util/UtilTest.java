/*
 * Tests Util's device ID, plugin manifest reading and language code under Robolectric, with
 * telephony IDs set through the shadow TelephonyManager.
 */
package com.huawei.deviceCloud.microKernel.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;

import com.huawei.deviceCloud.microKernel.PluginException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String newDeviceId(String telephonyId) {
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(telephonyId);
        // The saved deviceId is removed first, because a saved ID is returned instead of a new
        // one.
        new PreferencesUtil(app, Util.PUSH_DEVICE_INFO).removeKey("deviceId");
        return Util.getDeviceId(app);
    }

    @Test
    public void deviceIdIsSixteenCharactersAndKept() {
        // The test expects 16 characters. A 10-digit ID becomes "0", the ID and five zeros; a
        // 15-digit ID gets a leading "0"; a 20-digit ID keeps its last 16 digits.
        assertEquals("0123456789000000", newDeviceId("1234567890"));
        assertEquals("0123456789012345", newDeviceId("123456789012345"));
        assertEquals("5678901234567890", newDeviceId("12345678901234567890"));
        String random = newDeviceId("0");
        // An ID of "0" gives "_" followed by 15 random hex digits.
        assertTrue(random.matches("_[0-9a-f]{15}"));
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("1234567890");
        // A saved ID is kept even after the telephony ID changes.
        assertEquals(random, Util.getDeviceId(app));
        new PreferencesUtil(app, Util.PUSH_DEVICE_INFO).saveString("deviceId", "short");
        // A saved value such as "short" is not used, and the ID is built again from the telephony
        // ID.
        assertEquals("0123456789000000", Util.getDeviceId(app));
    }

    private File zip(String entry, String content) throws Exception {
        File file = File.createTempFile("plugin", ".apk", app.getCacheDir());
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(content.getBytes());
        }
        return file;
    }

    @Test
    public void manifestOfAPluginPackage() throws Exception {
        Map manifest = Util.getManifest(zip("assets/MANIFEST.MF", "Manifest-Version: 1.0\nPlugin-Name: P\n\n").getPath());
        assertEquals("P", manifest.get("Plugin-Name"));
        // A package without assets/MANIFEST.MF gives null, while a file that is not a zip throws
        // PluginException.
        assertNull(Util.getManifest(zip("classes.dex", "x").getPath()));
        File notZip = new File(app.getCacheDir(), "bad.apk");
        FileUtil.writeFile(notZip.getParent(), notZip.getName(), "not a zip");
        assertThrows(PluginException.class, () -> Util.getManifest(notZip.getPath()));
    }

    @Test
    public void onlyChinaIsCn() {
        Locale.setDefault(Locale.CHINA);
        // Only the China locale gives "cn"; Taiwan, with the same language, gives "en".
        assertEquals("cn", Util.getTelephoneLanguage());
        Locale.setDefault(Locale.TAIWAN);
        assertEquals("en", Util.getTelephoneLanguage());
        // The default locale is set back so that later tests see the usual one.
        Locale.setDefault(Locale.US);
    }
}
