/*
 * Holds one medal increase as three private fields with plain getters and setters: the count
 * added, the medal id and the update time. None of the setters checks or converts its value.
 */
package jp.elbeza.pocketcolony.service.common;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

/**
 * 増えたメダルのVo（incMedalList の一件）。
 */
public class MedalVo extends ColonyBindResultModel {

	/** serialVersionUID */
	private static final long serialVersionUID = -3340937582460571385L;

	/** 枚数 */
	private int cnt;

	/** メダルID */
	private int meid;

	/** 更新時間 */
	private long ut;

	public int getCnt() {
		return cnt;
	}

	public void setCnt(int cnt) {
		this.cnt = cnt;
	}

	public int getMeid() {
		return meid;
	}

	public void setMeid(int meid) {
		this.meid = meid;
	}

	public long getUt() {
		return ut;
	}

	public void setUt(long ut) {
		this.ut = ut;
	}
}
