/*
 * Keeps its own list of strings and shows each one in a row inflated from the adapter layout. The
 * text size is chosen from the pref_size preference every time a row is bound, and each row's id
 * is simply its position.
 */
package com.solnoza.anekdot;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class Adapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private SharedPreferences sp;
	private ArrayList<String> list = new ArrayList<String>();

	/**
	 * Copies each string into the internal list, so adding to or removing from the caller's list
	 * later does not change the rows.
	 */
	public Adapter(Context context, ArrayList<String> list) {
		mLayoutInflater = (LayoutInflater)context.getSystemService(
			Context.LAYOUT_INFLATER_SERVICE);
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		for (String str : list)  {
			this.list.add(str);
		}
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.adapter, parent, false);
		}
		TextView tv = (TextView)convertView.findViewById(R.id.text1);
		// 16 is used when pref_size is unset or matches none of the words. The checks run in
		// order, so a later match wins; a value containing Большой gives 19.
		int dimen = 16;
		if (sp.getString("pref_size", "").contains("Обычный")) {
			dimen = 16;
		}
		if (sp.getString("pref_size", "").contains("Большой")) {
			dimen = 19;
		}
		if (sp.getString("pref_size", "").contains("Маленький")) {
			dimen = 13;
		}
		tv.setTextSize(dimen);
		tv.setText(list.get(position));
		return convertView;
	}
}
