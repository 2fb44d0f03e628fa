/*
 * Tests the helpers FileUtil, Json, PreferencesUtil and HttpUtil under Robolectric. It works in
 * the application's cache folder and uses the test update server for HTTP.
 */
package com.huawei.deviceCloud.microKernel.util;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ContentValues;

import device.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import servers.UpdateServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String dir = app.getCacheDir().getPath();

    @Test
    public void fileUtilWritesReadsCopiesAndRenames() {
        FileUtil.writeFile(dir, "a1234567", "line1\nline2");
        // readFile joins lines without their line breaks, so the two lines come back as
        // "line1line2".
        assertEquals("line1line2", FileUtil.readFile(dir + "/a1234567"));
        // copyFile returns the number of bytes copied: 11 for the two five-character lines plus
        // the newline, and -1 when the source is missing.
        assertEquals(11, FileUtil.copyFile(new File(dir, "a1234567"), new File(dir), "b"));
        assertEquals(-1, FileUtil.copyFile(new File(dir, "none"), new File(dir), "b"));
        // The test expects the renamed file at dir + "/a.jar".
        assertEquals(dir + "/a.jar", FileUtil.changeExtensionName(dir + "/a1234567"));
        assertTrue(FileUtil.checkFileExist(dir + "/a.jar"));
        FileUtil.delFile(dir + "/a.jar");
        assertFalse(FileUtil.checkFileExist(dir + "/a.jar"));
        // A missing file reads as "", not as an error.
        assertEquals("", FileUtil.readFile(dir + "/a.jar"));
    }

    @Test
    public void jsonUnwrapsAndTellsMissingFromBrokenFiles() throws Exception {
        Map map = Json.toMap(new JSONObject("{a:[1,null,{b:2}],c:null}"));
        // toMap unwraps nested arrays and objects into Lists and Maps, and a JSON null becomes a
        // Java null.
        assertEquals(Arrays.asList(1, null, new HashMap(Map.of("b", 2))), map.get("a"));
        // A key whose value is null is still present in the map.
        assertTrue(map.containsKey("c"));
        assertNull(map.get("c"));
        // A missing file gives an empty object while a broken one gives null, so callers can tell
        // the two cases apart.
        assertTrue(Json.isEmptyObject(Json.getJsonFromFile(new File(dir, "missing.json"))));
        FileUtil.writeFile(dir, "broken.json", "{");
        assertNull(Json.getJsonFromFile(new File(dir, "broken.json")));
    }

    @Test
    public void preferencesKeepTypesAndRemoveOnlyPresentKeys() {
        PreferencesUtil prefs = new PreferencesUtil(app, "test");
        ContentValues values = new ContentValues();
        values.put("s", "x");
        values.put("i", 3);
        values.put("l", 4L);
        values.put("b", true);
        assertTrue(prefs.write(values));
        assertEquals(values, prefs.read());
        assertEquals(4L, prefs.getLong("l"));
        values.clear();
        values.put("short", (short) 5);
        values.put("byte", (byte) 6);
        values.put("double", 1.5d);
        assertTrue(prefs.write(values));
        // short and byte values are stored so that getInt reads them back, and a double comes back
        // as a float.
        assertEquals(5, prefs.getInt("short"));
        assertEquals(6, prefs.getInt("byte"));
        assertEquals(1.5f, prefs.read().getAsFloat("double"), 0f);
        // removeKey returns false when none of the given keys exists, and true when at least one
        // key of an array is removed.
        assertFalse(prefs.removeKey("none"));
        assertTrue(prefs.removeKey(new String[] { "s", "none" }));
        // A removed string reads back as "".
        assertEquals("", prefs.getString("s"));
    }

    @Test
    public void postReturnsTheStatusAndTheAnswer() throws Exception {
        StringBuffer answer = new StringBuffer();
        try (UpdateServerStandIn server = new UpdateServerStandIn()) {
            server.publish("插件", 2, "2.0", new byte[0]);
            // post returns the HTTP status and appends the server's answer to the buffer.
            assertEquals(200, new HttpUtil(app).post(server.url(UpdateServerStandIn.CHECK_PATH), Map.of("content-type",
                    "text/json"), "{\"components\":[{\"PackageName\":\"插件\",\"PackageVersionCode\":1}]}", answer));
            assertEquals(1, new JSONObject(answer.toString()).getJSONArray("components").length());
            assertEquals(404, new HttpUtil(app).post(server.url("/nothing"), null, null, null));
            HttpUtil used = new HttpUtil(app);
            used.post(server.url("/nothing"), null, null, null);
            // A second post on the same HttpUtil returns 1, as do an empty URL and a body cut
            // short below.
            assertEquals(1, used.post(server.url("/nothing"), null, null, null));
        }
        assertEquals(1, new HttpUtil(app).post("", null, null, answer));
        assertEquals(1, new HttpUtil(app).post(Device.cutShortServer(), null, null, null));
    }
}
