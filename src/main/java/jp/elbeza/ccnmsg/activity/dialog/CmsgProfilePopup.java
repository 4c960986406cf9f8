/*
 * Shows a dialog with one user's profile taken from a list of FriendModel entries: nickname,
 * comment, a portrait loaded on a background thread, and a row of action buttons chosen from the
 * user's relation. The caller passes the list and position through setProfileList before the
 * dialog is shown, and onActivityCreated then calls setProfileData, which fills the views, picks a
 * button set through createButtons and starts an ImageLoadingThread. That thread stores a decoded,
 * cropped bitmap in abitmap and posts to uiHandler, which puts it into the portrait. Clicks go
 * through buttonClicker, which issues CocoDirector requests, reports changes to an
 * OnDataModifiedListener and mostly dismisses the dialog, while stop_clicker keeps a second click
 * from starting another request before the first completes.
 */
package jp.elbeza.ccnmsg.activity.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import jp.elbeza.ccnmsg.activity.etc.CmsgSimpleViewActivity;
import jp.elbeza.ccnmsg.activity.talk.CmsgTalkActivity;
import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.ccnmsg.service.CmsgCompleteListener;
import jp.elbeza.ccnmsg.service.common.CocoResultModel;
import jp.elbeza.ccnmsg.service.friends.FriendDataConstants;
import jp.elbeza.ccnmsg.service.friends.FriendModel;
import jp.elbeza.ccnmsg.service.talk.TalkModels;
import jp.elbeza.ccnmsg.view.CmsgCircleImageView;
import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AvatarActivity;
import jp.elbeza.pocketcolony.jni.ServiceHelper;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.StringUtil;

public class CmsgProfilePopup extends DialogFragment {
	
	private View myView;
	/**
	 * Shown only by the add-friend action; the block, unblock and add callbacks dismiss it if it
	 * is set.
	 */
	private WaitingDialog waiting_dialog;
	
	private ArrayList<FriendModel> list;
	private int current_index = 0;
	private boolean _hideGoTalk = false;
	
	/**
	 * These button-type values are also row indices into resIdForTypes, so their order must match
	 * the rows of that table.
	 */
	private static final int MINE = 0;
	private static final int FRIEND = 1;
	private static final int NOT_FRIEND = 2;
	private static final int BLOCKED = 3;
	private static final int NPC = 4;
	private static final int FROM121 = 5;
	
	private static class IconTextResourceIdSet {
		public int icon;
		public int text;
		public int bg;
		public IconTextResourceIdSet( final int icon, final int text, final int bg ){
			this.icon = icon;
			this.text = text;
			this.bg = bg;
		}
	}
	
	/**
	 * One row per button type: MINE, BLOCKED and NPC get an empty row and therefore no buttons,
	 * FRIEND gets talk and colony, and NOT_FRIEND and FROM121 get colony only. Each entry's text
	 * id later becomes the button's view id, which is what buttonClicker switches on.
	 */
	private static IconTextResourceIdSet resIdForTypes[][] = {
		{},
		{ new IconTextResourceIdSet( R.drawable.btn_n_profile_talk, R.string.l_profile_talk, R.drawable.btn_n_profile_button_l_x),
		new IconTextResourceIdSet( R.drawable.btn_n_profile_colony, R.string.l_profile_colony, R.drawable.btn_n_profile_button_r_x)},
		{ new IconTextResourceIdSet( R.drawable.btn_n_profile_colony, R.string.l_profile_colony, R.drawable.btn_n_profile_button_r_x)},
		{},
		{},
		{ new IconTextResourceIdSet( R.drawable.btn_n_profile_colony, R.string.l_profile_colony, R.drawable.btn_n_profile_button_r_x)}
	};
	
