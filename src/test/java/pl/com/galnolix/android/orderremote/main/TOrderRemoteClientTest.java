/*
 * Checks that TOrderRemoteClient still delivers the lists when no display is listening at first.
 * The test sends to a port with no listener, waits, then opens a listener there and expects the
 * remoteControl line to arrive.
 */
package pl.com.galnolix.android.orderremote.main;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class TOrderRemoteClientTest {

    @Test
    public void aSendThatFindsNoDisplayIsTriedOnceMore() throws Exception {
        int port;
        // Binding port 0 and closing it gives a port where nothing listens.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        new TOrderRemoteClient("127.0.0.1", port).sendOrders(asList("1", "2"), asList("3"));
        // The pause lets the first attempt fail before the listener opens.
        Thread.sleep(500);
        try (ServerSocket display = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            display.setSoTimeout(10000);
            try (Socket socket = display.accept()) {
                assertEquals("{\"type\":\"remoteControl\",\"ordersSend\":[\"1\",\"2\"],\"ordersPickup\":[\"3\"]}",
                        new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8)).readLine());
            }
        }
    }
}
