/*
 * Shows the user's personal albums, fetched from a server, and lets the user create, rename and
 * delete them or open one in a picture screen. Each server call runs on a worker thread through
 * doSomethingInWorkThread and reports back by sending a numbered message to the static handler.
 * The handler updates the list and adapter on the main thread and then hides the progress bar. The
 * list, the selection and the dialog mode are static fields shared by the static methods and
 * listeners. A long-press must record the selection before a context-menu action uses it, and
 * coming back from the picture screen reloads the list.
 */
package com.tx.tongxun.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tx.tongxun.R;
import com.tx.tongxun.adapter.BaesExpandableAdapter;
import com.tx.tongxun.adapter.ClassAlbumAdapter;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.AlbumBean;
import com.tx.tongxun.service.InternetService;

import java.util.List;

/**
 * 宝贝相册主界面
 */
public class BabyAlbumActivity extends BaseActivity {
	/**
	 * Static reference to the running activity, used by the static dialog and navigation methods
	 * and by the handler to build the adapter.
	 */
	public static Context context;
	private ClassAlbumAdapter adapter;
	private static ListView listview;
	/**
	 * Replaced as a whole by getAlbum on a worker thread. Rename changes one element in place, and
	 * the handler removes deleted rows.
	 */
	private static List<AlbumBean> list;
	/**
	 * Trimmed id of the album last long-pressed. The rename and delete requests send this id.
	 */
	private static String pic_type_uid = null;
	private TextView backTv;
	ImageView ivBottomLine;

	int position_one;

