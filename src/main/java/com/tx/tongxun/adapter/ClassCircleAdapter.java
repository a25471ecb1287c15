/*
 * Shows a list of class-circle posts and handles likes, replies and deletes on them, changing the
 * local list first and undoing the change if the server call fails. getView fills a recycled row
 * with the name, time and avatar, reply lines built as coloured spans, and a like line that starts
 * with an image span. It also fills up to nine image slots, whose URLs come from <img src="..."/>
 * tags parsed out of the post text; for type "3" posts the image becomes a video thumbnail
 * instead. Row buttons go through MyOnClickListener, and the shared input bar passed to the
 * constructor sends replies. Server calls run on ThreadManager pools picked by name, and failures
 * come back through the handler, which restores the list or shows a toast.
 */
package com.tx.tongxun.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tx.tongxun.R;
import com.tx.tongxun.base.AnimateFirstDisplayListener;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.entity.ClassCircleEntity;
import com.tx.tongxun.entity.ClassCircleReplyEntity;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.ui.ImgDetail;
import com.tx.tongxun.ui.VideoViewPlayingActivity;
import com.tx.tongxun.util.EmojiUtil;
import com.tx.tongxun.util.InputUtil;
import com.tx.tongxun.util.ScreenTools;
import com.tx.tongxun.util.ThreadManager;
import com.tx.tongxun.util.TimeTranslateUtil;
import com.tx.tongxun.view.ActionSheet;
import com.tx.tongxun.view.Method;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 班级空间说说适配器
 * 
 */
@SuppressLint({"ResourceAsColor", "HandlerLeak"})
public class ClassCircleAdapter extends BaseAdapter {
	// Never null after the constructor; updateData swaps in the caller's list itself, so outside
	// changes to that list show up here.
	private List<ClassCircleEntity> datas; // 数据源
	private Context context; // 本类用到的context
	private LayoutInflater inflater; // inflater
	private LinearLayout input; // 输入框
	private EditText replyEt; // 输入框的edittext
	private TextView replySendBtn; // 输入框的发送按钮
	// getView indexes this by image number, so it fixes the nine image slots a row can show.
	private int[] imgViews; // 图片显示框的id集合
	private DatabaseService dbService; // 数据库服务
	private InternetService internetService; // 网路服务
	public ImageLoader loader; // 图片加载器
	private DisplayImageOptions option; // 图片加载选项
	private ImageLoadingListener animateFirstListener; // 图片加载的渐变监听
	// Holds the extracted path of the image most recently long-pressed, set just before that
	// image's context menu is built; being static, it is shared by every adapter.
	public static String url;
	// 发送回复完成
	private final int send_reply_complete = 1;
	// 删除成功
	private final int delete_success = 2;
	// 删除失败
	private final int delete_failed = 3;
	// Created without an explicit Looper, so it runs posted work on the thread that built the
	// adapter; background failures reach the list only through it.
	private Handler handler;
	// 图片区域的总宽度
	int totleWidth;

	/**
	 * 构造器 绑定数据源 初始化输入框 绑定Handler
	 * 
	 * @param context
	 * @param datas
	 * @param input
	 * @param width
	 */
	@SuppressWarnings("deprecation")
	public ClassCircleAdapter(final Context context,
			List<ClassCircleEntity> datas, LinearLayout input, int width) {
		super();
		// A null list becomes an empty one, so getCount and getItem never see null.
		if (datas != null) {
			this.datas = datas;
		} else {
			this.datas = new ArrayList<ClassCircleEntity>();
		}

		this.context = context;
		inflater = LayoutInflater.from(context);

		this.input = input;
		// The input bar must hold input_pic, input_content and input_send; the picture button is
		// hidden because replies here are text only.
		this.input.findViewById(R.id.input_pic).setVisibility(View.GONE);
		this.replyEt = (EditText) input.findViewById(R.id.input_content);
		this.replySendBtn = (TextView) input.findViewById(R.id.input_send);
		imgViews = new int[] { R.id.item_classcircle_img1,
				R.id.item_classcircle_img2, R.id.item_classcircle_img3,
				R.id.item_classcircle_img4, R.id.item_classcircle_img5,
				R.id.item_classcircle_img6, R.id.item_classcircle_img7,
				R.id.item_classcircle_img8, R.id.item_classcircle_img9 };
		loader = ImageLoader.getInstance();
		// Images are sampled down and decoded as RGB_565, with placeholders while loading and on
		// empty or failed URLs, and cached in memory and on disk.
		option = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.defaultpic)
				.showImageForEmptyUri(R.drawable.error_pic)
				.showImageOnFail(R.drawable.error_pic).cacheInMemory(true)// 是不是使用缓存到内存
				.cacheOnDisk(true)// ture设置下载的图片是否缓存在sd卡中
				.build();
		animateFirstListener = new AnimateFirstDisplayListener();
		internetService = new InternetService(context);
		dbService = new DatabaseService(context);

