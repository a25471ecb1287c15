/*
 * Shows a role-specific news section with three menu tabs and a column of article cards. On
 * creation it fetches the menu groups for the user's role type off the main thread. When they
 * arrive, the tabs take the group names and the first child category of the first group is loaded.
 * Tapping a tab opens a popup of that group's child categories, and picking one loads its
 * articles, which showData inflates as cards that open a WebActivity on tap. Every network reply
 * returns through one main-thread Handler keyed by four message codes, and the shared loadingItem
 * banner is shown at each request and hidden at each reply.
 */
package com.tx.tongxun.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tx.tongxun.R;
import com.tx.tongxun.base.AnimateFirstDisplayListener;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.TdChildEntity;
import com.tx.tongxun.entity.TdGroupEntity;
import com.tx.tongxun.entity.TdItemEntity;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.util.ScreenTools;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class TdActivity extends BaseActivity {
	private InternetService internetService;
	private DatabaseService dbService;
	private LinearLayout back;
	private List<TdGroupEntity> tds;
	private ProgressBar loading;
	private LinearLayout tdContent;
	private LayoutInflater inflater;
	private List<TdItemEntity> items;
	private LinearLayout loadingItem;
	private ImageLoader loader;
	private DisplayImageOptions option;
	private Handler handler;
	/**
	 * Codes 1 and 2 answer getMenu, 3 and 4 answer getItem; the Handler dispatches on them.
	 */
	private final int menuloadcomplete = 1;
	private final int menuloadfailed = 2;
	private final int dataloadcomplete = 3;
	private final int dataloadfailed = 4;
	private TextView loadingTitle;
	private TextView tab1;
	private TextView tab2;
	private TextView tab3;
	private int roleType;
	private PopupWindow window;
	private View windowView;
	/**
	 * Click listeners read it through `TdActivity.this.title`. It holds this instance's view.
	 */
	private TextView title;
	/**
	 * Tabs in menu order: vs[i] shows the name of group i, and a tap on tab n opens the popup for
	 * group n-1.
	 */
	private TextView[] vs;
	private TextView backTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_td);
		MyApplication.getInstance().addActivity(TdActivity.this);
		initView();
		getMenu();
	}

	public void initView() {
		tds = new ArrayList<TdGroupEntity>();
		backTv = (TextView) findViewById(R.id.back_tv);
		backTv.setText(getLastPageTitle(TdActivity.this));
		title = (TextView) findViewById(R.id.title_name);
		tab1 = (TextView) findViewById(R.id.td_tab1);
		tab2 = (TextView) findViewById(R.id.td_tab2);
		tab3 = (TextView) findViewById(R.id.td_tab3);
		vs = new TextView[] { tab1, tab2, tab3 };
		back = (LinearLayout) findViewById(R.id.title_back_btn);
		loading = (ProgressBar) findViewById(R.id.loading_title);
		tdContent = (LinearLayout) findViewById(R.id.td_content);
		internetService = new InternetService(TdActivity.this);
		dbService = new DatabaseService(TdActivity.this);
		inflater = LayoutInflater.from(TdActivity.this);
		loadingItem = (LinearLayout) findViewById(R.id.td_loading);
		loadingTitle = (TextView) loadingItem.findViewById(R.id.td_loading_title);
		items = new ArrayList<TdItemEntity>();
		loader = ImageLoader.getInstance();
		// Images show a stub while loading, an error picture on an empty or failed URL, and are
		// cached in memory only.
		option = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.defaultpic)
				.showImageForEmptyUri(R.drawable.error_pic)
				.showImageOnFail(R.drawable.error_pic).cacheInMemory(true)
				.cacheOnDisk(false).build();
		// Maps the role name to the type sent to getTd: company 1, teacher 2, student 3. Any other
		// name leaves roleType at 0 and the title text as the layout set it.
		String roleName = getUser_2().getRoleName();
		if (roleName.equals("company")) {
			title.setText("园长天地");
			roleType = 1;
		} else if (roleName.equals("student")) {
			title.setText("家长天地");
			roleType = 3;
		} else if (roleName.equals("teacher")) {
			title.setText("老师天地");
			roleType = 2;
		}
		back.setOnClickListener(TdActivity.this);
		tab1.setOnClickListener(TdActivity.this);
		tab2.setOnClickListener(TdActivity.this);
		tab3.setOnClickListener(TdActivity.this);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				loadingItem.setVisibility(View.GONE);
				switch (msg.what) {
				case menuloadcomplete:
					for (int i = 0; i < tds.size(); i++) {
						TdGroupEntity td = tds.get(i);
						vs[i].setText(td.getNews_Type_Name());
					}
					// Loads the first child of the first group, when the menu has one.
					if (tds.size() > 0 && tds.get(0).getChilds().size() > 0) {
						getItem(tds.get(0).getChilds().get(0).getNews_Type_Uid());
					}
					break;
				case menuloadfailed:
					checkNetWork();
					break;
				case dataloadcomplete:
					// The article list arrives in msg.obj rather than through a field, and
					// replaces items wholesale before rendering.
					items = (List<TdItemEntity>) msg.obj;
					showData();
					break;
				case dataloadfailed:
					checkNetWork();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Rebuilds the card column from items: index 0 uses the header layout, the rest the regular
	 * layout, and the last regular card hides its divider. For 3 items that gives header, card
	 * with divider, card without; a single item gets only the header.
	 */
	public void showData() {
		tdContent.removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			final int position = i;
			View v = null;
			TextView title = null;
			ImageView img = null;
			if (i == 0) {
				v = inflater.inflate(R.layout.item_td_start, null);
				title = (TextView) v.findViewById(R.id.item_td_start_title);
				img = (ImageView) v.findViewById(R.id.item_td_start_img);
			} else {
				v = inflater.inflate(R.layout.item_td, null);
				title = (TextView) v.findViewById(R.id.item_td_textcontent);
				img = (ImageView) v.findViewById(R.id.item_td_img);
				if (i == items.size() - 1) {
					ImageView iv = (ImageView) v.findViewById(R.id.td_divider);
					iv.setVisibility(View.GONE);
				}
			}
			title.setText(items.get(i).getNews_Title());
			loader.displayImage(items.get(i).getNews_Img(), img, option,
					new AnimateFirstDisplayListener());
			// The listener reads the items field at click time, and a later load may swap in a
			// shorter list, hence the bounds check before opening the article.
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position < items.size()) {
						Intent intent = new Intent(TdActivity.this,
								WebActivity.class);
						intent.putExtra("url", items.get(position).getNews_Url());
						Bundle bundle = new Bundle();
						// Hands the header title to WebActivity under lastPageTitle, together with
						// the article URL.
						bundle.putString("lastPageTitle", TdActivity.this.title.getText().toString());
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						showMsgShort("数据异常，请重新获取数据");
					}
				}
			});
			tdContent.setVisibility(View.VISIBLE);
			tdContent.addView(v);
		}
		// Each added card makes the column visible; with no items it is hidden instead, after
		// removeAllViews has already cleared the old cards.
		if (items.size() == 0) {
			tdContent.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads the articles of one child category id; the worker passes the list back in the message,
	 * and a failure only triggers a network check.
	 */
	public void getItem(final String id) {
		loadingItem.setVisibility(View.VISIBLE);
		loadingTitle.setText("收取中...");
		try {
			doSomethingInWorkThread("item", new Runnable() {
				@Override
				public void run() {
					try {
						List<TdItemEntity> result = internetService.getTdItems(id);
						handler.obtainMessage(dataloadcomplete, result).sendToTarget();
					} catch (Exception e) {
						if (e != null) {
							e.printStackTrace();
						}
						handler.obtainMessage(dataloadfailed).sendToTarget();
					}
				}
			});
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches the menu groups for roleType, which initView must have set. The worker assigns tds
	 * directly, and the Handler reads it after code 1 arrives.
	 */
	public void getMenu() {
		loadingItem.setVisibility(View.VISIBLE);
		loadingTitle.setText("加载中");
		try {
			doSomethingInWorkThread(new Runnable() {
				@Override
				public void run() {
					try {
						tds = internetService.getTd(roleType);
						handler.obtainMessage(menuloadcomplete).sendToTarget();
					} catch (Exception e) {
						if (e != null) {
							e.printStackTrace();
						}
						handler.obtainMessage(menuloadfailed).sendToTarget();
					}
				}
			});
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a fresh popup for tab i (1 to 3) that lists the child categories of group i-1;
	 * picking one loads its articles and dismisses the window.
	 */
	public void showPopupWindow(final int i, View v) {
		windowView = inflater.inflate(R.layout.td_popupwindow, null);
		window = new PopupWindow(windowView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		window.setAnimationStyle(R.style.AnimBottom);
		window.setOutsideTouchable(false);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setFocusable(true);
		window.setTouchable(true);
		// Throws before any group has loaded, since tds starts empty; onClick swallows the
		// exception, so the tap does nothing.
		final List<TdChildEntity> childs = tds.get(i - 1).getChilds();
		LinearLayout ll = (LinearLayout) windowView
				.findViewById(R.id.td_popupwindow_content);
		for (int j = 0; j < childs.size(); j++) {
			final int position = j;
			View replyView = inflater.inflate(R.layout.item_reply, null);
			replyView.setBackgroundColor(Color.WHITE);
			TextView rContent = (TextView) replyView
					.findViewById(R.id.reply_content);
			rContent.setText(childs.get(j).getNews_Type_Name());
			rContent.setGravity(Gravity.CENTER);
			rContent.setBackgroundResource(R.drawable.text_selector);
			replyView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getItem(childs.get(position).getNews_Type_Uid());
					window.dismiss();
				}
			});
			ll.addView(replyView);
		}
		// The list is one third of the screen wide: on a 1080-pixel screen, 360 pixels.
		ll.setLayoutParams(new LinearLayout.LayoutParams(ScreenTools.instance(
				TdActivity.this).getScreenWidth() / 3,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// Measures with unspecified sizes to learn the popup height before it is shown; a tab top
		// at y=1800 and a height of 300 place the popup at y=1500.
		windowView.measure(0, 0);
		// show the popup directly above the tapped tab
		window.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1]
				- windowView.getMeasuredHeight());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// super.onClick runs first for every tap, back included. Each tab opens its group's popup,
		// and any exception, such as one from a menu not yet loaded, is dropped.
		switch (v.getId()) {
		case R.id.td_tab1:
			try {
				showPopupWindow(1, tab1);
			} catch (Exception e) {
			}
			break;
		case R.id.td_tab2:
			try {
				showPopupWindow(2, tab2);
			} catch (Exception e) {
			}
			break;
		case R.id.td_tab3:
			try {
				showPopupWindow(3, tab3);
			} catch (Exception e) {
			}
			break;
		}
	}
}
