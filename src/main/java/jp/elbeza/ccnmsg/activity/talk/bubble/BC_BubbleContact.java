/*
 * Shows a chat message that shares a contact as a bold gray text bubble holding one display name.
 * setContentData parses the "contact" object from the message JSON and looks up a friend record by
 * its "uidenc" key. When that key is the current user, it uses a record built from the user's own
 * profile instead, then sets the text. onClicked later reuses that stored record, or rebuilds one
 * from the same JSON when none was found. The only edit item deletes the message through the
 * bubble given to setBubble, so setBubble must run before doEditButtonAction.
 */
package jp.elbeza.ccnmsg.activity.talk.bubble;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.elbeza.ccnmsg.activity.talk.CmsgTalkRoomUiSetting;
import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.ccnmsg.service.friends.FriendDataConstants;
import jp.elbeza.ccnmsg.service.friends.FriendModel;
import jp.elbeza.ccnmsg.service.registration.ProfileData;
import jp.elbeza.ccnmsg.service.talk.TalkModels;
import jp.elbeza.pocketcolony.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 友達指定メッセージのクラス
 *
 */
public class BC_BubbleContact extends TextView implements IBubbleContentView {
    /////////////////////
    // private variable
    private TT_TalkBubble   bubble;

    private JSONObject      mdata;
    private FriendModel     friend;
    private String          target_userkey;

    public BC_BubbleContact(Context context) {
        super(context);
        this.setBackgroundResource(R.drawable.bgi_n_contact);
        this.setGravity(Gravity.CENTER_VERTICAL);

        this.setTextSize(14);
        this.setTextColor(context.getResources().getColor(R.color.c_base_text_gray));

        this.setTypeface(null, android.graphics.Typeface.BOLD);
    }

    public BackgroundMode getBackgroundMode() { return BackgroundMode.WRAP; }

    public void setContentData(TT_TalkBubble bubble, final TalkModels.TalkMessageModel my_data, final CmsgTalkRoomUiSetting.BubbleColorTheme theme, boolean isMine) {

        try {
            // Any missing key or bad JSON throws here or below and ends the method in the empty
            // catch, leaving the text as it was; mdata is kept as soon as this line succeeds, even
            // if a later key is missing.
            mdata = new JSONObject(my_data.mdata).getJSONObject("contact");
            target_userkey = mdata.getString("uidenc");
            friend = CocoDirector.getInstance().getFriendsDbManager().getFriendData(target_userkey);

            String me = CocoDirector.getInstance().getMyUserkey();
            // getString never yields null for a present key, so equals runs on a real string; a
            // match means the message shares the user's own contact, which has no friend record of
            // its own.
            if(target_userkey.equals(me)){
                // 自分の場合はプロフィールから情報をセットしてあげる。
                friend = new FriendModel();
                ProfileData pdata = CocoDirector.getInstance().getProfileData();
                friend.nickname = pdata.nickname;
                friend.userkey = me;
                friend.photothumburl = pdata.photothumburl;
                friend.photourl = pdata.photourl;
                friend.comment = pdata.comment;
                friend.serviceuserid = pdata.suid;
                friend.relation = FriendDataConstants.RELATION_MYSELF;
            }

            // friend is null when the key is neither the user nor found in the friend database, so
            // the nickname carried inside the message is shown instead.
            if(friend == null){
                this.setText(mdata.getString("nickname"));
            }else{
                // A locally set nickname, when present, wins over the friend's own nickname.
                if(friend.local_nickname != null){
                    this.setText(friend.local_nickname);
                }else{
                    this.setText(friend.nickname);
                }
            }
        }catch(JSONException e){
        }
    }
    public void setBubble(TT_TalkBubble bubble) {
        this.bubble = bubble;
    }

    public void onClicked(boolean isLocked, long expire_time){
        ArrayList<FriendModel> link_list = new ArrayList<>();

        // A record resolved in setContentData, including the self record, is used as is; otherwise
        // one is built from the message JSON, and any missing field ends that step without adding
        // it to the list.
        if(friend != null){
            link_list.add(friend);
        }else {
            FriendModel fm = new FriendModel();
            try {
                fm.nickname = mdata.getString("nickname");
                fm.userkey = mdata.getString("uidenc");
                fm.photothumburl = mdata.getString("photoThumbPath");
                fm.photourl = mdata.getString("photoPath");

                fm.comment = mdata.getString("comment");
                // Android's org.json getString turns a JSON null into the text "null", so that
                // text is mapped back to a real null comment.
                if (fm.comment != null && fm.comment.equals("null")) {
                    fm.comment = null;
                }

                fm.relation = CocoDirector.getInstance().getRelation(fm.userkey);

                link_list.add(fm);
            } catch (JSONException e) {
            }
        }
    }

    public int getType(){
        return 6;
    }
    public View getInteractiveView(){
        return null;
    }
    public boolean unlockContent(TalkModels.TalkMessageModel my_data){
        // 本クラスはアンロック対象外。
        return false;
    }
    public void displayUnlockedState(FrameLayout layer){
    }

    /**
     * Static, so every contact bubble shares one array, built once from the first caller's
     * context; the label keeps that context's language afterwards.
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
     * Only index 0, the single item from getEditItems, does anything; other indexes are ignored.
     */
    public void doEditButtonAction(int index){
        switch(index){
            case 0:
                bubble.deleteBubbleMessage(true,true);
                break;
        }
    }
}
