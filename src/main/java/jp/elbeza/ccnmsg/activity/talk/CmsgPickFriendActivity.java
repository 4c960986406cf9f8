/*
 * Lets the user pick friends to add to a talk and hands the picked ones back to the calling
 * screen. onCreate reads the talk id and the current participant keys from the Intent and sets up
 * an empty list adapter. onResume starts a loader that reads all friends in the background, drops
 * the participants and passes the list to the adapter. Tapping a row flips that friend's ui_edit
 * flag, typing in the search field filters rows by name, and the OK button returns every flagged
 * friend under the "ba_friends_list" extra. Tapping a friend's photo opens a profile popup, or a
 * notice for a retired friend.
 */
package jp.elbeza.ccnmsg.activity.talk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.elbeza.ccnmsg.activity.CmsgBaseClass;
import jp.elbeza.ccnmsg.activity.dialog.CmsgProfilePopup;
import jp.elbeza.ccnmsg.activity.dialog.SimpleNotificationDialog;
import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.ccnmsg.service.friends.FriendDataConstants;
import jp.elbeza.ccnmsg.service.friends.FriendModel;
import jp.elbeza.ccnmsg.utility.IconImageCacheManager;
import jp.elbeza.ccnmsg.view.CmsgCircleImageView;
import jp.elbeza.pocketcolony.R;

/**
 * 友達選択Activity.
 */
public class CmsgPickFriendActivity extends CmsgBaseClass.CocoBaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<List<FriendModel>>
{
    private static final String TAG = CmsgPickFriendActivity.class.getSimpleName();
    /**
     * Id under which the friend loader is registered; initLoader with the same id reuses the
     * existing loader instead of building a new one.
     */
    private static final int FRIEND_LIST_LOADER_ID = 9001;  // フレンドリストローダID
    public static final String BUNDLE_PARAM_TID = "tid";
    /**
     * Extra holding a String array of participant user keys; friends whose userkey is listed here
     * are left out of the pick list.
     */
    public static final String BUNDLE_PARAM_PERTICIPANTS = "participants";

    private ListView mListView;                 // ListView
    private ListAdapter mAdapter;               // Adapter
    private String mTid;                        // トークID
    /**
     * Filled from the participants extra in onCreate; it is an empty list, not null, when the
     * extra is missing, and each new ListLoader receives it.
     */
    private List<String> mPerticipants;         // 参加者リスト

    /** 検索フィールド. */
    private EditText searchField = null;
    /** キャンセルボタン. */
    private View _cancel_button = null;
    /** アイコン画像キャッシュ. */
    private IconImageCacheManager cacheManager = null;
    /**
     * onCreate.
     *
     * @param savedInstanceState .
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pick_friend);
        // The focus listener reads _cancel_button, so it is set here before registerSearchField
        // attaches that listener to the field.
        _cancel_button = findViewById(R.id.i_btn_cancel_search);
        EditText serchEditText = (EditText)findViewById(R.id.i_edt_search);
        // The same cancel view is passed on, and it gets the click listener that clears the
        // search.
        registerSearchField(serchEditText, findViewById(R.id.i_btn_cancel_search));

        Intent intent = getIntent();
        mTid = intent.getStringExtra(BUNDLE_PARAM_TID);
        String[] public_part = intent.getStringArrayExtra(BUNDLE_PARAM_PERTICIPANTS);
        // A null participants array leaves this list empty, so the loader removes nobody.
        mPerticipants = new ArrayList<String>();
        if (public_part != null) {
            for (String part : public_part) {
                mPerticipants.add(part);
            }
        }

        // One cache manager is shared with the adapter, which uses it to fetch row photos.
        cacheManager = new IconImageCacheManager(this);

        mListView = (ListView)findViewById(R.id.list_view);
        // The adapter gets its own empty ArrayList, which onLoadFinished refills. The FriendModel
        // objects in it are the ones the loader cached, so ui_edit flags set here stay on the
        // loader's items.
        mAdapter = new ListAdapter(this, new ArrayList<FriendModel>(), cacheManager);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Photo taps in rows go to profileListener, which shows either the popup or the retired
        // notice.
        mAdapter.setProfileListener(profileListener);
        findViewById(R.id.ok_button).setOnClickListener(this);
        // The close button finishes without setResult, like back.
        findViewById(R.id.i_btn_close).setOnClickListener(closeButton);
    }

    /**
     * onResume
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        // The first call creates the loader through onCreateLoader. A later call, for example on
        // return from the profile popup's screen, reuses it, and its onStartLoading hands the
        // cached list back instead of querying again.
        getSupportLoaderManager().initLoader(FRIEND_LIST_LOADER_ID, null, this);
    }

    /**
     * onBackPressed
     */
    @Override
    public void onBackPressed() {
        // No result is set, so the calling screen gets RESULT_CANCELED.
        finish();
    }

