/*
 * A background task that adds a talk list row for mPartner from a message list result. It scans
 * the messages for the newest one and then calls insertIfNotExists, which does nothing when the
 * row is already there.
 */
package jp.elbeza.pocketcolony.activity.onetoonetalk.list.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import jp.elbeza.pocketcolony.activity.onetoonetalk.database.table.TalkListTable;
import jp.elbeza.pocketcolony.service.friend.FriendM;
import jp.elbeza.pocketcolony.service.onetoonetalk.OneToOneTalkM;

/**
 * 初めてトークしたトークフレンドをトークリストに追加する（既にあれば何もしない）。
 * The row is keyed by the partner's mid; the newest message (largest ct) gives the last message
 * and time. Its message number is not known here, so the row reads msgno 0 until the server's
 * talk list updates it.
 */
public class InsertTalkListIfNotExistsTask extends AsyncTask<Context, Void, Void> {

	private final FriendM.FriendItem mPartner;
	private final OneToOneTalkM.MessageListResultData mResultData;

	public InsertTalkListIfNotExistsTask(FriendM.FriendItem partner, OneToOneTalkM.MessageListResultData resultData) {
		mPartner = partner;
		mResultData = resultData;
	}

	@Override
	protected Void doInBackground(Context... contexts) {
		String lmd = "";
		long ut = 0;
		// With no message list the row gets lmd "" and ut 0.
		if (mResultData.usermaillist != null) {
			for (OneToOneTalkM.MessageListResultData.Item item : mResultData.usermaillist) {
				// Strict > keeps the first of equal times. For example, ct 100 "a", 300 "b", 200
				// "c" gives ut 300 and lmd "b"; if every ct is 0 or below, the values stay "" and
				// 0.
				if (item.ct > ut) {
					ut = item.ct;
					lmd = item.ln;
				}
			}
		}
		new TalkListTable(contexts[0]).insertIfNotExists(mPartner.mid, mResultData.friendinfo, lmd, ut);
		return null;
	}
}
