/*
 * Tests PluginDownloader against the test update server, with the test class itself as the
 * listener. Callbacks come from the downloader, so outcome is volatile. download waits through
 * Device.await until a success or a failure has been recorded. progress keeps every downloadedSize
 * that is reported.
 */
package com.huawei.deviceCloud.microKernel.manager.update;

import static org.junit.Assert.*;

import com.huawei.deviceCloud.microKernel.manager.update.info.AppDownloadInfo;

import device.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import servers.UpdateServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class PluginDownloaderTest implements IDownloadListener {
    private final List<Integer> progress = new ArrayList<Integer>();
    private volatile String outcome;
    private boolean cancelOnProgress;
    private PluginDownloader downloader;
    private File target;

    @Override
    public void downloading(AppDownloadInfo info) {
        progress.add(info.downloadedSize);
        // Cancelling from inside the first progress callback stops the download at a known point.
        if (cancelOnProgress) {
            downloader.cancel();
        }
    }

    @Override
    public void success(AppDownloadInfo info) {
        outcome = "success " + info.downloadedSize + "/" + info.fileSize;
    }

    @Override
    public void failed(int errorCode) {
        // Failures are appended, so a second report for one download would show as "failed -1,
        // failed -1".
        outcome = (outcome == null ? "" : outcome + ", ") + "failed " + errorCode;
    }

    @Before
    public void setUp() throws Exception {
        Device.freshProcess();
        downloader = PluginDownloader.getInstance(RuntimeEnvironment.getApplication());
        target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plugin.apk");
    }

    private String download(String url) throws Exception {
        downloader.downloadPlugin(url, target.getPath(), this);
        Device.await(() -> outcome != null);
        return outcome;
    }

    @Test
    public void downloadWritesThePluginAndReportsProgress() throws Exception {
        byte[] plugin = new byte[100000];
        // A non-zero last byte shows the file was written to its very end with the served content.
        plugin[99999] = 7;
        try (UpdateServerStandIn server = new UpdateServerStandIn()) {
            server.publish("P", 2, "2.0", plugin);
            assertEquals("success 100000/100000", download(server.url("/plugins/P/full/")));
        }
        assertArrayEquals(plugin, Files.readAllBytes(target.toPath()));
        assertEquals(100000, (int) progress.get(progress.size() - 1));
        // More than one progress call shows progress is reported in steps, not only at the end.
        assertTrue(progress.size() > 1);
    }

    @Test
    public void missingFileUnreachableServerOrCutShortBodyFailsOnce() throws Exception {
        String unreachable;
        try (UpdateServerStandIn server = new UpdateServerStandIn()) {
            // The test expects -1 when the server has no such file, and -2 once the server is
            // closed and can't be reached.
            assertEquals("failed -1", download(server.url("/plugins/None/full/")));
            unreachable = server.url("/plugins/P/full/");
        }
        outcome = null;
        assertEquals("failed -2", download(unreachable));
        // A null URL must report no progress.
        downloader.downloadPlugin(null, target.getPath(), this);
        assertTrue(progress.isEmpty());
        outcome = null;
        download(Device.cutShortServer());
        // The pause leaves time for a late second failure report, which would change outcome.
        Thread.sleep(200);
        assertEquals("failed -1", outcome);
    }

    @Test
    public void cancelStopsOnlyTheDownloadUnderWay() throws Exception {
        try (UpdateServerStandIn server = new UpdateServerStandIn()) {
            server.publish("P", 2, "2.0", new byte[250000]);
            cancelOnProgress = true;
            String cancelled = download(server.url("/plugins/P/full/"));
            assertEquals("failed -1", cancelled);
            // Exactly one progress call means the download stopped at the cancel.
            assertEquals(1, progress.size());
            assertTrue(target.length() < 250000);
            cancelOnProgress = false;
            outcome = null;
            // The same downloader then finishes a new download, so cancel affected only the
            // download under way.
            assertEquals("success 250000/250000", download(server.url("/plugins/P/full/")));
        }
        assertEquals(250000, target.length());
    }
}