    /**
     * データをセットして終了する
     *
     * @param aV
     *            クリックされたボタン
     */
    @Override
    public void onClick(View aV)
    {
        // Walks every adapter item, not only the rows the search leaves visible, so friends
        // flagged before filtering are still returned.
        int size = mAdapter.getCount();
        ArrayList<FriendModel> result = new ArrayList<FriendModel>();
        for (int i = 0; i < size; ++i) {
            FriendModel model = mAdapter.getItem(i);
            if (model.ui_edit) {
                result.add(model);
            }
        }

        // When nothing is flagged no result is set, so the caller sees the same cancelled result
        // as with back or close.
        if (result.size() > 0) {
            Intent intent = new Intent();
            intent.putExtra("ba_friends_list", result);
            setResult(RESULT_OK, intent);
        }

        finish();
        // Called right after finish so the closing screen slides out to the right.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * 項目をタッチした場合.
     *
     * @param adapterView adapter.
     * @param view カレントview.
     * @param id id.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int id, long index)
    {
        // The int named id is the row position that AdapterView passes. The flag is flipped on the
        // shared model, and notifyDataSetChanged redraws the row's check button from it.
        FriendModel item = mAdapter.getItem(id);
        item.ui_edit = !(item.ui_edit);
        mAdapter.notifyDataSetChanged();
    }

    /** ローダー作成. */
    @Override
    public Loader<List<FriendModel>> onCreateLoader(int id, Bundle arg1)
    {
        // Only FRIEND_LIST_LOADER_ID is used, so the id argument is not checked.
        return new ListLoader(this, mPerticipants);
    }

