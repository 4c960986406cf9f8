/*
 * Keeps a list of CommonMessageM objects in the private app file "commonMsgStorage" using Java
 * serialization. initStorage must run first, because every other method uses the stored Context.
 * Reading drops messages whose regtime is more than seven days old; the pruned list is returned
 * but not written back. isExistCommonMessageStorage checks whether the app has any private file
 * and writes a marker file "here" when none exists.
 */
package jp.elbeza.pocketcolony.common;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import jp.elbeza.pocketcolony.service.common.CommonMessageM;

public class CommonMessageStorage {

	private static final String FILE_NAME = "commonMsgStorage";
	private static final String ERR_FILE_NOT_CREATE_MESSAGE = "";
	private static final String CHECK_INSTALLED_FILE_NAME = "here";
	/**
	 * 7*24*60*60*1000 = 604,800,000 ms, which fits in an int, so the product does not overflow.
	 */
	private static final long SEVEN_DAYS = 7 * 24 * 60 * 60 * 1000; // 7 days milliseconds
	private Context context;
	/**
	 * Created eagerly when the class loads, with no Context until initStorage runs.
	 */
	private static CommonMessageStorage instance = new CommonMessageStorage();

	public static CommonMessageStorage getInstance() {
		return instance;
	}

	public void initStorage(Context con) {
		this.context = con;
	}

	/**
	 * 自分のストレージにアクセス出来るかをチェック
	 * 
	 * @return boolean
	 */
	public boolean isExistCommonMessageStorage() {
		// Returns true if the app already has files, and false on the first check, which then
		// writes the marker so later calls return true; it also returns true if listing the files
		// throws.
		boolean result = false;

		try {
			String[] fileList = context.fileList();
			int fileNum = fileList.length;
			if (fileNum > 0) {
				result = true;
			}
		} catch (Exception e) {
			return true;
		}

		if (!result) {

			FileOutputStream fOut = null;
			ObjectOutputStream objOut = null;
			try {
				// Write failures are ignored, so a failed marker write leaves the next call
				// returning false again.
				fOut = context.openFileOutput(CHECK_INSTALLED_FILE_NAME,
						Context.MODE_PRIVATE);
				objOut = new ObjectOutputStream(fOut);
				objOut.writeObject("installed");

			} catch (Exception e) {

			} finally {
				try {
					if (fOut != null)
						fOut.close();
					if (objOut != null)
						objOut.close();
				} catch (Exception e) {
				}

			}
		}

		return result;
	}

	/**
	 * ストレージの削除
	 */
	public void deleteCommonMessageStorage() {
		// Removes only the message file; the "here" marker stays.
		context.deleteFile(FILE_NAME);
	}

	/**
	 * Listオブジェクト(CommonMessage Object)をストレージに保存
	 * 
	 * @param commonMesnegeList
	 *            ArrayList
	 */
	public void saveCommonMessageList(
			ArrayList<CommonMessageM> commonMesnegeList) throws Exception {

		FileOutputStream fOut = null;
		ObjectOutputStream objOut = null;
		try {
			fOut = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
			objOut = new ObjectOutputStream(fOut);
			objOut.writeObject(commonMesnegeList);
		} catch (IOException e) {
			// I/O failures are rethrown wrapped in a plain Exception.
			throw new Exception(e);
		} finally {
			try {
				fOut.close();
				objOut.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 保存したstorageのList(CommonMessageのListオブジェクト)を取得
	 * 
	 * @return commonMesnegeList
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<CommonMessageM> getCommonMessageList() throws Exception {

		ArrayList<CommonMessageM> commonMesnegeList = null;
		FileInputStream fIn = null;
		ObjectInputStream objIn = null;

		try {
			fIn = context.openFileInput(FILE_NAME);
			objIn = new ObjectInputStream(fIn);
			// Exceptions other than IOException, such as a failed cast or a missing class,
			// propagate unwrapped.
			commonMesnegeList = (ArrayList<CommonMessageM>) objIn.readObject();

			if(commonMesnegeList != null) {
				long currentTime = System.currentTimeMillis();
				for (int i = 0; i < commonMesnegeList.size(); i++) {
					CommonMessageM m = commonMesnegeList.get(i);
					long diff = currentTime - m.regtime;

					// A message with regtime 8 days ago gives a diff of 691,200,000, which is
					// greater than 604,800,000, so it is removed; i-- makes the element that
					// shifts into slot i get checked next.
					if(diff > SEVEN_DAYS) {
						commonMesnegeList.remove(i);
						i--;
					}
				}
			}

		} catch (IOException e) {
			throw new Exception(e);
		} finally {
			try {
				fIn.close();
				objIn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// This returns null if a null list was stored.
		return commonMesnegeList;
	}

}
