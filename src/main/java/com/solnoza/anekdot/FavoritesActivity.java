/*
 * Lists the saved favorite strings and lets the user copy one, delete one or delete them all.
 * Favorites live in the default shared preferences as a count under favorites_int, plus one string
 * per index from favorites_0 up to the count minus one. loadData rebuilds the list from those
 * keys. Each change rewrites the keys and then sets a new Adapter, so the list shows what is
 * stored. The theme is set before super.onCreate so the chosen style applies to the window.
 */
package com.solnoza.anekdot;

import adrt.ADRTLogCatReader;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class FavoritesActivity extends Activity {
	private SharedPreferences sp;
	private ListView lv;
	private static final int ALL = 0x00000000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
    ADRTLogCatReader.onContext(this, "com.aide.ui");
		if (MainActivity.getTheme(this) == false) {
			setTheme(R.style.AppTheme);
		} else {
			setTheme(R.style.AppThemeDark);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorites);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		lv = (ListView)findViewById(R.id.favorites_list);
		lv.setDivider(null);
		// An empty store leaves the list without an adapter and only shows a toast.
		if (loadData().size() > 0) {
			lv.setAdapter(new Adapter(this, loadData()));
		} else {
			Toast.makeText(this, "Вы не добавили ничего в избранное", Toast.LENGTH_SHORT).show();
		}
		lv.setOnItemLongClickListener(new FavoritesItemLongClickListener());
  }
	// Загрузка данных из памяти
	private ArrayList<String> loadData() {
		ArrayList<String> res = new ArrayList<String>();
		// Reads indices 0 to count minus 1 in order, and a missing key yields an empty string; a
		// count of 2 reads favorites_0 and favorites_1.
		int size = sp.getInt("favorites_int", 0);
		for (int i = 0; i < size; i++) {
			res.add(i, sp.getString("favorites_" + i, ""));
		}
		return res;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, ALL, 0, "Удалить всё");
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case ALL:
			// Removes every indexed key and the count itself, then shows an empty adapter. A count
			// of zero is reported as an error instead.
			int count = sp.getInt("favorites_int", 0);
			if (count != 0) {
				SharedPreferences.Editor ed = sp.edit();
				for (int i = 0; i < count; i++) {
					ed.remove("favorites_" + i);
				}
				ed.remove("favorites_int");
				ed.apply();
				lv.setAdapter(new Adapter(this, new ArrayList<String>()));
				Toast.makeText(this, "Удалено всё", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "Ошибка удаления", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
	    return ret;
	}
	class FavoritesItemLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// The delete listener keeps the pressed row's position, which equals its storage index
			// because the adapter was built from loadData in index order.
			String long_click_str = lv.getItemAtPosition(position).toString().trim();
			// Созадение диалогового окна
			AlertDialog.Builder adb = new AlertDialog.Builder(FavoritesActivity.this);
			adb.setCancelable(true);
			adb.setMessage(long_click_str);

			adb.setPositiveButton("Скопировать", new CopyClickListener(long_click_str));
			adb.setNegativeButton("Удалить", new DeleteClickListener(position));

			AlertDialog alert = adb.create();
			alert.show();
			return false;
		}
		class CopyClickListener implements DialogInterface.OnClickListener {
			private final String text;
			CopyClickListener(String text) {
				this.text = text;
			}
			public void onClick(DialogInterface d, int which) {
				copyText(text);
				Toast.makeText(FavoritesActivity.this, "Успешно скопировано", Toast.LENGTH_SHORT).show();
			}
		}
		class DeleteClickListener implements DialogInterface.OnClickListener {
			private final int position;
			DeleteClickListener(int position) {
				this.position = position;
			}
			@Override
			public void onClick(DialogInterface dlg, int which) {
				ArrayList<String> listForChanging = new ArrayList<String>();
				SharedPreferences.Editor ed = sp.edit();
				// loadData still returns the old values inside this loop, because the editor's
				// removals are not written until apply. That lets the loop read every entry while
				// it queues the removals.
				int prevLen = loadData().size();
				for (int i = 0; i < prevLen; i++) {
					ed.remove("favorites_" + i);
					if (position != i) {
						listForChanging.add(loadData().get(i));
					}
				}
				// Rewrites the kept entries under consecutive indices. With A, B, C and position 1
				// deleted, favorites_0 becomes A, favorites_1 becomes C, and the count drops from
				// 3 to 2.
				for (int i = 0; i < listForChanging.size(); i++) {
					ed.putString("favorites_" + i, listForChanging.get(i));
				}
				ed.putInt("favorites_int", sp.getInt("favorites_int", 0) - 1);
				ed.apply();
				lv.setAdapter(new Adapter(FavoritesActivity.this, listForChanging));
				Toast.makeText(FavoritesActivity.this, "Удалено", Toast.LENGTH_SHORT).show();
			}
		}
		// Метод для копирования текста
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@SuppressWarnings("deprecation")
		private void copyText(String text) {
			// Older platforms use the plain-text clipboard call. Newer ones put a ClipData
			// labelled TAG as the primary clip.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager clipboard = (ClipboardManager) getBaseContext().getSystemService(CLIPBOARD_SERVICE);
				clipboard.setText(text);
			} else {
				ClipboardManager clipboard = (ClipboardManager) getBaseContext().getSystemService(CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("TAG", text);
				clipboard.setPrimaryClip(clip);
			}
		}
	}
}
