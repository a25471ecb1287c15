// Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves. The push service is
// not rebuilt: initialize only hands the app its client id the way the SDK does, by a broadcast to
// the app's receiver, and feedback on a received message is only logged.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * The push client. The app's receiver must be registered for the intent action ACTION.
 */
public class PushManager {
	private static final String TAG = "PushManager";

	/** The action of the broadcasts this SDK sends to the app's push receiver. */
	public static final String ACTION = "com.igexin.sdk.action.pushmanager";

	/** Value of the int extra "action" on the broadcast that carries the client id. */
	public static final int GET_CLIENTID = 10002;

	private static final String PREFS = "igexin_sdk";
	private static final String KEY_CLIENTID = "clientid";

	private static PushManager instance;

	private PushManager() {
	}

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/**
	 * Starts the push client. The app gets its client id, made once per install, in a broadcast
	 * with the int extra "action" = GET_CLIENTID and the String extra "clientid".
	 */
	public void initialize(Context context) {
		Intent intent = new Intent(ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", GET_CLIENTID);
		intent.putExtra("clientid", getClientid(context));
		context.sendBroadcast(intent);
	}

	/**
	 * The client id of this install, made on first use.
	 */
	private String getClientid(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String cid = sp.getString(KEY_CLIENTID, null);
		if (cid == null) {
			cid = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_CLIENTID, cid).commit();
		}
		return cid;
	}

	/**
	 * Reports what the app did with a pushed message (e.g. 90001, received).
	 */
	public boolean sendFeedbackMessage(Context context, String taskid, String messageid,
			int actionid) {
		Log.d(TAG, "feedback task=" + taskid + " message=" + messageid + " action=" + actionid);
		return true;
	}
}