	public static final CmsgProfilePopup newInstance() {
		return new CmsgProfilePopup();
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ){
		myView = inflater.inflate( R.layout.pop_n_profile, container );
		
		getDialog().requestWindowFeature( Window.FEATURE_NO_TITLE );
		getDialog().getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
		// Layout is scaled from a 640-pixel-wide reference; on a 1080-pixel-wide screen mag is
		// 1.6875, so the profile panel becomes (int)(560 * 1.6875) = 945 pixels wide.
		double mag = (double) PC_Variables.getDisplayMetrics( null ).screenWidth / 640;
		LayoutUtil.setWidth( LayoutUtil.LayoutType.FRAME, myView.findViewById( R.id.i_lay_profile ), (int)(560 * mag) );
		
		myView.findViewById( R.id.i_btn_close ).setOnClickListener( buttonClicker );
		myView.findViewById( R.id.i_btn_tag ).setOnClickListener( buttonClicker );
		
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// Cleared here and in onActivityCreated so a re-created view never starts with clicks
		// blocked.
		stop_clicker = false;
		return myView;
	}
	
	@Override
	public void onActivityCreated( Bundle savedInstanceState ){
		super.onActivityCreated(savedInstanceState);
		
		stop_clicker = false;
		setProfileData( current_index );
	}
	
	/**
	 * Must be called before the dialog is shown, because setProfileData and every click read
	 * list.get(current_index); an empty list or an index out of range throws there. Resetting
	 * current_button_type makes the next createButtons call rebuild the row even when the type is
	 * unchanged.
	 */
	public void setProfileList( ArrayList<FriendModel> list, int index ){
		this.current_button_type = -1; // 更新する
		this.list = list;
		this.current_index = index;
	}
	/**
	 * The raw list is cast, so any List that is not an ArrayList fails here with a
	 * ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	public void setProfileList( List list, int index ){
		this.current_button_type = -1; // 更新する
		this.list = (ArrayList<FriendModel>) list;
		this.current_index = index;
	}
	
	public boolean is_hideGoTalk() {
		return _hideGoTalk;
	}
	public void set_hideGoTalk(boolean h) {
		this._hideGoTalk = h;
	}
	
	private Bitmap abitmap = null;
	/**
	 * Fills every view for list entry index, then picks buttons by relation and starts the
	 * portrait load; the portrait is reset to the small placeholder first, so it shows until the
	 * loader posts a result.
	 */
	private void setProfileData( int index ){
		this.current_index = index;
		FriendModel data = list.get( this.current_index );
		
		TextView	nicname = (TextView)myView.findViewById( R.id.i_txt_nickname );
		nicname.setVisibility(View.VISIBLE);
		// A locally set nickname takes priority over the user's own nickname; the same rule
		// prefills the nickname editor.
		if( data.local_nickname != null ){
			nicname.setText( data.local_nickname );
		} else {
			nicname.setText( data.nickname );
		}
		
		// comment
		TextView comment = (TextView)myView.findViewById( R.id.i_txt_comment );
		
		if( data.comment != null && data.comment.length() > 0 ){
			comment.setVisibility( View.VISIBLE );
			comment.setText( data.comment );
		} else {
			comment.setVisibility( View.INVISIBLE );
		}
		
		// portrait
		double mag = (double) PC_Variables.getDisplayMetrics( null ).screenWidth / 640;
		CmsgCircleImageView portrait = (CmsgCircleImageView) myView.findViewById( R.id.i_img_portrait );
		LayoutUtil.setSize( LayoutUtil.LayoutType.FRAME, portrait, (int)(220 * mag), (int)(220 * mag) );
		portrait.setImageResource( R.drawable.img_n_no_photo );
		
		View btn_tag = myView.findViewById( R.id.i_btn_tag );
		View btn_add = myView.findViewById( R.id.i_btn_friend );
		View btn_blk = myView.findViewById( R.id.i_btn_block );
		btn_tag.setVisibility( View.GONE );
		btn_add.setVisibility( View.GONE );
		btn_blk.setVisibility( View.GONE );
		
		// For this exact userkey the whole button row is hidden and the comment may use unlimited
		// lines.
		if( data.userkey != null && data.userkey.length() > 0 && data.userkey.equals( "MrConnect" ) ){
			btn_tag.setVisibility( View.GONE );
			myView.findViewById(R.id.i_lay_buttons).setVisibility(View.GONE);
			comment.setMaxLines(Integer.MAX_VALUE);
		}
		
		// NPC and self entries keep the relation stored in the model; every other entry asks
		// CocoDirector, so a relation changed since the list was built is picked up here.
		int relation;
		if (data.relation == FriendDataConstants.RELATION_NPC){
			relation = FriendDataConstants.RELATION_NPC;
		}
		else if ( data.relation == FriendDataConstants.RELATION_MYSELF){
			relation = FriendDataConstants.RELATION_MYSELF;
		}
		else{
			relation = CocoDirector.getInstance().getRelation( data.userkey );
		}
		
		DebugManager.printLog( "--------- relation = " + relation + " ----------" );
		if( relation == FriendDataConstants.RELATION_BLOCKED ){
			btn_tag.setVisibility( View.GONE );
			btn_blk.setVisibility( View.VISIBLE );
			createButtons( BLOCKED );
		} else if( relation == FriendDataConstants.RELATION_FRIEND || relation == FriendDataConstants.RELATION_FAVORITE ){
			btn_tag.setVisibility( View.GONE );
			// The tag view's selected state records whether the friend is a favorite; the
			// i_btn_tag click reads it to choose between unfavorite and favorite.
			btn_tag.setSelected( relation == FriendDataConstants.RELATION_FAVORITE );
			// With _hideGoTalk set, friends get the FROM121 row (colony only) instead of talk plus
			// colony.
			if(_hideGoTalk)
				createButtons( FROM121 );
			else
				createButtons( FRIEND );
			btn_blk.setVisibility( View.GONE );
			btn_add.setVisibility( View.VISIBLE );
			
		}else if( (relation == FriendDataConstants.RELATION_MYSELF) ){
			btn_tag.setVisibility( View.GONE );
			createButtons( MINE );
			btn_blk.setVisibility( View.GONE );
		} 
		else if(relation == FriendDataConstants.RELATION_NPC){
			btn_tag.setVisibility( View.GONE );
			createButtons( NPC );
			btn_blk.setVisibility( View.GONE );
		}
		else {
			btn_tag.setVisibility( View.GONE );
			createButtons( NOT_FRIEND );
			btn_blk.setVisibility( View.GONE );
		}
		
		// Each call starts a new loader thread; it writes abitmap and posts to uiHandler when
		// done.
		runner = new ImageLoadingThread();
		runner.setImageUrl(data.photourl);
		runner.start();
	}
	
