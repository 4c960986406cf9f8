/*
 * Runs medal RPCs on a thread chosen by module path. The public constructor stores the path. run
 * compares it with the four path constants and calls one method. That method builds a fresh map
 * holding the module name, plus medalGroupid for the medal list, and posts it with the matching
 * result class.
 */
package jp.elbeza.pocketcolony.service.medal;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.pocketcolony.common.service.PocketColonyThread;

public class MedalThread extends PocketColonyThread {

	/**
	 * メダルグループ取得
	 */	
	public static final String MODULE_MEDALGROUP = "/rpc/medal/medalgrouplist";
	/**
	 * メダル取得
	 */	
	public static final String MODULE_MEDAL = "/rpc/medal/medallist";
	/**
	 * 遅延型メダル状態
	 */
	public static final String MODULE_ROOM_LAST_VISITOR = "/rpc/medal/lazymedalinfo";
	/**
	 * ベルを鳴らすアクション
	 */
	public static final String MODULE_ROOM_ACTION_PUSH_BELL = "/rpc/medal/pushbell";
	
	
	
	
	
	/**
	 * コンストラクタ
	 * @param moduleName
	 */
	public MedalThread(String moduleName){
		// Only the module path is set here; no listener is assigned by this constructor.
		this.moduleName = moduleName;
	}
	
	@Override
	public void run() {
		
		// equals is called on the constant, so a null moduleName falls through every branch and
		// nothing is posted.
		if(MedalThread.MODULE_MEDALGROUP.equals(this.moduleName)){
			this.medalGroupInfo();
		}
		else if(MedalThread.MODULE_MEDAL.equals(this.moduleName)){
			this.medalInfo();	
		}
		else if(MedalThread.MODULE_ROOM_LAST_VISITOR.equals(this.moduleName)){
			this.lazymedalinfo();	
		}
		else if(MedalThread.MODULE_ROOM_ACTION_PUSH_BELL.equals(this.moduleName)){
			this.pushbell();
		}
		
	}
	
	private void medalGroupInfo(){

		Map<String, Object> paramMap = new HashMap<String, Object>();
		//ModulerName
		paramMap.put("moduleName" ,this.moduleName);
		
		super.postRpcData(super.getUrl(), paramMap, MedalGroupM.MedalGroupList.class);
		
	}
	
	private void medalInfo(){
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		//ModulerName
		paramMap.put("moduleName" ,this.moduleName);
		//medalGroupid
		paramMap.put("medalGroupid" ,this.parameter.get("medalGroupid"));
		
		super.postRpcData(super.getUrl(), paramMap, MedalGroupM.Medalist.class);
		
	}

	private void lazymedalinfo() {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		//ModulerName
		paramMap.put("moduleName" ,this.moduleName);
		super.postRpcData(super.getUrl(), paramMap, LazyMedalInfoM.class);
	}

	private void pushbell(){
		Map<String, Object> paramMap = new HashMap<String, Object>();
		//ModulerName
		paramMap.put("moduleName" ,this.moduleName);
		// The pushbell response is bound to the same LazyMedalInfoM class as the lazymedalinfo
		// response.
		super.postRpcData(super.getUrl(), paramMap, LazyMedalInfoM.class);
	}
}