    /** 読み込み終了. */
    @Override
    public void onLoadFinished(Loader<List<FriendModel>> arg0, List<FriendModel> list)
    {
        // Rebuilds the adapter's list from the delivered one, and a null list leaves it empty. A
        // redelivered list holds the same model objects, so their ui_edit flags survive the
        // rebuild.
        mAdapter.clear();

        if (list != null) {
            for (FriendModel result : list) {
                mAdapter.add(result);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * ローダーのリセット.
     * @param loader loader
     */
    @Override
    public void onLoaderReset(Loader<List<FriendModel>> loader) {
        // Empties the adapter so it no longer shows items from the reset loader.
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /** 友達一覧を取得する Loader. */
    private static class ListLoader extends AsyncTaskLoader<List<FriendModel>>
    {
        /**
         * Keys of users to drop from the loaded friends.
         */
        private List<String> mParticipants;
        /**
         * The last delivered list, kept so onStartLoading can hand the same objects back.
         */
        private List<FriendModel> mData;

        public ListLoader(Context context, List<String> public_participants) {
            super(context);
            // A null argument becomes an empty list, so loadInBackground can loop over it without
            // a null check.
            mParticipants = public_participants != null ? public_participants : new ArrayList<String>();
        }

        @Override
        public void deliverResult(List<FriendModel> data)
        {
            // Cached before passing the data on, so a later start redelivers exactly this list.
            mData = data;
            super.deliverResult(data);
        }

        @Override
        protected void onStartLoading()
        {
            super.onStartLoading();
            // After the first load the same list is delivered again, so checked items keep their
            // state; only the first start queries the friends database.
            if (mData != null) {
                deliverResult(mData);
            } else {
                forceLoad();
            }
        }

        /**
         * バックグラウンド実行
         */
        @Override
        public List<FriendModel> loadInBackground()
        {
            // 友達取得
            List<FriendModel> friends = CocoDirector.getInstance().getFriendsDbManager().getFriendsList();

            // 参加者を除外
            if (friends != null) {
                // Removes each friend whose userkey equals a participant key, and TextUtils.equals
                // also treats two nulls as equal. Example: friends with keys a, b and c and
                // participants [b] leave a and c.
                for(Iterator<FriendModel> it = friends.iterator(); it.hasNext(); ) {
                    FriendModel friend = it.next();
                    for(String participant : mParticipants) {
                        if (TextUtils.equals(friend.userkey, participant)) {
                            it.remove();
                        }
                    }
                }
            }
            // Returns the list from the database manager after removal; it may be null, which
            // onLoadFinished treats as empty.
            return friends;
        }
    }


    /** 
     * 友達一覧 Adapter
     */
    private static class ListAdapter extends ArrayAdapter<FriendModel>
    {
        private LayoutInflater mLayoutInflater;
        private Context context;
        private List<FriendModel> items;
        private IconImageCacheManager cacheManager;
        private DisplayImageOptions mImageOptions;

        private CmsgProfilePopup.CmsgProfileListener mProfileListener;

        public ListAdapter(Context context, List<FriendModel> items, IconImageCacheManager cacheManager)
        {
            // Passes 0 as the row layout because getView inflates rows itself. The given list
            // becomes the one that the adapter's add and clear change.
            super(context, 0, items);
            mLayoutInflater = LayoutInflater.from(context);
            this.context = context;
            this.cacheManager = cacheManager;
            this.items = items;

            // The rounding radius is the middle item image size dimension in pixels.
            int roundValule = context.getResources().getDimensionPixelSize(R.dimen.friend_list_item_image_size_middle);
            // A plain background shape stands in while an image is empty, failing or loading, and
            // loaded images are cached in memory and on disc.
            mImageOptions = new DisplayImageOptions.Builder()
                    .displayer(new RoundedBitmapDisplayer(roundValule))
                    .showImageForEmptyUri(R.drawable.shape_no_image_background)
                    .showImageOnFail(R.drawable.shape_no_image_background)
                    .showStubImage(R.drawable.shape_no_image_background)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .build();
        }

        /* (非 Javadoc)
         * @see android.widget.BaseAdapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;

            // Each row is inflated once and its ViewHolder is stored as the tag, so a recycled row
            // skips the findViewById lookups.
            if (convertView == null)
            {
                convertView = mLayoutInflater.inflate(R.layout.activity_pick_friend_list_item, null);

                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }

            final FriendModel frienModel = getItem(position);
            // The search matches the local nickname when it is non-empty and the nickname
            // otherwise, which is the same name the row shows below.
            boolean visible = false;
            if (frienModel.local_nickname != null && frienModel.local_nickname.length() > 0) {
                visible = isVisible(frienModel.local_nickname);
            } else {
                visible = isVisible(frienModel.nickname);
            }

            if (visible) {
                convertView.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
            } else {
                // A filtered-out row hides its data layout and returns before binding. The item
                // stays in the adapter, so its ui_edit flag is kept for the OK button.
                convertView.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
                return convertView;
            }

            String nickname = frienModel.nickname;
            String localName = frienModel.local_nickname;
            String name = !TextUtils.isEmpty(localName) ? localName : nickname;
            // Clears the image a recycled row may still show before the new one is chosen.
            holder.profileImageView.setImageBitmap(null);
            holder.nameTextView.setText(name);
            // The check button's selected state mirrors ui_edit, so the flag and the mark stay in
            // step.
            holder.checkButton.setSelected(frienModel.ui_edit);

            // 画像サイズを指定してBitmapを取得
            int portraitSize = context.getResources().getDimensionPixelSize(R.dimen.cv_portrait_size);
            // Asks the cache for the thumbnail at the portrait size dimension in both width and
            // height. A null result shows the no-photo drawable instead.
            Bitmap bitmap = cacheManager.getImageBitmapFromUrlInSize(frienModel.photothumburl, holder.profileImageView, portraitSize, portraitSize, true);
            if (bitmap != null) {
                holder.profileImageView.setImageBitmap(bitmap);
            } else {
                holder.profileImageView.setImageResource(R.drawable.img_n_no_photo);
            }
            // プロフィール呼び出し用リスナー
            holder.profileImageView.setTag(position);
            // A new listener on every bind captures this row's model, so a recycled view opens the
            // profile of the friend it now shows. It passes 0 as the id.
            holder.profileImageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (mProfileListener != null) {
                        mProfileListener.onClick(0, frienModel);
                    }
                }
            });
            return convertView;
        }

        /**
        * このアダプタの全データに対して検索テキストを設定.
        * @param text 検索時のテキスト
        */
        public void setSearchString(String text) {
            if (text != null) {
                // The text is trimmed, so " Tom " filters by "Tom" and input of only spaces
                // filters by "", which shows every row. A null value is kept as null.
                searchString = text.trim();
            } else {
                searchString = text;
            }
            // Redraws the rows so getView runs isVisible again against the new string.
            notifyDataSetChanged();     // 変更を通知する
        }

        /**
        * このアイテムを表示すべきかを判定.
        * @param name 表示するべきかを判定する名称
        * @return true: 表示すべきだ, false: 表示してはだめだ
        */
        protected boolean isVisible(String name) {
            if (!hasSearchString()) {
                return true;    // 文字列設定されていないのですべての項目を表示
            }
            // A case-sensitive substring test: with "Tom", "Tomoko" is shown and "tomoko" is
            // hidden.
            return name.contains(this.searchString);
        }

        /**
        * 文字列設定ありか.
        * @return true: 文字列設定済み, false: 文字列なし
        */
        protected boolean hasSearchString() {
            // Null, before any text change, and "" both count as no search.
            if (this.searchString == null) {
                return false;
            }
            if (this.searchString.length() > 0) {
                return true;
            }

            return false;
        }

    /** 
     * プロフィールリスナーを設定する.
     * @param listener 設定するリスナ
     */
        public void setProfileListener(CmsgProfilePopup.CmsgProfileListener listener)
        {
            this.mProfileListener = listener;
        }

        /** 検索文字列. */
        protected String searchString;
        /**
         * 項目ビュー保持用 ViewHolder
         */
        private static class ViewHolder
        {
            public CmsgCircleImageView profileImageView;
            public TextView nameTextView;
            public ImageButton checkButton;

            /**
             * Looks up the photo, name and check views once for each inflated row.
             */
            public ViewHolder(View itemView)
            {
                profileImageView = (CmsgCircleImageView)itemView.findViewById(R.id.profile_image_view);
                nameTextView = (TextView)itemView.findViewById(R.id.name_text_view);
                checkButton = (ImageButton)itemView.findViewById(R.id.check_button);
            }
        }
    }
	/**
	 * 検索フィールドとキャンセルボタンを登録する.
	 * @param searchField 検索フィールド
	 * @param view キャンセルボタン
	 */
    protected void registerSearchField(EditText searchField, View view) {
        // Sets up the cancel button, the focus listener and the text watcher for the field.
        view.setOnClickListener(cancelButton);
        this.searchField = searchField;
        searchField.setOnFocusChangeListener(inputChangeListener);
        // 検索文字列の設定
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Forwards every change, including the setText("") from clearSearchField.
                CmsgPickFriendActivity.this.onSearchTextChanged(s, start, before, count);
            }
        });
    }

    /**
     * 検索フィールドをクリアする
     */
    protected void clearSearchField() {
        // runOnUiThread runs the clear at once when called on the UI thread and posts it
        // otherwise.
        runOnUiThread(clearSearchFieldRunnable);
    }

    /**
     * 文字変化毎に通知
     */
    protected void onSearchTextChanged(CharSequence s, int start, int before, int count) {
        // registerSearchField runs in onCreate before mAdapter is created, so a text event that
        // early is ignored.
        if (mAdapter == null) {
            return;
        }
        mAdapter.setSearchString(s.toString());
    }

    /**
     * 検索キャンセル
     */
    protected void onCancelSearch() {

    }

    // 入力フォーカス変化
    private View.OnFocusChangeListener inputChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v == null) {
                return;
            }
            // フォーカス状態に応じてキャンセルを表示/非表示切替
            if (hasFocus == true) {
                // The cancel button is shown only while the field has focus.
                CmsgPickFriendActivity.this._cancel_button.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the button's space in the layout, so the field does not shift.
                CmsgPickFriendActivity.this._cancel_button.setVisibility(View.INVISIBLE);
                InputMethodManager imm = (InputMethodManager) (getApplication().getSystemService(Context.INPUT_METHOD_SERVICE));
                // Hides the soft keyboard opened for the field that just lost focus.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    };

    // キャンセルボタン押下
    private View.OnClickListener cancelButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (CmsgPickFriendActivity.this.mListView != null) {
                // Moving focus to the list lets the field lose focus, which runs the focus
                // listener that hides the cancel button and the keyboard.
                CmsgPickFriendActivity.this.mListView.requestFocus();
            }
            // 検索フィールドクリア
            CmsgPickFriendActivity.this.clearSearchField();
            // Called after the clear is requested; it does nothing here, and subclasses can
            // override it.
            CmsgPickFriendActivity.this.onCancelSearch();
        }
    };

    // クローズボタン押下
    private View.OnClickListener closeButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Finishes without setResult, so the caller gets a cancelled result.
            CmsgPickFriendActivity.this.finish();
        }
    };

    private CmsgProfilePopup.CmsgProfileListener profileListener = new CmsgProfilePopup.CmsgProfileListener() {
        @Override
        public void onClick(int id, FriendModel friendModel)
        {
            if (friendModel == null) {
                return;
            }
            // A retired friend gets only a notice dialog instead of a profile.
            if (friendModel.relation == FriendDataConstants.RELATION_RETIRED) {
                SimpleNotificationDialog dialog = new SimpleNotificationDialog(null, getString(R.string.l_talk_cmsg_retired_msg), null);
                dialog.show(getSupportFragmentManager(), null);
            } else {
                CmsgProfilePopup profilePopup = CmsgProfilePopup.newInstance();
                ArrayList<FriendModel> profileList = new ArrayList<FriendModel>();
                profileList.add(friendModel);
                // The popup gets a one-item list and starts at index 0.
                profilePopup.setProfileList(profileList, 0);
                profilePopup.show(getSupportFragmentManager(), null);
            }
        }
    };

    private Runnable clearSearchFieldRunnable = new Runnable() {

        @Override
        public void run() {
            if (CmsgPickFriendActivity.this.searchField != null) {
                // Setting "" fires the text watcher, so setSearchString("") runs, hasSearchString
                // becomes false and every row shows again.
                CmsgPickFriendActivity.this.searchField.setText("");
            }
        }
    };
}
