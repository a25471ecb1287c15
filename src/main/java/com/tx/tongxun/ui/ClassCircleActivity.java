/*
 * Shows a class-space feed in a pull-to-refresh list with a tappable load-more footer. When no
 * "who" extra is passed, the list also gets a header with the current user's avatar, name, account
 * and class or kindergarten. A refresh first has InternetService store the first page of the
 * "Class" or "Myself" feed. Its save_complete message then makes the handler read the stored items
 * into ccs and rebuild the adapter. Load-more fetches page currentLoadPage + 1, appends it to ccs,
 * and the handler advances the page counter only after success. A context-menu item saves an image
 * to DCIM/Camera through FileDownloader, with progress going to a second handler.
 */
package com.tx.tongxun.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tx.tongxun.R;
import com.tx.tongxun.adapter.ClassCircleAdapter;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.ClassCircleEntity;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.service.SharedpreferencesService;
import com.tx.tongxun.util.DownloadProgressListener;
import com.tx.tongxun.util.FileDownloader;
import com.tx.tongxun.util.ImageUtil;
import com.tx.tongxun.util.InputUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.io.File;
import java.util.List;

/**
 * 班级空间Activity
 */
@SuppressLint({ "ResourceAsColor", "HandlerLeak" })
public class ClassCircleActivity extends BaseActivity {

	// 班级空间列表
	private ListView list;
	// 班级空间适配器
	private ClassCircleAdapter adapter;

	// 下拉刷新
	private PtrClassicFrameLayout frame;
	// Built in initView with the google_colors palette; it serves both as the pull header view and
	// as a UI handler of frame.
	private MaterialHeader header;

	private LinearLayout back;
	private TextView backTv;
	private TextView title;

	// 列表底部（点击加载更多）
	private View footView;

	// 如果误点到回复框，恢复原状
	private LinearLayout input;
	// 添加入口
	private TextView add;
	// Shared feed list: the getData methods replace it wholesale and the loadNextPage methods
	// append to it from their Runnables. The adapter is built over it.
	private List<ClassCircleEntity> ccs;

	// 暂时用textview表示
	private TextView loadMore;
	// Title-bar progress bar taken from the activity layout, not from the footer. It is shown when
	// a save or read starts and hidden on get_complete or save_exception.
	private ProgressBar pb;

	// 查看是否有与我相关
	private TextView forMe;
	// 显示未读数目
	private TextView mesageCount;
	// Unread badge: shown when the stored for-me flag is set, hidden once the for_me entry is
	// tapped.
	private RelativeLayout countLayout;

	// Inflated without a parent and added to the list only when who is null.
	private View headerView;
	private ImageView headerHead;
	private TextView name;
	private TextView account;
	private TextView companyname;

	// 网络图片加载
	private ImageLoader loader;
	// Placeholders for loading and failure, with both memory and disk caching enabled.
	private DisplayImageOptions option;
	private LayoutInflater inflater;

	// 无数据提示
	private TextView noData;

	// 访问别人空间
	private String who;

	// Holds the for-me flag and unread count behind the header badge.
	private SharedpreferencesService spService;

	private InternetService internetService;
	private DatabaseService dbService;

	final String mStringList = "refresh";

	// Handler消息类型
	private final int save_complete = 1;
	// Each code has one kind of sender: save_complete and save_exception come from the saveData
	// methods, get_complete and 99 from the getData methods, and load_next_success and
	// load_next_failed from the loadNextPage methods.
	private final int save_exception = 2;
	private final int get_complete = 3;
	private final int load_next_success = 4;
	private final int load_next_failed = 5;

	// 当前加载页
	private int currentLoadPage;

	// Created in initView on the UI thread, so results posted from work Runnables are handled
	// there.
	private Handler handler;

