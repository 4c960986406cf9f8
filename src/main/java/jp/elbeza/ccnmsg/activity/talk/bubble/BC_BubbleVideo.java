/*
 * Shows a video message as a fixed-size thumbnail with a video icon, and opens a viewer activity
 * when tapped. setContentData keeps the message's video JSON object. onClicked reads its mediaurl
 * and launches CmsgSimpleViewActivity in video mode through the activity of the bubble given to
 * setBubble, so setBubble must be called before a click.
 */
package jp.elbeza.ccnmsg.activity.talk.bubble;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import jp.elbeza.ccnmsg.activity.etc.CmsgSimpleViewActivity;
import jp.elbeza.ccnmsg.activity.talk.CmsgTalkRoomUiSetting.BubbleColorTheme;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkMessageModel;
import jp.elbeza.pocketcolony.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BC_BubbleVideo extends AppCompatImageView implements IBubbleContentView
{
	@SuppressWarnings("unused")
	private static final String TAG = BC_BubbleVideo.class.getSimpleName();

    private TT_TalkBubble bubble;
	private JSONObject mdata;

	public BC_BubbleVideo(final Context context)
    {
        super(context);
        this.setBackgroundResource(R.drawable.bgi_n_bubble_video_x);
        this.setImageResource(R.drawable.ico_n_video_message);
        this.setScaleType(ScaleType.CENTER);
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		Resources res = this.getResources();
		// Both specs are replaced with EXACTLY, so the parent's constraints are ignored and the
		// view always takes the thumb width and height dimensions.
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(res.getDimensionPixelSize(R.dimen.cv_talk_video_thumb_width), MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(res.getDimensionPixelSize(R.dimen.cv_talk_video_thumb_height), MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
    public BackgroundMode getBackgroundMode()
    {
        return BackgroundMode.WRAP;
    }

    @Override
    public int getType()
    {
        return 9;
    }

    @Override
    public boolean unlockContent(TalkMessageModel data) {
        return false;
    }

    @Override
    public void displayUnlockedState(FrameLayout background) {

    }

    @Override
    public void setContentData(TT_TalkBubble bubble, TalkMessageModel data, BubbleColorTheme theme, boolean isMine)
    {
    	try
        {
			// If the outer parse succeeds but video is missing, mdata keeps the whole message
			// object; if the parse itself fails, the previous value or null stays.
			this.mdata			= new JSONObject(data.mdata);
            this.mdata			= this.mdata.getJSONObject("video");
        }
        catch (JSONException e)
        {
        }
    }

    @Override
    public void setBubble(final TT_TalkBubble bubble)
    {
        this.bubble = bubble;
    }

    @Override
    public CharSequence[] getEditItems() {
        return null;
    }

    @Override
    public void doEditButtonAction(int itemIndex)
    {
    }

    @Override
    public void onClicked(final boolean isTouchedLeft, final long databaseId)
    {
    	// Without stored data or a mediaurl, a tap does nothing.
    	if(this.mdata == null)
    	{
    		return;
    	}

    	String mediaurl	= null;
    	try
    	{
			mediaurl	= this.mdata.getString("mediaurl");
    	}
    	catch(JSONException e)
    	{
    	}

		if(mediaurl == null)
		{
			return;
		}

        // The same zero position is passed as both the start and the end of the viewer's
        // animation.
        int[] animationPos		= {0, 0};

		Intent viewIntent	= new Intent(this.getContext(), CmsgSimpleViewActivity.class);
		viewIntent.putExtra("viewer_type", CmsgSimpleViewActivity.ViewType.VIDEO_VIEWER);
		viewIntent.putExtra("animation_init", animationPos);
		viewIntent.putExtra("animation_end", animationPos);
		viewIntent.putExtra("ba_url", mediaurl);
		// ba_option is true when the touch was not on the left side.
		viewIntent.putExtra("ba_option", !isTouchedLeft);
		viewIntent.putExtra("ba_title", this.getContext().getString(R.string.l_talk_video_title));
		this.bubble.getActivity().startActivity(viewIntent);
    }

	@Override
	public View getInteractiveView()
	{
		return null;
	}
}
