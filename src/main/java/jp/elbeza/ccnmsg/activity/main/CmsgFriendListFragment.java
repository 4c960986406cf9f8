/*
 * Shows the main friend list: the user's own row first, then friends loaded off the UI thread,
 * then unused-friend rows, all filtered by a search box, with a long-press pane for blocking a
 * friend. FriendListLoader reads the friend list and the talk database in the background, and
 * onLoadFinished rebuilds FriendListAdapter from its result. A friends_updated broadcast restarts
 * the loader, while an unread-count broadcast only updates the host's talk badge. A tap on a
 * friend opens or creates a talk room through CocoDirector, and isLoading ignores further taps
 * until that request completes or the fragment resumes. The receiver is registered in onResume and
 * unregistered in onStop, and isReceiverRegistered keeps the two calls balanced.
 */
package jp.elbeza.ccnmsg.activity.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.elbeza.ccnmsg.activity.dialog.CmsgProfilePopup;
import jp.elbeza.ccnmsg.activity.dialog.SimpleConfirmDialog;
import jp.elbeza.ccnmsg.activity.dialog.SimpleNotificationDialog;
import jp.elbeza.ccnmsg.activity.etc.CmsgSimpleViewActivity;
import jp.elbeza.ccnmsg.activity.simplelist.CmsgSimpleListActivity;
import jp.elbeza.ccnmsg.activity.talk.CmsgTalkActivity;
import jp.elbeza.ccnmsg.base.CmsgServiceLocator;
import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.ccnmsg.service.CmsgCompleteListener;
import jp.elbeza.ccnmsg.service.ResultMessage;
import jp.elbeza.ccnmsg.service.common.CocoResultModel;
import jp.elbeza.ccnmsg.service.event.EventThread;
import jp.elbeza.ccnmsg.service.friends.CmsgUnuseFriendModel;
import jp.elbeza.ccnmsg.service.friends.FriendDataConstants;
import jp.elbeza.ccnmsg.service.friends.FriendListItemModel;
import jp.elbeza.ccnmsg.service.friends.FriendModel;
import jp.elbeza.ccnmsg.service.registration.ProfileData;
import jp.elbeza.ccnmsg.service.talk.TalkListDbManager;
import jp.elbeza.ccnmsg.service.talk.TalkModels;
import jp.elbeza.ccnmsg.service.talk.TalkMsgDbManager;
import jp.elbeza.ccnmsg.utility.IconImageCacheManager;
import jp.elbeza.ccnmsg.view.AutoClickButton;
import jp.elbeza.ccnmsg.view.CmsgCircleImageView;
import jp.elbeza.pocketcolony.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as the loader callback for FriendListLoader and as both item listeners for the ListView
 * that onViewCreated sets up.
 */