	// Keeps the rounded copy of the avatar that is shown in the header.
	private Bitmap bm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_circle);

		// Must run before any data call, because it reads who and creates the services, pb and
		// handler those calls use.
		initView();

		// The stored rows are shown first, then a fresh first page is fetched. That fetch's
		// save_complete triggers a second read, which replaces the list.
		if (who == null) {
			try {
				getDataFromDatabase();
				saveDataToDatabase();
			} catch (Exception e) {
				if (e != null) {
					e.printStackTrace();
				}
			}
		} else {
			try {
				getDataSomeoneFromDatabase();
				saveDataSomeoneToDatabase();
			} catch (Exception e) {
				if (e != null) {
					e.printStackTrace();
				}
			}
		}
		MyApplication.getInstance().addActivity(this);
	}

	public void initView() {
		try {
			// getStringExtra gives null when the extra is absent, so a plain launch leaves who
			// null and selects the class-feed mode.
			who = getIntent().getStringExtra("who");
		} catch (Exception e1) {
			who = null;
			if (e1 != null) {
				e1.printStackTrace();
			}
		}
		System.out.println("who=" + who);
		spService = new SharedpreferencesService(this);
		list = (ListView) findViewById(R.id.classcircle_list);

		// 获取下拉刷新布局
		frame = (PtrClassicFrameLayout) findViewById(R.id.store_house_ptr_frame);

		internetService = new InternetService(this);

		dbService = new DatabaseService(this);

		back = (LinearLayout) findViewById(R.id.title_back_btn);
		backTv = (TextView) findViewById(R.id.back_tv);
		backTv.setText(getLastPageTitle(this));
		title = (TextView) findViewById(R.id.title_name);

		input = (LinearLayout) findViewById(R.id.replyBox);

		noData = (TextView) findViewById(R.id.classCircle_noData);

		inflater = LayoutInflater.from(this);
		option = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultpic)
				.showImageForEmptyUri(R.drawable.error_pic)
				.showImageOnFail(R.drawable.error_pic).cacheInMemory(true)
				.cacheOnDisk(true).build();
		loader = ImageLoader.getInstance();

		headerView = inflater.inflate(R.layout.classciecle_headview, null);

		headerHead = (ImageView) headerView.findViewById(R.id.header_head);
		forMe = (TextView) headerView.findViewById(R.id.for_me);
		countLayout = (RelativeLayout) headerView.findViewById(R.id.message);
		mesageCount = (TextView) headerView.findViewById(R.id.count);
		forMe.setOnClickListener(this);

		// The badge shows the stored unread count only while the for-me flag is set.
		if (spService.getForMe()) {
			countLayout.setVisibility(View.VISIBLE);
			mesageCount.setText(spService.getClassMsg() + "");
			mesageCount.bringToFront();
		}

		// Tapping the avatar opens another instance of this screen, passing the current user's ID
		// as who.
		headerHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startFriendClassCircle(getUser_2().getUserID());
			}
		});
		name = (TextView) headerView.findViewById(R.id.header_name);
		account = (TextView) headerView.findViewById(R.id.header_account);
		companyname = (TextView) headerView
				.findViewById(R.id.header_childrenGarden);

		// A "student" role shows the class name and any other role the kindergarten name. Any
		// exception here is swallowed, leaving the text unchanged.
		try {
			if (getUser_2() != null) {
				name.setText("姓  名 : " + getUser_2().getRealName());
				account.setText("账  号 : "
						+ getUser_2().getUserName());
			}

			if (getUser_2().getRoleName().equals("student")) {
				companyname
						.setText("班  级 : " + getUser_2().getClassName());
			} else {
				companyname.setText("幼儿园 : " + getUser_2().getCompanyName());
			}
		} catch (Exception e) {
		}

		if (getUser_2() != null) {
		System.out.println("头像图片路径"+ getUser_2().getMemberHeadPath());
		// On success the bitmap is rounded with radius 15 before display. Start, failure and
		// cancel callbacks do nothing.
		loader.loadImage(getUser_2().getMemberHeadPath(), option,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (loadedImage != null) {
							bm = loadedImage;
							bm = ImageUtil.toRoundCorner(bm, 15);
							headerHead.setImageBitmap(bm);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}

				});

		}

		// The profile header appears only in class-feed mode.
		if (who == null) {
			list.addHeaderView(headerView);
		}

		// 动态加载下一页
		footView = inflater.inflate(R.layout.foot_load_more, null);
		loadMore = (TextView) footView.findViewById(R.id.load_more_text);
		pb = (ProgressBar) findViewById(R.id.loading_title);

		add = (TextView) findViewById(R.id.title_publish_btn);
		add.setVisibility(View.VISIBLE);
		add.setOnClickListener(this);
		back.setOnClickListener(this);
		if (who == null) {
			title.setText("班级空间");
		} else {
			title.setText("我的动态");
		}

		int[] colors = getResources().getIntArray(R.array.google_colors);
		header = new MaterialHeader(this);
		header.setColorSchemeColors(colors);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the header spans the width and takes its
		// own height.
		header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
		header.setPtrFrameLayout(frame);

		frame.setHeaderView(header);
		frame.addPtrUIHandler(header);

		frame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				if (who == null) {
					try {
						saveDataToDatabase();
					} catch (Exception e) {
						if (e != null) {
							e.printStackTrace();
						}
					}
				} else {
					try {
						saveDataSomeoneToDatabase();
					} catch (Exception e) {
						if (e != null) {
							e.printStackTrace();
						}
					}
				}
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}

		});

		// 点击关闭键盘
		list.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (input.getVisibility() == View.VISIBLE) {
						InputUtil.HideKeyboard(input
								.findViewById(R.id.input_content));
						input.setVisibility(View.GONE);
					}
				}
				return false;
			}
		});

		list.addFooterView(footView);
		// Footer clicks reach onClick, which loads the next page for the current mode.
		footView.setOnClickListener(this);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Runs for every message, so load-more results also end any pull-to-refresh in
				// progress.
				frame.refreshComplete();
				try {
					switch (msg.what) {
					case save_complete:
						if (who == null) {
							getDataFromDatabase();
						} else {
							getDataSomeoneFromDatabase();
						}
						break;
					case load_next_failed:
						// 还原
						loadMore.setText("点击加载更多");

						showMsgShort("服务器错误");

						break;
					// ccs was already extended in the Runnable, and msg.obj carries the fetched
					// count as an Integer. The counter advances only here, so a failed load
					// retries the same page. For example, after a refresh the counter is 1 and
					// page 2 is requested; success makes it 2, and the next request asks for page
					// 3. An empty page still advances the counter and shows the all-loaded toast.
					case load_next_success:

						// 更新适配器
						adapter.updateData(ccs);

						// 还原
						loadMore.setText("点击加载更多");

						currentLoadPage = currentLoadPage + 1;

						if ((Integer) msg.obj == 0) {
							showMsgShort("已加载全部");
						}

						break;
					case get_complete:
						// A new adapter is built on each read, given the reply box and the screen
						// width. An empty ccs shows the no-data text instead.
						adapter = new ClassCircleAdapter(ClassCircleActivity.this, ccs, input,
										getWindow().getWindowManager().getDefaultDisplay().getWidth());
						list.setAdapter(adapter);
						if (ccs.size() == 0) {
							// 无数据提示
							noData.setVisibility(View.VISIBLE);
						} else {
							noData.setVisibility(View.INVISIBLE);
						}
						pb.setVisibility(View.GONE);
						break;
					case save_exception:
						// Any rows read earlier stay on screen; only the progress bar is hidden.
						checkNetWork();

						Toast.makeText(ClassCircleActivity.this, "服务器错误", Toast.LENGTH_SHORT)
								.show();
						pb.setVisibility(View.GONE);
						break;
					case 99:
						showNetwrokException();
					}
				} catch (Exception e) {
					if (e != null) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Item ID 1 saves the image whose URL is held in the static ClassCircleAdapter.url; a null
		// URL does nothing.
		switch (item.getItemId()) {
		case 1:
			try {
				if (ClassCircleAdapter.url != null) {
					loadImg(this, ClassCircleAdapter.url);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		}
		return super.onContextItemSelected(item);
	}

	/**
	 * 访问某人的班级圈，参数who为其userID，并传递标题
	 */
	public void startFriendClassCircle(String who) {
		try {
			// Uses an implicit action, so the target is resolved by that intent action.
			// lastPageTitle sets the back label on the opened screen.
			Intent intent = new Intent();
			intent.putExtra("who", who);
			intent.setAction("youzi.activity.classcircle");
			Bundle b = new Bundle();
			b.putString("lastPageTitle", "班级空间");
			intent.putExtras(b);
			startActivity(intent);
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从数据库获取数据
	 * 
	 * @throws Exception
	 */
	public void getDataFromDatabase() throws Exception {
		pb.setVisibility(View.VISIBLE);
		// The Runnable replaces ccs with the stored class feed, then posts get_complete, or code
		// 99 on any exception.
		doSomethingInWorkThread(new Runnable() {

			@Override
			public void run() {
				try {
					ccs = internetService.getClassCircleFromDatabase();
					handler.obtainMessage(get_complete).sendToTarget();
				} catch (Exception e) {
					handler.obtainMessage(99).sendToTarget();
				}
			}
		});
	}

	/**
	 * 从数据库获取数据
	 * 
	 * @throws Exception
	 */
	public void getDataSomeoneFromDatabase() throws Exception {
		pb.setVisibility(View.VISIBLE);
		// Same flow as getDataFromDatabase but reads the "Myself" rows, and no user argument is
		// passed.
		doSomethingInWorkThread(new Runnable() {

			@Override
			public void run() {
				try {
					ccs = internetService.getClassCircleSomeoneFromDatabase();
					handler.obtainMessage(get_complete).sendToTarget();
				} catch (Exception e) {
					handler.obtainMessage(99).sendToTarget();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.for_me:
			// Opening the related list also clears the badge, resetting the stored count to "0"
			// and the flag to false, so the badge stays hidden on later visits.
			Intent intent1 = new Intent();
			intent1.setClass(this, CorrelationForMeActivity.class);
			Bundle b1 = new Bundle();
			b1.putString("lastPageTitle", "班级空间");
			intent1.putExtras(b1);
			startActivityForResult(intent1, 3);
			countLayout.setVisibility(View.GONE);
			spService.setClassMsg("0");
			spService.setForMe(false);
			break;
		case R.id.title_publish_btn:
			Intent intent = new Intent();
			intent.setAction("youzi.activity.PublishClasscircleActivity");
			Bundle b = new Bundle();
			b.putString("lastPageTitle", "班级空间");
			intent.putExtras(b);
			// Request code 2 is the one onActivityResult answers with a refresh.
			startActivityForResult(intent, 2);
			break;
		case R.id.foot:
			if (who == null) {
				try {
					loadNextPage();
				} catch (Exception e) {
					if (e != null) {
						e.printStackTrace();
					}
				}
			} else {
				try {
					loadNextPageSomeone();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; any other result code is ignored.
		switch (resultCode) {
		case RESULT_OK:
			// Only a successful publish, request code 2, triggers a refresh of the feed shown.
			if (requestCode == 2) {
				try {
					if (who == null) {
						saveDataToDatabase();
					} else {
						saveDataSomeoneToDatabase();
					}
				} catch (Exception e) {
					if (e != null) {
						e.printStackTrace();
					}
				}
			}
			break;
		}
	}

	/**
	 * 加载下一页
	 * 
	 * @throws Exception
	 */
	public void loadNextPage() throws Exception {
		// The footer shows a loading text until the handler restores it, on either success or
		// failure.
		loadMore.setText("正在加载...");
		doSomethingInWorkThread(new Runnable() {

			@Override
			public void run() {
				try {
					// Requests the page after the last one loaded, from the "Class" feed.
					List<ClassCircleEntity> l = internetService
							.getClasscircleByPage(currentLoadPage + 1, "Class");
					for (int i = 0; i < l.size(); i++) {
						ccs.add(l.get(i));
					}
					// If ccs is still null because no read has finished, the append throws and
					// load_next_failed is sent instead.
					handler.obtainMessage(load_next_success, l.size())
							.sendToTarget();
				} catch (Exception e) {
					handler.obtainMessage(load_next_failed).sendToTarget();
				}
			}
		});
	}

	/**
	 * 加载下一页
	 * 
	 * @throws Exception
	 */
	public void loadNextPageSomeone() throws Exception {
		loadMore.setText("正在加载...");
		// Same paging as loadNextPage but against the "Myself" feed.
		doSomethingInWorkThread(new Runnable() {

			@Override
			public void run() {
				try {
					List<ClassCircleEntity> l = internetService
							.getClasscircleSomeoneByPage(currentLoadPage + 1,
									"Myself");
					for (int i = 0; i < l.size(); i++) {
						ccs.add(l.get(i));
					}
					handler.obtainMessage(load_next_success, l.size())
							.sendToTarget();
				} catch (Exception e) {
					handler.obtainMessage(load_next_failed).sendToTarget();
				}
			}
		});
	}

	/**
	 * 保存数据到数据库
	 * 
	 * @throws Exception
	 */
	public void saveDataToDatabase() throws Exception {
		// Resetting to 1 makes the next load-more ask for page 2.
		currentLoadPage = 1;
		pb.setVisibility(View.VISIBLE);
		doSomethingInWorkThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Fetches and stores the first page for the current user, passing 1 and 10
					// with the "Class" type. A failure sends save_exception rather than a read.
					internetService.saveClassCircle(getUser_2()
							.getUserID(), "Class", 1, 10);
					handler.obtainMessage(save_complete).sendToTarget();
					
				} catch (Exception e) {
					System.out.println("saveDatabase Exception");
					handler.obtainMessage(save_exception).sendToTarget();
				}
			}
		});
	}

	/**
	 * 保存数据到数据库
	 */
	public void saveDataSomeoneToDatabase() throws Exception {
		// Also uses the current user's ID, not who, with the "Myself" type.
		currentLoadPage = 1;
		pb.setVisibility(View.VISIBLE);
		doSomethingInWorkThread(new Runnable() {
			@Override
			public void run() {
				try {
					internetService.saveClassCircleSomeone(getUser_2()
							.getUserID(), "Myself", 1, 10);
					handler.obtainMessage(save_complete).sendToTarget();
				} catch (Exception e) {
					System.out.println("saveDatabaseSomeone Exception");
					handler.obtainMessage(save_exception).sendToTarget();
				}
			}
		});
	}

	/**
	 * 图片另存
	 */
	public void loadImg(final Context context, final String loadPath) {

		// Saving works only with mounted external storage; otherwise a toast is shown.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Takes the text after the last '/'; for example, ".../photos/cat.jpg" gives
			// "cat.jpg", and a URL without '/' gives the whole string.
			String filename = loadPath
					.substring(loadPath.lastIndexOf('/') + 1);
			String path = Environment.getExternalStorageDirectory()
					+ "/DCIM/Camera/" + filename;
			final File file = new File(path);
			// An existing file with that name prompts first; confirming deletes it and downloads
			// again.
			if (file.exists()) {
				final AlertDialog.Builder dialog = new AlertDialog.Builder(
						context);
				dialog.setTitle("提示!");
				TextView text = new TextView(context);
				text.setText("图片已存在，是否重新下载");
				dialog.setView(text);
				dialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								file.delete();
								download(context, loadPath,
										Environment.getExternalStorageDirectory());

							}

						});
				dialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								dialog.setCancelable(false);
							}

						});
				dialog.create().show();
			} else {
				try {
					// The external-storage root is passed as the save directory; FileDownloader
					// chooses the final location.
					download(context, loadPath,
							Environment.getExternalStorageDirectory());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			Toast.makeText(context, "SDCard错误", 1000).show();
		}
	}

	// Total file size reported by FileDownloader, read before the download starts. handler1
	// compares progress against it to spot completion.
	int loadPro = 0;

	private void download(final Context context, final String path,
			final File savedir) {
		// Runs on its own thread; progress and failure reach the UI only through handler1.
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileDownloader loader = new FileDownloader(context, path,
						savedir, 3);
				loadPro = loader.getFileSize();
				try {
					loader.download(new DownloadProgressListener() {
						@Override
						public void onDownloadSize(int size) {
							// Each progress report posts code 1 with the downloaded size in the
							// message bundle.
							Message msg = new Message();
							msg.what = 1;
							msg.getData().putInt("size", size);
							handler1.sendMessage(msg);
						}
					});
				} catch (Exception e) {
					// Any download exception posts code -1 for a failure toast.
					handler1.obtainMessage(-1).sendToTarget();
				}
			}
		}).start();

	}

	// Created during field initialisation, on the thread constructing the activity.
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int pro = msg.getData().getInt("size");
				// Only the report equal to the total size triggers the saved toast. For example,
				// with loadPro 204800, reports of 102400 are ignored and 204800 shows it.
				if (pro == loadPro) {
					Toast.makeText(ClassCircleActivity.this, "已下载到/DCIM/Camera",
							1000).show();
				}
				break;
			case -1:
				Toast.makeText(ClassCircleActivity.this, "下载失败", 1000).show();
				break;
			}
		}
	};
}
