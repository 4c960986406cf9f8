/*
 * Renders system notices in a talk room as a centred line of white text. setContentData either
 * shows a date separator, or parses the message's mdata JSON, reads sysmsg.type and picks a
 * formatted string resource for that type. getTargetNames pulls display names out of the
 * sysmsg.usrsenc array, and shortenIfLong trims each one. Any exception raised while parsing or
 * formatting is caught, and the raw mdata is then shown after an error prefix. The remaining
 * interface methods do nothing or return null or false.
 */
package jp.elbeza.ccnmsg.activity.talk.bubble;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import jp.elbeza.ccnmsg.activity.talk.CmsgTalkRoomUiSetting.BubbleColorTheme;
import jp.elbeza.ccnmsg.service.talk.TalkModels;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkMessageModel;
import jp.elbeza.ccnmsg.utility.DateFormatUtility;
import jp.elbeza.pocketcolony.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BC_BubbleSysMsg extends AppCompatTextView implements IBubbleContentView
{
	public BC_BubbleSysMsg(final Context context)
	{
		super(context);

		this.setTextColor(Color.WHITE);
		final int paddingHorizontal = this.getResources().getDimensionPixelSize(R.dimen.cv_dp_4);
		final int paddingVertical = 0;
		this.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
		this.setGravity(Gravity.CENTER);
	}

	@Override
	public BackgroundMode getBackgroundMode()
	{
		return BackgroundMode.WRAP;
	}

	@Override
	public int getType()
	{
		// Type 0 is the same code that BubbleFactory.createContent maps to this class.
		return 0;
	}

	@Override
	public void setContentData(final TT_TalkBubble bubble, final TalkModels.TalkMessageModel data, final BubbleColorTheme theme, final boolean isMine)
	{
		// Date separator rows skip JSON parsing entirely and show the formatted time from data.rd.
		if(data.ui_date_sep)
		{
			this.setText(DateFormatUtility.getTimeForSeparator(data.rd));
		}
		else
		{
			try
			{
				// mdata must be a JSON object holding a sysmsg object with a string type; a
				// missing key throws JSONException, which ends in the catch below.
				JSONObject datajson = new JSONObject(data.mdata);
				JSONObject sysmsgjson = datajson.getJSONObject("sysmsg");
				String sysmsg_type = sysmsgjson.getString("type");

				if(sysmsg_type.equals("cm-l.load"))
				{
					// 「ログ読み込み中・・・」
					this.setText(R.string.l_talk_sys_loading_msgs);
				}
				else if(sysmsg_type.equals("cm-t.i"))
				{
					// 「?????」さんが入室しました。
					final String[] names = this.getTargetNames(sysmsgjson);
					// Example: five names give names[0] and names[1] joined with a comma, plus a
					// count of 3 for the rest. With zero names none of these branches sets any
					// text.
					if(names.length > 2)
					{
						// 「??????，?????さんほか ??人」さんが入室しました
						final int msgCount = names.length - 2;
						final String twonames = names[0] + ", " + names[1];
						this.setText(this.getContext().getString(R.string.l_talk_sys_entered_room, twonames, msgCount));
					}
					else if(names.length == 2)
					{
						// 「?????」と「?????」が入室しました
						this.setText(this.getContext().getString(R.string.l_talk_sys_entered_room_in_2, names[0], names[1]));
					}
					else if(names.length == 1)
					{
						// 「?????」が入室しました
						this.setText(this.getContext().getString(R.string.l_talk_sys_entered_room_in_1, names[0]));
					}
				}
				else if(sysmsg_type.equals("cm-t.o"))
				{
					// 「?????」さんが退室しました。
					final String name = sysmsgjson.getString("udn");
					// This type reads a plain udn string instead of the usrsenc array, so the name
					// here is not shortened.
					this.setText(this.getContext().getString(R.string.l_talk_sys_left_room, name));
				}
				else if(sysmsg_type.equals("cm-g.j"))
				{
					// 「?????」をグループに参加しました。
					final String[] names = this.getTargetNames(sysmsgjson);
					// Only the first name is used; an empty usrsenc array makes names[0] throw
					// ArrayIndexOutOfBoundsException, which the catch below turns into the error
					// text (the same holds for the other names[0] branches).
					this.setText(this.getContext().getString(R.string.l_talk_sys_joined_group, names[0]));
				}
				else if(sysmsg_type.equals("cm-g.ui"))
				{
					// 「?????」グループアイコンを更新しました。
					final String[] names = this.getTargetNames(sysmsgjson);
					this.setText(this.getContext().getString(R.string.l_talk_sys_changed_photo, names[0]));
				}
				else if(sysmsg_type.equals("cm-g.un"))
				{
					// 「?????」が グループ名を「自由テスト」に変更しました
					final String[] names = this.getTargetNames(sysmsgjson);
					final String groupName = sysmsgjson.getString("gnm");
					this.setText(this.getContext().getString(R.string.l_talk_sys_changed_name, names[0], groupName));
				}
				else if(sysmsg_type.equals("cm-g.i"))
				{
					final String[] names = this.getTargetNames(sysmsgjson);

					// Same split as the entry case: more than two names show the first two plus
					// names.length - 2 others; one or zero names set no text.
					if(names.length > 2)
					{
						// 「??????」さんを「?????」さんほか ??人を グループに招待しました。
						this.setText(this.getContext().getString(R.string.l_talk_sys_invited_to_group_more_than_2, names[0], names[1], names.length - 2));
					}
					else if(names.length == 2)
					{
						// 「??????」さんを「?????」ph を グループに招待しました。
						this.setText(this.getContext().getString(R.string.l_talk_sys_invited_to_group, names[0], names[1]));
					}
				}
				else if(sysmsg_type.equals("cm-g.b"))
				{
					final String[] names = this.getTargetNames(sysmsgjson);

					// Mirrors the invitation branch, using the banned-from-group strings.
					if(names.length > 2)
					{
						// 「??????」さんを「?????」さんほか ??人を グループから追放しました。
						this.setText(this.getContext().getString(R.string.l_talk_sys_banned_from_group_more_than_2, names[0], names[1], names.length - 2));
					}
					else if(names.length == 2)
					{
						// 「??????」さんを「?????」ph を グループから追放しました。
						this.setText(this.getContext().getString(R.string.l_talk_sys_banned_from_group, names[0], names[1]));
					}
				}
				else if(sysmsg_type.equals("cm-g.o"))
				{
					// 「?????」がグループから退会しました。
					final String[] names = this.getTargetNames(sysmsgjson);
					this.setText(this.getContext().getString(R.string.l_talk_sys_left_from_group, names[0]));

				}
				else if(sysmsg_type.equals("cm-l.sysmessage"))
				{
					// The msg string from the JSON is shown as is, with no resource formatting.
					final String text = sysmsgjson.getString("msg");
					this.setText(text);
				}
				else
				{
					// Unknown types are not hidden; they show the raw mdata after a marker prefix.
					this.setText("WHAT? : " + data.mdata);
				}

			}
			catch(Exception e)
			{
				// Catches Exception rather than only JSONException, so index errors from names[0]
				// and substring also end here.
				this.setText("ERROR!!! : " + data.mdata);
				e.printStackTrace();
			}

		}
	}

	/**
	 * Builds one display name per element of usrsenc. Each element is turned into its string form,
	 * and the name is taken as the text between the last quote before the final two characters and
	 * those two characters. Example: an element printing as {"k":"Taro"} (12 chars) gives begin =
	 * lastIndexOf('"', 9) + 1 = 6 and end = 10, so substring(6, 10) is Taro.
	 */
	private String[] getTargetNames(final JSONObject json) throws JSONException
	{
		final JSONArray array = json.getJSONArray("usrsenc");
		final int count = array.length();
		final String[] result = new String[count];

		for(int i = 0; i < count; i++)
		{
			final String one = array.get(i).toString();
			final int begin = one.lastIndexOf('\"', one.length() - 3) + 1;
			final int end = one.length() - 2;
			final String name = one.substring(begin, end);
			final String sub = this.shortenIfLong(name);
			result[i] = sub;
		}
		return result;
	}

	/**
	 * Names longer than 12 characters keep their first 11 and gain two dots, so a 15-character
	 * name becomes 13 characters; a 12-character name is returned unchanged, and null is passed
	 * back as null.
	 */
	private String shortenIfLong(final String name)
	{
		if(name == null)
		{
			return null;
		}

		final int border = 12;
		final int keep = border - 1;
		if(name.length() > border)
		{
			return name.substring(0, keep) + "..";
		}
		return name;
	}

	@Override
	public boolean unlockContent(final TalkMessageModel data)
	{
		return false;
	}

	@Override
	public void displayUnlockedState(final FrameLayout background)
	{
	}

	@Override
	public void setBubble(final TT_TalkBubble bubble)
	{
	}

	@Override
	public void onClicked(final boolean isTouchedLeft, final long databaseId)
	{
	}

	@Override
	public CharSequence[] getEditItems()
	{
		return null;
	}

	@Override
	public void doEditButtonAction(final int itemIndex)
	{
	}

	@Override
	public View getInteractiveView()
	{
		return null;
	}

}
