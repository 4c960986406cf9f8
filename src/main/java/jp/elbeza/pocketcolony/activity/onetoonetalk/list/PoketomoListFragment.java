/*
 * Lets the user search, sort and page through friends, then hand a chosen friend to the host
 * activity. fetchFriend sends the query text, a page size of 20, the last row number and the
 * current sort order to FriendThread.searchFriend. SearchFriendCompleteListener takes the reply on
 * the UI thread, appends friends not already shown and saves the row number for the next page.
 * Scrolling near the end asks for the next page. A new search or a new sort clears the rows and
 * starts from row 0. mNowFriendLoading keeps each fetch from starting a second request, and
 * mFetchGeneration lets a reply to an older search be ignored. The chosen sort index is saved in
 * CCUserDefault and restored when the view is created.
 */
package jp.elbeza.pocketcolony.activity.onetoonetalk.list;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.CommonListActivity;
import jp.elbeza.pocketcolony.activity.IAbsoluteActivity;
import jp.elbeza.pocketcolony.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.pocketcolony.activity.onetoonetalk.OneToOneTalkActivity;
import jp.elbeza.pocketcolony.activity.onetoonetalk.dialog.NotificationDialogFragment;
import jp.elbeza.pocketcolony.common.CCUserDefault;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.service.friend.FriendM;
import jp.elbeza.pocketcolony.service.friend.FriendM.FriendItem;
import jp.elbeza.pocketcolony.service.friend.FriendThread;
import jp.elbeza.pocketcolony.service.friend.FriendThread.OrderStringPair;