		// Handles only delete_success and delete_failed; any other what value is ignored.
		handler = new Handler() {
			@SuppressLint("HandlerLeak")
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case delete_success:
					// obj carries the post passed by delete(), which is removed by identity.
					ClassCircleAdapter.this.datas.remove(msg.obj);
					ClassCircleAdapter.this.notifyDataSetChanged();
					break;
				case delete_failed:
					Toast.makeText(context, "服务忙,请稍后再试", Toast.LENGTH_SHORT).show();
					break;
				}
			};
		};
	}

	/**
	 * 更新数据源
	 * 
	 * @param newData
	 */
	public void updateData(List<ClassCircleEntity> newData) {
		// A null list is ignored and the current data stays on screen.
		if (newData != null) {
			datas = newData;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public ClassCircleEntity getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it is not stable when items are added or removed.
		return position;
	}




	// Opens another member's class circle through an implicit intent by action string, passing the
	// member uid as "who"; any failure to start it is printed and swallowed.
	private void startFriendClassCircle(String memberUid) {
		try {
			Intent intent = new Intent();
			intent.putExtra("who", memberUid);
			intent.setAction("youzi.activity.classcircle");

			Bundle b = new Bundle();
			b.putString("lastPageTitle", "班级空间");
			intent.putExtras(b);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 长按图片时记下图片地址
	private class MyOnLongListener implements View.OnLongClickListener {
		/**
		 * Index into the list of raw <img .../> tags, not into the extracted URLs.
		 */
		private int position;
		private List<String> list;

		public MyOnLongListener(int position, List<String> list) {
			this.position = position;
			this.list = list;
		}

		@Override
		public boolean onLongClick(View arg0) {
			try {
				// checkPath pulls the src value out of the tag, or returns its not-found text when
				// there is none.
				url = checkPath(list.get(position));
				System.out.println(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returning false lets the long press go on to the context menu set up in getView.
			return false;
		}

	}

	@SuppressLint({ "NewApi", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row inflates the layout and caches its views in a holder. A recycled row instead
		// clears the previous post's reply views and hides all nine image slots, since this post
		// may have fewer images.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_class_circle, null);
			holder = new ViewHolder();
			holder.likeList = (TextView) convertView
					.findViewById(R.id.item_classcircle_like_list); // 显示点赞的人的列表
			holder.delete = (RelativeLayout) convertView
					.findViewById(R.id.item_classcircle_deleteBtn); // 显示删除的按钮
			holder.reply = (RelativeLayout) convertView
					.findViewById(R.id.item_classcircle_replyBtn); // 显示回复的按钮
			holder.like = (RelativeLayout) convertView
					.findViewById(R.id.item_classcircle_likeBtn); // 显示赞的按钮
			holder.video_relativelayout = (RelativeLayout) convertView
					.findViewById(R.id.video_relativelayout); // 显示视频播放界面
			holder.likeTv = (TextView) convertView
					.findViewById(R.id.item_classcircle_likeTextView); // 显示赞这个问题的文字
			holder.likeIv = (ImageView) convertView
					.findViewById(R.id.item_classcircle_likeImageView); // 显示赞的图片
			holder.name = (TextView) convertView
					.findViewById(R.id.item_classcircle_name); // 显示人名
			holder.content = (TextView) convertView
					.findViewById(R.id.item_classcircle_textContent); // 说的话的内容
			holder.time = (TextView) convertView
					.findViewById(R.id.item_classcircle_time); // 说话的时间
			holder.replyList = (LinearLayout) convertView
					.findViewById(R.id.item_classcircle_replyList); // 回复的内容的列表
			holder.head = (ImageView) convertView
					.findViewById(R.id.item_classcircle_head); // 说话的人的头像
			holder.video_image = (ImageView) convertView
					.findViewById(R.id.video_image); // 视频的缩略图
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.replyList.removeAllViews();
			for (int i = 0; i < imgViews.length; i++) {
				convertView.findViewById(imgViews[i]).setVisibility(View.GONE);
			}
		}

		final View vv = convertView;
		// Names of 12 or more characters are cut to the first 11 plus "...", so a 15-character
		// name shows 11 characters and the dots.
		if (getItem(position).getName().length() >= 12) {
			holder.name.setText(new StringBuilder(getItem(position).getName()
					.substring(0, 11)).append("...").toString());
		} else {
			holder.name.setText(getItem(position).getName());
		}

		holder.time.setText(TimeTranslateUtil.classCircleTimeTransLate(datas
				.get(position).getTime()));

		final List<ClassCircleReplyEntity> replys = getItem(position)
				.getReplys();
		try {
			// Load errors are printed so the rest of the row still binds.
			loader.displayImage(getItem(position).getHeadPath(), holder.head,
					option, animateFirstListener);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// The delete button is shown and wired only when the post's name equals the current
		// user's real name (set both ways, as the row may be recycled from another post).
		if (!getItem(position).getName().equals(
				BaseActivity.getUser_2().getRealName())) {
			// 不是自己发的说说则隐藏删除按钮
			holder.delete.setVisibility(View.INVISIBLE);
		} else {
			// 自己发的说说才能删除
			holder.delete.setVisibility(View.VISIBLE);
			// A new listener per bind keeps the captured position matching the post now in this
			// row.
			holder.delete
					.setOnClickListener(new MyOnClickListener(position));
		}

		// 判断自己是否赞过这个人，如果赞过了，那么显示取消；如果没有赞过，那么显示赞
		if (getItem(position).isLike()) {
			holder.likeTv.setText("取消");
			holder.likeIv.setImageResource(R.drawable.class_plan_like_do);
		} else {
			holder.likeTv.setText("赞");
			holder.likeIv.setImageResource(R.drawable.class_plan_like);
		}

		// 给回复按钮和赞按钮添加监听事件
		holder.reply.setOnClickListener(new MyOnClickListener(position));
		// MyOnClickListener picks its action from the clicked view's id, so the same class serves
		// both buttons.
		holder.like.setOnClickListener(new MyOnClickListener(position));

		// 显示回复的内容的列表
		for (int i = 0; i < replys.size(); i++) {
			final int j = i;
			// The reply area is shown only once there is at least one reply to add.
			holder.replyList.setVisibility(View.VISIBLE);
			View v = inflater.inflate(R.layout.item_reply, null);
			TextView rContent = (TextView) v.findViewById(R.id.reply_content);

			if (TextUtils.isEmpty(replys.get(i).getReply_name())) {
				SpannableString ss = new SpannableString(replys.get(i).getName()+" : "+replys.get(i).getContent());
				// Only the author name is coloured: for name "Li" and content "hi" the text is "Li
				// : hi" and the span covers 0 to 2.
				ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.name)), 0, replys.get(i).getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
				rContent.setText(ss);
			} else {
				SpannableString ss = new SpannableString(replys.get(i).getName()+" 回复 "+replys.get(i).getReply_name()+" : "+replys.get(i).getContent());
				
				ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.name)), 0, replys.get(i).getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
				// The second span skips the name plus " 回复 " (four characters). For name "Li" and
				// reply_name "Wang", the text is "Li 回复 Wang : ..." and this span covers 6 to 10.
				ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.name)), replys.get(i).getName().length()+4, replys.get(i).getName().length()+4+replys.get(i).getReply_name().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
				rContent.setText(ss);
			}

			// There are three cases. Your own reply offers delete only; a reply under your own
			// post offers reply or delete; any other reply opens the reply box straight away.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final ActionSheet ac = new ActionSheet(context);

					// 删除回复
					if (replys.get(j).getUserId()
							.equals(BaseActivity.getUser_2().getUserID())) {
						ac.show("选择操作", new String[] { "删除" },
								new Method.Action1<Integer>() {
									@Override
									public void invoke(Integer index) {
										ac.hide();
										// Index 0 is the only entry, "删除".
										if (index == 0) {
											deleteReply(
													replys.get(j).getReplyId(),
													position, j);
										}
									}
								});
					} else if (getItem(position).getName().equals(
							BaseActivity.getUser_2().getRealName())) {
						// 回复某人或删除自己说说下的回复
						ac.show("选择操作", new String[] {
								"回复" + replys.get(j).getName(), "删除" },
								new Method.Action1<Integer>() {
									@Override
									public void invoke(Integer index) {
										ac.hide();
										// Index 0 is the reply entry, index 1 is delete.
										if (index == 0) {
											showReplyBoxForSomeone(getItem(
													position).getId(), replys
													.get(j).getUserId(),
													position, replys.get(j)
															.getName());

										} else if (index == 1) {
											deleteReply(
													replys.get(j).getReplyId(),
													position, j);
										}
									}
								});
					} else {
						// 回复某人
						showReplyBoxForSomeone(getItem(position).getId(),
								replys.get(j).getUserId(), position, replys
										.get(j).getName());
					}
				}
			});
			addView(holder.replyList, v);
		}

		// 显示点赞的人
		List<String> likeNames = getItem(position).getLikeNames();
		// The line starts with a "[zan]  " placeholder that the image span replaces, and names are
		// joined with "、"; ["A","B"] gives "[zan]  A、B". It becomes visible only when there is at
		// least one name.
		StringBuilder sb = new StringBuilder();
		holder.likeList.setVisibility(View.GONE);
		sb.append("[zan]  ");
		for (int h = 0; h < likeNames.size(); h++) {
			sb.append(likeNames.get(h));
			if (h + 1 != likeNames.size()) {
				sb.append("、");
			}
			holder.likeList.setVisibility(View.VISIBLE);
		}
		
		SpannableString ss = new SpannableString(sb);
		ImageSpan span = new ImageSpan(context,R.drawable.zan);
		ss.setSpan(span, 0, "[zan]".length(), 1);
		holder.likeList.setTextColor(context.getResources().getColor(R.color.name));
		holder.likeList.setText(ss);

		// 处理图片
		// 检查文字中的图片路径
		final List<String> temp = new ArrayList<String>();
		List<String> checkResult;
		// On first display the tags are parsed from the text and stored on the entity. Later the
		// tags have been removed from the content, so this stored list is what keeps the images
		// across redraws.
		if (getItem(position).getImgPaths() == null) {
			String content = getItem(position).getContent();
			checkResult = checkString(content);
			getItem(position).setImgPaths(checkResult);
			for (int i = 0; i < checkResult.size(); i++) {
				temp.add(checkPath(checkResult.get(i)));
			}
		} else {
			checkResult = getItem(position).getImgPaths();
			for (int i = 0; i < checkResult.size(); i++) {
				temp.add(checkPath(checkResult.get(i)));
			}
		}

		// Video views stay hidden unless a type "3" post has at least one image tag.
		holder.video_image.setVisibility(View.GONE);
		holder.video_relativelayout.setVisibility(View.GONE);
		for (int i = 0; i < checkResult.size(); i++) {
			final int s = i;
			final ImageView img = (ImageView) convertView
					.findViewById(imgViews[i]);
			
			// This one-shot listener runs after the row is laid out and removes itself, using the
			// older method name below API 16. It then stores totleWidth and makes this slot a
			// square of (width - 100dp)/3 with 3dp top and right margins. For example, at density
			// 3 a 1080px row gives totleWidth 990 and a 260px slot.
			ViewTreeObserver vto = convertView.getViewTreeObserver();
			 vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {
					 if (Build.VERSION.SDK_INT < 16) {
					   vv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				  } 
					 else {
					  vv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					  }
				  //获取该view的宽度
				  totleWidth = vv.getWidth()- ScreenTools.instance(ClassCircleAdapter.this.context).dip2px(30);
				  LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
						  (vv.getWidth()- ScreenTools.instance(ClassCircleAdapter.this.context).dip2px(100))/3, 
						  (vv.getWidth()- ScreenTools.instance(ClassCircleAdapter.this.context).dip2px(100))/3);
				  p.setMargins(
						  0, 
						  ScreenTools.instance(ClassCircleAdapter.this.context).dip2px(3),
						  ScreenTools.instance(ClassCircleAdapter.this.context).dip2px(3), 
						  0);
				  img.setLayoutParams(p);
				}
			});
			
			// An interim size from the last measured totleWidth; the layout callback then replaces
			// it.
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					totleWidth / 3,
					totleWidth / 3);
			p.setMargins(
					0, 
					ScreenTools.instance(this.context).dip2px(3),
					ScreenTools.instance(this.context).dip2px(3), 
					0);
			img.setLayoutParams(p);
			// In video posts the image is used only as the thumbnail, so the grid slot stays
			// hidden.
			if (getItem(position).getPublish_Type_Uid().equals("3")) {
				img.setVisibility(View.GONE);
			} else {
				img.setVisibility(View.VISIBLE);
			}

			final String imgPath = checkPath(checkResult.get(i));
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the viewer with the image count, all URLs, the 1-based index of this
					// image and each slot's screen position. Since the context is cast to Activity
					// for the transition, a non-Activity context ends in the catch after
					// startActivity has already run.
					try {
						Intent intent = new Intent(context, ImgDetail.class);
						Bundle bundle = new Bundle();
						bundle.putInt("Count", checkResult.size()); // 原本的说说里面有图片的数量
						bundle.putString("lastPageTitle", "班级空间");
						bundle.putStringArrayList("ImgPaths",
								(ArrayList<String>) temp); // 所有图片的URL
						bundle.putInt("currentImg", s + 1); // 当前图片所在的位置
						ArrayList<Integer> locationXs = new ArrayList<Integer>();
						ArrayList<Integer> locationYs = new ArrayList<Integer>();

						for (int i = 0; i < checkResult.size(); i++) {
							int[] location = new int[2];

							ImageView img = (ImageView) vv
									.findViewById(imgViews[i]);
							img.getLocationOnScreen(location);
							locationXs.add(location[0]);
							locationYs.add(location[1]);
						}
						bundle.putIntegerArrayList("locationX", locationXs); // 所有图片的x坐标
						bundle.putIntegerArrayList("locationY", locationYs); // 所有图片的y坐标
						intent.putExtra("width", img.getWidth());
						intent.putExtra("height", img.getHeight());
						intent.putExtras(bundle);
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(
								R.anim.imgenter, R.anim.imgexit);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			img.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v,
						ContextMenu.ContextMenuInfo menuInfo) {
					menu.setHeaderTitle("选择操作");
					menu.add(0, 1, 0, "下载图片");
					menu.add(0, 2, 0, "取消");
				}
			});
			// Gets the raw tags and this index, so the long press records this image's path.
			img.setOnLongClickListener(new MyOnLongListener(s, checkResult));
			try {
				loader.displayImage(imgPath, img, option, animateFirstListener);
				// 替换原本内容里的图片路径
				getItem(position).setContent(
						getItem(position).getContent()
								.replace(checkResult.get(i), ""));
				// Every image is also loaded into the video thumbnail, so with several tags the
				// last one loaded is what shows.
				loader.displayImage(imgPath, holder.video_image, option,
						animateFirstListener);

				// 对视频进行处理
				if (getItem(position).getPublish_Type_Uid().equals("3")) {
					System.out.println("内容"
							+ EmojiUtil.decodeEmoji(getItem(position)
									.getContent()));
					getItem(position).setVideoPath(
							"http"
									+ EmojiUtil
											.decodeEmoji(getItem(position)
													.getContent()).split("http")[1]);
					holder.video_image.setVisibility(View.VISIBLE);
					holder.video_relativelayout.setVisibility(View.VISIBLE);
					holder.video_image.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							System.out.println("播放地址"
									+ getItem(position).getVideoPath());
							Intent intent = new Intent();
							intent.setClass(context,
									VideoViewPlayingActivity.class);
							intent.putExtra("url", getItem(position)
									.getVideoPath());
							context.startActivity(intent);
						}
					});
				} else {
					holder.video_image.setVisibility(View.GONE);
					holder.video_relativelayout.setVisibility(View.GONE);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		// Video posts show only the text before the first "http", leaving the link out of the
		// caption.
		if (getItem(position).getPublish_Type_Uid().equals("3")) {
			holder.content.setText(EmojiUtil
					.decodeEmoji(getItem(position).getContent()).split(
							"http")[0]);
		} else {
			holder.content.setText(EmojiUtil.decodeEmoji(getItem(position)
					.getContent()));
		}

		return convertView;
	}

	/**
	 * 转换px为dip
	 * 
	 * @param pxValue
	 * @return
	 */
	public int px2dip(float pxValue) {
		// Rounds to the nearest dip: 100px at density 2 is 50.5, which becomes 50.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 重写的方法 是否可用
	 */
	@Override
	public boolean isEnabled(int position) {
		// Rows cannot be selected or clicked as a whole; their child views keep their own
		// listeners.
		return false;
	}

	/**
	 * 删除某条回复
	 * 
	 * @param replyId
	 */
	public void deleteReply(final String replyId, int Dposition, final int Xposition) {
		// The reply is removed from the list before the server call is made. A failed call puts
		// the reply back in the list.
		final List<ClassCircleReplyEntity> replys = datas.get(Dposition).getReplys();
		// Removed here on the caller's thread, so the row updates before the server answers.
		final ClassCircleReplyEntity removed = replys.remove(Xposition);
		notifyDataSetChanged();

		ThreadManager.getSinglePool("delete").execute(new Runnable() {
			@Override
			public void run() {
				try {
					// A false result is turned into an exception, so it and a network error share
					// the same rollback.
					if (!internetService.deleteReply(replyId)) {
						throw new Exception("删除失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The reply goes back to its old index, capped at the current size. If
							// index 3 was removed and the list now has 2 replies, it is added at
							// 2.
							replys.add(Math.min(Xposition, replys.size()), removed);
							notifyDataSetChanged();
							Toast.makeText(context, "服务忙,请稍后再试", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
	}

	/**
	 * 给显示回复内容的列表添加回复内容
	 * 
	 * @param parent
	 * @param v
	 */
	public void addView(LinearLayout parent, View v) {
		parent.addView(v);
	}

	/**
	 * 检查字符串中是否有图片路径 <img.*?/>
	 * 
	 * @param text
	 * @return
	 */
	private List<String> checkString(String text) {
		// Finds each tag, non-greedy from "<img" to the first "/>", in order. "a<img src=\"x\"/>b"
		// gives one entry, "<img src=\"x\"/>".
		List<String> result = new ArrayList<String>();
		Pattern p = Pattern.compile("<img.*?/>");
		Matcher m = p.matcher(text);
		while (m.find()) {
			result.add(m.group());
		}
		return result;
	}

	/**
	 * <img src=".*?"/> 获取其中的图片路径
	 * 
	 * @param text
	 * @return
	 */
	public String checkPath(String text) {
		String result = "地址未找到";
		// Lookbehind and lookahead match just the text between <img src=" and "/>. If there are
		// several matches only the last is kept, and with none the default text is returned.
		Pattern p = Pattern.compile("(?<=<img src=\").*?(?=\"/>)");
		Matcher m = p.matcher(text);
		while (m.find()) {
			result = m.group();
		}
		return result;
	}

	/**
	 * 得到视频的地址
	 * 
	 * @param text
	 * @return
	 */
	public String checkVideoPath(String text) {
		return text.split("/>")[1];
	}

	/**
	 * 删除班级说说
	 * 
	 * @param id
	 */
	public void delete(final String id, final int position) {
		// The post is captured before the dialog, so removal works by identity even if positions
		// shift before the reply arrives.
		final ClassCircleEntity item = getItem(position);
		new AlertDialog.Builder(context).setTitle("确认")
				.setMessage("确认删除这条说说?")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ThreadManager.getSinglePool("delete").execute(
								new Runnable() {
									@Override
									public void run() {
										if (internetService
												.deleteClassCircle(id)) {
											// The post goes in obj; the handler removes it and
											// ignores the position in arg1.
											handler.obtainMessage(delete_success, position, 0, item).sendToTarget();
										} else {
											handler.obtainMessage(
													delete_failed)
													.sendToTarget();
										}
									}
								});
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 取消某条说说的赞
	 * 
	 * @param id
	 */
	public void cancleLike(final String id, int position) {
		// The current user's name is removed and the flag cleared before the server call, so the
		// UI changes at once.
		final ClassCircleEntity item = this.getItem(position);
		final String name = BaseActivity.getUser_2().getRealName();
		this.getItem(position).getLikeNames()
				.remove(BaseActivity.getUser_2().getRealName());
		this.getItem(position).setLike(false);
		notifyDataSetChanged();

		ThreadManager.getSinglePool("like").execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Only an exception counts as failure here; whatever the call returns is not
					// checked.
					internetService.cancleLike(id);
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Rollback puts the name back at the front, where like() adds it.
							item.getLikeNames().add(0, name);
							item.setLike(true);
							notifyDataSetChanged();
						}
					});
				}
			}
		});
	}

	/**
	 * 点赞
	 * 
	 * @param id
	 */
	public void like(final String id, int position) {
		final ClassCircleEntity item = this.getItem(position);
		final String name = BaseActivity.getUser_2().getRealName();
		ThreadManager.getSinglePool("like").execute(new Runnable() {
			@Override
			public void run() {
				try {
					// A failure removes the first occurrence of the user's name and clears the
					// flag.
					internetService.doLike(id);
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							item.getLikeNames().remove(name);
							item.setLike(false);
							notifyDataSetChanged();
						}
					});
				}
			}
		});

		// The user's name is put first in the like list and the post is marked liked, without
		// waiting for the server.
		this.getItem(position).getLikeNames()
				.add(0, BaseActivity.getUser_2().getRealName());
		this.getItem(position).setLike(true);
		notifyDataSetChanged();
	}

	/**
	 * 显示输入框
	 */
	public void showReplyBox(int position) {
		input.setVisibility(View.VISIBLE);
		replyEt.requestFocus();
		InputUtil.ShowKeyboard(replyEt);
		replyEt.setHint("");
		// Rebinds the shared send button, replacing any earlier target, so sending posts a plain
		// reply to this post.
		replySendBtn.setOnClickListener(new MyOnClickListener(position));
	}

	/**
	 * 显示回复某人的回复框
	 * 
	 * @param replyId
	 *            说话Id
	 * @param replyReplyId
	 *            被回复人Id
	 * @param position
	 *            说说在列表中的位置
	 */
	public void showReplyBoxForSomeone(final String replyId,
			final String replyReplyId, final int position, final String name) {
		input.setVisibility(View.VISIBLE);
		replyEt.requestFocus();
		replyEt.setHint("回复 " + name);
		InputUtil.ShowKeyboard(replyEt);

		// The send button now replies to this person until another reply box is opened.
		replySendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				replySomeone(replyId, replyReplyId, position, name);
			}
		});
	}

	/**
	 * 回复某人
	 */
	public void replySomeone(final String replyId, final String replyReplyId,
			int position, String name) {
		final String content = replyEt.getText().toString();
		final ClassCircleEntity item = this.getItem(position);
		// The local reply carries the current user's name and id, an empty reply id, and the
		// target's id and name, so it shows as "me 回复 name".
		final ClassCircleReplyEntity cc = new ClassCircleReplyEntity(BaseActivity
				.getUser_2().getRealName(), "", content, BaseActivity
				.getUser_2().getUserID(), replyReplyId, name);
		ThreadManager.getSinglePool("reply").execute(new Runnable() {
			@Override
			public void run() {
				try {
					internetService.sendReply(replyId, replyReplyId, content);
				} catch (Exception e) {
					e.printStackTrace();
					replyFailed(item, cc, content);
				}

			}
		});
		// Input is cleared and the reply added before the server answers; replyFailed undoes both
		// if the call throws.
		InputUtil.HideKeyboard(replyEt);
		replyEt.setText("");
		input.setVisibility(View.GONE);

		item.getReplys().add(cc);
		notifyDataSetChanged();
	}

	/**
	 * Takes a reply that could not be sent out of the list again and puts its text back in the box.
	 */
	private void replyFailed(final ClassCircleEntity item, final ClassCircleReplyEntity cc, final String content) {
		// Runs on the handler's thread because the list and views must change there. It removes
		// the same reply object that was added.
		handler.post(new Runnable() {
			@Override
			public void run() {
				item.getReplys().remove(cc);
				notifyDataSetChanged();
				replyEt.setText(content);
				Toast.makeText(context, "服务忙,请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 发送评论
	 * 
	 * @param id
	 * @param position
	 *            说说在列表中的位置
	 */
	public void sendReply(final String id, int position) {
		final String content = replyEt.getText().toString();
		final ClassCircleEntity item = this.getItem(position);
		// Empty target id and name make this show as a plain "name : content" line.
		final ClassCircleReplyEntity cc = new ClassCircleReplyEntity(BaseActivity.getUser_2()
				.getRealName(), "", content, BaseActivity.getUser_2()
				.getUserID(), "", "");
		ThreadManager.getSinglePool("reply").execute(new Runnable() {
			@Override
			public void run() {
				try {
					internetService.sendReply(id, "", content);
				} catch (Exception e) {
					e.printStackTrace();
					replyFailed(item, cc, content);
				}

			}
		});
		InputUtil.HideKeyboard(replyEt);
		replyEt.setText("");
		input.setVisibility(View.GONE);
		// Appended at the end, so it appears as the newest reply.
		item.getReplys().add(cc);
		notifyDataSetChanged();
	}

	/**
	 * 给回复说说的按钮赞按钮添加监听事件
	 * 
	 */
	private class MyOnClickListener implements View.OnClickListener {
		/**
		 * The post's position when the listener was bound.
		 */
		private int position;

		public MyOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Only reached through showReplyBox, which binds this listener to the send button.
			case R.id.input_send: // 发送评论
				sendReply(getItem(position).getId(), position);
				break;
			case R.id.item_classcircle_replyBtn: // 回复按钮
				showReplyBox(position);
				break;
			case R.id.item_classcircle_likeBtn: // 点赞按钮
				// The current like flag decides between liking and cancelling.
				if (!getItem(position).isLike()) {
					like(getItem(position).getId(), position);
				} else {
					cancleLike(getItem(position).getId(), position);
				}
				break;
			case R.id.item_classcircle_deleteBtn: // 删除按钮
				delete(getItem(position).getId(), position);
				break;
			}
		}
	}

	// Caches the row's views in the row's tag, so recycled rows skip findViewById for these.
	private class ViewHolder {
		TextView name;
		ImageView likeIv;
		TextView likeTv;
		TextView time;
		TextView content;
		LinearLayout replyList;
		ImageView head;
		RelativeLayout like;
		RelativeLayout reply;
		RelativeLayout delete;
		RelativeLayout video_relativelayout;
		ImageView video_image;
		TextView likeList;
	}
}
