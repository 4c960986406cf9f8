/*
 * Shows the friend-invite screen. It holds search and invite buttons, a list of recommended users,
 * and a one-time prompt for joining an open talk room. Recommendations come from
 * CocoDirector.getRecommendedList. The result is filtered by relation and applied on the UI
 * thread, and the same fetch runs again on a friends-updated broadcast and after an accept. The
 * open-talk prompt's visibility comes from three default SharedPreferences keys. The OK button
 * sends an invite request and, on success, broadcasts the room-created action that this fragment's
 * own receiver uses to hide the prompt. The receiver is registered on the host activity in
 * onViewCreated and unregistered in onDestroy.
 */
package jp.elbeza.ccnmsg.activity.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

import jp.elbeza.ccnmsg.activity.dialog.CmsgInviteFriendDialogFramgment;
import jp.elbeza.ccnmsg.activity.dialog.CmsgMoreFriendsDialogFragment;
import jp.elbeza.ccnmsg.activity.main.adapter.ContactFriendListAdapter;
import jp.elbeza.ccnmsg.activity.main.adapter.RecommendFriendListAdapter;
import jp.elbeza.ccnmsg.activity.righthidden.FragmentSearchById;
import jp.elbeza.ccnmsg.activity.righthidden.FragmentSearchByQrCmsg;
import jp.elbeza.ccnmsg.activity.righthidden.FragmentSearchShakeCmsg;
import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.ccnmsg.service.CmsgCompleteListener;
import jp.elbeza.ccnmsg.service.common.CocoResultModel;
import jp.elbeza.ccnmsg.service.friends.FriendDataConstants;
import jp.elbeza.ccnmsg.service.friends.FriendModel;
import jp.elbeza.ccnmsg.service.registration.ProfileData;
import jp.elbeza.ccnmsg.service.talk.TalkThread;
import jp.elbeza.ccnmsg.sharelib.ShareUtility;
import jp.elbeza.ccnmsg.utility.EventManger;
import jp.elbeza.pocketcolony.R;

import org.json.JSONArray;

/**
 * Besides handling its own clicks, it is the callback target for both list adapters (invite and
 * accept buttons) and the contacts CursorLoader.
 */
public class CmsgInviteFriendFragment extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>, ContactFriendListAdapter.OnInviteButtonClickListener, RecommendFriendListAdapter.OnAcceptButtonClickListener {
    @SuppressWarnings("unused")
    private static final String TAG = CmsgInviteFriendFragment.class.getSimpleName();
    
    private static final String FRAGMENT_TAG = CmsgInviteFriendFragment.class.getSimpleName();
    
    private static final int CONTACT_LIST_LOADER_ID = 9001;

    /**
     * Holds the open-talk OK/NG prompt. It is hidden by the NG button, by the room-created
     * broadcast, or at creation when the preference check fails.
     */
    private ViewGroup mOpentalkButtonVontainer;
    
    private ListView mRecommendListView;
    
    private RecommendFriendListAdapter mRecommendFriendListAdapter;
    
    /**
     * Set only when the host activity implements IFragmentLoadListener; otherwise it stays null
     * and the load notification is skipped.
     */
    private IFragmentLoadListener mFragmentLoadListener;
    
    private Button mContactListEmptyView;
    
    /**
     * A friends-updated broadcast reloads recommendations. A room-created broadcast, including the
     * one this fragment sends after a successful OK, hides the open-talk prompt.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            
            final String action = intent.getAction();
            if (TextUtils.equals(action, "jp.elbeza.ccnmsg.broadcast.friends_updated")) {
                fetchRecommendFriends();
            } else if (TextUtils.equals(action, "jp.elbeza.ccnmsg.broadcast_create_open_talk_room")) {
                mOpentalkButtonVontainer.setVisibility(View.GONE);
            }
        }
        
    };
    
    /**
     * The arguments bundle is empty; nothing reads any argument from it.
     */
    public static CmsgInviteFriendFragment newInstance() {
        final CmsgInviteFriendFragment fragment = new CmsgInviteFriendFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        if (activity instanceof IFragmentLoadListener) {
            mFragmentLoadListener = (IFragmentLoadListener) activity;
        }
    }

