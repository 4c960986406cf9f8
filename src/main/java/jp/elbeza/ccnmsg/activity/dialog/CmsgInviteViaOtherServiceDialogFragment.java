/*
 * Shows a list of channels for inviting others and sends the chosen invitation. Each row's message
 * is built from the profile search id and invite URL held by CocoDirector, then handed to
 * ShareUtility; the QR row is passed to the host activity through OnInviteViaQrClickListener. The
 * static findMe, hideMe and showMe locate the dialog by one fixed tag, so showing it replaces any
 * earlier copy. onAttach captures the listener and onCreateDialog builds mAdapter, and onItemClick
 * relies on both having run.
 */
package jp.elbeza.ccnmsg.activity.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.ccnmsg.service.registration.ProfileData;
import jp.elbeza.ccnmsg.sharelib.ShareUtility;
import jp.elbeza.pocketcolony.R;

public class CmsgInviteViaOtherServiceDialogFragment extends DialogFragment implements
		AdapterView.OnItemClickListener {
	private static final String TAG = CmsgInviteViaOtherServiceDialogFragment.class.getSimpleName();
	private static final String DIALOG_TAG = CmsgInviteViaOtherServiceDialogFragment.class.getSimpleName();
	
	private AppListAdapter mAdapter;
	private OnInviteViaQrClickListener mOnInviteViaQrClickListener;
	
	/**
	 * Returns the dialog registered under DIALOG_TAG, or null when no fragment has that tag or the
	 * tagged fragment is of another type.
	 */
	public static CmsgInviteViaOtherServiceDialogFragment findMe(FragmentManager fragmentManager) {
		Fragment fragment = fragmentManager.findFragmentByTag(DIALOG_TAG);
		
		if (fragment != null && fragment instanceof CmsgInviteViaOtherServiceDialogFragment) {
			return (CmsgInviteViaOtherServiceDialogFragment)fragment;
		}
		else {
			return null;
		}
	}
	
	/**
	 * dismissAllowingStateLoss lets this work even after the host has saved its state, at the cost
	 * of the dismissal not being kept in that saved state.
	 */
	public static void hideMe(FragmentManager fragmentManager) {
		CmsgInviteViaOtherServiceDialogFragment dialog = findMe(fragmentManager);
		
		if (dialog != null)
			dialog.dismissAllowingStateLoss();
	}
	
	/**
	 * Dismisses any earlier instance first, so repeated calls replace the dialog instead of
	 * stacking a second one under the same tag.
	 */
	public static void showMe(FragmentManager fragmentManager) {
		hideMe(fragmentManager);
		
		newInstance().show(fragmentManager, DIALOG_TAG);
	}

	/**
	 * The framework needs a public no-argument constructor to recreate the fragment after a
	 * configuration change or process restart.
	 */
	public CmsgInviteViaOtherServiceDialogFragment() {}
	
	public static CmsgInviteViaOtherServiceDialogFragment newInstance() {
		return new CmsgInviteViaOtherServiceDialogFragment();
	}
	
	/**
	 * The listener is kept only when the host activity implements the interface; otherwise it
	 * stays null and tapping the QR row does nothing.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		if (activity instanceof OnInviteViaQrClickListener) {
			mOnInviteViaQrClickListener = (OnInviteViaQrClickListener)activity;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Activity activity = getActivity();
		final Dialog dialog = new Dialog(activity);
		
		// Window features must be requested before setContentView, or Android throws an exception.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
        		WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        
        // The transparent window background lets only the inflated layout's own drawing show,
        // without the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_fragment_invite_via_other_service);
        
        // Insertion order sets the on-screen order, with EMAIL at position 0 and QR at 1;
        // onItemClick maps a position back to its item through mAdapter, so reordering here needs
        // no change to the switch.
        final ArrayList<ListItem> items = new ArrayList<ListItem>();
        items.add(new ListItem(ListItem.AppType.EMAIL));
        items.add(new ListItem(ListItem.AppType.QR));
        items.add(new ListItem(ListItem.AppType.SMS));
        items.add(new ListItem(ListItem.AppType.KAKAOTALK));
        items.add(new ListItem(ListItem.AppType.FACEBOOK));
        
        mAdapter = new AppListAdapter(activity, items);
        
        // The layout is expected to contain a ListView with the id android.R.id.list.
        final ListView listView = (ListView)dialog.findViewById(android.R.id.list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        
		return dialog;
	}

	/**
	 * Builds one shared invite message first, then dispatches on the tapped row's type. For
	 * example, a tap at position 1 yields the QR item.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final ListItem item = mAdapter.getItem(position);
		final Activity activity = getActivity();
		final CocoDirector cocoDirector = CocoDirector.getInstance();
		final ProfileData profileData = cocoDirector.getProfileData();
		final String inivteUrl = cocoDirector.getInviteUrl();
		// The search id fills the first placeholder and the invite URL the second; the SMS branch
		// uses a separate string that takes only the search id.
		final String inviteMessage = activity.getString(
				R.string.m_invitation_message_for_other_app,
				profileData.searchId,
				inivteUrl);
		
		switch (item.type) {
		case EMAIL:
			ShareUtility.inviteViaEmal(activity, inviteMessage);
			break;
			
		case QR:
			// Only the QR branch closes the dialog, and only when a listener exists; the other
			// channels leave it open after starting the share.
			if (mOnInviteViaQrClickListener != null) {
				mOnInviteViaQrClickListener.onInviteViaQrClick();
				dismissAllowingStateLoss();
			}
			break;
			
		case SMS:
			ShareUtility.inviteViaSMS(activity,
					activity.getString(
							R.string.m_invitation_message_for_sms,
							profileData.searchId));
			break;
			
		case KAKAOTALK:
			// A false result from inviteViaKakao is reported with an application-not-found toast,
			// and the dialog stays open.
			if (ShareUtility.inviteViaKakao(activity, inviteMessage, inivteUrl) == false) {
				Toast.makeText(activity, R.string.cmsg_application_not_found, Toast.LENGTH_LONG).show();
			}
			break;
			
		case FACEBOOK:
			ShareUtility.inviteViaFacebook(activity, inviteMessage);
			break;
			
		case TWITTER:
			break;

		default:
			break;
		}
	}

	/**
	 * A row model holding a single AppType, which supplies both the label and the action to take.
	 */
	private static class ListItem {
		/**
		 * Each constant carries the string resource used as its row label.
		 */
		public static enum AppType {
			QR(R.string.l_hidden_menu_search_qr),
			EMAIL(R.string.l_hidden_menu_email),
			SMS(R.string.l_hidden_menu_sms),
			LINE(R.string.l_hidden_menu_line),
			KAKAOTALK(R.string.l_hidden_menu_kakao),
			FACEBOOK(R.string.l_hidden_menu_facebook),
			TWITTER(R.string.l_hidden_menu_twitter);
			
			private int mLabelResourceId;
			
			private AppType(int labelResourceId) {
				mLabelResourceId = labelResourceId;
			}
			
			public int getLabelResourceId() {
				return mLabelResourceId;
			}
		}
		
		public AppType type;
		
		public ListItem(AppType type) {
			this.type = type;
		}
	}
	
	/**
	 * Passes 0 as the row resource because getView inflates its own row layout.
	 */
	private static class AppListAdapter extends ArrayAdapter<ListItem> {
		private LayoutInflater mLayoutInflater;
		
		public AppListAdapter(Context context, List<ListItem> objects) {
			super(context, 0, objects);
			
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// The first use of a row inflates it and caches its TextView in a ViewHolder stored as
			// the tag; recycled rows reuse that holder and skip findViewById.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.dialog_fragment_invite_via_other_service_list_item, null);
				
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			final ListItem item = getItem(position);
			
			holder.label.setText(item.type.getLabelResourceId());
			
			return convertView;
		}
		
		private static class ViewHolder {
			public TextView label;
			
			public ViewHolder(View view) {
				label = (TextView)view.findViewById(R.id.label_text_view);
			}
		}
	}
	
	/**
	 * Implemented by the host activity to handle QR invitations, which this dialog leaves to the
	 * host.
	 */
	public static interface OnInviteViaQrClickListener {
		void onInviteViaQrClick();
	}
}
