/*
 * Shows one album's pictures in a three-column grid and lets the user add, select, delete,
 * download or set a cover picture. onCreate reads the "album" and "comeType" extras, then
 * getPic_list fetches a page on a worker thread and posts a message code to handler, which builds
 * or refreshes the PictureAdapter on the UI thread and hides the loading indicators. Selection
 * state in selectedIdList and selectList is shared by the adapter's click listeners, picDel and
 * the handler. A long-press stores one item's uid and original path in static fields that the
 * context-menu actions later read, and camera or gallery uploads come back through
 * onActivityResult.
 */
package com.tx.tongxun.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tx.tongxun.R;
import com.tx.tongxun.adapter.ImagePagerAdapter;
import com.tx.tongxun.base.AnimateFirstDisplayListener;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.AlbumBean;
import com.tx.tongxun.entity.CodeEntityResult;
import com.tx.tongxun.entity.PictureBean;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.util.DownloadProgressListener;
import com.tx.tongxun.util.FileDownloader;
import com.tx.tongxun.view.HackyViewPager;
import com.tx.tongxun.view.PullToRefreshView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 班级/个人相册
 */
public class PictureActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener{

	/**
	 * Request-code style constants; the add-picture sheet itself starts the gallery picker with 1
	 * and the camera with 2, and onActivityResult branches on those two values.
	 */
	public static final int PHOTOHRAPH = 1;// 拍照

	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	public static final int NONE = 0;
	/**
	 * MIME filter string for image intents.
	 */
	public static final String IMAGE_UNSPECIFIED = "image/*";
	public static String TEST_IMAGE;

	private Context context;
	private DisplayImageOptions option;
	private LayoutInflater inflater;
	private TextView title,backTv;
	private GridView gridView;
	/**
	 * plist holds the latest page list from the server, including the leading "add" tile where one
	 * is shown; showList is rebuilt from it by getShowImage for the full-screen viewer.
	 */
	private List<PictureBean> plist=null,//班级ID查询所有图片
			                  showList=null;
	//存储选中的图片实体
	private List<PictureBean> selectList=new ArrayList<PictureBean>();
	
	/**
	 * Uids of the pictures ticked in selection mode; its size is what the "(n)取消" button shows and
	 * what isCheckPicture tests.
	 */
	private ArrayList<String> selectedIdList = new ArrayList<String> ();
	private ArrayList<String> selectedUrlList = new ArrayList<String>();
	private Button del_btn;
	private LinearLayout cancel_btn;
	private TextView edit,cancel,resultView;//编辑按钮，操作移动与上传
	private Button take_phone,phone_gallery;
	/**
	 * True while selection mode is on; getView only attaches the tick-toggling click listener and
	 * shows check marks when this is set.
	 */
	private boolean choose=false;
	private ProgressBar pb,progressBar;
	private LinearLayout operation,dialogLayout;
	/**
	 * Static so the long-press listener, picDel and the worker runnables all read the same value;
	 * holds either one uid or a comma-joined list.
	 */
	private static String pic_uid_list;
	/**
	 * Original-image path of the long-pressed picture, read by loadImage.
	 */
	private static String load_imgpath;
	private StringBuffer sbUid=null;
	private String roleName = null;
	/**
	 * Either "class" or "person"; it decides whether position 0 is the add tile and which role
	 * checks apply.
	 */
	private String comeType = "class";
	private String sharePicPath = null;
	View view;
	

	/**
	 * Static and replaced on every initData call, so it always points at the service built for the
	 * most recent instance.
	 */
	private static InternetService internetService;
	/**
	 * screenWidth is read in onCreate and used by getView to size each cell to a third of the
	 * screen.
	 */
	public static int screenWidth, screenHeight; // 屏幕默认尺寸
	private static String path= null,
			              album_id;  //相册ID
	/**
	 * Value computed by getPosition and passed to the image viewer as "currentImg".
	 */
	private static int positionId=0;
	private Dialog dialog;
	private ImageLoadingListener animateFirstListener;
	PullToRefreshView mPullToRefreshView;
	private ImageLoader imageloader;
	
	private HackyViewPager pager;
	/**
	 * When true, the back key and the title back button return to the grid instead of closing the
	 * activity.
	 */
	private boolean imageIsShowing;//判断是否已经显示了pager

	private String classUid = null;
	private PictureAdapter adapter;
	private DatabaseService dbHandler = null;
	private AlbumBean album = null;
	ImagePagerAdapter pagerAdapter;//大图显示Adaper
	/**
	 * page starts at 1 and only onFooterRefresh increments it; pagesize is sent with every
	 * request.
	 */
	private int page = 1, pagesize = 20;
	/**
	 * "one" makes a successful fetch build a new adapter, "more" makes it update the grid's
	 * existing adapter; delete and upload success reset it to "one".
	 */
	private String loadType;
	
	/**
	 * Size of the last list that counted as new; getPic_list reports "all loaded" when a fetch
	 * returns exactly this many items.
	 */
	private int total = 0;
	
	
	
	/**
	 * Message codes handled by handler; 99 (network error) and 6 (download finished) are sent as
	 * bare literals, so new codes must avoid those values too.
	 */
	private final int GET_PICTRUE_SUCCESS = 1;// 获取图片列表成功
	private final int GET_PICTRUE_FAIL = 0;// 获取图片列表失败
	private final int UPLOAD_IMAGE_SUCCESS = 10;// 图片上传成功
	private final int UPLOAD_IMAGE_FAIL = 11;// 图片上传失败
	private final int SET_PIC_TYPECOVER_SUCCESS = 7;// 设置封面成功
	private final int SET_PIC_TYPECOVER_FIALE = 4;// 设置封面失败
	private final int DEL_IMAGE_SUCCESS = 3;// 删除图片成功
	private final int DEL_IMAGE_FAIL = 8;// 删除图片失败
	private final int GET_PICTRUE_ALL = 9;// 未获取图片列表
	



