/*
 * Stands in for any message type that has no bubble of its own, reusing the text bubble's look but
 * always showing the l_talk_not_supported string. It keeps no message data, ignores clicks and
 * edit actions, and offers at most a delete entry in its menu.
 */
package jp.elbeza.ccnmsg.activity.talk.bubble;

import android.content.Context;

import jp.elbeza.ccnmsg.activity.talk.CmsgTalkRoomUiSetting.BubbleColorTheme;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkMessageModel;
import jp.elbeza.pocketcolony.R;

public class BC_BubbleUnsupported extends BC_BubbleText implements IBubbleContentView
{
	public BC_BubbleUnsupported(final Context context)
	{
		super(context);
	}

	@Override
	public int getType()
	{
		return -1;
	}

	@Override
	public void setContentData(final TT_TalkBubble bubble, final TalkMessageModel data, final BubbleColorTheme theme, final boolean isMine)
	{
		this.setText(R.string.l_talk_not_supported);
	}

	@Override
	public void onClicked(final boolean isTouchedLeft, final long databaseId)
	{
	}

	@Override
	public CharSequence[] getEditItems()
	{
		// edit_items is BC_BubbleText's static field, so this one-item array is built only while
		// that shared field is still null.
		if(edit_items == null)
		{
			edit_items = new CharSequence[1];
			edit_items[0] = this.getContext().getString(R.string.l_talk_edit_delete);
		}
		return edit_items;
	}

	@Override
	public void doEditButtonAction(final int itemIndex)
	{
	}

	@Override
	public void setBubble(final TT_TalkBubble bubble)
	{
	}

}
