/*
 * Customizes the base friends-list rows for pending requests. Received requests (any type other
 * than "follow") get accept and reject buttons, and sent requests ("follow") get only a cancel
 * button. Each button plays a sound effect and opens dialog 58764 on the host activity, with a
 * bundle from NotificationDialog.makeBundle that carries the friend's mid; whatever handles that
 * dialog does the actual accept, reject or cancel. The base adapter drives paging by calling
 * loadNextPage, which asks FriendsListHandler for the next page of the same request type.
 */
package jp.elbeza.pocketcolony.activity.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.pocketcolony.activity.list.FriendsListHandler;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.service.friend.FriendM;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.view.PortraitView;
import jp.elbeza.pocketcolony.view.RecyclableButton;

//////////////////////////////////////////////////////////////////////////////////////////////
// フレンド・フォロー申請 & フォロー申請リスト用Adapter
//////////////////////////////////////////////////////////////////////////////////////////////
public class FriendsRequestAdapter extends BaseFriendsListAdapter {

	/**
	 * Request list kind, compared with "follow" on every bind and click, so it must not be null.
	 */
	private String type;	
	private FriendsListHandler handler;
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	/// コンストラクタ
	//////////////////////////////////////////////////////////////////////////////////////////////
    public FriendsRequestAdapter(Activity activity, FriendM friendList, ImageCacheManager imgMan, String type, AbstractBaseListUIHandler handler) {
        super(activity, friendList, imgMan, handler);
        this.type = type;
        // Casts the handler the base constructor stored, so a handler that is not a
        // FriendsListHandler throws ClassCastException here.
        this.handler = (FriendsListHandler)listHandler;
    }
    
	//////////////////////////////////////////////////////////////////////////////////////////////
    /// リストのViewを取得する
	//////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			
		// The base adapter inflates or recycles the row and fills the common fields; this method
		// only adjusts the request-specific controls.
		View v = super.getView(position, convertView, parent);
		
        RecyclableButton btnPlusFriend = (RecyclableButton)v.findViewById(R.id.i_btn_plus_friend);
        
		// Runs before the loader check, so paging sentinel rows get the approval image too; all
		// four button states use the same drawable.
		btnPlusFriend.setBackground(R.drawable.btn_syonin_s, R.drawable.btn_syonin_s, R.drawable.btn_syonin_s, R.drawable.btn_syonin_s);
		
		
		final FriendM.FriendItem friend = (FriendM.FriendItem) getItem(position);

		// Null items and the paging sentinel row keep the base layout as it is.
		if (friend == null || friend.ui_loader == true) {
			return v;
		}

		// プロフィール画像
		PortraitView imgProf = (PortraitView) v.findViewById(R.id.i_img_profile);
		imgProf.setFriend(false);
		
		// こめんと
		TextView txtComment = (TextView) v.findViewById(R.id.i_txt_comment);
		// The usual comment line is hidden; the request message below takes its place.
		txtComment.setVisibility(View.GONE);
		
		// 申請メッセージ
		TextView txtCommentUnder = (TextView) v.findViewById(R.id.i_txt_comment_under);
		// An empty or null message hides the line; a whitespace-only message passes this check and
		// shows as blank text after trim.
		if (friend.reqmessage != null && !friend.reqmessage.equals("") ) {
			txtCommentUnder.setVisibility(View.VISIBLE);
			txtCommentUnder.setText(friend.reqmessage.trim());
		} else {
			txtCommentUnder.setVisibility(View.GONE);
		}

		// Sent requests hide the plus button, while received requests open an accept dialog from
		// it.
		if(type.equals("follow")) {
            v.findViewById(R.id.i_btn_plus_friend).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.i_btn_plus_friend).setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
                    Bundle bundle = NotificationDialog.makeBundle(activity.getString(R.string.l_accept_received_request), activity.getString(R.string.f_want_to_accept_request, friend.nickname), 2, 4, Integer.valueOf(friend.mid));
                    DebugManager.printLog("debug03","friend mid before: " + friend.mid);
                    // No dialog is shown once the activity is finishing.
                    if(!activity.isFinishing()) {
                        activity.showDialog(58764, bundle);
                    }
                }
            });
        }

        // The favourite-level badge is never shown for requests.
        v.findViewById(R.id.i_btn_favlevel_friend).setVisibility(View.GONE);
        v.findViewById(R.id.i_btn_minus_friend).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
                Bundle bundle;
                // One button, two meanings: it cancels a sent request (type "follow") or rejects a
                // received one; the bundles differ in title, message and the fourth makeBundle
                // argument (3 versus 2).
                if(type.equals("follow")){ 
                    bundle = NotificationDialog.makeBundle(activity.getString(R.string.l_cancel_sent_request), activity.getString(R.string.m_want_to_cancel_sent_request), 2, 3, Integer.valueOf(friend.mid));
                } else {
                    bundle = NotificationDialog.makeBundle(activity.getString(R.string.l_reject_received_request), activity.getString(R.string.m_want_to_reject_received_request), 2, 2, Integer.valueOf(friend.mid));
                }

				if (!activity.isFinishing())
					activity.showDialog(58764, bundle);
            }
        });

		return v;
	}
	
	@Override
    protected void loadNextPage() {
        // Resumes from the row number of the last loaded page with the same request type;
        // listPageLoader is the base adapter's completion callback.
        handler.fetchFriendRequestList(type, friendsList.rowno, listPageLoader, false);
    }
    
    @Override
    protected ArrayList<FriendM.FriendItem> getFriendsListData(FriendM friendsList) {
        // Request rows live in friendList, the same field the search adapter reads.
        return friendsList.friendList;
    }
}
