/*
 * Shows one day's morning-check details. The date arrives as an intent extra, a worker thread
 * fetches the record, and the handler fills in the entry and leave times plus one checkbox row per
 * health item on the main thread. findview must run before the date check in onCreate, because it
 * stores this intent's date in the static field that the check reads.
 */
package com.tx.tongxun.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tx.tongxun.R;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.MorningCheckInfoEntity;
import com.tx.tongxun.service.InternetService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MorningCheckInfoActivity extends BaseActivity {
	private LinearLayout back;
	private TextView title;
	private LinearLayout checkLinear;
	private TextView in;
	private TextView leave;
	private InternetService internetSerevice;
	MorningCheckInfoEntity info = null;
	/**
	 * Static, so every instance of this screen shares it; each findview overwrites it with its own
	 * intent's value.
	 */
	static String date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_morning_check_info);
		findview();
		MyApplication.getInstance().addActivity(this);
		if (date != null) {
			getCheckInfo();
		}

	}

	private void findview() {
		internetSerevice = new InternetService(this);
		back = (LinearLayout) this.findViewById(R.id.title_back_btn);
		date = this.getIntent().getStringExtra("date");
		back.setOnClickListener(this);
		checkLinear = (LinearLayout) this.findViewById(R.id.checkLinear);
		in = (TextView) this.findViewById(R.id.inSchoolTime);
		leave = (TextView) this.findViewById(R.id.leaveSchoolTime);
		title = (TextView) this.findViewById(R.id.title_name);
		// For a yyyy-MM-dd value, part 1 is the month and part 2 the day, so parts 03 and 05 give
		// the title 03月05日晨检.
		title.setText(date.split("-")[1] + "月" + date.split("-")[2] + "日晨检");
	}

	/** 获取每日晨检信息 */
	private void getCheckInfo() {
		doSomethingInWorkThread1(new Runnable() {
			@Override
			public void run() {
				try {
					info = internetSerevice.getMorningCheckInfo(date);
					// When the result is null, no message is sent and the screen keeps its
					// layout defaults. A failure shows a short notice.
					if (info != null)
						handler.obtainMessage(1).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(2).sendToTarget();
				}
			}
		});
	}

	/**
	 * Code 1 fills the layout from info and code 2 shows a failure notice; getCheckInfo's worker
	 * posts both.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setDate();
				break;
			case 2:
				Toast.makeText(MorningCheckInfoActivity.this, "获取晨检信息失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/** 设置晨检信息填充 */
	@SuppressWarnings("unchecked")
	private void setDate() {
		try {
			in.setText(info.getEnterDate());
			leave.setText(info.getOutDate());
			// This first row is always added. Only when the health status is "2" is it titled 是否带回
			// and checked; otherwise it keeps its layout defaults.
			View v = LayoutInflater.from(this).inflate(
					R.layout.health_item_check, null);
			if ("2".equals(info.getHealthStatus())) {
				TextView title = (TextView) v.findViewById(R.id.title);
				CheckBox check = (CheckBox) v
						.findViewById(R.id.exception_checkbox);
				title.setText("是否带回");
				check.setChecked(true);
			}

			checkLinear.addView(v);

			// Appends one row per list entry. Rows are never removed, so calling setDate again
			// would add duplicate rows.
			for (int i = 0; i < info.getList().size(); i++) {
				View view = LayoutInflater.from(this).inflate(
						R.layout.health_item_check, null);
				TextView title = (TextView) view.findViewById(R.id.title);
				CheckBox check = (CheckBox) view
						.findViewById(R.id.exception_checkbox);

				// Each value is read by its key: content is the temperature, Status the flag.
				Map<String, String> map = (Map<String, String>) info.getList()
						.get(i);
				List<String> list = new ArrayList<String>();
				for (String key : map.keySet()) {
					System.out.println("key= " + key + " and value= "
							+ map.get(key));
					list.add(map.get(key));
				}

				title.setText(map.get("title"));

				if ("True".equals(map.get("Status"))) {
					check.setChecked(true);
				}

				// A non-empty content value turns the row into a reading: 36.5, for example, shows
				// as 36.5℃ and the checkbox is hidden.
				if (map.get("content") != null && !map.get("content").equals("")) {
					TextView c = (TextView) view.findViewById(R.id.cc);
					c.setVisibility(View.VISIBLE);
					c.setText(map.get("content") + "℃");
					check.setVisibility(View.GONE);
				}
				checkLinear.addView(view);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
