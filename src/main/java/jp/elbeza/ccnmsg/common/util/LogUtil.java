/*
 * Writes messages to the Android log at debug level under the tag "cmsg".
 */
package jp.elbeza.ccnmsg.common.util;

import android.util.Log;

import jp.elbeza.ccnmsg.common.DebugManager;

public class LogUtil
{
	private static final String TAG = "cmsg";

	/** Logs only in a debug build (DebugManager._DEBUG). */
	public static void printLog(String msg) {
		if (DebugManager._DEBUG) {
			Log.d(TAG, msg);
		}
	}
}
