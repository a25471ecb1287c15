/*
 * Lists class-circle replies that concern the user, recycling rows through a ViewHolder. Each row
 * shows the replier's name and the timestamp with T turned into a space. It also shows the
 * original post as "publisher: text" with the publisher name colored. Then comes either the reply
 * text or a like marker when the reply equals "已经点赞", plus the head images of both the publisher
 * and the replier, loaded through Universal Image Loader. The nested listener fades an image in
 * only the first time its URI finishes loading, and remembers URIs in a static list shared by
 * every instance of this adapter.
 */
package com.tx.tongxun.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tx.tongxun.R;
import com.tx.tongxun.entity.ClassCircleReplyAboutMeEntity;
import com.tx.tongxun.util.EmojiUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 与我相关的回复的适配器
 * 
 * 
 */
public class ReplyAboutMeAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * One listener for all rows of this adapter; its memory of shown URIs is static, so it is
	 * shared with other instances too.
	 */
	private ImageLoadingListener animateFirstListener;
	private ImageLoader imageloader;
	private DisplayImageOptions option;
	private List<ClassCircleReplyAboutMeEntity> list;

	public ReplyAboutMeAdapter(List<ClassCircleReplyAboutMeEntity> list,
			Context context) {
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		option = new DisplayImageOptions.Builder().showStubImage(R.drawable.defaultpic).showImageForEmptyUri(
				R.drawable.error_pic).showImageOnFail(R.drawable.error_pic).cacheInMemory(
				true).cacheOnDisk(true).build();
		animateFirstListener = new AnimateFirstDisplayListener();
		imageloader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_for_me, null);
			holder.replyUserName = (TextView) view.findViewById(R.id.title_name);
			holder.time = (TextView) view.findViewById(R.id.time);
			holder.publishHeadImg = (ImageView) view
					.findViewById(R.id.publishImg);
			holder.replyUserHeadImg = (ImageView) view
					.findViewById(R.id.replyUserImg);
			holder.replyContent = (TextView) view.findViewById(R.id.content);
			holder.publishContent = (TextView) view
					.findViewById(R.id.publishContent);
			holder.replay = (TextView) view.findViewById(R.id.replay);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Only the first row hides its divider. Both branches set visibility because a recycled
		// row may carry either state.
		if (position == 0) {
			view.findViewById(R.id.div).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.div).setVisibility(View.VISIBLE);
		}
		holder.time.setText(list.get(position).getCreateDate().replace("T", " "));

		holder.replyUserName.setText(list.get(position).getName());
		// Text is cut at the first '<', so inline markup and anything after it is dropped;
		// "nice<img…" shows as "nice". A null publish content throws.
		String strs = list.get(position).getPublishUserName() + ": "
				+ EmojiUtil.decodeEmoji(list.get(position).
						getPublishContent().split("<")[0]);
		// The colored span covers the name and its colon but not the following space; for the name
		// "Li", the span runs from 0 to 3 over "Li:".
		String name = list.get(position).getPublishUserName() + ":";
		SpannableStringBuilder style = new SpannableStringBuilder(strs);
		style.setSpan(
				new ForegroundColorSpan(context.getResources().getColor(
						R.color.replyName)), 0, name.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.publishContent.setText(style);

		String replayContent = EmojiUtil.decodeEmoji(list.get(position)
				.getReply_Content().split("<")[0]);
		// A like shows the separate marker view and hides the text view. Both views are set each
		// time because rows are recycled.
		if (replayContent.equals("已经点赞")) {
			holder.replay.setVisibility(View.VISIBLE);
			holder.replyContent.setVisibility(View.GONE);
		} else {
			holder.replay.setVisibility(View.GONE);
			holder.replyContent.setVisibility(View.VISIBLE);
		}
		holder.replyContent.setText(replayContent);
		imageloader.displayImage(list.get(position)
				.getPublishMemberHeadImgUrl(), holder.publishHeadImg, option,
				animateFirstListener);
		imageloader.displayImage(list.get(position).getReplyMemberHeadImgUrl(),
				holder.replyUserHeadImg, option, animateFirstListener);

		return view;
	}

	/**
	 * Fades in a bitmap only the first time its URI completes, so reloading the same image on a
	 * recycled row does not animate again.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so all instances share one record, and adds and contains do not
		 * interleave; it grows with every distinct URI for the life of the process.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A load that produced no bitmap is neither animated nor recorded, so a later
			// successful load of that URI still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// A 500 ms fade; the URI is recorded only after the animation starts.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	class ViewHolder {
		TextView time;
		TextView replyContent;
		TextView publishContent;
		TextView replyUserName;
		ImageView publishHeadImg;
		ImageView replyUserHeadImg;
		TextView replay;
	}
}
