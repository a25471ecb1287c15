/*
 * Reads the paths of the device's images from the media store, newest modified first, into a map
 * keyed by position, and can round the corners of a bitmap. Both getMediaImage variants go through
 * queryImages and differ only in the first key: getMediaImage1 starts at 1 and then puts a
 * placeholder Model with no url at key 0.
 */
package com.tx.tongxun.util;

import java.util.HashMap;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.provider.MediaStore;

import com.tx.tongxun.entity.Model;

/**
 * 图片工具类
 */
public class ImageUtil {

	/**
	 * 读取手机相册中的全部图片，最新的在前
	 * @return 以0起的序号为键，url为"file://"加图片路径
	 */
	public static HashMap<Integer, Model> getMediaImage(Context context) {
		return queryImages(context, 0);
	}

	/**
	 * 同getMediaImage，但图片从键1开始；键0是不带url的占位项（网格第0格为拍照）
	 */
	public static HashMap<Integer, Model> getMediaImage1(Context context) {
		HashMap<Integer, Model> map = queryImages(context, 1);
		map.put(0, new Model(null));
		return map;
	}

	/**
	 * Keys run on from firstKey with no gaps because a row with a null path is skipped without
	 * using a key; e.g. three rows with the second one null give keys 0 and 1.
	 */
	private static HashMap<Integer, Model> queryImages(Context context, int firstKey) {
		HashMap<Integer, Model> map = new HashMap<Integer, Model>();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// A null cursor gives an empty map, so getMediaImage1 then returns only its placeholder.
		if (cursor == null) {
			return map;
		}
		try {
			int key = firstKey;
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path != null) {
					map.put(key++, new Model("file://" + path));
				}
			}
		} finally {
			cursor.close();
		}
		return map;
	}

	/**
	 * 把图片切成圆角
	 * @param pixels 圆角半径（px）
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		// The fill colour only marks coverage; with SRC_IN the later draw keeps the bitmap's
		// pixels only where this shape was drawn, leaving the corners transparent.
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, pixels, pixels, paint);
		// Only the part of the bitmap inside the rounded rectangle is kept.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
