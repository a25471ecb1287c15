/*
 * Binds class-circle posts to list rows. Each row shows the author, the time, the text, up to nine
 * image thumbnails or one video thumbnail, a like list and inline replies. Image tags are pulled
 * out of the post content by regex, cached on the entity and stripped from the text before the
 * rest is shown. Like, reply and reply-delete change the shared list at once, run the server call
 * on a named single-thread pool, and post a rollback to the handler if the call fails. Post
 * deletion instead waits for the server and removes the post through the handler. The input bar
 * passed in serves every row, so its send button is re-bound each time a reply box opens.
 */
package com.tx.tongxun.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tx.tongxun.R;
import com.tx.tongxun.base.AnimateFirstDisplayListener;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.entity.ClassCircleEntity;
import com.tx.tongxun.entity.ClassCircleReplyEntity;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.ui.ImgDetail;
import com.tx.tongxun.ui.ReplayDetailActivity;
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

@SuppressLint({ "ResourceAsColor", "HandlerLeak" })
public class AboutMeAdapter extends BaseAdapter {
	// Backing list, held by reference rather than copied. The like and reply methods change the
	// entities inside it directly.
	private List<ClassCircleEntity> datas;
	private Context context;
	private LayoutInflater inflater;
	private InternetService internetService;
	private DatabaseService dbService;
	// Reply bar shared by all rows. It is shown on demand and hidden again after a send.
	private LinearLayout input;
	private EditText replyEt;
	private TextView replySendBtn;
	// Nine fixed image slots in the row layout. The image at index i of a post goes into slot i.
	private int imgViews[];
	private ImageLoader loader;
	private DisplayImageOptions option;
	private ImageLoadingListener animateFirstListener;
	private final int send_reply_complete=1;
	private final int delete_success=2;
	private final int delete_failed=3;
	// Usable row width in pixels, set by the first layout pass of a row. It stays 0 until some row
	// has been laid out.
	int totleWidth;
	private Handler handler;
	// A null list becomes an empty one, so getCount never has to check for null. The input view
	// must already contain the pic, content and send children.
	public AboutMeAdapter(Context context,List<ClassCircleEntity> data,LinearLayout input,int width){
		if(data!=null){
			datas=data;
		}else{
			datas=new ArrayList<ClassCircleEntity>();
		}
		
		this.context=context;	
		inflater=LayoutInflater.from(context);
		this.input=input;
		// The picture button of the shared bar is hidden, so replies here are text-only.
		input.findViewById(R.id.input_pic).setVisibility(View.GONE);
		replyEt=(EditText)input.findViewById(R.id.input_content);
		replySendBtn=(TextView)input.findViewById(R.id.input_send);
		imgViews=new int[]{R.id.item_classcircle_img1,R.id.item_classcircle_img2,R.id.item_classcircle_img3,
				R.id.item_classcircle_img4,R.id.item_classcircle_img5,R.id.item_classcircle_img6,
				R.id.item_classcircle_img7,R.id.item_classcircle_img8,R.id.item_classcircle_img9};
		loader=ImageLoader.getInstance();
		option = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.defaultpic)
		.showImageForEmptyUri(R.drawable.error_pic)
		.showImageOnFail(R.drawable.error_pic)
		.cacheInMemory(true)
		.cacheOnDisk(true).build();
		animateFirstListener = new AnimateFirstDisplayListener();
		internetService = new InternetService(context);
		dbService = new DatabaseService(context);
		// The handler is bound to the looper of the constructing thread. Pool threads use it to
		// get back onto that thread before touching the list or showing toasts.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case delete_success:
					// obj carries the post captured when the delete dialog was opened.
					datas.remove(msg.obj);
					ReplayDetailActivity.setResult();
					notifyDataSetChanged();
					break;
				case delete_failed:
					Toast.makeText(context, "服务忙,请稍后再试", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
		
	}
	
