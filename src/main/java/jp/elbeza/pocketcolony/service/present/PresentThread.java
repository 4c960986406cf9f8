/*
 * Builds and starts present RPC threads. The static info, infoSimpleItem and doPresent* helpers
 * choose a module path from the planet number or present type. They store their arguments with
 * addParam and call start. run then dispatches on moduleName to one of four request builders,
 * which copy the stored keys into a request map and post it. Send requests go to getSecureUrl and
 * all others go to getUrl. Overloads without a planetNo pass 1, which selects the default modules.
 * The list and detail modules are public so callers can build those threads with the public
 * constructor and fill in their parameters themselves.
 */
package jp.elbeza.pocketcolony.service.present;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.common.service.PocketColonyThread;
import jp.elbeza.pocketcolony.jni.data.SimpleItemM;
import jp.elbeza.pocketcolony.service.common.CommonItemM;

/** プレゼント情報を取得するクラス。
 *
 */
public class PresentThread extends PocketColonyThread {
	private static final String TAG = PresentThread.class.getSimpleName();

	private static final String MODULE_INFO = "/rpc/present/info";
	private static final String MODULE_DO_PRESENT = "/rpc/present/dopresent";
	
	/**
	 * Variants used when planetNo is 2.
	 */
	private static final String MODULE_INFO_NAGUSAME = "/rpc/nagusame/present/info";
	private static final String MODULE_DO_PRESENT_NAGUSAME = "/rpc/nagusame/present/dopresent";
	
	
	/**
	 * Pet variants: info chooses these for PresentType.PET, while doPresent chooses them for
	 * planetNo 3 or 4.
	 */
	private static final String MODULE_INFO_PET = "/rpc/pet/present/info";
	private static final String MODULE_DO_PRESENT_PET = "/rpc/pet/present/dopresent";

	public static final String MODULE_PRESENT_LIST = "/rpc/present/list";
	public static final String MODULE_PRESENT_DETAIL = "/rpc/present/detail";

	public static final String MODULE_PRESENT_LIST_PET = "/rpc/pet/present/list";
	public static final String MODULE_PRESENT_DETAIL_PET = "/rpc/pet/present/detail";

	public static final String MODULE_PRESENT_LIST_NAGUSAME = "/rpc/nagusame/present/list";
	public static final String MODULE_PRESENT_DETAIL_NAGUSAME = "/rpc/nagusame/present/detail";

	/**
	 * Item categories; getValue gives the code sent as the itemkind parameter.
	 */
	public enum ItemKind {
		/** アバター(ユーザーアイテム) */
		USER_ITEM("U"),
		/** 犬用の着せ替え */
		PET_DOG_FASHION("A3"),
		/** ネコ用の着せ替え */
		PET_CAT_FASHION("A4"),
		/** 惑星 */
		PLANET("P"),
		/** 部屋 */
		ROOM("R"),
		/** 料理 */
		DISH_FOOD("F"),
		/** 料理用の食材 */
		FOOD_INGREDIENT("I"),
		/** 星に投票したときのキャラクター */
		FACE_ITEM("FP");
		private String mValue;
		private ItemKind(String value) {
			this.mValue = value;
		}
		public String getValue() {
			return mValue;
		}
	};

	/**
	 * Present categories; getValue gives the code sent as presenttype. PET and MY_ITEM both send
	 * "M", so only the routing in info and the null check on itemKind tell them apart.
	 */
	public enum PresentType {
		/**
		 * マイアイテムを表す。
		 * (カンレキ機能)
		 */
		MY_ITEM("M"),
		/**
		 * 購入してプレゼント
		 */
		BUY_AND_PRESENT("B"),
		/**
		 * 木
		 */
		TREE("T"),
		/**
		 * 植物
		 */
		PLANT("P"),
		/**
		 * ペット．値はMY_ITEMと同じ．
		 */
		PET("M"),
		/**
		 * 料理
		 */
		COOK("C");
		private String mValue;
		private PresentType(String value) {
			this.mValue = value;
		}
		public String getValue() {
			return mValue;
		}
	};

	/**
	 * プレゼントの情報を取得する。惑星はデフォルトの一つ．（カンレキ向け）
	 *
	 */
	public static void info(
			List<Integer> itemNoList,
			PresentType presentType,
			ItemKind itemKind,
			PocketColonyCompleteListener listener) throws IllegalArgumentException {
		// Planet 1 is not 2, so routing falls to the present type check or the default info
		// module.
		info(itemNoList, presentType, itemKind, listener, 1);
	}

