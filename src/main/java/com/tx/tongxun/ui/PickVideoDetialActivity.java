/*
 * Builds the list of video paths on creation and again after each recording, and a grid adapter
 * shows it behind a fixed first tile. Taps toggle paths in selectedUri up to canSelectNumber, and
 * the confirm button returns that list. Selections are kept by path, so they survive a reload of
 * the list.
 */
package com.tx.tongxun.ui;

import android.content.Intent;
import android.database.Cursor;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.util.UploadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Grid picker over the device's videos, like the photo pickers: the first tile records a new
 * video (RecorderActivity), the others are the recordings in UploadUtil.savePath and the videos
 * MediaStore knows, newest first. It returns the chosen file paths (plain paths, not file://
 * urls) under "pics", at most "max" of them.
 */
public class PickVideoDetialActivity extends BaseActivity implements OnClickListener {
	/**
	 * Request code for RecorderActivity; onActivityResult reloads the list only for this code.
	 */
	private static final int RECORD_VIDEO = 2;
	private TextView title_tv;
	private LinearLayout back_btn;
	private TextView complete;
	private TextView backTv;
	private GridView mVideoGridView;
	private VideoAdapter adapter;
	private List<String> videos;
	/**
	 * The chosen paths in tap order; this ArrayList is what goes back under "pics".
	 */
	private ArrayList<String> selectedUri;
	private int canSelectNumber; // 单次最多可选数量
	private int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_photo_detial);
		initData();
		MyApplication.getInstance().addActivity(this);
	}

	private void initData() {
		canSelectNumber = getIntent().getIntExtra("max", 1);
		selectedUri = new ArrayList<String>();
		backTv = (TextView) findViewById(R.id.back_tv);
		backTv.setText(getLastPageTitle(this));
		// Loaded before the adapter exists, because getCount reads videos straight away.
		videos = getVideos();
		complete = (TextView) findViewById(R.id.title_complete_btn);
		complete.setVisibility(View.VISIBLE);
		complete.setOnClickListener(this);
		complete.setText("确定");
		// Stored for the tile size, which is a third of the width: 1080 pixels gives 360 by 360
		// tiles.
		screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		back_btn = (LinearLayout) findViewById(R.id.title_back_btn);
		back_btn.setOnClickListener(this);
		title_tv = (TextView) findViewById(R.id.title_name);
		title_tv.setText("选择视频");
		mVideoGridView = (GridView) findViewById(R.id.photo_grid);
		adapter = new VideoAdapter();
		mVideoGridView.setAdapter(adapter);
	}

	/**
	 * 本机视频：录制的视频（UploadUtil.savePath）在前，然后是媒体库里的视频，各自新的在前
	 */
	private List<String> getVideos() {
		List<String> list = new ArrayList<String>();
		// listFiles returns null when the folder does not exist or is not a directory, and then
		// only MediaStore videos are listed.
		File[] recorded = new File(UploadUtil.savePath).listFiles();
		if (recorded != null) {
			Arrays.sort(recorded, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					// The arguments are swapped (b before a) so the newest file by modification
					// time comes first.
					return Long.compare(b.lastModified(), a.lastModified());
				}
			});
			for (File f : recorded) {
				// Lower-cased so "CLIP.MP4" also matches; other files in the folder are skipped.
				String name = f.getName().toLowerCase();
				if (name.endsWith(".mp4") || name.endsWith(".3gp")) {
					list.add(f.getAbsolutePath());
				}
			}
		}
		// MediaStore rows are not filtered by extension, and the query may return null.
		Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media.DATA }, null, null,
				MediaStore.Video.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					// Exact string comparison: a recorded file that MediaStore also indexes under
					// the same absolute path is listed once, in the recorded section.
					if (path != null && !list.contains(path)) {
						list.add(path);
					}
				}
			} finally {
				// Closed in finally so that a failure while reading does not leave the cursor
				// open.
				cursor.close();
			}
		}
		return list;
	}

	@Override
	public void onClick(View src) {
		switch (src.getId()) {
		case R.id.title_back_btn:
			finish();
			break;
		case R.id.title_complete_btn:
			// An empty selection is not returned; the screen stays open and shows a hint.
			if (selectedUri.size() != 0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("pics", selectedUri);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				showMsgLong("请选择视频");
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The recorder sets no result; whatever it saved shows once the list is read again.
		if (requestCode == RECORD_VIDEO) {
			// Reloaded whatever the result code; selectedUri is untouched, and since the grid
			// matches by path, earlier picks still show as checked.
			videos = getVideos();
			adapter.notifyDataSetChanged();
		}
	}

	private class VideoAdapter extends BaseAdapter {
		LayoutInflater inflater = getLayoutInflater();

		@Override
		public int getCount() {
			// One extra tile for the record button, so three videos give a count of 4.
			return videos.size() + 1;
		}

		@Override
		public String getItem(int position) {
			// Position 0 is the record tile and has no path; position 2 maps to videos.get(1).
			return position == 0 ? null : videos.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_pick_photo_grid, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.image);
				holder.pickBtn = (ImageButton) convertView.findViewById(R.id.check_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ImageButton pickBtn = holder.pickBtn;
			// Size, scale type and padding are reset on every bind because a recycled view may
			// last have shown the other kind of tile.
			holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth / 3, screenWidth / 3));
			final String path = getItem(position);
			if (position == 0) {
				pickBtn.setVisibility(View.INVISIBLE);
				holder.imageView.setImageResource(R.drawable.add_pic);
				holder.imageView.setScaleType(ScaleType.FIT_XY);
				holder.imageView.setPadding(5, 5, 5, 5);
			} else {
				// The check mark is taken from selectedUri each time, so a recycled view does not
				// keep another video's state.
				pickBtn.setVisibility(selectedUri.contains(path) ? View.VISIBLE : View.INVISIBLE);
				// The thumbnail is decoded on the UI thread on every bind.
				holder.imageView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(path,
						MediaStore.Images.Thumbnails.MINI_KIND));
				holder.imageView.setScaleType(ScaleType.CENTER_CROP);
				holder.imageView.setPadding(0, 0, 0, 0);
			}
			// A new listener on each bind captures this position and path, so a recycled view acts
			// for the row it now shows.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position == 0) {
						startActivityForResult(new Intent(PickVideoDetialActivity.this,
								RecorderActivity.class), RECORD_VIDEO);
					} else if (selectedUri.contains(path)) {
						selectedUri.remove(path);
						pickBtn.setVisibility(View.INVISIBLE);
					} else if (selectedUri.size() < canSelectNumber) {
						selectedUri.add(path);
						pickBtn.setVisibility(View.VISIBLE);
					} else {
						// With max 2 and two videos already picked, a third tap only shows this
						// hint; unselecting one frees a slot.
						showMsgShort("最多选择" + canSelectNumber + "个");
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
			ImageButton pickBtn;
		}
	}
}
