/*
 * Shows a knock message as a bare image with no bubble background, picking the drawable by whether
 * the sender key equals the current user's key. setContentData reads the "knock" object and its
 * "knockcnt" value before choosing the image. Clicks do nothing, and the single edit item deletes
 * the message through the bubble set by setBubble, which must be called first.
 */
package jp.elbeza.ccnmsg.activity.talk.bubble;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.elbeza.ccnmsg.activity.talk.CmsgTalkRoomUiSetting;
import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.ccnmsg.service.talk.TalkModels;
import jp.elbeza.pocketcolony.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ノックメッセージのクラス
 *
 */
public class BC_BubbleKnock extends ImageView implements IBubbleContentView {
    /////////////////////
    // private variable
    private TT_TalkBubble   bubble;

    private JSONObject      mdata;
    private int             knock_count;

    public BC_BubbleKnock(Context context) {
        super(context);
    }

    public BackgroundMode getBackgroundMode() { return BackgroundMode.NONE; }

    public void setContentData(TT_TalkBubble bubble, final TalkModels.TalkMessageModel my_data, final CmsgTalkRoomUiSetting.BubbleColorTheme theme, boolean isMine) {
        try {
            // If "knock" or "knockcnt" is missing, the empty catch ends the method before an image
            // is set, so the view stays blank.
            mdata = new JSONObject(my_data.mdata).getJSONObject("knock");

            knock_count = mdata.getInt("knockcnt");

            // Ownership is decided from the message's sndenc rather than from the isMine argument.
            if(my_data.sndenc.equals(CocoDirector.getInstance().getMyUserkey())){
                this.setImageResource(R.drawable.bgi_n_knock_mine);
            }else{
                this.setImageResource(R.drawable.bgi_n_knock_other);
            }
        }catch(JSONException e){
        }
    }
    public void setBubble(TT_TalkBubble bubble) {
        this.bubble = bubble;
    }

    public void onClicked(boolean isLocked, long expire_time){
    }

    public int getType(){
        return 10;
    }
    public View getInteractiveView(){
        return null;
    }
    public boolean unlockContent(TalkModels.TalkMessageModel mdata){
        return false;
    }
    public void displayUnlockedState(FrameLayout layer){
    }

    /**
     * Static: shared by all knock bubbles and filled once from the first caller's context, whose
     * language the label keeps.
     */
    private static CharSequence edit_items[] = null;
    public CharSequence[] getEditItems(){
        if(edit_items == null){
            edit_items = new CharSequence[1];
            edit_items[0] = getContext().getString(R.string.l_talk_edit_delete);
        }

        return edit_items;
    }
    /**
     * Only index 0, the delete item, acts; bubble must already be set through setBubble.
     */
    public void doEditButtonAction(int index){
        switch(index){
            case 0:
                bubble.deleteBubbleMessage(true,true);
                break;
        }
    }
}
