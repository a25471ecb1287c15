/*
 * Shows a paged, pull-to-refresh list of one class's photo albums and lets users who are not
 * students create, rename and delete albums. Each network call runs in a runnable passed to
 * doSomethingInWorkThread and posts a result code to handler. The handler then updates the static
 * photoslist, the adapter and the progress bar on the main thread. setData resets the paging state
 * (page, pageSize, loadType) before a first-page fetch, and onLoadMore advances it. A long press
 * stores the album's uid and index in photosUid and delPosition, which the context menu's delete
 * and rename then act on, so the long press has to happen first.
 */
package com.tx.tongxun.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tx.tongxun.R;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.entity.AlbumBean;
import com.tx.tongxun.entity.ClassesBean;
import com.tx.tongxun.view.SlidingDeleteListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ClassPhotosActivity extends BaseActivity implements
		SlidingDeleteListView.IXListViewListener,
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

	/**
	 * Result codes that worker runnables post to handler. Each outcome picks one code, and
	 * handleMessage switches on msg.what.
	 */
	public static final int PERSON_ALBUM_SUCCESS = 1;
	public static final int GET_CLASSES_LIST_SUCCESS = 2;
	public static final int GET_CLASSES_ALBUM_SUCCESS = 3;
	public static final int EDIT_FAIL = 11;
	public static final int CREATE_PERSON_ALBUM_SUCCESS = 4;
	public static final int CREATE_ALBUM_FAIL = 5;
	public static final int DELETE_ALBUM_SUCCESS = 6;
	public static final int DELETE_ALBUM_FAIL = 7;
	public static final int GET_CLASSES_ALBUM_NONE = 15;
	public static final int CREATE_CLASS_ALBUM_SUCCESS = 8;
	public static final int GETMESSAGE_FAIL = 0;
	public final static int DELETE_PERSON_ALBUM_SUCCESS = 9;
	public final static int RENAME_ALBUM_SUCCESS = 10;

	static String temp = null;

	private ClassesBean bean;

	private TextView title;
	private TextView no_message;
	private static ProgressBar pb;
	private ImageLoader imageloader;
	private DisplayImageOptions option;
	private ImageLoadingListener animateFirstListener;
	private PhotosAdapter adapter;
	/**
	 * Either "one" (the first page, which replaces photoslist) or "more" (a later page, which is
	 * appended). It is read both in the worker runnable and in handleMessage.
	 */
	private String loadType;
	/**
	 * page is 1-based and pageSize is the number of albums requested per call. Both are passed to
	 * getClassAlbumByID.
	 */
	private int page;
	private int pageSize;
	private LayoutInflater inflater;
	private Context context;
	private SlidingDeleteListView mListView;

	private LinearLayout layout;

	private TextView backTv;
	private LinearLayout back;
	private TextView create;

	private Handler mHandler;

	private static int screenWidth;

	/**
	 * Static, so it is shared by every instance of this activity. The adapter, the handler and the
	 * long-click handler all index into it, and handleMessage swaps or extends it on the main
	 * thread.
	 */
	private static List<AlbumBean> photoslist = new ArrayList<AlbumBean>();
	/**
	 * Set together with photosUid in onItemLongClick. ReNameAlbum also uses it to choose which
	 * entry gets the new name.
	 */
	private int delPosition;// 要删除的相簿的位置

	private String roleName;// 区分学生登录还是老师登录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_photos);
		context = this;
		// setData has to run before findview, because findview starts the first fetch, which reads
		// page, pageSize and loadType.
		setData();
		findview();
	}

	private void findview() {
		// Cached statically so showCreateAlbumDialog can size its window from it.
		screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		option = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.defaultpic)
				.showImageForEmptyUri(R.drawable.error_pic)
				.showImageOnFail(R.drawable.error_pic).cacheInMemory(true)
				.cacheOnDisk(true).build();
		// One listener instance is shared by every row, so the fade-in history covers all of them.
		animateFirstListener = new AnimateFirstDisplayListener();
		imageloader = ImageLoader.getInstance();
		pb = (ProgressBar) findViewById(R.id.loading_title);

		title = (TextView) findViewById(R.id.title_name);
		back = (LinearLayout) findViewById(R.id.title_back_btn);
		back.setOnClickListener(this);
		no_message = (TextView) findViewById(R.id.no_notice);
		inflater = LayoutInflater.from(this);

		backTv = (TextView) findViewById(R.id.back_tv);
		backTv.setText("班级相册");
		
		// 如果是老师显示创建按钮，学生不要显示
		roleName = getUser_2().getRoleName();
		create = (TextView) findViewById(R.id.title_complete_btn);
		roleName = getUser_2().getRoleName();
		try {
			// If roleName is null, equals throws and the catch below swallows it. The create
			// button then keeps the visibility the layout gives it.
			if (!roleName.equals("student")) {
				create.setVisibility(View.VISIBLE);
				create.setText("创建相册");
			}
		} catch (Exception e) {
		}

		mHandler = new Handler();
		mListView = (SlidingDeleteListView) findViewById(R.id.photos_list);

		mListView.setPullLoadEnable(true);
		mListView.setEnableSlidingDelete(true);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mListView.setXListViewListener(this);
		create.setOnClickListener(this);
		try {
			// The class comes from the "class" serializable extra. If it is absent, no fetch runs
			// and the title is never set.
			bean = (ClassesBean) getIntent().getSerializableExtra("class");
			if (bean != null) {
				getAlbumByClassUid(bean.getClass_uid());
				title.setText(bean.getClass_name());
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case 0:
			try {
				DelAlbum(photosUid);
			} catch (Exception e) {
				if (e != null)
					e.printStackTrace();
			}
			break;
		case 1:
			showDialog("rename");
			break;
		case 11:
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * The same layout serves both create and rename, and only the title changes for "rename".
	 * Confirm accepts a non-empty name of at most 24 characters as String.length() counts them. A
	 * rename targets photosUid, and any other dialogType creates an album under the current class
	 * uid.
	 */
	public void showDialog(final String dialogType) {
		final Dialog dialog = new Dialog(context, R.style.dialog);
		View view = LayoutInflater.from(context).inflate(
				R.layout.createdialog, null);
		dialog.setContentView(view);
		final EditText edit = (EditText) view.findViewById(R.id.dialogMessage);
		View btn1 = view.findViewById(R.id.confirm_btn);
		View btn2 = view.findViewById(R.id.cancel_btn);
		TextView title = (TextView) view.findViewById(R.id.dialogTitle);
		if (dialogType.equals("rename")) {
			title.setText("编辑相册名称");
		}
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(edit.getText().toString())) {
					if (edit.getText().toString().length() <= 24) {
						if (dialogType.equals("rename")) {
							ReNameAlbum(photosUid, edit.getText().toString());
						} else {
							createAlbum(edit.getText().toString(),
									bean.getClass_uid());
						}
						dialog.dismiss();
						dialog.dismiss();
					} else {
						Toast.makeText(context, "名称不能超过24个字节", Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(context, "请输入名称", Toast.LENGTH_LONG).show();
				}
			}
		});

		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Works like the create branch of showDialog but uses a different layout. The window is sized
	 * after show() so the attributes apply to a live window. For example, a screen 1080 wide gives
	 * a dialog 756 wide at 0.8 alpha.
	 */
	private void showCreateAlbumDialog() {
		try {
			final Dialog dialog = new Dialog(context, R.style.dialog);
			View view = LayoutInflater.from(context).inflate(
					R.layout.dialog_show, null);
			dialog.setContentView(view);
			final EditText edit = (EditText) view.findViewById(R.id.editText1);
			View btn1 = view.findViewById(R.id.btn_ok);
			View btn2 = view.findViewById(R.id.btn_cancel);

			btn1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(edit.getText().toString())) {
						if (edit.getText().toString().length() <= 24) {
							createAlbum(edit.getText().toString(),
									bean.getClass_uid());
							dialog.dismiss();
						} else {
							Toast.makeText(context, "名称不能超过24个字节",
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(context, "请输入名称", Toast.LENGTH_LONG)
								.show();
					}
				}
			});

			btn2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setCancelable(false);
			dialog.show();
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.width = (int) (screenWidth * 0.7);
			lp.alpha = 0.8f;
			dialog.getWindow().setAttributes(lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void createAlbum(final String name, final String classID) {
		// The progress bar is hidden again by handleMessage, which runs for every posted code.
		pb.setVisibility(View.VISIBLE);
		try {
			doSomethingInWorkThread(new Runnable() {
				@Override
				public void run() {
					try {
						int flag = ClassPhotosActivity.getInternetService(
								context).createAlbum(name, classID);
						// A null classID reports a personal album and a non-null one reports a
						// class album. Both success paths reload the class list. Any flag other
						// than 1 reports a failure.
						if (flag == 1) {
							if (classID == null) {
								handler.obtainMessage(CREATE_PERSON_ALBUM_SUCCESS)
										.sendToTarget();
							} else {
								handler.obtainMessage(CREATE_CLASS_ALBUM_SUCCESS)
										.sendToTarget();
							}
						} else {
							handler.obtainMessage(CREATE_ALBUM_FAIL).sendToTarget();
						}
					} catch (Exception e) {
						handler.obtainMessage(CREATE_ALBUM_FAIL).sendToTarget();
						if (e != null)
							e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			if (e != null)
				e.printStackTrace();
		}
	}

	/**
	 * No progress bar is shown here. On success the worker thread writes the new name straight
	 * into photoslist at delPosition, and RENAME_ALBUM_SUCCESS then only redraws the list. Any
	 * other flag, or an exception, posts EDIT_FAIL.
	 */
	public void ReNameAlbum(final String albumId, final String newName) {

		try {
			PersonAlbumActivity.doSomethingInWorkThread(new Runnable() {
				public void run() {
					try {
						int falg = getInternetService(context).reNameAlbum(
								albumId, newName);
						if (falg == 1) {
							photoslist.get(delPosition).setPic_type_name(
									newName);
							handler.obtainMessage(RENAME_ALBUM_SUCCESS)
									.sendToTarget();

						} else {
							handler.obtainMessage(EDIT_FAIL).sendToTarget();
						}
					} catch (Exception e) {
						e.printStackTrace();

						handler.obtainMessage(EDIT_FAIL).sendToTarget();
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A flag of 1 posts DELETE_PERSON_ALBUM_SUCCESS, which removes the entry at delPosition
	 * locally without fetching again. Any other flag, or an exception in the runnable, posts
	 * DELETE_ALBUM_FAIL. Exceptions thrown while scheduling propagate to the caller, which catches
	 * them in onContextItemSelected.
	 */
	public void DelAlbum(final String albumID) throws Exception {
		pb.setVisibility(View.VISIBLE);
		doSomethingInWorkThread(new Runnable() {
			@Override
			public void run() {
				try {
					int falg = getInternetService(context).deleteAlbumn(
							albumID);
					if (falg == 1) {
						handler.obtainMessage(DELETE_PERSON_ALBUM_SUCCESS)
								.sendToTarget();
					} else {
						handler.obtainMessage(DELETE_ALBUM_FAIL).sendToTarget();
					}

				} catch (Exception e) {
					if (e != null)
						e.printStackTrace();
					handler.obtainMessage(DELETE_ALBUM_FAIL).sendToTarget();

				}
			}
		});
	}

	/**
	 * Created during field initialization, so it is bound to the main thread's looper and every
	 * case below runs on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PERSON_ALBUM_SUCCESS:
				// arg1 is 1 for a first page, which replaces the list, and 0 for a later page,
				// which setDates appends. A first page builds a new adapter, while "more" only
				// notifies the existing one.
				if (msg.arg1 == 1) {
					photoslist = (List<AlbumBean>) msg.obj;
				} else {
					setDates((List<AlbumBean>) msg.obj);
				}
				if (photoslist.size() > 0) {
					no_message.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					if (loadType.equals("one")) {
						adapter = new PhotosAdapter();
						mListView.setAdapter(adapter);
					} else if (loadType.equals("more")){
						adapter.notifyDataSetChanged();
					}
				} else {
					no_message.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					no_message.setText("暂无数据");
				}
				break;
			case GET_CLASSES_LIST_SUCCESS:
				
				// The first page came back empty, so the list is hidden and the "no albums" text
				// is shown.
				no_message.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				no_message.setText("暂无相册");
				break;
			case GET_CLASSES_ALBUM_SUCCESS:
				// A later page came back empty, which means every album has been loaded.
				Toast.makeText(ClassPhotosActivity.this, "已加载全部相册", Toast.LENGTH_SHORT).show();
				break;
			case GETMESSAGE_FAIL:
				// This undoes the increment done by onLoadMore. For example, if a load-more raised
				// page from 2 to 3 and failed, page returns to 2.
				if ("more".equals(loadType)) {
					page--;
				}
				Toast.makeText(context, "获取网络数据失败", Toast.LENGTH_SHORT).show();
				break;
			case CREATE_PERSON_ALBUM_SUCCESS:
				Toast.makeText(context, "添加成功！", Toast.LENGTH_SHORT).show();
				// Paging is reset so that the reload replaces the list and the new album appears.
				setData();
				getAlbumByClassUid(bean.getClass_uid());
				break;
			case CREATE_ALBUM_FAIL:
				Toast.makeText(context, "获取网络数据失败",
						Toast.LENGTH_SHORT).show();
				break;
			case CREATE_CLASS_ALBUM_SUCCESS:
				Toast.makeText(context, "添加成功！", Toast.LENGTH_SHORT).show();
				setData();
				getAlbumByClassUid(bean.getClass_uid());
				break;
			case DELETE_ALBUM_FAIL:
				showMsgShort("删除失败！");
				break;
			case DELETE_ALBUM_SUCCESS:
				showMsgShort("删除成功！");
				// Removes the row recorded by the most recent long press.
				photoslist.remove(delPosition);
				adapter.notifyDataSetChanged();
				break;
			case DELETE_PERSON_ALBUM_SUCCESS:
				showMsgShort("删除成功！");
				photoslist.remove(delPosition);
				adapter.notifyDataSetChanged();
				break;
			case RENAME_ALBUM_SUCCESS:
				showMsgShort("编辑成功");
				adapter.notifyDataSetChanged();
				break;
			case EDIT_FAIL:
				break;
			}
			// Runs after every case, including EDIT_FAIL, which otherwise does nothing.
			pb.setVisibility(View.GONE);
		}

	};

	/**
	 * Appends a later page in server order after the albums already loaded.
	 */
	private void setDates(List<AlbumBean> list) {
		for (int i = 0; i < list.size(); i++) {
			photoslist.add(list.get(i));
		}
	}

	/**
	 * Fetches one page of the class's albums on a worker thread using the current page and
	 * pageSize. The number of albums returned and the value of loadType decide which code is
	 * posted.
	 */
	public void getAlbumByClassUid(final String classID) {

		pb.setVisibility(View.VISIBLE);
		// 获取班级相簿的方法
		try {
			doSomethingInWorkThread(new Runnable() {

				@Override
				public void run() {
					try {
						List<AlbumBean> list = getInternetService(context)
								.getClassAlbumByID(classID, page, pageSize);
						if (list.size() != 0) {
							if (loadType.equals("one")) {
								// A first page ("one") replaces the whole list. Later pages are
								// appended by setDates. Both are applied on the main thread when
								// the handler receives the page.
								handler.obtainMessage(PERSON_ALBUM_SUCCESS, 1, 0, list)
										.sendToTarget();
							} else {
								handler.obtainMessage(PERSON_ALBUM_SUCCESS, 0, 0, list)
										.sendToTarget();
							}
						} else {
							if(loadType.equals("one")){
								handler.obtainMessage(GET_CLASSES_LIST_SUCCESS)
								.sendToTarget();
							} else {
								handler.obtainMessage(GET_CLASSES_ALBUM_SUCCESS)
												.sendToTarget();
							}
						}
					} catch (Exception e) {
						if (e != null)
							e.printStackTrace();
						// A failed fetch reports a network error, and a failed later page is
						// requested again on the next load-more.
						handler.obtainMessage(GETMESSAGE_FAIL)
								.sendToTarget();
					}
				}
			});
		} catch (Exception e) {
			if (e != null)
				e.printStackTrace();
		}
	}


	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading. The URI list is
	 * synchronized, and later loads of the same URI show the image without animation.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Reads photoslist directly, so any change to that list has to be followed by
	 * notifyDataSetChanged on the main thread.
	 */
	class PhotosAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photoslist.size();
		}

		@Override
		public Object getItem(int position) {
			return photoslist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View contentView,
				ViewGroup parent) {
			ViewHolder holder;
			LayoutInflater inflater = LayoutInflater.from(context);
			if (contentView == null) {
				holder = new ViewHolder();
				contentView = inflater.inflate(
						R.layout.item_personal_album_list, null);
				holder.imageView = (ImageView) contentView
						.findViewById(R.id.album_image);
				holder.textView = (TextView) contentView
						.findViewById(R.id.album_title);
				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}
			// The label is the album name, a tab, and the picture count in parentheses, for
			// example "Trip\t(12)".
			holder.textView.setText(photoslist.get(position).getPic_type_name()
					+ "\t" + "(" + photoslist.get(position).getPic_count()
					+ ")");
			imageloader.displayImage(photoslist.get(position).getStatus_ImgPath(),
					holder.imageView, option, animateFirstListener);
			// The click listener is set on the row view itself. It opens the album via the
			// "nobel.activity.picture" action with request code 1002, which onActivityResult
			// watches for.
			contentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlbumBean item = photoslist.get(position);
					Bundle bundle = new Bundle();
					Intent intent = new Intent();
					intent.putExtra("comeType", "class");
					bundle.putSerializable("album", item);
					intent.putExtra("lastPageTitle", "相册管理");
					intent.putExtras(bundle);
					intent.setAction("nobel.activity.picture");
					startActivityForResult(intent, 1002);
				}
			});
			contentView
					.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

						@Override
						public void onCreateContextMenu(ContextMenu menu,
								View v, ContextMenu.ContextMenuInfo menuInfo) {
							// Students get an empty menu. Everyone else gets ids 0, 1 and 2, which
							// are handled in onContextItemSelected.
							if(!roleName.equals("student")) {
								menu.setHeaderTitle("选择操作");
								menu.add(0, 0, 0, "删除该相册");
								menu.add(0, 1, 0, "重命名");
								menu.add(0, 2, 0, "取消");
							}						
						}
					});
			return contentView;
		}

		class ViewHolder {
			ImageView imageView;
			TextView textView;
		}
	}

	private String photosUid;

	// 长按监听
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Position 0 is not an album row, so album i sits at position i + 1. For example, position
		// 3 selects index 2. Positions outside 1 to size are ignored.
		if (position < 1 || position > photoslist.size()) {
			return false;
		}
		photosUid = photoslist.get(position - 1).getPic_type_uid();
		System.out.println("position=" + (position - 1) + "  " + photosUid);
		System.out.println((photoslist.get(position - 1).getPic_type_name()));
		delPosition = position - 1;
		// Returning false leaves the long press unconsumed, so the row's context menu still opens
		// and can use the values stored here.
		return false;
	}

	/**
	 * Resets to the first page of 8 albums in replace mode. Every full reload calls this first.
	 */
	private void setData() {
		page = 1;
		pageSize = 8;
		loadType = "one";
	}

	@Override
	public void onRefresh() {
		// After a 1 s delay on the main thread, the list reloads from page 1. onLoad stops the
		// indicators right away, without waiting for the fetch to finish.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setData();
				getAlbumByClassUid(bean.getClass_uid());
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onScrollListener(int position) {

	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Switches to append mode and requests the next page, for example page 2 of size 8
				// after the first load.
				loadType = "more";
				page++;
				getAlbumByClassUid(bean.getClass_uid());
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onScrollListenerBottom() {

	}

	/**
	 * 点击响应
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * 停止刷新或者加载
	 */
	private void onLoad() {
		// Stamps the list's refresh label with the current local time in the given pattern and
		// ends both the pull-to-refresh and load-more states.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(str);
	}

	@Override
	public void onClick(View v) {
		// BaseActivity gets the click first. The title's complete button opens showDialog with an
		// empty type, which creates an album.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_complete_btn:
			showDialog("");
			break;


		default:
			break;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("requestCode=" + requestCode);
		// The reload starts again from the first page in replace mode.
		if (requestCode == 1002) {
			// 1002 matches the request code used when a row opens an album. Coming back from that
			// screen reloads with any result code.
			setData();
			getAlbumByClassUid(bean.getClass_uid());
		}
	}
}
