/*
 * Public fields filled from a JSON developerPayload. Purchase maps elbeza_xcno to its payload
 * string and copies the other six fields directly.
 */
package jp.elbeza.pocketcolony.service.bill.util;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

public class PurchaseExtraM extends ColonyBindResultModel {
	private static final long serialVersionUID = -4094018329650737789L;

	public String elbeza_xcno;
	public int elbeza_itemno;
	
	public String elbeza_purchasetype;
	public int elbeza_reserveid;
	public int elbeza_price;
	public int elbeza_actionno;
	public int elbeza_packid;
}
