/*
 * Listens on a TCP port from construction onward and turns each incoming one-line JSON message of
 * type "kitchenServer" into calls on the registered OrderListener. An accept loop runs on its own
 * thread and hands each connection to a new thread, so listener callbacks arrive on background
 * threads and may overlap. Each connection carries one message: the handler reads a single line,
 * dispatches it and then closes the socket. stopServer ends the loop by clearing the flag and
 * closing the socket, so that a blocked accept throws.
 */
package pl.com.galnolix.android.orderremote.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * <p/>
 * Serverklasse um die Informationen vom anderen System empfange zu koennen
 */
public class TOrderRemoteServer {

    public enum ORDER_STATE {SEND, DONE, PICKUP}

    public enum ORDER_OPERATION {ADD, DELETE, MODIFY}

    /**
     * Set by registerServerListener; a message handled while it is still null causes a
     * NullPointerException that the handler catches and prints.
     */
    OrderListener listener;
    /**
     * Volatile so that stopServer, running on another thread, sees the socket that the server
     * thread created.
     */
    volatile ServerSocket serverSocket;
    Thread serverThread;
    volatile boolean serverOn = true;


    public TOrderRemoteServer(int serverPort) {
        startServer(serverPort);
    }

    private void startServer(final int port) {
        serverThread = new Thread() {
            public void run() {
                try {
                    // If binding fails, for example because the port is in use, the exception is
                    // printed and the thread ends with no server running.
                    serverSocket = new ServerSocket(port);
                    while (serverOn) {
                        // accept blocks; when stopServer closes the socket, accept throws, and
                        // that exception ends the loop through the catch.
                        Socket clientSocket = serverSocket.accept();
                        System.out.println("Client accepted " + clientSocket.getLocalAddress().toString());
                        ClientServiceThread clientThread = new ClientServiceThread(clientSocket);
                        new Thread(clientThread).start();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    try {
                        if (serverSocket != null)
                            serverSocket.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };
        serverThread.start();
    }

    public void stopServer() {
        // Clearing the flag alone would not wake a blocked accept, so the socket is also closed
        // below.
        serverOn = false;
        try {
            if (serverSocket != null)
                serverSocket.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void registerServerListener(OrderListener listener) {
        this.listener = listener;
    }


    class ClientServiceThread implements Runnable {
        private Socket clientSocket;

        public ClientServiceThread(Socket clientSocket) {
            this.clientSocket = clientSocket;
        }

        public void run() {
            BufferedReader inFromClient = null;
            try {
                inFromClient = new BufferedReader(new InputStreamReader(clientSocket.getInputStream(), "UTF8"));
                // Only the first line is read; anything sent after it is ignored.
                JSONTokener tokener = new JSONTokener(inFromClient.readLine());
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(tokener);
                    System.out.println("ClientServiceThread " + jsonObject.toString());
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return;
                }
                try {
                    String type = jsonObject.getString("type");
                    // Messages of any other type are parsed but ignored, without calling the
                    // listener.
                    if (type.equals("kitchenServer")) {
                        String orderNo = jsonObject.getString("orderNo");
                        // valueOf throws on an unknown name, which skips the whole dispatch,
                        // including ordersReload.
                        ORDER_STATE state = ORDER_STATE.valueOf(jsonObject.getString("state"));
                        ORDER_OPERATION operation = ORDER_OPERATION.valueOf(jsonObject.getString("operation"));
                        // DELETE ignores the given state and removes the order from both SEND and
                        // DONE.
                        if (operation == ORDER_OPERATION.DELETE)  {
                            listener.order(orderNo, ORDER_STATE.SEND, ORDER_OPERATION.DELETE);
                            listener.order(orderNo, ORDER_STATE.DONE, ORDER_OPERATION.DELETE);
                        } else if (state == ORDER_STATE.DONE) {
                            listener.order(orderNo, ORDER_STATE.DONE, ORDER_OPERATION.ADD);
                        } else if (state == ORDER_STATE.SEND) {
                            listener.order(orderNo, ORDER_STATE.SEND, ORDER_OPERATION.ADD);
                        }
                        // Called after every kitchenServer message that parses, even when no order
                        // call was made.
                        listener.ordersReload();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Also runs after the early return on bad JSON, so every accepted connection is
                // closed.
                try {
                    if (inFromClient != null)
                        inFromClient.close();
                    clientSocket.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
