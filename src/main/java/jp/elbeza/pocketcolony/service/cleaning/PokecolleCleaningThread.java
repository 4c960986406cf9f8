/*
 * Fetches one page of cleaning history on a background thread and binds the response into
 * PokecolleCleaningM.HistoryList. cleaningHistoryList stores rowcnt and rowno and starts the
 * thread. run matches the module name, and execCleaningHistoryList posts those two values with the
 * command map.
 */
package jp.elbeza.pocketcolony.service.cleaning;

import java.util.Map;

import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.common.service.PocketColonyThread;

public class PokecolleCleaningThread extends PocketColonyThread {
	private static final String TAG = PokecolleCleaningThread.class.getSimpleName();


	// 청소품목 로그
	private static final String MODULE_CLEANING_HISTORY = "/rpc/coordievent/v3/ee/fresh/clean/hist";

	private PokecolleCleaningThread(String moduleName, PocketColonyCompleteListener completeListener) {
		this.moduleName = moduleName;
		this.completeListener = completeListener;
	}

	/**
	 * Takes rowcnt before rowno, the reverse of BlockThread.list, though the posted keys are the
	 * same.
	 */
	public static void cleaningHistoryList(int rowcnt, long rowno, PocketColonyCompleteListener iCompleteListener) {
		PokecolleCleaningThread thread = new PokecolleCleaningThread(MODULE_CLEANING_HISTORY, iCompleteListener);
		thread.addParam("rowcnt", rowcnt);
		thread.addParam("rowno", rowno);

		thread.start();
	}

	@Override
	public void run() {
		super.run();
		switch (moduleName) {
		case MODULE_CLEANING_HISTORY:
			execCleaningHistoryList();
			break;
		}
	}

	private void execCleaningHistoryList() {
		Map<String, Object> param = getCommandMap();
		param.put("rowno", parameter.get("rowno"));
		param.put("rowcnt", parameter.get("rowcnt"));

		super.postRpcData(super.getUrl(), param, PokecolleCleaningM.HistoryList.class);
	}
}