	/**
	 * -1 matches no type, so the first createButtons call always builds the row.
	 */
	private int current_button_type = -1;
	
	private void createButtons( int type ){
		// Rebuilding is skipped when the type is unchanged, so moving between two friends keeps
		// the existing buttons.
		if( current_button_type == type ){
			return;
		}
		current_button_type = type;
		LinearLayout btns_lay = (LinearLayout)myView.findViewById( R.id.i_lay_buttons );
		btns_lay.removeAllViews();
		
		// Width 0 with weight 1 shares the row equally, so two buttons each take half the width
		// minus their 20-pixel side margins.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT );
		lp.weight = 1.0f;
		int btns_margin = 20;
		
		lp.setMargins( btns_margin, 0, btns_margin, btns_margin );
		
		LinearLayout.LayoutParams lp_line = new LinearLayout.LayoutParams( 2, LinearLayout.LayoutParams.MATCH_PARENT );
		
		IconTextResourceIdSet[] set = resIdForTypes[ type ];
		for( int i = 0; i < set.length; i++ ) {
			btns_lay.addView( createButton( set[ i ] ), lp );
		}
	}
	
	private View createLine(){
		View line = new View( getActivity() );
		line.setBackgroundResource( R.drawable.bgi_n_shadow_vline_light );
		return line;
	}
	
