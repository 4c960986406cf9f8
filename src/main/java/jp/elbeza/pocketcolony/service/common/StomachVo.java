package jp.elbeza.pocketcolony.service.common;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

/**
 * This is a plain value holder. No setter clamps or derives anything, so stomach is never limited
 * to stomachMax and never recomputed from rate or past_second here. Every field reads 0 until its
 * setter is called.
 */
public class StomachVo extends ColonyBindResultModel {
	
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 8955700215419863090L;
	
	/** 胃袋MAX（スキルによってレベルがUPされます。） */
	private int stomachMax;
	
	/** ログイン直前時間から現在までの経過時間 */
	private long past_second;
	
	/** 復旧レート（時間あたり） ※レート１あたりコドノ１分で回復 */
	private int rate;
	
	/** 現在胃袋数　※ログイン直前時間から現在までの経過時間 */
	private int stomach;
	
	/** 操作系以外の胃袋消費時に起点となる時間の登録 */
	private long regenerateBaseTime;
	
	/**
	 * getter<br>
	 * 胃袋MAX
	 * @item interface {@link #stomachMax}
	 * @return ({@link #stomachMax})
	 */
	public int getStomachMax() {
		return stomachMax;
	}
	
	/**
	 * setter<br>
	 * 胃袋MAX
	 * @item interface {@link #stomachMax}
	 * @param stomachMax ({@link #stomachMax})
	 */
	public void setStomachMax(int stomachMax) {
		this.stomachMax = stomachMax;
	}
	
	/**
	 * getter<br>
	 * ログイン直前時間から現在までの経過時間
	 * @item interface {@link #past_second}
	 * @return ({@link #past_second})
	 */
	public long getPast_second() {
		return past_second;
	}
	
	/**
	 * setter<br>
	 * past_second<br>
	 * 
	 * @item interface {@link #past_second}
	 * @param past_second<br>
	 * ({@link #past_second})
	 */
	public void setPast_second(long past_second) {
		// The value is stored as given, so a zero or negative elapsed time passes through
		// unchanged.
		this.past_second = past_second;
	}
	
	/**
	 * getter<br>
	 * 復旧レート
	 * @item interface {@link #rate}
	 * @return ({@link #rate})
	 */
	public int getRate() {
		return rate;
	}
	
	/**
	 * setter<br>
	 * rate<br>
	 *
	 * @item interface {@link #rate}
	 * @param rate<br>
	 * ({@link #rate})
	 */
	public void setRate(int rate) {
		this.rate = rate;
	}
	
	/**
	 * getter<br>
	 * 現在胃袋数　※ログイン直前時間から現在までの経過時間
	 * @item interface {@link #stomach}
	 * @return ({@link #stomach})
	 */
	public int getStomach() {
		return stomach;
	}
	
	/**
	 * setter<br>
	 * stomach<br>
	 *
	 * @item interface {@link #stomach}
	 * @param stomach<br>
	 * ({@link #stomach})
	 */
	public void setStomach(int stomach) {
		this.stomach = stomach;
	}
	
	/**
	 * getter<br>
	 * 操作系以外の胃袋消費時に起点となる時間の登録
	 * @item interface {@link #regenerateBaseTime}
	 * @return ({@link #regenerateBaseTime})
	 */
	public long getRegenerateBaseTime() {
		return regenerateBaseTime;
	}
	
	/**
	 * setter<br>
	 * regenerateBaseTime<br>
	 *
	 * @item interface {@link #regenerateBaseTime}
	 * @param regenerateBaseTime<br>
	 * ({@link #regenerateBaseTime})
	 */
	public void setRegenerateBaseTime(long regenerateBaseTime) {
		// This is a long like past_second, and no unit conversion happens in this class.
		this.regenerateBaseTime = regenerateBaseTime;
	}
}
