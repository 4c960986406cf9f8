/*
 * One notice row; ui_new is screen state set by the app, not sent by the server.
 */
package jp.elbeza.ccnmsg.service.setting;

import java.io.Serializable;

/**
 * One notice of the news list (NoticeModel.list).
 */
public class NewsData implements Serializable
{
	private static final long serialVersionUID = 1L;

	public int seq;
	public String title;
	/** an URL (starting with "http") or inline HTML */
	public String contents;
	/** 2: shown once as a popup */
	public int action;
	/**
	 * start time of the notice
	 */
	public long starttime;

	/** not yet read and younger than 14 days (CocoDirector.addNewTag) */
	public boolean ui_new;
}
