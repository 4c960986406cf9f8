/*
 * Base fragment that gives subclasses a search field with a clear button, plus empty hooks to
 * override. Calling registerSearchField wires three listeners. Focus on the field shows the clear
 * button; losing focus hides the button and the soft keyboard. Pressing the button tries to move
 * focus away, empties the field on the UI thread and calls onCancelSearch. Every text change is
 * passed to onSearchTextChanged. Until registerSearchField has run, the clear step does nothing
 * because the field is null.
 */
package jp.elbeza.ccnmsg.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import jp.elbeza.pocketcolony.R;

public abstract class MainBaseFragment extends Fragment implements IMainBase {
    // 検索フィールド
    private EditText searchField = null;

    /**
     * 共有するview
     */
    protected View myView;

    /**
     * 検索フィルド用フォルカスリスナー
     */
    private View.OnFocusChangeListener inputChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The listener can still fire after the view is destroyed, so a null root view means
            // there is nothing to update.
            if (getView() != null) {
                // The button is found by a fixed id in the fragment's root view, not through the
                // view passed to registerSearchField.
                View cancelSearchView = getView().findViewById(R.id.i_btn_cancel_search);
                if (hasFocus) {
                    // 入力出力時はキャンセルボタンを表示する
                    cancelSearchView.setVisibility(View.VISIBLE);
                } else {
                    cancelSearchView.setVisibility(View.INVISIBLE);
                    // キーボードを非表示する
                    InputMethodManager imMgr = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imMgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
    };

    /**
     * キャンセルボタン押下時のリスナー
     */
    private View.OnClickListener cancelButton = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // 検索欄をクリアする
            getView().requestFocus();
            // onClick runs on the UI thread, so runOnUiThread clears the text at once. The
            // resulting onSearchTextChanged call therefore comes before onCancelSearch.
            clearSearchField();
            onCancelSearch();
        }
    };

    /**
     * 検索フィルドを登録する
     * "検索フィルドクリア"ボタンの制御：フォーカス時の表示／非表示、押下時のイベント処理を委譲する
     * テキスト変更時のイベントを委譲される
     * @param searchField 検索フィルド
     * @param cancelButtonView "検索フィルドクリア"ボタン
     */
    protected void registerSearchField(EditText searchField, View cancelButtonView) {
        cancelButtonView.setOnClickListener(cancelButton);
        this.searchField = searchField;
        this.searchField.setOnFocusChangeListener(inputChangeListener);
        this.searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit is forwarded, including the clear to empty text made by
                // clearSearchField.
                onSearchTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 検索フィルドクリア
     */
    protected void clearSearchField() {
        Activity acti = getActivity();
        if (acti != null) {
            // Skipped while the fragment has no activity, so the field keeps its text then.
            acti.runOnUiThread(clearSearchFieldRunnable);
        }
    }

    /**
     * フィルド検索フィールドを表示する／非表示する
     * @param show true : 表示が場合, false : 非表示場合
     */
    protected void showSearchField(boolean show) {
        // GONE rather than INVISIBLE, so the hidden search bar and separator take no layout space.
        int visivility = show ? View.VISIBLE : View.GONE;
        View searchLay = findViewById(R.id.i_lay_search);
        if (searchLay != null) {
            searchLay.setVisibility(visivility);
            searchLay.invalidate();
        }
        View separatorLay = findViewById(R.id.i_lay_search_separator);
        if (separatorLay != null) {
            separatorLay.setVisibility(visivility);
            separatorLay.invalidate();
        }
    }

    private Runnable clearSearchFieldRunnable = new Runnable() {
        @Override
        public void run() {
            if (searchField != null) {
                searchField.setText("");
            }
        }
    };

    /**
     * 派生クラスでフィルド検索キャンセルボタン押下時の処理をoverrideする
     */
    protected void onCancelSearch() {
        return;
    }

    /**
     * 派生クラスでフィルド検索時の処理をoverrideする 
     * {@link TextWatcher#onTextChanged(CharSequence, int, int, int)}
     */
    protected void onSearchTextChanged(CharSequence s, int start, int before, int count) {
        return;
    }

    /**
     * Returns null before the fragment has a view or after it is destroyed, so callers must check
     * for null.
     */
    protected View findViewById(int id){
        View view = getView();
        if (view == null) {
            return null;
        }
        return view.findViewById(id);
    }

    public void onUpdateFragment() {

    }

    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onBroadcaseEvent(Intent intent) {
        // do nothing.
    }
}
