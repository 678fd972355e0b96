package com.solnoza.anekdot;

import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host, Robolectric: MainActivity, the launcher that the manifest names, is
 * built and shown, and the rows of its list and any toast are printed. It is not a test: surefire
 * runs it only when named, as the README's start does (mvn -q test -Dtest=Launcher ...).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void launch() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListAdapter rows = ((ListView)activity.findViewById(R.id.listview)).getAdapter();
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			System.out.println(rows.getItem(i));
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
	}
}
