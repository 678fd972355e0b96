/*
 * Shows jokes scraped from a web page, caches the last shown list as JSON, and lets the user
 * refresh, copy a joke or save it to favorites. Each fetch runs on a new thread that the caller
 * joins, so onCreate and updateContent wait for the download before filling the ListView through
 * Adapter. A fetch that returns entries replaces the cached list under the list key, and an empty
 * one falls back to that cache. Favorites are appended with the same favorites_ keys and
 * favorites_int count that FavoritesActivity reads. getTheme supplies the theme flag read by all
 * three activities.
 */
package com.solnoza.anekdot;

import adrt.ADRTLogCatReader;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class MainActivity extends Activity {
	// Переменные
	private SharedPreferences sp;
	private ListView lv;
	/**
	 * Number of the random page the next update requests; it rises by one only after an update
	 * that returned jokes.
	 */
	private int page = 1;
	private SwipyRefreshLayout swipyRefreshLayout;
	// Константы для меню
	private static final int ABOUT = 0x00000000;
	private static final int SETTINGS = 0x00000001;
	private static final int FAVORITES = 0x00000002;
	private static final int UPDATE = 0x00000003;
	// Переменная времени нажатия кнопки назад
	private long back_pressed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
    ADRTLogCatReader.onContext(this, "com.aide.ui");
		if (getTheme(this) == false) {
			setTheme(R.style.AppTheme);
		} else {
			setTheme(R.style.AppThemeDark);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		swipyRefreshLayout = (SwipyRefreshLayout)findViewById(R.id.swipyrefreshlayout);
		swipyRefreshLayout.setOnRefreshListener(new RefreshListener());
		// Инициализация
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		lv = (ListView)findViewById(R.id.listview);
		lv.setDivider(null);
		// Проверка интернета
		ArrayList<String> fetchedList = getAnekdot();
		// An empty list means the fetch failed or found no matching elements. Only then is the
		// cached JSON used, and with no cache the user sees the no-internet toast.
		if (fetchedList.size() > 0) {
			lv.setAdapter(new Adapter(this, fetchedList));
			Gson gson = new Gson();
			String json = gson.toJson(fetchedList);

			SharedPreferences.Editor ed = sp.edit();
			ed.putString("list", json);
			ed.apply();
		} else {
			String json = sp.getString("list", "");
			if (json.equals("")) {
				Toast.makeText(this, "Нет интернета", Toast.LENGTH_SHORT).show();
			} else {
				Gson gson = new Gson();
				ArrayList<String> list = gson.fromJson(json, new StringListTypeToken().getType());
				lv.setAdapter(new Adapter(this, list));
			}
		}
		// В случае нажатия на анек.
		lv.setOnItemLongClickListener(new MainItemLongClickListener());
	}

	private ArrayList<String> getAnekdot() {
		final ArrayList<String> list = new ArrayList<String>();
		// join blocks until the worker has filled the list. If the wait is interrupted, the list
		// holds only what had been added so far.
		Thread thread = new Thread(new PageFetchRunnable(list));
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			// Nothing to do
		}
		return list;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Создание меню
		menu.add(0, UPDATE, 0, "Обновить");
		menu.add(0, FAVORITES, 0, "Избранное");
		menu.add(0, SETTINGS, 0, "Настройки");
		menu.add(0, ABOUT, 0, "О приложении");
		return super.onCreateOptionsMenu(menu);
	}
	// Проверка настроек темы
	public static boolean getTheme(Context context) {
		// Reads the theme flag, which is false when unset. False selects AppTheme and true selects
		// AppThemeDark in each activity.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("theme", false);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case ABOUT:
			developerDialog();
			break;
		case SETTINGS:
			// This activity finishes when settings open. Settings starts a new MainActivity on
			// back, so onCreate reapplies the theme and new rows use the chosen text size.
			Intent intent = new Intent(this, Settings.class);
			startActivity(intent);
			finish();
			break;
		case FAVORITES:
			Intent in = new Intent(this, FavoritesActivity.class);
			startActivity(in);
			break;
		case UPDATE:
			updateContent();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
	    return ret;
	}

	private void updateContent() {
		final ArrayList<String> list = new ArrayList<String>();
		Thread thread = new Thread(new RandomPageFetchRunnable(list));
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			// Nothing to do
		}
		// page advances only on success: after page 1 loads, the next update asks for page 2. A
		// failed update asks for the same page again.
		if (list.size() > 0) {
			lv.setAdapter(new Adapter(MainActivity.this, list));
			page++;

			Gson gson = new Gson();
			String json = gson.toJson(list);

			SharedPreferences.Editor ed = sp.edit();
			ed.putString("list", json);
			ed.apply();
		} else {
			String json = sp.getString("list", "");
			if (json.equals("")) {
				Toast.makeText(this, "Нет интернета", Toast.LENGTH_SHORT).show();
			} else {
				Gson gson = new Gson();
				ArrayList<String> savedList = gson.fromJson(json, new SavedListTypeToken().getType());
				lv.setAdapter(new Adapter(this, savedList));
			}
		}
	}
	private void developerDialog() {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle("О программе");
		// If the package lookup fails, versionName stays null and the message shows the text null.
		String versionName = null;
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException nnfe) {
			// Nothing to do
		}
		adb.setMessage("Разработчик: " + getString(R.string.developer) + "\n" + "Версия: " + versionName);
		adb.setCancelable(true);
		adb.setNegativeButton("Закрыть", null);
		AlertDialog alert = adb.create();
		alert.show();
	}
	@Override
	public void onBackPressed() {
		// Exits only if the previous hint was shown less than 2000 ms ago. Presses at t and t+1500
		// exit, while presses at t and t+2500 show the hint again and restart the window.
		if (back_pressed + 2000 > System.currentTimeMillis()) {
			super.onBackPressed();
		} else {
			Toast.makeText(this, "Нажмите ещё раз, чтобы выйти", Toast.LENGTH_SHORT).show();
			back_pressed = System.currentTimeMillis();
		}
	}

	class RefreshListener implements SwipyRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(SwipyRefreshLayoutDirection direction) {
			int refreshDuration = 1500; // Продолжительность вращения колесика при обновлении списка
			// The Handler posts to the looper of the thread that calls onRefresh. After 1500 ms
			// the spinner stops and updateContent runs; the swipe direction is ignored.
			new Handler().postDelayed(new RefreshRunnable(), refreshDuration);
		}
		class RefreshRunnable implements Runnable {
			@Override
			public void run() {
				swipyRefreshLayout.setRefreshing(false);
				updateContent();
			}
		}
	}

	class MainItemLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			String long_click_str = lv.getItemAtPosition(position).toString().trim();
			// Созадение диалогового окна
			AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.this);
			adb.setCancelable(true);
			adb.setMessage(long_click_str);

			adb.setPositiveButton("Скопировать", new CopyClickListener(long_click_str));
			adb.setNegativeButton("В избранное", new FavoriteClickListener(long_click_str));

			AlertDialog alert = adb.create();
			alert.show();
			return false;
		}
		// Метод для копирования текста
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@SuppressWarnings("deprecation")
		private void copyText(String text) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager clipboard = (ClipboardManager) getBaseContext().getSystemService(CLIPBOARD_SERVICE);
				clipboard.setText(text);
			} else {
				ClipboardManager clipboard = (ClipboardManager) getBaseContext().getSystemService(CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("TAG", text);
				clipboard.setPrimaryClip(clip);
			}
		}
		class CopyClickListener implements DialogInterface.OnClickListener {
			private final String text;
			CopyClickListener(String text) {
				this.text = text;
			}
			public void onClick(DialogInterface d, int which) {
				copyText(this.text);
				Toast.makeText(MainActivity.this, "Успешно скопировано", Toast.LENGTH_SHORT).show();
			}
		}

		class FavoriteClickListener implements DialogInterface.OnClickListener {
			private final String text;
			FavoriteClickListener(String text) {
				this.text = text;
			}

			public void onClick(DialogInterface d, int which) {
				final String key = "favorites_";
				// Appends at the index equal to the current count and then stores count plus one.
				// With 2 favorites the text goes to favorites_2 and the count becomes 3; when the
				// count is 0, both branches do the same thing.
				int anek_count = sp.getInt("favorites_int", 0);
				SharedPreferences.Editor ed = sp.edit();
				if (anek_count == 0) {
					ed.putString(key + 0, this.text);
					anek_count++;
					ed.putInt("favorites_int", anek_count);
					ed.apply();
				} else {
					ed.putString(key + anek_count, this.text);
					anek_count++;
					ed.putInt("favorites_int", anek_count);
					ed.apply();
				}
			}
		}
	}

	/**
	 * Subclassing TypeToken keeps the ArrayList<String> type argument at runtime, so Gson can
	 * rebuild a string list from JSON.
	 */
	class StringListTypeToken extends TypeToken<ArrayList<String>> {}
	class SavedListTypeToken extends TypeToken<ArrayList<String>> {}

	class PageFetchRunnable implements Runnable {
		private final ArrayList list;
		PageFetchRunnable(ArrayList list) {
			this.list = list;
		}
		@Override
		public void run() {
			try {
				Document doc = Jsoup.connect("http://anekdotov.net/anekdot/").get();
				// Each element with an align attribute becomes one entry. Every match of the
				// pattern is removed from its text, and String.replace drops all literal copies of
				// each match.
				Elements elements = doc.select("div[align]");
				// Регулярка для анекдотов (для ненужного текста)
				Pattern p = Pattern.compile(".{4}д.т.{2}\\.n.t");
				for (int i = 0; i < elements.size(); i++) {
					String anek = elements.get(i).text();
					Matcher m = p.matcher(anek);
					while (m.find()) {
						anek = anek.replace(m.group(), "");
					}
					list.add(anek);
				}
			} catch (IOException e) {
				// The IOException is only logged. The list stays empty, so the caller falls back
				// to the cache.
				Log.e("@SampleDev", e.getMessage());
			}
		}
	}

	class RandomPageFetchRunnable implements Runnable {
		private final ArrayList list;
		RandomPageFetchRunnable(ArrayList list) {
			this.list = list;
		}
		@Override
		public void run() {
			try {
				// Parses the same way as PageFetchRunnable, but the address ends with the current
				// page number, read from the activity when the thread runs.
				Document doc = Jsoup.connect("http://anekdotov.net/anekdot/random" + page + ".html").get();
				Elements elements = doc.select("div[align]");
				// Регулярка для анекдотов (для ненужного текста)
				Pattern p = Pattern.compile(".{4}д.т.{2}\\.n.t");
				for (int i = 0; i < elements.size(); i++) {
					String anek = elements.get(i).text();
					Matcher m = p.matcher(anek);
					while (m.find()) {
						anek = anek.replace(m.group(), "");
					}
					list.add(anek);
				}
			} catch (IOException e) {
				Log.e("@SampleDev", e.getMessage());
			}
		}
	}
}
