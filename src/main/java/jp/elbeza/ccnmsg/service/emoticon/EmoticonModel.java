/*
 * Paged emoticon list; items stays null when the response has no "items".
 */
package jp.elbeza.ccnmsg.service.emoticon;

import java.util.ArrayList;

/**
 * Emoticon list as EmoticonThread reads it with Gson: {"total", "page", "items":[{"emoticon_key"}]}.
 */
public class EmoticonModel
{
	public int total;
	public int page;
	public ArrayList<EmoticonItem> items;

	public static class EmoticonItem
	{
		public String emoticon_key;
	}
}
