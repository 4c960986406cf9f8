/*
 * Notice list together with the invite URL.
 */
package jp.elbeza.ccnmsg.service.setting;

import java.util.ArrayList;

/**
 * Response of the notice list (SettingThread.notice, read with Gson).
 */
public class NoticeModel
{
	public String inviteUrl;
	public ArrayList<NewsData> list;
}