	/**
	 * プレゼントの情報を取得する。
	 *
	 * @param itemNoList アイテムNo群
	 * @param presentType 取得するプレゼントタイプ．
	 * @param itemKind アイテム種別
	 * @param listener コールバック
	 * @param planetNo 惑星ID
	 * @throws IllegalArgumentException presentTypeがPresentType#MY_ITEMのときに、itemKindが指定されていなかった
	 */
	public static void info(
			List<Integer> itemNoList,
			PresentType presentType,
			ItemKind itemKind,
			PocketColonyCompleteListener listener,
			int planetNo) throws IllegalArgumentException {
		// The check compares the enum constant, not its code, so PET with a null itemKind passes
		// even though it also sends "M".
		if (presentType == PresentType.MY_ITEM && itemKind == null){
			throw new IllegalArgumentException("itemKind should not be null, when presentType == M");
		}
		
		PresentThread thread;
		// Planet 2 is checked first, so a PET request on planet 2 goes to the nagusame module.
		// planetno is added only on the pet branch, so the nagusame and default info requests
		// carry no planet number.
		if(planetNo == 2){
			thread = new PresentThread(MODULE_INFO_NAGUSAME, listener);	
		}else if (presentType == PresentType.PET) {
			thread = new PresentThread(MODULE_INFO_PET, listener);	
			thread.addParam("planetno", planetNo);
		}else{			
			thread = new PresentThread(MODULE_INFO, listener);
		}
		thread.addParam("presenttype", presentType.getValue());
		thread.addParam("itemnolist", itemNoList);
		// A null itemKind leaves the key out, and execInfo's containsKey check then omits it from
		// the request.
		if (itemKind != null){
			thread.addParam("itemkind", itemKind.getValue());
		}
		thread.start();
	}

	/**
	 * Same as info, but sends SimpleItemM entries under itemlist, always to the default info
	 * module and with no planet number.
	 */
	public static void infoSimpleItem(
			List<SimpleItemM> itemList,
			PresentType presentType,
			ItemKind itemKind,
			PocketColonyCompleteListener listener
			) throws IllegalArgumentException {
		if (presentType == PresentType.MY_ITEM && itemKind == null){
			throw new IllegalArgumentException("itemKind should not be null, when presentType == M");
		}
		
		PresentThread thread;
		thread = new PresentThread(MODULE_INFO, listener);
		thread.addParam("presenttype", presentType.getValue());
		thread.addParam("itemlist", itemList);
		if (itemKind != null){
			thread.addParam("itemkind", itemKind.getValue());
		}
		thread.start();
	}

	public static void doPresentMyItem(
			int targetMid,
			String message,
			ItemKind itemKind,
			List<Integer> itemNoList,
			PocketColonyCompleteListener listener) {
		doPresentMyItem(targetMid, message, itemKind, itemNoList, listener, 1);
	}

	public static void doPresentMyItem(
			int targetMid,
			String message,
			ItemKind itemKind,
			List<Integer> itemNoList,
			PocketColonyCompleteListener listener,
			int planetNo) {
		// seqList and count are passed as null, so doPresent never adds those keys for my-item
		// presents.
		doPresent(PresentType.MY_ITEM, targetMid, message, itemKind, itemNoList, null, null, listener, planetNo);
	}

	public static void doPresentBuyAndPresent(
			int targetMid,
			String message,
			ItemKind itemKind,
			List<Integer> itemNoList,
			PocketColonyCompleteListener listener) {
		doPresentBuyAndPresent(targetMid, message, itemKind, itemNoList, listener, 1);
	}

	public static void doPresentBuyAndPresent(
			int targetMid,
			String message,
			ItemKind itemKind,
			List<Integer> itemNoList,
			PocketColonyCompleteListener listener,
			int planetNo) {
		DebugManager.printLog("---------- doPresentBuyAndPresent -----------");
		// Buy-and-present sends item numbers with presenttype "B"; the payment side is left to the
		// server.
		doPresent(
				PresentType.BUY_AND_PRESENT,
				targetMid,
				message,
				itemKind,
				itemNoList,
				null,
				null,
				listener,
				planetNo
				);
	}

	public static void doPresentTree(
			int targetMid,
			String message,
			Integer count,
			PocketColonyCompleteListener listener) {
		doPresentTree(targetMid, message, count, listener, 1);
	}

	public static void doPresentTree(
			int targetMid,
			String message,
			Integer count,
			PocketColonyCompleteListener listener,
			int planetNo) {
		// A tree present sends only a count, with no item kind, item numbers or seqs.
		doPresent(PresentType.TREE, targetMid, message, null, null, null, count, listener, planetNo);
	}

	public static void doPresentPlant(
			int targetMid,
			String message,
			List<Long> seqList,
			PocketColonyCompleteListener listener) {
		doPresentPlant(targetMid, message, seqList, listener, 1);
	}

