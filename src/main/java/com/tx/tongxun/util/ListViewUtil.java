/*
 * Makes a ListView as tall as all its rows so that it can sit inside a ScrollView without
 * scrolling on its own.
 */
package com.tx.tongxun.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView工具类
 */
public class ListViewUtil {

	/**
	 * 按全部子项的高度设置ListView的高度，使嵌在ScrollView中的ListView完整显示。
	 * 需在setAdapter之后调用。
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes unspecified specs, so each row reports its natural height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers lie only between rows: 4 rows of 50px with 2px dividers give 200 + 2*3 = 206;
		// an empty adapter gives 0.
		params.height = totalHeight
				+ listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
