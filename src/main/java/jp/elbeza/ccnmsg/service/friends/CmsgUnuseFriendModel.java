package jp.elbeza.ccnmsg.service.friends;

import java.io.Serializable;

public class CmsgUnuseFriendModel implements Serializable {
	private static final long serialVersionUID = -5284498094552923515L;
	public String nickname;//名称
	public String photourl;//头像地址 大
	public String photothumburl;//头像地址 小
	public String serviceuserid;//ServiceUserID
	/**
	 * This is the numeric user id, distinct from serviceuserid.
	 */
	public int uid;//uid
	/**
	 * The value is one of the FriendDataConstants.RELATION_* codes.
	 */
	public int relation;//好友关系
}
