/*
 * Builds a menu that slides up from the bottom inside a Dialog. Each show inflates a fresh layout,
 * adds one clickable row per item under the title, and sets it on the single Dialog created in the
 * constructor. Tapping an item only reports its index and leaves the sheet open; the cancel row
 * and a touch outside close it.
 */
package com.tx.tongxun.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tx.tongxun.R;

/**
 * 从屏幕底部弹出的选项菜单：标题、若干选项和“取消”。点选某项时以其下标回调，
 * 由调用者决定何时 hide。
 */
public class ActionSheet {
	private Context context;
	private Dialog dialog;

	public ActionSheet(Context context) {
		this.context = context;
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * 显示菜单
	 * @param title 标题
	 * @param items 各选项的文字
	 * @param onPick 点选后以选项下标回调
	 */
	public void show(String title, String[] items, final Method.Action1<Integer> onPick) {
		View view = View.inflate(context, R.layout.view_action_sheet, null);
		((TextView) view.findViewById(R.id.view_sheet_title)).setText(title);
		LinearLayout itemsView = (LinearLayout) view.findViewById(R.id.view_sheet_items);
		int pad = dp(14);
		// Rows are built on each call, so any number of items, including none, gives that many
		// rows under the title.
		for (int i = 0; i < items.length; i++) {
			// The loop variable is copied to a final so that each listener reports its own index.
			final int index = i;
			TextView item = new TextView(context);
			item.setText(items[i]);
			item.setGravity(Gravity.CENTER);
			item.setPadding(pad, pad, pad, pad);
			item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			item.setTextColor(context.getResources().getColor(R.color.view_sheet_item));
			item.setBackgroundColor(context.getResources().getColor(R.color.view_sheet_item_bg));
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onPick.invoke(index);
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// A 1px gap lets the sheet's background show as a divider.
			lp.topMargin = 1;
			itemsView.addView(item, lp);
		}
		view.findViewById(R.id.view_sheet_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		// The window settings come after setContentView on each call: the transparent background
		// lets the layout's own gaps show, and the sheet is pinned to the bottom at full width.
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	/**
	 * 关闭菜单
	 */
	public void hide() {
		dialog.dismiss();
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: 14dp at density 3 gives 42 + 0.5, which truncates to 42.
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
