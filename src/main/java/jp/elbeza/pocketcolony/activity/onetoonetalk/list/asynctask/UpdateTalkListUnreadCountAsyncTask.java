/*
 * A background task that lowers one partner's stored unread count by mReadCount through
 * decreaseUnreadCountByMid. The count stops at zero.
 */
package jp.elbeza.pocketcolony.activity.onetoonetalk.list.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import jp.elbeza.pocketcolony.activity.onetoonetalk.database.table.TalkListTable;

/**
 * トークを開いたとき、そのトークフレンドの未読件数から読んだ件数を引く。
 */
public class UpdateTalkListUnreadCountAsyncTask extends AsyncTask<Context, Void, Void> {

	private final long mMid;
	private final int mReadCount;

	public UpdateTalkListUnreadCountAsyncTask(long mid, int readCount) {
		mMid = mid;
		mReadCount = readCount;
	}

	@Override
	protected Void doInBackground(Context... contexts) {
		new TalkListTable(contexts[0]).decreaseUnreadCountByMid(mMid, mReadCount);
		return null;
	}
}
