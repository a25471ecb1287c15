package com.tx.tongxun.view;

import java.util.List;

/**
 * DynamicGridView 拖动排序用到的工具方法。
 */
public class DynamicGridUtils {

	/**
	 * 把 indexFrom 处的元素移到 indexTo，其间的元素依次挪一位。
	 */
	public static <T> void reSort(List<T> list, int indexFrom, int indexTo) {
		T obj = list.remove(indexFrom);
		list.add(indexTo, obj);
	}
}
