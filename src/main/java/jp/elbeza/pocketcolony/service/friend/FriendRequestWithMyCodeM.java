/*
 * Result model that adds a single String fname to ColonyBindResultModel.
 */
package jp.elbeza.pocketcolony.service.friend;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

public class FriendRequestWithMyCodeM extends ColonyBindResultModel {

	private static final long serialVersionUID = -3249193316826240971L;

	public String fname;
}
