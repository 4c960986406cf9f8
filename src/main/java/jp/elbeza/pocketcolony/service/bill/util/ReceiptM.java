/*
 * Holds ten public String fields, so dates and counts arrive as text and callers must parse them.
 * It adds no behavior to ColonyBindResultModel.
 */
package jp.elbeza.pocketcolony.service.bill.util;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

public class ReceiptM extends ColonyBindResultModel {

	private static final long serialVersionUID = 6364561842891276258L;
	
	public String issue_id;
	public String issue_date;
	public String validity_term;
	public String summary;
	public String commodity_id;
	public String item_id;
	public String validity_count;
	public String used_count;
	public String pay_info_no;
	public String pay_date;
}