    public CmsgInviteFriendFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_invite_friend, container, false);

        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // The receiver is registered on this activity context and later unregistered through
        // getActivity() in onDestroy, so both must refer to the same host.
        final Context context = getActivity();
        
        final View searchById = view.findViewById(R.id.search_by_id_button);
        searchById.setOnClickListener(this);
        
        final View searchByEmail = view.findViewById(R.id.search_by_email_button);
        searchByEmail.setOnClickListener(this);
        
        final View searchByHuruhuru = view.findViewById(R.id.search_by_huruhuru_button);
        searchByHuruhuru.setOnClickListener(this);
        
        final View inviteViaLine = view.findViewById(R.id.invite_via_line_button);
        inviteViaLine.setOnClickListener(this);
        
        final View inviteViaTwitter = view.findViewById(R.id.invite_via_twitter_button);
        inviteViaTwitter.setOnClickListener(this);

        
        mContactListEmptyView = (Button) view.findViewById(R.id.contact_list_empty_view);
        mContactListEmptyView.setOnClickListener(this);
        // The empty-state button stays hidden until the first fetch result decides between it and
        // the list.
        mContactListEmptyView.setVisibility(View.GONE);
        
        mRecommendListView = (ListView) view.findViewById(R.id.recommend_list);
        final List<FriendModel> list = new ArrayList<FriendModel>();
        // The adapter starts with an empty list; only fetchRecommendFriends fills it.
        mRecommendFriendListAdapter = new RecommendFriendListAdapter(context, list, this);
        mRecommendListView.setAdapter(mRecommendFriendListAdapter);
        
        // register receiver
        final IntentFilter filter = new IntentFilter("jp.elbeza.ccnmsg.broadcast.friends_updated");
        filter.addAction("jp.elbeza.ccnmsg.broadcast_create_open_talk_room");
        // From API 33 an export flag is required. RECEIVER_NOT_EXPORTED keeps this receiver
        // unreachable from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mBroadcastReceiver, filter);
        }
        
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The defaults are: prompt allowed (true), room not yet created (false), and no room id
        // (empty). With these defaults the prompt stays hidden until a room id is stored.
        final boolean showButtonContainer = sp.getBoolean("jp.elbeza.ccnmsg.pref.button_container_visibility", true);
        final boolean openTalkCreated = sp.getBoolean("jp.elbeza.ccnmsg.pref.open_talk_created", false);
        final String openTalkId = sp.getString("jp.elbeza.ccnmsg.pref.open_talk_id", "");

        // Display open talk button
        mOpentalkButtonVontainer = (ViewGroup) view.findViewById(R.id.opentalk_button_container);
        mOpentalkButtonVontainer.setVisibility(View.GONE);
        // The prompt shows only when all three conditions hold. For example, allowed=true,
        // created=false and id "t1" shows it. Setting created to true, allowed to false, or
        // leaving the id empty keeps it GONE.
        if (showButtonContainer && !openTalkCreated && !TextUtils.isEmpty(openTalkId)){
            mOpentalkButtonVontainer.setVisibility(View.VISIBLE);
        }
        
        // disable open talk
        final View ngButton = view.findViewById(R.id.ng_button);
        ngButton.setOnClickListener(this);

        // create open talk
        final View okButton = view.findViewById(R.id.ok_button);
        okButton.setOnClickListener(this);
    }
    

    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Notified here, after the activity exists, rather than in onAttach where the listener is
        // captured.
        if (mFragmentLoadListener != null) {
            mFragmentLoadListener.onFragmentLoad(this);
        }
        
        // Initial load; later loads come from the broadcast and from onAcceptButtonClick.
        fetchRecommendFriends();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    private void fetchRecommendFriends() {
    	
    	// The callback can arrive off the UI thread, so all view changes are posted with
    	// runOnUiThread. If the fragment has no activity by then, the result is simply dropped.
    	CocoDirector.getInstance().getRecommendedList(new CmsgCompleteListener() {
    		
    		@Override
    		public void onComplete(CocoResultModel result, final Object data) {
    			final Activity activity = getActivity();
    			
    			// A failed call and a null payload are treated alike: the list is hidden and the
    			// empty-state button is shown instead.
    			if (!result.isSuccess() || data == null) {
    				// 失敗時は表示のみ切り替える
    				if (activity != null) {
    				activity.runOnUiThread(new Runnable() {
    					
        				@Override
        				public void run() {                    
                            mRecommendListView.setVisibility(View.GONE);
                            mContactListEmptyView.setVisibility(View.VISIBLE);
        				}
        			});
    				}
    				
    			} else {
    				//成功時の処理をここで
	    			if (activity != null) {
	    				activity.runOnUiThread(new Runnable() {
	    					
	        				@Override
	        				public void run() {
	        					// The payload is assumed to be an ArrayList of FriendModel; any
	        					// other type would fail this cast on the UI thread.
	        					ArrayList<FriendModel> friends = (ArrayList<FriendModel>)data;
	        					
	        					// Clearing first replaces the old rows instead of appending to
	        					// them, since this runs on every refetch.
	        					mRecommendFriendListAdapter.clear();
	        					if (friends != null && !friends.isEmpty()) {
    	        					for (FriendModel f : friends) {
    	        						// Only FRIEND, FAVORITE and NONE relations are kept. For
    	        						// example, three results where one has another relation
    	        						// yield two rows.
    	        						if (f.relation == FriendDataConstants.RELATION_FRIEND || f.relation == FriendDataConstants.RELATION_FAVORITE || f.relation == FriendDataConstants.RELATION_NONE){
    	        							mRecommendFriendListAdapter.add(f);
    	        							}
    	        					}
	        					}
	        					// Visibility is decided after filtering, so results that all have
	        					// other relations still show the empty-state button.
	        					if (!mRecommendFriendListAdapter.isEmpty()) {
                                    mRecommendListView.setVisibility(View.VISIBLE);
                                    mContactListEmptyView.setVisibility(View.GONE);
	        					}
	        					else {
	        					    mRecommendListView.setVisibility(View.GONE);
	        					    mContactListEmptyView.setVisibility(View.VISIBLE);
	        					}
	        					mRecommendFriendListAdapter.notifyDataSetChanged();
	        				}
	        			});
	    			}
    			}
    		}
    	});
    }

    @Override
    public void onClick(View v) {
        
        final int id = v.getId();
        
        // Every button wired in onViewCreated is routed here by its view id; unknown ids are
        // ignored.
        switch (id) {
        case R.id.search_by_id_button:
            onSearchByIdButtonClick();
            break;
        case R.id.search_by_email_button:
            onSearchByEmailButtonClick();
            break;
        case R.id.search_by_huruhuru_button:
            onSearchByHuruhuruButtonClick();
            break;
        case R.id.invite_via_line_button:
            onInviteViaLineButtonClick();
            break;
        case R.id.invite_via_twitter_button:
            onInviteViaTwitterButtonCllick();
            break;
        case R.id.contact_list_empty_view:
            onContactListEmptyViewClick();
            break;
        case R.id.ng_button:
            onNgButtonClick();
            break;
        case R.id.ok_button:
            onOkButtonClick();
            break;
        default:
            break;
        }
    }
    
    /**
     * Persisting false keeps the prompt hidden on every later onViewCreated, not only for this
     * view. commit writes synchronously.
     */
    private void onNgButtonClick(){

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("jp.elbeza.ccnmsg.pref.button_container_visibility", false);
        editor.commit();
        
        mOpentalkButtonVontainer.setVisibility(View.GONE);
    }
    
    private void onOkButtonClick(){

        final Context context = getActivity();
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        final String tid = sp.getString("jp.elbeza.ccnmsg.pref.open_talk_id", "");
        
        // Without a stored room id the click does nothing.
        if (!TextUtils.isEmpty(tid)){

    	    String myUserkey = CocoDirector.getInstance().getMyUserkey();

    	    List<String> senders = new ArrayList<String>();
    	    // The invite request lists the current user's key as its only sender.
    	    senders.add(myUserkey);
    	    JSONArray jsonSenders = new JSONArray(senders);

    	    TalkThread talkTread = new TalkThread("/rpc/talk/thread/invite");
            talkTread.addParam("tid", tid);
            talkTread.addParam("senders", jsonSenders);
            
            talkTread.setCompleteListener(new CmsgCompleteListener() {
                
                @Override
                public void onComplete(CocoResultModel result, Object data) {
                
                    // On failure nothing changes, so the prompt stays visible and the user can
                    // press OK again.
                    if (result.isSuccess()){
                    
                        //　詳細の情報を取得する
                        CocoDirector.checkThreadFromServer(context, null, null, tid);
                        
                        // Setting created to true stops the prompt from reappearing on the next
                        // onViewCreated.
                        final SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean("jp.elbeza.ccnmsg.pref.open_talk_created", true);
                        editor.commit();
                        
                        final Intent intent = new Intent("jp.elbeza.ccnmsg.broadcast_create_open_talk_room");
                        // This broadcast reaches the receiver above, which hides the prompt.
                        context.sendBroadcast(intent);
                    }
                }
            });

    	    talkTread.start();
            
        }
    	
    }
    
    
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The same contacts query is returned whatever loader id is requested.
        return createContactListCursorLoader();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        
        
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        
        
    }

    @Override
    public void onInviteButtonClick(String displayName, long serialNumber) {

        // The dialog is shown through the fragment manager that holds this fragment, not its child
        // manager.
        final FragmentManager fragmentManager = getFragmentManager();
        
        CmsgInviteFriendDialogFramgment
            .newInstance(displayName, serialNumber)
            .show(fragmentManager, CmsgInviteFriendDialogFramgment.DIALOG_TAG);
        
    }
    
    private void onSearchByIdButtonClick() {
        
        final FragmentSearchById fragment = FragmentSearchById.newInstance();
        replaceFragment(fragment);
    }
    
    private void onSearchByQrButtonClick() {
        
        final FragmentSearchByQrCmsg fragment = FragmentSearchByQrCmsg.newInstance();
        replaceFragment(fragment);
    }

    private void onSearchByEmailButtonClick() {
        Activity act = this.getActivity();
        CocoDirector director = CocoDirector.getInstance();
        // This message takes the invite URL first and the search id second. The Line and Twitter
        // texts take them in the reverse order.
        String str = act.getString(R.string.m_invitation_message_for_email, director.getInviteUrl(), director.getProfileData().searchId);
        ShareUtility.inviteViaEmal(act, str);
        
        return;
    }
    
    private void onSearchByHuruhuruButtonClick() {
        
        final FragmentSearchShakeCmsg fragment = FragmentSearchShakeCmsg.newInstance();
        replaceFragment(fragment);
    }
    
    private void onInviteViaLineButtonClick() {
        final Context context = getActivity();
        // Without Line installed, only a toast explains that Line isn't supported.
        if (ShareUtility.hasLine(context)) {
            CocoDirector director = CocoDirector.getInstance();
            ProfileData profile = director.getProfileData();
            String url = director.getInviteUrl();
            String str = context.getString(R.string.m_invitation_message_for_other_app, new Object[] { profile.searchId, url });
            ShareUtility.inviteViaLine(context, str);
        } else {
            Toast.makeText(context, R.string.e_invitation_line_not_supported, Toast.LENGTH_LONG).show();
        }
        return;
    }
    
    private void onInviteViaTwitterButtonCllick() {
        Activity act = this.getActivity();
        CocoDirector director = CocoDirector.getInstance();
        ProfileData profile = director.getProfileData();
        String url = director.getInviteUrl();
        String str = act.getString(R.string.m_invitation_message_for_other_app, new Object[] { profile.searchId, url });
        ShareUtility.inviteViaTwitter(act, str);
        return;
    }
    
    private void onContactListEmptyViewClick() {
        
        // The child manager ties the dialog to this fragment's lifecycle.
        final FragmentManager fragmentManager = getChildFragmentManager();

        CmsgMoreFriendsDialogFragment.newInstance().show(fragmentManager, CmsgMoreFriendsDialogFragment.DIALOG_TAG);
        
    }
    
    /**
     * The new screen replaces the content container in the manager that holds this fragment. The
     * back-stack entry lets Back return here.
     */
    private void replaceFragment(Fragment fragment) {
        final FragmentManager fm = getFragmentManager();
        final FragmentTransaction tx = fm.beginTransaction();
        
        tx.addToBackStack(FRAGMENT_TAG);
        // The enter animation plays on push and pop-enter on return; 0 means no animation for the
        // outgoing screen.
        tx.setCustomAnimations(R.anim.enter_from_right, 0, R.anim.enter_from_left, 0);
        tx.replace(R.id.i_lay_content, fragment);
        tx.commit();
        
    }
    
    private CursorLoader createContactListCursorLoader() {
        // Queries all contacts that have a display name, sorted by display name, with every column
        // selected.
        CursorLoader loader = new CursorLoader(
                    getActivity(),
                    ContactsContract.Contacts.CONTENT_URI,
                    null /* specified columns */, 
                    ContactsContract.Contacts.DISPLAY_NAME + " IS NOT NULL", // 属性名が存在しない場合はcursorにnullが入ってくるため防ぐ
                    null,
                    ContactsContract.Contacts.DISPLAY_NAME);
        return loader;
    }

    @Override
    public void onAcceptButtonClick(FriendModel friend) {
        
        final FragmentManager fm = getChildFragmentManager();
        // The event dialog is shown before the friend is added and before the list is reloaded.
        EventManger.showInviteFriendEventDialog(getActivity(), fm);
        
        final CocoDirector director = CocoDirector.getInstance();
        // The null second argument means no completion callback is passed to addNewFriend.
        director.addNewFriend(friend, null);
        
        // The list is reloaded right away; a later friends-updated broadcast would reload it
        // again.
        fetchRecommendFriends();
    }    
}
