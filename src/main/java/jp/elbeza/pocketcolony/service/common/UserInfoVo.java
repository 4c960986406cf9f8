package jp.elbeza.pocketcolony.service.common;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

/**
 * This is a value holder whose setters store values as given. nickname stays null and the int
 * fields stay 0 until set.
 */
public class UserInfoVo extends ColonyBindResultModel {

	/** serialVersionUID */
	private static final long serialVersionUID = -8672802568651648886L;

	/** ユーザー名 */
	private String nickname;
	
	/** スターサインID */
	private int starSignid;
	
	private int cookPoint;
	
	/**
	 * modelphase has no range check, so any int is stored and read back unchanged.
	 */
	private int modelphase;
	
	/**
	 * getter<br>
	 * ユーザー名
	 * @item interface {@link #nickname}
	 * @return ({@link #nickname})
	 */
	public String getNickname() {
		return nickname;
	}
	
	/**
	 * setter<br>
	 * ユーザー名
	 * @item interface {@link #nickname}
	 * @param nickname ({@link #nickname})
	 */
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	/**
	 * getter<br>
	 * スターサインID
	 * @item interface {@link #starSignid}
	 * @return ({@link #starSignid})
	 */
	public int getStarSignid() {
		return starSignid;
	}
	
	/**
	 * setter<br>
	 * スターサインID
	 * @item interface {@link #starSignid}
	 * @param starSignid ({@link #starSignid})
	 */
	public void setStarSignid(int starSignid) {
		this.starSignid = starSignid;
	}
	
	/**
	 * getter<br>
	 * クックポイント
	 * @item interface {@link #cookPoint}
	 * @return ({@link #cookPoint})
	 */
	public int getCookPoint() {
		return cookPoint;
	}
	
	/**
	 * setter<br>
	 * cookPoint
	 * @item interface {@link #cookPoint}
	 * @param cookPoint ({@link #cookPoint})
	 */
	public void setCookPoint(int cookPoint) {
		this.cookPoint = cookPoint;
	}
	
	public int getModelphase() {
		return modelphase;
	}
	
	/**
	 * Nothing ties this value to the other fields or checks its range.
	 */
	public void setModelphase(int modelphase) {
		this.modelphase = modelphase;
	}
}
