/*
 * Shows a friend list in one of five modes, picked by a ListType extra: selecting friends, blocked
 * users, hidden users, talk members, or friends to share an image with. onCreate reads the intent
 * extras and registers a friends-updated receiver. It then fills mainList and an adapter for the
 * chosen mode; the block list is loaded on a background thread and attached on the UI thread.
 * mainList is shared by the receiver, the row click listener and the done button, and each calls
 * notifyDataSetChanged after changing it. Results go back to the caller through setResult and
 * finish, and onDestroy unregisters the receiver and clears the icon cache.
 */
package jp.elbeza.ccnmsg.activity.simplelist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.elbeza.ccnmsg.activity.CmsgBaseClass;
import jp.elbeza.ccnmsg.activity.dialog.CmsgProfilePopup;
import jp.elbeza.ccnmsg.activity.dialog.SimpleConfirmDialog;
import jp.elbeza.ccnmsg.activity.dialog.SimpleNotificationDialog;
import jp.elbeza.ccnmsg.activity.dialog.WaitingDialog;
import jp.elbeza.ccnmsg.base.CmsgServiceLocator;
import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.ccnmsg.service.CmsgCompleteListener;
import jp.elbeza.ccnmsg.service.common.CocoResultModel;
import jp.elbeza.ccnmsg.service.friends.CmsgFriendThread;
import jp.elbeza.ccnmsg.service.friends.FriendDataConstants;
import jp.elbeza.ccnmsg.service.friends.FriendModel;
import jp.elbeza.ccnmsg.service.friends.UIEditHelper;
import jp.elbeza.ccnmsg.utility.IconImageCacheManager;
import jp.elbeza.ccnmsg.view.AutoClickButton;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.fcm.PushMetaData;

/**
 * <p>
 * 選択系リスト画面<br>
 * 1.フレンドリスト<br>
 * 2.ブロックリスト<br>
 * 3.非表示リスト<br>
 * 4.トーク参加者リスト<br>
 * </p>
 *
 */
public class CmsgSimpleListActivity extends CmsgBaseClass.CocoBaseFragmentActivity {

    /**
     * <p>
     * このリストのタイプ
     * </p>
     */
    public enum ListType {
        /**
         * <p>
         *     フレンドリスト
         * </p>
         */
        SELECT_FRIEND_LIST,
        /**
         * <p>
         *     ブロックリスト
         * </p>
         */
        BLOCK_LIST,
        /**
         * <p>
         *     非表示リスト
         * </p>
         */
        HIDDEN_LIST,

        /**
         * Member mode: rows come from the intent unchanged, and tapping a row opens a profile
         * popup or a retired-user notice.
         */
        SHOW_MEMBER_LIST,

        /**
         * Share mode: tapping a row asks for confirmation and then returns that friend together
         * with the image path.
         */
        SHOW_POKESHOW_FRIENDLIST
        ;
    }

    /**
     * Boolean extra; onCreate defaults it to true, so without it taps add to the selection instead
     * of replacing it.
     */
    public static final String BUNDLE_ARG_B_MULTI = "ba_multi";

    /**
     * int[] extra of four animation ids: [0] and [1] are used when the screen opens, [2] and [3]
     * when it closes.
     */
    public static final String BUNDLE_ARG_O_ANIMATIONS = "ba_anim";

    /**
     * ListType extra that onCreate switches on; it must be present, since a switch on a null enum
     * throws.
     */
    public static final String BUNDLE_ARG_O_TYPE = "ba_type";

    /**
     * Title text; in member mode it gets the row count appended, e.g. "Talk" with three members
     * shows "Talk(3)".
     */
    public static final String BUNDLE_ARG_S_TITLE = "ba_title";

    /**
     * ArrayList<FriendModel> extra: in select mode these friends are left out, in member mode it
     * is the list shown.
     */
    public static final String BUNDLE_ARG_O_OPTIONAL_LIST = "ba_opt_list";

    /**
     * Int extra copied into canInviteCnt for member mode.
     */
    public static final String BUNDLE_ARG_I_LEFTMEMBER = "i_leftmember";

    /**
     * When false, each tap in select mode clears all earlier selections first.
     */
    private boolean isMultiSelect;

