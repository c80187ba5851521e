/*
 * Persists three lists of order numbers (sent, done and pickup), each in its own file in one
 * directory. A list is stored as its entries with a ';' after each, and is read back by splitting
 * on ';' and dropping entries that are blank after trimming. Writes go to a temporary file that
 * then replaces the target. All I/O errors are swallowed: a failed read yields an empty list, and
 * a write that fails before the rename leaves the previous file in place.
 */
package pl.com.galnolix.android.orderremote.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * Klasa odpowiedziala za zapis i odcztyt informacji o przeslanych rekordow
 */
public class TOrderBackup {

    private static final String ORDERS_SEND_FILE = "orders_send.dat";
    private static final String ORDERS_DONE_FILE = "orders_done.dat";
    private static final String ORDERS_PICKUP_FILE = "orders_pickup.dat";

    /**
     * Must end with a separator, because paths are built by plain string concatenation with the
     * file names.
     */
    private String ordersDir = "";

    TOrderBackup(String ordersDir) {
        this.ordersDir = ordersDir;
    }

    /**
     * Appends the separator only when it is missing, so "/data/orders" becomes "/data/orders/" and
     * "/data/orders/" is returned unchanged.
     */
    public static String prepareDir(String dir) {
        String newDir = dir;
        if (!newDir.endsWith(File.separator)) {
            newDir += File.separator;
        }
        return newDir;
    }

    /**
     * Metoda odpowiedziala za wpisanie informacji o przeslanych rekordach
     *
     * @param orders zawiera nr rekordow
     */
    public void writeOrdersSend(List<String> orders) {
        writeOrders(ordersDir, ORDERS_SEND_FILE, ordersToString(orders));
    }


    public void writeOrdersDone(List<String> orders) {
        writeOrders(ordersDir, ORDERS_DONE_FILE, ordersToString(orders));
    }

    public void writeOrdersPickup(List<String> orders) {
        writeOrders(ordersDir, ORDERS_PICKUP_FILE, ordersToString(orders));
    }

    /**
     * Metoda odczytania zapammietanych przeslanych rekordow
     *
     * @return metoda zwraca liste nr przeslanych rekordow
     */
    public List<String> readOrdersSend() {
        return ordersToList(readOrders(ordersDir, ORDERS_SEND_FILE));
    }

    public List<String> readOrdersDone() {
        return ordersToList(readOrders(ordersDir, ORDERS_DONE_FILE));
    }

    public List<String> readOrdersPickup() {
        return ordersToList(readOrders(ordersDir, ORDERS_PICKUP_FILE));
    }

    private String ordersToString(List<String> orders) {
        String ordersStr = "";
        for (String order : orders) {
            // For example, ["12", "15"] becomes "12;15;" and an empty list becomes ""; an entry
            // containing ';' would come back as two entries.
            ordersStr += order + ";";
        }
        return ordersStr;
    }

    private List<String> ordersToList(String orders) {
        List<String> ordersList = new ArrayList<>();
        try {
            // split drops trailing empty strings, so "12;15;" gives ["12", "15"] with no empty
            // last element.
            String[] ordersArray = orders.split(";");
            for (String order : ordersArray) {
                // Blank pieces, such as those from ";;" or from spaces alone, are skipped, and
                // every kept entry is stored trimmed.
                if (order.trim().length() > 0)
                    ordersList.add(order.trim());
            }
        } catch (Exception ignored) {
        }
        return ordersList;
    }

    private void writeOrders(String ordersDir, String fileName, String ordersStr) {
        try {
            File path = new File(ordersDir);
            // Creates the directory on the first write; the result is not checked, and if the
            // directory is still missing, FileWriter throws into the swallowing catch.
            path.mkdirs();
            File file = new File(ordersDir+fileName);
            // The old file is replaced only once the new one is written whole.
            File temp = new File(ordersDir + fileName + ".tmp");
            FileWriter writer = new FileWriter(temp);
            try {
                writer.write(ordersStr);
            } finally {
                writer.close();
            }
            if(file.exists()) {
                file.delete();
            }
            temp.renameTo(file);
        } catch (Exception ignored) {
        }
    }

    /**
     * Metoda odpowiedziala za odczytanie zapisanych nr przeslanych rekordow
     *
     * @return nr rekordow
     */
    private String readOrders(String ordersDir, String fileName) {
        // A missing file makes FileReader throw; the error is swallowed and "" is returned, which
        // ordersToList turns into an empty list.
        StringBuilder ordersStr = new StringBuilder();
        BufferedReader br;
        try {
            br = new BufferedReader(new FileReader(ordersDir + fileName));
            String line;
            // Lines are joined without a separator; files written by this class hold a single
            // line, so nothing is merged.
            while ((line = br.readLine()) != null) {
                ordersStr.append(line);
            }
            br.close();
        } catch (Exception ignored) {
        }
        return ordersStr.toString();
    }
}
