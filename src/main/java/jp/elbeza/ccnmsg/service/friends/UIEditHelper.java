/*
 * Base class that gives models a check-mark flag, false until the screen sets it.
 */
package jp.elbeza.ccnmsg.service.friends;

import java.io.Serializable;

/**
 * Screen state carried by list items: ui_edit is the item's check or edit mark in the list.
 */
public class UIEditHelper implements Serializable
{
	private static final long serialVersionUID = 1L;

	public boolean ui_edit = false;
}
