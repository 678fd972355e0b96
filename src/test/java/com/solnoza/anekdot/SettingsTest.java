/*
 * Robolectric tests of the settings screen: its theme checkbox ("theme") and text-size list
 * ("pref_size") are stored in default preferences and read by each screen as it is created.
 * Opening settings finishes the main screen, and leaving settings with back starts it again, so
 * the new theme applies. The proxy points at port 1, so the list comes only from preferences.
 */
package com.solnoza.anekdot;

import static com.solnoza.anekdot.MainActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Test
	public void settingsSetDarkThemeOnAllScreensAndReopenMain() {
		proxyAt(1);
		MainActivity main = start();
		assertEquals(R.style.AppTheme, main.getThemeResId());
		// Menu item 1 finishes the main screen and starts Settings; the intent it sends builds
		// that activity.
		shadowOf(main).clickMenuItem(1);
		assertTrue(main.isFinishing());
		Intent intent = shadowOf(main).getNextStartedActivity();
		Settings settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
		// Opening settings stores the default size "Обычный" in preferences, not just in the
		// widget.
		assertEquals("Обычный", ((ListPreference)settings.findPreference("pref_size")).getValue());
		assertEquals("Обычный", prefs().getString("pref_size", null));

		// A click toggles the checkbox from unchecked to checked and stores the value.
		settings.findPreference("theme").performClick(settings.getPreferenceScreen());
		assertTrue(((CheckBoxPreference)settings.findPreference("theme")).isChecked());
		pressBack(settings);
		assertTrue(settings.isFinishing());
		intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// The restarted main screen and newly built favourites and settings screens all pick up
		// the dark theme from the stored flag.
		assertEquals(R.style.AppThemeDark, Robolectric.buildActivity(MainActivity.class, intent).setup().get().getThemeResId());
		assertEquals(R.style.AppThemeDark, Robolectric.buildActivity(FavoritesActivity.class).setup().get().getThemeResId());
		assertEquals(R.style.AppThemeDark, Robolectric.buildActivity(Settings.class).setup().get().getThemeResId());
	}

	@Test
	public void rowsAreDrawnAtTheChosenTextSize() {
		proxyAt(1);
		prefs().edit().putString("list", "[\"Анекдот\"]").commit();
		String[] sizes = { "Маленький", "Обычный", "Большой" };
		// Text size in sp for each label, in the same order.
		float[] sp = { 13, 16, 19 };
		for (int n = 0; n < sizes.length; n++) {
			prefs().edit().putString("pref_size", sizes[n]).commit();
			// A new main screen per size, since the size is read when rows are built; getView with
			// no view to reuse inflates a fresh row.
			ListView lv = (ListView)start().findViewById(R.id.listview);
			TextView row = (TextView)lv.getAdapter().getView(0, null, lv);
			// Expected pixels are sp times scaledDensity, e.g. 19 × 1.0 = 19 px for "Большой" at a
			// scaledDensity of 1.0, within 0.01.
			assertEquals(sizes[n], sp[n] * row.getResources().getDisplayMetrics().scaledDensity, row.getTextSize(), 0.01);
		}
	}
}
