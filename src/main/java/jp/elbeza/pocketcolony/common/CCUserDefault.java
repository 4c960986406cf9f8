/*
 * A lazily created singleton that forwards typed get and set calls for bool, int, float, double
 * and string keys straight to Cocos2dxHelper's static methods, keeping no state of its own.
 */
package jp.elbeza.pocketcolony.common;

import org.cocos2dx.lib.Cocos2dxHelper;

public class CCUserDefault {
	private static volatile CCUserDefault instance = null;
	
	/**
	 * Creation happens under the class lock, so concurrent first callers receive the same
	 * instance.
	 */
	public static CCUserDefault sharedUserDefault() {
		synchronized (CCUserDefault.class)
		{
			if(instance == null) {
				instance = new CCUserDefault();
			}
		}
		return instance;
	}
	
	/**
	 * Each getter passes the caller's default through to Cocos2dxHelper unchanged.
	 */
	public boolean getBoolForKey(String key, boolean defaultValue) {
		return Cocos2dxHelper.getBoolForKey(key, defaultValue);
	}
	public int getIntegerForKey(String key, int defaultValue) {
		return Cocos2dxHelper.getIntegerForKey(key, defaultValue);
	}
	public float getFloatForKey(String key, float defaultValue) {
		return Cocos2dxHelper.getFloatForKey(key, defaultValue);
	}
	public double getDoubleForKey(String key, double defaultValue) {
		return Cocos2dxHelper.getDoubleForKey(key, defaultValue);
	}
	public String getStringForKey(String key, String defaultValue) {
		return Cocos2dxHelper.getStringForKey(key, defaultValue);
	}
	/**
	 * Each setter writes through Cocos2dxHelper with no caching here, so a following get reads
	 * what Cocos2dxHelper returns.
	 */
	public void setBoolForKey(String key, boolean value) {
		Cocos2dxHelper.setBoolForKey(key, value);
	}
	public void setIntegerForKey(String key, int value) {
		Cocos2dxHelper.setIntegerForKey(key, value);
	}
	public void setFloatForKey(String key, float value) {
		Cocos2dxHelper.setFloatForKey(key, value);
	}
	public void setDoubleForKey(String key, double value) {
		Cocos2dxHelper.setDoubleForKey(key, value);
	}
	public void setStringForKey(String key, String value) {
		Cocos2dxHelper.setStringForKey(key, value);
	}
}
