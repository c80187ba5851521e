/*
 * Runs the app as a device would: Robolectric starts TestTAppOrderRemote, which points the
 * settings at loopback ports and opens a display listener before the real TAppOrderRemote reads
 * them. Each test opens ActivityMain and drives it through the shared helpers: event writes
 * kitchen lines to the server port and then runs what was posted to the main looper, while grid,
 * readBackup and displayLine read what the app did. The tests check that each reload of the lists
 * refreshes the grids, writes the backup files, sends the remoteControl line to every display and,
 * with sound on, plays the beep.
 */
package pl.com.galnolix.android.orderremote.activities;

import static java.util.Arrays.asList;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.com.galnolix.android.orderremote.OrderRemoteTesting.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import pl.com.galnolix.android.orderremote.R;
import pl.com.galnolix.android.orderremote.main.TAppOrderRemote;
import pl.com.galnolix.android.orderremote.main.TestTAppOrderRemote;

/** What the app does, run through the real TAppOrderRemote and its screens. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    @Test
    public void startServesTheSetPortAndAddsBothDisplays() throws Exception {
        // The second display is a loopback listener on a free port, so the test needs no fixed
        // port.
        ServerSocket display2 = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Without the time-out, displayLine would block for ever if the app never connects.
        display2.setSoTimeout(10000);
        // TestTAppOrderRemote.onCreate reads this property to turn on prefClient2 and point it at
        // this port.
        System.setProperty("display2Port", String.valueOf(display2.getLocalPort()));
        try {
            // The Application was already created without display2Port, so onCreate runs again to
            // rewrite the settings. The new settings also hold a fresh server port and a fresh
            // TestTAppOrderRemote.display, and event and the next line read those.
            TAppOrderRemote.getInstance().onCreate();
        } finally {
            // The property is cleared even on failure, so later onCreate runs do not add the
            // second display.
            System.clearProperty("display2Port");
        }
        ActivityMain activity = open();
        event(kitchenEvent("5", "SEND", "ADD"));
        assertEquals(asList("5"), grid(activity, R.id.gv_orders_send));
        // The display line carries only the sent and pickup lists; done orders are left out.
        String lists = "{\"type\":\"remoteControl\",\"ordersSend\":[\"5\"],\"ordersPickup\":[]}";
        // displayLine skips lines without "5", such as the empty lists sent when the screen
        // opened.
        assertEquals(lists, displayLine(TestTAppOrderRemote.display, "\"5\""));
        assertEquals(lists, displayLine(display2, "\"5\""));
    }

    @Test
    public void mainScreenShowsTheBackedUpListsInColouredGrids() throws Exception {
        // The backup format is each number followed by a semicolon, here one order per list.
        writeBackups("1;", "2;", "3;");
        ActivityMain activity = open();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        int[] grids = {R.id.gv_orders_send, R.id.gv_orders_done, R.id.gv_orders_pickup};
        int[] colours = {R.color.colorOrderSend, R.color.colorOrderDone, R.color.colorOrderPickup};
        // For example, i = 0 expects the first cell of the sent grid to read "1" on
        // colorOrderSend.
        for (int i = 0; i < grids.length; i++) {
            GridView grid = activity.findViewById(grids[i]);
            // getView builds the first cell with no view to reuse, so the cell's text and
            // background can be read.
            TextView cell = grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_order);
            assertEquals(String.valueOf(i + 1), cell.getText().toString());
            assertEquals(activity.getColor(colours[i]), ((ColorDrawable) cell.getBackground()).getColor());
        }
        // Opening the screen alone sends the loaded lists: "2" is in done, so it is missing from
        // the line.
        assertEquals("{\"type\":\"remoteControl\",\"ordersSend\":[\"1\"],\"ordersPickup\":[\"3\"]}",
                displayLine(TestTAppOrderRemote.display, "remoteControl"));
    }

    @Test
    public void kitchenServerEventsFillTheGrids() throws Exception {
        ActivityMain activity = open();
        event(kitchenEvent("12", "SEND", "ADD"));
        event(kitchenEvent("13", "DONE", "ADD"));
        assertEquals(asList("12"), grid(activity, R.id.gv_orders_send));
        assertEquals(asList("13"), grid(activity, R.id.gv_orders_done));
    }

    @Test
    public void everyReloadSendsTheListsToTheDisplay() throws Exception {
        open();
        // The first line after opening carries two empty lists, because there are no backups.
        assertEquals("{\"type\":\"remoteControl\",\"ordersSend\":[],\"ordersPickup\":[]}",
                displayLine(TestTAppOrderRemote.display, "remoteControl"));
        event(kitchenEvent("8", "SEND", "ADD"));
        assertEquals("{\"type\":\"remoteControl\",\"ordersSend\":[\"8\"],\"ordersPickup\":[]}",
                displayLine(TestTAppOrderRemote.display, "\"8\""));
    }

    @Test
    public void everyReloadBacksUpTheListsAndTheNextOpeningReadsThem() throws Exception {
        open();
        // Three events cause three reloads, and each reload rewrites all three backup files.
        event(kitchenEvent("12", "SEND", "ADD"));
        event(kitchenEvent("14", "SEND", "ADD"));
        event(kitchenEvent("13", "DONE", "ADD"));
        // The numbers are kept in the order they arrived, each ending in a semicolon.
        assertEquals("12;14;", readBackup("orders_send.dat"));
        assertEquals("13;", readBackup("orders_done.dat"));
        // An empty list still writes its file, with no content.
        assertEquals("", readBackup("orders_pickup.dat"));
        // A second opening reads the files the first one wrote.
        ActivityMain next = open();
        assertEquals(asList("12", "14"), grid(next, R.id.gv_orders_send));
        assertEquals(asList("13"), grid(next, R.id.gv_orders_done));
        assertEquals(asList(), grid(next, R.id.gv_orders_pickup));
    }

    @Test
    public void orderDialogMovesASentOrderToDone() throws Exception {
        ActivityMain activity = open();
        event(kitchenEvent("21", "SEND", "ADD"));
        // tap clicks the first cell and returns the dialog it opened.
        Dialog dialog = tap(activity, R.id.gv_orders_send, 0);
        assertEquals("21", ((TextView) dialog.findViewById(R.id.dialog_orderNo)).getText().toString());
        dialog.findViewById(R.id.bt_move_done).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(asList(), grid(activity, R.id.gv_orders_send));
        assertEquals(asList("21"), grid(activity, R.id.gv_orders_done));
        // The move is backed up at once, without another kitchen event.
        assertEquals("21;", readBackup("orders_done.dat"));
    }

    @Test
    public void tilesOpenTheSettingsOfTheApp() {
        ActivityMain activity = open();
        // Each click is checked right away, because getNextStartedActivity takes one started
        // intent off the queue per call.
        for (int tile : new int[] {R.id.lt_orders_send, R.id.lt_orders_done, R.id.lt_orders_pickup}) {
            activity.findViewById(tile).performClick();
            assertEquals(ActivityPreferences.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        ActivityPreferences settings = Robolectric.buildActivity(ActivityPreferences.class).setup().get();
        for (String key : asList("prefServerPort", "prefClientIP", "prefClientPort", "prefClient2IP", "prefClient2Port"))
            assertTrue(key, settings.findPreference(key) instanceof EditTextPreference);
        for (String key : asList("prefClient", "prefClient2", "prefOtherSound"))
            assertTrue(key, settings.findPreference(key) instanceof CheckBoxPreference);
        // This value comes from TestTAppOrderRemote, so the screen shows the stored settings.
        assertEquals("127.0.0.1", ((EditTextPreference) settings.findPreference("prefClientIP")).getText());
        ((EditTextPreference) settings.findPreference("prefServerPort")).setText("6001");
        // Setting the text on the preference stores it straight away in the default shared
        // preferences that the app reads.
        assertEquals("6001", PreferenceManager.getDefaultSharedPreferences(TAppOrderRemote.getInstance())
                .getString("prefServerPort", null));
    }

    @Test
    public void backAsksBeforeClosingAndEveryKeyIsHandled() {
        ActivityMain activity = open();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.app_closeQuestion), shadowOf(question).getMessage().toString());
        assertEquals(activity.getString(R.string.app_closeQuestion_yes),
                question.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The negative button only closes the question: the activity keeps running.
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(question.isShowing());
        assertFalse(activity.isFinishing());
        // Keys other than back are reported as handled as well.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    }

    @Test
    public void everyReloadBeepsWhenSoundIsOn() throws Exception {
        ShadowMediaPlayer[] beep = new ShadowMediaPlayer[1];
        // The listener keeps the shadow of the player created most recently, so the state checks
        // follow the last player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> beep[0] = shadow);
        open();
        // With sound off the player is prepared but never started.
        assertEquals(ShadowMediaPlayer.State.PREPARED, beep[0].getState());
        PreferenceManager.getDefaultSharedPreferences(TAppOrderRemote.getInstance()).edit()
                .putBoolean("prefOtherSound", true).commit();
        open();
        assertEquals(ShadowMediaPlayer.State.STARTED, beep[0].getState());
        // TestTAppOrderRemote gives the beep a length of 120 ms, so 500 ms of looper time plays it
        // to the end.
        ShadowLooper.idleMainLooper(500, MILLISECONDS);
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, beep[0].getState());
        // A kitchen event reloads the lists, and the reload starts the beep again.
        event(kitchenEvent("3", "SEND", "ADD"));
        assertEquals(ShadowMediaPlayer.State.STARTED, beep[0].getState());
    }
}
