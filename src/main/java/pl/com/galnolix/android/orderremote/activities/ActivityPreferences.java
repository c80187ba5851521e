package pl.com.galnolix.android.orderremote.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import pl.com.galnolix.android.orderremote.R;

/**
 * Okno konfiguracji: ustawienia czytane przez TAppOrderRemote i ActivityMain
 */
public class ActivityPreferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//wczytaj ustawienia z xml
		addPreferencesFromResource(R.xml.preferences);
	}
}
