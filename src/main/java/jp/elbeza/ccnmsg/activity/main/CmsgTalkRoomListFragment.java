/*
 * Shows the talk rooms of the talk list database as a tab of the main screen and keeps that list
 * current. onViewCreated hands mRooms to TalkListAdapter once; after that, loadRooms rewrites
 * mRooms in place and notifies the adapter. loadRooms runs on every resume, on each search text
 * change, and on the talk broadcasts the receiver gets between onResume and onStop. A long tap
 * puts one row in edit mode through the rooms' ui_edit flags. That row's delete button comes back
 * through onItemClick to confirmLeave, and the broadcast from removeRoom then reloads the list.
 */
package jp.elbeza.ccnmsg.activity.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.elbeza.ccnmsg.activity.dialog.SimpleConfirmDialog;
import jp.elbeza.ccnmsg.activity.main.adapter.TalkListAdapter;
import jp.elbeza.ccnmsg.activity.talk.CmsgTalkActivity;
import jp.elbeza.ccnmsg.base.CmsgServiceLocator;
import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.ccnmsg.service.CmsgCompleteListener;
import jp.elbeza.ccnmsg.service.common.CocoResultModel;
import jp.elbeza.ccnmsg.service.talk.TalkModels;
import jp.elbeza.ccnmsg.service.talk.TalkMsgDbManager;
import jp.elbeza.ccnmsg.service.talk.TalkThread;
import jp.elbeza.ccnmsg.utility.IconImageCacheManager;
import jp.elbeza.ccnmsg.utility.KoreanChosungSearchUtility;
import jp.elbeza.pocketcolony.R;

/**
 * Talk room tab of the main screen: the rooms of the talk list database, newest first, filtered by
 * the search field. A tap opens the room; a long tap shows the room's delete button, which leaves
 * the room.
 */
