package com.cybero.trader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * GroupActivity's list of instrument texts: one row per string of the live list it is given;
 * getItem returns the string itself.
 */
public class InstrumentAdapter extends BaseAdapter {

	private final Context m_Context;
	private final ArrayList<String> m_Names;

	public InstrumentAdapter(Context context, ArrayList<String> names) {
		m_Context = context;
		m_Names = names;
	}

	public int getCount() {
		return m_Names.size();
	}

	public Object getItem(int position) {
		return m_Names.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null)
			view = LayoutInflater.from(m_Context).inflate(android.R.layout.simple_list_item_1, parent, false);
		((TextView) view.findViewById(android.R.id.text1)).setText(m_Names.get(position));
		return view;
	}
}
