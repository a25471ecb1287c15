/*
 * Fetches a child's name, age and dated height and weight records from the ModeStudentGrow web
 * service, plots them on the two chart views, and writes a sentence comparing the latest record
 * with an age-based standard range. onCreate binds the views and starts getGrowthInfo, which runs
 * getClassMessage on a worker thread to fill the shared list and the name, year and month fields.
 * It then loads weight data into the charts and calls getString to set the range and status
 * strings. The worker posts a code to handler, which updates the text and chart: 1 for weight, 2
 * for height, 3 when the age is zero, and 4 when an exception is caught. The two tab clicks reload
 * the charts from the same list and post 1 or 2.
 */
package com.tx.tongxun.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.GrowthReportEntity;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.util.GetWebService;
import com.tx.tongxun.view.ChartViewleft;
import com.tx.tongxun.view.ChartViewright;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GrowthReportActivity extends BaseActivity implements
		View.OnClickListener {
	private DatabaseService dbHandler;
	private LinearLayout title_back_btn, chart;
	/**
	 * Standard ranges as low-high text in centimetres and kilograms, plus the status phrases for
	 * the latest record; getString sets them and the handler reads them when it builds the report
	 * sentence.
	 */
	private String height = "", weight = "", height_status = "",
			weight_status = "";
	/**
	 * Growth records in the order the service returned them, appended by getClassMessage; the last
	 * entry is treated as the latest measurement.
	 */
	private List<GrowthReportEntity> list;
	/**
	 * Seven axis labels two kilograms apart, matching the 2 to 14 units produced by getWeightData.
	 */
	private String[] yWeight = { "<12.5KG", "14.5KG", "16.5KG", "18.5KG",
			"20.5KG", "22.5KG", ">24.5KG" };
	/**
	 * Seven axis labels five centimetres apart, matching the 5 to 35 units produced by
	 * getHeightData.
	 */
	private String[] yHeight = { "<0.9M", "0.95M", "1.00M", "1.05M", "1.10M",
			"1.15M", ">1.2M" };
	private Context context;
	private ChartViewright myViewright;
	private ChartViewleft myViewleft;
	private TextView child_info, check_height, check_weight;
	private String year, month, name;

	/**
	 * Created in a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs on that thread even when the worker posts the message.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				chart.setVisibility(View.VISIBLE);
				myViewright.invalidate();
				myViewright.setYvalue(2);
				myViewleft.invalidate();
				String classInfo1 = name + "小朋友已经" + year + "岁零" + month
						+ "月了，该年龄段的标准体重在" + weight + "kg之间，目前";
				SpannableStringBuilder style1 = new SpannableStringBuilder(
						classInfo1);
				// Colours only the name prefix, from index 0 to the length of name.
				style1.setSpan(new ForegroundColorSpan(context.getResources()
						.getColor(R.color.orange)), 0, name.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				SpannableStringBuilder style2 = new SpannableStringBuilder(
						weight_status);
				style2.setSpan(new ForegroundColorSpan(context.getResources()
						.getColor(R.color.orange)), 0, weight_status.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				// Skipped when both values are zero. The age test parses year.month as one
				// decimal, so 3 years 10 months reads as 3.1, and 6 years 1 month reads as 6.1 and
				// fails the upper bound; outside the range only the plain age sentence is shown.
				if (!(year).equals("0") || !(month).equals("0")) {
					if ((Float.parseFloat(year + "." + month) >= 3)
							&& (Float.parseFloat(year + "." + month) <= 6)) {
						child_info.setText(style1);
						// The status is appended as its own coloured span after the range
						// sentence, which ends just before it.
						child_info.append(style2);
					} else {
						child_info.setText(name + "小朋友已经" + year + "岁零" + month
								+ "月了");
					}
				}
				break;
			case 2:
				chart.setVisibility(View.VISIBLE);
				myViewright.invalidate();
				myViewright.setYvalue(5);
				myViewleft.invalidate();
				String classInfo = name + "小朋友已经" + year + "岁零" + month
						+ "月了，该年龄段的标准身高在" + height + "cm之间，";
				SpannableStringBuilder stylehh = new SpannableStringBuilder(
						classInfo);
				stylehh.setSpan(new ForegroundColorSpan(context.getResources()
						.getColor(R.color.orange)), 0, name.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				SpannableStringBuilder stylehh1 = new SpannableStringBuilder(
						height_status);
				stylehh1.setSpan(new ForegroundColorSpan(context.getResources()
						.getColor(R.color.orange)), 0, height_status.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				// Same age check as in the weight case.
				if (!(year).equals("0") || !(month).equals("0")) {
					if ((Float.parseFloat(year + "." + month) >= 3)
							&& (Float.parseFloat(year + "." + month) <= 6)) {
						child_info.setText(stylehh);
						child_info.append(stylehh1);
					} else {
						child_info.setText(name + "小朋友已经" + year + "岁零" + month
								+ "月了");
					}
				}
				break;
			case 3:
				child_info.setText("(未录入出生年月)");
				check_height.setBackgroundColor(Color.WHITE);
				// Plots weight only, because no range can be chosen without an age; getWeightData
				// rebuilds its array on each call.
				if (getWeightData().length > 0) {
					chart.setVisibility(View.VISIBLE);
					myViewright.SetInfo(initDate(), yWeight, getWeightData(),
							"");
					myViewleft.SetInfo(initDate(), yWeight, getWeightData(), "");
					myViewright.invalidate();
					myViewright.setYvalue(2);
					myViewleft.invalidate();
				}
				break;
			case 4:
				showMsgShort("幼儿数据不存在!");
				child_info.setVisibility(View.INVISIBLE);
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_growth_report);
		context = this;
		dbHandler = new DatabaseService(this);
		MyApplication.getInstance().addActivity(this);
		list = new ArrayList<GrowthReportEntity>();
		findview();
		getGrowthInfo();
	}

	void findview() {
		myViewright = (ChartViewright) findViewById(R.id.chartviewright);
		myViewleft = (ChartViewleft) findViewById(R.id.chartviewleft);
		check_height = (TextView) findViewById(R.id.check_height);
		check_height.setOnClickListener(this);
		check_weight = (TextView) findViewById(R.id.check_weight);
		check_weight.setOnClickListener(this);
		child_info = (TextView) findViewById(R.id.child_info);
		title_back_btn = (LinearLayout) findViewById(R.id.title_back_btn);
		chart = (LinearLayout) findViewById(R.id.chart);
		title_back_btn.setOnClickListener(this);
	}

	private void getGrowthInfo() {
		doSomethingInWorkThread1(new Runnable() {

			@Override
			public void run() {
				try {
					getClassMessage();
					System.out.println("year" + year + "moth" + month);
					// A zero age means no birth date was recorded. If the service returned no
					// child data, year is still null, this call throws, and the catch posts code
					// 4.
					if (year.equals("0") && month.equals("0")) {
						handler.obtainMessage(3).sendToTarget();
					} else {
						// With no records nothing is posted; getString needs at least one record
						// because it reads the last one.
						if (list.size() > 0) {
							myViewright.SetInfo(initDate(), yWeight,
									getWeightData(), "");
							myViewleft.SetInfo(initDate(), yWeight,
									getWeightData(), "");
							getString(year, month);
							handler.obtainMessage(1).sendToTarget();
						}
					}

				} catch (Exception e) {
					handler.obtainMessage(4).sendToTarget();
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Posts the member id and expects a JSON array of two objects, each with result and message
	 * fields, where message is itself JSON array text. The first entry of the first object
	 * supplies realName, date1 and date2; each entry of the second becomes a record appended to
	 * list. A missing index or key throws to the caller.
	 */
	public void getClassMessage() throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		System.out.println(getUser_2().getUserID() + "用户");
		params.add(new BasicNameValuePair("memberUid", getUser_2().getUserID()));
		String response = GetWebService.getResponse("ModeStudentGrow", params);
		System.out.println(response);
		JSONArray ja = new JSONArray(response);
		JSONObject obj = ja.getJSONObject(0);
		System.out.println(obj.getString("result"));
		if (obj.getString("result").equals("true")) {
			String message1 = obj.getString("message");
			System.out.println("message1" + message1.toString());
			// When message is the text null or is empty, name, year and month keep their previous
			// values.
			if (!message1.equals("null") && !message1.equals("")) {
				JSONObject json = new JSONArray(message1).getJSONObject(0);
				name = json.getString("realName");
				year = json.getString("date1");
				month = json.getString("date2");
				System.out.println(name + year + month + "用户信息");
			}
		}
		JSONObject obj1 = ja.getJSONObject(1);
		if (obj1.getString("result").equals("true")) {
			String message2 = obj1.getString("message");
			System.out.println("message2" + message2.toString());
			if (!message2.equals("null") && !message2.equals("")) {
				JSONArray array = new JSONArray(message2);
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					System.out.println(json.getString("Grow_Height") + "weight");
					list.add(new GrowthReportEntity(
							json.getString("Grow_Height"), json
									.getString("Grow_Weight"), json
									.getString("Grow_MemberUid"), json
									.getString("Grow_CreatDate")));
				}
			}
		}
	}

	/**
	 * 获取横坐标
	 */
	private String[] initDate() {
		// Labels each record with the first seven characters of its creation date, in list order;
		// a shorter date string makes substring throw.
		ArrayList<String> listDate = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			System.out.println("日期" + list.get(i).getGrow_CreatDate()
					.substring(0, 7));
			listDate.add(list.get(i).getGrow_CreatDate().substring(0, 7));
		}
		String[] xDate = new String[listDate.size()];
		for (int i = 0; i < xDate.length; i++) {
			xDate[i] = listDate.get(i);
		}
		return xDate;
	}

	/**
	 * 获取体重纵坐标数据
	 */
	private String[] getWeightData() {
		// Maps kilograms onto chart units by subtracting 10.5, clamped to 2 below 12.5 kg and to
		// 14 above 24.5 kg; for example 16.5 kg gives 6.0, level with the 16.5KG label.
		String[] xDate = new String[list.size()];
		for (int i = 0; i < xDate.length; i++) {
			if (Float.parseFloat(list.get(i).getGrow_Weight()) > 24.5) {
				xDate[i] = 14 + "";
			} else if (Float.parseFloat(list.get(i).getGrow_Weight()) < 12.5) {
				xDate[i] = "2";
			} else {
				xDate[i] = (Float.parseFloat(list.get(i).getGrow_Weight()) - 10.5)
						+ "";
			}
		}
		return xDate;

	}

	/**
	 * 获取身高纵坐标
	 */
	private String[] getHeightData() {
		// Converts metres to centimetres and subtracts 85, clamped to 5 below 90 cm and to 35
		// above 120 cm; 1.05 m gives about 20, level with the 1.05M label, since each label step
		// is 5 units.
		String[] xDate = new String[list.size()];
		for (int i = 0; i < xDate.length; i++) {
			if (Float.parseFloat(list.get(i).getGrow_Height()) * 100 > 120) {
				xDate[i] = 30 + 5 + "";
			} else if (Float.parseFloat(list.get(i).getGrow_Height()) * 100 < 90) {
				xDate[i] = "5";
			} else {
				xDate[i] = Float.parseFloat(list.get(i).getGrow_Height()) * 100
						- 85 + "";
			}
		}
		return xDate;
	}

	public void getString(String year, String month) {
		// Age in years as a fraction: 4 years 3 months gives 4.25, which falls in the band above 4
		// up to 4.5 and sets weight to 15.0-19.4.
		float month1 = Float.parseFloat(year)
				+ Float.parseFloat(month) / 12.0f;
		// Bands cover exactly 3 up to 6 years; any other age assigns no new range here.
		if (month1 == 3) {
			height = "90.2-98.1";
			weight = "12.6-16.1";
		} else if (month1 > 3 && month1 <= 3.5) {
			height = "94.0-101.8";
			weight = "13.5-17.2";
		} else if (month1 > 3.5 && month1 <= 4) {
			height = "97.6-105.7";
			weight = "14.3-18.3";
		} else if (month1 > 4 && month1 <= 4.5) {
			height = "100.9-109.3";
			weight = "15.0-19.4";
		} else if (month1 > 4.5 && month1 <= 5) {
			height = "104.0-112.8";
			weight = "15.7-20.4";
		} else if (month1 > 5 && month1 <= 5.5) {
			height = "106.9-116.2";
			weight = "16.5-21.6";
		} else if (month1 > 5.5 && month1 <= 6) {
			height = "109.7-119.6";
			weight = "17.3-22.9";
		}

		// The comparison runs only when the range splits into two numbers. With 15.0-19.4, a
		// latest weight of 20 is above the upper bound and gets the first phrase, 14 gets the
		// second, and anything in between gets the standard one.
		String[] weightArray = weight.split("-");
		if (weightArray.length == 2) {
			if (Float.parseFloat(list.get(list.size() - 1).getGrow_Weight()) > Float
					.parseFloat(weightArray[1])) {
				weight_status = "稍微有点偏胖";
			} else if (Float.parseFloat(list.get(list.size() - 1)
					.getGrow_Weight()) < Float.parseFloat(weightArray[0])) {
				weight_status = "稍微有点偏瘦";
			} else {
				weight_status = "标准";
			}
		}
		String[] heightArray = height.split("-");
		if (heightArray.length == 2) {
			// Height is stored in metres, so it is multiplied by 100 before comparing it with the
			// centimetre range.
			if (Float.parseFloat(list.get(list.size() - 1).getGrow_Height()) * 100 > Float
					.parseFloat(heightArray[1])) {
				height_status = "长的比较快";
			} else if (Float.parseFloat(list.get(list.size() - 1)
					.getGrow_Height()) * 100 < Float
					.parseFloat(heightArray[0])) {
				height_status = "身高偏低";
			} else {
				height_status = "标准";
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_btn:
			finish();
			break;
		case R.id.check_height:
			// The year check keeps a view from being posted before the child data has loaded; the
			// tab backgrounds switch either way.
			if (getHeightData().length > 0 && year != null) {
				myViewright.SetInfo(initDate(), yHeight, getHeightData(), "");
				myViewleft.SetInfo(initDate(), yHeight, getHeightData(), "");
				handler.obtainMessage(2).sendToTarget();
			}
			check_weight.setBackgroundColor(0xfff5f5f5);
			check_height.setBackgroundColor(Color.WHITE);
			break;
		case R.id.check_weight:
			if (getWeightData().length > 0 && year != null) {
				myViewright
						.SetInfo(initDate(), yWeight, getWeightData(), "");
				myViewleft.SetInfo(initDate(), yWeight, getWeightData(), "");
				handler.obtainMessage(1).sendToTarget();
			}
			check_height.setBackgroundColor(0xfff5f5f5);
			check_weight.setBackgroundColor(Color.WHITE);
			break;
		default:
			break;
		}
	}
}
