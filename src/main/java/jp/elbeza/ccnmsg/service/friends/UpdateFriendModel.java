/*
 * Plain data holder carrying a user's identifiers, nickname and relation value.
 */
package jp.elbeza.ccnmsg.service.friends;

public class UpdateFriendModel {

	public String serviceuserid;
	public String serviceappid;
	public String awsarn;
	public int relation;
	public String userkey;
	public String nickname;

}
