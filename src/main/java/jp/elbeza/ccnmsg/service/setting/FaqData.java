/*
 * Holds the FAQ entries and categories; an entry names its category by text, not by the category
 * id.
 */
package jp.elbeza.ccnmsg.service.setting;

/**
 * FAQ response (SettingThread.faq, read with Gson) and the rows FaqDbManager keeps.
 */
public class FaqData
{
	/** one FAQ entry; faqid is its row id, category the text of its category */
	public static class FaqModel
	{
		public long faqid;
		public String category;
		public String title;
		public String content;
	}

	/** one FAQ category row: its id and its text */
	public static class FaqCategoryModel
	{
		public long id;
		public String title;
	}
}
