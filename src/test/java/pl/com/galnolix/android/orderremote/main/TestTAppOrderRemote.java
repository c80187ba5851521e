package pl.com.galnolix.android.orderremote.main;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import pl.com.galnolix.android.orderremote.R;

/**
 * The Application of every Robolectric run (Robolectric takes it by its name): writes the settings, as the
 * settings screen would, all pointing at 127.0.0.1, before TAppOrderRemote.onCreate reads them. The system
 * properties serverPort, displayPort, display2Port and sound choose them; without serverPort a free port is
 * taken, and without displayPort the first display is a listener opened here, {@link #display}.
 */
public class TestTAppOrderRemote extends TAppOrderRemote {
    public static ServerSocket display;

    @Override
    public void onCreate() {
        SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(this).edit();
        try {
            String displayPort = System.getProperty("displayPort");
            if (displayPort == null) {
                display = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
                display.setSoTimeout(10000);
                displayPort = String.valueOf(display.getLocalPort());
            }
            String serverPort = System.getProperty("serverPort");
            if (serverPort == null) {
                try (ServerSocket free = new ServerSocket(0)) {
                    serverPort = String.valueOf(free.getLocalPort());
                }
            }
            settings.putString("prefServerPort", serverPort).putBoolean("prefClient", true)
                    .putString("prefClientIP", "127.0.0.1").putString("prefClientPort", displayPort);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String display2Port = System.getProperty("display2Port");
        if (display2Port != null) {
            settings.putBoolean("prefClient2", true).putString("prefClient2IP", "127.0.0.1")
                    .putString("prefClient2Port", display2Port);
        }
        settings.putBoolean("prefOtherSound", Boolean.getBoolean("sound")).commit();
        //the real MediaPlayer.create gives a player only for media that Robolectric knows
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + getPackageName() + "/"
                + R.raw.item_scan_beep), new ShadowMediaPlayer.MediaInfo(120, 0));
        super.onCreate();
    }
}
