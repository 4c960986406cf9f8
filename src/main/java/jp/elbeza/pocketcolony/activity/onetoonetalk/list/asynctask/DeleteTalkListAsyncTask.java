/*
 * Runs deleteByMsgno off the main thread, then broadcasts ACTION_DELETE_TALK_LIST_COMPLETE through
 * LocalBroadcastManager from onPostExecute. The context is the execute argument and is handed from
 * the background step to the post step.
 */
package jp.elbeza.pocketcolony.activity.onetoonetalk.list.asynctask;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import jp.elbeza.pocketcolony.activity.onetoonetalk.database.table.TalkListTable;

/**
 * 削除されたトークをローカルのトークリストから削除し、終わったら通知する。
 * The talk list screen reloads its rows when it gets "action_delete_talk_list_complete".
 */
public class DeleteTalkListAsyncTask extends AsyncTask<Context, Void, Context> {

	public static final String ACTION_DELETE_TALK_LIST_COMPLETE = "action_delete_talk_list_complete";

	private final long mMsgNo;

	public DeleteTalkListAsyncTask(long msgNo) {
		mMsgNo = msgNo;
	}

	@Override
	protected Context doInBackground(Context... contexts) {
		Context context = contexts[0];
		new TalkListTable(context).deleteByMsgno(mMsgNo);
		// Returned so onPostExecute can reach the broadcaster. The broadcast goes out whether or
		// not any row matched.
		return context;
	}

	@Override
	protected void onPostExecute(Context context) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_DELETE_TALK_LIST_COMPLETE));
	}
}