	/**
	 * Builds the image-loader options, restores a pending camera file path after recreation, wires
	 * the views, then starts the first page load; initData must run before listenter because the
	 * listeners are attached to views it looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_list);
		animateFirstListener = new AnimateFirstDisplayListener();
		imageloader = ImageLoader.getInstance();
		context = PictureActivity.this;
		option = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.defaultpic)          
		.showImageForEmptyUri(R.drawable.error_pic)
		.showImageOnFail(R.drawable.error_pic)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		//将当前activity加入队列中
		MyApplication.getInstance().addActivity(PictureActivity.this);
		// After the activity is recreated while the camera app was open, filePath comes back here
		// so onActivityResult can still find the captured file.
		if (savedInstanceState != null) {
			filePath = savedInstanceState.getString("filePath");
			if (filePath != null) {
				imageFile = new File(filePath);
			}
		}
		initData();
		// Read after initData and before any adapter exists, so getView's cell size is known when
		// the first page arrives.
		screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		listenter();
		try {
			getPic_list();
		} catch (Exception e) {
		}

	}
	/**
	 * 初始化变量
	 * @return void
	 */
	private void initData(){
		// Looks up views, reads the intent extras and the user's role, and creates the shared
		// services; the "album" extra must be present because its uid, class uid and name are
		// dereferenced without a null check.
		selectid = new ArrayList<String>();
		dbHandler = new DatabaseService(context);
		backTv = (TextView)findViewById(R.id.back_tv);
		backTv.setText(getLastPageTitle(this));
		internetService = new InternetService(this);
		roleName = this.getUser_2().getRoleName();
		pb = (ProgressBar)findViewById(R.id.loading_title);
		progressBar = (ProgressBar)findViewById(R.id.downloadbar);
		// A fresh screen always starts with a first-page load.
		loadType = "one";
		
		pb = (ProgressBar) findViewById(R.id.loading_title);
		comeType = getIntent().getStringExtra("comeType");
		inflater = LayoutInflater.from(PictureActivity.this);
		dialog =new AlertDialog.Builder(this).create();
		dialogLayout = (LinearLayout) inflater.inflate(R.layout.dialog, null);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.dialog_add_picture, null);
		gridView = (GridView)findViewById(R.id.pic_gridView);
		title = (TextView)findViewById(R.id.title_name);
		
		plist = new ArrayList<PictureBean>();
		showList = new ArrayList<PictureBean>();
		edit = (TextView)findViewById(R.id.title_edit);
		edit.setText("选择");
		take_phone = (Button) view.findViewById(R.id.photograph);
		
		
		edit.setVisibility(View.VISIBLE);
		cancel = (TextView)findViewById(R.id.title_finish);
		cancel_btn = (LinearLayout)findViewById(R.id.title_back_btn);
		//操作区域
		operation = (LinearLayout)findViewById(R.id.operation_pic);
		del_btn = (Button)findViewById(R.id.del_pic_btn);
		phone_gallery = (Button) view.findViewById(R.id.phonegallery);
		pager = (HackyViewPager)findViewById(R.id.pager);
		//获取相册实体信息
		album = (AlbumBean) getIntent().getSerializableExtra("album");
		album_id = album.getPic_type_uid().trim();
		classUid = album.getPic_type_classuid();
		title.setText(album.getPic_type_name().trim());
		
