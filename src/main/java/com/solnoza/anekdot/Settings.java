/*
 * Shows the preferences from the settings XML under the saved theme, and selects the second
 * pref_size entry when it has no value yet. On back it starts a fresh MainActivity and finishes,
 * so the main screen is rebuilt with the new settings.
 */
package com.solnoza.anekdot;

import adrt.ADRTLogCatReader;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

public class Settings extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    ADRTLogCatReader.onContext(this, "com.aide.ui");
		if (MainActivity.getTheme(this) == false) {
			setTheme(R.style.AppTheme);
		} else {
			setTheme(R.style.AppThemeDark);
		}
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);

		// Инициализация
		ListPreference listPreference = (ListPreference)findPreference("pref_size");
		if (listPreference.getValue() == null) {
			listPreference.setValueIndex(1);
		}
	}
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
}
