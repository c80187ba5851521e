/*
 * Starts TOrderRemoteServer on a free port and records each listener call as text. send returns
 * only after the server has handled the line and closed the connection, so each assertion sees
 * every call that line caused. The tests check what calls a kitchen event makes and which lines
 * cause no call at all.
 */
package pl.com.galnolix.android.orderremote.main;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static pl.com.galnolix.android.orderremote.OrderRemoteTesting.kitchenEvent;
import static pl.com.galnolix.android.orderremote.OrderRemoteTesting.send;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;

public class TOrderRemoteServerTest {
    /**
     * The server calls the listener from its own thread, so the list must be safe to read from the
     * test thread.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private int port;

    @Before
    public void startServer() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        new TOrderRemoteServer(port).registerServerListener(new OrderListener() {
            @Override
            public void order(String orderNo, TOrderRemoteServer.ORDER_STATE state, TOrderRemoteServer.ORDER_OPERATION operation) {
                calls.add(orderNo + " " + state + " " + operation);
            }

            @Override
            public void ordersReload() {
                calls.add("reload");
            }
        });
    }

    @Test
    public void deleteTakesTheNumberOutOfSentAndDone() throws Exception {
        // A delete is reported for sent and done, not for pickup, whatever state the line gives,
        // and then one reload follows.
        send(port, kitchenEvent("7", "PICKUP", "DELETE"));
        assertEquals(asList("7 SEND DELETE", "7 DONE DELETE", "reload"), calls);
    }

    @Test
    public void otherTypesAndBrokenLinesAreIgnored() throws Exception {
        // A line of another type, a cut-off line, an unknown state and an empty line each cause no
        // call, not even a reload.
        send(port, "{\"type\":\"remoteControl\",\"orderNo\":\"9\",\"state\":\"SEND\",\"operation\":\"ADD\"}");
        send(port, "{\"type\":\"kitchenServer\",\"orderNo\":\"9\"");
        send(port, kitchenEvent("9", "LATER", "ADD"));
        send(port, "");
        assertEquals(asList(), calls);
        // The test expects a MODIFY operation to be reported as ADD.
        send(port, kitchenEvent("9", "SEND", "MODIFY"));
        assertEquals(asList("9 SEND ADD", "reload"), calls);
    }
}
