/*
 * Displays a text message with a link button inside the inflated itm_text_link layout.
 * setContentData parses mdata.txtlink for font size, button title, the link and an optional expiry
 * value linket. It then normalises the link, shows the text and picks an active or grey button
 * background. A button tap reaches onClick, which opens the link through the bubble passed to
 * setContentData, but only while chkLinkAvaliable still accepts the current server time. Copy and
 * delete in the edit menu work as in the plain text bubble.
 */
package jp.elbeza.ccnmsg.activity.talk.bubble;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import jp.elbeza.ccnmsg.activity.talk.CmsgTalkRoomUiSetting.BubbleColorTheme;
import jp.elbeza.ccnmsg.common.DebugManager;
import jp.elbeza.ccnmsg.common.util.DateUtil;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkMessageModel;
import jp.elbeza.pocketcolony.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BC_BubbleTextLink extends LinearLayout implements IBubbleContentView, View.OnClickListener
{
	private TextView			txtTitle;
	private Button				imgButton	= null;
    private TalkMessageModel 	data;
    private TT_TalkBubble		bubble;

    public BC_BubbleTextLink(final Context context)
    {
        super(context);

    	LayoutInflater inflater = LayoutInflater.from(context);
    	// Inflating with this view as root attaches the layout's children directly to this
    	// LinearLayout.
    	View view				= inflater.inflate(R.layout.itm_text_link, this);
    	this.txtTitle			= (TextView)view.findViewById(R.id.l_title);

    	this.imgButton			= (Button)view.findViewById(R.id.i_img_button);
    	this.imgButton			.setOnClickListener(this);

        this.txtTitle.setTextSize(14);
        this.txtTitle.setTextColor(Color.BLACK);
        final int paddingLefRight = this.getResources().getDimensionPixelSize(R.dimen.cv_dp_4);
        final int paddingTopBottom = this.getResources().getDimensionPixelSize(R.dimen.cv_dp_4);
        this.setPadding(paddingLefRight, paddingTopBottom, paddingLefRight, paddingTopBottom);
    }

    private JSONObject		mdata;
    /**
     * _link is not reset between calls, so if decoding fails a reused view keeps the previous
     * link.
     */
    private String			_link	= "";
    /**
     * Expiry read from linket; values below 100, including the default 0, mean the link never
     * expires.
     */
    private long			_linket	= 0L;

    /**
     * _parent comes from setContentData and is what onClick uses; the bubble field from setBubble
     * is used only by delete.
     */
    private TT_TalkBubble	_parent	= null;
    @Override
    public void setContentData(TT_TalkBubble bubble, final TalkMessageModel data, final BubbleColorTheme theme, final boolean isMine)
    {
    	this._parent = bubble;
    	// Reset so that a message without linket counts as never expiring, even when the view is
    	// reused.
    	this._linket = 0L;

        if(theme != null)
        {
            if(isMine)
            {
            	this.txtTitle.setTextColor(theme.text_m);
            }
            else
            {
            	this.txtTitle.setTextColor(theme.text_o);
            }
        }
        this.data = data;
        try
        {
        	this.mdata				= new JSONObject(data.mdata);
            JSONObject text_obj		= this.mdata.getJSONObject("txtlink");
            int fontSize			= 0;
            // Each optional field has its own try, so a missing fontsize or linktitle keeps the
            // defaults without stopping the remaining fields from being read.
            try
            {
            	fontSize			= text_obj.getInt("fontsize");
            	this.txtTitle		.setTextSize(fontSize);
            }
            catch(JSONException e)
            {
            }

            try
            {
            	String svalue		= text_obj.getString("linktitle");
            	this.imgButton		.setText(svalue);
            }
            catch(JSONException e)
            {
            }

            // A missing link leaves an empty string, which decodes to an empty _link.
            String svalue	= "";
            try
            {
            	svalue		= text_obj.getString("link");
            }
            catch(JSONException e)
            {
            }

            // Re-encode only the event title part of the decoded link
            try
            {
            	String svalueEnc	= URLDecoder.decode(svalue, "UTF-8");
            	// indexOf returns -1 when the key is absent, making it 10, so it > 10 means the
            	// key was found. Example: a link decoding to a?eventtitle=A B&eventkind=1 gives it
            	// 13, it0 16, target A B, re-encoded as A+B, so _link is
            	// a?eventtitle=A+B&eventkind=1.
            	int it				= svalueEnc.indexOf("eventtitle=")+11;
            	int it0				= svalueEnc.indexOf("&eventkind=");
            	if((it > 10)&&(it0 > 0))
            	{
            		String target	= svalueEnc.substring(it, it0);
            		String result	= URLEncoder.encode(target, "UTF-8");

            		// String.replace swaps every occurrence of target in the decoded link, not
            		// only the one after eventtitle=.
            		this._link	= svalueEnc.replace(target, result);
            	}
            	else
            	{
            		// Without both markers, the whole link is simply decoded once.
            		this._link	= URLDecoder.decode(svalue, "UTF-8");
            	}
            }
            catch(UnsupportedEncodingException e)
            {
            	e.printStackTrace();
            }

            // カテゴリーは取ってきているが表示するところはない
            try
            {
            	text_obj.getString("linkopt");
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }

            try
            {
            	// Android's JSONObject.getLong also accepts numeric strings.
            	this._linket		= text_obj.getLong("linket");
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
        }
        catch(JSONException e)
        {
        }
        this.txtTitle.setAutoLinkMask(Linkify.ALL);
        this.txtTitle.setText(data.txt);

        // Runs last so the button background reflects the _linket just read.
        this.setButton();
    }

    @Override
    public void setBubble(final TT_TalkBubble bubble)
    {
        this.bubble = bubble;
    }

    /**
     * A separate static cache from BC_BubbleText's: it is built once from the first context that
     * asks, then shared by all instances, and it holds copy and delete.
     */
    protected static CharSequence[] edit_items;
    @Override
    public CharSequence[] getEditItems()
    {
        if (edit_items == null)
        {
            edit_items = new CharSequence[2];
            edit_items[0] = this.getContext().getString(R.string.l_talk_edit_copy);
            edit_items[1] = this.getContext().getString(R.string.l_talk_edit_delete);
        }
        return edit_items;
    }

    @Override
    public void doEditButtonAction(final int itemIndex)
    {
        // Only 0 (copy the message text) and 1 (delete through the bubble from setBubble) are
        // handled; other indices do nothing.
        switch(itemIndex)
        {
            case 0:
            	if(Build.VERSION.SDK_INT < 11)
            	{
            		android.text.ClipboardManager clipboard = (android.text.ClipboardManager)this.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            		clipboard.setText(this.data.txt);
            	}
            	else
            	{
            		android.content.ClipboardManager clipboard = (android.content.ClipboardManager)this.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            		ClipData clip = ClipData.newPlainText("text label", this.data.txt);
            		clipboard.setPrimaryClip(clip);
            	}
                Toast.makeText(this.getContext(), R.string.m_talk_text_copied, Toast.LENGTH_LONG).show();
                break;
            case 1:
                this.bubble.deleteBubbleMessage(true, true);
                break;
        }
    }

    @Override
    public void onClicked(final boolean isTouchedLeft, final long databaseId)						{}
    @Override
    public BackgroundMode getBackgroundMode()														{return BackgroundMode.FULL;}
    /**
     * Type 14 matches the factory case for this class.
     */
    @Override
    public int getType()																			{return 14;}
    @Override
    public boolean unlockContent(final TalkMessageModel data)										{return false;}
    @Override
    public void displayUnlockedState(final FrameLayout background)									{}
    @Override
	public View getInteractiveView()																{return null;}

    @Override
	public void onClick(View v)
    {
    	// Taps on an expired link do nothing; setButton has already greyed the button in that
    	// case.
    	if(this.chkLinkAvaliable())
    	{
			this._parent.openCmsgInnerLink(this._link);
			DebugManager.logd("cmsg", "need open inner link : " + this._link);
    	}
	}

    private boolean chkLinkAvaliable()
    {
        long curtime	= DateUtil.getCurrentServerTime();
		// Otherwise the link stays active while server time is at or before _linket: with _linket
		// 5000, a time of 5000 is still active and 5001 is not.
		if(this._linket < 100)
		{
			return true;
		}

		return (curtime<=this._linket);
    }

    private void setButton()
    {
    	if(this.imgButton != null)
    	{
    		if(this.chkLinkAvaliable())
    		{
    			this.imgButton	.setBackgroundResource(R.drawable.btn_n_txt_link_x);
    		}
    		else
    		{
    			this.imgButton	.setBackgroundResource(R.drawable.btn_n_txt_link_grey_x);
    		}
    	}
    }
}
