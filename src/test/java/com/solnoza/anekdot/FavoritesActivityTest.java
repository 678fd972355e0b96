/*
 * Robolectric tests of the favourites screen, opened from the main menu while the JVM proxy points
 * at a port where nothing answers, so no page loads. Favourites live in the default shared
 * preferences as favorites_0 … favorites_{n-1} plus a count under favorites_int. The tests seed or
 * read those keys and compare them with the screen's list adapter, using the static helpers of
 * MainActivityTest.
 */
package com.solnoza.anekdot;

import static com.solnoza.anekdot.MainActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {
	/** Opens the favourites screen from the main menu, with the site unreachable. */
	static FavoritesActivity open() {
		// Port 1 on loopback has no server, so no page is fetched while the main screen starts.
		proxyAt(1);
		MainActivity main = start();
		// Menu item 2 starts the favourites screen; the intent it sends is checked, then used to
		// build that activity.
		shadowOf(main).clickMenuItem(2);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(FavoritesActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(FavoritesActivity.class, intent).setup().get();
	}

	@Test
	public void listsCopiesDeletesOneAndDeletesAll() {
		// Three entries with a matching count of 3, the key layout the screen reads.
		prefs().edit().putString("favorites_0", "А").putString("favorites_1", "Б").putString("favorites_2", "В")
			.putInt("favorites_int", 3).commit();
		FavoritesActivity activity = open();
		ListView lv = (ListView)activity.findViewById(R.id.favorites_list);
		assertEquals(3, lv.getAdapter().getCount());
		click(longPress(lv, 2), AlertDialog.BUTTON_POSITIVE);
		assertEquals("В", clipboard());

		// Deleting row 0 shifts later entries down to keep keys dense: Б goes from key 1 to 0 and
		// В from 2 to 1, key 2 is removed and the count drops from 3 to 2.
		click(longPress(lv, 0), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Удалено", ShadowToast.getTextOfLatestToast());
		assertEquals("Б", prefs().getString("favorites_0", null));
		assertEquals("В", prefs().getString("favorites_1", null));
		assertFalse(prefs().contains("favorites_2"));
		assertEquals(2, prefs().getInt("favorites_int", 0));
		assertEquals("В", lv.getAdapter().getItem(1));

		// Menu item 0 deletes everything, removing the count key as well as every entry.
		shadowOf(activity).clickMenuItem(0);
		assertEquals("Удалено всё", ShadowToast.getTextOfLatestToast());
		assertTrue(prefs().getAll().keySet().stream().noneMatch(key -> key.startsWith("favorites")));
		assertEquals(0, lv.getAdapter().getCount());
	}

	@Test
	public void emptyScreenSaysNothingAddedAndDeleteAllFails() {
		FavoritesActivity activity = open();
		assertEquals("Вы не добавили ничего в избранное", ShadowToast.getTextOfLatestToast());
		// With nothing stored, delete-all answers with the error toast.
		shadowOf(activity).clickMenuItem(0);
		assertEquals("Ошибка удаления", ShadowToast.getTextOfLatestToast());
	}
}
