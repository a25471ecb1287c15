/*
 * Posts and cancels status-bar notifications that open an Activity when tapped. notifyWithIntent
 * posts on a single app channel on Android 8.0 and later and creates that channel the first time.
 * The id passed in is both the notification id and the PendingIntent request code, so
 * cancleNotification with the same id removes that notification.
 */
package com.tx.tongxun.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.tx.tongxun.R;

/**
 * 通知栏工具类
 */
public class NotifycationUtil {

	/** Channel every notification of the app is posted on (Android 8.0 and later). */
	private static final String CHANNEL_ID = "tongxun_message";
	private static final String CHANNEL_NAME = "消息通知";

	/**
	 * 发出点击后打开intent的通知
	 * @param ticker 状态栏滚动显示的文字
	 * @param title 标题
	 * @param content 内容
	 * @param icon 小图标，0为应用图标
	 * @param vibrate 振动方式
	 * @param notifyId 通知id，同id的通知会被替换（聊天为1，打卡为2）
	 * @param ongoing 是否常驻（不能被清除）
	 * @param autoCancel 点击后是否自动消失
	 * @param intent 点击通知时启动的Activity的Intent
	 */
	public static void notifyWithIntent(Context context, String ticker,
			String title, String content, int icon, long[] vibrate,
			int notifyId, boolean ongoing, boolean autoCancel, Intent intent) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The channel is created only once, so on these versions its vibration pattern comes
			// from the first call, and later vibrate arguments do not change it.
			if (manager.getNotificationChannel(CHANNEL_ID) == null) {
				NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
						CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
				channel.enableVibration(true);
				channel.setVibrationPattern(vibrate);
				manager.createNotificationChannel(channel);
			}
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
			builder.setVibrate(vibrate);
		}
		// FLAG_UPDATE_CURRENT lets a later notification with the same id replace the extras of the
		// stored Intent; FLAG_IMMUTABLE is added only from Android 6.0, the version that has the
		// flag.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		// Using notifyId as the request code keeps the PendingIntents of different ids apart, so
		// each id opens its own Intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				notifyId, intent, flags);
		builder.setSmallIcon(icon == 0 ? R.drawable.ic_launcher : icon)
				.setTicker(ticker)
				.setContentTitle(title)
				.setContentText(content)
				.setWhen(System.currentTimeMillis())
				.setOngoing(ongoing)
				.setAutoCancel(autoCancel)
				.setContentIntent(pendingIntent);
		manager.notify(notifyId, builder.build());
	}

	/** 取消id为notifyId的通知 */
	public static void cancleNotification(Context context, int notifyId) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(notifyId);
	}
}
