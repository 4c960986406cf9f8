/*
 * Users found by shake search, in array order.
 */
package jp.elbeza.ccnmsg.service.setting;

import jp.elbeza.ccnmsg.service.friends.FriendModel;

/**
 * Response of the shake search (geo send / geo near): the users found, nearest first.
 */
public class GeoResultModel
{
	public FriendModel[] data;
}
