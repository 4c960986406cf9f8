/*
 * Queues popup notices in a serialized app-private file through one eager singleton. moveAndSave
 * takes popup entries out of an incoming message list and stores new, unexpired ones marked "Y".
 * The caller drains them in arrival order with removeHead. load drops entries older than five
 * days, and update refreshes or drops entries against the current notice list. Only moveAndSave
 * and removeAll write to disk; remove, removeHead and update change memory until save is called.
 */
package jp.elbeza.pocketcolony.common;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.elbeza.pocketcolony.service.common.CommonMessageM;
import jp.elbeza.pocketcolony.service.info.InfoM;

public class NotificationPopupStorage {

	private static NotificationPopupStorage instance = new NotificationPopupStorage();

	public synchronized static NotificationPopupStorage getInstance() {
		return instance;
	}

	private static final String storageName = "NotificationCommonMessageStorage";
	/*
	 * 
	 * listに {data:{infoseq:XXX, starttime:XXX }} な形で保存
	 */
	private List<CommonMessageM> commonMessageList = null;

	private NotificationPopupStorage() {
		load();
	}

	/**
	 * Entries at or past 5 days (432,000,000 ms) count as expired, so one exactly 5 days old is
	 * dropped.
	 */
	private boolean expired(long starttime) {
		long nowtime = PocketColonyDirector.getInstance().getSysTime();

		if (nowtime - starttime < 1000L * 60 * 60 * 24 * 5) { // 5日以内なら有効
			return false;
		}

		return true;
	}

	private void load() {
		FileInputStream fis = null;
		// Stays the empty list when the file is missing or unreadable.
		commonMessageList = new ArrayList<CommonMessageM>();
		ObjectInputStream ois = null;

		try {
			fis = ServiceLocator.getInstance().getApplication().getApplicationContext().openFileInput(storageName);
			ois = new ObjectInputStream(fis);
			commonMessageList = (ArrayList<CommonMessageM>) ois.readObject();

			// Pruning runs only at load; entries that age past five days while in memory remain
			// until the next load.
			Iterator<CommonMessageM> iter = commonMessageList.iterator();
			while (iter.hasNext()) {
				CommonMessageM msg = iter.next();
				if (expired(msg.data.starttime)) {
					// お知らせ登録日時が5日以上前だったら、リストから削除
					iter.remove();
				}
			}

		} catch (IOException e) {
			e.printStackTrace();

		} catch (ClassNotFoundException e) {
			e.printStackTrace();

		} finally {
			try {
				if (fis != null)
					fis.close();
				if (ois != null)
					ois.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void save() {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = ServiceLocator.getInstance().getApplication().getApplicationContext().openFileOutput(storageName, 0);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(getList());

		} catch (IOException e) {
			e.printStackTrace();

		} finally {
			try {
				if (fos != null)
					fos.close();
				if (oos != null)
					oos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void removeAll() {
		// Clears memory and overwrites the file with an empty list, so the next load also starts
		// empty.
		commonMessageList.clear();
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = ServiceLocator.getInstance().getApplication().getApplicationContext().openFileOutput(storageName, 0);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(new ArrayList<CommonMessageM>());

		} catch (IOException e) {
			e.printStackTrace();

		} finally {
			try {
				if (fos != null)
					fos.close();
				if (oos != null)
					oos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public List<CommonMessageM> getList() {
		return commonMessageList;
	}

	public int getCount() {
		return getList().size();
	}

	public void moveAndSave(List<CommonMessageM> list) {
		// 受け取ったメッセージのうち、ポップアップ通知対象のものだけを保存し、元のリストから取り除く
		Iterator<CommonMessageM> iter = list.iterator();
		while (iter.hasNext()) {
			CommonMessageM msg = iter.next();
			// Every message with the popup code leaves the caller's list, even a duplicate, an
			// expired one or one not marked "Y"; the caller's list must allow removal.
			if (msg.code.equals(PocketColonyDirector.QUEST_STATUS_NOTICE_POPUP_SHOWN)) {
				// ローカルストレージにも持っているかの判定
				boolean flag = false;
				List<CommonMessageM> myList = getList();
				for (CommonMessageM mymsg : myList) {
					if (mymsg.data.infoseq == msg.data.infoseq) {
						flag = true;
						break;
					}
				}

				if (!flag) {
					if (!expired(msg.data.starttime)) {
						if ("Y".equals(msg.data.popupyn)) {
							myList.add(msg);
						}
					}
				}

				iter.remove();
			}
		}

		save();
	}

	public void remove(int infoseq) {
		Iterator<CommonMessageM> iter = getList().iterator();
		while (iter.hasNext()) {
			CommonMessageM msg = iter.next();
			if (msg.data.infoseq == infoseq) {
				iter.remove();
				break;
			}
		}
	}

	public CommonMessageM removeHead() {
		if (getCount() > 0) {
			// Index 0 is the oldest stored entry, since moveAndSave appends, giving first-in
			// first-out order.
			return getList().remove(0);
		}
		return null;
	}

	/**
	 * Output keeps the stored order, not the order of msgs.
	 */
	public void update(List<InfoM.Info> msgs) {
		// 保存済みデータの内容を更新する。該当するお知らせがないものはリストから外れる
		List<CommonMessageM> newlist = new ArrayList<CommonMessageM>();

		for (CommonMessageM mymsg : getList()) {
			for (InfoM.Info msg : msgs) {
				// Stored entries not marked "Y", or whose infoseq is absent from msgs, end up
				// outside the new list.
				if (mymsg.data.popupyn != null && "Y".equals(mymsg.data.popupyn)) { // ローカルストレージに保存する要件
					if (mymsg.data.infoseq == msg.infoseq) {
						mymsg.data.title = msg.title;
						mymsg.data.npcid = msg.npcid;
						mymsg.data.npcname = msg.npcname;
						mymsg.data.detail = msg.detail;
						newlist.add(mymsg);
						break;
					}
				}
			}
		}

		commonMessageList = newlist;
	}
}
