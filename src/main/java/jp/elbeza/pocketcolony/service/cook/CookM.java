/*
 * Groups the cooking result types. CookProcPublic wraps one CookPoint, which holds the base
 * points, a rate and the present points as plain ints.
 */
package jp.elbeza.pocketcolony.service.cook;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

/**
 * 料理の結果モデル。
 */
public class CookM extends ColonyBindResultModel {

	private static final long serialVersionUID = -7750470659186580624L;

	/**
	 * 料理の処理結果（ネイティブへ渡す）。
	 */
	public static class CookProcPublic extends ColonyBindResultModel {
		private static final long serialVersionUID = 4407203962226335066L;

		/** クックポイント */
		public CookPoint point;
	}

	/**
	 * クックポイント。The points given are cookpoint * rate.
	 */
	public static class CookPoint extends ColonyBindResultModel {
		private static final long serialVersionUID = -2284994573530453512L;

		public int cookpoint;
		/**
		 * rate is an integer multiplier, so cookpoint 10 with rate 2 gives 20 points; the product
		 * is not computed here.
		 */
		public int rate;
		public int presentpoint;
	}
}
