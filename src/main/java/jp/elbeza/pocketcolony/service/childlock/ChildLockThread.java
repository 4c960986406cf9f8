/*
 * Sends child-lock requests on a background thread: locking with a passcode, unlocking, or
 * changing the passcode. The module name given to the constructor picks the request in run. Each
 * request copies values the caller stored in parameter into a fresh map that also carries
 * moduleName, then posts it.
 */
package jp.elbeza.pocketcolony.service.childlock;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.pocketcolony.common.service.PocketColonyThread;

public class ChildLockThread  extends PocketColonyThread {
	
	public static final String MODULE_CHILDLOCK_LOCK = "/rpc/childlock/lock";
	public static final String MODULE_CHILDLOCK_UNLOCK = "/rpc/childlock/unlock";
	public static final String MODULE_CHILDLOCK_CHANGE_PASSCODE = "/rpc/childlock/changepasscode";	

	public ChildLockThread(String inStrModuleName) {
		moduleName = inStrModuleName;
	}
	
	/**
	 * Unlike the other threads here, this run does not call super.run() before dispatching. An
	 * unknown module name sends nothing.
	 */
	@Override
	public void run() {
		if ( MODULE_CHILDLOCK_LOCK.equals(moduleName)) {
			lock();
		}
		else if ( MODULE_CHILDLOCK_UNLOCK.equals(moduleName)) {
			unlock();
		}
		else if ( MODULE_CHILDLOCK_CHANGE_PASSCODE.equals(moduleName)) {
			changePasscode();
		}
	}
	
	private void lock() {
		Map<String, Object> param = new HashMap<>();
		param.put("moduleName", moduleName);
		param.put("passcode", parameter.get("passcode"));

		super.postRpcData(super.getUrl(), param);
	}	
	
	private void unlock() {
		Map<String, Object> param = new HashMap<>();
		param.put("moduleName", moduleName);
		// A passcode entry must be present, because toString is called on it. An empty passcode
		// switches the unlock to birth year and month instead.
		if(!TextUtils.isEmpty(parameter.get("passcode").toString())) {
			param.put("passcode", parameter.get("passcode"));
		} 
		else {
			param.put("birthyear", parameter.get("birthyear"));
			param.put("birthmonth", parameter.get("birthmonth"));
		}

		super.postRpcData(super.getUrl(), param);
	}

	private void changePasscode() {
		Map<String, Object> param = new HashMap<>();
		param.put("moduleName", moduleName);
		param.put("passcode", parameter.get("passcode"));
		param.put("oldpasscode", parameter.get("oldpasscode"));

		super.postRpcData(super.getUrl(), param);
	}	
	
}
