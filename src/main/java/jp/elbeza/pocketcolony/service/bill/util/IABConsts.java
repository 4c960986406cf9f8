/*
 * Holds constants of the store's purchase data; PurchaseState maps the numeric purchaseState to
 * enum values.
 */
package jp.elbeza.pocketcolony.service.bill.util;

/**
 * Constants of the store's purchase data.
 */
public class IABConsts {

	/**
	 * The "purchaseState" of a purchase: 0 purchased, 1 canceled, 2 refunded.
	 */
	public enum PurchaseState {
		PURCHASED,
		CANCELED,
		REFUNDED;

		/** A value outside the known states counts as CANCELED. */
		public static PurchaseState valueOf(int index) {
			PurchaseState[] values = PurchaseState.values();
			// For example, 1 gives CANCELED, and both 5 and -1 also give CANCELED.
			if (index < 0 || index >= values.length) {
				return CANCELED;
			}
			return values[index];
		}
	}
}
