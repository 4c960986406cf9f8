/*
 * Offers three ways to share the user's search id: copying it to the clipboard, sending an email
 * invite or sending an SMS invite. onCreateDialog wires the three buttons to this fragment's
 * onClick, which routes by view id. onActivityCreated runs afterwards and fills in the explanation
 * text, relying on the text view found in onCreateDialog. Each action reads the profile from
 * CocoDirector at click time and does nothing when it is null.
 */
package jp.elbeza.ccnmsg.activity.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.ccnmsg.service.registration.ProfileData;
import jp.elbeza.ccnmsg.sharelib.ShareUtility;
import jp.elbeza.ccnmsg.utility.Clipboard;
import jp.elbeza.pocketcolony.R;

public class CmsgMoreFriendsDialogFragment extends DialogFragment implements View.OnClickListener {
	private static final String TAG = CmsgMoreFriendsDialogFragment.class.getSimpleName();
	public static final String DIALOG_TAG = CmsgMoreFriendsDialogFragment.class.getSimpleName();
	
	/**
	 * Found in onCreateDialog and filled in onActivityCreated, so the order of those callbacks
	 * matters.
	 */
	private TextView mExpleinTextView;

	/**
	 * The framework needs a public no-argument constructor to recreate the fragment.
	 */
	public CmsgMoreFriendsDialogFragment() {}
	
	public static CmsgMoreFriendsDialogFragment newInstance() {
		return new CmsgMoreFriendsDialogFragment();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Activity activity = getActivity();
		final Dialog dialog = new Dialog(activity);
		
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
        		WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Tapping outside the dialog dismisses it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_fragment_more_friends);
        
        mExpleinTextView = (TextView)dialog.findViewById(R.id.explain_text_view);
        
        dialog.findViewById(R.id.copy_id_button).setOnClickListener(this);
        dialog.findViewById(R.id.invite_via_mail_button).setOnClickListener(this);
        dialog.findViewById(R.id.invite_via_sms_button).setOnClickListener(this);
        
        return dialog;
	}

	/**
	 * Runs after onCreateDialog, so mExpleinTextView is already set. Without profile data, the
	 * layout's default text stays.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		final CocoDirector cocoDirector = CocoDirector.getInstance();
		final ProfileData profileData = cocoDirector.getProfileData();
		
		if (profileData != null) {
			final String explainMessage = getString(R.string.m_friend_list_pop_invite_friend, profileData.searchId);
			mExpleinTextView.setText(explainMessage);
		}
	}

	@Override
	public void onClick(View view) {
		final int id = view.getId();
		
		// Clicks from any other view id are ignored.
		switch (id) {
		case R.id.copy_id_button:
			onCopyIdButtonClick();
			break;
		case R.id.invite_via_mail_button:
			onInviteViaEmailButtonClick();
			break;
		case R.id.invite_via_sms_button:
			onInviteViaSmsButtonClick();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Copies the search id and confirms with a toast; without a profile, nothing happens.
	 */
	private void onCopyIdButtonClick() {
		final CocoDirector cocoDirector = CocoDirector.getInstance();
		final ProfileData profileData = cocoDirector.getProfileData();
		
		if (profileData != null) {
			final Activity activity = getActivity();
			
			Clipboard.copyText(activity, profileData.searchId);
			
			Toast.makeText(activity, R.string.m_friend_list_pop_id_copied,
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Needs both the invite URL and the profile. Its format arguments put the URL first and the
	 * search id second.
	 */
	private void onInviteViaEmailButtonClick() {
		final Activity activity = getActivity();
		final CocoDirector cocoDirector = CocoDirector.getInstance();
		final String inviteUrl = cocoDirector.getInviteUrl();
		final ProfileData profileData = cocoDirector.getProfileData();
		
		if (profileData != null && inviteUrl != null) {
			ShareUtility.inviteViaEmal(activity,
					getString(R.string.m_invitation_message_for_email, inviteUrl, profileData.searchId));
		}
	}
	
	/**
	 * Requires only the profile, since the SMS text carries just the search id and no URL.
	 */
	private void onInviteViaSmsButtonClick() {
		final Activity activity = getActivity();
		final CocoDirector cocoDirector = CocoDirector.getInstance();
		final ProfileData profileData = cocoDirector.getProfileData();
		
		if (profileData != null) {
			ShareUtility.inviteViaSMS(activity,
					activity.getString(
							R.string.m_invitation_message_for_sms,
							profileData.searchId));
		}
	}
}