	int position_two;
	private TextView title;
	private ImageLoader imageloader;
	private LinearLayout back_btn;
	private TextView addLinear;
	/**
	 * The value "rename" makes the shared dialog rename pic_type_uid. Any other value makes it
	 * create a personal album.
	 */
	private static String dialogType = "create";// 对话框类型
	private static Dialog dialog;
	private static TextView message;
	private static LinearLayout layout;
	/**
	 * Row index recorded by a long-press. The rename worker updates this row, and the delete
	 * handler removes it.
	 */
	private static int editPosition;
	private static ProgressBar pb;
	private static InternetService internetService;
	/**
	 * Values for msg.what sent by the workers. Network exceptions use the plain value 99 instead.
	 */
	public static final int GET_CLASSES_ALBUM_SUCCESS = 3;
	public static final int GET_CLASSES_LIST_SUCCESS = 2;
	public static final int PERSON_ALBUM_SUCCESS = 1;
	public static final int CREATE_PERSON_ALBUM_SUCCESS = 4;
	public static final int CREATE_CLASS_ALBUM_SUCCESS = 8;
	public static final int CREATE_ALBUM_FAIL = 5;
	public static final int DELETE_ALBUM_SUCCESS = 6;
	public static final int DELETE_ALBUM_FAIL = 7;
	public static final int DELETE_PERSON_ALBUM_SUCCESS = 9;
	public static final int RENAME_ALBUM_SUCCESS = 10;
	public static final int EDIT_FAIL = 11;
	public static Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_album);
		initData();
		MyApplication.getInstance().addActivity(this);
		listener();
		// Must be set before getAlbum, because the handler passes context to the adapter and the
		// dialogs inflate with it.
		context = BabyAlbumActivity.this;
		try {
			getAlbum();
		} catch (Exception e1) {
		}
	}


	/**
	 * 初始化控件
	 */
	private void initData() {
		this.internetService = new InternetService(this);
		pb = (ProgressBar) this.findViewById(R.id.loading_title);
		backTv = (TextView) this.findViewById(R.id.back_tv);
		String name_last = getLastPageTitle(BabyAlbumActivity.this);
		backTv.setText(name_last);

		imageloader = ImageLoader.getInstance();
		imageloader.init(ImageLoaderConfiguration.createDefault(this));
		listview = (ListView) this.findViewById(R.id.listView11);
		title = (TextView) this.findViewById(R.id.title_name);
		title.setText("宝贝相册");
		addLinear = (TextView) this.findViewById(R.id.title_new);
		addLinear.setVisibility(View.VISIBLE);
		// listener() later replaces this listener with onClick, which is the one that opens the
		// create dialog.
		addLinear.setOnClickListener(this);

		back_btn = (LinearLayout) this.findViewById(R.id.title_back_btn);
		// Created during onCreate on the main thread, so handleMessage runs on the UI thread where
		// views may be touched. Codes without a case, such as CREATE_CLASS_ALBUM_SUCCESS, only
		// hide the progress bar.
		handler = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case PERSON_ALBUM_SUCCESS:
					adapter = new ClassAlbumAdapter(context, list,
							imageloader, "person");
					listview.setAdapter(adapter);
					break;
				case CREATE_PERSON_ALBUM_SUCCESS:
					showMsgShort("添加成功！");
					try {
						// Reloads the whole list from the server so the new album appears.
						getAlbum();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case DELETE_PERSON_ALBUM_SUCCESS:
					showMsgShort("删除成功！");
					// Removes the row chosen by the last long-press. For example, deleting the
					// third row removes index 2.
					list.remove(editPosition);
					adapter.notifyDataSetChanged();
					break;

				case DELETE_ALBUM_FAIL:
					showMsgShort("删除失败");
					break;

				case RENAME_ALBUM_SUCCESS:
					showMsgShort("编辑成功");
					// The rename worker has already set the new name on the bean, so only a redraw
					// is needed.
					adapter.notifyDataSetChanged();
					break;


				case EDIT_FAIL:
					showMsgShort("操作失败");
					break;


				case 99:
					showNetwrokException();
					break;
				}
				// 8 is View.GONE. This runs after every handled message, success or failure.
				pb.setVisibility(8);
			}

		};
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_back_btn:
				finish();
				break;
			case R.id.title_new:
				dialogType = "create";
				showCreateAlbumDialog();
				break;
			}

		}
	};

	/**
	 * 绑定监听器
	 */
	private void listener() {
		addLinear.setOnClickListener(onClick);
		back_btn.setOnClickListener(onClick);
		listview.setOnItemLongClickListener(new SelectOnLongTimeListener());
		listview.setOnItemClickListener(new SelectOnItemListener());
	}

	/**
	 * Builds a fresh dialog on each call. Its title and its confirm action both depend on
	 * dialogType as it is when confirm is pressed.
	 */
	private static void showCreateAlbumDialog() {
		final Dialog dialog = new Dialog(context, R.style.dialog);
		View v = LayoutInflater.from(context)
				.inflate(R.layout.createdialog, null);
		dialog.setContentView(v);
		final EditText edit = (EditText) v.findViewById(R.id.dialogMessage);
		View btn1 = v.findViewById(R.id.confirm_btn);
		View btn2 = v.findViewById(R.id.cancel_btn);

		// 设置标题
		TextView title = (TextView) v.findViewById(R.id.dialogTitle);
		if (dialogType.equals("rename"))
			title.setText("编辑相册名称");
		else
			title.setText("添加相册名称");

		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty name shows a toast and leaves the dialog open. A 25-character name
				// fails the length check and also leaves it open.
				if (!TextUtils.isEmpty(edit.getText().toString())) {
					if (edit.getText().toString().length() <= 24) {
						if (dialogType.equals("rename")) {
							try {
								ReNameAlbum(pic_type_uid, edit.getText()
										.toString());
							} catch (Exception e) {
							}
						} else {
							try {
								// A null classID requests a personal album.
								createAlbum(edit.getText().toString(), null);
							} catch (Exception e) {
							}
						}
						// Closes as soon as the request is scheduled. The result arrives later as
						// a toast through the handler.
						dialog.dismiss();
					} else
						Toast.makeText(context, "名称不能超过24个字节",
								Toast.LENGTH_LONG).show();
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
		// The back key cannot close this dialog; only the two buttons can.
		dialog.setCancelable(false);
		dialog.show();

	}

	/**
	 * 创建相册（classID 为 null 时创建个人相册）
	 * 
	 * @throws Exception
	 */
	public static void createAlbum(final String name, final String classID)
			throws Exception {
		pb.setVisibility(View.VISIBLE);
		doSomethingInWorkThread(new Runnable() {
			@Override
			public void run() {
				try {
					// A return value of 1 means success. Any other value sends EDIT_FAIL, and an
					// exception sends CREATE_ALBUM_FAIL.
					int r = internetService.createAlbum(name, classID);
					if (r == 1)// 创建成功
					{
						if (classID == null)
							handler.obtainMessage(CREATE_PERSON_ALBUM_SUCCESS)
									.sendToTarget();
						else
							handler.obtainMessage(CREATE_CLASS_ALBUM_SUCCESS)
									.sendToTarget();
					} else
						handler.obtainMessage(EDIT_FAIL).sendToTarget();
				} catch (Exception e) {
					handler.obtainMessage(CREATE_ALBUM_FAIL).sendToTarget();
				}

			}
		});
	}

	/**
	 * 显示正在获取数据的对话框
	 */
	static void showDialog() {
		// The window's content is replaced with layout after show(), and then the loading text is
		// put into message.
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);// 在外部touch无效
		dialog.getWindow().setContentView(layout);
		message.setText("正在获取数据..."); // 显示正在加载
	}

	/**
	 * 获取宝贝相册列表
	 * 
	 * @throws Exception
	 */
	private void getAlbum() throws Exception {
		pb.setVisibility(View.VISIBLE);
		doSomethingInWorkThread(new Runnable() {// 获取服务器数据
					@Override
					public void run() {
						try {

							// The list is assigned on the worker thread. The adapter is built from
							// it only after the handler receives PERSON_ALBUM_SUCCESS.
							list = internetService.getPersonAlbumList();

							handler.obtainMessage(PERSON_ALBUM_SUCCESS)
									.sendToTarget();

						} catch (Exception e) {
							// Any failure, including a network error, is reported as code 99.
							handler.obtainMessage(99).sendToTarget();

						}
					}
				});
	}

	/**
	 * 长按事件
	 */
	class SelectOnLongTimeListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v,
				int position, long id) {
			// Both values are kept for a later context-menu action. Returning false leaves the
			// long-click unconsumed, so other long-click handling can still run.
			editPosition = position;
			pic_type_uid = list.get(position).getPic_type_uid().trim();

			return false;
		}

	}

	class SelectOnItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			AlbumBean album = list.get(position);
			Bundle bundle = new Bundle();
			Intent i = new Intent();
			bundle.putSerializable("album", album);
			i.putExtras(bundle);
			// The bean travels as a Serializable extra. The picture screen is reached through an
			// implicit action, and request 1001 makes onActivityResult reload the list.
			i.putExtra("comeType", "person");
			i.setAction("nobel.activity.picture");
			startActivityForResult(i, 1001);
		}

	}

	class SelectOnLongTimeListener1 implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v,
				int position, long id) {
			// Records only the id. editPosition stays at its previous value.
			pic_type_uid = list.get(position).getPic_type_uid().trim();

			return false;

		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		boolean flag = true;
		// Item 0 deletes and item 2 renames the album recorded by the last long-press. Item 11 is
		// passed to BaesExpandableAdapter, and any other id goes to the superclass.
		switch (item.getItemId()) {
		case 0:
			try {
				DelAlbum(pic_type_uid);
			} catch (Exception e) {
			}
			break;

		case 2:
			dialogType = "rename";
			showCreateAlbumDialog();
			break;

		case 11:

			BaesExpandableAdapter.DelAlbum();
			break;


		default:
			flag = super.onContextItemSelected(item);
		}
		return flag;
	}

	public static void ReNameAlbum(final String albumId, final String newName)
			throws Exception {
		pb.setVisibility(View.VISIBLE);
		doSomethingInWorkThread(new Runnable() {// 请求服务器重命名
					@Override
					public void run() {
						try {
							// A return of 1 means the server renamed the album. Exceptions send
							// 99, and any other return sends EDIT_FAIL.
							int r = internetService.reNameAlbum(albumId,
									newName);
							if (r == 1) {
								// Updates the bean on the worker thread before the message is
								// posted, so the handler only needs to redraw.
								list.get(editPosition)
										.setPic_type_name(newName);
								handler.obtainMessage(RENAME_ALBUM_SUCCESS)
										.sendToTarget();
							} else

								handler.obtainMessage(EDIT_FAIL).sendToTarget();
						} catch (Exception e) {
							handler.obtainMessage(99).sendToTarget();

						}
					}
				});
	}


	/**
	 * 删除宝贝相册
	 * 
	 * @param albumID
	 * @throws Exception
	 */
	public static void DelAlbum(final String albumID) throws Exception {
		pb.setVisibility(View.VISIBLE);
		doSomethingInWorkThread(new Runnable() {
			@Override
			public void run() {
				try {
					// A return of 1 sends DELETE_PERSON_ALBUM_SUCCESS. The row is removed on the
					// main thread by the handler, not here.
					int i = internetService.deleteAlbumn(albumID);
					if (i == 1)
						handler.obtainMessage(DELETE_PERSON_ALBUM_SUCCESS)
								.sendToTarget();
					else

						handler.obtainMessage(DELETE_ALBUM_FAIL).sendToTarget();
				} catch (Exception e) {
					handler.obtainMessage(99).sendToTarget();
				}
			}
		});
	}

	/**
	 * 跳转到个人相册详情界面
	 * 
	 * @param i
	 */
	public static void intentPserson(Intent i) {
		((Activity) context).startActivityForResult(i, 1001);

	}

	/**
	 * 跳转到班级相册详情界面
	 * 
	 * @param i
	 */
	public static void intentClass(Intent i) {
		((Activity) context).startActivityForResult(i, 1002);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only returns from the personal picture screen (request 1001) trigger a reload; other
		// request codes leave the list unchanged.
		if (requestCode == 1001) {
			try {
				getAlbum();
			} catch (Exception e1) {
			}
		}

	}

}
