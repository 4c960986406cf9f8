/*
 * The base class for screens opened over another screen. onClose finishes only this screen with an
 * exit animation. Both toggleLoadingFilter overloads end in showLoading, so a subclass can change
 * its loading display by overriding one method.
 */
package jp.elbeza.pocketcolony.activity.sub;

import android.view.View;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AbstractActivity;
import jp.elbeza.pocketcolony.jni.SoundHelper;

/**
 * サブ画面（他の画面の上に開く子画面・ポップアップ画面）の基底クラス。
 * Closing a sub screen finishes only that screen, so the screen that opened it stays open and
 * gets its result; AbstractActivity.onClose would close every open AbstractActivity.
 */
public class AbstractSubActivity extends AbstractActivity {

	/**
	 * 閉じる。A null view marks a close from code and skips the click sound.
	 */
	@Override
	public void onClose(View v) {
		if (v != null)
			SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);

		finish();
		// 0 gives the screen underneath no enter animation; only this screen animates out.
		overridePendingTransition(0, R.anim.ani_exit);
	}

	/**
	 * ローディング表示の切り替え（メッセージなし）。
	 */
	void toggleLoadingFilter(boolean isOn) {
		// A null message means the loading display shows no text.
		toggleLoadingFilter(isOn, null);
	}

	/**
	 * ローディング表示の切り替え。Screens with a loading filter of their own override this.
	 */
	void toggleLoadingFilter(boolean isOn, String message) {
		showLoading(isOn, message);
	}
}