	public static void doPresentPlant(
			int targetMid,
			String message,
			List<Long> seqList,
			PocketColonyCompleteListener listener,
			int planetNo) {
		// Plants are chosen by the seq of each placed plant rather than by item number.
		doPresent(PresentType.PLANT, targetMid, message, null, null, seqList, null, listener, planetNo);
	}

	public static void doPresentCook(
			int targetMid,
			String message,
			List<Integer> itemNoList,
			Integer count,
			PocketColonyCompleteListener listener) {
		doPresentCook(targetMid, message, itemNoList, count, listener, 1);
	}

	public static void doPresentCook(
			int targetMid,
			String message,
			List<Integer> itemNoList,
			Integer count,
			PocketColonyCompleteListener listener,
			int planetNo) {
		// A cook present sends dish item numbers together with a count.
		doPresent(PresentType.COOK, targetMid, message, null, itemNoList, null, count, listener, planetNo);
	}
	
	// チェックされたアイテムだけを SimpleItemM にしてプレゼントする．
	public static void doPresentFace(
			int targetMid,
			String message,
			ItemKind itemKind,
			List<CommonItemM> itemList,
			PocketColonyCompleteListener listener) {
		// Only items with ui_checked set are copied, keeping just itemno and itemtype. For
		// example, if only the second of three items is checked, a one-element list is sent; if
		// none are checked, an empty list is still sent. A null itemList throws
		// NullPointerException in the loop.
		List<SimpleItemM> processedItemList = new ArrayList<SimpleItemM>();
		for (CommonItemM targetItem : itemList) {
			if (targetItem.ui_checked) {
				SimpleItemM newSimpleItem = new SimpleItemM();
				newSimpleItem.itemno = targetItem.itemno;
				newSimpleItem.itemtype = targetItem.itemtype;
				processedItemList.add(newSimpleItem);
			}
		}
		// Face presents are always sent as MY_ITEM through the default module, whatever planet the
		// caller is on.
		PresentType presentType = PresentType.MY_ITEM;
		doPresentSimpleItem(presentType, targetMid, message, itemKind, processedItemList, listener);
	}

	private static void doPresent(
			PresentType presentType,
			int targetMid,
			String message,
			ItemKind itemKind,
			List<Integer> itemNoList,
			List<Long> seqList,
			Integer count,
			PocketColonyCompleteListener listener,
			int planetNo) {
		DebugManager.printLog("--------- doPresent ----------");
		PresentThread thread;
		// Routing: planet 2 goes to nagusame and planet 3 or 4 goes to pet, both with planetno
		// added. Any other number goes to the default module without planetno. For example,
		// doPresentTree with planetNo 3 posts to the pet module with planetno 3.
		if(planetNo == 2){
			thread = new PresentThread(MODULE_DO_PRESENT_NAGUSAME, listener);
			thread.addParam("planetno", planetNo);
		}else if (planetNo == 3 || planetNo == 4){
			thread = new PresentThread(MODULE_DO_PRESENT_PET, listener);
			thread.addParam("planetno", planetNo);
		}else{
			thread = new PresentThread(MODULE_DO_PRESENT, listener);
		}
		thread.addParam("presenttype", presentType.getValue());
		thread.addParam("targetmid", targetMid);
		thread.addParam("message", message);
		// Each optional argument that is null is left out entirely, so execDoPresent's containsKey
		// checks skip it.
		if (itemKind != null){
			thread.addParam("itemkind", itemKind.getValue());
		}
		if (itemNoList != null) {
			thread.addParam("itemnolist", itemNoList);
		}
		if (seqList != null) {
			thread.addParam("seqlist", seqList);
		}
		if (count != null) {
			thread.addParam("count", count);
		}
		thread.start();
	}
	
	// itemnolist の代わりに itemlist を送る doPresent．
	private static void doPresentSimpleItem(
			PresentType presentType,
			int targetMid,
			String message,
			ItemKind itemKind,
			List<SimpleItemM> itemList,
			PocketColonyCompleteListener listener) {
		// Always uses the default dopresent module and never adds planetno, unlike doPresent.
		PresentThread thread = new PresentThread(MODULE_DO_PRESENT, listener);
		thread.addParam("presenttype", presentType.getValue());
		thread.addParam("targetmid", targetMid);
		thread.addParam("message", message);
		if (itemKind != null){
			thread.addParam("itemkind", itemKind.getValue());
		}
		if (itemList != null) {
			thread.addParam("itemlist", itemList);
		}
		thread.start();
	}

	/**
	 * コンストラクタ
	 * @param moduleName
	 */
	private PresentThread(String moduleName, PocketColonyCompleteListener listener) {
		this.moduleName = moduleName;
		// The listener is stored in the inherited field; it stays null when the public constructor
		// is used.
		this.completeListener = listener;
	}

