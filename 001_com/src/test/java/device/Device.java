package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.huawei.android.hwpay.PayServiceStandIn;
import com.huawei.android.hwpay.service.IHuaweiPayService;
import com.huawei.deviceCloud.microKernel.core.MicroKernelFramework;
import com.huawei.deviceCloud.microKernel.manager.update.PluginDownloader;
import com.huawei.deviceCloud.microKernel.manager.update.PluginUpdateManager;
import com.huawei.deviceCloud.microKernel.manager.update.info.ComponentInfo;
import com.ixtenia.androidlibrary.UDContext;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test helper: the device's part, done the way Robolectric lets a test do it. */
public final class Device {
    /** Forgets the singletons, as a new app process starts without them. */
    public static void freshProcess() throws Exception {
        // Each class must declare a static field named exactly "instance"; otherwise
        // getDeclaredField throws NoSuchFieldException and setUp fails.
        for (Class<?> c : new Class<?>[] { MicroKernelFramework.class, PluginUpdateManager.class, PluginDownloader.class }) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Cleared too, so the next init builds a new wrapper.
        UDContext.sdkCtrl = null;
    }

    /** Installs the pay service app stand-in and lets it be bound. */
    public static PayServiceStandIn installPayService() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = PayServiceStandIn.PACKAGE;
        // Installing the package makes package-manager lookups find the pay app; the binding below
        // alone would not.
        shadowOf(app.getPackageManager()).installPackage(info);
        PayServiceStandIn service = new PayServiceStandIn();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IHuaweiPayService.class.getName()).setPackage(PayServiceStandIn.PACKAGE),
                new ComponentName(PayServiceStandIn.PACKAGE, "PayService"), service);
        return service;
    }

    /** Adds the sign-in plugin stand-in to the kernel's plugin list. */
    public static void listSignInPlugin() throws Exception {
        PluginUpdateManager manager = PluginUpdateManager.getInstance(RuntimeEnvironment.getApplication());
        MicroKernelFramework.getInstance(RuntimeEnvironment.getApplication()).start();
        // The list is a raw Map keyed by package name, so the entry below is added under its own
        // packageName.
        Map plugins = manager.loadPluginList();
        plugins.put("hwIDOpenSDK", ComponentInfo.fromJsonObject(new JSONObject("{packageName:hwIDOpenSDK,"
                + "componentID:2,versionCode:1,versionName:'1.0',"
                + "activator:'com.huawei.hwid.openapi.out.microkernel.HwIDOpenSDKActivator'}")));
        // Saved back so that later kernel loads see the added plugin.
        manager.savePluginList(plugins);
    }

    /** A loopback server that answers one request with 200 and a body cut short of its length. */
    public static String cutShortServer() throws IOException {
        // Port 0 takes any free port, the backlog is one, and only the loopback address is bound.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // Both sockets are closed after this one exchange, so the server answers exactly one
            // request.
            try (ServerSocket s = server; Socket c = s.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(c.getInputStream()));
                // Skips the request line and headers up to the blank line that ends them.
                while (!request.readLine().isEmpty()) {
                }
                // Declares 250000 bytes but sends only the two-byte body "{}" and then closes, so
                // a client reading up to Content-Length meets the end of the stream early.
                c.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 250000\r\n\r\n{}".getBytes());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }).start();
        return "http://127.0.0.1:" + server.getLocalPort() + "/";
    }

    /** Runs the main looper until the condition holds, as the device's main thread would. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The wait is limited to 20 seconds, after which AssertionError fails the test.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs what is posted to the main looper; the short sleep lets background threads
            // advance between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
