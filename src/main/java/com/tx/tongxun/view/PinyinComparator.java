/*
 * Equal letters compare as 0; otherwise "#" is greater than every other letter, and the rest use
 * String.compareTo, so "A" comes before "B".
 */
package com.tx.tongxun.view;

import java.util.Comparator;

/**
 * 按分组字母排序通讯录，"#"组排在最后。
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		String l1 = o1.getSortLetters();
		String l2 = o2.getSortLetters();
		if (l1.equals(l2)) {
			return 0;
		} else if (l1.equals("#")) {
			return 1;
		} else if (l2.equals("#")) {
			return -1;
		}
		return l1.compareTo(l2);
	}
}
