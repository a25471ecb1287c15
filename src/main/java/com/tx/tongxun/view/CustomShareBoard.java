package com.tx.tongxun.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.tx.tongxun.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

/**
 * 分享面板：微信、朋友圈、QQ、QQ空间。分享的内容由调用者事先设置在
 * "com.umeng.share" 的分享服务上，这里只选择平台并发起分享。
 */
public class CustomShareBoard extends PopupWindow implements View.OnClickListener {
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	private Activity mActivity;
	// 被分享的页面地址
	private String url;

	public CustomShareBoard(Activity activity, String url) {
		super(activity);
		this.mActivity = activity;
		this.url = url;
		View rootView = View.inflate(activity, R.layout.view_share_board, null);
		rootView.findViewById(R.id.view_share_weixin).setOnClickListener(this);
		rootView.findViewById(R.id.view_share_circle).setOnClickListener(this);
		rootView.findViewById(R.id.view_share_qq).setOnClickListener(this);
		rootView.findViewById(R.id.view_share_qzone).setOnClickListener(this);
		setContentView(rootView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable with a background, so a touch outside or the back key closes the board.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setTouchable(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_share_weixin:
			performShare(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.view_share_circle:
			performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
			break;
		case R.id.view_share_qq:
			performShare(SHARE_MEDIA.QQ);
			break;
		case R.id.view_share_qzone:
			performShare(SHARE_MEDIA.QZONE);
			break;
		}
	}

	private void performShare(SHARE_MEDIA platform) {
		mController.postShare(mActivity, platform, new SnsPostListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode) {
				String showText = eCode == StatusCode.ST_CODE_SUCCESSED ? mActivity
						.getString(R.string.view_share_success) : mActivity
						.getString(R.string.view_share_failed);
				Toast.makeText(mActivity, showText, Toast.LENGTH_SHORT).show();
				dismiss();
			}
		});
	}
}
