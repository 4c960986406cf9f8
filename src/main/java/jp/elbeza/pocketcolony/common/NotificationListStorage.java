/*
 * Keeps the notice list in a serialized app-private file through one eager singleton. The
 * constructor loads it, add and setNewFlag change it in memory, and nothing reaches disk until
 * save is called.
 */
package jp.elbeza.pocketcolony.common;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.elbeza.pocketcolony.service.info.InfoM;

/**
 *お知らせ表示用ファイル保存、読み出しクラス
 */
public class NotificationListStorage {

	/**
	 * Built at class load, so load runs then, before getInstance can return.
	 */
	private static NotificationListStorage instance = new NotificationListStorage();

	public synchronized static NotificationListStorage getInstance() {
		return instance;
	}

	private static final String storageName = "NoticeList";

	private ArrayList<InfoM.Info> infoList = null;

	private NotificationListStorage() {
		load();
	}

	public void load() {
		FileInputStream fis = null;
		// Any read or class failure, including a missing file, ends with an empty list from the
		// finally block, so getList never returns null after load.
		infoList = null;
		ObjectInputStream ois = null;
		try {
			fis = ServiceLocator.getInstance().getApplication().getApplicationContext().openFileInput(storageName);
			ois = new ObjectInputStream(fis);
			infoList = (ArrayList<InfoM.Info>)ois.readObject();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		} finally {
			try {
				if(fis != null)fis.close();
				if(ois != null)ois.close();
				if (infoList == null) {
					infoList = new ArrayList<InfoM.Info>();
				}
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
				if(fos != null)fos.close();
				if(oos != null)oos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public ArrayList<InfoM.Info> getList() {
		return infoList;
	}
	
	public void update(ArrayList<InfoM.Info> list) {
		this.infoList = list;
	}
	
	public void add(List<InfoM.Info> list) {
		long nowtime = PocketColonyDirector.getInstance().getSysTime();
		ArrayList<InfoM.Info> myInfoList = getList();
		for (InfoM.Info info : list) {
			// 既に登録済みかチェック
			boolean flag = false;
			for (InfoM.Info myinfo : myInfoList) {
				// Newly added notices join myInfoList, so a duplicate infoseq inside the same
				// incoming batch is also skipped.
				if (info.infoseq == myinfo.infoseq) {
					flag = true;
					break;
				}
			}

			if (!flag) {
				// 5 days is 432,000,000 ms; older new notices are still added but is_new is left
				// as it came.
				if (nowtime - info.starttime < 1000L*60*60*24*5) { // 5日以内のお知らせ
					info.is_new = true;
				}

				myInfoList.add(info);
			}
		}
	}

	public void setNewFlag(int infoseq, boolean flag) {
		ArrayList<InfoM.Info> myInfoList = getList();
		for (InfoM.Info info : myInfoList) {
			if (info.infoseq == infoseq) {
				info.is_new = flag;
				break;
			}
		}
	}
}
