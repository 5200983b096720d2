/*
 * Keeps a copy of the search history and exposes, as list rows, the entries that contain the typed
 * text. Each call to performFiltering rebuilds the rows from the full history and refreshes the
 * list. initSearchHistory replaces the history and shows all entries up to the limit, and
 * clearData empties both.
 */
package com.ixvira.fftm.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史提示: 显示包含输入内容的历史记录, 最多maxMatch条(小于等于0时不限)
 */
public class SearchAutoAdapter extends BaseAdapter {

	private Context context;
	private int maxMatch;
	/**
	 * The adapter owns this copy; later changes to the caller's list do not reach it.
	 */
	private List<String> history = new ArrayList<String>();
	private List<SearchAutoData> datas = new ArrayList<SearchAutoData>();

	public SearchAutoAdapter(Context context, int maxMatch) {
		this.context = context;
		this.maxMatch = maxMatch;
	}

	public void initSearchHistory(List<String> history) {
		this.history.clear();
		if (history != null) {
			this.history.addAll(history);
		}
		performFiltering(null);
	}

	public void performFiltering(CharSequence text) {
		datas.clear();
		// Null or blank input gives the empty key, and every string contains "", so all history
		// entries match up to the limit.
		String key = text == null ? "" : text.toString().trim();
		for (String h : history) {
			// With maxMatch 3, history ["abc", "xbc", "bcd", "zz"] and text "bc", the rows are
			// "abc", "xbc" and "bcd" in history order, and the loop stops before "zz".
			if (maxMatch > 0 && datas.size() >= maxMatch) {
				break;
			}
			// The match is case-sensitive and can hit anywhere in the entry, not only at its
			// start.
			if (h.contains(key)) {
				datas.add(new SearchAutoData(h));
			}
		}
		notifyDataSetChanged();
	}

	public void clearData() {
		initSearchHistory(null);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused, and only its text is replaced.
			convertView = View.inflate(context, android.R.layout.simple_list_item_1, null);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(datas.get(position).content);
		return convertView;
	}
}
