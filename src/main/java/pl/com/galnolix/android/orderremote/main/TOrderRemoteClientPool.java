/*
 * Fans one pair of order lists out to every registered display client; each client sends on its
 * own thread, so sendOrders returns without waiting for any of them.
 */
package pl.com.galnolix.android.orderremote.main;

import java.util.ArrayList;
import java.util.List;

public class TOrderRemoteClientPool {
    private List<TOrderRemoteClient> clientsList = new ArrayList<>();

    public void addClient(String displayIP, int displayPort) {
        // Null or empty IPs are ignored.
        if (displayIP != null && displayIP.length() > 0) {
            clientsList.add(new TOrderRemoteClient(displayIP, displayPort));
        }
    }

    public void sendOrders(List<String> ordersSend, List<String> ordersPickup) {
        for (TOrderRemoteClient client : clientsList) {
            client.sendOrders(ordersSend, ordersPickup);
        }
    }

}
