/*
 * Reads the talk room's bubble color themes and background list from two XML resources and keeps
 * them in one process-wide instance. Each list is parsed on the first request and cached, and
 * later calls return the cached objects. Themes are looked up by id or by position, and
 * backgrounds by id. A BgListItem's theme_id is read the same way as a theme's id, as a resource
 * value, so the two can be compared.
 */
package jp.elbeza.ccnmsg.activity.talk;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import jp.elbeza.pocketcolony.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * トークルームのUI設定を保持するクラス。<br>.
 */
public class CmsgTalkRoomUiSetting {

	/**
	 * 背景色データ
	 */
	public static class BubbleColorTheme {
		/**
		 * id, disp_m and disp_o are resource values and are -1 when absent. The name_ and text_
		 * fields are plain ints that default to 0, and name stays null without a name resource.
		 */
		public int id;
		public String name;
		public int disp_m;
		public int disp_o;
		public int name_c_m;
		public int name_c_o;
		public int name_s_m;
		public int name_s_o;
		public int text_m;
		public int text_o;
	}
	public static class BgListItem {
		public int id;
		public int theme_id;
		public String getFullname() {
			// Builds file names from the id, so id 3 gives "bg_3.png" here and "bg_thumb_3.png"
			// for the thumbnail.
			return String.format(Locale.getDefault(), "bg_%d.png", id);
		}
		public String getThumbname() {
			return String.format(Locale.getDefault(), "bg_thumb_%d.png", id);
		}
	}
	
	/**
	 * Created eagerly; with the constructor private, getInstance is the only way to reach it.
	 */
	private static final CmsgTalkRoomUiSetting instance = new CmsgTalkRoomUiSetting();
	
	/**
	 * Stays null until loadSettingXml runs, and it is the flag that parsing has been done.
	 */
	private ArrayList<BubbleColorTheme> settings = null;
	private ArrayList<BgListItem> bg_list = null;

	private CmsgTalkRoomUiSetting() {
	}

    /**
     * インスタンス取得
     * @return CmsgTalkRoomUiSetting
     */
	public static CmsgTalkRoomUiSetting getInstance() {
        return instance;
    }
	
	/**
	 * 色名一覧の取得.
	 * @param context コンテキスト
	 * @return 色名一覧
	 */
	public String[] getBubbleColorThemeNames(Context context) {
		
		try {
			loadSettingXml(context);
		} catch (Exception e) {
			e.printStackTrace();
			// A failed load returns null instead of a names array.
			return null;
		}
		// Names follow the XML order, and a theme without a name resource gives a null entry.
		String[] names = new String[settings.size()];
		for(int i=0; i<settings.size(); i++) {
			names[i] = settings.get(i).name;
		}
		return names;
	}
	/**
	 * 指定した色IDの背景色データを取得
	 * @param context
	 * @param id
	 * @return 背景色データ
	 */
	public BubbleColorTheme getBubbleColorTheme(Context context, int id) {
		try {
			loadSettingXml(context);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		for(BubbleColorTheme theme : settings) {
			if (theme.id == id) {
				return theme;
			}
		}
		// Null when no theme has the id, including the -1 default.
		return null;
	}
	/**
	 * インデックスから背景色データを取得
	 * @param context
	 * @param index インデックス
	 * @return 背景色データ
	 */
	public BubbleColorTheme getBubbleColorThemeByIndex(Context context, int index) {
		try {
			loadSettingXml(context);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Only the upper bound is checked, so the index must be non-negative. An index at or past
		// the size, such as 5 with 5 themes, gives null.
		if (CmsgTalkRoomUiSetting.this.settings.size() <= index) {
			return null;
		}
		return CmsgTalkRoomUiSetting.this.settings.get(index);
	}

	/**
	 * 設定データの読み取り
	 * @param context
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private void loadSettingXml(Context context)
	throws XmlPullParserException, IOException {
		// Parsing runs once, and later calls reuse the list.
		if (settings != null) {
			return;
		}
		// The list is assigned before parsing. If parsing throws, this call's caller gets null,
		// and later calls skip loading and use whatever themes were read.
		settings = new ArrayList<>();
		
		XmlResourceParser parser = context.getResources().getXml(R.xml.cmsg_talk_bg_theme);
		int event_type = parser.getEventType();
		while (event_type != XmlPullParser.END_DOCUMENT) {
			if (event_type == XmlPullParser.START_TAG) {
				if (parser.getName().contentEquals("bg_theme")) {
					BubbleColorTheme bg = new BubbleColorTheme();
					// getAttributeResourceValue returns the resource id only when the attribute is
					// a resource reference, and -1 otherwise.
					bg.id = parser.getAttributeResourceValue(null, "id", -1);
					int resid_name = parser.getAttributeResourceValue(null, "name", 0);
					// A missing or non-reference name leaves 0, so name stays null.
					if (resid_name > 0) {
						bg.name = context.getString(resid_name);
					}
					bg.disp_m = parser.getAttributeResourceValue(null, "disp_m", -1);
					bg.disp_o = parser.getAttributeResourceValue(null, "disp_o", -1);
					bg.name_c_m = parser.getAttributeIntValue(null, "name_c_m", 0);
					bg.name_c_o = parser.getAttributeIntValue(null, "name_c_o", 0);
					bg.name_s_m = parser.getAttributeIntValue(null, "name_s_m", 0);
					bg.name_s_o = parser.getAttributeIntValue(null, "name_s_o", 0);
					bg.text_m = parser.getAttributeIntValue(null, "text_m", 0);
					bg.text_o = parser.getAttributeIntValue(null, "text_o", 0);
					
					settings.add(bg);
				}
			}
			// Steps to the next parser event, so each bg_theme start tag is handled once until
			// END_DOCUMENT.
			event_type = parser.next();
		}
		parser.close();
	}

	/**
	 * 背景画像設定のリスト.
	 * @param context コンテキスト
	 * @return 背景画像設定のリスト
	 */
	public ArrayList<BgListItem> getBgList(Context context) {
		
		// Parsed once, and this same list object is returned on every later call.
		if (bg_list != null) {
			return bg_list;
		}

		try {
			XmlResourceParser parser = context.getResources().getXml(R.xml.cmsg_talk_bg_list);
			int event_type = parser.getEventType();
			// bg_list is assigned before the loop. A parse error returns null now, but later calls
			// return the part that was read.
			bg_list = new ArrayList<>();
			while (event_type != XmlPullParser.END_DOCUMENT) {
				if (event_type == XmlPullParser.START_TAG) {
					if (parser.getName().contentEquals("bg")) {
						BgListItem bg = new BgListItem();
						// id is a plain int attribute, while theme is read as a resource reference
						// to match BubbleColorTheme.id.
						bg.id = parser.getAttributeIntValue(null, "id", -1);
						bg.theme_id = parser.getAttributeResourceValue(null, "theme", -1);
						
						bg_list.add(bg);
					}
				}
				event_type = parser.next();
			}
			parser.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return bg_list;
	}
	
	/**
	 * 指定したIDの設定データを取得する
	 * @param context
	 * @param id データID
	 * @return 取得したデータ
	 */
	public BgListItem getBgData(Context context, int id) {
		// This local list shadows the field; it is null only when the first parse failed.
		ArrayList<BgListItem> bg_list = getBgList(context);
		if (bg_list == null) {
			return null;
		}
		for(BgListItem item : bg_list) {
			if (item.id == id) {
				return item;
			}
		}
		return null;
	}
}
