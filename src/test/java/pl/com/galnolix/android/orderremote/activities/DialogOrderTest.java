/*
 * Opens the order dialog by tapping a number in a grid, using backups written before the screen
 * opens, and checks which buttons it shows for each list and what each button does to the lists
 * and their backups. The last test shows that the dialog keeps working after the activity is
 * recreated.
 */
package pl.com.galnolix.android.orderremote.activities;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static pl.com.galnolix.android.orderremote.OrderRemoteTesting.*;

import android.app.Dialog;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import pl.com.galnolix.android.orderremote.R;

@RunWith(RobolectricTestRunner.class)
public class DialogOrderTest {

    /**
     * Gives the ids of the visible buttons in a fixed order, so each test can compare them with a
     * plain list.
     */
    private static List<Integer> buttons(Dialog dialog) {
        List<Integer> shown = new ArrayList<>();
        for (int id : new int[] {R.id.bt_delete, R.id.bt_move_done, R.id.bt_move_pickup, R.id.bt_cancel})
            if (dialog.findViewById(id).getVisibility() == View.VISIBLE)
                shown.add(id);
        return shown;
    }

    @Test
    public void buttonsFollowTheOrdersState() throws Exception {
        writeBackups("1;", "2;", "3;");
        ActivityMain activity = open();
        // Sent orders offer every move, done orders cannot go back to done, and pickup orders can
        // only be deleted or left.
        assertEquals(asList(R.id.bt_delete, R.id.bt_move_done, R.id.bt_move_pickup, R.id.bt_cancel),
                buttons(tap(activity, R.id.gv_orders_send, 0)));
        assertEquals(asList(R.id.bt_delete, R.id.bt_move_pickup, R.id.bt_cancel),
                buttons(tap(activity, R.id.gv_orders_done, 0)));
        assertEquals(asList(R.id.bt_delete, R.id.bt_cancel), buttons(tap(activity, R.id.gv_orders_pickup, 0)));
    }

    @Test
    public void pickupMovesFromSentAndDoneDeleteRemovesAndCancelOnlyCloses() throws Exception {
        // Start: sent 1,4, done 2, pickup 3. Moving 1 and then 2 to pickup gives 3,1,2, so moved
        // numbers go to the end. Deleting the first pickup number, 3, leaves 1,2.
        writeBackups("1;4;", "2;", "3;");
        ActivityMain activity = open();
        tap(activity, R.id.gv_orders_send, 0).findViewById(R.id.bt_move_pickup).performClick();
        tap(activity, R.id.gv_orders_done, 0).findViewById(R.id.bt_move_pickup).performClick();
        tap(activity, R.id.gv_orders_pickup, 0).findViewById(R.id.bt_delete).performClick();
        // The first sent number is now 4, and cancelling its dialog must leave it where it is.
        Dialog cancelled = tap(activity, R.id.gv_orders_send, 0);
        cancelled.findViewById(R.id.bt_cancel).performClick();
        idle();
        assertFalse(cancelled.isShowing());
        assertEquals(asList("4"), grid(activity, R.id.gv_orders_send));
        assertEquals(asList(), grid(activity, R.id.gv_orders_done));
        assertEquals(asList("1", "2"), grid(activity, R.id.gv_orders_pickup));
        assertEquals("1;2;", readBackup("orders_pickup.dat"));
    }

    @Test
    public void theDialogOutlivesARotationAndStillMovesTheOrder() throws Exception {
        writeBackups("1;", "", "");
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        tap(controller.get(), R.id.gv_orders_send, 0);
        // recreate stands in for a rotation: the grids now belong to the new activity.
        ActivityMain rotated = controller.recreate().get();
        idle();
        // The dialog opened before recreation is still the latest one, and its button acts on the
        // new activity's lists.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_move_done).performClick();
        idle();
        assertEquals(asList(), grid(rotated, R.id.gv_orders_send));
        assertEquals(asList("1"), grid(rotated, R.id.gv_orders_done));
    }
}
