package jp.elbeza.ccnmsg.activity.main;

import androidx.fragment.app.Fragment;

/**
 * フラグメント（タブ）の画面がロードされた際に、親activityに通知するためのinterface
 */
public interface IFragmentLoadListener {
    /**
     * フラグメント（タブ）の画面がロードされた際に親activityに通知する
     * @param frag フラグメントimpl
     */
    void onFragmentLoad(Fragment frag);

    /**
     * このアクティビティ画面のメインタイトルを変更する
     * @param title タイトル
     */
    void setMainTitle(String title);
}