	private Button createButton( IconTextResourceIdSet set ){
		int pad = getResources().getDimensionPixelSize( R.dimen.cv_dp_10 );
		int text_color = getResources().getColor( R.color.c_base_text_gray );
		
		
		Button btn = new Button( getActivity().getBaseContext() );
		btn.setPadding( pad, pad, pad, pad );
		
		// Only the icon id is applied, as the background; the text and bg ids of the set are not
		// read here.
		btn.setBackgroundResource( set.icon );
		
		btn.setOnClickListener( buttonClicker );
		// the string resource id doubles as the click action id
		btn.setId(set.text);
		
		return btn;
	}
	
	public enum ProfileDataChangeType {
		NICKNAME,
		FAVORITE,
		HIDE,
		BLOCK,
		UNBLOCK,
		ADDED
	}
	
	public interface OnDataModifiedListener {
		void onDataModified( ProfileDataChangeType type, String userkey );
	}
	
	private boolean stop_clicker;
	private OnDataModifiedListener listener;
	
	/**
	 * Runs on the looper of the thread that created the fragment; it shows abitmap when the loader
	 * produced one and the large placeholder otherwise, including images too small to crop.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (abitmap != null ) {
				CmsgCircleImageView portrait = (CmsgCircleImageView)myView.findViewById( R.id.i_img_portrait );
				portrait.setImageBitmap( abitmap );
			}else{
				CmsgCircleImageView portrait = (CmsgCircleImageView)myView.findViewById( R.id.i_img_portrait );
				portrait.setImageResource(R.drawable.img_n_no_photo_large);
			}
			super.handleMessage(msg);
		}
	};
	
	public void setOnDataModifiedListener( OnDataModifiedListener listener ){
		this.listener = listener;
	}

	private View.OnClickListener buttonClicker = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every action works on the entry currently shown, read at click time.
			final FriendModel data = list.get( current_index );
			
			switch( v.getId() ){
			case R.id.i_btn_close:
				dismiss();
				break;
			case R.id.i_btn_tag:
				// Check and set happen under the fragment's lock so two fast clicks cannot both
				// pass; each asynchronous callback clears the flag when it finishes.
				synchronized( CmsgProfilePopup.this ){
					if( stop_clicker ){
						return;
					}
					stop_clicker = true;
				}
				
				// Selected means the friend is a favorite, so this removes the favorite; the
				// model's relation is switched right after the request is issued, and a failed
				// callback restores the previous value, shows a toast and posts refresher. The
				// listener gets FAVORITE whether the request succeeded or failed.
				if( v.isSelected() ){
					CocoDirector.getInstance().unfavoriteSingleFriend( data, new CmsgCompleteListener() {
						@Override
						public void onComplete(CocoResultModel result,Object o) {
							if( result.isSuccess() == false ){
								getActivity().runOnUiThread( failToaster );
								data.relation = FriendDataConstants.RELATION_FAVORITE;
								getActivity().runOnUiThread( refresher );
							}
							
							if( listener != null ){
								listener.onDataModified( ProfileDataChangeType.FAVORITE, data.userkey );
							}
							
							synchronized( CmsgProfilePopup.this ){
								stop_clicker = false;
							}
						}
					});
					
					data.relation = FriendDataConstants.RELATION_FRIEND;
				} else {
					CocoDirector.getInstance().favoriteSingleFriend( data, new CmsgCompleteListener() {
						@Override
						public void onComplete(CocoResultModel result,Object o) {
							if( result.isSuccess() == false ){
								getActivity().runOnUiThread( failToaster );
								data.relation = FriendDataConstants.RELATION_FRIEND;
								getActivity().runOnUiThread( refresher );
							}
							
							if( listener != null ){
								listener.onDataModified( ProfileDataChangeType.FAVORITE, data.userkey );
							}
							
							synchronized( CmsgProfilePopup.this ){
								stop_clicker = false;
							}
						}
					});
					
					data.relation = FriendDataConstants.RELATION_FAVORITE;
				}
				break;
			case R.string.l_profile_talk:
				synchronized( CmsgProfilePopup.this ){
					if( stop_clicker ){
						return;
					}
					stop_clicker = true;
				}
				
				// タックルームの立ち上げとトークルームへのジャンプ
				TalkModels.TalkRoomModel talk_room = CocoDirector.getInstance().startSingleTalkThread( data, new CmsgCompleteListener() {
					@Override
					public void onComplete(CocoResultModel result, Object data) {
						if( result.isSuccess() && data != null ){
							TalkModels.TalkRoomModel model = (TalkModels.TalkRoomModel)data;
							
							Intent callIntent = CmsgTalkActivity.newIntent( getActivity(), model.tid );
							callIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
							startActivity( callIntent );
							dismiss();
							dismiss();
						}
						
						synchronized( CmsgProfilePopup.this ){
							stop_clicker = false;
						}
					}
				});
				// A non-null return means the room is available immediately, so the talk screen
				// opens here and the flag is cleared; otherwise the callback opens the room and
				// clears the flag once the request succeeds.
				if( talk_room != null ){
					Intent callIntent = CmsgTalkActivity.newIntent( getActivity(), talk_room.tid );
					callIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
					startActivity( callIntent );
					dismiss();
					
					synchronized( CmsgProfilePopup.this ){
						stop_clicker = false;
					}
				}
				
				break;
			case R.string.l_profile_colony:
				synchronized( CmsgProfilePopup.this ){
					if( stop_clicker ){
						return;
					}
					stop_clicker = true;
				}
				
				// 飛ばす
				if( !StringUtil.isEmptyString(data.serviceuserid) ){
					// A non-numeric serviceuserid leaves planetid at 0, and that value is still
					// passed to doVisitPlanet.
					int planetid=0;
					try {
						planetid = Integer.parseInt(data.serviceuserid);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					ServiceHelper.doVisitPlanet(planetid);
					Intent intent = new Intent(getActivity(), AvatarActivity.class);
					intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
					startActivity(intent);
					getActivity().finish();
				}
				// The dialog closes even when serviceuserid is empty and nothing was visited.
				dismiss();
				
				break;
				
			case R.string.l_profile_block:
				synchronized( CmsgProfilePopup.this ){
					if( stop_clicker ){
						return;
					}
					stop_clicker = true;
				}
				
				// On success the friend list is cleared, the listener gets BLOCK and the dialog
				// closes; on failure only the click guard is released and the dialog stays open.
				CocoDirector.getInstance().blockSingleFriend( data, new CmsgCompleteListener() {
					@Override
					public void onComplete(CocoResultModel result, Object o) {
						if( waiting_dialog != null ){
							waiting_dialog.dismiss();
						}
						
						if( result.isSuccess() ){
							CocoDirector.getInstance().clearFriendsList( true );
							
							if( listener != null ){
								listener.onDataModified( ProfileDataChangeType.BLOCK, data.userkey );
							}
							dismiss();
						}
						
						synchronized( CmsgProfilePopup.this ){
							stop_clicker = false;
						}
					}
				});
				break;
				
			case R.string.l_profile_unblock:
				synchronized( CmsgProfilePopup.this ){
					if( stop_clicker ){
						return;
					}
					stop_clicker = true;
				}
				
				// 直でブロック解除
				CocoDirector.getInstance().unblockSingleFriend( data, new CmsgCompleteListener() {
					@Override
					public void onComplete(CocoResultModel result, Object o) {
						if( waiting_dialog != null ){
							waiting_dialog.dismiss();
						}
						
						if( result.isSuccess() ){
							CocoDirector.getInstance().clearFriendsList( true );
							
							if( listener != null ){
								listener.onDataModified( ProfileDataChangeType.UNBLOCK, data.userkey );
							}
							dismiss();
						}
						
						synchronized( CmsgProfilePopup.this ){
							stop_clicker = false;
						}
					}
				});
				break;
				
			case R.string.l_profile_add:
				synchronized( CmsgProfilePopup.this ){
					if( stop_clicker ){
						return;
					}
					stop_clicker = true;
				}
				
				CocoDirector.getInstance().addNewFriend( data, new CmsgCompleteListener() {
					@Override
					public void onComplete(CocoResultModel result, Object o) {
						if( waiting_dialog != null ){
							waiting_dialog.dismiss();
						}
						
						if( result.isSuccess() ){
							CocoDirector.getInstance().clearFriendsList( true );
							
							if( listener != null ){
								listener.onDataModified( ProfileDataChangeType.ADDED, data.userkey );
							}
							dismiss();
						}
						
						synchronized( CmsgProfilePopup.this ){
							stop_clicker = false;
						}
					}
				});
				// The waiting dialog is shown after the request is issued; the add callback
				// dismisses it.
				waiting_dialog = WaitingDialog.newInstance( getString( R.string.m_common_wait_for_add ) );
				waiting_dialog.show( getFragmentManager(), "" );
				break;
				
			case R.string.l_profile_hide:
				// Hiding completes synchronously, so no click guard is used; the list is cleared
				// and the listener told only when hideFriend returns true.
				if( CocoDirector.getInstance().hideFriend( data ) ){
					CocoDirector.getInstance().clearFriendsList( true );
					
					if( listener != null ){
						listener.onDataModified( ProfileDataChangeType.HIDE, data.userkey );
					}
					dismiss();
				}
				break;
				
			case R.string.l_profile_edit_nickname:
				String nick;
				if( data.local_nickname != null ){
					nick = data.local_nickname;
				} else {
					nick = data.nickname;
				}
				// Opens the simple-view editor prefilled with the displayed nickname and carries
				// the userkey in ba_extra_data, so onActivityResult can apply the new name to the
				// right friend.
				Intent intent = new Intent( getActivity(), CmsgSimpleViewActivity.class );
				intent.putExtra( "viewer_type", CmsgSimpleViewActivity.ViewType.EDITOR );		// type
				intent.putExtra( "ba_title", getString( R.string.l_profile_edit_nickname ) );	// title
				intent.putExtra( "ba_edit_msg", getString( R.string.l_profile_edit_nickname ) );
				intent.putExtra( "ba_edit_hint", nick );
				intent.putExtra( "ba_edit_more_msg", getString( R.string.m_profile_about_modify_nickname ) );
				intent.putExtra( "ba_count", 20 );
				intent.putExtra( "ba_extra_data", data.userkey );
				CmsgProfilePopup.this.startActivityForResult( intent, 37694 );
				break;
			}
		}
	};
	
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ){
		switch( requestCode ){
		case 37694:
			// Only an OK result is handled; a cancelled editor leaves the dialog open, but this
			// request code never reaches the superclass.
			if( resultCode == Activity.RESULT_OK ){
				// edit_msgをつかってニックネーム変更
				String new_nick = data.getStringExtra( "ba_edit_msg" );
				String userkey = data.getStringExtra( "ba_extra_data" );
				// An empty or missing new name changes nothing, yet the dialog still closes; the
				// listener gets NICKNAME only if changeFriendNickname returns true.
				if( new_nick != null && new_nick.length() > 0
						&& CocoDirector.getInstance().changeFriendNickname( userkey, new_nick ) ){
					CocoDirector.getInstance().clearFriendsList( true );
					if( listener != null ){
						listener.onDataModified( ProfileDataChangeType.NICKNAME, userkey );
					}
				}
				dismiss();
			}
			return;
		}
		
		// Request codes other than the nickname editor's go to the default handling.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private class ImageLoadingThread extends Thread {
		
		private String url;
		
		public void setImageUrl( String url ){
			this.url = url;
		}
		
		@Override
		public void run() {
			if (url.startsWith("drawable://")){
				String sdrawable = url.substring(url.indexOf("//")+2);
				int rdrawable = 0;
				try {
					rdrawable = Integer.parseInt(sdrawable);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				
				Bitmap bm = BitmapFactory.decodeResource( getActivity().getResources(), rdrawable );
				// The previous bitmap is detached from the portrait before recycle, so the view
				// does not keep drawing a recycled bitmap.
				if ( abitmap != null ){
					CmsgCircleImageView portrait = (CmsgCircleImageView)myView.findViewById( R.id.i_img_portrait );
					if( portrait != null ){
						portrait.setImageBitmap(null);
						portrait.setImageDrawable(null);
					}
					abitmap.recycle( );
					abitmap = null;
				}
				if (bm != null){
					int width = bm.getWidth();
					int height = bm.getHeight();
					// crop the face area out of the full image
					if( width > 438 && height > 428 ){
						// Only images larger than 438 by 428 are cropped: the 320-by-320 square
						// starts at (118, 108) and ends at (438, 428), inside the image, so
						// createBitmap's bounds check passes; a smaller image leaves abitmap null
						// and the large placeholder is shown.
						Bitmap tmp = Bitmap.createBitmap(bm, 118, 108, 320, 320, null, true );
						abitmap = tmp;
					}else{
						abitmap = null;
					}
				}
				
				uiHandler.sendEmptyMessage( 1 );
				
			}else{
				URL  url_ = null;
				InputStream is = null;
				Bitmap bm = null;
				try{
					url_ = new URL(url);
					URLConnection uc = url_.openConnection();
					is = uc.getInputStream();
				}catch(IOException e){
					e.printStackTrace();
				}
				// When the connection fails there is no stream, so the thread ends without posting
				// to uiHandler and the small placeholder set in setProfileData stays.
				if (is == null) return;
				bm = BitmapFactory.decodeStream(is);
				
				if ( abitmap != null ){
					CmsgCircleImageView portrait = (CmsgCircleImageView)myView.findViewById( R.id.i_img_portrait );
					if( portrait != null ){
						portrait.setImageBitmap(null);
						portrait.setImageDrawable(null);
					}
					abitmap.recycle( );
					abitmap = null;
				}
				if (bm != null){
					int width = bm.getWidth();
					int height = bm.getHeight();
					// crop the face area out of the full image
					if( width > 305 && height > 283 ){
						// Same rule for network images: a 220-by-220 square from (85, 63) ends at
						// (305, 283), so it is taken only from images larger than 305 by 283.
						Bitmap tmp = Bitmap.createBitmap(bm, 85, 63, 220, 220, null, true );
						abitmap = tmp;
					}else{
						abitmap = null;
					}
				}
				
				uiHandler.sendEmptyMessage( 1 );
			}
		}
	};
	private static ImageLoadingThread runner = null;
	
	/**
	 * Posted with runOnUiThread from the favorite callbacks when a favorite change fails, since a
	 * Toast has to be shown on the UI thread.
	 */
	private Runnable failToaster = new Runnable() {
		@Override
		public void run() {
			Toast.makeText( getActivity(), R.string.e_profile_about_change_failed, Toast.LENGTH_SHORT ).show();
		}
	};
	
	/**
	 * Posted to the UI thread after a failed favorite change, once the model's relation has been
	 * restored.
	 */
	private Runnable refresher = new Runnable() {
		@Override
		public void run() {
			refreshData();
		}
	};
	
	private void refreshData() {
	}
	
	@Override
	public void onDetach(){
		super.onDetach();
		// The last bitmap is detached from the portrait and recycled when the fragment leaves its
		// activity.
		if (abitmap != null ){
			CmsgCircleImageView portrait = (CmsgCircleImageView)myView.findViewById( R.id.i_img_portrait );
			if( portrait != null ){
				portrait.setImageBitmap(null);
				portrait.setImageDrawable(null);
			}
			abitmap.recycle();
		}
	}
	
	public interface CmsgProfileListener {
		public void onClick(int btn_type, FriendModel data);
	}
	
}
