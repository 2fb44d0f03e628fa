/*
 * A runnable example that plays the AIR host. It builds the extension by class name and creates a
 * context on a Robolectric activity. It then calls init, login, pay and logout, printing each
 * return value and each status event. Each call is followed by printEvents with the running event
 * total, because outcomes arrive later as status events.
 */
import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the hosting runtime's part: loads the extension, creates its context on the game's
 * activity, calls its four functions and prints what comes back. Run: mvn -q test -Dtest=AirHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample {
    private FREContext context;
    private int printed;

    private void call(String name, FREObject... args) throws Exception {
        FREObject result = context.getFunctions().get(name).call(context, args);
        // Printed as an int, so 1.0 shows as 1; a null result shows as null.
        System.out.println(name + " returned " + (result == null ? null : (int) result.getAsDouble()));
    }

    /**
     * printed holds the index of the next event not yet shown, so each event is printed once
     * across calls.
     */
    private void printEvents(int expected) throws Exception {
        Device.await(() -> context.statusEvents.size() >= expected);
        for (; printed < context.statusEvents.size(); printed++) {
            String[] event = context.statusEvents.get(printed);
            System.out.println("status event " + event[0] + ": " + event[1]);
        }
    }

    @Test
    public void run() throws Exception {
        // the device: the pay service app is installed and the sign-in plugin is listed
        Device.installPayService();
        Device.listSignInPlugin();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Loaded by name through reflection, which needs only a public no-argument constructor.
        FREExtension extension = (FREExtension) Class.forName("com.ixtenia.androidlibrary.UDExtension")
                .getDeclaredConstructor().newInstance();
        extension.initialize();
        context = extension.createContext("");
        context.setActivity(activity);

        call("init", FREObject.newObject("game-1"));
        call("login");
        printEvents(1);
        // Arguments in the order pay expects: amount, product name, description, order ID, player
        // and extra.
        call("pay", FREObject.newObject(6.0), FREObject.newObject("Gold"), FREObject.newObject("100 gold coins"),
                FREObject.newObject("order-1"), FREObject.newObject("player-1"), FREObject.newObject("level 3"));
        printEvents(2);
        call("logout");
        printEvents(3);
        context.dispose();
        extension.dispose();
    }
}
