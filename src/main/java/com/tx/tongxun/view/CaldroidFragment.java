package com.tx.tongxun.view;

import android.app.Activity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 月历，Caldroid 库的 CaldroidFragment：可以嵌进页面（FragmentTransaction.replace），也可以用
 * show(fragmentManager, tag) 弹成对话框，参数 "dialogTitle" 是对话框的标题。
 * <p>
 * 库里按 Drawable 给日期设背景，页面给的是颜色资源，所以这里加上 setBackgroundResourceForDate。
 */
public class CaldroidFragment extends com.roomorama.caldroid.CaldroidFragment {

	// Resources set before the fragment is attached; they become drawables in onAttach.
	private final Map<Date, Integer> pendingBackgrounds = new LinkedHashMap<Date, Integer>();

	/**
	 * 给某一天设背景，backgroundRes 是颜色或图片资源。要调用 refreshView 才会显示出来。
	 */
	public void setBackgroundResourceForDate(int backgroundRes, Date date) {
		if (getActivity() == null) {
			pendingBackgrounds.put(date, backgroundRes);
			return;
		}
		setBackgroundDrawableForDate(getResources().getDrawable(backgroundRes), date);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		for (Map.Entry<Date, Integer> e : pendingBackgrounds.entrySet()) {
			setBackgroundDrawableForDate(activity.getResources().getDrawable(e.getValue()), e.getKey());
		}
		pendingBackgrounds.clear();
	}
}
