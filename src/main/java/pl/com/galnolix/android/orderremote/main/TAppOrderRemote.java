/*
 * Application singleton that builds and holds the order backup, the listening server and a pool of
 * outgoing clients, all set up from the default shared preferences in onCreate. Other code reaches
 * them through getInstance and the delegating methods, so those calls only work after onCreate has
 * run. Up to two client targets are added, each only if its enable preference is set. The server
 * starts listening as soon as it is constructed.
 */
package pl.com.galnolix.android.orderremote.main;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;

public class TAppOrderRemote extends Application {
    private static TAppOrderRemote app;
    private TOrderRemoteServer serverKitchen = null;
    private TOrderRemoteClientPool clientKitchenPool = null;
    private TOrderBackup orderBackup = null;

    public static TAppOrderRemote getInstance() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance returns this instance while the remaining setup runs.
        app = this;
        //werte der preferences beziehen
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        //lokalen pfad fuer die backupdateien
        String orderLocalPath = TOrderBackup.prepareDir(getFilesDir().getAbsolutePath()+"/orders/");
        // Backups live in an orders folder under the app's private files directory; prepareDir
        // keeps the trailing separator that file names are appended to.
        orderBackup = new TOrderBackup(orderLocalPath);
        //server fuer empfangene auftraege starten
        serverKitchen = new TOrderRemoteServer(Integer.parseInt(sharedPreferences.getString("prefServerPort", "5000")));
        //client fuer erstes ziel
        clientKitchenPool = new TOrderRemoteClientPool();
        boolean isClient = sharedPreferences.getBoolean("prefClient", true);
        String clientIP = sharedPreferences.getString("prefClientIP", "192.168.0.100");
        String clientPort = sharedPreferences.getString("prefClientPort", "5000");
        // The first target defaults to enabled, so it is added unless the preference is switched
        // off; the pool drops an empty IP.
        if (isClient) {
            clientKitchenPool.addClient(clientIP, Integer.parseInt(clientPort));
        }
        //client fuer zweites ziel
        isClient = sharedPreferences.getBoolean("prefClient2", false);
        clientIP = sharedPreferences.getString("prefClient2IP", "192.168.0.100");
        clientPort = sharedPreferences.getString("prefClient2Port", "5000");
        // The second target defaults to disabled.
        if (isClient) {
            clientKitchenPool.addClient(clientIP, Integer.parseInt(clientPort));
        }
    }

    public void registerServerListener(OrderListener listener) {
        serverKitchen.registerServerListener(listener);
    }

    public void sendOrders(List<String> ordersSend, List<String> ordersPickup) {
        clientKitchenPool.sendOrders(ordersSend, ordersPickup);
    }

    public void saveOrders(List<String> ordersSend, List<String> ordersDone, List<String> ordersPickup) {
        // The three files are written one after another; writeOrders swallows its own errors, so a
        // failure on one file does not stop the others.
        orderBackup.writeOrdersSend(ordersSend);
        orderBackup.writeOrdersDone(ordersDone);
        orderBackup.writeOrdersPickup(ordersPickup);
    }

    public List<String> readOrdersSend() {
        return orderBackup.readOrdersSend();
    }

    public List<String> readOrdersDone() {
        return orderBackup.readOrdersDone();
    }

    public List<String> readOrdersPickup() {
        return orderBackup.readOrdersPickup();
    }
}
