/*
 * Builds the right-side hidden sliding menu and acts on its items. initializeView adds two titled
 * groups of items, each tagged with a button type from 0 to 6, and handleButtons receives that
 * type back. Types 0 to 2 open the search activity, 5 composes an SMS invitation and 6 sends a
 * Kakao invitation. Both invitations need the version info's market URL, which is used at once if
 * getVersionInfo returns it; otherwise it comes through a listener after a waiting dialog.
 */
package jp.elbeza.ccnmsg.activity.righthidden;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.slidingmenu.lib.SlidingMenu;

import jp.elbeza.ccnmsg.activity.CmsgBaseClass;
import jp.elbeza.ccnmsg.activity.dialog.WaitingDialog;
import jp.elbeza.ccnmsg.activity.main.CmsgBaseHiddenMenuHelper;
import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.ccnmsg.service.CmsgCompleteListener;
import jp.elbeza.ccnmsg.service.common.CocoResultModel;
import jp.elbeza.ccnmsg.service.registration.ProfileData;
import jp.elbeza.ccnmsg.service.setting.VersionInfoModel;
import jp.elbeza.ccnmsg.sharelib.ShareUtility;
import jp.elbeza.pocketcolony.R;

public class MainRightHiddenMenuCmsg extends CmsgBaseHiddenMenuHelper {
	/**
	 * Shown while version info is awaited; the completion listener dismisses and clears it.
	 */
	private WaitingDialog wait_dialog;

	public MainRightHiddenMenuCmsg(FragmentActivity activity,
			SlidingMenu side_menu) {
		super(activity, side_menu);
	}
	
	@Override
	protected void initializeView(View root) {
		// Each item fills the width and takes its own height.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout container = (LinearLayout) root.findViewById(R.id.i_lay_menus);
		
		// near friend
		container.addView(getMenuTitleView(R.string.l_hidden_menu_search_friend), params);
		container.addView(getMenuItemView(R.drawable.ico_n_hidden_search_id, R.string.l_hidden_menu_search_id, 0), params);
		container.addView(getMenuItemView(R.drawable.ico_n_hidden_search_qr, R.string.l_hidden_menu_search_qr, 1), params);
		// The shake item appears only when ShareUtility reports an accelerometer.
		if(ShareUtility.supportAccelerometer(activity)) {
			container.addView(getMenuItemView(R.drawable.ico_n_hidden_shake, R.string.l_hidden_menu_search_shake, 2), params);
		}

		// other apps
		container.addView(getMenuTitleView(R.string.l_hidden_menu_invite_friend), params);
		if(ShareUtility.hasLine(activity)) {
			container.addView(getMenuItemView(R.drawable.ico_n_hidden_line, R.string.l_hidden_menu_line, 3), params);
		}
		container.addView(getMenuItemView(R.drawable.ico_n_hidden_email, R.string.l_hidden_menu_email, 4), params);
		// The SMS item appears only when ConnectivityManager has network info for the mobile type.
		if(((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
			container.addView(getMenuItemView(R.drawable.ico_n_hidden_sms, R.string.l_hidden_menu_sms, 5), params);
		}
		if(ShareUtility.hasKakao(activity)) {
			container.addView(getMenuItemView(R.drawable.ico_n_hidden_kakao, R.string.l_hidden_menu_kakao, 6), params);
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.scr_n_hidden_menu;
	}
	
	@Override
	protected void handleButtons(View v, int button_type) {
		Context context = getBaseContext();
		switch(button_type){
		case 0:
		case 1:
		case 2:
			// Types 0, 1 and 2 go out as the secondary_frag extra, which
			// RightHiddenMenuActivityCmsg maps to search by id, by QR code and by shake.
			Intent intent = new Intent(context, RightHiddenMenuActivityCmsg.class);
			intent.putExtra("secondary_frag", button_type);
			activity.startActivity(intent);
			break;

		case 5:
			final Intent sendIntent  = new Intent( Intent.ACTION_VIEW );
			// A bare sms: URI opens the messaging app with no recipient; the invitation text goes
			// in the sms_body extra.
			sendIntent.setData( Uri.parse( "sms:" ) );
			// The listener handles a reply that comes later; a failed or empty reply only
			// dismisses the waiting dialog and sends nothing.
			VersionInfoModel model = CocoDirector.getInstance().getVersionInfo(new CmsgCompleteListener() {
				@Override
				public void onComplete(CocoResultModel result, Object responseModel) {
	    			if(wait_dialog != null) {
	    				wait_dialog.dismiss();
	    				wait_dialog = null;
	    			}
	    			VersionInfoModel model = (VersionInfoModel) responseModel;
	    			if(!result.isSuccess()||model == null){
	    				return;
	    			}
	    			sendIntent.putExtra("sms_body",getString(R.string.m_invitation_message_for_sms, model.marketUrl));
					activity.startActivity(sendIntent);
					CmsgBaseClass.unlockTemporarily();
				}
			});
			
			// A returned model is used at once; otherwise a waiting dialog is shown for the
			// listener to dismiss.
			if(model != null){
				sendIntent.putExtra("sms_body",getString(R.string.m_invitation_message_for_sms, model.marketUrl));
				activity.startActivity(sendIntent);
				CmsgBaseClass.unlockTemporarily();
			} else {
    			wait_dialog = WaitingDialog.newInstance(getString(R.string.l_about_fetching_version_info));
    			wait_dialog.show(activity.getSupportFragmentManager(), null);
			}
			break;

		case 6:
			CocoDirector director = CocoDirector.getInstance();
			final ProfileData me = director.getProfileData();
			// A null invite URL selects the message that carries only the search id and the market
			// URL. Otherwise the message carries the invite URL and the search id. The market URL
			// is passed separately in both cases.
			final String url_for_appinfo = director.getInviteUrl();
			VersionInfoModel version_model = CocoDirector.getInstance().getVersionInfo(new CmsgCompleteListener() {
				@Override
				public void onComplete(CocoResultModel result, Object responseModel) {
	    			if(wait_dialog != null) {
	    				wait_dialog.dismiss();
	    				wait_dialog = null;
	    			}
	    			VersionInfoModel model = (VersionInfoModel) responseModel;
	    			if(!result.isSuccess()||model == null){
	    				return;
	    			}
					String url = model.marketUrl;
					if (url_for_appinfo == null) {
						// iD only.
						ShareUtility.inviteViaKakao(getBaseContext()
							, getString(R.string.m_invitation_message_for_other_app_id_only, me.searchId, url), url);
					} else {
						ShareUtility.inviteViaKakao(getBaseContext()
								, getString(R.string.m_invitation_message_for_other_app, url_for_appinfo, me.searchId), url);
					}
					CmsgBaseClass.unlockTemporarily();
				}
			});
			if(version_model != null){
				if (url_for_appinfo == null) {
					// no app.info
					ShareUtility.inviteViaKakao(getBaseContext()
						, getString(R.string.m_invitation_message_for_other_app_id_only, me.searchId, version_model.marketUrl), version_model.marketUrl);
				} else {
					// allow app.info
					ShareUtility.inviteViaKakao(getBaseContext()
						, getString( R.string.m_invitation_message_for_other_app, url_for_appinfo, me.searchId ), version_model.marketUrl);
				}
				CmsgBaseClass.unlockTemporarily();
			} else {
    			wait_dialog = WaitingDialog.newInstance(getString(R.string.l_about_fetching_version_info));
    			wait_dialog.show(activity.getSupportFragmentManager(), null);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false, meaning no activity result is handled here.
		return false;
	}

	@Override
	public void onPostResume() {
	}

}
