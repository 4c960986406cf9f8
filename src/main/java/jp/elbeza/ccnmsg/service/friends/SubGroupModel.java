/*
 * Holds a group's rows as plain Objects.
 */
package jp.elbeza.ccnmsg.service.friends;

import java.util.List;

/**
 * One group of an expandable friend/group list; children are its rows (null: none).
 */
public class SubGroupModel
{
	public List<Object> children;
}
