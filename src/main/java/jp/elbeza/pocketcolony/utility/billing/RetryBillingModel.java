/*
 * Server result model that adds a list of Purchase objects, retryList, to ColonyBindResultModel's
 * fields.
 */
package jp.elbeza.pocketcolony.utility.billing;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;
import jp.elbeza.pocketcolony.service.bill.util.Purchase;

public class RetryBillingModel extends ColonyBindResultModel {

	private static final long serialVersionUID = 771516645280462630L;

	public ArrayList<Purchase> retryList;
}