public class CmsgFriendListFragment extends MainBaseFragment implements
    LoaderManager.LoaderCallbacks<List<FriendListItemModel>>,
    AdapterView.OnItemClickListener,
    AdapterView.OnItemLongClickListener {

  private static final String TAG = CmsgFriendListFragment.class.getSimpleName();
  /**
   * Request code whose result onActivityResult turns into a nickname editor launch.
   */
  private final static int REQUEST_CODE_DIALOG = 100;

  public static final String FRAGMENT_TAG = CmsgFriendListFragment.class.getSimpleName();
  private ListView i_lst_friend_list;
  private TextView mEmptyTextView;
  private TextView title;
  private FriendListAdapter mAdapter = null;

  private EditText searchField = null;
  private ProgressBar mProgressBar;
  private IFragmentLoadListener mFragmentLoadListener = null;
  private IconImageCacheManager cacheManager;
  /**
   * Handles the two actions that bindBroadcast filters for. The unread action only refreshes the
   * host's count. Any other action, which here means friends_updated, rebuilds the whole list.
   */
  private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {

      String action = intent.getAction();
      if (action != null && TextUtils.equals(action, "jp.elbeza.ccnmsg.broadcast.talk_unread_updated")) {
        // The count is read from the service locator, not from the intent's extras.
        int unreadCount = CmsgServiceLocator.getInstance().get_unreadCnt();

        // A broadcast can arrive while the fragment is detached. The cast assumes the host is
        // MainScreenWithPager and throws ClassCastException for any other activity.
        if (getActivity() != null) {
          ((MainScreenWithPager) getActivity()).updateTalkRoomMsgCount(unreadCount);
        }
        return;
      }

      // restartLoader drops the previous loader's data and runs loadInBackground again.
      // onLoadFinished then replaces every adapter row.
      getLoaderManager().restartLoader(FriendListLoader.ID, null, CmsgFriendListFragment.this);
    }
  };

  /**
   * Attaches an empty arguments Bundle; nothing is read from it in this class.
   */
  public static CmsgFriendListFragment newInstance() {

    Bundle arguments = new Bundle();
    CmsgFriendListFragment fragment = new CmsgFriendListFragment();
    fragment.setArguments(arguments);
    return fragment;
  }

  /**
   * The listener is kept only when the host implements the interface. Otherwise it stays null, and
   * setMainTitle and onActivityCreated skip it.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    if (activity instanceof IFragmentLoadListener) {
      mFragmentLoadListener = (IFragmentLoadListener) activity;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * The isReceiverRegistered guard means repeated onResume calls register the receiver only once.
   * On API 33 and above it is registered as not exported, so broadcasts from other apps are not
   * delivered to it.
   */
  private void bindBroadcast() {

    if (isReceiverRegistered) {
      return;
    }

    Context context = getActivity();

    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("jp.elbeza.ccnmsg.broadcast.friends_updated");
    intentFilter.addAction("jp.elbeza.ccnmsg.broadcast.talk_unread_updated");

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      context.registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      context.registerReceiver(mBroadcastReceiver, intentFilter);
    }
    isReceiverRegistered = true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();
    // isLoading is cleared only here and in the completion callback of startNormalTalkThread.
    // Resetting it on resume lets friend-row taps through again.
    isLoading = false;
    // The receiver is bound first, so it is already listening when the friend-version check runs.
    bindBroadcast();
    CocoDirector.getInstance().CmsgCheckFriendVersion();
  }

  /**
   * Each stop marks all friends as not new through the director. The receiver is unregistered only
   * if bindBroadcast registered it, and clearing the flag lets the next onResume register it
   * again.
   */
  @Override
  public void onStop() {
    super.onStop();
    CocoDirector.getInstance().setFriendAllNoNew();
    Activity activity = getActivity();
    if (activity != null && mBroadcastReceiver != null && isReceiverRegistered) {
      activity.unregisterReceiver(mBroadcastReceiver);
      isReceiverRegistered = false;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_friend_list, container, false);
  }

  /**
   * The adapter starts with an empty list, which onLoadFinished fills later. Search wiring happens
   * before the adapter exists, which is why onSearchTextChanged checks for a null adapter.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    FragmentActivity activity = getActivity();
    mEmptyTextView = (TextView) view.findViewById(android.R.id.empty);
    mEmptyTextView.setVisibility(View.GONE);

    cacheManager = new IconImageCacheManager(getActivity());

  	final EditText searchtext = (EditText) view.findViewById(R.id.i_edt_search);
  	final View cancelbutton = view.findViewById(R.id.i_btn_cancel_search);
	registerSearchField(searchtext, cancelbutton);

    mAdapter = new FriendListAdapter(activity, new ArrayList<FriendListItemModel>(), cacheManager);
    mAdapter.setProfileListener(profileListener);

    i_lst_friend_list = (ListView) view.findViewById(R.id.i_lst_friend_list);
    i_lst_friend_list.setSelector(R.drawable.btn_n_list_selector_x);
    i_lst_friend_list.setOnItemClickListener(this);
    i_lst_friend_list.setOnItemLongClickListener(this);
    i_lst_friend_list.setAdapter(mAdapter);

    mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
    // A stored counter is read, with 0 when the key is absent, and written back one higher each
    // time the view is created. The first creation therefore stores 1.
    int more_friend_starting_count = pref.getInt("jp.elbeza.ccnmsg.pref.starting_count_for_more_friend", 0);
    SharedPreferences.Editor editor = pref.edit();
    editor.putInt("jp.elbeza.ccnmsg.pref.starting_count_for_more_friend", more_friend_starting_count + 1);
    // commit writes the preference synchronously before continuing.
    editor.commit();

    // Retries events that a previous run stored as missed; see sendMissedEvent.
    sendMissedEvent();
    
    isLoading = false;
  }

  /**
   * Returns without touching the title when the adapter is not built yet or the count is zero or
   * negative. For a count of 3, the l_friend_list_friend_cnt string is formatted with 3 and handed
   * to the host.
   */
  private void setMainTitle(int friendCnt) {

    if (mAdapter == null || friendCnt <= 0) {
      return;
    }

    IFragmentLoadListener listener = mFragmentLoadListener;
    String title_msg = getString(R.string.l_friend_list_friend_cnt, friendCnt);
    if (listener != null) {
      mFragmentLoadListener.setMainTitle(title_msg);
    }
  }

  /**
   * Opens the simple list activity in select-friend mode and passes four animation resources as an
   * extra. The result returns with request code 0x9330, for which the switch in onActivityResult
   * has no case.
   */
  @Override
  public boolean onRightMenuClicked() {
	  Intent i = new Intent(getActivity(), CmsgSimpleListActivity.class);
	  i.putExtra("ba_title", getString(R.string.l_common_invite_friend));
	  i.putExtra("ba_type", CmsgSimpleListActivity.ListType.SELECT_FRIEND_LIST);
	  int[] animationData = {
	      R.anim.enter_from_bottom,
	      R.anim.exit_to_back,
	      R.anim.enter_from_back,
	      R.anim.exit_to_bottom
	  };
	  i.putExtra("ba_anim", animationData);
	  startActivityForResult(i, 0x9330);

    return true;
  }

  /**
   * The title view is built once and cached. Later calls return it and do not use their context
   * argument.
   */
  @Override
  public View getTitleView(Context context) {

    if (title == null) {
      title = new TextView(context);

      title.setTextAppearance(context, R.style.s_text_title);
      title.setText(R.string.l_friend_list_friend);
    }

    return title;
  }

  @Override
	public int getRightMenuIconId() {
		return R.drawable.btn_n_top_talk_x;
	}
	
	@Override
	protected void onCancelSearch() {
		//no action required
	}

  /**
   * Tells the host the fragment is loaded, then calls initLoader. Unlike restartLoader in the
   * receiver, initLoader reuses an existing loader with the same ID and its last result.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    IFragmentLoadListener listener = mFragmentLoadListener;
    if (listener != null) {
      listener.onFragmentLoad(this);
    }

    getLoaderManager().initLoader(FriendListLoader.ID, null, this);
  }

  /**
   * Nickname editing takes two steps. The REQUEST_CODE_DIALOG result carries a friend and opens
   * the editor activity under code 37694. The 37694 result then applies the new name.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
      case REQUEST_CODE_DIALOG: {
        // This case reads data without a null check, so it expects an intent carrying the
        // serialized friend model.
        FriendListItemModel item = (FriendListItemModel) data.getSerializableExtra("arg_param_friend_model");

        String title = getString(R.string.l_profile_edit_nickname);
        String edit_msg = getString(R.string.l_profile_edit_nickname);
        // The hint falls back to the server nickname when no local one is set. For example, with
        // an empty local nickname and nickname "Ken", the hint is "Ken".
        String edit_hint;
        if (TextUtils.isEmpty(item.local_nickname)) {
          edit_hint = item.nickname;
        } else {
          edit_hint = item.local_nickname;
        }

        String edit_default_msg = item.local_nickname;
        String edit_more_msg = getString(R.string.m_profile_about_modify_nickname);
        Intent intent = new Intent(getActivity(), CmsgSimpleViewActivity.class);
        intent.putExtra("viewer_type", CmsgSimpleViewActivity.ViewType.EDITOR);
        intent.putExtra("ba_title", title);
        intent.putExtra("ba_edit_msg", edit_msg);
        intent.putExtra("ba_edit_hint", edit_hint);
        intent.putExtra("ba_edit_default", edit_default_msg);
        intent.putExtra("ba_edit_more_msg", edit_more_msg);
        intent.putExtra("ba_count", 20);
        // The userkey travels through the editor as extra data and comes back in the 37694 result,
        // where it identifies which friend to rename.
        intent.putExtra("ba_extra_data", item.userkey);
        startActivityForResult(intent, 37694);
        break;
      }

      // A change is made only for RESULT_OK with non-empty text. A cancelled or empty edit leaves
      // the nickname as it was.
      case 37694: {
        if (resultCode == Activity.RESULT_OK) {
          String resultMessage = data.getStringExtra("ba_edit_msg");
          String userkey = data.getStringExtra("ba_extra_data");
          if (resultMessage != null && resultMessage.length() > 0) {
            boolean changed = CocoDirector.getInstance().changeFriendNickname(userkey, resultMessage);
            if (changed == true) {
              // When the director reports a change, clearFriendsList(true) is called and a
              // friends_updated broadcast is sent. This fragment's own receiver answers it by
              // restarting the loader.
              CocoDirector.getInstance().clearFriendsList(true);
              Intent intent = new Intent("jp.elbeza.ccnmsg.broadcast.friends_updated");
              getActivity().sendBroadcast(intent);
            }
          }
        }
      }
    }
  }

  /**
   * The ID and args are ignored; FriendListLoader.ID is the only loader this fragment uses.
   */
  @Override
  public Loader<List<FriendListItemModel>> onCreateLoader(int id, Bundle args) {
    return new FriendListLoader(getActivity());
  }

  /**
   * Rebuilds the rows in a fixed order: the own-profile row at position 0, then the loaded friends
   * in the loader's nickname order, then the unused friends. For 5 friends and 2 unused entries
   * there are 8 rows, and the friend header shows 5.
   */
  @Override
  public void onLoadFinished(Loader<List<FriendListItemModel>> loader, List<FriendListItemModel> list) {
    mAdapter.clear();

    int friendCount = 0, iUnuseFriendCnt = 0;
    mAdapter.add(makeMyItem());

    for (FriendListItemModel model : list) {
      mAdapter.add(model);
      ++friendCount;
    }

    ArrayList<FriendListItemModel> ununseFriendList = null;
    ununseFriendList = makeUnusedFriend();
    // Unused-friend rows are appended only when the director returns at least one. iUnuseFriendCnt
    // stays 0 otherwise.
    if (ununseFriendList != null && ununseFriendList.size() > 0) {
      mAdapter.addAll(makeUnusedFriend());
      iUnuseFriendCnt = ununseFriendList.size();
    }

    mAdapter.notifyDataSetChanged();
    mAdapter.setFriendCnt(friendCount, iUnuseFriendCnt);
    // The progress bar is hidden once any result arrives, including an empty one.
    mProgressBar.setVisibility(ProgressBar.GONE);

    setMainTitle(friendCount);
  }

  /**
   * The own row is tagged UI_MINE with relation RELATION_MYSELF, which makes both click handlers
   * skip it. The profile's suid fills both userkey and serviceuserid.
   */
  private FriendListItemModel makeMyItem() {
    FriendListItemModel model = new FriendListItemModel();

    ProfileData profile = CocoDirector.getInstance().getProfileData();
    model.mViewMode = FriendListItemModel.ViewMode.UI_MINE;
    model.nickname = profile.nickname;
    model.photourl = profile.photourl;
    model.photothumburl = profile.photothumburl;
    model.userkey = profile.suid;
    model.relation = FriendDataConstants.RELATION_MYSELF;
    model.serviceuserid = profile.suid;

    return model;
  }

  /**
   * Converts the director's unused-friend entries into list rows. The first entry becomes
   * UI_TOP_UNUSE_FRIEND so it carries the section header, and the rest become UI_NOR_UNUSE_FRIEND;
   * three entries give TOP, NOR, NOR. When there are no entries the result is an empty list, not
   * null.
   */
  private ArrayList<FriendListItemModel> makeUnusedFriend() {
    CmsgUnuseFriendModel model = null;
    FriendListItemModel unusedModel = null;

    ArrayList<FriendListItemModel> frmodel_list = new ArrayList<FriendListItemModel>();
    ArrayList<CmsgUnuseFriendModel> ununse_list = CocoDirector.getInstance().getUnunseFriendList();

    if (ununse_list != null && ununse_list.size() > 0) {
      for (int i = 0; i < ununse_list.size(); i++) {
        model = ununse_list.get(i);

        unusedModel = new FriendListItemModel();

        unusedModel.uid = model.uid;
        unusedModel.photourl = model.photourl;
        unusedModel.photothumburl = model.photothumburl;
        unusedModel.nickname = model.nickname;
        unusedModel.serviceuserid = model.serviceuserid;
        unusedModel.relation = model.relation;


        if (i == 0) {
          unusedModel.mViewMode = FriendListItemModel.ViewMode.UI_TOP_UNUSE_FRIEND;
        } else {
          unusedModel.mViewMode = FriendListItemModel.ViewMode.UI_NOR_UNUSE_FRIEND;
        }

        frmodel_list.add(unusedModel);
      }
    }

    return frmodel_list;
  }

  /**
   * Empties the list when the loader's data is invalidated, so no row refers to stale items.
   */
  @Override
  public void onLoaderReset(Loader<List<FriendListItemModel>> loader) {
    mAdapter.clear();
    mAdapter.notifyDataSetChanged();

    mProgressBar.setVisibility(ProgressBar.GONE);
  }

  /**
   * Taps are handled in this order: the block button, the edit-mode flag, closing an open edit
   * pane, rows that are ignored, the add button, the navigator, rows of type "Y", and finally
   * opening a one-to-one room.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	  
    final FriendListItemModel friendModel = mAdapter.getItem(position);

    // The block button in a row's edit pane calls performItemClick with its negated view ID as the
    // id, which no row position can match. -EDIT_BUTTON_BLOCK here therefore means the button was
    // pressed, not the row. Blocking happens only if the dialog is confirmed, but the edit pane
    // closes at once either way.
    if (id == -FriendListAdapter.EDIT_BUTTON_BLOCK) {
      // friendModel is final and captured, so a confirmation blocks the model of the row whose
      // pane was shown.
      SimpleConfirmDialog dialog = new SimpleConfirmDialog(null, getString(R.string.e_talk_confirm_block),
          new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              CocoDirector.getInstance().blockSingleFriend(friendModel, null);
            }
          });

      dialog.show(getFragmentManager(), null);

      hideListEditButtons();
      
      if (isEditMode == true) {
        isEditMode = false;
      }
      return;
    }

    // While isEditMode is set after a long press, a tap only clears the flag in the branch at the
    // end of this method. The pane stays until a later tap reaches hideListEditButtons here or
    // back is pressed.
    if (isEditMode == false) {
    	if (isEditMode == true) {
    		if (isEditMode == true) {
    			isEditMode = false;
    		}
    		return;
    	}

    	// If any edit pane is open, this tap only closes it.
    	if (hideListEditButtons()) {
    		return;
    	}

    	// The own row and unused-friend rows do not react to taps.
    	if (friendModel.mViewMode == FriendListItemModel.ViewMode.UI_NOR_UNUSE_FRIEND ||
    			friendModel.mViewMode == FriendListItemModel.ViewMode.UI_TOP_UNUSE_FRIEND ||
    			friendModel.mViewMode == FriendListItemModel.ViewMode.UI_MINE) {
    		return;
    	}

    	if (friendModel instanceof AddButtonFriendModel) {
          FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
          CmsgInviteFriendFragment f = CmsgInviteFriendFragment.newInstance();
          // The invite fragment replaces the content area and is put on the back stack under
          // FRAGMENT_TAG, so back returns to this list.
          fragmentTransaction.addToBackStack(FRAGMENT_TAG);

          fragmentTransaction.setCustomAnimations(
              R.anim.enter_from_right, 0,
              R.anim.enter_from_left, 0);
          fragmentTransaction.replace(R.id.i_lay_content, f);
          fragmentTransaction.commit();
        } else if (friendModel instanceof NavigatorFriendModel) {
          Intent intent = CmsgTalkActivity.newIntent(getActivity(), "MrConnect");
          startActivity(intent);
        } else if (TextUtils.equals(friendModel.getType(), "Y")) {
          Intent intent = CmsgTalkActivity.newIntent(getActivity(), friendModel.getTid());
          startActivity(intent);
        } else {
          // Ignore further clicks until the talk room has been opened.
          if (isLoading) {
            return;
          }

          isLoading = true;

          // The participants list is the single-friend list that the loader set. Clearing
          // is_new_friend removes the row's new badge on its next redraw.
          ArrayList<FriendModel> newList = (ArrayList<FriendModel>) friendModel.getParticipants();
          friendModel.is_new_friend = false;

          // The room can come back as the return value or through the listener. Each path calls
          // moveToTalkRoom when it has a non-null room.
          TalkModels.TalkRoomModel roomModel = CocoDirector.getInstance().startNormalTalkThread(newList,
              new CmsgCompleteListener() {

            @Override
            public void onComplete(CocoResultModel result, Object obj) {

              // A room is accepted only for a successful result with a non-null object. Otherwise
              // the handler only clears isLoading.
              final TalkModels.TalkRoomModel roomModel = (result != null && result.isSuccess() && obj != null)
                  ? (TalkModels.TalkRoomModel) obj : null;
              Activity activity = getActivity();
              if (activity != null) {
                // Runs on the UI thread before changing fragment state and starting the activity.
                activity.runOnUiThread(new Runnable() {

                  @Override
                  public void run() {
                    isLoading = false;
                    if (roomModel != null) {
                      moveToTalkRoom(roomModel, friendModel);
                    }
                  }
                });
              }
            }
          });

          if (roomModel != null) {
            moveToTalkRoom(roomModel, friendModel);
          }
        }
      } else if (isEditMode) {
    	  if (isEditMode == true) {
    		  isEditMode = false;
    	  }
      }

  }

  /**
   * Uses one row layout for every item and lets each item's mViewMode choose section headers, text
   * color and grayscale. The search string hides the data part of rows, and the long-press pane is
   * added to a row's FrameLayout as its second child.
   */
  private static class FriendListAdapter extends ArrayAdapter<FriendListItemModel> {

    private static final String TAG = FriendListAdapter.class.getSimpleName();
    /**
     * Serves as the block button's view ID; onItemClick receives its negation from the edit
     * pane.
     */
    public static final int EDIT_BUTTON_BLOCK = 111;

    private Context context;
    private LayoutInflater mLayoutInflater;
    private Resources mResources;
    private DisplayImageOptions.Builder mDefaultImageOptionsBuilder;
    private CmsgProfilePopup.CmsgProfileListener mProfileListener;
    /**
     * Holds the trimmed query; null or empty means no filtering.
     */
    protected String searchString;

    /**
     * Counts that the section headers show, set by onLoadFinished after each load.
     */
    private int iFriendCnt = 0, iUnuseFriendCnt = 0;
    /**
     * selectedView and selectedPosition record the row drawn with ui_edit set, so the edit button
     * can report a click on that row.
     */
    private View selectedView;
    private int selectedPosition;
    private IconImageCacheManager cacheManager;
    /**
     * The ListView last passed to getView; editButtonHandler sends its item clicks through it.
     */
    private ListView viewParent;
    /**
     * Built on first use and shared by all grayscale rows.
     */
    private ColorMatrixColorFilter gray_filter = null;
    /**
     * A one-shot flag set by notifyDataSetChanged(true). Only the first edit pane drawn afterwards
     * animates, and later redraws such as scrolling do not.
     */
    private boolean animate = false;

    public FriendListAdapter(Context context, List<FriendListItemModel> items, IconImageCacheManager iconCacheManage) {
      super(context, 0, items);
      this.context = context;
      cacheManager = iconCacheManage;
      mLayoutInflater = LayoutInflater.from(context);
      mResources = context.getResources();

      mDefaultImageOptionsBuilder = new DisplayImageOptions.Builder()
      .cacheInMemory(true)
      .cacheOnDisc(true)
      .displayer(new SimpleBitmapDisplayer())
      .showImageForEmptyUri(R.drawable.shape_no_image_background_fill)
      .showImageOnFail(R.drawable.shape_no_image_background_fill)
      .showStubImage(R.drawable.shape_no_image_background_fill)
      ;
    }

    public void setFriendCnt(int friendCnt, int unuseFriendCnt) {
      iFriendCnt = friendCnt;
      iUnuseFriendCnt = unuseFriendCnt;
    }

    /**
     * Recycles rows through ViewHolder. Because a recycled view keeps its old state, each mode
     * branch sets every visibility and color filter it relies on.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      View view;
      ViewHolder holder;
      viewParent = (ListView) parent;
      if (convertView == null) {
        view = mLayoutInflater.inflate(ViewHolder.getLayoutResourceId(), null);
        holder = new ViewHolder(view);

        view.setTag(holder);
      } else {
        view = convertView;
        holder = (ViewHolder) view.getTag();
      }

      final FriendListItemModel item = getItem(position);
      final boolean has_search_string = hasSearchString();
      // Matching ignores case; the search "ke" matches "Ken".
      boolean search_result = isVisible(item.nickname);

      // This first pass is overridden below. Own and unused rows hide their data whenever any
      // search text exists, while friend rows follow search_result.
      if (search_result == true) {
        holder.mainLaySetment.setVisibility(View.VISIBLE);
      } else {
        holder.mainLaySetment.setVisibility(View.GONE);
        holder.topLaySetment.setVisibility(View.GONE);
      }

      holder.nickname.setText(item.nickname);
      holder.ivNewBadge.setVisibility(item.is_new_friend ? View.VISIBLE : View.GONE);

      if (item instanceof NavigatorFriendModel) {
        holder.thumbnailImageView.setVisibility(View.GONE);
        holder.navigationFriendImageView.setVisibility(View.VISIBLE);
      } else {
        holder.navigationFriendImageView.setVisibility(View.GONE);
        holder.thumbnailImageView.setVisibility(View.VISIBLE);
        // Clears the image first so a recycled row does not briefly show the previous person's
        // picture.
        holder.thumbnailImageView.setImageBitmap(null);
        // A thumbnail tap goes to the fragment's profile listener with position 0, which that
        // listener does not use.
        holder.thumbnailImageView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (mProfileListener != null) {
              mProfileListener.onClick(0, item);
            }
          }
        });

        int imgWidth = context.getResources().getDimensionPixelSize(R.dimen.cv_portrait_size);
        int imgHeight = imgWidth;
        // Requests a square bitmap whose sides both equal cv_portrait_size. A null result shows
        // the no-photo drawable instead.
        Bitmap profileImg = cacheManager.getImageBitmapFromUrlInSize(
            item.photothumburl, holder.thumbnailImageView, imgWidth, imgHeight, true);

        if (profileImg != null) {
          holder.thumbnailImageView.setImageBitmap(profileImg);
        } else {
          holder.thumbnailImageView.setImageResource(R.drawable.img_n_no_photo);
        }
      }
      
      holder.ivlineLine.setVisibility(View.VISIBLE);

      // The own row carries the friend-count header in its bottom segment and hides its divider
      // line.
      if (item.mViewMode == FriendListItemModel.ViewMode.UI_MINE) {
        holder.topLaySetment.setVisibility(View.GONE);
        holder.bottomLaySetment.setVisibility(View.VISIBLE);
        // A new header view is inflated on every draw and replaces any previous child of the
        // segment.
        addFriendSegmentView(holder.bottomLaySetment);

        holder.nickname.setTextColor(context.getResources().getColor(R.color.cmsg_base_font_emp_1));
        holder.thumbnailImageView.clearColorFilter();
        holder.mainLaySetment.setVisibility(has_search_string == true ? View.GONE : View.VISIBLE);
        holder.ivlineLine.setVisibility(View.GONE);
      } else if (item.mViewMode == FriendListItemModel.ViewMode.UI_TOP_UNUSE_FRIEND) {
        holder.topLaySetment.setVisibility(has_search_string == true ? View.GONE : View.VISIBLE);
        holder.bottomLaySetment.setVisibility(View.GONE);
        addUnuseSegmentView(holder.topLaySetment);

        holder.nickname.setTextColor(context.getResources().getColor(R.color.cmsg_base_main));
        if (gray_filter == null) {
          ColorMatrix matrix = new ColorMatrix();
          // A saturation of 0 maps every color to gray of the same luminance.
          matrix.setSaturation(0);
          gray_filter = new ColorMatrixColorFilter(matrix);
        }
        holder.thumbnailImageView.setColorFilter(gray_filter);
        holder.mainLaySetment.setVisibility(has_search_string == true ? View.GONE : View.VISIBLE);
      } else if (item.mViewMode == FriendListItemModel.ViewMode.UI_NOR_UNUSE_FRIEND) {
        holder.topLaySetment.setVisibility(View.GONE);
        holder.bottomLaySetment.setVisibility(View.GONE);
        holder.nickname.setTextColor(context.getResources().getColor(R.color.cmsg_base_main));
        if (gray_filter == null) {
          ColorMatrix matrix = new ColorMatrix();
          matrix.setSaturation(0);
          gray_filter = new ColorMatrixColorFilter(matrix);
        }
        holder.thumbnailImageView.setColorFilter(gray_filter);
        holder.mainLaySetment.setVisibility(has_search_string == true ? View.GONE : View.VISIBLE);
      } else {
        if (item.is_new_friend) {
          holder.ivNewBadge.setVisibility(View.VISIBLE);
        }
        holder.topLaySetment.setVisibility(View.GONE);
        holder.bottomLaySetment.setVisibility(View.GONE);
        holder.nickname.setTextColor(context.getResources().getColor(R.color.cmsg_base_font_emp_1));
        holder.thumbnailImageView.clearColorFilter();
        holder.mainLaySetment.setVisibility(search_result == true ? View.VISIBLE : View.GONE);
      }

      // The row root is taken to be a FrameLayout. Child 0 comes from the layout and child 1, if
      // present, is the edit pane added below.
      FrameLayout layout = (FrameLayout) view;
      LinearLayout editPane = (LinearLayout) layout.getChildAt(1);

      // The pane is created once per row view and then kept. A recycled view may already carry
      // one, and rows without ui_edit only hide it.
      if (item.ui_edit) {
        if (editPane == null) {
          editPane = createEditPane();

          FrameLayout.LayoutParams editParams = new FrameLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
          editParams.gravity = Gravity.CENTER_VERTICAL;
          layout.addView(editPane, editParams);
        }

        selectedView = view;
        selectedPosition = position;

        editPane.setVisibility(View.VISIBLE);
        // Child 1 of the pane is the block button; child 0 is the spacer. The pressed state is
        // reset so a reused button does not appear pressed.
        editPane.getChildAt(1).setPressed(false);

        // The spacer and then the button, 100 ms later, each fade in and slide in from 30 px to
        // the left over 300 ms.
        if (animate) {
          Animation animation = createAnimation();
          editPane.getChildAt(0).startAnimation(animation);

          animation = createAnimation();
          animation.setStartOffset(100);
          editPane.getChildAt(1).startAnimation(animation);
          animate = false;
        }
      } else {
        if (editPane != null) {
          editPane.setVisibility(View.GONE);
        }
      }

      return view;
    }

    /**
     * Builds a translucent white strip whose invisible weighted spacer pushes the block button to
     * the right end.
     */
    private LinearLayout createEditPane() {
      LinearLayout layout = new LinearLayout(context);
      layout.setBackgroundColor(0x33FFFFFF);

      int padding = context.getResources().getDimensionPixelSize(R.dimen.cv_dp_10);
      layout.setPadding(padding, 0, padding, 0);
      layout.setOrientation(LinearLayout.HORIZONTAL);

      View separator = new View(context);
      separator.setBackgroundColor(Color.TRANSPARENT);

      // Width 0 with weight 1 makes the spacer take all free width; its height is 2 px.
      LinearLayout.LayoutParams sepParam = new LinearLayout.LayoutParams(
          0, 2);
      sepParam.gravity = Gravity.CENTER_VERTICAL;
      sepParam.weight = 1;
      separator.setVisibility(View.INVISIBLE);

      layout.addView(separator, sepParam);

      LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      editParams.gravity = Gravity.CENTER_VERTICAL;
      editParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.cv_dp_5);

      Button btnBlock = createEditButton(EDIT_BUTTON_BLOCK, R.string.l_common_block);

      layout.addView(btnBlock, editParams);

      return layout;
    }

    /**
     * The id argument becomes the button's view ID, which editButtonHandler negates when reporting
     * the click.
     */
    protected Button createEditButton(int id, int strId) {
      int padding = context.getResources().getDimensionPixelSize(R.dimen.cv_dp_10);
      AutoClickButton btn = new AutoClickButton(context);
      btn.setOnClickListener(editButtonHandler);
      btn.setBackgroundResource(R.drawable.btn_cmsg_txt_blcok);
      btn.setId(id);
      btn.setPressed(false);
      btn.setPadding(padding, 0, padding, 0);

      return btn;
    }

    private View.OnClickListener editButtonHandler = new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        // Reports a click on the row that is showing the pane. Its id argument is the negated
        // button ID, -111 for block, which onItemClick checks first.
        viewParent.performItemClick(selectedView, selectedPosition, -v.getId());
      }
    };

    /**
     * Returns a new set on each call, because the second child needs its own start offset.
     */
    protected Animation createAnimation() {

      AnimationSet set = new AnimationSet(true);
      AlphaAnimation alphaAnimation = new AlphaAnimation(0.f, 1.f);
      alphaAnimation.setDuration(300);
      set.addAnimation(alphaAnimation);

      TranslateAnimation tranAnimation = new TranslateAnimation(-30f, 0, 0, 0);
      tranAnimation.setDuration(300);
      set.addAnimation(tranAnimation);

      return set;
    }
    
    /**
     * Trims the query and keeps null as null. "  Ann " becomes "Ann", and whitespace alone becomes
     * an empty string, which turns filtering off. The notify makes getView reapply visibility to
     * every row.
     */
    public void setSearchString(String query) {
        searchString = query == null ? query : query.trim();
        notifyDataSetChanged();
      }

    /**
     * Every row is visible when there is no search text.
     */
    protected boolean isVisible(String name) { //check if visible in list by search string
        if (hasSearchString() == false) {
          return true;
        }

        return name.toLowerCase().contains(searchString.toLowerCase());
      }
    
    protected boolean hasSearchString() {
        return (searchString != null && searchString.length() > 0);
      }

    public void setProfileListener(CmsgProfilePopup.CmsgProfileListener profileListener) {
      mProfileListener = profileListener;
    }

    private void addFriendSegmentView(FrameLayout targetLayout) {
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      params.gravity = Gravity.TOP;

      View segmentView = getFriendSegmentView();

      targetLayout.removeAllViews();
      targetLayout.addView(segmentView, params);
    }

    /**
     * Uses iFriendCnt, so the header shows the count from the most recent setFriendCnt call.
     */
    private View getFriendSegmentView() {
      View v = mLayoutInflater.inflate(R.layout.itm_n_view_segment, null);
      String title = context.getString(R.string.l_friend_list_friend_cnt, iFriendCnt);
      ((TextView) v.findViewById(R.id.txt_title)).setText(title);
      v.setVisibility(View.VISIBLE);

      return v;
    }

    private void addUnuseSegmentView(FrameLayout targetLayout) {
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      params.gravity = Gravity.TOP;

      View segmentView = getUnuseSegmentView();

      targetLayout.removeAllViews();
      targetLayout.addView(segmentView, params);
    }

    /**
     * The unused-friends header has fixed text and also shows its description line.
     */
    private View getUnuseSegmentView() {
      View v = mLayoutInflater.inflate(R.layout.itm_n_view_segment, null);
      ((TextView) v.findViewById(R.id.txt_title)).setText(R.string.l_friend_list_unusefriend_cnt);
      v.findViewById(R.id.txt_desp).setVisibility(View.VISIBLE);
      v.setVisibility(View.VISIBLE);

      return v;
    }

    /**
     * Sets the one-shot animate flag before redrawing; see getView.
     */
    public void notifyDataSetChanged(boolean animate) {
      this.animate = animate;
      super.notifyDataSetChanged();
    }

    // ViewHolder pattern.
    private static class ViewHolder {

      public CmsgCircleImageView thumbnailImageView;
      public ImageView navigationFriendImageView;
      public TextView nickname;
      public FrameLayout mainLaySetment;
      public FrameLayout topLaySetment;
      public FrameLayout bottomLaySetment;
      public ImageView ivlineLine;
      public ImageView ivNewBadge;

      /**
       * Looks up each child once per inflated row, so recycled rows skip repeated findViewById
       * calls.
       */
      public ViewHolder(View view) {

        thumbnailImageView = (CmsgCircleImageView) view.findViewById(R.id.i_img_portrait);
        navigationFriendImageView = (ImageView) view.findViewById(R.id.navigation_friend_image_view);
        nickname = (TextView) view.findViewById(R.id.i_txt_nickname);
        mainLaySetment = (FrameLayout) view.findViewById(R.id.i_lay_data);
        topLaySetment = (FrameLayout) view.findViewById(R.id.i_lay_segment_top);
        bottomLaySetment = (FrameLayout) view.findViewById(R.id.i_lay_segment_bottom);
        ivlineLine = (ImageView) view.findViewById(R.id.i_lay_list_line);
        ivNewBadge = (ImageView) view.findViewById(R.id.iv_new_badge);
      }

      public static int getLayoutResourceId() {

        return R.layout.fragment_friend_list_item;
      }
    }
  }

  /**
   * Set when a room request starts. Cleared by the request's callback, onResume and onViewCreated.
   */
  private boolean isLoading = false;
  /**
   * Set by a long press. The next ordinary tap clears it and does nothing else.
   */
  private boolean isEditMode = false;
  private boolean isReceiverRegistered = false;
  /**
   * The single item whose ui_edit is true, or null when no pane is open.
   */
  private FriendListItemModel current_selected_for_edit = null;

  /**
   * A retired friend gets a notice dialog instead of a profile. Any other friend opens the profile
   * popup with a one-item list starting at index 0, both shown through the child fragment manager.
   */
  private CmsgProfilePopup.CmsgProfileListener profileListener = new CmsgProfilePopup.CmsgProfileListener() {

    @Override
    public void onClick(int position, FriendModel item) {

      if (item == null) {
        return;
      }

      if (item.relation == FriendDataConstants.RELATION_RETIRED) {
        SimpleNotificationDialog dlg = new SimpleNotificationDialog(null,
            getString(R.string.l_talk_cmsg_retired_msg), null);
        dlg.show(getChildFragmentManager(), null);
        return;
      } else {
        CmsgProfilePopup dialog = CmsgProfilePopup.newInstance();
        ArrayList<FriendModel> list = new ArrayList<FriendModel>();
        list.add(item);
        dialog.setProfileList(list, 0);
        dialog.show(getChildFragmentManager(), null);
      }
    }
  };

  /**
   * The own row and unused rows do not get an edit pane. Clearing the previous selection's ui_edit
   * first keeps at most one pane open, and notifyDataSetChanged(true) animates the new one. Both
   * paths return false.
   */
  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
	  final FriendListItemModel model = mAdapter.getItem(position);

	  if (	model.mViewMode == FriendListItemModel.ViewMode.UI_NOR_UNUSE_FRIEND ||
			  model.mViewMode == FriendListItemModel.ViewMode.UI_TOP_UNUSE_FRIEND ||
			  model.mViewMode == FriendListItemModel.ViewMode.UI_MINE) {
		  return false;
	  }

	  if (current_selected_for_edit != null) {
		  current_selected_for_edit.ui_edit = false;
	  }

	  current_selected_for_edit = model;
	  current_selected_for_edit.ui_edit = true;
	  isEditMode = true;

	  mAdapter.notifyDataSetChanged(true);
	  return false;
  }

  /**
   * Returns true, consuming back, only when an edit pane was open; otherwise the host handles
   * back.
   */
  @Override
  public boolean onBackPressed() {

    return hideListEditButtons();
  }

  /**
   * Closes the open pane without animation and reports whether there was one to close.
   */
  private boolean hideListEditButtons() {
    if (current_selected_for_edit != null) {
      current_selected_for_edit.ui_edit = false;
      mAdapter.notifyDataSetChanged(false);

      current_selected_for_edit = null;
      return true;
    }

    return false;
  }

  /**
   * Opens the talk screen for the room's tid.
   */
  private void moveToTalkRoom(TalkModels.TalkRoomModel roomModel, FriendModel frModel) {

    Intent intent = CmsgTalkActivity.newIntent(getActivity(), roomModel.tid);
    startActivity(intent);

  }

  /**
   * Orders rows by ascending getUpdated value, with equal values comparing as 0.
   */
  private static class UpdatedComparator implements Comparator<FriendListItemModel> {

    @Override
    public int compare(FriendListItemModel one, FriendListItemModel other) {
      if (one.getUpdated() > other.getUpdated()) {
        return 1;
      }

      if (one.getUpdated() < other.getUpdated()) {
        return -1;
      }

      return 0;
    }
  }

  /**
   * Orders rows by ascending total message count.
   */
  private static class MessageCountComparator implements Comparator<FriendListItemModel> {

    @Override
    public int compare(FriendListItemModel one, FriendListItemModel other) {
      if (one.getTotalMessageCount() > other.getTotalMessageCount()) {
        return 1;
      }

      if (one.getTotalMessageCount() < other.getTotalMessageCount()) {
        return -1;
      }

      return 0;

    }
  }

  /**
   * Uses String.compareTo, which compares by UTF-16 code unit and is case-sensitive, so "Zed"
   * sorts before "amy".
   */
  private static class NicknameComparator implements Comparator<FriendListItemModel> {

    @Override
    public int compare(FriendListItemModel one, FriendListItemModel other) {

      return one.nickname.compareTo(other.nickname);
    }
  }

  /**
   * Builds the friend rows on a background thread from the director's friend list and the local
   * talk databases.
   */
  private static class FriendListLoader extends AsyncTaskLoader<List<FriendListItemModel>> {

    private static final String TAG = FriendListLoader.class.getSimpleName();

    /**
     * Both initLoader and restartLoader use this ID, so they address the same loader.
     */
    public static final int ID = 1001;

    private MessageCountComparator mMessageCountComparator = new MessageCountComparator();
    private UpdatedComparator mUpdatedComparator = new UpdatedComparator();
    private NicknameComparator mNicknameComparator = new NicknameComparator();

    public FriendListLoader(Context context) {

      super(context);
    }

    @Override
    protected void onStartLoading() {

      super.onStartLoading();

      // No result is cached, so every start of the loader runs loadInBackground again.
      forceLoad();
    }

    /**
     * Keeps only friend and favorite relations. Each kept friend's one-to-one room is looked up,
     * and a room of type "N" adds unread count, message count, update time, tid and type to the
     * row. The rows are finally sorted by nickname.
     */
    @Override
    public List<FriendListItemModel> loadInBackground() {

      Context context = getContext();
      List<FriendModel> list = CocoDirector.getInstance().getFriendsList();
      List<FriendModel> filteredList = new ArrayList<FriendModel>();

      if (list != null) {
        for (FriendModel model : list) {
          if (model.relation == FriendDataConstants.RELATION_FRIEND ||
              model.relation == FriendDataConstants.RELATION_FAVORITE) {
            filteredList.add(model);
          }
        }
      }

      List<FriendListItemModel> friendListItemModelList = new ArrayList<FriendListItemModel>();
      TalkListDbManager talkDb = new TalkListDbManager(context);

      for (FriendModel model : filteredList) {
        TalkModels.TalkRoomModel roomModel = talkDb.findSingleTalkDataWithTarget(model.userkey);
        FriendListItemModel item = FriendListItemModel.createFrom(model);

        if (roomModel != null && TextUtils.equals(roomModel.type, "N")) {
          // 1:1대화가 존재하는 경우
          List<TalkModels.TalkMsgReadInfo> rzList = roomModel.rz;
          if (rzList != null) {
            // The unread count comes from the read-info entry whose uidenc equals the user's own
            // key; the first match is used.
            String compareKey = CocoDirector.getInstance().getMyUserkey();
            for (TalkModels.TalkMsgReadInfo info : rzList) {
              if (TextUtils.equals(info.uidenc, compareKey)) {
                item.setUnreadMeaageCount(info.ucnt);
                break;
              }
            }
          }

          // A message database is opened per friend with a room and closed as soon as it has been
          // counted.
          TalkMsgDbManager db = new TalkMsgDbManager(context, roomModel.tid);
          int count = db.countMessages();
          db.close();
          item.setUpdated(roomModel.rmd);
          item.setTotalMessageCount(count);
          item.setTid(roomModel.tid);
          item.setType(roomModel.type);

          // The participant list holds exactly this friend; onItemClick passes it to the director
          // to open a room.
          List<FriendModel> participants = new ArrayList<FriendModel>();
          participants.add(model);
          item.setParticipants(participants);

          friendListItemModelList.add(item);
        } else {
          // 차단친구의 경우 테이블에 추가되지 않습니다.
          if (item.relation != FriendDataConstants.RELATION_NONE) {
            List<FriendModel> participants = new ArrayList<FriendModel>();
            participants.add(model);
            item.setParticipants(participants);

            friendListItemModelList.add(item);
          }
        }
      }

      // Sorting happens after all rows are built, so rows with and without rooms are mixed in
      // nickname order.
      Collections.sort(friendListItemModelList, mNicknameComparator);

      talkDb.close();
      return friendListItemModelList;
    }
  }
  
  /**
   * Keeps the field for clearing later, wires the cancel button and focus handling, and forwards
   * every text change to onSearchTextChanged, so the list filters on each keystroke.
   */
  @Override
	protected void registerSearchField(EditText editText, View cancelButtonView) {
		cancelButtonView.setOnClickListener(cancelButton);
		searchField = editText;
		editText.setOnFocusChangeListener(inputChangeListener);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				onSearchTextChanged(s, start, before, count);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				//no action required
			}

			@Override
			public void afterTextChanged(Editable s) {
				//no action required
			}
		});
	}

	/**
	 * The cancel button is visible only while the field has focus. When focus leaves, the button
	 * becomes INVISIBLE, still taking its space, and the soft keyboard is closed.
	 */
	private View.OnFocusChangeListener inputChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(final View v, boolean hasFocus) {
			
			// Focus can change after the view is gone, in which case there is nothing to update.
			if (getView() == null) {
				return ;
			}
			
			final View cancel_btn = getView().findViewById(R.id.i_btn_cancel_search);

			if (hasFocus) {
				cancel_btn.setVisibility(View.VISIBLE);
			} else {
				cancel_btn.setVisibility(View.INVISIBLE);
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);	
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // hide keyboard
			}
		}
	};

  /**
   * Setting empty text fires the watcher, which clears the adapter's search so every row shows
   * again.
   */
  private Runnable clearSearchFieldRunnable = new Runnable() {

    @Override
    public void run() {

      if (searchField != null) {
        searchField.setText("");
      }
    }
  };

	/**
	 * Focus moves to the root view first, so the field loses focus and the cancel button and
	 * keyboard hide before the text is cleared.
	 */
	private View.OnClickListener cancelButton = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getView().requestFocus();
			clearSearchField(); //triggers onSearchTextChanged()
			onCancelSearch();
		}
	};

  /**
   * Posts the clear to the UI thread and does nothing when the fragment is detached.
   */
  @Override
  protected void clearSearchField() {

    Activity activity = getActivity();
    if (activity != null) {
      activity.runOnUiThread(clearSearchFieldRunnable);
    }
  }

  /**
   * Pending events are stored as a JSON array string. When it is non-empty they are sent through
   * an EventThread, and the preference is cleared only on a successful result. A failed send keeps
   * them for the next onViewCreated, and malformed JSON is logged and left in place.
   */
  private void sendMissedEvent() {

    final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    String lastEvents = sharedPreferences.getString("jp.elbeza.ccnmsg.pref.event_missed_items", "");

    if (!TextUtils.isEmpty(lastEvents)) {
      try {
        JSONArray eventArray = new JSONArray(lastEvents);

        // A Handler created without a Looper binds to the current thread's Looper, so with
        // onViewCreated running on the main thread the result is handled there.
        EventThread thread = new EventThread(EventThread.Module.REGISTRATION, new Handler() {

          @Override
          public void handleMessage(Message msg) {

            super.handleMessage(msg);

            ResultMessage resultMessage = (ResultMessage) msg.obj;
            if (resultMessage.result.isSuccess()) {
              SharedPreferences.Editor editor = sharedPreferences.edit();
              editor.putString("jp.elbeza.ccnmsg.pref.event_missed_items", "");
              editor.commit();

            }

          }
        });

        thread.addParam(EventThread.Param.EVENT_LIST.getKey(), eventArray);
        thread.start();
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  protected void onSearchTextChanged(CharSequence s, int start, int before, int count) {
	  
	 // Text can change before onViewCreated creates the adapter, and such changes are ignored.
	 if(mAdapter == null)
		 return;
	 
	 mAdapter.setSearchString(s.toString());
  }
  
  /**
   * A fixed entry with userkey "MrConnect", the same key onItemClick uses to open its talk.
   * getView shows the navigation image instead of a photo for it.
   */
  public static class NavigatorFriendModel extends FriendListItemModel {

    private static final long serialVersionUID = 6316162663334077521L;

    public NavigatorFriendModel(Context context) {

      this.userkey = "MrConnect";
      this.nickname = context.getString(R.string.l_mr_connect_nickname);
      this.comment = context.getString(R.string.l_mr_connect_comment);
    }

  }

  /**
   * A marker type with no data; onItemClick checks for it to open the invite screen.
   */
  private static class AddButtonFriendModel extends FriendListItemModel {

    private static final long serialVersionUID = 1127459902362060885L;

    public AddButtonFriendModel() {

    }
  }
}