    /**
     * Free invite slots; below 1, the invite button shows the room-full notice instead of
     * returning.
     */
    private int canInviteCnt = 0;
    /**
     * Upper limit for selected_count in select mode, read from ba_poke_meta_invite_left; while it
     * stays 0 the click check turns down every new selection.
     */
    private int memberLeftCnt = 0;

    private int[] animations;

    /**
     * Shown while the block list loads and dismissed from the loader's callback.
     */
    private WaitingDialog waiting_dialog;

    /**
     * Rows behind the current adapter; replaced by the fetch methods and edited in place by the
     * receiver and click handlers.
     */
    private ArrayList<FriendModel> mainList;

    private ListView i_lst_list;

    /**
     * Holds a different adapter subclass per mode; the search field filters through
     * setSearchString.
     */
    private CmsgSearchableAdapter adapter;

    private ListType list_type;

    private NicknameComparator mNicknameComparator;

    /**
     * Icon cache handed to the adapters that take one and cleared in onDestroy.
     */
    private IconImageCacheManager cacheManager;

    /**
     * File path of the image to preview and return in share mode; stays empty unless the extra is
     * given.
     */
    private String pokeshoPath = "";

    /**
     * Handles the friends-updated broadcast: it looks for the row whose userkey equals the push
     * metadata's sukey, then removes or refreshes it and redraws the list.
     */
    private BroadcastReceiver friendsUpdatedListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null){
                return;
            }

            String action = intent.getAction();

            if (action == null){
                return;
            }

            if (action.equals("jp.elbeza.ccnmsg.broadcast.friends_updated")){

                CocoDirector coco = CocoDirector.getInstance();

                PushMetaData pmd = (PushMetaData)intent.getSerializableExtra("ba_push_meta");

                // Without metadata, or before any list is loaded, there is nothing to match
                // against.
                if (pmd == null || mainList == null){
                    return;
                }

                boolean needUpdate = false;

                // The loop stops at the first match, so removing index i never affects a later
                // pass.
                for(int i = 0; i < mainList.size(); i++){

                    FriendModel finalModel = mainList.get(i);

                    if (!finalModel.userkey.equals(pmd.sukey)){
                        continue;
                    }

                    // Set for any matching row, even when the command is neither of the two below,
                    // so the list is redrawn anyway.
                    needUpdate = true;

                    if (pmd.c.equals("cm-r.m")){

                        mainList.remove(i);

                    }else if (pmd.c.equals("cm-f.c")){

                        // The existing row object is updated through copy with the friend
                        // CocoDirector holds for the same key, so the adapter keeps the same
                        // reference.
                        FriendModel newModel = coco.findFriend(finalModel.userkey);

                        finalModel.copy(newModel);

                    }

                    break;
                }

                if (needUpdate && adapter != null){
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Number of rows with ui_edit set in select mode; it drives whether the done button is enabled
     * and what it shows.
     */
    private int selected_count = 0;

    private ListView.OnItemClickListener listClickListener = new ListView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            switch(list_type){

                case SELECT_FRIEND_LIST:

                    // Single-select resets every flag and the count first; a tap on the row
                    // already selected therefore selects it again rather than clearing it.
                    if(isMultiSelect == false){

                        int i = 0;

                        for (i = 0; i < mainList.size(); i++) {
                            // リストの選択フラグ初期化
                            mainList.get(i).ui_edit = false;
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        selected_count = 0;
                    }

                    FriendModel model = mainList.get(position);

                    // A selected row is deselected and the count goes down; only new selections
                    // are checked against the limit.
                    if(model.ui_edit){
                        model.ui_edit ^= true;
                        selected_count--;

                    }else{

                        // Limit check, e.g. memberLeftCnt 3 and selected_count 3 gives 4 > 3, so
                        // the row stays unchecked.
                        if((selected_count + 1) > memberLeftCnt){
                            return;
                        }

                        model.ui_edit ^= true;
                        selected_count++;
                    }

                    // Only the tapped row's check view is updated here; the full redraw happens
                    // only in single-select.
                    view.findViewById(R.id.i_btn_check).setSelected(model.ui_edit);

                    // The done button is enabled from one selection on and shows the count as its
                    // label, e.g. "2"; at zero the label is blank.
                    findViewById(R.id.header_add_friend).setEnabled(selected_count > 0 ? true : false);
                    AutoClickButton counter = (AutoClickButton)findViewById(R.id.header_add_friend);
                    if(selected_count > 0) {
                        counter.setText("" + selected_count);
                    }else{
                        counter.setText("");
                    }

                    break;

                case BLOCK_LIST:

                    // Branches on the row id the adapter reports: id 1 calls banSingleFriend, any
                    // other id unblocks.
                    if(id == 1){
                        // ブロック一覧

                        final FriendModel friend = mainList.get(position);
                        CocoDirector.getInstance().banSingleFriend(friend, new CmsgCompleteListener() {

                            @Override
                            public void onComplete(CocoResultModel result, Object data) {

                                // The row is dropped only when the call succeeds and data is
                                // Boolean true; the redraw is posted with runOnUiThread.
                                if(result.isSuccess() == false || (Boolean)data == false){

                                    return;
                                }

                                mainList.remove(friend);
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {

                                        if(adapter != null){

                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                });

                            }
                        });

                    }else{
                        // ブロック解除

                        FriendModel friend = mainList.get(position);
                        if(friend != null) {

                            final int back = friend.relation;

                            CocoDirector.getInstance().unblockSingleFriend(friend, new CmsgCompleteListener() {

                                @Override
                                public void onComplete(CocoResultModel result, Object data) {

                                    if (result.isSuccess() == false || (Boolean) data == false) {

                                        return;
                                    }

                                    // After a successful unblock, CocoDirector's friends list is
                                    // cleared before the row is removed here.
                                    CocoDirector.getInstance().clearFriendsList(true);

                                    mainList.remove(friend);
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {

                                            if (adapter != null) {

                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    });

                                }
                            });
                        }
                    }

                    break;

                case HIDDEN_LIST:

                    FriendModel removeModel = mainList.get(position);

                    // unhideFriend returns its result directly, so the row is removed and the list
                    // redrawn right away.
                    if(CocoDirector.getInstance().unhideFriend(removeModel)){

                        CocoDirector.getInstance().clearFriendsList(true);

                        mainList.remove(removeModel);
                        if(adapter != null){

                            adapter.notifyDataSetChanged();
                        }
                    }

                    break;

                case SHOW_MEMBER_LIST:

                    final FriendModel model2 = mainList.get(position);
                    if (model2 == null){
                        return;
                    }

                    // Retired members get a notice instead of a profile.
                    if (model2.relation == FriendDataConstants.RELATION_RETIRED){
                        // 退会済み
                        SimpleNotificationDialog dialog = new SimpleNotificationDialog(null, getString(R.string.l_talk_cmsg_retired_msg), null);
                        dialog.show(getSupportFragmentManager(), null);
                        return;
                    }

                    ArrayList<FriendModel> list = new ArrayList<>();
                    list.add(model2);

                    // The popup gets a one-element list at index 0, and any data change it reports
                    // redraws the list on the UI thread.
                    CmsgProfilePopup dialog = CmsgProfilePopup.newInstance();
                    dialog.setOnDataModifiedListener(new CmsgProfilePopup.OnDataModifiedListener() {

                        @Override
                        public void onDataModified(CmsgProfilePopup.ProfileDataChangeType type, String value) {

                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    if (adapter != null) {

                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    });

                    dialog.setProfileList(list, 0);
                    dialog.show(getSupportFragmentManager(), null);

                    break;

                case SHOW_POKESHOW_FRIENDLIST:

                    final FriendModel friend  = mainList.get(position);

                    // The confirmation text is built from the tapped friend's nickname.
                    String msg = getString(R.string.m_friend_list_poke_share_dialog, friend.nickname);

                    SimpleConfirmDialog confirmDialog = new SimpleConfirmDialog(null,
                            msg,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    ArrayList<FriendModel> list = new ArrayList<FriendModel>();
                                    list.add(friend);

                                    // The result carries a one-element friend list and
                                    // pokeshoPath, and the startup bundle is cleared before
                                    // finishing.
                                    Intent i = new Intent();
                                    i.putExtra("ba_poke_meta_member", list);
                                    i.putExtra("ba_poke_meta_path", pokeshoPath);
                                    CmsgServiceLocator.getInstance().clearStartupBundle();
                                    setResult(RESULT_OK, i);

                                    finish();
                                }
                            });
                    confirmDialog.show(getSupportFragmentManager(), null);

                    break;
            }
        }
    };

    /**
     * Attaches whatever adapter holds when it runs; the block-list callback posts it to the UI
     * thread.
     */
    private Runnable applyAdapterRunnable = new Runnable() {

        @Override
        public void run() {

            i_lst_list.setAdapter(adapter);
        }
    };

    /**
     * The receiver is registered before any list is built, so updates can arrive as soon as
     * mainList is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_n_simple_list);

        IntentFilter filter = new IntentFilter("jp.elbeza.ccnmsg.broadcast.friends_updated");
        // On API 33 and later the receiver is registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(friendsUpdatedListener, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(friendsUpdatedListener, filter);
        }

        this.cacheManager = new IconImageCacheManager(this);
        this.mNicknameComparator = new NicknameComparator();

        Intent intent = getIntent();

        animations = (int[]) intent.getSerializableExtra(BUNDLE_ARG_O_ANIMATIONS);
        isMultiSelect = intent.getBooleanExtra(BUNDLE_ARG_B_MULTI, true);
        // Without the animation extra no enter transition is applied.
        if (animations != null) {
            overridePendingTransition(animations[0], animations[1]);
        }

        list_type = (ListType)intent.getSerializableExtra(BUNDLE_ARG_O_TYPE);
        String title = intent.getStringExtra(BUNDLE_ARG_S_TITLE);

        ((TextView)findViewById(R.id.i_txt_title)).setText(title);

        i_lst_list = (ListView)findViewById(R.id.i_lst_list);
        i_lst_list.setSelector(R.drawable.btn_n_list_selector_x);
        i_lst_list.setOnItemClickListener(listClickListener);
        i_lst_list.setEmptyView(findViewById(R.id.i_txt_empty_view));

        switch(list_type){

            case SELECT_FRIEND_LIST:

                ArrayList<FriendModel> list = null;

                // The exclusion list is optional; without it every friend is shown.
                if(intent.hasExtra(BUNDLE_ARG_O_OPTIONAL_LIST)) {

                    list = (ArrayList<FriendModel>) intent.getSerializableExtra(BUNDLE_ARG_O_OPTIONAL_LIST);
                }

                if (intent.hasExtra("ba_poke_meta_invite_left")){
                    memberLeftCnt = intent.getIntExtra("ba_poke_meta_invite_left", 0);
                }


                // The done button starts disabled and is enabled by the click listener once a row
                // is selected.
                AutoClickButton doneButton = (AutoClickButton)findViewById(R.id.header_add_friend);
                doneButton.setVisibility(View.VISIBLE);
                doneButton.setEnabled(false);
                // Collects every row with ui_edit set into ba_friends_list and closes the screen
                // with the exit animation.
                doneButton.setOnTouchEventListener(new AutoClickButton.OnTouchEventListener() {
                    @Override
                    public void onTouchEvent(View view) {
                        if(view.getId() != R.id.header_add_friend){return;}
                        Intent intent = new Intent();
                        ArrayList<FriendModel> list = new ArrayList<FriendModel>();
                        for(UIEditHelper item : mainList){
                            if(!item.ui_edit){continue;}
                            list.add((FriendModel)item);
                        }

                        intent.putExtra("ba_friends_list", list);
                        setResult(RESULT_OK, intent);
                        finish();
                        overridePendingTransition(animations[2], animations[3]);
                    }
                });

                findViewById(R.id.i_btn_go_select_friend).setVisibility(View.GONE);
                findViewById(R.id.i_btn_go_select_friend).setEnabled(false);

                selected_count = 0;

                // Builds the filtered, sorted list and then turns on search for it.
                fetchFriendsList(list);
                showSearchField(true);
                findViewById(R.id.txt_title_desp).setVisibility(View.VISIBLE);

                break;

            // Block mode loads asynchronously and has no search field.
            case BLOCK_LIST:

                findViewById(R.id.i_btn_go_select_friend).setVisibility(View.GONE);
                setEmptyViewText(R.string.m_etc_no_blocked_user);
                fetchBlockList();
                showSearchField(false);
                break;

            case HIDDEN_LIST:

                findViewById(R.id.i_btn_go_select_friend).setVisibility(View.GONE);
                setEmptyViewText(R.string.m_etc_no_hidden_user);
                fetchHiddenList();

                showSearchField(false);
                break;

            case SHOW_MEMBER_LIST:

                // The intent's list is used directly as mainList, and the title count reflects its
                // size at creation.
                mainList = (ArrayList<FriendModel>) intent.getSerializableExtra(BUNDLE_ARG_O_OPTIONAL_LIST);

                if (intent.hasExtra(BUNDLE_ARG_I_LEFTMEMBER)){
                    canInviteCnt = intent.getIntExtra(BUNDLE_ARG_I_LEFTMEMBER, 0);
                }

                adapter = new CmsgMemberListAdapter(getBaseContext(), mainList, cacheManager);
                ((CmsgMemberListAdapter)adapter).setProfileListener(profileListener);
                i_lst_list.setAdapter(adapter);

                ((TextView)findViewById(R.id.i_txt_title)).setText(title + "(" + mainList.size() + ")");

                // Only member mode shows the invite button handled in handleButtons.
                findViewById(R.id.i_btn_go_select_friend).setVisibility(View.VISIBLE);
                findViewById(R.id.i_btn_go_select_friend).setEnabled(true);
                showSearchField(true);
                break;

            case SHOW_POKESHOW_FRIENDLIST:


                // The path is read before showPokeshowPreview because the preview decodes that
                // file.
                if (intent.hasExtra("ba_poke_meta_path")){
                    pokeshoPath = intent.getStringExtra("ba_poke_meta_path");
                }

                findViewById(R.id.i_btn_go_select_friend).setVisibility(View.GONE);
                findViewById(R.id.i_btn_go_select_friend).setEnabled(false);
                showPokeshowPreview();

                selected_count = 0;

                fetchPokeshowFriendsList();
                showSearchField(false);
                break;
        }
    }

    /**
     * Undoes onCreate's setup: clears the icon cache and the startup bundle, and unregisters the
     * receiver.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        cacheManager.clear();
        CmsgServiceLocator.getInstance().clearStartupBundle();

        unregisterReceiver(friendsUpdatedListener);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Plays the exit pair from the animations extra after the default back handling.
        overridePendingTransition(animations[2], animations[3]);
    }

    /**
     * ボタンを処理します。
     * @param v
     */
    public void handleButtons(View v){

        // Back closes with the exit animation; the invite button returns ba_member_meta true only
        // while canInviteCnt is at least 1.
        switch(v.getId()){

            case R.id.i_btn_back:

                finish();
                overridePendingTransition(animations[2], animations[3]);
                break;

            case R.id.i_btn_go_select_friend:

                // E.g. canInviteCnt 0 shows the room-full notice and the screen stays open.
                if (canInviteCnt < 1){

                    SimpleNotificationDialog dialog = new SimpleNotificationDialog(null, getString(R.string.cmsg_talkroom_full), null);
                    dialog.show(getSupportFragmentManager(), null);

                }else{

                    Intent memberIntent = new Intent();
                    memberIntent.putExtra("ba_member_meta", true);

                    setResult(RESULT_OK, memberIntent);
                    finish();

                }
                break;
        }
    }

    /**
     * <p>フレンドリスト</p>
     *
     */
    private void fetchFriendsList(ArrayList<FriendModel> opt_list){

        // opt_listに含まれるユーザーを除外する
        mainList = CocoDirector.getInstance().getFriendsList();
        // Replaces the fetched list with copies of the friends not in opt_list.
        mainList = excludeFriends(mainList, opt_list);

        // Sorts ascending by nickname using NicknameComparator.
        Collections.sort(mainList, mNicknameComparator);

        adapter = new CmsgFriendSelectListAdapter(getBaseContext(), mainList, cacheManager);
        ((CmsgFriendSelectListAdapter)adapter).setProfileListener(profileListener);
        i_lst_list.setAdapter(adapter);
    }

    /**
     * Returns a new list of copies of the baseList entries that equal no entry of optionalList,
     * e.g. base [A, B, C] with optional [B] gives copies of A and C. A null baseList gives null,
     * and a null optionalList copies every entry.
     */
    private ArrayList<FriendModel> excludeFriends(ArrayList<FriendModel> baseList, ArrayList<FriendModel> optionalList){

        if(baseList == null){

            return null;
        }

        ArrayList<FriendModel> newList = new ArrayList<FriendModel>();
        if(optionalList != null){

            for(int i = 0; i < baseList.size(); i++){

                FriendModel f = baseList.get(i);

                boolean found = false;

                for(FriendModel input : optionalList){

                    // Matching uses FriendModel.equals, and scans optionalList once for each base
                    // entry.
                    if(input.equals(f)){

                        found = true;
                        break;
                    }
                }

                if(found == false){

                    newList.add(f.copy());
                }
            }
        }
        else{

            for(int i = 0; i < baseList.size(); i++){

                newList.add(baseList.get(i).copy());
            }
        }

        return newList;
    }

    /**
     * <p>ブロックリスト</p>
     *
     */
    private void fetchBlockList(){

        // A CmsgFriendThread for the blocklist path runs the request, and its callback dismisses
        // the waiting dialog, filters the rows and attaches a new adapter.
        CmsgFriendThread getBlockList = new CmsgFriendThread("/rpc/friends/blocklist");
        getBlockList.setCompleteListener(new CmsgCompleteListener() {

            @Override
            public void onComplete(CocoResultModel result, Object data) {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        waiting_dialog.dismiss();
                    }
                });
                // data is cast to the row list with no type check.
                mainList = (ArrayList<FriendModel>)data;

                if(mainList != null && mainList.size() > 0){

                    for(int i = 0; i < mainList.size(); i++){
                        // relationが-1のユーザーは一覧から除外
                        if(mainList.get(i).relation == FriendDataConstants.RELATION_BANNED){
                            // Stepping i back after a removal checks the element that moved into
                            // slot i, e.g. [banned, banned, Z] leaves only Z.
                            mainList.remove(i);
                            i--;
                        }
                    }
                }

                // This adapter is built with false here and with true for the hidden list.
                adapter = new CmsgUnfriendListAdapter(getBaseContext(), mainList, false);
                adapter.setProfileListener(profileListener);
                runOnUiThread(applyAdapterRunnable);
            }
        });

        // The dialog is shown before the thread starts, so the callback always has a dialog to
        // dismiss.
        waiting_dialog = WaitingDialog.newInstance(getString(R.string.m_manage_friends_wait_for_block_list));
        waiting_dialog.show(getSupportFragmentManager(), "");
        getBlockList.start();
    }

    /**
     * <p>非表示リスト</p>
     *
     */
    private void fetchHiddenList(){

        // The hidden list comes back synchronously, so the adapter is attached at once.
        mainList = CocoDirector.getInstance().getHiddenFriendsList();
        adapter = new CmsgUnfriendListAdapter(getBaseContext(), mainList, true);
        adapter.setProfileListener(profileListener);
        i_lst_list.setAdapter(adapter);
    }

    private void fetchPokeshowFriendsList(){

        // Share mode uses the friends list as returned, with no exclusion or sorting.
        mainList = CocoDirector.getInstance().getFriendsList();
        adapter = new CmsgPokeshoMemberListAdapter(getBaseContext(), mainList, cacheManager);
        ((CmsgPokeshoMemberListAdapter)adapter).setProfileListener(profileListener);
        i_lst_list.setAdapter(adapter);
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    /**
     * <p>
     * 比較メソッド
     * </p>
     *
     */
    private static class NicknameComparator implements Comparator<FriendModel> {


        /**
         * String.compareTo orders by UTF-16 code units, so case matters and nicknames sort
         * ascending.
         */
        @Override
        public int compare(FriendModel lhs, FriendModel rhs) {

            return lhs.nickname.compareTo(rhs.nickname);
        }
    }

    /**
     * True shows the search bar and attaches its text and cancel listeners; false only hides the
     * bar and its separator.
     */
    private void showSearchField(boolean isShow){

        if(isShow){

            findViewById(R.id.i_lay_search).setVisibility(View.VISIBLE);
            findViewById(R.id.i_lay_search_separator).setVisibility(View.VISIBLE);

            final EditText editor = (EditText)findViewById(R.id.i_edt_search);
            final Button cancel = (Button)findViewById(R.id.i_btn_cancel_search);

            editor.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // The cancel button is visible only while the field holds text.
                    if(s.length() > 0){

                        cancel.setVisibility(View.VISIBLE);
                    }
                    else{

                        cancel.setVisibility(View.INVISIBLE);
                    }
                    // Every edit passes the whole current text to the adapter's filter.
                    if(adapter != null){

                        adapter.setSearchString(s.toString());
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {


                }

                @Override
                public void afterTextChanged(Editable s) {


                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Clearing the text fires onTextChanged with an empty string, which resets the
                    // filter and hides the button again.
                    editor.setText("");

                    cancel.setVisibility(View.INVISIBLE);

                    // ソフトキーボードを隠す
                    InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard after clearing.
                    inputMgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            });
        }
        else{

            findViewById(R.id.i_lay_search).setVisibility(View.GONE);
            findViewById(R.id.i_lay_search_separator).setVisibility(View.GONE);
        }
    }

    /**
     * Takes a string resource id, not text.
     */
    private void setEmptyViewText(int textIndex){

        ((TextView)findViewById(R.id.i_txt_empty_view)).setText(textIndex);
    }

    /**
     * Passed to every adapter: retired users get a notice, others a one-profile popup; unlike the
     * member-list tap, no data-change listener is set, so nothing is redrawn.
     */
    private CmsgProfilePopup.CmsgProfileListener profileListener = new CmsgProfilePopup.CmsgProfileListener() {
        @Override
        public void onClick(int menuId, FriendModel friendModel) {

            FriendModel model = friendModel;

            if (model == null){
                return;
            }

            if (model.relation == FriendDataConstants.RELATION_RETIRED){
                // 退会済み
                SimpleNotificationDialog dialog = new SimpleNotificationDialog(null, getString(R.string.l_talk_cmsg_retired_msg), null);
                dialog.show(getSupportFragmentManager(), null);
                return;
            }

            CmsgProfilePopup dialog = CmsgProfilePopup.newInstance();
            ArrayList<FriendModel> list = new ArrayList<>();
            list.add(model);


            dialog.setProfileList(list, 0);
            dialog.show(getSupportFragmentManager(), null);

        }
    };

    private TextView tvSegemnt;
    private TextView tvDesp;

    /**
     * Decodes the file at pokeshoPath in two passes and shows a square thumbnail cut to the stamp
     * thumbnail size.
     */
    private void showPokeshowPreview(){

        ImageView imgView = (ImageView)findViewById(R.id.i_pokeshow_preivew);
        imgView.setVisibility(View.VISIBLE);

        int thumbSize = getResources().getDimensionPixelSize(R.dimen.cv_stamp_thumb_size);

        try{

            Uri uri = Uri.fromFile(new File(pokeshoPath));
            InputStream is = getContentResolver().openInputStream(uri);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The first pass decodes only the bounds into options and returns no bitmap.
            BitmapFactory.decodeStream(is, null, options);

            int imageWidthSrc = options.outWidth;
            int imageHeightSrc = options.outHeight;

            is = getContentResolver().openInputStream(uri);

            options.inJustDecodeBounds = false;

            float scale = 1.0f;
            // A sample size of 1 decodes the image at full resolution.
            options.inSampleSize = (int)scale;

            Bitmap bitmapOriginal = BitmapFactory.decodeStream(is, null, options);

            // extractThumbnail scales and center-crops to thumbSize x thumbSize; the full-size
            // bitmap is recycled once the thumbnail exists.
            Bitmap bitmap = ThumbnailUtils.extractThumbnail(bitmapOriginal, thumbSize, thumbSize);
            bitmapOriginal.recycle();

            imgView.setImageBitmap(bitmap);

            // The header and description are set only after decoding succeeds; any exception skips
            // them and prints its stack trace.
            findViewById(R.id.include_title_view).setVisibility(View.VISIBLE);
            tvSegemnt = (TextView)findViewById(R.id.txt_title);
            tvDesp = (TextView)findViewById(R.id.txt_desp);

            tvSegemnt.setText(R.string.l_friend_list_friend);
            tvDesp.setText(R.string.m_friend_list_poke_desp);

            tvDesp.setVisibility(View.VISIBLE);

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
