package jp.elbeza.pocketcolony.service.common;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

/**
 * This is a value holder only. Nothing here keeps userLevelExp within currentLevelMaxExp or
 * userColonianLevel within maxLevelMaster. All four ints default to 0 and are stored as given.
 */
public class UserLevelVo extends ColonyBindResultModel {

	/** serialVersionUID */
	private static final long serialVersionUID = -7147677910639591450L;
	
	/** 現在のレベルの最大経験値 */
	private int currentLevelMaxExp;
	
	/** コロニーマスターの最大ユーザーレベル */
	private int maxLevelMaster;
	
	/** 現在の経験値 */
	private int userLevelExp;
	
	/** 現在のあなたのコロニアンレベル */
	private int userColonianLevel;
	
	/**
	 * getter<br>
	 * 現在のレベルの最大経験値
	 * @item interface {@link #currentLevelMaxExp}
	 * @return ({@link #currentLevelMaxExp})
	 */
	public int getCurrentLevelMaxExp() {
		return currentLevelMaxExp;
	}
	
	/**
	 * setter<br>
	 * 現在のレベルの最大経験値
	 * @item interface {@link #currentLevelMaxExp}
	 * @param currentLevelMaxExp ({@link #currentLevelMaxExp})
	 */
	public void setCurrentLevelMaxExp(int currentLevelMaxExp) {
		this.currentLevelMaxExp = currentLevelMaxExp;
	}
	
	/**
	 * getter<br>
	 * コロニーマスターの最大ユーザーレベル
	 * @item interface {@link #maxLevelMaster}
	 * @return ({@link #maxLevelMaster})
	 */
	public int getMaxLevelMaster() {
		return maxLevelMaster;
	}
	
	/**
	 * setter<br>
	 * コロニーマスターの最大ユーザーレベル
	 * @item interface {@link #maxLevelMaster}
	 * @param maxLevelMaster ({@link #maxLevelMaster})
	 */
	public void setMaxLevelMaster(int maxLevelMaster) {
		this.maxLevelMaster = maxLevelMaster;
	}
	
	/**
	 * getter<br>
	 * 現在の経験値
	 * @item interface {@link #userLevelExp}
	 * @return ({@link #userLevelExp})
	 */
	public int getUserLevelExp() {
		return userLevelExp;
	}
	
	/**
	 * setter<br>
	 * 現在の経験値
	 * @item interface {@link #userLevelExp}
	 * @param userLevelExp ({@link #userLevelExp})
	 */
	public void setUserLevelExp(int userLevelExp) {
		// Reaching currentLevelMaxExp does not raise userColonianLevel in this class, so any
		// level-up must be applied by the caller.
		this.userLevelExp = userLevelExp;
	}
	
	/**
	 * getter<br>
	 * 現在のあなたのコロニアンレベル
	 * @item interface {@link #userColonianLevel}
	 * @return ({@link #userColonianLevel})
	 */
	public int getUserColonianLevel() {
		return userColonianLevel;
	}
	
	/**
	 * setter<br>
	 * 現在のあなたのコロニアンレベル
	 * @item interface {@link #userColonianLevel}
	 * @param userColonianLevel ({@link #userColonianLevel})
	 */
	public void setUserColonianLevel(int userColonianLevel) {
		this.userColonianLevel = userColonianLevel;
	}
}
