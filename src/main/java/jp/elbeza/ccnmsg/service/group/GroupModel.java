/*
 * A talk group with its name, photo, member count and room tid. It extends UIEditHelper, so group
 * rows carry the list's edit mark together with the server fields.
 */
package jp.elbeza.ccnmsg.service.group;

import java.io.Serializable;

import jp.elbeza.ccnmsg.service.friends.UIEditHelper;

/**
 * A talk group, read with Gson from the group responses and stored by GroupDbManager.
 */
public class GroupModel extends UIEditHelper implements Serializable
{
	private static final long serialVersionUID = 1L;

	public long groupid;
	public String groupname;
	/** tid of the group's talk room */
	public String tid;
	public String photourl;
	public int memCnt;
	public String changed;
	public String memberstatus;
	/** not yet seen in the list */
	public boolean is_new;
}
