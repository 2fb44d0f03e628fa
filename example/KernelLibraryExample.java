import android.app.Application;

import com.huawei.deviceCloud.microKernel.core.MicroKernelFramework;
import com.huawei.deviceCloud.microKernel.manager.update.IDownloadListener;
import com.huawei.deviceCloud.microKernel.manager.update.PluginDownloader;
import com.huawei.deviceCloud.microKernel.manager.update.PluginUpdateManager;
import com.huawei.deviceCloud.microKernel.manager.update.info.AppDownloadInfo;
import com.huawei.deviceCloud.microKernel.manager.update.info.ComponentInfo;
import com.huawei.deviceCloud.microKernel.util.FileUtil;

import device.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import servers.UpdateServerStandIn;

/**
 * The micro kernel as a library: checks the bundled plugin list for updates and downloads the
 * newer plugin. Run: mvn -q test -Dtest=KernelLibraryExample
 */
@RunWith(RobolectricTestRunner.class)
public class KernelLibraryExample {
    /**
     * volatile, since the listener may write it from another thread while Device.await reads it.
     */
    private volatile String outcome;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server is closed when the block ends, even if a step fails.
        try (UpdateServerStandIn server = new UpdateServerStandIn()) {
            server.publish("HuaweiPayApk", 2, "2.0", new byte[40000]);
            // The check address is set as a system property before the kernel starts.
            System.setProperty("microKernel.checkUrl", server.url(UpdateServerStandIn.CHECK_PATH));

            MicroKernelFramework.getInstance(app).start();
            PluginUpdateManager manager = PluginUpdateManager.getInstance(app);
            // checkNewVersion answers at once; the check itself finishes later, and
            // manager.checking turns false when it does.
            System.out.println("check returned " + manager.checkNewVersion(manager.loadPluginList()));
            Device.await(() -> !manager.checking);
            // The newer version is saved as the package name plus ".json" in the plugin directory.
            String update = FileUtil.readFile(manager.getPluginDir() + "HuaweiPayApk.json");
            System.out.println("newer version: " + update);

            File target = new File(manager.getPluginDir(), "HuaweiPayApk.apk");
            PluginDownloader.getInstance(app).downloadPlugin(
                    ComponentInfo.fromJsonObject(new JSONObject(update)).downloadURL, target.getPath(),
                    new IDownloadListener() {
                        // Progress reports are ignored; only the final success or failure matters
                        // here.
                        public void downloading(AppDownloadInfo info) {
                        }

                        public void success(AppDownloadInfo info) {
                            outcome = "downloaded " + info.downloadedSize + " of " + info.fileSize + " bytes";
                        }

                        public void failed(int errorCode) {
                            outcome = "download failed: " + errorCode;
                        }
                    });
            Device.await(() -> outcome != null);
            // The file's length on disk is printed beside the reported sizes so the two can be
            // compared.
            System.out.println(outcome + " into " + target.getName() + " (" + target.length() + " bytes on disk)");
        }
    }
}
