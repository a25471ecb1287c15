/*
 * Shows one web page passed in the intent in a WebView under a title bar and, for news-detail
 * pages, offers to share the page to WeChat, WeChat Moments, QQ and QZone through the Umeng social
 * SDK. onCreate reads the news title and URL first, because the platform setup and the share
 * content both use them. It then wires the title bar, the zoom settings and a client that replaces
 * the loading title with the final one when the page finishes. The share button opens a custom
 * share board built with the same URL.
 */
package com.tx.tongxun.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.view.CustomShareBoard;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class WebActivity extends BaseActivity {
	/**
	 * setShareContent registers content on this controller, and onCreate turns off its toasts.
	 */
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	private WebView wv;
	/**
	 * Read from the "url" extra; loaded into the WebView and used as the target link of every
	 * share.
	 */
	private String URL;
	private TextView title;
	/**
	 * Page title from the "title" extra, shown only once loading finishes.
	 */
	private String t;
	private LinearLayout backBtn;
	private ProgressBar pb;
	private TextView backTv;
	private TextView share;
	private String newsTitle;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		MyApplication.getInstance().addActivity(this);
		// 新闻的标题
		newsTitle = getIntent().getStringExtra("newsTitle");
		URL = getIntent().getStringExtra("url");

		// These calls use URL and newsTitle, which are read just above.
		addQQQZonePlatform();
		addWXPlatform();
		setShareContent();
		// 关闭toast提醒功能
		mController.getConfig().closeToast();
		wv = (WebView) findViewById(R.id.web_wv);
		title = (TextView) findViewById(R.id.title_name);
		share = (TextView) findViewById(R.id.title_publish_btn);
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 分享到微信朋友圈、QQ...
				postShare();
			}
		});
		backBtn = (LinearLayout) findViewById(R.id.title_back_btn);
		pb = (ProgressBar) findViewById(R.id.loading_title);
		pb.setVisibility(View.VISIBLE);
		// A missing "title" extra gives "", which becomes the generic title below.
		t = getIntent().getExtras().getString("title", "");
		// Only pages titled as news details get the share button; this check runs before an empty
		// title is replaced.
		if (t.equals("新闻详情")) {
			share.setText("分享");
			share.setVisibility(View.VISIBLE);
		}
		System.out.println("t等于是" + t);
		if (t.length() == 0) {
			t = "详情";
		}
		// Placeholder until onPageFinished shows t and hides the spinner.
		title.setText("正在加载...");
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		backTv = (TextView) findViewById(R.id.back_tv);
		backTv.setText(this.getLastPageTitle(this));
		// 设置可以支持缩放
		wv.getSettings().setSupportZoom(true);
		// Zoom is enabled and content is laid out in a single column, fitted to the screen width
		// in overview mode.
		wv.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// 自适应屏幕
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.setWebViewClient(new WebViewClient() {
			// Runs after every finished load, including links followed inside the view, and sets t
			// again each time.
			public void onPageFinished(WebView view, String url) {
				title.setText(t);
				pb.setVisibility(View.GONE);
			}

		});

		wv.loadUrl(URL);
	}

	// 帖子分享
	private void postShare() {
		// The board is given the same URL the share content targets and appears at the bottom of
		// the window.
		CustomShareBoard shareBoard = new CustomShareBoard(this, URL);
		shareBoard.showAtLocation(this.getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
	}

	/**
	 * @功能描述 : 添加微信平台分享
	 */
	private void addWXPlatform() {
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	/**
	 * @功能描述 :添加QQ平台支持
	 */
	private void addQQQZonePlatform() {
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		// 添加QQ支持, 并且设置QQ分享内容的target url
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);
		// QQ shares open this page's address.
		qqSsoHandler.setTargetUrl(URL);
		qqSsoHandler.addToSocialSDK();

		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, appId,
				appKey);
		qZoneSsoHandler.addToSocialSDK();
	}

	/**
	 * @功能描述 : 设置分享内容
	 */
	private void setShareContent() {

		// Every platform gets the same text (newsTitle), title, launcher icon and link; one
		// content object per platform type is set on the controller.
		UMImage localImage = new UMImage(this, R.drawable.ic_launcher);

		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(newsTitle);
		weixinContent.setTitle("童讯");
		weixinContent.setTargetUrl(URL);
		weixinContent.setShareMedia(localImage);
		mController.setShareMedia(weixinContent);

		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(newsTitle);
		circleMedia.setTitle("童讯");
		circleMedia.setShareMedia(localImage);
		circleMedia.setTargetUrl(URL);
		mController.setShareMedia(circleMedia);

		QZoneShareContent qzone = new QZoneShareContent();

		qzone.setShareContent(newsTitle);

		qzone.setTargetUrl(URL);

		qzone.setTitle("童讯");
		qzone.setShareMedia(localImage);
		mController.setShareMedia(qzone);

		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(newsTitle);
		qqShareContent.setTitle("童讯");
		qqShareContent.setShareMedia(localImage);
		qqShareContent.setTargetUrl(URL);
		mController.setShareMedia(qqShareContent);
	}
}