	// A null argument is ignored, and the current list stays on screen.
	public void updateData(List<ClassCircleEntity> data){
		if(data!=null){
			datas=data;
			this.notifyDataSetChanged();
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
		// Ids are just positions, so they shift when a post is removed.
		return position;
	}
	
	// Opens another screen through an implicit intent action, passing the member uid as "who".
	// Failures such as no matching activity are only printed.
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so no listener or
		// visibility carries over from an earlier row.
		View view=inflater.inflate(R.layout.item_class_circle, null);
		final View vv=view;
		TextView likeList=(TextView)view.findViewById(R.id.item_classcircle_like_list);
		RelativeLayout delete=(RelativeLayout)view.findViewById(R.id.item_classcircle_deleteBtn);
		RelativeLayout reply=(RelativeLayout)view.findViewById(R.id.item_classcircle_replyBtn);
		RelativeLayout video_relativelayout=(RelativeLayout)view.findViewById(R.id.video_relativelayout);
		RelativeLayout like=(RelativeLayout)view.findViewById(R.id.item_classcircle_likeBtn);
		TextView likeTv=(TextView)view.findViewById(R.id.item_classcircle_likeTextView);
		ImageView likeIv=(ImageView)view.findViewById(R.id.item_classcircle_likeImageView);
		TextView name=(TextView)view.findViewById(R.id.item_classcircle_name);
		TextView content=(TextView)view.findViewById(R.id.item_classcircle_textContent);
		TextView time=(TextView)view.findViewById(R.id.item_classcircle_time);
		LinearLayout replyList=(LinearLayout)view.findViewById(R.id.item_classcircle_replyList);
		ImageView head=(ImageView)view.findViewById(R.id.item_classcircle_head);
		//初始化视频缩略图
		ImageView  video_image=(ImageView)view.findViewById(R.id.video_image);
		// Names of 12 or more characters are cut to their first 11 plus "...". For example, a
		// 15-character name shows 11 characters followed by "...".
		if(getItem(position).getName().length()>=12){
			name.setText(getItem(position).getName().substring(0,11)+"...");
		}else{
			name.setText(getItem(position).getName());
		}
		time.setText(TimeTranslateUtil.classCircleTimeTransLate(getItem(position).getTime()));
		final List<ClassCircleReplyEntity> replys=getItem(position).getReplys();
		loader.displayImage(getItem(position).getHeadPath(),head, option, animateFirstListener);
		// The delete button works only when the post author's name equals the current user's real
		// name. Otherwise it is hidden but still takes up space.
		if(!getItem(position).getName().equals(BaseActivity.getUser_2().getRealName())){
			delete.setVisibility(View.INVISIBLE);
		}else{
			delete.setOnClickListener(new MyOnClickListener(position));
		}
		// A liked post shows the cancel label and the filled icon. An unliked post keeps the
		// layout defaults.
		if(getItem(position).isLike()){
			likeTv.setText("取消");
			likeIv.setImageResource(R.drawable.class_plan_like_do);
		}
		
		reply.setOnClickListener(new MyOnClickListener(position));
		like.setOnClickListener(new MyOnClickListener(position));
		// Each reply gets its own inflated row. The reply list becomes visible only if there is at
		// least one reply.
		for(int i=0;i<replys.size();i++){
			final int j=i;
			replyList.setVisibility(View.VISIBLE);
			View v=inflater.inflate(R.layout.item_reply, null);
			TextView rContent=(TextView)v.findViewById(R.id.reply_content);
			if(TextUtils.isEmpty(replys.get(i).getReply_name())){
			SpannableString ss = new SpannableString(replys.get(i).getName()+" : "+replys.get(i).getContent());
			// The author's name is coloured over [0, name length).
			ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.name)), 0, ((replys.get(i).getName().length())), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			rContent.setText(ss);
			}else{
				SpannableString ss = new SpannableString(replys.get(i).getName()+" "+"回复"+" "+replys.get(i).getReply_name()+" : "+replys.get(i).getContent());
				ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.name)), 0, ((replys.get(i).getName().length())), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.name));
				// The second span skips the author's name plus the four characters of " 回复 ". With
				// "Li" replying to "Wang", it starts at 2+4=6 and ends at 10, which covers exactly
				// "Wang".
				ss.setSpan(colorSpan, replys.get(i).getName().length()+4, ((replys.get(i).getName().length()+4)+(replys.get(i).getReply_name().length())), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				rContent.setText(ss);
			}
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
					final ActionSheet ac = new ActionSheet(context);
					// A reply by the current user offers only delete. The post owner may reply to
					// or delete other people's replies. Anyone else goes straight to the reply box
					// addressed to that replier.
					if(replys.get(j).getUserId().equals(BaseActivity.getUser_2().getUserID())){
						ac.show("选择操作", new String[] { "删除"},
								new Method.Action1<Integer>() {

									@Override
									public void invoke(Integer index) {
										ac.hide();
										if(index==0){
											deleteReply(replys.get(j).getReplyId(),position,j);
										}										
									}
								});
					}
					else if(getItem(position).getName().equals(BaseActivity.getUser_2().getRealName())){
						ac.show("选择操作", new String[] { "回复"+replys.get(j).getName(), "删除" },
						new Method.Action1<Integer>() {

							@Override
							public void invoke(Integer index) {
								ac.hide();
								if(index==0){
									showReplyBoxForSomeone(getItem(position).getId(),replys.get(j).getUserId(),position,replys.get(j).getName());
								}else if(index==1){
									deleteReply(replys.get(j).getReplyId(),position,j);
								}
							}
						});
					}else{
						showReplyBoxForSomeone(getItem(position).getId(),replys.get(j).getUserId(),position,replys.get(j).getName());
					}	
					}catch(Exception e){
						
					}
				}
			});
			addView(replyList, v);
		}
		// The like line begins with a "[zan]" placeholder that an ImageSpan turns into an icon.
		// Names follow, joined by "、", so the likes A and B give "[zan]  A、B".
		List<String>likeNames=(List<String>) getItem(position).getLikeNames();
		StringBuilder sb=new StringBuilder();
		// The like line stays hidden unless the loop adds at least one name.
		likeList.setVisibility(View.GONE);
		sb.append("[zan]"+"  ");		
		for(int i=0;i<likeNames.size();i++){
			sb.append(likeNames.get(i));
			if(i+1!=likeNames.size())
			sb.append("、");
			likeList.setVisibility(View.VISIBLE);
		}
		SpannableString ss = new SpannableString(sb);
		ImageSpan span = new ImageSpan(context, R.drawable.zan);
		ss.setSpan(span, 0,"[zan]".length() , 1);  
		likeList.setTextColor(context.getResources().getColor(R.color.name));
		likeList.setText(ss);
		
		List<String>temp=new ArrayList<String>();
		final List<String> result;
		if(getItem(position).getImgPaths()==null){
			result=checkString(getItem(position).getContent());
			getItem(position).setImgPaths(result);
			for(int i=0;i<result.size();i++){
				temp.add(checkPath(result.get(i)));
			}
		}else{
			result=getItem(position).getImgPaths();
			for(int i=0;i<result.size();i++){
				temp.add(checkPath(result.get(i)));
			}
		}
		for(int i=0;i<result.size();i++){
			final int imgIndex=i;
			// Each image slot registers a one-shot layout listener. After the row is laid out, the
			// listener sizes the slot to a third of the row width minus 90dp. For a 1080px row
			// where dip2px(90) returns 270, that is (1080-270)/3 = 270px square.
			final ImageView img=(ImageView)view.findViewById(imgViews[i]);
			ViewTreeObserver vto = view.getViewTreeObserver();    
			vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {  
	            @SuppressLint("NewApi")
				public void onGlobalLayout() {  
	                vv.getViewTreeObserver().removeOnGlobalLayoutListener(this);  
	                totleWidth  = vv.getWidth()-ScreenTools.instance(context).dip2px(30);  
	                LinearLayout.LayoutParams p=new LinearLayout.LayoutParams((vv.getWidth()-ScreenTools.instance(context).dip2px(90))/3, (vv.getWidth()-ScreenTools.instance(context).dip2px(90))/3);
		        	p.setMargins(0, ScreenTools.instance(context).dip2px(3), ScreenTools.instance(context).dip2px(3), 0); 
		        	img.setLayoutParams(p);
	            }  
	        });
			// Provisional size taken from totleWidth. In the first row ever drawn this is 0 until
			// the layout listener replaces it.
			LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(totleWidth/3, totleWidth/3);
			p.setMargins(0, ScreenTools.instance(context).dip2px(3), ScreenTools.instance(context).dip2px(3), 0); 
			img.setLayoutParams(p);
			// Type "3" posts are videos. Their image tags supply only the thumbnail, so the grid
			// slots stay hidden.
			if(getItem(position).getPublish_Type_Uid().equals("3")){
				img.setVisibility(View.GONE);
			}else{
				img.setVisibility(View.VISIBLE);
			}
			
		    final String imgPath= checkPath(result.get(i));
			img.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					Intent intent=new Intent(context,ImgDetail.class);
					Bundle bundle=new Bundle();
					bundle.putInt("Count", result.size());
					bundle.putString("lastPageTitle", "班级空间");
					// The full list of extracted paths goes to the detail screen, along with the
					// 1-based index of the tapped image. The on-screen position of each slot is
					// also sent, so the opening animation can start from the thumbnail.
					bundle.putStringArrayList("ImgPaths", (ArrayList<String>) temp);
					bundle.putInt("currentImg", imgIndex+1);
					List<Integer> locationXs=new ArrayList<Integer>();
					List<Integer> locationYs=new ArrayList<Integer>();
					for(int i=0;i<result.size();i++){
						int[] location = new int[2] ;  	
						ImageView img = (ImageView)vv.findViewById(imgViews[i]);  	
						img.getLocationOnScreen(location);	
						locationXs.add(location[0]);
						locationYs.add(location[1]);					
					}
					bundle.putIntegerArrayList("locationX", (ArrayList<Integer>) locationXs);
					bundle.putIntegerArrayList("locationY", (ArrayList<Integer>) locationYs);
					intent.putExtra("width", img.getWidth());
					intent.putExtra("height", img.getHeight());
					intent.putExtras(bundle);
					context.startActivity(intent);			
					((Activity) context).overridePendingTransition(R.anim.imgenter,
							R.anim.imgexit);
				}
				});
			
			loader.displayImage(imgPath, img, option, animateFirstListener);
			// The tag is removed from the entity's stored content, not from a copy. This strips
			// the img markup, including its src URL, before the text is shown or split for a video
			// link.
			getItem(position).setContent(getItem(position).getContent().replace(result.get(i), ""));
		}
		
		//视频播放地址需要在内容中取出来
		if(getItem(position).getPublish_Type_Uid().equals("3")){			
		  System.out.println("内容"+EmojiUtil.decodeEmoji(getItem(position).getContent()));
		  getItem(position).setVideoPath("http"+EmojiUtil.decodeEmoji(getItem(position).getContent()).split("http")[1]);		  
		  video_image.setVisibility(View.VISIBLE);
		  video_relativelayout.setVisibility(View.VISIBLE);
		  //取第一张图片作为视频缩略图			
		  loader.displayImage(checkPath(result.get(0)), video_image, option,animateFirstListener);			 
		  //点击播放视频
		  video_image.setOnClickListener(new OnClickListener() {					
				@Override
				public void onClick(View v) {
					System.out.println("播放地址"+getItem(position).getVideoPath());
					Intent intent=new Intent(context, VideoViewPlayingActivity.class);
					intent.putExtra("url", getItem(position).getVideoPath()); 
					context.startActivity(intent);
				}
			});
		}else{
			video_image.setVisibility(View.GONE);
			video_relativelayout.setVisibility(View.GONE);
		}

		//解码内容，视频只显示链接前的文字
		if(getItem(position).getPublish_Type_Uid().equals("3")){
			// Video posts show only the text before the first "http", so the example above shows
			// "Look ".
			content.setText((EmojiUtil.decodeEmoji(getItem(position).getContent())).split("http")[0]);
		}else{		
		 content.setText(EmojiUtil.decodeEmoji(getItem(position).getContent()));
		}
		return view;
	}
	// Divides by screen density and adds 0.5 before truncating, so the result is rounded. For
	// example, 301px at density 2.0 gives 150.5+0.5 = 151.
	public int px2dip(float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density; 
		return (int) (pxValue / scale + 0.5f); 
	}

	// Rows are not selectable as list items. All interaction goes through the listeners on their
	// child views.
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	
	// The reply is removed locally before the request is queued. A failed request puts the reply
	// back in the list.
	public void deleteReply(final String replyId,final int Dposition,final int Xposition){
		final List<ClassCircleReplyEntity> replys=getItem(Dposition).getReplys();
		// The removed reply object is kept so the failure path can put the same instance back.
		final ClassCircleReplyEntity removed=replys.remove(Xposition);
		notifyDataSetChanged();
		ThreadManager.getSinglePool("delete").execute(new Runnable() {
			@Override
			public void run() {
				try {
					// A false return is turned into an exception, so a refusal and an error both
					// go through the same restore path.
					if (!internetService.deleteReply(replyId)) {
						throw new Exception("删除失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The index is clamped because the list may have shrunk in the
							// meantime. If Xposition is 3 and the list now holds 2 replies, the
							// reply is inserted at 2.
							replys.add(Math.min(Xposition, replys.size()), removed);
							notifyDataSetChanged();
							Toast.makeText(context, "服务忙,请稍后再试", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
	}
	
	public void addView(LinearLayout parent,View v){
		parent.addView(v);
	}
	private List<String> checkString(String text){  
		// The lazy quantifier makes each match stop at the first "/>", so every img tag is a
		// separate entry.
		String regEx="<img.*?/>";  
		List<String> result=new ArrayList<String>();
		Pattern p=Pattern.compile(regEx);  
		Matcher m=p.matcher(text);  
		while(m.find()){  
			result.add(m.group());
		}  
		return result;  
	} 
	public String checkPath(String text){  
		// Captures the text between `<img src="` and `"/>` using lookbehind and lookahead. If
		// there are several matches, the last one wins. If there is none, the fixed fallback text
		// is returned, and that text is then passed to the image loader as a path.
		String regEx="(?<=<img src=\").*?(?=\"/>)";  
		String result="地址未找到";
		Pattern p=Pattern.compile(regEx);  
		Matcher m=p.matcher(text);  
		while(m.find()){  
			result=m.group();
		}  
		return result;  
	}
	
	public void delete(final String id,final int position){
		// The entity is captured before the dialog opens. The success message carries this object,
		// so the handler removes this exact post even if positions have shifted.
		final ClassCircleEntity item=getItem(position);
		new AlertDialog.Builder(context).setTitle("确认").setMessage("确认删除这条说说?")
		.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ThreadManager.getSinglePool("delete").execute(new Runnable() {
					@Override
					public void run() {
						// Nothing changes on screen until the server answers. Success and failure
						// are both handed to the handler.
						if(internetService.deleteClassCircle(id)){
							handler.obtainMessage(delete_success, position,0,item).sendToTarget();
						}else{
							handler.obtainMessage(delete_failed).sendToTarget();
						}
					}
				});
			}
		}).setNegativeButton("取消", null).show();		
	}
	
	public void cancleLike(final String id,final int position){
		final ClassCircleEntity item=getItem(position);
		final String name=BaseActivity.getUser_2().getRealName();
		// The current user's name is removed, and the row is re-rendered before the request runs.
		getItem(position).getLikeNames().remove(BaseActivity.getUser_2().getRealName());
		getItem(position).setLike(false);
		notifyDataSetChanged();
		ThreadManager.getSinglePool("like").execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The like is restored only if the call throws. In that case the name goes
					// back at the front of the list.
					internetService.cancleLike(id);
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							item.getLikeNames().add(0, name);
							item.setLike(true);
							notifyDataSetChanged();
						}
					});
				}
			}
		});
	}
	
	public void like(final String id,final int position){	
		final ClassCircleEntity item=getItem(position);
		final String name=BaseActivity.getUser_2().getRealName();
		// The request is queued first, then the local state is updated on this thread. A failure
		// is posted back to the handler, which runs only after this method returns, so the
		// rollback follows the local add.
		ThreadManager.getSinglePool("like").execute(new Runnable() {
			@Override
			public void run() {
				try {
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
		// The user's name is put at the front of the like list. A failed request takes it out
		// again.
		getItem(position).getLikeNames().add(0, BaseActivity.getUser_2().getRealName());
		getItem(position).setLike(true);
		notifyDataSetChanged();
	}
	
	// One listener class handles the reply, send, delete and like buttons by switching on the
	// clicked view's id. The row position is bound when the listener is created.
	private class MyOnClickListener implements OnClickListener {
		
		private int position;
		
		public MyOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item_classcircle_replyBtn:
				showReplyBox(position);
				break;
			case R.id.input_send:
				sendReply(getItem(position).getId(),position);
				break;
			case R.id.item_classcircle_deleteBtn:
				delete(getItem(position).getId(),position);
				break;
			case R.id.item_classcircle_likeBtn:
				// The like button toggles. Its current state decides whether to like or to cancel.
				if(!getItem(position).isLike()){
					like(getItem(position).getId(),position);
				}else{
					cancleLike(getItem(position).getId(),position);
				}
				break;
			default:
				break;
			}
		}
		
	}
	// Shows the shared bar with an empty hint. The send button gets a listener bound to this
	// position, replacing whatever target it had before.
	public void showReplyBox(int position){
		input.setVisibility(View.VISIBLE);
		replyEt.requestFocus();
		InputUtil.ShowKeyboard(replyEt);
		replyEt.setHint("");		
		replySendBtn.setOnClickListener(new MyOnClickListener(position));
	}
	
	public void showReplyBoxForSomeone(final String replyId,final String replyReplyId,final int position,final String name){
		input.setVisibility(View.VISIBLE);
		replyEt.requestFocus();
		replyEt.setHint("回复 "+name);
		InputUtil.ShowKeyboard(replyEt);		
		// The send button now replies to a specific person. This stays in effect until another
		// reply box is opened.
		replySendBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				replySomeone(replyId,replyReplyId,position,name);
			}			
		});
	}
	public void replySomeone(final String replyId, final String replyReplyId, final int position,final String name) {
		final String content = replyEt.getText().toString();
		// The last two arguments carry the target user id and name. Plain replies in sendReply
		// pass empty strings in those places.
		final ClassCircleReplyEntity cc=new ClassCircleReplyEntity(BaseActivity.getUser_2().getRealName(), "", content, BaseActivity.getUser_2().getUserID(), replyReplyId, name);
		final List<ClassCircleReplyEntity> replys=getItem(position).getReplys();
		ThreadManager.getSinglePool("reply").execute(new Runnable() {
			@Override
			public void run() {
				try {		
					internetService.sendReply(replyId, replyReplyId, content);
				} catch (Exception e) {
					e.printStackTrace();
					// The reply is added locally on this thread after the task is queued. A
					// failure removes it again through the handler.
					replyFailed(replys, cc);
				}
			}
		});
		InputUtil.HideKeyboard(replyEt);
		replyEt.setText("");
		input.setVisibility(View.GONE);
		replys.add(cc);
		notifyDataSetChanged();
	}
	
	// Takes a reply that could not be sent out of the list again.
	private void replyFailed(final List<ClassCircleReplyEntity> replys, final ClassCircleReplyEntity cc){
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Removes the reply by object equality, which takes out the exact entity that was
				// added optimistically.
				replys.remove(cc);
				notifyDataSetChanged();
				Toast.makeText(context, "服务忙,请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public void sendReply(final String id,int position){
		final String content=replyEt.getText().toString();
		// The content is read before the field is cleared below. The pool task sends this captured
		// copy.
		final ClassCircleReplyEntity cc=new ClassCircleReplyEntity(BaseActivity.getUser_2().getRealName(), "", content,BaseActivity.getUser_2().getUserID(),"","");
		final List<ClassCircleReplyEntity> replys=getItem(position).getReplys();
		ThreadManager.getSinglePool("reply").execute(new Runnable() {		
			@Override
			public void run() {
				try{
				internetService.sendReply(id, "", content);
				}catch(Exception e){
					e.printStackTrace();
					replyFailed(replys, cc);
				}
			}
		});
		InputUtil.HideKeyboard(replyEt);
		replyEt.setText("");
		input.setVisibility(View.GONE);
		replys.add(cc);
		notifyDataSetChanged();
	}
	

}
