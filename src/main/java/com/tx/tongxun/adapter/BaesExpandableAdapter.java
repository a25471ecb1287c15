/*
 * Shows each class as a group of an expandable list, and gives every group exactly one child row
 * that wraps a nested ListView of that class's albums. The adapter, its inner adapters and the
 * static album actions share state through static fields. A long press or a context menu records
 * the album uid, class uid and row position. Later calls such as showDialog("rename"), ReNameAlbum
 * and DelAlbum read those fields. Creating, renaming and deleting albums is handed to
 * CompanyClassListActivity, which runs the work off the UI thread and gets results back as handler
 * messages. Each constructor call overwrites the static context, data lists and service, so the
 * newest adapter's values are the ones used.
 */
package com.tx.tongxun.adapter;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.ui.CompanyClassListActivity;
import com.tx.tongxun.ui.WatchAppraiseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BaesExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * Static, so showDialog and the album actions can use it without an instance; every new
	 * adapter replaces it.
	 */
	private static Context context;
	/**
	 * One album list per group, indexed by group position, so it must stay aligned with groudData.
	 */
	private static List<List<AlbumBean>> childData;
	private static List<ClassesBean> groudData;
	private DisplayImageOptions option;
	private ImageLoadingListener animateFirstListener;
	private static InternetService internetService;
	/**
	 * Uid of the album last long-pressed in a child list; rename and delete act on whatever it
	 * holds at the time they run.
	 */
	private static String pic_uid_list;
	/**
	 * Read once at construction. "student" hides the create button, and "teacher" or "company"
	 * enable taps on the group name and the add tile in ChildGridView.
	 */
	private static String roleName = null;
	public static boolean flag = false;
	public static boolean isCreate = false;
	/**
	 * Class that the last create tap, group tap or album long press referred to; createAlbum
	 * receives it from the create dialog.
	 */
	public static String classUid = null;
	/**
	 * Uids of classes whose albums were already requested, so each class is fetched only on its
	 * first tap.
	 */
	public static List<String> classUidList = new ArrayList<String>();
	private ImageLoader imageloader;
	private int screenWidth;
	/**
	 * Holds "create" here, so the create button on a group opens the create form rather than the
	 * rename form.
	 */
	private static String dialogType = "create";
	/**
	 * Row index inside a nested album list whose context menu was opened most recently.
	 */
	public static int delPosition = 0;

	public BaesExpandableAdapter(Context context,
			List<List<AlbumBean>> childData, List<ClassesBean> groudData,
			int screenWidth) {
		this.screenWidth = screenWidth;
		this.context = context;
		this.childData = childData;
		this.groudData = groudData;
		internetService = new InternetService(context);
		roleName = BaseActivity.getUser_2().getRoleName();
		// Shows a stub while an image loads and an error picture for empty or failed URIs, and
		// caches results in memory and on disk.
		option = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.defaultpic)
				.showImageForEmptyUri(R.drawable.error_pic)
				.showImageOnFail(R.drawable.error_pic).cacheInMemory(true)
				.cacheOnDisk(true).build();
		// One listener per adapter, but the URIs it remembers are held in a static list, so
		// fade-ins happen once per URI across all instances.
		animateFirstListener = new AnimateFirstDisplayListener();
		imageloader = ImageLoader.getInstance();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Inflates a new row on every call and ignores convertView, so each child rebuilds its
		// nested list and adapter.
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_child_listview, null);
		ListView listview = (ListView) view.findViewById(R.id.list);
		// If the outer list is empty or this group's entry is null, the nested list gets no
		// adapter and shows nothing.
		if (childData.size() != 0 && childData.get(groupPosition) != null) {
			childListView adapter = new childListView(context,
					(childData.get(groupPosition)));
			listview.setAdapter(adapter);
		}
		// The nested list's height is set by WatchAppraiseActivity's helper, and this has to
		// happen after setAdapter so the helper sees the items.
		WatchAppraiseActivity.setListViewHeightBasedOnChildren(listview);
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Saves the pressed album's uid and class uid for the menu actions. Returning
				// false leaves the long press unconsumed, so the list goes on to build the context
				// menu set up in childListView.
				pic_uid_list = childData.get(groupPosition).get(position).getPic_type_uid();
				classUid = childData.get(groupPosition).get(position).getPic_type_classuid();
				return false;
			}
		});
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group always has exactly one child: the row holding that class's whole album list.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groudData.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groudData.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View view, ViewGroup parent) {
		view = LayoutInflater.from(context).inflate(R.layout.item_parent, null);
		TextView textview = (TextView) view.findViewById(R.id.text_parent);
		// Puts a tab character in front of the class name.
		textview.setText("	" + groudData.get(groupPosition).getClass_name());
		TextView create = (TextView) view.findViewById(R.id.text_create);

		if (roleName.equals("student")) {
			create.setVisibility(View.GONE);
		}
		// Only teachers and companies can tap the class name, which loads the albums or shows and
		// hides them.
		if (roleName.equals("teacher") || roleName.equals("company")) {
			textview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// On the first tap for a class, its uid is remembered, the group is marked
					// checked and its albums are requested. Later taps flip isCheck and ask the
					// activity to open or close. Example: tap A fetches and checks it, a second
					// tap unchecks it, and a third tap checks it again.
					if (!classUidList.contains(groudData.get(groupPosition)
							.getClass_uid())) {
						classUid = groudData.get(groupPosition).getClass_uid();
						classUidList.add(classUid);
						groudData.get(groupPosition).setCheck(true);
						CompanyClassListActivity.getAlbumByClassUid(classUid);
					} else {
						if (groudData.get(groupPosition).isCheck()) {
							groudData.get(groupPosition).setCheck(false);
						} else if (!groudData.get(groupPosition).isCheck()) {
							groudData.get(groupPosition).setCheck(true);
						} else {
							groudData.get(groupPosition).setCheck(true);
						}
						CompanyClassListActivity.setOpenOrClose();
					}
				}
			});
		}
		// Sets classUid to this group's class before opening the dialog, so a confirmed name
		// creates the album under this class.
		create.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				classUid = groudData.get(groupPosition).getClass_uid();
				// 弹出创建相册对话框
				showDialog(dialogType);
			}
		});
		// Makes the whole row clickable, so taps on it are handled by the row itself and do not
		// reach the list's own group expand and collapse handling.
		view.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

			}
		});
		return view;
	}

	// 创建相册对话框
	public static void showDialog(String dialogType) {
		// Built on the static context, which comes from the most recent constructor.
		final Dialog dialog = new Dialog(context, R.style.dialog);
		View view = LayoutInflater.from(context).inflate(
				R.layout.createdialog, null);
		dialog.setContentView(view);
		final EditText edit = (EditText) view.findViewById(R.id.dialogMessage);
		final View btn1 = view.findViewById(R.id.confirm_btn);
		View btn2 = view.findViewById(R.id.cancel_btn);
		TextView title = (TextView) view.findViewById(R.id.dialogTitle);
		// Only "rename" changes the title. Any other value keeps the layout's title and takes the
		// create branch on confirm.
		if (dialogType.equals("rename")) {
			title.setText("编辑相册名称");
		}
		btn1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Empty input shows a prompt. length() counts UTF-16 chars, so a 24-character
				// Chinese name passes and a 25-character one is refused.
				if (!TextUtils.isEmpty(edit.getText().toString())) {
					if (edit.getText().toString().length() <= 24) {
						// Rename targets pic_uid_list from the last long press, and create targets
						// classUid from the last create tap.
						if (dialogType.equals("rename")) {
							ReNameAlbum(pic_uid_list,edit.getText().toString()); // 修改相册名称
						} else {
							createAlbum(edit.getText().toString(), classUid); // 创建相册列表
						}
						// The dialog closes only after valid input; on invalid input the toast
						// shows and the dialog stays open.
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

			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The back key does not dismiss it, so only the cancel button or a valid confirm closes
		// it.
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}
		};
	};

	/**
	 * Grid-style album tiles whose images are a quarter of screenWidth on each side; for example,
	 * a width of 1080 gives 270×270 px.
	 */
	class ChildGridView extends BaseAdapter {
		private List<AlbumBean> list;
		private Context context;

		ChildGridView(Context context, List<AlbumBean> list) {
			this.context = context;
			this.list = list;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 4,
					screenWidth / 4);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_gradchild, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.album_pic);
				holder.imageView.setLayoutParams(params);
				holder.textView = (TextView) convertView
						.findViewById(R.id.textchild);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 添加新相册圖片
			if (position == 0
					&& (roleName.equals("teacher") || roleName.equals("company"))) {
				// For teachers and companies, position 0 is drawn as the "new album" tile, so list
				// entry 0's own name and image are not shown.
				holder.imageView.setImageResource(R.drawable.add_pic_default);
				holder.imageView.setLayoutParams(params);
				holder.imageView.setPadding(4, 4, 4, 4);
				holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.textView.setText("新建相册");
			} else {
				holder.textView.setText(list.get(position).getPic_type_name());
				imageloader.displayImage(list.get(position).getStatus_ImgPath(),
						holder.imageView, option, animateFirstListener);
			}
			return convertView;
		}
	}

	/**
	 * Holds the two views for a row. It is stored as the row's tag so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {
		ImageView imageView;
		TextView textView;
	}

	/**
	 * One row per album. A tap opens the album's picture screen, and a long press builds the
	 * delete, rename and cancel context menu.
	 */
	class childListView extends BaseAdapter {
		private List<AlbumBean> list;
		private Context context;

		public childListView(Context context, List<AlbumBean> list) {
			this.context = context;
			this.list = list;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_gradchild_listview, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.album_pic);
				holder.textView = (TextView) convertView
						.findViewById(R.id.textchild);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textView.setText(list.get(position).getPic_type_name());
			imageloader.displayImage(list.get(position).getStatus_ImgPath(),
					holder.imageView, option, animateFirstListener);
			// Listeners are bound again on every call because a recycled row may now show a
			// different position.
			convertView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					AlbumBean album = list.get(position);
					Bundle bundle = new Bundle();
					Intent intent = new Intent();
					// Sends the album serialized under "album" with comeType "class" through an
					// implicit action, and the launch goes through
					// CompanyClassListActivity.intentClass.
					intent.putExtra("comeType", "class");
					intent.putExtra("lastPageTitle", "班级相册"); // 上一界面显示的标题
					bundle.putSerializable("album", album);
					intent.putExtras(bundle);
					intent.setAction("nobel.activity.picture");
					CompanyClassListActivity.intentClass(intent);
				}
			});
			convertView
					.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

						public void onCreateContextMenu(ContextMenu menu,
								View v, ContextMenu.ContextMenuInfo menuInfo) {
							// Records the row before the menu opens. Item ids 11 (delete), 1
							// (rename) and 2 (cancel) are what a context item handler has to
							// match.
							delPosition = position;
							menu.setHeaderTitle("选择操作");
							menu.add(0, 11, 0, "删除相册");
							menu.add(0, 1, 0, "重命名");
							menu.add(0, 2, 0, "取消");
						}
					});
			return convertView;
		}
	}

	// 删除相册
	public static void DelAlbum() {
		try {
			// The worker thread reads pic_uid_list when it runs, not when DelAlbum is called. A
			// result of 1 sends DELETE_ALBUM_SUCCESS, while any other result or an exception sends
			// DELETE_ALBUM_FAIL.
			CompanyClassListActivity.doSomethingInWorkThread(new Runnable() {

				public void run() {
					try {
						if (internetService.deleteAlbumn(pic_uid_list) == 1) {
							CompanyClassListActivity.handler.obtainMessage(CompanyClassListActivity.DELETE_ALBUM_SUCCESS)
									.sendToTarget();

						} else {
							CompanyClassListActivity.handler.obtainMessage(CompanyClassListActivity.DELETE_ALBUM_FAIL)
									.sendToTarget();
						}
					} catch (Exception e) {
						e.printStackTrace();
						CompanyClassListActivity.handler.obtainMessage(CompanyClassListActivity.DELETE_ALBUM_FAIL)
								.sendToTarget();

					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes the album id and name as parameters instead of reading statics. A result of 1 sends
	 * RENAME_ALBUM_SUCCESS, while any other result or an exception sends EDIT_FAIL.
	 */
	public static void ReNameAlbum(final String albumId,final String newName) {
		try {
			CompanyClassListActivity.doSomethingInWorkThread(new Runnable() {

				public void run() {
					try {
						if (internetService.reNameAlbum(albumId, newName) == 1) {
							CompanyClassListActivity.handler.obtainMessage(CompanyClassListActivity.RENAME_ALBUM_SUCCESS)
									.sendToTarget();

						} else {
							CompanyClassListActivity.handler.obtainMessage(CompanyClassListActivity.EDIT_FAIL)
							.sendToTarget();
							
						}
					} catch (Exception e) {
						e.printStackTrace();
						CompanyClassListActivity.handler.obtainMessage(CompanyClassListActivity.EDIT_FAIL)
								.sendToTarget();

					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 创建相册
	private static void createAlbum(final String name, final String classID) {
		// All the work, including any network call and its result message, is done by the
		// activity.
		CompanyClassListActivity.createAlbum(name, classID);
	}

	/**
	 * Fades in each image URI only the first time it loads in the process, using a static
	 * synchronized list shared across threads and instances.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Example: the first load of URI X fades in over 500 ms and X is recorded, so
				// later loads of X appear at once. The list grows by one entry for each distinct
				// URI.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