public class CmsgTalkRoomListFragment extends MainBaseFragment implements AdapterView.OnItemClickListener,
    AdapterView.OnItemLongClickListener {

  /**
   * Set in onAttach only when the host implements IFragmentLoadListener; onActivityCreated then
   * tells the host this fragment is loaded.
   */
  private IFragmentLoadListener mFragmentLoadListener = null;
  private IconImageCacheManager cacheManager;
  private TalkListAdapter mAdapter;
  /** the rows shown; the adapter reads this list */
  private final ArrayList<TalkModels.TalkRoomModel> mRooms = new ArrayList<TalkModels.TalkRoomModel>();
  private String mSearchString = null;
  /**
   * Stops a second registration when onResume runs again without an onStop in between, and stops
   * unregistering a receiver that was never registered.
   */
  private boolean isReceiverRegistered = false;
  /**
   * Built on the first getTitleView call and returned by every later call.
   */
  private TextView title = null;

  private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // talk_unread_updated only refreshes the host's unread count; the others reload the rooms.
      if (TextUtils.equals(intent.getAction(), "jp.elbeza.ccnmsg.broadcast.talk_unread_updated")) {
        // instanceof is also false for a null activity, so a count broadcast that arrives after
        // detach does nothing here.
        if (getActivity() instanceof MainScreenWithPager) {
          ((MainScreenWithPager) getActivity()).updateTalkRoomMsgCount(CmsgServiceLocator.getInstance().get_unreadCnt());
        }
        return;
      }
      // Both thread_updated and talklist_updated land here.
      loadRooms();
    }
  };

  public static CmsgTalkRoomListFragment newInstance() {
    Bundle arguments = new Bundle();
    // The arguments bundle is empty; the fragment needs no input.
    CmsgTalkRoomListFragment fragment = new CmsgTalkRoomListFragment();
    fragment.setArguments(arguments);
    return fragment;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    if (activity instanceof IFragmentLoadListener) {
      mFragmentLoadListener = (IFragmentLoadListener) activity;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // the tab list layout of the main screen: search field, list, empty text and progress
    return inflater.inflate(R.layout.fragment_friend_list, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The shared layout's empty text and progress bar are hidden from the start, and nothing in
    // this class shows them again.
    view.findViewById(android.R.id.empty).setVisibility(View.GONE);
    view.findViewById(R.id.progress_bar).setVisibility(View.GONE);

    cacheManager = new IconImageCacheManager(getActivity());

    // The base class gets the search field and its cancel button; the typed text reaches this
    // class through onSearchTextChanged.
    registerSearchField((EditText) view.findViewById(R.id.i_edt_search), view.findViewById(R.id.i_btn_cancel_search));

    // The adapter keeps this very list, which is why loadRooms clears and refills mRooms instead
    // of assigning a new list.
    mAdapter = new TalkListAdapter(getActivity(), mRooms, cacheManager);
    ListView listView = (ListView) view.findViewById(R.id.i_lst_friend_list);
    listView.setSelector(R.drawable.btn_n_list_selector_x);
    listView.setOnItemClickListener(this);
    listView.setOnItemLongClickListener(this);
    listView.setAdapter(mAdapter);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (mFragmentLoadListener != null) {
      mFragmentLoadListener.onFragmentLoad(this);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (!isReceiverRegistered) {
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("jp.elbeza.ccnmsg.broadcast.thread_updated");
      intentFilter.addAction("jp.elbeza.ccnmsg.broadcast.talklist_updated");
      intentFilter.addAction("jp.elbeza.ccnmsg.broadcast.talk_unread_updated");
      // The overload with an export flag exists from Android 13 (TIRAMISU); RECEIVER_NOT_EXPORTED
      // limits delivery to broadcasts from this app, which is how removeRoom sends thread_updated.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
      } else {
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
      }
      isReceiverRegistered = true;
    }
    // Reloads on every resume, so changes made while the receiver was off still show up.
    loadRooms();
    // Rooms changed on the server since the last check come back as thread_updated.
    CocoDirector.checkThreadFromServer(getActivity(), null, null, null);
  }

  @Override
  public void onStop() {
    super.onStop();
    Activity activity = getActivity();
    // getActivity may be null here; the flag keeps unregisterReceiver from running for a receiver
    // that is not registered, which would throw.
    if (activity != null && isReceiverRegistered) {
      activity.unregisterReceiver(mBroadcastReceiver);
      isReceiverRegistered = false;
    }
  }

  /**
   * Reloads the rooms from the talk list database, keeping those whose title matches the search.
   */
  private void loadRooms() {
    final Activity activity = getActivity();
    // Broadcast and search callbacks can come before onViewCreated has made the adapter, or after
    // the fragment has left its activity; in both cases nothing is reloaded.
    if (activity == null || mAdapter == null) {
      return;
    }
    // The rooms keep the order getTalkList returns; a null result leaves the list empty.
    ArrayList<TalkModels.TalkRoomModel> rooms = CocoDirector.getInstance().getTalkListDbManager().getTalkList();
    mRooms.clear();
    if (rooms != null) {
      for (TalkModels.TalkRoomModel room : rooms) {
        if (isVisible(room.getChatRoomTitleNoCnt(activity))) {
          mRooms.add(room);
        }
      }
    }
    mAdapter.notifyDataSetChanged();
  }

  private boolean isVisible(String title) {
    // A null or empty search keeps every room; onSearchTextChanged trims the text first, so a
    // search of only spaces shows all rooms.
    if (mSearchString == null || mSearchString.length() == 0) {
      return true;
    }
    // During a search, a room with a null title is hidden; otherwise a substring match or a
    // KoreanChosungSearchUtility match keeps it, e.g. the search "bo" keeps the title "Bob's
    // room".
    return title != null && (title.contains(mSearchString) || KoreanChosungSearchUtility.matchString(title, mSearchString));
  }

  @Override
  protected void onSearchTextChanged(CharSequence s, int start, int before, int count) {
    mSearchString = s == null ? null : s.toString().trim();
    loadRooms();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Ignores positions outside mRooms, e.g. a click handled after a reload has shrunk the list.
    if (position < 0 || position >= mRooms.size()) {
      return;
    }
    final TalkModels.TalkRoomModel room = mRooms.get(position);
    // The delete button of the edit pane reports its id here.
    if (id == TalkListAdapter.EDIT_BUTTON_DELETE) {
      confirmLeave(room);
      return;
    }
    // A tap while a delete button shows only closes it.
    if (clearEdit()) {
      mAdapter.notifyDataSetChanged();
      return;
    }
    // The talk screen gets only the room's tid.
    startActivity(CmsgTalkActivity.newIntent(getActivity(), room.tid));
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    if (position < 0 || position >= mRooms.size()) {
      return false;
    }
    // Only one row is in edit mode at a time, because every flag is cleared before the pressed
    // row's flag is set.
    clearEdit();
    mRooms.get(position).ui_edit = true;
    mAdapter.notifyDataSetChanged(true);
    // Returning true consumes the long press, so the same touch does not also reach onItemClick.
    return true;
  }

  /** true when a row was in edit mode */
  private boolean clearEdit() {
    boolean cleared = false;
    for (TalkModels.TalkRoomModel room : mRooms) {
      // Uses |= instead of an early return, so every row's flag is reset, not just the first one
      // found set.
      cleared |= room.ui_edit;
      room.ui_edit = false;
    }
    return cleared;
  }

  /**
   * Leaves the room as the room's exit menu does: Mr. Connect only locally, any other room on the
   * server first; then its list row and messages go and thread_updated is sent.
   */
  private void confirmLeave(final TalkModels.TalkRoomModel room) {
    new SimpleConfirmDialog(null, getString(R.string.m_talk_want_to_leave_multi_room), R.string.l_common_confirm,
        R.string.l_common_cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The application context is taken before the server call so the callback never
            // touches the fragment, which may be gone by then; removeRoom is static for the same
            // reason.
            final Context context = getActivity().getApplicationContext();
            // The "MrConnect" room makes no server call and is removed at once.
            if (room.tid.equals("MrConnect")) {
              removeRoom(context, room.tid);
              return;
            }
            TalkThread thread = new TalkThread("/rpc/talk/thread/leave");
            thread.addParam("tid", room.tid);
            thread.setCompleteListener(new CmsgCompleteListener() {
              @Override
              public void onComplete(CocoResultModel model, Object extra) {
                // On failure nothing is removed and no message shows, so the room stays in the
                // list.
                if (model.isSuccess()) {
                  removeRoom(context, room.tid);
                }
              }
            });
            thread.start();
          }
        }).show(getFragmentManager(), null);
  }

  private static void removeRoom(Context context, String tid) {
    // The list row goes first, then the message database file, then the broadcast, so any receiver
    // that reloads on thread_updated no longer finds the room.
    CocoDirector.getInstance().getTalkListDbManager().deleteTalkData(tid);
    TalkMsgDbManager.deleteDbFile(context, tid);
    Intent intent = new Intent("jp.elbeza.ccnmsg.broadcast.thread_updated");
    // ba_tid names the room that was left; this fragment's receiver ignores the extra and reloads
    // everything.
    intent.putExtra("ba_tid", tid);
    context.sendBroadcast(intent);
  }

  @Override
  public View getTitleView(Context context) {
    // The view keeps the context of the first call.
    if (title == null) {
      title = new TextView(context);
      title.setTextAppearance(context, R.style.s_text_title);
      title.setText(R.string.l_talk_list_title);
    }
    return title;
  }

  @Override
  public int getRightMenuIconId() {
    return R.drawable.btn_n_top_talk_x;
  }

  /**
   * The main screen's header button starts a new talk itself.
   */
  @Override
  public boolean onRightMenuClicked() {
    // false tells the caller the press was not handled here.
    return false;
  }
}
