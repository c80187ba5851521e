/*
 * Sends the current sent and pickup order lists to one display host as a single line of JSON over
 * a fresh TCP connection. sendOrders builds an object with type "remoteControl" and two string
 * arrays, then send hands it to a new background thread, so the caller never blocks on the
 * network. Each send opens its own socket, writes once and closes. On failure the thread waits two
 * seconds and tries once more, and an error on that attempt is dropped.
 */
package pl.com.galnolix.android.orderremote.main;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TOrderRemoteClient {

    private String displayIP;
    private int displayPort;

    public TOrderRemoteClient(String displayIP, int displayPort) {
        this.displayIP = displayIP;
        this.displayPort = displayPort;
    }

    //Lista aufträge wurden bestellt
    //Lista aufträge sind zur Ausgabe bereit
    public void sendOrders(List<String> ordersSend, List<String> ordersPickup) {
        // The JSON is built on the caller's thread, so the lists are read at call time and later
        // changes to them do not reach the message.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "remoteControl");
            JSONArray ordersSendArray = new JSONArray();
            for (String order : ordersSend) {
                ordersSendArray.put(order);
            }
            jsonObject.put("ordersSend", ordersSendArray);
            JSONArray ordersPickupArray = new JSONArray();
            for (String order : ordersPickup) {
                ordersPickupArray.put(order);
            }
            jsonObject.put("ordersPickup", ordersPickupArray);
        } catch (JSONException e) {
        }
        // Runs even if a JSONException left the object only partly filled.
        send(jsonObject);
    }

    private void send(final JSONObject jsonObject) {
        new Thread() {
            public void run() {
                Socket connectionSocket = null;
                DataOutputStream dostream = null;
                try {
                    System.out.println("sendOrders " + jsonObject.toString());
                    connectionSocket = new Socket(displayIP, displayPort);
                    dostream = new DataOutputStream(connectionSocket.getOutputStream());
                    // writeBytes keeps only the low byte of each char, so only ASCII content
                    // arrives intact; the newline ends the one-line message.
                    dostream.writeBytes(jsonObject.toString() + '\n');
                    dostream.flush();
                } catch (Exception e) {
                    try {
                        System.out.println("sendOrders " + e.toString());
                        //bei bedarf einmal wiederholen
                        //erst einige sekunden warten
                        if (connectionSocket != null)
                            connectionSocket.close();
                        if (dostream != null)
                            dostream.close();
                        // The failed socket and stream were closed just above; the pause gives the
                        // host two seconds before the single retry.
                        Thread.sleep(2000);
                        // The retry reassigns both variables, so the finally block closes the
                        // retry's resources; if the retry also fails, the message is lost without
                        // any log line.
                        connectionSocket = new Socket(displayIP, displayPort);
                        dostream = new DataOutputStream(connectionSocket.getOutputStream());
                        dostream.writeBytes(jsonObject.toString() + '\n');
                        dostream.flush();
                    } catch (Exception e2) {
                    }
                } finally {
                    if (dostream != null) {
                        try {
                            dostream.close();
                        } catch (IOException ex) {
                        }
                    }
                    // Closed separately so the socket is released even when the failure came
                    // before the stream was created.
                    if (connectionSocket != null) {
                        try {
                            connectionSocket.close();
                        } catch (IOException ex) {
                        }
                    }
                }
            }
        }.start();
    }

}
