/*
 * Receives order changes from the server, followed by a request to reload all orders.
 */
package pl.com.galnolix.android.orderremote.main;

public interface OrderListener {

     void order(String orderNo, TOrderRemoteServer.ORDER_STATE state, TOrderRemoteServer.ORDER_OPERATION operation);

     void ordersReload();

}
