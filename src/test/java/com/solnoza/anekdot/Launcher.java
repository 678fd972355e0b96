/*
 * Prints to stdout the rows the main screen shows on start, and its last toast, for example the
 * one shown when no page could be loaded; no site or proxy is set up here, so the feed comes from
 * whatever the JVM's proxy properties already name.
 */
package com.solnoza.anekdot;

import org.junit.Test;
import org.junit.runner.RunWith;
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
		for (String row : MainActivityTest.rows(MainActivityTest.start())) {
			System.out.println(row);
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
	}
}
