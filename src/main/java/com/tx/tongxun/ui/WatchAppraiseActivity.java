package com.tx.tongxun.ui;

import android.widget.ListView;

import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.util.ListViewUtil;

/**
 * 家长查看每周评价
 */
public class WatchAppraiseActivity extends BaseActivity {

	/** 按全部子项的高度展开ListView */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListViewUtil.setListViewHeightBasedOnChildren(listView);
	}
}