	/**
	 * コンストラクタ
	 * @param moduleName
	 */
	public PresentThread(String moduleName) {
		// Used by callers that run the list or detail modules and set parameters on the thread
		// themselves.
		this(moduleName, null);
	}

	/**
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run(){
		super.run();
		// A switch on a String throws NullPointerException for a null moduleName, and a path
		// matching no case sends nothing.
		switch (this.moduleName) {
			case MODULE_PRESENT_LIST:
			case MODULE_PRESENT_LIST_PET:
			case MODULE_PRESENT_LIST_NAGUSAME:
				this.presentList();
				break;
			case MODULE_PRESENT_DETAIL:
			case MODULE_PRESENT_DETAIL_PET:
			case MODULE_PRESENT_DETAIL_NAGUSAME:
				this.presentDetail();
				break;
			case MODULE_INFO:
			case MODULE_INFO_PET:
			case MODULE_INFO_NAGUSAME:
				this.execInfo();
				break;
			case MODULE_DO_PRESENT:
			case MODULE_DO_PRESENT_PET:
			case MODULE_DO_PRESENT_NAGUSAME:
				this.execDoPresent();
				break;
			default:
				break;
		}
	}

	/**
	 * プレゼントの一覧を取得します。
	 *
	 */
	private void presentList(){

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("moduleName", this.moduleName);
		// The five paging keys are copied every time, while planetno and pno are sent only when
		// present.
		params.put("rowno", this.parameter.get("rowno"));
		params.put("rowcnt", this.parameter.get("rowcnt"));
		params.put("order", this.parameter.get("order"));
		params.put("listtype", this.parameter.get("listtype"));
		params.put("lastobjectid", this.parameter.get("lastobjectid"));
		if(this.parameter.containsKey("planetno")){
			params.put("planetno", this.parameter.get("planetno"));
		}
		
		if(this.parameter.containsKey("pno")){
			params.put("pno", this.parameter.get("pno"));
		}
		super.postRpcData(super.getUrl(), params, PresentM.PresentList.class);
	}

	/**
	 * プレゼントの詳細を取得します。
	 *
	 */
	private void presentDetail(){

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("moduleName", this.moduleName);
		params.put("seq", this.parameter.get("seq"));
		params.put("listtype", this.parameter.get("listtype"));
		if(this.parameter.containsKey("planetno")){
			params.put("planetno", this.parameter.get("planetno"));
		}
		super.postRpcData(super.getUrl(), params, PresentM.PresentDetail.class);
	}

	/**
	 * プレゼントの情報を取得します。
	 *
	 */
	private void execInfo(){

		// Starts from the base class's command map rather than a fresh map holding moduleName.
		Map<String, Object> params = this.getCommandMap();
		params.put("presenttype", this.parameter.get("presenttype"));
		// itemnolist takes precedence, so at most one of the two item lists is sent.
		if (this.parameter.containsKey("itemnolist")) {
			params.put("itemnolist", this.parameter.get("itemnolist"));
		} else if (this.parameter.containsKey("itemlist")) {
			params.put("itemlist", this.parameter.get("itemlist"));
		}
		if( this.parameter.containsKey("itemkind")){
			params.put("itemkind", this.parameter.get("itemkind"));
		}
		// Of the info helpers, only the pet branch of info stores planetno.
		if(this.parameter.containsKey("planetno")){
			params.put("planetno", this.parameter.get("planetno"));
		}

		super.postRpcData(super.getUrl(), params, PresentM.InfoResultData.class);
	}

	/**
	 * プレゼントをします。
	 *
	 */
	private void execDoPresent(){

		Map<String, Object> params = this.getCommandMap();
		params.put("presenttype", this.parameter.get("presenttype"));
		params.put("targetmid", this.parameter.get("targetmid"));
		params.put("message", this.parameter.get("message"));
		if (this.parameter.containsKey("itemkind")){
			params.put("itemkind", this.parameter.get("itemkind"));
		}
		if (this.parameter.containsKey("itemnolist")){
			params.put("itemnolist", this.parameter.get("itemnolist"));
		} else if (this.parameter.containsKey("itemlist")) {
			params.put("itemlist", this.parameter.get("itemlist"));
		}
		if (this.parameter.containsKey("seqlist")){
			params.put("seqlist", this.parameter.get("seqlist"));
		}
		if(this.parameter.containsKey("count")) {
			params.put("count", this.parameter.get("count"));			
		}
		if(this.parameter.containsKey("planetno")){
			params.put("planetno", this.parameter.get("planetno"));
		}

		// Only the send request is posted to the secure URL; every other present request uses
		// getUrl.
		super.postRpcData(super.getSecureUrl(), params, PresentM.DoPresentResultData.class);
	}
}
