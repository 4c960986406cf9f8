package jp.elbeza.pocketcolony.activity;

import android.view.View;

/**
 * 直接及び間接的にActivityからの機能が利用される部分を定義するインターフェース。
 *
 */
public interface IAbsoluteActivity {

    /**
	 *
	 * ランダムな惑星への遷移を行う。
	 *
	 */
	void loadToMoveToPlanetRandom();

	/**
	 *
	 * 指定した惑星への遷移を行う。
	 *
	 * @param pno 惑星番号。
	 * @param planetName 惑星名。
	 *
	 */
	void loadToMoveToPlanet(final int pno, final String planetName);

	/**
	 *
	 * ロード部分の表示。
	 * @param isShow 表示/非表示?
	 * @param planetName 表示を行う惑星名。
	 *
	 */
	void showLoading(boolean isShow, final String planetName);

	/**
	 *
	 * ダイアログ画面を非表示にする。
	 * @param id ダイアログID。
	 */
	void onDismissDialog(int id);

	/**
	 * 共通ダイアログを非表示にする。
	 */
	void onDismissCommonDialog();

	/**
	 * 共通メッセージが受信されているかのチェック用。
	 */
	void checkCommonMessage();

	/**
	 *
	 * フォローリストを表示する。
	 *
	 */
	void showFollowList(int userId);

	/**
	 *
	 * フォロワー一覧を表示する。
	 *
	 */
	void showFollowerList(int userId);

	/**
	 *
	 * プロフィールを取得してダイアログを表示する。
	 *
	 */
	void fetchAndOpenProfileDialog(final int userid, boolean showUserIcon);

    /**
     * カレンダー画面を表示する。
     * @param userId カレンダー所有者のユーザーID。
     */
    void showCalendar(int userId);

    /**
     * アイテム一覧画面を表示する。
     *
     * @param mode アイテム一覧の表示モード。
     * @param nextTradeId 取引ID。
     */
    void showItemList(int mode, String nextTradeId);

	/**
	 *
	 * アプリがフォアグランドに移った場合に行う処理。
	 *
	 */
    void onApplicationEnterForeground();
	/**
	 *
	 * アプリがバックグランドに移った場合に行う処理。
	 *
	 */
	void onApplicationEnterBackground();

	/**
	 *
	 * ユーザポイントをリフレッシュする。
	 *
	 */
	void updateUserPointUI();


    /**
     * クエストの進捗詳細を表示する。
     * 
     * @param planetNo 惑星番号。
     * @param planetName 惑星名。
     */
    void showQuestProgressInfo(int planetNo, String planetName);

    /**
     * 公式モデルのプロフィールを表示する。
     * @param userId ユーザーID。
     */
    void showOfficialModelProfile(int userId);

    /**
     * ビューの背景にアセットファイルを設定する。
     * @param view 対象のビュー。
     * @param resource アセットファイル名。
     */
    void setBackgroundAssetFilename(View view, String resource);

    /**
     * スタイルブックを表示する。
     * 
     * @param userId ユーザーID。
     */
    void showStyleBook(int userId);
}