		//学生查看班级相册时隐藏操作区域和编辑按钮
		try {
			// Students viewing a class album only browse and download, so the operation bar and
			// the "选择" button are hidden; a null roleName or comeType is caught and leaves them
			// visible.
			if(roleName.equals("student") && comeType.equals("class")){
				operation.setVisibility(View.GONE);
				edit.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 上下文菜单选择事件
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Item ids match those added in SelectOnLongTimeListener: 0 delete, 1 set cover, 3
		// download; id 2 ("取消") and anything else fall through to the superclass.
		switch (item.getItemId()) {
		case 0:
			try {
				DelPic();
			} catch (Exception e) {
			}
			break;
		case 1:
			try {
				setPicTypeCover();
			} catch (Exception e) {
			}
			break;
		case 3:
			loadImage();
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Downloads the long-pressed picture's original image; if a file with the same name already
	 * exists under DCIM/Camera the user is asked first, otherwise the download starts at once with
	 * the progress bar shown.
	 */
	private void loadImage() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Takes the text after the last '/', e.g. ".../img/abc.jpg" gives "abc.jpg"; a path
			// with no '/' gives the whole string because lastIndexOf returns -1.
			String filename = load_imgpath.substring(load_imgpath.lastIndexOf('/') + 1);
			String path = Environment.getExternalStorageDirectory()+"/DCIM/Camera/"+filename;
			File file = new File(path);
			if (file.exists()) {
				exist(file);
			}else{
				progressBar.setVisibility(View.VISIBLE);
				try {
					download(PictureActivity.load_imgpath, Environment.getExternalStorageDirectory());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else {
			Toast.makeText(PictureActivity.this, "SDCard错误", 1000).show();
		}
		
	}
	
	/**
	 * Confirmation dialog for an existing file: "确定" deletes it and restarts the download, "取消"
	 * leaves the file in place.
	 */
	private void exist(final File file) {
		final AlertDialog.Builder dialog = new AlertDialog.Builder(PictureActivity.this);
		dialog.setTitle("提示!");
		TextView text = new TextView(PictureActivity.this);
		text.setText("图片已存在，是否重新下载");
		dialog.setView(text);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				file.delete();	
				progressBar.setVisibility(View.VISIBLE);
				download(PictureActivity.load_imgpath, Environment.getExternalStorageDirectory());
			}
		});
		
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialog.setCancelable(false);
			}
		});
		dialog.create().show();
	}
	
	/**
	 * 事件监听
	 * @return void
	 */
	private void listenter(){
		// All title and operation buttons share the single onClick listener, which dispatches on
		// view id.
		edit.setOnClickListener(onClick);
		cancel.setOnClickListener(onClick);
		del_btn.setOnClickListener(onClick);
		take_phone.setOnClickListener(onClick);
		cancel_btn.setOnClickListener(onClick);
		phone_gallery.setOnClickListener(onClick);
		
		// A tap opens the viewer or the add sheet, while a long-press prepares the context menu
		// for one picture.
		gridView.setOnItemClickListener(new MyPicSelectOnItem());
		gridView.setOnItemLongClickListener(new SelectOnLongTimeListener());
		findViewById(R.id.load_pic_btn).setOnClickListener(onClick);
	}
	/**
	 * 删除图片请求
	 * @throws Exception
	 */
	private void DelPic() throws Exception{
		// Sends pic_uid_list to the server on a worker thread; result 1 means success, any other
		// value means failure and an exception becomes code 99, and handler hides the progress bar
		// in every case.
		pb.setVisibility(View.VISIBLE);
		doSomethingInWorkThread(new Runnable() {		
			@Override
			public void run() {
				try{
					int result = internetService.delImage(pic_uid_list);	
					if (result == 1) {
						handler.obtainMessage(DEL_IMAGE_SUCCESS).sendToTarget();
					}else {
						handler.obtainMessage(DEL_IMAGE_FAIL).sendToTarget();
					}	
				}catch(Exception e){
					handler.obtainMessage(99).sendToTarget();
				}
			}
		});
	}
	
	
	/**
	 * 选择图片UID
	 * @return
	 */
	private String getPic_Uid_List(){
		// Joins the selected uids with a trailing comma, e.g. ["a","b"] gives "a,b,"; an empty
		// selection gives "".
		sbUid = new StringBuffer();
		for(int i=0;i<selectedIdList.size();i++){
			sbUid.append(selectedIdList.get(i)+",");
		}
		return sbUid.toString();
	}
	/**
	 * 统一设置班级相片封面
	 * void
	 * */
	private void setPicTypeCover() throws Exception{
		// Sends pic_uid_list and album_id on a worker thread; as with deletion, only a result of 1
		// counts as success and an exception posts code 99.
		pb.setVisibility(View.VISIBLE);
		doSomethingInWorkThread(new Runnable() {
			@Override
			public void run() {
				try {
					int resultUid = internetService.setPicTypeCover(pic_uid_list,album_id);
					if(resultUid == 1){
						handler.obtainMessage(SET_PIC_TYPECOVER_SUCCESS).sendToTarget();
					}else{
						handler.obtainMessage(SET_PIC_TYPECOVER_FIALE).sendToTarget();
					}
				} catch (Exception e) {
					handler.obtainMessage(99).sendToTarget();
				}
			}
		});
	}
	
	
	/**
	 * 打开摄像机
	 * @return void
	 */
	private void openCamara(){
		// The camera writes its full-size output to temp.jpg in external storage because
		// EXTRA_OUTPUT is set, so the result intent carries no image.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); //指定开启系统相机的Action
		intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"temp.jpg")));// 指定图片保存到内存卡的路径
		startActivityForResult(intent,PHOTOHRAPH);//启动activity同时放回结果。
		
	}
	/**
	 * Same back logic as onKeyDown: leaves the pager view if it is showing, otherwise closes the
	 * activity.
	 */
	private void backListener(){
		if (imageIsShowing) {
			imageIsShowing = false;
			
			edit.setVisibility(View.VISIBLE);
			pager.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			mPullToRefreshView.setVisibility(View.VISIBLE);
			if(roleName.equals("student") && comeType.equals("class")){
				edit.setVisibility(View.GONE);
			}
		}else {
			finish();
		}
	}
	/**
	 * 删除相片
	 * void
	 */
	private void picDel(){
		// Nothing happens beyond a toast when no picture is selected; otherwise the uid list is
		// built before the dialog so the confirm button deletes exactly what was selected when it
		// opened.
		if(isCheckPicture()){
			pic_uid_list = getPic_Uid_List();
			
			// The confirm button runs DelPic and closes the dialog; the cancel button only closes
			// it, and back or outside touches cannot dismiss it.
			final Dialog dialog = new Dialog(PictureActivity.this, R.style.dialog);
			LayoutInflater inflater = LayoutInflater.from(PictureActivity.this);
			View view = inflater.inflate(R.layout.dialog_point, null);
			dialog.setContentView(view);

			View btn1 = view.findViewById(R.id.btn_ok);
			View btn2 = view.findViewById(R.id.btn_cancel);
			btn1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						DelPic();
					} catch (Exception e) {
					}
					dialog.dismiss();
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
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			// Sizes the dialog to 60% of the display width and 30% of its height, e.g. 1080x1920
			// gives 648x576, at 80% opacity.
			lp.width = (int) (display.getWidth() * 0.6); // 宽度
			lp.height = (int) (display.getHeight() * 0.3);
			lp.alpha = 0.8f;
			dialog.getWindow().setAttributes(lp);
			
		}
		
	}
	 
	/**
	 * Returns true only when at least one uid is selected, and shows a toast otherwise.
	 */
	private boolean isCheckPicture(){
		boolean returnValue = false;
		if(selectedIdList.size()>0){
			returnValue = true;
		}else{
			Toast.makeText(PictureActivity.this, "请选择图片", Toast.LENGTH_SHORT).show();
		}
		return returnValue;
	}
	

	
	
	/**
	 * Shared click handler; entering or leaving selection mode sets a new PictureAdapter on plist
	 * so every cell is redrawn with or without its check mark and tap listener.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.title_back_btn:
				backListener();
				break;
				//删除相片
			case R.id.del_pic_btn:
				picDel();
				break;
			//操作按钮
			case R.id.title_edit:
				//显示完成和取消按钮
				edit.setVisibility(View.GONE);
				// The cancel text carries the current selection count, e.g. "(0)取消" on entry.
				cancel.setVisibility(View.VISIBLE);
				operation.setVisibility(View.VISIBLE);
				if(PictureActivity.this.roleName.equals("student") && comeType.equals("class")){
						
					findViewById(R.id.del_pic_linear).setVisibility(View.GONE);
					
				}
				// choose must be set before the new adapter is attached, because getView reads it
				// while binding cells.
				choose = true;
				cancel.setText("("+selectedIdList.size()+")取消");
				gridView.setAdapter(new PictureAdapter(plist));
				break;
				//取消相片
			case R.id.title_finish:
				//显示编辑按钮，隐藏取消和操作区域
				edit.setVisibility(View.VISIBLE);
				cancel.setVisibility(View.GONE);
				operation.setVisibility(View.GONE);
				choose = false;
				
				// Leaving selection mode drops every selected uid and url so the next session
				// starts empty.
				selectedIdList.clear();
				selectedUrlList.clear();
				gridView.setAdapter(new PictureAdapter(plist));
				break;
			
			case 0:
				openCamara();
				break;
			}
		}
	};
	/**
	 * 异步获取图片列表信息
	 * void
	 */
	
	public void getPic_list(){
		// Fetches page "page" of the album on a worker thread and replaces plist with the result
		// before posting a message; equal size to the last count posts GET_PICTRUE_ALL, otherwise
		// total is updated and GET_PICTRUE_SUCCESS is posted.
		try {
			// The modal loading dialog and the title progress bar stay up until handler processes
			// whatever message the worker posts.
			showDialog("正在加载数据");
			pb.setVisibility(View.VISIBLE);
			doSomethingInWorkThread(new Runnable() {
				@Override
				public void run() {
					try {
						plist = internetService.getPictureList(album_id, page+"", pagesize+"", comeType, loadType);
						// Example: first load returns 20 items, total is 0, so success and total
						// becomes 20; a later fetch that again returns 20 items is reported as
						// "all loaded" and the grid is not updated.
						if (total == plist.size()) {
							handler.obtainMessage(GET_PICTRUE_ALL).sendToTarget();
						}else {
							total = plist.size();
							handler.obtainMessage(GET_PICTRUE_SUCCESS).sendToTarget();
						}
						
					
					} catch (Exception e) {
						// Any exception, including a null list from the service, ends the load
						// with GET_PICTRUE_FAIL, which handler does not switch on but still clears
						// the loading indicators.
						handler.obtainMessage(GET_PICTRUE_FAIL).sendToTarget();
					}
				}
			});
		} catch (Exception e1) {
		}
	}
	
	
	/**
	 * 获取对应位置
	 * @return
	 */
	private int getPosition(){
		
		// Returns the 1-based position in showList of the picture whose thumbnail path equals
		// path, e.g. a match at index 2 gives 3; with no match it returns showList.size().
		int a = 0;
		for(int i=0; i<showList.size(); i++){
			a++;
			if(path.equals(showList.get(i).getPic_image_paht())){
				break;
			}
			
		}
		return a;
	}
	
	/**
	 * 获取图片地址
	 * @return
	 */
	private List<String> getImage(){
		// Collects the original-image path of every picture in showList, in the same order
		// getPosition counts them.
		List<String> temp = new ArrayList<String>();
		for(int i=0 ; i<showList.size(); i++){
			temp.add(showList.get(i).getImgOPath());
		}
		
		return temp;
	}
	
	/**
	 * 实例化需要显示的图片
	 * @return
	 */
	private List<PictureBean> getShowImage() {

		// Students in a class album see no add tile, so every item is kept; in all other cases
		// index 0 is the add tile and is skipped, e.g. a plist of 5 gives 4 pictures.
		showList = new ArrayList<PictureBean>();
		if( comeType.equals("class") && roleName.equals("student")){
			for(int i=0; i<plist.size(); i++){
				showList.add(plist.get(i));
				
			}
		}else{
			for(int i=0; i<plist.size(); i++){
				if(i!=0)
					showList.add(plist.get(i));
			}
		} 
				
		return showList;
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	/**
	 * Grid adapter; position 0 is drawn as the add tile for person albums and for non-students in
	 * class albums, every other cell loads its thumbnail through the shared ImageLoader.
	 */
	public class PictureAdapter extends BaseAdapter{
		
		/**
		 * Points at whatever list it was given; the "more" path in handler swaps this field and
		 * notifies instead of building a new adapter.
		 */
		private List<PictureBean> plist ;
		public PictureAdapter(List<PictureBean> plist){
			this.plist = plist;
		}

		@Override
		public int getCount() {
			return plist.size();
		}

		@Override
		public Object getItem(int position) {
			return plist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			// Each thumbnail is a square a third of the screen wide, e.g. 1080 px gives 360x360.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth/3, screenWidth/3);
			final int index = position;
			// Standard view recycling: a recycled cell reuses its ViewHolder, so every visible
			// property has to be set again on each bind.
			if(convertView ==null){
				holder = new ViewHolder();
				convertView= getLayoutInflater().inflate(R.layout.item_picture_list, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.pic_image);
				holder.checkbtn = (ImageButton) convertView.findViewById(R.id.check_btn);
				holder.imageView.setLayoutParams(lp);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Personal album: position 0 is always the add tile and is never selectable.
			if(comeType.equals("person")){
				if(position==0){
					holder.imageView.setImageResource(R.drawable.add_pic);
					holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					holder.imageView.setPadding(5, 5, 5, 5);
				}else{
					imageloader.displayImage(plist.get(position).getPic_image_paht(), holder.imageView, option, animateFirstListener);
				}
				//选择操作
				if(choose){
					// Tapping toggles the picture's uid in selectedIdList and its bean in
					// selectList together, then refreshes the count and redraws the grid.
					holder.imageView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							if(position!=0){
								if(!selectedIdList.contains(plist.get(index).getPic_uid())){
									selectedIdList.add(plist.get(index).getPic_uid());
									selectList.add(plist.get(index));
								}else{
									selectedIdList.remove(plist.get(index).getPic_uid());
									selectList.remove(plist.get(index));
								}
								
								cancel.setText("("+selectedIdList.size()+")取消");
								notifyDataSetChanged();
							}
							
						}
					});
					// The check button is shown first and then hidden again unless this picture's
					// uid is selected.
					holder.checkbtn.setVisibility(View.VISIBLE);
					if(selectedIdList.contains(plist.get(index).getPic_uid())){
						holder.checkbtn.setTag(1);
					}else{
						holder.checkbtn.setVisibility(View.GONE);
					}
				}
			}
			//班级相册
			if(comeType.equals("class")){
				// Teachers and other non-student roles see the add tile at position 0 of a class
				// album.
				if(!roleName.equals("student") ){
					
					if(position==0){
						holder.imageView.setImageResource(R.drawable.add_pic);
						
					}else{
						imageloader.displayImage(plist.get(position).getPic_image_paht(), holder.imageView, option, animateFirstListener);
					}
					
				}else{
					// Students see no add tile, so every position, including 0, is a real picture.
					imageloader.displayImage(plist.get(position).getPic_image_paht(), holder.imageView, option, animateFirstListener);
					holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					
				}
				//选择状态
				if(choose){
					holder.imageView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// For students every position toggles; for other roles position 0 is
							// the add tile and is ignored.
							if( !comeType.equals("class") || roleName.equals("student")){
								if(!selectedIdList.contains(plist.get(index).getPic_uid())){
									selectedIdList.add(plist.get(index).getPic_uid());
									selectList.add(plist.get(index));						
								}else{
									selectedIdList.remove(plist.get(index).getPic_uid());						
									selectList.remove(plist.get(index));						
								}
							
								cancel.setText("("+selectedIdList.size()+")取消");
								notifyDataSetChanged();
							}else{
								if(position!=0){
									if(!selectedIdList.contains(plist.get(index).getPic_uid())){
										selectedIdList.add(plist.get(index).getPic_uid());
										selectList.add(plist.get(index));
									}else{
										selectedIdList.remove(plist.get(index).getPic_uid());
										selectList.remove(plist.get(index));
									}
								
									cancel.setText("("+selectedIdList.size()+")取消");
									notifyDataSetChanged();
								}
							}
							
						}
					});
					holder.checkbtn.setVisibility(View.VISIBLE);
					if(selectedIdList.contains(plist.get(index).getPic_uid())){
						holder.checkbtn.setTag(1);
					}else{
						holder.checkbtn.setVisibility(View.GONE);
					}
					
				}
			}
			return convertView;
		}

		/**
		 * Caches the two child views of a cell so recycled cells skip findViewById.
		 */
		class ViewHolder {
			
			ImageView imageView;
			ImageButton checkbtn;

		} 
	
	}
	/**
	 * 图片添加选项
	 * void
	 */
	private void addPictureDialogChoice(){
		
		// Bottom sheet with gallery, camera and cancel buttons, full width and placed at the
		// bottom of the screen, dismissed by an outside touch.
		View view = getLayoutInflater().inflate(R.layout.dialog_add_picture, null);
		final Dialog dialog = new Dialog(PictureActivity.this,R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();  
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();  
		wl.x = 0;  
		// A y equal to the display height pushes the window to the bottom edge.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();  
		       // 以下这两句是为了保证按钮可以水平满屏  
		wl.width = android.view.ViewGroup.LayoutParams.FILL_PARENT;  
		wl.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;  
		        // 设置显示位置  
		dialog.onWindowAttributesChanged(wl);  
		        // 设置点击外围解散  
		dialog.setCanceledOnTouchOutside(true); 
		dialog.show();
		final Button gallery = (Button) view.findViewById(R.id.phonegallery);
		final Button cancel = (Button) view.findViewById(R.id.cancel);
		final Button camera = (Button) view.findViewById(R.id.photograph);
		gallery.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PictureActivity.this, PickPhotoDetialActivity.class);
				dialog.dismiss();
				Bundle b = new Bundle();
				// The picker is asked for at most 9 images; its result returns with request code 1
				// and a "pics" string list.
				intent.putExtra("max", 9);
				b.putString("lastPageTitle", "相册");
				intent.putExtras(b);
				startActivityForResult(intent, 1);
			}
		});
		
		
		
		camera.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each capture gets a new file named by the current time in milliseconds under
				// DCIM/Camera; filePath is kept in a field and saved in onSaveInstanceState so the
				// result can still find it.
				filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/" + System.currentTimeMillis() + ".jpg";
				imageFile = new File(filePath);
				// The empty file is created before the camera opens; if the capture is cancelled
				// onActivityResult deletes it because its length is still 0.
				if(!imageFile.exists()){
					try {
						imageFile.createNewFile();
					} catch (IOException e) {
					}
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
				Bundle b = new Bundle();
				b.putString("lastPageTitle", "相册");
				intent.putExtras(b);
				// Request code 2 marks a camera capture in onActivityResult.
				startActivityForResult(intent, 2); 
				dialog.dismiss();
			}

		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});;
		
	}
	/**
	 * Shows the shared modal progress dialog with the given text; the content is set after show()
	 * so AlertDialog's own layout, installed when it is first shown, does not replace it.
	 */
	public void showDialog(String message){
		dialog.show();
		dialog.getWindow().setContentView(dialogLayout);
		dialog.setCanceledOnTouchOutside(false);
		TextView text = (TextView) dialogLayout.findViewById(R.id.message_progress);
		text.setText(message);
	}
	/**
	 * Runs on the UI thread and turns worker results into UI changes; whatever the code, the
	 * loading dialog and title progress bar are hidden afterwards, and any exception while
	 * handling is swallowed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
			
				switch (msg.what) {
					case GET_PICTRUE_SUCCESS:
						// An empty result leaves the grid unchanged.
						if (plist.size() > 0) {
							if (loadType.equals("one")) {
								
								adapter = new PictureAdapter(plist);
								gridView.setVisibility(View.VISIBLE);
								gridView.setAdapter(adapter);
							}else if (loadType.equals("more")) {
								// "more" reuses the grid's current adapter, so the first load
								// must have succeeded before this runs.
								adapter = (PictureAdapter) gridView.getAdapter();
								adapter.plist = plist;
								adapter.notifyDataSetChanged();
							}
							 
						}
						break;
					// Shown for both the first page and later pages when the returned count did
					// not change.
					case GET_PICTRUE_ALL:
						if (loadType.equals("one")) {
							showMsgShort("暂无上传图片");
						}else {
							showMsgShort("已加载全部图片");
						}
						break;
					case SET_PIC_TYPECOVER_SUCCESS:
						Toast.makeText(PictureActivity.this, "设置成功！", Toast.LENGTH_SHORT).show();
						// On success the activity finishes and returns RESULT_OK to its caller,
						// adding the class uid under "classID" for class albums.
						Intent intent = new Intent();
						if(comeType.equals("class")){
							intent.putExtra("classID", classUid);
						}
						setResult(RESULT_OK,intent);
						finish();
						break;
					case SET_PIC_TYPECOVER_FIALE:
						Toast.makeText(PictureActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
						break;
					case DEL_IMAGE_SUCCESS:
						// page, total and loadType are reset before the reload so that its result
						// rebuilds the adapter from page 1 instead of notifying the old one.
						page = 1;
						total = 0;
						loadType = "one";
						getPic_list();
						selectList.clear();

						selectedIdList.clear();
						selectedUrlList.clear();
						selectList = new ArrayList<PictureBean>();
						choose = false;
						edit.setVisibility(View.VISIBLE);
						cancel.setVisibility(View.GONE);
						operation.setVisibility(View.GONE);
						Toast.makeText(PictureActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
						break;
					// Deletes the local camera file once the server has it, then reloads from page
					// 1 exactly as after a deletion.
					case UPLOAD_IMAGE_SUCCESS:
						Toast.makeText(PictureActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
						if (filePath != null) {
							File file = new File(filePath);
							if (file.exists()) {
								file.delete();
							}
						}
						page = 1;
						total = 0;
						loadType = "one";
						getPic_list();
						break;
					
					case UPLOAD_IMAGE_FAIL:
						Toast.makeText(PictureActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
						break;
					// Code 6 clears the selection and leaves selection mode; no path in this class
					// sends it, so any sender must keep the same meaning.
					case 6:
						Toast.makeText(PictureActivity.this, "图片已下载到/DCIM/Camera/", Toast.LENGTH_LONG).show();
						selectList.clear();
						edit.setVisibility(View.VISIBLE);
						cancel.setVisibility(View.GONE);
						operation.setVisibility(View.GONE);
						choose = false;

						selectedIdList.clear();
						selectedUrlList.clear();
						gridView.setAdapter(new PictureAdapter(plist));
						break;
					// Any worker exception during delete, cover, list or camera upload requests
					// posts 99.
					case 99:
						showNetwrokException();
						break;
				
				
				}
				// dialog here is the activity's loading AlertDialog, not the confirm dialogs built
				// locally in picDel or addPictureDialogChoice.
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				pb.setVisibility(View.GONE);
			} catch (Exception e) {
			}

		}
	};
	/**
	 * Path of the camera output file; set when the camera is launched and restored from the saved
	 * state bundle.
	 */
	String filePath =null;
	private File imageFile ;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so a capture survives the activity being destroyed while the camera app is in
		// front.
		outState.putString("filePath", filePath);
	}

	/**
	 * Handles results from the camera (code 2) and the gallery picker (code 1); both paths upload
	 * to album_id on a worker thread and report through handler.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful capture is uploaded as a one-item path list; a missing file only shows a
		// toast.
		if(resultCode==RESULT_OK&&requestCode==2){
			if (imageFile.exists()) {
				final List<String> selectid = new ArrayList<String>();
				selectid.add(filePath);
				showDialog("图片上传中");
				try {
					doSomethingInWorkThread(new Runnable() {
						@Override
						public void run() {
							try {
								CodeEntityResult result = internetService.uploadImage(album_id,
										classUid, comeType, selectid);
								// The server signals success with code 10000; any other code is a
								// failure.
								if (result.getCode() == 10000) {
									handler.obtainMessage(UPLOAD_IMAGE_SUCCESS).sendToTarget();
								}else {
									handler.obtainMessage(UPLOAD_IMAGE_FAIL).sendToTarget();
								}
							} catch (Exception e) {
								handler.obtainMessage(99).sendToTarget();
							}
						}
					});
				} catch (Exception e1) {
				}
				  
			}else {
				Toast.makeText(PictureActivity.this, "图片文件不存在", Toast.LENGTH_SHORT).show();
			}
			
		}
		// Runs for every camera result, so a cancelled capture does not leave an empty placeholder
		// file behind.
		if (requestCode == 2) {
			File file = new File(filePath);
			if (file.length() == 0) {
				file.delete();
			}
		}
		// A null intent means the picker was closed without choosing, so nothing is uploaded.
		if(requestCode==1){
				if(data==null){
					
					return;
				}else{
					// The selection is kept in a field so the worker runnable can read it; an
					// exception in that upload posts UPLOAD_IMAGE_FAIL rather than 99.
					selectid = data.getStringArrayListExtra("pics");
					showDialog("图片上传中");
					try {
						doSomethingInWorkThread(new Runnable() {
			
							@Override
							public void run() {
								try {
									CodeEntityResult result = internetService.uploadImage(album_id,
											classUid, comeType, selectid);
									if (result.getCode() == 10000) {
										handler.obtainMessage(UPLOAD_IMAGE_SUCCESS).sendToTarget();
									}else {
										handler.obtainMessage(UPLOAD_IMAGE_FAIL).sendToTarget();
									}
								} catch (Exception e) {
									handler.obtainMessage(UPLOAD_IMAGE_FAIL).sendToTarget();
								}
							}
						});
					} catch (Exception e1) {
					}
					
			   }
		}
	}
	
	private List<String> selectid = null;
 
	
	/**
	 * Tap on a cell: the add tile opens the add sheet, any other picture opens ImgDetail with
	 * every viewable path and the index of the tapped one.
	 */
	class MyPicSelectOnItem implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// getShowImage rebuilds showList here, and getPosition and getImage below read it, so
			// this call must come first.
			pagerAdapter = new ImagePagerAdapter(getShowImage(), PictureActivity.this);
			if(comeType.equals("class")){
				if(!roleName.equals("student")){
					// Non-students in a class album: position 0 is the add tile.
					if (position == 0) {
						addPictureDialogChoice();
					} else {
						// The tapped picture's thumbnail path is what getPosition matches against
						// showList.
						PictureActivity.path = plist.get(position).getPic_image_paht();
						positionId = getPosition();
						try {
							
							//跳转到图片显示界面
							Intent intent = new Intent(context,ImgDetail.class);
							//放入数据
							Bundle bundle = new Bundle();
							//图片总数
							bundle.putInt("Count", showList.size());
							//上一界面标题名
							bundle.putString("lastPageTitle","班级空间");
							//图片路径
							bundle.putStringArrayList("ImgPaths", (ArrayList<String>) getImage());
							//当前显示图片的位置
							bundle.putInt("currentImg", positionId);
							// Every entry gets the grid's own screen position, so both lists hold
							// showList.size() copies of the same point.
							ArrayList<Integer> locationXs = new ArrayList<Integer>();
							ArrayList<Integer> locationYs = new ArrayList<Integer>();
							GridView img = (GridView)findViewById(R.id.pic_gridView);
							for(int i=0 ; i<showList.size() ; i++ ){
								
								int[] location = new int[2];
								img.getLocationOnScreen(location);
								
								locationXs.add(location[0]);
								locationYs.add(location[1]);
							}
							
							bundle.putIntegerArrayList("locationX", locationXs);
							bundle.putIntegerArrayList("locationY", locationYs);
							// The grid's width and height are sent alongside the position lists.
							intent.putExtra("width", img.getWidth());
							intent.putExtra("height", img.getHeight());
							intent.putExtras(bundle);
							
							context.startActivity(intent);
							((Activity) context).overridePendingTransition(R.anim.imgenter, R.anim.imgexit);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				   } else {
					   // Students: no add tile, so every position opens the viewer.
					   path = plist.get(position).getPic_image_paht();
					   positionId = getPosition();
					    //跳转到图片显示界面
					    try {
					    		
						   Intent intent = new Intent(context,ImgDetail.class);
								//放入数据
						   Bundle bundle = new Bundle();
								//图片总数
						   bundle.putInt("Count", showList.size());
								//上一界面标题名
						   bundle.putString("lastPageTitle","班级空间");
								//图片路径
						   bundle.putStringArrayList("ImgPaths", (ArrayList<String>) getImage());
								//当前显示图片的位置
						   bundle.putInt("currentImg", positionId);
						   ArrayList<Integer> locationXs = new ArrayList<Integer>();
						   ArrayList<Integer> locationYs = new ArrayList<Integer>();

						   GridView img = (GridView)findViewById(R.id.pic_gridView);
						   for(int i=0 ; i<showList.size() ; i++ ){
								
								int[] location = new int[2];
								img.getLocationOnScreen(location);
								
								locationXs.add(location[0]);
								locationYs.add(location[1]);
						   }
							
						   bundle.putIntegerArrayList("locationX", locationXs);
						   bundle.putIntegerArrayList("locationY", locationYs);
							intent.putExtra("width", img.getWidth());
							intent.putExtra("height", img.getHeight());
						   intent.putExtras(bundle);
								
							context.startActivity(intent);
							((Activity) context).overridePendingTransition(R.anim.imgenter, R.anim.imgexit);
						} catch (Exception e) {
							e.printStackTrace();
						}
				   }
				}else {
					// Personal album: position 0 is the add tile, like the teacher's class album.
					if (position == 0) {
						addPictureDialogChoice();
					}else {
						path = plist.get(position).getPic_image_paht();
						positionId = getPosition();
						//跳转到图片显示界面
						try {
							Intent intent = new Intent(context,ImgDetail.class);
								//放入数据
							Bundle bundle = new Bundle();
								//图片总数
							bundle.putInt("Count", showList.size());
								//上一界面标题名
							bundle.putString("lastPageTitle","班级空间");
								//图片路径
							bundle.putStringArrayList("ImgPaths", (ArrayList<String>) getImage());
								//当前显示图片的位置
							bundle.putInt("currentImg", positionId);
							
							ArrayList<Integer> locationXs = new ArrayList<Integer>();
							ArrayList<Integer> locationYs = new ArrayList<Integer>();
							// The grid is looked up inside the loop; with an empty showList it
							// stays null and getWidth throws, which the catch below prints.
							GridView img =null;
							for(int i=0 ; i<showList.size() ; i++ ){
								
								int[] location = new int[2];
								img = (GridView) findViewById(R.id.pic_gridView);
								img.getLocationOnScreen(location);
								
								locationXs.add(location[0]);
								locationYs.add(location[1]);
							}
							bundle.putIntegerArrayList("locationX", locationXs);
							bundle.putIntegerArrayList("locationY", locationYs);
							intent.putExtra("width", img.getWidth());
							intent.putExtra("height", img.getHeight());
							intent.putExtras(bundle);
							
							context.startActivity(intent);
							((Activity) context).overridePendingTransition(R.anim.imgenter, R.anim.imgexit);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
						
		}
}
	
	/**
	 * Long-press on a cell: the add tile only registers the grid for a context menu, a picture
	 * gets a role-dependent menu and has its uid and original path stored for the chosen action.
	 */
	class SelectOnLongTimeListener implements AdapterView.OnItemLongClickListener{

		@Override
		public boolean onItemLongClick(AdapterView<?> adapter, View v,
				int position, long id) {
			// The add tile (position 0 when it exists) gets no picture menu and stores nothing.
			if((position==0 && (roleName.equals("student")==false)) 
				  
					  || (comeType.equals("person") && position==0)){
				registerForContextMenu(gridView);
			}else{
					// Teachers and personal-album owners get delete, set cover, download and
					// cancel; the ids match the switch in onContextItemSelected.
					if(comeType.equals("person") || (comeType.equals("class")) && !roleName.equals("student")){
						gridView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
		
							@Override
							public void onCreateContextMenu(ContextMenu menu, View menuView,
									ContextMenu.ContextMenuInfo menuInfo) {
								menu.setHeaderTitle("选择操作");
								menu.add(0, 0, 0, "删除相片");
								menu.add(0, 1, 0, "设为相册封面");
								menu.add(0, 3, 0, "下载图片");
								menu.add(0, 2, 0, "取消");
							}
						});
					} else if(comeType.equals("class") && roleName.equals("student")){
						// Students in a class album may only download.
						gridView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
							
							@Override
							public void onCreateContextMenu(ContextMenu menu, View menuView,
									ContextMenu.ContextMenuInfo menuInfo) {
								menu.setHeaderTitle("选择操作");
								menu.add(0, 3, 0, "下载图片");
								menu.add(0, 2, 0, "取消");
							}
						});
						
					}
					// These static fields are what DelPic, setPicTypeCover and loadImage read, so
					// the menu action always targets the most recently long-pressed picture.
					try {
						pic_uid_list = plist.get(position).getPic_uid().trim();
						load_imgpath = plist.get(position).getImgOPath().trim();
					} catch (Exception e) {
						showMsgShort("操作失败");
						
					}
				
			}
			// Returning false leaves the long press unconsumed, which lets the grid go on to open
			// its context menu.
			return false;
		}
		
	}
	
	/**
	 * 监听back,显示大图时点击back先返回列表，否则返回上页
	 */
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled; any other key returns false without reaching the
		// superclass.
		boolean ret = false;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// While the pager is showing, back restores the grid and the pull-to-refresh view and
			// keeps the activity open.
			if (imageIsShowing) {
				imageIsShowing = false;
				
				edit.setVisibility(View.VISIBLE);
				pager.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				mPullToRefreshView.setVisibility(View.VISIBLE);
				if(roleName.equals("student") && comeType.equals("class")){
					edit.setVisibility(View.GONE);
				}
			}else {
				ret = super.onKeyDown(keyCode, event);
			}
		}
		return ret;
	}
	
	/**
	 * Pull-up at the bottom of the grid loads the next page after a 1000 ms delay.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {

		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
			
				// "more" makes a successful fetch feed the existing adapter instead of building a
				// new one.
				loadType = "more";
				page++;
				getPic_list();
				mPullToRefreshView.onFooterRefreshComplete();
			
			}

		}, 1000);
	}
	
	
	/**
	 * Downloads path into savedir on a new thread and reports progress through handler1 with code
	 * 1 and the byte count under "size", or code -1 on failure.
	 */
	private void download(final String path,final File savedir) {
		new Thread(new Runnable() {
			public void run() {
				FileDownloader loader = new FileDownloader(PictureActivity.this, path, savedir, 3);
				// The progress bar maximum comes from the file size the downloader reports, so a
				// size of 0 makes the first progress update count as complete.
				progressBar.setMax(loader.getFileSize());
				try {
					loader.download(new DownloadProgressListener() {
						public void onDownloadSize(int size) {
							Message msg = new Message();
							msg.what = 1;
							msg.getData().putInt("size", size);
							handler1.sendMessage(msg);
						}
					});
				} catch (Exception e) {
					handler1.obtainMessage(-1).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * UI-thread receiver for download progress, separate from handler because its codes 1 and -1
	 * would collide with the list codes.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressBar.setProgress(msg.getData().getInt("size"));
				// The download counts as finished when progress reaches the maximum, e.g. 512000
				// of 512000 bytes; the bar is then hidden and reset to 0 for the next download.
				if (progressBar.getProgress() == progressBar.getMax()) {
					progressBar.setVisibility(View.GONE);
					progressBar.setProgress(0);
					Toast.makeText(PictureActivity.this, "已下载到/DCIM/Camera", 1000).show();
				}
				break;
			// Failure hides the bar but leaves its progress value as it was.
			case -1:
				Toast.makeText(PictureActivity.this, "下载失败", 1000).show();
				progressBar.setVisibility(View.GONE);
				break;
				
			
			}
		}
	};
	
	
}
