/*
 * Shows a grid of students whose height and weight a teacher can record. On each resume the list
 * is fetched on a worker thread, and a handler on the main thread refreshes the grid or shows an
 * error. Tapping a tile opens an entry dialog, and values that pass the range checks are submitted
 * on a worker thread behind a progress dialog. The result comes back through the same handler. The
 * shared `info` list is read by the adapter, replaced by each fetch and updated by each successful
 * submit, which is what turns a greyed avatar back to colour.
 */
package com.tx.tongxun.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tx.tongxun.R;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.TeacherStudentEntity;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class HealthTeacherStudentActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private LinearLayout back_btn;
	/**
	 * The adapter reads this field directly rather than holding its own copy, so replacing it in
	 * onResume and calling notifyDataSetChanged is enough to show the new list.
	 */
	private List<TeacherStudentEntity> info = new ArrayList<TeacherStudentEntity>();
	private InternetService internetSerevice;
	private ClassChildAdapter adapter;
	private GridView gv;
	private ProgressBar progress;
	/**
	 * Message codes for `handler`: worker threads post these and never touch views themselves.
	 */
	private final int getInfo_success = 1;
	private final int submit_success = 2;
	private final int submit_failed = 3;
	private final int getInfo_failed = 4;
	private LayoutInflater inflater;
	/**
	 * Reusable progress dialog shown during a submit; its content is swapped to `dialogLayout` in
	 * showDialog.
	 */
	private Dialog dialog;
	private LinearLayout dialogLayout;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_student);
		initview();
		// The adapter is created before the grid is looked up, but it only reads `info` once the
		// grid asks for items, and the list starts empty.
		adapter = new ClassChildAdapter(this);
		MyApplication.getInstance().addActivity(this);

		gv = (GridView) findViewById(R.id.ClassGridView);
		gv.setOnItemClickListener(this);
		gv.setAdapter(adapter);
	}

	private void initview() {
		// Kept so the handler and dialogs can reach the current activity for toasts and dialogs.
		context = this;
		internetSerevice = new InternetService(this);
		progress = (ProgressBar) findViewById(R.id.loading_title);
		back_btn = (LinearLayout) findViewById(R.id.title_back_btn);
		back_btn.setOnClickListener(this);
		inflater = LayoutInflater.from(this);
		dialog = new AlertDialog.Builder(this).create();
		dialogLayout = (LinearLayout) inflater.inflate(R.layout.dialog, null);
	}

	/**
	 * Refetches on every resume, not only on creation, so returning to this screen reloads fresh
	 * data.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		progress.setVisibility(View.VISIBLE);
		try {
			doSomethingInWorkThread(new Runnable() {

				@Override
				public void run() {
					try {
						// Runs off the main thread, so only the handler may update views with the
						// result.
						info = internetSerevice.getTeacherStudent();
					} catch (Exception e) {
						e.printStackTrace();
						handler.obtainMessage(getInfo_failed).sendToTarget();
						return;
					}
					// If the fetch throws, the failure message is posted instead and the spinner
					// hidden.
					if (info != null) {
						handler.obtainMessage(getInfo_success).sendToTarget();
					}

				}
			});
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Built during construction on the main thread, so messages posted from worker threads are
	 * handled on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case getInfo_success:
				adapter.notifyDataSetChanged();
				progress.setVisibility(View.INVISIBLE);

				break;
			// The submit thread has already set the student's count to "1", so the refresh redraws
			// that tile with its avatar in colour.
			case submit_success:
				Toast.makeText(context, "提交成功!", Toast.LENGTH_LONG).show();
				adapter.notifyDataSetChanged();
				break;
			case submit_failed:
				// The progress dialog is closed here on failure, and the entry dialog stays
				// closed, so the teacher must tap the tile again to retry.
				dialog.dismiss();
				Toast.makeText(context, "提交失败请重试!", Toast.LENGTH_LONG).show();
				break;
			case getInfo_failed:
				progress.setVisibility(View.INVISIBLE);
				Toast.makeText(context, "获取数据失败!", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		}
	};

	public class ClassChildAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private Context context;
		public ImageLoader loader;
		private DisplayImageOptions option;
		/**
		 * Holds the most recent greyscale result; each getGray call replaces it with a new bitmap.
		 */
		Bitmap faceIconGreyBitmap;

		public ClassChildAdapter(Context context2) {
			layoutInflater = LayoutInflater.from(context2);
			context = context2;
			loader = ImageLoader.getInstance();
			// A placeholder shows while loading or when the path is empty, and an error image
			// shows on failure. Memory and disk caching let tiles that scroll back into view avoid
			// reloading.
			option = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.fcu)
					.showImageForEmptyUri(R.drawable.fcu)
					.showImageOnFail(R.drawable.error_pic).cacheInMemory(true)
					.cacheOnDisk(true).build();

		}

		@Override
		public TeacherStudentEntity getItem(int item) {
			return info.get(item);
		}

		@Override
		public long getItemId(int id) {
			// Uses the position as the id, so ids are only stable while the list is unchanged.
			return id;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// Reuses recycled tiles and their cached child views; only a fresh tile is inflated
			// and tagged with a new holder.
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.item_teacher_student, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.image = (CircleImageView) convertView
						.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The listener captures this position and holder, and reads `info.get(position)` again
			// when loading completes, not when it starts.
			loader.displayImage(info.get(position).getMemberHeadImgPath(),
					holder.image, option, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						// 通过实现该方法使图片变灰
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							// A count of "0" means the avatar is drawn greyed, and a count of "1"
							// (set after a submit) leaves it in colour. The grey bitmap replaces
							// the one the loader just set.
							if (info.get(position).getMemberDiseaseCount()
									.equals("0")) {
								if (loadedImage != null) {
									holder.image.setImageBitmap(getGray(loadedImage));
								}
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
			holder.title.setText(info.get(position).getStudent_Name());
			return convertView;
		}

		@Override
		public int getCount() {
			return info.size();
		}

		// 使图片黑白处理的方法
		public Bitmap getGray(Bitmap headicon) {

			int width = headicon.getWidth();
			int height = headicon.getHeight();
			faceIconGreyBitmap = Bitmap
					.createBitmap(width, height, Bitmap.Config.ARGB_8888);

			if (null != faceIconGreyBitmap) {
				Canvas canvas = new Canvas(faceIconGreyBitmap);
				Paint paint = new Paint();
				ColorMatrix colorMatrix = new ColorMatrix();
				colorMatrix.setSaturation(0);
				ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(
						colorMatrix);
				paint.setColorFilter(colorMatrixFilter);
				canvas.drawBitmap(headicon, 0, 0, paint);
			}
			return faceIconGreyBitmap;
		}

		private class ViewHolder {
			CircleImageView image;
			TextView title;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		showCreateAlbumDialog(position);
	}

	/**
	 * Builds a new entry dialog each time. The confirm button checks for empty input first, then
	 * number format, then range, and submits only if all checks pass.
	 */
	private void showCreateAlbumDialog(final int position) {
		final Dialog dialog_edit = new Dialog(context, R.style.dialog);
		View view = LayoutInflater.from(context).inflate(
				R.layout.enter_dialog, null);
		dialog_edit.setContentView(view);
		final EditText edit_height = (EditText) view
				.findViewById(R.id.dialog_height);
		final EditText edit_weight = (EditText) view
				.findViewById(R.id.dialog_weight);
		View confirmBtn = view.findViewById(R.id.confirm_btn);
		View cancelBtn = view.findViewById(R.id.cancel_btn);
		final TextView dialogTitleView = (TextView) view
				.findViewById(R.id.dialogTitle);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (!TextUtils.isEmpty(edit_height.getText().toString())
						&& !TextUtils.isEmpty(edit_weight.getText().toString())) {
					// Only checks that both values parse. The result is discarded and the values
					// are parsed again below for the range test.
					try {
						Float.parseFloat(edit_weight.getText().toString());
						Float.parseFloat(edit_height.getText().toString());
					} catch (NumberFormatException e) {
						Toast.makeText(context,
								"\u8eab\u9ad8\u6216\u4f53\u91cd\u6570\u636e\u4e0d\u7b26\u5408!",
								Toast.LENGTH_LONG).show();
						return;
					}
					// Accepts weight from 4 to 100 and height from 0.2 to 2, with both bounds
					// inclusive because each test is a negated strict comparison. For example,
					// weight 30 and height 1.2 pass, while height 120 fails because 120 > 2, so
					// height is expected in metres.
					if (!(Float.parseFloat(edit_weight.getText().toString()) > 100)
							&& !(Float.parseFloat(edit_weight.getText()
									.toString()) < 4)
							&& !(Float.parseFloat(edit_height.getText()
									.toString()) > 2)
							&& !(Float.parseFloat(edit_height.getText()
									.toString()) < 0.2)) {
						// The entry dialog closes before the progress dialog opens, so only one is
						// on screen during the upload.
						dialog_edit.dismiss();
						showDialog();
						try {
							doSomethingInWorkThread(new Runnable() {

								@Override
								public void run() {
									try {
										// The uid comes from the item at the captured position.
										// The EditTexts are read on the worker thread after their
										// dialog has been dismissed.
										internetSerevice.submitStudentInfo(
												info.get(position)
														.getStudent_MemberUid(),
												edit_height.getText()
														.toString(),
												edit_weight.getText()
														.toString());
										dialog.dismiss();
										// Marks the student as having data so the greyscale check
										// no longer applies when the tile is redrawn.
										info.get(position).setMemberDiseaseCount(
												"1");
										System.out.println(edit_height
												.getText().toString()
												+ edit_weight.getText()
														.toString() + "身高体重");
										handler.obtainMessage(submit_success)
												.sendToTarget();
									} catch (Exception e) {
										handler.obtainMessage(submit_failed)
												.sendToTarget();
										e.printStackTrace();
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						Float.parseFloat((edit_weight.getText().toString()));
						Float.parseFloat((edit_height.getText().toString()));
						Toast.makeText(context,
								"\u8eab\u9ad8\u6216\u4f53\u91cd\u6570\u636e\u4e0d\u7b26\u5408!",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(context,
							"\u8eab\u9ad8\u548c\u4f53\u91cd\u4e0d\u80fd\u4e3a\u7a7a!",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_edit.dismiss();
			}
		});
		// The back key and outside taps cannot close the entry dialog; only the cancel or confirm
		// buttons do.
		dialog_edit.setCancelable(false);
		dialog_edit.show();
	}

	/**
	 * 显示进度条
	 * */
	public void showDialog() {
		dialog.show();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				shutdownByName("DEFAULT_SINGLE_POOL_NAME");
			}
		});
		// The content is set after show(), so the dialog's window already exists and the custom
		// layout replaces the default one.
		dialog.getWindow().setContentView(dialogLayout);
		((TextView) dialogLayout.findViewById(R.id.message_progress))
				.setText("正在保存中...");
	}
}
