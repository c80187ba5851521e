package pl.com.galnolix.android.orderremote;

import static pl.com.galnolix.android.orderremote.OrderRemoteTesting.grid;
import static pl.com.galnolix.android.orderremote.OrderRemoteTesting.idle;
import static pl.com.galnolix.android.orderremote.OrderRemoteTesting.open;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.com.galnolix.android.orderremote.activities.ActivityMain;

/**
 * Starts the app in its host, as a device would: the real TAppOrderRemote, with the settings that
 * TestTAppOrderRemote writes from -DserverPort, -DdisplayPort, -Ddisplay2Port and -Dsound, then ActivityMain.
 * Runs the main looper for -Drun.seconds and prints the three grids each time they change. Not a test: the
 * plain test command leaves it out by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderRemoteRun {

    @Test
    public void run() throws InterruptedException {
        ActivityMain activity = open();
        System.out.println("backup folder: " + activity.getFilesDir() + "/orders/");
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("run.seconds", 60);
        String shown = "";
        while (System.currentTimeMillis() < end) {
            idle();
            String grids = "sent " + grid(activity, R.id.gv_orders_send)
                    + " done " + grid(activity, R.id.gv_orders_done)
                    + " pickup " + grid(activity, R.id.gv_orders_pickup);
            if (!grids.equals(shown))
                System.out.println(shown = grids);
            Thread.sleep(100);
        }
    }
}
