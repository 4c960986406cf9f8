/*
 * Carries the paid and free dona balances as two separate int fields with plain accessors. Nothing
 * adds them together or checks their range, so a caller that needs the total must sum them itself.
 */
package jp.elbeza.pocketcolony.service.common;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

/**
 * ドナ残高のVo（有償ドナと無償ドナ）。
 * A value holder: both amounts are stored as given and read 0 until set.
 */
public class AmountVo extends ColonyBindResultModel {

	/** serialVersionUID */
	private static final long serialVersionUID = 2381472269036124113L;

	/** 有償ドナ */
	private int donapayamt;

	/** 無償ドナ */
	private int donafreeamt;

	public int getDonapayamt() {
		return donapayamt;
	}

	public void setDonapayamt(int donapayamt) {
		this.donapayamt = donapayamt;
	}

	public int getDonafreeamt() {
		return donafreeamt;
	}

	public void setDonafreeamt(int donafreeamt) {
		this.donafreeamt = donafreeamt;
	}
}
