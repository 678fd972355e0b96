/*
 * Robolectric tests of the main feed screen against a local JokeSite server started before each
 * test and reached by pointing the JVM's HTTP proxy properties at its port, so the app's requests
 * land there. The app keeps the last shown list as a JSON array under "list" in default
 * preferences, and tests check both the adapter rows and that saved copy. The proxy must be set
 * before start(), since the first page is loaded while the activity is set up. The static helpers
 * here are shared with the favourites and settings tests.
 */
package com.solnoza.anekdot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import site.JokeSite;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The front page (/anekdot/, the first three jokes of the file) as the app must display it;
	 * the &, < and > that JokeSite escapes come back unescaped.
	 */
	static final List<String> FRONT = Arrays.asList("Один анекдот.", "Второй с адресом  внутри.",
		"Третий & <последний> на первой.");
	/**
	 * The page that JokeSite serves as random1.html, jokes four to six.
	 */
	static final List<String> RANDOM1 = Arrays.asList("Четвёртый.", "Пятый.", "Шестой.");
	/**
	 * Server of the current test; stopSite stops whatever this field holds, so a test that
	 * replaces the server must assign it here.
	 */
	private HttpServer site;

	/** Points the JVM's HTTP proxy, and so the app's site, at a port of this machine. */
	static void proxyAt(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	@Before
	public void startSite() throws Exception {
		// Port 0 lets the system pick a free port, which is read back for the proxy.
		site = JokeSite.start(0, "src/test/resources/jokes.txt");
		proxyAt(site.getAddress().getPort());
	}

	@After
	public void stopSite() {
		site.stop(0);
	}

	static List<String> rows(MainActivity activity) {
		ListAdapter adapter = ((ListView)activity.findViewById(R.id.listview)).getAdapter();
		List<String> rows = new ArrayList<String>();
		// A screen with no adapter yet counts as having no rows instead of failing.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.add((String)adapter.getItem(i));
		}
		return rows;
	}

	@SuppressWarnings("unchecked")
	static List<String> saved() {
		// Gson turns the JSON array into a List of Strings; with no "list" key the empty string
		// yields null.
		return new Gson().fromJson(prefs().getString("list", ""), List.class);
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static MainActivity start() {
		// setup runs create, start and resume, and the tests read rows right after, so the first
		// page is in place when this returns.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void feedShowsFrontPageWithoutWatermarkAndSavesIt() {
		assertEquals(FRONT, rows(start()));
		assertEquals(FRONT, saved());
	}

	@Test
	public void feedWithSiteDownShowsSavedListOrNoInternet() {
		// With the site down and nothing saved, the list is empty and a toast says there is no
		// internet; once a saved list exists, it is shown instead.
		site.stop(0);
		assertEquals(Arrays.asList(), rows(start()));
		assertEquals("Нет интернета", ShadowToast.getTextOfLatestToast());
		prefs().edit().putString("list", "[\"Сохранённый\"]").commit();
		assertEquals(Arrays.asList("Сохранённый"), rows(start()));
	}

	@Test
	public void feedReadsFrontPageOnceSoSiteLostAfterItKeepsThatPage() throws Exception {
		site.stop(0);
		// Counts requests so that only the first one succeeds.
		final int[] answered = {0};
		site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/", exchange -> {
			byte[] body = "<div align=\"justify\">Один.</div>".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			// The first request sees 0 and gets 200, every later one 404; the test passes only if
			// the app fetches the front page once and keeps it.
			exchange.sendResponseHeaders(answered[0]++ == 0 ? 200 : 404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		site.start();
		proxyAt(site.getAddress().getPort());
		assertEquals(Arrays.asList("Один."), rows(start()));
		assertEquals(Arrays.asList("Один."), saved());
	}

	@Test
	public void refreshMenuAndPullShowNextRandomPages() {
		MainActivity activity = start();
		// Menu item 3 refreshes, loading the next page, random1.html, and saving it.
		shadowOf(activity).clickMenuItem(3);
		assertEquals(RANDOM1, rows(activity));
		assertEquals(RANDOM1, saved());

		SwipyRefreshLayout layout = (SwipyRefreshLayout)activity.findViewById(R.id.swipyrefreshlayout);
		layout.setRefreshing(true);
		// The library keeps its listener in the private field mListener, so it is fetched by
		// reflection to simulate a pull from the top.
		SwipyRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(layout, "mListener");
		listener.onRefresh(SwipyRefreshLayoutDirection.TOP);
		// At 1499 ms the old rows are still shown; one more millisecond reaches 1500, when the
		// delayed load runs, the spinner stops and the one-row next page appears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1499));
		assertEquals(RANDOM1, rows(activity));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertFalse(layout.isRefreshing());
		assertEquals(Arrays.asList("Седьмой."), rows(activity));
	}

	@Test
	public void failedRefreshShowsSavedListAndStaysOnPageOrSaysNoInternet() throws Exception {
		MainActivity activity = start();
		// With the site down, a refresh falls back to the saved list.
		site.stop(0);
		prefs().edit().putString("list", "[\"Сохранённый\"]").commit();
		shadowOf(activity).clickMenuItem(3);
		assertEquals(Arrays.asList("Сохранённый"), rows(activity));
		// startSite assigns the field and repoints the proxy; the retry still gives RANDOM1, so
		// the failed refresh did not advance the page.
		startSite();
		shadowOf(activity).clickMenuItem(3);
		assertEquals(RANDOM1, rows(activity));
		site.stop(0);
		// With neither the site nor a saved list, a refresh shows the no-internet toast.
		prefs().edit().clear().commit();
		shadowOf(activity).clickMenuItem(3);
		assertEquals("Нет интернета", ShadowToast.getTextOfLatestToast());
	}

	/** Long-presses a row of the list and returns the dialog that the app shows. */
	static AlertDialog longPress(ListView lv, int position) {
		// The listener is called directly with no row view and the position as the id.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, position, position);
		return (AlertDialog)ShadowAlertDialog.getLatestDialog();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs work the click posted to the main looper, such as toasts and preference writes,
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String clipboard() {
		Context context = RuntimeEnvironment.getApplication();
		ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
	}

	@Test
	public void longPressCopiesTrimmedTextAndAddsToFavorites() {
		site.stop(0);
		// The padded first entry shows trimmed both in the dialog and on the clipboard, and each
		// negative click appends at the next index and raises the count: two adds give keys 0 and
		// 1 and a count of 2.
		prefs().edit().putString("list", "[\"  Первый \",\"Второй\"]").commit();
		ListView lv = (ListView)start().findViewById(R.id.listview);
		AlertDialog dialog = longPress(lv, 0);
		assertEquals("Первый", shadowOf(dialog).getMessage().toString());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Первый", clipboard());
		assertEquals("Успешно скопировано", ShadowToast.getTextOfLatestToast());
		click(longPress(lv, 0), AlertDialog.BUTTON_NEGATIVE);
		click(longPress(lv, 1), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Первый", prefs().getString("favorites_0", null));
		assertEquals("Второй", prefs().getString("favorites_1", null));
		assertEquals(2, prefs().getInt("favorites_int", 0));
	}

	@Test
	public void aboutDialogShowsDeveloperAndVersion() {
		MainActivity activity = start();
		// Menu item 0 opens the about dialog.
		shadowOf(activity).clickMenuItem(0);
		AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestDialog();
		assertEquals("Разработчик: Solnoza\nВерсия: 1.0", shadowOf(dialog).getMessage().toString());
		assertEquals("Закрыть", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
	}

	static void pressBack(android.app.Activity activity) {
		// Both the down and up events are sent, so the activity sees a full back press.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backLeavesOnlyOnSecondPressWithinTwoSeconds() throws InterruptedException {
		MainActivity activity = start();
		pressBack(activity);
		assertEquals("Нажмите ещё раз, чтобы выйти", ShadowToast.getTextOfLatestToast());
		// Real-time sleep just past two seconds, so the next press starts a new window and only
		// the press after it finishes the activity.
		Thread.sleep(2001);
		pressBack(activity);
		assertFalse(activity.isFinishing());
		pressBack(activity);
		assertTrue(activity.isFinishing());
	}
}
