/*
 * Shows a plain text message as a full-background text bubble with links made clickable, and
 * offers an edit menu of copy, delete and, for other users' messages, report. setContentData must
 * run before getEditItems or doEditButtonAction, because both read the stored message. setBubble
 * must supply the owning bubble before delete or report is chosen. BC_BubbleUnsupported extends
 * this class and inherits its look and static menu field.
 */
package jp.elbeza.ccnmsg.activity.talk.bubble;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.util.Linkify;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import jp.elbeza.ccnmsg.activity.talk.CmsgTalkRoomUiSetting.BubbleColorTheme;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkMessageModel;
import jp.elbeza.pocketcolony.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BC_BubbleText extends AppCompatTextView implements IBubbleContentView
{
    /**
     * Set by setBubble; delete and report act through it.
     */
    private TT_TalkBubble		bubble;
    private TalkMessageModel	data;
    /**
     * Only updated when a theme is passed, so without a theme a reused view keeps its previous
     * value.
     */
    private boolean				isMine;

    public BC_BubbleText(final Context context)
    {
        super(context);

        // Defaults that setContentData may override: size 14 and black text.
        this.setTextSize(14);
        this.setTextColor(Color.BLACK);
        final int paddingLefRight = this.getResources().getDimensionPixelSize(R.dimen.cv_dp_4);
        final int paddingTopBottom = this.getResources().getDimensionPixelSize(R.dimen.cv_dp_4);
        this.setPadding(paddingLefRight, paddingTopBottom, paddingLefRight, paddingTopBottom);
    }

    @Override
    public BackgroundMode getBackgroundMode()
    {
        return BackgroundMode.FULL;
    }

    @Override
    public int getType()
    {
        // Type 1 matches the case BubbleFactory.createContent uses to build this class.
        return 1;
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
    public void setContentData(final TT_TalkBubble bubble, final TalkMessageModel data, final BubbleColorTheme theme, final boolean isMine)
    {
        if(theme != null)
        {
            this.isMine = isMine;
            if(isMine)
            {
                this.setTextColor(theme.text_m);
            }
            else
            {
                this.setTextColor(theme.text_o);
            }
        }

        this.data = data;
        try
        {
            JSONObject obj = new JSONObject(data.mdata);
            JSONObject text_obj = obj.getJSONObject("txt");
            // Font size comes from mdata.txt.fontsize; when that JSON is missing or malformed, the
            // exception is ignored and the current size stays, which for a reused view is the
            // previous message's size.
            this.setTextSize(text_obj.getInt("fontsize"));
        }
        catch(JSONException e)
        {
        }
        // The link mask is set before setText so that the new text is scanned for links as it is
        // assigned.
        this.setAutoLinkMask(Linkify.ALL);
        this.setText(data.txt);
    }

    @Override
    public void setBubble(final TT_TalkBubble bubble)
    {
        this.bubble = bubble;
    }

    @Override
    public void onClicked(final boolean isTouchedLeft, final long databaseId)
    {
    }

    /**
     * Static, so all instances share one array; getEditItems rebuilds it on every call, so the
     * latest call decides its contents.
     */
    protected static CharSequence[] edit_items;
    @Override
    public CharSequence[] getEditItems()
    {
        // Messages whose tid starts with TNPC_ or equals MrConnect, and the user's own messages,
        // get only copy and delete; everything else also gets report at index 2.
        boolean isNPC_Message = this.data.tid.startsWith("TNPC_");
        boolean isMrConnect_Message = this.data.tid.equals("MrConnect");
        if(isNPC_Message || this.isMine || isMrConnect_Message)
        {
            edit_items = new CharSequence[2];
            edit_items[0] = this.getContext().getString(R.string.l_talk_edit_copy);
            edit_items[1] = this.getContext().getString(R.string.l_talk_edit_delete);
        }
        else
        {
            edit_items = new CharSequence[3];
            edit_items[0] = this.getContext().getString(R.string.l_talk_edit_copy);
            edit_items[1] = this.getContext().getString(R.string.l_talk_edit_delete);
            edit_items[2] = this.getContext().getString(R.string.l_talk_edit_report);
        }
		return edit_items;
    }

    @Override
    public void doEditButtonAction(final int itemIndex)
    {
        // Indices follow the array from getEditItems: 0 copy, 1 delete, 2 report.
        switch(itemIndex)
        {
            case 0:
                // API levels below 11 use the older android.text.ClipboardManager; newer ones put
                // a plain-text ClipData on the primary clip.
                if(Build.VERSION.SDK_INT < 11)
                {
                    final ClipboardManager clipboard = (ClipboardManager) this.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(this.data.txt);
                }
                else
                {
                    final android.content.ClipboardManager clipboard = (android.content.ClipboardManager) this.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    final ClipData clip = ClipData.newPlainText("text label", this.data.txt);
                    clipboard.setPrimaryClip(clip);
                }
                Toast.makeText(this.getContext(), R.string.m_talk_text_copied, Toast.LENGTH_LONG).show();
                break;
            case 1:
                // Requires setBubble to have been called first.
                bubble.deleteBubbleMessage(true, true);
                break;
            case 2:
                this.bubble.reportBubbleMessage(this.data);
                break;
        }
    }

    @Override
    public View getInteractiveView()
    {
        return null;
    }

}
