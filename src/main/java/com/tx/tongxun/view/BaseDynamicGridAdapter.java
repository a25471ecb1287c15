/*
 * Holds the grid's items in its own list and exposes them by position, with each position serving
 * as its id. The grid calls reorderItems while an item is dragged, which moves it through
 * DynamicGridUtils.reSort and refreshes; set replaces everything. Every position may be dragged
 * unless a subclass overrides canReorder.
 */
package com.tx.tongxun.view;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * DynamicGridView 的适配器基类。持有数据的副本，拖动时由表格调用 reorderItems 调整顺序；
 * 子类只需实现 getView。
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter implements
		DynamicGridAdapterInterface {
	private Context mContext;
	// A copy, so reordering here does not touch the caller's list.
	private List<Object> mItems = new ArrayList<Object>();
	private int mColumnCount;

	protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
		this.mContext = context;
		this.mColumnCount = columnCount;
		mItems.addAll(items);
	}

	/**
	 * 用新的数据替换全部内容并刷新表格
	 */
	public void set(List<?> items) {
		mItems.clear();
		mItems.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids follow positions, so after a move an id names whichever item now sits there.
		return position;
	}

	@Override
	public int getColumnCount() {
		return mColumnCount;
	}

	@Override
	public boolean canReorder(int position) {
		return true;
	}

	@Override
	public void reorderItems(int originalPosition, int newPosition) {
		DynamicGridUtils.reSort(mItems, originalPosition, newPosition);
		notifyDataSetChanged();
	}

	public Context getContext() {
		return mContext;
	}
}
