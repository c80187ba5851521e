package pl.com.galnolix.android.orderremote;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Adapter;
import android.widget.GridView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import pl.com.galnolix.android.orderremote.activities.ActivityMain;
import pl.com.galnolix.android.orderremote.main.TAppOrderRemote;

/** What the tests and OrderRemoteRun share: the app's grids, backup files, kitchen server and displays. */
public final class OrderRemoteTesting {

    private OrderRemoteTesting() {
    }

    public static ActivityMain open() {
        return Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    /** the numbers that one grid of the main screen shows */
    public static List<String> grid(Activity activity, int id) {
        Adapter adapter = ((GridView) activity.findViewById(id)).getAdapter();
        List<String> orders = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            orders.add((String) adapter.getItem(i));
        return orders;
    }

    /** taps a number of a grid and gives the dialog that it opens */
    public static Dialog tap(Activity activity, int grid, int position) {
        ((GridView) activity.findViewById(grid)).performItemClick(null, position, 0);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File backup(String fileName) {
        return new File(TAppOrderRemote.getInstance().getFilesDir(), "orders/" + fileName);
    }

    public static String readBackup(String fileName) throws IOException {
        return new String(Files.readAllBytes(backup(fileName).toPath()), UTF_8);
    }

    /** the backup files that the next opening of the main screen reads */
    public static void writeBackups(String send, String done, String pickup) throws IOException {
        backup("").mkdirs();
        Files.write(backup("orders_send.dat").toPath(), send.getBytes(UTF_8));
        Files.write(backup("orders_done.dat").toPath(), done.getBytes(UTF_8));
        Files.write(backup("orders_pickup.dat").toPath(), pickup.getBytes(UTF_8));
    }

    public static String kitchenEvent(String orderNo, String state, String operation) {
        return "{\"type\":\"kitchenServer\",\"orderNo\":\"" + orderNo + "\",\"state\":\"" + state
                + "\",\"operation\":\"" + operation + "\"}";
    }

    /** sends a line to the app's kitchen-server port, then runs what the server posted to the screen */
    public static void event(String line) throws Exception {
        send(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(TAppOrderRemote.getInstance())
                .getString("prefServerPort", null)), line);
        idle();
    }

    /** sends one line and waits until the server has handled it and closed the connection */
    public static void send(int port, String line) throws Exception {
        for (int tries = 0; ; tries++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                socket.setSoTimeout(10000);
                socket.getOutputStream().write((line + "\n").getBytes(UTF_8));
                socket.getInputStream().read();
                return;
            } catch (ConnectException e) {
                //the server thread may not listen yet
                if (tries == 50)
                    throw e;
                Thread.sleep(100);
            }
        }
    }

    /** the first line that reaches the display and holds the text; the display's accept time-out bounds it */
    public static String displayLine(ServerSocket display, String text) throws IOException {
        while (true) {
            try (Socket socket = display.accept()) {
                String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8)).readLine();
                if (line != null && line.contains(text))
                    return line;
            }
        }
    }
}
