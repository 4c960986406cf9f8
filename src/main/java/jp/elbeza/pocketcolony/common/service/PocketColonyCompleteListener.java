/*
 * Single-method callback that receives a JsonResultModel through onCompleteAction.
 */
package jp.elbeza.pocketcolony.common.service;

import jp.elbeza.pocketcolony.common.model.JsonResultModel;

public interface PocketColonyCompleteListener {
	public void onCompleteAction(final JsonResultModel resultJsonModel);
}