public class PoketomoListFragment extends ListFragment
        implements View.OnClickListener, TextView.OnEditorActionListener,
        OnListScrollListener.OnListScrollDerectionDetectLIstener {
    private static final String TAG = PoketomoListFragment.class.getSimpleName();


    /**
     *
     * @return PoketomoListFragment instance
     */
    public static PoketomoListFragment newInstance() {
        PoketomoListFragment fragment = new PoketomoListFragment();

        return fragment;
    }

    public PoketomoListFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Only a host that implements the interface gets the chosen friend; otherwise
        // onListItemClick returns without doing anything.
        if(activity instanceof OnStartOneToOneTalkButtonClickListener) {
            mOnStartOneToOneTalkButtonClickListener = (OnStartOneToOneTalkButtonClickListener) activity;
        }

        // The new listener captures the value of mFetchGeneration at this moment, so replies are
        // tied to the current search.
        if(activity instanceof IAbsoluteActivity) {
            // base context acticity なら. common complete listener
            mPocketColonyCompleteListener = new SearchFriendCompleteListener(activity);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_poketomo_list, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentActivity activity = getActivity();

        mAdapter = new PoketomoListAdapter(activity, new ArrayList<FriendItem>());
        setListAdapter(mAdapter);

        // いまは ない
        getListView().getEmptyView().setVisibility(View.GONE);

        mOnScrollListener = new OnListScrollListener(this);
        getListView().setOnScrollListener(mOnScrollListener);

        mQEditText = (EditText)view.findViewById(R.id.q_text_edit);
        mQEditText.setOnEditorActionListener(this);

        mSortOrderContainer = (ViewGroup)view.findViewById(R.id.sort_order_container);
        mSortOrderContainer.setVisibility(View.GONE);

        mSortSelectorButton = (Button)view.findViewById(R.id.sort_selector_button);
        mSortSelectorButton.setOnClickListener(this);

        mActualEmptyView = view.findViewById(R.id.actual_empty);
        mSearchResultEmptyView = view.findViewById(R.id.search_result_is_empty);

        mActualEmptyView.setVisibility(View.GONE);
        mSearchResultEmptyView.setVisibility(View.GONE);

        view.findViewById(R.id.sort_by_name_text_view).setOnClickListener(this);
        view.findViewById(R.id.sort_by_new_text_view).setOnClickListener(this);
        view.findViewById(R.id.sort_by_old_text_view).setOnClickListener(this);
        view.findViewById(R.id.sort_by_star_text_view).setOnClickListener(this);
        view.findViewById(R.id.sort_by_lebel_desc_text_view).setOnClickListener(this);
        view.findViewById(R.id.sort_by_lebel_asc_text_view).setOnClickListener(this);
        view.findViewById(R.id.sort_by_login_text_view).setOnClickListener(this);

        view.findViewById(R.id.make_friend_button).setOnClickListener(this);

        // 前回の開いていたソートタブ
        int lastSort = CCUserDefault.sharedUserDefault().getIntegerForKey("KEY_ONE_TO_ONE_FRIEND_SORT", 0);
        // The saved index, which defaults to 0 (name sort), is used directly to index
        // mSortStringsResources and FriendThread.ORDER_CRITERIA, so it must be between 0 and 6.
        mSortCritariaIndex = lastSort;
        changeButtonLabel(lastSort);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The receiver is registered here and unregistered in onDestroy. The first page is
        // requested once the activity exists.
        IntentFilter filter = new IntentFilter();
        filter.addAction(OneToOneTalkActivity.ACTION_CLOSE_ACTIVITY);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcaseReceiver, filter);

        fetchFriend();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        FragmentActivity activity = getActivity();
        // After detach getActivity() is null, so unregistering and hideKeyboard, which
        // dereferences the activity, are both skipped.
        if(activity == null) {
            return;
        }

        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mBroadcaseReceiver);

        hideKeyboard();

    }

    @Override
    public void onClick(View v) {
        // ボタンタップ音
        SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);

        // The sort views map to indexes 0 to 6, in the same order as the pairs in
        // mSortStringsResources.
        switch (v.getId()) {
            case R.id.sort_selector_button:
                onSortSelectorButtonClick();
                break;

            case R.id.make_friend_button:
                onMakeFriendButtonClick();
                break;

            case R.id.sort_by_name_text_view:
                sorByTexttClick(0);
                break;
            case R.id.sort_by_new_text_view:
                sorByTexttClick(1);
                break;
            case R.id.sort_by_old_text_view:
                sorByTexttClick(2);
                break;
            case R.id.sort_by_star_text_view:
                sorByTexttClick(3);
                break;
            case R.id.sort_by_lebel_desc_text_view:
                sorByTexttClick(4);
                break;
            case R.id.sort_by_lebel_asc_text_view:
                sorByTexttClick(5);
                break;
            case R.id.sort_by_login_text_view:
                sorByTexttClick(6);
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean isConsume = false;

        // Runs the search on an IME search or next action with no key event, or on a key event for
        // SOFT_LEFT or ENTER.
        if((event == null
                && (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NEXT))
            || (event != null &&
                (event.getKeyCode() == KeyEvent.KEYCODE_SOFT_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
            // Starts a fresh search: the rows are cleared and paging goes back to row 0. The
            // loading flag is cleared so this fetch is sent at once, even if an older reply is
            // still pending.
            mAdapter.clear();
            // 空表示消す
            getListView().getEmptyView().setVisibility(View.GONE);

            mLastRowNo = 0;
            // A page still pending for the previous query is ignored when it arrives.
            mFetchGeneration++;
            mNowFriendLoading = false;
            // A new listener picks up the new generation. It is replaced only when one exists,
            // which means the host is an IAbsoluteActivity.
            if(mPocketColonyCompleteListener != null) {
                mPocketColonyCompleteListener = new SearchFriendCompleteListener(getActivity());
            }
            fetchFriend();

            // キーボードを隠す
            hideKeyboard();

            isConsume = true;
        }

        return isConsume;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        FriendItem item = mAdapter.getItem(position);

        if(mOnStartOneToOneTalkButtonClickListener == null) {
            return;
        }

        // キーボードを隠す
        hideKeyboard();

        mOnStartOneToOneTalkButtonClickListener.onStartOneToOneTalkButtonClickListener(item);
    }


    // リスト追加
    @Override
    public void onScrollUp(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
    @Override
    public void onScrollDown(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fetches when the last visible row passes the threshold. For example, with first visible
        // 12, 8 visible and 24 total, 20 > 24 - 5 = 19, so a fetch is sent. While a page is
        // loading, fetchFriend sends nothing.
        int footerDispPosition = firstVisibleItem + visibleItemCount;
        if(footerDispPosition > totalItemCount - RELOAD_POSITION) {
            fetchFriend();
        }
    }
    @Override
    public void onScrollIdle(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }



    private void onSortSelectorButtonClick() {
        // キーボードを隠す
        hideKeyboard();

        showHideSortOrderContainer();
    }


    private void showHideSortOrderContainer() {
        // Toggles the sort panel: visible becomes GONE, and anything else becomes VISIBLE.
        int orVisibility = mSortOrderContainer.getVisibility();
        if(orVisibility == View.VISIBLE) {
            // hide
            mSortOrderContainer.setVisibility(View.GONE);
        } else {
            // show
            mSortOrderContainer.setVisibility(View.VISIBLE);
        }
    }

    private void sorByTexttClick(int index) {
        showHideSortOrderContainer();

        // Choosing the current sort only closes the panel. A different sort is saved, the button
        // label is updated, and the list reloads from row 0.
        if (mSortCritariaIndex != index) {
            mSortCritariaIndex = index;
            changeButtonLabel(mSortCritariaIndex);
            CCUserDefault.sharedUserDefault().setIntegerForKey("KEY_ONE_TO_ONE_FRIEND_SORT", mSortCritariaIndex);
            mLastRowNo = 0;
            mAdapter.clear();
            // 空表示消す
            getListView().getEmptyView().setVisibility(View.GONE);

            fetchFriend();
        }
    }


    // 友達作成ボタン
    private void onMakeFriendButtonClick() {
        Context context = getActivity();

        // Opens the common list screen on the friends list, with the friend-search extra set.
        Intent intent = new Intent(context, CommonListActivity.class);
        intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.FRIENDS_LIST);
        intent.putExtra("ba_search_friend", true);
        context.startActivity(intent);
    }



    /**
     * sort button label change
     * @param resultsCriteriaIndex index into the sort criteria list
     */
    private void changeButtonLabel(int resultsCriteriaIndex) {
        // Only the second element of the pair, the button label, is used here.
        Pair<Integer, Integer> sortStringResourcePair = mSortStringsResources.get(resultsCriteriaIndex);
        int stringResourceId = sortStringResourcePair.second;

        mSortSelectorButton.setText(stringResourceId);
    }


    public interface OnStartOneToOneTalkButtonClickListener {
        void onStartOneToOneTalkButtonClickListener(FriendItem item);
    }


    /**
     * Each instance holds the generation that was current when it was built. A reply is dropped if
     * a newer search has started since then.
     */
    private class SearchFriendCompleteListener extends PocketColonyListener {
        private final int mGeneration = mFetchGeneration;

        public SearchFriendCompleteListener(Activity activity) {
            super(activity, false);
        }

        @Override
        protected void onComplete(final JsonResultModel result, final Object obj) {
            // If the fragment is detached, the reply is dropped.
            Activity activity = PoketomoListFragment.this.getActivity();
            if(activity == null) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A reply to an earlier search, made before the generation changed, is
                    // ignored.
                    if(mGeneration != mFetchGeneration) {
                        return;
                    }

                    // The flag is cleared before the error checks, so a later scroll or search can
                    // retry after a failure.
                    mNowFriendLoading = false;

                    if(!result.isSuccess()
                            || obj == null) {
                        showErrorDialog();

                        return;
                    }

                    // The row number is saved before the list is checked, so it is updated even
                    // when the list is null and the error dialog is shown.
                    FriendM friendM = (FriendM)obj;

                    // rowno を保存
                    mLastRowNo = friendM.rowno;

                    if(friendM.friendList == null) {
                        showErrorDialog();

                        return;
                    }

                    // Skips any friend whose mid is already in the adapter by scanning every row.
                    // This drops repeats across pages and within one page, because friends added
                    // earlier in the loop are scanned too.
                    for(FriendItem item : friendM.friendList) {
                        int itemCount = mAdapter.getCount();
                        boolean exist = false;
                        for (int i = 0; i < itemCount; i++) {
                            FriendItem adapterItem = mAdapter.getItem(i);

                            if(adapterItem.mid == item.mid) {
                                exist = true;

                                break;
                            }
                        }

                        if(!exist) {
                            mAdapter.add(item);
                        }
                    }

                    // 新しく追加分
                    int addlistCount = friendM.friendList.size();
                    // The selection is the total minus the raw page size. For example, 20 rows
                    // plus a page of 20 with 2 repeats gives 38 rows and selects row 18.
                    int adapterTotalCount = mAdapter.getCount();

                    // getListView throws IllegalStateException when the content view is not ready;
                    // the exception is logged.
                    try {
                        getListView().setSelection(adapterTotalCount - addlistCount);
                    } catch (IllegalStateException e) {
                        DebugManager.printStackTrace(e);
                    }

                    mAdapter.notifyDataSetChanged();

                    // 検索結果０の場合
                    String qString = mQEditText.getText().toString();
                    // An empty list shows the real empty view when there is no query, and the
                    // no-search-results view when there is one.
                    if(mAdapter.isEmpty()) {
                        if (TextUtils.isEmpty(qString)) {
                            mSearchResultEmptyView.setVisibility(View.GONE);
                            mActualEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            mSearchResultEmptyView.setVisibility(View.VISIBLE);
                            mActualEmptyView.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }

        /**
         * The failure dialog uses request code 100 and this fragment as its target.
         */
        private void showErrorDialog() {
            NotificationDialogFragment.showMe(PoketomoListFragment.this.getFragmentManager(), PoketomoListFragment.this,
                    REQUEST_CODE_FAIL_FETCH_FRIEND, R.string.onetoonetalk_fail_fetch_friend);
        }
    }



    private OnStartOneToOneTalkButtonClickListener mOnStartOneToOneTalkButtonClickListener;

    private PoketomoListAdapter mAdapter;
    private AbsListView.OnScrollListener mOnScrollListener;
    private PocketColonyListener mPocketColonyCompleteListener;

    private ViewGroup mSortOrderContainer;
    private Button mSortSelectorButton;
    private EditText mQEditText;
    private View mActualEmptyView;
    private View mSearchResultEmptyView;

    /**
     * Number of rows from the end of the list at which scrolling asks for the next page.
     */
    private static final int RELOAD_POSITION = 5;

    private static final int REQUEST_CODE_FAIL_FETCH_FRIEND = 100;


    /**
     * True while a request is in flight; fetchFriend sends nothing while it is set.
     */
    private boolean mNowFriendLoading = false;
    /**
     * Bumped by each new search; compared with the generation held by
     * SearchFriendCompleteListener.
     */
    private int mFetchGeneration;
    private int mSortCritariaIndex;
    /**
     * Row number returned by the last reply, passed to the next request; 0 means start from the
     * first page.
     */
    private long mLastRowNo;
    /**
     * Listed in sort-index order. The first element of each pair is the sort name, and the second
     * is the label shown on the sort button.
     */
    private List<Pair<Integer, Integer>> mSortStringsResources = new ArrayList<Pair<Integer, Integer>>() {{
        add(new Pair<>(R.string.onetoonetalk_poketomo_sort_name, R.string.onetoonetalk_poketomo_sort_name_label));
        add(new Pair<>(R.string.onetoonetalk_poketomo_sort_new, R.string.onetoonetalk_poketomo_sort_new_label));
        add(new Pair<>(R.string.onetoonetalk_poketomo_sort_old, R.string.onetoonetalk_poketomo_sort_old_label));
        add(new Pair<>(R.string.onetoonetalk_poketomo_sort_star, R.string.onetoonetalk_poketomo_sort_star_label));
        add(new Pair<>(R.string.onetoonetalk_poketomo_sort_level_desc, R.string.onetoonetalk_poketomo_sort_level_desc_label));
        add(new Pair<>(R.string.onetoonetalk_poketomo_sort_level_asc, R.string.onetoonetalk_poketomo_sort_level_asc_label));
        add(new Pair<>(R.string.onetoonetalk_poketomo_sort_login, R.string.onetoonetalk_poketomo_sort_login_label));
    }};


    /**
     * When the talk activity signals that it is closing, the search field loses focus and the
     * keyboard is hidden.
     */
    private BroadcastReceiver mBroadcaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mQEditText.clearFocus();

            hideKeyboard();
        }
    };


    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(mQEditText.getWindowToken(), 0);
        }
    }

    /**
     * The empty views are hidden on every call, but a request is sent only when none is already
     * running.
     */
    private void fetchFriend() {
        String qString = mQEditText.getText().toString();
        // 空表示消す
        getListView().getEmptyView().setVisibility(View.GONE);
        mSearchResultEmptyView.setVisibility(View.GONE);
        mActualEmptyView.setVisibility(View.GONE);

        if(!mNowFriendLoading) {
            mNowFriendLoading = true;
            OrderStringPair orderString = FriendThread.ORDER_CRITERIA[mSortCritariaIndex];
            FriendThread.searchFriend(qString, 20, mLastRowNo, orderString, mPocketColonyCompleteListener);
        }
    }
}
